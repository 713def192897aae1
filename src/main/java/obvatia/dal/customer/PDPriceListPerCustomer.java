/*
 * Maps which general price lists a customer uses, with priority and period, to
 * PRICELISTPERCUSTOMER rows. The constructor sets the insert, update, delete and load statements
 * that PersistenceDelegate runs through create, store and loadInfo. Those methods share bind and
 * read, so the column order stays aligned. getCollection filters by SelectionCriteria, and
 * getDBColumnByProperty maps only customer and general price list. The price index code and the
 * lock date are not in the generic column list: updatePriceListPerCustomer writes both, and
 * getPriceIndexCodeForCustomerAndPriceType reads the code.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.session.ServerSessionMgr;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PRICELISTPERCUSTOMER: the general price lists a customer uses, by priority and period, each with
 * the customer's price index code and the date until which its prices are locked.
 */
@Repository
public class PDPriceListPerCustomer extends PersistenceDelegate<PriceListPerCustomer> {

	/**
	 * Ends with a space so that "where" can follow directly, as it does in LOAD and getCollection.
	 * read takes columns 2 to 8 of this list by position.
	 */
	private static final String SELECT = "select PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRIORITY, DATEACTIVE, DATEINACTIVE, "
			+ "SYSTEMUSER_ID, TIMESTAMP from PRICELISTPERCUSTOMER ";

	public PDPriceListPerCustomer() {
		CREATE = "insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRIORITY, DATEACTIVE, DATEINACTIVE, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update PRICELISTPERCUSTOMER set CUSTOMER_ID = ?, GENERALPRICELIST_ID = ?, PRIORITY = ?, DATEACTIVE = ?, DATEINACTIVE = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRICELISTPERCUSTOMER_ID = ?";
		REMOVE = "delete from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = ?";
		LOAD = SELECT + "where PRICELISTPERCUSTOMER_ID = ?";
	}

	@Override
	public ArrayList<PriceListPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PriceListPerCustomer> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria every row is returned; rows are always ordered by PRIORITY
			// ascending.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere != null ? "where " + sqlWhere : "") + " order by PRIORITY");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID comes from column 1, and read fills the rest from column 2.
				PriceListPerCustomer priceList = new PriceListPerCustomer(rs.getLong(1));
				read(rs, priceList);
				result.add(priceList);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, PriceListPerCustomer priceList) throws Exception {
		ResultSet rs = null;
		try {
			// Fills an object that already has its ID; a missing row raises NO_DATA_FOUND.
			stmt.setLong(1, priceList.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, priceList);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads columns 2 to 8. The customer and the general price list are built from their IDs
	 * alone.
	 */
	private static void read(ResultSet rs, PriceListPerCustomer priceList) throws SQLException {
		priceList.setCustomer(new Customer(rs.getLong(2)));
		priceList.setGeneralPriceList(new GeneralPriceList(rs.getLong(3)));
		priceList.setPriority(rs.getInt(4));
		priceList.setDateActive(rs.getDate(5));
		priceList.setDateInactive(rs.getDate(6));
		priceList.setSystemUserID(rs.getLong(7));
		priceList.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	protected long create(PreparedStatement stmt, PriceListPerCustomer priceList, long sysUserID) throws Exception {
		// The new ID is stored on the object first and then bound as parameter 1; the seven other
		// values follow from parameter 2.
		priceList.setID(getTableNextID(Transaction.getConnection(), "PRICELISTPERCUSTOMER"));
		stmt.setLong(1, priceList.getID());
		bind(stmt, 2, priceList, sysUserID);
		stmt.executeUpdate();
		return priceList.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, PriceListPerCustomer priceList, long sysUserID) throws Exception {
		// The seven values take parameters 1 to 7 and the ID takes 8, for the where clause. Zero
		// rows updated raises NO_DATA_FOUND.
		int index = bind(stmt, 1, priceList, sysUserID);
		stmt.setLong(index, priceList.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * The customer and the general price list must be set, because their IDs are read without a
	 * null check. Returns the next free index.
	 */
	private static int bind(PreparedStatement stmt, int index, PriceListPerCustomer priceList, long sysUserID) throws SQLException {
		stmt.setLong(index++, priceList.getCustomer().getID());
		stmt.setLong(index++, priceList.getGeneralPriceList().getID());
		stmt.setInt(index++, priceList.getPriority());
		stmt.setDate(index++, priceList.getDateActive());
		stmt.setDate(index++, priceList.getDateInactive());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these two properties can be turned into columns; any other name throws
		// IllegalArgumentException.
		if (property.equals("customer"))
			return "CUSTOMER_ID";
		else if (property.equals("generalPriceList"))
			return "GENERALPRICELIST_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The price index code of the customer's price list of the price type active today (the one
	 * with the lowest priority number); an empty string when there is none.
	 */
	public String getPriceIndexCodeForCustomerAndPriceType(long customerID, int priceType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The join to GENERALPRICELIST filters on price type. Lists active today sort by
			// PRIORITY, so the first row has the lowest priority number.
			stmt = Transaction.getConnection().prepareStatement("select PLC.PRICEINDEXCODE from PRICELISTPERCUSTOMER PLC"
					+ " join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " where PLC.CUSTOMER_ID = ? and GPL.PRICETYPE = ? and ? between PLC.DATEACTIVE and PLC.DATEINACTIVE order by PLC.PRIORITY");
			stmt.setLong(1, customerID);
			stmt.setInt(2, priceType);
			// Today is taken from the JVM's clock.
			stmt.setDate(3, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			// Both a NULL code and an empty result end in an empty string.
			if (rs.next() && rs.getString(1) != null) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	/**
	 * Sets the price index code and the price lock date of the customer's price list.
	 */
	public void updatePriceListPerCustomer(long priceListPerCustomerID, String priceIndexCode, Date priceUpdateLockDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PRICELISTPERCUSTOMER set PRICEINDEXCODE = ?, PRICEUPDATELOCKDATE = ?,"
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRICELISTPERCUSTOMER_ID = ?");
			stmt.setString(1, priceIndexCode);
			// A null lock date is written as SQL NULL of type DATE.
			if (priceUpdateLockDate == null)
				stmt.setNull(2, Types.DATE);
			else
				stmt.setDate(2, priceUpdateLockDate);
			// User and time are taken from the session and the clock, not from the caller.
			stmt.setLong(3, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(5, priceListPerCustomerID);
			// The row count is not checked, so an unknown ID changes nothing and raises nothing.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
