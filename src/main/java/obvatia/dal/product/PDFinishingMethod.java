/*
 * Stores finishing methods in FINISHINGMETHOD and their translated descriptions through a
 * DescriptionObjectPDHelper bound to FINISHINGMETHOD_DESC. The constructor fills the inherited
 * statements from the static SQL builders, and one createOrStore serves both insert and update so
 * the two bind orders stay in step with those statements. After a create or store, the
 * descriptions are written under the object's ID, and loadDetails reads them back.
 * getFinishingMethodIdByDescription finds a method's ID from its description text in the web
 * user's languages.
 */
package obvatia.dal.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.applicationaccess.abswebportal.WebLanguagesDTO;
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
public class PDFinishingMethod extends PersistenceDelegate<FinishingMethod> {

	public PDFinishingMethod() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		// LOCK_AND_GET_UPD_INFO selects the audit columns with for update, which holds a row lock
		// until the transaction ends.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<FinishingMethod> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is created only after the query has run, so if a failure comes earlier and
		// ExceptionHandlerServer.handle returns, the result is null, not an empty list.
		ArrayList<FinishingMethod> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Rows come back ordered by CODE, not by ID.
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<FinishingMethod>();
			while (rs.next()) {
				FinishingMethod finishingMethod = new FinishingMethod(rs.getLong(1));
				// Column 1, the ID, went to the constructor, so reading starts at 2.
				readRow(rs, finishingMethod, 2);
				al.add(finishingMethod);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FinishingMethod finishingMethod) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, finishingMethod.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, finishingMethod, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, FinishingMethod finishingMethod, int index) throws SQLException {
		finishingMethod.setCode(rs.getString(index++));
		// getInt gives 0 when PRICEFACTOR is NULL.
		finishingMethod.setPriceFactor(rs.getInt(index++));
		finishingMethod.setActive("Y".equals(rs.getString(index++)));
		finishingMethod.setSystemUserID(rs.getLong(index++));
		finishingMethod.setTimestamp(rs.getTimestamp(index++));
		// From index 2 the five reads cover columns 2 to 6, and 7 is returned.
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, FinishingMethod finishingMethod, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On insert the ID takes placeholder 1, which moves the data columns to CODE 2,
		// PRICEFACTOR 3, ACTIVE 4, SYSTEMUSER_ID 5, TIMESTAMP 6.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "FINISHINGMETHOD");
			} catch (Exception ex) {
				// A failure to get the next ID is rethrown as an SQLException with a message from
				// the resource bundle and the cause attached.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The ID goes on the object before the insert runs, so actionsAfterCreatePO can store
			// descriptions under it; it stays set even if the insert fails.
			finishingMethod.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, finishingMethod.getCode());
		stmt.setInt(index++, finishingMethod.getPriceFactor());
		stmt.setString(index++, finishingMethod.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// On update the data columns take placeholders 1 to 5 and the ID takes 6, the where clause
		// of the update statement.
		if (!createOperation)
			stmt.setLong(index, finishingMethod.getID());
		int rows = stmt.executeUpdate();
		// Only an update that matched no row fails; the row count of an insert is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// Returns 0 on update, since no ID was generated.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, FinishingMethod po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, FinishingMethod po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select FINISHINGMETHOD_ID, CODE, PRICEFACTOR, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from FINISHINGMETHOD";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where FINISHINGMETHOD_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, PRICEFACTOR, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
	}

	private static String getSQLUpdate() {
		return "update FINISHINGMETHOD set CODE = ?, PRICEFACTOR = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINISHINGMETHOD_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from FINISHINGMETHOD where FINISHINGMETHOD_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names match regardless of case; an unknown property throws.
		if (property.equalsIgnoreCase("ID"))
			return "FINISHINGMETHOD_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("priceFactor"))
			return "PRICEFACTOR";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Autowired
	private DescriptionObjectPDHelper pdDescriptionObject;

	@PostConstruct
	public void postConstruct() {
		// @PostConstruct runs after field injection, so the helper is only usable from here on,
		// not in the constructor.
		pdDescriptionObject.initialize("FINISHINGMETHOD_DESC");
	}

	@Override
	public void loadDetails(FinishingMethod finishingMethod) throws ServerArchipelException {
		try {
			// Replaces the object's descriptions with those stored under its ID.
			finishingMethod.setAllDescriptions(pdDescriptionObject.loadDescriptions(finishingMethod.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterCreatePO(FinishingMethod finishingMethod) throws ServerArchipelException {
		try {
			// Writes all of the object's descriptions under its ID, with the acting user; store
			// does the same after an update.
			pdDescriptionObject.storeDescriptions(finishingMethod.getID(), getSysUserID(), finishingMethod.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterStorePO(FinishingMethod finishingMethod) throws ServerArchipelException {
		try {
			pdDescriptionObject.storeDescriptions(finishingMethod.getID(), getSysUserID(), finishingMethod.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * The ID of the finishing method whose description, in the web user's language or else the
	 * plant's, is the given text; -1 when there is none.
	 */
	public long getFinishingMethodIdByDescription(String description, WebLanguagesDTO languages) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The description subselect holds two placeholders, so the text compared against it is
			// bound third.
			stmt = con.prepareStatement("select FINISHINGMETHOD_ID from FINISHINGMETHOD where "
					+ getCFsDescriptionSubSelectForWeb("FINISHINGMETHOD.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " = ? order by CODE");
			// Position 1 takes the web user's language and position 2 the plant's language.
			stmt.setLong(1, languages.getWebUserLanguageID());
			stmt.setLong(2, languages.getWebUserPlantLanguageID());
			stmt.setString(3, description);
			rs = stmt.executeQuery();
			// When several methods share the description, the one with the lowest CODE is
			// returned.
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// -1 means no match, or that an exception was passed to handle and handle returned.
		return -1;
	}
}
