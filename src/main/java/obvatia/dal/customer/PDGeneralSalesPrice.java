/*
 * Reads and writes rows of the GENERALSALESPRICE table as GeneralSalesPrice objects. Each price
 * belongs to a general price list and may point to a product and a size definition, and it carries
 * a start date. SQL texts are built by static helpers and assigned to the inherited fields in the
 * constructor. Reads go through getCollection or loadInfo and then readRow. Writes go through
 * createOrStore, which binds columns in exactly the order of the insert and update texts.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
public class PDGeneralSalesPrice extends PersistenceDelegate<GeneralSalesPrice> {

	public PDGeneralSalesPrice() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<GeneralSalesPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The connection belongs to the current Transaction and stays open. Only the result set
		// and the statement are closed in the finally block.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralSalesPrice> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// The ORDER BY is appended after any WHERE clause, so filtered and unfiltered lists
			// alike come back sorted by STARTDATE, earliest first.
			stmt = con.prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<GeneralSalesPrice>();
			while (rs.next()) {
				GeneralSalesPrice generalSalesPrice = new GeneralSalesPrice(rs.getLong(1));
				readRow(rs, generalSalesPrice, 2);
				al.add(generalSalesPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This is null when the handler returns after a failure that happened before the list was
		// created.
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralSalesPrice generalSalesPrice) throws Exception {
		ResultSet rs = null;
		try {
			// The LOAD text has a single placeholder, which is filled with the object's own ID.
			// The remaining columns are written back into the same object.
			stmt.setLong(1, generalSalesPrice.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, generalSalesPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, GeneralSalesPrice generalSalesPrice, int index) throws SQLException {
		// Each reference column is read as a long and then checked with wasNull. For example, a
		// row with PRODUCT_ID NULL gives a null product rather than new Product(0).
		long generalPriceListID = rs.getLong(index++);
		generalSalesPrice.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		long productID = rs.getLong(index++);
		generalSalesPrice.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		generalSalesPrice.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		// getDouble returns 0.0 for a NULL price, while getDate and getTimestamp return null for
		// NULL values.
		generalSalesPrice.setPrice(rs.getDouble(index++));
		generalSalesPrice.setStartDate(rs.getDate(index++));
		generalSalesPrice.setSystemUserID(rs.getLong(index++));
		generalSalesPrice.setTimestamp(rs.getTimestamp(index++));
		// Starting at index 2, seven columns are read, so the method returns 9.
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, GeneralSalesPrice generalSalesPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// The ID is drawn before the insert executes and is set on the object at once. It
				// therefore stays on the object even if executeUpdate then fails.
				id = getTableNextID(Transaction.getConnection(), "GENERALSALESPRICE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			generalSalesPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// Null references are bound as NUMERIC NULL so that every later position keeps its place.
		if (generalSalesPrice.getGeneralPriceList() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalSalesPrice.getGeneralPriceList().getID());
		if (generalSalesPrice.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalSalesPrice.getProduct().getID());
		if (generalSalesPrice.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalSalesPrice.getSizeDefinition().getID());
		stmt.setDouble(index++, generalSalesPrice.getPrice());
		stmt.setDate(index++, generalSalesPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp comes from the clock at bind time and is not written back to the
		// object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// Only the update text has this trailing ID placeholder, at position 8. On insert the ID
		// was already bound at position 1.
		if (!createOperation)
			stmt.setLong(index, generalSalesPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises an SQLException with vendor code 1403, the same
		// code loadInfo uses for a missing row.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * Returns the ID that createOrStore generated. store ignores the 0 that the update mode
	 * returns.
	 */
	@Override
	public long create(PreparedStatement stmt, GeneralSalesPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, GeneralSalesPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from GENERALSALESPRICE";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where GENERALSALESPRICE_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
	}

	private static String getSQLUpdate() {
		return "update GENERALSALESPRICE set GENERALPRICELIST_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALSALESPRICE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from GENERALSALESPRICE where GENERALSALESPRICE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from GENERALSALESPRICE where GENERALSALESPRICE_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// ID maps to GENERALSALESPRICE_ID. The three foreign keys are accepted under their
		// property names and under their column names, compared without regard to case. Unknown
		// names raise IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "GENERALSALESPRICE_ID";
		else if (property.equalsIgnoreCase("generalPriceList"))
			return "GENERALPRICELIST_ID";
		else if (property.equalsIgnoreCase("product"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("sizeDefinition"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("price"))
			return "PRICE";
		else if (property.equalsIgnoreCase("startDate"))
			return "STARTDATE";
		else if (property.equalsIgnoreCase("GENERALPRICELIST_ID"))
			return "GENERALPRICELIST_ID";
		else if (property.equalsIgnoreCase("PRODUCT_ID"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("SIZEDEFINITION_ID"))
			return "SIZEDEFINITION_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
