/*
 * Persists ProductSizePerSupProduct rows, each linking a supplier product to a product and a size,
 * as children of the supplier product through PDPOChild. The constructor sets the SQL strings,
 * including a delete of every child of one parent and a row-locking read of the user and
 * timestamp. create and store both run createOrStore, which differs only in a leading new ID for
 * an insert and a trailing ID for the update's where clause; the parent ID comes from the caller.
 * loadAll narrows the criteria to one supplier product and then calls getCollection, and both
 * getCollection and loadInfo fill objects through readRow. linkSuppliersToProductSize works from
 * the product and size side, replacing all links of that pair in one batch.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.bl.PersistentObject;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The products and sizes a supplier product delivers (PRODUCTSIZEPERSUPPRODUCT), children of the
 * supplier product.
 */
@Repository
public class PDProductSizePerSupProduct extends PDPOChild<ProductSizePerSupProduct> {

	/**
	 * readRow reads these columns from index 2 in this order.
	 */
	private static final String SELECT = "select PRODUCTSIZEPERSUPPRODUCT_ID, SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP from PRODUCTSIZEPERSUPPRODUCT ";

	public PDProductSizePerSupProduct() {
		// linkSuppliersToProductSize also uses CREATE and binds its six parameters by position, so
		// both callers depend on this column order.
		CREATE = "insert into PRODUCTSIZEPERSUPPRODUCT (PRODUCTSIZEPERSUPPRODUCT_ID, SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update PRODUCTSIZEPERSUPPRODUCT set SUPPLIERPRODUCT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTSIZEPERSUPPRODUCT_ID = ?";
		REMOVE = "delete from PRODUCTSIZEPERSUPPRODUCT where PRODUCTSIZEPERSUPPRODUCT_ID = ?";
		REMOVE_ALL = "delete from PRODUCTSIZEPERSUPPRODUCT where SUPPLIERPRODUCT_ID = ?";
		LOAD = SELECT + " where PRODUCTSIZEPERSUPPRODUCT_ID = ?";
		// Locks the row with for update while reading its user and timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTSIZEPERSUPPRODUCT where PRODUCTSIZEPERSUPPRODUCT_ID = ? for update";
	}

	@Override
	public ArrayList<ProductSizePerSupProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSizePerSupProduct> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Rows are always ordered by ID, and the variables are bound only when a where clause
			// was added.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by PRODUCTSIZEPERSUPPRODUCT_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductSizePerSupProduct productSizePerSupProduct = new ProductSizePerSupProduct(rs.getLong(1));
				readRow(rs, productSizePerSupProduct, 2);
				al.add(productSizePerSupProduct);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ProductSizePerSupProduct productSizePerSupProduct) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, productSizePerSupProduct.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, productSizePerSupProduct, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, ProductSizePerSupProduct productSizePerSupProduct, int index) throws SQLException {
		// Unlike product and size, the supplier product ID is not checked with wasNull, so a NULL
		// reads as 0. A start index of 2 returns 7.
		productSizePerSupProduct.setSupplierProductID(rs.getLong(index++));
		long productID = rs.getLong(index++);
		productSizePerSupProduct.setProduct(rs.wasNull() ? null : new DTOCodeDesc(productID));
		long sizeID = rs.getLong(index++);
		productSizePerSupProduct.setSize(rs.wasNull() ? null : new DTOCodeDesc(sizeID));
		productSizePerSupProduct.setSystemUserID(rs.getLong(index++));
		productSizePerSupProduct.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * For create, parameters are ID, parent, product, size, user and timestamp at 1 to 6. For
	 * store, they are parent through timestamp at 1 to 5 and the ID at 6, matching STORE. The
	 * method returns the new ID on create and 0 on store.
	 */
	private long createOrStore(PreparedStatement stmt, long parentID, ProductSizePerSupProduct productSizePerSupProduct, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PRODUCTSIZEPERSUPPRODUCT");
			// The new ID is written back to the object so that the caller sees it after the
			// insert.
			productSizePerSupProduct.setID(id);
			stmt.setLong(index++, id);
		}
		// The parent column takes the caller's parentID and not the object's supplier product ID,
		// so a store can give the row a different parent.
		stmt.setLong(index++, parentID);
		if (productSizePerSupProduct.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productSizePerSupProduct.getProduct().getID());
		if (productSizePerSupProduct.getSize() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productSizePerSupProduct.getSize().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, productSizePerSupProduct.getID());
		int rows = stmt.executeUpdate();
		// Zero rows counts as an error only for an update; an insert's row count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductSizePerSupProduct po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductSizePerSupProduct po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Any object that is not a ProductSizePerSupProduct fails here with a ClassCastException.
		ProductSizePerSupProduct productSizePerSupProduct = (ProductSizePerSupProduct) po;
		return productSizePerSupProduct.getSupplierProductID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return po.toString();
	}

	@Override
	public List<ProductSizePerSupProduct> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria criteria = sc == null ? new SelectionCriteria() : sc;
		// When sc is given, the parent condition is added through the caller's own criteria
		// object, not a new one.
		criteria.addCondition("SUPPLIERPRODUCT_ID", 1, parentID, SelectionCriteria.AND);
		return getCollection(criteria);
	}

	/**
	 * Links the supplier products to the product and size: the links of the product and size are
	 * replaced by one per supplier product in the list.
	 */
	public void linkSuppliersToProductSize(long productID, long sizeDefinitionID, List<SupplierProduct> supplierProducts) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Every existing link of this product and size is deleted, whatever its supplier
			// product, so an empty list leaves the pair with no links.
			stmt = Transaction.getConnection().prepareStatement("delete from PRODUCTSIZEPERSUPPRODUCT where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?");
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeDefinitionID);
			stmt.executeUpdate();
			// The delete statement is closed here because the variable is then reused, and finally
			// closes only the insert statement.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			for (SupplierProduct supplierProduct : supplierProducts) {
				int index = 1;
				// Each batched row asks getTableNextID for its own ID.
				stmt.setLong(index++, getTableNextID(Transaction.getConnection(), "PRODUCTSIZEPERSUPPRODUCT"));
				stmt.setLong(index++, supplierProduct.getID());
				stmt.setLong(index++, productID);
				stmt.setLong(index++, sizeDefinitionID);
				// The user comes from the current session, not from a parameter.
				stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
				stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
				stmt.addBatch();
			}
			// Nothing is inserted until the whole batch runs here, after the loop.
			stmt.executeBatch();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
