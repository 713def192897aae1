/*
 * Maps AbsLogProcessJob objects to ABSLOGPROCESSJOB rows and adds a batched clean-up. The
 * constructor puts the four statements in the inherited CREATE, STORE, REMOVE and LOAD fields;
 * reads go through fill and writes go through createOrStore. The column order in SELECT and in the
 * insert and update strings must therefore match the indexes used in those two methods. The
 * queries this class prepares itself run on the thread's Transaction connection and leave commit
 * and close to the boundary that owns it. Each method closes only the statements and result sets
 * it opened.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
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
 * The process log jobs (ABSLOGPROCESSJOB); their logs are the parts in ABSLOGPROCESSJOBPART.
 */
@Repository
public class PDAbsLogProcessJob extends PersistenceDelegate<AbsLogProcessJob> {

	/**
	 * Most job IDs one deleteAbsProcessLog call reads and deletes. The rownum limit keeps each
	 * batch and its two delete batches bounded, so a large backlog takes several calls.
	 */
	private static final int DELETE_BATCH_SIZE = 1500;

	/**
	 * The column order fixes the indexes fill reads: 1 ID, 2 plant, 3 dialog code, 4 web service
	 * log, 5 user, 6 timestamp.
	 */
	private static final String SELECT = "select ABSLOGPROCESSJOB_ID, PLANT_ID, DIALOGCODE, WEBSERVICELOG_ID, SYSTEMUSER_ID, TIMESTAMP "
			+ "  from ABSLOGPROCESSJOB ";

	public PDAbsLogProcessJob() {
		// The ID is the first placeholder in CREATE but the last in STORE. createOrStore follows
		// this by binding the ID first only on create and last only on store.
		CREATE = "insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, DIALOGCODE, WEBSERVICELOG_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(6) + ")";
		STORE = "update ABSLOGPROCESSJOB set PLANT_ID = ?, DIALOGCODE = ?, WEBSERVICELOG_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where ABSLOGPROCESSJOB_ID = ? ";
		REMOVE = "delete from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ? ";
		LOAD = SELECT + " where ABSLOGPROCESSJOB_ID = ? ";
	}

	@Override
	public ArrayList<AbsLogProcessJob> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLogProcessJob> al = null;
		try {
			// The always-true 0=0 lets the optional criteria be appended with a plain "and".
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Jobs come with the highest ID first.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by ABSLOGPROCESSJOB_ID desc ");
			// Criteria values are bound only when getSQLWhere produced a clause, since otherwise
			// the statement has no placeholders for them.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				AbsLogProcessJob job = new AbsLogProcessJob(rs.getLong(1));
				fill(rs, job);
				al.add(job);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, al is returned as it stands, which is null
			// when the failure came before the list was made.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private static void fill(ResultSet rs, AbsLogProcessJob job) throws SQLException {
		long plantID = rs.getLong(2);
		// getLong gives 0 for SQL NULL, so wasNull is checked right after the read; a job with no
		// plant gets a null plant.
		job.setPlant(rs.wasNull() ? null : new Plant(plantID));
		job.setDialogCode(rs.getString(3));
		long webServiceLogID = rs.getLong(4);
		// A missing web service log is read as -1. createOrStore writes any value of 0 or less
		// back as NULL, so the pair round-trips.
		job.setWebServiceLogID(rs.wasNull() ? -1 : webServiceLogID);
		job.setSystemUserID(rs.getLong(5));
		job.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, AbsLogProcessJob po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, po);
		} finally {
			// The statement belongs to the caller; only the result set is closed here.
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, AbsLogProcessJob job, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// On create the next ID is taken on the same transaction connection and set on the job
			// before binding, so the job holds it even if the insert then fails.
			id = getTableNextID(Transaction.getConnection(), "ABSLOGPROCESSJOB");
			job.setID(id);
			stmt.setLong(index++, id);
		}
		if (job.getPlant() != null)
			stmt.setLong(index++, job.getPlant().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setString(index++, job.getDialogCode());
		if (job.getWebServiceLogID() > 0)
			stmt.setLong(index++, job.getWebServiceLogID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is always the current time; the job's own timestamp is not written.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, job.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row means the job is gone, and it is reported with the same
		// 1403 code as a failed load. Inserts are not checked this way.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// 0 on store, the new ID on create.
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, AbsLogProcessJob po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, AbsLogProcessJob po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Deletes up to 1500 process log jobs of the plant process's plant (or of no plant) made before
	 * the date, with their parts; returns how many jobs were deleted (0 when none are left).
	 */
	public int deleteAbsProcessLog(Date cleanUpDate, PlantProcess plantProcess) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows with no plant match every plant process. TIMESTAMP is compared with a
			// java.sql.Date, so rows from midnight of the clean-up date onward are kept.
			stmt = con.prepareStatement("select ABSLOGPROCESSJOB_ID from ABSLOGPROCESSJOB "
					+ " where (PLANT_ID is null or PLANT_ID = ?) and TIMESTAMP < ? and rownum <= ? ");
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setDate(2, cleanUpDate);
			stmt.setInt(3, DELETE_BATCH_SIZE);
			rs = stmt.executeQuery();
			List<Long> jobIDs = new ArrayList<>();
			while (rs.next()) {
				jobIDs.add(rs.getLong(1));
			}
			// The query is closed and its variables cleared before the deletes. This way finally
			// neither closes them twice nor loses track of the delete statements that replace
			// them.
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = null;
			if (jobIDs.isEmpty()) {
				return 0;
			}
			// Parts are deleted first, in one batch, so no part is left for a job that is deleted.
			stmt = con.prepareStatement("delete from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOB_ID = ? ");
			for (Long jobID : jobIDs) {
				stmt.setLong(1, jobID);
				stmt.addBatch();
			}
			stmt.executeBatch();
			DbUtils.close(stmt);
			// REMOVE, built in the constructor, deletes one job per ID in a second batch.
			stmt = con.prepareStatement(REMOVE);
			for (Long jobID : jobIDs) {
				stmt.setLong(1, jobID);
				stmt.addBatch();
			}
			stmt.executeBatch();
			// The result is the number of IDs selected, not the row counts the batches report.
			return jobIDs.size();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
