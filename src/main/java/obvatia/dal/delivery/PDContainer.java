/*
 * Maps Container objects to and from the CONTAINER table, and answers container lookups for other
 * tables: bundles in a container, scans, customers and route dates. The inherited machinery uses
 * the SQL strings the constructor sets, and calls loadInfo, create and store with statements
 * prepared from them. populate and bind fix the column order those strings and SELECT_ALL rely on.
 * The custom queries all run on Transaction's current connection and hand failures to
 * ExceptionHandlerServer. loadContainer builds a fully loaded container from loadInfo, the type,
 * loadStay and getContentWeight.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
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
 * Persistence delegate for CONTAINER: the trolleys, cages and boxes garments travel in, known by
 * their primary (and optional secondary) ID code.
 */
@Repository
public class PDContainer extends PersistenceDelegate<Container> {

	/**
	 * The ID comes first, and populate reads from column 2 onward in exactly this order, so a
	 * column added here must be added there too. "where 0 = 0" lets every caller append conditions
	 * with " and ".
	 */
	private static final String SELECT_ALL = "select CONTAINER.CONTAINER_ID, CONTAINER.PRIMARYID, CONTAINER.SECONDARYID, "
			+ "CONTAINER.CONTAINERTYPE_ID, CONTAINER.TAREWEIGHT, CONTAINER.OWNERCUSTOMER_ID, CONTAINER.OWNERBUSINESSUNIT_ID, "
			+ "CONTAINER.BUSINESSUNIT_ID, CONTAINER.DISTRIBUTIONPOINT_ID, CONTAINER.STAY_ID, CONTAINER.PREVSTAY_ID, "
			+ "CONTAINER.DATEACTIVE, CONTAINER.DATEINACTIVE, CONTAINER.SYSTEMUSER_ID, CONTAINER.TIMESTAMP "
			+ "from CONTAINER where 0 = 0 ";

	public PDContainer() {
		// The insert has 15 placeholders: the ID, then the 14 values bind writes.
		CREATE = "insert into CONTAINER (CONTAINER_ID, PRIMARYID, SECONDARYID, CONTAINERTYPE_ID, TAREWEIGHT, OWNERCUSTOMER_ID, "
				+ "OWNERBUSINESSUNIT_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, STAY_ID, PREVSTAY_ID, DATEACTIVE, DATEINACTIVE, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(15) + ")";
		// bind fills the 14 set values in order and store puts the ID into the 15th placeholder,
		// the where clause.
		STORE = "update CONTAINER set PRIMARYID = ?, SECONDARYID = ?, CONTAINERTYPE_ID = ?, TAREWEIGHT = ?, OWNERCUSTOMER_ID = ?, "
				+ "OWNERBUSINESSUNIT_ID = ?, BUSINESSUNIT_ID = ?, DISTRIBUTIONPOINT_ID = ?, STAY_ID = ?, PREVSTAY_ID = ?, "
				+ "DATEACTIVE = ?, DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINER_ID = ?";
		REMOVE = "delete from CONTAINER where CONTAINER_ID = ?";
		LOAD = SELECT_ALL + " and CONTAINER.CONTAINER_ID = ?";
		// Reads the audit columns and row-locks the row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINER where CONTAINER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Container container) throws Exception {
		ResultSet rs = null;
		try {
			// The container must already carry its ID; populate fills only the other columns.
			stmt.setLong(1, container.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException, so the caller never gets a container
			// that is only half filled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, container);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Column 1, the ID, is read by the callers, so reading starts at 2. Each reference column goes
	 * through getLong and then wasNull, because getLong gives 0 for SQL NULL. This turns an absent
	 * reference into null rather than an object with ID 0.
	 */
	private void populate(ResultSet rs, Container container) throws SQLException {
		int index = 2;
		container.setPrimaryID(rs.getString(index++));
		container.setSecondaryID(rs.getString(index++));
		long id = rs.getLong(index++);
		container.setContainerType(rs.wasNull() ? null : new ContainerType(id));
		container.setTareWeight(rs.getDouble(index++));
		id = rs.getLong(index++);
		container.setOwnerCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(index++);
		container.setOwnerBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		container.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		container.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(index++);
		container.setStay(rs.wasNull() ? null : new Stay(id));
		id = rs.getLong(index++);
		container.setPrevStay(rs.wasNull() ? null : new Stay(id));
		container.setDateActive(rs.getDate(index++));
		container.setDateInactive(rs.getDate(index++));
		container.setSystemUserID(rs.getLong(index++));
		container.setTimestamp(rs.getTimestamp(index));
		// A container counts as used by another business unit while it is at a business unit other
		// than the one of the session.
		container.setUsedByOtherBU(container.getBusinessUnit() != null && getSession() != null
				&& getSession().getCurrentBusinessUnit() != null
				&& container.getBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID());
	}

	@Override
	public long create(PreparedStatement stmt, Container container, long sysUserID) throws Exception {
		long id;
		try {
			// The ID is taken before any value is bound. A failure is rethrown as an SQLException
			// with a localized message, and the original is kept as the cause.
			id = getTableNextID(Transaction.getConnection(), "CONTAINER");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		container.setID(id);
		stmt.setLong(1, id);
		// Starts at 2 because the ID holds placeholder 1.
		bind(stmt, 2, container, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Container container, long sysUserID) throws Exception {
		// Starting at 1, bind fills 14 placeholders and returns 15, the index of the where
		// clause's CONTAINER_ID.
		int index = bind(stmt, 1, container, sysUserID);
		stmt.setLong(index, container.getID());
		// Zero rows updated means the container no longer exists; this is reported the same way as
		// in loadInfo.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Shared by create and store so the two statements bind their values in one order. The audit
	 * columns get the caller's sysUserID and the current time, not the container's own values. The
	 * method returns the next free index.
	 */
	private static int bind(PreparedStatement stmt, int index, Container container, long sysUserID) throws SQLException {
		stmt.setString(index++, container.getPrimaryID());
		stmt.setString(index++, container.getSecondaryID());
		setID(stmt, index++, container.getContainerType());
		stmt.setDouble(index++, container.getTareWeight());
		setID(stmt, index++, container.getOwnerCustomer());
		setID(stmt, index++, container.getOwnerBusinessUnit());
		setID(stmt, index++, container.getBusinessUnit());
		setID(stmt, index++, container.getDistributionPoint());
		setID(stmt, index++, container.getStay());
		setID(stmt, index++, container.getPrevStay());
		stmt.setDate(index++, container.getDateActive());
		stmt.setDate(index++, container.getDateInactive());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * A null reference, or an object whose ID is 0 or less, is written as NULL rather than as a
	 * zero foreign key.
	 */
	private static void setID(PreparedStatement stmt, int index, obvatia.bl.PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<Container> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Container> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// The list is always sorted by primary ID.
			stmt = con.prepareStatement(sqlStatement + " order by CONTAINER.PRIMARYID");
			// Variables are bound only when the criteria produced a where clause, so the
			// placeholders and the values stay in step.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query runs, so a failure before this point leaves
			// al null.
			al = new ArrayList<>();
			while (rs.next()) {
				Container container = new Container(rs.getLong(1));
				populate(rs, container);
				al.add(container);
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
		// Only these four properties can be used in selection criteria; any other name throws
		// IllegalArgumentException.
		if (property.equals("primaryID"))
			return "CONTAINER.PRIMARYID";
		else if (property.equals("secondaryID"))
			return "CONTAINER.SECONDARYID";
		else if (property.equals("distributionPoint"))
			return "CONTAINER.DISTRIBUTIONPOINT_ID";
		else if (property.equals("stay"))
			return "CONTAINER.STAY_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The container with the ID code as primary or secondary ID, with its type and stay loaded;
	 * null when there is none.
	 */
	public Container getContainerByIDCode(String idCode) throws ServerArchipelException {
		return getContainerByIDCode(idCode, false);
	}

	/**
	 * As getContainerByIDCode(idCode); with loadTotalWeight the total weight is the tare weight
	 * plus the theoretical weight of the bundles in the container.
	 */
	public Container getContainerByIDCode(String idCode, boolean loadTotalWeight) throws ServerArchipelException {
		// The code is bound twice, once for each column. min() picks the lowest ID when the code
		// fits more than one container. The aggregate always returns one row, and its value is
		// NULL when nothing matches.
		long containerID = selectContainerID("select min(CONTAINER_ID) from CONTAINER where PRIMARYID = ? or SECONDARYID = ?",
				idCode, idCode);
		return containerID > 0 ? loadContainer(containerID, loadTotalWeight) : null;
	}

	/**
	 * The container the unique bundle is in, null when it is in none.
	 */
	public Container getContainerLinkedToUniqueBundle(long uniqueBundleID) throws ServerArchipelException {
		// The container is always loaded with its total weight.
		long containerID = selectContainerID("select min(CONTAINER_ID) from CONTAINERCONTENTBUNDLE where UNIQUEBUNDLE_ID = ?",
				Long.valueOf(uniqueBundleID));
		return containerID > 0 ? loadContainer(containerID, true) : null;
	}

	/**
	 * Values are bound with setObject in order. The result is the first column of the first row,
	 * or -1 when there is no row or the value is NULL. Callers test for a result above 0.
	 */
	private long selectContainerID(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull())
					return id;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * The container with its type and stay loaded; its total weight includes the bundles it
	 * holds when loadTotalWeight is set.
	 */
	public Container loadContainer(long containerID, boolean loadTotalWeight) throws ServerArchipelException {
		Container container = new Container(containerID);
		loadInfo(container);
		// The type is loaded only when the container has one; loadStay itself skips a null stay.
		if (container.getContainerType() != null)
			genericLoadInfo(container.getContainerType());
		loadStay(container.getStay());
		// With loadTotalWeight, a tare of 12.5 and bundles weighing 30 give 42.5. Without it, the
		// total equals the tare.
		container.setTotalWeight(loadTotalWeight ? container.getTareWeight() + getContentWeight(containerID) : container.getTareWeight());
		return container;
	}

	/**
	 * Fills type, number and session-language description of the stay.
	 */
	private void loadStay(Stay stay) throws ServerArchipelException {
		if (stay == null)
			return;
		// The description comes from a sub-select in the session's current language. Unlike
		// populate, this step requires a session.
		String sqlStatement = "select ST.STAYTYPE, ST.STAYNR, "
				+ getCFsDescriptionSubSelect("ST.STAY_ID", "STAY", String.valueOf(getSession().getCurrentLanguage().getID()))
				+ " from STAY ST where ST.STAY_ID = ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, stay.getID());
			rs = stmt.executeQuery();
			// When no stay row is found, the stay object is left unchanged.
			if (rs.next()) {
				stay.setStayType(rs.getShort(1));
				stay.setStayNr(rs.getInt(2));
				stay.setDescription(rs.getString(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Theoretical weight of the bundles in the container: bundle quantity times product weight.
	 */
	private double getContentWeight(long containerID) throws ServerArchipelException {
		// NVL turns the empty sum into 0, so a container with no bundles weighs only its tare.
		// Bundles whose product row is missing fall out of the inner join.
		String sqlStatement = "select NVL(sum(UB.QUANTITY * P.THEORETICALWEIGHT), 0)\n"
				+ "  from CONTAINERCONTENTBUNDLE CCB\n"
				+ "  join UNIQUEBUNDLE UB on UB.UNIQUEBUNDLE_ID = CCB.UNIQUEBUNDLE_ID\n"
				+ "  join PRODUCT P on P.PRODUCT_ID = UB.PRODUCT_LINK_ID\n"
				+ " where CCB.CONTAINER_ID = ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, containerID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getDouble(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * The customer of the distribution point the container is for (number and name), null when
	 * the container has no distribution point.
	 */
	public Customer getContainerCustomer(long containerID) throws ServerArchipelException {
		// All joins are inner joins, so a container without a distribution point, or with a broken
		// chain to a customer, yields no row and so null.
		return selectCustomer("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME\n"
				+ "  from CONTAINER CO\n"
				+ "  join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = CO.DISTRIBUTIONPOINT_ID\n"
				+ "  join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\n"
				+ "  join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID\n"
				+ " where CO.CONTAINER_ID = ?", containerID);
	}

	/**
	 * The customer for whom the container waits in the expedition zone: while the container is at
	 * the given stay, the customer of its distribution point, or else of the bundles it holds.
	 * Null when the container is elsewhere or holds nothing for a customer.
	 */
	public Customer getCustomerForContainerInExpeditionZone(long containerID, long stayID) throws ServerArchipelException {
		// This only checks that the container is currently at the stay; the selected ID itself is
		// not used.
		if (selectContainerID("select CONTAINER_ID from CONTAINER where CONTAINER_ID = ? and STAY_ID = ?",
				Long.valueOf(containerID), Long.valueOf(stayID)) <= 0)
			return null;
		Customer customer = getContainerCustomer(containerID);
		if (customer != null)
			return customer;
		// The fallback takes the customer of the oldest bundle, by creation time, that has one;
		// selectCustomer reads only the first row.
		return selectCustomer("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME\n"
				+ "  from CONTAINERCONTENTBUNDLE CCB\n"
				+ "  join UNIQUEBUNDLE UB on UB.UNIQUEBUNDLE_ID = CCB.UNIQUEBUNDLE_ID\n"
				+ "  join CUSTOMER C on C.CUSTOMER_ID = UB.CUSTOMER_LINK_ID\n"
				+ " where CCB.CONTAINER_ID = ?\n"
				+ " order by CCB.CREATIONTIMESTAMP", containerID);
	}

	/**
	 * The customer gets only its ID, number and name, read from the first row; with no row the
	 * result is null.
	 */
	private Customer selectCustomer(String sqlStatement, long containerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, containerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Customer customer = new Customer(rs.getLong(1));
				customer.setNumber(rs.getLong(2));
				customer.setName(rs.getString(3));
				return customer;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Gives null both when the container does not exist and when it has no secondary ID.
	 */
	public String getSecondaryID(long containerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select SECONDARYID from CONTAINER where CONTAINER_ID = ?");
			stmt.setLong(1, containerID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getString(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Records a scan of the container as it is now (stay, distribution point, business unit) at
	 * the session's workstation; a transaction type of 0 or less is stored as none.
	 */
	public void createContainerScan(Container container, long transactionTypeID) throws ServerArchipelException {
		String sqlStatement = "insert into CONTAINERSCAN (CONTAINERSCAN_ID, CONTAINER_ID, TRANSACTIONTYPE_ID, STAY_ID, "
				+ "DISTRIBUTIONPOINT_ID, BUSINESSUNIT_ID, WORKSTATION_ID, SCANTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(10) + ")";
		PreparedStatement stmt = null;
		try {
			// The scan takes its stay, distribution point and business unit from the container
			// object as passed. It does not re-read them from the database.
			Connection con = Transaction.getConnection();
			stmt = con.prepareStatement(sqlStatement);
			// One timestamp serves as both the scan time and the audit time, so the two are equal.
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			int index = 1;
			stmt.setLong(index++, getTableNextID(con, "CONTAINERSCAN"));
			stmt.setLong(index++, container.getID());
			if (transactionTypeID > 0)
				stmt.setLong(index++, transactionTypeID);
			else
				stmt.setNull(index++, Types.NUMERIC);
			setID(stmt, index++, container.getStay());
			setID(stmt, index++, container.getDistributionPoint());
			setID(stmt, index++, container.getBusinessUnit());
			// Without a session the workstation counts as 0 and is stored as NULL, like a
			// transaction type of 0.
			long workstationID = getSession() != null ? getSession().getWorkstationID() : 0;
			if (workstationID > 0)
				stmt.setLong(index++, workstationID);
			else
				stmt.setNull(index++, Types.NUMERIC);
			stmt.setTimestamp(index++, now);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index, now);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The first driving date from today on of a route that stops at the customer of the
	 * container's distribution point; null when there is none.
	 */
	public java.sql.Date getExpectedDeliveryDate(long containerID) throws ServerArchipelException {
		// Only active route stops count. min() returns a single row whose value is NULL when no
		// route drives from today on, so getDate then returns null.
		String sqlStatement = "select min(RC.DRIVINGDATE)\n"
				+ "  from CONTAINER CO\n"
				+ "  join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = CO.DISTRIBUTIONPOINT_ID\n"
				+ "  join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\n"
				+ "  join ROUTESTOP RS on RS.CUSTOMER_ID = D.CUSTOMER_ID and RS.ACTIVE = 'Y'\n"
				+ "  join ROUTECONTROL RC on RC.ROUTE_ID = RS.ROUTE_ID\n"
				+ " where CO.CONTAINER_ID = ?\n"
				+ "   and RC.DRIVINGDATE >= ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, containerID);
			// Compares with today's date in the server's time zone.
			stmt.setDate(2, java.sql.Date.valueOf(java.time.LocalDate.now()));
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getDate(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
