/*
 * Persists the per-plant settings of product sort groups, mainly a sequence number, in
 * PRODUCTSORTGROUPPERPLANT, keyed by product sort group ID and plant ID together. Each per-plant
 * object carries its ProductSortGroup, which is loaded, stored or created through the generic
 * delegate calls next to the row itself. Before any list is read, getCollection fills in missing
 * rows for the session's current plant, numbering them with getMaxSequencePerPlant, and commits
 * them. Locking uses this class's own two-key query, because the table has no single-column key.
 */
package obvatia.dal.garment;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ProductSortGroup;
import obvatia.bl.garment.ProductSortGroupPerPlant;
import obvatia.bl.plant.Plant;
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
public class PDProductSortGroupPerPlant
    extends PersistenceDelegate<ProductSortGroupPerPlant>
{
    /**
     * Declared here with two placeholders, group ID then plant ID, and used by the
     * lockAndGetUpdateInfo override below. For that reason the constructor does not set the
     * inherited lock field.
     */
    protected static final String LOCK_AND_GET_UPD_INFO =
            "select SYSTEMUSER_ID, TIMESTAMP\n" +
            "  from PRODUCTSORTGROUPPERPLANT\n" +
            " where PRODUCTSORTGROUP_ID = ?\n" +
            " and plant_id = ?\n" +
            "   for update";
    

    public PDProductSortGroupPerPlant()
    {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }
    
    /**
     * Ensures every product sort group has a row for the current plant, then returns the per-plant
     * rows that match the criteria, each with its full ProductSortGroup attached.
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
            verifyAndAddProductSortGroupForCurrentPlant();
            // The commit makes any rows just added permanent before the select runs. They stay
            // saved even if the query below fails.
            Transaction.commit();
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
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
            al = new java.util.ArrayList(rs.getFetchSize());
            while (rs.next())
            {
                long id = rs.getLong(1);
                int index = 1;
                index++;
                ProductSortGroup productSortGroup = new ProductSortGroup(id);
                ProductSortGroupPerPlant productsortgroupperplant = new ProductSortGroupPerPlant();
                                // Each row loads its product sort group with a separate query, so
                                // a list of n rows costs n extra loads.
                                genericLoadInfo(productSortGroup);     
                                productsortgroupperplant.setProductSortGroup(productSortGroup);
                // Column 2 is the plant. A NULL plant ID yields a null plant instead of a Plant
                // with ID 0.
                long id1 = rs.getLong(index++);
                if (rs.wasNull())
                {
                    productsortgroupperplant.setPlant(null);
                } else {
                    productsortgroupperplant.setPlant(new Plant(id1));
                }
                                productsortgroupperplant.setSequenceNumber(rs.getInt(index++));
                                productsortgroupperplant.setSystemUserID(rs.getLong(index++));
                                productsortgroupperplant.setTimestamp(rs.getTimestamp(index++));
                // A per-plant object takes its product sort group's ID as its own ID.
                // lockAndGetUpdateInfo later binds that value as the group key.
                productsortgroupperplant.setID(id);
                                al.add(productsortgroupperplant);
            }
        }
        catch (SQLException e)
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
     * Loads one per-plant row by group and plant, so po must already hold both a product sort
     * group and a plant. It also reloads the group itself.
     */
    public void loadInfo(PreparedStatement stmt, ProductSortGroupPerPlant po)
            throws Exception
    {
        int index = 1;
        ProductSortGroupPerPlant productsortgroupperplant = po;
        stmt.setLong(1, productsortgroupperplant.getProductSortGroup().getID());
                                                   genericLoad(productsortgroupperplant.getProductSortGroup()); 
        stmt.setLong(2, productsortgroupperplant.getPlant().getID());  
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Columns 1 and 2 are the key already bound, so reading starts with the sequence
                // number in column 3.
                index = 3;
                productsortgroupperplant.setSequenceNumber(rs.getInt(index++));
                productsortgroupperplant.setSystemUserID(rs.getLong(index++));
                productsortgroupperplant.setTimestamp(rs.getTimestamp(index++));

                productsortgroupperplant.setID(productsortgroupperplant.getProductSortGroup().getID());
            } else {
                throw new SQLException("", "", 1403); 
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Unlike the plain group delegate, no new key is made here: the group and plant IDs already in
     * the object form the key. The group ID is returned for both create and store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po,
            long sysUserID, boolean createOperation) throws Exception {
        int index = 1;
        ProductSortGroupPerPlant productsortgroupperplant = (ProductSortGroupPerPlant) po;
        if (createOperation) {
            
            stmt.setLong(1, productsortgroupperplant.getProductSortGroup().getID());
            index++;
            stmt.setLong(2, productsortgroupperplant.getPlant().getID());
            // Create binds 1 group, 2 plant, 3 sequence, 4 user, 5 timestamp in insert column
            // order. Store binds 1 sequence, 2 user, 3 timestamp, then 4 group and 5 plant for the
            // WHERE.
            index++;
        }
        stmt.setInt(index++, productsortgroupperplant.getSequenceNumber());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        
        if (!createOperation)
        {
            stmt.setLong(index++, productsortgroupperplant.getProductSortGroup().getID()); 
            stmt.setLong(index++, productsortgroupperplant.getPlant().getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no row is reported as a not-found SQLException.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("","", 1403);
        }
        return productsortgroupperplant.getProductSortGroup().getID();
    }

    public long create(PreparedStatement stmt, ProductSortGroupPerPlant po, long sysUserID) throws Exception{				
        return createOrStore(stmt, po, sysUserID, true);
    }

    public void store(PreparedStatement stmt, ProductSortGroupPerPlant po, long sysUserID) throws Exception
    {
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll()
    {
        return "select PRODUCTSORTGROUP_ID, PLANT_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP from PRODUCTSORTGROUPPERPLANT where 0=0";
    }
    
    private static String getSQLSelectOneRecord()
    {
        return "select PRODUCTSORTGROUP_ID, PLANT_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP from PRODUCTSORTGROUPPERPLANT where PRODUCTSORTGROUP_ID = ? and PLANT_ID = ? "; 
    }

    private static String getSQLInsert()
    {
        return "insert into PRODUCTSORTGROUPPERPLANT "
            + "(PRODUCTSORTGROUP_ID, PLANT_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP )"
            + " values ( " + getParams(5) + " )";
    }
    
    private static String getSQLUpdate()
    {
        return "update PRODUCTSORTGROUPPERPLANT set SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where "
                +"PRODUCTSORTGROUP_ID = ? and  PLANT_ID = ?";
    }
    
    private static String getSQLDelete()
    {
        return "delete from PRODUCTSORTGROUPPERPLANT where PRODUCTSORTGROUP_ID = ? and PLANT_ID = ? ";
    }
     // Creates per-plant rows for product sort groups that have none yet for the current plant.
     protected void verifyAndAddProductSortGroupForCurrentPlant() throws ServerArchipelException
     {
           Connection conn = Transaction.getConnection();
           ResultSet rs = null;
           PreparedStatement stmt = null;
           String sqlStatement = 
           "select productsortgroup_id from productsortgroup \n" +
           "                   where not exists ( select 1\n" +
           "                   from productsortgroupperplant psgp\n" +
           "                   where psgp.productsortgroup_id = productsortgroup.productsortgroup_id\n" +
           "                   and psgp.plant_id = ?)";
           try
           {
                stmt = conn.prepareStatement(sqlStatement);
                stmt.setLong(1, getSession().getCurrentBusinessUnit().getPlant().getID());
                rs = stmt.executeQuery();
                while (rs.next())
                {
                    long productSortGroupID = rs.getLong(1);
                    ProductSortGroupPerPlant psgp = new ProductSortGroupPerPlant(productSortGroupID, getSession().getCurrentBusinessUnit().getPlant().getID());
                    ProductSortGroup psg = new ProductSortGroup(productSortGroupID);
                    genericLoad(psg);
                    psgp.setProductSortGroup(psg);
                    // The next sequence number is looked up again for each missing group. When
                    // each insert is visible to the next lookup on this connection, numbers go up
                    // by one: if the plant's highest is 4, two missing groups get 5 and 6.
                    psgp.setSequenceNumber(getMaxSequencePerPlant());
                    createInfo(psgp);                    
                }
          }
          catch (SQLException e)
          {
               ExceptionHandlerServer.handle(e);
          }
          finally
          {
               DbUtils.close(rs, stmt);
          }
    }
     
      /**
       * Saves the attached product sort group together with its per-plant row, so changes to its
       * code or description are stored too.
       */
      protected void actionsBeforeStorePO(ProductSortGroupPerPlant obj)
         throws ServerArchipelException
      {
          genericStore(obj.getProductSortGroup());         
      }
      
      /**
       * Creates the attached product sort group as part of creating its per-plant row.
       */
      protected void actionsBeforeCreatePO(ProductSortGroupPerPlant obj)
         throws ServerArchipelException
      {
          genericCreate(obj.getProductSortGroup());         
      }
      
      /**
       * The only criteria property allowed is "plant_id", mapped to the PLANT_ID column; any other
       * name throws IllegalArgumentException.
       */
      @Override 
      public String getDBColumnByProperty(String property)
      {
          if (property.equals("plant_id")) return "PLANT_ID";
          else throw new IllegalArgumentException("Wrong column property " + property);
      }
     
      /**
       * Returns the next free sequence number for the current plant: the highest plus one, for
       * example 1, 2 and 7 give 8. A plant with no rows gets 1, and a handled SQLException gives
       * 0.
       */
      public int getMaxSequencePerPlant() throws ServerArchipelException
      {
          Connection conn = Transaction.getConnection();
           ResultSet rs = null;
           PreparedStatement stmt = null;
           String sqlStatement = 
           "select max(sequenceNumber)+1 from productsortgroupperplant psgp\n" +
           "                   where  psgp.plant_id = ?";
           try
           {
              stmt = conn.prepareStatement(sqlStatement);
              stmt.setLong(1, getSession().getCurrentBusinessUnit().getPlant().getID());
              rs = stmt.executeQuery();
              int i = 0;
              // MAX always returns one row, so the empty-result branch only guards against a
              // driver that returns none.
              if (!rs.next())
              {
                  return i;
              }
              i= rs.getInt(1);
              // MAX is NULL when the plant has no rows; getInt then reads 0, and wasNull is what
              // tells that case apart from a real value.
              if (!rs.wasNull())
              {
                  return i;
              }
              else {
                  return 1;
              }
           }
          catch (SQLException e)
          {
               ExceptionHandlerServer.handle(e);
               return 0;
          }
          finally
          {
               DbUtils.close(rs, stmt);
          }     
      }
       
      /**
       * Locks the row for this group and plant, then returns its last user and timestamp. Any
       * non-empty waitForLock text is appended after FOR UPDATE to set how the lock waits.
       */
      @Override
      public POUpdateInfo lockAndGetUpdateInfo(ProductSortGroupPerPlant obj, String waitForLock) throws ServerArchipelException
        {
          if (LOCK_AND_GET_UPD_INFO == null) {
                   throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in " +
                        getClass().getName(), "");
              }
                Connection conn = null;
                PreparedStatement stmt = null;
                ResultSet rs = null;
              try {
                conn = Transaction.getConnection();
                if (waitForLock != null && !"".equals(waitForLock))
                {
                    stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO + " " + waitForLock);
                } else {
                    stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);
                }
                // obj.getID() is bound as the group key, which works because loaded objects take
                // their group's ID, while the plant fills the second placeholder.
                stmt.setLong(1, obj.getID());
                stmt.setLong(2, obj.getPlant().getID());
                rs = stmt.executeQuery();
                if (rs.next()) {
                    return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
                } else {
                    throw new SQLException("", "", 1403); // no data found
                }
              } catch (SQLException ex) {
                    ExceptionHandlerServer.handle(ex);
                    return null;
              } finally {
                    DbUtils.close(rs, stmt);
              }
        } 
}
