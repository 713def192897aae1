/*
 * Serves read-only department lookups for the REST gateway. getDepartmentList pages through one
 * customer's departments by keyset pagination on (TIMESTAMP, DEPARTMENT_ID), asking for one row
 * more than the page size so that the spare row shows whether another page exists.
 * mapRSToDepartmentInfoDTO turns each row into a response, always with main info and with general
 * info only when the requested fields name it. When deliveryInfo is requested, getDeliveryDays
 * runs a second query for each department, and setDeliveryDay turns each day number into a weekday
 * flag. The inherited persistence operations do no work, and getCollection returns an empty list.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.Department;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.DepartmentDeliveryInfo;
import obvatia.rest.gateway.dtos.DepartmentGeneralInfo;
import obvatia.rest.gateway.dtos.DepartmentInfoRequestDTO;
import obvatia.rest.gateway.dtos.DepartmentInfoResponseDTO;
import obvatia.rest.gateway.dtos.DepartmentMainInfo;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDDepartmentRest extends PersistenceDelegate<Department> {

    /**
     * Error code set on each response that mapRSToDepartmentInfoDTO builds.
     */
    public static final String CODE_OK = "OK";
    private static final String LOAD_DELIVERYDAYS = "select distinct D.DAYNUMBER\r\n" +
            "  from CUSTOMERDELIVERYDAY CDD\r\n" +
            "  join DAY D\r\n" +
            "    on CDD.DAY_ID = D.DAY_ID\r\n" +
            " where CDD.CUSTOMER_ID = ?\r\n" +
            "   and not exists (select 1\r\n" +
            "          from DELIVERYDAY\r\n" +
            "         where DEPARTMENT_ID = ?\r\n" +
            "           and CDD.DAY_ID = DELIVERYDAY.DAY_ID)\r\n" +
            " order by D.DAYNUMBER\r\n";

    @Override
    public ArrayList<Department> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return new ArrayList<Department>();
    }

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
     * Dereferences request.getVerifiedCustomer() and paginationInfo, so neither may be null. Any
     * extra filter narrows only the current customer's departments.
     */
    public PaginableList<DepartmentInfoResponseDTO> getDepartmentList(PaginationRequestParamDTO paginationInfo, DepartmentInfoRequestDTO request) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<DepartmentInfoResponseDTO> departmentList = new ArrayList<>();
        long departmentID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
            // Optional clauses are appended under the same conditions that later bind them, so the
            // placeholders run: NVL fallback, customer, active flag, department number, timestamp
            // twice, cursor, row limit.
            String sqlStatement = "select D.DEPARTMENT_ID,\r\n" +
                    "       GREATEST(NVL(D.TIMESTAMP, ?), D.TIMESTAMP) as CHANGEDTIMESTAMP,\r\n" +
                    "       D.DEPARTMENTNUMBER,\r\n" +
                    "       D.LEGACYDEPARTMENTCODE,\r\n" +
                    "       D.DESCRIPTION,\r\n" +
                    "       D.ACTIVE,\r\n" +
                    "       CC.CODE,\r\n" +
                    "       CP.CONTACTPERSONNUMBER,\r\n" +
                    "       D.DELNOTETOEMAIL,\r\n" +
                    "       D.OCCUPANCY,\r\n" +
                    "       D.STANDARDPACKAMOUNT,\r\n" +
                    "       PD.CODE,\r\n" +
                    "       D.BULKDELIVERIESDEPT\r\n" +
                    "  from DEPARTMENT D\r\n" +
                    "  left outer join CONTACTPERSON CP\r\n" +
                    "    on CP.CONTACTPERSON_ID = D.CONTACTPERSON_ID\r\n" +
                    "  left outer join COSTCENTER CC\r\n" +
                    "    on CC.COSTCENTER_ID = D.COSTCENTER_ID\r\n" +
                    "  left outer join PLANTDEPARTMENT PD\r\n" +
                    "    on PD.PLANTDEPARTMENT_ID = D.PLANTDEPARTMENT_ID\r\n" +
                    " where D.CUSTOMER_ID = ?\r\n" +
                    (request.isOnlyActive() ? "   and D.ACTIVE = ?\r\n" : "") +
                    (request.getDepartmentNumber() != null && request.getDepartmentNumber() > 0 ? " and D.DEPARTMENTNUMBER = ? \r\n" : "") +
                    "   and (D.TIMESTAMP > ? or (D.TIMESTAMP = ? and D.DEPARTMENT_ID > ?))\r\n" +
                    " order by D.TIMESTAMP, D.DEPARTMENT_ID\r\n" +
                    " fetch next ? ROWS only\r\n";


            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // First placeholder, the NVL fallback in the select list.
            stmt.setDate(index++, ABSDateUtils.getABSMinDate());
            stmt.setLong(index++, request.getVerifiedCustomer().getID());
            if (request.isOnlyActive()) {
                // Reached only when onlyActive is set, so the bound value is always Y.
                stmt.setString(index++, request.isOnlyActive() ? "Y" : "N");
            }
            // A null, zero or negative department number adds no filter.
            if (request.getDepartmentNumber() != null && request.getDepartmentNumber() > 0) {
                stmt.setLong(index++, request.getDepartmentNumber());
            }
            // Admits rows after the previous page's last (timestamp, id) pair: with timestamp T
            // and cursor 42, it takes rows later than T plus rows at exactly T with an ID above
            // 42.
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            // One spare row, so a page size of 20 fetches up to 21 rows.
            stmt.setInt(index, paginationInfo.getNrRecords() + 1);

            rs = stmt.executeQuery();

            // The size check comes before rs.next(), so the loop never consumes the spare row; the
            // call after the loop reads it.
            while (departmentList.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                // Overwritten on each row, so after the loop it holds the last returned
                // department, which becomes the next cursor.
                departmentID = rs.getLong(index++);
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
                // index is now 3, so mapping starts at DEPARTMENTNUMBER.
                DepartmentInfoResponseDTO response = mapRSToDepartmentInfoDTO(rs, index, request);
                if (request.getFields() != null && request.getFields().contains("deliveryInfo")) {
                    // Runs one more query for each department on the same connection while this
                    // result set is still open.
                    response.setDeliveryInfo(getDeliveryDays(request.getVerifiedCustomer().getID(), departmentID));
                }
                departmentList.add(response);
            }
            // With page size 20 and 21 rows fetched this is true and the cursor becomes the 20th
            // row's ID; with 15 rows it is false.
            hasNextPage = rs.next();
        } catch (Exception e) {
            // If handle returns, the method goes on to return the rows collected before the
            // failure.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed; the connection from Transaction stays
            // open.
            DbUtils.close(rs, stmt);
        }

        // A cursor of 0 marks the last page; the timestamp is still the last row's, or null when
        // no row came back.
        return new PaginableList<>(departmentList, hasNextPage ? departmentID : 0, timestamp);
    }

    /**
     * Reads columns from index onward in the select list's order, so any change to
     * getDepartmentList's column list needs the same change here. Flags are true only for the
     * string Y; null or any other value gives false.
     */
    private DepartmentInfoResponseDTO mapRSToDepartmentInfoDTO(ResultSet rs, int index, DepartmentInfoRequestDTO request) throws SQLException {
        DepartmentInfoResponseDTO response = new DepartmentInfoResponseDTO();
        response.setErrorCode(CODE_OK);
        DepartmentMainInfo mainInfo = new DepartmentMainInfo();
        mainInfo.setCustomerNumber(request.getCustomerNumber());
        mainInfo.setDepartmentNumber(rs.getLong(index++));
        mainInfo.setLegacyCode(rs.getString(index++));
        mainInfo.setDescription(rs.getString(index++));
        mainInfo.setActive("Y".equals(rs.getString(index++)));

        // Without generalInfo in the fields, the remaining columns are never read.
        if (request.getFields() != null && request.getFields().contains("generalInfo")) {
            DepartmentGeneralInfo generalInfo = new DepartmentGeneralInfo();

            String costCenterCode = rs.getString(index++);
            // wasNull refers to the getString just before it, so that pairing must stay adjacent;
            // a cost center missing from the outer join yields -1 rather than null.
            generalInfo.setCostCenterCode(rs.wasNull() ? "-1" : costCenterCode);

            String contactPersonCode = rs.getString(index++);
            // The contact person number is read as a string and becomes -1 when no contact person
            // joins.
            generalInfo.setContactPersonCode(rs.wasNull() ? "-1" : contactPersonCode);

            generalInfo.setSendDelNoteToEmail("Y".equals(rs.getString(index++)));
            generalInfo.setCurrentOccupancy(rs.getLong(index++));
            generalInfo.setStandardPackAmount("Y".equals(rs.getString(index++)));

            String plantDepartmentCode = rs.getString(index++);
            generalInfo.setPlantDepartmentCode(rs.wasNull() ? "-1" : plantDepartmentCode);

            // This is the last column, so index is not advanced.
            generalInfo.setBulkDeliveriesDept("Y".equals(rs.getString(index)));
            response.setGeneralInfo(generalInfo);
        }

        response.setMainInfo(mainInfo);
        return response;
    }

    /**
     * Collects the weekdays on which the customer has a delivery day that this department has no
     * DELIVERYDAY row for. A flag stays false when the customer lacks that day or the department
     * already has it. On failure the flags set so far are returned.
     */
    private DepartmentDeliveryInfo getDeliveryDays(long customerID, long departmentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DepartmentDeliveryInfo deliveryInfo = new DepartmentDeliveryInfo();

        try {
            String sqlStatement = "select distinct D.DAYNUMBER\r\n" +
                    "  from CUSTOMERDELIVERYDAY CDD\r\n" +
                    "  join DAY D\r\n" +
                    "    on CDD.DAY_ID = D.DAY_ID\r\n" +
                    " where CDD.CUSTOMER_ID = ?\r\n" +
                    "   and not exists (select 1\r\n" +
                    "          from DELIVERYDAY\r\n" +
                    "         where DEPARTMENT_ID = ?\r\n" +
                    "           and CDD.DAY_ID = DELIVERYDAY.DAY_ID)\r\n" +
                    " order by D.DAYNUMBER\r\n";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            stmt.setLong(index++, customerID);
            stmt.setLong(index++, departmentID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                // DISTINCT removes repeated day numbers, and setting a flag twice would leave it
                // unchanged anyway.
                setDeliveryDay(deliveryInfo, rs.getInt(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return deliveryInfo;
        } finally {

            DbUtils.close(rs, stmt);
        }
        return deliveryInfo;
    }

    private void setDeliveryDay(DepartmentDeliveryInfo deliveryInfo, int dayNumber) {
        // Day numbers 1 to 6 map to Monday through Saturday; any other value, such as 7 or 0, sets
        // Sunday.
        switch (dayNumber) {
            case 1:

                deliveryInfo.setDeliveryMonday(true);
                return;
            case 2:
                deliveryInfo.setDeliveryTuesday(true);
                return;
            case 3:
                deliveryInfo.setDeliveryWednesday(true);
                return;
            case 4:
                deliveryInfo.setDeliveryThursday(true);
                return;
            case 5:
                deliveryInfo.setDeliveryFriday(true);
                return;
            case 6:
                deliveryInfo.setDeliverySaturday(true);
                return;
            default:
                deliveryInfo.setDeliverySunday(true);
                return;
        }
    }
}
