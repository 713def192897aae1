/*
 * Maps ProductListPerDistributionPoint objects to rows of PRODUCTLISTPERDISTRIBPOINT and back,
 * using SQL strings that the constructor stores in fields inherited from PersistenceDelegate.
 * Reads go through readRow, which getCollection and loadInfo both call at column 2, right after
 * the ID. Writes go through createOrStore, which binds insert and update parameters in the same
 * column order. After a create or a store, the overridden hooks upsert the entry's per-day norm
 * stock amounts into NORMSTOCKAMOUNT. Connections come from Transaction, and the query helpers
 * pass failures to ExceptionHandlerServer.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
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
import java.util.Map;
import org.springframework.stereotype.Repository;

@Repository
public class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint> {

	/**
	 * The column order in these strings fixes the order in which readRow reads and createOrStore
	 * binds, so a column change must be made in all of them together.
	 */
	public PDProductListPerDistributionPoint() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductListPerDistributionPoint> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// A null where clause means no filter, so the bind step below is skipped as well.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// The order by is appended after the optional where, so results are sorted by
			// COUNTSEQUENCE whether or not they are filtered.
			stmt = con.prepareStatement(sqlStatement + " order by COUNTSEQUENCE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<ProductListPerDistributionPoint>();
			while (rs.next()) {
				// Column 1 is the ID, which goes to the constructor; readRow takes the rest from
				// column 2.
				ProductListPerDistributionPoint productListPerDistributionPoint = new ProductListPerDistributionPoint(rs.getLong(1));
				readRow(rs, productListPerDistributionPoint, 2);
				al.add(productListPerDistributionPoint);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductListPerDistributionPoint productListPerDistributionPoint) throws Exception {
		ResultSet rs = null;
		try {
			// Binds the single placeholder of the one-record select built by
			// getSQLSelectOneRecord.
			stmt.setLong(1, productListPerDistributionPoint.getID());
			rs = stmt.executeQuery();
			// A missing row raises SQLException with vendor code 1403, the same code createOrStore
			// uses when an update touches no row.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, productListPerDistributionPoint, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, ProductListPerDistributionPoint productListPerDistributionPoint, int index) throws SQLException {
		// getLong returns 0 for SQL NULL, so wasNull must be checked right after each read, before
		// the next column is read. NULL foreign keys become null references, not objects with ID
		// 0.
		long distributionPointID = rs.getLong(index++);
		productListPerDistributionPoint.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		long productID = rs.getLong(index++);
		productListPerDistributionPoint.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		productListPerDistributionPoint.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(index++);
		productListPerDistributionPoint.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		// These columns have no wasNull check, so a NULL here is read as 0.
		productListPerDistributionPoint.setCountSequence(rs.getShort(index++));
		productListPerDistributionPoint.setHolydayUsageFactor(rs.getInt(index++));
		productListPerDistributionPoint.setOrderingMethod(rs.getByte(index++));
		productListPerDistributionPoint.setSystemUserID(rs.getLong(index++));
		// Starting at 2, the last read is column 10 and the method returns 11.
		productListPerDistributionPoint.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, ProductListPerDistributionPoint productListPerDistributionPoint, long sysUserID, boolean createOperation) throws SQLException {
		// id stays 0 on update; only an insert assigns it.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// The new ID is fetched before any binding and set on the object. A failure is
				// wrapped in a SQLException with a localized message.
				id = getTableNextID(Transaction.getConnection(), "PRODUCTLISTPERDISTRIBPOINT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			productListPerDistributionPoint.setID(id);
			// Only the insert has a leading ID placeholder. On insert the ID binds to 1 and
			// TIMESTAMP to 10; on update DISTRIBUTIONPOINT_ID binds to 1, TIMESTAMP to 9 and the
			// ID to 10.
			stmt.setLong(index++, id);
		}
		// A null reference is bound as a NUMERIC null, which readRow reads back as a null
		// reference.
		if (productListPerDistributionPoint.getDistributionPoint() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerDistributionPoint.getDistributionPoint().getID());
		if (productListPerDistributionPoint.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerDistributionPoint.getProduct().getID());
		if (productListPerDistributionPoint.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerDistributionPoint.getSizeDefinition().getID());
		if (productListPerDistributionPoint.getFinishingMethod() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerDistributionPoint.getFinishingMethod().getID());
		stmt.setShort(index++, productListPerDistributionPoint.getCountSequence());
		stmt.setInt(index++, productListPerDistributionPoint.getHolydayUsageFactor());
		stmt.setByte(index++, productListPerDistributionPoint.getOrderingMethod());
		// SYSTEMUSER_ID is taken from the parameter, not from the object. The timestamp is the
		// current time and is not copied back onto the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, productListPerDistributionPoint.getID());
		int rows = stmt.executeUpdate();
		// An update that affects no rows throws code 1403; the row count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ProductListPerDistributionPoint po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ProductListPerDistributionPoint po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		// readRow depends on this column order, with the ID first.
		return "select PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNTSEQUENCE, HOLIDAYUSAGEFACTOR, ORDERINGMETHOD, SYSTEMUSER_ID, TIMESTAMP from PRODUCTLISTPERDISTRIBPOINT";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where PRODUCTLISTPERDISTRIBPOINT_ID = ?";
	}

	private static String getSQLInsert() {
		// getParams gets 10, the number of columns listed.
		return "insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNTSEQUENCE, HOLIDAYUSAGEFACTOR, ORDERINGMETHOD, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
	}

	private static String getSQLUpdate() {
		return "update PRODUCTLISTPERDISTRIBPOINT set DISTRIBUTIONPOINT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, COUNTSEQUENCE = ?, HOLIDAYUSAGEFACTOR = ?, ORDERINGMETHOD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// for update locks the row for the current transaction while its user and timestamp are
		// read.
		return "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case. Both property names and some raw column names are accepted, and
		// holydayUsageFactor maps to HOLIDAYUSAGEFACTOR. Any other name, including systemUserID or
		// timestamp, throws, and a null property throws NullPointerException.
		if (property.equalsIgnoreCase("ID"))
			return "PRODUCTLISTPERDISTRIBPOINT_ID";
		else if (property.equalsIgnoreCase("distributionPoint"))
			return "DISTRIBUTIONPOINT_ID";
		else if (property.equalsIgnoreCase("product"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("sizeDefinition"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("finishingMethod"))
			return "FINISHINGMETHOD_ID";
		else if (property.equalsIgnoreCase("countSequence"))
			return "COUNTSEQUENCE";
		else if (property.equalsIgnoreCase("holydayUsageFactor"))
			return "HOLIDAYUSAGEFACTOR";
		else if (property.equalsIgnoreCase("orderingMethod"))
			return "ORDERINGMETHOD";
		else if (property.equalsIgnoreCase("DISTRIBUTIONPOINT_ID"))
			return "DISTRIBUTIONPOINT_ID";
		else if (property.equalsIgnoreCase("PRODUCT_ID"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("SIZEDEFINITION_ID"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("FINISHINGMETHOD_ID"))
			return "FINISHINGMETHOD_ID";
		else if (property.equalsIgnoreCase("HOLIDAYUSAGEFACTOR"))
			return "HOLIDAYUSAGEFACTOR";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The highest count sequence of the distribution point's lines; 0 when it has none.
	 */
	public int getMaxCountSequence(long distributionPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// max over no rows still returns one row holding NULL, and getInt reads it as 0, so an
			// empty distribution point gets 0 from this query rather than from the fallback below.
			stmt = con.prepareStatement("select max(COUNTSEQUENCE) from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ?");
			stmt.setLong(1, distributionPointID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only if the query yields no row or the handler returns instead of throwing.
		return 0;
	}

	/**
	 * The line with its product, size and finishing method codes loaded; null when it does not
	 * exist.
	 */
	public ProductListPerDistributionPoint loadProductSizeFMForPLPD(long productListPerDistributionPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// These are inner joins, so a line whose product, size or finishing method is null or
			// has no matching row also returns null, not only a line that does not exist.
			stmt = con.prepareStatement("select PLPD.DISTRIBUTIONPOINT_ID, P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE, FM.FINISHINGMETHOD_ID, FM.CODE"
					+ "  from PRODUCTLISTPERDISTRIBPOINT PLPD"
					+ "  join PRODUCT P on P.PRODUCT_ID = PLPD.PRODUCT_ID"
					+ "  join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID"
					+ "  join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID"
					+ " where PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ?");
			stmt.setLong(1, productListPerDistributionPointID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(productListPerDistributionPointID);
				// No wasNull check here, so a NULL DISTRIBUTIONPOINT_ID becomes a
				// DistributionPoint with ID 0.
				plpd.setDistributionPoint(new DistributionPoint(rs.getLong(1)));
				plpd.setProduct(new Product(rs.getLong(2)));
				plpd.getProduct().setCode(rs.getString(3));
				plpd.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
				plpd.getSizeDefinition().setCode(rs.getString(5));
				plpd.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
				plpd.getFinishingMethod().setCode(rs.getString(7));
				return plpd;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	protected void actionsAfterCreatePO(ProductListPerDistributionPoint plpdp) throws ServerArchipelException {
		// Create and store both run the same upsert.
		storeNormStockAmounts(plpdp);
	}

	@Override
	protected void actionsAfterStorePO(ProductListPerDistributionPoint plpdp) throws ServerArchipelException {
		storeNormStockAmounts(plpdp);
	}

	/**
	 * Stores the norm stock per day the entry carries (NORMSTOCKAMOUNT, DAY_ID the day number).
	 */
	private void storeNormStockAmounts(ProductListPerDistributionPoint plpdp) throws ServerArchipelException {
		// A null map leaves existing norm stock rows untouched. Days missing from a non-null map
		// are never deleted either.
		if (plpdp.getNormStockAmounts() == null)
			return;
		PreparedStatement stmtUpdate = null;
		PreparedStatement stmtInsert = null;
		try {
			Connection con = Transaction.getConnection();
			stmtUpdate = con.prepareStatement("update NORMSTOCKAMOUNT set AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ " where PRODUCTLISTPERDISTRIBPOINT_ID = ? and DAY_ID = ?");
			stmtInsert = con.prepareStatement("insert into NORMSTOCKAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, AMOUNT, SYSTEMUSER_ID, TIMESTAMP) "
					+ " values (?, ?, ?, ?, ?)");
			// One timestamp is shared by every row written in this call.
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			for (Map.Entry<Integer, Integer> normStock : plpdp.getNormStockAmounts().entrySet()) {
				// The key is DAY_ID and the value is AMOUNT. A null value fails when unboxed, with
				// a NullPointerException that the SQLException catch does not handle.
				stmtUpdate.setInt(1, normStock.getValue());
				// The user ID comes from the base class, not from the sysUserID that createOrStore
				// received.
				stmtUpdate.setLong(2, getSysUserID());
				stmtUpdate.setTimestamp(3, now);
				stmtUpdate.setLong(4, plpdp.getID());
				stmtUpdate.setInt(5, normStock.getKey());
				// No updated row means the day has no row yet, so it is inserted. For example,
				// with map {1=5, 3=7} and only day 1 stored, day 1 is updated to 5 and day 3 is
				// inserted with 7.
				if (stmtUpdate.executeUpdate() == 0) {
					stmtInsert.setLong(1, plpdp.getID());
					stmtInsert.setInt(2, normStock.getKey());
					stmtInsert.setInt(3, normStock.getValue());
					stmtInsert.setLong(4, getSysUserID());
					stmtInsert.setTimestamp(5, now);
					stmtInsert.executeUpdate();
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Each statement is closed separately, so both get closed whichever one failed to
			// open.
			DbUtils.close(stmtUpdate);
			DbUtils.close(stmtInsert);
		}
	}
}
