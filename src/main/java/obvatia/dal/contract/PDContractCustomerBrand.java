/*
 * Reads and writes rows of CONTRACTCUSTOMERBRAND, the table linking a contract customer to a
 * contract brand, and runs several read-only checks across contract, customer and product-list
 * tables. The inherited child-persistence base receives the insert, update and delete SQL from the
 * constructor, then calls create or store with a prepared statement whose placeholders
 * createOrStore fills in table-column order. Each read method takes its connection from
 * Transaction, binds its parameters, maps result columns by a running index, and closes the result
 * set and statement in finally. Every SQLException is routed to ExceptionHandlerServer rather than
 * being thrown directly.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomerBrand;
import obvatia.bl.contract.ContractProductBrand;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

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

/**
 * Each row is identified by CONTRACTCUSTOMER_ID alone, the same ID the ContractCustomerBrand
 * object carries, and its parent is the contract brand.
 */
@Repository
public class PDContractCustomerBrand extends PDPOChild<ContractCustomerBrand> {

  /**
   * The three statements handed to the base class must keep the placeholder order that
   * createOrStore binds; LOAD holds the single-row select keyed on the contract customer ID.
   */
  public PDContractCustomerBrand() {
    super(getSQLInsert(),
        getSQLUpdate(),
        getSQLDelete());
    LOAD = getSQLSelectOneRecord();
  }

  /**
   * Loads every link for one contract brand, joined to CONTRACTCUSTOMER so each item also carries
   * customer, period and contract data; the parent ID is the CONTRACTBRAND_ID returned by
   * getParentID.
   */
  @Override
  public ArrayList<ContractCustomerBrand> loadAll(long parentID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList<ContractCustomerBrand> al = null;
    try {
      // The customer number, name and default business unit code come from scalar subqueries, so a
      // missing match yields SQL NULL rather than dropping the row. The business unit lookup
      // matches CUSTOMER.CUSTOMER_ID against CUSTOMER_LINK_ID.
      String loadAll = "select CCB.CONTRACTCUSTOMER_ID, "
          + "       CCB.CONTRACTBRAND_ID, "
          + "\t\t\t\tCC.CUSTOMER_LINK_ID, "
          + "       (select C.CUSTOMERNUMBER "
          + "          from CUSTOMER_LINK C "
          + "         where C.CUSTOMER_LINK_ID = CC.CUSTOMER_LINK_ID), "
          + "       (select C.NAME "
          + "          from CUSTOMER_LINK C "
          + "         where C.CUSTOMER_LINK_ID = CC.CUSTOMER_LINK_ID), "
          + "       (select BU.CODE "
          + "          from CUSTOMER C "
          + "          join BUSINESSUNIT BU "
          + "            on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
          + "         where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID), "
          + "       CC.STARTDATE, "
          + "       CC.ENDDATE, "
          + "       CCB.SYSTEMUSER_ID, "
          + "       CCB.TIMESTAMP, "
          + "\t\t\t\tCC.CONTRACT_ID "
          + "  from CONTRACTCUSTOMERBRAND CCB "
          + "  join CONTRACTCUSTOMER CC "
          + "    on CC.CONTRACTCUSTOMER_ID = CCB.CONTRACTCUSTOMER_ID "
          + " where CCB.CONTRACTBRAND_ID = ? ";

      stmtLoadAll = con.prepareStatement(loadAll);
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();
      al = new ArrayList<ContractCustomerBrand>();
      // Column positions are read with a running index, so the setter order must match the select
      // list exactly: 1 link ID, 2 brand, 3 customer, 4 number, 5 name, 6 BU code, 7 start, 8 end,
      // 9 user, 10 timestamp, 11 contract.
      while (rs.next()) {
        int index = 1;
        ContractCustomerBrand contractcustomerbrand = new ContractCustomerBrand(rs.getLong(index++));
        contractcustomerbrand.setContractBrandID(rs.getLong(index++));
        contractcustomerbrand.setCustomer(new Customer(rs.getLong(index++)));
        // Under JDBC, getLong returns 0 and getString returns null when the subquery found no row.
        contractcustomerbrand.getCustomer().setNumber(rs.getLong(index++));
        contractcustomerbrand.getCustomer().setName(rs.getString(index++));
        contractcustomerbrand.getCustomer().setDefaultBU(new BusinessUnit());
        contractcustomerbrand.getCustomer().getDefaultBU().setCode(rs.getString(index++));
        contractcustomerbrand.setStartDateCustomerContract(rs.getDate(index++));
        contractcustomerbrand.setEndDateCustomerContract(rs.getDate(index++));
        contractcustomerbrand.setSystemUserID(rs.getLong(index++));
        contractcustomerbrand.setTimestamp(rs.getTimestamp(index++));
        contractcustomerbrand.setContract(new Contract(rs.getLong(index++)));
        al.add(contractcustomerbrand);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmtLoadAll);
    }
    return al;
  }

  /**
   * Refreshes only the brand ID, system user and timestamp of an object whose ID is already set;
   * customer, dates and contract are left untouched.
   */
  @Override
  public void load(ContractCustomerBrand contractcustomerbrand) throws ServerArchipelException {
    int index = 1;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = getSQLSelectOneRecord();
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, contractcustomerbrand.getID());
      index++;
      rs = stmt.executeQuery();
      // An empty result becomes an SQLException, so a missing row goes through the same handler as
      // driver errors.
      if (!rs.next()) {
        throw new SQLException("", "", 1403);
      }

      index = 1;
      contractcustomerbrand.setContractBrandID(rs.getLong(index++));
      contractcustomerbrand.setSystemUserID(rs.getLong(index++));
      contractcustomerbrand.setTimestamp(rs.getTimestamp(index++));
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Binds the four placeholders of either the insert or the update statement, depending on
   * createOperation. The ID goes first for the insert and last for the update. Create binds 1 =
   * ID, 2 = parent brand, 3 = user, 4 = now. Store binds 1 = parent brand, 2 = user, 3 = now, 4 =
   * ID.
   */
  public long createOrStore(PreparedStatement stmt, long parentID,
      ContractCustomerBrand contractcustomerbrand, long sysUserID, boolean createOperation)
      throws SQLException {
    long id = 0;
    int index = 1;
    if (createOperation) {
      stmt.setLong(index++, contractcustomerbrand.getID());
    }
    stmt.setLong(index++, parentID);
    stmt.setLong(index++, sysUserID);
    // The timestamp is taken from the server clock at write time, not from the object, so each
    // create or store stamps the row anew.
    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
    if (!createOperation) {
      stmt.setLong(index++, contractcustomerbrand.getID());
    }

    int rows = stmt.executeUpdate();
    // Only an update that matched no row is treated as an error; an insert relies on the driver to
    // report failures.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", 1403);
    }
    return id;
  }

  @Override
  public long create(PreparedStatement stmt, long parentID,
      ContractCustomerBrand contractcustomerbrand, long sysUserID) throws SQLException {
    return createOrStore(stmt, parentID, contractcustomerbrand, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, long parentID,
      ContractCustomerBrand contractcustomerbrand, long sysUserID) throws SQLException {
    createOrStore(stmt, parentID, contractcustomerbrand, sysUserID, false);
  }

  @Override
  public long getParentID(PersistentObject po) {
    ContractCustomerBrand contractcustomerbrand = (ContractCustomerBrand) po;
    return contractcustomerbrand.getContractBrandID();
  }

  @Override
  public String getErrorMessage(PersistentObject po) {
    ContractCustomerBrand contractcustomerbrand = (ContractCustomerBrand) po;
    return contractcustomerbrand.toString();
  }

  //
  // SQL statements
  //
  private static String getSQLSelectOneRecord() {
    return " select CONTRACTBRAND_ID, "
        + "       SYSTEMUSER_ID, "
        + "       TIMESTAMP "
        + "  from CONTRACTCUSTOMERBRAND "
        + " where CONTRACTCUSTOMER_ID = ? ";
  }

  private static String getSQLInsert() {
    // The column list fixes the bind order used by createOrStore when creating; getParams supplies
    // the placeholder text for the four values.
    return " insert into CONTRACTCUSTOMERBRAND "
        + " (CONTRACTCUSTOMER_ID, CONTRACTBRAND_ID, SYSTEMUSER_ID, TIMESTAMP ) "
        + " values ( " + getParams(4) + " )";
  }

  private static String getSQLUpdate() {
    return " update CONTRACTCUSTOMERBRAND "
        + " set  CONTRACTBRAND_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
        + " where CONTRACTCUSTOMER_ID = ? ";
  }

  private static String getSQLDelete() {
    return " delete from CONTRACTCUSTOMERBRAND where CONTRACTCUSTOMER_ID = ? ";
  }

  /**
   * Lists contract customers of one contract that are active today and not yet linked to any
   * brand. They are returned as unsaved ContractCustomerBrand candidates for brandID.
   */
  public ArrayList<ContractCustomerBrand> getAvailableContractCustomersForBrand(long contractID,
      long brandID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ContractCustomerBrand> al = null;
    try {
      // The period test is start inclusive and end exclusive: a contract customer whose ENDDATE
      // equals today is not offered. The not exists clause excludes a customer already linked to
      // any brand, not just to brandID.
      String loadAll = "select CC.CONTRACTCUSTOMER_ID, "
          + "\t\t\t\tCC.CUSTOMER_LINK_ID, "
          + "       (select CL.CUSTOMERNUMBER "
          + "          from CUSTOMER_LINK CL "
          + "         where CL.CUSTOMER_LINK_ID = CC.CUSTOMER_LINK_ID), "
          + "       (select CL.NAME "
          + "          from CUSTOMER_LINK CL "
          + "         where CL.CUSTOMER_LINK_ID = CC.CUSTOMER_LINK_ID), "
          + "       (select BU.CODE "
          + "          from CUSTOMER C "
          + "          join BUSINESSUNIT BU "
          + "            on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
          + "         where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID), "
          + "       CC.STARTDATE, "
          + "       CC.ENDDATE, "
          + "       CC.SYSTEMUSER_ID, "
          + "       CC.TIMESTAMP "
          + "  from CONTRACTCUSTOMER CC "
          + " where CC.CONTRACT_ID = ? "
          + "   and CC.STARTDATE <= ? "
          + "   and CC.ENDDATE > ? "
          + "   and not exists (select 1 "
          + "          \t\t\t\t\t\tfrom CONTRACTCUSTOMERBRAND CCB "
          + "         \t\t\t\t\t where CCB.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID) ";
      stmt = con.prepareStatement(loadAll);
      int index = 1;
      // Today's date is computed once and bound to both period placeholders, so the two
      // comparisons use the same day.
      Date today = Date.valueOf(LocalDate.now());
      stmt.setLong(index++, contractID);
      stmt.setDate(index++, today);
      stmt.setDate(index++, today);
      rs = stmt.executeQuery();
      al = new ArrayList<ContractCustomerBrand>();
      while (rs.next()) {
        index = 1;
        // The candidate's ID is the CONTRACTCUSTOMER_ID, matching the key the insert writes; the
        // brand and contract come from the arguments, not from the query.
        ContractCustomerBrand contractcustomerbrand =
            new ContractCustomerBrand(rs.getLong(index++));
        contractcustomerbrand.setContractBrandID(brandID);
        contractcustomerbrand.setCustomer(new Customer(rs.getLong(index++)));
        contractcustomerbrand.getCustomer().setNumber(rs.getLong(index++));
        contractcustomerbrand.getCustomer().setName(rs.getString(index++));
        contractcustomerbrand.getCustomer().setDefaultBU(new BusinessUnit());
        contractcustomerbrand.getCustomer().getDefaultBU().setCode(rs.getString(index++));
        contractcustomerbrand.setStartDateCustomerContract(rs.getDate(index++));
        contractcustomerbrand.setEndDateCustomerContract(rs.getDate(index++));
        contractcustomerbrand.setSystemUserID(rs.getLong(index++));
        contractcustomerbrand.setTimestamp(rs.getTimestamp(index++));
        contractcustomerbrand.setContract(new Contract(contractID));
        al.add(contractcustomerbrand);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Returns the contract customers already linked to brandID, with the same columns and mapping as
   * loadAll.
   */
  public ArrayList<ContractCustomerBrand> getSelectedContractCustomersForBrand(long brandID)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ContractCustomerBrand> al = null;
    try {
      String loadAll = "select CCB.CONTRACTCUSTOMER_ID, "
          + "       CCB.CONTRACTBRAND_ID, "
          + "\t\t\t\tCC.CUSTOMER_LINK_ID, "
          + "       (select CL.CUSTOMERNUMBER "
          + "          from CUSTOMER_LINK CL "
          + "         where CL.CUSTOMER_LINK_ID = CC.CUSTOMER_LINK_ID), "
          + "       (select CL.NAME "
          + "          from CUSTOMER_LINK CL "
          + "         where CL.CUSTOMER_LINK_ID = CC.CUSTOMER_LINK_ID), "
          + "       (select BU.CODE "
          + "          from CUSTOMER C "
          + "          join BUSINESSUNIT BU "
          + "            on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
          + "         where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID), "
          + "       CC.STARTDATE, "
          + "       CC.ENDDATE, "
          + "       CCB.SYSTEMUSER_ID, "
          + "       CCB.TIMESTAMP, "
          + "       CC.CONTRACT_ID \n"
          + "  from CONTRACTCUSTOMERBRAND CCB "
          + "  join CONTRACTCUSTOMER CC "
          + "    on CC.CONTRACTCUSTOMER_ID = CCB.CONTRACTCUSTOMER_ID "
          + " where CCB.CONTRACTBRAND_ID = ? ";
      stmt = con.prepareStatement(loadAll);
      stmt.setLong(1, brandID);
      rs = stmt.executeQuery();
      al = new ArrayList<ContractCustomerBrand>();
      while (rs.next()) {
        int index = 1;
        ContractCustomerBrand contractcustomerbrand =
            new ContractCustomerBrand(rs.getLong(index++));
        contractcustomerbrand.setContractBrandID(rs.getLong(index++));
        contractcustomerbrand.setCustomer(new Customer(rs.getLong(index++)));
        contractcustomerbrand.getCustomer().setNumber(rs.getLong(index++));
        contractcustomerbrand.getCustomer().setName(rs.getString(index++));
        contractcustomerbrand.getCustomer().setDefaultBU(new BusinessUnit());
        contractcustomerbrand.getCustomer().getDefaultBU().setCode(rs.getString(index++));
        contractcustomerbrand.setStartDateCustomerContract(rs.getDate(index++));
        contractcustomerbrand.setEndDateCustomerContract(rs.getDate(index++));
        contractcustomerbrand.setSystemUserID(rs.getLong(index++));
        contractcustomerbrand.setTimestamp(rs.getTimestamp(index++));
        contractcustomerbrand.setContract(new Contract(rs.getLong(index++)));
        al.add(contractcustomerbrand);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * True when at least one link row references the brand. If the statement fails and the handler
   * returns, the result stays false.
   */
  public boolean existCustomersUsingBrand(long brandID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean result = false;
    try {
      String sql = "select count(1) "
          + "  from CONTRACTCUSTOMERBRAND CCB "
          + " where CCB.CONTRACTBRAND_ID = ? ";
      stmt = con.prepareStatement(sql);
      stmt.setLong(1, brandID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getInt(1) > 0;
      }
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }

  /**
   * Looks for a product of the contract flagged BRANDLESS = 'N' whose product list belongs to the
   * customer and is still active. Products whose IDs are in contractProductIDs are ignored, and
   * the result is true if one such row exists.
   */
  public boolean checkIfCustomerProductsAreInThisBrandOrBrandLess(long customerID, long contractID,
      List<Long> contractProductIDs) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean result = false;
    try {
      // The exclusion clause is appended only for a non-empty list, because an empty IN list is
      // not valid SQL. The leading tab keeps the ROWNUM condition separated from whichever clause
      // precedes it.
      String sql = "select 1 "
          + "  from CONTRACTPRODUCTPLPC CPLPC "
          + "  join PRODUCTLISTPERCUSTOMER PLPC "
          + "    on PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID "
          + "  join CONTRACTPRODUCT CP "
          + "    on CP.CONTRACTPRODUCT_ID = CPLPC.CONTRACTPRODUCT_ID "
          + "  join CONTRACTPRODUCTMISCELLANEOUS CPM "
          + "    on CP.CONTRACTPRODUCT_ID = CPM.CONTRACTPRODUCT_ID "
          + " where CP.CONTRACT_ID = ? "
          + "   and CPM.BRANDLESS = ? "
          + "   and PLPC.CUSTOMER_ID = ? "
          + "   and PLPC.DATEINACTIVE > sysdate "
          + ((!contractProductIDs.isEmpty()) ? " and CP.CONTRACTPRODUCT_ID not in ("
              + getParams(contractProductIDs.size()) + ")" : "")
          + "\tand ROWNUM < ?";
      stmt = con.prepareStatement(sql);
      int index = 1;
      stmt.setLong(index++, contractID);
      stmt.setString(index++, "N");
      stmt.setLong(index++, customerID);
      // The IDs are bound in list order right after the customer ID, so their positions line up
      // with the placeholders added above.
      if (!contractProductIDs.isEmpty()) {
        for (Long id : contractProductIDs) {
          stmt.setLong(index++, id);
        }
      }
      // Binding 2 to ROWNUM < ? stops the query after the first match, since only existence is
      // tested.
      stmt.setInt(index++, 2);
      rs = stmt.executeQuery();
      result = rs.next();
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }

  /**
   * True when any of the given contract customers has a product list, active today or later,
   * attached to the contract product whose ID is contractProductBrand.getID(). The IN clause is
   * always emitted, so the ID list must not be empty.
   */
  public boolean checkIfCustomersHavePLPCForThisContractProduct(ContractProductBrand contractProductBrand, List<Long> contractCustomersIDs)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean result = false;
    try {
      // PRODUCTLISTPERCUSTOMER is joined on CUSTOMER_ID = CC.CUSTOMER_LINK_ID, the same customer
      // key the list queries use. Unlike the brandless check, the active-date test here is
      // inclusive.
      String sql = "select 1 "
          + "  from CONTRACTCUSTOMER CC "
          + "  join PRODUCTLISTPERCUSTOMER PLPC "
          + "    on PLPC.CUSTOMER_ID = CC.CUSTOMER_LINK_ID "
          + "  join CONTRACTPRODUCTPLPC CPPLPC "
          + "    on CPPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
          + " where PLPC.DATEINACTIVE >= sysdate "
          + "   and CPPLPC.CONTRACTPRODUCT_ID = ? "
          + " and CC.CONTRACTCUSTOMER_ID in (" + getParams(contractCustomersIDs.size())
          + ")";
      stmt = con.prepareStatement(sql);
      int index = 1;
      stmt.setLong(index++, contractProductBrand.getID());
      for (Long id : contractCustomersIDs) {
        stmt.setLong(index++, id);
      }
      rs = stmt.executeQuery();
      result = rs.next();
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }

  /**
   * Checks one exact contract customer and brand pair, unlike the update and delete statements,
   * which match the contract customer alone.
   */
  public boolean existsContractCustomerBrand(long contractCustomerID, long contractBrandID)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean result = false;
    try {
      String sql = " select count(1)\n"
          + "  from CONTRACTCUSTOMERBRAND CCB\n"
          + " where CCB.CONTRACTCUSTOMER_ID = ?\n"
          + "   and CCB.CONTRACTBRAND_ID = ?\n";
      stmt = con.prepareStatement(sql);
      stmt.setLong(1, contractCustomerID);
      stmt.setLong(2, contractBrandID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getInt(1) > 0;
      }
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }
}
