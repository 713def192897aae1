/*
 * Reads and writes rows of TEMPORARYDELIVERYSTOP through JDBC, always on the connection from
 * Transaction.getConnection. create, store and loadInfo receive a prepared statement and work by
 * ID. The WS methods instead find a row by its line and period, through PERIOD_CONDITION and
 * bindPeriod. create, readRow and every select share the column order of COLUMNS, so they must
 * change together. A zero year or week is written as NULL and read back as zero, which lets the
 * period condition compare unset fields as 0.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Temporary delivery stops of standard delivery lines (table TEMPORARYDELIVERYSTOP). A stop has one
 * of three forms: a date range (STARTDATE, ENDDATE), a year and week range
 * (TEMPORARYSTOPSTART/ENDYEAR and -WEEK) or every year between two weeks (TEMPSTOPSTART/ENDWEEKFORYEAR,
 * with YEARLYSTOPRETURNWEEK); each has its own rent stop flag. The web service methods find a stop by
 * its line and its period, not by its ID.
 */
@Repository
public class PDTemporaryDeliveryStop extends PersistenceDelegate<TemporaryDeliveryStop> {

	/**
	 * Column order after the ID, shared by the insert, LOAD, the WS selects and readRow. readRow
	 * reads column 2 as the line ID and column 16 as TIMESTAMP, so adding or moving a column means
	 * changing create and readRow with it.
	 */
	private static final String COLUMNS = "STANDARDDELIVERYLINE_ID, STARTDATE, ENDDATE, TEMPSTOPRENTFORDATE, TEMPORARYSTOPSTARTYEAR, "
			+ "TEMPORARYSTOPSTARTWEEK, TEMPORARYSTOPENDYEAR, TEMPORARYSTOPENDWEEK, TEMPSTOPRENTFORYEARWEEK, TEMPSTOPSTARTWEEKFORYEAR, "
			+ "TEMPSTOPENDWEEKFORYEAR, YEARLYSTOPRETURNWEEK, TEMPSTOPRENTFORWEEK, SYSTEMUSER_ID, TIMESTAMP";

	/** the period of a stop, the parameters in the order of bindPeriod */
	private static final String PERIOD_CONDITION = " STANDARDDELIVERYLINE_ID = ? "
			+ " and NVL(STARTDATE, DATE '1900-01-01') = NVL(?, DATE '1900-01-01') and NVL(ENDDATE, DATE '1900-01-01') = NVL(?, DATE '1900-01-01') "
			+ " and NVL(TEMPORARYSTOPSTARTYEAR, 0) = ? and NVL(TEMPORARYSTOPSTARTWEEK, 0) = ? "
			+ " and NVL(TEMPORARYSTOPENDYEAR, 0) = ? and NVL(TEMPORARYSTOPENDWEEK, 0) = ? "
			+ " and NVL(TEMPSTOPSTARTWEEKFORYEAR, 0) = ? and NVL(TEMPSTOPENDWEEKFORYEAR, 0) = ? ";

	public PDTemporaryDeliveryStop() {
		// The insert needs 16 placeholders: the ID plus the 15 names in COLUMNS. The update
		// changes only the three rent stop flags, the return week, the user and the timestamp, in
		// the order of bindChangeableValues, with the ID seventh. The line and period columns are
		// never updated.
		super("insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, " + COLUMNS + ") values (" + getParams(16) + ")",
			  "update TEMPORARYDELIVERYSTOP set TEMPSTOPRENTFORDATE = ?, TEMPSTOPRENTFORYEARWEEK = ?, YEARLYSTOPRETURNWEEK = ?, "
					+ "TEMPSTOPRENTFORWEEK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TEMPORARYDELIVERYSTOP_ID = ?",
			  "delete from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ?");
		// LOAD selects the ID first, so readRow can start at column 1 for LOAD and for the WS
		// selects alike.
		LOAD = "select TEMPORARYDELIVERYSTOP_ID, " + COLUMNS + " from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, TemporaryDeliveryStop tds, long sysUserID) throws Exception {
		// The ID comes from getTableNextID on the transaction connection, is bound as parameter 1
		// and is returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "TEMPORARYDELIVERYSTOP");
		int index = 1;
		stmt.setLong(index++, id);
		stmt.setLong(index++, tds.getStandardDeliveryLine().getID());
		stmt.setDate(index++, tds.getStartDate());
		stmt.setDate(index++, tds.getEndDate());
		stmt.setString(index++, tds.isTempStopRentForDate() ? "Y" : "N");
		// Getter names and columns differ here: getTemporaryStopStartYearWeek fills
		// TEMPORARYSTOPSTARTWEEK. Further down, getTemporaryStopStartWeek and
		// getTemporaryStopEndWeek fill TEMPSTOPSTARTWEEKFORYEAR and TEMPSTOPENDWEEKFORYEAR. A zero
		// goes in as NULL.
		setIntOrNull(stmt, index++, tds.getTemporaryStopStartYear());
		setIntOrNull(stmt, index++, tds.getTemporaryStopStartYearWeek());
		setIntOrNull(stmt, index++, tds.getTemporaryStopEndYear());
		setIntOrNull(stmt, index++, tds.getTemporaryStopEndYearWeek());
		stmt.setString(index++, tds.isTempRentStopYearWeek() ? "Y" : "N");
		setIntOrNull(stmt, index++, tds.getTemporaryStopStartWeek());
		setIntOrNull(stmt, index++, tds.getTemporaryStopEndWeek());
		setIntOrNull(stmt, index++, tds.getYearlyStopReturnWeek());
		stmt.setString(index++, tds.isTempRentStopWeek() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// Parameter 16, the timestamp, is taken from the server clock, not from tds.
		stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TemporaryDeliveryStop tds, long sysUserID) throws Exception {
		// Parameters 1 to 6 come from bindChangeableValues, which returns 7, the position of the
		// ID in the update.
		int index = bindChangeableValues(stmt, 1, tds, sysUserID);
		stmt.setLong(index, tds.getID());
		// An update of zero rows means the ID no longer exists; it is raised as an SQLException
		// carrying the NO_DATA_FOUND vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** The values a store changes: the rent stop flags and the return week. */
	private static int bindChangeableValues(PreparedStatement stmt, int index, TemporaryDeliveryStop tds, long sysUserID) throws SQLException {
		stmt.setString(index++, tds.isTempStopRentForDate() ? "Y" : "N");
		stmt.setString(index++, tds.isTempRentStopYearWeek() ? "Y" : "N");
		setIntOrNull(stmt, index++, tds.getYearlyStopReturnWeek());
		stmt.setString(index++, tds.isTempRentStopWeek() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// Returns the next free index, the given index plus 6; storeWS binds the period from
		// there.
		return index;
	}

	private static void setIntOrNull(PreparedStatement stmt, int index, int value) throws SQLException {
		// Zero stands for an unset year or week and is written as NULL. readRow's getInt turns a
		// NULL back into 0, so the value survives a round trip.
		if (value == 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setInt(index, value);
		}
	}

	/**
	 * Binds the nine parameters of PERIOD_CONDITION from index on and returns the index after
	 * them. The ints go in directly, without setIntOrNull, because the condition compares
	 * NVL(column, 0) with the value, so 0 matches a NULL column. Example: a yearly stop from week
	 * 30 to week 34 binds its line ID, two null dates, four zeros for the year-week form, then 30
	 * and 34. On the date side, NVL maps a null parameter and a NULL column to the same date, so
	 * they compare equal.
	 */
	private static int bindPeriod(PreparedStatement stmt, int index, TemporaryDeliveryStop tds) throws SQLException {
		stmt.setLong(index++, tds.getStandardDeliveryLine().getID());
		stmt.setDate(index++, tds.getStartDate());
		stmt.setDate(index++, tds.getEndDate());
		stmt.setInt(index++, tds.getTemporaryStopStartYear());
		stmt.setInt(index++, tds.getTemporaryStopStartYearWeek());
		stmt.setInt(index++, tds.getTemporaryStopEndYear());
		stmt.setInt(index++, tds.getTemporaryStopEndYearWeek());
		stmt.setInt(index++, tds.getTemporaryStopStartWeek());
		stmt.setInt(index++, tds.getTemporaryStopEndWeek());
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TemporaryDeliveryStop tds) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, tds.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises the same NO_DATA_FOUND SQLException as store.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, tds);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the whole select list from column 1 on. The stop gets a StandardDeliveryLine built
	 * from its ID only; nothing else of the line is loaded.
	 */
	private static void readRow(ResultSet rs, TemporaryDeliveryStop tds) throws SQLException {
		int index = 1;
		tds.setID(rs.getLong(index++));
		tds.setStandardDeliveryLine(new StandardDeliveryLine(rs.getLong(index++)));
		tds.setStartDate(rs.getDate(index++));
		tds.setEndDate(rs.getDate(index++));
		tds.setTempStopRentForDate("Y".equals(rs.getString(index++)));
		tds.setTemporaryStopStartYear(rs.getInt(index++));
		tds.setTemporaryStopStartYearWeek(rs.getInt(index++));
		tds.setTemporaryStopEndYear(rs.getInt(index++));
		tds.setTemporaryStopEndYearWeek(rs.getInt(index++));
		tds.setTempRentStopYearWeek("Y".equals(rs.getString(index++)));
		tds.setTemporaryStopStartWeek(rs.getInt(index++));
		tds.setTemporaryStopEndWeek(rs.getInt(index++));
		tds.setYearlyStopReturnWeek(rs.getInt(index++));
		tds.setTempRentStopWeek("Y".equals(rs.getString(index++)));
		tds.setSystemUserID(rs.getLong(index++));
		tds.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public ArrayList<TemporaryDeliveryStop> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A collection read by selection criteria is refused every time;
		// getTemporaryDeliveryStopsForPLPDP is the list read this class offers.
		throw new ServerArchipelException("Temporary delivery stops are read per standard delivery line", "");
	}

	/**
	 * The stored stop of the same line with the same period as tds; null when there is none.
	 */
	public TemporaryDeliveryStop getTemporaryDeliveryStopForWS(TemporaryDeliveryStop tds) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The select has no order by, so if several rows share the same line and period, the
			// database decides which one is returned.
			stmt = con.prepareStatement("select TEMPORARYDELIVERYSTOP_ID, " + COLUMNS + " from TEMPORARYDELIVERYSTOP where " + PERIOD_CONDITION);
			bindPeriod(stmt, 1, tds);
			rs = stmt.executeQuery();
			if (rs.next()) {
				TemporaryDeliveryStop dbTds = new TemporaryDeliveryStop();
				readRow(rs, dbTds);
				return dbTds;
			}
		} catch (SQLException e) {
			// SQL errors go to ExceptionHandlerServer.handle. If it returns, the method falls
			// through to null, the same result as no match.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Stores the rent stop flags and return week of the stop of the same line and period as tds.
	 */
	public void storeWS(TemporaryDeliveryStop tds) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("update TEMPORARYDELIVERYSTOP set TEMPSTOPRENTFORDATE = ?, TEMPSTOPRENTFORYEARWEEK = ?, "
					+ "YEARLYSTOPRETURNWEEK = ?, TEMPSTOPRENTFORWEEK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + PERIOD_CONDITION);
			// Parameters 1 to 6 are the new values and 7 to 15 the period, the order in which they
			// appear in the statement text.
			int index = bindChangeableValues(stmt, 1, tds, getSysUserID());
			bindPeriod(stmt, index, tds);
			// Every stop matching the line and period is updated; zero rows means there is no such
			// stop.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Deletes the stop of the same line and period as tds.
	 */
	public void removeWS(TemporaryDeliveryStop tds) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Every row matching the line and period is deleted; if none is deleted, NO_DATA_FOUND
			// is raised.
			stmt = con.prepareStatement("delete from TEMPORARYDELIVERYSTOP where " + PERIOD_CONDITION);
			bindPeriod(stmt, 1, tds);
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The temporary stops of the standard delivery lines of the product list entry of a distribution
	 * point.
	 */
	public List<TemporaryDeliveryStop> getTemporaryDeliveryStopsForPLPDP(long productListPerDistribPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list starts empty, so an entry without lines or stops yields an empty list rather
		// than null.
		List<TemporaryDeliveryStop> result = new ArrayList<>();
		try {
			// Rows come back in no set order; the subselect finds the lines of the entry by
			// PRODUCTLISTPERDISTRIBPOINT_ID.
			stmt = con.prepareStatement("select TEMPORARYDELIVERYSTOP_ID, " + COLUMNS + " from TEMPORARYDELIVERYSTOP where STANDARDDELIVERYLINE_ID in "
					+ " (select SDL.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ?)");
			stmt.setLong(1, productListPerDistribPointID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				TemporaryDeliveryStop tds = new TemporaryDeliveryStop();
				readRow(rs, tds);
				result.add(tds);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Whether a temporary delivery stop that stops the rent is active on the date for the
	 * customer's product, size and finishing method (at the distribution point, -1 any).
	 */
	public boolean hasTempDelStopForRent(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			long distributionPointID, java.sql.Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the date-range form is checked. Its rent flag must be 'Y' and the date must lie
			// between STARTDATE and ENDDATE, both ends included; rows with a NULL date never
			// match. The left join keeps lines without a distribution point entry, but those only
			// count when -1 is passed.
			stmt = Transaction.getConnection().prepareStatement("select 1 from TEMPORARYDELIVERYSTOP TDS "
					+ "join STANDARDDELIVERYLINE SDL on SDL.STANDARDDELIVERYLINE_ID = TDS.STANDARDDELIVERYLINE_ID "
					+ "join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID "
					+ "left join PRODUCTLISTPERDISTRIBPOINT PLPDP on PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID "
					+ "where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ? "
					+ "and (? = -1 or PLPDP.DISTRIBUTIONPOINT_ID = ?) and TDS.TEMPSTOPRENTFORDATE = 'Y' and ? between TDS.STARTDATE and TDS.ENDDATE");
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			// The distribution point is bound twice. With -1 the first test is true for every row;
			// otherwise PLPDP.DISTRIBUTIONPOINT_ID must equal it.
			stmt.setLong(5, distributionPointID);
			stmt.setLong(6, distributionPointID);
			stmt.setDate(7, date);
			rs = stmt.executeQuery();
			// One matching row is enough for true.
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
}

