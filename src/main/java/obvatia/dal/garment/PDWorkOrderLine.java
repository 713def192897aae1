package obvatia.dal.garment;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Reads work order lines (WORKORDERLINE, written with their work order by PDWorkOrder).
 */
@Repository
public class PDWorkOrderLine implements IPersistenceDelegateBasic {

	/**
	 * The open line (not filled completely) of a work order for the wearer employment of the wearer
	 * inventory line, for its product and size: the line that replaces the garments of that
	 * inventory. The oldest such line; "not found" (1403) when there is none.
	 */
	public WorkOrderLine getWorkOrderLineBasedOnOldWearerInventory(long wearerInventoryID) throws ServerArchipelException {
		// An open line is one where filled plus cancelled (NULL counted as 0) is still below the
		// quantity ordered. Rows are sorted by work order ID, then line ID, and the first row is
		// taken. Only the line ID, the work order ID and QUANTITYORDERED are filled in.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select WOL.WORKORDERLINE_ID, WOL.WORKORDER_ID, WOL.QUANTITYORDERED "
					+ "from WEARERINVENTORY WI "
					+ "join WORKORDER WO on WO.WEAREREMPLOYMENT_LINK_ID = WI.WEAREREMPLOYMENT_ID "
					+ "join WORKORDERLINE WOL on WOL.WORKORDER_ID = WO.WORKORDER_ID and WOL.PRODUCT_LINK_ID = WI.PRODUCT_ID "
					+ "and WOL.SIZEDEFINITION_LINK_ID = WI.SIZEDEFINITION_ID "
					+ "where WI.WEARERINVENTORY_ID = ? and nvl(WOL.QUANTITYFILLED, 0) + nvl(WOL.QUANTITYCANCELLED, 0) < WOL.QUANTITYORDERED "
					+ "order by WO.WORKORDER_ID, WOL.WORKORDERLINE_ID");
			stmt.setLong(1, wearerInventoryID);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			WorkOrderLine workOrderLine = new WorkOrderLine(rs.getLong(1));
			workOrderLine.setWorkOrder(new WorkOrder(rs.getLong(2)));
			workOrderLine.setQuantityOrdered(rs.getInt(3));
			return workOrderLine;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The weight of the filled quantities of the lines of the sales order (by the theoretical
	 * weight of their products).
	 */
	public double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException {
		// For a line with 4 filled at a theoretical weight of 0.5, this adds 2.0. A line or
		// product weight that is NULL adds 0.
		return selectSum("select sum(nvl(WOL.QUANTITYFILLED, 0) * nvl(P.THEORETICALWEIGHT, 0)) from WORKORDERLINE WOL "
				+ "join PRODUCT P on P.PRODUCT_ID = WOL.PRODUCT_LINK_ID where WOL.WORKORDER_ID = ?", workOrderID);
	}

	/**
	 * The amount of the filled quantities of the lines of the sales order at their sales price.
	 */
	public double getSalesOrderLinesTotalAmount(long workOrderID) throws ServerArchipelException {
		return selectSum("select sum(nvl(WOL.QUANTITYFILLED, 0) * nvl(WOL.SALESPRICE, 0)) from WORKORDERLINE WOL where WOL.WORKORDER_ID = ?",
				workOrderID);
	}

	/**
	 * The discount of the lines of the sales order (their discount percentage of that amount).
	 */
	public double getSalesOrderLinesTotalDiscount(long workOrderID) throws ServerArchipelException {
		// Example: 10 filled at a price of 5.00 with a DISCOUNT of 20 gives 10 * 5.00 * 20 / 100 =
		// 10.00.
		return selectSum("select sum(nvl(WOL.QUANTITYFILLED, 0) * nvl(WOL.SALESPRICE, 0) * nvl(WOL.DISCOUNT, 0) / 100) from WORKORDERLINE WOL "
				+ "where WOL.WORKORDER_ID = ?", workOrderID);
	}

	/**
	 * The amount of the emblems issued on the lines of the sales order at their sales price.
	 */
	public double getSalesOrderLinesEmblemTotalAmount(long workOrderID) throws ServerArchipelException {
		return selectSum("select sum(nvl(E.QTYISSUED, 0) * nvl(E.SALESPRICE, 0)) from WORKORDERLINEEMBLEM E "
				+ "join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = E.WORKORDERLINE_ID where WOL.WORKORDER_ID = ?", workOrderID);
	}

	/**
	 * The discount of the emblems of the sales order (the discount percentage of their line), of
	 * one line or (workOrderLineID -1) of all.
	 */
	public double getSalesOrderLinesEmblemTotalDiscount(long workOrderID, long workOrderLineID) throws ServerArchipelException {
		// workOrderLineID is bound twice, once for the line match and once for the -1 test.
		return selectSum("select sum(nvl(E.QTYISSUED, 0) * nvl(E.SALESPRICE, 0) * nvl(WOL.DISCOUNT, 0) / 100) from WORKORDERLINEEMBLEM E "
				+ "join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = E.WORKORDERLINE_ID where WOL.WORKORDER_ID = ? "
				+ "and (WOL.WORKORDERLINE_ID = ? or ? = -1)", workOrderID, workOrderLineID, workOrderLineID);
	}

	/**
	 * The lines of the customer's sales orders invoiced directly that were delivered in the period,
	 * each with its sales order (its cost center, delivery term, discount, transport costs and
	 * weight).
	 */
	public List<WorkOrderLine> getSalesAndCreditNoteLinesToInvoice(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		// Only work orders invoiced directly and not blocked for invoicing are read, with a
		// packing note delivered between startDate and endDate, both dates included. Lines of one
		// work order share one WorkOrder instance, whose fields come from that order's first row.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<WorkOrderLine> result = new ArrayList<>();
		Map<Long, WorkOrder> workOrders = new HashMap<>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select WOL.WORKORDERLINE_ID, WO.WORKORDER_ID, WO.WORKORDERNUMBER, "
					+ "WOL.QUANTITYORDERED, WOL.SALESPRICE, WOL.DISCOUNT, WO.REQUESTDATE, WO.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID, WO.DELIVERYTERM_ID, "
					+ "WO.DISCOUNTPERCENTAGE, nvl(WO.TRANSPORTCOSTS, -999), nvl(WO.THEORETICALWEIGHT, 0) from WORKORDER WO "
					+ "join WORKORDERLINE WOL on WOL.WORKORDER_ID = WO.WORKORDER_ID "
					+ "left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_ID "
					+ "where WO.CUSTOMER_ID = ? and WO.DIRECTINVOICE = 'Y' and WO.BLOCKEDFORINVOICING = 'N' and exists (select 1 from PACKINGNOTE PN "
					+ "where PN.SALESNOTE_ID = WO.WORKORDER_ID and PN.DELIVERYDATE between ? and ?) order by WO.WORKORDER_ID, WOL.WORKORDERLINE_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, startDate);
			stmt.setDate(3, endDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderLine line = new WorkOrderLine(rs.getLong(1));
				WorkOrder workOrder = workOrders.get(rs.getLong(2));
				if (workOrder == null) {
					workOrder = new WorkOrder(rs.getLong(2));
					workOrder.setWorkOrderNumber(rs.getLong(3));
					workOrder.setRequestDate(rs.getDate(7));
					long distributionPointID = rs.getLong(8);
					if (!rs.wasNull()) {
						workOrder.setDistributionPoint(new DistributionPoint(distributionPointID));
						long costCenterID = rs.getLong(9);
						// The cost center is only read when there is a distribution point. A
						// distribution point without a cost center gets null.
						workOrder.getDistributionPoint().setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
					}
					long deliveryTermID = rs.getLong(10);
					workOrder.setDeliveryTerms(rs.wasNull() ? null : new DeliveryTerm(deliveryTermID));
					workOrder.setDiscountPercentage(rs.getDouble(11));
					// A NULL TRANSPORTCOSTS arrives as -999, not 0. A NULL DISCOUNTPERCENTAGE or
					// THEORETICALWEIGHT arrives as 0.
					workOrder.setTransportCosts(rs.getDouble(12));
					workOrder.setTheoreticalWeight(rs.getDouble(13));
					workOrders.put(workOrder.getID(), workOrder);
				}
				line.setWorkOrder(workOrder);
				line.setQuantityOrdered(rs.getInt(4));
				line.setSalesPrice(rs.getDouble(5));
				line.setDiscount(rs.getDouble(6));
				result.add(line);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The ids fill the placeholders 1 to n in order. A sum over no rows is NULL, which getDouble
	 * returns as 0.
	 */
	private double selectSum(String sqlStatement, long... ids) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < ids.length; i++) {
				stmt.setLong(i + 1, ids[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
