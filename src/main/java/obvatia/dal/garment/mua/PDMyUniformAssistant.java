/*
 * Finds the lost-item flags that can be taken off the current plant's items because every lost
 * report for that item and flag is closed. Rows come from one query and are keyed by the item's
 * primary ID in query order.
 */
package obvatia.dal.garment.mua;

import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Reads for the My Uniform Assistant, the wearers' web application.
 */
@Repository
public class PDMyUniformAssistant implements IPersistenceDelegateBasic {

	/**
	 * The flags that lost reports put on the current plant's items and whose report is closed
	 * (found or not found), by the item's primary ID.
	 */
	public Map<String, UniqueItemFlag> getUniqueItemFlagsToRemoveForLostItems() throws ServerArchipelException {
		// A LinkedHashMap keeps the order of the query, so callers see the items sorted by primary
		// ID.
		Map<String, UniqueItemFlag> flags = new LinkedHashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A flag only qualifies while it still sits on the item (UNIQUEITEMFLAG join) and no
			// report for the same item and flag is still open (STATUS 0).
			stmt = Transaction.getConnection().prepareStatement("select UI.PRIMARYID, UIF.UNIQUEITEM_ID, UIF.FLAG_ID "
					+ "  from LOSTITEMSHISTORY LIH "
					+ "  join UNIQUEITEMFLAG UIF on UIF.UNIQUEITEM_ID = LIH.UNIQUEITEM_ID and UIF.FLAG_ID = LIH.FLAG_ID "
					+ "  join UNIQUEITEM UI on UI.UNIQUEITEM_ID = LIH.UNIQUEITEM_ID "
					+ "  join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID "
					+ " where LIH.STATUS <> 0 and BU.PLANT_ID = ? "
					+ "   and not exists (select 1 from LOSTITEMSHISTORY LIO "
					+ "                    where LIO.UNIQUEITEM_ID = LIH.UNIQUEITEM_ID and LIO.FLAG_ID = LIH.FLAG_ID and LIO.STATUS = 0) "
					+ " order by UI.PRIMARYID ");
			stmt.setLong(1, ServerSessionMgr.getCurrentSession().getCurrentPlantID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemFlag flag = new UniqueItemFlag(rs.getLong(3));
				flag.setUniqueItemID(rs.getLong(2));
				// Several rows for one primary ID, for example two closed reports or two flags,
				// overwrite each other, so only the last row's flag stays for that item.
				flags.put(rs.getString(1), flag);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// When the query fails after some rows were read, whatever was put so far is returned.
		return flags;
	}
}
