/*
 * Reads customer setup data for REST responses: distribution points, standard deliveries, product
 * lists per distribution point with their norm stock amounts, standard delivery lines with day
 * amounts and instructions, rental quantity and on-site inventory adjustments, and temporary
 * delivery stops. Each public reader builds an SQL statement, binds its placeholders in text order
 * and maps result columns by position into gateway DTOs, so a select list and its mapper's indexes
 * must change together. Six readers page by keyset: rows are ordered by timestamp then ID, kept
 * only when they come after the caller's last timestamp and cursor, and fetched one row beyond the
 * page size to detect a further page. Every query takes its connection from
 * Transaction.getConnection(), and nested helpers run more queries on it while an outer result set
 * is still open; each finally passes only the result set and statement to DbUtils.close.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDRentalQuantityAdjustment;
import obvatia.dal.delivery.PDOnSiteInventoryAdjustment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.CPLStandardDeliveryTypeDTO;
import obvatia.rest.gateway.dtos.ConsumptionPointDeliveryTypeDTO;
import obvatia.rest.gateway.dtos.DistributionInfoRequestDTO;
import obvatia.rest.gateway.dtos.DistributionInfoResponseDTO;
import obvatia.rest.gateway.dtos.NormStockAmountDTO;
import obvatia.rest.gateway.dtos.OnSiteInventoryAdjustmentRequestDTO;
import obvatia.rest.gateway.dtos.OnSiteInventoryAdjustmentResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductListPerDistributionPointTypeDTO;
import obvatia.rest.gateway.dtos.RentalQtyAdjustmentRequestDTO;
import obvatia.rest.gateway.dtos.RentalQtyAdjustmentResponseDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryAmountDetailsTypeDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryAmountTypeDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineDeliveryStopResponseDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineInstructionTypeAllDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineTypeDTO;
import obvatia.rest.gateway.dtos.UniqueProductListPerDistributionPointTypeDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for DistributionPoint whose working methods are read-only REST readers
 * returning DTOs rather than domain objects; the two adjustment delegates held below add computed
 * quantities to the rows of the adjustment pages.
 */
@Repository
public class PDDistributionPointRest extends PersistenceDelegate<DistributionPoint> {
    /**
     * Called once per row in getOnSiteInventoryAdjustment with the row's
     * product-list-per-distribution-point ID and inventory date, to fill the on-site inventory of
     * that row.
     */
    private PDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    /**
     * Called once per row in getRentalQtyAdjustment with the row's
     * product-list-per-distribution-point ID and adjustment date, to fill the circulating
     * inventory of that row.
     */
    private PDRentalQuantityAdjustment pdRentalQuantityAdjustment;

    @Override
    public ArrayList<DistributionPoint> getCollection(SelectionCriteria selection) throws ServerArchipelException {
        return null;
    }

    @Override
    public long create(PreparedStatement stmt, DistributionPoint object, long loggedInUserId) throws Exception {
        return 0;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, DistributionPoint object) throws Exception {

    }

    @Override
    public void store(PreparedStatement stmt, DistributionPoint object, long loggedInUserId) throws Exception {

    }

    /**
     * Returns one page of distribution points for the verified customer, optionally narrowed to
     * active records, one department number and one distribution point number. The cursor in the
     * result is the last row's DISTRIBUTIONPOINT_ID only when a further page exists, otherwise 0;
     * the timestamp is the last row's CHANGEDTIMESTAMP as LocalDateTime text, or null when the
     * page is empty.
     */
    public PaginableList<DistributionInfoResponseDTO> getDistributionPointList(PaginationRequestParamDTO paginationInfo, DistributionInfoRequestDTO request) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<DistributionInfoResponseDTO> distributionPointList = new ArrayList<>();

        // These hold the ID and timestamp of the most recently read row; after the loop they
        // describe the page's last row, which is what the next request must send back as cursor
        // and last timestamp.
        long distributionPointID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
            // Optional filters are spliced in only when their request value is set: a department
            // or distribution point number that is null or not above zero adds no condition, so
            // departmentNumber 0 returns every department. The keyset condition and the order by
            // use the same pair, timestamp then ID, so a row sharing the previous page's last
            // timestamp is still returned when its ID is larger.
            String sqlStatement = "select DIP.DISTRIBUTIONPOINT_ID,\r\n" +
                    "       GREATEST(NVL(DIP.TIMESTAMP, ?), DIP.TIMESTAMP) as CHANGEDTIMESTAMP,\r\n" +
                    "       DIP.DISTRIBUTIONPOINTNUMBER,\r\n" +
                    "       DIP.DESCRIPTION,\r\n" +
                    "       DEP.DEPARTMENTNUMBER,\r\n" +
                    "       CC.CODE,\r\n" +
                    "       DELIVP.CODE,\r\n" +
                    "       DIP.ACTIVE,\r\n" +
                    "       DIP.PROOFOFVISITBARCODE,\r\n" +
                    "       DIP.PACKREMARKENDDATE,\r\n" +
                    "       DIP.DELIVERREMARKENDDATE,\r\n" +
                    "       DIP.REMARKONPACKINGNOTE,\r\n" +
                    "       DIP.REMARKONDELIVERYNOTE,\r\n" +
                    "       DIP.LEGACYDISTRIBUTIONPOINTNUMBER,\r\n" +
                    "       DIP.DRIVERINSTRUCTION  from DISTRIBUTIONPOINT DIP\r\n" +
                    "  join DEPARTMENT DEP\r\n" +
                    "    on DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\r\n" +
                    "  left outer join COSTCENTER CC\r\n" +
                    "    on CC.COSTCENTER_ID = DIP.COSTCENTER_ID\r\n" +
                    "  left outer join DELIVERYPOINT DELIVP\r\n" +
                    "    on DELIVP.DELIVERYPOINT_ID = DIP.DELIVERYPOINT_ID\r\n" +
                    " where DEP.CUSTOMER_ID = ?\r\n" +
                    (request.isOnlyActive() ? "   and DEP.ACTIVE = ?\r\n" +
                            "   and DIP.ACTIVE = ?\r\n" : "") +
                    (request.getDepartmentNumber() != null && request.getDepartmentNumber() > 0 ? "   and DEP.DEPARTMENTNUMBER = ?\r\n" : "") +
                    (request.getDistributionPointNumber() != null && request.getDistributionPointNumber() > 0 ? "   and DIP.DISTRIBUTIONPOINTNUMBER = ?\r\n" : "") +
                    "   and (DIP.TIMESTAMP > ? or (DIP.TIMESTAMP = ? and DIP.DISTRIBUTIONPOINT_ID > ?))\r\n" +
                    " order by DIP.TIMESTAMP, DIP.DISTRIBUTIONPOINT_ID\r\n" +
                    " fetch next ? ROWS only\r\n";
            stmt = con.prepareStatement(sqlStatement);

            // Placeholders are bound in the order they appear in the text. Each optional binding
            // below repeats the exact test that added its clause, so changing one test without the
            // other shifts every later index and binds values to the wrong conditions.
            int index = 1;
            // This first placeholder is the NVL fallback inside GREATEST. The where clause
            // compares DIP.TIMESTAMP, and a null timestamp fails those comparisons, so every
            // returned row has a non-null timestamp and CHANGEDTIMESTAMP equals DIP.TIMESTAMP for
            // it.
            stmt.setDate(index++, ABSDateUtils.getABSMinDate());
            // The query filters on the verified customer's internal ID, while the customer number
            // in each response is copied from the request by the mapper.
            stmt.setLong(index++, request.getVerifiedCustomer().getID());
            if (request.isOnlyActive()) {
                // Inside this branch isOnlyActive() is true, so both the department and the
                // distribution point ACTIVE placeholders receive Y; when the flag is false neither
                // clause nor binding exists and inactive records are included.
                stmt.setString(index++, request.isOnlyActive() ? "Y" : "N");
                stmt.setString(index++, request.isOnlyActive() ? "Y" : "N");
            }
            if (request.getDepartmentNumber() != null && request.getDepartmentNumber() > 0) {
                stmt.setLong(index++, request.getDepartmentNumber());
            }
            if (request.getDistributionPointNumber() != null && request.getDistributionPointNumber() > 0) {
                stmt.setLong(index++, request.getDistributionPointNumber());
            }
            // The last timestamp is bound twice, once for the strictly-later test and once for the
            // equal-timestamp tie test; the cursor then skips IDs up to and including the previous
            // page's last ID within that timestamp.
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            // Asks for one row beyond the page size. Example: nrRecords 50 fetches at most 51
            // rows; the loop maps 50 and the 51st row only signals that another page exists.
            stmt.setInt(index, paginationInfo.getNrRecords() + 1);
            rs = stmt.executeQuery();
            // Size is tested before rs.next(), so once the page is full the loop stops without
            // advancing and the extra row is left for the next-page check below; with the operands
            // reversed that row would be consumed and the signal lost.
            while (distributionPointList.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                distributionPointID = rs.getLong(index++);
                // Column 2 is CHANGEDTIMESTAMP; after these two reads index is 3, and the mapper
                // reads the 13 remaining columns in select-list order from there.
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
                DistributionInfoResponseDTO response = mapRSToDistributionInfoDTO(rs, index, request);
                distributionPointList.add(response);
            }
            // Be sure if there is more data to be retrieved or not.
            hasNextPage = rs.next();
        } catch (Exception e) {
            // If the handler returns instead of throwing, control reaches the return below with
            // whatever rows were mapped before the failure.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are handed to DbUtils.close; the connection
            // obtained from Transaction is not passed here.
            DbUtils.close(rs, stmt);
        }
        // Example: 51 rows fetched for a page of 50 give 50 items and the 50th row's ID as cursor;
        // 30 rows give 30 items and cursor 0, though the timestamp still holds the 30th row's
        // value.
        return new PaginableList<>(distributionPointList, hasNextPage ? distributionPointID : 0, timestamp);
    }

    /**
     * Copies columns from the given index, 3 in the only caller, into a response whose error code
     * is set to OK; the customer number comes from the request, not the result set. ACTIVE becomes
     * true only for the text Y, so N or null both map to false, and the two remark end dates are
     * converted from SQL dates to the long form of ABSDateUtils.
     */
    private DistributionInfoResponseDTO mapRSToDistributionInfoDTO(ResultSet rs, int index, DistributionInfoRequestDTO request) throws SQLException {
        DistributionInfoResponseDTO response = new DistributionInfoResponseDTO();

        response.setErrorCode("OK");
        response.setCustomerNumber(request.getCustomerNumber());
        response.setDistributionPointNumber(rs.getLong(index++));
        response.setDistributionPointDescription(rs.getString(index++));
        response.setDepartmentNumber(rs.getLong(index++));
        response.setCostCenterCode(rs.getString(index++));
        response.setDeliveryPointCode(rs.getString(index++));
        response.setActive("Y".equals(rs.getString(index++)));
        response.setProofOfVisitBarcode(rs.getString(index++));
        response.setPackRemarkEndDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        response.setDeliverRemarkEndDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        response.setRemarkOnPackingNote(rs.getString(index++));
        response.setRemarkOnDeliveryNote(rs.getString(index++));
        response.setLegacyDistributionPointNumber(rs.getString(index++));
        response.setDriverInstruction(rs.getString(index));

        return response;
    }

    /**
     * Builds the standard delivery page query for one customer number. Unlike the distribution
     * point query, TIMESTAMP is column 1 and the ID column 2, and the caller reads them in that
     * order. Filtering on C.CUSTOMERNUMBER means a delivery whose left-joined chain to a customer
     * is missing never matches, because a null customer number fails the equality.
     */
    private static String getStandardDeliverySqlStatement() {
        return "select SD.TIMESTAMP,\r\n" +
                "       SD.STANDARDDELIVERY_ID,\r\n" +
                "       C.CUSTOMERNUMBER,\r\n" +
                "       D.DEPARTMENTNUMBER,\r\n" +
                "       DP.DISTRIBUTIONPOINTNUMBER,\r\n" +
                "       SD.LASTPACKINGDATE,\r\n" +
                "       TA.CODE,\r\n" +
                "       PD.CODE,\r\n" +
                "       SD.DELIVERSTERILE,\r\n" +
                "       SD.NUMBEROFTRANSPORTARTICLES,\r\n" +
                "       SD.TRUCKLOADPOSITION,\r\n" +
                "       SD.CLEANRETURN,\r\n" +
                "       SD.GENERATEZEROLINES,\r\n" +
                "       SD.CORRECTSHORTAGES,\r\n" +
                "       SD.CORRECTOVERDELIVERIES,\r\n" +
                "       W.CODE\r\n" +
                "  from STANDARDDELIVERY SD\r\n" +
                "  left join DISTRIBUTIONPOINT DP\r\n" +
                "    on SD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\r\n" +
                "  left join DEPARTMENT D\r\n" +
                "    on DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
                "  left join CUSTOMER C\r\n" +
                "    on D.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
                "  left join TRANSPORTARTICLE TA\r\n" +
                "    on SD.TRANSPORTARTICLE_ID = TA.TRANSPORTARTICLE_ID\r\n" +
                "  left join PLANTDEPARTMENT PD\r\n" +
                "    on SD.PLANTDEPARTMENT_ID = PD.PLANTDEPARTMENT_ID\r\n" +
                "  left join WEIGHINGCATEGORY W\r\n" +
                "    on SD.WEIGHINGCATEGORY_ID = W.WEIGHINGCATEGORY_ID\r\n" +
                " where C.CUSTOMERNUMBER = ?\r\n" +
                "   and (SD.TIMESTAMP > ? or\r\n" +
                "       (SD.TIMESTAMP = ? and SD.STANDARDDELIVERY_ID > ?))\r\n" +
                " order by SD.TIMESTAMP, SD.STANDARDDELIVERY_ID\r\n" +
                " fetch next ? ROWS only";
    }

    /**
     * Maps columns from the given index, 3 in the only caller, into a delivery DTO with a nested
     * customer, department and distribution point key. Each yes/no column becomes true only for
     * the text Y, so null reads as false.
     */
    private CPLStandardDeliveryTypeDTO mapRSToStandardDeliveryInfoDTO(ResultSet rs, int index) throws SQLException {
        CPLStandardDeliveryTypeDTO standardDelivery = new CPLStandardDeliveryTypeDTO();

        standardDelivery.setConsumptionPointDelivery(new ConsumptionPointDeliveryTypeDTO());
        standardDelivery.getConsumptionPointDelivery().setCustomerNumber(rs.getLong(index++));
        standardDelivery.getConsumptionPointDelivery().setDepartmentNumber(rs.getLong(index++));
        standardDelivery.getConsumptionPointDelivery().setDistributionPointNumber(rs.getLong(index++));
        java.sql.Date lastPackingDate = rs.getDate(index++);
        // wasNull refers to the getDate just before it, so it must stay directly after that read;
        // a null last packing date stays null in the DTO instead of being converted.
        standardDelivery.setLastPackingDate(rs.wasNull() ? null : Long.valueOf(ABSDateUtils.fromLocalDateToLong(lastPackingDate.toLocalDate())));
        standardDelivery.setTransportArticleCode(rs.getString(index++));
        standardDelivery.setPlantDepartmentCode(rs.getString(index++));
        standardDelivery.setDeliverSterile("Y".equals(rs.getString(index++)));
        // getShort returns 0 for a SQL null, so a missing count and a count of zero arrive in the
        // DTO as the same value.
        standardDelivery.setNumberOfTransportArticles(rs.getShort(index++));
        standardDelivery.setTruckLoadPosition(rs.getString(index++));
        standardDelivery.setCleanReturn("Y".equals(rs.getString(index++)));
        standardDelivery.setGenerateZeroLines("Y".equals(rs.getString(index++)));
        standardDelivery.setCorrectShortages("Y".equals(rs.getString(index++)));
        standardDelivery.setCorrectOverDeliveries("Y".equals(rs.getString(index++)));
        standardDelivery.setSpecificWeighingCategoryCode(rs.getString(index));
        // The weighing category is left-joined, so its code is null when the delivery has none;
        // the boolean flag is derived from that code and is true exactly when a code exists.
        standardDelivery.setSpecificWeighingCategory(standardDelivery.getSpecificWeighingCategoryCode() != null);

        return standardDelivery;
    }

    /**
     * Returns one page of standard deliveries for a customer number with the same
     * page-size-plus-one fetch as getDistributionPointList; the cursor is the last
     * STANDARDDELIVERY_ID when more rows remain, otherwise 0.
     */
    public PaginableList<CPLStandardDeliveryTypeDTO> getStandardDeliveryByCustomerNumber(long customerNumber, PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<CPLStandardDeliveryTypeDTO> standardDeliveryList = new ArrayList<>();

        long standardDeliveryID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
            String sqlStatement = PDDistributionPointRest.getStandardDeliverySqlStatement();
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, customerNumber);
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            stmt.setInt(index, paginationInfo.getNrRecords() + 1);
            rs = stmt.executeQuery();
            while (standardDeliveryList.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                // Timestamp is read before ID to match this query's select list; index then stands
                // at 3 and the mapper reads the remaining fourteen of the sixteen columns.
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
                standardDeliveryID = rs.getLong(index++);
                CPLStandardDeliveryTypeDTO standardDelivery = mapRSToStandardDeliveryInfoDTO(rs, index);
                standardDeliveryList.add(standardDelivery);
            }
            // Be sure if there is more data to be retrieved or not.
            hasNextPage = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return new PaginableList<>(standardDeliveryList, hasNextPage ? standardDeliveryID : 0, timestamp);
    }

    /**
     * Resolves a customer, department and distribution point number triple to a
     * DISTRIBUTIONPOINT_ID, returning the first matching row's ID or -1 when nothing matches. If
     * the handler returns after an exception, the final return also yields -1.
     */
    private long getCPLDistributionPointID(ConsumptionPointDeliveryTypeDTO consumptionPointDelivery) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select DP.DISTRIBUTIONPOINT_ID\r\n" +
                    "  from DISTRIBUTIONPOINT DP\r\n" +
                    "  left join DEPARTMENT D\r\n" +
                    "    on DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
                    "  left join CUSTOMER C\r\n" +
                    "    on D.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
                    " where C.CUSTOMERNUMBER = ?\r\n" +
                    "   and D.DEPARTMENTNUMBER = ?\r\n" +
                    "   and DP.DISTRIBUTIONPOINTNUMBER = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, consumptionPointDelivery.getCustomerNumber());
            stmt.setLong(index++, consumptionPointDelivery.getDepartmentNumber());
            stmt.setLong(index, consumptionPointDelivery.getDistributionPointNumber());

            rs = stmt.executeQuery();

            // The ID is read before the finally block closes the result set, so the value returned
            // from inside the try is already a plain long.
            return rs.next() ? rs.getLong(1) : -1;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

    /**
     * Query for one distribution point's product list page: timestamp is column 1,
     * PRODUCTLISTPERDISTRIBPOINT_ID column 2, and six descriptive columns follow. Product, size
     * and finishing method are left-joined, so their codes can come back null.
     */
    private String getProductListPerDistributionPointSQLStatement() {
        return "select PLPDP.TIMESTAMP,\r\n" +
                "       PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID,\r\n" +
                "       P.CODE,\r\n" +
                "       SD.CODE,\r\n" +
                "       FM.CODE,\r\n" +
                "       PLPDP.COUNTSEQUENCE,\r\n" +
                "       PLPDP.ORDERINGMETHOD,\r\n" +
                "       PLPDP.HOLIDAYUSAGEFACTOR\r\n" +
                "  from PRODUCTLISTPERDISTRIBPOINT PLPDP\r\n" +
                "  left join PRODUCT P\r\n" +
                "    on PLPDP.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                "  left join SIZEDEFINITION SD\r\n" +
                "    on SD.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID\r\n" +
                "  left join FINISHINGMETHOD FM\r\n" +
                "    on FM.FINISHINGMETHOD_ID = PLPDP.FINISHINGMETHOD_ID\r\n" +
                " where PLPDP.DISTRIBUTIONPOINT_ID = ?\r\n" +
                "   and (PLPDP.TIMESTAMP > ? or\r\n" +
                "       (PLPDP.TIMESTAMP = ? and PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID > ?))\r\n" +
                " order by PLPDP.TIMESTAMP, PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                " fetch next ? ROWS only";
    }

    /**
     * Maps columns from the given index, 3 from the caller, and then runs a separate query for the
     * row's norm stock amounts, so each mapped row costs one more statement on the same connection
     * while the page's result set is still open.
     */
    private ProductListPerDistributionPointTypeDTO mapRSToProductListPerDistributionPointInfoDTO(ResultSet rs, int index, long productListPerDistributionPointID) throws SQLException, ServerArchipelException {
        ProductListPerDistributionPointTypeDTO productListPerDistributionPoint = new ProductListPerDistributionPointTypeDTO();

        productListPerDistributionPoint.setUniqueProductListPerDistributionPoint(new UniqueProductListPerDistributionPointTypeDTO());
        productListPerDistributionPoint.getUniqueProductListPerDistributionPoint().setProductCode(rs.getString(index++));
        productListPerDistributionPoint.getUniqueProductListPerDistributionPoint().setSizeDefinitionCode(rs.getString(index++));
        productListPerDistributionPoint.getUniqueProductListPerDistributionPoint().setFinishingMethodCode(rs.getString(index++));
        productListPerDistributionPoint.setCountSequence(rs.getInt(index++));
        productListPerDistributionPoint.setOrderingMethod(rs.getInt(index++));
        productListPerDistributionPoint.setHolydayUsageFactor(rs.getInt(index));
        productListPerDistributionPoint.setNormStockAmount(getListNormStockAmount(productListPerDistributionPointID));

        return productListPerDistributionPoint;
    }

    /**
     * Returns a page of product list entries for the distribution point named by the input key.
     * The key is first resolved to an internal ID, and when nothing matches, -1 is bound as that
     * ID. Customer, department and distribution point numbers in each result are copied from the
     * input key rather than read from the database.
     */
    public PaginableList<ProductListPerDistributionPointTypeDTO> getProductListPerDistributionPoint(ConsumptionPointDeliveryTypeDTO consumptionPointDelivery, PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<ProductListPerDistributionPointTypeDTO> productListPerDistributionPointList = new ArrayList<>();

        long productListPerDistributionPointID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
            String sqlStatement = getProductListPerDistributionPointSQLStatement();
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            // getCPLDistributionPointID runs its own query on the same connection and finishes
            // before this page query is executed.
            stmt.setLong(index++, getCPLDistributionPointID(consumptionPointDelivery));
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            stmt.setInt(index, paginationInfo.getNrRecords() + 1);
            rs = stmt.executeQuery();
            // Same loop shape as the other paged readers: the size test comes first so the row
            // after a full page stays unread for the next-page check.
            while (productListPerDistributionPointList.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
                // The ID serves twice: as the page cursor once the loop ends, and as the key for
                // the nested norm stock query of this row.
                productListPerDistributionPointID = rs.getLong(index++);
                ProductListPerDistributionPointTypeDTO productListPerDistributionPoint = mapRSToProductListPerDistributionPointInfoDTO(rs, index, productListPerDistributionPointID);
                productListPerDistributionPoint.getUniqueProductListPerDistributionPoint().setCustomerNumber(consumptionPointDelivery.getCustomerNumber());
                productListPerDistributionPoint.getUniqueProductListPerDistributionPoint().setDepartmentNumber(consumptionPointDelivery.getDepartmentNumber());
                productListPerDistributionPoint.getUniqueProductListPerDistributionPoint().setDistributionPointNumber(consumptionPointDelivery.getDistributionPointNumber());
                productListPerDistributionPointList.add(productListPerDistributionPoint);
            }
            // Be sure if there is more data to be retrieved or not.
            hasNextPage = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return new PaginableList<>(productListPerDistributionPointList, hasNextPage ? productListPerDistributionPointID : 0, timestamp);
    }

    /**
     * Collects every day and amount row of one product list entry, in whatever order the database
     * returns them since the query has no order by; an entry without rows yields an empty list.
     */
    private List<NormStockAmountDTO> getListNormStockAmount(long productListPerDistributionPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<NormStockAmountDTO> normStockAmountList = new ArrayList<>();

        try {
            String sqlStatement = "select NSA.DAY_ID, NSA.AMOUNT\r\n" +
                    "  from NORMSTOCKAMOUNT NSA\r\n" +
                    " where NSA.PRODUCTLISTPERDISTRIBPOINT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productListPerDistributionPointID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                NormStockAmountDTO normStockAmount = new NormStockAmountDTO();
                normStockAmount.setDayNumber(rs.getInt(1));
                normStockAmount.setAmount(rs.getInt(2));
                normStockAmountList.add(normStockAmount);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return normStockAmountList;
    }

    /**
     * Looks up a single standard delivery line by its full business key: customer, department and
     * distribution point numbers, product, size and finishing method codes, delivery scheme code,
     * active date and optional season. Returns the mapped first row, or null when no row matches.
     */
    public StandardDeliveryLineTypeDTO getStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        StandardDeliveryLineTypeDTO result = null;

        try {
            String sqlStatement = getStandardDeliveryLineSQLStatement(false);
            // A line with a season filters on that season's code and adds a placeholder; a line
            // without one matches only rows whose season code is null, which includes lines with
            // no season at all because SEASON is left-joined.
            sqlStatement += standardDeliveryLine.getSeason() != null ? "and SS.CODE = ?" : "and SS.CODE is null";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getCustomer().getNumber());
            stmt.setLong(index++, standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getNumber());
            stmt.setLong(index++, standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDistributionPointNumber());
            stmt.setString(index++, standardDeliveryLine.getProductListPerDistrPoint().getProduct().getCode());
            stmt.setString(index++, standardDeliveryLine.getProductListPerDistrPoint().getSizeDefinition().getCode());
            stmt.setString(index++, standardDeliveryLine.getProductListPerDistrPoint().getFinishingMethod().getCode());
            stmt.setString(index++, standardDeliveryLine.getDeliveryScheme().getCode());
            // Index stays at 8 here and advances only when the season placeholder exists, so the
            // season code always binds as the ninth and last parameter.
            stmt.setDate(index, standardDeliveryLine.getDateActive());
            if (standardDeliveryLine.getSeason() != null) {
                index++;
                stmt.setString(index, standardDeliveryLine.getSeason().getCode());
            }

            rs = stmt.executeQuery();

            // Only the first matching row is mapped; any further rows with the same key are
            // ignored.
            return rs.next() ? mapResultSetToStandardDeliveryLineType(rs, standardDeliveryLine) : result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Builds the shared line query in two shapes. With isSDLI false it selects ten line columns
     * for mapResultSetToStandardDeliveryLineType; with true it selects item number, quantity and
     * instructions, joins the amount details table and adds a day filter as a ninth placeholder.
     * Both shapes end with their last condition, so callers append the season condition afterwards
     * and bind its code last.
     */
    private static String getStandardDeliveryLineSQLStatement(boolean isSDLI) {
        return "select " +
                // if is StandardDeliveryLineInstruction type
                (isSDLI ? "\t\t\t SDAD.ITEMNUMBER,\r\n" +
                        "       SDAD.QUANTITY,\r\n" +
                        "       SDAD.INSTRUCTIONS\r\n" :
                        "       SDL.DATEINACTIVE,\r\n" +
                                "       SDL.LOCATION,\r\n" +
                                "       SDL.REMARKFORPACKINGINSTRUCTIONS,\r\n" +
                                "       SDL.FIXEDRENTQUANTITY,\r\n" +
                                "       SDL.QTYFREEOFCHARGE,\r\n" +
                                "       SDL.FREEQTYFREQUENCY,\r\n" +
                                "       SDL.AVERAGEBASEDSTANDARD,\r\n" +
                                "       SDL.RENEWAL,\r\n" +
                                "       SDL.RENEWALSTARTDATE,\r\n" +
                                "       SDL.RENEWALENDDATE\r\n") + // in case is not a StandardDeliveryLineInstruction type
                "  from STANDARDDELIVERYLINE SDL\r\n" +
                "  left join PRODUCTLISTPERDISTRIBPOINT PLPD\r\n" +
                "    on PLPD.PRODUCTLISTPERDISTRIBPOINT_ID =\r\n" +
                "       SDL.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                "  left join DISTRIBUTIONPOINT DP\r\n" +
                "    on DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID\r\n" +
                "  left join DEPARTMENT D\r\n" +
                "    on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\r\n" +
                "  left join CUSTOMER C\r\n" +
                "    on C.CUSTOMER_ID = D.CUSTOMER_ID\r\n" +
                "  left join PRODUCT P\r\n" +
                "    on P.PRODUCT_ID = PLPD.PRODUCT_ID\r\n" +
                "  left join SIZEDEFINITION S\r\n" +
                "    on S.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID\r\n" +
                "  left join FINISHINGMETHOD FM\r\n" +
                "    on FM.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID\r\n" +
                "  left join DELIVERYSCHEME DS\r\n" +
                "    on DS.DELIVERYSCHEME_ID = SDL.DELIVERYSCHEME_ID\r\n" +
                "  left join SEASON SS\r\n" +
                "    on SS.SEASON_ID = SDL.SEASON_ID\r\n" +
                // If is StandardDeliveryLineInstruction type
                (isSDLI ? "left join STANDARDDELIVERYAMNTDETAILS SDAD\r\n" +
                        "    on SDAD.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID\r\n" : "") +
                " where C.CUSTOMERNUMBER = ?\r\n" +
                "   and D.DEPARTMENTNUMBER = ?\r\n" +
                "   and DP.DISTRIBUTIONPOINTNUMBER = ?\r\n" +
                "   and P.CODE = ?\r\n" +
                "   and S.CODE = ?\r\n" +
                "   and FM.CODE = ?\r\n" +
                "   and DS.CODE = ?\r\n" +
                "   and SDL.DATEACTIVE = ?\r\n" +
                (isSDLI ? "and SDAD.DAY_ID = ?" : "");
    }

    /**
     * Takes the DTO's key fields from the domain line passed in, not from the result set, and
     * reads only the ten non-key columns starting at position 1. Amounts are then loaded by the
     * domain line's ID, so the response is consistent only when that ID belongs to the line the
     * query matched.
     */
    private StandardDeliveryLineTypeDTO mapResultSetToStandardDeliveryLineType(ResultSet rs, StandardDeliveryLine standardDeliveryLine) throws ServerArchipelException, SQLException {
        int index = 1;
        StandardDeliveryLineTypeDTO sdl = new StandardDeliveryLineTypeDTO();
        sdl.setUniqueProductListPerDistributionPoint(new UniqueProductListPerDistributionPointTypeDTO());
        sdl.getUniqueProductListPerDistributionPoint().setCustomerNumber(standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getCustomer().getNumber());
        sdl.getUniqueProductListPerDistributionPoint().setDepartmentNumber(standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getNumber());
        sdl.getUniqueProductListPerDistributionPoint().setDistributionPointNumber(standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDistributionPointNumber());
        sdl.getUniqueProductListPerDistributionPoint().setProductCode(standardDeliveryLine.getProductListPerDistrPoint().getProduct().getCode());
        sdl.getUniqueProductListPerDistributionPoint().setSizeDefinitionCode(standardDeliveryLine.getProductListPerDistrPoint().getSizeDefinition().getCode());
        sdl.getUniqueProductListPerDistributionPoint().setFinishingMethodCode(standardDeliveryLine.getProductListPerDistrPoint().getFinishingMethod().getCode());
        sdl.setDeliverySchemeCode(standardDeliveryLine.getDeliveryScheme().getCode());
        // The active date comes from the domain line as a SQL date and goes through the same
        // ABSDateUtils conversion as the dates read from the result set.
        sdl.setDateActive(ABSDateUtils.fromLocalDateToLong(standardDeliveryLine.getDateActive().toLocalDate()));
        sdl.setSeasonCode(standardDeliveryLine.getSeason() != null ? standardDeliveryLine.getSeason().getCode() : null);
        sdl.setDateInactive(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        sdl.setLocation(rs.getString(index++));
        sdl.setRemarkForPackingInstructions(rs.getString(index++));
        sdl.setFixedRentQuantity(rs.getInt(index++));
        sdl.setQtyFreeOfCharge(rs.getInt(index++));
        sdl.setFreeQtyFrequency(rs.getInt(index++));
        sdl.setAverageBasedStandard("Y".equals(rs.getString(index++)));
        sdl.setRenewal("Y".equals(rs.getString(index++)));
        java.sql.Date renewalStartDate = rs.getDate(index++);
        // wasNull applies to the getDate just before it, so a null renewal start or end date
        // becomes a null Long while a set date is converted.
        sdl.setRenewalStartDate(rs.wasNull() ? null : Long.valueOf(ABSDateUtils.fromLocalDateToLong(renewalStartDate.toLocalDate())));
        java.sql.Date renewalEndDate = rs.getDate(index);
        sdl.setRenewalEndDate(rs.wasNull() ? null : Long.valueOf(ABSDateUtils.fromLocalDateToLong(renewalEndDate.toLocalDate())));
        sdl.setStandardDeliveryAmount(getStandardDeliveryAmount(standardDeliveryLine.getID()));

        return sdl;
    }

    /**
     * Loads the per-day amounts of one standard delivery line, each with that day's instruction
     * details; the result is empty when the line has no amount rows.
     */
    private List<StandardDeliveryAmountTypeDTO> getStandardDeliveryAmount(long standardDeliveryLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<StandardDeliveryAmountTypeDTO> list = new ArrayList<>();

        try {
            String sqlStatement = "select SDA.DAY_ID, SDA.AMOUNT\r\n" +
                    "  from STANDARDDELIVERYAMOUNT SDA\r\n" +
                    " where SDA.STANDARDDELIVERYLINE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, standardDeliveryLineID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                StandardDeliveryAmountTypeDTO sda = new StandardDeliveryAmountTypeDTO();
                sda.setDayNumber(rs.getInt(1));
                // Amounts here are read as long, while norm stock amounts in
                // getListNormStockAmount are read as int.
                sda.setAmount(rs.getLong(2));
                // Details are queried by line ID and day, so each day entry receives its own
                // instruction list, and the query runs once per day row.
                sda.setInstructions(getStandardDeliveryAmountDetails(standardDeliveryLineID, rs.getInt(1)));
                list.add(sda);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return list;
    }

    /**
     * Returns the amount details (item, quantity, instructions) of one standard delivery line for
     * one day number, or an empty list.
     */
    private List<StandardDeliveryAmountDetailsTypeDTO> getStandardDeliveryAmountDetails(long standardDeliveryLineID, int dayNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<StandardDeliveryAmountDetailsTypeDTO> list = new ArrayList<>();

        try {
            String sqlStatement = "select SDAD.ITEMNUMBER, SDAD.QUANTITY, SDAD.INSTRUCTIONS\r\n" +
                    "  from STANDARDDELIVERYAMNTDETAILS SDAD\r\n" +
                    " where SDAD.STANDARDDELIVERYLINE_ID = ?\r\n" +
                    "   and SDAD.DAY_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, standardDeliveryLineID);
            stmt.setInt(2, dayNumber);

            rs = stmt.executeQuery();
            // Rows come back in database order since the query has no order by; item number,
            // quantity and instructions map straight across by position.
            while (rs.next()) {
                StandardDeliveryAmountDetailsTypeDTO sdad = new StandardDeliveryAmountDetailsTypeDTO();
                sdad.setItemNumber(rs.getInt(1));
                sdad.setQuantity(rs.getInt(2));
                sdad.setInstructions(rs.getString(3));
                list.add(sdad);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return list;
    }

    /**
     * Returns the instruction details of one standard delivery line for one day number. The key
     * fields and the day are echoed from the arguments, and the instruction list holds one entry
     * per matching details row. A null dayNumber fails when unboxed for binding, which happens
     * inside the try, so it reaches the handler.
     */
    public StandardDeliveryLineInstructionTypeAllDTO getStandardDeliveryLineInstruction(StandardDeliveryLine standardDeliveryLine, Integer dayNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        StandardDeliveryLineInstructionTypeAllDTO result = null;

        try {
            String sqlStatement = getStandardDeliveryLineSQLStatement(true);
            sqlStatement += standardDeliveryLine.getSeason() != null ? "and SS.CODE = ?" : "and SS.CODE is null";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getCustomer().getNumber());
            stmt.setLong(index++, standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getNumber());
            stmt.setLong(index++, standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDistributionPointNumber());
            stmt.setString(index++, standardDeliveryLine.getProductListPerDistrPoint().getProduct().getCode());
            stmt.setString(index++, standardDeliveryLine.getProductListPerDistrPoint().getSizeDefinition().getCode());
            stmt.setString(index++, standardDeliveryLine.getProductListPerDistrPoint().getFinishingMethod().getCode());
            stmt.setString(index++, standardDeliveryLine.getDeliveryScheme().getCode());
            stmt.setDate(index++, standardDeliveryLine.getDateActive());
            // The day number binds as the ninth parameter, matching the day filter that ends the
            // SDLI query shape; the season code, when present, follows as the tenth.
            stmt.setInt(index, dayNumber);
            if (standardDeliveryLine.getSeason() != null) {
                index++;
                stmt.setString(index, standardDeliveryLine.getSeason().getCode());
            }

            rs = stmt.executeQuery();

            // The result is created after the query runs whether or not any row matched, so a key
            // with no details still gets a response, with an empty instruction list.
            result = new StandardDeliveryLineInstructionTypeAllDTO();
            result.setUniqueProductListPerDistributionPoint(new UniqueProductListPerDistributionPointTypeDTO());
            result.getUniqueProductListPerDistributionPoint().setCustomerNumber(standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getCustomer().getNumber());
            result.getUniqueProductListPerDistributionPoint().setDepartmentNumber(standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getNumber());
            result.getUniqueProductListPerDistributionPoint().setDistributionPointNumber(standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDistributionPointNumber());
            result.getUniqueProductListPerDistributionPoint().setProductCode(standardDeliveryLine.getProductListPerDistrPoint().getProduct().getCode());
            result.getUniqueProductListPerDistributionPoint().setSizeDefinitionCode(standardDeliveryLine.getProductListPerDistrPoint().getSizeDefinition().getCode());
            result.getUniqueProductListPerDistributionPoint().setFinishingMethodCode(standardDeliveryLine.getProductListPerDistrPoint().getFinishingMethod().getCode());
            result.setDeliverySchemeCode(standardDeliveryLine.getDeliveryScheme().getCode());
            result.setDateActive(ABSDateUtils.fromLocalDateToLong(standardDeliveryLine.getDateActive().toLocalDate()));
            result.setSeasonCode(standardDeliveryLine.getSeason() != null ? standardDeliveryLine.getSeason().getCode() : null);
            result.setDayNumber(dayNumber);
            List<StandardDeliveryAmountDetailsTypeDTO> instructions = new ArrayList<>();
            // The details table is left-joined but also filtered on its DAY_ID, so only lines that
            // have a details row for this day produce rows here.
            while (rs.next()) {
                index = 1;
                StandardDeliveryAmountDetailsTypeDTO instruction = new StandardDeliveryAmountDetailsTypeDTO();
                instruction.setItemNumber(rs.getInt(index++));
                instruction.setQuantity(rs.getInt(index++));
                instruction.setInstructions(rs.getString(index));
                instructions.add(instruction);
            }
            result.setInstructions(instructions);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns a page of rental quantity adjustments for one product list entry, identified by the
     * key of the first element of the request's adjustment list; later elements are not read. An
     * empty list makes get(0) throw inside the try, which ends in the rethrow below.
     */
    public PaginableList<RentalQtyAdjustmentResponseDTO> getRentalQtyAdjustment(PaginationRequestParamDTO paginationInfo, RentalQtyAdjustmentRequestDTO request) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<RentalQtyAdjustmentResponseDTO> rentalQtyAdjustmentList = new ArrayList<>();

        long rentalQtyAdjustmentID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
            // The exists subquery ties each adjustment to a product list entry matching all six
            // key values, so the page holds adjustments of that one entry only. The reason code
            // comes from a scalar subquery and is null when no reason code row matches.
            String sqlStatement =
                    "select RQA.RENTALQTYADJUSTMENT_ID,\r\n" +
                            "       RQA.TIMESTAMP,\r\n" +
                            "       (select RC.CODE from REASONCODE RC where RC.REASONCODE_ID = RQA.REASONCODE_ID),\r\n" +
                            "       RQA.ADJUSTMENTDATE,\r\n" +
                            "       RQA.REMARK,\r\n" +
                            "       RQA.QUANTITY,\r\n" +
                            "       RQA.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                            "  from RENTALQTYADJUSTMENT RQA\r\n" +
                            " where exists (select PLDP.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                            "          from PRODUCTLISTPERDISTRIBPOINT PLDP\r\n" +
                            "          join PRODUCT P on PLDP.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                            "          join DISTRIBUTIONPOINT DIP\r\n" +
                            "            on PLDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID\r\n" +
                            "          join DEPARTMENT DEP\r\n" +
                            "            on DEP.DEPARTMENT_ID = DIP.DEPARTMENT_ID\r\n" +
                            "          join CUSTOMER C on DEP.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
                            "          join FINISHINGMETHOD FM\r\n" +
                            "            on PLDP.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n" +
                            "          join SIZEDEFINITION S\r\n" +
                            "            on PLDP.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID\r\n" +
                            "         where C.CUSTOMERNUMBER = ?\r\n" +
                            "           and P.CODE = ?\r\n" +
                            "           and FM.CODE = ?\r\n" +
                            "           and S.CODE = ?\r\n" +
                            "           and DEP.DEPARTMENTNUMBER = ?\r\n" +
                            "           and DIP.DISTRIBUTIONPOINTNUMBER = ?\r\n" +
                            "           and RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLDP.PRODUCTLISTPERDISTRIBPOINT_ID)\r\n" +
                            "   and (RQA.TIMESTAMP > ? or\r\n" +
                            "       (RQA.TIMESTAMP = ? and RQA.RENTALQTYADJUSTMENT_ID > ?))\r\n" +
                            " order by RQA.TIMESTAMP, RQA.RENTALQTYADJUSTMENT_ID asc\r\n" +
                            " fetch next ? ROWS only";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, request.getRentalQtyAdjustment().get(0).getUniqueProductListPerDistributionPoint().getCustomerNumber());
            stmt.setString(index++, request.getRentalQtyAdjustment().get(0).getUniqueProductListPerDistributionPoint().getProductCode());
            stmt.setString(index++, request.getRentalQtyAdjustment().get(0).getUniqueProductListPerDistributionPoint().getFinishingMethodCode());
            stmt.setString(index++, request.getRentalQtyAdjustment().get(0).getUniqueProductListPerDistributionPoint().getSizeDefinitionCode());
            stmt.setLong(index++, request.getRentalQtyAdjustment().get(0).getUniqueProductListPerDistributionPoint().getDepartmentNumber());
            stmt.setLong(index++, request.getRentalQtyAdjustment().get(0).getUniqueProductListPerDistributionPoint().getDistributionPointNumber());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            // Page size plus one, as in the other paged readers, so the next-page check after the
            // loop has a row to find.
            stmt.setInt(index, paginationInfo.getNrRecords() + 1);

            rs = stmt.executeQuery();
            while (rentalQtyAdjustmentList.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                RentalQtyAdjustmentResponseDTO response = new RentalQtyAdjustmentResponseDTO();
                // Column order here is ID first, then timestamp, the reverse of the standard
                // delivery and product list queries.
                rentalQtyAdjustmentID = rs.getLong(index++);
                response.setRentalQtyAdjustmentId(rentalQtyAdjustmentID);
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
                response.setReasonCode(rs.getString(index++));
                java.sql.Date adjustmentDate = rs.getDate(index++);
                // The adjustment date is kept as a SQL date for the delegate call below and
                // converted to the long form for the response.
                response.setAdjustmentDate(ABSDateUtils.fromLocalDateToLong(adjustmentDate.toLocalDate()));
                response.setRemark(rs.getString(index++));
                response.setQuantity(rs.getInt(index++));

                // Column 7 is the product list entry ID; together with the adjustment date it is
                // passed to the rental delegate once per row, while this result set stays open.
                response.setCircInventory(pdRentalQuantityAdjustment.getRentalQuantitiesForDismounting(rs.getLong(index++), adjustmentDate));
                rentalQtyAdjustmentList.add(response);
            }
            // Be sure if there is more data to be retrieved or not.
            hasNextPage = rs.next();
        } catch (Exception e) {
            // Errors are logged and then rethrown, so a failure yields an exception rather than an
            // empty or partial page.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            throw new RuntimeException(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return new PaginableList<>(rentalQtyAdjustmentList, hasNextPage ? rentalQtyAdjustmentID : 0, timestamp);
    }

    /**
     * Returns a page of on-site inventory adjustments for one product list entry, keyed by the
     * first element of the request's adjustment list, with the same keyset paging,
     * page-size-plus-one fetch and rethrow on failure as the rental reader.
     */
    public PaginableList<OnSiteInventoryAdjustmentResponseDTO> getOnSiteInventoryAdjustment(PaginationRequestParamDTO paginationInfo, OnSiteInventoryAdjustmentRequestDTO request) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<OnSiteInventoryAdjustmentResponseDTO> onSiteInventoryAdjustmentList = new ArrayList<>();

        long onSiteInventoryAdjustmentID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
            // Same six-value exists filter as the rental adjustment query, applied to
            // ONSITEINVENTORYADJUSTMENT; the ID comes before the timestamp, ORIGIN is read as a
            // number and REFERENCE as text.
            String sqlStatement =
                    "select OSA.ONSITEINVENTORYADJUSTMENT_ID,\r\n" +
                            "       OSA.TIMESTAMP,\r\n" +
                            "       OSA.ORIGIN,\r\n" +
                            "       OSA.INVENTORYDATE,\r\n" +
                            "       OSA.QUANTITY,\r\n" +
                            "       OSA.REFERENCE,\r\n" +
                            "       OSA.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                            "  from ONSITEINVENTORYADJUSTMENT OSA\r\n" +
                            " where exists (select PLDP.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                            "          from PRODUCTLISTPERDISTRIBPOINT PLDP\r\n" +
                            "          join PRODUCT P on PLDP.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                            "          join DISTRIBUTIONPOINT DP on PLDP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\r\n" +
                            "          join DEPARTMENT D on DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
                            "          join CUSTOMER C on D.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
                            "          join FINISHINGMETHOD FM on PLDP.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n" +
                            "          join SIZEDEFINITION S on PLDP.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID\r\n" +
                            "         where C.CUSTOMERNUMBER = ?\r\n" +
                            "           and P.CODE = ?\r\n" +
                            "           and FM.CODE = ?\r\n" +
                            "           and S.CODE = ?\r\n" +
                            "           and D.DEPARTMENTNUMBER = ?\r\n" +
                            "           and DP.DISTRIBUTIONPOINTNUMBER = ?\r\n" +
                            "           and OSA.PRODUCTLISTPERDISTRIBPOINT_ID = PLDP.PRODUCTLISTPERDISTRIBPOINT_ID)\r\n" +
                            "   and (OSA.TIMESTAMP > ? or\r\n" +
                            "       (OSA.TIMESTAMP = ? and OSA.ONSITEINVENTORYADJUSTMENT_ID > ?))\r\n" +
                            " order by OSA.TIMESTAMP, OSA.ONSITEINVENTORYADJUSTMENT_ID asc\r\n" +
                            " fetch next ? ROWS only";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, request.getOnSiteInventoryAdjustment().get(0).getUniqueProductListPerDistributionPoint().getCustomerNumber());
            stmt.setString(index++, request.getOnSiteInventoryAdjustment().get(0).getUniqueProductListPerDistributionPoint().getProductCode());
            stmt.setString(index++, request.getOnSiteInventoryAdjustment().get(0).getUniqueProductListPerDistributionPoint().getFinishingMethodCode());
            stmt.setString(index++, request.getOnSiteInventoryAdjustment().get(0).getUniqueProductListPerDistributionPoint().getSizeDefinitionCode());
            stmt.setLong(index++, request.getOnSiteInventoryAdjustment().get(0).getUniqueProductListPerDistributionPoint().getDepartmentNumber());
            stmt.setLong(index++, request.getOnSiteInventoryAdjustment().get(0).getUniqueProductListPerDistributionPoint().getDistributionPointNumber());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            stmt.setInt(index, paginationInfo.getNrRecords() + 1);

            rs = stmt.executeQuery();
            while (onSiteInventoryAdjustmentList.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                OnSiteInventoryAdjustmentResponseDTO response = new OnSiteInventoryAdjustmentResponseDTO();
                onSiteInventoryAdjustmentID = rs.getLong(index++);
                response.setOnSiteInventoryAdjustmentId(onSiteInventoryAdjustmentID);
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
                response.setOrigin(rs.getLong(index++));
                // The inventory date is kept as a SQL date for the delegate call below and
                // converted to the long form for the response.
                java.sql.Date inventoryDate = rs.getDate(index++);
                response.setInventoryDate(ABSDateUtils.fromLocalDateToLong(inventoryDate.toLocalDate()));
                response.setQuantity(rs.getInt(index++));
                response.setReference(rs.getString(index++));

                // The final index points at column 7, the product list entry ID, which is passed
                // with the inventory date to the on-site inventory delegate once per row.
                response.setOnSiteInventory(pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPDP(rs.getLong(index), inventoryDate));
                onSiteInventoryAdjustmentList.add(response);
            }
            // Be sure if there is more data to be retrieved or not.
            hasNextPage = rs.next();
        } catch (Exception e) {
            // Errors are logged and then rethrown, so a failure yields no partial list.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            throw new RuntimeException(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return new PaginableList<>(onSiteInventoryAdjustmentList, hasNextPage ? onSiteInventoryAdjustmentID : 0, timestamp);
    }

    /**
     * Returns a page of temporary delivery stops attached to any standard delivery line of the
     * product list entry given by the six-value key, so stops from lines of every delivery scheme
     * and active date of that entry come back together, ordered by timestamp and ID.
     */
    public PaginableList<StandardDeliveryLineDeliveryStopResponseDTO> getStandardDeliveryLineDeliveryStop(PaginationRequestParamDTO paginationInfo, UniqueProductListPerDistributionPointTypeDTO uniquePLPDP) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<StandardDeliveryLineDeliveryStopResponseDTO> standardDeliveryLineDeliveryStopList = new ArrayList<>();

        long standardDeliveryLineDeliveryStopID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
            // The exists subquery correlates on TDS.STANDARDDELIVERYLINE_ID, so a stop qualifies
            // when its standard delivery line belongs to the keyed product list entry.
            String sqlStatement =
                    "select TDS.TEMPORARYDELIVERYSTOP_ID,\r\n" +
                            "       TDS.TIMESTAMP,\r\n" +
                            "       TDS.STARTDATE,\r\n" +
                            "       TDS.ENDDATE,\r\n" +
                            "       TDS.TEMPORARYSTOPSTARTWEEK,\r\n" +
                            "       TDS.TEMPORARYSTOPSTARTYEAR,\r\n" +
                            "       TDS.TEMPORARYSTOPENDWEEK,\r\n" +
                            "       TDS.TEMPORARYSTOPENDYEAR,\r\n" +
                            "       TDS.TEMPSTOPSTARTWEEKFORYEAR,\r\n" +
                            "       TDS.TEMPSTOPENDWEEKFORYEAR,\r\n" +
                            "       TDS.YEARLYSTOPRETURNWEEK,\r\n" +
                            "       TDS.TEMPSTOPRENTFORDATE,\r\n" +
                            "       TDS.TEMPSTOPRENTFORWEEK,\r\n" +
                            "       TDS.TEMPSTOPRENTFORYEARWEEK\r\n" +
                            "  from TEMPORARYDELIVERYSTOP TDS\r\n" +
                            " where exists (select SDL.STANDARDDELIVERYLINE_ID\r\n" +
                            "          from STANDARDDELIVERYLINE SDL\r\n" +
                            "          join PRODUCTLISTPERDISTRIBPOINT PLDP\r\n" +
                            "            on SDL.PRODUCTLISTPERDISTRIBPOINT_ID =\r\n" +
                            "               PLDP.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                            "          join PRODUCT P\r\n" +
                            "            on PLDP.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                            "          join DISTRIBUTIONPOINT DP\r\n" +
                            "            on PLDP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\r\n" +
                            "          join DEPARTMENT D\r\n" +
                            "            on DP.DEPARTMENT_ID =D.DEPARTMENT_ID\r\n" +
                            "          join CUSTOMER C\r\n" +
                            "            on D.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
                            "          join FINISHINGMETHOD FM\r\n" +
                            "            on PLDP.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n" +
                            "          join SIZEDEFINITION S\r\n" +
                            "            on PLDP.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID\r\n" +
                            "         where C.CUSTOMERNUMBER = ?\r\n" +
                            "           and P.CODE = ?\r\n" +
                            "           and FM.CODE = ?\r\n" +
                            "           and S.CODE = ?\r\n" +
                            "           and D.DEPARTMENTNUMBER = ?\r\n" +
                            "           and DP.DISTRIBUTIONPOINTNUMBER = ?\r\n" +
                            "           and TDS.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID)\r\n" +
                            "   and (TDS.TIMESTAMP > ? or\r\n" +
                            "       (TDS.TIMESTAMP = ? and TDS.TEMPORARYDELIVERYSTOP_ID > ?))\r\n" +
                            " order by TDS.TIMESTAMP, TDS.TEMPORARYDELIVERYSTOP_ID asc\r\n" +
                            " fetch next ? ROWS only";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, uniquePLPDP.getCustomerNumber());
            stmt.setString(index++, uniquePLPDP.getProductCode());
            stmt.setString(index++, uniquePLPDP.getFinishingMethodCode());
            stmt.setString(index++, uniquePLPDP.getSizeDefinitionCode());
            stmt.setLong(index++, uniquePLPDP.getDepartmentNumber());
            stmt.setLong(index++, uniquePLPDP.getDistributionPointNumber());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            stmt.setInt(index, paginationInfo.getNrRecords() + 1);

            rs = stmt.executeQuery();
            while (standardDeliveryLineDeliveryStopList.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                StandardDeliveryLineDeliveryStopResponseDTO response = new StandardDeliveryLineDeliveryStopResponseDTO();
                standardDeliveryLineDeliveryStopID = rs.getLong(index++);
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
                java.sql.Date startDate = rs.getDate(index++);
                // Start and end dates are optional: a null date leaves the DTO field unset instead
                // of converting it.
                if (startDate != null) {
                    response.setStartDate(ABSDateUtils.fromLocalDateToLong(startDate.toLocalDate()));
                }
                java.sql.Date endDate = rs.getDate(index++);
                if (endDate != null) {
                    response.setEndDate(ABSDateUtils.fromLocalDateToLong(endDate.toLocalDate()));
                }
                // getInt returns 0 for a null week or year column, so an absent week or year
                // reaches the DTO as 0.
                response.setStartWeek(rs.getInt(index++));
                response.setStartYear(rs.getInt(index++));
                response.setEndWeek(rs.getInt(index++));
                response.setEndYear(rs.getInt(index++));
                // The yearly start and stop weeks come from the two FORYEAR columns and the return
                // week from YEARLYSTOPRETURNWEEK; the mapping is by column position, so the select
                // list order must be kept.
                response.setYearlyStartWeek(rs.getInt(index++));
                response.setYearlyStopWeek(rs.getInt(index++));
                response.setReturnWeek(rs.getInt(index++));
                // Each of the three rent-stop flags is true only for the text Y; null or any other
                // value reads as false.
                response.setStopRentForDate("Y".equals(rs.getString(index++)));
                response.setStopRentForWeek("Y".equals(rs.getString(index++)));
                response.setStopRentForYearWeek("Y".equals(rs.getString(index)));

                standardDeliveryLineDeliveryStopList.add(response);
            }
            // Be sure if there is more data to be retrieved or not.
            hasNextPage = rs.next();
        } catch (Exception e) {
            // Errors are logged and then rethrown, so a failure yields no partial list.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            throw new RuntimeException(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // The cursor is the last TEMPORARYDELIVERYSTOP_ID read when another page exists, otherwise
        // 0, and the timestamp is that last row's value or null for an empty page.
        return new PaginableList<>(standardDeliveryLineDeliveryStopList, hasNextPage ? standardDeliveryLineDeliveryStopID : 0, timestamp);
    }
}
