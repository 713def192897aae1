/*
 * Maps Currency objects to CURRENCY rows and answers currency lookups by code, ID, plant, business
 * unit and customer. The constructor sets the inherited CREATE, LOAD, STORE and REMOVE SQL. The
 * create, store and loadInfo overrides bind or read columns in exactly that order, with
 * currency_id first in the insert and select and last in the update. Each lookup method takes the
 * connection from Transaction, runs one prepared query, maps only the first row if there is one,
 * and closes the result set and statement in finally. With no row, a lookup returns null, or 0 for
 * decimals.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Currency;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for Currency objects
 */
@Repository
public class PDCurrency extends PersistenceDelegate<Currency> {

	/**
	 * Each statement uses the same ten columns: currency_id, code, description, exchangerate,
	 * decimals, invoiceamountdecimals, roundTotalInvoiceAmount, roundingMethod, systemuser_id,
	 * timestamp; the tab characters in the text are only whitespace.
	 */
	public PDCurrency (){
		CREATE = "insert into CURRENCY (currency_id, code, description, exchangerate, decimals, " +
				"invoiceamountdecimals, roundTotalInvoiceAmount, roundingMethod " +
				"\t, systemuser_id, timestamp) " + 
				"values (" + getParams(10)+")";
		LOAD = "select currency_id, code, description, exchangerate, decimals, invoiceamountdecimals," +
				" roundTotalInvoiceAmount, roundingMethod" +
				"\t, systemuser_id, timestamp " + 
				"from CURRENCY " + 
				"where currency_id = ? ";
		STORE = "update CURRENCY " + 
				"set code = ?, description = ?, exchangerate = ?, decimals = ?,  " +
				"\tinvoiceamountdecimals = ?, roundTotalInvoiceAmount = ?, roundingMethod = ?, systemuser_id = ?, " +
				"timestamp = ?   " + 
				"where currency_id = ?";
		REMOVE ="delete from CURRENCY " +
				"where currency_id = ?";
	}

	/**
	 * Binds the nine settable columns as placeholders 1-9 and the object's ID as placeholder 10
	 * for the WHERE clause; zero updated rows raises the 1403 not-found error, as loadInfo does.
	 */
	@Override
	public void store(PreparedStatement stmt, Currency obj, long sysUserID) throws Exception {
		Currency currency = obj;
		int index = 1;
		
		stmt.setString(index++, currency.getCode());
		stmt.setString(index++, currency.getDescription());
		stmt.setDouble(index++, currency.getExchangeRate());
		stmt.setInt(index++, currency.getDecimals());
		stmt.setInt(index++, currency.getInvoiceAmountDecimals());
		stmt.setInt(index++, currency.getRoundTotalInvoiceAmount());
		stmt.setInt(index++, currency.getRoundingMethod());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the current time, not the value held on the object.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, obj.getID());
		int rows = stmt.executeUpdate();
		if ( rows == 0 ) throw new java.sql.SQLException("", "", 1403); 
	}

	@Override
	public ArrayList<Currency> getCollection(SelectionCriteria obj) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Currency> al = null;
		
		try {
			// The query has no WHERE clause and no placeholders, so every CURRENCY row is
			// returned.
			String sqlStatement = "SELECT CURRENCY_ID, CODE, DESCRIPTION, EXCHANGERATE, DECIMALS, " +
					"INVOICEAMOUNTDECIMALS, ROUNDTOTALINVOICEAMOUNT, ROUNDINGMETHOD, " + 
					" SYSTEMUSER_ID, TIMESTAMP " + 
					" FROM CURRENCY ";
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			
			// The driver's fetch size only sets the list's starting capacity; the list still grows
			// with each row added.
			al = new ArrayList<Currency>(rs.getFetchSize());
			
			while (rs.next()) {
				int index = 1;
				long id = rs.getLong(index++);
				
				Currency c = new Currency();
				c.setID(id);
				c.setCode(rs.getString(index++));
				c.setDescription(rs.getString(index++));
				c.setExchangeRate(rs.getDouble(index++));
				c.setDecimals(rs.getInt(index++));
				c.setInvoiceAmountDecimals(rs.getInt(index++));
				c.setRoundTotalInvoiceAmount(rs.getInt(index++));
				c.setRoundingMethod(rs.getInt(index++));
				c.setSystemUserID(rs.getLong(index++));
				// TIMESTAMP is column 10, the last one, so index is not advanced further.
				c.setTimestamp(rs.getTimestamp(index));
				al.add(c);
			}
		} catch (Exception e) {
			// If the handler returns, al is null or holds only the rows read before the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Currency obj) throws Exception {
		ResultSet rs = null;
		try{
			Currency currency = obj;
			int index = 1;
			stmt.setLong(index++, currency.getID() );
			
			// index is already 2 after binding the ID, so the reads that follow start at column 2
			// (code) and skip currency_id.
			rs = stmt.executeQuery();
	
			// If no record is returned by the select-one statement,
			// a "not found" error should be returned
			if (!rs.next()) throw new SQLException("", "", 1403);
			
			// build Currency object
			currency.setCode(rs.getString(index++));
			currency.setDescription(rs.getString(index++));
			currency.setExchangeRate(rs.getDouble(index++));
			currency.setDecimals(rs.getInt(index++));
			currency.setInvoiceAmountDecimals(rs.getInt(index++));
			currency.setRoundTotalInvoiceAmount(rs.getInt(index++));
			currency.setRoundingMethod(rs.getInt(index++));
			currency.setSystemUserID(rs.getLong(index++));
			currency.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, Currency obj, long sysUserID) throws Exception {
		Currency currency = obj;
		int index = 1;
		long id = 0;
		
		// The new ID comes from getTableNextID on the transaction's connection and is set on the
		// object before the insert runs, so the caller gets it through both the object and the
		// return value.
		id = getTableNextID(Transaction.getConnection(), "CURRENCY");
		stmt.setLong(index++, id);
		obj.setID(id);
		stmt.setString(index++, currency.getCode());
		stmt.setString(index++, currency.getDescription());
		stmt.setDouble(index++, currency.getExchangeRate());
		stmt.setInt(index++, currency.getDecimals());
		stmt.setInt(index++, currency.getInvoiceAmountDecimals());
		stmt.setInt(index++, currency.getRoundTotalInvoiceAmount());
		stmt.setInt(index++, currency.getRoundingMethod());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		
		return id;
	}
	
	public Currency getCurrencyByCode(String currencyCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Currency currency = null;

		try {
			// Only the ID is selected here; if several rows share the code, the first row returned
			// is used.
			String sqlStatement = "SELECT C.CURRENCY_ID "
					+ "FROM CURRENCY C "
					+ "WHERE C.CODE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, currencyCode);

			rs = stmt.executeQuery();

			if (rs.next()) {

				currency = new Currency(rs.getLong(1));
				
				// The remaining fields are filled by the inherited single-argument loadInfo,
				// starting from the ID just read.
				loadInfo(currency);

			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {

			DbUtils.close(rs, stmt);
		}

		return currency;
	}
	
	/**
	 * Gets currency's code by ID
	 * 
	 * @param currencyID
	 * @return String - currency's code
	 * @throws ServerArchipelException
	 */
	public String getCurrencyCode(long currencyID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String code = null;

		try {

			String sqlStatement = "SELECT C.CODE "
					+ "FROM CURRENCY C "
					+ "WHERE C.CURRENCY_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, currencyID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				code = rs.getString(1);
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {

			DbUtils.close(rs, stmt);
		}

		return code;
	}

	/**
	 * Gets Plant's Currency by BU using Plant's country default currency
	 * 
	 * @param businessUnitID
	 * @return Currency
	 * @throws ServerArchipelException
	 */
	public Currency getPlantCurrencyByBU(long businessUnitID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Currency currency = null;

		try {
			// Walks from BUSINESSUNIT to PLANT to COUNTRY and takes that country's default
			// currency; code and description are not selected, so they stay unset on the result.
			String sqlStatement = "select C.DEFAULTCURRENCY_ID, C1.EXCHANGERATE, C1.INVOICEAMOUNTDECIMALS, C1.DECIMALS, C1.ROUNDINGMETHOD\n"
					+ "from PLANT P, BUSINESSUNIT BU, COUNTRY C, CURRENCY C1\n"
					+ "where C.COUNTRY_ID = P.COUNTRY_ID\n"
					+ "and P.PLANT_ID = BU.PLANT_ID\n"
					+ "and C.DEFAULTCURRENCY_ID = C1.CURRENCY_ID\n"
					+ "and BU.BUSINESSUNIT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// idx is not advanced after binding, so it is still 1 when the columns are read below,
			// starting at DEFAULTCURRENCY_ID.
			stmt.setLong(idx, businessUnitID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				currency = new Currency(rs.getLong(idx++));
				currency.setExchangeRate(rs.getDouble(idx++));
				currency.setInvoiceAmountDecimals(rs.getInt(idx++));
				currency.setDecimals(rs.getInt(idx++));
				currency.setRoundingMethod(rs.getInt(idx));
			}

		} catch (SQLException e) {

			// Only SQLException is caught here, while the other lookups catch Exception.
			ExceptionHandlerServer.handle(e);

		} finally {

			DbUtils.close(rs, stmt);
		}

		return currency;
	}
	
	/**
	 * Get the currency information of a Plant
	 * 
	 * @param plantID
	 * @return Currency
	 * @throws ServerArchipelException
	 */
	public Currency getPlantCurrency(long plantID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Currency currency = null;

		try {
			// Returns only the ID and exchange rate of the default currency of the plant's
			// country.
			String sqlStatement = "select CU.CURRENCY_ID, CU.EXCHANGERATE \n" +
					"  from PLANT P, COUNTRY CO, CURRENCY CU \n" +
					" where P.COUNTRY_ID = CO.COUNTRY_ID \n" +
					"   and CO.DEFAULTCURRENCY_ID = CU.CURRENCY_ID \n" +
					"   and P.PLANT_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, plantID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				// Binding advanced index to 2, so it is reset to 1 before column 1 is read.
				index = 1;
				currency = new Currency(rs.getLong(index++));
				currency.setExchangeRate(rs.getDouble(index++));
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {

			DbUtils.close(rs, stmt);
		}

		return currency;
		
	}

	/**
	 * Gets currency's code & exchange rate
	 * 
	 * @param currencyID
	 * @return Currency
	 * @throws ServerArchipelException
	 */
	public Currency getCurrencyMinimalInfo(long currencyID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Currency currency = null;

		try {

			String sqlStatement = "select C.CODE, C.EXCHANGERATE\n"
					+ "  from CURRENCY C\n"
					+ " where C.CURRENCY_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, currencyID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				int idx = 1;
				// The ID comes from the argument, not from the row; only the code and exchange
				// rate are read.
				currency = new Currency(currencyID);
				currency.setCode(rs.getString(idx++));
				currency.setExchangeRate(rs.getDouble(idx));
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {

			DbUtils.close(rs, stmt);
		}

		return currency;

	}
	
	/**
	 * Get currency's decimals
	 * 
	 * @param currencyID
	 * @return int - currency decimals
	 * @throws ServerArchipelException
	 */
	public int getCurrencyDecimals(long currencyID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int decimals = 0;

		try {

			String sqlStatement = "select C.DECIMALS\n"
					+ "  from CURRENCY C\n"
					+ " where C.CURRENCY_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, currencyID);

			rs = stmt.executeQuery();

			// A missing currency yields 0, the same value as a currency with zero decimals.
			if (rs.next()) {
				decimals = rs.getInt(1);
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {

			DbUtils.close(rs, stmt);
		}

		return decimals;
	}
	
	/**
	 * This method returns Customer's Currency
	 * @param customerID
	 * @return Currency
	 * @throws ServerArchipelException
	 */
	public Currency getCurrencyInfoBasedOnCustomerID(long customerID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Currency currency = null;

		try {

			// Follows the customer's CURRENCY_ID to the currency and reads six columns;
			// description and roundTotalInvoiceAmount are not selected, so they stay unset.
			String sqlStatement = "select C.CURRENCY_ID,\n"
					+ "       C.CODE,\n"
					+ "       C.EXCHANGERATE,\n"
					+ "       C.DECIMALS,\n"
					+ "       C.INVOICEAMOUNTDECIMALS,\n"
					+ "       C.ROUNDINGMETHOD\n"
					+ "  from CURRENCY C, CUSTOMER CUST\n"
					+ " where CUST.CURRENCY_ID = C.CURRENCY_ID\n"
					+ "   and CUST.CUSTOMER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				int idx = 1;
				currency = new Currency(rs.getLong(idx++));
				currency.setCode(rs.getString(idx++));
				currency.setExchangeRate(rs.getDouble(idx++));
				currency.setDecimals(rs.getInt(idx++));
				currency.setInvoiceAmountDecimals(rs.getInt(idx++));
				currency.setRoundingMethod(rs.getInt(idx));

			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);
			

		} finally {

			DbUtils.close(rs, stmt);
		}

		return currency;

	}
}
