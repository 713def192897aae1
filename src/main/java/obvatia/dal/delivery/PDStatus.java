/*
 * Maps Status objects to the STATUS table and their per-language descriptions to STATUS_DESC, as a
 * Spring repository built on PersistenceDelegate. The constructor fills the inherited CREATE,
 * LOAD, STORE and REMOVE SQL strings. The create, store and loadInfo methods receive an already
 * prepared statement and bind parameters in the column order of those strings. A shared
 * description helper, bound to STATUS_DESC after construction, writes and reads descriptions keyed
 * by status id. The query methods take their connection from Transaction, build their own
 * statements, pass caught exceptions to ExceptionHandlerServer and close result sets and
 * statements in finally blocks.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.StatusDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import jakarta.annotation.PostConstruct;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDStatus extends PersistenceDelegate<Status> {
	
	/**
	 * Helper that stores and loads the language descriptions of a status by its id. It is bound to
	 * its table only in postConstruct, so the persistence methods depend on that hook having run.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDStatus(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;            
		// SQL Statements               
		CREATE = "insert into STATUS (status_id, statustype, code, legacystatuscode, factorydescription, systemuser_id , timestamp) values (?, ?, ?, ?, ?, ?, ?)"; 		
		// Column order here matches the result indexes 2 to 7 that loadInfo reads back; parameter
		// 1 is the status id.
		LOAD = "select status_id, statustype, code, legacystatuscode, factorydescription, systemuser_id , timestamp from STATUS "
				+ "where status_id = ? ";
		// The status id is the last parameter, 7, so store binds it after the six columns it sets.
		STORE = "update STATUS set statustype = ?, code = ?, legacystatuscode = ?, factorydescription = ?,  systemuser_id = ?, timestamp = ?   " +
		"where status_id = ?";	
		REMOVE = "delete from STATUS where status_id = ?";
	}

	@PostConstruct
	public void postConstruct() {
		// Binds the helper to the STATUS_DESC table; the storeDescriptions and loadDescriptions
		// calls below depend on this.
		pdDescriptionObject.initialize("STATUS_DESC");
	}


	@Override
	public long create(PreparedStatement stmt, Status obj, long sysUserID) throws Exception {
		Status status = obj;
		long id = 0;
		// The new key comes from getTableNextID on the current transaction connection. It is also
		// written back into the object, so callers see the assigned id after the insert.
		id = getTableNextID(Transaction.getConnection(), "STATUS");

		stmt.setLong(1, id);
		obj.setID(id);

		stmt.setString(2, status.getStatusType()); // searchable field
		stmt.setString(3, status.getCode()); // searchable field
		stmt.setString(4, status.getLegacyStatusCode());
		stmt.setString(5,status.getFactoryDescription());

		stmt.setLong(6, sysUserID);
		// The audit timestamp is always the server's current time, never a value taken from the
		// object.
		stmt.setTimestamp(7, Timestamp.valueOf(LocalDateTime.now()));
		stmt.execute();
		
		// Descriptions are written only after the STATUS row is inserted, using the id just
		// assigned.
		pdDescriptionObject.storeDescriptions(id, sysUserID, status.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Status obj, long sysUserID) throws Exception {
		Status status = obj;
		int index = 1;
		stmt.setString(index++, status.getStatusType()); // searchable field
		stmt.setString(index++, status.getCode()); // searchable field
		stmt.setString(index++, status.getLegacyStatusCode());
		stmt.setString(index++, status.getFactoryDescription());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(index++, obj.getID());
		// Zero updated rows means no STATUS row has this id. That case is reported as an
		// SQLException with vendor code 1403, the same code loadInfo uses for a missing row.
		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("", "", 1403); // no rows updated
		}
		
		// Descriptions are saved only when the update matched a row, because the exception above
		// ends the method first.
		pdDescriptionObject.storeDescriptions(status.getID(), sysUserID, status.getAllDescriptions());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Status obj) throws Exception {
		ResultSet rs = null;
		try {
			Status status = obj;
			stmt.setLong(1, status.getID());
			rs = stmt.executeQuery();
			// Only the first returned row is read.
			if (rs.next()) {
				status.setStatusType(rs.getString(2));
				status.setCode(rs.getString(3));
				status.setLegacyStatusCode(rs.getString(4));
				status.setFactoryDescription(rs.getString(5));
				status.setSystemUserID(rs.getLong(6));
				status.setTimestamp(rs.getTimestamp(7));
				// Descriptions are loaded per status here, whereas getCollection loads them for
				// all its statuses in one query.
				status.setAllDescriptions(pdDescriptionObject.loadDescriptions(status.getID()));
			} else {
				throw new SQLException("", "", 1403); // no data found in resultSet
			}

		} finally {
			// Only the result set is closed here; the statement is not opened in this method and
			// is not closed by it.
			DbUtils.close(rs);
		}
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Status> al = null;
		try {
			String sqlStatement = "SELECT STATUS_ID, STATUSTYPE, CODE, LEGACYSTATUSCODE, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP "
					+" FROM STATUS ";
			// getSQLWhere returns null when no condition applies. In that case neither the WHERE
			// clause is added nor doBindVariables called, so the two checks must stay in step.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += ("WHERE " + sqlWhere);
			}
			stmt = conn.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list grows as rows are added.
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
				Status status = new Status(rs.getLong(1));
				status.setStatusType(rs.getString(2));
				status.setCode(rs.getString(3));
				status.setLegacyStatusCode(rs.getString(4));
				status.setFactoryDescription(rs.getString(5));
				status.setSystemUserID(rs.getLong(6));
				status.setTimestamp(rs.getTimestamp(7));
				al.add(status);
			}
			// load descriptions for all Status objects
			loadDescriptions(al);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}	

	/**
	 * Fills the description lists of the given statuses with one IN query instead of one query per
	 * status. For three statuses the SQL ends in "IN ( ?,?,?) ORDER BY sd.status_id ASC", and the
	 * ids bind to parameters 1 to 3 in list order. Each result row is matched to its status by a
	 * linear scan and appended as a DescriptionObject flagged 'X'.
	 */
	private void loadDescriptions(ArrayList<Status> statuses) throws ServerArchipelException {
		// An empty list would leave the IN clause with no placeholders, so the method returns
		// before building any SQL.
		if (statuses.isEmpty()) {
			return;
		}
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "SELECT sd.status_id, sd.language_id, l.code, sd.description FROM status_desc sd, languages l WHERE l.language_id = sd.language_id and status_id IN ( ";
			StringBuffer stringBuffer = new StringBuffer(sqlStatement);
			for (int i = 0; i < statuses.size(); i++) {
				stringBuffer.append("?,");
			}
			sqlStatement = stringBuffer.toString();
			// Drops the trailing comma left by the last "?,".
			sqlStatement = sqlStatement.substring(0, sqlStatement.length() - 1);
			sqlStatement += ") ORDER BY sd.status_id ASC ";
			stmt = conn.prepareStatement(sqlStatement);
			int idx = 1;
			for (Status st : statuses) {
				stmt.setLong(idx++, st.getID());
			}
			rs = stmt.executeQuery();

			while (rs.next()) {
				// idx restarts at 1 for each row because the column reads below advance it.
				idx = 1;
				long id = rs.getInt(idx++);
				for (Status st : statuses) {
					// Columns 2 to 4 are read only for the matching status, and break ends the
					// scan, so each row yields at most one description.
					if (st.getID() == id) {
						DescriptionObject descObj = new DescriptionObject();
						descObj.setLanguage(new Language(rs.getInt(idx++), rs.getString(idx++)));
						descObj.setDescription(rs.getString(idx++));
						descObj.setDbFlag('X');

						// A status whose description list is still null gets a new list before the
						// first add.
						if (st.getAllDescriptions() == null) {
							st.setAllDescriptions(new ArrayList<>());
						}
						st.getAllDescriptions().add(descObj);
						break;
					}
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Looks a status up by its statustype and code pair instead of its id, and fills the passed
	 * object with its id, factory description, legacy code, audit fields and descriptions. When no
	 * row matches, it throws NoDataFoundException, whose message joins localized bundle texts with
	 * the type and code.
	 */
	public void loadByUniqueIndex(PersistentObject po) throws ServerArchipelException {
		Status status = (Status) po;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select STATUS_ID, FACTORYDESCRIPTION, legacystatuscode, systemuser_id , timestamp "
					+" from STATUS "
					+" where STATUSTYPE = ? and CODE = ? ";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setString(1, status.getStatusType());
			stmt.setString(2, status.getCode());
			rs = stmt.executeQuery();
			// If several rows share the type and code, only the first returned is used.
			if (rs.next()) {
				status.setID(rs.getLong(1));
				status.setFactoryDescription(rs.getString(2));
				status.setLegacyStatusCode(rs.getString(3));
				status.setSystemUserID(rs.getLong(4));
				status.setTimestamp(rs.getTimestamp(5));
				status.setAllDescriptions(pdDescriptionObject.loadDescriptions(status.getID()));
			} else {
				throw new NoDataFoundException(
						getResourceBundle().getString("Status_type_") + " " + status.getStatusType() + " "
								+ getResourceBundle().getString("_code_") + " " + status.getCode() + " "
								+ getResourceBundle().getString("not_found_1"),
						getResourceBundle().getString("Status_type_") + " " + status.getStatusType() + " "
								+ getResourceBundle().getString("_code_") + " " + status.getCode() + " "
								+ getResourceBundle().getString("not_found_1"));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

	}
	
	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the property names used in selection criteria to STATUS columns. Only "type" and
		// "code" are known; any other name throws IllegalArgumentException.
		if (property.equals("type")) {
			return "STATUSTYPE";
		} else if (property.equals("code")) {
			return "CODE";
		} else {
			throw new IllegalArgumentException("Wrong property : " + property + " in PDStatus");
		}
	}
	
	/**
	 * Builds a two-level map from statustype to code to status id in one pass over rows sorted by
	 * type and then code. Because rows arrive grouped by type, a change of type puts the finished
	 * inner map and starts a new one. Example: rows (3,US,C), (1,WO,A), (2,WO,B) give US to {C=3}
	 * and WO to {A=1, B=2}.
	 */
	public ConcurrentMap<String, ConcurrentMap<String, Long>> getInnitialCollection() throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ConcurrentMap<String, ConcurrentMap<String, Long>> statusMap = null;
		try {
			String sqlStatement = "SELECT STATUS_ID, STATUSTYPE, CODE "
					+" FROM STATUS " 
					+" ORDER BY STATUSTYPE, CODE ";
			stmt = conn.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			statusMap = new ConcurrentHashMap<>();
			ConcurrentMap<String, Long> innerHT = new ConcurrentHashMap<>();
			String statusType = "";
			while(rs.next()) {
				if(!statusType.equals(rs.getString(2))) {
					// statusType starts empty, so the first row only opens a group and puts
					// nothing.
					if(!statusType.isEmpty()) { // skip first time
						statusMap.put(statusType, innerHT);
					}
					innerHT = new ConcurrentHashMap<>();
					statusType = rs.getString(2);
				} 
				innerHT.put(rs.getString(3), rs.getLong(1));
			}
			// add last record
			if(!statusType.isEmpty()) { // avoid when no records exist in the correct table
				statusMap.put(statusType, innerHT);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return statusMap;
	}



	/**
	 * Returns the ids of statuses whose code is among the criteria's code values, combined with
	 * any other conditions. Every "code" condition is removed from sc and turned into a
	 * placeholder, so the caller's criteria object is changed. Example: two code conditions plus
	 * one other condition give "... WHERE <cond> AND status.CODE in (?, ?)".
	 */
	public ArrayList<Long> getAllStatusesNotIncluded(SelectionCriteria sc) throws ServerArchipelException {

		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer codeCondition = new StringBuffer("");
		List<Object> codeValues = new ArrayList<>();
		ArrayList<Long> idCodes = new ArrayList<>();
		try {
			String sqlStatement = "select status.status_id from status status ";

			// The loop ends only because removeCondition takes each found condition out of sc.
			while(sc.getConditionForField("code") != null) {
				SelectionCriteria.ConditionObject co = new SelectionCriteria.ConditionObject();
				co =  sc.getConditionForField("code");
				
				if("".equals(codeCondition.toString())) {
					codeCondition.append("?");
				} else {
					codeCondition.append(", ").append("?");
				}
				codeValues.add(co.getValue());
				sc.removeCondition(co);
			}

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement +=  " WHERE "  + sqlWhere;
			}

			sqlStatement +=  (sqlWhere != null ? " AND" : " WHERE") + " status.CODE in (" + codeCondition.toString() + ")";

			stmt = conn.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			// The first code parameter is the total placeholder count minus the number of codes
			// plus one, for example 3 - 2 + 1 = 2. This relies on the IN list being last in the
			// SQL.
			int codeIndex = stmt.getParameterMetaData().getParameterCount() - codeValues.size() + 1;
			for (Object codeValue : codeValues) {
				stmt.setObject(codeIndex++, codeValue);
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				idCodes.add(Long.valueOf(rs.getLong(1)));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return idCodes;
	}

	/**
	 * Returns the id, type, code and description of statuses of type WO or US. The description
	 * comes from getCFsDescriptionSubSelect for the plant's language id and falls back to the code
	 * through NVL.
	 */
	public List<StatusDTO> retrieveStatusListForRA(final Plant plant) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<StatusDTO> statusList = new ArrayList<>();

		try {
			String sqlStatement = "select S.STATUS_ID,\r\n"
					+ "       S.STATUSTYPE,\r\n"
					+ "       S.CODE,"
					+ "       NVL(" + getCFsDescriptionSubSelect("S.STATUS_ID", "STATUS", (plant != null && plant.getLanguage() != null) ? plant.getLanguage().getID()+"" : "") + ", S.CODE) DESCRIPTION"
					+ "\r\n"
					+ "\t from STATUS S\r\n"
					+ " where S.STATUSTYPE in (?, ?)";

			stmt = conn.prepareStatement(sqlStatement);
			stmt.setString(1, "WO");
			stmt.setString(2, "US");

			rs = stmt.executeQuery();

			while(rs.next()) {
				int index = 1;
				StatusDTO s = new StatusDTO();
				s.setId(rs.getInt(index++));
				s.setStatusType(rs.getString(index++));
				s.setStatusCode(rs.getString(index++));
				s.setStatusDescription(rs.getString(index));
				statusList.add(s);
			}
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return statusList;

	}

	/**
	 * Lists every status with a description in the session's current language. The left outer join
	 * keeps statuses that have no STATUS_DESC row in that language, and NVL then gives them their
	 * factory description.
	 */
	public List<Status> getStatusList() throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Status> statusList = new ArrayList<>();

		try {
			String sqlStatement =  "select S.STATUS_ID,\r\n"
					+ "       S.STATUSTYPE,\r\n"
					+ "       S.CODE,\r\n"
					+ "       NVL(SD.DESCRIPTION, S.FACTORYDESCRIPTION),\r\n"
					+ "       S.SYSTEMUSER_ID,\r\n"
					+ "       S.TIMESTAMP\r\n"
					+ "  from STATUS S\r\n"
					+ "  left outer join STATUS_DESC SD\r\n"
					+ "    on SD.STATUS_ID = S.STATUS_ID\r\n"
					+ "   and SD.LANGUAGE_ID = ?";

			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());

			rs = stmt.executeQuery();

			while(rs.next()) {
				int index = 1;
				Status status = new Status(rs.getLong(index++));
				status.setStatusType(rs.getString(index++));
				status.setCode(rs.getString(index++));
				// The joined description goes to setDescription, not into the descriptions list
				// that loadInfo fills.
				status.setDescription(rs.getString(index++));
				status.setSystemUserID(rs.getLong(index++));
				status.setTimestamp(rs.getTimestamp(index));
				statusList.add(status);
			}
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return statusList;
	}

}
