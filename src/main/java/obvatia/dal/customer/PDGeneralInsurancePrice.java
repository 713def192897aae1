/*
 * Maps rows of the GENERALINSURANCEPRICE table to GeneralInsurancePrice objects and back, as a
 * persistence delegate whose inherited machinery runs the SQL texts set in the constructor.
 * getCollection reads filtered lists and loadInfo reads one row, and both fill objects through
 * readRow. create and store both delegate to createOrStore. readRow and createOrStore rely on the
 * exact column order of the select, insert and update texts, so a column added to one text must go
 * in the same place in all of them. Price list, product, size definition and finishing method are
 * held as ID-only objects, and SQL NULL becomes a null reference.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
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
public class PDGeneralInsurancePrice extends PersistenceDelegate<GeneralInsurancePrice> {

	/**
	 * Gives the base class its statement texts. The locking read selects SYSTEMUSER_ID and
	 * TIMESTAMP with for update, so the row stays locked until the enclosing transaction ends.
	 */
	public PDGeneralInsurancePrice() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Works on the current Transaction's connection and closes only the result set and statement,
	 * leaving the connection to the transaction. If ExceptionHandlerServer.handle returns instead
	 * of throwing, the caller gets null when the failure came before the list was created.
	 */
	@Override
	public ArrayList<GeneralInsurancePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralInsurancePrice> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// A null from getSQLWhere means no filter. Binding is skipped in that case, because
			// the statement then has no placeholders.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<GeneralInsurancePrice>();
			while (rs.next()) {
				// Column 1 is the ID, so readRow starts at column 2.
				GeneralInsurancePrice generalInsurancePrice = new GeneralInsurancePrice(rs.getLong(1));
				readRow(rs, generalInsurancePrice, 2);
				al.add(generalInsurancePrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * LOAD has one placeholder, for the ID. A missing row raises an SQLException with vendor code
	 * 1403 rather than leaving the object half filled.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, GeneralInsurancePrice generalInsurancePrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, generalInsurancePrice.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, generalInsurancePrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, GeneralInsurancePrice generalInsurancePrice, int index) throws SQLException {
		// getLong returns 0 for SQL NULL, so wasNull is checked right after each read to tell a
		// null reference from ID 0. Eight columns follow the ID: starting at 2 they use indices 2
		// to 9, and the method returns 10.
		long generalPriceListID = rs.getLong(index++);
		generalInsurancePrice.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		long productID = rs.getLong(index++);
		generalInsurancePrice.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		generalInsurancePrice.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(index++);
		generalInsurancePrice.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		generalInsurancePrice.setPrice(rs.getDouble(index++));
		generalInsurancePrice.setStartDate(rs.getDate(index++));
		generalInsurancePrice.setSystemUserID(rs.getLong(index++));
		generalInsurancePrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, GeneralInsurancePrice generalInsurancePrice, long sysUserID, boolean createOperation) throws SQLException {
		// On create the ID takes placeholder 1 and the fields take 2 to 9, matching the nine
		// insert columns. On store the fields take 1 to 8 and the ID takes 9 for the where clause,
		// so one counter serves both layouts.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// A failure to get the next ID is rethrown as an SQLException carrying a
				// resource-bundle message. The new ID is set on the object before the insert
				// executes.
				id = getTableNextID(Transaction.getConnection(), "GENERALINSURANCEPRICE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			generalInsurancePrice.setID(id);
			stmt.setLong(index++, id);
		}
		if (generalInsurancePrice.getGeneralPriceList() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalInsurancePrice.getGeneralPriceList().getID());
		if (generalInsurancePrice.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalInsurancePrice.getProduct().getID());
		if (generalInsurancePrice.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalInsurancePrice.getSizeDefinition().getID());
		if (generalInsurancePrice.getFinishingMethod() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalInsurancePrice.getFinishingMethod().getID());
		stmt.setDouble(index++, generalInsurancePrice.getPrice());
		stmt.setDate(index++, generalInsurancePrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// The row gets the current server time rather than the object's timestamp, and this method
		// leaves the object's timestamp unchanged.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, generalInsurancePrice.getID());
		int rows = stmt.executeUpdate();
		// Only updates check the row count: an update that matches no row raises the same 1403
		// SQLException as loadInfo.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, GeneralInsurancePrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, GeneralInsurancePrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select GENERALINSURANCEPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from GENERALINSURANCEPRICE";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where GENERALINSURANCEPRICE_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into GENERALINSURANCEPRICE (GENERALINSURANCEPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
	}

	private static String getSQLUpdate() {
		return "update GENERALINSURANCEPRICE set GENERALPRICELIST_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALINSURANCEPRICE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from GENERALINSURANCEPRICE where GENERALINSURANCEPRICE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from GENERALINSURANCEPRICE where GENERALINSURANCEPRICE_ID = ? for update";
	}

	/**
	 * Accepts bean property names and the raw foreign-key column names, compared
	 * case-insensitively. Anything else, including systemUserID and timestamp, throws
	 * IllegalArgumentException, and a null property throws NullPointerException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equalsIgnoreCase("ID"))
			return "GENERALINSURANCEPRICE_ID";
		else if (property.equalsIgnoreCase("generalPriceList"))
			return "GENERALPRICELIST_ID";
		else if (property.equalsIgnoreCase("product"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("sizeDefinition"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("finishingMethod"))
			return "FINISHINGMETHOD_ID";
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
