/*
 * Stores LICENSE_LANGUAGES rows as Language objects with the usual load, insert, update and
 * collection reads. It also keeps an in-memory map from language code to license-language ID. That
 * map is built from getCollection, refilled when deleteLicenseLanguage runs, and guarded by
 * synchronizing on the map itself. Extra queries check for a code and delete by the code of a row
 * in LANGUAGES.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Language;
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
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * The license languages (LICENSE_LANGUAGES): the languages of the installation, kept in step with
 * LANGUAGES by code.
 */
@Repository
public class PDLicenseLanguage extends PersistenceDelegate<Language> {

	/**
	 * The trailing space allows " where …" to be appended. Both LOAD and getCollection start from
	 * this text.
	 */
	private static final String SELECT = "select LICENSE_LANGUAGE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from LICENSE_LANGUAGES ";

	public PDLicenseLanguage() {
		// Five placeholders on insert with the ID first. The update has five with the ID last.
		CREATE = "insert into LICENSE_LANGUAGES (LICENSE_LANGUAGE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update LICENSE_LANGUAGES set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LICENSE_LANGUAGE_ID = ?";
		REMOVE = "delete from LICENSE_LANGUAGES where LICENSE_LANGUAGE_ID = ?";
		LOAD = SELECT + " where LICENSE_LANGUAGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LICENSE_LANGUAGES where LICENSE_LANGUAGE_ID = ? for update";
	}

	@Override
	public ArrayList<Language> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Created before the query, so after a failure that the handler returns from, the result
		// is an empty or partial list.
		ArrayList<Language> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Ordered by CODE. When the cache is refilled from this list, a later row with the
			// same code overwrites an earlier one.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Language language = new Language(rs.getLong(1));
				readRow(rs, language, 2);
				al.add(language);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, Language language) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, language.getID());
			rs = stmt.executeQuery();
			// No row gives an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, language, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, Language language, int index) throws SQLException {
		language.setCode(rs.getString(index++));
		language.setDescription(rs.getString(index++));
		language.setSystemUserID(rs.getLong(index++));
		language.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Insert positions: ID 1, code 2, description 3, user 4, timestamp 5. The update binds code
	 * through timestamp at 1 to 4 and the ID at 5.
	 */
	private long createOrStore(PreparedStatement stmt, Language language, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "LICENSE_LANGUAGES");
			language.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, language.getCode());
		stmt.setString(index++, language.getDescription());
		stmt.setLong(index++, sysUserID);
		// The current local time is written, not the object's timestamp.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, language.getID());
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, Language po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, Language po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** License language ID by code; filled on first use and by refreshLicenseLanguageCache. */
	private final Map<String, Long> licenseLanguagesIDs = new HashMap<>();

	/**
	 * Whether a license language with the code of the language exists.
	 */
	public boolean existsLicenseLanguage(Language language) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Matches by code only; the ID of the given language plays no part.
			stmt = Transaction.getConnection().prepareStatement("select 1 from LICENSE_LANGUAGES where CODE = ?");
			stmt.setString(1, language.getCode());
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns after a failure.
		return false;
	}

	/**
	 * Deletes the license language with the code of the language with this ID (LANGUAGES).
	 */
	public void deleteLicenseLanguage(long languageID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The code is looked up in LANGUAGES by the given ID. If no language has that ID, the
			// subquery is empty and no row is deleted.
			stmt = Transaction.getConnection().prepareStatement("delete from LICENSE_LANGUAGES where CODE = (select L.CODE from LANGUAGES L where L.LANGUAGE_ID = ?)");
			stmt.setLong(1, languageID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		// Runs after the finally block, so the cache is rebuilt even when the delete failed and
		// the handler returned.
		refreshLicenseLanguageCache();
	}

	/**
	 * The license language IDs by code.
	 */
	public Map<String, Long> getLicenseLanguagesIDs() throws ServerArchipelException {
		synchronized (licenseLanguagesIDs) {
			// An empty map is taken to mean not yet loaded. With an empty table, every call
			// queries again.
			if (licenseLanguagesIDs.isEmpty()) {
				refreshLicenseLanguageCache();
			}
			// Returns the cached map instance itself, so callers see later refreshes and use it
			// outside this lock.
			return licenseLanguagesIDs;
		}
	}

	public void refreshLicenseLanguageCache() throws ServerArchipelException {
		synchronized (licenseLanguagesIDs) {
			// The map is cleared and refilled while holding its own lock, so
			// getLicenseLanguagesIDs never sees it half rebuilt.
			licenseLanguagesIDs.clear();
			for (Language licenseLanguage : getCollection(null)) {
				licenseLanguagesIDs.put(licenseLanguage.getCode(), licenseLanguage.getID());
			}
		}
	}
}
