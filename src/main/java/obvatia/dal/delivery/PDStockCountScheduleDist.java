/*
 * Reads and writes STOCKCOUNTSCHEDULEDIST rows, each linking one distribution point to a stock
 * count schedule with a count sequence, and answers counting and packing questions by joining that
 * table with the schedule, schedule-day, distribution point, department and internet order tables.
 * Single-row create, store and lock SQL is passed to the PDPOSequence superclass, while the load
 * methods map result columns onto StockCountScheduleDist objects. Before a create or store, a
 * count sequence of -1 is replaced from the database: on create with the schedule's highest
 * sequence plus one, on store with the value already saved. Every method uses the connection from
 * Transaction.getConnection(), closes its own statements and sends SQL errors to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.delivery;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 *
 * @BC This is Persistent Delegate class for {@link StockCountScheduleDist} class.
 */
@Repository // marks this class as a Spring "Repository" component
public class PDStockCountScheduleDist extends PDPOSequence<StockCountScheduleDist> 
{

    /** To load all records of a stock count schedule */
    private final String LOAD_ALL;

    /**
     * constructor defines object insert, update, and delete statements.  Also
     * get lock and get update information string.
     */
    public PDStockCountScheduleDist() 
    {
        // The insert binds id, schedule, distribution point, sequence, user and timestamp in that
        // order; the update binds the same fields without the id and ends with the id in its WHERE
        // clause, which is the order that store and create fill.
        super("insert into STOCKCOUNTSCHEDULEDIST (stockcountscheduledist_id, stockcountschedule_id, distributionpoint_id, countsequence, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?)",
        "update STOCKCOUNTSCHEDULEDIST set "
        + "stockcountschedule_id = ?, "
        + "distributionpoint_id = ?, "
        + "countsequence = ?, "
        + "systemuser_id = ?,  "
        + "\ttimestamp = ?   "
        + "where stockcountscheduledist_id = ?",
        "delete from STOCKCOUNTSCHEDULEDIST where stockcountscheduledist_id = ?");

        // LOAD and LOCK_AND_GET_UPD_INFO are assigned here but not declared in this class;
        // LOAD_ALL is this class's own final field and leaves out the schedule column, because
        // loadAll already knows the parent ID.
        LOAD = "select StockCountScheduleDist_ID, DISTRIBUTIONPOINT_ID, STOCKCOUNTSCHEDULE_ID, COUNTSEQUENCE, SYSTEMUSER_ID, TIMESTAMP "
            + " from StockCountScheduleDist where StockCountScheduleDist_ID = ?";
        LOAD_ALL = "select stockcountscheduledist_id, distributionpoint_id, countsequence, systemuser_id, timestamp "
            + " from StockCountScheduleDist where stockcountschedule_id = ? order by countsequence";
        // The lock query comes from a static helper, so no instance state is needed while the
        // constructor is still running.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Load a StockCountScheduleDist object.
     * @param obj StockCountScheduleDist object passed to load.
     * @throws ServerArchipelException Thrown if an error occurred.
     */
    @Override
    public void load(StockCountScheduleDist obj) throws ServerArchipelException 
    {
        // A full load and an info load read the same columns here, so load just calls loadInfo.
        loadInfo(obj);
    }

    /**
     * Overridden store method to handle StockCountScheduleDist, parent object specific data.
     * @param stmt Prepared Statement for database transaction.
     * @param parentID Long Value with ID of the parent Stock Count Schedule.
     * @param obj Persistent Object to Store in the database.
     * @param sysUserID Long Value with ID of personnel attempting change.
     * @throws SQLException thrown if an error occurs.
     */
    @Override
    protected void store(PreparedStatement stmt, long parentID, StockCountScheduleDist obj, long sysUserID) throws SQLException 
    {
        // Parameter positions follow the update statement: the five SET values first, then the row
        // ID for the WHERE clause as the sixth.
        StockCountScheduleDist sc = obj;
        int index = 1;
        stmt.setLong(index++, parentID);
        stmt.setLong(index++, sc.getDistributionPoint().getID());
        stmt.setShort(index++, sc.getSequenceNumber());
        stmt.setLong(index++, sysUserID);
        // The timestamp comes from the application server's clock at save time, not from the
        // database clock.
        stmt.setTimestamp(index++, java.sql.Timestamp.valueOf(java.time.LocalDateTime.now()));
        stmt.setLong(index++, obj.getID());
        // A count of zero means no row has this ID, so the method throws the same SQLException
        // with vendor code 1403 that loadInfo raises when its row is missing.
        int rows = stmt.executeUpdate();
        if (rows == 0) 
        {
            throw new SQLException("", "", 1403);
        }
    }

    /**
     * Perform the Persistent Object Create.
     * @param stmt Prepared Statement for database transaction.
     * @param parentID Long Value with ID of the parent Stock Count Schedule.
     * @param obj Persistent Object to Store in the database.
     * @param sysUserID Long Value with ID of personnel attempting change.
     * @return ID of newly created Persistent Object
     * @throws SQLException thrown if an error occurs.
     */
    @Override
    protected long create(PreparedStatement stmt, long parentID, StockCountScheduleDist obj, long sysUserID) throws SQLException 
    {
        StockCountScheduleDist sc = obj;
        long id = 0;

        try 
        {
            // The new key is fetched on the current transaction's connection, and any failure is
            // rethrown as an SQLException carrying the resource-bundle message.
            id = getTableNextID(Transaction.getConnection(), "StockCountScheduleDist");
        } 
        catch (Exception ex) 
        {
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
        }
        stmt.setLong(1, id);
        // The ID is written to the object before the insert runs, so the caller can read it as
        // soon as create returns.
        obj.setID(id);
        stmt.setLong(2, parentID);
        stmt.setLong(3, sc.getDistributionPoint().getID());
        stmt.setShort(4, sc.getSequenceNumber());
        stmt.setLong(5, sysUserID);
        stmt.setTimestamp(6, java.sql.Timestamp.valueOf(java.time.LocalDateTime.now()));
        stmt.execute();
        return id;
    }

    /**
     * Overridden loadInfo method uses local for Persistent Delegate specific.
     *
     * @param obj Stock Count Schedule Dist object to load.
     * @throws ServerArchipelException Thrown if an error occurred.
     */
    @Override
    public void loadInfo(StockCountScheduleDist obj) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try 
        {
            // Reads one row by the object's own ID, so the object must already have its ID set.
            stmt = con.prepareStatement(LOAD);
            StockCountScheduleDist sc = obj;
            stmt.setLong(1, sc.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) 
            {
                throw new SQLException("", "", 1403); // no row found
            }
            // LOAD selects DISTRIBUTIONPOINT_ID as column 2 and STOCKCOUNTSCHEDULE_ID as column 3
            sc.setStockCountSchedule(new StockCountSchedule(rs.getLong(3)));
            // Only IDs are set on the schedule and distribution point; their other fields stay
            // unloaded.
            sc.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
            sc.setSequenceNumber(rs.getShort(4));
            sc.setSystemUserID(rs.getLong(5));
            sc.setTimestamp(rs.getTimestamp(6));
        } 
        catch (java.sql.SQLException e) 
        {
            ExceptionHandlerServer.handle(e);
        }
        finally 
        {
            // Closing in finally releases the result set and statement even when the row is
            // missing or the handler is called.
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList<StockCountScheduleDist> getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        throw new UnsupportedOperationException("Method PDStockCountScheduleDist.getCollection not implemented yet");
    }

    /**
     * Loads every link of one schedule in count-sequence order, filling each distribution point
     * through genericLoadInfo, but not its department. If the query fails before the list is
     * created and the handler returns, the result is null.
     */
    public ArrayList<StockCountScheduleDist> getAllStockCountScheduleDist(long stockCountSchedule_id) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StockCountScheduleDist> al = null;
        try
        {
            String sqlStatement =
              "SELECT StockCountScheduleDist_ID, STOCKCOUNTSCHEDULE_ID, DISTRIBUTIONPOINT_ID, "
              + "COUNTSEQUENCE, SYSTEMUSER_ID, TIMESTAMP  "
              + "FROM StockCountScheduleDist  "
              + "WHERE STOCKCOUNTSCHEDULE_ID = ? ORDER BY COUNTSEQUENCE ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockCountSchedule_id);
            rs = stmt.executeQuery();
            // The fetch size is only the starting capacity; the list grows as rows are added, even
            // when the size is 0.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next())
            {
                long id = rs.getLong(1);
                StockCountScheduleDist scs = new StockCountScheduleDist(id);
                scs.setStockCountSchedule(new StockCountSchedule(rs.getLong(2)));
                
                DistributionPoint dep = new DistributionPoint(rs.getLong(3));
                // One extra load per row, so a schedule with 20 points makes 20 further
                // distribution point lookups.
                genericLoadInfo(dep);
                scs.setDistributionPoint(dep);

                scs.setSequenceNumber(rs.getShort(4));
                scs.setSystemUserID(rs.getLong(5));
                scs.setTimestamp(rs.getTimestamp(6));
                al.add(scs);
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
     * Returns the owning schedule's ID, so getStockCountSchedule() must be set on the object, as
     * both loadInfo and loadAll do.
     */
    @Override
    protected long getParentID(PersistentObject po) 
    {
        StockCountScheduleDist scsd = (StockCountScheduleDist) po;
        return scsd.getStockCountSchedule().getID();
    }

    /**
     * Returns the highest count sequence of the object's schedule. For a schedule with no rows,
     * max gives SQL NULL and getInt reads that as 0, so the result is 0.
     */
    public int getMaxSequenceNumber(PersistentObject po) throws ServerArchipelException 
    {
        StockCountScheduleDist scsd = (StockCountScheduleDist) po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int seqNo = 0;
        try 
        {
            // The schedule ID is concatenated into the SQL text instead of being bound as a
            // parameter.
            String sqlStatement = "select max(COUNTSEQUENCE) from StockCountScheduleDist where STOCKCOUNTSCHEDULE_ID = " + scsd.getStockCountSchedule().getID();
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
            // An aggregate without GROUP BY always yields one row, so the read happens for empty
            // schedules too.
            seqNo = rs.getInt(1);
            rs.close();
            rs = null;
            stmt.close();
            stmt =  null;
        } 
        catch (Exception e)
        {
            // errors are ignored; the sequence number read so far is returned
        } 
        finally 
        {
            try 
            {
                DbUtils.close(rs, stmt);
            } 
            catch (Exception ex) 
            {
            }
        }
        return seqNo;
    }
    
    /**
     * Builds the save failure text from the resource-bundle prefix, the object's toString value
     * and a fixed suffix.
     */
    @Override
    protected String getErrorMessage(PersistentObject po) 
    {
        StockCountScheduleDist scsd = (StockCountScheduleDist) po;
        return getResourceBundle().getString("Stock_count_schedule") + scsd + " cannot be saved. ";
    }
    
    /**
     * Loads the links of one schedule by parent ID in count-sequence order and fills both each
     * distribution point and its department. It returns null only when a query fails and the
     * handler returns.
     */
    @Override
    public ArrayList<StockCountScheduleDist> loadAll(long parentID) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;

        try 
        {
            stmtLoadAll = con.prepareStatement(LOAD_ALL);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            ArrayList<StockCountScheduleDist> objectList = new ArrayList<>();
            StockCountScheduleDist scsd;
            while (rs.next()) 
            {
                // LOAD_ALL has no schedule column, so the indices differ from LOAD: 1 id, 2
                // distribution point, 3 sequence, 4 user, 5 timestamp.
                scsd = new StockCountScheduleDist(rs.getLong(1));
                scsd.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
                scsd.setSequenceNumber(rs.getShort(3));
                scsd.setSystemUserID(rs.getLong(4));
                scsd.setTimestamp(rs.getTimestamp(5));
                // The schedule is rebuilt from the parentID argument, which equals the value the
                // WHERE clause matched.
                scsd.setStockCountSchedule(new StockCountSchedule(parentID));
                genericLoadInfo(scsd.getDistributionPoint());

                // This must follow the distribution point load, because the department is reached
                // through that point.
                genericLoadInfo(scsd.getDistributionPoint().getDepartment());
                objectList.add(scsd);
            }
            return objectList;
        } 
        catch (java.sql.SQLException sqle) 
        {
            ExceptionHandlerServer.handle(sqle);
        } 
        finally 
        {
            // The result set and statement are closed separately; a failure while closing also
            // goes to the exception handler.
            try 
            {
                DbUtils.close(rs);
                if (stmtLoadAll != null) 
                {
                    stmtLoadAll.close();
                }
            } 
            catch (java.sql.SQLException sqle) 
            {
                ExceptionHandlerServer.handle(sqle);
            }
        }
        return null;
    }
    /**
     * The FOR UPDATE clause locks the row until the transaction ends and returns the user and
     * timestamp that store and create write on every save.
     */
    private static String getLockAndGetUpdateInfo(){
        return "select systemuser_id, timestamp from STOCKCOUNTSCHEDULEDIST where stockcountscheduledist_id = ? for update";
    }

    /**
     * Runs the superclass steps first, then replaces the -1 sequence marker before the insert
     * binds the sequence.
     */
    @Override
    protected void actionsBeforeCreate(StockCountScheduleDist po) throws ServerArchipelException 
    {
        super.actionsBeforeCreate(po);
        StockCountScheduleDist sc = po;
        if (sc.getSequenceNumber() == -1) 
        {
            updateSequenceNumber(po);
        }
    }

    /**
     * Gives the object the next free sequence within its parent schedule. If the query fails and
     * the handler returns, the object keeps its current value.
     */
    private void updateSequenceNumber(PersistentObject po) throws ServerArchipelException 
    {
        StockCountScheduleDist sc = (StockCountScheduleDist) po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        short sequenceNumber = -1;
        try 
        {
            // Takes the next sequence within the parent schedule. Coalesce makes the first entry
            // 1: with existing sequences 2 and 4 the new one is 5, and with none it is 1.
            String sqlStatement = "select coalesce(max(COUNTSEQUENCE), 0)+1 from StockCountScheduleDist where STOCKCOUNTSCHEDULE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sc.getStockCountSchedule().getID());
            rs = stmt.executeQuery();
            
            if (rs.next()) 
            {
                // The aggregate always returns one row, so this branch runs, and the value is read
                // as a short to fit the countsequence column binding.
                sequenceNumber = rs.getShort(1);
                sc.setSequenceNumber(sequenceNumber);
            }
        } 
        catch (Exception ex) 
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally 
        {
            DbUtils.close(rs, stmt);
        }
    }
    /**
     * On update, a -1 sequence would overwrite the stored value, so the saved sequence is read
     * back first.
     */
    @Override
    protected void actionsBeforeStore(StockCountScheduleDist po) throws ServerArchipelException 
    {
        super.actionsBeforeStore(po);
        StockCountScheduleDist sc = po;
        if (sc.getSequenceNumber() == -1) 
        {
            updateCountSequenceNumber(po);
        }
    }
    /**
     * Reads the saved sequence of this object's row by ID. If no row exists, nothing is set and
     * the object keeps -1.
     */
    private void updateCountSequenceNumber(PersistentObject po) throws ServerArchipelException{
        StockCountScheduleDist sc = (StockCountScheduleDist) po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        short sequenceNumber = -1;
        try {
            String sqlStatement = "select COUNTSEQUENCE from StockCountScheduleDist where StockCountScheduleDist_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sc.getID());
            rs = stmt.executeQuery();
            
            if (rs.next()) {
                sequenceNumber = rs.getShort(1);
                sc.setSequenceNumber(sequenceNumber);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Lists distinct distribution points of one customer that appear in any stock count schedule,
     * with department number and description. A non-null findText keeps only departments whose
     * description contains it, ignoring case; for example "north" becomes "%north%" and matches
     * "North Wing".
     */
    public ArrayList<DistributionPoint> getAllConsumptionPointsForStockCountSchedule(long stockCountSchedID,
            long custID, String findText) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "select distinct(dp.distributionpoint_id), dp.distributionpointnumber, dp.description, d.department_id, d.departmentnumber, d.description " +
                    "from stockcountscheduledist s, distributionpoint dp, department d " + 
                    "where  s.distributionpoint_id = dp.distributionpoint_id and dp.department_id = d.department_id " +
                    "and d.customer_id = ? " +
                    ((findText != null) ? " and UPPER(d.description) like UPPER(?)" : "");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custID);
            // The second parameter exists only when the LIKE clause was appended, so it is bound
            // under the same null check.
            if (findText != null) {
                stmt.setString(2, "%" + findText + "%");
            }
            rs = stmt.executeQuery();
            ArrayList<DistributionPoint> objectList = new ArrayList<>();
            int idx = 1;
            while (rs.next()) {
                idx = 1;
                // idx is reset for each row, so every row reads columns 1 to 6 in select order.
                DistributionPoint dp = new DistributionPoint(rs.getLong(idx++));
                dp.setDistributionPointNumber(rs.getLong(idx++));
                dp.setDescription(rs.getString(idx++));
                dp.setDepartment(new Department(rs.getLong(idx++)));
                dp.getDepartment().setNumber(rs.getLong(idx++));
                dp.getDepartment().setDescription(rs.getString(idx++));
                objectList.add(dp);
            }
            return objectList;
        } catch (java.sql.SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        }finally {
            DbUtils.close(rs, stmt);
        }
        return null;        
    }
    /**
     * Purpose: Returns the delivery day ID and the pack on count day flag of the
     * schedule counted on the given day for the Distribution Point
     * @param custID Customer ID  
     * @param dayID Day ID from day definitions table. 
     * @param distribPointID DistributionPoint id 
     * @return list (0 = delivery day ID, 1 = PackOnCountDay), null if none found    
     * @throws ServerArchipelException 
     */
    public ArrayList<Object> getDeliveryDay(long custID, long dayID, long distribPointID) 
        throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Finds schedules of the customer that count on dayID and contain the distribution
            // point; only the first matching row is used.
            String sqlStatement = "select scsd.deliveryday_id , scs.packoncountday " + 
                    "from stockcountscheduleday scsd, stockcountschedule scs " +
                    "where scsd.stockcountschedule_id = scs.stockcountschedule_id and " +
                    "scs.customer_id = ? and scsd.day_id = ? and " +
                    "exists (select scsdept.stockcountscheduledist_id " +
                    "from stockcountscheduledist scsdept where " +
                    "scsdept.stockcountschedule_id = scs.stockcountschedule_id " +
                    "and scsdept.distributionpoint_id = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custID);
            stmt.setLong(2, dayID);
            stmt.setLong(3,distribPointID);
            rs = stmt.executeQuery();
            ArrayList<Object> result = new ArrayList<Object>();
            if (!rs.next()) {
                return null;
            }
            result.add(rs.getLong(1));
            // Any value other than "Y", including SQL NULL, becomes false, so the list holds a
            // Long and then a Boolean.
            result.add("Y".equals(rs.getString(2)));
            return result;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }finally {
            DbUtils.close(rs, stmt);
        }
        return null; 
    }

    /**
     * Purpose: Checks whether this schedule gets packed on the specified Day for the Distribution Point
     * @param custID Customer ID
     * @param dayID Day ID from day definitions table.
     * @param distribuionPointID DistributionPoint id
     * @return true if packed on count day
     * @throws ServerArchipelException
     */
    public boolean isPackOnCountDay(long custID, long dayID, long distribuionPointID)
            throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            // Uses the same joins as getDeliveryDay, but reads only the packing flag of the first
            // matching schedule.
            String sqlStatement = "select scs.PACKONCOUNTDAY from stockcountscheduleday scsd, stockcountschedule scs "
                    + "where scsd.stockcountschedule_id = scs.stockcountschedule_id and "
                    + "scs.customer_id = ? and scsd.day_id = ? and "
                    + "exists (select scsdept.stockcountscheduledist_id "
                    + "from stockcountscheduledist scsdept where "
                    + "scsdept.stockcountschedule_id = scs.stockcountschedule_id "
                    + "and scsdept.distributionpoint_id = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, distribuionPointID);
            rs = stmt.executeQuery();
            
            if (!rs.next()) {
                return false;
            }
            String result = rs.getString(1);
            // A NULL flag or any value but "Y" counts as not packed.
            if (!"Y".equals(result)) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }
    
    /**
     * Purpose: Gets the delivery day determination of the stock count schedule
     * for the Customer's day ID and Consumption Point ID
     * @param custID Customer ID
     * @param dayID Day ID from day deinitions table.
     * @param distribuionPointID DistributionPoint id
     * @return delivery day determination, -1 if none found
     * @throws ServerArchipelException
     */
    public int getDeliveryDayDetermination(long custID, long dayID, long distribuionPointID)
            throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select scs.deliverydaydetermination from " +
                "stockcountscheduleday scsd, stockcountschedule scs "+
                "where scsd.stockcountschedule_id = scs.stockcountschedule_id and " +
                "scs.customer_id = ? and scsd.day_id = ? and " +
                "exists (select scsdept.stockcountscheduledist_id " +
                "from stockcountscheduledist scsdept where " +
                "scsdept.stockcountschedule_id = scs.stockcountschedule_id " +
                "and scsdept.distributionpoint_id = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, distribuionPointID);
            rs = stmt.executeQuery();
            // No matching schedule gives -1; otherwise the first row's determination value is
            // returned.
            if (!rs.next()) {
                return -1;
            }
            return rs.getInt(1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }finally {
            DbUtils.close(rs, stmt);
        }
        return -1;        
    }

    /**
     * Purpose: Gets the counting days of the stock count schedules of a Distribution Point.
     * @param distribPointID DistributionPoint id
     * @return list of counting days, null on error
     * @throws ServerArchipelException 
     */
    
    public ArrayList<Day> getCountingDaysForDistribuionPoint(long distribPointID)
            throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Collects each count day of every schedule that contains the distribution point;
            // DISTINCT removes days that several schedules share.
            String sqlStatement = "select distinct DAY_ID from STOCKCOUNTSCHEDULEDIST, STOCKCOUNTSCHEDULEDAY "+
                    "where STOCKCOUNTSCHEDULEDIST.DISTRIBUTIONPOINT_ID = ? and " +
                    "STOCKCOUNTSCHEDULEDIST.STOCKCOUNTSCHEDULE_ID = STOCKCOUNTSCHEDULEDAY.STOCKCOUNTSCHEDULE_ID";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distribPointID);
            rs = stmt.executeQuery();
            ArrayList<Day> result = new ArrayList<Day>(rs.getFetchSize());
            while (rs.next()) {
             Day day =  new Day(rs.getLong(1));
             // Each Day starts with just its ID and is then filled through genericLoadInfo.
             genericLoadInfo(day);
             result.add(day);
            }
            return result;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }finally {
            DbUtils.close(rs, stmt);
        }
        return null;    
    }
/**
 * Like the distribution point version, but it takes every distribution point of the department, so
 * days are merged over all its points.
 */
public ArrayList<Day> getCountingDaysForDepartment(long departmentID)
            throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select distinct DAY_ID from STOCKCOUNTSCHEDULEDIST, STOCKCOUNTSCHEDULEDAY , distributionpoint dp "+
                    " where STOCKCOUNTSCHEDULEDIST.DISTRIBUTIONPOINT_ID = dp.distributionpoint_id "+
                    " and dp.department_id = ? "
                    + " and STOCKCOUNTSCHEDULEDIST.STOCKCOUNTSCHEDULE_ID = STOCKCOUNTSCHEDULEDAY.STOCKCOUNTSCHEDULE_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, departmentID);
            rs = stmt.executeQuery();
            ArrayList<Day> result = new ArrayList<Day>(rs.getFetchSize());
            while (rs.next()) {
             Day day =  new Day(rs.getLong(1));
             genericLoadInfo(day);
             result.add(day);
            }
            return result;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }finally {
            DbUtils.close(rs, stmt);
        }
        return null;    
    }
    /**
     * Purpose: Checks whether the Distribution Point belongs to any stock count schedule.
     * @param distribPointID DistributionPoint id
     * @return true if the Distribution Point is counted
     * @throws ServerArchipelException 
     */
    
    public boolean isDistribuionPointCounted(long distribPointID)
            throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select count(*) from STOCKCOUNTSCHEDULEDIST where DISTRIBUTIONPOINT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distribPointID);
            rs = stmt.executeQuery();
           // count(*) always returns one row, so next() is not checked; any count above zero means
           // counted.
           rs.next();
            return rs.getLong(1) != 0;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }finally {
            DbUtils.close(rs, stmt);
        }
        return false;    
    }

    /**
     * Perpose: Need Stock Count Date field mandatory logic. 
     *          Gets Package On Count Day indicator, Whether Order are Found. 
     * @param distribPoint_id DistributionPoint id
     * @param day_id Day ID from day deinitions table.
     * @param productionDate order date to look for
     * @return resultTwoElem (0 = PackOnCountDay, 1 = Is Stock Count - Found)
     * @throws ServerArchipelException 
     */
    
    public ArrayList<Boolean> isDepartmentPackedOnDay_IsStockCountFound(long distribPoint_id, long day_id, 
        java.sql.Date productionDate) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList <Boolean> resultTwoElem = new ArrayList<Boolean>();
        try {
            // Looks for a schedule containing the distribution point whose count days include
            // day_id and whose PACKONCOUNTDAY is "Y".
            String sqlStatement = "select PACKONCOUNTDAY from STOCKCOUNTSCHEDULE ss, STOCKCOUNTSCHEDULEDIST ssdt "
                    + ", STOCKCOUNTSCHEDULEDAY ssda " + 
                   "where ssdt.DISTRIBUTIONPOINT_ID =  ? "+   //distribPoint_id          
                   " and ss.STOCKCOUNTSCHEDULE_ID = ssdt.STOCKCOUNTSCHEDULE_ID" +
                   " and ss.STOCKCOUNTSCHEDULE_ID = ssda.STOCKCOUNTSCHEDULE_ID" + 
                   " and ssda.DAY_ID = ? and PACKONCOUNTDAY = ?"; //day_id, "Y";
          
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distribPoint_id);
            stmt.setLong(2, day_id);
            stmt.setString(3, "Y");
            rs = stmt.executeQuery();
            // When a packed schedule is found, the first element is true and a second element is
            // added from the order query.
            if(rs.next()){
                // Fetch if IS STOCK COUNT FOUND
                resultTwoElem.add(true);
                // The first result set and statement are closed before the variables are reused,
                // because the finally block only closes the last pair.
                DbUtils.close(rs, stmt);
                // Counts orders linked to the distribution point on productionDate with STATUS 3;
                // any count above 0 makes the second element true.
                sqlStatement = "select COUNT(1) from INTERNETORDER, DISTRIBUTIONPOINT " + 
                               "where INTERNETORDER.DISTRIBUTIONPOINT_LINK_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
                               "and DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID = ? " + // = distribPoint_id 
                               "and INTERNETORDER.ORDERDATE = ? " + // = productionDate
                               "and INTERNETORDER.STATUS = 3";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, distribPoint_id);
                stmt.setDate(2, productionDate);
                rs = stmt.executeQuery();
                if(!rs.next()){
                    resultTwoElem.add(false);
                }else {
                    resultTwoElem.add(rs.getLong(1) > 0);
                }
            }else {
                // Without a packed schedule the list holds just this one false, and no second
                // element is added.
                resultTwoElem.add(false); // not packed - false !!!
            }
            return resultTwoElem;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }finally {
            DbUtils.close(rs, stmt);
        }
        // If the handler returns rather than throwing, the list is returned with whatever elements
        // were added before the failure.
        return resultTwoElem;        
    }
    /**
     * True when at least one schedule containing the distribution point counts on day_id with
     * PACKONCOUNTDAY set to "Y".
     */
    public boolean isDistribuionPointPackedOnDay(long distribpoint_id, long day_id)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select PACKONCOUNTDAY from"
                    + " STOCKCOUNTSCHEDULE ss, STOCKCOUNTSCHEDULEDIST ssdt "
                    + ", STOCKCOUNTSCHEDULEDAY ssda " + 
                   "where ssdt.DISTRIBUTIONPOINT_ID =  ? "+   //distribPoint_id 
                   " and ss.STOCKCOUNTSCHEDULE_ID = ssdt.STOCKCOUNTSCHEDULE_ID" +
                   " and ss.STOCKCOUNTSCHEDULE_ID = ssda.STOCKCOUNTSCHEDULE_ID" + 
                   " and ssda.DAY_ID = ? and PACKONCOUNTDAY = ?"; //day_id, "Y";
          
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distribpoint_id);
            stmt.setLong(2, day_id);
            stmt.setString(3, "Y");
            rs = stmt.executeQuery();
            if(!rs.next()){
                return false;
            }
            return true;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }finally {
            DbUtils.close(rs, stmt);
        }
        return false;                
    }

    /**
     * Same check as for a distribution point, but over all distribution points of the department,
     * so one packed point is enough.
     */
    public boolean isDepartmentPackedOnDay(long department_id, long day_id)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select PACKONCOUNTDAY " 
                        + " from STOCKCOUNTSCHEDULE ss,"
                        + " STOCKCOUNTSCHEDULEDIST ssdt , STOCKCOUNTSCHEDULEDAY ssda ,"
                        + " distributionpoint dp" 
                        +" where dp.department_id =  ? " //department_id 
                        +" and   ss.STOCKCOUNTSCHEDULE_ID = ssdt.STOCKCOUNTSCHEDULE_ID"
                        +" and  ss.STOCKCOUNTSCHEDULE_ID = ssda.STOCKCOUNTSCHEDULE_ID" 
                        +" and ssdt.DISTRIBUTIONPOINT_ID = dp.distributionpoint_id" 
                        +" and ssda.DAY_ID = ? and PACKONCOUNTDAY = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, department_id);
            stmt.setLong(2, day_id);
            stmt.setString(3, "Y");
            rs = stmt.executeQuery();
            if(!rs.next()){
                return false;
            }
            return true;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }finally {
            DbUtils.close(rs, stmt);
        }
        return false;                
    }

    /**
     * Returns ID-only DistributionPoint objects for the active points of one schedule; on a
     * handled error the rows read so far are returned.
     */
    public ArrayList<DistributionPoint> getConsumptionPointsForSpecificStockCountSchedule(long stockCountSchedID) 
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DistributionPoint> consumptionPoints = new ArrayList<>();
        try {
            String sql = "select scd.distributionpoint_id\r\n"
                + "  from stockcountscheduledist scd, distributionpoint cp\r\n"
                + " where cp.distributionpoint_id = scd.distributionpoint_id\r\n"
                + "   and scd.stockcountschedule_id = ?\r\n"
                + "   and cp.active = 'Y'";
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, stockCountSchedID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                consumptionPoints.add(new DistributionPoint(rs.getLong(1)));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return consumptionPoints;
    }

    
    //Purpose: Gets delivery date from Delivery Day Var
 
        public java.sql.Date getDeliveryDateVarManualDetermination(DistributionPoint dp, 
        java.sql.Date countDate) throws ServerArchipelException {
            // The count date's ABS day number is the day ID passed to the lookup of the matching
            // schedule's delivery day and packing flag.
            ArrayList deliveryDayResults = getDeliveryDay(dp.getDepartment().getCustomer().getID(),
                ABSDateUtils.getABSDayOfWeek(countDate), dp.getID());
        
        // When no schedule matches, deliveryDay becomes -1 and packoncountday false.
        long deliveryDay = (deliveryDayResults == null) ? -1 : (long) deliveryDayResults.get(0);
        boolean packoncountday = (deliveryDayResults == null) ? false : (boolean) deliveryDayResults.get(1);
        // The conversion also runs for -1, but its value is only used when a delivery day was
        // found.
        int deliveryDayABS = ABSDateUtils.fromABSToJavaDayOfWeek((int) deliveryDay);
        java.sql.Date deliveryDateVar;
        // With a delivery day, the date moves to the next matching weekday after the count date;
        // otherwise the count date itself is kept.
        if (deliveryDay != -1) {
                deliveryDateVar = ABSDateUtils.getNextDayAfterDate(countDate, deliveryDayABS);
        } else {
                deliveryDateVar = countDate;
        }
        //if the count day is the delivery day and it is not packed on count day,
        //the date of VAR moves 7 days later
        if (!packoncountday && deliveryDay == ABSDateUtils.getABSDayOfWeek(countDate)) {
            // For example, with packing flag "N" and a count date whose ABS day equals the
            // delivery day, the next-weekday result is moved a further 7 days.
            deliveryDateVar = ABSDateUtils.getDatePlusDays(deliveryDateVar, 7);
        }
        
        return deliveryDateVar;
    }
    //Purpose: Gets delivery date from Delivery Day Var
 
        public java.sql.Date getDeliveryVarAutomaticalDetermination(long customerID, int typeOfMerchandise, 
                        java.sql.Date orderDate, long departmentID, long distribPointID) 
                        throws ServerArchipelException {
            // If the schedule packs on the order date's ABS day, the order date is the result;
            // otherwise the next delivery date comes from the DeliverySchemeProcedures bean.
            java.sql.Date deliveryDateVar;
            if (isPackOnCountDay(customerID, ABSDateUtils.getABSDayOfWeek(orderDate), distribPointID) ) {
                deliveryDateVar = orderDate;
            }
            else {
                // A typeOfMerchandise of 3 is passed on as 1; every other value is passed on
                // unchanged.
                if (typeOfMerchandise == 3) {
                    deliveryDateVar = Main.getBean(DeliverySchemeProcedures.class).
                        getNextDeliveryDate(orderDate, customerID, departmentID, 1, false, false);
                } else {
                    deliveryDateVar = Main.getBean(DeliverySchemeProcedures.class).
                        getNextDeliveryDate(orderDate, customerID, departmentID, typeOfMerchandise, false, false);
                }
            }
            return deliveryDateVar ;
        }    


    /**
     * Returns count day IDs of schedules that contain the distribution point and deliver on dayID.
     * With no DISTINCT, a day appears once per matching schedule row, and on a handled error the
     * list read so far is returned.
     */
    public List<Integer> getCountDaysForDistributionPointIDAndDayID(long distributionPointID, int dayID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List <Integer> dayList = new ArrayList<Integer>();
        try {
            String sqlStatement = "select SCD.DAY_ID\r\n"
                + "  from STOCKCOUNTSCHEDULEDIST SCSD, STOCKCOUNTSCHEDULEDAY SCD\r\n"
                + " where SCSD.DISTRIBUTIONPOINT_ID = ?\r\n"
                + "   and SCD.STOCKCOUNTSCHEDULE_ID = SCSD.STOCKCOUNTSCHEDULE_ID\r\n"
                + "   and SCD.DELIVERYDAY_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distributionPointID);
            stmt.setLong(2, dayID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                dayList.add(rs.getInt(1));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return dayList;
    }    
}
