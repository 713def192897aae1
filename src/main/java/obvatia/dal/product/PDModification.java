/*
 * Reads and writes MODIFICATION rows and checks whether a modification belongs to a group through
 * MODIFICATIONSPERGROUP. The constructor gives the base class the insert, update and delete SQL
 * and sets LOAD. create, store and loadInfo only bind and run statements prepared from that SQL.
 * bindValues and readRow share the column order CODE, SYSTEMUSER_ID, TIMESTAMP, which must match
 * the SQL strings and SELECT.
 */
package obvatia.dal.product;

import obvatia.bl.product.Modification;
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
 * Modifications that can be made to garments (table MODIFICATION), grouped in modification groups
 * (MODIFICATIONSPERGROUP).
 */
@Repository
public class PDModification extends PersistenceDelegate<Modification> {

	private static final String SELECT = "select MODIFICATION_ID, CODE, SYSTEMUSER_ID, TIMESTAMP from MODIFICATION";

	public PDModification() {
		super("insert into MODIFICATION (MODIFICATION_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")",
			  "update MODIFICATION set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MODIFICATION_ID = ?",
			  "delete from MODIFICATION where MODIFICATION_ID = ?");
		LOAD = SELECT + " where MODIFICATION_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, Modification po, long sysUserID) throws Exception {
		// The new ID is fetched before the insert and returned, not set on po.
		long id = getTableNextID(Transaction.getConnection(), "MODIFICATION");
		stmt.setLong(1, id);
		// Parameter 1 is the ID, so binding starts at 2: CODE is 2, SYSTEMUSER_ID 3, TIMESTAMP 4.
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Modification po, long sysUserID) throws Exception {
		int index = bindValues(stmt, 1, po, sysUserID);
		// bindValues fills 1 to 3 and returns 4, the place of the ID in the where clause.
		stmt.setLong(index, po.getID());
		// Zero updated rows means no row has this ID; that case is raised with the NO_DATA_FOUND
		// code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Returns the next free index, so the caller can put the ID before or after these values. The
	 * timestamp is the current server time, not a value taken from po.
	 */
	private static int bindValues(PreparedStatement stmt, int index, Modification po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Modification po) throws Exception {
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
	private static void readRow(ResultSet rs, Modification po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equalsIgnoreCase("ID"))
			return "MODIFICATION_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<Modification> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Modification> result = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria no where clause is added and nothing is bound; rows come sorted by
			// ID.
			stmt = con.prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by MODIFICATION_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID is read here from column 1, then readRow reads from column 2 on.
				Modification po = new Modification(rs.getLong(1));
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
	 * Whether the modification belongs to the modification group.
	 */
	public boolean existsModificationCodeInModificationGroup(long modificationGroupID, long modificationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from MODIFICATIONSPERGROUP where MODIFICATIONGROUP_ID = ? and MODIFICATION_ID = ?");
			stmt.setLong(1, modificationGroupID);
			stmt.setLong(2, modificationID);
			rs = stmt.executeQuery();
			// Any matching row makes the result true; false also comes back when the handler
			// returns after an error.
			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
}
