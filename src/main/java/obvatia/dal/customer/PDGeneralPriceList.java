/*
 * Maps rows of the GENERALPRICELIST table to GeneralPriceList objects and back, on the same
 * delegate pattern as the price-line classes. getCollection and loadInfo fill objects through
 * readRow, and create and store share createOrStore, which binds placeholders in the column order
 * of the insert and update texts. Boolean flags are stored as "Y"/"N" strings, and currency and
 * chain as nullable foreign keys. updatePerChain changes single columns through updateColumn.
 * isLineLinkedToGeneralPriceList probes eight price-line tables for rows that reference a list.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public class PDGeneralPriceList extends PersistenceDelegate<GeneralPriceList> {

	/**
	 * Gives the base class its statement texts. The locking read selects SYSTEMUSER_ID and
	 * TIMESTAMP with for update, which holds the row lock for the rest of the transaction.
	 */
	public PDGeneralPriceList() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Same flow as the price-line delegates, except the list is ordered by CODE. A null where
	 * clause means every row is read and nothing is bound. The connection stays open because it
	 * belongs to Transaction.
	 */
	@Override
	public ArrayList<GeneralPriceList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralPriceList> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<GeneralPriceList>();
			while (rs.next()) {
				// Column 1 is the ID, so readRow starts at column 2.
				GeneralPriceList generalPriceList = new GeneralPriceList(rs.getLong(1));
				readRow(rs, generalPriceList, 2);
				al.add(generalPriceList);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Binds the ID to LOAD's single placeholder. A missing row raises an SQLException with vendor
	 * code 1403.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, GeneralPriceList generalPriceList) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, generalPriceList.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, generalPriceList, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, GeneralPriceList generalPriceList, int index) throws SQLException {
		// Twelve columns follow the ID: from index 2 they run to 13, and the method returns 14.
		// PRICETYPE and USAGE read as 0 when NULL, since getInt is not checked with wasNull.
		generalPriceList.setCode(rs.getString(index++));
		generalPriceList.setDescription(rs.getString(index++));
		generalPriceList.setPriceType(rs.getInt(index++));
		generalPriceList.setUsage(rs.getInt(index++));
		long currencyID = rs.getLong(index++);
		generalPriceList.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		long chainID = rs.getLong(index++);
		generalPriceList.setChain(rs.wasNull() ? null : new Chain(chainID));
		// Only the exact string "Y" reads as true; "N", NULL or any other value reads as false.
		generalPriceList.setActive("Y".equals(rs.getString(index++)));
		generalPriceList.setAutoPriceUpdate("Y".equals(rs.getString(index++)));
		generalPriceList.setPriceIndexCode(rs.getString(index++));
		generalPriceList.setPriceUpdateLockDate(rs.getDate(index++));
		generalPriceList.setSystemUserID(rs.getLong(index++));
		generalPriceList.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, GeneralPriceList generalPriceList, long sysUserID, boolean createOperation) throws SQLException {
		// On create the ID is placeholder 1 and the twelve fields take 2 to 13. On store the
		// fields take 1 to 12 and the ID takes 13 for the where clause.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "GENERALPRICELIST");
			} catch (Exception ex) {
				// The new ID goes onto the object before the insert executes; a failure to get it
				// becomes an SQLException with a resource-bundle message.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			generalPriceList.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, generalPriceList.getCode());
		stmt.setString(index++, generalPriceList.getDescription());
		stmt.setInt(index++, generalPriceList.getPriceType());
		stmt.setInt(index++, generalPriceList.getUsage());
		if (generalPriceList.getCurrency() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalPriceList.getCurrency().getID());
		if (generalPriceList.getChain() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalPriceList.getChain().getID());
		// The flags are written as "Y" or "N", so a value round-trips through readRow unchanged.
		stmt.setString(index++, generalPriceList.isActive() ? "Y" : "N");
		stmt.setString(index++, generalPriceList.isAutoPriceUpdate() ? "Y" : "N");
		stmt.setString(index++, generalPriceList.getPriceIndexCode());
		// A null lock date is bound as an explicit DATE null.
		if (generalPriceList.getPriceUpdateLockDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, generalPriceList.getPriceUpdateLockDate());
		stmt.setLong(index++, sysUserID);
		// The row gets the current server time rather than the object's timestamp, and the
		// object's timestamp is not updated here.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, generalPriceList.getID());
		int rows = stmt.executeUpdate();
		// Only an update that matches no row is treated as an error, raising the 1403
		// SQLException.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, GeneralPriceList po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, GeneralPriceList po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, USAGE, CURRENCY_ID, CHAIN_ID, ACTIVE, AUTOPRICEUPDATE, PRICEINDEXCODE, PRICEUPDATELOCKDATE, SYSTEMUSER_ID, TIMESTAMP from GENERALPRICELIST";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where GENERALPRICELIST_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, USAGE, CURRENCY_ID, CHAIN_ID, ACTIVE, AUTOPRICEUPDATE, PRICEINDEXCODE, PRICEUPDATELOCKDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")";
	}

	private static String getSQLUpdate() {
		return "update GENERALPRICELIST set CODE = ?, DESCRIPTION = ?, PRICETYPE = ?, USAGE = ?, CURRENCY_ID = ?, CHAIN_ID = ?, ACTIVE = ?, AUTOPRICEUPDATE = ?, PRICEINDEXCODE = ?, PRICEUPDATELOCKDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALPRICELIST_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from GENERALPRICELIST where GENERALPRICELIST_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from GENERALPRICELIST where GENERALPRICELIST_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps property names and the raw CURRENCY_ID and CHAIN_ID names, ignoring case. Unlisted
		// names throw IllegalArgumentException, and a null name throws NullPointerException.
		if (property.equalsIgnoreCase("ID"))
			return "GENERALPRICELIST_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("description"))
			return "DESCRIPTION";
		else if (property.equalsIgnoreCase("priceType"))
			return "PRICETYPE";
		else if (property.equalsIgnoreCase("usage"))
			return "USAGE";
		else if (property.equalsIgnoreCase("currency"))
			return "CURRENCY_ID";
		else if (property.equalsIgnoreCase("chain"))
			return "CHAIN_ID";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else if (property.equalsIgnoreCase("autoPriceUpdate"))
			return "AUTOPRICEUPDATE";
		else if (property.equalsIgnoreCase("priceIndexCode"))
			return "PRICEINDEXCODE";
		else if (property.equalsIgnoreCase("priceUpdateLockDate"))
			return "PRICEUPDATELOCKDATE";
		else if (property.equalsIgnoreCase("CURRENCY_ID"))
			return "CURRENCY_ID";
		else if (property.equalsIgnoreCase("CHAIN_ID"))
			return "CHAIN_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Sets the price index code and the price update lock date of the price list; a null value
	 * leaves that column as it is.
	 */
	public void updatePerChain(long generalPriceListID, String priceIndexCode, Date priceUpdateLockDate) throws ServerArchipelException {
		// Each non-null argument issues its own updateColumn call; with both arguments null
		// nothing runs. A column cannot be set to null through this method.
		if (priceIndexCode != null)
			updateColumn("GENERALPRICELIST", "PRICEINDEXCODE", generalPriceListID, priceIndexCode, Types.VARCHAR);
		if (priceUpdateLockDate != null)
			updateColumn("GENERALPRICELIST", "PRICEUPDATELOCKDATE", generalPriceListID, priceUpdateLockDate, Types.DATE);
	}
	/**
	 * Whether the price list has lines (of any price kind); they are in its currency.
	 */
	public boolean isLineLinkedToGeneralPriceList(long generalPriceListID, long currencyID) throws ServerArchipelException {
		// Checks the eight price-line tables in this order and stops at the first one with a
		// matching row.
		String[] tables = { "GENERALWASHPRICE", "GENERALRENTPRICE", "GENERALREPLACEMENTPRICE", "GENERALSALESPRICE", "GENERALINSURANCEPRICE",
				"GENERALREPAIRPRICE", "GENERALEMBLEMPRICE", "GENERALWEIGHTPRICE" };
		for (String table : tables) {
			// The join also requires the list's own CURRENCY_ID to equal currencyID. Suppose list
			// 7 has currency 2 and one rent line: the call (7, 2) returns true, while (7, 3)
			// returns false even though the line exists. The IDs are concatenated as numbers
			// rather than bound, and fetch first 1 rows only limits each probe to one row.
			Object found = selectOneColumnGeneric("select 1 from " + table + " L join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = L.GENERALPRICELIST_ID"
					+ " where L.GENERALPRICELIST_ID = " + generalPriceListID + " and GPL.CURRENCY_ID = " + currencyID + " fetch first 1 rows only");
			// A null result is taken as no row, so false is returned only after all eight probes
			// come back null.
			if (found != null)
				return true;
		}
		return false;
	}
}
