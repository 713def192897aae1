/*
 * Persists PLPCBM6 rows, keyed by the contract line's ID, through the SQL fields of
 * PersistenceDelegate that the constructor sets. It also answers two questions about a customer's
 * active billing method 6 lines. readRow and bindValues share the column order WEEKLYUSAGE,
 * CHANGEDWEEKLYUSAGE, INVENTORYMAINTPERC, SYSTEMUSER_ID, TIMESTAMP, which CREATE, STORE, LOAD and
 * the collection select must keep. create binds the ID first and store binds it last. A load or
 * update that finds no row raises an SQLException with vendor code 1403.
 */
package obvatia.dal.billing.bm6;

import obvatia.bl.billing.BM6WeeklyUsageManagement;
import obvatia.bl.billing.PLPCBM6;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the billing method 6 data of contract lines (PLPCBM6, keyed by the contract
 * line's ID) and the weekly usage overview of a customer's billing method 6 lines.
 */
@Repository
public class PDPLPCBM6 extends PersistenceDelegate<PLPCBM6> {

	/** BILLINGMETHOD of the contract lines billed by billing method 6. */
	private static final int BILLINGMETHOD_6 = 6;

	public PDPLPCBM6() {
		// getParams(6) supplies the values list for the six columns, filled by create in the same
		// order.
		CREATE = "insert into PLPCBM6 (PRODUCTLISTPERCUSTOMER_ID, WEEKLYUSAGE, CHANGEDWEEKLYUSAGE, INVENTORYMAINTPERC, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(6) + ")";
		STORE = "update PLPCBM6 set WEEKLYUSAGE = ?, CHANGEDWEEKLYUSAGE = ?, INVENTORYMAINTPERC = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where PRODUCTLISTPERCUSTOMER_ID = ?";
		REMOVE = "delete from PLPCBM6 where PRODUCTLISTPERCUSTOMER_ID = ?";
		LOAD = "select PRODUCTLISTPERCUSTOMER_ID, WEEKLYUSAGE, CHANGEDWEEKLYUSAGE, INVENTORYMAINTPERC, SYSTEMUSER_ID, TIMESTAMP "
				+ "from PLPCBM6 where PRODUCTLISTPERCUSTOMER_ID = ?";
		// for update locks the row until the transaction ends while its SYSTEMUSER_ID and
		// TIMESTAMP are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLPCBM6 where PRODUCTLISTPERCUSTOMER_ID = ? for update";
	}

	@Override
	public ArrayList<PLPCBM6> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PLPCBM6> al = null;
		try {
			String sqlStatement = "select PRODUCTLISTPERCUSTOMER_ID, WEEKLYUSAGE, CHANGEDWEEKLYUSAGE, INVENTORYMAINTPERC, SYSTEMUSER_ID, TIMESTAMP "
					+ "from PLPCBM6 where 0=0";
			// A null SelectionCriteria is accepted here and means all rows.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by PRODUCTLISTPERCUSTOMER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				// The ID comes from column 1, and readRow reads the remaining columns from 2.
				PLPCBM6 plpcbm6 = new PLPCBM6(rs.getLong(1));
				readRow(rs, plpcbm6);
				al.add(plpcbm6);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PLPCBM6 plpcbm6) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, plpcbm6.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, plpcbm6);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void readRow(ResultSet rs, PLPCBM6 plpcbm6) throws SQLException {
		// Starts at 2 because column 1 is the ID, which the caller already set.
		int index = 2;
		plpcbm6.setWeeklyUsage(rs.getInt(index++));
		// Any stored value but "Y", null included, reads as false.
		plpcbm6.setChangedWeeklyUsage("Y".equals(rs.getString(index++)));
		double inventoryMaintPerc = rs.getDouble(index++);
		// getDouble returns 0 for SQL NULL, so wasNull keeps a missing percentage null instead of
		// 0.0.
		plpcbm6.setInventoryMaintPerc(rs.wasNull() ? null : Double.valueOf(inventoryMaintPerc));
		plpcbm6.setSystemUserID(rs.getLong(index++));
		plpcbm6.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * Returns the next free index. Starting at 1 it binds 1 to 5 and returns 6, the position where
	 * store binds the ID.
	 */
	private static int bindValues(PreparedStatement stmt, PLPCBM6 plpcbm6, long sysUserID, int index) throws SQLException {
		stmt.setInt(index++, plpcbm6.getWeeklyUsage());
		stmt.setString(index++, plpcbm6.isChangedWeeklyUsage() ? "Y" : "N");
		if (plpcbm6.getInventoryMaintPerc() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setDouble(index++, plpcbm6.getInventoryMaintPerc());
		}
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the server's current time, whatever the object holds.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * Inserts the row of the contract line (its ID is the contract line's); returns 0.
	 */
	@Override
	public long create(PreparedStatement stmt, PLPCBM6 plpcbm6, long sysUserID) throws Exception {
		stmt.setLong(1, plpcbm6.getID());
		// Values start at 2 after the ID at 1. The method returns 0 because the row reuses the
		// contract line's ID and no new ID is generated.
		bindValues(stmt, plpcbm6, sysUserID, 2);
		stmt.executeUpdate();
		return 0;
	}

	@Override
	public void store(PreparedStatement stmt, PLPCBM6 plpcbm6, long sysUserID) throws Exception {
		int index = bindValues(stmt, plpcbm6, sysUserID, 1);
		stmt.setLong(index, plpcbm6.getID());
		// Zero updated rows means the line has no PLPCBM6 row.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only id and weeklyUsage map to columns, compared case-sensitively; criteria on any other
		// property throw IllegalArgumentException.
		if (property.equals("id"))
			return "PRODUCTLISTPERCUSTOMER_ID";
		else if (property.equals("weeklyUsage"))
			return "WEEKLYUSAGE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The customer's active billing method 6 contract lines with their weekly usage (only that
	 * line when plpcID is above 0), by product, size and finishing method.
	 */
	public List<BM6WeeklyUsageManagement> getBM6ProductdsForCustomer(long customerID, long plpcID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<BM6WeeklyUsageManagement> result = new ArrayList<>();
		try {
			// The inner join leaves out lines without a PLPCBM6 row, and nvl turns a null
			// WEEKLYUSAGE into 0. Product is a left join, so the product code can be null.
			stmt = con.prepareStatement("select PLPC.PRODUCTLISTPERCUSTOMER_ID, P.CODE, S.CODE, F.CODE, nvl(B.WEEKLYUSAGE, 0) "
					+ "  from PRODUCTLISTPERCUSTOMER PLPC "
					+ "  join PLPCBM6 B on B.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
					+ "  left join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID "
					+ "  left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID "
					+ "  left join FINISHINGMETHOD F on F.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID "
					+ " where PLPC.CUSTOMER_ID = ? and PLPC.BILLINGMETHOD = ? and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE "
					+ (plpcID > 0 ? " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ? " : "")
					+ " order by P.CODE, S.CODE, F.CODE");
			// Parameter order is customer, billing method, today, then the optional contract line
			// ID.
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, BILLINGMETHOD_6);
			stmt.setDate(index++, Date.valueOf(LocalDate.now()));
			if (plpcID > 0)
				stmt.setLong(index, plpcID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The index restarts at 1 for each row.
				index = 1;
				BM6WeeklyUsageManagement usage = new BM6WeeklyUsageManagement();
				usage.setPlpcID(rs.getLong(index++));
				usage.setProductCode(rs.getString(index++));
				usage.setSizeCode(rs.getString(index++));
				usage.setFinishingMethodCode(rs.getString(index++));
				usage.setWeeklyUsage(rs.getInt(index));
				result.add(usage);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Whether the weekly usage grid can be shown for the customer: 0 when the customer has active
	 * billing method 6 contract lines, 1 when it has none.
	 */
	public int validateCustomerForBM6Grid(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The query stops at the first matching line, which is enough to answer whether one
			// exists.
			stmt = con.prepareStatement("select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.BILLINGMETHOD = ? "
					+ " and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE fetch first 1 rows only");
			stmt.setLong(1, customerID);
			stmt.setInt(2, BILLINGMETHOD_6);
			stmt.setDate(3, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			// The meaning is inverted: 0 means a line was found and 1 means none.
			return rs.next() ? 0 : 1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when handle returns after a failure, and then the result is 1, the same as
		// no lines.
		return 1;
	}
}
