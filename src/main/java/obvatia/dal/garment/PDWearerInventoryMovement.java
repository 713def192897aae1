package obvatia.dal.garment;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The history of the wearer inventories (WEARERINVENTORYMOVEMENT): a row each time the maximum or
 * circulating inventory of an active wearer inventory is seen changed.
 */
@Repository
public class PDWearerInventoryMovement implements IPersistenceDelegateBasic {

	/**
	 * Records today's inventory of every active wearer inventory of the customers the business
	 * units process whose maximum or circulating inventory differs from its last recorded one (or
	 * has none); returns how many rows were made.
	 */
	public int createWearerInventoryMovementHistory(List<Long> businessUnitIDs) throws ServerArchipelException {
		// An empty list would give "in ()", which is not valid SQL, so 0 is returned with nothing
		// inserted.
		if (businessUnitIDs == null || businessUnitIDs.isEmpty()) {
			return 0;
		}
		PreparedStatement stmt = null;
		try {
			// Placeholders are bound in text order: movement date, user and timestamp in the
			// select list, then the two date bounds, then the business unit IDs. An inventory is
			// skipped only when a movement on its latest date has the same maximum and circulating
			// inventory. For example, with 10/8 recorded and 10/7 now, a new row is made.
			stmt = Transaction.getConnection().prepareStatement(
					"insert into WEARERINVENTORYMOVEMENT (WEARERINVENTORYMOVEMENT_ID, WEARERINVENTORY_ID, MOVEMENTDATE, MAXINVENTORY, "
					+ "       CIRCINVENTORY, SYSTEMUSER_ID, TIMESTAMP) "
					+ "select SEQ_WEARERINVENTORYMOVEMENT.NEXTVAL, WI.WEARERINVENTORY_ID, ?, WI.MAXINVENTORY, WI.CIRCINVENTORY, ?, ? "
					+ "  from WEARERINVENTORY WI "
					+ "  join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID "
					+ "  join WEARER W on W.WEARER_ID = WE.WEARER_ID "
					+ " where WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE >= ?) "
					+ "   and W.CUSTOMER_ID in (select CA.CUSTOMER_ID from CUSTOMERACTIVITIES CA "
					+ "                          where CA.PROCESSBUSINESSUNIT_ID in (" + PersistenceDelegate.getParams(businessUnitIDs.size()) + ")) "
					+ "   and not exists (select 1 from WEARERINVENTORYMOVEMENT WIM "
					+ "                    where WIM.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID "
					+ "                      and WIM.MAXINVENTORY = WI.MAXINVENTORY and WIM.CIRCINVENTORY = WI.CIRCINVENTORY "
					+ "                      and WIM.MOVEMENTDATE = (select max(WIL.MOVEMENTDATE) from WEARERINVENTORYMOVEMENT WIL "
					+ "                                               where WIL.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID)) ");
			// One date serves as the movement date and as both bounds. The bounds are inclusive,
			// so an inventory ending today is still recorded.
			Date today = Date.valueOf(LocalDate.now());
			int index = 1;
			stmt.setDate(index++, today);
			stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setDate(index++, today);
			stmt.setDate(index++, today);
			for (Long businessUnitID : businessUnitIDs) {
				stmt.setLong(index++, businessUnitID);
			}
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}
}
