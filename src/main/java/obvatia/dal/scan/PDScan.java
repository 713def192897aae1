/*
 * Moves SCAN rows between the database and Scan objects. bind writes the 27 columns of COLUMNS in
 * order for both the insert and the update, and populate reads them back in the same order after
 * SCAN_ID, so the three lists must stay aligned. Links to other objects are stored as bare IDs: an
 * absent or unsaved link becomes NULL, and a NULL column becomes a null link rather than an object
 * with ID 0. getCollection lists scans in scan-time order for selection criteria whose properties
 * getDBColumnByProperty translates.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemLink;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for SCAN: one row per scan of a unique item. A unique item is scanned at
 * most once per moment (SCANTIMESTAMP), so a second scan at the same moment is refused as a
 * duplicate.
 */
@Repository
public class PDScan extends PersistenceDelegate<Scan> {

	/**
	 * One column order serves the insert, the update, the select, bind and populate. A column
	 * added here must be added at the same position in bind and populate, and to the getParams
	 * count in the constructor.
	 */
	private static final String COLUMNS = "BUSINESSUNIT_ID, PRIMARYID, SECONDARYID, UNIQUEITEM_ID, SCANTIMESTAMP, CUSTOMER_ID, "
			+ "WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, STAY_ID, PREVSTAY_ID, SCANSTATION, STATUS_ID, "
			+ "ISSUEDATE, TRANSACTIONTYPE_ID, CUSTOMEROWNED, YEAR, WEEK, DAYNO, DAYSLATE, BATCHNUMBER, REASONCODE_ID, QUALITYGRADE_ID, "
			+ "TREATMENTTYPE, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * "0 = 0" lets LOAD and getCollection append every condition with " and ".
	 */
	private static final String SELECT_ALL = "select SCAN_ID, " + COLUMNS + " from SCAN where 0 = 0 ";


	public PDScan() {
		CREATE = "insert into SCAN (SCAN_ID, " + COLUMNS + ") values (" + getParams(28) + ")";
		// Each comma becomes " = ?,", so "BUSINESSUNIT_ID, PRIMARYID, ..." turns into
		// "BUSINESSUNIT_ID = ?, PRIMARYID = ?, ...". The tail adds the last " = ?" and the SCAN_ID
		// condition, 28 placeholders in all.
		STORE = "update SCAN set " + COLUMNS.replace(",", " = ?,") + " = ? where SCAN_ID = ?";
		REMOVE = "delete from SCAN where SCAN_ID = ?";
		LOAD = SELECT_ALL + " and SCAN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SCAN where SCAN_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Scan scan, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to reserve the ID is rethrown as an SQLException with the bundle's
			// message, keeping the cause, so the insert never runs without an ID.
			id = getTableNextID(Transaction.getConnection(), "SCAN");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		scan.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, scan, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Scan scan, long sysUserID) throws Exception {
		// bind fills placeholders 1 to 27 and returns 28, the SCAN_ID of the where clause. In
		// create it fills 2 to 28 after the ID instead.
		int index = bind(stmt, 1, scan, sysUserID);
		stmt.setLong(index, scan.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Returns the next free placeholder index, so callers know where a trailing ID goes.
	 * CUSTOMEROWNED is written as "Y" or "N", and the audit columns always get the given user and
	 * the current time rather than values from the Scan.
	 */
	private static int bind(PreparedStatement stmt, int index, Scan scan, long sysUserID) throws SQLException {
		setID(stmt, index++, scan.getBusinessUnit());
		stmt.setString(index++, scan.getPrimaryID());
		stmt.setString(index++, scan.getSecondaryID());
		setID(stmt, index++, scan.getUniqueItemLink());
		stmt.setTimestamp(index++, scan.getScanTimestamp());
		setID(stmt, index++, scan.getCustomerLink());
		setID(stmt, index++, scan.getWearerEmploymentLink());
		setID(stmt, index++, scan.getDistributionPointLink());
		setID(stmt, index++, scan.getProductLink());
		setID(stmt, index++, scan.getSizeDefinitionLink());
		setID(stmt, index++, scan.getStay());
		setID(stmt, index++, scan.getPrevStay());
		stmt.setString(index++, scan.getScanStation());
		setID(stmt, index++, scan.getStatus());
		stmt.setDate(index++, scan.getIssueDate());
		setID(stmt, index++, scan.getTransactionType());
		stmt.setString(index++, scan.isCustomerOwned() ? "Y" : "N");
		stmt.setInt(index++, scan.getYear());
		stmt.setInt(index++, scan.getWeek());
		stmt.setInt(index++, scan.getDayNo());
		stmt.setInt(index++, scan.getDaysLate());
		stmt.setString(index++, scan.getBatchnumber());
		setID(stmt, index++, scan.getReasonCode());
		setID(stmt, index++, scan.getQualityGrade());
		stmt.setInt(index++, scan.getTreatmentType());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// A link whose ID is 0 or below, such as an object not saved yet, is stored as NULL, as is
		// a missing link.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Scan scan) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, scan.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, scan);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, Scan scan) throws SQLException {
		// Column 1 is SCAN_ID, already given to the Scan by the caller.
		int index = 2;
		long id = rs.getLong(index++);
		// wasNull tells a NULL column from ID 0, since getLong returns 0 for both.
		scan.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		scan.setPrimaryID(rs.getString(index++));
		scan.setSecondaryID(rs.getString(index++));
		id = rs.getLong(index++);
		scan.setUniqueItemLink(rs.wasNull() ? null : new UniqueItemLink(id));
		scan.setScanTimestamp(rs.getTimestamp(index++));
		id = rs.getLong(index++);
		scan.setCustomerLink(rs.wasNull() ? null : new CustomerLink(id));
		id = rs.getLong(index++);
		scan.setWearerEmploymentLink(rs.wasNull() ? null : new WearerEmploymentLink(id));
		id = rs.getLong(index++);
		scan.setDistributionPointLink(rs.wasNull() ? null : new DistributionPointLink(id));
		id = rs.getLong(index++);
		scan.setProductLink(rs.wasNull() ? null : new ProductLink(id));
		id = rs.getLong(index++);
		scan.setSizeDefinitionLink(rs.wasNull() ? null : new SizeDefinitionLink(id));
		id = rs.getLong(index++);
		scan.setStay(rs.wasNull() ? null : new Stay(id));
		id = rs.getLong(index++);
		scan.setPrevStay(rs.wasNull() ? null : new Stay(id));
		scan.setScanStation(rs.getString(index++));
		id = rs.getLong(index++);
		scan.setStatus(rs.wasNull() ? null : new Status(id));
		scan.setIssueDate(rs.getDate(index++));
		id = rs.getLong(index++);
		scan.setTransactionType(rs.wasNull() ? null : new TransactionType(id));
		// "Y" reads as true; "N", null or any other value reads as false.
		scan.setCustomerOwned("Y".equals(rs.getString(index++)));
		scan.setYear(rs.getInt(index++));
		scan.setWeek(rs.getInt(index++));
		scan.setDayNo(rs.getInt(index++));
		scan.setDaysLate(rs.getInt(index++));
		scan.setBatchnumber(rs.getString(index++));
		id = rs.getLong(index++);
		scan.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		id = rs.getLong(index++);
		scan.setQualityGrade(rs.wasNull() ? null : new QualityGrade(id));
		scan.setTreatmentType(rs.getInt(index++));
		scan.setSystemUserID(rs.getLong(index++));
		scan.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public ArrayList<Scan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Scan> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// SCAN_ID breaks ties between scans with the same timestamp, so the order is stable.
			stmt = con.prepareStatement(sqlStatement + " order by SCANTIMESTAMP, SCAN_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				Scan scan = new Scan(rs.getLong(1));
				populate(rs, scan);
				al.add(scan);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these three properties can be used in selection criteria; any other one throws
		// IllegalArgumentException.
		if (property.equals("uniqueItem"))
			return "UNIQUEITEM_ID";
		else if (property.equals("transactionType"))
			return "TRANSACTIONTYPE_ID";
		else if (property.equals("primaryID"))
			return "PRIMARYID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
