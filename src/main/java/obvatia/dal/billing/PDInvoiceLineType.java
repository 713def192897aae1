/*
 * Persists invoice line types with their descriptions, reads each type's subtypes, and offers two
 * generic helpers for link tables between a parent row and linked objects. Descriptions go through
 * the injected DescriptionObjectPDHelper: each type read loads them, and each insert or update
 * stores them after the main row. The link helpers take their SQL from the caller and expect the
 * column or parameter layout described on each method.
 */
package obvatia.dal.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of invoice line types (INVOICELINETYPE), their subtypes and the link rows other objects keep to them.
 */
@Repository
public class PDInvoiceLineType extends PersistenceDelegate<InvoiceLineType> {

	private final DescriptionObjectPDHelper pdDescriptionObject;

	/**
	 * The helper is given INVOICELINETYPE_DESC before any description is loaded or stored.
	 */
	public PDInvoiceLineType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		this.pdDescriptionObject.initialize("INVOICELINETYPE_DESC");
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<InvoiceLineType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceLineType> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// The base query ends in "where 0=0", so criteria are appended with " and "; without
			// criteria no variables are bound. Rows are sorted by TYPE.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by TYPE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				int index = 1;
				InvoiceLineType invoiceLineType = new InvoiceLineType(rs.getLong(index++));
				invoiceLineType.setType(rs.getInt(index++));
				invoiceLineType.setCode(rs.getString(index++));
				invoiceLineType.setSystemUserID(rs.getLong(index++));
				invoiceLineType.setTimestamp(rs.getTimestamp(index));
				// Descriptions are loaded per row, so each type in the result costs one extra
				// load.
				invoiceLineType.setAllDescriptions(pdDescriptionObject.loadDescriptions(invoiceLineType.getID()));
				al.add(invoiceLineType);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineType invoiceLineType) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// Binding the ID as parameter 1 leaves index at 2, the first column after
			// INVOICELINETYPE_ID.
			stmt.setLong(index++, invoiceLineType.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			invoiceLineType.setType(rs.getInt(index++));
			invoiceLineType.setCode(rs.getString(index++));
			invoiceLineType.setSystemUserID(rs.getLong(index++));
			invoiceLineType.setTimestamp(rs.getTimestamp(index));
			invoiceLineType.setAllDescriptions(pdDescriptionObject.loadDescriptions(invoiceLineType.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, InvoiceLineType invoiceLineType, long sysUserID, boolean createOperation) throws SQLException {
		// Insert binds the ID, TYPE, CODE and the two audit columns (5 parameters); update binds
		// the same data first and the ID last as the WHERE value.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "INVOICELINETYPE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The new ID is put on the object before the descriptions are stored below, which are
			// keyed on it.
			invoiceLineType.setID(id);
			stmt.setLong(index++, invoiceLineType.getID());
		}
		stmt.setInt(index++, invoiceLineType.getType());
		stmt.setString(index++, invoiceLineType.getCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, invoiceLineType.getID());
		}
		int rows = stmt.executeUpdate();
		// An update of a missing ID throws here, before any description is written.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// Runs for both insert and update, always after the main row.
		pdDescriptionObject.storeDescriptions(invoiceLineType.getID(), sysUserID, invoiceLineType.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select INVOICELINETYPE_ID, TYPE, CODE, SYSTEMUSER_ID, TIMESTAMP from INVOICELINETYPE where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select INVOICELINETYPE_ID, TYPE, CODE, SYSTEMUSER_ID, TIMESTAMP from INVOICELINETYPE where INVOICELINETYPE_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, CODE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
	}

	private static String getSQLUpdate() {
		return "update INVOICELINETYPE set TYPE = ?, CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINETYPE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from INVOICELINETYPE where INVOICELINETYPE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from INVOICELINETYPE where INVOICELINETYPE_ID = ? for update";
	}

	/**
	 * Only id, type and code can be used in selection criteria; any other name throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "INVOICELINETYPE_ID";
		else if (property.equals("type"))
			return "TYPE";
		else if (property.equals("code"))
			return "CODE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The subtypes of the invoice line type with the turnover group set for each.
	 */
	public List<InvoiceLineSubType> getInvoiceLineSubtypePerType(long invoiceLineType) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<InvoiceLineSubType> result = new ArrayList<>();
		try {
			// The left join keeps subtypes without a turnover group; the group's code comes along
			// so the group needs no further load.
			stmt = con.prepareStatement("select S.SUBTYPE, S.TURNOVERGROUP_ID, TG.CODE from INVOICELINESUBTYPE S "
					+ " left join TURNOVERGROUP TG on TG.TURNOVERGROUP_ID = S.TURNOVERGROUP_ID "
					+ " where S.INVOICELINETYPE_ID = ? order by S.SUBTYPE");
			stmt.setLong(1, invoiceLineType);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineSubType subType = new InvoiceLineSubType();
				subType.setSubtype(rs.getLong(1));
				long turnoverGroupID = rs.getLong(2);
				// A NULL TURNOVERGROUP_ID leaves the subtype without a turnover group rather than
				// with one of ID 0.
				if (!rs.wasNull()) {
					TurnoverGroup turnoverGroup = new TurnoverGroup(turnoverGroupID);
					turnoverGroup.setCode(rs.getString(3));
					subType.setTurnoverGroup(turnoverGroup);
				}
				result.add(subType);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Never null: empty when the type has no subtypes, or when a failure was handled and the
		// handler returned.
		return result;
	}

	/**
	 * Loads the objects a parent links to through a link table: loadStatement selects the parent
	 * ID, the linked ID, SYSTEMUSER_ID and TIMESTAMP for the parent ID; each row becomes an object
	 * of the named class built from the linked ID.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList loadRelatedChildren(String loadStatement, long parentID, String className) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			// className must name a class with a public constructor taking a long; it is looked up
			// once, before the query runs.
			java.lang.reflect.Constructor<?> constructor = Class.forName(className).getConstructor(long.class);
			stmt = con.prepareStatement(loadStatement);
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 1, the parent ID, is not read; column 2 becomes the object's ID.
				PersistentObject po = (PersistentObject) constructor.newInstance(rs.getLong(2));
				po.setSystemUserID(rs.getLong(3));
				po.setTimestamp(rs.getTimestamp(4));
				// Only line types are loaded in full; objects of other classes keep just ID, user
				// and timestamp.
				if (po instanceof InvoiceLineType) {
					genericLoadInfo(po);
				}
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Saves the link rows of a parent by the flags of the linked objects: 'I' inserts (parent ID,
	 * linked ID, system user, timestamp), 'D' deletes (parent ID, linked ID).
	 */
	@SuppressWarnings("rawtypes")
	public void updateRelatedChildren(String addStatement, String removeStatement, long parentID, List children) throws ServerArchipelException {
		// A null list is a no-op; an empty list prepares both statements but changes nothing.
		if (children == null) {
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmtAdd = null;
		PreparedStatement stmtRemove = null;
		try {
			stmtAdd = con.prepareStatement(addStatement);
			stmtRemove = con.prepareStatement(removeStatement);
			// Entries that are not PersistentObject are skipped; objects that are not IPOChild get
			// a blank flag and, like any flag other than 'I' or 'D', cause no change.
			for (Object child : children) {
				if (!(child instanceof PersistentObject)) {
					continue;
				}
				char flag = child instanceof IPOChild ? ((IPOChild) child).getDbFlag() : ' ';
				long childID = ((PersistentObject) child).getID();
				if (flag == 'I') {
					stmtAdd.setLong(1, parentID);
					stmtAdd.setLong(2, childID);
					// The audit user comes from getSysUserID, not from the child.
					stmtAdd.setLong(3, getSysUserID());
					stmtAdd.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
					stmtAdd.executeUpdate();
				} else if (flag == 'D') {
					stmtRemove.setLong(1, parentID);
					stmtRemove.setLong(2, childID);
					stmtRemove.executeUpdate();
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmtAdd);
			DbUtils.close(stmtRemove);
		}
	}
}
