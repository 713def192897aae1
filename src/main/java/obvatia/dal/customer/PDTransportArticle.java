/*
 * Persists transport articles, a code and a default flag, in TRANSPORTARTICLE, and their
 * descriptions through a DescriptionObjectPDHelper set up for TRANSPORTARTICLE_DESC. The
 * constructor fills the SQL fields from the static builders. create and store both go through
 * createOrStore, whose binding order must follow getSQLInsert and getSQLUpdate; after either, the
 * actionsAfter methods write the descriptions. Lists and single loads share readRow for the
 * columns after the ID. getDefaultTransportArticle fetches the default article with its
 * description in the session language in one query.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import jakarta.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDTransportArticle extends PersistenceDelegate<TransportArticle> {

	public PDTransportArticle() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		// The lock statement selects the row for update, reading only its user and timestamp.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<TransportArticle> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TransportArticle> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// getSQLWhere may return null, meaning no criteria; then no where clause is added and
			// no variables are bound.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query has run, so a failure before that leaves it
			// null.
			al = new ArrayList<TransportArticle>();
			while (rs.next()) {
				// Column 1 is the ID given to the constructor; readRow picks up from column 2.
				TransportArticle transportArticle = new TransportArticle(rs.getLong(1));
				readRow(rs, transportArticle, 2);
				al.add(transportArticle);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TransportArticle transportArticle) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, transportArticle.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// The ID already on the object is kept; readRow starts at column 2.
			readRow(rs, transportArticle, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, TransportArticle transportArticle, int index) throws SQLException {
		transportArticle.setCode(rs.getString(index++));
		transportArticle.setDefault("Y".equals(rs.getString(index++)));
		transportArticle.setSystemUserID(rs.getLong(index++));
		transportArticle.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, TransportArticle transportArticle, long sysUserID, boolean createOperation) throws SQLException {
		// The insert binds ID, CODE, ISDEFAULT, SYSTEMUSER_ID and TIMESTAMP at 1 to 5. The update
		// binds the same four values at 1 to 4 and the ID at 5, so one sequence of binds serves
		// both statements.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// A failure to draw the next ID is wrapped in an SQLException with the resource
				// bundle message.
				id = getTableNextID(Transaction.getConnection(), "TRANSPORTARTICLE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The ID is put on the object before the insert runs, so it is set even if the insert
			// then fails.
			transportArticle.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, transportArticle.getCode());
		stmt.setString(index++, transportArticle.isDefault() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, transportArticle.getID());
		int rows = stmt.executeUpdate();
		// Only an update of zero rows is an error; the row count of the insert is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, TransportArticle po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, TransportArticle po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select TRANSPORTARTICLE_ID, CODE, ISDEFAULT, SYSTEMUSER_ID, TIMESTAMP from TRANSPORTARTICLE";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where TRANSPORTARTICLE_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, ISDEFAULT, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
	}

	private static String getSQLUpdate() {
		return "update TRANSPORTARTICLE set CODE = ?, ISDEFAULT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TRANSPORTARTICLE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from TRANSPORTARTICLE where TRANSPORTARTICLE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from TRANSPORTARTICLE where TRANSPORTARTICLE_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Properties match case-insensitively. Both default and ISDEFAULT map to ISDEFAULT, and
		// any other name throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "TRANSPORTARTICLE_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("default"))
			return "ISDEFAULT";
		else if (property.equalsIgnoreCase("ISDEFAULT"))
			return "ISDEFAULT";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Reads and writes the translated descriptions; it works on TRANSPORTARTICLE_DESC once
	 * postConstruct has called initialize.
	 */
	@Autowired
	private DescriptionObjectPDHelper pdDescriptionObject;

	@PostConstruct
	public void postConstruct() {
		pdDescriptionObject.initialize("TRANSPORTARTICLE_DESC");
	}

	@Override
	public void loadDetails(TransportArticle transportArticle) throws ServerArchipelException {
		try {
			transportArticle.setAllDescriptions(pdDescriptionObject.loadDescriptions(transportArticle.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterCreatePO(TransportArticle transportArticle) throws ServerArchipelException {
		try {
			// Descriptions are written after the article row, with the session's system user.
			// createOrStore has already put the new ID on the object, so getID is valid here.
			pdDescriptionObject.storeDescriptions(transportArticle.getID(), getSysUserID(), transportArticle.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterStorePO(TransportArticle transportArticle) throws ServerArchipelException {
		try {
			pdDescriptionObject.storeDescriptions(transportArticle.getID(), getSysUserID(), transportArticle.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * The transport article marked as default (the lowest code when several are), with its
	 * description in the session language; null when there is none.
	 */
	public PersistentObject getDefaultTransportArticle() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The only placeholder in the statement is in the description subselect, so parameter
			// 1 is the session language ID.
			stmt = con.prepareStatement("select TRANSPORTARTICLE_ID, CODE, "
					+ getCFsDescriptionSubSelect("TRANSPORTARTICLE.TRANSPORTARTICLE_ID", "TRANSPORTARTICLE")
					+ " from TRANSPORTARTICLE where ISDEFAULT = 'Y' order by CODE");
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			rs = stmt.executeQuery();
			// Only the first row is used: when several articles are default, the lowest code wins.
			if (rs.next()) {
				TransportArticle transportArticle = new TransportArticle(rs.getLong(1));
				transportArticle.setCode(rs.getString(2));
				transportArticle.setDescriptionUserLang(rs.getString(3));
				transportArticle.setDefault(true);
				// The description read in the session language is also added as a description for
				// that language.
				transportArticle.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(3)));
				return transportArticle;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
