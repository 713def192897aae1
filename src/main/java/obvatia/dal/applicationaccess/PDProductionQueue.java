/*
 * Reads and writes rows of the PRODUCTIONQUEUE table for ProductionQueue objects, handing the
 * insert, update, delete, single-row select and lock statements to the PersistenceDelegate base
 * class through fields set in the constructor. getCollection and loadInfo map the same ten-column
 * layout onto objects, and create and store share createOrStore, which binds values in the column
 * order of the insert and update texts. The remaining methods serve a workstation: they list its
 * queue entries, change an entry's status, delete old entries, and fetch the earliest direct-load
 * entry for a machine with its customer data. Each method runs on the connection from
 * Transaction.getConnection, and SQL errors in the query methods are passed to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ProductionCustomer;
import obvatia.bl.applicationaccess.ProductionQueue;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.PlantDepartmentMachine;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductionQueue extends PersistenceDelegate<ProductionQueue> {
    /**
     * The statement texts are stored in the inherited fields for the base class to prepare. The
     * placeholder order in each text must match the bind order in loadInfo and createOrStore, or
     * values land in the wrong columns.
     */
    public PDProductionQueue() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Get many production queues according to selection criteria
     *
     * @param sc - SelectionCriteria
     * @return ArrayList
     */
    @Override
    public ArrayList<ProductionQueue> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // The connection comes from Transaction and is not closed here; only the result set and
        // statement are released in the finally block.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // If ExceptionHandlerServer.handle returns instead of throwing, the result is null when
        // the failure happened before the list was created, or a partly filled list otherwise.
        ArrayList<ProductionQueue> al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            // A clause from getSQLWhere is joined with AND, which is valid because the base query
            // already ends in "where 0 = 0".
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Criteria values are bound only when a clause was added, since without it the
            // statement has no placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList<>();
            while (rs.next()) {
                // Column positions follow getSQLSelectAll: 1 is the ID and 10 is TIMESTAMP, so the
                // last read uses index without incrementing it.
                int index = 1;
                ProductionQueue productionQueue = new ProductionQueue(rs.getLong(index++));
                productionQueue.setPlantDepartmentMachine(new PlantDepartmentMachine(rs.getLong(index++)));
                productionQueue.setProductionCustomer(new ProductionCustomer(rs.getLong(index++)));
                productionQueue.setProcessStatus(rs.getInt(index++));
                productionQueue.setCreationUserID(rs.getLong(index++));
                productionQueue.setCreationTimestamp(rs.getTimestamp(index++));
                // NEWITEM and IMMEDIATELOAD hold "Y" or "N"; any other value, including null, maps
                // to false.
                productionQueue.setNewItem("Y".equals(rs.getString(index++)));
                productionQueue.setImmediateLoad("Y".equals(rs.getString(index++)));
                productionQueue.setSystemUserID(rs.getLong(index++));
                productionQueue.setTimestamp(rs.getTimestamp(index));
                al.add(productionQueue);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Get production queue information
     *
     * @param p - PreparedStatement
     * @param o - ProductionQueue
     */
    @Override
    public void loadInfo(PreparedStatement p, ProductionQueue o) throws SQLException {
        // index is first the parameter position and then, after the increment to 2, the column
        // position, so reading starts at column 2 and skips the ID column that o already carries.
        int index = 1;
        ResultSet rs = null;
        try {
            p.setLong(index++, o.getID());
            rs = p.executeQuery();
            if (rs.next()) {
                // The row is copied into the caller's object in place; nothing is returned.
                ProductionQueue productionQueue = o;
                productionQueue.setPlantDepartmentMachine(new PlantDepartmentMachine(rs.getInt(index++)));
                productionQueue.setProductionCustomer(new ProductionCustomer(rs.getInt(index++)));
                productionQueue.setProcessStatus(rs.getInt(index++));
                productionQueue.setCreationUserID(rs.getLong(index++));
                productionQueue.setCreationTimestamp(rs.getTimestamp(index++));
                productionQueue.setNewItem("Y".equals(rs.getString(index++)));
                productionQueue.setImmediateLoad("Y".equals(rs.getString(index++)));
                productionQueue.setSystemUserID(rs.getLong(index++));
                productionQueue.setTimestamp(rs.getTimestamp(index));
            } else {
                // A missing row raises an SQLException with error code 1403, the same code
                // createOrStore uses when an update changes no rows.
                throw new SQLException("", "", 1403);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Insert binds ten values with the ID first, so the machine ID goes to position 2; update
     * binds nine SET values starting with the machine ID at position 1 and puts the ID last at
     * position 10 for the WHERE clause.
     */
    public long createOrStore(PreparedStatement p, ProductionQueue o, long userID, boolean insert) throws SQLException {
        long id = 0;
        int index = 1;
        if (insert) {
            try {
                // Any failure while fetching the next ID is turned into an SQLException carrying
                // the localized "msgFail_to_get_nextID" message.
                id = getTableNextID("PRODUCTIONQUEUE");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new ID is written into o before the insert runs, so o keeps it even if
            // executeUpdate then fails.
            o.setID(id);
            p.setLong(index++, o.getID());
        }

        p.setLong(index++, o.getPlantDepartmentMachine().getID());
        p.setLong(index++, o.getProductionCustomer().getID());
        p.setInt(index++, o.getProcessStatus());
        // An insert records the caller and the current time as creator; an update writes back the
        // creation values already held in o, so they stay unchanged.
        if (insert) {
            p.setLong(index++, userID);
            p.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        } else {
            p.setLong(index++, o.getCreationUserID());
            p.setTimestamp(index++, o.getCreationTimestamp());
        }
        p.setString(index++, o.isNewItem() ? "Y" : "N");
        p.setString(index++, o.isImmediateLoad() ? "Y" : "N");
        // On both paths the last-change user and timestamp are set to userID and the current time.
        p.setLong(index++, userID);
        p.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        if (!insert) {
            p.setLong(index, o.getID());
        }

        int rows = p.executeUpdate();
        // An update that touches no rows raises code 1403. The insert path returns the new ID, and
        // the update path returns 0.
        if (!insert && (rows == 0)) {
            throw new SQLException("", "", 1403);
        }
        return id;
    }

    /**
     * Returns the generated ID that createOrStore assigned to o.
     */
    @Override
    public long create(PreparedStatement p, ProductionQueue o, long userID) throws SQLException {
        return createOrStore(p, o, userID, true);
    }

    /**
     * The zero returned by the update path is discarded.
     */
    @Override
    public void store(PreparedStatement p, ProductionQueue o, long userID) throws SQLException {
        createOrStore(p, o, userID, false);
    }

    /** SQL Statements */
    private static String getSQLSelectAll() {
        // "where 0 = 0" matches every row and lets getCollection append conditions with AND.
        return " select PRODUCTIONQUEUE_ID, PLANTDEPARTMENTMACHINE_ID, PRODUCTIONCUSTOMER_ID,"
                + " PROCESSSTATUS, CREATIONUSER_ID, CREATIONTIMESTAMP, NEWITEM, IMMEDIATELOAD,"
                + " SYSTEMUSER_ID, TIMESTAMP "
                + " from PRODUCTIONQUEUE "
                + " where 0 = 0 ";
    }

    private static String getSQLSelectOneRecord() {
        return " select PRODUCTIONQUEUE_ID, PLANTDEPARTMENTMACHINE_ID, PRODUCTIONCUSTOMER_ID,"
                + " PROCESSSTATUS, CREATIONUSER_ID, CREATIONTIMESTAMP, NEWITEM, IMMEDIATELOAD,"
                + " SYSTEMUSER_ID, TIMESTAMP "
                + " from PRODUCTIONQUEUE "
                + " where PRODUCTIONQUEUE_ID = ? ";
    }

    private static String getSQLInsert() {
        // getParams(10) supplies the values list for the ten columns named above, in the same
        // order createOrStore binds them.
        return " insert into PRODUCTIONQUEUE "
                + " (PRODUCTIONQUEUE_ID, PLANTDEPARTMENTMACHINE_ID, PRODUCTIONCUSTOMER_ID,"
                + " PROCESSSTATUS, CREATIONUSER_ID, CREATIONTIMESTAMP, NEWITEM, IMMEDIATELOAD,"
                + " SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(10) + " )";
    }

    private static String getSQLUpdate() {
        return " update PRODUCTIONQUEUE "
                + " set "
                + " PLANTDEPARTMENTMACHINE_ID = ?, PRODUCTIONCUSTOMER_ID = ?, PROCESSSTATUS = ?,"
                + " CREATIONUSER_ID = ?, CREATIONTIMESTAMP = ?, NEWITEM = ?, IMMEDIATELOAD = ?,"
                + " SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where PRODUCTIONQUEUE_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from PRODUCTIONQUEUE where PRODUCTIONQUEUE_ID = ? ";
    }

    /**
     * FOR UPDATE locks the selected row until the transaction ends while returning the last-change
     * user and timestamp.
     */
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from PRODUCTIONQUEUE where PRODUCTIONQUEUE_ID = ? for update ";
    }

    /**
     * With isInitialLoad five values are bound: workstation and status 1 for the in-progress
     * branch, then workstation, status 0 and the current time for the created branch. Without it
     * only the last three are bound. No rows gives an empty list, never null.
     */
    public List<ProductionQueue> getProductionQueuesForWorkstation(long work_Station_ID, boolean isInitialLoad) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ProductionQueue> productionQueueList = new ArrayList<>();
        try {
            String sqlStatement = getSQLSelectProductionQueuesForWorkstation(isInitialLoad);
            stmt = conn.prepareStatement(sqlStatement);
            int index = 1;
            if (isInitialLoad) {
                stmt.setLong(index++, work_Station_ID);
                stmt.setInt(index++, 1);
            }
            stmt.setLong(index++, work_Station_ID);
            stmt.setInt(index++, 0);
            stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Column 1 is LINETYPE, which is only used for ordering, so reading starts at 2.
                index = 2;
                ProductionQueue productionQueue = new ProductionQueue(rs.getLong(index++));
                ProductionCustomer productionCustomer = new ProductionCustomer(rs.getLong(index++));
                productionQueue.setPlantDepartmentMachine(new PlantDepartmentMachine(rs.getLong(index++)));
                productionQueue.setProcessStatus(rs.getInt(index++));
                productionQueue.setNewItem("Y".equals(rs.getString(index++)));
                productionQueue.setTimestamp(rs.getTimestamp(index++));
                productionQueue.setSystemUserID(rs.getLong(index++));
                // Columns 9 to 14 are the distribution point ID, department number, department
                // description, customer number, internal customer number and customer name, in
                // that order, which is why the customer number is read before the internal number.
                productionCustomer.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
                Department department = new Department();
                department.setNumber(rs.getLong(index++));
                department.setDescription(rs.getString(index++));
                productionCustomer.getDistributionPoint().setDepartment(department);
                Customer customer = new Customer();
                customer.setNumber(rs.getLong(index++));
                productionCustomer.setInternalCustomerNumber(rs.getLong(index++));
                customer.setName(rs.getString(index));
                productionCustomer.getDistributionPoint().getDepartment().setCustomer(customer);
                productionQueue.setProductionCustomer(productionCustomer);
                productionQueueList.add(productionQueue);
            }
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return productionQueueList;
    }

    /**
     * The optional line-type 1 branch yields at most one row: the most recently created status-1
     * entry for the workstation's machine. The line-type 2 branch yields status-0 entries created
     * on the same day as the bound timestamp. Only customers with DIRECTLOAD 'N' are kept, and
     * ordering by LINETYPE puts the in-progress row ahead of the day's entries, which follow in
     * creation order.
     */
    private static String getSQLSelectProductionQueuesForWorkstation(boolean isInitialLoad) {
        return "with PROD_QUEUE as (\n"
                + (isInitialLoad ? " select 1 LINETYPE, IN_PROGRESS.*\n"
                                + "    from (select PQ.PRODUCTIONQUEUE_ID,\n"
                                + "                 PQ.PRODUCTIONCUSTOMER_ID,\n"
                                + "                 PQ.PLANTDEPARTMENTMACHINE_ID,\n"
                                + "                 PQ.PROCESSSTATUS,\n"
                                + "                 PQ.NEWITEM,\n"
                                + "                 PQ.CREATIONTIMESTAMP,\n"
                                + "                 PQ.TIMESTAMP,\n"
                                + "                 PQ.SYSTEMUSER_ID\n"
                                + "            from PRODUCTIONQUEUE PQ\n"
                                + "            join WORKSTATIONEXTRAINFO WEI\n"
                                + "              on PQ.PLANTDEPARTMENTMACHINE_ID = WEI.PLANTDEPARTMENTMACHINE_ID\n"
                                + "             and WEI.WORKSTATION_ID = ?\n"
                                + "           where PQ.PROCESSSTATUS = ?\n"
                                + "           order by PQ.CREATIONTIMESTAMP desc\n"
                                + "           fetch first row only) IN_PROGRESS\n"
                                + "  union all\n" : "")
                + "  select 2 LINETYPE, CREATED.*\n"
                + "    from (select PQ.PRODUCTIONQUEUE_ID,\n"
                + "                 PQ.PRODUCTIONCUSTOMER_ID,\n"
                + "                 PQ.PLANTDEPARTMENTMACHINE_ID,\n"
                + "                 PQ.PROCESSSTATUS,\n"
                + "                 PQ.NEWITEM,\n"
                + "                 PQ.CREATIONTIMESTAMP,\n"
                + "                 PQ.TIMESTAMP,\n"
                + "                 PQ.SYSTEMUSER_ID\n"
                + "            from PRODUCTIONQUEUE PQ\n"
                + "            join WORKSTATIONEXTRAINFO WEI\n"
                + "              on PQ.PLANTDEPARTMENTMACHINE_ID = WEI.PLANTDEPARTMENTMACHINE_ID\n"
                + "             and WEI.WORKSTATION_ID = ?\n"
                + "           where PQ.PROCESSSTATUS = ?\n"
                + "             and TRUNC(PQ.CREATIONTIMESTAMP) = TRUNC(?)) CREATED)\n"
                + "select PROD_QUEUE.LINETYPE,\n"
                + "       PROD_QUEUE.PRODUCTIONQUEUE_ID,\n"
                + "       PROD_QUEUE.PRODUCTIONCUSTOMER_ID,\n"
                + "       PROD_QUEUE.PLANTDEPARTMENTMACHINE_ID,\n"
                + "       PROD_QUEUE.PROCESSSTATUS,\n"
                + "       PROD_QUEUE.NEWITEM,\n"
                + "       PROD_QUEUE.TIMESTAMP,\n"
                + "       PROD_QUEUE.SYSTEMUSER_ID,\n"
                + "       DP.DISTRIBUTIONPOINT_ID,\n"
                + "       D.DEPARTMENTNUMBER,\n"
                + "       D.DESCRIPTION,\n"
                + "       CUST.CUSTOMERNUMBER,\n"
                + "       PC.INTERNALCUSTOMERNUMBER,\n"
                + "       CUST.NAME\n"
                + "  FROM PROD_QUEUE\n"
                + "  join PRODUCTIONCUSTOMER PC\n"
                + "    on PROD_QUEUE.PRODUCTIONCUSTOMER_ID = PC.PRODUCTIONCUSTOMER_ID\n"
                + "  join DISTRIBUTIONPOINT DP\n"
                + "    on PC.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\n"
                + "  join DEPARTMENT D\n"
                + "    on DP.DEPARTMENT_ID = D.DEPARTMENT_ID\n"
                + "  join CUSTOMER CUST\n"
                + "    on D.CUSTOMER_ID = CUST.CUSTOMER_ID\n"
                + " where PC.DIRECTLOAD = 'N'\n"
                + " order by PROD_QUEUE.LINETYPE,\n"
                + "          PROD_QUEUE.CREATIONTIMESTAMP     asc\n";
    }

    /**
     * The last-change user comes from getSysUserID rather than a parameter, and the updated row
     * count is not checked, so an unknown ID changes nothing without an error.
     */
    public void updateProductionQueueStatus(long productionQueueID, int processStatus) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update PRODUCTIONQUEUE PQ\r\n"
                    + "   set PQ.PROCESSSTATUS = ?, PQ.SYSTEMUSER_ID = ?, PQ.TIMESTAMP = ?\r\n"
                    + " where PQ.PRODUCTIONQUEUE_ID = ?";
            stmt = conn.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, processStatus);
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index, productionQueueID);
            stmt.executeUpdate();
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Deletes the entries of the workstation's machine whose creation day falls before the day
     * seven days before now. The subquery is compared with "=", so it must return at most one
     * machine; with none, no rows match.
     */
    public void cleanUpOldProductionQueues(long work_Station_ID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            StringBuilder str = new StringBuilder();
            str.append("delete from PRODUCTIONQUEUE PQ\r\n")
                    .append(" where PQ.PLANTDEPARTMENTMACHINE_ID =\r\n")
                    .append("       (select WEI.PLANTDEPARTMENTMACHINE_ID\r\n")
                    .append("          from WORKSTATIONEXTRAINFO WEI\r\n")
                    .append("         where WEI.WORKSTATION_ID = ?)\r\n")
                    .append("   and TRUNC(PQ.CREATIONTIMESTAMP) < TRUNC(? - 7)");
            stmt = conn.prepareStatement(str.toString());
            int index = 1;
            stmt.setLong(index++, work_Station_ID);
            stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
            stmt.executeUpdate();
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }
    /**
     * The status is written into the SQL as an integer literal rather than bound. Status 0 adds a
     * filter on today's date. Only DIRECTLOAD 'Y' customers count, and because rows are ordered by
     * creation time, the earliest match is returned.
     */
    public ProductionQueue getProductionQueue(long plantDepartmentMachineID, int productionQueueStatus)
            throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select PQ.PRODUCTIONQUEUE_ID,\n"
                    + "       PQ.NEWITEM,\n"
                    + "       PC.INTERNALCUSTOMERNUMBER,\n"
                    + "       PC.DIRECTLOAD,\n"
                    + "       PC.PRINTUBSTICKER,\n"
                    + "       PC.DISTRIBUTIONPOINT_ID,\n"
                    + "       C.CUSTOMER_ID,\n"
                    + "       C.NAME\n"
                    + "  from PRODUCTIONQUEUE PQ\n"
                    + "  join PRODUCTIONCUSTOMER PC\n"
                    + "    on PC.PRODUCTIONCUSTOMER_ID = PQ.PRODUCTIONCUSTOMER_ID\n"
                    + "  join DISTRIBUTIONPOINT DP\n"
                    + "    on DP.DISTRIBUTIONPOINT_ID = PC.DISTRIBUTIONPOINT_ID\n"
                    + "  join DEPARTMENT D\n"
                    + "    on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\n"
                    + "  join CUSTOMER C\n"
                    + "    on C.CUSTOMER_ID = D.CUSTOMER_ID\n"
                    + " where PQ.PLANTDEPARTMENTMACHINE_ID = ?"
                    + (productionQueueStatus == 0
                    ? "  and TRUNC(PQ.CREATIONTIMESTAMP) = ?" : "")
                    + "  and PC.DIRECTLOAD = 'Y'\n"
                    + "  and PQ.PROCESSSTATUS = " + productionQueueStatus + " order by PQ.CREATIONTIMESTAMP";
            stmt = conn.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, plantDepartmentMachineID);
            // The date is bound only when the date clause was added, so parameter 2 exists only
            // for status 0.
            if (productionQueueStatus == 0) {
                stmt.setDate(index, Date.valueOf(LocalDate.now()));
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                index = 1;
                ProductionQueue productionQueue = new ProductionQueue(rs.getLong(index++));
                productionQueue.setNewItem("Y".equals(rs.getString(index++)));
                // PROCESSSTATUS is not selected; the argument is used because the query already
                // filtered on it.
                productionQueue.setProcessStatus(productionQueueStatus);
                ProductionCustomer productionCustomer = new ProductionCustomer();
                productionCustomer.setInternalCustomerNumber(rs.getLong(index++));
                productionCustomer.setDirectLoad("Y".equals(rs.getString(index++)));
                productionCustomer.setPrintUBSticker("Y".equals(rs.getString(index++)));
                // The Department is an empty holder that links the customer to the distribution
                // point; only the customer's ID and name come from the row.
                DistributionPoint distributionPoint = new DistributionPoint(rs.getLong(index++));
                Customer customer = new Customer(rs.getLong(index++));
                customer.setName(rs.getString(index));
                distributionPoint.setDepartment(new Department());
                // Asks genericLoadAll for the CustomerContainerType records for this customer ID,
                // which takes another query beyond the one above.
                customer.setCustomerContainerTypes(this.genericLoadAll(customer.getID(), CustomerContainerType.class));
                distributionPoint.getDepartment().setCustomer(customer);
                productionCustomer.setDistributionPoint(distributionPoint);
                productionQueue.setProductionCustomer(productionCustomer);
                return productionQueue;
            }
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Null means no matching row, or an SQL error that ExceptionHandlerServer.handle did not
        // rethrow.
        return null;
    }
}
