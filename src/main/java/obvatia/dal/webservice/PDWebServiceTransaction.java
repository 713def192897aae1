package obvatia.dal.webservice;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

/**
 * WEBSERVICETRANSACTION: the changes of unique items that the systems following them read (the
 * rows are made by PDUniqueItem.createWebServiceTransaction).
 */
@Repository
public class PDWebServiceTransaction implements IPersistenceDelegateBasic {

	/**
	 * Links the transaction to the scan that records the change.
	 */
	public void updateScanID(long webServiceTransactionID, long scanID) throws ServerArchipelException {
		// The rows changed are not checked, so an unknown transaction ID changes nothing and
		// raises no error. Any exception, not only SQLException, goes to ExceptionHandlerServer.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"update WEBSERVICETRANSACTION set SCAN_ID = ? where WEBSERVICETRANSACTION_ID = ?");
			stmt.setLong(1, scanID);
			stmt.setLong(2, webServiceTransactionID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
