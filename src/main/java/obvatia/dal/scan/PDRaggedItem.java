package obvatia.dal.scan;

import obvatia.bl.scan.RagReason;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Writes RAGGEDITEM: the items taken out of circulation, with their rag reason.
 */
@Repository
public class PDRaggedItem implements IPersistenceDelegateBasic {

	/** The automatic flag put on items that break the wearer inventory control. */
	private static final long WIC_AUTOMATIC_FLAG = 44L;

	private PDRagReason pdRagReason;
	private PDAutomaticFlag pdAutomaticFlag;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * Rags the items of the plant that have carried the WIC flag (the flag of automatic flag 44)
	 * for at least DAYSAFTERWICFLAGTORAG days and are not ragged yet, with the rag reason of
	 * REASONCODEFORWICRAG; the flag is taken off the ragged items. Returns the number of ragged
	 * items, -1 when the rag reason or the flag is not defined.
	 */
	public int ragItemsForWIC(long plantID, long absLogProcessJobPartID) throws ServerArchipelException {
		String reasonCodeCode = systemSettingsAndModulesMgr.getStringSettingValue("REASONCODEFORWICRAG");
		RagReason ragReason = reasonCodeCode == null || reasonCodeCode.isBlank() ? null : pdRagReason.getRagReasonForReasonCodeByCode(reasonCodeCode);
		long flagID = pdAutomaticFlag.getFlagID_LinkedToAutomaticFlag(WIC_AUTOMATIC_FLAG);
		int days = systemSettingsAndModulesMgr.getIntSettingValue("DAYSAFTERWICFLAGTORAG");
		// A missing rag reason, a flag not linked (negative ID) or a day count of zero or less
		// stops the run with -1 before anything is read or written.
		if (ragReason == null || flagID < 0 || days <= 0) {
			return -1;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The not exists skips items already in RAGGEDITEM, so a rerun never rags an item
			// twice.
			stmt = con.prepareStatement("select UI.UNIQUEITEM_ID from UNIQUEITEM UI"
					+ " join UNIQUEITEMFLAG UIF on UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID"
					+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID"
					+ " where UIF.FLAG_ID = ? and UIF.STARTDATE <= ? and BU.PLANT_ID = ?"
					+ "   and not exists (select 1 from RAGGEDITEM RI where RI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID)"
					+ " order by UI.UNIQUEITEM_ID");
			stmt.setLong(1, flagID);
			// The flag must have started on or before today minus the days. With 30 days on 31
			// March, the cutoff is 1 March.
			stmt.setDate(2, java.sql.Date.valueOf(LocalDate.now().minusDays(days)));
			stmt.setLong(3, plantID);
			rs = stmt.executeQuery();
			List<Long> itemIDs = new ArrayList<>();
			while (rs.next()) {
				itemIDs.add(rs.getLong(1));
			}
			// The select is closed and its variables cleared before they are reused, so finally
			// closes only what is still open.
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = null;
			if (itemIDs.isEmpty()) {
				return 0;
			}
			long sysUserID = ServerSessionMgr.getCurrentSysUserID();
			// One timestamp serves as RAGDATE and TIMESTAMP for every row of this run.
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			stmt = con.prepareStatement("insert into RAGGEDITEM (RAGGEDITEM_ID, UNIQUEITEM_ID, RAGREASON_ID, RAGDATE, ABSLOGPROCESSJOBPART_ID,"
					+ " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)");
			for (Long itemID : itemIDs) {
				int index = 1;
				// A new ID is drawn per item while batching, before executeBatch runs.
				stmt.setLong(index++, PersistenceDelegate.getTableNextID(con, "RAGGEDITEM"));
				stmt.setLong(index++, itemID);
				stmt.setLong(index++, ragReason.getID());
				stmt.setTimestamp(index++, now);
				// A job part ID of zero or below is stored as NULL.
				if (absLogProcessJobPartID > 0)
					stmt.setLong(index++, absLogProcessJobPartID);
				else
					stmt.setNull(index++, Types.NUMERIC);
				stmt.setLong(index++, sysUserID);
				stmt.setTimestamp(index, now);
				stmt.addBatch();
			}
			stmt.executeBatch();
			DbUtils.close(stmt);
			// The flag is deleted only after all inserts have run, and only this flag; other flags
			// on the item stay.
			stmt = con.prepareStatement("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?");
			for (Long itemID : itemIDs) {
				stmt.setLong(1, itemID);
				stmt.setLong(2, flagID);
				stmt.addBatch();
			}
			stmt.executeBatch();
			return itemIDs.size();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}
}
