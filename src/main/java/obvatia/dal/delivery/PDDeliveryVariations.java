package obvatia.dal.delivery;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * Reads the delivery variations (DELIVERYVARIATIONS) of a customer's distribution point.
 */
@Repository
public class PDDeliveryVariations implements IPersistenceDelegateBasic {

	/**
	 * A sum over no rows is NULL; NVL turns it into 0, so the query always returns one row.
	 */
	private static final String SQL_UNRELATED_LOAN_AMOUNT = "select NVL(sum(DV.AMOUNT), 0)\n"
			+ "  from DELIVERYVARIATIONS DV\n"
			+ " where DV.DELIVERYDATE = ?\n"
			+ "   and DV.PRODUCT_ID = ?\n"
			+ "   and DV.SIZEDEFINITION_ID = ?\n"
			+ "   and DV.CUSTOMER_ID = ?\n"
			+ "   and DV.DISTRIBUTIONPOINT_ID = ?\n"
			+ "   and DV.UNRELATEDLOAN = 'Y'";

	/**
	 * The amount the variations flagged as unrelated loans deliver of a product and size to the
	 * distribution point on the delivery date (0 when there are none).
	 */
	public int getDeliveryAmountFromUnrelatedLoan(Date deliveryDate, long productID, long sizeID, long customerID, long distributionPointID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SQL_UNRELATED_LOAN_AMOUNT);
			int index = 1;
			// The binding order follows the placeholders: date, product, size, customer,
			// distribution point.
			stmt.setDate(index++, deliveryDate);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeID);
			stmt.setLong(index++, customerID);
			stmt.setLong(index, distributionPointID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
