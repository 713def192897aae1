/*
 * Maps rows of the GENERALRENTPRICE table to GeneralRentPrice objects and back, for a delegate
 * base class that runs the SQL texts set in the constructor. Reads by filter (getCollection) and
 * by ID (loadInfo) fill objects through readRow. create and store share createOrStore. Both
 * helpers walk the columns in the order of the select, insert and update texts, so these texts and
 * helpers must change together. Besides price and start date, a row holds rent type, changes per
 * week, invoice frequency and four nullable references.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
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
public class PDGeneralRentPrice extends PersistenceDelegate<GeneralRentPrice> {

	/**
	 * Gives the base class its statement texts. The locking read of SYSTEMUSER_ID and TIMESTAMP
	 * uses for update, so the row stays locked for the rest of the transaction.
	 */
	public PDGeneralRentPrice() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Lists rows ordered by start date on the current Transaction's connection, which is left
	 * open. Only the result set and statement are closed.
	 */
	@Override
	public ArrayList<GeneralRentPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralRentPrice> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// Binding follows only when a where clause was appended, because otherwise the
			// statement has no placeholders.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<GeneralRentPrice>();
			while (rs.next()) {
				// The ID is column 1, so the remaining fields are read from column 2.
				GeneralRentPrice generalRentPrice = new GeneralRentPrice(rs.getLong(1));
				readRow(rs, generalRentPrice, 2);
				al.add(generalRentPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * LOAD's only placeholder is the ID. An empty result raises an SQLException with vendor code
	 * 1403.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, GeneralRentPrice generalRentPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, generalRentPrice.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, generalRentPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, GeneralRentPrice generalRentPrice, int index) throws SQLException {
		// wasNull right after each getLong tells SQL NULL from ID 0, since getLong returns 0 for
		// both. Eleven columns follow the ID: indices 2 to 12 are read, and 13 is returned.
		long generalPriceListID = rs.getLong(index++);
		generalRentPrice.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		long productID = rs.getLong(index++);
		generalRentPrice.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		generalRentPrice.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(index++);
		generalRentPrice.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		// These three integers are read without a wasNull check, so NULL in the table arrives as
		// 0.
		generalRentPrice.setTypeOfRent(rs.getInt(index++));
		generalRentPrice.setChangesPerWeek(rs.getInt(index++));
		generalRentPrice.setInvoiceFrequencyNumber(rs.getInt(index++));
		generalRentPrice.setPrice(rs.getDouble(index++));
		generalRentPrice.setStartDate(rs.getDate(index++));
		generalRentPrice.setSystemUserID(rs.getLong(index++));
		generalRentPrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, GeneralRentPrice generalRentPrice, long sysUserID, boolean createOperation) throws SQLException {
		// On create the ID is placeholder 1 and the fields take 2 to 12, twelve in all, as in the
		// insert. On store the fields take 1 to 11 and the ID takes 12 for the where clause.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// The next ID comes from the current transaction's connection, and any failure
				// becomes an SQLException with a resource-bundle message. The object gets the ID
				// before the insert runs.
				id = getTableNextID(Transaction.getConnection(), "GENERALRENTPRICE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			generalRentPrice.setID(id);
			stmt.setLong(index++, id);
		}
		if (generalRentPrice.getGeneralPriceList() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalRentPrice.getGeneralPriceList().getID());
		if (generalRentPrice.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalRentPrice.getProduct().getID());
		if (generalRentPrice.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalRentPrice.getSizeDefinition().getID());
		if (generalRentPrice.getFinishingMethod() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalRentPrice.getFinishingMethod().getID());
		stmt.setInt(index++, generalRentPrice.getTypeOfRent());
		stmt.setInt(index++, generalRentPrice.getChangesPerWeek());
		stmt.setInt(index++, generalRentPrice.getInvoiceFrequencyNumber());
		stmt.setDouble(index++, generalRentPrice.getPrice());
		stmt.setDate(index++, generalRentPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// The current server time is written, not the object's timestamp, which stays as it was.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, generalRentPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that hits no row raises the same 1403 SQLException as loadInfo. Inserts do not
		// check the count.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, GeneralRentPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, GeneralRentPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TYPEOFRENT, CHANGESPERWEEK, INVOICEFREQUENCYNUMBER, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from GENERALRENTPRICE";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where GENERALRENTPRICE_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TYPEOFRENT, CHANGESPERWEEK, INVOICEFREQUENCYNUMBER, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
	}

	private static String getSQLUpdate() {
		return "update GENERALRENTPRICE set GENERALPRICELIST_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, TYPEOFRENT = ?, CHANGESPERWEEK = ?, INVOICEFREQUENCYNUMBER = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALRENTPRICE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from GENERALRENTPRICE where GENERALRENTPRICE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from GENERALRENTPRICE where GENERALRENTPRICE_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Accepts bean names and raw foreign-key column names, ignoring case. Other names, such as
		// systemUserID, throw IllegalArgumentException, and null throws NullPointerException.
		if (property.equalsIgnoreCase("ID"))
			return "GENERALRENTPRICE_ID";
		else if (property.equalsIgnoreCase("generalPriceList"))
			return "GENERALPRICELIST_ID";
		else if (property.equalsIgnoreCase("product"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("sizeDefinition"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("finishingMethod"))
			return "FINISHINGMETHOD_ID";
		else if (property.equalsIgnoreCase("typeOfRent"))
			return "TYPEOFRENT";
		else if (property.equalsIgnoreCase("changesPerWeek"))
			return "CHANGESPERWEEK";
		else if (property.equalsIgnoreCase("invoiceFrequencyNumber"))
			return "INVOICEFREQUENCYNUMBER";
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
