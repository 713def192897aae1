/*
 * Stores each customer's insurance price for a product and size together with its start date, and
 * finds the price in force for a given date. Every read shares the SELECT column list and readRow,
 * which reads all columns after the ID; createOrStore binds in the order of the CREATE and STORE
 * texts set in the constructor.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.customer.Customer;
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
 * The garment insurance prices of customers per product and size (PLPCINSURANCEPRICE).
 */
@Repository
public class PDPLPCInsurancePrice extends PersistenceDelegate<PLPCInsurancePrice> {

	/**
	 * Has no WHERE clause and ends in a space, so callers append " where " with their own
	 * conditions.
	 */
	private static final String SELECT = "select PLPCINSURANCEPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, CREATIONTIMESTAMP, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from PLPCINSURANCEPRICE ";

	/**
	 * Insert and update each take 9 parameters; on update the ID moves from first to last.
	 */
	public PDPLPCInsurancePrice() {
		CREATE = "insert into PLPCINSURANCEPRICE (PLPCINSURANCEPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, CREATIONTIMESTAMP, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update PLPCINSURANCEPRICE set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, CREATIONTIMESTAMP = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLPCINSURANCEPRICE_ID = ?";
		REMOVE = "delete from PLPCINSURANCEPRICE where PLPCINSURANCEPRICE_ID = ?";
		LOAD = SELECT + " where PLPCINSURANCEPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLPCINSURANCEPRICE where PLPCINSURANCEPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<PLPCInsurancePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Created before the query, so the result is never null; empty on no match or on a handled
		// failure.
		ArrayList<PLPCInsurancePrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Sorted by STARTDATE ascending, oldest price first.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PLPCInsurancePrice pLPCInsurancePrice = new PLPCInsurancePrice(rs.getLong(1));
				readRow(rs, pLPCInsurancePrice, 2);
				al.add(pLPCInsurancePrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, PLPCInsurancePrice pLPCInsurancePrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, pLPCInsurancePrice.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, pLPCInsurancePrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, PLPCInsurancePrice pLPCInsurancePrice, int index) throws SQLException {
		// Starting at 2 it reads the 8 columns CUSTOMER_ID to TIMESTAMP (columns 2 to 9) and
		// returns 10; a NULL customer, product or size becomes a null reference.
		long customerID = rs.getLong(index++);
		pLPCInsurancePrice.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long productID = rs.getLong(index++);
		pLPCInsurancePrice.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		pLPCInsurancePrice.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		pLPCInsurancePrice.setCreationTimestamp(rs.getTimestamp(index++));
		pLPCInsurancePrice.setPrice(rs.getDouble(index++));
		pLPCInsurancePrice.setStartDate(rs.getDate(index++));
		pLPCInsurancePrice.setSystemUserID(rs.getLong(index++));
		pLPCInsurancePrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	private long createOrStore(PreparedStatement stmt, PLPCInsurancePrice pLPCInsurancePrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PLPCINSURANCEPRICE");
			pLPCInsurancePrice.setID(id);
			stmt.setLong(index++, id);
		}
		// Only a null object gives NULL here; a linked object is stored with whatever ID it holds,
		// 0 included.
		if (pLPCInsurancePrice.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, pLPCInsurancePrice.getCustomer().getID());
		if (pLPCInsurancePrice.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, pLPCInsurancePrice.getProduct().getID());
		if (pLPCInsurancePrice.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, pLPCInsurancePrice.getSizeDefinition().getID());
		// CREATIONTIMESTAMP comes from the object, while TIMESTAMP below is always the current
		// time.
		stmt.setTimestamp(index++, pLPCInsurancePrice.getCreationTimestamp());
		stmt.setDouble(index++, pLPCInsurancePrice.getPrice());
		stmt.setDate(index++, pLPCInsurancePrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, pLPCInsurancePrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row throws with vendor code 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, PLPCInsurancePrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, PLPCInsurancePrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The insurance price of the customer for the product and size: the latest start date (on or before the date with priorTo, else any); null
	 * when there is none.
	 */
	public PLPCInsurancePrice findPLPCInsurancePrice(long customerID, long productID, long sizeDefinitionID, Date date, boolean priorTo, boolean exactStartDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Descending order puts the latest start date first, and only that row is read.
			// priorTo and exactStartDate each add a clause bound to the same date; with both set
			// the result is the price starting exactly on date, and with neither the date is
			// unused. With priorTo, prices starting on days 1, 10 and 20 and a date of day 15 give
			// the day-10 price.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
					+ (priorTo ? " and STARTDATE <= ?" : "") + (exactStartDate ? " and STARTDATE = ?" : "") + " order by STARTDATE desc");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			if (priorTo)
				stmt.setDate(index++, date);
			if (exactStartDate)
				stmt.setDate(index++, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				PLPCInsurancePrice price = new PLPCInsurancePrice(rs.getLong(1));
				readRow(rs, price, 2);
				return price;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// null when nothing matches or when a failure was handled and the handler returned.
		return null;
	}
}
