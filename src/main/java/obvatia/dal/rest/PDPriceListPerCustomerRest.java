/*
 * Reads and writes the links of customers to general price lists (PRICELISTPERCUSTOMER) for the
 * REST gateway. getPriceListsPerCustomer pages the links by keyset on timestamp and ID and asks
 * for one row more than the page size to detect a next page. The three lookups share selectID,
 * which binds long values in order and returns the first column of the first row, or -1. Insert
 * and update stamp the row with getSysUserID() and the current time, so a changed link moves to
 * the end of the paging order. Every method uses the connection from Transaction and closes only
 * its own statement and result set.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PriceListPerCustomerDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The general price lists linked to the customers (PRICELISTPERCUSTOMER) for the REST gateway:
 * pages of links and their insert, update and delete. The inherited persistence hooks are not
 * used.
 */
@Repository
public class PDPriceListPerCustomerRest extends PersistenceDelegate<GeneralPriceList> {

	@Override
	public ArrayList<GeneralPriceList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<>();
	}

	@Override
	public long create(PreparedStatement stmt, GeneralPriceList obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralPriceList obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, GeneralPriceList obj, long sysUserID) throws Exception {
	}

	/**
	 * One page of the price lists of the customer (of the price type when given), keyset paged on
	 * (TIMESTAMP, PRICELISTPERCUSTOMER_ID); the cursor is 0 when no further page exists.
	 */
	public PaginableList<PriceListPerCustomerDTO> getPriceListsPerCustomer(PaginationRequestParamDTO paginationInfo, Integer priceType,
			long customerNumber) {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<PriceListPerCustomerDTO> list = new ArrayList<>();
		long id = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		try {
			String sqlStatement = "select PLC.PRICELISTPERCUSTOMER_ID, GREATEST(NVL(PLC.TIMESTAMP, ?), PLC.TIMESTAMP), C.CUSTOMERNUMBER, "
					+ "GPL.PRICETYPE, GPL.CODE, PLC.PRIORITY, PLC.DATEACTIVE, PLC.DATEINACTIVE "
					+ "from PRICELISTPERCUSTOMER PLC join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID "
					+ "join CUSTOMER C on C.CUSTOMER_ID = PLC.CUSTOMER_ID "
					+ "where (PLC.TIMESTAMP > ? or (PLC.TIMESTAMP = ? and PLC.PRICELISTPERCUSTOMER_ID > ?)) and C.CUSTOMERNUMBER = ? "
					+ (priceType != null ? "and GPL.PRICETYPE = ? " : "")
					+ "order by PLC.TIMESTAMP, PLC.PRICELISTPERCUSTOMER_ID fetch next ? ROWS only";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The first placeholder sits in the select list, so the minimum date from ABSDateUtils
			// is bound before the keyset parameters.
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			// The cursor is the PRICELISTPERCUSTOMER_ID of the last row of the previous page; with
			// the last timestamp it marks where this page starts.
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setLong(index++, customerNumber);
			// A null priceType means all price types; the placeholder exists only when the
			// fragment was added.
			if (priceType != null)
				stmt.setInt(index++, priceType);
			// One row beyond the page size tells whether another page follows.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			while (list.size() < paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				id = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				PriceListPerCustomerDTO dto = new PriceListPerCustomerDTO();
				dto.setCustomerNumber(rs.getLong(index++));
				dto.setPriceType(rs.getInt(index++));
				dto.setPriceListCode(rs.getString(index++));
				dto.setPriority(rs.getInt(index++));
				// Dates are handed out in the long form produced by
				// ABSDateUtils.fromLocalDateToLong.
				dto.setDateActive(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
				dto.setDateInactive(ABSDateUtils.fromLocalDateToLong(rs.getDate(index).toLocalDate()));
				list.add(dto);
			}
			hasNextPage = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new IllegalStateException(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The cursor is the ID of the last row on the page when more rows follow, otherwise 0; the
		// timestamp is that of the last row read.
		return new PaginableList<>(list, hasNextPage ? id : 0, timestamp);
	}

	/**
	 * The ID of the link of the customer to the general price list; -1 when there is none.
	 */
	public long getPriceListPerCustomerID(long customerID, long generalPriceListID) throws ServerArchipelException {
		// When several links match, the ID of the first row the database returns is used.
		return selectID("select PRICELISTPERCUSTOMER_ID from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and GENERALPRICELIST_ID = ?", customerID,
				generalPriceListID);
	}

	/**
	 * The ID of the link of the customer to its own (specific) price list of the price type; -1
	 * when there is none.
	 */
	public long getSpecificPriceListPerCustomerID(long customerID, int priceType) throws ServerArchipelException {
		return selectID("select PLC.PRICELISTPERCUSTOMER_ID from PRICELISTPERCUSTOMER PLC join GENERALPRICELIST GPL "
				+ "on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID where PLC.CUSTOMER_ID = ? and GPL.PRICETYPE = ? and GPL.USAGE in (1, 2)", customerID,
				priceType);
	}

	/**
	 * The next free priority of the customer's price lists of the price type.
	 */
	public int getNextPriority(long customerID, int priceType) throws ServerArchipelException {
		// An aggregate always returns one row, so this is the highest priority plus one, or 1 when
		// the customer has no list of that type. Example: priorities 1 and 3 give 4. The result is
		// cast to int.
		return (int) selectID("select NVL(max(PLC.PRIORITY), 0) + 1 from PRICELISTPERCUSTOMER PLC join GENERALPRICELIST GPL "
				+ "on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID where PLC.CUSTOMER_ID = ? and GPL.PRICETYPE = ?", customerID, priceType);
	}

	/**
	 * Binds each value as a long at positions 1, 2 and so on, and returns the first column of the
	 * first row or -1 when there is none. On an SQLException it calls
	 * ExceptionHandlerServer.handle and returns -1 if that returns.
	 */
	private long selectID(String sqlStatement, long... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setLong(i + 1, values[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Links the general price list to the customer.
	 */
	public void createPriceListPerCustomer(long customerID, long generalPriceListID, int priority, Date dateActive, Date dateInactive)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The eight values below are bound in the order of the eight columns of this list.
			stmt = Transaction.getConnection().prepareStatement("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, "
					+ "GENERALPRICELIST_ID, PRIORITY, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")");
			int index = 1;
			// The new key comes from getTableNextID for PRICELISTPERCUSTOMER on the same
			// connection.
			stmt.setLong(index++, getTableNextID(Transaction.getConnection(), "PRICELISTPERCUSTOMER"));
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, generalPriceListID);
			stmt.setInt(index++, priority);
			stmt.setDate(index++, dateActive);
			stmt.setDate(index++, dateInactive);
			stmt.setLong(index++, getSysUserID());
			// Setting TIMESTAMP to now places the new link after all others in the keyset order of
			// getPriceListsPerCustomer.
			stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
			stmt.executeUpdate();
		} catch (SQLException e) {
			handleWriteError(e, null);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Sets the priority and the active period of the link.
	 */
	public void updatePriceListPerCustomer(long priceListPerCustomerID, int priority, Date dateActive, Date dateInactive) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PRICELISTPERCUSTOMER set PRIORITY = ?, DATEACTIVE = ?, DATEINACTIVE = ?, "
					+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRICELISTPERCUSTOMER_ID = ?");
			int index = 1;
			stmt.setInt(index++, priority);
			stmt.setDate(index++, dateActive);
			stmt.setDate(index++, dateInactive);
			stmt.setLong(index++, getSysUserID());
			// The new timestamp moves the updated link to the end of the paging order, so it shows
			// up again in later pages.
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index, priceListPerCustomerID);
			// No matching row is turned into an SQLException with vendor code 1403 and goes
			// through handleWriteError like any other write error.
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (SQLException e) {
			handleWriteError(e, null);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The priority, active date and inactive date of the link.
	 */
	public PriceListPerCustomerDTO loadPriceListPerCustomer(long priceListPerCustomerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PRIORITY, DATEACTIVE, DATEINACTIVE from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = ?");
			stmt.setLong(1, priceListPerCustomerID);
			rs = stmt.executeQuery();
			// A missing row takes the same path as a database error: handle is called, and null is
			// returned if it returns.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			PriceListPerCustomerDTO dto = new PriceListPerCustomerDTO();
			dto.setPriority(rs.getInt(1));
			dto.setDateActive(ABSDateUtils.fromLocalDateToLong(rs.getDate(2).toLocalDate()));
			dto.setDateInactive(ABSDateUtils.fromLocalDateToLong(rs.getDate(3).toLocalDate()));
			return dto;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Deletes the link.
	 */
	public void removePriceListPerCustomer(long priceListPerCustomerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = ?");
			stmt.setLong(1, priceListPerCustomerID);
			// An ID without a row deletes nothing and raises no error here.
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
