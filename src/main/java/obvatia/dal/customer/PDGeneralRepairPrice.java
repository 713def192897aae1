/*
 * Maps rows of the GENERALREPAIRPRICE table, holding a per-minute price and a fixed price per
 * repair type within a price list, to GeneralRepairPrice objects and back. The constructor hands
 * the base class its SQL texts. getCollection and loadInfo read rows through readRow, and create
 * and store write them through createOrStore. Both helpers depend on the column order of the
 * select, insert and update texts. A NULL price list or repair type maps to a null reference.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.scan.RepairType;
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
public class PDGeneralRepairPrice extends PersistenceDelegate<GeneralRepairPrice> {

	/**
	 * Gives the base class its statement texts. The locking read uses for update on SYSTEMUSER_ID
	 * and TIMESTAMP, holding the row until the transaction ends.
	 */
	public PDGeneralRepairPrice() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Orders by start date and uses the Transaction's connection without closing it. Binding runs
	 * only when getSQLWhere returned a clause.
	 */
	@Override
	public ArrayList<GeneralRepairPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralRepairPrice> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<GeneralRepairPrice>();
			while (rs.next()) {
				// Column 1 holds the ID, so readRow starts at 2.
				GeneralRepairPrice generalRepairPrice = new GeneralRepairPrice(rs.getLong(1));
				readRow(rs, generalRepairPrice, 2);
				al.add(generalRepairPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Binds the ID to LOAD's single placeholder. No matching row raises an SQLException with
	 * vendor code 1403.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, GeneralRepairPrice generalRepairPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, generalRepairPrice.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, generalRepairPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, GeneralRepairPrice generalRepairPrice, int index) throws SQLException {
		// Seven columns follow the ID: indices 2 to 8 are read, and 9 is returned. wasNull after
		// each getLong separates SQL NULL from ID 0.
		long generalPriceListID = rs.getLong(index++);
		generalRepairPrice.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		long repairTypeID = rs.getLong(index++);
		generalRepairPrice.setRepairType(rs.wasNull() ? null : new RepairType(repairTypeID));
		// Both prices read as 0.0 when NULL, because getDouble is not followed by a wasNull check.
		generalRepairPrice.setPricePerMinute(rs.getDouble(index++));
		generalRepairPrice.setPrice(rs.getDouble(index++));
		generalRepairPrice.setStartDate(rs.getDate(index++));
		generalRepairPrice.setSystemUserID(rs.getLong(index++));
		generalRepairPrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, GeneralRepairPrice generalRepairPrice, long sysUserID, boolean createOperation) throws SQLException {
		// On create the ID is placeholder 1 and the fields take 2 to 8, eight in all, as in the
		// insert. On store the fields take 1 to 7 and the ID takes 8 for the where clause.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// Failure to get the next ID becomes an SQLException with a resource-bundle
				// message. The ID is set on the object before the insert executes.
				id = getTableNextID(Transaction.getConnection(), "GENERALREPAIRPRICE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			generalRepairPrice.setID(id);
			stmt.setLong(index++, id);
		}
		if (generalRepairPrice.getGeneralPriceList() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalRepairPrice.getGeneralPriceList().getID());
		if (generalRepairPrice.getRepairType() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalRepairPrice.getRepairType().getID());
		stmt.setDouble(index++, generalRepairPrice.getPricePerMinute());
		stmt.setDouble(index++, generalRepairPrice.getPrice());
		stmt.setDate(index++, generalRepairPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// The row gets the current server time; the object's own timestamp is neither written nor
		// refreshed.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, generalRepairPrice.getID());
		int rows = stmt.executeUpdate();
		// Only updates check the count; zero rows raises the 1403 SQLException.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, GeneralRepairPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, GeneralRepairPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select GENERALREPAIRPRICE_ID, GENERALPRICELIST_ID, REPAIRTYPE_ID, PRICEPERMINUTE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from GENERALREPAIRPRICE";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where GENERALREPAIRPRICE_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into GENERALREPAIRPRICE (GENERALREPAIRPRICE_ID, GENERALPRICELIST_ID, REPAIRTYPE_ID, PRICEPERMINUTE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
	}

	private static String getSQLUpdate() {
		return "update GENERALREPAIRPRICE set GENERALPRICELIST_ID = ?, REPAIRTYPE_ID = ?, PRICEPERMINUTE = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALREPAIRPRICE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from GENERALREPAIRPRICE where GENERALREPAIRPRICE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from GENERALREPAIRPRICE where GENERALREPAIRPRICE_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matches bean names and the raw GENERALPRICELIST_ID and REPAIRTYPE_ID names, ignoring
		// case. Anything else throws IllegalArgumentException, and null throws
		// NullPointerException.
		if (property.equalsIgnoreCase("ID"))
			return "GENERALREPAIRPRICE_ID";
		else if (property.equalsIgnoreCase("generalPriceList"))
			return "GENERALPRICELIST_ID";
		else if (property.equalsIgnoreCase("repairType"))
			return "REPAIRTYPE_ID";
		else if (property.equalsIgnoreCase("pricePerMinute"))
			return "PRICEPERMINUTE";
		else if (property.equalsIgnoreCase("price"))
			return "PRICE";
		else if (property.equalsIgnoreCase("startDate"))
			return "STARTDATE";
		else if (property.equalsIgnoreCase("GENERALPRICELIST_ID"))
			return "GENERALPRICELIST_ID";
		else if (property.equalsIgnoreCase("REPAIRTYPE_ID"))
			return "REPAIRTYPE_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
