/*
 * Persists customer cash delay charges, which are rows in CUSTOMERCASHDELAYCHARGE keyed by
 * customer, on top of PDPOChild. The constructor hands the base its insert, update and delete SQL
 * plus the per-customer LOAD and REMOVE_ALL statements. create and store bind values into
 * statements passed in through the shared createOrStore. Reads build each CustomerCashDelayCharge
 * with a Customer that holds only its ID. getActualPrice picks the charge in force on a given
 * date, and removeCustomerCashDelayChargeForFuture deletes upcoming charges along with the latest
 * past one.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCashDelayCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCollectionsUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerCashDelayCharge extends PDPOChild<CustomerCashDelayCharge>
{

  /**
   * The insert and update column orders here must match the bind order in createOrStore: insert
   * takes the ID first, and update takes it last for its where clause.
   */
  public PDCustomerCashDelayCharge()
  {
    super("insert into CUSTOMERCASHDELAYCHARGE (CUSTOMERCASHDELAYCHARGE_ID, CUSTOMER_ID, PRICE, STARTDATE, "
        + "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ") ",
        "update CUSTOMERCASHDELAYCHARGE set CUSTOMER_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
            + "WHERE CUSTOMERCASHDELAYCHARGE_ID = ?", "delete from CUSTOMERCASHDELAYCHARGE where CUSTOMERCASHDELAYCHARGE_ID = ?");

    LOAD = "select CUSTOMERCASHDELAYCHARGE_ID, CUSTOMER_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP "
        + "FROM CUSTOMERCASHDELAYCHARGE where CUSTOMER_ID = ?";
    REMOVE_ALL = "delete from CUSTOMERCASHDELAYCHARGE where CUSTOMER_ID = ?";
  }

  // <editor-fold" defaultstate="collapsed" desc=" Load methods ">
  @Override
  public ArrayList<CustomerCashDelayCharge> loadAll(long parentID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList al = null;
    try
    {
      stmtLoadAll = con.prepareStatement(LOAD);
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();
      // The list is created only after the query runs, so if preparing or executing fails, the
      // method returns null once ExceptionHandlerServer.handle returns normally.
      al = new ArrayList();
      while (rs.next())
      {
        // Reads follow the LOAD column order; idx is reset for every row, and the sixth column,
        // the timestamp, is read without a further increment.
        int idx = 1;

        long id = rs.getLong(idx++);
        CustomerCashDelayCharge customercashdelaycharge = new CustomerCashDelayCharge(id);
        customercashdelaycharge.setCustomer(new Customer(rs.getLong(idx++)));
        customercashdelaycharge.setPrice(rs.getDouble(idx++));
        customercashdelaycharge.setStartDate(rs.getDate(idx++));
        customercashdelaycharge.setSystemUserID(rs.getLong(idx++));
        customercashdelaycharge.setTimestamp(rs.getTimestamp(idx));
        al.add(customercashdelaycharge);
      }
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } finally
    {
      DbUtils.close(rs, stmtLoadAll);
    }
    return al;
  }

  /**
   * Loads charges for many customers in one query and groups them by CUSTOMER_ID. An empty input
   * list returns an empty map without touching the database, and customers with no rows get no key
   * at all rather than an empty list.
   */
  public static Map<Long, List<CustomerCashDelayCharge>> loadAllByCustomerIds(List<Long> custIds) throws ServerArchipelException
  {
    if (ABSCollectionsUtils.isEmpty(custIds))
      return new HashMap<>();

    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    Map<Long, List<CustomerCashDelayCharge>> al = new HashMap<>();
    try
    {
      // The condition from prepareConditionsForSqlInSplitted must hold exactly custIds.size()
      // placeholders in list order, because the loop below binds one ID per placeholder starting
      // at 1.
      String sqlStmt = "select CUSTOMERCASHDELAYCHARGE_ID, CUSTOMER_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP "
          + "FROM CUSTOMERCASHDELAYCHARGE where " + prepareConditionsForSqlInSplitted("CUSTOMER_ID", custIds.size());
      stmtLoadAll = con.prepareStatement(sqlStmt);
      int idx = 1;
      for (Long id : custIds)
        stmtLoadAll.setLong(idx++, id);
      rs = stmtLoadAll.executeQuery();
      while (rs.next())
      {
        idx = 1;
        long id = rs.getLong(idx++);
        CustomerCashDelayCharge customercashdelaycharge = new CustomerCashDelayCharge(id);
        long custId = rs.getLong(idx++);
        customercashdelaycharge.setCustomer(new Customer(custId));
        customercashdelaycharge.setPrice(rs.getDouble(idx++));
        customercashdelaycharge.setStartDate(rs.getDate(idx++));
        customercashdelaycharge.setSystemUserID(rs.getLong(idx++));
        customercashdelaycharge.setTimestamp(rs.getTimestamp(idx));
        // Each customer's list is created on first sight. For example, rows for customers 7, 9, 7
        // give 7 mapped to two charges and 9 mapped to one, each list kept in result-set order.
        List<CustomerCashDelayCharge> allDelayCharges = al.get(custId);
        if (allDelayCharges == null)
        {
          allDelayCharges = new ArrayList<CustomerCashDelayCharge>();
          al.put(custId, allDelayCharges);
        }
        allDelayCharges.add(customercashdelaycharge);
      }
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } finally
    {
      DbUtils.close(rs, stmtLoadAll);
    }
    return al;
  }
  // </editor-fold>
 // <editor-fold" defaultstate="collapsed" desc=" Save methods ">

  public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
  {
    long id = 0;
    int idx = 1;
    CustomerCashDelayCharge customercashdelaycharge = (CustomerCashDelayCharge) po;

    // set ID
    if (createOperation)
    {
      try
      {
        id = getTableNextID(Transaction.getConnection(), "CUSTOMERCASHDELAYCHARGE");
      } catch (Exception ex)
      {
        // A failure to get the ID is rethrown as SQLException so that callers see only the
        // declared exception type.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
      }
      stmt.setLong(idx++, id);
      po.setID(id);
    }

    // set parent ID
    stmt.setLong(idx++, parentID);

    // set attributes
    stmt.setDouble(idx++, customercashdelaycharge.getPrice());
    stmt.setDate(idx++, customercashdelaycharge.getStartDate());

    // set system user
    stmt.setLong(idx++, sysUserID);

    // set timestamp
    stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));

    // where clause
    if (!createOperation)
    {
      stmt.setLong(idx, po.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that matches no row raises an SQLException with vendor code 1403 instead of
    // passing silently.
    if (!createOperation && rows == 0)
    {
      throw new SQLException("", "", 1403);
    }
    return id;
  }

  @Override
  public long create(PreparedStatement stmt, long parentID, CustomerCashDelayCharge po, long sysUserID) throws SQLException
  {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, long parentID, CustomerCashDelayCharge po, long sysUserID) throws SQLException
  {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }
// </editor-fold>

  // <editor-fold desc=" Additionally data methods ">
  @Override
  public long getParentID(PersistentObject po)
  {
    CustomerCashDelayCharge customercashdelaycharge = (CustomerCashDelayCharge) po;
    // The parent key is the ID of the customer held by the charge, so getCustomer() must not be
    // null here.
    return customercashdelaycharge.getCustomer().getID();
  }

  @Override
  public String getErrorMessage(PersistentObject po)
  {
    CustomerCashDelayCharge customercashdelaycharge = (CustomerCashDelayCharge) po;
    return customercashdelaycharge.toString();
  }
  // </editor-fold>

  public IPOPrice getActualPrice(long parentID, Date date) throws ServerArchipelException
  {
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = "";
    try
    {
      con = Transaction.getConnection();

      sqlStatement = "select CUSTOMERCASHDELAYCHARGE_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP "
          + "from  CUSTOMERCASHDELAYCHARGE where CUSTOMER_ID = ? and STARTDATE <= ? order by STARTDATE desc ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, parentID);
      stmt.setDate(2, date);

      rs = stmt.executeQuery();
      if (!rs.next())
      {
        return null;
      }
      // Indexes follow this select, not LOAD: STARTDATE is column 2 and PRICE is column 3.
      long id = rs.getLong(1);
      CustomerCashDelayCharge customercashdelaycharge = new CustomerCashDelayCharge(id);
      customercashdelaycharge.setCustomer(new Customer(parentID));
      customercashdelaycharge.setPrice(rs.getDouble(3));
      customercashdelaycharge.setStartDate(rs.getDate(2));
      customercashdelaycharge.setSystemUserID(rs.getLong(4));
      customercashdelaycharge.setTimestamp(rs.getTimestamp(5));
      return customercashdelaycharge;
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      // After the handler runs, a failure gives the same null result as finding no matching row.
      return null;
    } finally
    {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Deletes the customer's charges starting on or after the database's sysdate, plus every charge
   * sharing the latest start date before it. For example, start days 5, 8 and 12 with today at day
   * 10 remove the charges of days 12 and 8 and keep day 5.
   */
  public void removeCustomerCashDelayChargeForFuture(long customerID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement = null;

    try
    {
      sqlStatement = "delete from CUSTOMERCASHDELAYCHARGE ccdc "
          + " where ccdc.CUSTOMER_ID = ? "
          + "\t\tand ((ccdc.STARTDATE >= sysdate) "
          + "   \t\tor ((ccdc.STARTDATE < sysdate) "
          + "\t\t\t\t\t\tand ccdc.STARTDATE = (select max(STARTDATE) from CUSTOMERCASHDELAYCHARGE where CUSTOMER_ID = ? and STARTDATE < sysdate)))";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;

      // The same customer ID is bound twice, first for the outer delete and then for the
      // max(STARTDATE) subquery.
      stmt.setLong(index++, customerID);
      stmt.setLong(index++, customerID);

      stmt.executeUpdate();
    } catch (SQLException e)
    {
      ExceptionHandlerServer.handle(e);
    } finally
    {
      DbUtils.close(stmt);
    }
  }
}
