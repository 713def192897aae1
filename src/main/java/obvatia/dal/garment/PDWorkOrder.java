/*
 * Writes a work order to WORKORDER and, once it is created, its lines to WORKORDERLINE together
 * with their emblems and modifications to WORKORDERLINEEMBLEM and WORKORDERLINEMODIFICATION.
 * Insert and update are both built from the one COLUMNS list and bound by bindValues, so
 * bindValues must follow the order of COLUMNS. Loading reads back only a subset of the columns,
 * and listing work orders is refused. Every child row gets its own ID from getTableNextID, and all
 * children of one work order share one system user and one timestamp.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Work orders (sales notes) with their lines, and the emblems and modifications of the lines (tables
 * WORKORDER, WORKORDERLINE, WORKORDERLINEEMBLEM, WORKORDERLINEMODIFICATION). A work order created
 * with a number of 0 or less gets the next number of SEQ_WORKORDERNUMBER.
 */
@Repository
public class PDWorkOrder extends PersistenceDelegate<WorkOrder> {

	/**
	 * The order of these names is the binding order of bindValues. Adding a column means adding it
	 * here, in bindValues at the same position, and in NUMBER_OF_COLUMNS.
	 */
	private static final String COLUMNS = "WORKORDERNUMBER, REFERENCENUMBER, STATUS_ID, BUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, "
			+ "PROCESSINGSTOCKROOM_ID, CUSTOMER_ID, REASONCODE_ID, WEAREREMPLOYMENT_LINK_ID, DISTRIBUTIONPOINT_ID, PLANTDEPARTMENT_ID, ROUTE_ID, "
			+ "NEEDEDDATE, REQUESTDATE, ENTRYDATE, EXPECTEDCOMPLETEDATE, COMPLETIONDATE, ORIGIN, DELIVERFROM, ORDERPRIORITY_ID, SALESEMPLOYEE1_ID, "
			+ "CREATIONUSER_ID, CUSTOMEROWNED, BILLTOCUSTOMERRELATED, DIRECTINVOICE, ALLOWPHASEDDELIVERY, FIXEDSTOCKROOM, BLOCKEDFORINVOICING, "
			+ "OFFER, ALLOWPARTIALINVOICING, PICKLISTPRINTED, EMBLEMPICKLISTPRINTED, LABELSPRINTED, ADDEDTOITEMPICKINGPOOL, REMARK, "
			+ "DELIVERYTERM_ID, DISCOUNTPERCENTAGE, TRANSPORTCOSTS, THEORETICALWEIGHT, SYSTEMUSER_ID, TIMESTAMP";
	/**
	 * The count of names in COLUMNS; the insert needs one more placeholder for WORKORDER_ID, so it
	 * has 42.
	 */
	private static final int NUMBER_OF_COLUMNS = 41;

	/**
	 * Prepared once per created work order and reused for every line; its 20 placeholders match
	 * the 20 values set in actionsAfterCreatePO.
	 */
	private static final String CREATE_LINE = "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, REASONCODE_ID, PRODUCT_LINK_ID, "
			+ "SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REQUESTEDGRADE_ID, CODEUNIQUELY, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED, "
			+ "SALESPRICE, SALESPRICEORIGIN, MANUALPRICECHANGE, DISCOUNT, INSTRUCTIONS, EMBLEMTEMPLATE_ID, SALESEMPLOYEE1_ID, SYSTEMUSER_ID, "
			+ "TIMESTAMP) values (" + getParams(20) + ")";
	/**
	 * The sixteen placeholders are bound by createEmblem.
	 */
	private static final String CREATE_EMBLEM = "insert into WORKORDERLINEEMBLEM (WORKORDERLINEEMBLEM_ID, WORKORDERLINE_ID, EMBLEMTEMPLATELINE_ID, "
			+ "PRODUCT_ID, SIZEDEFINITION_ID, ATTACHMENTBY, QTYREQUESTED, QTYISSUED, PLACEMENT_ID, EMBROIDERYLETTERING, EMBROIDERYLETTERINGLINE1, "
			+ "EMBROIDERYLETTERINGLINE2, EMBROIDERYLETTERINGLINE3, SALESPRICE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(16) + ")";
	private static final String CREATE_MODIFICATION = "insert into WORKORDERLINEMODIFICATION (WORKORDERLINEMODIFICATION_ID, WORKORDERLINE_ID, "
			+ "MODIFICATION_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";

	public PDWorkOrder() {
		// The update turns each comma of COLUMNS into " = ?," and closes with " = ?", so "A, B"
		// becomes "A = ?, B = ?".
		super("insert into WORKORDER (WORKORDER_ID, " + COLUMNS + ") values (" + getParams(NUMBER_OF_COLUMNS + 1) + ")",
			  "update WORKORDER set " + COLUMNS.replace(",", " = ?,") + " = ? where WORKORDER_ID = ?",
			  "delete from WORKORDER where WORKORDER_ID = ?");
		// Reads 17 columns, a subset of COLUMNS in its own order, which loadInfo follows. Columns
		// such as the invoice business unit, the expected and completion dates and the Y/N flags
		// are not read back.
		LOAD = "select WORKORDERNUMBER, REFERENCENUMBER, STATUS_ID, BUSINESSUNIT_ID, PROCESSINGSTOCKROOM_ID, CUSTOMER_ID, REASONCODE_ID, "
				+ "DISTRIBUTIONPOINT_ID, NEEDEDDATE, REQUESTDATE, ENTRYDATE, ORIGIN, DELIVERFROM, ORDERPRIORITY_ID, REMARK, SYSTEMUSER_ID, "
				+ "TIMESTAMP from WORKORDER where WORKORDER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, WorkOrder workOrder, long sysUserID) throws Exception {
		Connection con = Transaction.getConnection();
		long id = getTableNextID(con, "WORKORDER");
		// The row ID always comes from the table. The work order number is drawn from
		// SEQ_WORKORDERNUMBER only when none was given (0 or less), and it is set on the object
		// before binding so the insert writes it.
		if (workOrder.getWorkOrderNumber() <= 0) {
			workOrder.setWorkOrderNumber(getSequenceNextVal(con, "SEQ_WORKORDERNUMBER"));
		}
		stmt.setLong(1, id);
		// bindValues fills parameters 2 to 42 after the ID.
		bindValues(stmt, 2, workOrder, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WorkOrder workOrder, long sysUserID) throws Exception {
		// bindValues fills 1 to 41 and returns 42, where the WORKORDER_ID of the where clause
		// goes.
		int index = bindValues(stmt, 1, workOrder, sysUserID);
		stmt.setLong(index, workOrder.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the 41 columns of COLUMNS in order, starting at index, and returns the index after the
	 * last. References go through setID and booleans through yesNo. SYSTEMUSER_ID takes the given
	 * user, while CREATIONUSER_ID comes from the object, and the timestamp is the current time.
	 */
	private static int bindValues(PreparedStatement stmt, int index, WorkOrder wo, long sysUserID) throws SQLException {
		stmt.setLong(index++, wo.getWorkOrderNumber());
		stmt.setString(index++, wo.getReferenceNumber());
		setID(stmt, index++, wo.getStatus());
		setID(stmt, index++, wo.getBusinessUnit());
		setID(stmt, index++, wo.getInvoiceBusinessUnit());
		setID(stmt, index++, wo.getProcessingStockRoom());
		setID(stmt, index++, wo.getCustomer());
		setID(stmt, index++, wo.getReasonCode());
		setID(stmt, index++, wo.getWearerEmployment());
		setID(stmt, index++, wo.getDistributionPoint());
		setID(stmt, index++, wo.getPlantDepartment());
		setID(stmt, index++, wo.getRoute());
		stmt.setDate(index++, wo.getNeededDate());
		stmt.setDate(index++, wo.getRequestDate());
		stmt.setDate(index++, wo.getEntryDate());
		stmt.setDate(index++, wo.getExpectedCompleteDate());
		stmt.setDate(index++, wo.getCompletionDate());
		stmt.setInt(index++, wo.getOrigin());
		stmt.setInt(index++, wo.getDeliverFrom());
		setID(stmt, index++, wo.getOrderPriority());
		setID(stmt, index++, wo.getSalesEmployee1());
		stmt.setLong(index++, wo.getCreationUserID());
		stmt.setString(index++, yesNo(wo.isCustomerOwned()));
		stmt.setString(index++, yesNo(wo.isBillToCustomerRelated()));
		stmt.setString(index++, yesNo(wo.isDirectInvoice()));
		stmt.setString(index++, yesNo(wo.isAllowPhasedDelivery()));
		stmt.setString(index++, yesNo(wo.isFixedStockRoom()));
		stmt.setString(index++, yesNo(wo.isBlockedForInvoicing()));
		stmt.setString(index++, yesNo(wo.isOffer()));
		stmt.setString(index++, yesNo(wo.isAllowPartialInvoicing()));
		stmt.setString(index++, yesNo(wo.isPickListPrinted()));
		stmt.setString(index++, yesNo(wo.isEmblemPickListPrinted()));
		stmt.setString(index++, yesNo(wo.isLabelsPrinted()));
		stmt.setInt(index++, wo.getAddedToItemPickingPool());
		stmt.setString(index++, wo.getRemark());
		setID(stmt, index++, wo.getDeliveryTerms());
		stmt.setDouble(index++, wo.getDiscountPercentage());
		stmt.setDouble(index++, wo.getTransportCosts());
		stmt.setDouble(index++, wo.getTheoreticalWeight());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// Only a null reference gives NULL; a reference whose ID is 0 is stored as 0.
		if (po == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, po.getID());
		}
	}

	private static String yesNo(boolean value) {
		// Booleans are stored as the strings Y and N.
		return value ? "Y" : "N";
	}

	/**
	 * Inserts the lines of the new work order with their emblems and modifications.
	 */
	@Override
	protected void actionsAfterCreatePO(WorkOrder workOrder) throws ServerArchipelException {
		// A work order with no line list gets no child rows.
		if (workOrder.getAllWorkOrderLines() == null) {
			return;
		}
		Connection con = Transaction.getConnection();
		long sysUserID = getSysUserID();
		// The user and time are taken once, so every line, emblem and modification of this work
		// order carries the same values.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		PreparedStatement stmtLine = null;
		PreparedStatement stmtEmblem = null;
		PreparedStatement stmtModification = null;
		try {
			stmtLine = con.prepareStatement(CREATE_LINE);
			stmtEmblem = con.prepareStatement(CREATE_EMBLEM);
			stmtModification = con.prepareStatement(CREATE_MODIFICATION);
			for (WorkOrderLine line : workOrder.getAllWorkOrderLines()) {
				// Each line is tied to its work order and given a fresh ID before binding, since
				// its emblems and modifications refer to it through line.getID().
				line.setWorkOrder(workOrder);
				line.setID(getTableNextID(con, "WORKORDERLINE"));
				int index = 1;
				stmtLine.setLong(index++, line.getID());
				stmtLine.setLong(index++, workOrder.getID());
				setID(stmtLine, index++, line.getReasonCode());
				setID(stmtLine, index++, line.getProduct());
				setID(stmtLine, index++, line.getSizeDefinition());
				setID(stmtLine, index++, line.getFinishingMethod());
				setID(stmtLine, index++, line.getRequestedGrade());
				stmtLine.setString(index++, yesNo(line.isCodeUniquely()));
				stmtLine.setInt(index++, line.getQuantityOrdered());
				// Filled and cancelled quantities always start at 0 on a new line, whatever the
				// object holds.
				stmtLine.setInt(index++, 0);
				stmtLine.setInt(index++, 0);
				stmtLine.setDouble(index++, line.getSalesPrice());
				stmtLine.setInt(index++, line.getSalesPriceOrigin());
				stmtLine.setInt(index++, line.getManualPriceChange());
				stmtLine.setDouble(index++, line.getDiscount());
				stmtLine.setString(index++, line.getInstructions());
				setID(stmtLine, index++, line.getEmblemTemplate());
				setID(stmtLine, index++, line.getSalesEmployee1());
				stmtLine.setLong(index++, sysUserID);
				stmtLine.setTimestamp(index, now);
				stmtLine.executeUpdate();
				// Emblems and modifications are inserted right after their own line, so the line
				// row already exists when they refer to it.
				if (line.getAllEmblems() != null) {
					for (WorkOrderLineEmblem emblem : line.getAllEmblems()) {
						createEmblem(stmtEmblem, line, emblem, sysUserID, now);
					}
				}
				if (line.getAllWorkOrderLineModification() != null) {
					for (WorkOrderLineModification modification : line.getAllWorkOrderLineModification()) {
						// Each modification gets its own ID, set on the object, and fills
						// parameters 1 to 6 in CREATE_MODIFICATION order.
						modification.setID(getTableNextID(con, "WORKORDERLINEMODIFICATION"));
						stmtModification.setLong(1, modification.getID());
						stmtModification.setLong(2, line.getID());
						setID(stmtModification, 3, modification.getModification());
						stmtModification.setInt(4, modification.getSequenceNumber());
						stmtModification.setLong(5, sysUserID);
						stmtModification.setTimestamp(6, now);
						stmtModification.executeUpdate();
					}
				}
			}
		} catch (SQLException e) {
			// Only SQLException is caught here; the three statements are closed in finally in
			// either case.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmtLine);
			DbUtils.close(stmtEmblem);
			DbUtils.close(stmtModification);
		}
	}

	private static void createEmblem(PreparedStatement stmt, WorkOrderLine line, WorkOrderLineEmblem emblem, long sysUserID, Timestamp now)
			throws SQLException {
		// Gives the emblem its own ID, stored on the object, and binds its 16 columns in
		// CREATE_EMBLEM order, linked to its line through line.getID().
		emblem.setID(getTableNextID(Transaction.getConnection(), "WORKORDERLINEEMBLEM"));
		int index = 1;
		stmt.setLong(index++, emblem.getID());
		stmt.setLong(index++, line.getID());
		setID(stmt, index++, emblem.getEmblemTemplateLine());
		setID(stmt, index++, emblem.getProduct());
		setID(stmt, index++, emblem.getSizeDefinition());
		stmt.setInt(index++, emblem.getAttachmentBy());
		stmt.setInt(index++, emblem.getQtyRequested());
		stmt.setInt(index++, emblem.getQtyIssued());
		setID(stmt, index++, emblem.getPlacement());
		stmt.setString(index++, yesNo(emblem.isEmbroideryLettering()));
		stmt.setString(index++, emblem.getEmbroideryLetteringLine1());
		stmt.setString(index++, emblem.getEmbroideryLetteringLine2());
		stmt.setString(index++, emblem.getEmbroideryLetteringLine3());
		stmt.setDouble(index++, emblem.getSalesPrice());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, now);
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrder workOrder) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, workOrder.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Columns are read in LOAD order starting at 1, since the ID is already on the object.
			int index = 1;
			workOrder.setWorkOrderNumber(rs.getLong(index++));
			workOrder.setReferenceNumber(rs.getString(index++));
			workOrder.setStatus(new Status(rs.getLong(index++)));
			workOrder.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
			// Stock room, reason code, distribution point and priority become null references
			// through wasNull. Status, business unit and customer are always wrapped, so a null
			// column there gives an object with ID 0.
			long stockRoomID = rs.getLong(index++);
			workOrder.setProcessingStockRoom(rs.wasNull() ? null : new StockRoom(stockRoomID));
			workOrder.setCustomer(new Customer(rs.getLong(index++)));
			long reasonCodeID = rs.getLong(index++);
			workOrder.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
			long distributionPointID = rs.getLong(index++);
			workOrder.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
			workOrder.setNeededDate(rs.getDate(index++));
			workOrder.setRequestDate(rs.getDate(index++));
			workOrder.setEntryDate(rs.getDate(index++));
			workOrder.setOrigin(rs.getInt(index++));
			workOrder.setDeliverFrom(rs.getInt(index++));
			long priorityID = rs.getLong(index++);
			workOrder.setOrderPriority(rs.wasNull() ? null : new OrderPriority(priorityID));
			workOrder.setRemark(rs.getString(index++));
			workOrder.setSystemUserID(rs.getLong(index++));
			workOrder.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<WorkOrder> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Always throws, so work orders cannot be listed through this delegate.
		throw new ServerArchipelException("Work orders are not listed by " + getClass().getSimpleName(), "");
	}
}
