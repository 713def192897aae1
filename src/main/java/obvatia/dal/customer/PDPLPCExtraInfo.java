/*
 * Persists and queries the extra settings row kept per product-list-per-customer record in
 * PLPCEXTRAINFO, keyed by that record's ID. The constructor hands the insert, update and delete
 * SQL to the PDPOChild base, which prepares the statement and calls create or store. The load
 * methods fill a PLPCExtraInfo from the same column order the SQL builders define. Several lookups
 * return -1 or false when no row exists. These lookups run on the connection from Transaction and
 * send SQL errors to ExceptionHandlerServer.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PLPCExtraInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.PDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDPLPCExtraInfo extends PDPOChild<PLPCExtraInfo>
{
    /**
     * Used only to get the size ID that getPlpcExtraInfoControlMaxInventory accepts as a fallback
     * for the requested size.
     */
    private PDSizeDefinition pdSizeDefinition;

    public PDPLPCExtraInfo()
    {
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        // LOAD uses the same text as getSQLSelectOneRecord, so the base class and load read
        // identical columns in identical order.
        LOAD = getSQLSelectOneRecord();
    }

    @Override
    protected boolean isLogUniqueConstrainedException()
    {
        return false;
    }

    @Override
    public ArrayList<PLPCExtraInfo> loadAll(long parentID) throws ServerArchipelException
    {
        // Columns are read in the order of getSQLSelectAll: key first, which goes to the
        // constructor, then the six value columns. If an exception occurs before the list is
        // created and the handler returns, null is returned rather than an empty list.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;

        ArrayList<PLPCExtraInfo> al = null;
        
        try
        {
            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);

            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<>();

            while (rs.next())
            {
                int index = 1;
                PLPCExtraInfo plpcExtraInfo = 
                  new PLPCExtraInfo(rs.getLong(index++));
                // The flag is stored as "Y"/"N"; any other value, including null, reads as false.
                plpcExtraInfo.setGalaxieIncInLossPoolWs("Y".equals(rs.getString(index++)));
                plpcExtraInfo.setSystemUserID(rs.getLong(index++));
                plpcExtraInfo.setTimestamp(rs.getTimestamp(index++));
                plpcExtraInfo.setSpecificBulkPackingType(rs.getInt(index++));
                plpcExtraInfo.setControlMaxInventory(rs.getInt(index++));
                plpcExtraInfo.setControlCircInventoryPerc(rs.getDouble(index));
                
                al.add(plpcExtraInfo);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmtLoadAll);
        }
        return al;
    }

    @Override
    public void load(PLPCExtraInfo plpcExtraInfo) throws ServerArchipelException
    {
        loadWithWriteToLog(plpcExtraInfo, true);
    }
    
    /**
     * writeToLog is passed on to the exception handler, which is the only difference between load
     * and loadWithNotWriteToLog.
     */
    private void loadWithWriteToLog(PLPCExtraInfo plpcExtraInfo,
                                    boolean writeToLog) throws ServerArchipelException
    {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            String sqlStatement = getSQLSelectOneRecord();

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index, plpcExtraInfo.getID());

            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException with vendor code 1403 so it reaches the
            // handler like any other SQL error.
            if (!rs.next())
            {
                throw new SQLException("", "", 1403);
            }
            // Starts at column 2 because column 1 is the key the object already carries.
            index = 2;
            plpcExtraInfo.setGalaxieIncInLossPoolWs("Y".equals(rs.getString(index++)));
            plpcExtraInfo.setSystemUserID(rs.getLong(index++));
            plpcExtraInfo.setTimestamp(rs.getTimestamp(index++));
            plpcExtraInfo.setSpecificBulkPackingType(rs.getInt(index++));
            plpcExtraInfo.setControlMaxInventory(rs.getInt(index++));
            plpcExtraInfo.setControlCircInventoryPerc(rs.getDouble(index));
            
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e, writeToLog);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * The insert has the parent ID as its first placeholder, while the update has it last in the
     * where clause, so the binding order depends on createOperation. For a create, placeholder 1
     * is parentID and 2 to 7 are the values. For a store, 1 to 6 are the values and 7 is parentID.
     * The returned id is 0 in every case, since the row is keyed by parentID.
     */
    public long createOrStore(PreparedStatement stmt,
                              long parentID,
                              PLPCExtraInfo plpcExtraInfo,
                              long sysUserID,
                              boolean createOperation) throws SQLException
    {
        long id = 0;

        int index = 1;

        if (createOperation)
            stmt.setLong(index++, parentID);
        stmt.setString(index++, plpcExtraInfo.isGalaxieIncInLossPoolWs() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the current time, not the value held in the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, plpcExtraInfo.getSpecificBulkPackingType());
        stmt.setLong(index++, plpcExtraInfo.getControlMaxInventory());
        stmt.setDouble(index++, plpcExtraInfo.getControlCircInventoryPerc());
        if (!createOperation)
        {
            stmt.setLong(index, parentID);
        }

        int rows = stmt.executeUpdate();

        // Only an update that matches no row is treated as not found, with code 1403. An insert's
        // row count is not checked.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", 1403);
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt,
                       long parentID,
                       PLPCExtraInfo plpcExtraInfo,
                       long sysUserID) throws SQLException
    {
        return createOrStore(stmt, parentID, plpcExtraInfo, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt,
                      long parentID,
                      PLPCExtraInfo plpcExtraInfo,
                      long sysUserID) throws SQLException
    {
        createOrStore(stmt, parentID, plpcExtraInfo, sysUserID, false);
    }

    public void loadWithNotWriteToLog(PLPCExtraInfo plpcExtraInfo) throws ServerArchipelException
    {
        loadWithWriteToLog(plpcExtraInfo, false);
    }
    
    @Override
    public long getParentID(PersistentObject po)
    {
        PLPCExtraInfo plpcExtraInfo = (PLPCExtraInfo) po;
        return plpcExtraInfo.getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po)
    {
        PLPCExtraInfo plpcExtraInfo = (PLPCExtraInfo) po;
        return plpcExtraInfo.toString();
    }

    private static String getSQLSelectAll()
    {
        // The select returns one row for one PRODUCTLISTPERCUSTOMER_ID. Column order must match
        // the reads in loadAll.
        return (" select PRODUCTLISTPERCUSTOMER_ID," +
			     " GALAXIEINCINLOSSPOOLWS," +
				" SYSTEMUSER_ID," +
				" TIMESTAMP," +
				" SPECIFICBULKPACKINGTYPE, "+
				" CONTROLMAXINVENTORY," +
				" CONTROLCIRCINVENTORYPERC " +
				
				" from PLPCEXTRAINFO " +
				" where PRODUCTLISTPERCUSTOMER_ID = ? ");
    }

    private static String getSQLSelectOneRecord()
    {
        return (" select PRODUCTLISTPERCUSTOMER_ID," +
			    " GALAXIEINCINLOSSPOOLWS," +
				" SYSTEMUSER_ID," +
				" TIMESTAMP," +
				" SPECIFICBULKPACKINGTYPE, "+				
				" CONTROLMAXINVENTORY," +
				" CONTROLCIRCINVENTORYPERC " +
				" from PLPCEXTRAINFO " +
				" where PRODUCTLISTPERCUSTOMER_ID = ? ");
    }

    private static String getSQLInsert()
    {
        // The 7 passed to getParams matches the seven listed columns and the binding order in
        // createOrStore.
        return (" insert into PLPCEXTRAINFO " +
				" (PRODUCTLISTPERCUSTOMER_ID," +
			    " GALAXIEINCINLOSSPOOLWS," +
				" SYSTEMUSER_ID," +
				" TIMESTAMP," +
				" SPECIFICBULKPACKINGTYPE, " +				
				" CONTROLMAXINVENTORY," +
				" CONTROLCIRCINVENTORYPERC) " +
				" values ( " + 
				getParams(7) + " )");
    }

    private static String getSQLUpdate()
    {
        // The key is the last placeholder, which is why createOrStore binds parentID after the
        // values on a store.
        return (" update PLPCEXTRAINFO " +
		        " set  GALAXIEINCINLOSSPOOLWS = ?," + 
				" SYSTEMUSER_ID = ?," +
				" TIMESTAMP = ?," +
				" SPECIFICBULKPACKINGTYPE = ?," +				
				" CONTROLMAXINVENTORY = ?," +
				" CONTROLCIRCINVENTORYPERC = ? "+
				" where PRODUCTLISTPERCUSTOMER_ID = ? ");
    }

    private static String getSQLDelete()
    {
        return (" delete from PLPCEXTRAINFO where PRODUCTLISTPERCUSTOMER_ID = ? ");
    }
    
    
    public boolean existsPLPCExtraInfo(long plpcID) throws ServerArchipelException
    {
       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;
       ResultSet rs = null;

        try
        {
            String sqlStatement = "select 1"
			 		    + " from PLPCEXTRAINFO PLPCE"
			 		    + " where PLPCE.PRODUCTLISTPERCUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpcID);
            rs = stmt.executeQuery();

            // Any matching row gives true. An exception also gives false once the handler returns.
            if (!rs.next())   
               return false;
            else    
               return true;
            
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }
    
    public int getSpecificBulkPackingType ( long plpcID ) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            String sqlStatement = "select PLPCE.SPECIFICBULKPACKINGTYPE\r\n" +
                                  "  from PLPCEXTRAINFO PLPCE\r\n" +
                                  " where PLPCE.PRODUCTLISTPERCUSTOMER_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpcID);
            rs = stmt.executeQuery();

            // -1 means either no row or a handled exception, so callers cannot tell the two apart.
            if (!rs.next())
                return -1;
            else
                return rs.getInt(1);

        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return -1;
        }
        finally
        {
           DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * The query accepts a row for the exact size or for the special size. sizechec is 0 for the
     * exact size and 1 otherwise. Ordering by sizechec, then by CONTROLMAXINVENTORY, makes the
     * first row the exact-size match with the lowest maximum. Example: an exact-size row with 5
     * and a special-size row with 3 gives 5. With only the special-size row present, it gives 3.
     */
    public int getPlpcExtraInfoControlMaxInventory(long customerID, long productID, long sizeDefinitionID, long fmID) throws ServerArchipelException
    {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      long specialSizeID = pdSizeDefinition.getSizeStarID();

      try
      {
         String statement = "select PLPCX.CONTROLMAXINVENTORY, \r\n" +
                           "\t\tcase when PLPC.SIZEDEFINITION_ID = ? then\r\n" +
                           "                      0\r\n"+
                           "                     else\r\n" +
                           "                      1\r\n" +
                           "                   end sizechec " +
                           " from PLPCEXTRAINFO PLPCX\r\n" +
                           "  join PRODUCTLISTPERCUSTOMER PLPC\r\n" +
                           "    on PLPCX.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\r\n" +
                           " where PLPC.CUSTOMER_ID = ?\r\n" +
                           "   and PLPC.PRODUCT_ID = ?\r\n" +
                           "   and (PLPC.SIZEDEFINITION_ID = ? or PLPC.SIZEDEFINITION_ID = ?) \r\n"+
                            (fmID <= 0 ? "" : "   and PLPC.FINISHINGMETHOD_ID = ?\r\n") +
                          "   and PLPC.DATEACTIVE <= sysdate" +
                          " and PLPC.DATEINACTIVE > sysdate order by 2 asc, 1 asc ";
         // The finishing-method condition is added only when fmID is positive. It then takes
         // placeholder 6, matching the conditional bind below.
         stmt = con.prepareStatement(statement);
         int index = 1;
         // The first placeholder belongs to the case expression in the select list, so
         // sizeDefinitionID is bound twice: at 1 and again at 4.
         stmt.setLong(index++, sizeDefinitionID);
         stmt.setLong(index++, customerID);
         stmt.setLong(index++, productID);
         stmt.setLong(index++, sizeDefinitionID);
         stmt.setLong(index++, specialSizeID);
         if (fmID > 0)
            stmt.setLong(index, fmID);
         rs = stmt.executeQuery();
         // -1 is returned when no active row matches. Only SQLException is caught here, so other
         // exceptions propagate.
         if (!rs.next())
            return -1;
         else
            return rs.getInt(1); 
      }
      catch (SQLException e)
      {
         ExceptionHandlerServer.handle(e);
         return -1;
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }
    }
    
    /**
     * Each array holds, in order, the PLPC ID, product ID, size definition ID, finishing method
     * ID, control max inventory and circulation inventory percentage. The long values are widened
     * to double. A null or empty productIDs list adds no product filter, so every active row of
     * the customer is returned.
     */
    public List<double[]> getPlpcExtraInfoControlMaxInventoryForList(long customerID,
                                                                     List<Long> productIDs) throws ServerArchipelException
    {
      ArrayList<double[]> plpcProductSizeFmControlMaxCircPercIds = new ArrayList<>();
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try
      {
         String statement = " select PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID,  PLPC.FINISHINGMETHOD_ID, \r\n"
                 + "       PEI.CONTROLMAXINVENTORY,  PEI.CONTROLCIRCINVENTORYPERC \r\n"
                 + "  from PRODUCTLISTPERCUSTOMER PLPC, PLPCEXTRAINFO PEI \r\n"
                 + " where PLPC.PRODUCTLISTPERCUSTOMER_ID = PEI.PRODUCTLISTPERCUSTOMER_ID \r\n"
                 + "   and PLPC.CUSTOMER_ID = ? \r\n"
                 + "   and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE \r\n"
                 + ((productIDs == null || productIDs.isEmpty()) ? "" : "   and "    +
                                      prepareConditionsForSqlInSplitted(" PLPC.PRODUCT_ID ",
                                                                        productIDs, productIDs.size()));
         stmt = con.prepareStatement(statement);
         // Today's date is bound for the between test, which includes both DATEACTIVE and
         // DATEINACTIVE. The single-value query uses sysdate with DATEINACTIVE excluded.
         Date currentDate = Date.valueOf(LocalDate.now());
         int index = 1;
         stmt.setLong(index++, customerID);
         // Only the customer and the date are bound. The product condition is appended as SQL text
         // and adds no bind here.
         stmt.setDate(index, currentDate);

         rs = stmt.executeQuery();         
         while (rs.next())
         {
            int i = 1;
            double[] recordIds = {
                                  rs.getLong(i++), 
                                  rs.getLong(i++), 
                                  rs.getLong(i++),
                                  rs.getLong(i++), 
                                  rs.getLong(i++),
                                  rs.getDouble(i)
                                 };
            plpcProductSizeFmControlMaxCircPercIds.add(recordIds);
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
      
      // After a handled SQLException, the rows read before the error are still returned.
      return plpcProductSizeFmControlMaxCircPercIds;
   }
}
