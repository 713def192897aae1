package obvatia.dal.billing;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

/**
 * The cost center data kept with an invoice for its cost center reports (COSTCENTERHISTINVDATA).
 */
@Repository
public class PDCostCenterHistInvData implements IPersistenceDelegateBasic {

	/**
	 * Deletes the cost center data of the invoice.
	 */
	public void remove(long invoiceHeaderID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deletes every row of the invoice. Deleting no rows is not an error.
			stmt = Transaction.getConnection().prepareStatement("delete from COSTCENTERHISTINVDATA where INVOICEHEADER_ID = ? ");
			stmt.setLong(1, invoiceHeaderID);
			stmt.executeUpdate();
		} catch (Exception e) {
			// Any failure, including a failure to prepare the statement, goes to the handler.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
