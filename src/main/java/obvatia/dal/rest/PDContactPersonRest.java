/*
 * Serves a keyset-paged list of contact persons across all customers for a REST layer. Rows are
 * ordered by timestamp and then by contact person ID, and each call resumes strictly after the
 * caller's (last timestamp, cursor) pair. Each row is joined to its customer and its function, so
 * the DTO carries the customer number and the function code rather than internal IDs.
 */
package obvatia.dal.rest;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.customer.ContactPersonInfoDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDContactPersonRest extends PDPOChild<ContactPerson> {

    public PDContactPersonRest() {
        super("", "", "");

        LOAD = "";
    }

    @Override
    public List<ContactPerson> loadAll(long parentId) throws ServerArchipelException {
        return Collections.emptyList();
    }

    @Override
    protected long create(PreparedStatement stmt, long parentID, ContactPerson po, long sysUserID) throws Exception {
        return 0;
    }

    @Override
    protected void store(PreparedStatement stmt, long parentID, ContactPerson po, long sysUserID) throws Exception {

    }

    @Override
    protected long getParentID(PersistentObject po) {
        return 0;
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        return null;
    }

    /**
     * Returns at most paginationInfo.getNrRecords() contact persons, with no customer filter. The
     * ID and timestamp of the last row read are the position the caller sends back for the next
     * page.
     */
    public PaginableList<ContactPersonInfoDTO> getCustomerContactPersons(final PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ContactPersonInfoDTO> contactPersonList = new ArrayList<>();

        long contactPersonID = 0L;
        String timestamp = null;
        boolean hasNextPage = false;
        try {
            // Both joins are inner joins, so a contact person without a matching customer or
            // function row is never returned. The column order here must match the reading order
            // in the loop below.
            String sqlStatement =
                  "select CP.CONTACTPERSON_ID," +
                        "\t\t\t\tCP.TIMESTAMP,\n" +
                        "\t\t\t\tC.CUSTOMERNUMBER,\n" +
                        "       CP.CONTACTPERSONNUMBER,\n" +
                        "       CP.NAME,\n" +
                        "       CPF.CODE,\n" +
                        "       CP.ACTIVE,\n" +
                        "       CP.EMAIL,\n" +
                        "       CP.PHONE,\n" +
                        "       CP.MOBILEPHONE,\n" +
                        "       CP.FAX,\n" +
                        "       CP.INVOICECONTACTPERSON,\n" +
                        "       CP.STATEMENTCONTACTPERSON\n" +
                        "  from CONTACTPERSON CP\n" +
                        "  join CUSTOMER C\n" +
                        "    on C.CUSTOMER_ID = CP.CUSTOMER_ID\n" +
                        "  join CONTACTPERSONFUNCTION CPF\n" +
                        "    on CPF.CONTACTPERSONFUNCTION_ID = CP.CONTACTPERSONFUNCTION_ID\n" +
                        " where CP.TIMESTAMP > ? or (CP.TIMESTAMP = ? and CP.CONTACTPERSON_ID > ?)\n" +
                        " order by CP.TIMESTAMP, CP.CONTACTPERSON_ID\n" +
                        " fetch next ? rows only";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // Placeholders are bound in order: timestamps at 1 and 2 (the later-than branch and
            // the equal-timestamp tie), the cursor ID at 3 and the row limit at 4.
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            // One row more than requested is fetched. For 20 requested the query asks for 21, and
            // the 21st row only signals that a further page exists.
            stmt.setInt(index, paginationInfo.getNrRecords() + 1);

            rs = stmt.executeQuery();

            // The size test precedes rs.next() so the surplus row stays unread for the next-page
            // check after the loop.
            while (contactPersonList.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                contactPersonID = rs.getLong(index++);
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

                ContactPersonInfoDTO cp = new ContactPersonInfoDTO();
                cp.setCustomerNumber(rs.getLong(index++));
                cp.setContactPersonNumber(rs.getLong(index++));
                cp.setName(rs.getString(index++));
                cp.setContactPersonFunctionCode(rs.getString(index++));
                // These flags are true only for the exact string "Y". A null or any other value
                // maps to false, and the same holds for the invoice and statement flags below.
                cp.setActive("Y".equals(rs.getString(index++)));
                cp.setEmail(rs.getString(index++));
                cp.setPhone(rs.getString(index++));
                cp.setMobilePhone(rs.getString(index++));
                cp.setFax(rs.getString(index++));
                cp.setInvoiceContactPerson("Y".equals(rs.getString(index++)));
                cp.setStatementContactPerson("Y".equals(rs.getString(index)));

                contactPersonList.add(cp);
            }

            // The next-page flag is set only when a row beyond the page is left in the result set.
            hasNextPage = rs.next();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }

        // The cursor is the last row's ID only when another page exists, otherwise 0. The
        // timestamp is the last row's value, or null when the result is empty.
        return new PaginableList<>(contactPersonList, hasNextPage ? contactPersonID : 0L, timestamp);
    }
}
