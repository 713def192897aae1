/*
 * Reads and writes order priorities: create and store share bindValues for the columns after the
 * ID, and loadInfo, getCollection and getDefaultPriority share readRow to read them back. Booleans
 * are stored as "Y"/"N" and the order type as its enum ordinal, so reordering the OrderType
 * constants changes the meaning of every stored row. Writes record the given system user and the
 * current server time. getDBColumnByProperty translates property names in selection criteria into
 * columns.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OrderPriority;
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
 * Priorities of orders per order type (table ORDERPRIORITY, the type as its ordinal).
 */
@Repository
public class PDOrderPriority extends PersistenceDelegate<OrderPriority> {

	/**
	 * readRow reads from column 2 on, so the order here must match it.
	 */
	private static final String SELECT = "select ORDERPRIORITY_ID, CODE, DEFAULTPRIORITY, ACTIVE, ORDERTYPE, SYSTEMUSER_ID, TIMESTAMP from ORDERPRIORITY";

	public PDOrderPriority() {
		super("insert into ORDERPRIORITY (ORDERPRIORITY_ID, CODE, DEFAULTPRIORITY, ACTIVE, ORDERTYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")",
			  "update ORDERPRIORITY set CODE = ?, DEFAULTPRIORITY = ?, ACTIVE = ?, ORDERTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ORDERPRIORITY_ID = ?",
			  "delete from ORDERPRIORITY where ORDERPRIORITY_ID = ?");
		// Only LOAD is set here; the insert, update and delete statements go to the superclass
		// constructor.
		LOAD = SELECT + " where ORDERPRIORITY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, OrderPriority po, long sysUserID) throws Exception {
		// The new ID is bound at 1 and returned, but it is not set on po.
		long id = getTableNextID(Transaction.getConnection(), "ORDERPRIORITY");
		stmt.setLong(1, id);
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, OrderPriority po, long sysUserID) throws Exception {
		// bindValues returns the next free index, 7 here, which is the ORDERPRIORITY_ID
		// placeholder of the update.
		int index = bindValues(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// Zero rows updated means the priority no longer exists, and it is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, OrderPriority po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getCode());
		// Flags are written as "Y"/"N"; readRow treats anything other than "Y", including NULL, as
		// false.
		stmt.setString(index++, po.isDefaultPriority() ? "Y" : "N");
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		if (po.getOrderType() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			// Example: the second OrderType constant is stored as 1.
			stmt.setInt(index++, po.getOrderType().ordinal());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OrderPriority po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns of SELECT after the ID into po.
	 */
	private static void readRow(ResultSet rs, OrderPriority po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		po.setDefaultPriority("Y".equals(rs.getString(index++)));
		po.setActive("Y".equals(rs.getString(index++)));
		// getInt gives 0 for NULL, so wasNull keeps a missing type from becoming the first
		// constant; a stored number beyond the enum's size throws ArrayIndexOutOfBoundsException.
		int orderType = rs.getInt(index++);
		po.setOrderType(rs.wasNull() ? null : OrderPriority.OrderType.values()[orderType]);
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, and any property without a column throws.
		if (property.equalsIgnoreCase("ID"))
			return "ORDERPRIORITY_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("defaultPriority"))
			return "DEFAULTPRIORITY";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else if (property.equalsIgnoreCase("orderType"))
			return "ORDERTYPE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<OrderPriority> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list exists before the query, so if handle returns instead of throwing, the rows
		// read so far are returned.
		ArrayList<OrderPriority> result = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria no WHERE is added at all; rows come back in ID order.
			stmt = con.prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by ORDERPRIORITY_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				OrderPriority po = new OrderPriority(rs.getLong(1));
				readRow(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The default priority of the order type; with mustBeActive an inactive default counts as none.
	 * Null when there is none.
	 */
	public OrderPriority getDefaultPriority(OrderPriority.OrderType orderType, boolean mustBeActive) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL treats a NULL ACTIVE as active, so under mustBeActive only a stored value other
			// than "Y" excludes a default; with several defaults the lowest ID wins.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where ORDERTYPE = ? and DEFAULTPRIORITY = 'Y'"
					+ (mustBeActive ? " and NVL(ACTIVE, 'Y') = 'Y'" : "") + " order by ORDERPRIORITY_ID");
			// orderType must not be null, since its ordinal is bound.
			stmt.setInt(1, orderType.ordinal());
			rs = stmt.executeQuery();
			if (rs.next()) {
				OrderPriority priority = new OrderPriority(rs.getLong(1));
				readRow(rs, priority);
				return priority;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
