/*
 * Persists the volume discount prices of a supplier product in SUPPLIERPRODVOLUMEDISCOUNTPRICE as
 * children handled by PDPOChild. That class passes the parent ID to create and store separately
 * from the object, and REMOVE_ALL deletes every price of one parent. getCollection reads rows
 * ordered by minimum quantity and then start date. The two-argument loadAll restricts a selection
 * to one parent, and the four-argument loadAll narrows a parent's prices to those valid on a date.
 */
package obvatia.dal.product;

import obvatia.bl.product.SupplierProdVolumeDiscountPrice;
import obvatia.bl.product.SupplierProduct;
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
 * The volume discount prices of supplier products (SUPPLIERPRODVOLUMEDISCOUNTPRICE): the purchase
 * price from a minimum quantity on, children of the supplier product.
 */
@Repository
public class PDSupplierProdVolumeDiscountPrice extends PDPOChild<SupplierProdVolumeDiscountPrice> {

	/**
	 * readRow relies on this column order, with SUPPLIERPRODUCT_ID fixed at position 2.
	 */
	private static final String SELECT = "select SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID, SUPPLIERPRODUCT_ID, MINIMUMQUANTITY, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from SUPPLIERPRODVOLUMEDISCOUNTPRICE ";

	public PDSupplierProdVolumeDiscountPrice() {
		CREATE = "insert into SUPPLIERPRODVOLUMEDISCOUNTPRICE (SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID, SUPPLIERPRODUCT_ID, MINIMUMQUANTITY, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update SUPPLIERPRODVOLUMEDISCOUNTPRICE set SUPPLIERPRODUCT_ID = ?, MINIMUMQUANTITY = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID = ?";
		REMOVE = "delete from SUPPLIERPRODVOLUMEDISCOUNTPRICE where SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID = ?";
		// REMOVE_ALL is keyed by the parent column, unlike REMOVE, which is keyed by the price's
		// own ID.
		REMOVE_ALL = "delete from SUPPLIERPRODVOLUMEDISCOUNTPRICE where SUPPLIERPRODUCT_ID = ?";
		LOAD = SELECT + " where SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIERPRODVOLUMEDISCOUNTPRICE where SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<SupplierProdVolumeDiscountPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplierProdVolumeDiscountPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by MINIMUMQUANTITY, STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierProdVolumeDiscountPrice supplierProdVolumeDiscountPrice = new SupplierProdVolumeDiscountPrice(rs.getLong(1));
				// 3 is passed because readRow reads the parent ID from column 2 itself, and column
				// 1 already went to the constructor.
				readRow(rs, supplierProdVolumeDiscountPrice, 3);
				al.add(supplierProdVolumeDiscountPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, SupplierProdVolumeDiscountPrice supplierProdVolumeDiscountPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, supplierProdVolumeDiscountPrice.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, supplierProdVolumeDiscountPrice, 3);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, SupplierProdVolumeDiscountPrice supplierProdVolumeDiscountPrice, int index) throws SQLException {
		// The parent is read from fixed column 2 rather than from index, so this method only fits
		// rows laid out like SELECT.
		supplierProdVolumeDiscountPrice.setSupplierProduct(new SupplierProduct(rs.getLong(2)));
		supplierProdVolumeDiscountPrice.setMinimumQuantity(rs.getLong(index++));
		supplierProdVolumeDiscountPrice.setPrice(rs.getDouble(index++));
		supplierProdVolumeDiscountPrice.setStartDate(rs.getDate(index++));
		supplierProdVolumeDiscountPrice.setSystemUserID(rs.getLong(index++));
		supplierProdVolumeDiscountPrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * The parent ID comes from the caller rather than from the object. An insert binds ID, parent,
	 * quantity, price, start date, user and timestamp at 1 to 7; an update binds the last six at 1
	 * to 6 and the ID at 7.
	 */
	private long createOrStore(PreparedStatement stmt, long parentID, SupplierProdVolumeDiscountPrice supplierProdVolumeDiscountPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SUPPLIERPRODVOLUMEDISCOUNTPRICE");
			supplierProdVolumeDiscountPrice.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, parentID);
		stmt.setLong(index++, supplierProdVolumeDiscountPrice.getMinimumQuantity());
		stmt.setDouble(index++, supplierProdVolumeDiscountPrice.getPrice());
		stmt.setDate(index++, supplierProdVolumeDiscountPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, supplierProdVolumeDiscountPrice.getID());
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SupplierProdVolumeDiscountPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SupplierProdVolumeDiscountPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		SupplierProdVolumeDiscountPrice supplierProdVolumeDiscountPrice = (SupplierProdVolumeDiscountPrice) po;
		// The result is -1 when no supplier product is set.
		return supplierProdVolumeDiscountPrice.getSupplierProduct() == null ? -1 : supplierProdVolumeDiscountPrice.getSupplierProduct().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return po.toString();
	}

	@Override
	public List<SupplierProdVolumeDiscountPrice> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
		// When sc is given, the parent condition is added to that same object, so the caller's
		// criteria carry it afterwards; passing null uses a fresh selection.
		SelectionCriteria criteria = sc == null ? new SelectionCriteria() : sc;
		criteria.addCondition("SUPPLIERPRODUCT_ID", 1, parentID, SelectionCriteria.AND);
		return getCollection(criteria);
	}

	/**
	 * The volume discount prices of the supplier product by minimum quantity. With onlyValidOnDate,
	 * per minimum quantity only the price valid on the date (latest start date on or before it),
	 * and with includeFuture also the later ones; else all of them.
	 */
	public ArrayList<SupplierProdVolumeDiscountPrice> loadAll(long supplierProductID, Date date, boolean onlyValidOnDate, boolean includeFuture)
			throws ServerArchipelException {
		// The filter below builds a separate result from this copy; without onlyValidOnDate, or
		// with a null date, the copy is returned unfiltered.
		ArrayList<SupplierProdVolumeDiscountPrice> all = new ArrayList<>(loadAll(supplierProductID));
		if (!onlyValidOnDate || date == null) {
			return all;
		}
		ArrayList<SupplierProdVolumeDiscountPrice> result = new ArrayList<>();
		for (SupplierProdVolumeDiscountPrice price : all) {
			// A start after the date marks a future price, which is kept only with includeFuture
			// and is never compared for validity.
			if (price.getStartDate() != null && price.getStartDate().after(date)) {
				if (includeFuture)
					result.add(price);
				continue;
			}
			boolean later = false;
			// A price is dropped when another price of the same minimum quantity starts later than
			// it, but still on or before the date; a null start counts as earlier than any start.
			// Example, quantity 100 with starts on days 10, 40 and 90 and the date on day 60: day
			// 10 is dropped because day 40 is later, day 40 is kept, and day 90 is a future price.
			// Two prices with equal starts are both kept. Every pair is checked, so the cost grows
			// with the square of the list size.
			for (SupplierProdVolumeDiscountPrice other : all) {
				if (other != price && other.getMinimumQuantity() == price.getMinimumQuantity() && other.getStartDate() != null
						&& !other.getStartDate().after(date) && (price.getStartDate() == null || other.getStartDate().after(price.getStartDate())))
					later = true;
			}
			// The result keeps the order of the loaded list.
			if (!later)
				result.add(price);
		}
		return result;
	}
}
