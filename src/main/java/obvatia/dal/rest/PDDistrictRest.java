/*
 * Serves district lookups for the REST gateway, each paged by keyset on the district's TIMESTAMP
 * plus an ID. getDistricts lists districts, optionally filtered by code. getPlantDistricts lists
 * district-plant links with the plant code and the assigned employee number, optionally filtered
 * by district and plant code. Both fetch one row beyond the page size to learn whether a further
 * page exists, and both log any failure before wrapping it in a RuntimeException. The inherited
 * persistence operations do no work.
 */
package obvatia.dal.rest;

import obvatia.bl.delivery.District;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.DistrictDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PlantDistrictReponseDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDDistrictRest extends PersistenceDelegate<District> {

    @Override
    public ArrayList<District> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return null;
    }

    @Override
    public long create(PreparedStatement stmt, District obj, long sysUserID) throws Exception {
        return 0;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, District obj) throws Exception {
    }

    @Override
    public void store(PreparedStatement stmt, District obj, long sysUserID) throws Exception {
    }

    /**
     * A null districtCode lists all districts; any non-null value is matched exactly.
     */
    public PaginableList<DistrictDTO> getDistricts(PaginationRequestParamDTO paginationInfo, String districtCode) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<DistrictDTO> districtList = new ArrayList<>();
        long districtID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
            // Ties on TIMESTAMP are broken by DISTRICT_ID, the column the returned cursor comes from.
            String sqlStatement = "select D.DISTRICT_ID,\r\n" +
                    "       GREATEST(NVL(D.TIMESTAMP, ?), D.TIMESTAMP),\r\n" +
                    "       D.CODE,\r\n" +
                    "       D.DESCRIPTION\r\n" +
                    "  from DISTRICT D\r\n" +
                    " where (D.TIMESTAMP > ? or (D.TIMESTAMP = ? and D.DISTRICT_ID > ?))\r\n" +
                    (districtCode != null ? " and D.CODE = ?\r\n" : "") +
                    " order by D.TIMESTAMP, D.DISTRICT_ID asc\r\n" +
                    " fetch next ? ROWS only";


            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // Bind order follows the SQL text: NVL fallback, timestamp twice, cursor, then the
            // optional code, which sits before the row limit because its clause comes ahead of the
            // order by.
            stmt.setDate(index++, ABSDateUtils.getABSMinDate());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            if (districtCode != null) {
                stmt.setString(index++, districtCode);
            }
            // Page size plus one, so a request for 50 fetches up to 51 rows.
            stmt.setInt(index, paginationInfo.getNrRecords() + 1);

            rs = stmt.executeQuery();

            // The size check runs first so the spare row stays unread until the rs.next() after
            // the loop.
            while (districtList.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                districtID = rs.getLong(index++);
                // Kept from the last row read so it can seed the next page's timestamp.
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
                DistrictDTO districtDTO = new DistrictDTO();
                districtDTO.setCode(rs.getString(index++));
                districtDTO.setDescription(rs.getString(index));
                districtList.add(districtDTO);
            }
            // True only when the spare row exists.
            hasNextPage = rs.next();
        } catch (Exception e) {
            // Errors are logged and then rethrown, so a failure yields an exception rather than an
            // empty or partial page.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            throw new RuntimeException(e);
        } finally {
            // Only the result set and statement are closed; the connection belongs to Transaction.
            DbUtils.close(rs, stmt);
        }

        // The value returned as the cursor is DISTRICT_ID, which the next page compares against.
        return new PaginableList<>(districtList, hasNextPage ? districtID : 0, timestamp);
    }

    /**
     * Inner joins drop any link whose plant or employee row is absent. Filtering and ordering use
     * the district's TIMESTAMP, so a link's place in the pages follows its district's timestamp
     * rather than anything on the link itself.
     */
    public PaginableList<PlantDistrictReponseDTO> getPlantDistricts(PaginationRequestParamDTO paginationInfo, String districtCode, String plantCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<PlantDistrictReponseDTO> plantDistricts = new ArrayList<>();
        long districtPlantID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
            // A district linked to several plants yields several rows that share one timestamp, so
            // ties are broken by DISTRICTPLANT_ID, the column the returned cursor comes from.
            String sqlStatement = "select DP.DISTRICTPLANT_ID,\r\n" +
                    "       GREATEST(NVL(D.TIMESTAMP, ?), D.TIMESTAMP),\r\n" +
                    "       D.CODE,\r\n" +
                    "       D.DESCRIPTION,\r\n" +
                    "       P.CODE,\r\n" +
                    "       E.EMPLOYEENUMBER\r\n" +
                    "  from DISTRICT D\r\n" +
                    "   join DISTRICTPLANT DP\r\n" +
                    "    on D.DISTRICT_ID = DP.DISTRICT_ID\r\n" +
                    "  join PLANT P\r\n" +
                    "    on P.PLANT_ID = DP.PLANT_ID\r\n" +
                    "  join EMPLOYEE E\r\n" +
                    "    on DP.EMPLOYEE_ID = E.EMPLOYEE_ID " +
                    "where (D.TIMESTAMP > ? or (D.TIMESTAMP = ? and DP.DISTRICTPLANT_ID > ?))\r\n" +
                    (districtCode != null ? " and D.CODE = ?\r\n" : "") +
                    (plantCode != null ? " and P.CODE=?\r\n" : "") +
                    " order by D.TIMESTAMP, DP.DISTRICTPLANT_ID asc\r\n" +
                    " fetch next ? ROWS only";


            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // Bind order matches the order in which clauses were appended: NVL fallback, timestamp
            // twice, cursor, optional district code, optional plant code, row limit.
            stmt.setDate(index++, ABSDateUtils.getABSMinDate());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            if (districtCode != null) {
                stmt.setString(index++, districtCode);
            }
            if (plantCode != null) {
                stmt.setString(index++, plantCode);
            }
            // Page size plus one; the spare row only signals that more data exists.
            stmt.setInt(index, paginationInfo.getNrRecords() + 1);

            rs = stmt.executeQuery();

            // Stops at the page size before calling rs.next(), leaving the spare row for the check
            // after the loop.
            while (plantDistricts.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                // Overwritten on each row, so after the loop it holds the last link returned.
                districtPlantID = rs.getLong(index++);
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
                PlantDistrictReponseDTO plantDistrictDTO = new PlantDistrictReponseDTO();
                plantDistrictDTO.setDistrictCode(rs.getString(index++));
                plantDistrictDTO.setDistrictDescription(rs.getString(index++));
                plantDistrictDTO.setPlantCode(rs.getString(index++));
                // This is the last column and is read as a long, so a null employee number reads
                // as 0.
                plantDistrictDTO.setEmployeeNumber(rs.getLong(index));
                plantDistricts.add(plantDistrictDTO);
            }
            // With page size 10 and 11 rows fetched this is true and the cursor becomes the 10th
            // row's DISTRICTPLANT_ID; with 7 rows it is false.
            hasNextPage = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            // The original exception stays available as the cause of the wrapper.
            throw new RuntimeException(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // The cursor is the DISTRICTPLANT_ID of the last row and is returned only when another row
        // follows.
        return new PaginableList<>(plantDistricts, hasNextPage ? districtPlantID : 0, timestamp);
    }
}
