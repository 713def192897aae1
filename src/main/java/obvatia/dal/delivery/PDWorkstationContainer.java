/*
 * Stores and reads WORKSTATIONCONTAINER rows, each linking a container to a workstation. The
 * constructor sets the base class's statements. populate maps every column after the ID, and bind
 * supplies the values that create and store share. Queue reads filter getCollection by workstation
 * and then load each full container through pdContainer, with its bundles through
 * pdContainerContentBundle when asked. A lookup by unique bundle and a delete of rows whose
 * container has left the at-workstation stay complete the queue handling.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.WorkstationContainer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.TransactionType;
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
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for WORKSTATIONCONTAINER: the queue of containers being filled at a
 * workstation.
 */
@Repository
public class PDWorkstationContainer extends PersistenceDelegate<WorkstationContainer> {

	/**
	 * The "where 0 = 0" lets LOAD and getCollection append " and ..." without checking whether a
	 * where clause already exists.
	 */
	private static final String SELECT_ALL = "select WORKSTATIONCONTAINER_ID, WORKSTATION_ID, CONTAINER_ID, BUSINESSUNIT_ID, "
			+ "TRANSACTIONTYPE_ID, CREATIONUSER_ID, SCANDATE, CREATIONTIMESTAMP, NEWITEM, SYSTEMUSER_ID, TIMESTAMP "
			+ "from WORKSTATIONCONTAINER where 0 = 0 ";

	private PDContainer pdContainer;
	private PDContainerContentBundle pdContainerContentBundle;

	public PDWorkstationContainer() {
		CREATE = "insert into WORKSTATIONCONTAINER (WORKSTATIONCONTAINER_ID, WORKSTATION_ID, CONTAINER_ID, BUSINESSUNIT_ID, "
				+ "TRANSACTIONTYPE_ID, CREATIONUSER_ID, SCANDATE, CREATIONTIMESTAMP, NEWITEM, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(11) + ")";
		STORE = "update WORKSTATIONCONTAINER set WORKSTATION_ID = ?, CONTAINER_ID = ?, BUSINESSUNIT_ID = ?, TRANSACTIONTYPE_ID = ?, "
				+ "CREATIONUSER_ID = ?, SCANDATE = ?, CREATIONTIMESTAMP = ?, NEWITEM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where WORKSTATIONCONTAINER_ID = ?";
		REMOVE = "delete from WORKSTATIONCONTAINER where WORKSTATIONCONTAINER_ID = ?";
		LOAD = SELECT_ALL + " and WORKSTATIONCONTAINER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKSTATIONCONTAINER where WORKSTATIONCONTAINER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkstationContainer wc) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, wc.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, wc);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Starts at column 2 because the caller already holds the ID: getCollection builds the object
	 * from column 1 and loadInfo sets it in advance. Nullable keys become null via wasNull; the
	 * container is always made a stub.
	 */
	private static void populate(ResultSet rs, WorkstationContainer wc) throws SQLException {
		int index = 2;
		long id = rs.getLong(index++);
		wc.setWorkstation(rs.wasNull() ? null : new Workstation(id));
		wc.setContainer(new Container(rs.getLong(index++)));
		id = rs.getLong(index++);
		wc.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		wc.setTransactionType(rs.wasNull() ? null : new TransactionType(id));
		id = rs.getLong(index++);
		wc.setCreationUser(rs.wasNull() ? null : new SysUserProfile(id));
		wc.setScanDate(rs.getTimestamp(index++));
		wc.setCreationTimestamp(rs.getTimestamp(index++));
		// Only "Y" is true; "N" or NULL both read as false.
		wc.setNewItem("Y".equals(rs.getString(index++)));
		wc.setSystemUserID(rs.getLong(index++));
		wc.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, WorkstationContainer wc, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next ID is rethrown as an SQLException carrying the resource
			// bundle's message.
			id = getTableNextID(Transaction.getConnection(), "WORKSTATIONCONTAINER");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		wc.setID(id);
		stmt.setLong(1, id);
		// The ID takes placeholder 1, so the ten bound values fill placeholders 2 to 11, matching
		// getParams(11).
		bind(stmt, 2, wc, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WorkstationContainer wc, long sysUserID) throws Exception {
		// bind starts at 1 and returns 11, which is the where-clause placeholder for the ID.
		int index = bind(stmt, 1, wc, sysUserID);
		stmt.setLong(index, wc.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds the ten columns after the ID in table order and returns the next free index. An
	 * existing creation timestamp is kept and only a missing one is set to now, while TIMESTAMP
	 * always gets the current time.
	 */
	private static int bind(PreparedStatement stmt, int index, WorkstationContainer wc, long sysUserID) throws SQLException {
		setID(stmt, index++, wc.getWorkstation());
		setID(stmt, index++, wc.getContainer());
		setID(stmt, index++, wc.getBusinessUnit());
		setID(stmt, index++, wc.getTransactionType());
		setID(stmt, index++, wc.getCreationUser());
		stmt.setTimestamp(index++, wc.getScanDate());
		stmt.setTimestamp(index++, wc.getCreationTimestamp() != null ? wc.getCreationTimestamp() : Timestamp.valueOf(LocalDateTime.now()));
		stmt.setString(index++, wc.isNewItem() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * A null object, or an ID of 0 or below, is written as NULL. A stub built with ID 0 therefore
	 * stores no reference.
	 */
	private static void setID(PreparedStatement stmt, int index, obvatia.bl.PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<WorkstationContainer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The connection is fetched outside the try block, so a failure there does not reach
		// ExceptionHandlerServer.handle in this method.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkstationContainer> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Ordering by scan date then ID puts the oldest scan first, with the ID breaking ties.
			stmt = con.prepareStatement(sqlStatement + " order by SCANDATE, WORKSTATIONCONTAINER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query succeeds. If the handler returns after an
			// earlier failure, the method returns null, which getWorkstationContainersInProgress
			// checks for.
			al = new ArrayList<>();
			while (rs.next()) {
				WorkstationContainer wc = new WorkstationContainer(rs.getLong(1));
				populate(rs, wc);
				al.add(wc);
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
		if (property.equals("workstation"))
			return "WORKSTATION_ID";
		else if (property.equals("container"))
			return "CONTAINER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Loads the container of the queue row (type, stay, weight) and, when asked, its bundles.
	 */
	private void loadContainer(WorkstationContainer wc, boolean loadContainerContentBundles) throws ServerArchipelException {
		// Replaces the ID-only container stub set by populate with the loaded container.
		Container container = pdContainer.loadContainer(wc.getContainer().getID(), true);
		wc.setContainer(container);
		if (loadContainerContentBundles)
			container.setContainerContentBundles(pdContainerContentBundle.getContainerContentBundlesForContainer(container.getID()));
	}

	/**
	 * The containers in the workstation's queue, oldest scan first, with their containers loaded.
	 */
	public List<WorkstationContainer> getWorkstationContainersInProgress(long workstationID, boolean loadContainerContentBundles)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// "workstation" resolves to WORKSTATION_ID through getDBColumnByProperty.
		sc.addCondition("workstation", 1, workstationID, 9);
		List<WorkstationContainer> list = getCollection(sc);
		// Null only when getCollection failed and the handler did not throw.
		if (list != null) {
			for (WorkstationContainer wc : list) {
				loadContainer(wc, loadContainerContentBundles);
			}
		}
		return list;
	}

	/**
	 * The queue row with its container loaded.
	 */
	public WorkstationContainer getWorkstationContainerByID(long workstationContainerID) throws ServerArchipelException {
		WorkstationContainer wc = new WorkstationContainer(workstationContainerID);
		// loadInfo runs the LOAD statement for the ID, so a missing row ends here before the
		// container is loaded.
		loadInfo(wc);
		loadContainer(wc, false);
		return wc;
	}

	/**
	 * The queue row of the container holding the unique bundle, null when the bundle is in no
	 * queued container.
	 */
	public WorkstationContainer getWorkstationContainerByUniqueBundleID(long uniqueBundleID) throws ServerArchipelException {
		// min picks the lowest queue row when the bundle's container is queued more than once.
		// Without a match the aggregate still returns one row holding NULL, which wasNull turns
		// into -1.
		String sqlStatement = "select min(WC.WORKSTATIONCONTAINER_ID)\n"
				+ "  from WORKSTATIONCONTAINER WC\n"
				+ "  join CONTAINERCONTENTBUNDLE CCB on CCB.CONTAINER_ID = WC.CONTAINER_ID\n"
				+ " where CCB.UNIQUEBUNDLE_ID = ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long workstationContainerID = -1;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueBundleID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				workstationContainerID = rs.getLong(1);
				if (rs.wasNull())
					workstationContainerID = -1;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (workstationContainerID <= 0)
			return null;
		WorkstationContainer wc = getWorkstationContainerByID(workstationContainerID);
		// getWorkstationContainerByID loads the container without bundles, so they are added here.
		wc.getContainer().setContainerContentBundles(pdContainerContentBundle.getContainerContentBundlesForContainer(wc.getContainer().getID()));
		return wc;
	}

	/**
	 * Drops the queue rows of the workstation whose container is no longer at the workstation.
	 */
	public void removeWorkstationContainersWithWrongStay(long workstationID) throws ServerArchipelException {
		// The ID of the at-workstation stay is taken from appServerCache.
		long stayAtWorkstation = appServerCache.getStayID(2, PDContainerContentBundle.STAY_CONTAINER_AT_WORKSTATION, Locale.getDefault());
		String sqlStatement = "delete from WORKSTATIONCONTAINER\n"
				+ " where WORKSTATION_ID = ?\n"
				+ "   and CONTAINER_ID in (select C.CONTAINER_ID from CONTAINER C where C.STAY_ID is null or C.STAY_ID <> ?)";
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, workstationID);
			stmt.setLong(2, stayAtWorkstation);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
