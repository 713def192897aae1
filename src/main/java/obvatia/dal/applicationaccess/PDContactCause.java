/*
 * Persists contact causes by mapping CONTACTCAUSE rows to ContactCause objects, and keeps their
 * per-language descriptions in CONTACTCAUSE_DESC through a DescriptionObjectPDHelper that is bound
 * to that table after injection. The constructor fills the inherited CREATE, STORE, REMOVE and
 * LOAD statement strings. The overridden create, store and loadInfo bind parameters into those
 * statements, sharing createOrStore and fill. getCollection builds a filtered query from
 * SelectionCriteria, and two further queries serve only causes whose web flag is 'Y'.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import jakarta.annotation.PostConstruct;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The causes of contacts (CONTACTCAUSE, descriptions in CONTACTCAUSE_DESC).
 */
@Repository
public class PDContactCause extends PersistenceDelegate<ContactCause> {

	/**
	 * fill reads columns by position, so this column order must stay in step with indexes 1 to 5
	 * there.
	 */
	private static final String SELECT = "select CONTACTCAUSE_ID, CODE, VISIBLEONWEB, SYSTEMUSER_ID, TIMESTAMP from CONTACTCAUSE ";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDContactCause(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into CONTACTCAUSE (CONTACTCAUSE_ID, CODE, VISIBLEONWEB, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		// The ID comes last here but first in CREATE, which is why createOrStore moves the ID
		// binding according to the operation.
		STORE = "update CONTACTCAUSE set CODE = ?, VISIBLEONWEB = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTCAUSE_ID = ? ";
		REMOVE = "delete from CONTACTCAUSE where CONTACTCAUSE_ID = ? ";
		LOAD = SELECT + " where CONTACTCAUSE_ID = ? ";
	}

	@PostConstruct
	public void postConstruct() {
		// Must run before any fill or storeDescriptions call, because the helper only knows its
		// table after this.
		pdDescr.initialize("CONTACTCAUSE_DESC");
	}

	@Override
	public ArrayList<ContactCause> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContactCause> al = null;
		try {
			// The always-true "0=0" lets an optional filter be appended with " and " whatever it
			// contains.
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by CODE ");
			// Variables are bound only when a filter exists; without one the statement has no
			// placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				ContactCause contactCause = new ContactCause(rs.getLong(1));
				fill(rs, contactCause);
				al.add(contactCause);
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
		// Only these two properties can be filtered on; any other property maps to null.
		if (property.equals("CODE"))
			return "CODE";
		if (property.equals("VISIBLEONWEB"))
			return "VISIBLEONWEB";
		return null;
	}

	private void fill(ResultSet rs, ContactCause contactCause) throws SQLException {
		contactCause.setCode(rs.getString(2));
		// Any stored value other than "Y", including null, reads as not visible.
		contactCause.setVisibleOnWeb("Y".equals(rs.getString(3)));
		contactCause.setSystemUserID(rs.getLong(4));
		contactCause.setTimestamp(rs.getTimestamp(5));
		// Each loaded row triggers a separate description lookup.
		contactCause.setAllDescriptions(pdDescr.loadDescriptions(contactCause.getID()));
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ContactCause contactCause) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, contactCause.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, contactCause);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * On create, the parameters are ID 1, code 2, flag 3, user 4 and timestamp 5. On store, code 1
	 * through timestamp 4, with ID 5 for the where clause. Store returns 0.
	 */
	private long createOrStore(PreparedStatement stmt, ContactCause contactCause, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CONTACTCAUSE");
			contactCause.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, contactCause.getCode());
		stmt.setString(index++, contactCause.isVisibleOnWeb() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The timestamp comes from the server clock at write time, not from the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, contactCause.getID());
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// Descriptions are written after the row, so on create they use the ID just assigned.
		pdDescr.storeDescriptions(contactCause.getID(), sysUserID, contactCause.getAllDescriptions());
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, ContactCause po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, ContactCause po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * True when web users can choose at least one cause.
	 */
	public boolean existsContactCauseVisibleOnWeb() throws ServerArchipelException {
		return selectOneColumnGeneric("select CONTACTCAUSE_ID from CONTACTCAUSE where VISIBLEONWEB = 'Y' fetch first 1 rows only") != null;
	}

	/**
	 * The causes web users can choose, each with its description in the web user's language (else
	 * the language of the user's plant, else any), ordered by that description.
	 */
	public List<ContactCause> getContactCausesForWeb(WEBUser webUser) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ContactCause> result = new ArrayList<>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select CONTACTCAUSE_ID, CODE, DESCRIPTION "
					+ "  from (select CC.CONTACTCAUSE_ID, CC.CODE, CCD.DESCRIPTION, "
					+ "               rank() over (partition by CC.CONTACTCAUSE_ID "
					+ "                            order by case CCD.LANGUAGE_ID when ? then 1 when ? then 2 else 3 end, CCD.LANGUAGE_ID) RANKING "
					+ "          from CONTACTCAUSE CC "
					+ "          left outer join CONTACTCAUSE_DESC CCD on CCD.CONTACTCAUSE_ID = CC.CONTACTCAUSE_ID "
					+ "         where CC.VISIBLEONWEB = 'Y') "
					+ " where RANKING = 1 "
					+ " order by DESCRIPTION, CODE ");
			stmt.setLong(1, webUser.getLanguage().getID());
			stmt.setLong(2, webUser.getPlant().getLanguage().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContactCause contactCause = new ContactCause(rs.getLong(1));
				contactCause.setCode(rs.getString(2));
				contactCause.setVisibleOnWeb(true);
				// The chosen text is filed under the user's language even when it came from the
				// plant's or another language.
				contactCause.setAllDescriptions(webUser.getLanguage(), rs.getString(3));
				result.add(contactCause);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
