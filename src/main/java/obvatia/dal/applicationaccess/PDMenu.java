/*
 * Reads the workstation client's menu tree for one user group in three shapes: the menus of a
 * plant, the groups of one menu with their dialogs, and the read-only dialogs of several menus.
 * All three queries use the shared VISIBLE_GROUP condition. Both dialog queries start from
 * SELECT_DIALOGS and map rows through readDialog, so that method's column indexes must follow that
 * statement. Every query binds the session language first, for the description sub-select, and
 * runs on the connection of the current Transaction. Failures go to ExceptionHandlerServer; if the
 * handler returns, the list holds the rows read before the failure.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.MenuDTO;
import obvatia.rest.client.dtos.MenuGroupDTO;
import obvatia.rest.client.dtos.MenuItemDialogDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * The menus of the workstation client (MENU, per plant or, without plant, for all plants) as a
 * user group sees them. A menu group is visible unless MENUGROUPSPERUSERGROUP hides it
 * (VISIBLE 'N'); a menu item (a dialog) is available when MENUITEMSPERUSERGROUP gives the user
 * group an access right: 1 read only, 2 full. Descriptions are in the session language.
 */
@Repository
public class PDMenu implements IPersistenceDelegateBasic {

	/**
	 * Used both as a bind value in getReadOnlyDialogsV10 and in readDialog to set the read-only
	 * flag, so any other positive right counts as full access.
	 */
	private static final int ACCESSRIGHT_READONLY = 1;

	/**
	 * Takes one placeholder, the user group, and needs MENUGROUP aliased as MG in the surrounding
	 * statement. A group with no MENUGROUPSPERUSERGROUP row counts as visible.
	 */
	private static final String VISIBLE_GROUP = "not exists (select 1 from MENUGROUPSPERUSERGROUP MGU "
			+ "where MGU.MENUGROUP_ID = MG.MENUGROUP_ID and MGU.USERGROUP_ID = ? and MGU.VISIBLE = 'N')";

	/**
	 * Placeholders in order are the language from the description sub-select, the user group in
	 * the join, and the user group in VISIBLE_GROUP. Callers append further conditions after the
	 * trailing condition with " and ". Columns 1 to 7 are what readDialog reads; column 8,
	 * MENUGROUP_ID, is used only to group rows. The inner join plus ACCESSRIGHT > 0 drops items
	 * with no right.
	 */
	private static final String SELECT_DIALOGS = "select MI.DIALOG_ID, D.CODE, "
			+ PersistenceDelegate.getCFsDescriptionSubSelect("MI.MENUITEM_ID", "MENUITEM") + ", MI.MENUITEM_ID, MIU.ACCESSRIGHT, MI.SEQUENCE, "
			+ "MG.MENU_ID, MG.MENUGROUP_ID "
			+ "from MENUITEM MI "
			+ "join MENUGROUP MG on MG.MENUGROUP_ID = MI.MENUGROUP_ID "
			+ "join DIALOGS D on D.DIALOG_ID = MI.DIALOG_ID "
			+ "join MENUITEMSPERUSERGROUP MIU on MIU.MENUITEM_ID = MI.MENUITEM_ID and MIU.USERGROUP_ID = ? "
			+ "where MIU.ACCESSRIGHT > 0 and " + VISIBLE_GROUP;

	/**
	 * Reads the language of the current server session on each call, so it can only run where a
	 * session is current.
	 */
	private long getLanguageID() {
		return ServerSessionMgr.getCurrentSession().getCurrentLanguage().getID();
	}

	/**
	 * The menus of the plant in which the user group sees at least one menu group, in sequence.
	 */
	public List<MenuDTO> getMenusV10(long userGroupID, long plantID) throws ServerArchipelException {
		// Menus without a plant are offered to every plant, and a menu whose groups are all hidden
		// from the user group is left out. Bind order is language, plant, user group.
		String sqlStatement = "select M.MENU_ID, " + PersistenceDelegate.getCFsDescriptionSubSelect("M.MENU_ID", "MENU") + ", M.DEFAULTMENU, M.SEQUENCE "
				+ "from MENU M "
				+ "where (M.PLANT_ID = ? or M.PLANT_ID is null) "
				+ "and exists (select 1 from MENUGROUP MG where MG.MENU_ID = M.MENU_ID and " + VISIBLE_GROUP + ") "
				+ "order by M.SEQUENCE, M.MENU_ID";
		List<MenuDTO> menus = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, getLanguageID());
			stmt.setLong(2, plantID);
			stmt.setLong(3, userGroupID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MenuDTO menu = new MenuDTO();
				menu.seId(rs.getLong(1));
				menu.setDescription(rs.getString(2));
				// Any value other than 'Y', null included, gives false.
				menu.setDefaultMenu("Y".equals(rs.getString(3)));
				menu.setMenuSequence(rs.getInt(4));
				menus.add(menu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return menus;
	}

	/**
	 * The menu groups of the menu the user group sees, in sequence, each with the dialogs the user
	 * group may open.
	 */
	public List<MenuGroupDTO> getMenuGroupsV10(long menuID, long userGroupID) throws ServerArchipelException {
		String sqlStatement = "select MG.MENUGROUP_ID, MG.SEQUENCE, " + PersistenceDelegate.getCFsDescriptionSubSelect("MG.MENUGROUP_ID", "MENUGROUP")
				+ ", MG.MENU_ID from MENUGROUP MG "
				+ "where MG.MENU_ID = ? and " + VISIBLE_GROUP + " "
				+ "order by MG.SEQUENCE, MG.MENUGROUP_ID";
		// Keyed by group ID with insertion order kept, so the result follows the first query's
		// ordering while the dialog query can find each group directly.
		Map<Long, MenuGroupDTO> menuGroups = new LinkedHashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, getLanguageID());
			stmt.setLong(2, menuID);
			stmt.setLong(3, userGroupID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MenuGroupDTO menuGroup = new MenuGroupDTO();
				menuGroup.setMenuGroupID(rs.getLong(1));
				menuGroup.setMenuGroupSequence(rs.getInt(2));
				menuGroup.setMenuGroupDescription(rs.getString(3));
				menuGroup.setMenuID(rs.getLong(4));
				// Started empty so a visible group with no allowed dialog still appears, with an
				// empty list.
				menuGroup.setDialogs(new ArrayList<>());
				menuGroups.put(menuGroup.getMenuGroupID(), menuGroup);
			}
			// rs is set to null so the finally block does not close the first result set again.
			DbUtils.close(rs, stmt);
			rs = null;

			// Limiting to the menu keeps other menus' dialogs out. Placeholders are the language,
			// the user group twice, then the menu.
			stmt = Transaction.getConnection().prepareStatement(SELECT_DIALOGS + " and MG.MENU_ID = ? order by MI.SEQUENCE, MI.MENUITEM_ID");
			stmt.setLong(1, getLanguageID());
			stmt.setLong(2, userGroupID);
			stmt.setLong(3, userGroupID);
			stmt.setLong(4, menuID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 8 is MENUGROUP_ID; dialogs whose group is not in the map are skipped.
				MenuGroupDTO menuGroup = menuGroups.get(rs.getLong(8));
				if (menuGroup != null)
					menuGroup.getDialogs().add(readDialog(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return new ArrayList<>(menuGroups.values());
	}

	/**
	 * The dialogs of the menus (their IDs separated by commas) the user group may open read only.
	 */
	public List<MenuItemDialogDTO> getReadOnlyDialogsV10(String menuIDs, long userGroupID) throws ServerArchipelException {
		// An input such as "3, 7,,9" gives IDs 3, 7 and 9, because blank entries are skipped and
		// each entry is trimmed. A non-numeric entry throws NumberFormatException before any query
		// runs.
		List<Long> ids = new ArrayList<>();
		for (String id : menuIDs.split(",")) {
			if (!id.isBlank())
				ids.add(Long.valueOf(id.trim()));
		}
		List<MenuItemDialogDTO> dialogs = new ArrayList<>();
		// With no IDs, an empty list comes back without touching the database.
		if (ids.isEmpty())
			return dialogs;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The IN condition gets one placeholder per ID. These are bound after the language,
			// the two user group values and the read-only right.
			stmt = Transaction.getConnection().prepareStatement(SELECT_DIALOGS + " and MIU.ACCESSRIGHT = ? and "
					+ PersistenceDelegate.prepareConditionsForSqlInSplitted("MG.MENU_ID", ids.size()) + " order by MG.MENU_ID, MI.SEQUENCE");
			int index = 1;
			stmt.setLong(index++, getLanguageID());
			stmt.setLong(index++, userGroupID);
			stmt.setLong(index++, userGroupID);
			stmt.setInt(index++, ACCESSRIGHT_READONLY);
			for (Long id : ids)
				stmt.setLong(index++, id);
			rs = stmt.executeQuery();
			while (rs.next())
				dialogs.add(readDialog(rs));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dialogs;
	}

	/**
	 * Maps columns 1 to 7 of SELECT_DIALOGS. The DTO's ID is the DIALOG_ID, while MENUITEM_ID goes
	 * to the menu item ID.
	 */
	private static MenuItemDialogDTO readDialog(ResultSet rs) throws SQLException {
		MenuItemDialogDTO dialog = new MenuItemDialogDTO();
		dialog.setId(rs.getLong(1));
		dialog.setDialogCode(rs.getString(2));
		dialog.setDialogDescription(rs.getString(3));
		dialog.setMenuItemID(rs.getLong(4));
		dialog.setReadOnly(rs.getInt(5) == ACCESSRIGHT_READONLY);
		dialog.setMenuItemSequence(rs.getInt(6));
		dialog.setMenuID(rs.getLong(7));
		return dialog;
	}
}
