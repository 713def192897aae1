/*
 * Moves rows between the TELESERVICESIMPORT table and TeleservicesImport objects, using the
 * connection handed out by Transaction. processBringDataFromTeleservicesOracleIntoDB reads the
 * remote source query row by row, skips any note whose NOTE_ID and TASK_LAST_UPDATE_DATE pair is
 * already stored, and inserts the rest through the inherited create, which reaches createOrStore
 * here. getCollection and loadInfo read result columns by position in the order of
 * getSQLSelectAll, and createOrStore binds parameters in the order of getSQLInsert, so a column
 * list, its reads and its binds must always change together. The class also marks imported notes
 * as processed, runs a cleaning procedure, and lists other plants active on a process.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.TeleservicesImport;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data Persistence class for objects of class TeleservicesImport.
 */

@Repository
public class PDTeleservicesImport extends PersistenceDelegate < TeleservicesImport > {

	/**
	 * Read only to look up the DEBUG_LEVEL setting, which decides whether each imported note is
	 * written to the processing log.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	public PDTeleservicesImport() {
		// Stores the insert text in the inherited CREATE field; its 34-column order is the one
		// createOrStore binds when creating.
		CREATE = getSQLInsert();
	}

	// ------------------------------------------------------------
	// CUSTOM SQL FUNCTIONS
	// ------------------------------------------------------------
	public String checkOtherRunningProcess(PlantProcess plantProcess) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Collects the matching plant codes, each followed by one space; if no row matches, an
		// empty string is returned.
		StringBuffer strActivePlants = new StringBuffer("");
		try {
			conn = Transaction.getConnection();
			// Finds the distinct codes of plants, other than the given plant, that have an active
			// PLANTPROCESS row for the bound process.
			stmt = conn.prepareStatement("select distinct P.CODE \r\n" +
				                           "  from PLANTPROCESS PP, PLANT P \r\n" +
				                           " where PP.PROCESS_ID = ? \r\n" +
				                           "   and P.PLANT_ID = PP.PLANT_ID \r\n" +
				                           "   and P.CODE != ? " +
				                           "   and PP.ACTIVE = 'Y'");
			// The process ID bound here is the constant 172, and only the plant code comes from
			// plantProcess.
			stmt.setInt(1, 172);
			stmt.setString(2, plantProcess.getPlant().getCode());
			rs = stmt.executeQuery();
			while(rs.next()) {
				// With codes P02 and P05 the result is "P02 P05 ", with a trailing space.
				strActivePlants.append(rs.getString(1) + " ");
			}
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handle(ex); 
		}
		finally {
			DbUtils.close(rs, stmt);
		}	
		return strActivePlants.toString();
	}
	
	// ------------------------------------------------------------
	// SELECT
	// ------------------------------------------------------------
	@Override
	public ArrayList < TeleservicesImport > getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList < TeleservicesImport > al = null;
		try {
			// The select text ends in "where 0 = 0", so any filter can be appended with " and "
			// without checking whether a where clause already exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			}
			// The order by goes after the optional filter, so the appended condition always sits
			// inside the where clause.
			sqlStatement = sqlStatement.concat(" order by MARKET_CENTER, TASK_ID, NOTE_ID asc");
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// Variables are bound only when a filter was added; without one the statement has
				// no placeholders.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only the starting capacity of the list and does not limit how many
			// rows are added.
			al = new ArrayList < TeleservicesImport > (rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				TeleservicesImport teleservicesImport = new TeleservicesImport();
				// Columns are read by position from 1 to 34 in the order of getSQLSelectAll;
				// adding or moving a column there shifts every later read.
				teleservicesImport.setIncidentID(rs.getLong(index++));
				teleservicesImport.setTaskLastUpdateDate(rs.getTimestamp(index++));
				teleservicesImport.setNoteID(rs.getLong(index++));
				teleservicesImport.setTaskID(rs.getLong(index++));
				teleservicesImport.setSrSummary(rs.getString(index++));
				teleservicesImport.setSrNotes(rs.getString(index++));
				teleservicesImport.setSrNumber(rs.getString(index++));
				teleservicesImport.setStatusCode(rs.getString(index++));
				teleservicesImport.setTaskStatus(rs.getString(index++));
				teleservicesImport.setSrCreationChannel(rs.getString(index++));
				teleservicesImport.setProblemCode(rs.getString(index++));
				teleservicesImport.setSiteName(rs.getString(index++));
				teleservicesImport.setCustomerName(rs.getString(index++));
				teleservicesImport.setSubject(rs.getString(index++));
				teleservicesImport.setCustomerID(rs.getString(index++));
				teleservicesImport.setMarketCenter(rs.getString(index++));
				teleservicesImport.setCustomerAddress(rs.getString(index++));
				teleservicesImport.setSrContact(rs.getString(index++));
				teleservicesImport.setSrContactPhone(rs.getString(index++));
				teleservicesImport.setSrContactEmail(rs.getString(index++));
				teleservicesImport.setSrCreationDate(rs.getString(index++));
				teleservicesImport.setSrLastUpdateDate(rs.getTimestamp(index++));
				teleservicesImport.setTaskCreationDate(rs.getTimestamp(index++));
				teleservicesImport.setTaskNoteCreationDate(rs.getTimestamp(index++));
				teleservicesImport.setCreationDate(rs.getTimestamp(index++));
				teleservicesImport.setOrigID(rs.getLong(index++));
				teleservicesImport.setSrNoteDetails1(rs.getString(index++));
				teleservicesImport.setSrNoteDetails2(rs.getString(index++));
				teleservicesImport.setSrNoteDetails1Clean(rs.getString(index++));
				teleservicesImport.setSrNoteDetails2Clean(rs.getString(index++));
				teleservicesImport.setTaskSchEndDate(rs.getTimestamp(index++));
				teleservicesImport.setProcessed(rs.getInt(index++));
				teleservicesImport.setSystemUserID(rs.getLong(index++));
				// The last column uses index without incrementing, since nothing is read after it.
				teleservicesImport.setTimestamp(rs.getTimestamp(index));

				al.add(teleservicesImport);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TeleservicesImport teleservicesImport) throws SQLException {
		// index goes to 2 after the ID is bound, and reading continues from column 2, so column 1
		// of the result is never read.
		int index = 1;
		ResultSet rs = null;
		try {
			// The only parameter is the ID; when no row matches, an SQLException with vendor code
			// 1403 is thrown instead of leaving the object half filled.
			stmt.setLong(index++, teleservicesImport.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// Columns 2 to 34 are read here in the same layout as getSQLSelectAll, so the load
			// query must put TASK_LAST_UPDATE_DATE second and TIMESTAMP 34th.
			teleservicesImport.setTaskLastUpdateDate(rs.getTimestamp(index++));
			teleservicesImport.setNoteID(rs.getLong(index++));
			teleservicesImport.setTaskID(rs.getLong(index++));
			teleservicesImport.setSrSummary(rs.getString(index++));
			teleservicesImport.setSrNotes(rs.getString(index++));
			teleservicesImport.setSrNumber(rs.getString(index++));
			teleservicesImport.setStatusCode(rs.getString(index++));
			teleservicesImport.setTaskStatus(rs.getString(index++));
			teleservicesImport.setSrCreationChannel(rs.getString(index++));
			teleservicesImport.setProblemCode(rs.getString(index++));
			teleservicesImport.setSiteName(rs.getString(index++));
			teleservicesImport.setCustomerName(rs.getString(index++));
			teleservicesImport.setSubject(rs.getString(index++));
			teleservicesImport.setCustomerID(rs.getString(index++));
			teleservicesImport.setMarketCenter(rs.getString(index++));
			teleservicesImport.setCustomerAddress(rs.getString(index++));
			teleservicesImport.setSrContact(rs.getString(index++));
			teleservicesImport.setSrContactPhone(rs.getString(index++));
			teleservicesImport.setSrContactEmail(rs.getString(index++));
			teleservicesImport.setSrCreationDate(rs.getString(index++));
			teleservicesImport.setSrLastUpdateDate(rs.getTimestamp(index++));
			teleservicesImport.setTaskCreationDate(rs.getTimestamp(index++));
			teleservicesImport.setTaskNoteCreationDate(rs.getTimestamp(index++));
			teleservicesImport.setCreationDate(rs.getTimestamp(index++));
			teleservicesImport.setOrigID(rs.getLong(index++));
			teleservicesImport.setSrNoteDetails1(rs.getString(index++));
			teleservicesImport.setSrNoteDetails2(rs.getString(index++));
			teleservicesImport.setSrNoteDetails1Clean(rs.getString(index++));
			teleservicesImport.setSrNoteDetails2Clean(rs.getString(index++));
			teleservicesImport.setTaskSchEndDate(rs.getTimestamp(index++));
			teleservicesImport.setProcessed(rs.getInt(index++));
			teleservicesImport.setSystemUserID(rs.getLong(index++));
			teleservicesImport.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	// ------------------------------------------------------------
	// INSERT UPDATE TO DATABASE
	// ------------------------------------------------------------
	public long createOrStore(PreparedStatement stmt, TeleservicesImport teleservicesImport, long sysUserID, boolean createOperation) throws SQLException {
		int index = 1;
		if (createOperation) {
			// On create the row ID is the incident ID, bound first as INCIDENT_ID; an incident ID
			// of 5001 gives a row and a returned ID of 5001.
			teleservicesImport.setID(teleservicesImport.getIncidentID());
			stmt.setLong(index++, teleservicesImport.getID());
		}
		// These 33 binds follow the column order of getSQLInsert after INCIDENT_ID, so create
		// fills all 34 placeholders.
		stmt.setTimestamp(index++, teleservicesImport.getTaskLastUpdateDate());
		stmt.setLong(index++, teleservicesImport.getNoteID());
		stmt.setLong(index++, teleservicesImport.getTaskID());
		stmt.setString(index++, teleservicesImport.getSrSummary());
		stmt.setString(index++, teleservicesImport.getSrNotes());
		stmt.setString(index++, teleservicesImport.getSrNumber());
		stmt.setString(index++, teleservicesImport.getStatusCode());
		stmt.setString(index++, teleservicesImport.getTaskStatus());
		stmt.setString(index++, teleservicesImport.getSrCreationChannel());
		stmt.setString(index++, teleservicesImport.getProblemCode());
		stmt.setString(index++, teleservicesImport.getSiteName());
		stmt.setString(index++, teleservicesImport.getCustomerName());
		stmt.setString(index++, teleservicesImport.getSubject());
		stmt.setString(index++, teleservicesImport.getCustomerID());
		stmt.setString(index++, teleservicesImport.getMarketCenter());
		stmt.setString(index++, teleservicesImport.getCustomerAddress());
		stmt.setString(index++, teleservicesImport.getSrContact());
		stmt.setString(index++, teleservicesImport.getSrContactPhone());
		stmt.setString(index++, teleservicesImport.getSrContactEmail());
		stmt.setString(index++, teleservicesImport.getSrCreationDate());
		stmt.setTimestamp(index++, teleservicesImport.getSrLastUpdateDate());
		stmt.setTimestamp(index++, teleservicesImport.getTaskCreationDate());
		stmt.setTimestamp(index++, teleservicesImport.getTaskNoteCreationDate());
		stmt.setTimestamp(index++, teleservicesImport.getCreationDate());
		stmt.setLong(index++, teleservicesImport.getOrigID());
		stmt.setString(index++, teleservicesImport.getSrNoteDetails1());
		stmt.setString(index++, teleservicesImport.getSrNoteDetails2());
		stmt.setString(index++, teleservicesImport.getSrNoteDetails1Clean());
		stmt.setString(index++, teleservicesImport.getSrNoteDetails2Clean());
		stmt.setTimestamp(index++, teleservicesImport.getTaskSchEndDate());
		stmt.setInt(index++, teleservicesImport.getProcessed());
		// SYSTEMUSER_ID comes from the sysUserID argument, not from the object, and TIMESTAMP is
		// always the current local time.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// On store the ID is bound after the 33 column values, as the 34th parameter, so the
		// update statement used must have its ID placeholder last.
		if (!createOperation)
			stmt.setLong(index, teleservicesImport.getID());
		int rows = stmt.executeUpdate();
		if (!createOperation) {
			// Only updates check the row count: an update that matched no row throws with vendor
			// code 1403, while an insert's count is not checked.
			if (rows == 0)
				throw new SQLException("", "", 1403);
		}
		// Returns the ID already on the object, which for create is the incident ID set above.
		return teleservicesImport.getID();
	}

	@Override
	public long create(PreparedStatement stmt, TeleservicesImport teleservicesImport, long sysUserID) throws SQLException {
		// Delegates so that inserts and updates share one binding sequence.
		return createOrStore(stmt, teleservicesImport, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, TeleservicesImport teleservicesImport, long sysUserID) throws SQLException {
		// Uses the same binding as create but leaves the ID out at the front and binds it at the
		// end.
		createOrStore(stmt, teleservicesImport, sysUserID, false);
	}

	// ------------------------------------------------------------
	// HELPER FUNCTIONS
	// ------------------------------------------------------------
	private static String getSQLSelectAll() {
		// Lists 34 columns in the order that getCollection reads them; the trailing "where 0 = 0"
		// lets callers append filters with " and ".
		return " select INCIDENT_ID, TASK_LAST_UPDATE_DATE, NOTE_ID, TASK_ID, SR_SUMMARY, SR_NOTES, SR_NUMBER, STATUS_CODE, TASK_STATUS, SR_CREATION_CHANNEL, PROBLEM_CODE, SITE_NAME, CUSTOMER_NAME, SUBJECT, " +
		       "       CUSTOMER_ID, MARKET_CENTER, CUSTOMER_ADDRESS, SR_CONTACT, SR_CONTACT_PHONE, SR_CONTACT_EMAIL, SR_CREATION_DATE, SR_LAST_UPDATE_DATE, TASK_CREATION_DATE, TASK_NOTE_CREATION_DATE, " +
		       "        CREATION_DATE, ORIG_ID, SR_NOTE_DETAILS1, SR_NOTE_DETAILS2, SR_NOTE_DETAILS1_CLEAN, SR_NOTE_DETAILS2_CLEAN, TASK_SCH_END_DATE, PROCESSED, SYSTEMUSER_ID, TIMESTAMP " +
		       " from TELESERVICESIMPORT " +
		       " where 0 = 0\r\n";
	}

	private static String getSQLInsert() {
		// The 34 columns here must match the count passed to getParams and the 34 values bound by
		// createOrStore on create.
		return " insert into TELESERVICESIMPORT " +
		       " (INCIDENT_ID, TASK_LAST_UPDATE_DATE, NOTE_ID, TASK_ID, SR_SUMMARY, SR_NOTES, SR_NUMBER, STATUS_CODE, TASK_STATUS, SR_CREATION_CHANNEL, PROBLEM_CODE, SITE_NAME, CUSTOMER_NAME, SUBJECT, " +
		       "CUSTOMER_ID, MARKET_CENTER, CUSTOMER_ADDRESS, SR_CONTACT, SR_CONTACT_PHONE, SR_CONTACT_EMAIL, SR_CREATION_DATE, " +
		       " SR_LAST_UPDATE_DATE, TASK_CREATION_DATE, TASK_NOTE_CREATION_DATE, CREATION_DATE, ORIG_ID, SR_NOTE_DETAILS1, SR_NOTE_DETAILS2, SR_NOTE_DETAILS1_CLEAN, SR_NOTE_DETAILS2_CLEAN, TASK_SCH_END_DATE, PROCESSED, SYSTEMUSER_ID, TIMESTAMP ) " +
		       " values ( " + getParams(34) + " )";
	}

	/**
	 * Imports every row of the remote query that is not yet stored, one create per row; an
	 * exception stops the loop at that row and is passed to ExceptionHandlerServer.
	 */
	public void processBringDataFromTeleservicesOracleIntoDB(ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection conn = Transaction.getConnection();
		TeleservicesImport teleservicesImport = null;
		int index = 1;
		try {
			// The source query puts NOTE_ID and TASK_LAST_UPDATE_DATE first, unlike the local
			// table, so the duplicate check can run before the other columns are read.
			String sqlStatement = getSelectToRetrieveFromTeleservicesDB();
			stmt = conn.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				teleservicesImport = new TeleservicesImport();
				teleservicesImport.setNoteID(rs.getLong(index++));
				teleservicesImport.setTaskLastUpdateDate(rs.getTimestamp(index++));

				// skip this NOTE if it has already been imported with the same last update date
				long noteID = getTeleservicesNoteID(teleservicesImport);
				// A positive result means this note with this exact last update date is already
				// stored; a note whose last update date changed is imported again as a new row.
				if (noteID > 0)
					continue;
				// The remaining columns are read in the order of
				// getSelectToRetrieveFromTeleservicesDB, which differs from the local select, so
				// the two lists cannot share one reading routine.
				teleservicesImport.setIncidentID(rs.getLong(index++));
				teleservicesImport.setTaskID(rs.getLong(index++));
				teleservicesImport.setSrSummary(rs.getString(index++));
				teleservicesImport.setSrNotes(rs.getString(index++));
				teleservicesImport.setSrNumber(rs.getString(index++));
				teleservicesImport.setStatusCode(rs.getString(index++));
				teleservicesImport.setTaskStatus(rs.getString(index++));
				teleservicesImport.setSrCreationChannel(rs.getString(index++));
				teleservicesImport.setProblemCode(rs.getString(index++));
				teleservicesImport.setSiteName(rs.getString(index++));
				teleservicesImport.setCustomerName(rs.getString(index++));
				teleservicesImport.setSubject(rs.getString(index++));
				teleservicesImport.setCustomerID(rs.getString(index++));
				teleservicesImport.setMarketCenter(rs.getString(index++));
				teleservicesImport.setCustomerAddress(rs.getString(index++));
				teleservicesImport.setSrContact(rs.getString(index++));
				teleservicesImport.setSrContactPhone(rs.getString(index++));
				teleservicesImport.setSrContactEmail(rs.getString(index++));
				teleservicesImport.setSrCreationDate(rs.getString(index++));
				teleservicesImport.setSrLastUpdateDate(rs.getTimestamp(index++));
				teleservicesImport.setTaskCreationDate(rs.getTimestamp(index++));
				teleservicesImport.setTaskNoteCreationDate(rs.getTimestamp(index++));
				teleservicesImport.setCreationDate(rs.getTimestamp(index++));
				teleservicesImport.setOrigID(rs.getLong(index++));
				teleservicesImport.setSrNoteDetails1(rs.getString(index++));
				teleservicesImport.setSrNoteDetails2(rs.getString(index++));
				// Column 29 is the last in the source query; the cleaned note details, processed
				// flag and system user are not set from the source.
				teleservicesImport.setTaskSchEndDate(rs.getTimestamp(index));
				// Inserts through the inherited create, which in turn reaches createOrStore with
				// createOperation true.
				create(teleservicesImport);
				// Each imported note is logged only when DEBUG_LEVEL is above 1; skipped
				// duplicates are never logged.
				if(systemSettingsAndModulesMgr.getIntSettingValue("DEBUG_LEVEL") > 1) {
					processingLog.addMessageLinePlusNewLine("Importing Oracle Teleservice Data: noteID = " + teleservicesImport.getNoteID() + 
							                                    ", taskID = " + teleservicesImport.getTaskID() +
							                                    ", srNumber = " + teleservicesImport.getSrNumber() +
							                                    ", lastUpdateDate = " + String.valueOf(teleservicesImport.getTaskLastUpdateDate()));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	private static long getTeleservicesNoteID(TeleservicesImport teleservicesImport) {
		long noteID = -1;
		try {
			// Looks for a stored row whose NOTE_ID and TASK_LAST_UPDATE_DATE both equal the
			// object's values, returning its NOTE_ID.
			noteID = HelperService.getIDByCode("TELESERVICESIMPORT", "NOTE_ID", "NOTE_ID", teleservicesImport.getNoteID(), "TASK_LAST_UPDATE_DATE", teleservicesImport.getTaskLastUpdateDate());
		} catch (Exception e) {
			// Any lookup failure counts as "not found", so the note is then imported instead of
			// stopping the run.
			noteID = -1;
		}
		return noteID;
	}

	private static String getSelectToRetrieveFromTeleservicesDB() {
		// Reads the 29 source columns over the database link named in the from clause, ordered by
		// task and then note like the local list.
		return "select NOTE_ID,\r\n" +
		       "       TASK_LAST_UPDATE_DATE,\r\n" +
		       "       INCIDENT_ID,\r\n" +
		       "       TASK_ID,\r\n" +
		       "       SR_SUMMARY,\r\n" +
		       "       SR_NOTES,\r\n" +
		       "       SR_NUMBER,\r\n" +
		       "       STATUS_CODE,\r\n" +
		       "       TASK_STATUS,\r\n" +
		       "       SR_CREATION_CHANNEL,\r\n" +
		       "       PROBLEM_CODE,\r\n" +
		       "       SITE_NAME,\r\n" +
		       "       CUSTOMER_NAME,\r\n" +
		       "       SUBJECT,\r\n" +
		       "       CUSTOMER_ID,\r\n" +
		       "       MARKET_CENTER,\r\n" +
		       "       CUSTOMER_ADDRESS,\r\n" +
		       "       SR_CONTACT,\r\n" +
		       "       SR_CONTACT_PHONE,\r\n" +
		       "       SR_CONTACT_EMAIL,\r\n" +
		       "       SR_CREATION_DATE,\r\n" +
		       "       SR_LAST_UPDATE_DATE,\r\n" +
		       "       TASK_CREATION_DATE,\r\n" +
		       "       TASK_NOTE_CREATION_DATE,\r\n" +
		       "       CREATION_DATE,\r\n" +
		       "       ORG_ID,\r\n" +
		       "       SR_NOTE_DETAILS1,\r\n" +
		       "       SR_NOTE_DETAILS2,\r\n" +
		       "       TASK_SCH_END_DATE\r\n" +
		       "  from XXCS_RSR_APP_TAB_ALL@TELESRLINK\r\n" +
		       " order by TASK_ID, NOTE_ID asc\r\n";
	}

	public void cleanTeleserviceEmailData() throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		try {
			// Runs the stored procedure with no arguments through the JDBC call escape syntax; any
			// result it produces is ignored.
			stmt = conn.prepareCall("{call oracleTeleServicesCleaningData()}");
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	public void setStatusAsProcessed(TeleservicesImport teleservicesImport) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = Transaction.getConnection();
			// Matches on task and note only, so every stored version of a note, one per last
			// update date, is marked processed together.
			stmt = conn.prepareStatement("update TELESERVICESIMPORT set PROCESSED = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ? \n" +
				                           "where TASK_ID = ? and NOTE_ID = ?");
			int index = 1;
			stmt.setInt(index++, 1);
			// The user recorded is the session's profile, not a value on the import object.
			stmt.setLong(index++, this.getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, teleservicesImport.getTaskID());
			stmt.setLong(index, teleservicesImport.getNoteID());
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, so "sr_number" maps to SR_NUMBER; any other property is resolved
		// by the base class.
		if ("PROCESSED".equalsIgnoreCase(property)) {
			return "PROCESSED";
		} else if ("SR_NUMBER".equalsIgnoreCase(property)) {
			return "SR_NUMBER";
		} else if ("MARKET_CENTER".equalsIgnoreCase(property)) {
			return "MARKET_CENTER";
		} else {
			return super.getDBColumnByProperty(property);
		}
	}

}
