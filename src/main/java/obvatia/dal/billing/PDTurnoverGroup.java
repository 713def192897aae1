/*
 * Maps TURNOVERGROUP rows to TurnoverGroup objects and back, carrying the optional sales journal
 * group and tax group as objects holding only their ID. It also reads the turnover groups set on
 * invoice line types, subtypes and products. The constructor puts the SQL texts into fields
 * inherited from PersistenceDelegate; create, store and loadInfo only bind parameters on a
 * statement they are given, so placeholder order and binding order must match. Each full row read
 * or write also loads or stores its descriptions through the helper bound to TURNOVERGROUP_DESC.
 * The lookups use the transaction's connection directly and return ID-and-code objects or plain
 * codes.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.billing.TaxGroup;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Persistence of turnover groups (TURNOVERGROUP), their descriptions, and the turnover groups set per invoice line type, subtype and product.
 */
@Repository
public class PDTurnoverGroup extends PersistenceDelegate<TurnoverGroup> {

	/**
	 * Description helper bound to TURNOVERGROUP_DESC, keyed by the turnover group ID.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	public PDTurnoverGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// Must run before any load or store uses the helper.
		this.pdDescriptionObject.initialize("TURNOVERGROUP_DESC");
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<TurnoverGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TurnoverGroup> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				// Columns follow getSQLSelectAll: ID, CODE, LEGACYCODE, ACTIVE,
				// SALESJOURNALGROUP_ID, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP; index ends at 8.
				int index = 1;
				TurnoverGroup turnoverGroup = new TurnoverGroup(rs.getLong(index++));
				turnoverGroup.setCode(rs.getString(index++));
				turnoverGroup.setLegacyCode(rs.getString(index++));
				turnoverGroup.setActive("Y".equals(rs.getString(index++)));
				// getLong gives 0 for SQL NULL, so wasNull must be checked right after this read
				// to tell a missing reference, which becomes null, from a stored ID.
				long salesJournalGroupID = rs.getLong(index++);
				turnoverGroup.setSalesJournalGroup(rs.wasNull() ? null : new SalesJournalGroup(salesJournalGroupID));
				long taxGroupID = rs.getLong(index++);
				turnoverGroup.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
				turnoverGroup.setSystemUserID(rs.getLong(index++));
				turnoverGroup.setTimestamp(rs.getTimestamp(index));
				turnoverGroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(turnoverGroup.getID()));
				al.add(turnoverGroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TurnoverGroup turnoverGroup) throws Exception {
		// index is parameter 1 for the ID, then columns 2 to 8, skipping column 1 since the ID is
		// already on the object.
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index++, turnoverGroup.getID());
			rs = stmt.executeQuery();
			// No row for the ID is raised as SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			turnoverGroup.setCode(rs.getString(index++));
			turnoverGroup.setLegacyCode(rs.getString(index++));
			turnoverGroup.setActive("Y".equals(rs.getString(index++)));
			long salesJournalGroupID = rs.getLong(index++);
			turnoverGroup.setSalesJournalGroup(rs.wasNull() ? null : new SalesJournalGroup(salesJournalGroupID));
			long taxGroupID = rs.getLong(index++);
			turnoverGroup.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
			turnoverGroup.setSystemUserID(rs.getLong(index++));
			turnoverGroup.setTimestamp(rs.getTimestamp(index));
			turnoverGroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(turnoverGroup.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, TurnoverGroup turnoverGroup, long sysUserID, boolean createOperation) throws SQLException {
		// Insert binds eight parameters, ID first; update binds the same seven columns as 1 to 7
		// and the ID as 8 for the where clause.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "TURNOVERGROUP");
			} catch (Exception ex) {
				// Rethrown before any parameter is bound, so no row is written.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			turnoverGroup.setID(id);
			stmt.setLong(index++, turnoverGroup.getID());
		}
		stmt.setString(index++, turnoverGroup.getCode());
		stmt.setString(index++, turnoverGroup.getLegacyCode());
		stmt.setString(index++, turnoverGroup.isActive() ? "Y" : "N");
		// A missing reference or one with ID 0 or less is written as SQL NULL, which a later read
		// turns back into null.
		if (turnoverGroup.getSalesJournalGroup() == null || turnoverGroup.getSalesJournalGroup().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, turnoverGroup.getSalesJournalGroup().getID());
		}
		if (turnoverGroup.getTaxGroup() == null || turnoverGroup.getTaxGroup().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, turnoverGroup.getTaxGroup().getID());
		}
		stmt.setLong(index++, sysUserID);
		// The application's local clock, not the database's.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, turnoverGroup.getID());
		}
		int rows = stmt.executeUpdate();
		// Only an update is checked for a missing row.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// Uses the ID set above on insert, so descriptions follow the new row.
		pdDescriptionObject.storeDescriptions(turnoverGroup.getID(), sysUserID, turnoverGroup.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, TurnoverGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, TurnoverGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		// "where 0=0" lets getCollection append criteria with " and ".
		return "select TURNOVERGROUP_ID, CODE, LEGACYCODE, ACTIVE, SALESJOURNALGROUP_ID, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP from TURNOVERGROUP where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select TURNOVERGROUP_ID, CODE, LEGACYCODE, ACTIVE, SALESJOURNALGROUP_ID, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP from TURNOVERGROUP where TURNOVERGROUP_ID = ?";
	}

	private static String getSQLInsert() {
		// getParams(8) must match the eight listed columns in createOrStore's binding order.
		return "insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, LEGACYCODE, ACTIVE, SALESJOURNALGROUP_ID, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
	}

	private static String getSQLUpdate() {
		return "update TURNOVERGROUP set CODE = ?, LEGACYCODE = ?, ACTIVE = ?, SALESJOURNALGROUP_ID = ?, TAXGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TURNOVERGROUP_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from TURNOVERGROUP where TURNOVERGROUP_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// Locks the row until the current transaction ends.
		return "select SYSTEMUSER_ID, TIMESTAMP from TURNOVERGROUP where TURNOVERGROUP_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Criteria can use id, code, active and legacyCode; the two reference columns are not
		// mapped and throw IllegalArgumentException.
		if (property.equals("id"))
			return "TURNOVERGROUP_ID";
		else if (property.equals("code"))
			return "CODE";
		else if (property.equals("active"))
			return "ACTIVE";
		else if (property.equals("legacyCode"))
			return "LEGACYCODE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The turnover group set for the subtype of the invoice line type, or null.
	 */
	public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(long invoiceLineType, long subtype) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the first matching row is used.
			stmt = con.prepareStatement("select TG.TURNOVERGROUP_ID, TG.CODE from INVOICELINESUBTYPE S, TURNOVERGROUP TG "
					+ " where S.INVOICELINETYPE_ID = ? and S.SUBTYPE = ? and S.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID");
			stmt.setLong(1, invoiceLineType);
			stmt.setLong(2, subtype);
			rs = stmt.executeQuery();
			if (rs.next()) {
				TurnoverGroup turnoverGroup = new TurnoverGroup(rs.getLong(1));
				turnoverGroup.setCode(rs.getString(2));
				return turnoverGroup;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The code of the turnover group set for the invoice line type; "" when there is none.
	 */
	public String getTurnoverGroupCodeForInvoiceLineType(int invoiceLineType) throws ServerArchipelException {
		// Matches on INVOICELINETYPE_ID, not on the TYPE column that
		// getTurnoverGroupPerInvoiceLineType keys by; the int is widened to long for selectCode.
		return selectCode("select TG.CODE from INVOICELINETYPE T, TURNOVERGROUP TG "
				+ " where T.INVOICELINETYPE_ID = ? and T.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID", invoiceLineType);
	}

	/**
	 * The code of the product's rent turnover group; "" when it has none.
	 */
	public String getRentTurnoverGroupCodeForProduct(long productID) throws ServerArchipelException {
		// Joins on the product's RENTTURNOVERGROUP_ID, not on any other turnover column of the
		// product.
		return selectCode("select TG.CODE from PRODUCT P, TURNOVERGROUP TG "
				+ " where P.PRODUCT_ID = ? and P.RENTTURNOVERGROUP_ID = TG.TURNOVERGROUP_ID", productID);
	}

	/**
	 * The turnover group set for each invoice line type, by the type number.
	 */
	public Map<Integer, TurnoverGroup> getTurnoverGroupPerInvoiceLineType() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Integer, TurnoverGroup> result = new HashMap<>();
		try {
			// The key is the TYPE column; with no order by, if two types share a TYPE value the
			// one read last wins. Types without a turnover group are left out by the join.
			stmt = con.prepareStatement("select T.TYPE, TG.TURNOVERGROUP_ID, TG.CODE from INVOICELINETYPE T, TURNOVERGROUP TG "
					+ " where T.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID");
			rs = stmt.executeQuery();
			while (rs.next()) {
				TurnoverGroup turnoverGroup = new TurnoverGroup(rs.getLong(2));
				turnoverGroup.setCode(rs.getString(3));
				result.put(rs.getInt(1), turnoverGroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Binds id as the only parameter and returns the first row's first column; no row and a NULL
	 * code both give "", so callers cannot tell them apart.
	 */
	private String selectCode(String sqlStatement, long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (rs.next() && rs.getString(1) != null) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}
}
