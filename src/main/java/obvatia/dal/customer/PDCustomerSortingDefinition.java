package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSortingDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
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
			stmt = Transaction.getConnection().prepareStatement("merge into CUSTOMERSORTINGDEFINITION CSD"
					+ " using (select ? CUSTOMER_ID, ? ALTSORTINGSTACKCHANGE, ? STACKCHANGEPERPIECE, ? SYSTEMUSER_ID, ? TIMESTAMP from DUAL) NEW"
					+ " on (CSD.CUSTOMER_ID = NEW.CUSTOMER_ID)"
					+ " when matched then update set CSD.ALTSORTINGSTACKCHANGE = NEW.ALTSORTINGSTACKCHANGE,"
					+ "      CSD.STACKCHANGEPERPIECE = NEW.STACKCHANGEPERPIECE, CSD.SYSTEMUSER_ID = NEW.SYSTEMUSER_ID, CSD.TIMESTAMP = NEW.TIMESTAMP"
					+ " when not matched then insert (CUSTOMER_ID, ALTSORTINGSTACKCHANGE, STACKCHANGEPERPIECE, SYSTEMUSER_ID, TIMESTAMP)"
					+ "      values (NEW.CUSTOMER_ID, NEW.ALTSORTINGSTACKCHANGE, NEW.STACKCHANGEPERPIECE, NEW.SYSTEMUSER_ID, NEW.TIMESTAMP)");
			int index = 1;
			stmt.setLong(index++, definition.getID());
			stmt.setString(index++, definition.isAltSortingStackChange() ? "Y" : "N");
			stmt.setString(index++, definition.isStackChangePerPiece() ? "Y" : "N");
			stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
