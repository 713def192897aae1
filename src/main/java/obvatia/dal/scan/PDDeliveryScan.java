/*
 * Maps DeliveryScan objects to DELIVERYSCAN rows, each recording a unique item scanned out,
 * together with the business unit, customer, wearer employment, distribution and delivery points,
 * product, size, finishing method, previous stay, plant department, locker and batch tied to that
 * scan. The constructor fills the inherited SQL fields with a 21-column layout. create and store
 * share bind, which follows that column order. loadInfo and getCollection share populate, which
 * reads the same order back. Only uniqueItem and customer can be used as criteria properties.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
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
 * Persistence delegate for DELIVERYSCAN: unique items scanned out for delivery.
 */
@Repository
public class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> {

	/**
	 * The always-true 0 = 0 lets LOAD and getCollection append filters with a leading "and"; the
	 * column order here is the order populate reads.
	 */
	private static final String SELECT_ALL = "select DELIVERYSCAN_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_ID, CUSTOMER_ID, WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, FROMSTOCK, PREVIOUSSTAY_ID, PLANTDEPARTMENT_ID, CHARGEWASHING, OUTSCANNODELIVERY, SCANSTATION, LOCKER_ID, BATCHNUMBER, SYSTEMUSER_ID, TIMESTAMP "
			+ "from DELIVERYSCAN where 0 = 0 ";

	public PDDeliveryScan() {
		CREATE = "insert into DELIVERYSCAN (DELIVERYSCAN_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_ID, CUSTOMER_ID, WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, FROMSTOCK, PREVIOUSSTAY_ID, PLANTDEPARTMENT_ID, CHARGEWASHING, OUTSCANNODELIVERY, SCANSTATION, LOCKER_ID, BATCHNUMBER, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(21) + ")";
		STORE = "update DELIVERYSCAN set BUSINESSUNIT_ID = ?, SCANTIMESTAMP = ?, UNIQUEITEM_ID = ?, CUSTOMER_ID = ?, WEAREREMPLOYMENT_ID = ?, DISTRIBUTIONPOINT_ID = ?, DELIVERYPOINT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, FROMSTOCK = ?, PREVIOUSSTAY_ID = ?, PLANTDEPARTMENT_ID = ?, CHARGEWASHING = ?, OUTSCANNODELIVERY = ?, SCANSTATION = ?, LOCKER_ID = ?, BATCHNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYSCAN_ID = ?";
		REMOVE = "delete from DELIVERYSCAN where DELIVERYSCAN_ID = ?";
		LOAD = SELECT_ALL + " and DELIVERYSCAN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCAN where DELIVERYSCAN_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryScan deliveryScan) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, deliveryScan.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, deliveryScan);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads columns 2 to 21 in SELECT_ALL order; the caller has already set the ID from column 1,
	 * so adding a column means shifting every read after it.
	 */
	private static void populate(ResultSet rs, DeliveryScan deliveryScan) throws SQLException {
		int index = 2;
		long id;
		// getLong returns 0 for NULL, so each wasNull check turns a NULL foreign key into a null
		// reference rather than an object with ID 0.
		id = rs.getLong(index++);
		deliveryScan.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		// The scan time stays a Timestamp on the object, with no long conversion, so a NULL column
		// gives a null value.
		deliveryScan.setScanTimeStamp(rs.getTimestamp(index++));
		id = rs.getLong(index++);
		deliveryScan.setUniqueItemLink(rs.wasNull() ? null : new UniqueItemLink(id));
		id = rs.getLong(index++);
		deliveryScan.setCustomerLink(rs.wasNull() ? null : new CustomerLink(id));
		id = rs.getLong(index++);
		deliveryScan.setWearerEmploymentLink(rs.wasNull() ? null : new WearerEmploymentLink(id));
		id = rs.getLong(index++);
		deliveryScan.setDistributionPointLink(rs.wasNull() ? null : new DistributionPointLink(id));
		id = rs.getLong(index++);
		deliveryScan.setDeliveryPointLink(rs.wasNull() ? null : new DeliveryPointLink(id));
		id = rs.getLong(index++);
		deliveryScan.setProductLink(rs.wasNull() ? null : new ProductLink(id));
		id = rs.getLong(index++);
		deliveryScan.setSizeDefinitionLink(rs.wasNull() ? null : new SizeDefinitionLink(id));
		id = rs.getLong(index++);
		deliveryScan.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		// Any value other than "Y", NULL included, reads as false; bind always writes "Y" or "N".
		deliveryScan.setFromStock("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		deliveryScan.setPreviousStay(rs.wasNull() ? null : new Stay(id));
		id = rs.getLong(index++);
		deliveryScan.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(id));
		deliveryScan.setChargeWashing("Y".equals(rs.getString(index++)));
		// A NULL in OUTSCANNODELIVERY reads as 0, because getInt returns 0 for NULL.
		deliveryScan.setOutScanNoDelivery(rs.getInt(index++));
		deliveryScan.setScanStation(rs.getString(index++));
		id = rs.getLong(index++);
		deliveryScan.setLocker(rs.wasNull() ? null : new Locker(id));
		deliveryScan.setBatchNumber(rs.getString(index++));
		deliveryScan.setSystemUserID(rs.getLong(index++));
		deliveryScan.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryScan deliveryScan, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next ID is rethrown as an SQLException with the localized
			// msgFail_to_get_nextID message and the cause.
			id = getTableNextID(Transaction.getConnection(), "DELIVERYSCAN");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The ID is set on the object before the insert, so the caller has it. It takes position
		// 1, and bind fills positions 2 to 21.
		deliveryScan.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, deliveryScan, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryScan deliveryScan, long sysUserID) throws Exception {
		// bind fills positions 1 to 20 and returns 21, the where-clause placeholder for the ID; an
		// update that changes no row raises 1403.
		int index = bind(stmt, 1, deliveryScan, sysUserID);
		stmt.setLong(index, deliveryScan.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds the 20 non-ID columns starting at index and returns the next free index. A column
	 * added to CREATE or STORE needs a bind step at the same position, or every later value shifts
	 * by one.
	 */
	private static int bind(PreparedStatement stmt, int index, DeliveryScan deliveryScan, long sysUserID) throws SQLException {
		setID(stmt, index++, deliveryScan.getBusinessUnit());
		// The object's scan Timestamp is passed as it is.
		stmt.setTimestamp(index++, deliveryScan.getScanTimeStamp());
		setID(stmt, index++, deliveryScan.getUniqueItemLink());
		setID(stmt, index++, deliveryScan.getCustomerLink());
		setID(stmt, index++, deliveryScan.getWearerEmploymentLink());
		setID(stmt, index++, deliveryScan.getDistributionPointLink());
		setID(stmt, index++, deliveryScan.getDeliveryPointLink());
		setID(stmt, index++, deliveryScan.getProductLink());
		setID(stmt, index++, deliveryScan.getSizeDefinitionLink());
		setID(stmt, index++, deliveryScan.getFinishingMethod());
		// Booleans are stored as "Y" or "N", matching the "Y" test in populate.
		stmt.setString(index++, deliveryScan.isFromStock() ? "Y" : "N");
		setID(stmt, index++, deliveryScan.getPreviousStay());
		setID(stmt, index++, deliveryScan.getPlantDepartment());
		stmt.setString(index++, deliveryScan.isChargeWashing() ? "Y" : "N");
		stmt.setInt(index++, deliveryScan.getOutScanNoDelivery());
		stmt.setString(index++, deliveryScan.getScanStation());
		setID(stmt, index++, deliveryScan.getLocker());
		stmt.setString(index++, deliveryScan.getBatchNumber());
		// SYSTEMUSER_ID and TIMESTAMP come from sysUserID and the current time, not from the
		// object, so every write restamps the row.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * A null reference, or one whose ID is 0 or less, becomes a NUMERIC NULL. For example, a
	 * Locker with ID 0 is stored as NULL, and populate reads it back as null.
	 */
	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<DeliveryScan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			// With no criteria, no where clause is added and no variables are bound, so every scan
			// is returned, ordered by ID.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by DELIVERYSCAN_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list exists only after the query runs, so an exception raised earlier leaves al
			// null at return.
			al = new ArrayList<>();
			while (rs.next()) {
				DeliveryScan deliveryScan = new DeliveryScan(rs.getLong(1));
				populate(rs, deliveryScan);
				al.add(deliveryScan);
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
		// Only uniqueItem and customer map to columns; any other property name throws
		// IllegalArgumentException.
		if (property.equals("uniqueItem"))
			return "UNIQUEITEM_ID";
		else if (property.equals("customer"))
			return "CUSTOMER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
