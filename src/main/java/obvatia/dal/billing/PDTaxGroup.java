/*
 * Maps TAXGROUP rows to TaxGroup objects and back, and answers tax-related lookups used in
 * billing. The constructor puts the SQL texts into the CREATE, STORE, REMOVE, LOAD and
 * LOCK_AND_GET_UPD_INFO fields inherited from PersistenceDelegate. create, store and loadInfo only
 * bind parameters on a statement they are given, so the placeholder order of those texts and the
 * binding order here must stay in step. Every full read or write of a row also reads or writes its
 * descriptions through the helper bound to TAXGROUP_DESC. The lookup methods run their own
 * statements on the transaction's connection and return partly filled objects.
 */
package obvatia.dal.billing;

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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Persistence of tax groups (TAXGROUP), their descriptions, and the turnover groups and invoice line subtypes tied to them.
 */
@Repository
public class PDTaxGroup extends PersistenceDelegate<TaxGroup> {

	/**
	 * Description helper bound to TAXGROUP_DESC; getCollection, loadInfo and createOrStore all go
	 * through it, keyed by the tax group ID.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	public PDTaxGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// Binds the helper to its description table before any load or store can use it.
		this.pdDescriptionObject.initialize("TAXGROUP_DESC");
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<TaxGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TaxGroup> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// A null criteria object, or one that yields no where clause, means no filter and no
			// bound parameters.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				// Columns are read in getSQLSelectAll's order: ID, CODE, ACTIVE, SYSTEMUSER_ID,
				// TIMESTAMP, so index ends at 5 for the timestamp.
				int index = 1;
				TaxGroup taxGroup = new TaxGroup(rs.getLong(index++));
				taxGroup.setCode(rs.getString(index++));
				// Any ACTIVE value other than "Y", null included, reads as inactive.
				taxGroup.setActive("Y".equals(rs.getString(index++)));
				taxGroup.setSystemUserID(rs.getLong(index++));
				taxGroup.setTimestamp(rs.getTimestamp(index));
				// One extra description query per row.
				taxGroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(taxGroup.getID()));
				al.add(taxGroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TaxGroup taxGroup) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// index does double duty: parameter 1 for the ID, then columns 2 to 5, skipping column
			// 1 because the ID is already on the object.
			stmt.setLong(index++, taxGroup.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			taxGroup.setCode(rs.getString(index++));
			taxGroup.setActive("Y".equals(rs.getString(index++)));
			taxGroup.setSystemUserID(rs.getLong(index++));
			taxGroup.setTimestamp(rs.getTimestamp(index));
			taxGroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(taxGroup.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, TaxGroup taxGroup, long sysUserID, boolean createOperation) throws SQLException {
		// Parameter layout: insert binds ID, CODE, ACTIVE, user, time as 1 to 5; update binds
		// CODE, ACTIVE, user, time as 1 to 4 and the ID as 5 for the where clause.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "TAXGROUP");
			} catch (Exception ex) {
				// A failure to get the next ID is rethrown before any parameter is bound, so
				// nothing is written.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The new ID is set on the object so the descriptions below are stored under it.
			taxGroup.setID(id);
			stmt.setLong(index++, taxGroup.getID());
		}
		stmt.setString(index++, taxGroup.getCode());
		stmt.setString(index++, taxGroup.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The timestamp comes from the application's local clock, not the database's.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, taxGroup.getID());
		}
		int rows = stmt.executeUpdate();
		// Only an update is checked for a missing row; an insert's row count is not looked at.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		pdDescriptionObject.storeDescriptions(taxGroup.getID(), sysUserID, taxGroup.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * "where 0=0" lets getCollection always append criteria with " and ".
	 */
	private static String getSQLSelectAll() {
		return "select TAXGROUP_ID, CODE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from TAXGROUP where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select TAXGROUP_ID, CODE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from TAXGROUP where TAXGROUP_ID = ?";
	}

	private static String getSQLInsert() {
		// getParams(5) must cover the five listed columns in createOrStore's binding order.
		return "insert into TAXGROUP (TAXGROUP_ID, CODE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
	}

	private static String getSQLUpdate() {
		return "update TAXGROUP set CODE = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TAXGROUP_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from TAXGROUP where TAXGROUP_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// "for update" locks the row for the rest of the current transaction.
		return "select SYSTEMUSER_ID, TIMESTAMP from TAXGROUP where TAXGROUP_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only id, code and active can be used in selection criteria; a null property throws
		// NullPointerException from equals.
		if (property.equals("id"))
			return "TAXGROUP_ID";
		else if (property.equals("code"))
			return "CODE";
		else if (property.equals("active"))
			return "ACTIVE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The tax group with the code for the country (one without a country serves every country), or
	 * null. Only its ID is filled.
	 */
	public TaxGroup getTaxGroupForCode(String code, long countryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// "nulls last" puts the country's own row ahead of the country-less one, and only the
			// first row is read; e.g. code rows for country 7 and for no country give the country
			// 7 row when countryID is 7.
			stmt = con.prepareStatement("select TAXGROUP_ID from TAXGROUP where CODE = ? and (COUNTRY_ID = ? or COUNTRY_ID is null) "
					+ " order by COUNTRY_ID nulls last");
			stmt.setString(1, code);
			stmt.setLong(2, countryID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new TaxGroup(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The tax groups set per invoice line subtype for the country, keyed "type*subtype" (e.g.
	 * "16*2"). Entries without a country serve every country; a country's own entry wins.
	 */
	public HashMap<String, TaxGroup> getTaxGroupPerInvoiceLineSubType(long countryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HashMap<String, TaxGroup> result = new HashMap<>();
		try {
			// "nulls first" makes country-less rows come first, so a country's own row put later
			// overwrites the same key; e.g. "16*2" generic to group A and for country 7 to B
			// yields B for country 7.
			stmt = con.prepareStatement("select S.INVOICELINETYPE_ID, S.SUBTYPE, T.TAXGROUP_ID, T.CODE, T.ACTIVE "
					+ "  from INVOICELINESUBTYPETAXGROUP S, TAXGROUP T "
					+ " where S.TAXGROUP_ID = T.TAXGROUP_ID and (S.COUNTRY_ID = ? or S.COUNTRY_ID is null) "
					+ " order by S.COUNTRY_ID nulls first");
			stmt.setLong(1, countryID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				TaxGroup taxGroup = new TaxGroup(rs.getLong(3));
				taxGroup.setCode(rs.getString(4));
				taxGroup.setActive("Y".equals(rs.getString(5)));
				result.put(rs.getLong(1) + "*" + rs.getLong(2), taxGroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The turnover group a tax line or taxed line is booked under. With isTaxGroupCode the code is
	 * a tax group's and the result is the active turnover group linked to that tax group (lowest
	 * code first); otherwise the code is the tax's own and the result is the active turnover group
	 * with that code. Null when there is none. Results are kept in taxes (key "G:" or "T:" plus the
	 * code), which the caller keeps for the whole run. A failing lookup is logged and gives null.
	 */
	public TurnoverGroup getTurnoverForTax(Map<String, TurnoverGroup> taxes, String code, boolean isTaxGroupCode) {
		// A null code gives null without a query and without touching the cache.
		if (code == null) {
			return null;
		}
		// The prefixes keep a tax group code and a tax code with the same text apart in one map.
		String key = (isTaxGroupCode ? "G:" : "T:") + code;
		// containsKey rather than get, so a cached miss (null value) is also served without a new
		// query.
		if (taxes != null && taxes.containsKey(key)) {
			return taxes.get(key);
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		TurnoverGroup turnoverGroup = null;
		try {
			if (isTaxGroupCode) {
				stmt = con.prepareStatement("select TG.TURNOVERGROUP_ID, TG.CODE from TURNOVERGROUP TG, TAXGROUP T "
						+ " where TG.TAXGROUP_ID = T.TAXGROUP_ID and T.CODE = ? and TG.ACTIVE = 'Y' order by TG.CODE");
			} else {
				stmt = con.prepareStatement("select TG.TURNOVERGROUP_ID, TG.CODE from TURNOVERGROUP TG where TG.CODE = ? and TG.ACTIVE = 'Y'");
			}
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			if (rs.next()) {
				turnoverGroup = new TurnoverGroup(rs.getLong(1));
				turnoverGroup.setCode(rs.getString(2));
			}
		} catch (Exception e) {
			// Only logged, so turnoverGroup stays null and that null is cached below, giving a
			// miss for this key for as long as the map is kept.
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Without a map every call queries again.
		if (taxes != null) {
			taxes.put(key, turnoverGroup);
		}
		return turnoverGroup;
	}
}
