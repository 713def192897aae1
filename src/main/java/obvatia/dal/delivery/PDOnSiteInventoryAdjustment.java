/*
 * Stores and reads the on-site inventory count rows of product list entries at distribution
 * points, and sums them into a stock figure. create and store share bindValues, which fills the
 * seven written columns from any start index and returns the next one. loadInfo and getCollection
 * share readRow. getCollection also accepts a pseudo condition that changes only the sort order.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * On-site inventory counts of the product list entries of distribution points (table
 * ONSITEINVENTORYADJUSTMENT). The stock on site at a date is the sum of the counts up to that date.
 */
@Repository
public class PDOnSiteInventoryAdjustment extends PersistenceDelegate<OnSiteInventoryAdjustment> {

	/**
	 * This column order fixes the indexes readRow uses: 2 to 8, after the ID in column 1.
	 */
	private static final String SELECT_ALL = "select ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY, ORIGIN, "
			+ "REFERENCE, SYSTEMUSER_ID, TIMESTAMP from ONSITEINVENTORYADJUSTMENT";

	public PDOnSiteInventoryAdjustment() {
		super("insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY, "
					+ "ORIGIN, REFERENCE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")",
			  "update ONSITEINVENTORYADJUSTMENT set PRODUCTLISTPERDISTRIBPOINT_ID = ?, INVENTORYDATE = ?, QUANTITY = ?, ORIGIN = ?, REFERENCE = ?, "
					+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where ONSITEINVENTORYADJUSTMENT_ID = ?",
			  "delete from ONSITEINVENTORYADJUSTMENT where ONSITEINVENTORYADJUSTMENT_ID = ?");
		// LOAD adds its own where clause, because SELECT_ALL has none.
		LOAD = SELECT_ALL + " where ONSITEINVENTORYADJUSTMENT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, OnSiteInventoryAdjustment osia, long sysUserID) throws Exception {
		// The new ID fills parameter 1 and is the return value; bindValues then fills parameters 2
		// to 8.
		long id = getTableNextID(Transaction.getConnection(), "ONSITEINVENTORYADJUSTMENT");
		stmt.setLong(1, id);
		bindValues(stmt, 2, osia, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, OnSiteInventoryAdjustment osia, long sysUserID) throws Exception {
		// Starting at 1, the seven values take parameters 1 to 7 and bindValues returns 8, the
		// where parameter for the ID.
		int index = bindValues(stmt, 1, osia, sysUserID);
		stmt.setLong(index, osia.getID());
		// Zero updated rows means the row no longer exists, and a SQLException with the
		// NO_DATA_FOUND code is thrown.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * The binding order must follow both the insert column list (after the ID) and the set list of
	 * the update, since both calls share it.
	 */
	private static int bindValues(PreparedStatement stmt, int index, OnSiteInventoryAdjustment osia, long sysUserID) throws SQLException {
		stmt.setLong(index++, osia.getProductListPerDistribPoint().getID());
		stmt.setDate(index++, osia.getInventoryDate());
		stmt.setInt(index++, osia.getQuantity());
		stmt.setInt(index++, osia.getOrigin());
		stmt.setString(index++, osia.getReference());
		stmt.setLong(index++, sysUserID);
		// The timestamp written is the server's current time, not the one the object carries.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OnSiteInventoryAdjustment osia) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, osia.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, osia);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void readRow(ResultSet rs, OnSiteInventoryAdjustment osia) throws SQLException {
		// The product list entry comes back as an object holding only its ID.
		osia.setProductListPerDistribPoint(new ProductListPerDistributionPoint(rs.getLong(2)));
		osia.setInventoryDate(rs.getDate(3));
		osia.setQuantity(rs.getInt(4));
		osia.setOrigin(rs.getInt(5));
		osia.setReference(rs.getString(6));
		osia.setSystemUserID(rs.getLong(7));
		osia.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Property names match regardless of case; an unknown name throws
		// IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "ONSITEINVENTORYADJUSTMENT_ID";
		else if (property.equalsIgnoreCase("productListPerDistribPoint"))
			return "PRODUCTLISTPERDISTRIBPOINT_ID";
		else if (property.equalsIgnoreCase("inventoryDate"))
			return "INVENTORYDATE";
		else if (property.equalsIgnoreCase("quantity"))
			return "QUANTITY";
		else if (property.equalsIgnoreCase("origin"))
			return "ORIGIN";
		else if (property.equalsIgnoreCase("reference"))
			return "REFERENCE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The counts matching sc, by inventory date; the condition addOrderByQtyDesc (no value) orders
	 * those of one date by descending quantity.
	 */
	@Override
	public ArrayList<OnSiteInventoryAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list starts empty, so no match or a handled failure returns an empty list, never
		// null.
		ArrayList<OnSiteInventoryAdjustment> result = new ArrayList<>();
		try {
			boolean orderByQtyDesc = false;
			// The pseudo condition is removed before getSQLWhere builds the where clause, so it
			// adds no column condition. The removal changes the caller's criteria object.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("addOrderByQtyDesc");
			if (co != null) {
				orderByQtyDesc = true;
				sc.removeCondition(co);
			}
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Example: with the pseudo condition the statement ends in "order by INVENTORYDATE,
			// QUANTITY desc", and without it in "order by INVENTORYDATE".
			stmt = con.prepareStatement(sqlStatement + " order by INVENTORYDATE" + (orderByQtyDesc ? ", QUANTITY desc" : ""));
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				OnSiteInventoryAdjustment osia = new OnSiteInventoryAdjustment(rs.getLong(1));
				readRow(rs, osia);
				result.add(osia);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The stock on site of the product list entry at the date: the sum of its counts up to and
	 * including that date.
	 */
	public int getOnSiteInvQuantityPerPLPDP(long productListPerDistribPointID, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL turns the sum over no rows into 0. Example: counts of 10 and 5, dated before and
			// after the given date, give 10.
			stmt = con.prepareStatement("select NVL(sum(QUANTITY), 0) from ONSITEINVENTORYADJUSTMENT "
					+ " where PRODUCTLISTPERDISTRIBPOINT_ID = ? and INVENTORYDATE <= ?");
			stmt.setLong(1, productListPerDistribPointID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
