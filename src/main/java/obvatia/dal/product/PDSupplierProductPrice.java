/*
 * Reads and writes the purchase-price rows of a supplier product in SUPPLIERPRODUCTPRICE, each
 * with a start date, and finds the price valid on a given date. The constructor fills the
 * inherited SQL fields, create and store share createOrStore, and every query uses SELECT so that
 * readRow can read its columns by position. All statements run on the connection from Transaction,
 * and errors in the public queries are passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.product;

import obvatia.bl.product.SupplierProduct;
import obvatia.bl.product.SupplierProductPrice;
import obvatia.dal.DbUtils;
import obvatia.bl.PersistentObject;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The purchase prices of supplier products (SUPPLIERPRODUCTPRICE), children of the supplier product.
 */
@Repository
public class PDSupplierProductPrice extends PDPOChild<SupplierProductPrice> {

	/**
	 * This column order fixes the positions that readRow and its callers use: the ID at 1, the
	 * parent at 2, then price, start date, user and timestamp at 3 to 6.
	 */
	private static final String SELECT = "select SUPPLIERPRODUCTPRICE_ID, SUPPLIERPRODUCT_ID, PURCHASEPRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from SUPPLIERPRODUCTPRICE ";

	public PDSupplierProductPrice() {
		// The insert takes six placeholders in column order, so createOrStore binds the new ID
		// first. The update puts the ID last, after the five set columns.
		CREATE = "insert into SUPPLIERPRODUCTPRICE (SUPPLIERPRODUCTPRICE_ID, SUPPLIERPRODUCT_ID, PURCHASEPRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update SUPPLIERPRODUCTPRICE set SUPPLIERPRODUCT_ID = ?, PURCHASEPRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIERPRODUCTPRICE_ID = ?";
		REMOVE = "delete from SUPPLIERPRODUCTPRICE where SUPPLIERPRODUCTPRICE_ID = ?";
		REMOVE_ALL = "delete from SUPPLIERPRODUCTPRICE where SUPPLIERPRODUCT_ID = ?";
		LOAD = SELECT + " where SUPPLIERPRODUCTPRICE_ID = ?";
		// Locks the row and returns the user and timestamp of its last change.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIERPRODUCTPRICE where SUPPLIERPRODUCTPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<SupplierProductPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplierProductPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Rows come back by ascending start date, so a supplier product's prices are read
			// oldest first. The where clause is added only when the criteria yield one, and
			// variables are bound only then, because otherwise the statement has no placeholders.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierProductPrice supplierProductPrice = new SupplierProductPrice(rs.getLong(1));
				readRow(rs, supplierProductPrice, 3);
				al.add(supplierProductPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, SupplierProductPrice supplierProductPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, supplierProductPrice.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, supplierProductPrice, 3);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, SupplierProductPrice supplierProductPrice, int index) throws SQLException {
		// The supplier product is always read from column 2 and carries only its ID. Called with
		// index 3, this method reads columns 3 to 6 and returns 7.
		supplierProductPrice.setSupplierProduct(new SupplierProduct(rs.getLong(2)));
		supplierProductPrice.setPrice(rs.getDouble(index++));
		supplierProductPrice.setStartDate(rs.getDate(index++));
		supplierProductPrice.setSystemUserID(rs.getLong(index++));
		supplierProductPrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	private long createOrStore(PreparedStatement stmt, long parentID, SupplierProductPrice supplierProductPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// Only on insert is the next table ID fetched and set on the object before binding, so
			// the object holds its ID once the row exists. On update, id stays 0 and 0 is
			// returned.
			id = getTableNextID(Transaction.getConnection(), "SUPPLIERPRODUCTPRICE");
			supplierProductPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// The parent key comes from the parentID argument, not from the object's supplier product.
		stmt.setLong(index++, parentID);
		stmt.setDouble(index++, supplierProductPrice.getPrice());
		stmt.setDate(index++, supplierProductPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is set to the server's current time on every write.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, supplierProductPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises vendor code 1403. The row count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SupplierProductPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SupplierProductPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		SupplierProductPrice supplierProductPrice = (SupplierProductPrice) po;
		// A price with no supplier product set reports -1 as its parent ID.
		return supplierProductPrice.getSupplierProduct() == null ? -1 : supplierProductPrice.getSupplierProduct().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return po.toString();
	}

	@Override
	public List<SupplierProductPrice> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
		// A null sc is replaced by new criteria. A given sc gets the parent condition added to
		// that same object, so getCollection filters by supplier product as well as by the
		// caller's conditions.
		SelectionCriteria criteria = sc == null ? new SelectionCriteria() : sc;
		criteria.addCondition("SUPPLIERPRODUCT_ID", 1, parentID, SelectionCriteria.AND);
		return getCollection(criteria);
	}

	/**
	 * The purchase price of the supplier product on the date (latest start date on or before it);
	 * null when there is none.
	 */
	public SupplierProductPrice getActualPrice(long supplierProductID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Sorting by start date descending and reading only the first row gives the latest
			// start date on or before the date. With prices starting on D1 and D2 (D1 < D2) and a
			// date between them, the D1 row is returned. Later rows are never read.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where SUPPLIERPRODUCT_ID = ? and STARTDATE <= ? order by STARTDATE desc");
			stmt.setLong(1, supplierProductID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				SupplierProductPrice price = new SupplierProductPrice(rs.getLong(1));
				readRow(rs, price, 3);
				return price;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This line is reached when no row qualifies, or after the exception handler returns.
		return null;
	}
}
