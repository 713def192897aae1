/*
 * Maps ContainerContentBundle rows, the links between a container and a unique bundle, to and from
 * the CONTAINERCONTENTBUNDLE table. As in PDContainer, the constructor sets the statements the
 * inherited machinery prepares, and populate and bind follow the SELECT_ALL column order. The
 * delete helpers go through the private executeUpdate, which accepts that zero rows are affected.
 * The queries sort links by creation time, so a container's bundles come out oldest first.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerContentBundle;
import obvatia.bl.scan.UniqueBundle;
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
 * Persistence delegate for CONTAINERCONTENTBUNDLE: which unique bundles are in which container.
 */
@Repository
public class PDContainerContentBundle extends PersistenceDelegate<ContainerContentBundle> {

	/**
	 * Column 1 is the link ID, which callers read themselves; populate reads from column 2 onward
	 * in this order.
	 */
	private static final String SELECT_ALL = "select CONTAINERCONTENTBUNDLE_ID, CONTAINER_ID, UNIQUEBUNDLE_ID, CREATIONUSER_ID, "
			+ "CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP from CONTAINERCONTENTBUNDLE where 0 = 0 ";

	/**
	 * Stay number (stay type 2, containers) of a container waiting at a workstation.
	 */
	static final int STAY_CONTAINER_AT_WORKSTATION = 51;

	public PDContainerContentBundle() {
		CREATE = "insert into CONTAINERCONTENTBUNDLE (CONTAINERCONTENTBUNDLE_ID, CONTAINER_ID, UNIQUEBUNDLE_ID, CREATIONUSER_ID, "
				+ "CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update CONTAINERCONTENTBUNDLE set CONTAINER_ID = ?, UNIQUEBUNDLE_ID = ?, CREATIONUSER_ID = ?, CREATIONTIMESTAMP = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINERCONTENTBUNDLE_ID = ?";
		REMOVE = "delete from CONTAINERCONTENTBUNDLE where CONTAINERCONTENTBUNDLE_ID = ?";
		LOAD = SELECT_ALL + " and CONTAINERCONTENTBUNDLE_ID = ?";
		// Row-locks the link while its audit columns are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINERCONTENTBUNDLE where CONTAINERCONTENTBUNDLE_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContainerContentBundle ccb) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, ccb.getID());
			rs = stmt.executeQuery();
			// A missing link is raised as an SQLException instead of returning empty.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, ccb);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, ContainerContentBundle ccb) throws SQLException {
		int index = 2;
		// Container and bundle are set as objects that carry only their IDs, and they are not
		// checked for NULL; only the creation user may be absent.
		ccb.setContainer(new Container(rs.getLong(index++)));
		ccb.setUniqueBundle(new UniqueBundle(rs.getLong(index++)));
		long id = rs.getLong(index++);
		ccb.setCreationUser(rs.wasNull() ? null : new SysUserProfile(id));
		ccb.setCreationTimestamp(rs.getTimestamp(index++));
		ccb.setSystemUserID(rs.getLong(index++));
		ccb.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, ContainerContentBundle ccb, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "CONTAINERCONTENTBUNDLE");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		ccb.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, ccb, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContainerContentBundle ccb, long sysUserID) throws Exception {
		// Starting at 1, bind fills 6 placeholders and returns 7 for the where clause's ID.
		int index = bind(stmt, 1, ccb, sysUserID);
		stmt.setLong(index, ccb.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * When no creation user is set, the user who stores the row counts as its creator. A creation
	 * timestamp already set is kept, so storing a loaded link does not change when it was created;
	 * only new links get the current time.
	 */
	private static int bind(PreparedStatement stmt, int index, ContainerContentBundle ccb, long sysUserID) throws SQLException {
		// Container and unique bundle must both be set; a null here throws NullPointerException.
		stmt.setLong(index++, ccb.getContainer().getID());
		stmt.setLong(index++, ccb.getUniqueBundle().getID());
		if (ccb.getCreationUser() != null)
			stmt.setLong(index++, ccb.getCreationUser().getID());
		else
			stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, ccb.getCreationTimestamp() != null ? ccb.getCreationTimestamp() : Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public ArrayList<ContainerContentBundle> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContainerContentBundle> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Sorting by creation time gives oldest-first order, which
			// getContainerContentBundlesForContainer relies on.
			stmt = con.prepareStatement(sqlStatement + " order by CREATIONTIMESTAMP");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				ContainerContentBundle ccb = new ContainerContentBundle(rs.getLong(1));
				populate(rs, ccb);
				al.add(ccb);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Stays null when the query fails before the list is created.
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("container"))
			return "CONTAINER_ID";
		else if (property.equals("uniqueBundle"))
			return "UNIQUEBUNDLE_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The bundles in the container, oldest first, each with its unique bundle loaded.
	 */
	public List<ContainerContentBundle> getContainerContentBundlesForContainer(long containerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The "container" property resolves to CONTAINER_ID through getDBColumnByProperty.
		sc.addCondition("container", 1, containerID, 9);
		List<ContainerContentBundle> list = getCollection(sc);
		if (list != null) {
			// Each unique bundle is loaded with a query of its own, one per link.
			for (ContainerContentBundle ccb : list) {
				genericLoadInfo(ccb.getUniqueBundle());
			}
		}
		return list;
	}

	/**
	 * Binds the long values to the placeholders in order. Unlike store, it does not treat zero
	 * affected rows as an error, so deleting from an empty container is not an error.
	 */
	private void executeUpdate(String sqlStatement, long... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setLong(i + 1, values[i]);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void deleteContainerContentBundleForContainer(long containerID) throws ServerArchipelException {
		executeUpdate("delete from CONTAINERCONTENTBUNDLE where CONTAINER_ID = ?", containerID);
	}

	public void disconnectUniqueBundleFromContainer(long uniqueBundleID, long containerID) throws ServerArchipelException {
		// Removes only this one pairing; the bundle stays linked to any other container.
		executeUpdate("delete from CONTAINERCONTENTBUNDLE where UNIQUEBUNDLE_ID = ? and CONTAINER_ID = ?", uniqueBundleID, containerID);
	}

	/**
	 * Takes the bundle out of whatever container it was in.
	 */
	public void disconnectUniqueBundleFromPreviousContainer(long uniqueBundleID) throws ServerArchipelException {
		executeUpdate("delete from CONTAINERCONTENTBUNDLE where UNIQUEBUNDLE_ID = ?", uniqueBundleID);
	}

	/**
	 * Empties the containers of the workstation's queue that are no longer at the workstation
	 * (their stay is not "at workstation" any more).
	 */
	public void removeContainerContentBundlesWithWrongStay(long workstationID) throws ServerArchipelException {
		// The stay ID is looked up by stay type 2 and the stay number with the default locale.
		long stayAtWorkstation = appServerCache.getStayID(2, STAY_CONTAINER_AT_WORKSTATION, Locale.getDefault());
		// The explicit "is null" test is needed because "<>" is never true against NULL. Without
		// it, containers with no stay at all would keep their contents.
		executeUpdate("delete from CONTAINERCONTENTBUNDLE\n"
				+ " where CONTAINER_ID in (select WC.CONTAINER_ID\n"
				+ "                          from WORKSTATIONCONTAINER WC\n"
				+ "                          join CONTAINER C on C.CONTAINER_ID = WC.CONTAINER_ID\n"
				+ "                         where WC.WORKSTATION_ID = ?\n"
				+ "                           and (C.STAY_ID is null or C.STAY_ID <> ?))", workstationID, stayAtWorkstation);
	}
}
