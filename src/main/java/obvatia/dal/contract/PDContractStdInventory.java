package obvatia.dal.contract;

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
 * Writes CONTRACTSTDINVENTORY: the standard inventory per wearer that a contract gives for a
 * product and finishing method.
 */
@Repository
public class PDContractStdInventory implements IPersistenceDelegateBasic {

	/**
	 * Lowers the standard inventories of the contract for the product and finishing method that
	 * exceed the control max inventory to that maximum; returns the number of rows changed.
	 */
	public int updateContractInventoryExceedingControlMax(long contractID, long productID, long finishingMethodID, int controlMaxInventory)
			throws ServerArchipelException {
		// The same maximum is bound twice: as the new INVENTORY and as the lower bound in the
		// where clause.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update CONTRACTSTDINVENTORY set INVENTORY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where CONTRACT_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ? and INVENTORY > ?");
			int index = 1;
			stmt.setInt(index++, controlMaxInventory);
			stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, finishingMethodID);
			// Binding the maximum again in the where clause leaves rows already at or below it
			// untouched, so they keep their SYSTEMUSER_ID and TIMESTAMP and are not counted in the
			// result.
			stmt.setInt(index, controlMaxInventory);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		// Reached only when handle returns instead of throwing, so a failed update reports 0 rows
		// changed.
		return 0;
	}
}
