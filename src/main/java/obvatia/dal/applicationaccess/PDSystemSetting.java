/*
 * Reads and writes SYSTEMSETTING rows for SystemSetting objects, where a setting is keyed by its
 * name plus a plant id. The constructor sets LOAD and STORE, the SQL whose placeholders loadInfo
 * and store fill in the order they bind them. The other methods open their own statements on the
 * connection from Transaction. They list settings filtered by plant, group and name, copy values
 * between plants, insert a plant's settings from a source plant, and build name-keyed maps or
 * lists per plant. After handing an SQL error to ExceptionHandlerServer,
 * getSystemSettingCollection returns null, while the other methods return whatever they had
 * collected.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Spring registers this delegate as a repository bean; the inherited getSession and getSysUserID
 * supply the current user's profile and id used below.
 */
@Repository
public class PDSystemSetting extends PersistenceDelegate<SystemSetting>{

    /**
     * Updates only the value and the use-as-default flag, and stamps them with the given user and
     * the current time. The row is found by name and plant id, so obj must carry a plant.
     */
    @Override
    public void store(PreparedStatement stmt, SystemSetting obj, long sysUserID) throws Exception {
        SystemSetting ss = obj;
        // UPDATE SYSTEMSETTING 
        // set  VALUE = ?, USEDASDEFAULT = ?, 
        // SYSTEMUSER_ID = ?, TIMESTAMP = ? 
        // where NAME = ? and PLANT_ID = ?
        stmt.setString(1,ss.getValue());
        // Booleans are stored as "Y"/"N", the same flags the read methods test with "Y".equals, so
        // anything other than "Y" reads back as false.
        stmt.setString(2,ss.isUseAsDefault()?"Y":"N");
        stmt.setLong(3,sysUserID);
        // The timestamp comes from the server's local clock at call time, not from the object.
        stmt.setTimestamp(4, java.sql.Timestamp.valueOf(LocalDateTime.now()));
        stmt.setString(5,ss.getName());
        stmt.setLong(6, ss.getPlant().getID());
        //----------------------------------------UPDATE STATEMENT
        int rows = stmt.executeUpdate();
        // executeUpdate returns the matched row count. Zero means no row exists for this name and
        // plant, and that is raised as an SQLException with vendor code 1403 rather than passing
        // silently.
        if(rows == 0)
        {
            //Nessuna riga db modificata per store
            throw new java.sql.SQLException("","",1403);
        }
    
    }

    /**
     * Deprecated and returns -1 without running the statement; new rows are created only through
     * insertSystemSettings in this class.
     */
    @Override
    @Deprecated
    public long create(PreparedStatement stmt, SystemSetting obj, long sysUserID) throws Exception {
        return -1;
    }

    /**
     * Fills an existing object from the row matching its name and plant id. Name and plant stay as
     * they are on obj; only columns 3 to 14 are copied back.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, SystemSetting obj) throws Exception {
        SystemSetting ss = obj;
        // SELECT 
        // name, plant_id, groupname, value, typeofvalue, factorydefault
        // , defaultallowed, usedasdefault, minvalue, maxvalue, allowedchars, description
        // , systemuser_id, timestamp 
        // from SYSTEMSETTING 
        // where name = ? and plant_id = ?
        stmt.setString(1,ss.getName());
        stmt.setLong(2, ss.getPlant().getID());
        //------------------------------------------------SQL SELECT 
        ResultSet rs = null;
        try{
            rs = stmt.executeQuery();
            // Only the first row is read, because name plus plant id is expected to select a
            // single setting.
            if(rs.next())
            {
                ss.setGroup(new SettingGroup(rs.getString(3)));
                ss.setValue(rs.getString(4));
                // Keeps only the first character of TYPEOFVALUE; a null or empty column throws
                // here instead of yielding a type.
                ss.setTypeOfValue(rs.getString(5).charAt(0));
                ss.setFactoryDefault(rs.getString(6));
                ss.setDefaultAllowed("Y".equals(rs.getString(7)));
                ss.setUseAsDefault("Y".equals(rs.getString(8)));
                // getDouble gives 0 for SQL NULL, so a missing bound reads as 0, the same
                // treatment nvl(..., 0) gives it in copySystemSettings.
                ss.setMinValue(rs.getDouble(9));
                ss.setMaxValue(rs.getDouble(10));
                ss.setAllowedChars(rs.getString(11));
                ss.setDescription(rs.getString(12));
                ss.setSystemUserID(rs.getLong(13));
                ss.setTimestamp(rs.getTimestamp(14));
            }
            else
            { //result set exhausted
            // A missing row is reported with the same vendor code 1403 that store uses for an
            // update touching nothing.
            throw new java.sql.SQLException("","",1403);
            }
        }
        finally
        {
            // Closed in finally so the result set is released even when a column read throws.
            DbUtils.close(rs);
        }
    }

    /**
     * Placeholder order here must match the binding order: name, plant for LOAD; value, flag,
     * user, time, name, plant for STORE.
     */
    public PDSystemSetting()
    {
         LOAD = "select name, plant_id, groupname, value, typeofvalue, factorydefault " + 
        	     "\t, defaultallowed, usedasdefault, minvalue, maxvalue, allowedchars, description " + 
        	     "\t, systemuser_id, timestamp from SYSTEMSETTING where " +
                     "name = ? and plant_id = ? ";
         STORE = "update SYSTEMSETTING set " + 
                 "value = ?, usedasdefault = ?, " +
                 "systemuser_id = ?, timestamp = ? " + 
                 "  where name = ? and plant_id = ? ";
    }
    
    /**
     * recupera system settings per un plant
     * @param pla_id : l'id del plant
     * @param groupName : il nome particolare su cui filtrare
     * @param name : il name particolare del systemSetting su cui filtrare
     * @param shouldExcludeCurrentPlant : se true, recupera i settings di tutti i plant tranne pla_id
     * @return la lista dei system settings, null in caso di errore SQL
     * @throws ServerArchipelException 
     */
    public ArrayList<SystemSetting> getSystemSettingCollection (long pla_id, String groupName, String name, boolean shouldExcludeCurrentPlant) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SystemSetting> al = new ArrayList<SystemSetting>();
        SystemSetting ss = null;
        try {
            Connection con = Transaction.getConnection();
            // Only a profile named exactly ABSADM sees groups flagged absaccessonly. A missing
            // profile or profile name counts as a non-ABSADM user and gets the extra filter.
            boolean isAbsAdmUser = this.getSession().getSysUserProfile()!=null && 
                                    this.getSession().getSysUserProfile().getName() != null &&
                                    this.getSession().getSysUserProfile().getName().equals("ABSADM");
            String sqlAdditional = " and sg.absaccessonly = 'N' ";
            // The joins let each row carry the plant code and name and the group password;
            // distinct removes duplicate rows the joins could produce.
            String query = "select distinct SS.NAME, SS.PLANT_ID, SS.GROUPNAME, SS.VALUE, " +
"SS.TYPEOFVALUE, SS.FACTORYDEFAULT, SS.DEFAULTALLOWED, SS.USEDASDEFAULT, " +
"SS.MINVALUE, SS.MAXVALUE, SS.ALLOWEDCHARS, SS.DESCRIPTION, " +
"SS.SYSTEMUSER_ID, SS.TIMESTAMP, P.CODE, P.NAME, SG.PASSWORD " +
 " from SYSTEMSETTING SS  join SETTINGGROUP SG ON SG.GROUPNAME = SS.GROUPNAME  join PLANT P ON P.PLANT_ID = SS.PLANT_ID "+
                    " where SS.ACTIVE = 'Y' " + (isAbsAdmUser?"":sqlAdditional);
            // One plant condition is always appended, so pla_id is always parameter 1, whether it
            // selects that plant or every other plant.
            if(shouldExcludeCurrentPlant) {
                query+= " and SS.PLANT_ID <> ? ";
            }else {
                query+= " and SS.PLANT_ID = ? ";
            }
            if(groupName != null) query+= " AND SS.GROUPNAME = ? ";
            if(name!= null) query+= " AND SS.NAME = ? ";
            
            stmt = con.prepareStatement(query);
                   
            // Parameters are bound in the order the optional clauses were appended. For example,
            // with groupName "A" and name null, pla_id goes to 1 and "A" to 2.
            int index = 1;
            
            stmt.setLong(index++, pla_id);
            if(groupName != null) stmt.setString(index++, groupName);
            if(name!= null) stmt.setString(index++, name);

            rs=stmt.executeQuery();

            // The driver's fetch size only sets the initial capacity; the list still grows past
            // it.
            al = new ArrayList<SystemSetting>(rs.getFetchSize());

            while (rs.next()) 
            {
                ss = new SystemSetting();
                ss.setName(rs.getString(1));
                ss.setPlant(new Plant(rs.getLong(2)));
                ss.setGroup(new SettingGroup(rs.getString(3)));
                ss.setValue(rs.getString(4));
                ss.setTypeOfValue(rs.getString(5).charAt(0));
                ss.setFactoryDefault(rs.getString(6));
                ss.setDefaultAllowed("Y".equals(rs.getString(7)));
                ss.setUseAsDefault("Y".equals(rs.getString(8)));
                ss.setMinValue(rs.getDouble(9));
                ss.setMaxValue(rs.getDouble(10));
                ss.setAllowedChars(rs.getString(11));
                ss.setDescription(rs.getString(12));
                ss.setSystemUserID(rs.getLong(13));
                ss.setTimestamp(rs.getTimestamp(14));
                // Plant code, plant name and group password are filled only by this query, not by
                // loadInfo.
                ss.getPlant().setCode(rs.getString(15));
                ss.getPlant().setName(rs.getString(16));
                ss.getGroup().setPassword(rs.getString(17));

                al.add(ss);
            }
        } catch (java.sql.SQLException e) {
            ExceptionHandlerServer.handle(e);
            // On an SQL error, callers get null rather than a partial list.
            return null;
        }finally {
            DbUtils.close(stmt);
            DbUtils.close(rs);
        }
        return al;
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) {
        return null;
    }

    @Override
    @Deprecated
    public long create(SystemSetting obj) throws ServerArchipelException {
        return -1; 
    }
    
    /**
     * Overwrites value and use-as-default in the destination plant with the source plant's values.
     * This happens only for settings active in both plants with the same name, the same type and
     * matching constraints; rows present in just one plant are left alone.
     */
    public void copySystemSettings(long plantIdSource, long PlantIdDest, boolean bOnlyNoPaths) throws ServerArchipelException{
        // The literal carries its own single quotes because it is concatenated into the SQL text
        // rather than bound as a parameter.
        final String groupNameFileLocations = "'File Locations'";
        long sysUserID = getSysUserID();

        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        ResultSet rs = null;
        try {
                Connection con = Transaction.getConnection();
                // The update is prepared once and reused for every matched row.
                stmt2 = con.prepareStatement("UPDATE SYSTEMSETTING set VALUE = ?, USEDASDEFAULT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where NAME = ? and PLANT_ID = ? ");
                
                String sqlStatement = "SELECT DESTSS.NAME, SOURCESS.VALUE, SOURCESS.USEDASDEFAULT FROM SYSTEMSETTING DESTSS, SYSTEMSETTING SOURCESS  " +
                                "WHERE DESTSS.PLANT_ID = ? AND SOURCESS.PLANT_ID = ? " +
                                "AND SOURCESS.NAME = DESTSS.NAME AND SOURCESS.ACTIVE = 'Y' AND DESTSS.ACTIVE = 'Y' " +
                                "AND SOURCESS.TYPEOFVALUE = DESTSS.TYPEOFVALUE " +
                                "AND ((nvl(SOURCESS.MINVALUE, 0) = 0 AND nvl(DESTSS.MINVALUE, 0) = 0) OR SOURCESS.MINVALUE = DESTSS.MINVALUE) " +
                                "AND ((nvl(SOURCESS.MAXVALUE, 0) = 0 AND nvl(DESTSS.MAXVALUE, 0) = 0) OR SOURCESS.MAXVALUE = DESTSS.MAXVALUE) " +
                                "AND ((nvl(SOURCESS.ALLOWEDCHARS, ' ') = ' ') AND (nvl(DESTSS.ALLOWEDCHARS, ' ') = ' ') OR SOURCESS.ALLOWEDCHARS = DESTSS.ALLOWEDCHARS) ";
                
                // Excludes the File Locations group on both sides, so path settings in the
                // destination keep their own values.
                if(bOnlyNoPaths)
                {
                    sqlStatement+= " AND SOURCESS.GROUPNAME <> "+groupNameFileLocations+" AND DESTSS.GROUPNAME <> "+groupNameFileLocations;
                }
                
                stmt = con.prepareStatement(sqlStatement);
                
                // The destination id comes first because the WHERE clause names DESTSS.PLANT_ID
                // before SOURCESS.PLANT_ID.
                stmt.setLong(1, PlantIdDest); 
                stmt.setLong(2, plantIdSource);
                
                rs = stmt.executeQuery();
                while(rs.next())
                {
                    int index = 1;
                    String destinationName = rs.getString(index++);
                    // getObject/setObject pass the value through with the driver's own type,
                    // whatever the column holds.
                    Object sourceValue = rs.getObject(index++);
                    String sourceUsedAsDefault = rs.getString(index++);
                    // The index is reset so the same counter walks the update's six placeholders.
                    index = 1;
                    stmt2.setObject(index++, sourceValue);
                    stmt2.setString(index++,sourceUsedAsDefault);
                    
                    stmt2.setLong(index++,sysUserID);
                    stmt2.setTimestamp(index++, java.sql.Timestamp.valueOf(LocalDateTime.now()));
                    
                    stmt2.setString(index++, destinationName);
                    stmt2.setLong(index++, PlantIdDest);
                    
                    stmt2.executeUpdate();
                }
            } catch (java.sql.SQLException e) {
                // An SQL error ends the copy at that row; updates already executed are not undone
                // in this method.
                ExceptionHandlerServer.handle(e);
            } finally {
                try {
                    DbUtils.close(stmt);
                    DbUtils.close(rs);
                    if(stmt2 != null) stmt2.close();
                } catch (java.sql.SQLException e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
    }
    
    /**
     * Inserts a copy of every source-plant row under the destination plant id, stamped with the
     * current user and time. With bOnlyNoPath, File Locations rows are still inserted, but in a
     * second statement that takes FACTORYDEFAULT as their value instead of the source value.
     */
    public void insertSystemSettings(long plantIdSource, long plantIdDest, boolean bOnlyNoPath) throws ServerArchipelException{
        final String groupNameFileLocations = "'File Locations'";
        long sysUserID = this.getSysUserID();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            Connection con = Transaction.getConnection();
            
            String sqlStatement = "insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, "
                    + "     TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, MINVALUE, MAXVALUE, "
                    + "     ALLOWEDCHARS, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, ACTIVE) "
                    + " select SS.NAME, ?, SS.GROUPNAME, SS.VALUE, SS.TYPEOFVALUE, SS.FACTORYDEFAULT, SS.DEFAULTALLOWED, SS.USEDASDEFAULT, "
                    + " SS.MINVALUE, SS.MAXVALUE, SS.ALLOWEDCHARS, SS.DESCRIPTION, ?, ?, SS.ACTIVE from SYSTEMSETTING SS where SS.PLANT_ID = ? ";
            
            if(bOnlyNoPath)
            {
                sqlStatement+= " AND SS.GROUPNAME <> "+groupNameFileLocations;
            }
            
            stmt = con.prepareStatement(sqlStatement);

            // Binding order follows the statement: destination id, user and time in the select
            // list, then the source id in the WHERE clause.
            stmt.setLong(1,plantIdDest);
            stmt.setLong(2,sysUserID);
            stmt.setTimestamp(3, java.sql.Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(4,plantIdSource);

            rs=stmt.executeQuery();
            
            // The two statements split the source rows by group, so with the flag set each source
            // row is inserted exactly once.
            if(bOnlyNoPath)
            {
                //path settings are inserted with their factory default as value
                DbUtils.close(rs, stmt);
                sqlStatement = "insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, "
                    + "     TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, MINVALUE, MAXVALUE, "
                    + "     ALLOWEDCHARS, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, ACTIVE) "
                    + " select SS.NAME, ?, SS.GROUPNAME, SS.FACTORYDEFAULT, SS.TYPEOFVALUE, SS.FACTORYDEFAULT, SS.DEFAULTALLOWED, SS.USEDASDEFAULT, "
                    + " SS.MINVALUE, SS.MAXVALUE, SS.ALLOWEDCHARS, SS.DESCRIPTION, ?, ?, SS.ACTIVE from SYSTEMSETTING SS where SS.PLANT_ID = ? AND SS.GROUPNAME = "+groupNameFileLocations;

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1,plantIdDest);
                stmt.setLong(2,sysUserID);
                stmt.setTimestamp(3, java.sql.Timestamp.valueOf(LocalDateTime.now()));
                stmt.setLong(4,plantIdSource);

                rs=stmt.executeQuery();
            }
        } catch (java.sql.SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
	}
    }


    /**
     * A plant without a positive id is resolved by its code, and the id is written back onto the
     * caller's Plant object. An unknown code leaves id 0, which returns an empty map without
     * querying.
     */
    public Map<String, SystemSettingMin> getSystemSettingMinMapForPlant(Plant plant) throws ServerArchipelException{
        if(plant.getID() <= 0){
            try{
                plant.setID(HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", plant.getCode()));
            }
            catch(ExhaustedResultSetException ex){
                plant.setID(0);
                // A code with no matching plant is logged only at debug level and treated as id 0.
                logger.debug("",ex);
            }
        }
        if(plant.getID() <=0)
            return new HashMap<String, SystemSettingMin>();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<String, SystemSettingMin> systemSettingsHTPerPlant = new HashMap<>();
        SystemSetting ss = null;
        SettingGroup sg = null;
        
        Connection con = Transaction.getConnection();
        try {
            // No ACTIVE filter here, so inactive settings are in the map too.
            stmt = con.prepareStatement("select NAME, VALUE, TYPEOFVALUE, USEDASDEFAULT"
                    +", GROUPNAME from SYSTEMSETTING SS where SS.PLANT_ID = ?");
            stmt.setLong(1,plant.getID());
            rs = stmt.executeQuery();
            
            SystemSettingMin ssMin = null;
            
            while(rs.next()){
                int index = 1;
                ss = new SystemSetting();
                ss.setName(rs.getString(index++));
                // Every entry shares the caller's Plant object rather than a copy.
                ss.setPlant(plant);
                ss.setValue(rs.getString(index++));
                ss.setTypeOfValue(rs.getString(index++).charAt(0));
                ss.setUseAsDefault("Y".equals(rs.getString(index++)));
                String groupName = rs.getString(index++);
                sg = new SettingGroup(groupName);
                ss.setGroup(sg);
                
                // Each setting is wrapped in a SystemSettingMin built with the error log from
                // ExceptionHandlerBase.
                ssMin = new SystemSettingMin(ExceptionHandlerBase.getErrorLog(), ss);
                
                // Keyed by setting name; a repeated name would replace the earlier entry.
                systemSettingsHTPerPlant.put(ss.getName(), ssMin);
            }
        } catch (java.sql.SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return systemSettingsHTPerPlant;
    }
    
    /**
     * Returns bare settings with no plant or group set. The plant id is used as given, with no
     * lookup by code, and inactive rows are included.
     */
    public List<SystemSetting> getSystemSettingListForPlant(Plant plant) throws ServerArchipelException{
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<SystemSetting> systemSettingList = new ArrayList<>();
        SystemSetting ss = null;
          
        Connection con = Transaction.getConnection();
        try {
            stmt = con.prepareStatement("select NAME, VALUE, TYPEOFVALUE, USEDASDEFAULT from SYSTEMSETTING where PLANT_ID = ?");
            stmt.setLong(1,plant.getID());
            rs = stmt.executeQuery();
            
            while(rs.next()){
                int index = 1;
                ss = new SystemSetting();
                ss.setName(rs.getString(index++));
                ss.setValue(rs.getString(index++));
                ss.setTypeOfValue(rs.getString(index++).charAt(0));
                // index is 4 here, the USEDASDEFAULT column, so no increment is needed.
                ss.setUseAsDefault("Y".equals(rs.getString(index)));

                systemSettingList.add(ss);
            }
            
        } catch (java.sql.SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return systemSettingList;
		}

    /**
     * Lists, in ascending id order, the plants that own at least one setting row; each Plant
     * carries only its id.
     */
    public List<Plant> getDistinctPlantList() throws ServerArchipelException{
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();
        List<Plant> plantList = new ArrayList<>();
        try {
            stmt = con.prepareStatement("select distinct (SS.PLANT_ID) from SYSTEMSETTING SS order by SS.PLANT_ID ");
            rs = stmt.executeQuery();
            
            while(rs.next()){
                plantList.add(new Plant(rs.getLong(1)));
            }
        } catch (java.sql.SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return plantList;        
    }
}
