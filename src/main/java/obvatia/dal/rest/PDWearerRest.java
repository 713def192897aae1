/*
 * Reads wearers and their employments for REST responses through plain JDBC on the connection
 * returned by Transaction.getConnection(), and counts a wearer's work orders that are in a fixed
 * set of status codes. Both list methods page by keyset. The caller passes the last timestamp and
 * id it saw, the query returns only rows after that pair in (timestamp, id) order, and the
 * returned PaginableList carries the next cursor and timestamp. getWearerList calls
 * getWearerEmploymentsForWearerAndCustomer once per wearer row, so each page runs one extra query
 * per wearer. The inherited Department hooks return an empty list or zero, or do nothing.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.Department;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.WearerDTO;
import obvatia.rest.gateway.dtos.WearerEmploymentDTO;
import obvatia.rest.gateway.dtos.WearerEmploymentInfoRequestDTO;
import obvatia.rest.gateway.dtos.WearerInfoRequestDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDWearerRest extends PersistenceDelegate<Department> {

  public static final String CODE_OK = "OK";

  /**
   * Ignores the criteria and returns a new empty list; all reads in this class go through the
   * query methods below.
   */
  @Override
  public ArrayList<Department> getCollection(SelectionCriteria sc) throws ServerArchipelException {

    return new ArrayList<>();
  }

  /**
   * Inserts nothing and always returns 0.
   */
  @Override
  public long create(PreparedStatement stmt, Department obj, long sysUserID) throws Exception {

    return 0;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, Department obj) throws Exception {

  }

  @Override
  public void store(PreparedStatement stmt, Department obj, long sysUserID) throws Exception {
  }

  /**
   * Returns up to paginationInfo.getNrRecords() wearers of one customer, each with its employments
   * attached, starting after the (lastTimestamp, cursor) pair. Optional filters are a wearer
   * number and, when activeOnly is set, wearers active at the current time.
   */
  public PaginableList<WearerDTO> getWearerList(PaginationRequestParamDTO paginationInfo, WearerInfoRequestDTO request) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    List<WearerDTO> wearerList = new ArrayList<>();
    long wearerID = 0;
    String timestamp = null;
    boolean hasNextPage = false;

    try {

      // The WHERE and FETCH clauses are built conditionally, so the number and order of
      // placeholders depend on the request. The binding code below must test exactly the same
      // conditions in the same order.
      String sqlStatement = "select W.WEARER_ID,\r\n" +
          "       GREATEST(NVL(W.TIMESTAMP, ?), W.TIMESTAMP),\r\n" +
          "       W.WEARERNUMBER,\r\n" +
          "       C.CUSTOMERNUMBER,\r\n" +
          "       W.FULLNAME,\r\n" +
          "       W.SEARCHNAME,\r\n" +
          "       W.FIRSTNAME,\r\n" +
          "       W.SEX,\r\n" +
          "       W.DATEACTIVE,\r\n" +
          "       W.EMBLEMNAME,\r\n" +
          "       W.CUSTOMEREMPLOYEENUMBER,\r\n" +
          "       W.DUMMYFORPOOL,\r\n" +
          "       W.DATEINACTIVE,\r\n" +
          "       W.REMARK,\r\n" +
          "       W.MYGENDER\r\n" +
          "  from WEARER W, CUSTOMER C\r\n" +
          " where W.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
          "   and (W.TIMESTAMP > ? or (W.TIMESTAMP = ? and W.WEARER_ID > ?))\r\n" +
          "   and C.CUSTOMERNUMBER = ?\r\n" +
          (request.getWearerNumber() != null ? "   and W.WEARERNUMBER = ?\r\n" : "") +
          (request.isActiveOnly() ? "   and W.DATEACTIVE <= ?\r\n   and W.DATEINACTIVE >= ?\r\n" : "")  +
          " order by W.TIMESTAMP, W.WEARER_ID asc\r\n" +
          " fetch next ? ROWS only\r\n";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;

      // Fills the NVL placeholder in the second select column, which becomes the page timestamp.
      stmt.setDate(index++, ABSDateUtils.getABSMinDate());
      // Timestamp and cursor together form the keyset: rows with a later timestamp, or the same
      // timestamp and a higher WEARER_ID, so ties on timestamp are not skipped or repeated.
      stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
      stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
      stmt.setLong(index++, paginationInfo.getCursor());
      stmt.setLong(index++, request.getCustomerNumber());

      // Bound only when the matching clause was appended; binding it unconditionally would shift
      // every later placeholder.
      if (request.getWearerNumber() != null) {
        stmt.setLong(index++, request.getWearerNumber());
      }
      
      // Active means DATEACTIVE <= now and DATEINACTIVE >= now. The two Timestamp objects are
      // created separately, so they can differ by a few milliseconds.
      if (request.isActiveOnly()) {
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      }

      // One extra row is fetched to tell whether a next page exists
      stmt.setInt(index, paginationInfo.getNrRecords() + 1);

      rs = stmt.executeQuery();

      while (wearerList.size() < paginationInfo.getNrRecords() && rs.next()) {

        index = 1;
        wearerID = rs.getLong(index++);
        // Overwritten on each row, so after the loop it holds the id and timestamp of the last
        // wearer added, which become the next page's cursor.
        timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

        WearerDTO wearerDTO = new WearerDTO();

        wearerDTO.setWearerNumber(rs.getLong(index++));
        wearerDTO.setCustomerNumber(rs.getLong(index++));
        wearerDTO.setFullName(rs.getString(index++));
        wearerDTO.setSearchName(rs.getString(index++));
        wearerDTO.setFirstName(rs.getString(index++));
        wearerDTO.setGender(rs.getString(index++));
        // DATEACTIVE and DATEINACTIVE are read through toLocalDate(), so a null in either column
        // raises inside the try and goes to the exception handler.
        wearerDTO.setDateActive(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        wearerDTO.setEmblemName(rs.getString(index++));
        wearerDTO.setCustomerEmployeeNumber(rs.getString(index++));
        // True only for the exact string "Y"; null or any other value gives false.
        wearerDTO.setDummyForPool("Y".equals(rs.getString(index++)));
        wearerDTO.setDateInactive(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        wearerDTO.setRemark(rs.getString(index++));
        wearerDTO.setMyGender(rs.getString(index));

        // Runs a separate query on the same connection for every wearer. Customer and wearer
        // numbers come from the row just read, in the order the callee's signature expects.
        wearerDTO.setWearerEmployments(getWearerEmploymentsForWearerAndCustomer(wearerDTO.getCustomerNumber(), wearerDTO.getWearerNumber()));

        wearerList.add(wearerDTO);
      }

      // True only if the query returned the extra nrRecords + 1th row.
      hasNextPage = rs.next();

    } catch (Exception e) {
      // If the handler returns instead of throwing, the method continues and returns whatever rows
      // were collected before the failure.
      ExceptionHandlerServer.handle(e);
    } finally {
      // Closes only the result set and statement; the connection from Transaction.getConnection()
      // is not closed here.
      DbUtils.close(rs, stmt);
    }

    // The cursor is 0 on the last page, for example when 7 rows come back for nrRecords 10. The
    // timestamp is still the last row's value, or null if no row was read.
    return new PaginableList<>(wearerList, hasNextPage ? wearerID : 0, timestamp);
  }

  /**
   * Returns every employment of the wearer with this number under the customer with this number,
   * unpaged and in no defined order.
   */
  public List<WearerEmploymentDTO> getWearerEmploymentsForWearerAndCustomer(long customerNumber, long wearerNumber) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    List<WearerEmploymentDTO> wearerEmploymentList = new ArrayList<>();

    try {

      // Wearer, customer, distribution point and department are inner joins, so an employment
      // lacking any of them is omitted. Locker, function, dispenser and delivery point are left
      // joins, so their columns are null when absent.
      String sqlStatement = "select C.CUSTOMERNUMBER,\r\n" +
          "       W.WEARERNUMBER,\r\n" +
          "       D.DEPARTMENTNUMBER,\r\n" +
          "       DP.DISTRIBUTIONPOINTNUMBER,\r\n" +
          "       DELP.CODE,\r\n" +
          "       L.LOCKER,\r\n" +
          "       L.BANK,\r\n" +
          "       WEMP.SEQUENCENUMBER,\r\n" +
          "       WF.CODE,\r\n" +
          "       GD.CODE,\r\n" +
          "       WEMP.CARDNUMBER,\r\n" +
          "       WEMP.DISPENSECREDIT\r\n" +
          "  from WEAREREMPLOYMENT WEMP\r\n" +
          "  left join LOCKER L\r\n" +
          "    on WEMP.LOCKER_ID = L.LOCKER_ID\r\n" +
          "  left join WEARERFUNCTION WF\r\n" +
          "    on WEMP.WEARERFUNCTION_ID = WF.WEARERFUNCTION_ID\r\n" +
          "  left join GARMENTDISPENSER GD\r\n" +
          "    on WEMP.GARMENTDISPENSER_ID = GD.GARMENTDISPENSER_ID\r\n" +
          "  left join DELIVERYPOINT DELP\r\n" +
          "    on WEMP.DELIVERYPOINT_ID = DELP.DELIVERYPOINT_ID, WEARER W, CUSTOMER C,\r\n" +
          " DISTRIBUTIONPOINT DP, DEPARTMENT D\r\n" +
          " where WEMP.WEARER_ID = W.WEARER_ID\r\n" +
          "   and W.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
          "   and WEMP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\r\n" +
          "   and DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
          "   and C.CUSTOMERNUMBER = ?\r\n" +
          "   and W.WEARERNUMBER = ?\r\n";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;

      stmt.setLong(index++, customerNumber);
      stmt.setLong(index, wearerNumber);

      rs = stmt.executeQuery();

      while (rs.next()) {

        index = 1;
        WearerEmploymentDTO wearerEmploymentDTO = new WearerEmploymentDTO();

        wearerEmploymentDTO.setCustomerNumber(rs.getLong(index++));
        wearerEmploymentDTO.setWearerNumber(rs.getLong(index++));
        wearerEmploymentDTO.setDepartmentNumber(rs.getLong(index++));
        wearerEmploymentDTO.setDistributionPointNumber(rs.getLong(index++));
        wearerEmploymentDTO.setDeliveryPoint(rs.getString(index++));
        wearerEmploymentDTO.setLocker(rs.getString(index++));
        wearerEmploymentDTO.setBank(rs.getString(index++));
        // JDBC getInt returns 0 for SQL NULL, so a missing sequence number or dispense credit
        // reads as 0. getString keeps null.
        wearerEmploymentDTO.setSequenceNumber(rs.getInt(index++));
        wearerEmploymentDTO.setWearerFunctionCode(rs.getString(index++));
        wearerEmploymentDTO.setGarmentDispenserCode(rs.getString(index++));
        wearerEmploymentDTO.setCardNumber(rs.getString(index++));
        wearerEmploymentDTO.setDispenseCredit(rs.getInt(index));

        wearerEmploymentList.add(wearerEmploymentDTO);
      }

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return wearerEmploymentList;
  }

  /**
   * True when at least one work order linked to one of this wearer's employments belongs to the
   * current session's business unit, has status type "WO" and has one of five fixed status codes.
   * The second parameter is matched against WEARER.CUSTOMER_ID, not a customer number.
   */
  public boolean hasWorkOrderAlreadyCreated(long wearerNumber, long customerId) throws ServerArchipelException, RestWebServicesException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // Evaluated before the try, so a failure reading the session is not handled by this method's
    // catch.
    long businessUnitId = (ServerSessionMgr.getCurrentSession()).getCurrentBusinessUnit().getID();

    int index = 1;
    try {
      String sqlStatement = "select count(*)\n" + "" +
        "from WORKORDER W\n" +
        "join STATUS S on W.STATUS_ID = S.STATUS_ID\n" +
        "join WEAREREMPLOYMENT WRE on W.WEAREREMPLOYMENT_LINK_ID = WRE.WEAREREMPLOYMENT_ID\n" +
        "join WEARER WR on WR.WEARER_ID = WRE.WEARER_ID\n" +
        "where WR.WEARERNUMBER = ?\n" + "and WR.CUSTOMER_ID = ?\n" + "and W.BUSINESSUNIT_ID = ?\n" +
        "and S.CODE in (?, ?, ?, ?, ?)\n" + "and S.STATUSTYPE = ?\n";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(index++, wearerNumber);
      stmt.setLong(index++, customerId);
      stmt.setLong(index++, businessUnitId);
      // Status codes are bound as strings, which must match STATUS.CODE exactly, including the
      // leading zero.
      stmt.setString(index++, "05");
      stmt.setString(index++, "10");
      stmt.setString(index++, "15");
      stmt.setString(index++, "20");
      stmt.setString(index++, "25");
      stmt.setString(index++, "WO");

      rs = stmt.executeQuery();

      // count(*) with no GROUP BY always yields exactly one row, so the result of next() is not
      // checked.
      rs.next();

      if (rs.getInt(1) > 0) {
        return true;
      } else {
        return false;
      }

    } catch (Exception e) {
      // Passes the exception message along. If the handler returns, the method reports false, the
      // same as finding no work order.
      ExceptionHandlerServer.handle(e, e.getMessage());
      return false;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Pages employments of one customer like getWearerList does for wearers, keyed on
   * (WEMP.TIMESTAMP, WEAREREMPLOYMENT_ID). Optional filters are a wearer number and a department
   * number.
   */
  public PaginableList<WearerEmploymentDTO> getWearerEmploymentList(PaginationRequestParamDTO paginationInfo, WearerEmploymentInfoRequestDTO request) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    List<WearerEmploymentDTO> wearerEmploymentList = new ArrayList<>();
    long wearerEmploymentID = 0;
    String timestamp = null;
    boolean hasNextPage = false;

    try {

      // Columns 3 onward are in the same order as in getWearerEmploymentsForWearerAndCustomer, so
      // the reading code below follows the same sequence shifted by the two cursor columns.
      String sqlStatement = "select WEMP.WEAREREMPLOYMENT_ID,\r\n" +
          "       GREATEST(NVL(WEMP.TIMESTAMP, ?), WEMP.TIMESTAMP),\r\n" +
          "       C.CUSTOMERNUMBER,\r\n" +
          "       W.WEARERNUMBER,\r\n" +
          "       D.DEPARTMENTNUMBER,\r\n" +
          "       DP.DISTRIBUTIONPOINTNUMBER,\r\n" +
          "       DELP.CODE,\r\n" +
          "       L.LOCKER,\r\n" +
          "       L.BANK,\r\n" +
          "       WEMP.SEQUENCENUMBER,\r\n" +
          "       WF.CODE,\r\n" +
          "       GD.CODE,\r\n" +
          "       WEMP.CARDNUMBER,\r\n" +
          "       WEMP.DISPENSECREDIT\r\n" +
          "  from WEAREREMPLOYMENT WEMP\r\n" +
          "  left join LOCKER L\r\n" +
          "    on WEMP.LOCKER_ID = L.LOCKER_ID\r\n" +
          "  left join WEARERFUNCTION WF\r\n" +
          "    on WEMP.WEARERFUNCTION_ID = WF.WEARERFUNCTION_ID\r\n" +
          "  left join GARMENTDISPENSER GD\r\n" +
          "    on WEMP.GARMENTDISPENSER_ID = GD.GARMENTDISPENSER_ID\t" +
          " left join DELIVERYPOINT DELP\r\n" +
          "    on WEMP.DELIVERYPOINT_ID = DELP.DELIVERYPOINT_ID, WEARER W,\r\n" +
          " CUSTOMER C, DISTRIBUTIONPOINT DP, DEPARTMENT D\r\n" +
          " where WEMP.WEARER_ID = W.WEARER_ID\r\n" +
          "   and (WEMP.TIMESTAMP > ? or (WEMP.TIMESTAMP = ? and WEMP.WEAREREMPLOYMENT_ID > ?))\r\n" +
          "   and W.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
          "   and WEMP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\r\n" +
          "   and DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
          "   and C.CUSTOMERNUMBER = ?\r\n" +
          (request.getWearerNumber() != null ? "   and W.WEARERNUMBER = ?\r\n" : "") +
          (request.getDepartmentNumber() != null ? "   and D.DEPARTMENTNUMBER = ?\r\n" : "") +
          " order by WEMP.TIMESTAMP, WEMP.WEAREREMPLOYMENT_ID asc\r\n" +
          " fetch next ? ROWS only\r\n";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;

      stmt.setDate(index++, ABSDateUtils.getABSMinDate());
      stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
      stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
      stmt.setLong(index++, paginationInfo.getCursor());
      stmt.setLong(index++, request.getCustomerNumber());

      // Wearer number and then department number must be bound in the same order their clauses
      // were appended to the SQL.
      if (request.getWearerNumber() != null) {
        stmt.setLong(index++, request.getWearerNumber());
      }

      if (request.getDepartmentNumber() != null) {
        stmt.setLong(index++, request.getDepartmentNumber());
      }

      // One extra row is fetched to tell whether a next page exists
      stmt.setInt(index, paginationInfo.getNrRecords() + 1);

      rs = stmt.executeQuery();

      while (wearerEmploymentList.size() < paginationInfo.getNrRecords() && rs.next()) {

        index = 1;
        wearerEmploymentID = rs.getLong(index++);
        timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

        WearerEmploymentDTO wearerEmploymentDTO = new WearerEmploymentDTO();
        wearerEmploymentDTO.setCustomerNumber(rs.getLong(index++));
        wearerEmploymentDTO.setWearerNumber(rs.getLong(index++));
        wearerEmploymentDTO.setDepartmentNumber(rs.getLong(index++));
        wearerEmploymentDTO.setDistributionPointNumber(rs.getLong(index++));
        wearerEmploymentDTO.setDeliveryPoint(rs.getString(index++));
        wearerEmploymentDTO.setLocker(rs.getString(index++));
        wearerEmploymentDTO.setBank(rs.getString(index++));
        wearerEmploymentDTO.setSequenceNumber(rs.getInt(index++));
        wearerEmploymentDTO.setWearerFunctionCode(rs.getString(index++));
        wearerEmploymentDTO.setGarmentDispenserCode(rs.getString(index++));
        wearerEmploymentDTO.setCardNumber(rs.getString(index++));
        wearerEmploymentDTO.setDispenseCredit(rs.getInt(index));

        wearerEmploymentList.add(wearerEmploymentDTO);
      }

      hasNextPage = rs.next();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    // The cursor is the last employment id only when another page exists, and 0 otherwise.
    return new PaginableList<>(wearerEmploymentList, hasNextPage ? wearerEmploymentID : 0, timestamp);
  }
}
