/*
 * Stores the schedule of plant processes and coordinates their runs between application servers.
 * getDuePlantProcesses finds candidates, and claim takes one by writing the server name into
 * PROCESSEDBYAPPSRV. updateRun records the outcome and can move NEXTRUN on, while
 * releaseProcessesOfAppServer frees rows a server left marked. PROCESSEDBYAPPSRV is the shared
 * marker: while it is set, neither the due query nor claim matches the row. The generic CRUD
 * strings go through createOrStore, and fill maps SELECT, joined with PLANT and PROCESS, into the
 * object.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessDefinition;
import obvatia.bl.plant.Plant;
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
 * The scheduled processes of the plants (PLANTPROCESS, with their PROCESS). A plant process is due
 * when it is active, its NEXTRUN has come and no application server runs it (PROCESSEDBYAPPSRV is
 * empty). After a run NEXTRUN moves on by RUNINTERVAL minutes past the current time; without an
 * interval the process runs once.
 */
@Repository
public class PDPlantProcess extends PersistenceDelegate<PlantProcess> {

	/**
	 * ACTIVE, NEXTRUN and RUNINTERVAL are not selected, so the object never holds them; only the
	 * SQL of the scheduling methods reads or writes them. The inner joins leave out plant
	 * processes whose plant or process row is missing.
	 */
	private static final String SELECT = "select PP.PLANTPROCESS_ID, PP.PLANT_ID, P.CODE, P.NAME, PP.PROCESS_ID, PR.DESCRIPTION, PR.LOGFILENAME, "
			+ "       PP.LASTRUN, PP.STATUS, PP.PROCESSEDBYAPPSRV, PP.SYSTEMUSER_ID, PP.TIMESTAMP "
			+ "  from PLANTPROCESS PP "
			+ "  join PLANT P on P.PLANT_ID = PP.PLANT_ID "
			+ "  join PROCESS PR on PR.PROCESS_ID = PP.PROCESS_ID ";

	public PDPlantProcess() {
		CREATE = "insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, LASTRUN, STATUS, PROCESSEDBYAPPSRV, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(8) + ")";
		STORE = "update PLANTPROCESS set PLANT_ID = ?, PROCESS_ID = ?, LASTRUN = ?, STATUS = ?, PROCESSEDBYAPPSRV = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPROCESS_ID = ? ";
		REMOVE = "delete from PLANTPROCESS where PLANTPROCESS_ID = ? ";
		LOAD = SELECT + " where PP.PLANTPROCESS_ID = ? ";
		// Selects the row's user and timestamp with a row lock held until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTPROCESS where PLANTPROCESS_ID = ? for update ";
	}

	@Override
	public ArrayList<PlantProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantProcess> al = null;
		try {
			// "0=0" lets an optional condition always be appended with " and ".
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by P.CODE, PP.PROCESS_ID ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				PlantProcess plantProcess = new PlantProcess(rs.getLong(1));
				fill(rs, plantProcess);
				al.add(plantProcess);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Each name maps to a PP-qualified column, so it stays unambiguous next to the joined
		// PLANT and PROCESS columns. Any other property gives null.
		if (property.equals("PLANT_ID"))
			return "PP.PLANT_ID";
		if (property.equals("PROCESS_ID"))
			return "PP.PROCESS_ID";
		if (property.equals("STATUS"))
			return "PP.STATUS";
		return null;
	}

	/**
	 * Reads the columns after PLANTPROCESS_ID of SELECT.
	 */
	private static void fill(ResultSet rs, PlantProcess plantProcess) throws SQLException {
		// Runs from 2 to 12 in SELECT order: plant ID, code, name, process ID, description, log
		// file name, last run, status, server, user, timestamp.
		int index = 2;
		Plant plant = new Plant(rs.getLong(index++));
		plant.setCode(rs.getString(index++));
		plant.setName(rs.getString(index++));
		plantProcess.setPlant(plant);
		ProcessDefinition process = new ProcessDefinition(rs.getLong(index++));
		process.setDescription(rs.getString(index++));
		process.setLogFileName(rs.getString(index++));
		plantProcess.setProcess(process);
		plantProcess.setLastRun(rs.getTimestamp(index++));
		// A null STATUS reads as 0 through getInt.
		plantProcess.setStatus(rs.getInt(index++));
		plantProcess.setProcessedByAppSrv(rs.getString(index++));
		plantProcess.setSystemUserID(rs.getLong(index++));
		plantProcess.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantProcess plantProcess) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, plantProcess.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, plantProcess);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Binds in CREATE and STORE order. ACTIVE, NEXTRUN and RUNINTERVAL are not in either
	 * statement, so generic saves never change the schedule. Returns the new ID on create and 0 on
	 * store.
	 */
	private long createOrStore(PreparedStatement stmt, PlantProcess plantProcess, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PLANTPROCESS");
			plantProcess.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, plantProcess.getPlant().getID());
		stmt.setLong(index++, plantProcess.getProcess().getID());
		stmt.setTimestamp(index++, plantProcess.getLastRun());
		stmt.setInt(index++, plantProcess.getStatus());
		// A null server is written as SQL NULL with an explicit type; an empty PROCESSEDBYAPPSRV
		// is one of the due conditions.
		if (plantProcess.getProcessedByAppSrv() != null)
			stmt.setString(index++, plantProcess.getProcessedByAppSrv());
		else
			stmt.setNull(index++, Types.VARCHAR);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, plantProcess.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row throws the same 1403 error as a failed load.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, PlantProcess po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PlantProcess po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The plant processes due at the given time, the longest waiting first.
	 */
	public ArrayList<PlantProcess> getDuePlantProcesses(Timestamp now) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantProcess> al = new ArrayList<>();
		try {
			// All three conditions must hold for a row to be due. Ordering by NEXTRUN puts the
			// longest overdue first, with ties broken by ID. The passed time, not the database
			// clock, is compared with NEXTRUN.
			stmt = con.prepareStatement(SELECT + " where PP.ACTIVE = 'Y' and PP.NEXTRUN <= ? and PP.PROCESSEDBYAPPSRV is null "
					+ " order by PP.NEXTRUN, PP.PLANTPROCESS_ID ");
			stmt.setTimestamp(1, now);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantProcess plantProcess = new PlantProcess(rs.getLong(1));
				fill(rs, plantProcess);
				al.add(plantProcess);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Marks the plant process as taken by the application server (status 1, running), unless
	 * another server took it first; true when this server got it.
	 */
	public boolean claim(PlantProcess plantProcess, String appServer) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The where clause repeats the due conditions. If another server has set
			// PROCESSEDBYAPPSRV since the row was read, or the row was deactivated, nothing
			// matches and false comes back. The check uses this server's current time, not the
			// time given to getDuePlantProcesses.
			stmt = Transaction.getConnection().prepareStatement("update PLANTPROCESS set PROCESSEDBYAPPSRV = ?, STATUS = 1 "
					+ " where PLANTPROCESS_ID = ? and PROCESSEDBYAPPSRV is null and ACTIVE = 'Y' and NEXTRUN <= ? ");
			stmt.setString(1, appServer);
			stmt.setLong(2, plantProcess.getID());
			stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
			if (stmt.executeUpdate() == 0) {
				return false;
			}
			// The object changes only after the row was updated.
			plantProcess.setProcessedByAppSrv(appServer);
			plantProcess.setStatus(1);
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		// Reached only when the handler returns instead of throwing.
		return false;
	}

	/**
	 * Writes the status, the last run and the application server of the plant process, and with
	 * reschedule its next run: NEXTRUN plus as many RUNINTERVAL minutes as bring it past now, or
	 * none without an interval.
	 */
	public void updateRun(PlantProcess plantProcess, boolean reschedule) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Timestamp nextRun = null;
			boolean hasNextRun = false;
			// hasNextRun only means the row exists. NEXTRUN is then written even when nextRun
			// stays null, which clears it when there is no interval or no schedule.
			if (reschedule) {
				stmt = con.prepareStatement("select NEXTRUN, RUNINTERVAL from PLANTPROCESS where PLANTPROCESS_ID = ? ");
				stmt.setLong(1, plantProcess.getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					hasNextRun = true;
					Timestamp scheduled = rs.getTimestamp(1);
					int interval = rs.getInt(2);
					// Example: NEXTRUN 10:00, interval 15, now 10:40. The loop steps through 10:15
					// and 10:30 to 10:45, the first time after now. A NEXTRUN equal to now still
					// moves by one interval. Missed runs are skipped, not repeated.
					if (scheduled != null && interval > 0) {
						LocalDateTime next = scheduled.toLocalDateTime();
						LocalDateTime now = LocalDateTime.now();
						while (!next.isAfter(now)) {
							next = next.plusMinutes(interval);
						}
						nextRun = Timestamp.valueOf(next);
					}
				}
				DbUtils.close(rs, stmt);
			}
			// The NEXTRUN assignment and its placeholder are added only when the row was found.
			// Otherwise the placeholders are status, last run, server and ID.
			stmt = con.prepareStatement("update PLANTPROCESS set STATUS = ?, LASTRUN = ?, PROCESSEDBYAPPSRV = ? "
					+ (hasNextRun ? ", NEXTRUN = ? " : "") + " where PLANTPROCESS_ID = ? ");
			int index = 1;
			stmt.setInt(index++, plantProcess.getStatus());
			stmt.setTimestamp(index++, plantProcess.getLastRun());
			// A null server is written as SQL NULL, which lets claim match the row again.
			if (plantProcess.getProcessedByAppSrv() != null)
				stmt.setString(index++, plantProcess.getProcessedByAppSrv());
			else
				stmt.setNull(index++, Types.VARCHAR);
			if (hasNextRun)
				stmt.setTimestamp(index++, nextRun);
			stmt.setLong(index, plantProcess.getID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Frees the plant processes an earlier run of the application server left marked as running
	 * (status 3, failed); returns how many.
	 */
	public int releaseProcessesOfAppServer(String appServer) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Rows of this server lose their marker and get status 3. Active rows whose NEXTRUN
			// has passed are due again at once. Returns the number of rows changed.
			stmt = Transaction.getConnection().prepareStatement("update PLANTPROCESS set PROCESSEDBYAPPSRV = null, STATUS = 3 "
					+ " where PROCESSEDBYAPPSRV = ? ");
			stmt.setString(1, appServer);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		// Reached only when the handler returns instead of throwing.
		return 0;
	}
}
