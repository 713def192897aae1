/*
 * Records the garments issued on work order lines and maintains the counters that issuing updates.
 * These are the line's filled quantity, the issued quantity of a stock receipt and the work
 * order's completion date. It also tracks which work order a workstation is issuing. Issue rows go
 * through the base class with the constructor's statements, read by readIssue. The update there
 * changes only the packing note. Line data is read through SELECT_LINES and readLine, which works
 * out the open quantity. The open quantity readLine gives and isWorkOrderFilled's test use the
 * same formula.
 */
package obvatia.dal.webapps;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.wof.WorkOrderLineIssue;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.wof.response.WorkOrderLineDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The work-order fulfilment app's data: the garments issued on work order lines (WORKORDERLINEISSUE),
 * the work order each workstation issues (ISSUEATWORKSTATION), the receipts in stock for work order
 * lines (RECEIVEINSTOCKHISTORY), and the fill state of the work orders and their lines.
 */
@Repository
public class PDWorkOrderFulfillment extends WebAppsPD<WorkOrderLineIssue> {

	/**
	 * Column 1 is the ID; readIssue reads the rest in this order.
	 */
	private static final String SELECT = "select WORKORDERLINEISSUE_ID, WORKORDERLINE_ID, UNIQUEITEM_ID, RECEIVEINSTOCKHISTORY_ID, "
			+ "PACKINGNOTE_ID, SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINEISSUE";

	/**
	 * Yields 13 columns. Quantities are NVL'd to 0. The first sub-select is the lowest receipt ID
	 * of the line that still has garments to issue, NULL when none. The second sums what is left
	 * over all the line's receipts. For example, receipts (5 received, 5 issued) and (3, 1) give
	 * the second receipt's ID and 0 + 2 = 2.
	 */
	private static final String SELECT_LINES = "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, P.CODE, P.SHORTDESCRIPTION, "
			+ "WOL.SIZEDEFINITION_LINK_ID, SD.CODE, WOL.FINISHINGMETHOD_ID, WOL.CODEUNIQUELY, NVL(WOL.QUANTITYORDERED, 0), "
			+ "NVL(WOL.QUANTITYFILLED, 0), NVL(WOL.QUANTITYCANCELLED, 0), "
			+ "(select min(RISH.RECEIVEINSTOCKHISTORY_ID) from RECEIVEINSTOCKHISTORY RISH "
			+ "  where RISH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID and RISH.QUANTITYRECEIVED > RISH.QUANTITYISSUED), "
			+ "(select NVL(sum(RISH.QUANTITYRECEIVED - RISH.QUANTITYISSUED), 0) from RECEIVEINSTOCKHISTORY RISH "
			+ "  where RISH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID) "
			+ "from WORKORDERLINE WOL "
			+ "left outer join PRODUCT P on P.PRODUCT_ID = WOL.PRODUCT_LINK_ID "
			+ "left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID ";

	/**
	 * The update sets only the packing note and audit columns; line, item and receipt are fixed
	 * once inserted.
	 */
	public PDWorkOrderFulfillment() {
		super("insert into WORKORDERLINEISSUE (WORKORDERLINEISSUE_ID, WORKORDERLINE_ID, UNIQUEITEM_ID, RECEIVEINSTOCKHISTORY_ID, "
				+ "PACKINGNOTE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")",
				"update WORKORDERLINEISSUE set PACKINGNOTE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINEISSUE_ID = ?",
				"delete from WORKORDERLINEISSUE where WORKORDERLINEISSUE_ID = ?");
		LOAD = SELECT + " where WORKORDERLINEISSUE_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, WorkOrderLineIssue po, long sysUserID) throws Exception {
		// All 7 insert placeholders are bound here in column order, starting with the new ID.
		long id = getTableNextID(Transaction.getConnection(), "WORKORDERLINEISSUE");
		int index = 1;
		stmt.setLong(index++, id);
		stmt.setLong(index++, po.getWorkOrderLineID());
		stmt.setLong(index++, po.getUniqueItemID());
		// The receipt and packing note are bound through setObject so the value from idOrNull may
		// be null.
		stmt.setObject(index++, idOrNull(po.getReceiveInStockHistoryID()));
		stmt.setObject(index++, idOrNull(po.getPackingNoteID()));
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, WorkOrderLineIssue po, long sysUserID) throws Exception {
		// Four placeholders: packing note, user, current time, then the ID of the where clause.
		stmt.setObject(1, idOrNull(po.getPackingNoteID()));
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(4, po.getID());
		// No updated row means an unknown ID, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, WorkOrderLineIssue po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readIssue(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Starts at 2 because column 1 is the ID already in po. getLong returns 0 for NULL, so a
	 * missing receipt or packing note reads as 0.
	 */
	private static WorkOrderLineIssue readIssue(ResultSet rs, WorkOrderLineIssue po) throws SQLException {
		int index = 2;
		po.setWorkOrderLineID(rs.getLong(index++));
		po.setUniqueItemID(rs.getLong(index++));
		po.setReceiveInStockHistoryID(rs.getLong(index++));
		po.setPackingNoteID(rs.getLong(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
		return po;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Three properties, matched case-insensitively, are valid; any other throws
		// IllegalArgumentException.
		if (property.equalsIgnoreCase("workOrderLineID"))
			return "WORKORDERLINE_ID";
		if (property.equalsIgnoreCase("uniqueItemID"))
			return "UNIQUEITEM_ID";
		if (property.equalsIgnoreCase("packingNoteID"))
			return "PACKINGNOTE_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<WorkOrderLineIssue> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WorkOrderLineIssue> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere)
					+ " order by WORKORDERLINEISSUE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(readIssue(rs, new WorkOrderLineIssue(rs.getLong(1))));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	// ---------------------------------------------------------------- work orders and their lines

	public long getWorkOrderID(long workOrderNumber) throws ServerArchipelException {
		return selectLong("select WORKORDER_ID from WORKORDER where WORKORDERNUMBER = ?", workOrderNumber);
	}

	/**
	 * The work order with what issuing needs: number, reference, business unit, customer (with its
	 * number and name), wearer, distribution point, needed and completion date; null when unknown.
	 */
	public WorkOrder getWorkOrder(long workOrderID) throws ServerArchipelException {
		// The customer is outer-joined, so its number and name are NULL when the work order has
		// none.
		List<WorkOrder> result = selectList("select WO.WORKORDER_ID, WO.WORKORDERNUMBER, WO.REFERENCENUMBER, WO.BUSINESSUNIT_ID, "
				+ "WO.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, WO.WEAREREMPLOYMENT_LINK_ID, WO.DISTRIBUTIONPOINT_ID, WO.NEEDEDDATE, "
				+ "WO.COMPLETIONDATE from WORKORDER WO left outer join CUSTOMER C on C.CUSTOMER_ID = WO.CUSTOMER_ID "
				+ "where WO.WORKORDER_ID = ?", rs -> {
					int index = 1;
					WorkOrder wo = new WorkOrder(rs.getLong(index++));
					wo.setWorkOrderNumber(rs.getLong(index++));
					wo.setReferenceNumber(rs.getString(index++));
					wo.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
					long id = rs.getLong(index++);
					// wasNull after reading CUSTOMER_ID decides whether a Customer is built;
					// number and name are applied only to one that exists.
					Customer customer = rs.wasNull() ? null : new Customer(id);
					long customerNumber = rs.getLong(index++);
					String name = rs.getString(index++);
					if (customer != null) {
						customer.setCustomerNumber(customerNumber);
						customer.setName(name);
					}
					wo.setCustomer(customer);
					id = rs.getLong(index++);
					wo.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
					id = rs.getLong(index++);
					wo.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
					wo.setNeededDate(rs.getDate(index++));
					wo.setCompletionDate(rs.getDate(index));
					return wo;
				}, workOrderID);
		return result.isEmpty() ? null : result.get(0);
	}

	public List<WorkOrderLineDTO> getWorkOrderLines(long workOrderID) throws ServerArchipelException {
		// Lines come in ID order; SELECT_LINES ends with a space so the where clause can follow.
		return selectList(SELECT_LINES + "where WOL.WORKORDER_ID = ? order by WOL.WORKORDERLINE_ID", PDWorkOrderFulfillment::readLine, workOrderID);
	}

	/**
	 * The line, null when unknown.
	 */
	public WorkOrderLineDTO getWorkOrderLine(long workOrderLineID) throws ServerArchipelException {
		List<WorkOrderLineDTO> lines = selectList(SELECT_LINES + "where WOL.WORKORDERLINE_ID = ?", PDWorkOrderFulfillment::readLine, workOrderLineID);
		return lines.isEmpty() ? null : lines.get(0);
	}

	private static WorkOrderLineDTO readLine(ResultSet rs) throws SQLException {
		int index = 1;
		WorkOrderLineDTO line = new WorkOrderLineDTO();
		line.setWorkOrderLineID(rs.getLong(index++));
		line.setProductID(rs.getLong(index++));
		line.setProductCode(rs.getString(index++));
		line.setProductDescription(rs.getString(index++));
		line.setSizeDefinitionID(rs.getLong(index++));
		line.setSizeCode(rs.getString(index++));
		line.setFinishingMethodID(rs.getLong(index++));
		line.setCodeUniquely("Y".equals(rs.getString(index++)));
		line.setQuantityOrdered(rs.getInt(index++));
		line.setQuantityFilled(rs.getInt(index++));
		line.setQuantityCancelled(rs.getInt(index++));
		// Open is ordered minus cancelled minus filled, floored at 0. For example, 10 ordered, 2
		// cancelled and 9 filled give -1, stored as 0.
		line.setQuantityOpen(Math.max(0, line.getQuantityOrdered() - line.getQuantityCancelled() - line.getQuantityFilled()));
		// 0 when the line has no receipt left to issue, since the min over no rows is NULL and
		// getLong returns 0.
		line.setReceiveInStockHistoryID(rs.getLong(index++));
		line.setQuantityInStockReceived(rs.getInt(index));
		return line;
	}

	public long getWorkOrderIDOfLine(long workOrderLineID) throws ServerArchipelException {
		return selectLong("select WORKORDER_ID from WORKORDERLINE where WORKORDERLINE_ID = ?", workOrderLineID);
	}

	public void addQuantityFilled(long workOrderLineID) throws ServerArchipelException {
		// Adds one per call; NVL makes a NULL counter become 1.
		executeUpdate("update WORKORDERLINE set QUANTITYFILLED = NVL(QUANTITYFILLED, 0) + 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where WORKORDERLINE_ID = ?", getSysUserID(), Timestamp.valueOf(LocalDateTime.now()), workOrderLineID);
	}

	/**
	 * Whether no line of the work order has a quantity open.
	 */
	public boolean isWorkOrderFilled(long workOrderID) throws ServerArchipelException {
		// Uses the same difference as readLine's open quantity and counts lines above 0. A work
		// order with no lines also gives 0 and so counts as filled.
		return selectLong("select count(1) from WORKORDERLINE where WORKORDER_ID = ? "
				+ "and NVL(QUANTITYORDERED, 0) - NVL(QUANTITYCANCELLED, 0) - NVL(QUANTITYFILLED, 0) > 0", workOrderID) == 0;
	}

	public void setCompletionDate(long workOrderID) throws ServerArchipelException {
		// Sets the completion date to today and stamps the current user and time.
		executeUpdate("update WORKORDER set COMPLETIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?",
				Date.valueOf(LocalDate.now()), getSysUserID(), Timestamp.valueOf(LocalDateTime.now()), workOrderID);
	}

	/**
	 * Whether the garment has its wearer information (UNIQUEITEMNONPOOL) already.
	 */
	public boolean hasNonPoolInfo(long uniqueItemID) throws ServerArchipelException {
		return selectLong("select count(1) from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?", uniqueItemID) > 0;
	}

	// ---------------------------------------------------------------- the work order of a workstation

	/**
	 * The work order the workstation issues, -1 when none.
	 */
	public long getWorkOrderAtWorkstation(long workstationID) throws ServerArchipelException {
		return selectLong("select WORKORDER_ID from ISSUEATWORKSTATION where WORKSTATION_ID = ?", workstationID);
	}

	/**
	 * The workstation issuing the work order, -1 when none.
	 */
	public long getWorkstationIssuing(long workOrderID) throws ServerArchipelException {
		return selectLong("select WORKSTATION_ID from ISSUEATWORKSTATION where WORKORDER_ID = ?", workOrderID);
	}

	public void setWorkOrderAtWorkstation(long workstationID, long workOrderID) throws ServerArchipelException {
		// Deletes this workstation's row before the insert, so the workstation holds only the new
		// work order.
		releaseWorkstation(workstationID);
		executeUpdate("insert into ISSUEATWORKSTATION (WORKSTATION_ID, WORKORDER_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				workstationID, workOrderID, getSysUserID(), Timestamp.valueOf(LocalDateTime.now()));
	}

	public void releaseWorkstation(long workstationID) throws ServerArchipelException {
		executeUpdate("delete from ISSUEATWORKSTATION where WORKSTATION_ID = ?", workstationID);
	}

	// ---------------------------------------------------------------- receipts in stock for lines

	/**
	 * The garments of the receipt not issued yet, -1 when the receipt is not one of the line.
	 */
	public long getOpenQuantityInStockReceived(long receiveInStockHistoryID, long workOrderLineID) throws ServerArchipelException {
		// The line ID in the where clause means a receipt of another line yields no row at all.
		return selectLong("select QUANTITYRECEIVED - QUANTITYISSUED from RECEIVEINSTOCKHISTORY where RECEIVEINSTOCKHISTORY_ID = ? "
				+ "and WORKORDERLINE_ID = ?", receiveInStockHistoryID, workOrderLineID);
	}

	public void addQuantityIssuedInStockReceived(long receiveInStockHistoryID) throws ServerArchipelException {
		// Adds one per issued garment, lowering what getOpenQuantityInStockReceived and
		// SELECT_LINES report as open by one.
		executeUpdate("update RECEIVEINSTOCKHISTORY set QUANTITYISSUED = QUANTITYISSUED + 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where RECEIVEINSTOCKHISTORY_ID = ?", getSysUserID(), Timestamp.valueOf(LocalDateTime.now()), receiveInStockHistoryID);
	}

	// ---------------------------------------------------------------- issued garments

	/**
	 * The garments issued on the lines of the work order that no delivery note has taken yet, each as
	 * [issue ID, product ID, size definition ID, finishing method ID] of its line.
	 */
	public List<long[]> getIssuesWithoutPackingNote(long workOrderID) throws ServerArchipelException {
		// PACKINGNOTE_ID is null for issues not yet on a packing note. Each array keeps the order
		// [issue ID, product ID, size definition ID, finishing method ID], with 0 where a line
		// column is NULL.
		return selectList("select WOLI.WORKORDERLINEISSUE_ID, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID "
				+ "from WORKORDERLINEISSUE WOLI join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = WOLI.WORKORDERLINE_ID "
				+ "where WOL.WORKORDER_ID = ? and WOLI.PACKINGNOTE_ID is null order by WOLI.WORKORDERLINEISSUE_ID",
				rs -> new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getLong(4) }, workOrderID);
	}
}
