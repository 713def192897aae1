/*
 * Maps product sort groups to and from the PRODUCTSORTGROUP table through the generic persistence
 * delegate. The constructor hands the inherited CREATE, STORE, REMOVE, LOAD and lock fields their
 * SQL, and the superclass binds them through loadInfo and createOrStore. Both of those bind
 * parameters and read columns by position, so they must follow the column order of these SQL
 * strings. getCollection and getDescriptionByCode run their own queries on the transaction's
 * connection and pass any exception to ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ProductSortGroup;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDProductSortGroup
    extends PersistenceDelegate<ProductSortGroup>
{
    /**
     * Fills the inherited statement fields once per instance, so every later load, insert, update,
     * delete and lock by this delegate uses these exact strings.
     */
    public PDProductSortGroup()
    {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();        
    }
    
    /**
     * Returns every row that matches the criteria as ProductSortGroup objects, in the order the
     * database returns them.
     */
    public ArrayList getCollection(SelectionCriteria sc)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        java.util.ArrayList al = null;
        try
        {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // The base query ends in "where 0=0", so a criteria clause can always be added with "
            // AND ". Parameters are bound only when a clause exists, because the base query has no
            // placeholders.
            if (sqlWhere != null)
            {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);        
            if (sqlWhere != null)
            {
                doBindVariables(stmt, sc);
            }
            
            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity; the list still grows to hold every
            // row.
            al = new java.util.ArrayList(rs.getFetchSize());
            while (rs.next())
            {
                long id = rs.getLong(1);
                // Column 1 is the ID and was read above. Moving index to 2 lines up code,
                // description, user and timestamp with columns 2 to 5.
                int index = 1;
                index++;
                ProductSortGroup productsortgroup = new ProductSortGroup(id);
                                productsortgroup.setCode(rs.getString(index++));
                productsortgroup.setDescription(rs.getString(index++));
                productsortgroup.setSystemUserID(rs.getLong(index++));
                productsortgroup.setTimestamp(rs.getTimestamp(index++));
                                al.add(productsortgroup);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills po from the LOAD query, whose only placeholder is the ID. If no row exists, it throws
     * an SQLException instead of leaving po half-filled.
     */
    public void loadInfo(PreparedStatement stmt, ProductSortGroup po)
            throws Exception
    {
        int index = 1;
        ProductSortGroup productsortgroup = po;
        stmt.setLong(1, productsortgroup.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Reading starts at column 2 because column 1 is the key the caller already knows.
                index = 2;
                productsortgroup.setCode(rs.getString(index++));
                productsortgroup.setDescription(rs.getString(index++));
                productsortgroup.setSystemUserID(rs.getLong(index++));
                productsortgroup.setTimestamp(rs.getTimestamp(index++));
            } else {
                throw new SQLException("", "", 1403); 
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Binds and runs either the insert or the update. On create it returns the newly allocated ID;
     * on store it returns 0.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po,
            long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        ProductSortGroup productsortgroup = (ProductSortGroup) po;
        if (createOperation) {
            try {
                // A create takes its key from the table's ID sequence and writes it back into the
                // object, so the caller sees the new ID after the insert.
                id = getTableNextID(Transaction.getConnection(), "PRODUCTSORTGROUP");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            productsortgroup.setID(id);
            stmt.setLong(1, productsortgroup.getID()); 
            // On create, positions run 1 ID, 2 code, 3 description, 4 user, 5 timestamp, matching
            // the insert column order. On store, code starts at 1 and the key ends up at 5, behind
            // the WHERE.
            index++;
        }
        // Codes are always saved in upper case, and getCode() must not be null here.
        stmt.setString(index++, productsortgroup.getCode().toUpperCase());
        stmt.setString(index++, productsortgroup.getDescription());
        stmt.setLong(index++, sysUserID);
        // The timestamp comes from the server's local clock at save time, not from the object.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        
        if (!createOperation)
        {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no row means the record is gone, so it is reported as a not-found
        // SQLException rather than passing silently.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("","", 1403);
        }
        return id;
    }

    public long create(PreparedStatement stmt, ProductSortGroup po, long sysUserID) throws Exception{				
        return createOrStore(stmt, po, sysUserID, true);
    }

    public void store(PreparedStatement stmt, ProductSortGroup po, long sysUserID) throws Exception
    {
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll()
    {
        // "0=0" is always true and gives getCollection a WHERE to extend with " AND ".
        return "select PRODUCTSORTGROUP_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from PRODUCTSORTGROUP where 0=0";
    }
    
    private static String getSQLSelectOneRecord()
    {
        return "select PRODUCTSORTGROUP_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from PRODUCTSORTGROUP where PRODUCTSORTGROUP_ID = ?"; 
    }

    private static String getSQLInsert()
    {
        return "insert into PRODUCTSORTGROUP "
            + "(PRODUCTSORTGROUP_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP )"
            + " values ( " + getParams(5) + " )";
    }
    
    private static String getSQLUpdate()
    {
        return "update PRODUCTSORTGROUP set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where PRODUCTSORTGROUP_ID = ? ";
    }
    
    private static String getSQLDelete()
    {
        return "delete from PRODUCTSORTGROUP where PRODUCTSORTGROUP_ID = ? ";
    }
    
    private static String getLockAndGetUpdateInfo()
    {
        // FOR UPDATE locks the row in the current transaction while returning the last user and
        // timestamp.
        return "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTSORTGROUP where PRODUCTSORTGROUP_ID = ? for update ";
    }
         /**
          * Returns the description of a row with this code, or an empty string when none exists;
          * if several rows share the code, the first one returned is used. Stored codes are
          * upper-cased by createOrStore, so a lower-case argument matches only if the database
          * compares text case-insensitively.
          */
         public String getDescriptionByCode(String code) throws ServerArchipelException
         {
             Connection con = Transaction.getConnection();
         PreparedStatement stmt = null;
         ResultSet rs = null;
         String result = "";
         try{
             String sqlStatement = 
             "select DESCRIPTION " + 
             "  from PRODUCTSORTGROUP " + 
             " where CODE = ? " ;
             stmt = con.prepareStatement(sqlStatement);
             stmt.setString (1, code);
             rs = stmt.executeQuery();
             if(rs.next()){
                 result = rs.getString(1);
             }

         }catch(Exception ex) {
             ExceptionHandlerServer.handle(ex);
         } finally {
             DbUtils.close(rs, stmt);
         }
         return result;
     }               
}
