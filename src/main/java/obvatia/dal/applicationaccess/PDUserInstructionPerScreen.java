/*
 * Collects the active user instructions of one dialog, identified by its CODE in DIALOGS, for one
 * customer, in a single query. Rows are read in USERINSTRUCTIONPERSCREEN_ID order and each
 * instruction is routed to the general list or the customer list of one DTO, depending on whether
 * its CUSTOMER_ID is NULL.
 */
package obvatia.dal.applicationaccess;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.dto.rest.ActiveCustomerAndGeneralUserInstructionsDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The user instructions shown on a screen (USERINSTRUCTIONPERSCREEN, per dialog): for one customer
 * or, without a customer, for all.
 */
@Repository
public class PDUserInstructionPerScreen implements IPersistenceDelegateBasic {

	private static final String SELECT_ACTIVE = "select UIS.CUSTOMER_ID, UIS.INSTRUCTION from USERINSTRUCTIONPERSCREEN UIS "
			+ "join DIALOGS D on D.DIALOG_ID = UIS.DIALOG_ID "
			+ "where D.CODE = ? and UIS.ACTIVE = 'Y' and (UIS.CUSTOMER_ID = ? or UIS.CUSTOMER_ID is null) "
			+ "order by UIS.USERINSTRUCTIONPERSCREEN_ID";

	/**
	 * The active instructions of the dialog for the customer and the general ones.
	 */
	public ActiveCustomerAndGeneralUserInstructionsDTO getUserInstructionsPerCustomer(long customerID, String dialogCode)
			throws ServerArchipelException {
		ActiveCustomerAndGeneralUserInstructionsDTO instructions = new ActiveCustomerAndGeneralUserInstructionsDTO();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT_ACTIVE);
			stmt.setString(1, dialogCode);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The value is read only so that wasNull can tell a NULL CUSTOMER_ID from a real
				// one, since getLong returns 0 for NULL. The query admits only this customer's
				// rows and customer-less rows, so a non-NULL value is always customerID. Both
				// lists keep the ID order of the query.
				rs.getLong(1);
				if (rs.wasNull())
					instructions.getGeneralUserInstructions().add(rs.getString(2));
				else
					instructions.getCustomerUserInstructions().add(rs.getString(2));
			}
		} catch (Exception e) {
			// If handle returns, the DTO still holds whatever rows were read before the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return instructions;
	}
}
