/*
 * Reads and writes MODIFICATIONGROUP rows and looks up how a group is linked to a product in
 * PRODUCTMODIFICATIONGROUP. The constructor gives the base class the insert, update and delete SQL
 * and sets LOAD. create, store and loadInfo only bind and run statements prepared from that SQL.
 * bindValues and readRow share the column order CODE, SYSTEMUSER_ID, TIMESTAMP, which must match
 * the SQL strings and SELECT. Each write stamps the given user ID and the current server time.
 */
package obvatia.dal.product;

import obvatia.bl.product.ModificationGroup;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductModificationGroup;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Groups of modifications (table MODIFICATIONGROUP) and the groups allowed per product
 * (PRODUCTMODIFICATIONGROUP, in the product's order).
 */
@Repository
public class PDModificationGroup extends PersistenceDelegate<ModificationGroup> {

	private static final String SELECT = "select MODIFICATIONGROUP_ID, CODE, SYSTEMUSER_ID, TIMESTAMP from MODIFICATIONGROUP";

	public PDModificationGroup() {
		super("insert into MODIFICATIONGROUP (MODIFICATIONGROUP_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")",
			  "update MODIFICATIONGROUP set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MODIFICATIONGROUP_ID = ?",
			  "delete from MODIFICATIONGROUP where MODIFICATIONGROUP_ID = ?");
		LOAD = SELECT + " where MODIFICATIONGROUP_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ModificationGroup po, long sysUserID) throws Exception {
		// The ID is taken before the insert and returned without being set on po.
		long id = getTableNextID(Transaction.getConnection(), "MODIFICATIONGROUP");
		stmt.setLong(1, id);
		// Parameter 1 holds the ID, so the other three values bind at positions 2 to 4.
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ModificationGroup po, long sysUserID) throws Exception {
		int index = bindValues(stmt, 1, po, sysUserID);
		// bindValues returns 4 here, the position of MODIFICATIONGROUP_ID in the where clause.
		stmt.setLong(index, po.getID());
		// An update that touches no row means no group has this ID; it surfaces as an SQLException
		// with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, ModificationGroup po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ModificationGroup po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing ID raises the same NO_DATA_FOUND SQLException as store.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns of SELECT after the ID into po.
	 */
	private static void readRow(ResultSet rs, ModificationGroup po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching is case-insensitive; any other property, including a raw column name, throws
		// IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "MODIFICATIONGROUP_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<ModificationGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ModificationGroup> result = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// A null where clause means no criteria were given: nothing is bound and all groups
			// come back sorted by ID.
			stmt = con.prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by MODIFICATIONGROUP_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ModificationGroup po = new ModificationGroup(rs.getLong(1));
				readRow(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The modification group as allowed for the product; null when the product does not allow it.
	 */
	public ProductModificationGroup getProductModificationGroupForModificationGroupAndProduct(long modificationGroupID, long productID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PRODUCTMODIFICATIONGROUP_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP "
					+ " from PRODUCTMODIFICATIONGROUP where MODIFICATIONGROUP_ID = ? and PRODUCT_ID = ?");
			stmt.setLong(1, modificationGroupID);
			stmt.setLong(2, productID);
			rs = stmt.executeQuery();
			// Only the first matching row is used. With no row, or when the handler returns after
			// an error, the result is null.
			if (rs.next()) {
				ProductModificationGroup pmg = new ProductModificationGroup(rs.getLong(1));
				// Group and product are set as bare objects that hold only the given IDs; they are
				// not loaded.
				pmg.setModificationGroup(new ModificationGroup(modificationGroupID));
				pmg.setProduct(new Product(productID));
				pmg.setSequenceNumber(rs.getInt(2));
				pmg.setSystemUserID(rs.getLong(3));
				pmg.setTimestamp(rs.getTimestamp(4));
				return pmg;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
