/*
 * Replaces the sort address of one product and size in the current session's plant: it deletes any
 * existing row and, when a non-blank address is given, inserts the new one with the current user
 * and server time.
 */
package obvatia.dal.garment;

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
 * Writes SORTADDRESSPERPRODUCTSIZE: the sort address of a product and size in a plant (module AMTSORT).
 */
@Repository
public class PDSortAddressProductSize implements IPersistenceDelegateBasic {

	/**
	 * Sets the sort address of the product and size in the plant of the session; an empty
	 * sort address removes it.
	 */
	public void storeSortAddress(long sizeDefinitionID, long productID, String sortAddress) throws ServerArchipelException {
		// The plant comes from the session's current business unit, so a session must be active.
		long plantID = ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from SORTADDRESSPERPRODUCTSIZE where PLANT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?");
			stmt.setLong(1, plantID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.executeUpdate();
			// Closed and nulled so that finally closes only the insert statement, or nothing when
			// no insert follows.
			DbUtils.close(stmt);
			stmt = null;
			// A null, empty or whitespace-only address leaves the delete as the only effect, which
			// removes the address.
			if (sortAddress != null && !sortAddress.isBlank()) {
				stmt = Transaction.getConnection().prepareStatement("insert into SORTADDRESSPERPRODUCTSIZE (PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID, SORTADDRESS,"
						+ " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)");
				stmt.setLong(1, plantID);
				stmt.setLong(2, productID);
				stmt.setLong(3, sizeDefinitionID);
				stmt.setString(4, sortAddress);
				stmt.setLong(5, ServerSessionMgr.getCurrentSysUserID());
				stmt.setTimestamp(6, Timestamp.valueOf(LocalDateTime.now()));
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
