/*
 * Persists menu groups in the MENUGROUP table, together with their translated descriptions and
 * child menu items, and keeps the per user group visibility rows in MENUGROUPSPERUSERGROUP. The
 * inherited SQL strings set in the constructor drive the single-object create, load and store
 * hooks, and the after-create and after-store hooks then write the group's items.
 * fillAllMenuGroupsPerMenu builds the menu tree with default visibility. getMenuGroupsPerUserGroup
 * overlays one user group's saved visibility onto that tree, and updateMenuGroupsPerUserGroup
 * writes changes back according to each group's user flag.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import jakarta.annotation.PostConstruct;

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
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDMenuGroup extends PersistenceDelegate<MenuGroup>{

    /**
     * Only USERGROUP_ID is bound here; callers append an extra condition on MENUGROUP_ID with its
     * own parameters after it.
     */
    private static final String LOAD_USERMENUGROUP = "select MENUGROUP_ID, VISIBLE from MENUGROUPSPERUSERGROUP where USERGROUP_ID=? ";
    /**
     * The placeholder list comes from getParams for the five listed columns, so the bind order in
     * createMenuGroupsPerUserGroup must follow this column order.
     */
    private static final String CREATE_USERMENUGROUP = "insert into MENUGROUPSPERUSERGROUP( USERGROUP_ID,MENUGROUP_ID,VISIBLE,SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ") ";
    private static final String STORE_USERMENUGROUP = "update MENUGROUPSPERUSERGROUP set VISIBLE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERGROUP_ID=? and MENUGROUP_ID=? ";
    private static final String REMOVE_USERMENUGROUP = "delete from MENUGROUPSPERUSERGROUP where USERGROUP_ID=? and MENUGROUP_ID=? ";

    private PDMenuItem pdMenuItem;

    private final DescriptionObjectPDHelper pdDescr;

    /**
     * Fills the inherited statement strings so the base class's create, load, store and remove
     * calls run against MENUGROUP; in each of them menugroup_id is the first or last parameter.
     */
    @Autowired
    public PDMenuGroup(DescriptionObjectPDHelper pdDescriptionObject){
        this.pdDescr = pdDescriptionObject;

        REMOVE = "delete from MENUGROUP where menugroup_id = ?";
        CREATE = "insert into MENUGROUP (menugroup_id, menu_id, sequence, systemuser_id, timestamp) values (?, ?, ?, ?, ?)";
        LOAD   = "select menugroup_id, menu_id, sequence, systemuser_id, timestamp from MENUGROUP where menugroup_id = ? ";
        STORE = "update MENUGROUP set menu_id = ?, sequence = ?, systemuser_id = ?, timestamp = ? where menugroup_id = ?";
    }

    @PostConstruct
    public void postConstruct(){
        // Runs after injection, so the description helper is bound to MENUGROUP_DESC before any
        // load or store asks it for descriptions keyed by group ID.
        pdDescr.initialize("MENUGROUP_DESC");
    }
    @Override
    public void store(PreparedStatement stmt, MenuGroup obj, long sysUserID) throws Exception {
        MenuGroup mg = obj;
        // Parameters follow STORE: the four new values first, then the group ID for the where
        // clause at index 5.
        stmt.setLong(1, mg.getMenu().getID());
        stmt.setLong(2, mg.getSequenceNumber());
        stmt.setLong(3, sysUserID);
        stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
        stmt.setLong(5, obj.getID());
        int rows = stmt.executeUpdate();
        // An update that touches no row means the group does not exist; the exception stops the
        // description write that follows.
        if(rows == 0)
            throw new SQLException("", "", 1403);
        pdDescr.storeDescriptions(mg.getID(), sysUserID, mg.getAllDescriptions());
    }

    @Override
    protected void actionsAfterStorePO(MenuGroup obj) throws ServerArchipelException{
        MenuGroup mg = obj;
        // Item changes are written only after the group row, so each item can point at an ID that
        // already exists.
        storeMenuItems(mg.getID(), mg.getMenuItems());
    }

    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
        return new ArrayList();
    }

    @Override
    public void loadInfo(PreparedStatement stmt, MenuGroup obj) throws Exception {
        MenuGroup mg = obj;
        // The caller's statement stays open; only the result set is closed in the finally block.
        stmt.setLong(1, mg.getID());
        ResultSet rs = null;
        try{
            rs = stmt.executeQuery();
            if(rs.next()) {
                // The menu is attached as a bare Menu carrying only its ID, not a loaded menu.
                Menu menu = new Menu();
                menu.setID(rs.getLong(2));
                mg.setMenu(menu);
                mg.setSequenceNumber(rs.getInt(3));
                mg.setSystemUserID(rs.getLong(4));
                mg.setTimestamp(rs.getTimestamp(5));
                // Marks the loaded group as existing, so a later save takes the update path.
                mg.setDbFlag('U');
                mg.setAllDescriptions(pdDescr.loadDescriptions(mg.getID()));
            }else
                throw new SQLException("", "", 1403);
        }finally{
            DbUtils.close(rs);
        }
    }

    @Override
    public long create(PreparedStatement stmt, MenuGroup obj, long sysUserID) throws Exception {
        MenuGroup mg = obj;
        long id = 0L;
        // The ID is taken from the transaction's connection and set on the object before execute,
        // so storeDescriptions and actionsAfterCreatePO both see the new ID.
        id = getTableNextID(Transaction.getConnection(), "MENUGROUP");
        stmt.setLong(1, id);
        obj.setID(id);
        stmt.setLong(2, mg.getMenu().getID());
        stmt.setLong(3, mg.getSequenceNumber());
        stmt.setLong(4, sysUserID);
        stmt.setTimestamp(5, Timestamp.valueOf(LocalDateTime.now()));
        stmt.execute();
        pdDescr.storeDescriptions(mg.getID(), sysUserID, mg.getAllDescriptions());
        return id;
    }

    @Override
    protected void actionsAfterCreatePO(MenuGroup obj) throws ServerArchipelException{
        MenuGroup mg = obj;
        // Same item write as after store; storeMenuItems sets each item's parent to the new group
        // ID.
        storeMenuItems(mg.getID(), mg.getMenuItems());
    }

    /**
     * Loads every group for the given menus in one query, loads all of their items in one batch,
     * and puts each menu's groups on that menu in SEQUENCE order.
     */
    public void fillAllMenuGroupsPerMenu(List<Menu> menuList) throws ServerArchipelException {
        ArrayList<MenuGroup> dataArray = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "select MENUGROUP_ID, SEQUENCE, MENU_ID from MENUGROUP where " +
                prepareConditionsForSqlInSplitted("MENU_ID", menuList.size()) + " order by MENU_ID, SEQUENCE";
        try{
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            for(Menu menu : menuList)
                stmt.setLong(idx++, menu.getID());

            rs = stmt.executeQuery();
            Map<Long, ArrayList<MenuGroup>> menuGroupsByMenu = new HashMap<Long, ArrayList<MenuGroup>>();
            while(rs.next()){
                idx = 1;
                MenuGroup menuGroup = new obvatia.bl.applicationaccess.MenuGroup();
                menuGroup.setID(rs.getLong(idx++));
                menuGroup.setSequenceNumber(rs.getInt(idx++));
                // Defaults for the user group view: the group exists, has no user group row yet
                // ('X'), and is visible until getMenuGroupsPerUserGroup applies saved settings.
                menuGroup.setDbFlag('U');
				menuGroup.setDbUserFlag('X');
                menuGroup.setVisible(true);
                menuGroup.setAllDescriptions(pdDescr.loadDescriptions(menuGroup.getID()));
                long idMenu = rs.getLong(idx);

                // Groups by MENU_ID; for example rows (g1, menu 7), (g2, menu 7), (g3, menu 9)
                // give menu 7 the list [g1, g2] and menu 9 the list [g3].
                if(menuGroupsByMenu.containsKey(idMenu))
                    menuGroupsByMenu.get(idMenu).add(menuGroup);
                else{
                    ArrayList<MenuGroup> mgList = new ArrayList();
                    mgList.add(menuGroup);
                    menuGroupsByMenu.put(idMenu, mgList);
                }

                dataArray.add(menuGroup);
            }

            // The item batch runs only when at least one group was found.
            if(!dataArray.isEmpty())
                pdMenuItem.fillAllMenuItemsForMenuGroup(dataArray);

            for(Menu menu : menuList){
                menu.setMenuGroups(menuGroupsByMenu.get(menu.getID()));
                // A menu with no groups gets an empty list instead of null, so callers can iterate
                // it without a check.
                if(menu.getMenuGroups() != null)
                    menu.getMenuGroups().forEach(mg -> mg.setMenu(menu));
                else
                    menu.setMenuGroups(new ArrayList());
            }
        }catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Changes the given groups in place and returns the same list. Groups with a saved row for
     * this user group get flag 'U' and the saved visibility. Other groups keep their current flag
     * and visibility.
     */
    public List<MenuGroup> getMenuGroupsPerUserGroup(long userGroupID, List<MenuGroup> menuGroups) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
            // The user group ID is bound first, then one parameter per group in list order.
            stmt = con.prepareStatement(LOAD_USERMENUGROUP + " and " + prepareConditionsForSqlInSplitted("MENUGROUP_ID", menuGroups.size()));
            int idx = 1;
            stmt.setLong(idx++, userGroupID);
            for(MenuGroup menuGroup : menuGroups)
                stmt.setLong(idx++, menuGroup.getID());
            rs = stmt.executeQuery();
            Map<Long, Boolean> selectedMenuGroups = new HashMap();
            while(rs.next()){
                idx = 1;
                // Any value other than "Y", including null, reads as not visible.
                selectedMenuGroups.put(rs.getLong(idx++), "Y".equals(rs.getString(idx)));
            }
            for(MenuGroup menuGroup : menuGroups)
                if(selectedMenuGroups.containsKey(menuGroup.getID())) {
                    menuGroup.setDbUserFlag('U');
                    menuGroup.setVisible(selectedMenuGroups.get(menuGroup.getID()));
                }
			// Each group must have a non-null item list, because all items are flattened into one
			// list for a single access-rights lookup.
			List<MenuItem> menuItemList = menuGroups.stream().flatMap(mg -> mg.getMenuItems().stream()).collect(Collectors.toList());
            pdMenuItem.getAccessRightsPerUserGroup(userGroupID, menuItemList);
        }catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // After a handled SQL error, the groups are returned in whatever state the loop left
            // them.
            return menuGroups;
        }finally{
            DbUtils.close(rs, stmt);
        }
        return menuGroups;
    }

     /**
      * Flag 'D' deletes the user group row and resets the flag to 'X'. Flag 'I' inserts a row, and
      * 'U' updates one; both leave 'U'. Any other flag writes no group row. Item access rights are
      * updated for every group either way, and the group's item list is replaced with the result.
      */
     public ArrayList<MenuGroup> updateMenuGroupsPerUserGroup(long userGroupID, ArrayList<MenuGroup> menuGroups) throws ServerArchipelException{
        if(menuGroups == null)
            return menuGroups;
        for(MenuGroup menuGroup : menuGroups){
            switch (menuGroup.getDbUserFlag()) {
                case 'D':
                    removeMenuGroupsPerUserGroup(userGroupID, menuGroup.getID());
                    menuGroup.setDbUserFlag('X');
                    break;
                case 'I':
                    createMenuGroupsPerUserGroup(userGroupID, menuGroup);
                    menuGroup.setDbUserFlag('U');
                    break;
                case 'U':
                    storeMenuGroupsPerUserGroup(userGroupID, menuGroup);
                    menuGroup.setDbUserFlag('U');
            }
            menuGroup.setMenuItems(pdMenuItem.updateAccessRightsPerUserGroup(userGroupID, menuGroup.getMenuItems()));
        }
        return menuGroups;
    }

    private void createMenuGroupsPerUserGroup(long userGroupID, PersistentObject obj) throws ServerArchipelException {
        MenuGroup menuGroup = (MenuGroup)obj;
        Connection con = Transaction.getConnection();
        long sysUserID = getSysUserID();
        PreparedStatement stmt = null;
        try{
            stmt = con.prepareStatement(CREATE_USERMENUGROUP);
            stmt.setLong(1, userGroupID);
            stmt.setLong(2, menuGroup.getID());
            stmt.setString(3, menuGroup.isVisible() ? "Y" : "N");
            stmt.setLong(4, sysUserID);
            stmt.setTimestamp(5, Timestamp.valueOf(LocalDateTime.now()));
            stmt.execute();
            // Each row is committed on its own, so rows already written stay if a later group
            // fails.
            Transaction.commit();
        }catch(SQLException e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(stmt);
        }
    }

    private static void removeMenuGroupsPerUserGroup(long userGroupID, long menuGroupID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try{
            // Runs without an instance, since it uses only the static statement and the
            // transaction's connection.
            stmt = con.prepareStatement(REMOVE_USERMENUGROUP);
            stmt.setLong(1, userGroupID);
            stmt.setLong(2, menuGroupID);
            stmt.execute();
            Transaction.commit();
        }catch(SQLException e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(stmt);
        }
    }

    private void storeMenuGroupsPerUserGroup(long userGroupID, PersistentObject obj) throws ServerArchipelException {
        MenuGroup menuGroup = (MenuGroup)obj;
        Connection con = Transaction.getConnection();
        long sysUserID = getSysUserID();
        PreparedStatement stmt = null;
        try{
            stmt = con.prepareStatement(STORE_USERMENUGROUP);
            stmt.setString(1, menuGroup.isVisible() ? "Y" : "N");
            stmt.setLong(2, sysUserID);
            stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(4, userGroupID);
            stmt.setLong(5, menuGroup.getID());
            int rows = stmt.executeUpdate();
            // A missing row is turned into an SQLException, which the catch below passes to the
            // handler; no insert is tried in its place.
            if(rows == 0)
                throw new SQLException("", "", 1403);
            Transaction.commit();
        }catch(SQLException e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(stmt);
        }
    }

    private void storeMenuItems(long parentID, List<MenuItem> menuItems) throws ServerArchipelException{
        if(menuItems == null)
            return;

        for(MenuItem menuItem : menuItems){
            // Each item's parent group must be non-null; its ID is overwritten with parentID so
            // new items point at the group just created or stored.
            menuItem.getMenuGroup().setID(parentID);
            // Flags other than 'I', 'D' and 'U' are skipped, so unchanged items are not written.
            switch (menuItem.getDbFlag()) {
                case 'I' -> genericCreate(menuItem);
                case 'D' -> genericRemove(menuItem.getID(), MenuItem.class);
                case 'U' -> genericStore(menuItem);
            }
        }
    }
}
