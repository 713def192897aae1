/*
 * Reads and writes rows of the A_TABLELIST table and drives the database audit procedures for the
 * tables it lists. getCollection and loadInfo read rows into A_Tablelist objects. createOrStore
 * binds those objects into the insert or update statements built by the private SQL methods. After
 * each write it calls executeAuditOperation, which picks a pack_auditfunctionality procedure from
 * the record's processed value. getTableCollection lists schema tables that have no A_TABLELIST
 * row yet.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.A_Tablelist;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDA_Tablelist extends PersistenceDelegate<A_Tablelist>  {

    /**
     * Assigns the inherited CREATE, STORE, REMOVE and LOAD fields the SQL texts that create, store
     * and loadInfo bind against by position.
     */
    public PDA_Tablelist() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }
	
	
    @Override
    public ArrayList<A_Tablelist> getCollection(SelectionCriteria sc) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<A_Tablelist> al = null; 
        
        try
        {
            // The base query ends in "where 0=0", so an extra condition can always be joined with
            // " AND " whether or not other conditions exist.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);   		
            stmt = con.prepareStatement(sqlStatement);            
            // Variables are bound only when a where clause was produced, because the query has no
            // placeholders otherwise.
            if(sqlWhere != null) doBindVariables(stmt, sc);            
            rs = stmt.executeQuery();
            
            // The fetch size is used only as the initial capacity of the list; the list still
            // grows to hold every row.
            al = new ArrayList<A_Tablelist>(rs.getFetchSize());
            for (; rs.next();)
            {
                // Reads go by position, so this sequence must follow the column order of
                // getSQLSelectAll: ID first, then tablename, and so on up to DAYS_TO_KEEP at
                // column 9.
                int index = 1; // column index
                
                A_Tablelist tablelist = new A_Tablelist(rs.getLong(index++));
                tablelist.setTablename(rs.getString(index++));
                tablelist.setProcessed(rs.getLong(index++));
                tablelist.setA_tablename(rs.getString(index++));
                tablelist.setTable_Desc(rs.getString(index++));
                tablelist.setHistory_Days(rs.getLong(index++));
                tablelist.setView_Txt(rs.getString(index++));
                tablelist.setEclude_a_client_id(rs.getString(index++));
                tablelist.setDays_to_keep(rs.getLong(index));
                al.add(tablelist);
                
            }
            
        } catch(Exception e) {
            // Any failure, including bad SQL from the selection criteria, goes to the server
            // exception handler rather than straight to the caller.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if(rs != null) rs.close();
                if(stmt != null) stmt.close();
            } catch(Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        
        return al;
    }


    @Override
    public long create(PreparedStatement stmt, A_Tablelist obj, long sysUserID) throws Exception
    {        
        return createOrStore(stmt, obj, sysUserID, true);
    }


    @Override
    public void store(PreparedStatement stmt, A_Tablelist obj, long sysUserID) throws Exception
    {
        createOrStore(stmt, obj, sysUserID, false);
    }

    @Override
    public void loadInfo(PreparedStatement stmt, A_Tablelist obj) throws Exception 
    {        
        int index = 1;
        ResultSet rs = null;
        try
        {
            A_Tablelist tablelist = obj;
            // The LOAD query has a single placeholder, the record ID in its where clause.
            stmt.setLong(1, tablelist.getID());            
            rs = stmt.executeQuery();
            
            // When no row matches the ID, an SQLException with vendor code 1403 is raised and the
            // object is left unchanged.
            if(!rs.next()) throw new SQLException("", "", 1403);
            
            // Starts at column 2 because column 1 is the ID, which the object already holds.
            index = 2;
            tablelist.setTablename(rs.getString(index++));
            tablelist.setProcessed(rs.getLong(index++));
            tablelist.setA_tablename(rs.getString(index++));
            tablelist.setTable_Desc(rs.getString(index++));
            tablelist.setHistory_Days(rs.getLong(index++));
            tablelist.setView_Txt(rs.getString(index++));
            tablelist.setEclude_a_client_id(rs.getString(index++));
            tablelist.setDays_to_keep(rs.getLong(index));
        }
        finally
        {
            DbUtils.close(rs); 
        }
    }
    
    
    /**
     * Shares one binding sequence between insert and update. For an insert the new ID is parameter
     * 1 and the eight data columns take 2 to 9. For an update the data columns take 1 to 8 and the
     * ID goes last as parameter 9 for the where clause. Returns the new ID on create and 0 on
     * store.
     */
    public long createOrStore(PreparedStatement stmt, A_Tablelist tablelist, long sysUserID,
            boolean createOperation) throws Exception
     {
        int index = 1;
        long id = 0;
        // If is new record, create new id

        if (createOperation)
        {    
            try
            {
                // The next ID is fetched on the transaction's connection; any failure is rethrown
                // as an SQLException with a localized message.
                id = getTableNextID(Transaction.getConnection(), "A_Tablelist");
            }
            catch (Exception ex)
            {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
                           
            tablelist.setID(id);
            
            stmt.setLong(1,  tablelist.getID());
            // Moves the data columns to start at parameter 2, after the ID.
            index++;
        }

        // table columns shared by update and insert
        stmt.setString(index++,tablelist.getTablename());
        stmt.setLong(index++,tablelist.getProcessed());
        stmt.setString(index++,tablelist.getA_tablename());  
        stmt.setString(index++,tablelist.getTable_Desc());
        stmt.setLong(index++,tablelist.getHistory_Days());
        stmt.setString(index++,tablelist.getView_Txt());  
        stmt.setString(index++,tablelist.getEclude_a_client_id());
        stmt.setLong(index++,tablelist.getDays_to_keep());
         
        if (!createOperation)
        {
            stmt.setLong(index++, tablelist.getID());
        }

        // The row is written before the audit procedure runs, so the procedure works against the
        // new state within the same transaction.
        int rows = stmt.executeUpdate();
        
         // Call execution of auditing procedures.
        int errorCode = executeAuditOperation(tablelist);
        // executeAuditOperation throws instead of returning a nonzero code, so this branch only
        // guards the returned value.
        if (errorCode != 0)
        {
            throw new SQLException("", "", 1403);
        }
        
        // An update that matched no row still runs the audit call first and then fails with code
        // 1403.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", 1403);
        }

        return id;
        
    }
    
    /**
     * Returns 0 when the processed value has no matching procedure (anything but 0, 1, 2 or 99),
     * because no statement is created. The OUT code is read only for processed values 1 and 2; a
     * nonzero code there becomes an SQLException.
     */
    public int executeAuditOperation(A_Tablelist tableList) throws SQLException{
        int errorCode = 0;
        CallableStatement stmt = null;
        Connection conn = null;
        try{
            conn = Transaction.getConnection();
            stmt = createCallableStatement(conn, tableList);
            if (stmt != null){
                stmt.execute();
                int processedValue = (int) tableList.getProcessed();
                if (processedValue != 0 && processedValue != 99){
                    errorCode = stmt.getInt(1);
                    if (errorCode != 0){
                        throw new SQLException("Error occurred while processing operation with error code : " + errorCode);
                    }
                }
            }
        }finally{
           // Only the statement is closed; the connection belongs to the transaction.
           DbUtils.close(stmt);
        }
        return errorCode;
    }
    
    /**
     * Maps processed to a procedure: 0 installs auditing, 1 and 2 check it, 99 removes it.
     * AtableName is set only in case 99, so for 0, 1 and 2 the second parameter is bound from a
     * null name.
     */
    private CallableStatement createCallableStatement(Connection conn, A_Tablelist tableList) throws SQLException{

        int processedValue = (int) tableList.getProcessed();
        String AtableName = null;
        CallableStatement stmt = null;
        switch(processedValue){
            case 0 :
                stmt = conn.prepareCall("{call pack_auditfunctionality.install_audit_table(?,?)}");
            break;    
            case 1:    
            case 2:
                stmt = conn.prepareCall("{call pack_auditfunctionality.check_audit_functionality(?,?)}");
            break;
            case 99:
                // Without an audit table name the record is reloaded from the database, which also
                // replaces its processed value with the stored one.
                if(tableList.getA_tablename() == null){
                    try{
                        this.loadInfo(tableList);
                        // When the stored value is not yet 99, it is written as 99 (processedValue
                        // holds the requested 99), so removal is recorded before the procedure
                        // runs.
                        if (tableList.getProcessed() != 99){
                            this.updateProcessedValue(tableList.getID(), processedValue);
                        }
                    }catch(ServerArchipelException e){
                        throw new SQLException(getResourceBundle().getString("msgFail_to_loadInfo"), e);
                    }
                }
                AtableName = tableList.getA_tablename();
                // The comparison ignores case, so removal is refused for either settings table in
                // any spelling, with an IllegalArgumentException.
                if (!"A_SYSTEMSETTING".equalsIgnoreCase(AtableName) && !"A_DATABASESETTINGS".equalsIgnoreCase(AtableName))
                    stmt = conn.prepareCall("{call pack_auditfunctionality.remove_audit_table(?,?)}");
                else
                    throw new IllegalArgumentException("Auditing cannot be removed for "+ AtableName +" table." );
            break;    
        }
        // Parameter 1 is the integer OUT code that executeAuditOperation reads; parameter 2 is the
        // audit table name.
        if (stmt != null){
            stmt.registerOutParameter(1, Types.INTEGER);
            stmt.setString(2, AtableName);
        }
        return stmt;
    }
    
    /**
     * Changes only the processed column; an ID that matches no row raises an SQLException naming
     * that ID.
     */
    public void updateProcessedValue(long id, long processedValue) throws SQLException{
        Connection conn = null;
        PreparedStatement stmt = null;
        
        try{
            conn = Transaction.getConnection();
            String sql = "UPDATE a_tablelist SET processed = ? WHERE a_tablelist_id = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, processedValue);
            stmt.setLong(2, id);
            int rows = stmt.executeUpdate();
            if (rows == 0)
                throw new SQLException("Failed to update " + "processed value for ID: " + id);
        }
        finally
        {
           DbUtils.close(stmt);
        }
        
    }
   
    /**
     * Lists tables of the current schema whose names do not start with "A_" and that have no
     * A_TABLELIST row yet.
     */
    public ArrayList<A_Tablelist> getTableCollection() throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<A_Tablelist> al = null; 
        
        try
        {                        
            String sqlStatement = 
"select t.table_name\r\n"
+ "from   user_tables t\r\n"
+ "where  substr(t.table_name,1,2) <> 'A_'\r\n"
        + "and    not exists\r\n"
        + "(select 1 from a_tablelist a where a.tablename = t.table_name)";	
            stmt = con.prepareStatement(sqlStatement);            
            rs = stmt.executeQuery();
            
            al = new ArrayList<A_Tablelist>(rs.getFetchSize());
            int i=1;
            for (; rs.next();)
            {
                int index = 1; // column index
                
                A_Tablelist tablelist = new A_Tablelist();
                tablelist.setTablename(rs.getString(index));
                // IDs here are positions 1, 2, 3 in the result, not database keys, so these
                // objects have no stored row behind them.
                tablelist.setID(i++);
                al.add(tablelist);
            }
        } 
        catch(Exception e) 
        {
            ExceptionHandlerServer.handle(e);
        } 
        finally 
        {
            try 
            {
                if(rs != null) rs.close();
                if(stmt != null) stmt.close();
            } 
            catch(Exception e) 
            {
                ExceptionHandlerServer.handle(e);
            }
        }   
        return al;
    }
   
    /**
     * Maps property keys to column names. Two keys differ from their columns: EXCLUDE_A_CLIENT
     * maps to EXCLUDE_A_CLIENT_IDT and VIEW_TEXT to VIEW_TXT. Unknown keys throw
     * IllegalArgumentException, and a null key fails on the first equals call.
     */
    @Override
    public String getDBColumnByProperty(String property)
    {        
        if(property.equals("TABLENAME")) return "TABLENAME";
        else if(property.equals("PROCESSED")) return "PROCESSED";
        else if(property.equals("A_TABLENAME")) return "A_TABLENAME";
        else if(property.equals("DAYS_TO_KEEP")) return "DAYS_TO_KEEP";
        else if(property.equals("EXCLUDE_A_CLIENT")) return "EXCLUDE_A_CLIENT_IDT";
        else if(property.equals("HISTORY_DAYS")) return "HISTORY_DAYS";
        else if(property.equals("TABLE_DESC")) return "TABLE_DESC";
        else if(property.equals("VIEW_TEXT")) return "VIEW_TXT";        
        else throw new IllegalArgumentException("Wrong property : " + property);
    }
    
    

    /**
     * Column order here must match the reads in loadInfo, which start at TABLENAME as column 2.
     */
    private String getSQLSelectOneRecord() 
    {
        return " select A_TABLELIST_ID, TABLENAME, PROCESSED, A_TABLENAME, TABLE_DESC, HISTORY_DAYS, VIEW_TXT, EXCLUDE_A_CLIENT_IDT, DAYS_TO_KEEP "
                + " from A_TABLELIST "
                + " where A_TABLELIST_ID = ? ";
    }
    
    /**
     * Same column order as the single-record query; getCollection reads these columns by position.
     */
    private static String getSQLSelectAll() 
    {
        return " select A_TABLELIST_ID, TABLENAME, PROCESSED, A_TABLENAME, TABLE_DESC, HISTORY_DAYS, VIEW_TXT, EXCLUDE_A_CLIENT_IDT, DAYS_TO_KEEP "
                + " from A_TABLELIST "
                + " where 0=0";
    }

    /**
     * Lists the ID first and then the eight data columns, the order in which createOrStore binds
     * them for an insert.
     */
    private static String getSQLInsert() 
    {
        return " insert into A_TABLELIST "
                + " (A_TABLELIST_ID, TABLENAME, PROCESSED, A_TABLENAME, TABLE_DESC, HISTORY_DAYS, VIEW_TXT, EXCLUDE_A_CLIENT_IDT, DAYS_TO_KEEP) "
                + " values ( "+ getParams(9) + " )";
    }

    /**
     * Sets the eight data columns in createOrStore's order, with the ID as the ninth and last
     * parameter.
     */
    private static String getSQLUpdate() 
    {
        return  " update A_TABLELIST "
                + " set TABLENAME = ?, PROCESSED = ?, A_TABLENAME = ?, TABLE_DESC = ?, HISTORY_DAYS = ?, VIEW_TXT = ?, EXCLUDE_A_CLIENT_IDT= ?, DAYS_TO_KEEP = ? "
                + " where A_TABLELIST_ID = ? ";
    }
    
    /**
     * Takes the record ID as its only parameter.
     */
    private String getSQLDelete() 
    {
        return " delete from A_TABLELIST where A_TABLELIST_ID = ? ";
    }

}
