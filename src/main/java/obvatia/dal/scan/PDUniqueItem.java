/*
 * Reads and writes UNIQUEITEM rows and offers single-purpose queries and updates on items for
 * scan, delivery and rent logic. The generic create, store, load and list path uses one column
 * order in bind and populate. It then hands flags, fixed information and non-pool data to the
 * PDUniqueItemFlag, PDUniqueItemFixedInfo and PDUniqueItemNonPool delegates in the after-create
 * and after-store hooks. Most other members go through selectLong and executeUpdate, which run one
 * statement on the transaction's connection and turn a missing value or a handled failure into -1
 * or 0. The report methods build grouped results, and recalculateEndDateForRent reads all matching
 * items before passing them one by one to a procedures object.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.ProductSizeFMCodeInfoDTO;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RecalculateEndDateForRentProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ga.GAUniqueItemDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for UNIQUEITEM: every garment or article known by its ID code (PRIMARYID;
 * a secondary code lives in SECONDARYUNIQUEITEM). Pool items (POOLITEM 1 or 3) belong to a
 * customer's pool, non-pool items to a wearer (UNIQUEITEMNONPOOL). The flags of an item are read
 * with it (UNIQUEITEMFLAG).
 */
@Repository
public class PDUniqueItem extends PersistenceDelegate<UniqueItem> {

	/**
	 * The last entry is a scalar subselect for the secondary code, read as column 21; it yields
	 * null when the item has no SECONDARYUNIQUEITEM row.
	 */
	private static final String COLUMNS = "UNIQUEITEM.UNIQUEITEM_ID, UNIQUEITEM.BUSINESSUNIT_ID, UNIQUEITEM.PRIMARYID, "
			+ "UNIQUEITEM.IDCODESEQUENCENUMBER, UNIQUEITEM.POOLITEM, UNIQUEITEM.PRODUCT_ID, UNIQUEITEM.SIZEDEFINITION_ID, "
			+ "UNIQUEITEM.FINISHINGMETHOD_ID, UNIQUEITEM.RELATEDCUSTOMER_ID, UNIQUEITEM.STATUS_ID, UNIQUEITEM.STAY_ID, "
			+ "UNIQUEITEM.PREVSTAY_ID, UNIQUEITEM.STAYCHANGEDATE, UNIQUEITEM.LASTSCANDATE, UNIQUEITEM.PLANNEDDELIVERYDATE, "
			+ "UNIQUEITEM.CUSTOMEROWNED, UNIQUEITEM.DELIVERYFROMSTOCK, UNIQUEITEM.WASHESTOTAL, UNIQUEITEM.SYSTEMUSER_ID, "
			+ "UNIQUEITEM.TIMESTAMP, "
			+ "(select SUI.SECONDARYID from SECONDARYUNIQUEITEM SUI where SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID) ";

	/**
	 * "0 = 0" lets LOAD and getCollection append each condition with " and ".
	 */
	private static final String SELECT_ALL = "select " + COLUMNS + " from UNIQUEITEM where 0 = 0 ";

	/**
	 * Delegates for the item's dependent rows; they must be set before loadDetails,
	 * actionsAfterCreatePO or actionsAfterStorePO runs.
	 */
	private PDUniqueItemFlag pdUniqueItemFlag;
	private PDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private PDUniqueItemNonPool pdUniqueItemNonPool;

	public PDUniqueItem() {
		// CREATE has 20 placeholders: UNIQUEITEM_ID first, then the 19 values bind writes from
		// index 2 to 20. The secondary code is not part of this row; changeUniqueItemIDCode writes
		// it.
		CREATE = "insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, IDCODESEQUENCENUMBER, POOLITEM, PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID, STATUS_ID, STAY_ID, PREVSTAY_ID, STAYCHANGEDATE, "
				+ "LASTSCANDATE, PLANNEDDELIVERYDATE, CUSTOMEROWNED, DELIVERYFROMSTOCK, WASHESTOTAL, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(20) + ")";
		// bind fills placeholders 1 to 19 and returns 20, the UNIQUEITEM_ID in the where clause.
		STORE = "update UNIQUEITEM set BUSINESSUNIT_ID = ?, PRIMARYID = ?, IDCODESEQUENCENUMBER = ?, POOLITEM = ?, PRODUCT_ID = ?, "
				+ "SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, RELATEDCUSTOMER_ID = ?, STATUS_ID = ?, STAY_ID = ?, PREVSTAY_ID = ?, "
				+ "STAYCHANGEDATE = ?, LASTSCANDATE = ?, PLANNEDDELIVERYDATE = ?, CUSTOMEROWNED = ?, DELIVERYFROMSTOCK = ?, "
				+ "WASHESTOTAL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEITEM where UNIQUEITEM_ID = ?";
		LOAD = SELECT_ALL + " and UNIQUEITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEM where UNIQUEITEM_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItem ui) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, ui.getID());
			rs = stmt.executeQuery();
			// No item with the ID ends in an SQLException with vendor code 1403 and an empty
			// message.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, ui);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, UniqueItem ui) throws SQLException {
		// Column 1 is UNIQUEITEM_ID, already given to the item through its constructor.
		int index = 2;
		long id = rs.getLong(index++);
		// wasNull is checked after each getLong because a NULL and an ID of 0 both read as 0; a
		// NULL foreign key becomes a null link.
		ui.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		ui.setPrimaryID(rs.getString(index++));
		ui.setIdCodeSequenceNumber(rs.getInt(index++));
		ui.setPoolItem(rs.getInt(index++));
		id = rs.getLong(index++);
		ui.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(index++);
		ui.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(index++);
		ui.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(index++);
		ui.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(index++);
		ui.setStatus(rs.wasNull() ? null : new Status(id));
		id = rs.getLong(index++);
		ui.setStay(rs.wasNull() ? null : new Stay(id));
		id = rs.getLong(index++);
		ui.setPrevStay(rs.wasNull() ? null : new Stay(id));
		ui.setStayChangeDate(rs.getTimestamp(index++));
		ui.setLastScanDate(rs.getTimestamp(index++));
		ui.setPlannedDeliveryDate(rs.getDate(index++));
		// "Y" means true; "N", null or any other value reads as false, matching the "Y"/"N" that
		// bind writes.
		ui.setCustomerOwned("Y".equals(rs.getString(index++)));
		ui.setDeliveryFromStock("Y".equals(rs.getString(index++)));
		ui.setWashesTotal(rs.getInt(index++));
		ui.setSystemUserID(rs.getLong(index++));
		ui.setTimestamp(rs.getTimestamp(index++));
		// Index 21 is the secondary-code subselect, the only column with no counterpart in bind.
		ui.setSecondaryID(rs.getString(index));
	}

	/**
	 * The flags and the fixed information of the item come with it.
	 */
	@Override
	public void loadDetails(UniqueItem ui) throws ServerArchipelException {
		// The loaded flags go into a fresh ArrayList, so the item holds its own modifiable list.
		ui.setAllUniqueItemFlags(new ArrayList<>(pdUniqueItemFlag.loadAll(ui.getID())));
		// Needs the item's ID to be set; fixed information is looked up under the item's own ID,
		// the same ID actionsAfterCreatePO gives it.
		ui.setUniqueItemFixedInfo(pdUniqueItemFixedInfo.getForUniqueItem(ui.getID()));
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItem ui, long sysUserID) throws Exception {
		long id;
		try {
			// If no next ID can be got, the insert is not run and the failure is rethrown as an
			// SQLException with the bundle's message and the original cause.
			id = getTableNextID(Transaction.getConnection(), "UNIQUEITEM");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The ID is set on the item here, so later steps that read ui.getID(), such as
		// actionsAfterCreatePO, see the new ID.
		ui.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, ui, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItem ui, long sysUserID) throws Exception {
		int index = bind(stmt, 1, ui, sysUserID);
		stmt.setLong(index, ui.getID());
		// Zero rows updated means no item has the ID; this raises the 1403 SQLException.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static int bind(PreparedStatement stmt, int index, UniqueItem ui, long sysUserID) throws SQLException {
		// The order must match CREATE after UNIQUEITEM_ID and STORE up to its where clause; a
		// column moved here must move in both statements, in COLUMNS and in populate.
		setID(stmt, index++, ui.getBusinessUnit());
		stmt.setString(index++, ui.getPrimaryID());
		stmt.setInt(index++, ui.getIdCodeSequenceNumber());
		stmt.setInt(index++, ui.getPoolItem());
		setID(stmt, index++, ui.getProduct());
		setID(stmt, index++, ui.getSizeDefinition());
		setID(stmt, index++, ui.getFinishingMethod());
		setID(stmt, index++, ui.getCustomer());
		setID(stmt, index++, ui.getStatus());
		setID(stmt, index++, ui.getStay());
		setID(stmt, index++, ui.getPrevStay());
		stmt.setTimestamp(index++, ui.getStayChangeDate());
		stmt.setTimestamp(index++, ui.getLastScanDate());
		stmt.setDate(index++, ui.getPlannedDeliveryDate());
		// CUSTOMEROWNED and DELIVERYFROMSTOCK are stored as "Y" or "N".
		stmt.setString(index++, ui.isCustomerOwned() ? "Y" : "N");
		stmt.setString(index++, ui.isDeliveryFromStock() ? "Y" : "N");
		stmt.setInt(index++, ui.getWashesTotal());
		// The audit columns take the caller's user and the current time, never values carried by
		// the item.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, obvatia.bl.PersistentObject po) throws SQLException {
		// A null link, or one whose ID is 0 or below, is written as NULL; a Product not saved yet
		// (ID 0) leaves PRODUCT_ID empty.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	/**
	 * Flags added to the item in memory (with their DB flags) are saved with it.
	 */
	@Override
	protected void actionsAfterStorePO(UniqueItem ui) throws ServerArchipelException {
		// With a null flag list the stored flags are left alone; an empty list is still passed to
		// storeAll.
		if (ui.getAllUniqueItemFlags() != null)
			pdUniqueItemFlag.storeAll(ui.getID(), ui.getAllUniqueItemFlags());
	}

	/**
	 * A non-pool item gets its UNIQUEITEMNONPOOL row and an item with fixed information its
	 * UNIQUEITEMFIXEDINFO row, under the new ID.
	 */
	@Override
	protected void actionsAfterCreatePO(UniqueItem ui) throws ServerArchipelException {
		// Only a UniqueItemNonPool gets a UNIQUEITEMNONPOOL row; a plain UniqueItem skips this
		// step.
		if (ui instanceof UniqueItemNonPool)
			pdUniqueItemNonPool.createInfo((UniqueItemNonPool) ui);
		if (ui.getUniqueItemFixedInfo() != null) {
			// Fixed information shares the item's key, so its ID is set to the item's new ID
			// before its row is created.
			ui.getUniqueItemFixedInfo().setID(ui.getID());
			pdUniqueItemFixedInfo.createInfo(ui.getUniqueItemFixedInfo());
		}
		// Runs the store hook as well, so the flags of a new item are saved by the same call used
		// on update.
		actionsAfterStorePO(ui);
	}

	@Override
	public ArrayList<UniqueItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItem> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// PRIMARYID then IDCODESEQUENCENUMBER keeps items that share a code together, in
			// sequence order.
			stmt = con.prepareStatement(sqlStatement + " order by UNIQUEITEM.PRIMARYID, UNIQUEITEM.IDCODESEQUENCENUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				UniqueItem ui = new UniqueItem(rs.getLong(1));
				populate(rs, ui);
				al.add(ui);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Each property maps to an expression the where clause can use. secondaryID maps to the
		// same subselect as in COLUMNS, since the code lives in another table. Any other property
		// throws IllegalArgumentException.
		if (property.equals("primaryID"))
			return "UNIQUEITEM.PRIMARYID";
		else if (property.equals("businessUnit"))
			return "UNIQUEITEM.BUSINESSUNIT_ID";
		else if (property.equals("customer"))
			return "UNIQUEITEM.RELATEDCUSTOMER_ID";
		else if (property.equals("product"))
			return "UNIQUEITEM.PRODUCT_ID";
		else if (property.equals("secondaryID"))
			return "(select SUI.SECONDARYID from SECONDARYUNIQUEITEM SUI where SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID)";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	// ------------------------------------------------------------------ small helpers

	private long selectLong(String sqlStatement, Object... values) throws ServerArchipelException {
		// Returns the first column of the first row. It gives -1 when there is no row, when the
		// value is NULL, or when a failure reaches ExceptionHandlerServer and that call returns.
		// Values are bound by position with setObject, so their order must match the placeholders.
		// A count(1) query always yields one row, so for counts only a handled failure gives -1.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long value = rs.getLong(1);
				return rs.wasNull() ? -1 : value;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	private int executeUpdate(String sqlStatement, Object... values) throws ServerArchipelException {
		// Binds null values as NULL of type VARCHAR and returns the updated row count, or 0 when
		// the handled failure returns.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null)
					stmt.setNull(i + 1, Types.VARCHAR);
				else
					stmt.setObject(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}

	// ------------------------------------------------------------------ members used by callers

	/**
	 * The POOLITEM value of the item (1 and 3 are pool items), -1 when the item does not exist.
	 */
	public int getPoolItem(long uniqueItemID) throws ServerArchipelException {
		// selectLong's -1 for a missing row passes through the cast unchanged.
		return (int) selectLong("select POOLITEM from UNIQUEITEM where UNIQUEITEM_ID = ?", Long.valueOf(uniqueItemID));
	}

	/**
	 * Whether an item of the business unit already has the ID code, as primary or secondary code.
	 */
	public boolean existsIDCode(String idCode, long businessUnitID) throws ServerArchipelException {
		// idCode is bound twice, for PRIMARYID and for the secondary-code subquery. The count is
		// only compared with 0, so several items sharing the code still give true.
		return selectLong("select count(1) from UNIQUEITEM UI where UI.BUSINESSUNIT_ID = ? and (UI.PRIMARYID = ? "
				+ "or exists (select 1 from SECONDARYUNIQUEITEM SUI where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and SUI.SECONDARYID = ?))",
				Long.valueOf(businessUnitID), idCode, idCode) > 0;
	}

	/**
	 * The item of the business unit with the ID code as primary or secondary code (the latest one
	 * when several share it), -1 when there is none.
	 */
	public long getUniqueItemIDByIDCode(String idCode, long businessUnitID) throws ServerArchipelException {
		// max() returns one row even with no match, holding NULL, which selectLong turns into -1.
		// With matches on items 120 and 345 the result is 345.
		return selectLong("select max(UI.UNIQUEITEM_ID) from UNIQUEITEM UI where UI.BUSINESSUNIT_ID = ? and (UI.PRIMARYID = ? "
				+ "or exists (select 1 from SECONDARYUNIQUEITEM SUI where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and SUI.SECONDARYID = ?))",
				Long.valueOf(businessUnitID), idCode, idCode);
	}

	/**
	 * Whether the customer has the product, size (or all sizes) and finishing method on its product
	 * list on the date.
	 */
	public boolean existsProductListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			Date date) throws ServerArchipelException {
		// Lines whose size has the code "*" match any size. The date is bound last and checked
		// inclusively between DATEACTIVE and DATEINACTIVE.
		return selectLong("select count(1) from PRODUCTLISTPERCUSTOMER PLPC\n"
				+ " where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?\n"
				+ "   and (PLPC.SIZEDEFINITION_ID = ? or PLPC.SIZEDEFINITION_ID = (select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD where SD.CODE = '*'))\n"
				+ "   and PLPC.FINISHINGMETHOD_ID = ?\n"
				+ "   and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE",
				Long.valueOf(customerID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID), Long.valueOf(finishingMethodID), date) > 0;
	}

	/**
	 * Numbers the items of the business unit that share the ID code 1, 2, ... in the order they
	 * were made.
	 */
	public void recalculateSequenceNbForDuplicateId(String primaryID, long businessUnitID) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// All IDs are collected and the cursor closed first; the updates then run as one
			// statement per item.
			stmt = Transaction.getConnection().prepareStatement(
					"select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ? and BUSINESSUNIT_ID = ? order by UNIQUEITEM_ID");
			stmt.setString(1, primaryID);
			stmt.setLong(2, businessUnitID);
			rs = stmt.executeQuery();
			while (rs.next())
				ids.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Numbering follows UNIQUEITEM_ID: items 501, 732 and 900 with one code get 1, 2 and 3. A
		// single item gets 1, and no match updates nothing.
		int sequenceNumber = 1;
		for (Long id : ids) {
			// Each item gets its own update with the current user and time; when a failed update
			// is handled and the handler returns, the loop goes on with the next ID.
			executeUpdate("update UNIQUEITEM set IDCODESEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
					Integer.valueOf(sequenceNumber++), Long.valueOf(getSysUserID()), Timestamp.valueOf(LocalDateTime.now()), id);
		}
	}

	/**
	 * Gives the item the new ID code, as primary code or as secondary code.
	 */
	public void changeUniqueItemIDCode(long uniqueItemID, String newIDCode, boolean isPrimary) throws ServerArchipelException {
		// One timestamp is shared by the update and a possible insert.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		if (isPrimary) {
			// Only PRIMARYID changes; IDCODESEQUENCENUMBER keeps its old value.
			executeUpdate("update UNIQUEITEM set PRIMARYID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
					newIDCode, Long.valueOf(getSysUserID()), now, Long.valueOf(uniqueItemID));
		} else if (executeUpdate("update SECONDARYUNIQUEITEM set SECONDARYID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				newIDCode, Long.valueOf(getSysUserID()), now, Long.valueOf(uniqueItemID)) == 0) {
			// Reached when the update touched no row, as when the item had no secondary code yet,
			// so one is inserted.
			executeUpdate("insert into SECONDARYUNIQUEITEM (UNIQUEITEM_ID, SECONDARYID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
					Long.valueOf(uniqueItemID), newIDCode, Long.valueOf(getSysUserID()), now);
		}
	}

	/**
	 * Records a change of the item for the external systems that follow the items (web service
	 * transactions): action "A" adds the item as it is, "D" deletes it, with the item's codes as
	 * stored now (so a change of code is recorded as "D" before and "A" after it), customer and
	 * product. A related transaction ID above 0 links it to an earlier one. Returns the new
	 * transaction's ID.
	 */
	public long createWebServiceTransaction(UniqueItem uniqueItem, String action, long relatedTransactionID) throws ServerArchipelException {
		// insert ... select takes the item's codes from its UNIQUEITEM row as the statement runs,
		// while customer, product, size and business unit come from the uniqueItem object.
		// Placeholder 1 is the new ID, the nine of getParams run from ACTION to TIMESTAMP (2 to
		// 10), and 11 is the UNIQUEITEM_ID filter.
		String sqlStatement = "insert into WEBSERVICETRANSACTION (WEBSERVICETRANSACTION_ID, UNIQUEITEM_ID, PRIMARYID, SECONDARYID, ACTION, "
				+ "CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, BUSINESSUNIT_ID, RELATEDTRANSACTION_ID, TRANSACTIONTIMESTAMP, "
				+ "SYSTEMUSER_ID, TIMESTAMP) select ?, UI.UNIQUEITEM_ID, UI.PRIMARYID, "
				+ "(select SUI.SECONDARYID from SECONDARYUNIQUEITEM SUI where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID), " + getParams(9)
				+ " from UNIQUEITEM UI where UI.UNIQUEITEM_ID = ?";
		PreparedStatement stmt = null;
		try {
			Connection con = Transaction.getConnection();
			// The ID is reserved before the insert and returned whether or not the select finds
			// the item.
			long id = getTableNextID(con, "WEBSERVICETRANSACTION");
			stmt = con.prepareStatement(sqlStatement);
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			int index = 1;
			stmt.setLong(index++, id);
			stmt.setString(index++, action);
			setID(stmt, index++, uniqueItem.getCustomer());
			setID(stmt, index++, uniqueItem.getProduct());
			setID(stmt, index++, uniqueItem.getSizeDefinition());
			setID(stmt, index++, uniqueItem.getBusinessUnit());
			// A related ID of 0 or below is written as NULL.
			if (relatedTransactionID > 0)
				stmt.setLong(index++, relatedTransactionID);
			else
				stmt.setNull(index++, Types.NUMERIC);
			stmt.setTimestamp(index++, now);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, now);
			// index is 11 here, the where clause's item ID.
			stmt.setLong(index, uniqueItem.getID());
			stmt.executeUpdate();
			return id;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return -1;
	}

	/**
	 * Whether the item is worn by a wearer whose employment is served by a garment dispenser.
	 */
	public boolean isUniqueItemConnectedToWearerWithGD(long uniqueItemID) throws ServerArchipelException {
		// True only when the item has a UNIQUEITEMNONPOOL row whose WEAREREMPLOYMENT has
		// GARMENTDISPENSER_ID set.
		return selectLong("select count(1) from UNIQUEITEMNONPOOL UINP\n"
				+ "  join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID\n"
				+ " where UINP.UNIQUEITEM_ID = ? and WE.GARMENTDISPENSER_ID is not null", Long.valueOf(uniqueItemID)) > 0;
	}

	/**
	 * Links the item to the work order that replaces it.
	 */
	public void updateReplacementWoForUI(long workOrderID, long uniqueItemID) throws ServerArchipelException {
		// REPLACEMENTWORKORDER_ID is not in COLUMNS, so populate never reads it and a later store
		// leaves it unchanged.
		executeUpdate("update UNIQUEITEM set REPLACEMENTWORKORDER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				Long.valueOf(workOrderID), Long.valueOf(getSysUserID()), Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(uniqueItemID));
	}

	/**
	 * The modifications (emblems, name labels ...) the smart-barcoded item had through its wearer
	 * inventory are copied to the unique item that replaces the barcode.
	 */
	public void insertModificationsFromNonUniqueItemForSmartBarcode(long uniqueItemID, long wearerInventoryID) throws ServerArchipelException {
		// uniqueItemID is bound twice, as the new row's item and in the not-exists check. Running
		// this again adds only modifications the item lacks.
		executeUpdate("insert into UNIQUEITEMMODIFICATION (UNIQUEITEM_ID, MODIFICATION_ID, SYSTEMUSER_ID, TIMESTAMP)\n"
				+ "select ?, WIM.MODIFICATION_ID, ?, ? from WEARERINVENTORYMODIFICATION WIM\n"
				+ " where WIM.WEARERINVENTORY_ID = ?\n"
				+ "   and not exists (select 1 from UNIQUEITEMMODIFICATION UIM where UIM.UNIQUEITEM_ID = ? and UIM.MODIFICATION_ID = WIM.MODIFICATION_ID)",
				Long.valueOf(uniqueItemID), Long.valueOf(getSysUserID()), Timestamp.valueOf(LocalDateTime.now()),
				Long.valueOf(wearerInventoryID), Long.valueOf(uniqueItemID));
	}

	/**
	 * Four placeholders in the order customer, product, size, finishing method; every query built
	 * on it binds those four first.
	 */
	private static final String CUSTOMER_PRODUCT = "UI.RELATEDCUSTOMER_ID = ? and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ? and UI.FINISHINGMETHOD_ID = ?";

	/**
	 * Items of the customer's product, size and finishing method kept in the customer's deposit
	 * stock.
	 */
	public long countUniqueItemsInDepositStock(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// DEPOSITSTOCK is another column outside COLUMNS, read only by this count.
		return selectLong("select count(1) from UNIQUEITEM UI where " + CUSTOMER_PRODUCT + " and UI.DEPOSITSTOCK = 'Y'",
				Long.valueOf(customerID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID), Long.valueOf(finishingMethodID));
	}

	/**
	 * Items of the customer's product, size and finishing method that carry the quit-mat flag
	 * (automatic flag 13) from the given date on.
	 */
	public long countUniqueItemFlagForQuitMat(long customerID, Date dateInactive, long productID, long sizeDefinitionID,
			long finishingMethodID) throws ServerArchipelException {
		// count(distinct) counts an item once even with several matching flag rows. STARTDATE must
		// equal the date exactly, and the date is bound fifth, after the four CUSTOMER_PRODUCT
		// values, though it is the method's second parameter.
		return selectLong("select count(distinct UI.UNIQUEITEM_ID) from UNIQUEITEM UI\n"
				+ "  join UNIQUEITEMFLAG UIF on UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n"
				+ "  join AUTOMATICFLAG AF on AF.FLAG_ID = UIF.FLAG_ID and AF.AUTOMATICFLAG_ID = 13\n"
				+ " where " + CUSTOMER_PRODUCT + " and UIF.STARTDATE = ?",
				Long.valueOf(customerID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID), Long.valueOf(finishingMethodID), dateInactive);
	}

	/**
	 * Items of the customer's product, size and finishing method in service: all of them while the
	 * product list line is active, none otherwise.
	 */
	public int countUniqueItemsServiceQty(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			boolean plpcActive) throws ServerArchipelException {
		// An inactive product list line answers 0 without a query.
		if (!plpcActive)
			return 0;
		return (int) selectLong("select count(1) from UNIQUEITEM UI where " + CUSTOMER_PRODUCT,
				Long.valueOf(customerID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID), Long.valueOf(finishingMethodID));
	}

	/**
	 * Pool items scanned out for the distribution point to be delivered on the date, counted per
	 * product, size and finishing method, laundry-owned (LOG) and customer-owned (COG) apart.
	 */
	public List<ProductSizeFMCodeInfoDTO> getScansOutForSortBatch(Date deliveryDate, DistributionPoint distributionPoint)
			throws ServerArchipelException {
		// The session's current language picks the descriptions in the subselects.
		String lang = String.valueOf(getSession().getCurrentLanguage().getID());
		// LOG counts items whose CUSTOMEROWNED is not "Y" (null included), COG those with "Y".
		// Three items of one product, size and finishing method, one of them customer-owned, give
		// LOG 2 and COG 1. Only items with a UNIQUEITEMPOOL row for the distribution point and the
		// delivery date count.
		String sqlStatement = "select UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, P.CODE, "
				+ getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", lang) + ", SD.CODE, "
				+ getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", lang) + ", FM.CODE, "
				+ getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", lang) + ", P.UNIQUEPOOLITEM,\n"
				+ "       sum(case when UI.CUSTOMEROWNED = 'Y' then 0 else 1 end), sum(case when UI.CUSTOMEROWNED = 'Y' then 1 else 0 end)\n"
				+ "  from UNIQUEITEM UI\n"
				+ "  join UNIQUEITEMPOOL UIP on UIP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n"
				+ "  join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID\n"
				+ "  join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID\n"
				+ "  join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID\n"
				+ " where UIP.DISTRIBUTIONPOINT_ID = ?\n"
				+ "   and UI.PLANNEDDELIVERYDATE = ?\n"
				+ "   and UI.POOLITEM in (1, 3)\n"
				+ " group by UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, P.CODE, SD.CODE, FM.CODE, P.UNIQUEPOOLITEM,\n"
				+ "          P.PRODUCT_ID, SD.SIZEDEFINITION_ID, FM.FINISHINGMETHOD_ID\n"
				+ " order by P.CODE, SD.CODE, FM.CODE";
		List<ProductSizeFMCodeInfoDTO> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, distributionPoint.getID());
			stmt.setDate(2, deliveryDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				// Reads the 12 columns in select order; the three IDs go to the constructor.
				ProductSizeFMCodeInfoDTO dto = new ProductSizeFMCodeInfoDTO(rs.getLong(index++), rs.getLong(index++), rs.getLong(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setProductDesc(rs.getString(index++));
				dto.setSizeCode(rs.getString(index++));
				dto.setSizeDesc(rs.getString(index++));
				dto.setFmCode(rs.getString(index++));
				dto.setFmDesc(rs.getString(index++));
				dto.setUniquePoolItem("Y".equals(rs.getString(index++)));
				dto.setScanoutPoolQuantityLOG(rs.getInt(index++));
				dto.setScanoutPoolQuantityCOG(rs.getInt(index));
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The items of the customer per product for the garment assistant, each product with its
	 * ID codes. With a locker feed scan transaction type above 0, only items whose last scan was
	 * within the last days (from the feed time of day on, HH:mm) are taken.
	 */
	public Map<String, GAUniqueItemDTO> getUniqueItemsPerProductGA(long customerID, int lockerFeedScan, int lockerFeedDays,
			String lockerFeedTime) throws ServerArchipelException {
		Timestamp since = null;
		if (lockerFeedScan > 0) {
			LocalTime time = LocalTime.MIDNIGHT;
			// "7:30" has four characters and gets a leading 0, giving "07:30"; "17:45" parses as
			// it is. A value shorter than four characters, or one that fails to parse such as
			// "0730" (made "00730"), leaves midnight.
			if (lockerFeedTime != null && lockerFeedTime.trim().length() >= 4) {
				try {
					time = LocalTime.parse(lockerFeedTime.trim().length() == 4 ? "0" + lockerFeedTime.trim() : lockerFeedTime.trim());
				} catch (Exception e) {
					time = LocalTime.MIDNIGHT;
				}
			}
			// Negative days count as 0. With 2 days and "7:30", items last scanned from two days
			// before today at 07:30 on are kept.
			since = Timestamp.valueOf(LocalDate.now().minusDays(Math.max(0, lockerFeedDays)).atTime(time));
		}
		// The LASTSCANDATE condition and its placeholder 2 are present only when since is set.
		String sqlStatement = "select P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT",
				String.valueOf(getSession().getCurrentLanguage().getID())) + ", UI.PRIMARYID\n"
				+ "  from UNIQUEITEM UI\n"
				+ "  join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID\n"
				+ " where UI.RELATEDCUSTOMER_ID = ?\n"
				+ (since != null ? "   and UI.LASTSCANDATE >= ?\n" : "")
				+ " order by P.CODE, UI.PRIMARYID";
		// A LinkedHashMap keeps the products in the P.CODE order the query returns.
		Map<String, GAUniqueItemDTO> result = new LinkedHashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			if (since != null)
				stmt.setTimestamp(2, since);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String productCode = rs.getString(1);
				GAUniqueItemDTO dto = result.get(productCode);
				if (dto == null) {
					dto = new GAUniqueItemDTO();
					dto.setProductCode(productCode);
					dto.setProductDescription(rs.getString(2));
					result.put(productCode, dto);
				}
				// Codes are joined with commas in PRIMARYID order: items A1 and A2 of one product
				// give "A1,A2" and quantity 2.
				if (dto.getUniqueItemsSB().length() > 0)
					dto.getUniqueItemsSB().append(',');
				dto.getUniqueItemsSB().append(rs.getString(3));
				dto.setQuantity(dto.getQuantity() + 1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Recomputes the end of the full rent of the non-pool items in the ranges (customer numbers,
	 * product codes, size codes, last issue date), for one residual value scheme or all: the last
	 * issue date plus the scheme's calculation weeks. The procedures get the header once and each
	 * item with its new date, and store it.
	 */
	public void recalculateEndDateForRent(long minCustomer, long maxCustomer, String minProduct, String maxProduct, String minSize,
			String maxSize, Date minDate, Date maxDate, long residualValueSchemeID, RecalculateEndDateForRentProcedures procedures)
			throws ServerArchipelException {
		// Only items with every joined row take part: non-pool data, fixed information, wearer,
		// customer, product, size, finishing method, a product list line with the same four keys
		// and its residual value scheme. All ranges are inclusive, and rows with no LASTISSUEDATE
		// never satisfy the date range.
		String sqlStatement = "select UI.UNIQUEITEM_ID, UI.PRIMARYID, C.CUSTOMER_ID, C.CUSTOMERNUMBER, W.WEARER_ID, W.WEARERNUMBER,\n"
				+ "       P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE, FM.FINISHINGMETHOD_ID, FM.CODE,\n"
				+ "       UIFI.LASTISSUEDATE, RVS.CALCULATIONWEEKS, UINP.WEAREREMPLOYMENT_ID\n"
				+ "  from UNIQUEITEM UI\n"
				+ "  join UNIQUEITEMNONPOOL UINP on UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n"
				+ "  join UNIQUEITEMFIXEDINFO UIFI on UIFI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n"
				+ "  join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID\n"
				+ "  join WEARER W on W.WEARER_ID = WE.WEARER_ID\n"
				+ "  join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID\n"
				+ "  join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID\n"
				+ "  join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID\n"
				+ "  join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID\n"
				+ "  join PRODUCTLISTPERCUSTOMER PLPC on PLPC.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID and PLPC.PRODUCT_ID = UI.PRODUCT_ID\n"
				+ "       and PLPC.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID and PLPC.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID\n"
				+ "  join RESIDUALVALUESCHEME RVS on RVS.RESIDUALVALUESCHEME_ID = PLPC.RESIDUALVALUESCHEME_ID\n"
				+ " where C.CUSTOMERNUMBER between ? and ?\n"
				+ "   and P.CODE between ? and ?\n"
				+ "   and SD.CODE between ? and ?\n"
				+ "   and UIFI.LASTISSUEDATE between ? and ?\n"
				+ (residualValueSchemeID > 0 ? "   and RVS.RESIDUALVALUESCHEME_ID = ?\n" : "")
				+ " order by C.CUSTOMERNUMBER, W.WEARERNUMBER, P.CODE, UI.PRIMARYID";
		// All rows are read and the statement closed before any procedure runs.
		List<UniqueItemNonPool> items = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, minCustomer);
			stmt.setLong(index++, maxCustomer);
			stmt.setString(index++, minProduct);
			stmt.setString(index++, maxProduct);
			stmt.setString(index++, minSize);
			stmt.setString(index++, maxSize);
			stmt.setDate(index++, minDate);
			stmt.setDate(index++, maxDate);
			// The scheme filter is placeholder 9 and exists only for a scheme ID above 0; 0 or
			// less takes all schemes.
			if (residualValueSchemeID > 0)
				stmt.setLong(index, residualValueSchemeID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				UniqueItemNonPool ui = new UniqueItemNonPool(rs.getLong(index++));
				ui.setPrimaryID(rs.getString(index++));
				Customer customer = new Customer(rs.getLong(index++));
				customer.setNumber(rs.getLong(index++));
				ui.setCustomer(customer);
				Wearer wearer = new Wearer(rs.getLong(index++));
				wearer.setWearerNumber(rs.getLong(index++));
				Product product = new Product(rs.getLong(index++));
				product.setCode(rs.getString(index++));
				ui.setProduct(product);
				SizeDefinition size = new SizeDefinition(rs.getLong(index++));
				size.setCode(rs.getString(index++));
				ui.setSizeDefinition(size);
				FinishingMethod finishingMethod = new FinishingMethod(rs.getLong(index++));
				finishingMethod.setCode(rs.getString(index++));
				ui.setFinishingMethod(finishingMethod);
				UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(ui.getID());
				// The between filter on LASTISSUEDATE keeps this date from being null.
				Date lastIssueDate = rs.getDate(index++);
				fixedInfo.setLastIssueDate(lastIssueDate);
				int weeks = rs.getInt(index++);
				// The end of full rent is the last issue date plus the scheme's weeks: 52 weeks
				// gives a date 364 days after the last issue.
				fixedInfo.setEndDateFullRent(Date.valueOf(lastIssueDate.toLocalDate().plusWeeks(weeks)));
				ui.setUniqueItemFixedInfo(fixedInfo);
				// The wearer is attached through the employment, not to the item itself.
				WearerEmployment wearerEmployment = new WearerEmployment(rs.getLong(index));
				wearerEmployment.setWearer(wearer);
				ui.setWearerEmployment(wearerEmployment);
				items.add(ui);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// An IOException from the header or from any item stops the loop and goes to
		// ExceptionHandlerServer; the items after it are not processed.
		try {
			// The header gets the number of items read; when the query failed and the handler
			// returned, that is the rows read before the failure.
			procedures.writeHeaderInformationoLogFile(items.size());
			for (UniqueItemNonPool ui : items)
				procedures.processOneUniqueItem(ui);
		} catch (java.io.IOException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
