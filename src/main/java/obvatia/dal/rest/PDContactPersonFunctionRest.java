/*
 * Reads contact person function types page by page for a REST layer, using keyset pagination. Rows
 * are ordered by timestamp and then by function ID, and each call returns only the rows that come
 * strictly after the caller's (last timestamp, cursor) pair. With a language code, one joined
 * query supplies each function's code and its description in that language. Without one, the base
 * query returns codes only, and getAllDescriptions runs once per row to collect the descriptions
 * in every language. All queries run on the connection obtained from Transaction.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.ContactPersonFunction;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.ContactPersonFunctionTypeDTO;
import obvatia.rest.gateway.dtos.DescriptionTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDContactPersonFunctionRest extends PersistenceDelegate<ContactPersonFunction> {

    @Override
    public ArrayList<ContactPersonFunction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return null;
    }

    @Override
    public long create(PreparedStatement stmt, ContactPersonFunction obj, long sysUserID) throws Exception {
        return 0;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, ContactPersonFunction obj) throws Exception {

    }

    @Override
    public void store(PreparedStatement stmt, ContactPersonFunction obj, long sysUserID) throws Exception {

    }

    /**
     * Returns at most paginationInfo.getNrRecords() functions after the given position. The
     * returned list carries the ID and timestamp of the last row read, so the caller can pass them
     * back to fetch the next page.
     */
    public PaginableList<ContactPersonFunctionTypeDTO> getAllContactPersonFunctionsForLanguageCode(final String languageCode, final PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ContactPersonFunctionTypeDTO> contactPersonFunctionList = new ArrayList<>();

        // These hold the ID and timestamp of the most recently read row. After the loop they
        // describe the last row on the page, which becomes the next page's starting point.
        long contactPersonFunctionID = 0L;
        String timestamp = null;
        boolean hasNextPage = false;
        try {
            String sqlStatement = "";

            // A non-null language code adds the description join and one extra leading
            // placeholder, which shifts every later parameter index by one.
            if (languageCode != null) {
                sqlStatement =
                      "select CPF.CONTACTPERSONFUNCTION_ID,\r\n" +
                      "       CPF.TIMESTAMP,\r\n" +
                      "       CPF.CODE,\r\n" +
                      "       CPFD.DESCRIPTION\r\n" +
                      "  from CONTACTPERSONFUNCTION      CPF,\r\n" +
                      "       CONTACTPERSONFUNCTION_DESC CPFD,\r\n" +
                      "       LANGUAGES                  LANG\r\n" +
                      " where CPF.CONTACTPERSONFUNCTION_ID = CPFD.CONTACTPERSONFUNCTION_ID\r\n" +
                      "   and CPFD.LANGUAGE_ID = LANG.LANGUAGE_ID\r\n" +
                      "   and LANG.CODE = ?\r\n" +
                      "   and (CPF.TIMESTAMP > ?\r\n" +
                      "    or (CPF.TIMESTAMP = ? and CPF.CONTACTPERSONFUNCTION_ID > ?))\r\n" +
                      " order by CPF.TIMESTAMP, CPF.CONTACTPERSONFUNCTION_ID\r\n fetch next ? ROWS only";
            } else {
                sqlStatement =
                      "select CPF.CONTACTPERSONFUNCTION_ID, CPF.TIMESTAMP, CPF.CODE\r\n" +
                      "  from CONTACTPERSONFUNCTION CPF\r\n" +
                      " where CPF.TIMESTAMP > ?\r\n" +
                      "    or (CPF.TIMESTAMP = ? and CPF.CONTACTPERSONFUNCTION_ID > ?)\r\n" +
                      " order by CPF.TIMESTAMP, CPF.CONTACTPERSONFUNCTION_ID\r\n fetch next ? ROWS only";
            }
            stmt = con.prepareStatement(sqlStatement);

            // Parameters are bound by a running index so one sequence serves both queries. With a
            // language code it binds language 1, timestamps 2 and 3, cursor 4 and limit 5; without
            // one it binds timestamps 1 and 2, cursor 3 and limit 4.
            int index = 1;
            if (languageCode != null) {
                stmt.setString(index++, languageCode);
            }

            // The same last timestamp fills both timestamp placeholders. One is for the
            // strictly-later branch and one is for the equal-timestamp tie that is broken by ID,
            // so rows sharing a timestamp are neither skipped nor repeated across pages.
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            stmt.setInt(index, paginationInfo.getNrRecords() + 1); // fetch +1 because it queries for +1 from the requested nr. of records. This is so that it's know if a next page can be created

            rs = stmt.executeQuery();

            contactPersonFunctionList = new ArrayList<>(rs.getFetchSize());

            // The size check comes before rs.next() so the extra row fetched by the +1 limit is
            // not consumed here. With 10 requested and 11 returned, the loop stops after 10 and
            // leaves the 11th row for the next-page check.
            while (contactPersonFunctionList.size() < paginationInfo.getNrRecords() &&rs.next()) {
                index = 1;
                contactPersonFunctionID = rs.getLong(index++);
                // The timestamp is kept as the LocalDateTime string form, and only the last row's
                // value reaches the returned list.
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

                ContactPersonFunctionTypeDTO contactPersonFunction = new ContactPersonFunctionTypeDTO();
                contactPersonFunction.setCode(rs.getString(index++));

                if (languageCode != null) {
                    DescriptionTypeDTO contactPersonFunctionDescription = new DescriptionTypeDTO();
                    contactPersonFunctionDescription.setLanguageCode(languageCode);
                    contactPersonFunctionDescription.setDescription(rs.getString(index));

                    // The joined query yields exactly one description per row, in the requested
                    // language, so it is wrapped as a single-element list.
                    contactPersonFunction.setContactPersonFunctionDescription(Arrays.asList(contactPersonFunctionDescription));
                } else {
                    // This runs a separate query for each row on the same connection while the
                    // outer result set is still open.
                    contactPersonFunction.setContactPersonFunctionDescription(getAllDescriptions(contactPersonFunctionID));
                }

                contactPersonFunctionList.add(contactPersonFunction);
            }

            // If a row remains after the page is filled, another page exists.
            hasNextPage = rs.next();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            // Only the result set and statement are closed here. The connection belongs to
            // Transaction and is left open.
            DbUtils.close(rs, stmt);
        }
        // When there is no next page the cursor is returned as 0, but the last timestamp is still
        // passed along. An empty result gives an empty list, cursor 0 and a null timestamp.
        return new PaginableList<>(contactPersonFunctionList, hasNextPage ? contactPersonFunctionID : 0L, timestamp);
    }

    /**
     * Collects every language's description for one function, with each language code taken from
     * the LANGUAGES join. The result is an empty list when no description rows exist.
     */
    private List<DescriptionTypeDTO> getAllDescriptions(long contactPersonFunctionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DescriptionTypeDTO> descriptions = new ArrayList<>();
        try {
            String sqlStatement =
                  "select L.CODE, CPFD.DESCRIPTION\r\n" +
                  "  from CONTACTPERSONFUNCTION_DESC CPFD, LANGUAGES L\r\n" +
                  " where CPFD.LANGUAGE_ID = L.LANGUAGE_ID\r\n" +
                  "   and CPFD.CONTACTPERSONFUNCTION_ID = ?";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, contactPersonFunctionID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                DescriptionTypeDTO desc = new DescriptionTypeDTO();
                desc.setLanguageCode(rs.getString(1));
                desc.setDescription(rs.getString(2));

                descriptions.add(desc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }
        return descriptions;
    }
}
