/*
 * Reads and writes mail settings in EMAILSETTING, one row per plant and document type with an
 * optional business unit. create and store share createOrStore, which binds the ID first on insert
 * and last on update. fill reads a row by position after the ID, so SELECT and fill must keep the
 * same column order. A NULL BUSINESSUNIT_ID maps to a null business unit both ways.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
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

/**
 * The mail settings per plant and document type (table EMAILSETTING), optionally for one business
 * unit. Criteria may use the column names and the property documentType.
 */
@Repository
public class PDEmailSetting extends PersistenceDelegate<EmailSetting> {

	/**
	 * fill reads these columns by position: 2 plant through 11 timestamp.
	 */
	private static final String SELECT = "select EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, BUSINESSUNIT_ID, FROMACCOUNT, TOCC, TOBCC, SUBJECT, BODY, "
			+ "SYSTEMUSER_ID, TIMESTAMP from EMAILSETTING ";

	public PDEmailSetting() {
		CREATE = "insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, BUSINESSUNIT_ID, FROMACCOUNT, TOCC, TOBCC, SUBJECT, BODY, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		STORE = "update EMAILSETTING set PLANT_ID = ?, DOCUMENTTYPE = ?, BUSINESSUNIT_ID = ?, FROMACCOUNT = ?, TOCC = ?, TOBCC = ?, SUBJECT = ?, "
				+ "BODY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMAILSETTING_ID = ? ";
		REMOVE = "delete from EMAILSETTING where EMAILSETTING_ID = ? ";
		LOAD = SELECT + " where EMAILSETTING_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMAILSETTING where EMAILSETTING_ID = ? for update ";
	}

	@Override
	public ArrayList<EmailSetting> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmailSetting> al = null;
		try {
			// The "0=0" lets optional criteria be appended with "and".
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by EMAILSETTING_ID ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				EmailSetting emailSetting = new EmailSetting(rs.getLong(1));
				fill(rs, emailSetting);
				al.add(emailSetting);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Reads the columns after EMAILSETTING_ID of SELECT; plant and business unit get their IDs.
	 */
	private static void fill(ResultSet rs, EmailSetting emailSetting) throws SQLException {
		// Position 1 is the ID, which the caller has already set.
		int index = 2;
		emailSetting.setPlant(new Plant(rs.getLong(index++)));
		emailSetting.setDocumentType(rs.getLong(index++));
		long id = rs.getLong(index++);
		// wasNull right after getLong gives a NULL business unit as null instead of a BusinessUnit
		// with ID 0.
		emailSetting.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		emailSetting.setFromAccount(rs.getString(index++));
		emailSetting.setToCC(rs.getString(index++));
		emailSetting.setToBCC(rs.getString(index++));
		emailSetting.setSubject(rs.getString(index++));
		emailSetting.setBody(rs.getString(index++));
		emailSetting.setSystemUserID(rs.getLong(index++));
		emailSetting.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmailSetting emailSetting) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, emailSetting.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, emailSetting);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Insert binds ID, plant through body, user and timestamp at 1 to 11. Update binds plant
	 * through timestamp at 1 to 10 and the ID at 11. It returns the new ID, or 0 for a store.
	 */
	private long createOrStore(PreparedStatement stmt, EmailSetting emailSetting, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "EMAILSETTING");
			} catch (Exception ex) {
				// A failure to draw the ID becomes an SQLException with the resource-bundle
				// message and the cause.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			emailSetting.setID(id);
			stmt.setLong(index++, id);
		}
		// The plant must be set; a null plant throws NullPointerException.
		stmt.setLong(index++, emailSetting.getPlant().getID());
		stmt.setLong(index++, emailSetting.getDocumentType());
		// Without a business unit the column is written as NULL.
		if (emailSetting.getBusinessUnit() != null)
			stmt.setLong(index++, emailSetting.getBusinessUnit().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setString(index++, emailSetting.getFromAccount());
		stmt.setString(index++, emailSetting.getToCC());
		stmt.setString(index++, emailSetting.getToBCC());
		stmt.setString(index++, emailSetting.getSubject());
		stmt.setString(index++, emailSetting.getBody());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is the current time on both insert and update.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, emailSetting.getID());
		int rows = stmt.executeUpdate();
		// Only the update checks the row count; 0 rows means the setting no longer exists.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, EmailSetting po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, EmailSetting po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
