/*
 * Reads and writes contact resolutions in CONTACTRESOLUTION, and their descriptions through a
 * DescriptionObjectPDHelper bound to CONTACTRESOLUTION_DESC. fill reads one row and then loads
 * that resolution's descriptions, so getCollection makes one extra description load per
 * resolution. create and store share createOrStore, which writes the row first and then the
 * descriptions. The default flag is stored as "Y" or "N".
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactResolution;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The resolutions of contacts (CONTACTRESOLUTION, descriptions in CONTACTRESOLUTION_DESC).
 */
@Repository
public class PDContactResolution extends PersistenceDelegate<ContactResolution> {

	/**
	 * fill reads by position: 2 CODE, 3 DEFAULTRESOLUTION, 4 SYSTEMUSER_ID, 5 TIMESTAMP.
	 */
	private static final String SELECT = "select CONTACTRESOLUTION_ID, CODE, DEFAULTRESOLUTION, SYSTEMUSER_ID, TIMESTAMP from CONTACTRESOLUTION ";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDContactResolution(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// CREATE takes the ID at position 1 and STORE takes it at position 5; createOrStore
		// follows both layouts.
		CREATE = "insert into CONTACTRESOLUTION (CONTACTRESOLUTION_ID, CODE, DEFAULTRESOLUTION, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update CONTACTRESOLUTION set CODE = ?, DEFAULTRESOLUTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTRESOLUTION_ID = ? ";
		REMOVE = "delete from CONTACTRESOLUTION where CONTACTRESOLUTION_ID = ? ";
		LOAD = SELECT + " where CONTACTRESOLUTION_ID = ? ";
	}

	@PostConstruct
	public void postConstruct() {
		// Spring runs this after injection, so the helper knows its description table before any
		// description is loaded or stored.
		pdDescr.initialize("CONTACTRESOLUTION_DESC");
	}

	@Override
	public ArrayList<ContactResolution> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContactResolution> al = null;
		try {
			// The "0=0" lets optional criteria be appended with "and" without checking whether a
			// where clause already exists.
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by CODE ");
			// Values are bound only when the criteria produced a where clause.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				ContactResolution contactResolution = new ContactResolution(rs.getLong(1));
				fill(rs, contactResolution);
				al.add(contactResolution);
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
		// Only CODE and DEFAULTRESOLUTION map to columns; any other property gives null.
		if (property.equals("CODE"))
			return "CODE";
		if (property.equals("DEFAULTRESOLUTION"))
			return "DEFAULTRESOLUTION";
		return null;
	}

	private void fill(ResultSet rs, ContactResolution contactResolution) throws SQLException {
		contactResolution.setCode(rs.getString(2));
		// Anything but "Y", including NULL, reads as not default.
		contactResolution.setDefaultResolution("Y".equals(rs.getString(3)));
		contactResolution.setSystemUserID(rs.getLong(4));
		contactResolution.setTimestamp(rs.getTimestamp(5));
		// Each row read here costs one more query for its descriptions.
		contactResolution.setAllDescriptions(pdDescr.loadDescriptions(contactResolution.getID()));
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ContactResolution contactResolution) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, contactResolution.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, contactResolution);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Shared by create and store. Insert binds ID, code, flag, user and timestamp at positions 1
	 * to 5. Update binds code to timestamp at 1 to 4 and the ID at 5. It returns the new ID, or 0
	 * for a store.
	 */
	private long createOrStore(PreparedStatement stmt, ContactResolution contactResolution, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CONTACTRESOLUTION");
			contactResolution.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, contactResolution.getCode());
		stmt.setString(index++, contactResolution.isDefaultResolution() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, contactResolution.getID());
		int rows = stmt.executeUpdate();
		// Only the update checks the row count; 0 rows means the resolution is gone.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// Descriptions are written after the row, under the resolution's ID, which for a create
		// was set on the object above.
		pdDescr.storeDescriptions(contactResolution.getID(), sysUserID, contactResolution.getAllDescriptions());
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, ContactResolution po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, ContactResolution po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The default resolution, or null when none is set as default.
	 */
	public ContactResolution getDefaultContactResolution() throws ServerArchipelException {
		// When several resolutions are marked default, the one with the lowest CODE wins.
		Object id = selectOneColumnGeneric("select CONTACTRESOLUTION_ID from CONTACTRESOLUTION where DEFAULTRESOLUTION = 'Y' order by CODE fetch first 1 rows only");
		if (id == null) {
			return null;
		}
		// The generic select returns an Object, so the ID is converted through Number whatever
		// numeric type the driver gives.
		ContactResolution contactResolution = new ContactResolution(((Number) id).longValue());
		// Fills code, flag and descriptions, just as a row from getCollection is filled.
		loadInfo(contactResolution);
		return contactResolution;
	}
}
