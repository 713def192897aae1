/*
 * Lists the unique items carrying the plant's lost and found flag from a given date on. It first
 * reads the flag's code from the settings of the current session's plant, then runs one query over
 * the item flags, mapping each row to a LostAndFoundDTO in order of flag start date, then primary
 * ID.
 */
package obvatia.bl.webservices.rest;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.rest.LostAndFoundDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Scan information for the API gateway. Lost and found items are the unique items that carry the
 * flag the plant's setting LOSTANDFOUNDFLAG names (by its code).
 */
@Service
public class ScanApiProcessing implements IABSInjectable {

	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * The unique items marked lost and found on or after the date; none when the plant names no
	 * lost and found flag.
	 */
	public List<LostAndFoundDTO> getLostAndFoundInfo(Date minDate) throws ServerArchipelException {
		List<LostAndFoundDTO> items = new ArrayList<>();
		// The plant comes from the current session's business unit, so this must run inside a
		// session that has a business unit.
		String flagCode = systemSettingsAndModulesMgr.getStringSettingValue(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(),
				"LOSTANDFOUNDFLAG");
		// An unset flag code gives an empty list, never null, so callers can iterate without a
		// check.
		if (ABSStringUtils.isEmpty(flagCode)) {
			return items;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The left joins keep items with no product, size or customer, so those codes come
			// back null, while the subquery yields a null secondary ID when the item has none.
			stmt = Transaction.getConnection().prepareStatement("select UI.PRIMARYID, (select SUI.SECONDARYID from SECONDARYUNIQUEITEM SUI where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID), P.CODE, SD.CODE, C.CUSTOMERNUMBER, "
					+ "UIF.STARTDATE, UI.LASTSCANDATE, UIF.REMARK "
					+ "from UNIQUEITEMFLAG UIF join FLAG F on F.FLAG_ID = UIF.FLAG_ID join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID "
					+ "left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID "
					+ "left join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID "
					+ "where F.CODE = ? and UIF.STARTDATE >= ? order by UIF.STARTDATE, UI.PRIMARYID");
			stmt.setString(1, flagCode);
			stmt.setDate(2, minDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The index walks the select list in order, so columns added to or reordered in
				// the query must be matched here.
				int index = 1;
				LostAndFoundDTO item = new LostAndFoundDTO();
				item.setPrimaryID(rs.getString(index++));
				item.setSecondaryID(rs.getString(index++));
				item.setProductCode(rs.getString(index++));
				item.setSizeCode(rs.getString(index++));
				// JDBC getLong returns 0 for a NULL column, so an item with no related customer
				// gets customer number 0.
				item.setCustomerNumber(rs.getLong(index++));
				Date startDate = rs.getDate(index++);
				// A missing date becomes 0 rather than null; for example a row with no last scan
				// date gets lastScanDate 0.
				item.setFlagStartDate(startDate == null ? 0 : ABSDateUtils.fromLocalDateToLong(startDate.toLocalDate()));
				Date lastScanDate = rs.getDate(index++);
				item.setLastScanDate(lastScanDate == null ? 0 : ABSDateUtils.fromLocalDateToLong(lastScanDate.toLocalDate()));
				item.setRemark(rs.getString(index));
				items.add(item);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set and statement are closed here whether the query succeeds or the
			// handler is reached.
			DbUtils.close(rs, stmt);
		}
		return items;
	}
}
