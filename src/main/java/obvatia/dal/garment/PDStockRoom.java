/*
 * Reads and writes STOCKROOM rows through the generic persistence delegate. It also answers two
 * direct queries: a stockroom's code and name, and whether it services a business unit in
 * STOCKROOMSSERVICINGBU. SELECT lists the ID first and readRow reads from column 2, so LOAD and
 * getCollection both rely on that shared column layout. create and store share bindValues for the
 * write side.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockRoom;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Stockrooms (table STOCKROOM) and the business units they service (STOCKROOMSSERVICINGBU).
 */
@Repository
public class PDStockRoom extends PersistenceDelegate<StockRoom> {

	/**
	 * Column 1 is the ID; readRow depends on CODE, NAME, SYSTEMUSER_ID and TIMESTAMP following in
	 * this order.
	 */
	private static final String SELECT = "select STOCKROOM_ID, CODE, NAME, SYSTEMUSER_ID, TIMESTAMP from STOCKROOM";

	public PDStockRoom() {
		super("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
			  "update STOCKROOM set CODE = ?, NAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKROOM_ID = ?",
			  "delete from STOCKROOM where STOCKROOM_ID = ?");
		// LOAD reuses SELECT, so loadInfo also gets the ID in column 1, and readRow's fixed start
		// at 2 fits both loads.
		LOAD = SELECT + " where STOCKROOM_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, StockRoom po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "STOCKROOM");
		stmt.setLong(1, id);
		// Binds CODE, NAME, the user and the current time at indexes 2 to 5, after the new ID.
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, StockRoom po, long sysUserID) throws Exception {
		int index = bindValues(stmt, 1, po, sysUserID);
		// bindValues returns 5 when started at 1, which is the placeholder of STOCKROOM_ID in the
		// update.
		stmt.setLong(index, po.getID());
		// Zero rows updated means no stockroom has that ID; this is raised as an SQLException
		// carrying ExceptionHandlerServer.NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, StockRoom po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getName());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockRoom po) throws Exception {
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
	private static void readRow(ResultSet rs, StockRoom po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		po.setName(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Property names match case-insensitively, so "Code" and "CODE" both map to CODE; an
		// unknown name throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "STOCKROOM_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("name"))
			return "NAME";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<StockRoom> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockRoom> result = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// With no criteria every stockroom is returned, ordered by ID; variables are bound
			// only when a where clause was built.
			stmt = con.prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by STOCKROOM_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				StockRoom po = new StockRoom(rs.getLong(1));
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
	 * The stockroom with only its code and name read; null when there is none.
	 */
	public StockRoom getCodeAndName(long stockRoomID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CODE, NAME from STOCKROOM where STOCKROOM_ID = ?");
			stmt.setLong(1, stockRoomID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Only the ID, code and name are set; the other fields keep what StockRoom's
				// constructor gives them.
				StockRoom stockRoom = new StockRoom(stockRoomID);
				stockRoom.setCode(rs.getString(1));
				stockRoom.setName(rs.getString(2));
				return stockRoom;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when no row matches, or when the handler returns after an SQLException.
		return null;
	}

	/**
	 * Whether the stockroom services the business unit.
	 */
	public boolean isBUServicingStockroom(long stockRoomID, long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from STOCKROOMSSERVICINGBU where STOCKROOM_ID = ? and BUSINESSUNIT_ID = ?");
			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, businessUnitID);
			rs = stmt.executeQuery();
			// Any matching row is enough; the selected constant is never read.
			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only if ExceptionHandlerServer.handle returns instead of throwing.
		return false;
	}
}
