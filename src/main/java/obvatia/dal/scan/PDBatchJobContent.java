/*
 * Maps rows of the BATCHJOBCONTENT table, which link a batch job to a department, to and from
 * BatchJobContent objects through plain JDBC on the connection from Transaction. Generic load,
 * insert, update and delete run through the PDPOChild base class with the SQL strings handed to
 * its constructor, and createOrStore binds parameters for both insert and update. The remaining
 * public methods are targeted queries: other batch numbers for a department, planned delivery
 * dates, workstation codes, status counts and a release update. Several branches depend on the
 * company short name from DatabaseSettingsCache matching CustomerCode.BDE or CustomerCode.BNL.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.DatabaseSettingsCache;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Child persistence for batch job contents, whose parent ID is the owning batch job's ID (see
 * getParentID).
 */
@Repository
public class PDBatchJobContent extends PDPOChild<BatchJobContent>
{
  /**
   * Used only by getPlannedDeliveryDate, to compute a delivery date when the batch holds no
   * content for the customer yet.
   */
  private ContractService contractService;
  /**
   * Supplies the company short name that switches the BDE and BNL branches in actionsAfterStore,
   * actionsAfterStorePO, hasAnotherBatchJobContent and the three-argument
   * getOtherBatchLinkedToDepartment.
   */
  private DatabaseSettingsCache databaseSettingsCache;

  public PDBatchJobContent ()
  {
    // The SQL builders are static because they run before the object exists; the column order in
    // the insert and update strings must match the bind order in createOrStore.
    super (getSQLInsert(), getSQLUpdate(), getSQLDelete());
  }

  @Override
  public ArrayList<BatchJobContent> loadAll (final long parentID)
      throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList<BatchJobContent> al = null;
    try
    {
      // The inner joins to DEPARTMENT and CUSTOMER drop any content whose DEPARTMENT_LINK_ID is
      // NULL or has no matching department, so each returned row carries a department.
      String loadAll = getSQLSelectAll();
      stmtLoadAll = con.prepareStatement(loadAll);
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();

      // all database information = one object -> handle in ArrayList
      al = new ArrayList<BatchJobContent>();

      // there can be more than 1 record -> use while loop
      while (rs.next ())
      {
        // Column 1 is read directly, and the pre-increment ++index means the first field read
        // below comes from column 2.
        long id = rs.getLong(1);

        int index = 1;
        BatchJobContent batchjobcontent = new BatchJobContent(id);

        // getLong returns 0 for SQL NULL, so wasNull is what tells a missing batch job apart from
        // ID 0.
        long batchJobID = rs.getLong(++index); 
        if (rs.wasNull()) batchjobcontent.setBatchJob(null);
        else batchjobcontent.setBatchJob(new BatchJob(batchJobID));


        long departmentID = rs.getLong(++index); 
        if (rs.wasNull()) batchjobcontent.setDepartment(null);
        else batchjobcontent.setDepartment(new Department(departmentID));

        // Anything other than "Y", including NULL, reads as false.
        batchjobcontent.setBulk("Y".equals(rs.getString(++index)));

        batchjobcontent.setPlannedDeliveryDate(rs.getDate(++index));

        batchjobcontent.setStatus(rs.getInt(++index)); 

        batchjobcontent.setSystemUserID(rs.getLong(++index));

        batchjobcontent.setTimestamp(rs.getTimestamp(++index));

        // Columns 9 to 13 come from the joined department and customer; the inner join keeps the
        // department set by the column-3 branch non-null here.
        batchjobcontent.getDepartment().setNumber(rs.getLong(++index));
        batchjobcontent.getDepartment().setDescription(rs.getString(++index));
        
        
        batchjobcontent.getDepartment().setCustomer(new Customer(rs.getLong(++index)));
        
        batchjobcontent.getDepartment().getCustomer().setNumber(rs.getLong(++index));
        batchjobcontent.getDepartment().getCustomer().setName(rs.getString(++index));
        
        // Runs one extra query per row and stores its comma-separated batch numbers on the
        // content.
        batchjobcontent.setOtherBatchLinkedToDepartment(getOtherBatchLinkedToDepartment(
                  parentID, batchjobcontent.getDepartment().getID()));

        al.add(batchjobcontent);
      }
    }
    catch (Exception e)
    {
      // Errors go to ExceptionHandlerServer; if that returns, the method returns whatever al held
      // at that point: null before the list is created, otherwise the rows read so far.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      try
      {
        DbUtils.close (rs);
        if (stmtLoadAll != null) stmtLoadAll.close();
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle(e);
      }
    }

    return al;
  }

  @Override
  public void load (BatchJobContent po)
      throws ServerArchipelException
  {
    // index is incremented after the single bind and then reset to 2, so reads use post-increment
    // starting at column 2, with column 1 being the ID already on po.
    int index = 1;
    BatchJobContent batchjobcontent = po;

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      String sqlStatement = getSQLSelectOneRecord();
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, batchjobcontent.getID());
      index++;

      rs = stmt.executeQuery();

      // there can be only one record
      if (rs.next ())
      {
        index = 2;

        long batchJobID = rs.getLong(index++); 
        if (rs.wasNull()) batchjobcontent.setBatchJob(null);
        else batchjobcontent.setBatchJob(new BatchJob(batchJobID));

        long departmentID = rs.getLong(index++); 
        if (rs.wasNull()) batchjobcontent.setDepartment(null);
        else batchjobcontent.setDepartment(new Department(departmentID));

        batchjobcontent.setBulk("Y".equals(rs.getString(index++)));

        batchjobcontent.setPlannedDeliveryDate(rs.getDate(index++));

        batchjobcontent.setStatus(rs.getInt(index++)); 

        batchjobcontent.setSystemUserID(rs.getLong(index++));

        batchjobcontent.setTimestamp(rs.getTimestamp(index++));

      }
      else
      {
        // When no row matches the ID, this SQLException carries vendor code 1403 and goes to the
        // catch below and on to ExceptionHandlerServer.
        throw new SQLException("", "", 1403);
      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close (rs, stmt);
    }
  }

  /**
   * Shared binder for insert and update. On create, a new ID is drawn, set on the object and bound
   * first; on store, the ID is bound last for the WHERE clause. Both bind eight parameters in the
   * order of getSQLInsert and getSQLUpdate. Returns the new ID on create and 0 on store.
   */
  public long createOrStore (PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
      throws SQLException
  {
    long id = 0;
    BatchJobContent batchjobcontent = (BatchJobContent)po;
    int index = 1;

    if (createOperation) 
    {
      try
      {
        // Wraps any failure to draw the next table ID in an SQLException with the localized
        // message, so callers see a single exception type.
        id = getTableNextID (Transaction.getConnection(),"BATCHJOBCONTENT");
      }
      catch (Exception ex)
      {
        throw new SQLException (getResourceBundle().getString("msgFail_to_get_nextID"), ex);
      }
      batchjobcontent.setID(id);
      stmt.setLong(index, batchjobcontent.getID());
      index++;
    }

    // A missing batch job or department is written as a NUMERIC NULL, which loadAll and load read
    // back as null through wasNull.
    if (batchjobcontent.getBatchJob() == null)
    {
      stmt.setNull(index, Types.NUMERIC);
    }
    else
    {
      stmt.setLong(index, batchjobcontent.getBatchJob().getID());
    }
    index++;

    if (batchjobcontent.getDepartment() == null)
    {
      stmt.setNull(index, Types.NUMERIC);
    }
    else
    {
      stmt.setLong(index, batchjobcontent.getDepartment().getID());
    }
    index++;

    // Stored as "Y"/"N" to mirror the "Y".equals check on read.
    stmt.setString(index, batchjobcontent.isBulk() ? "Y" : "N");
    index++;

    stmt.setDate(index++, batchjobcontent.getPlannedDeliveryDate());

    stmt.setInt(index++, batchjobcontent.getStatus());

    // The user ID comes from the parameter and the timestamp is the current server time, so
    // whatever the object holds for these two fields is not written.
    stmt.setLong(index++, sysUserID);

    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

    // Only the update string has this ninth slot for the WHERE BATCHJOBCONTENT_ID.
    if (!createOperation)
    {
      stmt.setLong(index++, po.getID());
    }

    int rows = stmt.executeUpdate();
    // An update that matched no row raises vendor code 1403, the same code load uses; an insert's
    // row count is not checked.
    if (!createOperation && rows == 0) throw new SQLException("", "", 1403);

    return id;
  }

  @Override
  public long create (PreparedStatement stmt, long parentID, BatchJobContent po, long sysUserID)
      throws SQLException
  {
    // parentID is not used; the batch job link is taken from po itself.
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void store (PreparedStatement stmt, long parentID, BatchJobContent po, long sysUserID)
      throws SQLException
  {
    createOrStore(stmt, po, sysUserID, false);
  }

  /**
   * For company BDE only: once the linked batch job's status is not 3 and it has no content left
   * with status at or below 2 (the BDE threshold in hasAnotherBatchJobContent), BATCHJOB.STATUS is
   * set to 3. Example: the last remaining content moves to status 3, the count becomes 0, and the
   * batch job is updated to 3.
   */
  @Override
  public void actionsAfterStorePO(BatchJobContent po)
      throws ServerArchipelException
  {
    BatchJobContent bjc = po;
    if (CustomerCode.BDE.getCode().equalsIgnoreCase(databaseSettingsCache.getCompanyShortName()) && 
        bjc.getBatchJob() != null && bjc.getBatchJob().getStatus() != 3 &&
        !hasAnotherBatchJobContent(bjc.getBatchJob().getID()))
    {
      updateColumn("BATCHJOB", "STATUS", bjc.getBatchJob().getID(), 3, 
          java.sql.Types.NUMERIC);
    }
  }

  /**
   * Applies the same BDE rule as actionsAfterStorePO, evaluated against the same object.
   */
  @Override
  public void actionsAfterStore(BatchJobContent po) throws ServerArchipelException
  {
    BatchJobContent bjc = po;
    if (CustomerCode.BDE.getCode().equalsIgnoreCase(databaseSettingsCache.getCompanyShortName()) && 
        bjc.getBatchJob() != null && bjc.getBatchJob().getStatus() != 3 &&
        !hasAnotherBatchJobContent(bjc.getBatchJob().getID()))
    {
      updateColumn("BATCHJOB", "STATUS", bjc.getBatchJob().getID(), 3, 
          java.sql.Types.NUMERIC);
    }
  }

  /**
   * Requires the batch job to be set on the content, since its ID is the parent key.
   */
  @Override
  public long getParentID(PersistentObject po)
  {
    BatchJobContent batchjobcontent = (BatchJobContent)po;
    return batchjobcontent.getBatchJob().getID(); 
  }

  @Override
  public String getErrorMessage (PersistentObject po) 
  {  
    String strRef = "formatted message here";
    return strRef;
  }

  /**
   * The select order defines the column positions loadAll reads: columns 1 to 8 are from
   * BATCHJOBCONTENT, 9 and 10 from DEPARTMENT, and 11 to 13 from CUSTOMER.
   */
  private static String getSQLSelectAll() 
  {
    return "select A.BATCHJOBCONTENT_ID," + 
        " A.BATCHJOB_ID," +
        " A.DEPARTMENT_LINK_ID," +
        " A.BULKCUSTOMER," +
        " A.PLANNEDDELIVERYDATE," +
        " A.STATUS," +
        " A.SYSTEMUSER_ID," +
        " A.TIMESTAMP, " +
        " B.DEPARTMENTNUMBER," +
        " B.DESCRIPTION," +
        " C.CUSTOMER_ID," +
        " C.CUSTOMERNUMBER," +
        " C.NAME "+
        "from BATCHJOBCONTENT A, DEPARTMENT B, CUSTOMER C "+
        "where A.BATCHJOB_ID = ? " +
        "AND A.DEPARTMENT_LINK_ID = B.DEPARTMENT_ID " +
        "AND B.CUSTOMER_ID = C.CUSTOMER_ID " ;
  }

  /**
   * Same eight columns, in the same order as getSQLSelectAll, for a single row by primary key;
   * load relies on that order.
   */
  private static String getSQLSelectOneRecord() 
  {
    return "select BATCHJOBCONTENT_ID," + 
        " BATCHJOB_ID," +
        " DEPARTMENT_LINK_ID," +
        " BULKCUSTOMER," +
        " PLANNEDDELIVERYDATE," +
        " STATUS," +
        " SYSTEMUSER_ID," +
        " TIMESTAMP " +
        "from BATCHJOBCONTENT "+
        "where BATCHJOBCONTENT_ID = ?";
  }

  /**
   * The column order, with the ID first, is the bind order createOrStore uses when createOperation
   * is true.
   */
  private static String getSQLInsert()
  {
    return "insert into BATCHJOBCONTENT ("+
        "BATCHJOBCONTENT_ID," +
        " BATCHJOB_ID," +
        " DEPARTMENT_LINK_ID," +
        " BULKCUSTOMER," +
        " PLANNEDDELIVERYDATE," +
        " STATUS," +
        " SYSTEMUSER_ID," +
        " TIMESTAMP "+
        ") values ( " + getParams(8) + " )";
  }
  /**
   * The ID sits last in the WHERE clause, matching the extra bind createOrStore adds when
   * createOperation is false.
   */
  private static String getSQLUpdate()
  {
    return "update BATCHJOBCONTENT " +
        "set BATCHJOB_ID = ?," +
        " DEPARTMENT_LINK_ID = ?," +
        " BULKCUSTOMER = ?," +
        " PLANNEDDELIVERYDATE = ?," +
        " STATUS = ?," +
        " SYSTEMUSER_ID = ?," +
        " TIMESTAMP = ? " +
        " where BATCHJOBCONTENT_ID = ? ";
  }

  /**
   * Single-parameter delete by primary key, passed to the base class.
   */
  private static String getSQLDelete()
  {
    return "delete from BATCHJOBCONTENT where BATCHJOBCONTENT_ID = ? ";
  }

  /**
   * This method is used to get a distinct list of other Batch Numbers that are
   * linked to the same department using the BatchJobID.
   * 
   * @param batchID
   * @param departmentID
   * @return distinct list of Batch Numbers
   */
  public String getOtherBatchLinkedToDepartment(final long batchID, 
      final long departmentID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String result = "";
    try
    {
      // Finds batch numbers of other batch jobs whose content for this department has status at
      // most 2 and whose batch job also has status at most 2; DISTINCT keeps each batch number
      // once.
      String sqlStatement = "select distinct b.batchnumber " +
          "from batchjobcontent a, batchjob b " +
          "where a.batchjob_id != ? " +
          "and a.department_link_id = ? " +
          "and a.status <= 2 " +
          "and b.status <= 2 " +
          "and a.batchjob_id = b.batchjob_id " +
          "and a.batchjob_id not in (select a2.batchjob_id from batchjobcontent a2 where a2.batchjob_id = ?)";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, batchID);
      stmt.setLong(2, departmentID);
      stmt.setLong(3, batchID);

      rs = stmt.executeQuery();

      // Builds a comma-separated string, adding the comma only once something is present. Example:
      // rows 105 and 230 give "105,230"; no rows give "".
      StringBuilder sb = new StringBuilder(result);

      while (rs.next ())
      {
        if(!"".equals(sb.toString())) ABSStringUtils.concatenateStringsToStringBuilder (sb, new String[] {","});
        ABSStringUtils.concatenateStringsToStringBuilder (sb, new String[] {String.valueOf(rs.getLong(1))});
      }
      result = sb.toString();
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close (rs, stmt);
    }
    return result;
  }

  /**
   * If the batch has no content for any department of this customer, asks contractService for the
   * next delivery date starting from tomorrow. Otherwise returns the latest planned date among
   * this department's contents in the batch, which is null when the customer is present in the
   * batch but this department is not.
   */
  public Date getPlannedDeliveryDate(final long batchID,
      final long departmentID, final long customerID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Date myDate = null;
    // Today plus one day is the starting point for the contract lookup; the result set branch does
    // not use it.
    Date currentDate = Date.valueOf(LocalDate.now());
    try
    {
      String sqlStatement = "select 1\n"+
          "        from batchjobcontent bjc, batchjob bj, department d\n"+
          "       where bjc.batchjob_id = bj.batchjob_id\n"+
          "         and bjc.department_link_id = d.department_id\n"+
          "         and d.customer_id = ?\n"+
          "         and bj.batchjob_id = ?";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, batchID);

      rs = stmt.executeQuery();

      if (!rs.next()) {
        myDate = contractService.getNextDeliveryDateWithinTrans(
            ABSDateUtils.getDatePlusDays(currentDate, 1), customerID, departmentID,
            2, true, false, 0L, -2L);
      } else {
        
        // The first statement is closed before the variable is reused for the second query.
        DbUtils.close(stmt);

        stmt = con.prepareStatement("select bjc.planneddeliverydate\n"
          + "  from batchjobcontent bjc\n"
          + " where bjc.department_link_id = ?\n"
          + "   and bjc.batchjob_id = ?");
        stmt.setLong(1, departmentID);
        stmt.setLong(2, batchID);

        rs = stmt.executeQuery();

        // Keeps the maximum date: the first row seeds myDate, and any later row whose date
        // compares greater replaces it. Example: rows for day 5 and then day 3 leave day 5.
        while (rs.next()) {
          if (myDate == null) {
            myDate = rs.getDate(1);
          }
          if (ABSDateUtils.compareSQLDates(myDate, rs.getDate(1)) < 0) {
            myDate = rs.getDate(1);
          }
        }
      }
    }
    catch (SQLException e)
    {
      // Only SQLException is caught here, so other runtime exceptions propagate to the caller.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close (rs, stmt);
    }
    return myDate;
  }

  
  /**
   * This method is used to get a workstation code
   * 
   * @param departmentID
   * @return workstation code
   */
  public String useAtAnotherWorkstation(final long departmentID) throws ServerArchipelException
  {
    // Returns the code of a workstation whose customer process list holds a status-2 content of
    // this department in a batch job other than the session's current one; with several matches,
    // only the first row returned is used.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      String sqlStatement = "SELECT W.CODE FROM BATCHJOBCONTENT B, CUSTOMERPROCESSLIST C, CUSTOMERPROCESSLISTDETAIL D, WORKSTATION W " +
          "WHERE B.DEPARTMENT_LINK_ID = ? AND B.STATUS = 2 " + 
          "AND B.BATCHJOBCONTENT_ID = D.BATCHJOBCONTENT_ID " + 
          "AND D.CUSTOMERPROCESSLIST_ID = C.CUSTOMERPROCESSLIST_ID " +
          "AND C.WORKSTATION_ID = W.WORKSTATION_ID " + 
          "AND B.BATCHJOB_ID  <> ?";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, departmentID);
      
      BatchJob currentBatchJob = getSession().getCurrentBatchJob();
      
      // With no current batch job, -1 is bound so the <> condition still has a value to compare
      // against.
      stmt.setLong(2, currentBatchJob != null ? currentBatchJob.getID() : -1);
      
      rs = stmt.executeQuery();
      
      if (!rs.next()) return null;
      
     return rs.getString(1);
      
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      // null is returned both when nothing matches and after a handled failure.
      return null;
    }
    finally
    {
      DbUtils.close (rs, stmt); 
    }
  }

  /**
   * This method is used to get a distinct list of other Batch Numbers that are
   * linked to the same department using the BatchJobContentID.
   * 
   * @param batchJobContentID
   * @param departmentID
   * @param plannedDeliveryDate
   * @return distinct list of Batch Numbers
   */
  public String getOtherBatchLinkedToDepartment(final long batchJobContentID
      , final long departmentID, final Date plannedDeliveryDate) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String result = "";

    // Selects between two status filters: BNL accepts content status 1 or 2, while other companies
    // accept status 2 only and also require the batch job to be at a workstation other than the
    // session's.
    boolean isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(databaseSettingsCache.getCompanyShortName());

    try
    {
      // Excludes the given content itself and every content of its own batch job, and keeps only
      // contents planned on or before the given date.
      String sqlStatement = "select distinct b.batchnumber " +
          "from batchjobcontent a, batchjob b " +
          "where a.batchjob_id = b.batchjob_id " +
          "and a.batchjobcontent_id <> ? " +
          "and a.department_link_id = ? " +
          "and a.planneddeliverydate <= ? " +
          "and a.batchjob_id not in (select a2.batchjob_id from batchjobcontent a2 where a2.batchjobcontent_id = ?)"+
          (isBNL ? "and a.status in (?, ?) " : "and a.status = ? and b.workstation_id <> ?");

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;

      stmt.setLong(index++, batchJobContentID);
      stmt.setLong(index++, departmentID);
      stmt.setDate(index++, plannedDeliveryDate);
      stmt.setLong(index++, batchJobContentID);
      // Parameter 5 is always 2; parameter 6 is 1 under BNL or the session workstation ID
      // otherwise. Example: under BNL the clause reads status in (2, 1).
      stmt.setInt(index++, 2);
      if (!isBNL) stmt.setLong(index++, getSession().getWorkstation().getID());
      else stmt.setInt(index++, 1);

      rs = stmt.executeQuery();

      StringBuilder sb = new StringBuilder(result);

      while (rs.next ())
      {
        if(!"".equals(sb.toString())) ABSStringUtils.concatenateStringsToStringBuilder (sb, new String[] {","});
        ABSStringUtils.concatenateStringsToStringBuilder (sb, new String[] {String.valueOf(rs.getLong(1))});
      }

      result = sb.toString();

    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      try
      {
        // The result set is closed inside its own try, so a close failure is handled without
        // escaping the finally block.
        if (rs != null) rs.close();
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle(e);
      }
    }
    return result;
  }

  // Batch job contents of a department that are due up to the given delivery date
  public List<BatchJobContent> getAllBatchJobContentsForDeliveryNote(final long departmentID, final Date delDate)
      throws ServerArchipelException
      {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<BatchJobContent> all = new ArrayList<BatchJobContent>();
    try
    {
      // The left outer join yields a NULL detail ID for contents without a customer process list
      // detail, and one row per detail otherwise, so a content with several details is added once
      // per detail.
      String sqlStatement = "select a.batchjobcontent_id, a.batchjob_id,a.status, b.customerprocesslistdetail_id " +
          " from batchjobcontent a left outer join customerprocesslistdetail b on " +
          "a.batchjobcontent_id = b.batchjobcontent_id " +
          "where a.department_link_id = ? " +
          "and a.status < 4 " +
          "and a.planneddeliverydate <= ? ";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, departmentID);
      stmt.setDate(2, delDate);
      rs = stmt.executeQuery();

      while (rs.next())
      {
        BatchJobContent bjc = new BatchJobContent(rs.getLong(1));

        bjc.setBatchJob(new BatchJob(rs.getLong(2)));
        int status = rs.getInt(3);
        rs.getLong(4);
        // wasNull here refers to the detail ID. A content without a detail is added only with
        // status 1 or 3. Only batch job ID and content ID are filled in.
        if( !rs.wasNull() || (rs.wasNull() && (status == 3 || status == 1)) ) all.add(bjc);

      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close (rs, stmt);
    }      
    return all;
      }

  /**
   * Lists this department's contents planned for today or later, with batch number and status. The
   * subquery takes the lowest workstation code among the batch job's status-2 contents that are
   * attached to a customer process list, or NULL when there is none.
   */
  public ArrayList getAllBatchJobContentsForDepartment(final long departmentID) 
      throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList all = new ArrayList();
    BatchJobContent bjc = null;
    try
    {
      String sqlStatement = "select bjc.batchjobcontent_id, bjc.batchjob_id, bj.batchnumber, bjc.planneddeliverydate, bjc.status,\n"
          +"(select min(w.code) from batchjobcontent b, customerprocesslist c, customerprocesslistdetail d, workstation w \n"
          +"where b.batchjob_id = bj.batchjob_id and b.status = 2 \n" 
          +" and b.batchjobcontent_id = d.batchjobcontent_id \n"
          +"and d.customerprocesslist_id = c.customerprocesslist_id and c.workstation_id = w.workstation_id) \n"
          +"from batchjobcontent bjc, batchjob bj\n"
          +"where bj.batchjob_id = bjc.batchjob_id\n"
          +"and bjc.department_link_id = ?\n"
          +"and bjc.planneddeliverydate >= ?\n";


      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1,departmentID);

      stmt.setDate(2,Date.valueOf(LocalDate.now()));

      rs = stmt.executeQuery();

      while (rs.next())
      {
        bjc = new BatchJobContent(rs.getLong(1));
        bjc.setBatchJob(new BatchJob(rs.getLong(2)));
        bjc.getBatchJob().setBatchNumber(rs.getLong(3));
        bjc.setPlannedDeliveryDate(rs.getDate(4));
        bjc.setStatus(rs.getInt(5));
        String useAtWorkstation = rs.getString(6);
        // A NULL subquery result clears the workstation code on the batch job.
        if( rs.wasNull() ) bjc.getBatchJob().setUseAtWorkstation(null);
        else bjc.getBatchJob().setUseAtWorkstation(useAtWorkstation);
        
        all.add(bjc);

      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close (rs, stmt);
    }      
    return all;
  }
  
  /**
   * Sets the content to status 3 unless it is already at status 4, and only when its batch job
   * belongs to the session workstation; when no row matches, nothing is changed and nothing is
   * reported.
   */
  public void releaseBatch(final long bjcID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try
    {
      String sqlStatement = "update batchjobcontent bjc set bjc.status = ? " + 
          " where bjc.batchjobcontent_id = ? "+
          "   and bjc.status != 4 "+
          "   and bjc.batchjob_id in "+
          "       (select bj.batchjob_id from batchjob bj where bj.workstation_id = ?)";
      stmt = con.prepareStatement(sqlStatement);

      int index = 1;
      stmt.setInt(index++, 3);
      stmt.setLong(index++,bjcID);
      stmt.setLong(index++, getSession().getWorkstationID());

      stmt.executeUpdate();
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close (stmt);
    }      
  }
  
  public ArrayList getAllBatchJobContentsForCPL(CustomerProcessListDetail cpld) 
      throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList all = new ArrayList();
    BatchJobContent bjc = null;

    try
    {
      // A null detail returns the empty list; the finally block still runs, with nothing to close.
      if (cpld==null) return all;

      // Filters on the detail's customer process list, not on the detail itself, so contents
      // linked to any detail of that list are returned.
      String sqlStatement = "select bjc.batchjobcontent_id, bjc.batchjob_id, bjc.planneddeliverydate, bjc.status\n"
          +"  from customerprocesslistdetail a, batchjobcontent bjc\n"
          +" where a.customerprocesslist_id = ?\n"
          +"   and a.batchjobcontent_id = bjc.batchjobcontent_id\n";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;
      stmt.setLong(index++, cpld.getCustomerProcessList().getID());
      
      rs = stmt.executeQuery();

      while (rs.next())
      {
        bjc = new BatchJobContent(rs.getLong(1));
        bjc.setBatchJob(new BatchJob(rs.getLong(2)));
        bjc.setPlannedDeliveryDate(rs.getDate(3));
        bjc.setStatus(rs.getInt(4));

        all.add(bjc);

      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close (rs, stmt);
    }      
    return all;
  }
  
  /**
   * Counts the batch job's contents with status at or below a threshold: 2 for BDE, 3 for other
   * companies. Returns false when the count is 0, when no row comes back, and after a handled
   * failure. Example: under BDE, contents with statuses 3 and 4 count 0, which gives false.
   */
  public boolean hasAnotherBatchJobContent(final long bjID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String companyShortName = databaseSettingsCache.getCompanyShortName();
    try
    {
      String sqlStatement = "select count(1)\n"
          +"  from BATCHJOBCONTENT\n"     
          +" where BATCHJOB_ID = ?\n"
          +"   and STATUS <= ?";
      
      stmt = con.prepareStatement(sqlStatement);

      int index = 1;
      stmt.setLong(index++, bjID);
      if (CustomerCode.BDE.getCode().equalsIgnoreCase(companyShortName))
      {
        stmt.setLong(index++, 2l);
      }
      else
      {
        stmt.setLong(index++, 3l);
      }

      rs = stmt.executeQuery();

      if (!rs.next()) return false;
      else return rs.getInt(1) > 0;
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return false;
  }
  
  public int getNumberOfNewBatches(Date delDate, long depID)
      throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The plant is taken from the session's current business unit, so the count covers only batch
    // jobs of that plant.
    BusinessUnit bu = getSession().getCurrentBusinessUnit();
    try
    {
      String sqlStatement = "select count(1)\r\n" +
          "  from BATCHJOBCONTENT bjc, batchjob bj\r\n" +
          " where bj.batchjob_id = bjc.batchjob_id\r\n" +
          "   and bj.plant_id = ?\r\n" +
          "   and bjc.status = 1\r\n" +
          "   and bjc.planneddeliverydate = ?\r\n" +
          "   and bjc.department_link_id = ?";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;
      stmt.setLong(index++, bu.getPlant().getID());
      stmt.setDate(index++, delDate);
      stmt.setLong(index++, depID);

      rs = stmt.executeQuery();

      // -1 marks that no count row was read; it is also returned after a handled failure, while 0
      // is a real count.
      if (!rs.next()) return -1;
      else return rs.getInt(1);
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return -1;
  }
  /**
   * Returns the first content matching both IDs, without system user or timestamp, and returns a
   * new empty BatchJobContent rather than null when nothing matches.
   */
  public BatchJobContent getBatchJobContentByBatchJobAndDepartment(long batchID
      , long departmentID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = "select BJC.BATCHJOBCONTENT_ID, BJC.BATCHJOB_ID, BJC.DEPARTMENT_LINK_ID, BJC.BULKCUSTOMER, BJC.PLANNEDDELIVERYDATE, BJC.STATUS\n"
        + "from BATCHJOBCONTENT BJC\n"
        + "where BJC.BATCHJOB_ID = ? and BJC.DEPARTMENT_LINK_ID = ?";
    int index = 1;
    try
    {

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(index++, batchID);
      // Uses index without incrementing because this is the last bind; index is reset to 1 before
      // the columns are read.
      stmt.setLong(index, departmentID);
      
      rs = stmt.executeQuery();

      if (rs.next())
      {
        index = 1; 
        BatchJobContent batchjobcontent = new BatchJobContent(rs.getLong(index++));

        batchjobcontent.setBatchJob(new BatchJob(rs.getLong(index++)));
        
        batchjobcontent.setDepartment(new Department(rs.getLong(index++)));

        batchjobcontent.setBulk("Y".equals(rs.getString(index++)));

        batchjobcontent.setPlannedDeliveryDate(rs.getDate(index++));

        // Status is the sixth and last column, so index is not advanced.
        batchjobcontent.setStatus(rs.getInt(index)); 
        
        return batchjobcontent;

      }
    }
    catch (SQLException e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close (rs, stmt);
    }   
    return new BatchJobContent();
  }
}
