/*
 * Maps GeneralBgProtectionPrice objects to GENERALBGPROTECTIONPRICE rows. The constructor sets the
 * insert, update, delete, one-record select and lock statements. Reads go through readRow, which
 * follows the column order of SELECT. Both create and store go through createOrStore, which binds
 * in the order of the insert and update texts. Price list, product and size definition are
 * represented by objects holding only their IDs.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The budget protection prices of general price lists (GENERALBGPROTECTIONPRICE) per product, size and
 * budget protection component (PRICECOMPONENT 1 garment maintenance .. 6 garment emblem).
 */
@Repository
public class PDGeneralBgProtectionPrice extends PersistenceDelegate<GeneralBgProtectionPrice> {

	/**
	 * The trailing space lets where and order by clauses be appended directly; the column order
	 * here is the order readRow reads.
	 */
	private static final String SELECT = "select GENERALBGPROTECTIONPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICECOMPONENT, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from GENERALBGPROTECTIONPRICE ";

	public PDGeneralBgProtectionPrice() {
		CREATE = "insert into GENERALBGPROTECTIONPRICE (GENERALBGPROTECTIONPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICECOMPONENT, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update GENERALBGPROTECTIONPRICE set GENERALPRICELIST_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PRICECOMPONENT = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALBGPROTECTIONPRICE_ID = ?";
		REMOVE = "delete from GENERALBGPROTECTIONPRICE where GENERALBGPROTECTIONPRICE_ID = ?";
		LOAD = SELECT + " where GENERALBGPROTECTIONPRICE_ID = ?";
		// The for update clause locks the row while its last editor and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALBGPROTECTIONPRICE where GENERALBGPROTECTIONPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<GeneralBgProtectionPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralBgProtectionPrice> al = new ArrayList<>();
		try {
			// Rows are ordered by start date. Without criteria, all prices of all lists are
			// returned; with no matching rows, the list stays empty.
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralBgProtectionPrice generalBgProtectionPrice = new GeneralBgProtectionPrice(rs.getLong(1));
				readRow(rs, generalBgProtectionPrice, 2);
				al.add(generalBgProtectionPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, GeneralBgProtectionPrice generalBgProtectionPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, generalBgProtectionPrice.getID());
			rs = stmt.executeQuery();
			// When no row matches, an SQLException with vendor code 1403 is thrown.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, generalBgProtectionPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, GeneralBgProtectionPrice generalBgProtectionPrice, int index) throws SQLException {
		// wasNull, checked right after each getLong, turns an SQL NULL foreign key into a null
		// reference instead of an object with ID 0. A NULL price component or price reads as 0.
		long generalPriceListID = rs.getLong(index++);
		generalBgProtectionPrice.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		long productID = rs.getLong(index++);
		generalBgProtectionPrice.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		generalBgProtectionPrice.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		generalBgProtectionPrice.setPriceComponent(rs.getInt(index++));
		generalBgProtectionPrice.setPrice(rs.getDouble(index++));
		generalBgProtectionPrice.setStartDate(rs.getDate(index++));
		generalBgProtectionPrice.setSystemUserID(rs.getLong(index++));
		generalBgProtectionPrice.setTimestamp(rs.getTimestamp(index++));
		// From index 2, the eight reads cover columns 2 to 9, so 10 is returned.
		return index;
	}

	private long createOrStore(PreparedStatement stmt, GeneralBgProtectionPrice generalBgProtectionPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The new ID is written into the object and bound at parameter 1 before the insert
			// runs.
			id = getTableNextID(Transaction.getConnection(), "GENERALBGPROTECTIONPRICE");
			generalBgProtectionPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// Missing references are bound as NUMERIC NULL; the start date is bound as given.
		if (generalBgProtectionPrice.getGeneralPriceList() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalBgProtectionPrice.getGeneralPriceList().getID());
		if (generalBgProtectionPrice.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalBgProtectionPrice.getProduct().getID());
		if (generalBgProtectionPrice.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalBgProtectionPrice.getSizeDefinition().getID());
		stmt.setInt(index++, generalBgProtectionPrice.getPriceComponent());
		stmt.setDouble(index++, generalBgProtectionPrice.getPrice());
		stmt.setDate(index++, generalBgProtectionPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// Every write records the current local time as the timestamp.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// Index trace: an insert binds the ID at 1 and the eight values at 2 to 9, matching
		// getParams(9). An update binds the values at 1 to 8 and the ID at 9.
		if (!createOperation)
			stmt.setLong(index, generalBgProtectionPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises an SQLException with vendor code 1403; for an
		// update the returned id is 0.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, GeneralBgProtectionPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, GeneralBgProtectionPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
