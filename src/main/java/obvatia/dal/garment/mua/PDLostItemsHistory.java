package obvatia.dal.garment.mua;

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
 * The items wearers reported as lost in the My Uniform Assistant (LOSTITEMSHISTORY). STATUS: 0
 * reported, 1 found, 2 not found.
 */
@Repository
public class PDLostItemsHistory implements IPersistenceDelegateBasic {

	/**
	 * Reports of the current plant's items still open after a week are closed as not found;
	 * returns how many.
	 */
	public int updateLostItemsReportedMoreThanAWeekAgoAsNotFound() throws ServerArchipelException {
		// Only reports with STATUS 0 change. The plant filter goes through the business unit of
		// the unique item.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update LOSTITEMSHISTORY set STATUS = 2, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ " where STATUS = 0 and REPORTTIMESTAMP < ? "
					+ "   and UNIQUEITEM_ID in (select UI.UNIQUEITEM_ID from UNIQUEITEM UI "
					+ "                          join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID "
					+ "                         where BU.PLANT_ID = ?) ");
			LocalDateTime now = LocalDateTime.now();
			stmt.setLong(1, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(2, Timestamp.valueOf(now));
			// The cutoff is exactly one week before now. Run at 14:00, a report made at 13:59
			// seven days earlier is closed, and one made at 14:01 is not.
			stmt.setTimestamp(3, Timestamp.valueOf(now.minusWeeks(1)));
			stmt.setLong(4, ServerSessionMgr.getCurrentSession().getCurrentPlantID());
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}
}
