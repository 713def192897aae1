package obvatia.dal;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Reads and writes the per-language descriptions of one kind of object, kept in a table
 * &lt;TABLE&gt;_DESC (key column, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP). Each delegate
 * gets its own instance and names the table with initialize.
 */
@Repository
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class DescriptionObjectPDHelper {

	private String descTableName;
	private String keyColumnName;

	/**
	 * Names the description table, e.g. "CONTACTCATEGORY_DESC".
	 */
	public void initialize(String descTableName) {
		// Upper case for the exact-name metadata lookup in getKeyColumnName; the cached key column
		// is cleared so it is looked up again for this table.
		this.descTableName = descTableName.toUpperCase();
		this.keyColumnName = null;
	}

	/**
	 * All descriptions of the object, one per language.
	 */
	public ArrayList<DescriptionObject> loadDescriptions(long id) throws SQLException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DescriptionObject> descriptions = new ArrayList<>();
		try {
			// Left join: a description whose language has no LANGUAGES row is still returned, with
			// a null code.
			stmt = con.prepareStatement("select D.LANGUAGE_ID, L.CODE, D.DESCRIPTION from " + descTableName + " D "
					+ " left join LANGUAGES L on L.LANGUAGE_ID = D.LANGUAGE_ID where D." + getKeyColumnName(con) + " = ? order by D.LANGUAGE_ID");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Language language = new Language(rs.getLong(1));
				language.setCode(rs.getString(2));
				// Flag ' ': loaded descriptions start as unchanged.
				descriptions.add(new DescriptionObject(' ', language, rs.getString(3)));
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return descriptions;
	}

	/**
	 * Saves the descriptions of the object: those flagged 'D' are deleted, every other one is
	 * updated for its language or inserted when the language has none yet.
	 */
	public void storeDescriptions(long id, long sysUserID, List<DescriptionObject> descriptions) throws SQLException {
		// A null list changes nothing; descriptions left out of the list are never deleted, only
		// those flagged 'D'.
		if (descriptions == null) {
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmtDelete = null;
		PreparedStatement stmtUpdate = null;
		PreparedStatement stmtInsert = null;
		try {
			String key = getKeyColumnName(con);
			stmtDelete = con.prepareStatement("delete from " + descTableName + " where " + key + " = ? and LANGUAGE_ID = ?");
			stmtUpdate = con.prepareStatement("update " + descTableName + " set DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ " where " + key + " = ? and LANGUAGE_ID = ?");
			stmtInsert = con.prepareStatement("insert into " + descTableName + " (" + key
					+ ", LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)");
			for (DescriptionObject description : descriptions) {
				// Skipped: without a language there is no row to match.
				if (description == null || description.getLanguage() == null) {
					continue;
				}
				long languageID = description.getLanguage().getID();
				if (description.getDbFlag() == 'D') {
					stmtDelete.setLong(1, id);
					stmtDelete.setLong(2, languageID);
					stmtDelete.executeUpdate();
					continue;
				}
				// One timestamp serves both the update and its insert fallback.
				Timestamp now = Timestamp.valueOf(LocalDateTime.now());
				stmtUpdate.setString(1, description.getDescription());
				stmtUpdate.setLong(2, sysUserID);
				stmtUpdate.setTimestamp(3, now);
				stmtUpdate.setLong(4, id);
				stmtUpdate.setLong(5, languageID);
				// No row updated means the language has none yet, so it is inserted.
				if (stmtUpdate.executeUpdate() == 0) {
					stmtInsert.setLong(1, id);
					stmtInsert.setLong(2, languageID);
					stmtInsert.setString(3, description.getDescription());
					stmtInsert.setLong(4, sysUserID);
					stmtInsert.setTimestamp(5, now);
					stmtInsert.executeUpdate();
				}
			}
		} finally {
			DbUtils.close(stmtDelete);
			DbUtils.close(stmtUpdate);
			DbUtils.close(stmtInsert);
		}
	}

	/**
	 * As above, as the session's system user.
	 */
	public void storeDescriptions(long id, List<DescriptionObject> descriptions) throws SQLException {
		storeDescriptions(id, ServerSessionMgr.getCurrentSysUserID(), descriptions);
	}

	/**
	 * The description of object id of table tableName (read from tableName_DESC) in the language,
	 * or null.
	 */
	public static String getDescription(String tableName, long id, long languageID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String table = tableName.toUpperCase();
			// The key column is always tableName + "_ID" here, e.g. CONTACTCATEGORY_ID;
			// getKeyColumnName is not used.
			stmt = con.prepareStatement("select DESCRIPTION from " + table + "_DESC where " + table + "_ID = ? and LANGUAGE_ID = ?");
			stmt.setLong(1, id);
			stmt.setLong(2, languageID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The column that holds the object's ID: &lt;TABLE&gt;_ID when the description table has it
	 * (CONTACTCATEGORY_DESC: CONTACTCATEGORY_ID), otherwise its ID column other than LANGUAGE_ID
	 * and SYSTEMUSER_ID (CONTACTCATEGORYRATEXT_DESC: CONTACTCATEGORY_ID).
	 */
	private String getKeyColumnName(Connection con) throws SQLException {
		if (keyColumnName != null) {
			return keyColumnName;
		}
		// E.g. CONTACTCATEGORY_DESC gives CONTACTCATEGORY_ID; a name without _DESC just gets _ID
		// appended.
		String preferred = descTableName.endsWith("_DESC")
				? descTableName.substring(0, descTableName.length() - "_DESC".length()) + "_ID" : descTableName + "_ID";
		String found = null;
		DatabaseMetaData md = con.getMetaData();
		try (ResultSet rs = md.getColumns(null, null, descTableName, null)) {
			while (rs.next()) {
				// Upper case so the comparisons do not depend on how the driver reports the name.
				String column = rs.getString("COLUMN_NAME").toUpperCase();
				// An exact match wins at once; otherwise the first other _ID column is kept, and
				// later ones do not replace it.
				if (column.equals(preferred)) {
					found = column;
					break;
				}
				if (found == null && column.endsWith("_ID") && !column.equals("LANGUAGE_ID") && !column.equals("SYSTEMUSER_ID")) {
					found = column;
				}
			}
		}
		// With no candidate (e.g. no columns found) the preferred name is used; the result is
		// cached until initialize.
		keyColumnName = found != null ? found : preferred;
		return keyColumnName;
	}
}
