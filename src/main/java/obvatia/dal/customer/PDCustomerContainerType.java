/*
 * Persists links between a customer and a container type, which are rows in CUSTOMERCONTAINERTYPE
 * that also carry a maximum theoretical weight, on top of PDPOChild. Static builders supply the
 * insert, update and delete SQL to the base constructor. loadAll reads every link of a customer,
 * and load refreshes one existing object from its ID. create and store share createOrStore, which
 * takes the customer ID from the object rather than from the parentID argument.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.bl.delivery.ContainerType;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerContainerType extends PDPOChild<CustomerContainerType>
{

  public PDCustomerContainerType()
  {
    // The SQL comes from static methods because Java allows no instance method calls in the
    // arguments of a super constructor call.
    super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
  }

  // <editor-fold defaultstate="collapsed" desc=" Load methods ">
  @Override
  public ArrayList<CustomerContainerType> loadAll(long parentID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList<CustomerContainerType> al = null;

    try
    {
      String loadAll = getSQLSelectAll();
      stmtLoadAll = con.prepareStatement(loadAll);
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();
      // The list is created only after the query runs, so a failure before this point returns null
      // once the handler returns normally.
      al = new ArrayList();

      while (rs.next())
      {
        int index = 1;
        long id = rs.getLong(index++);
        CustomerContainerType customercontainertype = new CustomerContainerType(id);
        customercontainertype.setCustomer(new Customer(rs.getLong(index++)));
        customercontainertype.setContainerType(new ContainerType(rs.getLong(index++)));
        customercontainertype.setSystemUserID(rs.getLong(index++));
        customercontainertype.setTimestamp(rs.getTimestamp(index++));
        customercontainertype.setMaxTheoreticalWeight(rs.getDouble(index));
        // Each row's ContainerType starts with only its ID, and genericLoad is called on it once
        // per row before the link is added.
        genericLoad(customercontainertype.getContainerType());
        al.add(customercontainertype);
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
   * Fills the given object in place, looked up by its ID; the ID column itself is not read back.
   */
  @Override
  public void load(CustomerContainerType customercontainertype) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      String sqlStatement = getSQLSelectOneRecord();
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, customercontainertype.getID());
      rs = stmt.executeQuery();

      if (!rs.next())
      {
        // A missing ID raises SQLException with vendor code 1403, which the catch below passes to
        // ExceptionHandlerServer instead of letting it leave the method directly.
        throw new SQLException("", "", 1403);
      }
      // index is now 2, so reading continues after the ID column
      customercontainertype.setCustomer(new Customer(rs.getLong(index++)));
      customercontainertype.setContainerType(new ContainerType(rs.getLong(index++)));
      customercontainertype.setSystemUserID(rs.getLong(index++));
      customercontainertype.setTimestamp(rs.getTimestamp(index++));
      customercontainertype.setMaxTheoreticalWeight(rs.getDouble(index));
    } catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    } finally
    {
      DbUtils.close(rs, stmt);
    }
  }
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc=" Save methods ">

  public long createOrStore(PreparedStatement stmt, CustomerContainerType customercontainertype, long sysUserID,
      boolean createOperation) throws SQLException
  {
    long id = 0;
    int index = 1;
    if (createOperation)
    {
      try
      {
        id = getTableNextID(Transaction.getConnection(), "CUSTOMERCONTAINERTYPE");
      } catch (Exception ex)
      {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
      }
      customercontainertype.setID(id);
      stmt.setLong(index++, customercontainertype.getID());
    }

    stmt.setLong(index++, customercontainertype.getCustomer().getID());
    stmt.setLong(index++, customercontainertype.getContainerType().getID());
    stmt.setLong(index++, sysUserID);
    // The timestamp written is always the current local time, not the object's stored timestamp.
    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
    stmt.setDouble(index++, customercontainertype.getMaxTheoreticalWeight());

    if (!createOperation)
    {
      stmt.setLong(index, customercontainertype.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that finds no row with this ID raises an SQLException with vendor code 1403.
    if (!createOperation && rows == 0)
    {
      throw new SQLException("", "", 1403);
    }
    return id;
  }

  @Override
  public long create(PreparedStatement stmt, long parentID, CustomerContainerType customercontainertype, long sysUserID) throws SQLException
  {
    return createOrStore(stmt, customercontainertype, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, long parentID, CustomerContainerType customercontainertype, long sysUserID) throws SQLException
  {
    createOrStore(stmt, customercontainertype, sysUserID, false);
  }
  // </editor-fold>

  @Override
  public long getParentID(PersistentObject po)
  {
    CustomerContainerType customercontainertype = (CustomerContainerType) po;
    return customercontainertype.getCustomer().getID();
  }

  @Override
  public String getErrorMessage(PersistentObject po)
  {
    CustomerContainerType customercontainertype = (CustomerContainerType) po;
    return customercontainertype.toString();
  }

  /**
   * loadAll reads this column order by position, so reordering the columns means changing those
   * reads as well.
   */
  private static String getSQLSelectAll()
  {
    return " select CUSTOMERCONTAINERTYPE_ID, CUSTOMER_ID, CONTAINERTYPE_ID, SYSTEMUSER_ID, TIMESTAMP, MAXTHEORETICALWEIGHT  "
        + "from CUSTOMERCONTAINERTYPE  where CUSTOMER_ID = ?";

  }

  /**
   * Same column order as the select-all query; load skips column 1 and reads on from column 2.
   */
  private static String getSQLSelectOneRecord()
  {
    return " select CUSTOMERCONTAINERTYPE_ID, CUSTOMER_ID, CONTAINERTYPE_ID, SYSTEMUSER_ID, TIMESTAMP, MAXTHEORETICALWEIGHT  "
        + "from CUSTOMERCONTAINERTYPE  where CUSTOMERCONTAINERTYPE_ID = ? ";
  }

  private static String getSQLInsert()
  {
    // getParams(6) supplies the values list for the six columns named here.
    return " insert into CUSTOMERCONTAINERTYPE  (CUSTOMERCONTAINERTYPE_ID, CUSTOMER_ID, CONTAINERTYPE_ID, SYSTEMUSER_ID, TIMESTAMP, MAXTHEORETICALWEIGHT ) "
        + " values ( " + getParams(6) + " )";
  }

  private static String getSQLUpdate()
  {
    return " update CUSTOMERCONTAINERTYPE  set CUSTOMER_ID = ?, CONTAINERTYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, "
        + "MAXTHEORETICALWEIGHT = ?  where CUSTOMERCONTAINERTYPE_ID = ? ";
  }

  private static String getSQLDelete()
  {
    return " delete from CUSTOMERCONTAINERTYPE where CUSTOMERCONTAINERTYPE_ID = ? ";
  }
}
