/*
 * Reads and writes the straight-even-exchange quantities of a route control: how much of each
 * customer product was delivered and returned per packing note line. getAllDeliveriesAndPickUps
 * joins the packing notes with any stored DELIVERYORPICKUP rows. Rows not yet stored come back
 * with ID -1, which create then replaces with a new ID; stored rows are updated through store.
 * Returned quantities can also be written back to the delivery scheme rows. Every write records
 * the session user from ServerSessionMgr and the current time.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Deliveries and pick-ups of straight-even-exchange products on route controls (DELIVERYORPICKUP)
 * and the returned quantities of delivery scheme rows (PACKINGNOTELINEPERDELSCHEME.RETURNEDQTY).
 */
@Repository
public class PDDeliveryOrPickUp implements IPersistenceDelegateBasic {

	/**
	 * One row per packing note line (per delivery scheme row when it has them) of the route control
	 * whose product the customer exchanges straight even on the note's delivery date.
	 */
	private static final String SQL_SELECT = "select NVL(DOP.DELIVERYORPICKUP_ID, -1), PNL.PACKINGNOTELINE_ID, PNLDS.DELIVERYSCHEME_ID,\n"
			+ "       PLPC.PRODUCTLISTPERCUSTOMER_ID, NVL(PNLDS.DELIVEREDQTY, PNL.DELIVEREDAMOUNT), NVL(DOP.QTYRETURNED, 0)\n"
			+ "  from PACKINGNOTE PN\n"
			+ "  join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
			+ "  join PRODUCTLISTPERCUSTOMER PLPC on PLPC.CUSTOMER_ID = PN.CUSTOMER_ID\n"
			+ "                                 and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\n"
			+ "                                 and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\n"
			+ "                                 and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID\n"
			+ "                                 and PLPC.DATEACTIVE <= PN.DELIVERYDATE\n"
			+ "                                 and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > PN.DELIVERYDATE)\n"
			+ "                                 and PLPC.STRAIGHTEVENEXCHANGE = 'Y'\n"
			+ "  left outer join PACKINGNOTELINEPERDELSCHEME PNLDS on PNLDS.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n"
			+ "  left outer join DELIVERYORPICKUP DOP on DOP.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n"
			+ "                                    and NVL(DOP.DELIVERYSCHEME_ID, -1) = NVL(PNLDS.DELIVERYSCHEME_ID, -1)\n"
			+ " where PN.ROUTECONTROL_ID = ?";

	/**
	 * Nine placeholders, in the order create binds them.
	 */
	private static final String SQL_INSERT = "insert into DELIVERYORPICKUP (DELIVERYORPICKUP_ID, ROUTECONTROL_ID, PACKINGNOTELINE_ID,"
			+ " DELIVERYSCHEME_ID, PRODUCTLISTPERCUSTOMER_ID, QTYDELIVERED, QTYRETURNED, SYSTEMUSER_ID, TIMESTAMP) values ("
			+ PersistenceDelegate.getParams(9) + ")";

	/**
	 * Only the quantities and audit columns change; the packing note line, the scheme and the
	 * customer product keep their stored values.
	 */
	private static final String SQL_UPDATE = "update DELIVERYORPICKUP set QTYDELIVERED = ?, QTYRETURNED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
			+ " where DELIVERYORPICKUP_ID = ?";

	/**
	 * The row is found by its packing note line and delivery scheme; the returned quantity goes
	 * into RETURNEDQTY.
	 */
	private static final String SQL_UPDATE_PNLDS = "update PACKINGNOTELINEPERDELSCHEME set RETURNEDQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
			+ " where PACKINGNOTELINE_ID = ? and DELIVERYSCHEME_ID = ?";

	/**
	 * The deliveries and pick-ups of the route control, narrowed to the customer, distribution
	 * point and processing business unit when their IDs are above 0; with storedOnly only those
	 * already stored.
	 */
	public ArrayList<DeliveryOrPickUp> getAllDeliveriesAndPickUps(long routeControlID, long customerID, long distributionPointID,
			long processBusinessUnitID, boolean storedOnly) throws ServerArchipelException {
		// Conditions are appended in the same order as their values are added, so placeholder i
		// gets values[i - 1]. For example, customer 0 and distribution point 5 give the values
		// [routeControlID, 5].
		StringBuilder sql = new StringBuilder(SQL_SELECT);
		List<Long> values = new ArrayList<>();
		values.add(routeControlID);
		if (customerID > 0) {
			sql.append("\n   and PN.CUSTOMER_ID = ?");
			values.add(customerID);
		}
		if (distributionPointID > 0) {
			sql.append("\n   and PN.DISTRIBUTIONPOINT_ID = ?");
			values.add(distributionPointID);
		}
		if (processBusinessUnitID > 0) {
			sql.append("\n   and PN.PROCESSBUSINESSUNIT_ID = ?");
			values.add(processBusinessUnitID);
		}
		// Stored rows are those with a matching DELIVERYORPICKUP row; without storedOnly, rows not
		// yet stored come back with ID -1 and returned quantity 0.
		if (storedOnly) {
			sql.append("\n   and DOP.DELIVERYORPICKUP_ID is not null");
		}
		sql.append("\n order by PN.NOTENUMBER, PNL.PACKINGNOTELINE_ID, PNLDS.DELIVERYSCHEME_ID");
		ArrayList<DeliveryOrPickUp> all = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) {
				stmt.setLong(i + 1, values.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				DeliveryOrPickUp dpu = new DeliveryOrPickUp(rs.getLong(index++));
				dpu.setPackingNoteLine(new PackingNoteLine(rs.getLong(index++)));
				// A packing note line without delivery scheme rows yields a single row with a NULL
				// scheme, which becomes null here.
				long id = rs.getLong(index++);
				dpu.setDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(id));
				ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(index++));
				// The query's join admits only straight-even-exchange products, so the flag is set
				// without reading it.
				plpc.setStraightEvenExchange(true);
				dpu.setPlpc(plpc);
				// The delivered quantity is the scheme row's when there is one, and otherwise the
				// packing note line's.
				dpu.setQtyDelivered(rs.getInt(index++));
				dpu.setQtyReturned(rs.getInt(index));
				all.add(dpu);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	public void create(long routeControlID, DeliveryOrPickUp dpu) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SQL_INSERT);
			// The new ID is set on the object only after the insert has run.
			long id = PersistenceDelegate.getTableNextID(Transaction.getConnection(), "DELIVERYORPICKUP");
			int index = 1;
			stmt.setLong(index++, id);
			stmt.setLong(index++, routeControlID);
			stmt.setLong(index++, dpu.getPackingNoteLine().getID());
			// A missing delivery scheme or customer product is stored as NULL. This matches the
			// NVL(-1) comparison the select uses to pair a row with its line.
			if (dpu.getDeliveryScheme() != null) {
				stmt.setLong(index++, dpu.getDeliveryScheme().getID());
			} else {
				stmt.setNull(index++, Types.NUMERIC);
			}
			if (dpu.getPlpc() != null) {
				stmt.setLong(index++, dpu.getPlpc().getID());
			} else {
				stmt.setNull(index++, Types.NUMERIC);
			}
			stmt.setInt(index++, dpu.getQtyDelivered());
			stmt.setInt(index++, dpu.getQtyReturned());
			stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
			stmt.executeUpdate();
			dpu.setID(id);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void store(DeliveryOrPickUp dpu) throws ServerArchipelException {
		execute(SQL_UPDATE, Integer.valueOf(dpu.getQtyDelivered()), Integer.valueOf(dpu.getQtyReturned()),
				Long.valueOf(ServerSessionMgr.getCurrentSysUserID()), Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(dpu.getID()));
	}

	/**
	 * The returned quantity of the delivery scheme row of the packing note line.
	 */
	public void updateReturnedQtyOfDeliveryScheme(DeliveryOrPickUp dpu) throws ServerArchipelException {
		// The delivery scheme must be set; a null throws NullPointerException before any SQL runs.
		execute(SQL_UPDATE_PNLDS, Integer.valueOf(dpu.getQtyReturned()), Long.valueOf(ServerSessionMgr.getCurrentSysUserID()),
				Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(dpu.getPackingNoteLine().getID()), Long.valueOf(dpu.getDeliveryScheme().getID()));
	}

	/**
	 * Binds the values with setObject in order. An update that changes no row is turned into an
	 * SQLException with NO_DATA_FOUND and passed to the handler like any other SQL failure.
	 */
	private static void execute(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
