/*
 * Maps mobile devices to MOBILEDEVICE rows. getCollection and loadInfo both pass each row to fill,
 * which reads every column after the ID, so SELECT and fill must change together. create and store
 * share createOrStore, which binds values in the column order of CREATE, or of STORE with the ID
 * moved last. Writes record the given system user and the current server time, not the values held
 * in the object.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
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

@Repository
public class PDMobileDevice extends PersistenceDelegate<MobileDevice> {

	/**
	 * The column order here is the read order of fill: ID at 1, TIMESTAMP at 7.
	 */
	private static final String SELECT = "select MOBILEDEVICE_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP "
			+ "  from MOBILEDEVICE ";

	public PDMobileDevice() {
		CREATE = "insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(7) + ")";
		STORE = "update MOBILEDEVICE set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where MOBILEDEVICE_ID = ? ";
		REMOVE = "delete from MOBILEDEVICE where MOBILEDEVICE_ID = ? ";
		LOAD = SELECT + " where MOBILEDEVICE_ID = ? ";
		// Reads the last writer and write time of one row and holds a row lock on it until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MOBILEDEVICE where MOBILEDEVICE_ID = ? for update ";
	}

	/**
	 * The mobile devices matching the criteria, ordered by code.
	 */
	@Override
	public ArrayList<MobileDevice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MobileDevice> al = null;
		try {
			// The always-true 0=0 lets optional criteria be appended with a plain "and".
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE ");
			// Placeholders exist only when the criteria produced a WHERE part, so binding is
			// skipped without one.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				MobileDevice mobileDevice = new MobileDevice(rs.getLong(1));
				fill(rs, mobileDevice);
				al.add(mobileDevice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Reads the columns after MOBILEDEVICE_ID of SELECT; a device without a business unit gets none.
	 */
	private static void fill(ResultSet rs, MobileDevice mobileDevice) throws SQLException {
		int index = 2;
		mobileDevice.setCode(rs.getString(index++));
		mobileDevice.setDescription(rs.getString(index++));
		mobileDevice.setPlant(new Plant(rs.getLong(index++)));
		long id = rs.getLong(index++);
		// getLong returns 0 for a NULL column, so wasNull is what tells a missing business unit
		// apart from ID 0.
		mobileDevice.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		mobileDevice.setSystemUserID(rs.getLong(index++));
		mobileDevice.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MobileDevice mobileDevice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, mobileDevice.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403 rather than
			// leaving the object unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, mobileDevice);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, MobileDevice mobileDevice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// The new ID is drawn on the transaction's connection and set on the object before
				// the insert runs, so the object holds it even if the insert then fails.
				id = getTableNextID(Transaction.getConnection(), "MOBILEDEVICE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			mobileDevice.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, mobileDevice.getCode());
		stmt.setString(index++, mobileDevice.getDescription());
		// getPlant() must not be null; the business unit below is optional and bound as a NUMERIC
		// NULL when absent.
		stmt.setLong(index++, mobileDevice.getPlant().getID());
		if (mobileDevice.getBusinessUnit() != null)
			stmt.setLong(index++, mobileDevice.getBusinessUnit().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setLong(index++, sysUserID);
		// Example: create binds the ID at 1 and this timestamp at 7; store starts at 1 with CODE,
		// so the timestamp lands at 6 and the ID at 7, matching the WHERE of STORE.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, mobileDevice.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row fails with code 1403; the insert's row count is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// Stays 0 on the store path, where store ignores it.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, MobileDevice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, MobileDevice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

}
