/*
 * Reads and updates wearer inventory rows with hand-written SQL on the connection from
 * Transaction.getConnection(). getWearerInventoryList pages DTOs with a keyset cursor made of a
 * timestamp and an ID, and calls getModificationsForWearerInventoryID once per row it returns. The
 * other methods load a wearer's inventories as entities, re-flag non-unique items, or shift end
 * dates in bulk. Each method closes its own statement and result set in a finally block, leaves
 * the connection open, and passes errors to ExceptionHandlerServer.handle.
 */
package obvatia.dal.rest;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.ModificationDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.WearerInventoryDTO;
import obvatia.rest.gateway.dtos.WearerInventoryInfoRequestDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDWearerInventoryRest extends PersistenceDelegate<WearerInventory> {

	/**
	 * The selection criteria are ignored and a new empty list comes back every time, so the
	 * generic collection path yields nothing for this type.
	 */
	@Override
	public ArrayList<WearerInventory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<>();
	}

	/**
	 * Performs no insert and leaves the statement untouched; 0 is returned as the new ID.
	 */
	@Override
	public long create(PreparedStatement stmt, WearerInventory obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerInventory obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, WearerInventory obj, long sysUserID) throws Exception {
	}

	/**
	 * Passes the lookup straight to the inherited genericLoadInfoByCode with the same arguments.
	 */
	public void retrieveObjectByCode(PersistentObject po, String poCode, boolean useEntityCodePrefix)
			throws ServerArchipelException {
		genericLoadInfoByCode(po, poCode, useEntityCodePrefix);
	}

	/**
	 * Same as the overload above, but also passes the loadInfo flag through.
	 */
	public void retrieveObjectByCode(PersistentObject po, String poCode, boolean useEntityCodePrefix, boolean loadInfo)
			throws ServerArchipelException {
		genericLoadInfoByCode(po, poCode, useEntityCodePrefix, loadInfo);
	}

	/**
	 * Returns up to getNrRecords() inventories for one customer whose (TIMESTAMP, ID) pair sorts
	 * after the caller's (lastTimestamp, cursor). The returned cursor is the last returned row's
	 * ID when another page exists, otherwise 0. The caller sends both the cursor and the timestamp
	 * back to get the next page.
	 */
	public PaginableList<WearerInventoryDTO> getWearerInventoryList(PaginationRequestParamDTO paginationInfo, WearerInventoryInfoRequestDTO request) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<WearerInventoryDTO> wearerInventoryList = new ArrayList<>();
		long wearerInventoryID = 0;
		String timestamp = null;
		boolean hasNextPage = false;

		try {
			// The first placeholder feeds NVL the minimum date from ABSDateUtils for a null
			// timestamp. The "TIMESTAMP > ? or (TIMESTAMP = ? and ID > ?)" clause, together with
			// the order by, gives a strict keyset ordering, so rows sharing a timestamp are
			// neither skipped nor repeated. The optional filters are appended only when their
			// request field is set.
			String sqlStatement = "select WINV.WEARERINVENTORY_ID,\r\n" + "       GREATEST(NVL(WINV.TIMESTAMP, ?), WINV.TIMESTAMP),\r\n" + "       C.CUSTOMERNUMBER,\r\n"
					+ "       W.WEARERNUMBER,\r\n" + "       WEMP.SEQUENCENUMBER,\r\n" + "       P.CODE,\r\n" + "       SD.CODE,\r\n" + "       FM.CODE,\r\n"
					+ "       WINV.DATEACTIVE,\r\n" + "       WINV.DATEINACTIVE,\r\n" + "       ET.CODE,\r\n" + "       QG.CODE,\r\n" + "       WINV.MAXINVENTORY,\r\n"
					+ "       WINV.CIRCINVENTORY,\r\n" + "       WINV.CHANGESPERWEEK,\r\n" + "       S.CODE,\r\n" + "       WINV.REMARK,\r\n"
					+ "       WINV.DISPENSECREDIT\r\n" + "  from WEARERINVENTORY WINV\r\n" + "  left join EMBLEMTEMPLATE ET\r\n"
					+ "    on WINV.EMBLEMTEMPLATE_ID = ET.EMBLEMTEMPLATE_ID\r\n" + "  left join QUALITYGRADE QG\r\n"
					+ "    on WINV.SPECIALGRADE_ID = QG.QUALITYGRADE_ID\r\n" + "  left join SEASON S\r\n"
					+ "    on WINV.SEASON_ID = S.SEASON_ID, WEAREREMPLOYMENT WEMP, WEARER W,\r\n"
					+ " PRODUCT P, SIZEDEFINITION SD, FINISHINGMETHOD FM, CUSTOMER C\r\n"
					+ " where WINV.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID\r\n"
					+ "   and (WINV.TIMESTAMP > ? or\r\n" + "       (WINV.TIMESTAMP = ? and WINV.WEARERINVENTORY_ID > ?))\r\n"
					+ "   and WEMP.WEARER_ID = W.WEARER_ID\r\n" + "   and WINV.PRODUCT_ID = P.PRODUCT_ID\r\n" + "   and WINV.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n"
					+ "   and WINV.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n" + "   and W.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + "   and C.CUSTOMERNUMBER = ?\r\n"
					+ (request.getWearerNumber() != null ? "   and W.WEARERNUMBER = ?\r\n" : "")
					+ (request.getProductCode() != null ? "   and P.CODE = ?\r\n" : "")
					+ (request.isActiveOnly() ? "   and WINV.DATEACTIVE <= ?\r\n" + "   and WINV.DATEINACTIVE >= ?\r\n" : "")
					+ " order by WINV.TIMESTAMP, WINV.WEARERINVENTORY_ID asc\r\n" + " fetch next ? ROWS only\r\n";

			stmt = con.prepareStatement(sqlStatement);
			// Bind order must follow the placeholders in the SQL text: min date, last timestamp
			// twice, cursor, customer number, then the optional wearer number, product code and
			// the two active-date bounds, and last the row limit.
			int index = 1;

			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setLong(index++, request.getCustomerNumber());

			// These conditions must match the ones that built the SQL string; if they differ, the
			// placeholder count and the bound values no longer line up.
			if (request.getWearerNumber() != null) {
				stmt.setLong(index++, request.getWearerNumber());
			}
			if (request.getProductCode() != null) {
				stmt.setString(index++, request.getProductCode());
			}
			// Both bounds use the current time, so activeOnly keeps rows whose active period
			// contains the moment of the query.
			if (request.isActiveOnly()) {
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			}

			// one extra row is fetched to detect whether a next page exists
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);

			rs = stmt.executeQuery();

			// The size check comes before rs.next(), so the loop stops without consuming the extra
			// row. For example, with nrRecords 10 and 11 rows returned, the loop ends after row 10
			// and row 11 is still there for the check below.
			while (wearerInventoryList.size() < paginationInfo.getNrRecords() && rs.next()) {

				index = 1;

				wearerInventoryID = rs.getLong(index++);
				// These are overwritten on each row, so after the loop they hold the ID and
				// timestamp of the last row added to the page.
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

				WearerInventoryDTO wearerInventoryDTO = new WearerInventoryDTO();
				wearerInventoryDTO.setCustomerNumber(rs.getLong(index++));
				wearerInventoryDTO.setWearerNumber(rs.getLong(index++));
				wearerInventoryDTO.setSequenceNumber(rs.getInt(index++));
				wearerInventoryDTO.setProductCode(rs.getString(index++));
				wearerInventoryDTO.setSizeCode(rs.getString(index++));
				wearerInventoryDTO.setFinishingMethodCode(rs.getString(index++));
				// Both dates are converted to the long form that ABSDateUtils.fromLocalDateToLong
				// produces.
				wearerInventoryDTO.setDateActive(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
				wearerInventoryDTO.setDateInactive(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
				wearerInventoryDTO.setEmblemTemplate(rs.getString(index++));
				wearerInventoryDTO.setSpecialGrade(rs.getString(index++));
				wearerInventoryDTO.setMaxInventory(rs.getInt(index++));
				wearerInventoryDTO.setCircInventory(rs.getInt(index++));
				wearerInventoryDTO.setChangesPerWeek(rs.getInt(index++));
				wearerInventoryDTO.setSeasonCode(rs.getString(index++));
				wearerInventoryDTO.setRemark(rs.getString(index++));
				wearerInventoryDTO.setDispenseCredit(rs.getInt(index));

				// Runs one more query per returned row on the same connection, so a page of n rows
				// costs n + 1 queries.
				wearerInventoryDTO.setModifications(getModificationsForWearerInventoryID(wearerInventoryID));

				wearerInventoryList.add(wearerInventoryDTO);
			}

			// This is true only when the query returned the extra row, meaning more than nrRecords
			// rows matched.
			hasNextPage = rs.next();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// On the last page the cursor becomes 0, but the timestamp is still the last row's value;
		// it stays null when the page is empty.
		return new PaginableList<>(wearerInventoryList, hasNextPage ? wearerInventoryID : 0, timestamp);
	}

	/**
	 * Lists the modification and group codes attached to one inventory row, ordered by group code.
	 * The exists clause keeps only groups that PRODUCTMODIFICATIONGROUP links to the inventory's
	 * own product. A modification that sits in several such groups produces one DTO per group. The
	 * result is an empty list when nothing matches.
	 */
	public List<ModificationDTO> getModificationsForWearerInventoryID(long wearerInventoryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ModificationDTO> modificationList = new ArrayList<>();

		try {
			String sqlStatement = "select M.CODE, MG.CODE\r\n" + "  from WEARERINVENTORYMODIFICATION WIM\r\n" + "  join MODIFICATION M\r\n"
					+ "    on M.MODIFICATION_ID = WIM.MODIFICATION_ID\r\n" + "  join MODIFICATIONSPERGROUP MPG\r\n"
					+ "    on MPG.MODIFICATION_ID = M.MODIFICATION_ID\r\n" + "  join MODIFICATIONGROUP MG\r\n"
					+ "    on MG.MODIFICATIONGROUP_ID = MPG.MODIFICATIONGROUP_ID\r\n" + "  join WEARERINVENTORY WI\r\n"
					+ "    on WI.WEARERINVENTORY_ID = WIM.WEARERINVENTORY_ID\r\n" + " where WI.WEARERINVENTORY_ID = ?\r\n"
					+ "   and exists (select 1\r\n" + "          from PRODUCTMODIFICATIONGROUP PMG\r\n"
					+ "         where WI.PRODUCT_ID = PMG.PRODUCT_ID\r\n" + "           and PMG.MODIFICATIONGROUP_ID = MG.MODIFICATIONGROUP_ID)\r\n"
					+ " order by MG.CODE asc";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setLong(index, wearerInventoryID);
			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;

				ModificationDTO modificationDTO = new ModificationDTO();
				modificationDTO.setModificationCode(rs.getString(index++));
				modificationDTO.setModificationGroupCode(rs.getString(index));

				modificationList.add(modificationDTO);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return modificationList;
	}

	/**
	 * Loads every inventory row of one wearer number within a customer ID, with no date filter.
	 * Each related product, employment, finishing method and size definition is set as an object
	 * built from its ID only. IDs are read with getInt although the parameters are long.
	 */
	public List<WearerInventory> getAllWearerInventories(long wearerNumber, long customerId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<WearerInventory> wearerInventories = new ArrayList<>();

		int index = 1;
		try {
			String sqlStatement = """
					select
						WR.WEARERINVENTORY_ID,
						WR.DATEACTIVE,
						WR.DATEINACTIVE,
						WR.MAXINVENTORY,
						WR.MAXFREEOFCHARGE,
						WR.CIRCINVENTORY,
						WR.FREEOFCHARGEQTY,
						WR.PRODUCT_ID,
						WR.WEAREREMPLOYMENT_ID,
						WR.FINISHINGMETHOD_ID,
						WR.SIZEDEFINITION_ID
					from WEARERINVENTORY WR
					join WEAREREMPLOYMENT WRL on WR.WEAREREMPLOYMENT_ID = WRL.WEAREREMPLOYMENT_ID
					join WEARER W on W.WEARER_ID = WRL.WEARER_ID
					where W.WEARERNUMBER = ?
					and W.CUSTOMER_ID = ?
					""";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, wearerNumber);
			stmt.setLong(index, customerId);
			rs = stmt.executeQuery();

			while (rs.next()) {
				WearerInventory wearerInventory = new WearerInventory();
				index = 1;
				wearerInventory.setID(rs.getInt(index++));
				wearerInventory.setDateActive(rs.getDate(index++));
				wearerInventory.setDateInActive(rs.getDate(index++));
				wearerInventory.setMaxInventory(rs.getInt(index++));
				wearerInventory.setMaxFreeOfCharge(rs.getInt(index++));
				wearerInventory.setCircInventory(rs.getInt(index++));
				wearerInventory.setFreeOfChargeQty(rs.getInt(index++));
				wearerInventory.setProduct(new Product(rs.getInt(index++)));
				wearerInventory.setWearerEmployment(new WearerEmployment(rs.getInt(index++)));
				wearerInventory.setFinishingMethod(new FinishingMethod(rs.getInt(index++)));
				wearerInventory.setSizeDefinition(new SizeDefinition(rs.getInt(index)));
				wearerInventories.add(wearerInventory);
			}
		} catch (Exception e) {
			// Unlike the other methods, the exception message is passed to the handler as well.
			ExceptionHandlerServer.handle(e, e.getMessage());
		} finally {
			DbUtils.close(rs, stmt);
		}
		return wearerInventories;
	}


	/**
	 * Takes up to nrOfItemsToBeUpdated non-unique items of an inventory that currently carry the
	 * auto flag from the cache for key 7, newest TIMESTAMP first, and clears their flag and flag
	 * start date. It returns the number of rows merged. For example, with 5 such items and a count
	 * of 3, the 3 most recent are cleared and 3 is returned.
	 */
	public int updateNonUniqueItemDecreaseFlag(long wearerInventoryID, int nrOfItemsToBeUpdated) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		long autoDecreaseFlagID = -1;
		int itemsUpdated = 0;
		Flag autoFlag = appServerCache.getAutoFlag(7);

		if(autoFlag != null)
			autoDecreaseFlagID = autoFlag.getID();

		// With no cached flag, or a flag whose ID is not positive, the database is not touched and
		// 0 is returned.
		if(autoDecreaseFlagID <= 0)
			return itemsUpdated;

		try {
			// The inner select limits the rows by count before the merge, so only the chosen IDs
			// match the "when matched" update.
			String sqlStatement =
					"""
					merge into NONUNIQUEITEM NU
					using (select NU.NONUNIQUEITEM_ID
					from NONUNIQUEITEM NU
					where NU.WEARERINVENTORY_ID = ? and NU.FLAG_ID = ?
					order by NU.TIMESTAMP desc
					fetch first ? ROWS only) LASTUPDATEDNU
					on (NU.NONUNIQUEITEM_ID = LASTUPDATEDNU.NONUNIQUEITEM_ID)
					when matched then
					update
					set NU.FLAG_ID = ?,
					NU.FLAGSTARTDATE = ?,
					NU.SYSTEMUSER_ID = ?,
					NU.TIMESTAMP = ?""";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			stmt.setLong(idx++, wearerInventoryID);
			stmt.setLong(idx++, autoDecreaseFlagID);
			stmt.setInt(idx++, nrOfItemsToBeUpdated);
			// Binding NULL to FLAG_ID and FLAGSTARTDATE removes the flag instead of replacing it.
			stmt.setNull(idx++, Types.NUMERIC);
			stmt.setNull(idx++, Types.DATE);
			// The user comes from the session's system user profile, while
			// updateWearerInventoriesDateInactive uses getSysUserID().
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx, Timestamp.valueOf(LocalDateTime.now()));

			itemsUpdated = stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return itemsUpdated;
	}

	/**
	 * Moves the end date of a wearer's inventories from wearerEndDate to newEndDate. Only rows
	 * whose DATEINACTIVE equals wearerEndDate exactly are changed, so an inventory that already
	 * ended earlier keeps its own date. Each changed row also gets the current timestamp and the
	 * acting user.
	 */
	public void updateWearerInventoriesDateInactive(long wearerNr, long customerId, Date newEndDate, Date wearerEndDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long sysUserId = getSysUserID();

		try {
			String sqlStatement = """
					update WEARERINVENTORY WRI
					set WRI.DATEINACTIVE = ?,
							WRI.TIMESTAMP = ?,
							WRI.SYSTEMUSER_ID = ?
					where WRI.WEARERINVENTORY_ID in (
						select
								WR.WEARERINVENTORY_ID
							from WEARERINVENTORY WR
							join WEAREREMPLOYMENT WRL on WR.WEAREREMPLOYMENT_ID = WRL.WEAREREMPLOYMENT_ID
							join WEARER W on W.WEARER_ID = WRL.WEARER_ID
							where W.WEARERNUMBER = ?
							and W.CUSTOMER_ID = ?
							and WR.DATEINACTIVE = ?
					)
					""";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setDate(idx++, newEndDate);
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(idx++, sysUserId);
			stmt.setLong(idx++, wearerNr);
			stmt.setLong(idx++, customerId);
			stmt.setDate(idx, wearerEndDate);

			// The count of updated rows is discarded; the method returns nothing even when no row
			// matched.
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
