/*
 * Persists the GENERALWASHPRICE table as GeneralWashPrice objects. Each row holds up to four
 * optional references (price list, product, size definition, finishing method), plus a price type,
 * a price and a start date. The static SQL helpers feed the inherited statement fields. readRow
 * and createOrStore must follow the same ten-column order as the select, insert and update texts.
 * The collection read sorts by start date, and writes stamp the acting user and the current time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWashPrice;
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
public class PDGeneralWashPrice extends PersistenceDelegate<GeneralWashPrice> {

	public PDGeneralWashPrice() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<GeneralWashPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The Transaction's connection is used as it is and left open. The finally block closes
		// only what this method opened.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// null until the query has run. A failure handled before that point makes the method
		// return null.
		ArrayList<GeneralWashPrice> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// The WHERE clause and its bind step are both skipped when getSQLWhere yields null, so
			// the statement then has no placeholders.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<GeneralWashPrice>();
			while (rs.next()) {
				// The ID in column 1 is passed to the constructor, and every other column is read
				// by readRow from index 2.
				GeneralWashPrice generalWashPrice = new GeneralWashPrice(rs.getLong(1));
				readRow(rs, generalWashPrice, 2);
				al.add(generalWashPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralWashPrice generalWashPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, generalWashPrice.getID());
			rs = stmt.executeQuery();
			// A missing row produces an SQLException with vendor code 1403 and empty message and
			// state.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, generalWashPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, GeneralWashPrice generalWashPrice, int index) throws SQLException {
		// After each getLong, wasNull decides between a null reference and a new object carrying
		// only the ID. Without that check, a NULL key would become ID 0.
		long generalPriceListID = rs.getLong(index++);
		generalWashPrice.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		long productID = rs.getLong(index++);
		generalWashPrice.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		generalWashPrice.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(index++);
		generalWashPrice.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		// getInt and getDouble return 0 for NULL, so a NULL price type or price reads as 0.
		generalWashPrice.setPriceType(rs.getInt(index++));
		generalWashPrice.setPrice(rs.getDouble(index++));
		generalWashPrice.setStartDate(rs.getDate(index++));
		generalWashPrice.setSystemUserID(rs.getLong(index++));
		generalWashPrice.setTimestamp(rs.getTimestamp(index++));
		// Starting at 2, nine columns are read, so the method returns 11.
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, GeneralWashPrice generalWashPrice, long sysUserID, boolean createOperation) throws SQLException {
		// With ten columns the insert binds ID 1, list 2, product 3, size 4, finishing method 5,
		// price type 6, price 7, start date 8, user 9, timestamp 10. The update binds the same
		// values at 1 through 9 and puts the ID at 10.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// The new ID is set on the object before the insert runs, so the object keeps it
				// even if executeUpdate fails.
				id = getTableNextID(Transaction.getConnection(), "GENERALWASHPRICE");
			} catch (Exception ex) {
				// Wraps the failure with a resource-bundle message and keeps the original as the
				// cause.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			generalWashPrice.setID(id);
			stmt.setLong(index++, id);
		}
		if (generalWashPrice.getGeneralPriceList() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalWashPrice.getGeneralPriceList().getID());
		if (generalWashPrice.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalWashPrice.getProduct().getID());
		if (generalWashPrice.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalWashPrice.getSizeDefinition().getID());
		// The finishing method follows the same rule as the other references: bound as a NUMERIC
		// NULL when absent, so the positions after it stay correct.
		if (generalWashPrice.getFinishingMethod() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalWashPrice.getFinishingMethod().getID());
		stmt.setInt(index++, generalWashPrice.getPriceType());
		stmt.setDouble(index++, generalWashPrice.getPrice());
		stmt.setDate(index++, generalWashPrice.getStartDate());
		// The stored user is the caller's sysUserID, and the timestamp is the JVM's local time
		// when binding happens.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, generalWashPrice.getID());
		int rows = stmt.executeUpdate();
		// Update only: a write that matches no ID raises an SQLException with code 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, GeneralWashPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, GeneralWashPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICETYPE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from GENERALWASHPRICE";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where GENERALWASHPRICE_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICETYPE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
	}

	private static String getSQLUpdate() {
		return "update GENERALWASHPRICE set GENERALPRICELIST_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, PRICETYPE = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALWASHPRICE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from GENERALWASHPRICE where GENERALWASHPRICE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from GENERALWASHPRICE where GENERALWASHPRICE_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Case-insensitive lookup. The four references are accepted both as property names and as
		// column names, and priceType maps to PRICETYPE. Any name not listed raises
		// IllegalArgumentException, and a null name raises NullPointerException.
		if (property.equalsIgnoreCase("ID"))
			return "GENERALWASHPRICE_ID";
		else if (property.equalsIgnoreCase("generalPriceList"))
			return "GENERALPRICELIST_ID";
		else if (property.equalsIgnoreCase("product"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("sizeDefinition"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("finishingMethod"))
			return "FINISHINGMETHOD_ID";
		else if (property.equalsIgnoreCase("priceType"))
			return "PRICETYPE";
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
		else if (property.equalsIgnoreCase("FINISHINGMETHOD_ID"))
			return "FINISHINGMETHOD_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
