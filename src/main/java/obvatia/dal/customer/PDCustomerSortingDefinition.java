/*
 * Saves a customer's sorting definition to CUSTOMERSORTINGDEFINITION, one row per customer, keyed
 * by CUSTOMER_ID. The public method tries an update first and inserts only when no row was
 * changed; both statements take their values from bind in the same order.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSortingDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Repository;

/**
 * Writes CUSTOMERSORTINGDEFINITION: the sorting definition of a customer, one row per customer.
 */
@Repository
public class PDCustomerSortingDefinition implements IPersistenceDelegateBasic {

	/**
	 * Inserts the customer's sorting definition, or updates it when the customer has one.
	 */
	public void createOrStoreCustomerSortingDefinition(CustomerSortingDefinition definition) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The update runs first; an insert follows only when it changes no row, so an existing
			// definition is overwritten rather than duplicated.
			stmt = Transaction.getConnection().prepareStatement("update CUSTOMERSORTINGDEFINITION set ALTSORTINGSTACKCHANGE = ?, STACKCHANGEPERPIECE = ?,"
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?");
			bind(stmt, definition);
			if (stmt.executeUpdate() == 0) {
				// The update statement is closed before stmt is reassigned, because the finally
				// block closes only whichever statement stmt holds last.
				DbUtils.close(stmt);
				// The insert columns are listed with CUSTOMER_ID last so the same bind order
				// serves both the update and the insert.
				stmt = Transaction.getConnection().prepareStatement("insert into CUSTOMERSORTINGDEFINITION (ALTSORTINGSTACKCHANGE, STACKCHANGEPERPIECE,"
						+ " SYSTEMUSER_ID, TIMESTAMP, CUSTOMER_ID) values (?, ?, ?, ?, ?)");
				bind(stmt, definition);
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static void bind(PreparedStatement stmt, CustomerSortingDefinition definition) throws SQLException {
		int index = 1;
		// Each flag is stored as the string Y or N.
		stmt.setString(index++, definition.isAltSortingStackChange() ? "Y" : "N");
		stmt.setString(index++, definition.isStackChangePerPiece() ? "Y" : "N");
		// The user comes from the current server session and the time is now; the definition
		// object supplies neither.
		stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// The definition's ID is written as CUSTOMER_ID, and in the update it selects the row to
		// change.
		stmt.setLong(index, definition.getID());
	}
}
