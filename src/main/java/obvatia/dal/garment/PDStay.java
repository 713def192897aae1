/*
 * Maps Stay objects to rows of STAY for the generic persistence delegate. The constructor supplies
 * the insert, update, delete and load statements, and the overridden methods bind and read their
 * columns. create and store share bindValues, and loadInfo and getCollection share read, so the
 * column order of those statements and of the helpers must stay in step.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Stay;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Stays (table STAY): where an item, bundle or container is, by stay type and number; the
 * delegate the generic loads of a stay go through.
 */
@Repository
public class PDStay extends PersistenceDelegate<Stay> {

	public PDStay() {
		// The insert's first placeholder is the new ID; bindValues fills the other four in the
		// order listed here.
		super("insert into STAY (STAY_ID, STAYTYPE, STAYNR, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
			  "update STAY set STAYTYPE = ?, STAYNR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STAY_ID = ?",
			  "delete from STAY where STAY_ID = ?");
		LOAD = "select STAYTYPE, STAYNR, SYSTEMUSER_ID, TIMESTAMP from STAY where STAY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, Stay stay, long sysUserID) throws Exception {
		// The new ID is fetched on the transaction's connection first, so it can be bound at index
		// 1 and then returned.
		long id = getTableNextID(Transaction.getConnection(), "STAY");
		stmt.setLong(1, id);
		bindValues(stmt, 2, stay, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Stay stay, long sysUserID) throws Exception {
		// The values fill indexes 1 to 4, and bindValues returns 5, the placeholder of STAY_ID in
		// the update's where clause.
		int index = bindValues(stmt, 1, stay, sysUserID);
		stmt.setLong(index, stay.getID());
		// If no row was updated, the stay's ID is not in STAY; this is raised as an SQLException
		// carrying ExceptionHandlerServer.NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, Stay stay, long sysUserID) throws SQLException {
		stmt.setShort(index++, stay.getStayType());
		stmt.setInt(index++, stay.getStayNr());
		stmt.setLong(index++, sysUserID);
		// Every write stamps the current local time, not a value carried by the stay.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Stay stay) throws Exception {
		stmt.setLong(1, stay.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// LOAD selects no ID column, so reading starts at index 1; getCollection starts at 2,
			// after the ID.
			read(rs, 1, stay);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, int index, Stay stay) throws SQLException {
		stay.setStayType(rs.getShort(index++));
		stay.setStayNr(rs.getInt(index++));
		stay.setSystemUserID(rs.getLong(index++));
		stay.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public ArrayList<Stay> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Stay> stays = new ArrayList<>();
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select STAY_ID, STAYTYPE, STAYNR, SYSTEMUSER_ID, TIMESTAMP from STAY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STAYTYPE, STAYNR");
			// Variables are bound only when a where clause was built; with no criteria every stay
			// is read, ordered by type and then number.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Stay stay = new Stay(rs.getLong(1));
				read(rs, 2, stay);
				stays.add(stay);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return stays;
	}
}
