/*
 * Reads the budget protection settings of one contract line from PLPCBUDGETPROTECTION; this class
 * has no write path. Each flag column is mapped to a boolean that is true only for the exact
 * string "Y".
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The budget protection of contract lines (PLPCBUDGETPROTECTION).
 */
@Repository
public class PDPLPCBudgetProtection implements IPersistenceDelegateBasic {

	/**
	 * Columns 1 to 9 are read by index below; the single parameter is the contract line ID.
	 */
	private static final String SELECT = "select GARMENTMAINTENANCE, GARMENTSETUP, GARMENTLOSS, GARMENTREPAIR, MERCHANDISEBUYOUT, GARMENTEMBLEM, "
			+ "MBYOPERCENTAGE, SYSTEMUSER_ID, TIMESTAMP from PLPCBUDGETPROTECTION where PRODUCTLISTPERCUSTOMER_ID = ?";

	/**
	 * The budget protection of the contract line; null when it has none.
	 */
	public PLPCBudgetProtection getPLPCBudgetProtection(long productListPerCustomerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT);
			stmt.setLong(1, productListPerCustomerID);
			rs = stmt.executeQuery();
			// No row means the line has no budget protection, and null is returned rather than an
			// object with every flag off.
			if (!rs.next()) {
				return null;
			}
			// The contract line ID also serves as the object's ID.
			PLPCBudgetProtection bp = new PLPCBudgetProtection(productListPerCustomerID);
			// A NULL or any value other than "Y" becomes false.
			bp.setGarmentMaintenance("Y".equals(rs.getString(1)));
			bp.setGarmentSetup("Y".equals(rs.getString(2)));
			bp.setGarmentLoss("Y".equals(rs.getString(3)));
			bp.setGarmentRepair("Y".equals(rs.getString(4)));
			bp.setMerchandiseBuyout("Y".equals(rs.getString(5)));
			bp.setGarmentEmblem("Y".equals(rs.getString(6)));
			bp.setMBYOPercentage(rs.getDouble(7));
			bp.setSystemUserID(rs.getLong(8));
			bp.setTimestamp(rs.getTimestamp(9));
			return bp;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
