/*
 * Maps PLANTDEPARTMENT rows to PlantDepartment objects and back, and picks a plant's default
 * department. Reads select the column list of getSQLSelectAll and pass the row to readRow from
 * index 2 on; writes go through createOrStore, binding in the order of the insert and update texts
 * built below. Statements run on Transaction.getConnection, and query failures go to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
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

@Repository
public class PDPlantDepartment extends PersistenceDelegate<PlantDepartment> {

	/**
	 * Fills the inherited statement fields once per instance from the private builders below.
	 */
	public PDPlantDepartment() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<PlantDepartment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantDepartment> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// The where clause and its bind values are added only when getSQLWhere yields text;
			// with null every department is returned, ordered by code.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<PlantDepartment>();
			while (rs.next()) {
				PlantDepartment plantDepartment = new PlantDepartment(rs.getLong(1));
				readRow(rs, plantDepartment, 2);
				al.add(plantDepartment);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, al is returned as it stands: null when the
			// failure came before the list was created.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantDepartment plantDepartment) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, plantDepartment.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403, the code
			// createOrStore also uses for an update that matches nothing.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, plantDepartment, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, PlantDepartment plantDepartment, int index) throws SQLException {
		plantDepartment.setCode(rs.getString(index++));
		plantDepartment.setDescription(rs.getString(index++));
		// getLong gives 0 for NULL, so wasNull right after the read keeps a department without a
		// plant at null instead of a Plant with ID 0.
		long plantID = rs.getLong(index++);
		plantDepartment.setPlant(rs.wasNull() ? null : new Plant(plantID));
		plantDepartment.setSystemUserID(rs.getLong(index++));
		plantDepartment.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, PlantDepartment plantDepartment, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On insert the new ID is bound at 1 and CODE through TIMESTAMP at 2 to 6; on update CODE
		// through TIMESTAMP take 1 to 5 and the ID goes to 6.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "PLANTDEPARTMENT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			plantDepartment.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, plantDepartment.getCode());
		stmt.setString(index++, plantDepartment.getDescription());
		if (plantDepartment.getPlant() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, plantDepartment.getPlant().getID());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is the application clock's time at the write, and SYSTEMUSER_ID is the
		// caller's sysUserID.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, plantDepartment.getID());
		int rows = stmt.executeUpdate();
		// Only an update checks the count; zero rows means no department has that ID.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, PlantDepartment po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PlantDepartment po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select PLANTDEPARTMENT_ID, CODE, DESCRIPTION, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP from PLANTDEPARTMENT";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where PLANTDEPARTMENT_ID = ?";
	}

	private static String getSQLInsert() {
		// getParams gets 6, one per listed column; this count and the binds in createOrStore must
		// follow any change to the column list.
		return "insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, CODE, DESCRIPTION, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
	}

	private static String getSQLUpdate() {
		return "update PLANTDEPARTMENT set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTDEPARTMENT_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from PLANTDEPARTMENT where PLANTDEPARTMENT_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from PLANTDEPARTMENT where PLANTDEPARTMENT_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case; "plant" and the raw column name PLANT_ID both map to PLANT_ID,
		// and any other name throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "PLANTDEPARTMENT_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("description"))
			return "DESCRIPTION";
		else if (property.equalsIgnoreCase("plant"))
			return "PLANT_ID";
		else if (property.equalsIgnoreCase("PLANT_ID"))
			return "PLANT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The plant's default plant department (the one flagged ISDEFAULT, else the one with the lowest
	 * code); null when the plant has none.
	 */
	public PlantDepartment getDefaultPlantDepartment(long plantID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// ISDEFAULT sorts only in the order by and is not read; 'Y' ranks 0 and anything else,
			// NULL included, ranks 1. With A unflagged and B flagged, B comes first; with none
			// flagged, A wins by code.
			stmt = con.prepareStatement(getSQLSelectAll() + " where PLANT_ID = ? order by case when ISDEFAULT = 'Y' then 0 else 1 end, CODE");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				PlantDepartment plantDepartment = new PlantDepartment(rs.getLong(1));
				readRow(rs, plantDepartment, 2);
				return plantDepartment;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
