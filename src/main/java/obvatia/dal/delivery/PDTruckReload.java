/*
 * Stores and reads TRUCKRELOAD rows, and works out what a route control's truck needs to reload.
 * The SQL strings set in the constructor drive the inherited create, store, load, remove and lock
 * calls. readRow maps the COLUMNS order onto a TruckReload, and createOrStore binds that same
 * order for both insert and update. Three route-control queries sit beside this: one returns the
 * truck with its stockroom location, one returns reload totals per product and size, and one
 * returns the quantity held at a stockroom location, failing with a coded message at the first
 * missing stock level. Each query takes its connection from Transaction.getConnection() and passes
 * SQL errors to ExceptionHandlerServer.handle.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.bl.delivery.TruckReload;
import obvatia.bl.delivery.VReloadTotals;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * The reload stock of trucks (TRUCKRELOAD) and what the reload of a route control is computed
 * from: its truck, the truck's stockroom location and the quantities of its packing notes.
 */
@Repository
public class PDTruckReload extends PersistenceDelegate<TruckReload> {

	/**
	 * The column order is a contract shared by three places. readRow reads by position,
	 * createOrStore binds in this order with the ID first only on create, and CREATE uses
	 * getParams(11) for exactly these eleven columns.
	 */
	private static final String COLUMNS = "TRUCKRELOAD_ID, TRUCK_ID, PRODUCT_ID, SIZEDEFINITION_ID, BASELINETYPE, BASELINETABLELINK_ID,"
			+ " STANDARDQTYINTRUCK, VIRTUALQTYINTRUCK, VARIATIONQTYINTRUCK, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Scalar subquery giving the status ID that the totals leave out. It is compared with <>, so
	 * it has to yield exactly one status row.
	 */
	private static final String PN_CANCELLED = "(select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE = '40')";

	/**
	 * Per product and size: the lines of the route control's packing notes (cancelled ones left
	 * out) and the reload stock its truck carries as standard.
	 */
	private static final String SQL_RELOAD_TOTALS = "select R.ROUTENUMBER, R.DESCRIPTION, RC.DRIVINGDATE, T.TRUCK_ID, T.CODE, T.DESCRIPTION,\n"
			+ "       E.EMPLOYEENUMBER, E.NAME, SRL.STOCKROOM_ID, T.STOCKROOMLOCATION_ID, X.PRODUCT_ID, P.CODE, X.SIZEDEFINITION_ID, S.CODE,\n"
			+ "       NVL(TRL.STANDARDQTYINTRUCK, 0), X.TOBEDELIVERED, X.DELIVERED\n"
			+ "  from ROUTECONTROL RC\n"
			+ "  join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID\n"
			+ "  join TRUCK T on T.TRUCK_ID = RC.TRUCK_ID\n"
			+ "  left outer join STOCKROOMLOCATION SRL on SRL.STOCKROOMLOCATION_ID = T.STOCKROOMLOCATION_ID\n"
			+ "  left outer join EMPLOYEE E on E.EMPLOYEE_ID = RC.DRIVER_ID\n"
			+ "  join (select Y.PRODUCT_ID, Y.SIZEDEFINITION_ID, sum(Y.TOBEDELIVERED) TOBEDELIVERED, sum(Y.DELIVERED) DELIVERED\n"
			+ "          from (select PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, NVL(PNL.TOBEDELIVEREDAMOUNT, 0) TOBEDELIVERED,\n"
			+ "                       NVL(PNL.DELIVEREDAMOUNT, 0) DELIVERED\n"
			+ "                  from PACKINGNOTE PN\n"
			+ "                  join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
			+ "                 where PN.ROUTECONTROL_ID = ?\n"
			+ "                   and PN.STATUS_ID <> " + PN_CANCELLED + "\n"
			+ "                union all\n"
			+ "                select TR.PRODUCT_ID, TR.SIZEDEFINITION_ID, 0, 0\n"
			+ "                  from TRUCKRELOAD TR\n"
			+ "                  join ROUTECONTROL RC2 on RC2.TRUCK_ID = TR.TRUCK_ID\n"
			+ "                 where RC2.ROUTECONTROL_ID = ?\n"
			+ "                   and TR.BASELINETYPE = 0 and TR.BASELINETABLELINK_ID is null\n"
			+ "                   and TR.STANDARDQTYINTRUCK > 0) Y\n"
			+ "         group by Y.PRODUCT_ID, Y.SIZEDEFINITION_ID) X on 1 = 1\n"
			+ "  join PRODUCT P on P.PRODUCT_ID = X.PRODUCT_ID\n"
			+ "  join SIZEDEFINITION S on S.SIZEDEFINITION_ID = X.SIZEDEFINITION_ID\n"
			+ "  left outer join TRUCKRELOAD TRL on TRL.TRUCK_ID = T.TRUCK_ID and TRL.PRODUCT_ID = X.PRODUCT_ID\n"
			+ "                                 and TRL.SIZEDEFINITION_ID = X.SIZEDEFINITION_ID\n"
			+ "                                 and TRL.BASELINETYPE = 0 and TRL.BASELINETABLELINK_ID is null\n"
			+ " where RC.ROUTECONTROL_ID = ?\n"
			+ " order by P.CODE, S.CODE";

	/**
	 * The base class prepares and runs these statements. STORE puts TRUCKRELOAD_ID last, after the
	 * ten set columns, which is why createOrStore binds the ID at the end on update.
	 * LOCK_AND_GET_UPD_INFO locks the row with for update and reads its last user and timestamp.
	 */
	public PDTruckReload() {
		CREATE = "insert into TRUCKRELOAD (" + COLUMNS + ") values (" + getParams(11) + ")";
		STORE = "update TRUCKRELOAD set TRUCK_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, BASELINETYPE = ?, BASELINETABLELINK_ID = ?,"
				+ " STANDARDQTYINTRUCK = ?, VIRTUALQTYINTRUCK = ?, VARIATIONQTYINTRUCK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TRUCKRELOAD_ID = ?";
		LOAD = "select " + COLUMNS + " from TRUCKRELOAD where TRUCKRELOAD_ID = ?";
		REMOVE = "delete from TRUCKRELOAD where TRUCKRELOAD_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TRUCKRELOAD where TRUCKRELOAD_ID = ? for update";
	}

	@Override
	public ArrayList<TruckReload> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TruckReload> al = new ArrayList<>();
		try {
			// getSQLWhere turns the criteria into a where clause, or returns null so that every
			// row is selected, in ID order.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from TRUCKRELOAD"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by TRUCKRELOAD_ID");
			// Binds only when there is a where clause, since without one the statement has no
			// placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				TruckReload trl = new TruckReload();
				readRow(rs, trl);
				al.add(trl);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, TruckReload trl) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, trl.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readRow(rs, trl);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads the row of the truck, product, size, base line type and base line link of trl
	 * (NoDataFoundException when there is none).
	 */
	public void loadByUniqueIndex(TruckReload trl) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL(BASELINETABLELINK_ID, -1) is needed because "= null" never matches in SQL.
			// Mapping a null link to -1 on both sides lets a null link find the row whose link is
			// also null.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from TRUCKRELOAD where TRUCK_ID = ? and PRODUCT_ID = ?"
					+ " and SIZEDEFINITION_ID = ? and BASELINETYPE = ? and NVL(BASELINETABLELINK_ID, -1) = ?");
			stmt.setLong(1, trl.getTruck().getID());
			stmt.setLong(2, trl.getProduct().getID());
			stmt.setLong(3, trl.getSizeDefinition().getID());
			stmt.setInt(4, trl.getBaseLineType());
			stmt.setLong(5, trl.getBaseLineTableLinkID() != null ? trl.getBaseLineTableLinkID().longValue() : -1L);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readRow(rs, trl);
		} catch (SQLException e) {
			// The second argument is false only in the no-row case, so that case is handled apart
			// from every other SQL error.
			ExceptionHandlerServer.handle(e, e.getErrorCode() != ExceptionHandlerServer.NO_DATA_FOUND);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Reads columns by position in COLUMNS order. The ID goes into trl, while truck, product and
	 * size become objects that carry only their IDs.
	 */
	private static void readRow(ResultSet rs, TruckReload trl) throws SQLException {
		int index = 1;
		trl.setID(rs.getLong(index++));
		trl.setTruck(new Truck(rs.getLong(index++)));
		trl.setProduct(new Product(rs.getLong(index++)));
		trl.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
		trl.setBaseLineType(rs.getInt(index++));
		// getLong returns 0 for SQL NULL, so wasNull is what tells a null link apart from a link
		// of 0.
		long link = rs.getLong(index++);
		trl.setBaseLineTableLinkID(rs.wasNull() ? null : Long.valueOf(link));
		trl.setStandardQtyInTruck(rs.getInt(index++));
		trl.setVirtualQtyInTruck(rs.getInt(index++));
		trl.setVariationQtyInTruck(rs.getInt(index++));
		trl.setSystemUserID(rs.getLong(index++));
		// The last column, so index is not advanced.
		trl.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * Binding shared by CREATE and STORE. On create, a new ID is taken from getTableNextID, set on
	 * trl and bound first. On store, the ID is bound last to fill the where clause. Either way
	 * TIMESTAMP gets the current time, not trl's value. The result is the new ID on create and 0
	 * on store.
	 */
	private long createOrStore(PreparedStatement stmt, TruckReload trl, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "TRUCKRELOAD");
			trl.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, trl.getTruck().getID());
		stmt.setLong(index++, trl.getProduct().getID());
		stmt.setLong(index++, trl.getSizeDefinition().getID());
		stmt.setInt(index++, trl.getBaseLineType());
		if (trl.getBaseLineTableLinkID() != null)
			stmt.setLong(index++, trl.getBaseLineTableLinkID().longValue());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setInt(index++, trl.getStandardQtyInTruck());
		stmt.setInt(index++, trl.getVirtualQtyInTruck());
		stmt.setInt(index++, trl.getVariationQtyInTruck());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, trl.getID());
		// On store, zero updated rows means the row no longer exists and is reported as
		// NO_DATA_FOUND. On create, the count is not checked.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, TruckReload po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, TruckReload po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The truck of the route control with its stockroom location (null: none), or null when the
	 * route control has no truck.
	 */
	public Truck getTruckStdLocationPerRouteControl(long routeControlID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join to TRUCK gives no row when the route control has no truck, and the
			// method then returns null.
			stmt = Transaction.getConnection().prepareStatement("select T.TRUCK_ID, T.CODE, T.DESCRIPTION, T.STOCKROOMLOCATION_ID from ROUTECONTROL RC"
					+ " join TRUCK T on T.TRUCK_ID = RC.TRUCK_ID where RC.ROUTECONTROL_ID = ?");
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Truck truck = new Truck(rs.getLong(1));
				truck.setCode(rs.getString(2));
				truck.setDescription(rs.getString(3));
				// A null STOCKROOMLOCATION_ID would read as 0, so wasNull decides between a null
				// location and a location stub.
				long locationID = rs.getLong(4);
				truck.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(locationID));
				return truck;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The reload totals per product and size of the route control (see SQL_RELOAD_TOTALS).
	 */
	public ArrayList<VReloadTotals> getSelectedRouteControl(long routeControlID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<VReloadTotals> al = new ArrayList<>();
		try {
			// The union all adds zero-quantity rows for every product and size the truck carries
			// as standard stock, so these appear even when no packing note uses them. Grouping
			// then sums per product and size. The join on 1 = 1 pairs the groups with the single
			// route control row, and the left join to TRUCKRELOAD adds the standard quantity, or 0
			// when there is none. Example: note lines for A/M of 5 and 3, with 10 of A/M standard,
			// give one row with 8 to be delivered and 10 standard. A product B with 4 standard and
			// no note lines gives 0, 0, 4.
			stmt = Transaction.getConnection().prepareStatement(SQL_RELOAD_TOTALS);
			// The statement has three placeholders, all bound to the same route control: the first
			// in the packing note branch, the second in the TRUCKRELOAD branch, the third in the
			// outer where.
			stmt.setLong(1, routeControlID);
			stmt.setLong(2, routeControlID);
			stmt.setLong(3, routeControlID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				VReloadTotals vrt = new VReloadTotals();
				vrt.setRouteNumber(rs.getInt(index++));
				vrt.setRouteDesc(rs.getString(index++));
				Date drivingDate = rs.getDate(index++);
				vrt.setDrivingDate(drivingDate);
				// The day name uses the JVM's default locale, and is empty when the route control
				// has no driving date.
				vrt.setDay(drivingDate == null ? "" : drivingDate.toLocalDate().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()));
				vrt.setTruckID(rs.getLong(index++));
				vrt.setTruckCode(rs.getString(index++));
				vrt.setTruckDesc(rs.getString(index++));
				// Driver and stockroom come from outer joins. When they are missing, getLong reads
				// 0 and getString reads null.
				vrt.setEmpNumber(rs.getLong(index++));
				vrt.setEmpName(rs.getString(index++));
				vrt.setStockRoomID(rs.getLong(index++));
				vrt.setStockRoomLocationID(rs.getLong(index++));
				vrt.setProductID(rs.getLong(index++));
				vrt.setProductCode(rs.getString(index++));
				vrt.setSizeDefinitionID(rs.getLong(index++));
				vrt.setSizeDefinitionCode(rs.getString(index++));
				vrt.setStandardTruckLoad(rs.getInt(index++));
				vrt.setToBeDelivered(rs.getInt(index++));
				vrt.setDelivered(rs.getInt(index));
				al.add(vrt);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The quantity of the product and size in stock at the stockroom location (the stockroom's own
	 * stock, or with customerOwned the customer's). Failing with message "1" when the stockroom
	 * defines no stock of the item, "2" when that stock has no reservation per grade and "3" when
	 * there is no quantity at the location.
	 */
	public int getTruckQty(long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned, long customerID,
			long stockRoomLocationID) throws ServerArchipelException {
		// Filters the item's stock definitions. With customerOwned the customer must match, and
		// the statement then has a fourth placeholder; otherwise only definitions without a
		// customer are counted.
		String definitions = "select SDI.STOCKDEFINITIONPERITEM_ID from STOCKDEFINITIONPERITEM SDI where SDI.STOCKROOM_ID = ?"
				+ " and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and " + (customerOwned ? "SDI.CUSTOMER_ID = ?" : "SDI.CUSTOMER_ID is null");
		// Nests the definitions filter, so each use of reservations repeats its three or four
		// placeholders.
		String reservations = "select SRG.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE SRG where SRG.STOCKDEFINITIONPERITEM_ID in ("
				+ definitions + ")";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One row from DUAL holds four values in order: the definition count, the reservation
			// count, the quantity-row count at the location, and the summed quantity there. Each
			// inner NVL makes a null quantity count as 0, and the outer NVL turns an empty sum
			// into 0.
			stmt = Transaction.getConnection().prepareStatement("select (select count(1) from (" + definitions + ")), (select count(1) from ("
					+ reservations + ")), (select count(1) from STOCKQUANTITY SQ where SQ.STOCKROOMLOCATION_ID = ? and SQ.STOCKRESERVATIONPERGRADE_ID in ("
					+ reservations + ")), (select NVL(sum(NVL(SQ.QTYNONUNIQUE, 0) + NVL(SQ.QTYUNIQUE, 0)), 0) from STOCKQUANTITY SQ"
					+ " where SQ.STOCKROOMLOCATION_ID = ? and SQ.STOCKRESERVATIONPERGRADE_ID in (" + reservations + ")) from DUAL");
			int index = 1;
			// Binds placeholders in the order they appear in the SQL: definitions, reservations,
			// then location and reservations, twice. Without a customer that is 3+3+1+3+1+3 = 14
			// values; with a customer it is 4+4+1+4+1+4 = 18.
			index = bindItem(stmt, index, stockRoomID, productID, sizeDefinitionID, customerOwned, customerID);
			index = bindItem(stmt, index, stockRoomID, productID, sizeDefinitionID, customerOwned, customerID);
			stmt.setLong(index++, stockRoomLocationID);
			index = bindItem(stmt, index, stockRoomID, productID, sizeDefinitionID, customerOwned, customerID);
			stmt.setLong(index++, stockRoomLocationID);
			bindItem(stmt, index, stockRoomID, productID, sizeDefinitionID, customerOwned, customerID);
			rs = stmt.executeQuery();
			// An aggregate-only select from DUAL always returns exactly one row, so next() is not
			// checked.
			rs.next();
			// The checks run from the outermost level inward, so the first missing level decides
			// the message.
			if (rs.getInt(1) == 0)
				throw new ServerArchipelException("1");
			if (rs.getInt(2) == 0)
				throw new ServerArchipelException("2");
			if (rs.getInt(3) == 0)
				throw new ServerArchipelException("3");
			return rs.getInt(4);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when ExceptionHandlerServer.handle returns instead of throwing.
		return -999;
	}

	/**
	 * Binds one copy of the item filter starting at index and returns the next free index. The
	 * customer ID is bound only with customerOwned, matching the "CUSTOMER_ID = ?" form of the
	 * definitions query.
	 */
	private static int bindItem(PreparedStatement stmt, int index, long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned,
			long customerID) throws SQLException {
		stmt.setLong(index++, stockRoomID);
		stmt.setLong(index++, productID);
		stmt.setLong(index++, sizeDefinitionID);
		if (customerOwned)
			stmt.setLong(index++, customerID);
		return index;
	}
}
