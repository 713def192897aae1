/*
 * Stores and loads rental quantity adjustments, which are dated quantities booked against a
 * distribution point's product line, and adds them up into rented amounts. The base persistence
 * class runs the SQL texts that the constructor installs and calls back into loadInfo, create and
 * store. Those three share readRow and createOrStore, so a column sits at the same position in the
 * select, insert and update. All of the summing methods go through sumQuantities, which adds every
 * adjustment up to a date for the lines a filter selects; the per-week method calls it once for
 * each calendar week. Every statement runs on the connection returned by
 * Transaction.getConnection.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.ReasonCode;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Repository;

@Repository
public class PDRentalQuantityAdjustment extends PersistenceDelegate<RentalQuantityAdjustment> {

	/**
	 * Installs the statement texts that the base class runs for create, store, remove, load and
	 * lock. Their placeholders must stay in the order in which createOrStore and loadInfo bind
	 * them.
	 */
	public PDRentalQuantityAdjustment() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RentalQuantityAdjustment rentalQuantityAdjustment) throws Exception {
		ResultSet rs = null;
		try {
			// The LOAD text has one placeholder, the ID of the adjustment.
			stmt.setLong(1, rentalQuantityAdjustment.getID());
			rs = stmt.executeQuery();
			// When no row matches, an SQLException with vendor code 1403 and an empty message is
			// thrown, so the object is not left half filled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// Column 1 is the ID, which the object already holds, so reading starts at column 2.
			readRow(rs, rentalQuantityAdjustment, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, RentalQuantityAdjustment rentalQuantityAdjustment, int index) throws SQLException {
		// getLong returns 0 for SQL NULL, so only the wasNull check right after the read tells a
		// missing reference from ID 0. A NULL column leaves the reference null.
		long productListPerDistributionPointID = rs.getLong(index++);
		rentalQuantityAdjustment.setProductListPerDistributionPoint(rs.wasNull() ? null : new ProductListPerDistributionPoint(productListPerDistributionPointID));
		long reasonCodeID = rs.getLong(index++);
		rentalQuantityAdjustment.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		// The adjustment date, remark and timestamp may come back null. The quantity and the user
		// ID read NULL as 0.
		rentalQuantityAdjustment.setAdjustmentDate(rs.getDate(index++));
		rentalQuantityAdjustment.setQuantity(rs.getInt(index++));
		rentalQuantityAdjustment.setRemark(rs.getString(index++));
		rentalQuantityAdjustment.setSystemUserID(rs.getLong(index++));
		rentalQuantityAdjustment.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, RentalQuantityAdjustment rentalQuantityAdjustment, long sysUserID, boolean createOperation) throws SQLException {
		// id stays 0 on an update, and 0 is what the method then returns.
		long id = 0;
		int index = 1;
		// On insert the new ID goes to placeholder 1, matching the first column of the insert
		// list, and the other values follow at 2 to 8. On update those same seven values go to 1
		// to 7 and the ID goes last, to 8, for the where clause.
		if (createOperation) {
			try {
				// getTableNextID supplies the ID for this table. A failure there is rethrown as an
				// SQLException that carries the resource bundle's message and keeps the cause. The
				// ID is set on the object before the insert runs.
				id = getTableNextID(Transaction.getConnection(), "RENTALQTYADJUSTMENT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			rentalQuantityAdjustment.setID(id);
			stmt.setLong(index++, id);
		}
		// A missing reference is bound as a NUMERIC null, so the column gets NULL rather than 0.
		if (rentalQuantityAdjustment.getProductListPerDistributionPoint() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, rentalQuantityAdjustment.getProductListPerDistributionPoint().getID());
		// The reason code follows the same null rule as the product line reference.
		if (rentalQuantityAdjustment.getReasonCode() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, rentalQuantityAdjustment.getReasonCode().getID());
		stmt.setDate(index++, rentalQuantityAdjustment.getAdjustmentDate());
		stmt.setInt(index++, rentalQuantityAdjustment.getQuantity());
		stmt.setString(index++, rentalQuantityAdjustment.getRemark());
		// The user comes from the sysUserID argument rather than from the object, and the
		// timestamp is always the current local time. Neither value is written back into the
		// object here.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, rentalQuantityAdjustment.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row, for example for a deleted ID, raises the same 1403 error
		// as a failed load. Inserts are not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, RentalQuantityAdjustment po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, RentalQuantityAdjustment po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		// readRow reads these columns by position. Adding a column means changing readRow, the
		// insert list, the getParams count, the update text and createOrStore together.
		return "select RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, REASONCODE_ID, ADJUSTMENTDATE, QUANTITY, REMARK, SYSTEMUSER_ID, TIMESTAMP from RENTALQTYADJUSTMENT";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where RENTALQTYADJUSTMENT_ID = ?";
	}

	private static String getSQLInsert() {
		// getParams(8) produces one placeholder for each of the eight listed columns.
		return "insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, REASONCODE_ID, ADJUSTMENTDATE, QUANTITY, REMARK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
	}

	private static String getSQLUpdate() {
		return "update RENTALQTYADJUSTMENT set PRODUCTLISTPERDISTRIBPOINT_ID = ?, REASONCODE_ID = ?, ADJUSTMENTDATE = ?, QUANTITY = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RENTALQTYADJUSTMENT_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// The "for update" clause locks the row until the transaction ends and returns who wrote
		// the row last and when.
		return "select SYSTEMUSER_ID, TIMESTAMP from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case. Both the property names and the foreign-key column names map to
		// columns, and any other name throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "RENTALQTYADJUSTMENT_ID";
		else if (property.equalsIgnoreCase("productListPerDistributionPoint"))
			return "PRODUCTLISTPERDISTRIBPOINT_ID";
		else if (property.equalsIgnoreCase("reasonCode"))
			return "REASONCODE_ID";
		else if (property.equalsIgnoreCase("adjustmentDate"))
			return "ADJUSTMENTDATE";
		else if (property.equalsIgnoreCase("quantity"))
			return "QUANTITY";
		else if (property.equalsIgnoreCase("remark"))
			return "REMARK";
		else if (property.equalsIgnoreCase("PRODUCTLISTPERDISTRIBPOINT_ID"))
			return "PRODUCTLISTPERDISTRIBPOINT_ID";
		else if (property.equalsIgnoreCase("REASONCODE_ID"))
			return "REASONCODE_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The adjustments matching sc, by date; the condition addOrderByQtyDesc (no value) orders those
	 * of one date by descending quantity.
	 */
	@Override
	public ArrayList<RentalQuantityAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RentalQuantityAdjustment> al = null;
		try {
			boolean orderByQtyDesc = false;
			// The flag condition is taken out of sc before the where clause is built, so it never
			// becomes a filter. This also removes it from the caller's criteria object.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("addOrderByQtyDesc");
			if (co != null) {
				orderByQtyDesc = true;
				sc.removeCondition(co);
			}
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Rows always come ordered by adjustment date. With the flag set, rows of the same
			// date are further ordered by descending quantity.
			stmt = con.prepareStatement(sqlStatement + " order by ADJUSTMENTDATE" + (orderByQtyDesc ? ", QUANTITY desc" : ""));
			// Variables are bound only when a where clause was produced, because otherwise the
			// text has no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query has run, so al is still null if an
			// exception is handled before this point.
			al = new ArrayList<RentalQuantityAdjustment>();
			while (rs.next()) {
				RentalQuantityAdjustment rentalQuantityAdjustment = new RentalQuantityAdjustment(rs.getLong(1));
				readRow(rs, rentalQuantityAdjustment, 2);
				al.add(rentalQuantityAdjustment);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The rented quantity (sum of the adjustments up to the date) of the product, size and
	 * finishing method at the distribution point.
	 */
	public int getRentAmountForProduct(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date date)
			throws ServerArchipelException {
		// The four values bind in the order of the filter's placeholders, after the date
		// placeholder that sumQuantities puts first. The long sum is narrowed to int.
		return (int) sumQuantities(" and PLPD.DISTRIBUTIONPOINT_ID = ? and PLPD.PRODUCT_ID = ? and PLPD.SIZEDEFINITION_ID = ? and PLPD.FINISHINGMETHOD_ID = ?",
				date, distributionPointID, productID, sizeDefinitionID, finishingMethodID);
	}

	/**
	 * The rented quantity of the distribution point line up to the date.
	 */
	public int getRentalQuantitiesForDismounting(long productListPerDistributionPointID, Date date) throws ServerArchipelException {
		return (int) sumQuantities(" and PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ?", date, productListPerDistributionPointID);
	}

	/**
	 * The rented quantity of the customer's product, size and finishing method up to the input's
	 * date, at its distribution point or (-1) at all of them.
	 */
	public int getRentAmountPerPLPCustomer(DTORentAmountPLPCCustomerInput input) throws ServerArchipelException {
		// With a distribution point ID above 0, the filter and the value array each gain one
		// placeholder and one value. With -1 or 0 neither gains one, so the two always stay in
		// step.
		return (int) sumQuantities(customerFilter(input.getDistributionPointID()), input.getDate(), customerFilterValues(input.getCustomerID(),
				input.getProductID(), input.getSizeDefinitionID(), input.getFinishingMethodID(), input.getDistributionPointID()));
	}

	public HashMap<Long, Long> getRentAmountPerPLPCustomerPerYearWeek(long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date startDate, Date endDate, long distributionPointID, boolean onlyPositive) throws ServerArchipelException {
		// Delegates with checkSampleItem, noLoan and calculateMaterialMaintenance set to false and
		// no standard delivery lines.
		return getRentAmountPerPLPCustomerPerYearWeek(customerID, productID, sizeDefinitionID, finishingMethodID, startDate, endDate,
				distributionPointID, onlyPositive, false, false, null, false);
	}

	/**
	 * The rented quantity per ISO week (key year * 100 + week) of the period: the quantity at the
	 * end of the week (or of the period, for its last week). Only the distribution point lines of
	 * the given standard delivery lines count when a list is given; with onlyPositive, weeks
	 * without a positive quantity are left out.
	 */
	public HashMap<Long, Long> getRentAmountPerPLPCustomerPerYearWeek(long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date startDate, Date endDate, long distributionPointID, boolean onlyPositive, boolean checkSampleItem,
			boolean noLoan, List<StandardDeliveryLine> standardDeliveryLines, boolean calculateMaterialMaintenance) throws ServerArchipelException {
		HashMap<Long, Long> result = new HashMap<>();
		// A missing start or end date gives an empty map without a query. A start after the end
		// also gives an empty map, because the loop never runs.
		if (startDate == null || endDate == null)
			return result;
		String filter = customerFilter(distributionPointID);
		long[] values = customerFilterValues(customerID, productID, sizeDefinitionID, finishingMethodID, distributionPointID);
		// If none of the given lines has a distribution point line, no condition is added, and the
		// sums cover all of the customer's matching lines.
		if (standardDeliveryLines != null && !standardDeliveryLines.isEmpty()) {
			List<Long> ids = new ArrayList<>();
			for (StandardDeliveryLine line : standardDeliveryLines) {
				if (line.getProductListPerDistrPoint() != null)
					ids.add(line.getProductListPerDistrPoint().getID());
			}
			if (!ids.isEmpty())
				filter += " and " + prepareConditionsForSqlInSplitted("PLPD.PRODUCTLISTPERDISTRIBPOINT_ID", ids, ids.size());
		}
		LocalDate end = endDate.toLocalDate();
		// Each pass covers one Monday-to-Sunday week. For example, a start on a Wednesday (day 3)
		// gives a weekEnd 7 - 3 = 4 days later, on the Sunday. The day is then reset to that
		// week's Monday, and plusWeeks(1) moves it to the next Monday, so only the first week can
		// begin mid-week.
		for (LocalDate day = startDate.toLocalDate(); !day.isAfter(end); day = day.plusWeeks(1)) {
			LocalDate weekEnd = day.plusDays(7 - day.getDayOfWeek().getValue());
			// The last week is cut at the end date, so its sum is taken on the end date rather
			// than on its Sunday.
			if (weekEnd.isAfter(end))
				weekEnd = end;
			// Each sum is cumulative up to the end of the week; it is not the movement within that
			// week.
			long quantity = sumQuantities(filter, Date.valueOf(weekEnd), values);
			// The key is built from the ISO week-based year of weekEnd, so a late-December week
			// that ISO counts as week 1 takes the next year's number. Week 7 of week-based year Y
			// gives Y * 100 + 7.
			if (!onlyPositive || quantity > 0)
				result.put(Long.valueOf(weekEnd.get(IsoFields.WEEK_BASED_YEAR) * 100L + weekEnd.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)), quantity);
			day = weekEnd.minusDays(6);
		}
		return result;
	}

	private static String customerFilter(long distributionPointID) {
		// Limits the lines to distribution points of the customer's departments. The placeholders
		// run customer, product, size, finishing method and then the optional distribution point,
		// and customerFilterValues must follow that same order.
		return " and PLPD.DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP join DEPARTMENT D"
				+ " on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ?)"
				+ " and PLPD.PRODUCT_ID = ? and PLPD.SIZEDEFINITION_ID = ? and PLPD.FINISHINGMETHOD_ID = ?"
				+ (distributionPointID > 0 ? " and PLPD.DISTRIBUTIONPOINT_ID = ?" : "");
	}

	private static long[] customerFilterValues(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			long distributionPointID) {
		return distributionPointID > 0 ? new long[] { customerID, productID, sizeDefinitionID, finishingMethodID, distributionPointID }
				: new long[] { customerID, productID, sizeDefinitionID, finishingMethodID };
	}

	/**
	 * The sum of the quantities of the adjustments up to the date of the distribution point lines
	 * the filter (on PRODUCTLISTPERDISTRIBPOINT as PLPD) selects.
	 */
	private long sumQuantities(String filter, Date date, long... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL turns the NULL sum of no matching rows into 0. The filter is appended after the
			// date condition, so it must begin with " and".
			stmt = con.prepareStatement("select NVL(sum(RQA.QUANTITY), 0) from RENTALQTYADJUSTMENT RQA"
					+ " join PRODUCTLISTPERDISTRIBPOINT PLPD on PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = RQA.PRODUCTLISTPERDISTRIBPOINT_ID"
					+ " where RQA.ADJUSTMENTDATE <= ?" + filter);
			int index = 1;
			// A null date means every adjustment up to today.
			stmt.setDate(index++, date == null ? Date.valueOf(LocalDate.now()) : date);
			// The filter's placeholders are bound from position 2 onward, in the order of values.
			for (long value : values)
				stmt.setLong(index++, value);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when no row came back or when the exception handler returns after a failure.
		return 0;
	}
}
