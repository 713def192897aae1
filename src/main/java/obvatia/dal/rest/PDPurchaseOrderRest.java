/*
 * Reads and updates purchase order data for the REST gateway with plain JDBC on the connection
 * from Transaction.getConnection(), which no method here closes; each method closes only its own
 * ResultSet and PreparedStatement in finally. The two list methods page through headers and lines
 * by keyset on TIMESTAMP and id, restricted to business units of the session user's group, and
 * return a PaginableList carrying the cursor for the next call. The confirmation methods share one
 * rule: purchase order lines whose CONFIRMEDDATE equals the ABS max date count as unconfirmed. The
 * work order lookup and the work order line update therefore find rows only before
 * updatePurchaseOrderLinesForConfirmation replaces that date. The work order update reads the
 * expected dates that the line update writes, so it runs after it.
 */
package obvatia.dal.rest;

import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PurchaseOrderDTO;
import obvatia.rest.gateway.dtos.PurchaseOrderLineDTO;
import obvatia.rest.gateway.dtos.PurchaseOrderRequestDTO;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import static obvatia.util.ABSDateUtils.compareSQLDates;
import static obvatia.util.ABSDateUtils.fromLocalDateToLong;
import static obvatia.util.ABSDateUtils.fromLongToDate;
import static obvatia.util.ABSDateUtils.getABSMaxDate;
import static obvatia.util.ABSDateUtils.getABSMinDate;

/**
 * getSession() and appServerCache are not declared here and come from the PersistenceDelegate
 * superclass; they supply the user, language, locale and cached lookups.
 */
@Repository
public class PDPurchaseOrderRest extends PersistenceDelegate<PurchaseOrderHeader> {
  @Override
  public ArrayList<PurchaseOrderHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    return new ArrayList<>();
  }

  @Override
  public long create(PreparedStatement stmt, PurchaseOrderHeader obj, long sysUserID) throws Exception {
    return 0;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, PurchaseOrderHeader obj) throws Exception {

  }

  @Override
  public void store(PreparedStatement stmt, PurchaseOrderHeader obj, long sysUserID) throws Exception {

  }

  /**
   * Returns one page of purchase order headers visible to the session user's group, ordered by
   * TIMESTAMP then id, with optional filters on order number, approval date, business unit code
   * and supplier number. paginationInfo supplies the last timestamp and id of the previous page.
   * The result carries the id and timestamp text of the last row read, with id 0 when no further
   * page exists; the timestamp stays null on an empty page.
   */
  public PaginableList<PurchaseOrderDTO> getPurchaseOrdersList(PaginationRequestParamDTO paginationInfo, PurchaseOrderRequestDTO request) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<PurchaseOrderDTO> purchaseOrderDTOs = new ArrayList<>();
    // id and timestamp track the last row mapped so far and become the cursor for the next page.
    long id = 0L;
    String timestamp = null;
    boolean hasNextPage = false;

    // Left joins keep headers that lack a business unit, supplier, stockroom, plant or status row,
    // with null columns in their place. The keyset condition picks rows strictly after the cursor:
    // a later TIMESTAMP, or the same TIMESTAMP with a larger id. This matches the order by, so
    // ties on TIMESTAMP are split by id. Each optional filter is appended only when its request
    // field is set, and the binds below follow this same order, so the two must change together.
    // The approval filter keeps dates after the requested date and before the ABS max date.
    String sqlStatement =
      "select POH.PURCHASEORDERHEADER_ID,\r\n"
        + "       GREATEST(NVL(POH.TIMESTAMP, ?), POH.TIMESTAMP),\r\n"
        + "       BU.CODE,\r\n"
        + "       POH.PURCHASEORDERNUMBER,\r\n"
        + "       1,\r\n"
        + "       S.SUPPLIERNUMBER,\r\n"
        + "       S.NAME,\r\n"
        + "       SR.STOCKROOM_ID,\r\n"
        + "       SR.CODE,\r\n"
        + "       SR.NAME,\r\n"
        + "       (select SRS.BUYERCODE\r\n"
        + "          from STOCKROOMSUPPLIER SRS\r\n"
        + "         where SRS.STOCKROOM_ID = SR.STOCKROOM_ID\r\n"
        + "           and SRS.SUPPLIER_ID = S.SUPPLIER_ID),\r\n"
        + "       A.STREET,\r\n"
        + "       A.CITY,\r\n"
        + "       A.ZIPCODE,\r\n"
        + "       A2.STREET,\r\n"
        + "       A2.CITY,\r\n"
        + "       A2.ZIPCODE,\r\n"
        + "       POH.ORDERDATE,\r\n"
        + "       POH.REQUESTEDDATE,\r\n"
        + "       ST.CODE,\r\n"
        + "       (select STD.DESCRIPTION\r\n"
        + "          from STATUS_DESC STD\r\n"
        + "         where STD.STATUS_ID = ST.STATUS_ID\r\n"
        + "           and STD.LANGUAGE_ID = ?),\r\n"
        + "       POH.APPROVALDATE,\r\n"
        + "       POH.APPROVALUSER_ID,\r\n"
        + "       POH.CONFIRMEDDATE,\r\n"
        + "       POH.CONFIRMEDUSER_ID,\r\n"
        + "       POH.CANCELDATE,\r\n"
        + "       POH.CANCELUSER_ID,\r\n"
        + "       POH.FIRSTRECEIVINGDATE,\r\n"
        + "       POH.LASTRECEIVINGDATE,\r\n"
        + "       POH.ORIGIN,\r\n"
        + "       POH.PURCHASEORDERTYPE,\r\n"
        + "       POH.REMARK,\r\n"
        + "       (select C.CODE from CURRENCY C where C.CURRENCY_ID = POH.CURRENCY_ID)\r\n"
        + "  from PURCHASEORDERHEADER POH\r\n"
        + "  left join BUSINESSUNIT BU\r\n"
        + "    on POH.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\r\n"
        + "  left join SUPPLIER S\r\n"
        + "    on POH.SUPPLIER_ID = S.SUPPLIER_ID\r\n"
        + "  left join STOCKROOM SR\r\n"
        + "    on POH.STOCKROOM_ID = SR.STOCKROOM_ID\r\n"
        + "  left join ADDRESS A\r\n"
        + "    on SR.DELIVERYADDRESS_ID = A.ADDRESS_ID\r\n"
        + "  left join PLANT P\r\n"
        + "    on BU.PLANT_ID = P.PLANT_ID\r\n"
        + "  left join ADDRESS A2\r\n"
        + "    on P.ADDRESS_ID = A2.ADDRESS_ID\r\n"
        + "  left join STATUS ST\r\n"
        + "    on POH.STATUS_ID = ST.STATUS_ID\r\n"
        + " where (POH.TIMESTAMP > ? or\r\n"
        + "       (POH.TIMESTAMP = ? and POH.PURCHASEORDERHEADER_ID > ?))\r\n"
        + "		and POH.BUSINESSUNIT_ID in\r\n"
        + "       (select BUUG.BUSINESSUNIT_ID\r\n"
        + "          from BUSINESSUNITSPERUSERGROUP BUUG\r\n"
        + "         where BUUG.USERGROUP_ID = ?)\r\n"
        + (request.getPurchaseOrderNumber() != null ?
            "   and POH.PURCHASEORDERNUMBER = ?\r\n" :
            "")
        + (request.getApprovalDate() != null ?
            "   and POH.APPROVALDATE > ?\r\n"
              + " 	and POH.APPROVALDATE < ?\r\n" :
            "")
        + (request.getBusinessUnitCode() != null ?
            "   and BU.CODE = ?\r\n" :
            "")
        + (request.getSupplierNumber() != null ?
            "   and S.SUPPLIERNUMBER = ?\r\n" :
            "")
        + " order by POH.TIMESTAMP, POH.PURCHASEORDERHEADER_ID\r\n"
        + " fetch next ? ROWS only\r\n";

    try {
      int index = 1;
      stmt = con.prepareStatement(sqlStatement);

      // Bind order follows the placeholders: the ABS min date for the NVL in the second column,
      // the session language for the status description, the cursor timestamp twice and the cursor
      // id, then the user group.
      stmt.setDate(index++, getABSMinDate());
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
      stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
      stmt.setLong(index++, paginationInfo.getCursor());
      stmt.setLong(index++, getSession().getSysUserProfile().getUserGroup().getID());

      // Optional filters are bound only when present, matching the conditional SQL; with only a
      // supplier number set, that number takes position 7 and the row limit takes position 8.
      if (request.getPurchaseOrderNumber() != null) {
        stmt.setLong(index++, request.getPurchaseOrderNumber());
      }
      if (request.getApprovalDate() != null) {
        stmt.setDate(index++, fromLongToDate(request.getApprovalDate()));
        stmt.setDate(index++, getABSMaxDate());
      }
      if (request.getBusinessUnitCode() != null) {
        stmt.setString(index++, request.getBusinessUnitCode());
      }
      if (request.getSupplierNumber() != null) {
        stmt.setLong(index++, request.getSupplierNumber());
      }

      // one extra row is fetched to find out whether a next page exists
      stmt.setInt(index, paginationInfo.getNrRecords() + 1);

      rs = stmt.executeQuery();
      // Stops after nrRecords rows even though up to nrRecords + 1 are fetched, leaving the extra
      // row for the check after the loop. Columns are read by position through index, so the
      // select list order and these reads must stay aligned.
      while (purchaseOrderDTOs.size() < paginationInfo.getNrRecords() && rs.next()) {
        index = 1;
        id = rs.getLong(index++);
        // The timestamp is kept as LocalDateTime text so it can serve as the next page's cursor.
        timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
        PurchaseOrderDTO purchaseOrderDTO = new PurchaseOrderDTO();
        purchaseOrderDTO.setBusinessUnitCode(rs.getString(index++));
        purchaseOrderDTO.setPurchaseOrderNumber(rs.getLong(index++));
        // The select returns the literal 1 in this column, so every DTO gets priority 1.
        purchaseOrderDTO.setOrderPriority(rs.getLong(index++));
        purchaseOrderDTO.setSupplierNumber(rs.getLong(index++));
        purchaseOrderDTO.setSupplierName(rs.getString(index++));

        // without a stockroom the plant address is used as delivery address
        long stockRoomID = rs.getLong(index++);
        // Columns 9 to 14 hold the stockroom code, name, buyer code and the stockroom delivery
        // address; columns 15 to 17 hold the plant address. getLong returns 0 for the SQL NULL a
        // missing stockroom produces through the left join, so that case takes the plant branch.
        if (stockRoomID > 0) {
          purchaseOrderDTO.setStockroomCode(rs.getString(index++));
          purchaseOrderDTO.setStockroomDescription(rs.getString(index++));
          purchaseOrderDTO.setBuyerCode(rs.getString(index++));
          purchaseOrderDTO.setDeliveryStreet(rs.getString(index++));
          purchaseOrderDTO.setDeliveryCity(rs.getString(index++));
          purchaseOrderDTO.setDeliveryZipcode(rs.getString(index++));
          // Skips the plant address in columns 15 to 17, so the next read starts at the order date
          // in column 18.
          index += 3;
        } else {
          // Skips columns 9 to 14 to reach the plant address; both branches leave index at 18.
          index += 6;
          purchaseOrderDTO.setDeliveryStreet(rs.getString(index++));
          purchaseOrderDTO.setDeliveryCity(rs.getString(index++));
          purchaseOrderDTO.setDeliveryZipcode(rs.getString(index++));
        }

        // Columns 18 to 21 hold the order date, requested date, status code and status description
        // in the session language; the dates are converted to longs.
        purchaseOrderDTO.setOrderDate(fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        purchaseOrderDTO.setRequestedDate(fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        purchaseOrderDTO.setStatusCode(rs.getString(index++));
        purchaseOrderDTO.setStatusDescription(rs.getString(index++));

        // Approval, confirmation and cancellation each have a date followed by a user id column. A
        // date counts as set only when it is not NULL and not the ABS max date. In that case the
        // user id is read and turned into a name through the cache; otherwise index++ skips the
        // user column so later positions stay right. wasNull must follow getDate directly, because
        // it reports on the last column read.
        Date date = rs.getDate(index++);
        if (!rs.wasNull() && compareSQLDates(getABSMaxDate(), date) != 0) {
          purchaseOrderDTO.setApprovalDate(fromLocalDateToLong(date.toLocalDate()));
          purchaseOrderDTO.setApprovalUserName(appServerCache.getSysUserName(rs.getLong(index++)));
        } else {
          index++;
        }
        // Confirmation pair in columns 24 and 25, handled by the same rule as approval.
        date = rs.getDate(index++);
        if (!rs.wasNull() && compareSQLDates(getABSMaxDate(), date) != 0) {
          purchaseOrderDTO.setConfirmedDate(fromLocalDateToLong(date.toLocalDate()));
          purchaseOrderDTO.setConfirmedUserName(appServerCache.getSysUserName(rs.getLong(index++)));
        } else {
          index++;
        }
        // Cancellation pair in columns 26 and 27.
        date = rs.getDate(index++);
        if (!rs.wasNull() && compareSQLDates(getABSMaxDate(), date) != 0) {
          purchaseOrderDTO.setCancelledDate(fromLocalDateToLong(date.toLocalDate()));
          purchaseOrderDTO.setCancelledUserName(appServerCache.getSysUserName(rs.getLong(index++)));
        } else {
          index++;
        }
        // The receiving dates in columns 28 and 29 have no user column, so nothing is skipped when
        // they are unset.
        date = rs.getDate(index++);
        if (!rs.wasNull() && compareSQLDates(getABSMaxDate(), date) != 0) {
          purchaseOrderDTO.setFirstReceivingDate(fromLocalDateToLong(date.toLocalDate()));
        }
        date = rs.getDate(index++);
        if (!rs.wasNull() && compareSQLDates(getABSMaxDate(), date) != 0) {
          purchaseOrderDTO.setLastReceivingDate(fromLocalDateToLong(date.toLocalDate()));
        }

        // The last four columns are 30 to 33; the final read leaves index unchanged because
        // nothing follows.
        purchaseOrderDTO.setOrigin(rs.getInt(index++));
        purchaseOrderDTO.setPurchaseOrderType(rs.getInt(index++));
        purchaseOrderDTO.setRemark(rs.getString(index++));
        purchaseOrderDTO.setCurrencyCode(rs.getString(index));

        purchaseOrderDTOs.add(purchaseOrderDTO);
      }
      // Reads the row beyond the page. With nrRecords 20 and 21 rows returned, the loop stops at
      // 20 and this finds the 21st, so hasNextPage is true and the 20th row's id becomes the
      // cursor.
      hasNextPage = rs.next();
    } catch (SQLException ex) {
      // SQL errors go to the handler; if it returns normally, the rows mapped so far are still
      // returned.
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // A cursor id of 0 tells the caller there is no next page.
    return new PaginableList<>(purchaseOrderDTOs, hasNextPage ? id : 0L, timestamp);
  }

  /**
   * Returns one page of lines for the purchase order with the given number in the business unit
   * with the given code, limited to the session user's group. It uses the same keyset paging as
   * getPurchaseOrdersList, on line TIMESTAMP and id.
   */
  public PaginableList<PurchaseOrderLineDTO> getPurchaseOrderLinesList(PaginationRequestParamDTO paginationInfo, final Long purchaseOrderNumber, String businessUnitCode)
    throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<PurchaseOrderLineDTO> purchaseOrderLineDTOs = new ArrayList<>();
    long id = 0L;
    String timestamp = null;
    boolean hasNextPage = false;

    // The joins in the where clause are inner joins, so lines whose product or size definition row
    // is missing are dropped. Both description subqueries use the session language, which is why
    // the language is bound twice below.
    String sqlStatement =
      "select POL.PURCHASEORDERLINE_ID,\r\n"
        + "       GREATEST(NVL(POL.TIMESTAMP, ?), POL.TIMESTAMP),\r\n"
        + "       P.CODE,\r\n"
        + "       (select PD.DESCRIPTION\r\n"
        + "          from PRODUCT_DESC PD\r\n"
        + "         where PD.PRODUCT_ID = P.PRODUCT_ID\r\n"
        + "           and PD.LANGUAGE_ID = ?),\r\n"
        + "       POL.SUPPLIERPRODUCTCODE,\r\n"
        + "       SD.CODE,\r\n"
        + "       (select SDD.DESCRIPTION\r\n"
        + "          from SIZEDEFINITION_DESC SDD\r\n"
        + "         where SDD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n"
        + "           and SDD.LANGUAGE_ID = ?),\r\n"
        + "       POL.SUPPLIERSIZECODE,\r\n"
        + "       POL.QUANTITYORDERED,\r\n"
        + "       POL.QUANTITYRECEIVED,\r\n"
        + "       POL.QUANTITYCANCELLED,\r\n"
        + "       POL.QUANTITYCONFIRMED,\r\n"
        + "       POL.PURCHASEPRICE,\r\n"
        + "       POL.UNIQUEITEM,\r\n"
        + "       POL.REMARK\r\n"
        + "  from PURCHASEORDERLINE   POL,\r\n"
        + "       PURCHASEORDERHEADER POH,\r\n"
        + "       PRODUCT             P,\r\n"
        + "       SIZEDEFINITION      SD,\r\n"
        + "       BUSINESSUNIT        BU\r\n"
        + " where (POL.TIMESTAMP > ? or\r\n"
        + "       (POL.TIMESTAMP = ? and POL.PURCHASEORDERLINE_ID > ?))\r\n"
        + "   and POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID\r\n"
        + "   and POL.PRODUCT_LINK_ID = P.PRODUCT_ID\r\n"
        + "   and POL.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID\r\n"
        + "   and POH.BUSINESSUNIT_ID in\r\n"
        + "       (select BUUG.BUSINESSUNIT_ID\r\n"
        + "          from BUSINESSUNITSPERUSERGROUP BUUG\r\n"
        + "         where BUUG.USERGROUP_ID = ?)\r\n"
        + "   and POH.PURCHASEORDERNUMBER = ?\r\n"
        + "		and POH.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\r\n"
        + "   and BU.CODE = ?\r\n"
        + " order by POL.TIMESTAMP, POL.PURCHASEORDERLINE_ID\r\n"
        + " fetch next ? ROWS only\r\n";

    try {
      int index = 1;
      stmt = con.prepareStatement(sqlStatement);

      // Bind order: the min date, the language twice, the cursor timestamp twice, the cursor id,
      // the user group, the order number, the business unit code, then nrRecords + 1 so that one
      // extra row reveals a next page.
      stmt.setDate(index++, getABSMinDate());
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
      stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
      stmt.setLong(index++, paginationInfo.getCursor());
      stmt.setLong(index++, getSession().getSysUserProfile().getUserGroup().getID());
      stmt.setLong(index++, purchaseOrderNumber);
      stmt.setString(index++, businessUnitCode);
      stmt.setInt(index, paginationInfo.getNrRecords() + 1);

      rs = stmt.executeQuery();
      // Same page-filling loop as for headers; here the columns map one to one, with no skipped
      // positions.
      while (purchaseOrderLineDTOs.size() < paginationInfo.getNrRecords() && rs.next()) {
        index = 1;
        id = rs.getLong(index++);
        timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
        PurchaseOrderLineDTO purchaseOrderLineDTO = new PurchaseOrderLineDTO();
        purchaseOrderLineDTO.setProductCode(rs.getString(index++));
        purchaseOrderLineDTO.setProductDescription(rs.getString(index++));
        purchaseOrderLineDTO.setSupplierProductCode(rs.getString(index++));
        purchaseOrderLineDTO.setSizeCode(rs.getString(index++));
        purchaseOrderLineDTO.setSizeDescription(rs.getString(index++));
        purchaseOrderLineDTO.setSupplierSizeCode(rs.getString(index++));
        purchaseOrderLineDTO.setQuantityOrdered(rs.getInt(index++));
        purchaseOrderLineDTO.setQuantityReceived(rs.getInt(index++));
        purchaseOrderLineDTO.setQuantityCancelled(rs.getInt(index++));
        purchaseOrderLineDTO.setQuantityConfirmed(rs.getInt(index++));
        purchaseOrderLineDTO.setPurchasePrice(rs.getFloat(index++));
        // Only the exact string Y gives true; NULL or any other value gives false.
        purchaseOrderLineDTO.setUniqueItem("Y".equals(rs.getString(index++)));
        purchaseOrderLineDTO.setRemark(rs.getString(index));

        purchaseOrderLineDTOs.add(purchaseOrderLineDTO);
      }
      hasNextPage = rs.next();
    } catch (SQLException ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return new PaginableList<>(purchaseOrderLineDTOs, hasNextPage ? id : 0L, timestamp);
  }

  /**
   * Loads only the id and status of the header with this number in this business unit, or returns
   * null when none matches. The inner join with STATUS also drops a header whose status row is
   * missing, and only the first row is read if several match.
   */
  public PurchaseOrderHeader getPurchaseOrderByNumberAndBusinessUnit(long purchaseOrderNumber, long businessUnitID)
    throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
        "select T.PURCHASEORDERHEADER_ID, S.STATUS_ID, S.STATUSTYPE, S.CODE\r\n" +
          "  from PURCHASEORDERHEADER T, STATUS S\r\n" +
          " where T.PURCHASEORDERNUMBER = ?\r\n" +
          "   and T.BUSINESSUNIT_ID = ?\r\n" +
          "   and T.STATUS_ID = S.STATUS_ID\r\n";

      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, purchaseOrderNumber);
      stmt.setLong(index, businessUnitID);
      rs = stmt.executeQuery();
      if (!rs.next()) {
        return null;
      }
      index = 1;
      PurchaseOrderHeader purchaseOrderHeader = new PurchaseOrderHeader();
      purchaseOrderHeader.setID(rs.getLong(index++));
      purchaseOrderHeader.setStatus(new Status(rs.getLong(index++)));
      purchaseOrderHeader.getStatus().setStatusType(rs.getString(index++));
      purchaseOrderHeader.getStatus().setCode(rs.getString(index));
      return purchaseOrderHeader;
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Collects the distinct ids of work orders that have at least one open line tied to an
   * unconfirmed line of this purchase order.
   */
  public List<Long> getWorkOrdersIDForPurchaseOrder(long purchaseOrderHeaderID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement = null;
    ResultSet rs = null;
    List<Long> workOrderIDs = new ArrayList<>();

    try {
      // A work order line counts as open while ordered exceeds filled plus cancelled: 10 ordered,
      // 6 filled and 2 cancelled is open, while 10, 8 and 2 is not. Purchase order lines count as
      // unconfirmed while CONFIRMEDDATE equals the ABS max date, the value the header listing
      // treats as unset.
      sqlStatement =
        "select distinct WOL.WORKORDER_ID\r\n" +
          "  from WORKORDERLINE WOL\r\n" +
          " where WOL.PURCHASEORDERLINE_ID in\r\n" +
          "       (select POL.PURCHASEORDERLINE_ID\r\n" +
          "          from PURCHASEORDERLINE POL\r\n" +
          "         where POL.PURCHASEORDERHEADER_ID = ?\r\n" +
          "           and POL.CONFIRMEDDATE = ?)\r\n" +
          "   and WOL.QUANTITYORDERED > WOL.QUANTITYFILLED + WOL.QUANTITYCANCELLED\r\n";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, purchaseOrderHeaderID);
      stmt.setDate(idx, getABSMaxDate());
      rs = stmt.executeQuery();
      while (rs.next()) {
        workOrderIDs.add(rs.getLong(1));
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // The list is empty when nothing matches, or when the handler returns normally after an SQL
    // error.
    return workOrderIDs;
  }

  /**
   * Sets the expected date of open work order lines tied to still unconfirmed lines of the order
   * to confirmedDate, stamping the session user and the current time. It must run before
   * updatePurchaseOrderLinesForConfirmation, whose new CONFIRMEDDATE would leave this subquery
   * with nothing to match.
   */
  public void updateWorkOrderLinesForPurchaseOrderConfirmation(long purchaseOrderHeaderID, Date confirmedDate) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    long sysUserID = getSession().getSysUserProfile().getID();
    try {
      String sqlStatement =
        "update WORKORDERLINE WOL\r\n" +
          "   set WOL.EXPECTEDDATE = ?, WOL.SYSTEMUSER_ID = ?, WOL.TIMESTAMP = ?\r\n" +
          " where WOL.PURCHASEORDERLINE_ID in\r\n" +
          "       (select POL.PURCHASEORDERLINE_ID\r\n" +
          "          from PURCHASEORDERLINE POL\r\n" +
          "         where POL.PURCHASEORDERHEADER_ID = ?\r\n" +
          "           and POL.CONFIRMEDDATE = ?)\r\n" +
          "   and WOL.QUANTITYORDERED > WOL.QUANTITYFILLED + WOL.QUANTITYCANCELLED\r\n";

      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setDate(index++, confirmedDate);
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(index++, purchaseOrderHeaderID);
      stmt.setDate(index, getABSMaxDate());
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Sets each listed work order's expected complete date to the latest expected date among its
   * lines, ignoring lines whose date is the ABS max date, and stamps the user and time. Run it
   * after the work order lines are updated so their new dates are counted. Work orders in either
   * of the two WO statuses looked up by codes 30 and 40 are left untouched.
   */
  public void updateWorkOrdersForPurchaseOrderConfirmation(List<Long> workOrderIDs) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    long sysUserID = getSession().getSysUserProfile().getID();
    try {
      String sqlStatement =
        "update WORKORDER WO\r\n" +
          "   set WO.EXPECTEDCOMPLETEDATE =\r\n" +
          "       (select max(WOL.EXPECTEDDATE)\r\n" +
          "          from WORKORDERLINE WOL\r\n" +
          "         where WOL.EXPECTEDDATE <> ?\r\n" +
          "           and WOL.WORKORDER_ID = WO.WORKORDER_ID),\r\n" +
          "       WO.SYSTEMUSER_ID        = ?,\r\n" +
          "       WO.TIMESTAMP            = ?\r\n" +
          " where " + PersistenceDelegate.prepareConditionsForSqlInSplitted("WO.WORKORDER_ID", workOrderIDs, workOrderIDs.size()) +
          "   and WO.STATUS_ID not in (?, ?)\r\n";

      stmt = con.prepareStatement(sqlStatement);
      int index = 1;

      // Placeholder order: the max date for the subquery, the user, the time, then the two
      // excluded status ids.
      stmt.setDate(index++, getABSMaxDate());
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(index++, appServerCache.getStatusID("WO", "30", getSession().getLocale()));
      stmt.setLong(index, appServerCache.getStatusID("WO", "40", getSession().getLocale()));
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Confirms every still unconfirmed line of the order. CONFIRMEDDATE becomes confirmedDate and
   * QUANTITYCONFIRMED becomes ordered minus cancelled, so 10 ordered and 3 cancelled gives 7. The
   * session user is stored as both confirmation user and system user, and one timestamp is used
   * for all rows. Lines already confirmed keep their values because of the max date condition.
   */
  public void updatePurchaseOrderLinesForConfirmation(long purchaseOrderHeaderID, Date confirmedDate) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    long sysUserID = getSession().getSysUserProfile().getID();
    Timestamp timeStamp = new Timestamp(System.currentTimeMillis());

    try {

      String sqlStatement =
        "update PURCHASEORDERLINE POL\r\n" +
          "   set POL.CONFIRMEDDATE       = ?,\r\n" +
          "       POL.QUANTITYCONFIRMED   = POL.QUANTITYORDERED - POL.QUANTITYCANCELLED,\r\n" +
          "       POL.CONFIRMATIONUSER_ID = ?,\r\n" +
          "       POL.SYSTEMUSER_ID       = ?,\r\n" +
          "       POL.TIMESTAMP           = ?\r\n" +
          " where POL.PURCHASEORDERHEADER_ID = ?\r\n" +
          "   and POL.CONFIRMEDDATE = ?\r\n";

      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setDate(index++, confirmedDate);
      stmt.setLong(index++, sysUserID);
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, timeStamp);
      stmt.setLong(index++, purchaseOrderHeaderID);
      stmt.setDate(index, getABSMaxDate());
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Sets the header's status to the PO status with code 25, records its confirmed date and user,
   * and stamps the user and time. A remark that ABSStringUtils.isEmpty reports as empty leaves the
   * stored remark unchanged, because neither its column nor its bind is added.
   */
  public void updatePurchaseOrderHeaderForConfirmation(long purchaseOrderHeaderID, Date confirmedDate, String remark)
    throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      long statusConfirmedID = appServerCache.getStatusID("PO", "25", getSession().getLocale());
      String sqlStatement =
        "update PURCHASEORDERHEADER POH\r\n" +
          "   set POH.STATUS_ID        = ?,\r\n" +
          "       POH.CONFIRMEDDATE    = ?,\r\n" +
          "       POH.CONFIRMEDUSER_ID = ?,\r\n" +
          (!ABSStringUtils.isEmpty(remark) ?
            "       POH.REMARK           = ?,\r\n" :
            "") +
          "       POH.SYSTEMUSER_ID    = ?,\r\n" +
          "       POH.TIMESTAMP        = ?\r\n" +
          " where POH.PURCHASEORDERHEADER_ID = ?\r\n";
      stmt = con.prepareStatement(sqlStatement);

      int index = 1;
      stmt.setLong(index++, statusConfirmedID);
      stmt.setDate(index++, confirmedDate);
      stmt.setLong(index++, getSession().getSysUserProfile().getID());
      // Mirrors the conditional SQL so placeholder positions stay aligned: with a remark the
      // header id is bound at position 7, without one at position 6.
      if (!ABSStringUtils.isEmpty(remark)) {
        stmt.setString(index++, remark);
      }
      stmt.setLong(index++, getSession().getSysUserProfile().getID());
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(index, purchaseOrderHeaderID);
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

}
