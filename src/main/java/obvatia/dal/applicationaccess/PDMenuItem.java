/*
 * Persists menu items and reads or writes their access rights per user group. The constructor's
 * CRUD strings match the override hooks, which bind placeholders in the same order: createOrStore
 * puts the new ID first on create and the ID last on store. fill maps the SELECT columns and marks
 * each item as stored with no access-right row read yet. Access rights work in two steps.
 * getAccessRightsPerUserGroup loads existing rows and flags those items 'U'.
 * updateAccessRightsPerUserGroup then writes each item by its flag and resets the flag to match
 * the table.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * The items of the menu groups (MENUITEM) and their access rights per user group
 * (MENUITEMSPERUSERGROUP; dbUserFlag of an item: 'X' no row, 'I' insert, 'U' stored, 'D' delete).
 */
@Repository
public class PDMenuItem extends PersistenceDelegate<MenuItem> {

	/**
	 * The column order is the index order fill reads, and LOAD and both list queries build on it.
	 */
	private static final String SELECT = "select MENUITEM_ID, MENUGROUP_ID, DIALOG_ID, SEQUENCE, SYSTEMUSER_ID, TIMESTAMP from MENUITEM ";

	public PDMenuItem() {
		// The six placeholders follow the create branch of createOrStore, while STORE ends with
		// the ID to match the update branch.
		CREATE = "insert into MENUITEM (MENUITEM_ID, MENUGROUP_ID, DIALOG_ID, SEQUENCE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update MENUITEM set MENUGROUP_ID = ?, DIALOG_ID = ?, SEQUENCE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MENUITEM_ID = ? ";
		REMOVE = "delete from MENUITEM where MENUITEM_ID = ? ";
		LOAD = SELECT + " where MENUITEM_ID = ? ";
	}

	@Override
	public ArrayList<MenuItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MenuItem> al = null;
		try {
			// "0=0" lets an optional condition always be appended with " and ".
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by MENUGROUP_ID, SEQUENCE ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				MenuItem menuItem = new MenuItem(rs.getLong(1));
				fill(rs, menuItem);
				al.add(menuItem);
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
		if (property.equals("MENUGROUP_ID"))
			return "MENUGROUP_ID";
		return null;
	}

	private static void fill(ResultSet rs, MenuItem menuItem) throws SQLException {
		// The group and dialog are new objects holding only their IDs.
		menuItem.setMenuGroup(new MenuGroup(rs.getLong(2)));
		menuItem.setDialog(new Dialogs(rs.getLong(3)));
		menuItem.setSequenceNumber(rs.getInt(4));
		menuItem.setSystemUserID(rs.getLong(5));
		menuItem.setTimestamp(rs.getTimestamp(6));
		// 'U' marks the MENUITEM row as present, and 'X' that no user-group access right has been
		// read for the item.
		menuItem.setDbFlag('U');
		menuItem.setDbUserFlag('X');
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, MenuItem menuItem) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, menuItem.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, menuItem);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * On create, the next MENUITEM ID is set on the item and bound first, and that ID is returned;
	 * on store the ID is bound last and 0 is returned. TIMESTAMP is always the current time, not
	 * the item's value. An update that matches no row throws the same 1403 error as a failed load.
	 */
	private long createOrStore(PreparedStatement stmt, MenuItem menuItem, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "MENUITEM");
			menuItem.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, menuItem.getMenuGroup().getID());
		stmt.setLong(index++, menuItem.getDialog().getID());
		stmt.setInt(index++, menuItem.getSequenceNumber());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, menuItem.getID());
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, MenuItem po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, MenuItem po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Gives each menu group its items, in sequence.
	 */
	public void fillAllMenuItemsForMenuGroup(ArrayList<MenuGroup> menuGroups) throws ServerArchipelException {
		// The map lets each row find its group by ID, and the fresh lists replace whatever items
		// the groups held before.
		Map<Long, MenuGroup> groupsByID = new HashMap<>();
		for (MenuGroup menuGroup : menuGroups) {
			menuGroup.setMenuItems(new ArrayList<>());
			groupsByID.put(menuGroup.getID(), menuGroup);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One placeholder per group, bound in list order.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where " + prepareConditionsForSqlInSplitted("MENUGROUP_ID", menuGroups.size())
					+ " order by MENUGROUP_ID, SEQUENCE ");
			int index = 1;
			for (MenuGroup menuGroup : menuGroups)
				stmt.setLong(index++, menuGroup.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				MenuItem menuItem = new MenuItem(rs.getLong(1));
				fill(rs, menuItem);
				// The item is relinked to the caller's full group object in place of the ID-only
				// one fill created.
				MenuGroup menuGroup = groupsByID.get(menuItem.getMenuGroup().getID());
				menuItem.setMenuGroup(menuGroup);
				menuGroup.getMenuItems().add(menuItem);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Sets on the items the access rights the user group has (dbUserFlag 'U'); items without a row
	 * keep 'X'.
	 */
	public void getAccessRightsPerUserGroup(long userGroupID, List<MenuItem> menuItems) throws ServerArchipelException {
		// Null or empty input returns at once, with no query.
		if (menuItems == null || menuItems.isEmpty())
			return;
		Map<Long, MenuItem> itemsByID = new HashMap<>();
		for (MenuItem menuItem : menuItems)
			itemsByID.put(menuItem.getID(), menuItem);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Placeholders are the user group first, then one per item ID.
			stmt = Transaction.getConnection().prepareStatement("select MENUITEM_ID, ACCESSRIGHT from MENUITEMSPERUSERGROUP where USERGROUP_ID = ? and "
					+ prepareConditionsForSqlInSplitted("MENUITEM_ID", menuItems.size()));
			int index = 1;
			stmt.setLong(index++, userGroupID);
			for (MenuItem menuItem : menuItems)
				stmt.setLong(index++, menuItem.getID());
			rs = stmt.executeQuery();
			// Items with no row in the result keep the flag and right they already had.
			while (rs.next()) {
				MenuItem menuItem = itemsByID.get(rs.getLong(1));
				menuItem.setAccessRight(rs.getInt(2));
				menuItem.setDbUserFlag('U');
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Writes the access rights of the user group by the items' dbUserFlag and returns the items.
	 */
	public List<MenuItem> updateAccessRightsPerUserGroup(long userGroupID, List<MenuItem> menuItems) throws ServerArchipelException {
		// Null input is returned as is.
		if (menuItems == null)
			return menuItems;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// One timestamp serves the whole batch, so rows written together carry the same time.
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			for (MenuItem menuItem : menuItems) {
				// 'D' deletes the row and leaves 'X', 'I' inserts it and becomes 'U', and 'U'
				// updates the right. 'X' and any other flag are skipped.
				switch (menuItem.getDbUserFlag()) {
				case 'D':
					stmt = con.prepareStatement("delete from MENUITEMSPERUSERGROUP where USERGROUP_ID = ? and MENUITEM_ID = ? ");
					stmt.setLong(1, userGroupID);
					stmt.setLong(2, menuItem.getID());
					stmt.executeUpdate();
					menuItem.setDbUserFlag('X');
					break;
				case 'I':
					stmt = con.prepareStatement("insert into MENUITEMSPERUSERGROUP (USERGROUP_ID, MENUITEM_ID, ACCESSRIGHT, SYSTEMUSER_ID, TIMESTAMP) "
							+ " values (" + getParams(5) + ")");
					stmt.setLong(1, userGroupID);
					stmt.setLong(2, menuItem.getID());
					stmt.setInt(3, menuItem.getAccessRight());
					// The writing user comes from getSysUserID, not from the item.
					stmt.setLong(4, getSysUserID());
					stmt.setTimestamp(5, now);
					stmt.executeUpdate();
					menuItem.setDbUserFlag('U');
					break;
				case 'U':
					stmt = con.prepareStatement("update MENUITEMSPERUSERGROUP set ACCESSRIGHT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
							+ " where USERGROUP_ID = ? and MENUITEM_ID = ? ");
					stmt.setInt(1, menuItem.getAccessRight());
					stmt.setLong(2, getSysUserID());
					stmt.setTimestamp(3, now);
					stmt.setLong(4, userGroupID);
					stmt.setLong(5, menuItem.getID());
					stmt.executeUpdate();
					break;
				default:
					break;
				}
				// Closing and nulling after each item keeps at most one statement open and stops
				// the finally block from closing it twice.
				DbUtils.close(stmt);
				stmt = null;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return menuItems;
	}
}
