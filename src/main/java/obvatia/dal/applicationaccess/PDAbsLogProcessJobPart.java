/*
 * Maps AbsLogProcessJobPart objects to ABSLOGPROCESSJOBPART rows and back. The constructor fills
 * the inherited statement strings, fill reads a row and createOrStore binds one, so SELECT, CREATE
 * and STORE must keep the indexes used there. A part refers to its job only by ID. Reads hand back
 * a job object that carries just that ID, and writes take the ID from whatever job object the part
 * holds. The queries this class prepares itself run on the thread's Transaction connection.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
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
 * The logs of a process log job (ABSLOGPROCESSJOBPART); the messages are kept in LOGTEXT.
 */
@Repository
public class PDAbsLogProcessJobPart extends PersistenceDelegate<AbsLogProcessJobPart> {

	/**
	 * The index order read by fill is: 1 part ID, 2 job ID, 3 log name, 4 log text, 5 user, 6
	 * timestamp.
	 */
	private static final String SELECT = "select ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, LOGNAME, LOGTEXT, SYSTEMUSER_ID, TIMESTAMP "
			+ "  from ABSLOGPROCESSJOBPART ";

	public PDAbsLogProcessJobPart() {
		CREATE = "insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, LOGNAME, LOGTEXT, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(6) + ")";
		// The job ID comes first in STORE and the part ID last, while CREATE starts with the part
		// ID; createOrStore binds in exactly this order.
		STORE = "update ABSLOGPROCESSJOBPART set ABSLOGPROCESSJOB_ID = ?, LOGNAME = ?, LOGTEXT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where ABSLOGPROCESSJOBPART_ID = ? ";
		REMOVE = "delete from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOBPART_ID = ? ";
		LOAD = SELECT + " where ABSLOGPROCESSJOBPART_ID = ? ";
	}

	@Override
	public ArrayList<AbsLogProcessJobPart> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLogProcessJobPart> al = null;
		try {
			// The always-true 0=0 lets optional criteria be joined with "and"; criteria values are
			// bound only when a clause was produced.
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Parts come in ascending ID order.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by ABSLOGPROCESSJOBPART_ID ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				AbsLogProcessJobPart part = new AbsLogProcessJobPart(rs.getLong(1));
				fill(rs, part);
				al.add(part);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the method returns al as it is, which is null
			// when the failure came before the list was made.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The parts of the job, in the order they were made.
	 */
	public ArrayList<AbsLogProcessJobPart> loadAbsLogProcessJobParts(long absLogProcessJobID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLogProcessJobPart> al = new ArrayList<>();
		try {
			// Unlike getCollection, this binds its own job ID and takes no criteria. An unknown
			// job gives an empty list, and the returned list is never null.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where ABSLOGPROCESSJOB_ID = ? order by ABSLOGPROCESSJOBPART_ID ");
			stmt.setLong(1, absLogProcessJobID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLogProcessJobPart part = new AbsLogProcessJobPart(rs.getLong(1));
				fill(rs, part);
				al.add(part);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private static void fill(ResultSet rs, AbsLogProcessJobPart part) throws SQLException {
		// The job is a new object holding only the ID; its other fields are not loaded.
		part.setAbsLogProcessJob(new AbsLogProcessJob(rs.getLong(2)));
		part.setLogName(rs.getString(3));
		part.setLogText(rs.getString(4));
		part.setSystemUserID(rs.getLong(5));
		part.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, AbsLogProcessJobPart po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, po);
		} finally {
			// Only the result set is closed; the statement is the caller's.
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, AbsLogProcessJobPart part, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The new ID is taken on the transaction connection and set on the part before the
			// insert runs.
			id = getTableNextID(Transaction.getConnection(), "ABSLOGPROCESSJOBPART");
			part.setID(id);
			stmt.setLong(index++, id);
		}
		// The part must hold a job; a null job ends in a NullPointerException before anything is
		// written.
		stmt.setLong(index++, part.getAbsLogProcessJob().getID());
		stmt.setString(index++, part.getLogName());
		stmt.setString(index++, part.getLogText());
		stmt.setLong(index++, sysUserID);
		// The timestamp written is always the current time, not the part's own value.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, part.getID());
		int rows = stmt.executeUpdate();
		// Only updates are checked for a missing row; an insert's row count is ignored.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, AbsLogProcessJobPart po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, AbsLogProcessJobPart po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
