/*
 * Stores and loads standard delivery lines. Each line links a standard delivery to a distribution
 * point's product line and a customer product list, with a delivery scheme, a season and an active
 * period. The class also runs queries and a renewal job over these lines. The base persistence
 * class runs the SQL texts that the constructor installs and calls back into loadInfo, create and
 * store, which share readRow and createOrStore. The overridden after-create and after-store hooks
 * then write each line's extra columns, per-day amounts and packing details. processRenewal reads
 * the lines that are due, loads each one through loadInfo, checks for a follow-on line with
 * existsLine and creates one through the base create.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryAmount;
import obvatia.bl.customer.StandardDeliveryAmountDetail;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSServerUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class PDStandardDeliveryLine extends PersistenceDelegate<StandardDeliveryLine> {

	/**
	 * Installs the statement texts that the base class runs for create, store, remove, load and
	 * lock. Their placeholders must match the binding order in createOrStore and loadInfo.
	 */
	public PDStandardDeliveryLine() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<StandardDeliveryLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StandardDeliveryLine> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Lines come back in order of their start date. Variables are bound only when a where
			// clause exists.
			stmt = con.prepareStatement(sqlStatement + " order by DATEACTIVE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<StandardDeliveryLine>();
			while (rs.next()) {
				StandardDeliveryLine standardDeliveryLine = new StandardDeliveryLine(rs.getLong(1));
				readRow(rs, standardDeliveryLine, 2);
				al.add(standardDeliveryLine);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StandardDeliveryLine standardDeliveryLine) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, standardDeliveryLine.getID());
			rs = stmt.executeQuery();
			// When no row matches, an SQLException with vendor code 1403 is thrown instead of
			// leaving the line unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, standardDeliveryLine, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, StandardDeliveryLine standardDeliveryLine, int index) throws SQLException {
		long standardDeliveryID = rs.getLong(index++);
		// getLong returns 0 for SQL NULL, so each wasNull check decides whether a reference object
		// is created or left null. This applies to all five references.
		standardDeliveryLine.setStandardDelivery(rs.wasNull() ? null : new StandardDelivery(standardDeliveryID));
		long productListPerDistrPointID = rs.getLong(index++);
		standardDeliveryLine.setProductListPerDistrPoint(rs.wasNull() ? null : new ProductListPerDistributionPoint(productListPerDistrPointID));
		long productListPerCustomerID = rs.getLong(index++);
		standardDeliveryLine.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(productListPerCustomerID));
		long deliverySchemeID = rs.getLong(index++);
		standardDeliveryLine.setDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(deliverySchemeID));
		long seasonID = rs.getLong(index++);
		standardDeliveryLine.setSeason(rs.wasNull() ? null : new Season(seasonID));
		// Only the ten core columns are read here. The extra columns written by
		// storeDetailsAndAmounts are not loaded.
		standardDeliveryLine.setDateActive(rs.getDate(index++));
		standardDeliveryLine.setDateInactive(rs.getDate(index++));
		standardDeliveryLine.setSystemUserID(rs.getLong(index++));
		standardDeliveryLine.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, StandardDeliveryLine standardDeliveryLine, long sysUserID, boolean createOperation) throws SQLException {
		// id stays 0 on an update, and 0 is then returned.
		long id = 0;
		int index = 1;
		// On insert the ID is placeholder 1 and the other nine values follow at 2 to 10. On update
		// those values take 1 to 9 and the ID goes to 10.
		if (createOperation) {
			try {
				// getTableNextID supplies the ID for this table. A failure is rethrown as an
				// SQLException with the resource bundle's message and the cause. The ID is set on
				// the line before the insert, so the after-create hook can use it.
				id = getTableNextID(Transaction.getConnection(), "STANDARDDELIVERYLINE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			standardDeliveryLine.setID(id);
			stmt.setLong(index++, id);
		}
		// Missing references are bound as NUMERIC nulls rather than 0.
		if (standardDeliveryLine.getStandardDelivery() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, standardDeliveryLine.getStandardDelivery().getID());
		if (standardDeliveryLine.getProductListPerDistrPoint() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, standardDeliveryLine.getProductListPerDistrPoint().getID());
		if (standardDeliveryLine.getProductListPerCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, standardDeliveryLine.getProductListPerCustomer().getID());
		if (standardDeliveryLine.getDeliveryScheme() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, standardDeliveryLine.getDeliveryScheme().getID());
		if (standardDeliveryLine.getSeason() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, standardDeliveryLine.getSeason().getID());
		stmt.setDate(index++, standardDeliveryLine.getDateActive());
		stmt.setDate(index++, standardDeliveryLine.getDateInactive());
		// The user comes from the argument, and the timestamp is the current local time.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, standardDeliveryLine.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row raises the same 1403 error as a failed load.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, StandardDeliveryLine po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StandardDeliveryLine po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		// readRow reads these ten columns by position. A change here must be mirrored in readRow,
		// the insert list, the getParams count, the update text and createOrStore.
		return "select STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DELIVERYSCHEME_ID, SEASON_ID, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP from STANDARDDELIVERYLINE";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where STANDARDDELIVERYLINE_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DELIVERYSCHEME_ID, SEASON_ID, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
	}

	private static String getSQLUpdate() {
		return "update STANDARDDELIVERYLINE set STANDARDDELIVERY_ID = ?, PRODUCTLISTPERDISTRIBPOINT_ID = ?, PRODUCTLISTPERCUSTOMER_ID = ?, DELIVERYSCHEME_ID = ?, SEASON_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STANDARDDELIVERYLINE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, and both property names and foreign-key column names are
		// accepted. Any other name throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "STANDARDDELIVERYLINE_ID";
		else if (property.equalsIgnoreCase("standardDelivery"))
			return "STANDARDDELIVERY_ID";
		else if (property.equalsIgnoreCase("productListPerDistrPoint"))
			return "PRODUCTLISTPERDISTRIBPOINT_ID";
		else if (property.equalsIgnoreCase("productListPerCustomer"))
			return "PRODUCTLISTPERCUSTOMER_ID";
		else if (property.equalsIgnoreCase("deliveryScheme"))
			return "DELIVERYSCHEME_ID";
		else if (property.equalsIgnoreCase("season"))
			return "SEASON_ID";
		else if (property.equalsIgnoreCase("dateActive"))
			return "DATEACTIVE";
		else if (property.equalsIgnoreCase("dateInactive"))
			return "DATEINACTIVE";
		else if (property.equalsIgnoreCase("STANDARDDELIVERY_ID"))
			return "STANDARDDELIVERY_ID";
		else if (property.equalsIgnoreCase("PRODUCTLISTPERDISTRIBPOINT_ID"))
			return "PRODUCTLISTPERDISTRIBPOINT_ID";
		else if (property.equalsIgnoreCase("PRODUCTLISTPERCUSTOMER_ID"))
			return "PRODUCTLISTPERCUSTOMER_ID";
		else if (property.equalsIgnoreCase("DELIVERYSCHEME_ID"))
			return "DELIVERYSCHEME_ID";
		else if (property.equalsIgnoreCase("SEASON_ID"))
			return "SEASON_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Loads the line with the codes of its delivery scheme and season.
	 */
	@Override
	public void loadInfo(StandardDeliveryLine standardDeliveryLine) throws ServerArchipelException {
		// The base load fills the row first, so the scheme and season objects already exist when
		// their codes are set.
		super.loadInfo(standardDeliveryLine);
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The scalar subqueries give NULL for a missing scheme or season, so a row still comes
			// back as long as the line exists.
			stmt = con.prepareStatement("select (select DS.CODE from DELIVERYSCHEME DS where DS.DELIVERYSCHEME_ID = SDL.DELIVERYSCHEME_ID),"
					+ " (select S.CODE from SEASON S where S.SEASON_ID = SDL.SEASON_ID) from STANDARDDELIVERYLINE SDL where SDL.STANDARDDELIVERYLINE_ID = ?");
			stmt.setLong(1, standardDeliveryLine.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Codes are set only on references that readRow created. A null reference stays
				// null.
				if (standardDeliveryLine.getDeliveryScheme() != null)
					standardDeliveryLine.getDeliveryScheme().setCode(rs.getString(1));
				if (standardDeliveryLine.getSeason() != null)
					standardDeliveryLine.getSeason().setCode(rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The lines of the product list per customer given by the parameters' ID.
	 */
	public List<StandardDeliveryLine> loadAll(DTOStandardDeliveryLineLoadParameters parameters) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Adds a single AND condition on the productListPerCustomer property with the parameters'
		// ID. getCollection returns the matching lines ordered by DATEACTIVE.
		sc.addCondition("productListPerCustomer", 1, parameters.getId(), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/**
	 * The lines of the product list per customer active in the period (they start on or before its
	 * end and end on or after its start).
	 */
	public ArrayList<StandardDeliveryLine> getSDLToInvoice(long productListPerCustomerID, Date startDate, Date endDate,
			boolean onlyActiveDistributionPoints, int invoiceInactiveCPLProducts) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StandardDeliveryLine> result = new ArrayList<>();
		try {
			// The end date is compared with DATEACTIVE and the start date with DATEINACTIVE, which
			// tests for overlap. For example, a line from day 10 to day 40 is kept for a period
			// from day 30 to day 60, because 10 <= 60 and 40 >= 30. A NULL DATEINACTIVE fails its
			// comparison, so such a line is left out. With onlyActiveDistributionPoints, only
			// lines whose distribution point has ACTIVE = 'Y' are kept.
			stmt = con.prepareStatement(getSQLSelectAll() + " where PRODUCTLISTPERCUSTOMER_ID = ? and DATEACTIVE <= ? and DATEINACTIVE >= ?"
					+ (onlyActiveDistributionPoints ? " and PRODUCTLISTPERDISTRIBPOINT_ID in (select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID"
							+ " from PRODUCTLISTPERDISTRIBPOINT PLPD join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID"
							+ " where DP.ACTIVE = 'Y')" : "")
					+ " order by DATEACTIVE");
			stmt.setLong(1, productListPerCustomerID);
			stmt.setDate(2, endDate);
			stmt.setDate(3, startDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardDeliveryLine line = new StandardDeliveryLine(rs.getLong(1));
				readRow(rs, line, 2);
				result.add(line);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The product list per customer (ID and auto-soil percentage) of the distribution point line's
	 * standard delivery line that is active today, else of its latest one; null when it has none.
	 */
	public ProductListPerCustomer getPLPCForAutosoilUpdate(long productListPerDistributionPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The case expression sorts lines whose period contains today first (key 0) and all
			// others after (key 1); within each group the latest end date comes first. For
			// example, with one line that ended last month and one that runs through next month
			// and covers today, the second is returned. If neither covered today, the one ending
			// later would win.
			stmt = con.prepareStatement("select PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.AUTOSOILPERCENTAGE"
					+ "  from STANDARDDELIVERYLINE SDL"
					+ "  join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID"
					+ " where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ?"
					+ " order by case when ? between SDL.DATEACTIVE and SDL.DATEINACTIVE then 0 else 1 end, SDL.DATEINACTIVE desc");
			stmt.setLong(1, productListPerDistributionPointID);
			stmt.setDate(2, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			// Only the first row is read. getDouble gives 0 when the percentage column is NULL.
			if (rs.next()) {
				ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(1));
				plpc.setAutoSoilPercentage(rs.getDouble(2));
				return plpc;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// null when the product line has no standard delivery line, or when the exception handler
		// returns after a failure.
		return null;
	}

	/**
	 * Renews the lines flagged RENEWAL whose end date falls in the period, for the customers,
	 * products, clusters (codes) and invoice frequency (-1: any) given: each gets a following line
	 * of the same length from the day after its end, up to its renewal end date when it has one. A
	 * following line that already exists is only reported; a test run writes nothing. Every line
	 * handled is written to the log; returns their number. The renewed lines are committed at the
	 * end (the client's run has no transaction of its own that would).
	 */
	@AbsTransactional(doCommit = true)
	public long processRenewal(long customerNumberMin, long customerNumberMax, Date fromDate, Date toDate, String productMin, String productMax,
			String clusterMin, String clusterMax, long invoiceFrequencyID, boolean testRun, FileWriter logProcessing, String statusOk,
			String statusExists, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long count = 0;
		// The text for log write errors is fetched once and passed to every showMessage call.
		String loggingError = getResourceBundle().getString("Cannot_write_into_log");
		try {
			// Joins each line flagged for renewal to its customer, distribution point, product,
			// size and finishing method, which supply the filters and the log columns. The order
			// makes the log run customer by customer. The invoice frequency placeholder exists
			// only when the ID is not -1, and the cluster check uses three placeholders: one for
			// the null test and two for the code range.
			stmt = con.prepareStatement("select SDL.STANDARDDELIVERYLINE_ID, C.CUSTOMERNUMBER, DP.DISTRIBUTIONPOINTNUMBER, P.CODE, SD.CODE, FM.CODE,"
					+ "       SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.RENEWALENDDATE"
					+ "  from STANDARDDELIVERYLINE SDL"
					+ "  join PRODUCTLISTPERDISTRIBPOINT PLPD on PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID"
					+ "  join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID"
					+ "  join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
					+ "  join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID"
					+ "  join PRODUCT P on P.PRODUCT_ID = PLPD.PRODUCT_ID"
					+ "  join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID"
					+ "  join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID"
					+ " where SDL.RENEWAL = 'Y'"
					+ "   and SDL.DATEINACTIVE between ? and ?"
					+ "   and C.CUSTOMERNUMBER between ? and ?"
					+ "   and P.CODE between ? and ?"
					+ (invoiceFrequencyID != -1 ? " and C.INVOICEFREQUENCY_ID = ?" : "")
					+ "   and (? is null or exists (select 1 from CUSTOMERSPERCLUSTER CPC join CUSTOMERCLUSTER CL on CL.CLUSTER_ID = CPC.CLUSTER_ID"
					+ "                              where CPC.CUSTOMER_ID = C.CUSTOMER_ID and CL.CODE between ? and ?))"
					+ " order by C.CUSTOMERNUMBER, DP.DISTRIBUTIONPOINTNUMBER, P.CODE, SD.CODE, FM.CODE");
			// Binding follows the text: the period, the customer range, the product range, the
			// optional invoice frequency, then the cluster code three times.
			int index = 1;
			stmt.setDate(index++, fromDate);
			stmt.setDate(index++, toDate);
			stmt.setLong(index++, customerNumberMin);
			stmt.setLong(index++, customerNumberMax);
			stmt.setString(index++, productMin);
			stmt.setString(index++, productMax);
			if (invoiceFrequencyID != -1)
				stmt.setLong(index++, invoiceFrequencyID);
			// A null or empty minimum cluster is bound as NULL. That makes "? is null" true and
			// turns off the cluster check, so any maximum given is then ignored.
			String clusterFrom = clusterMin == null || clusterMin.isEmpty() ? null : clusterMin;
			stmt.setString(index++, clusterFrom);
			stmt.setString(index++, clusterFrom);
			// Without a maximum, the minimum is used as both bounds, so the check keeps customers
			// in exactly that cluster.
			stmt.setString(index++, clusterMax == null || clusterMax.isEmpty() ? clusterFrom : clusterMax);
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardDeliveryLine line = new StandardDeliveryLine(rs.getLong(1));
				// loadInfo fills the whole line, including the codes of its scheme and season, and
				// the renewed line takes its references from it.
				loadInfo(line);
				LocalDate dateActive = rs.getDate(7).toLocalDate();
				// The between filter keeps NULL end dates out of the result, so this column is
				// never null here. The renewal end date in column 9 may be null.
				LocalDate dateInactive = rs.getDate(8).toLocalDate();
				Date renewalEnd = rs.getDate(9);
				LocalDate newDateActive = dateInactive.plusDays(1);
				// The new line keeps the old length. A line from day 1 to day 30 is 29 days apart,
				// so the new line runs from day 31 to day 60, which is again 30 days counting both
				// ends.
				LocalDate newDateInactive = newDateActive.plusDays(ChronoUnit.DAYS.between(dateActive, dateInactive));
				// A renewal end date caps the new end date. If the cap falls before the new start,
				// the check below skips creation.
				if (renewalEnd != null && newDateInactive.isAfter(renewalEnd.toLocalDate()))
					newDateInactive = renewalEnd.toLocalDate();
				// The existence check also runs in a test run, so the log shows which lines
				// already have a follow-on line.
				boolean exists = existsLine(line, Date.valueOf(newDateActive));
				// A line is created only when none starts on the new date, the run is not a test,
				// and the new period is not empty.
				if (!exists && !testRun && !newDateInactive.isBefore(newDateActive)) {
					// The renewed line gets only the old line's five references and the new dates.
					StandardDeliveryLine renewed = new StandardDeliveryLine();
					renewed.setStandardDelivery(line.getStandardDelivery());
					renewed.setProductListPerDistrPoint(line.getProductListPerDistrPoint());
					renewed.setProductListPerCustomer(line.getProductListPerCustomer());
					renewed.setDeliveryScheme(line.getDeliveryScheme());
					renewed.setSeason(line.getSeason());
					renewed.setDateActive(Date.valueOf(newDateActive));
					renewed.setDateInactive(Date.valueOf(newDateInactive));
					// The base create assigns the ID through createOrStore and then runs
					// actionsAfterCreatePO.
					create(renewed);
				}
				// Every selected line is counted and logged, whether a line was created, already
				// existed or the run was only a test.
				count++;
				// Writes one fixed-width row per line: customer number, distribution point number,
				// product, size and finishing method codes, the old start, the new start and the
				// status. These are padded to 15, 7, 15, 15, 15, 12, 12 and 12 characters.
				ABSServerUtils.showMessage(ABSStringUtils.rightPad(String.valueOf(rs.getLong(2)), 15, ' ')
						+ ABSStringUtils.rightPad(String.valueOf(rs.getLong(3)), 7, ' ')
						+ ABSStringUtils.rightPad(rs.getString(4), 15, ' ')
						+ ABSStringUtils.rightPad(rs.getString(5), 15, ' ')
						+ ABSStringUtils.rightPad(rs.getString(6), 15, ' ')
						+ ABSStringUtils.rightPad(dateActive.toString(), 12, ' ')
						+ ABSStringUtils.rightPad(newDateActive.toString(), 12, ' ')
						+ ABSStringUtils.rightPad(exists ? statusExists : statusOk, 12, ' '), proxyPL, logProcessing, loggingError);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return count;
	}

	private boolean existsLine(StandardDeliveryLine line, Date dateActive) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A line counts as existing when it has the same standard delivery, distribution point
			// line and delivery scheme and starts on the given date. coalesce turns NULL
			// references into 0 in the table, and the binds below use 0 for null references, so a
			// line without a scheme matches another line without one. Season and customer product
			// list are not compared.
			stmt = Transaction.getConnection().prepareStatement("select 1 from STANDARDDELIVERYLINE where coalesce(STANDARDDELIVERY_ID, 0) = ?"
					+ " and PRODUCTLISTPERDISTRIBPOINT_ID = ? and coalesce(DELIVERYSCHEME_ID, 0) = ? and DATEACTIVE = ?");
			stmt.setLong(1, line.getStandardDelivery() == null ? 0 : line.getStandardDelivery().getID());
			stmt.setLong(2, line.getProductListPerDistrPoint() == null ? 0 : line.getProductListPerDistrPoint().getID());
			stmt.setLong(3, line.getDeliveryScheme() == null ? 0 : line.getDeliveryScheme().getID());
			stmt.setDate(4, dateActive);
			rs = stmt.executeQuery();
			// Only whether a row exists matters, not how many rows exist.
			return rs.next();
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	protected void actionsAfterCreatePO(StandardDeliveryLine standardDeliveryLine) throws ServerArchipelException {
		// Runs after the row is inserted, so the line already has the ID that the amount and
		// detail rows refer to.
		storeDetailsAndAmounts(standardDeliveryLine);
	}

	@Override
	protected void actionsAfterStorePO(StandardDeliveryLine standardDeliveryLine) throws ServerArchipelException {
		// Runs the same writes after an update of the core row.
		storeDetailsAndAmounts(standardDeliveryLine);
	}

	/**
	 * Stores what the line carries besides its row: its other values when set (isDetailsSet), its
	 * standard amount per day (DAY_ID is the day number) and the packing instructions of a day
	 * (replacing those stored).
	 */
	private void storeDetailsAndAmounts(StandardDeliveryLine sdl) throws ServerArchipelException {
		// One user ID and one timestamp are shared by every amount and detail row written in this
		// call.
		long sysUserID = getSysUserID();
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		// When isDetailsSet is false, the extra columns keep their stored values. Otherwise all
		// nine are overwritten, booleans as "Y"/"N" and nulls as NULL.
		if (sdl.isDetailsSet()) {
			executeUpdate("update STANDARDDELIVERYLINE set LOCATION = ?, REMARKFORPACKINGINSTRUCTIONS = ?, FIXEDRENTQUANTITY = ?, QTYFREEOFCHARGE = ?, "
					+ "FREEQTYFREQUENCY = ?, AVERAGEBASEDSTANDARD = ?, RENEWAL = ?, RENEWALSTARTDATE = ?, RENEWALENDDATE = ? where STANDARDDELIVERYLINE_ID = ?",
					sdl.getLocation(), sdl.getRemarkForPackingInstructions(), sdl.getFixedRentQuantity(), sdl.getQtyFreeOfCharge(), sdl.getFreeQtyFrequency(),
					sdl.isAverageBasedStandard() ? "Y" : "N", sdl.isRenewal() ? "Y" : "N", sdl.getRenewalStartDate(), sdl.getRenewalEndDate(), sdl.getID());
		}
		// A null amounts list leaves all amount and detail rows untouched.
		if (sdl.getAmounts() == null)
			return;
		for (StandardDeliveryAmount amount : sdl.getAmounts()) {
			// The update runs first, and the insert runs only when no row for that line and day
			// was updated. A null amount skips both, so that day's stored amount stays as it is,
			// while its details may still be replaced.
			if (amount.getAmount() != null
					&& executeUpdate("update STANDARDDELIVERYAMOUNT set AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STANDARDDELIVERYLINE_ID = ? and DAY_ID = ?",
							amount.getAmount(), sysUserID, now, sdl.getID(), amount.getDayNumber()) == 0)
				executeUpdate("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
						sdl.getID(), amount.getDayNumber(), amount.getAmount(), sysUserID, now);
			// A null details list keeps that day's stored instructions. An empty list deletes them
			// and inserts nothing.
			if (amount.getDetails() == null)
				continue;
			// The day's existing details are deleted before the new ones are inserted, so the
			// given list replaces them rather than merging with them.
			executeUpdate("delete from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYLINE_ID = ? and DAY_ID = ?", sdl.getID(), amount.getDayNumber());
			for (StandardDeliveryAmountDetail detail : amount.getDetails())
				executeUpdate("insert into STANDARDDELIVERYAMNTDETAILS (STANDARDDELIVERYLINE_ID, DAY_ID, ITEMNUMBER, QUANTITY, INSTRUCTIONS, SYSTEMUSER_ID, "
						+ "TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)", sdl.getID(), amount.getDayNumber(), detail.getItemNumber(), detail.getQuantity(),
						detail.getInstructions(), sysUserID, now);
		}
	}

	/**
	 * Binds the values by position, starting at 1. A null is bound as a VARCHAR-typed NULL
	 * whatever the column's type, and any other value through setObject.
	 */
	private int executeUpdate(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null)
					stmt.setNull(i + 1, Types.VARCHAR);
				else
					stmt.setObject(i + 1, values[i]);
			}
			// The affected row count lets storeDetailsAndAmounts choose between update and insert.
			return stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		// 0 is returned when the handler returns after an SQLException.
		return 0;
	}
}
