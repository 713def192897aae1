/*
 * Lists the contacts registered for a given system user name, optionally narrowed to one call
 * number, in keyset-paged form for a REST layer. getAllContacts builds the SQL through
 * getAllContactsSqlStatement, binds parameters in the order in which that builder emits
 * placeholders, and passes each row to mapAllContacts. mapAllContacts fills the creation,
 * follow-up, in-progress and closing stages, the contact person and the lookup codes. Paging
 * follows timestamp and then contact ID, resumes strictly after the caller's (last timestamp,
 * cursor) pair, and reads one row past the page to detect a further page.
 */
package obvatia.dal.rest;

import obvatia.bl.applicationaccess.Contact;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.ContactClosingTypeDTO;
import obvatia.rest.gateway.dtos.ContactCreationTypeDTO;
import obvatia.rest.gateway.dtos.ContactFollowUpTypeDTO;
import obvatia.rest.gateway.dtos.ContactInProgressTypeDTO;
import obvatia.rest.gateway.dtos.ContactPersonTypeDTO;
import obvatia.rest.gateway.dtos.GetContactTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.RetrieveOrRemoveContactTypeDTO;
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
public class PDContactRest extends PersistenceDelegate<Contact> {

    @Override
    public ArrayList<Contact> getCollection(SelectionCriteria criteria) throws ServerArchipelException {
        return null;
    }

    @Override
    public long create(PreparedStatement ps, Contact object, long sysUserID) throws Exception {
        return 0;
    }

    @Override
    public void loadInfo(PreparedStatement ps, Contact object) throws Exception {

    }

    @Override
    public void store(PreparedStatement ps, Contact object, long sysUserID) throws Exception {

    }

    /**
     * The call-number condition and its placeholder are included only when callNumber is non-null.
     * Because the WHERE clause compares S.USERNAME, contacts without a matching system user drop
     * out despite the left join, since a null username never equals the bound value.
     */
    private String getAllContactsSqlStatement(Long callNumber) {
        return "select C.CONTACT_ID,\r\n" +
              "       C.TIMESTAMP,\r\n" +
              "       C.CREATEDBYUSERNAME,\r\n" +
              "       C.NEWDATE,\r\n" +
              "       C.FOLLOWUPBYUSERNAME,\r\n" +
              "       C.FOLLOWUPDATE,\r\n" +
              "       C.FOLLOWUPNOTES,\r\n" +
              "       C.INPROGRESSBYUSERNAME,\r\n" +
              "       C.INPROGRESSDATE,\r\n" +
              "       C.CLOSEDBYUSERNAME,\r\n" +
              "       C.CLOSEDATE,\r\n" +
              "       CP.CONTACTPERSONNUMBER,\r\n" +
              "       C.CONTACTPERSONNAME,\r\n" +
              "       CUST.CUSTOMERNUMBER,\r\n" +
              "       D.DEPARTMENTNUMBER,\r\n" +
              "       BU.CODE,\r\n" +
              "       CC.CODE,\r\n" +
              "       C.CALLNUMBER,\r\n" +
              "       C.STATUS,\r\n" +
              "       C.PRIORITY,\r\n" +
              "       C.CONTACTNOTES,\r\n" +
              "       C.ATTACHMENT,\r\n" +
              "       C.SHOWONROUTELIST\r\n" +
              "  from CONTACT C\r\n" +
              "  left join CONTACTPERSON CP\r\n" +
              "    on C.CONTACTPERSON_ID = CP.CONTACTPERSON_ID\r\n" +
              "  left join CUSTOMER CUST\r\n" +
              "    on C.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID\r\n" +
              "  left join DEPARTMENT D\r\n" +
              "    on C.DEPARTMENT_LINK_ID = D.DEPARTMENT_ID\r\n" +
              "  left join BUSINESSUNIT BU\r\n" +
              "    on C.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\r\n" +
              "  left join CONTACTCATEGORY CC\r\n" +
              "    on C.CONTACTCATEGORY_ID = CC.CONTACTCATEGORY_ID\r\n" +
              "  left join SYSTEMUSER S\r\n" +
              "    on C.SYSTEMUSER_ID = S.SYSTEMUSER_ID\r\n" +
              " where S.USERNAME = ?\r\n" +
              (callNumber != null ? "   and C.CALLNUMBER = ?\r\n" : "") +
              "   and (C.TIMESTAMP > ?\r\n" +
              "    or (C.TIMESTAMP = ? and C.CONTACT_ID > ?))\r\n" +
              " order by C.TIMESTAMP, C.CONTACT_ID\r\n fetch next ? ROWS only";
    }

    /**
     * Reads the columns in SELECT order starting at the given index, which is 3 after the ID and
     * the timestamp. The last column read, SHOWONROUTELIST, is column 23.
     */
    private GetContactTypeDTO mapAllContacts(ResultSet rs, int index) throws SQLException {
        GetContactTypeDTO contact = new GetContactTypeDTO();
        // Each stage object is attached before its getter is used to set fields, so the creation,
        // follow-up, in-progress and closing setters always find a non-null holder.
        contact.setContactCreation(new ContactCreationTypeDTO());
        contact.getContactCreation().setUsername(rs.getString(index++));
        // Dates are read as SQL dates with no time part and converted to the long form produced by
        // ABSDateUtils.fromLocalDateToLong. The follow-up, in-progress and closing dates are
        // converted the same way.
        contact.getContactCreation().setNewDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        contact.setContactFollowUp(new ContactFollowUpTypeDTO());
        contact.getContactFollowUp().setFollowUpUserName(rs.getString(index++));
        contact.getContactFollowUp().setFollowUpDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        contact.getContactFollowUp().setFollowUpNotes(rs.getString(index++));
        contact.setContactInProgress(new ContactInProgressTypeDTO());
        contact.getContactInProgress().setInProgressUserName(rs.getString(index++));
        contact.getContactInProgress().setInProgressDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        contact.setContactClosing(new ContactClosingTypeDTO());
        contact.getContactClosing().setClosingUserName(rs.getString(index++));
        contact.getContactClosing().setClosingDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
        contact.setContactPerson(new ContactPersonTypeDTO());
        // The contact person, customer, department and lookup columns come from left joins. When
        // there is no match, getLong yields 0 and getString yields null.
        contact.getContactPerson().setContactPersonNumber(rs.getLong(index++));
        contact.getContactPerson().setContactPersonName(rs.getString(index++));
        contact.setCustomerNumber(rs.getLong(index++));
        contact.setDepartmentNumber(rs.getLong(index++));
        contact.setBusinessUnitCode(rs.getString(index++));
        contact.setContactCategoryCode(rs.getString(index++));
        contact.setCallNumber(rs.getLong(index++));
        contact.setStatus(rs.getString(index++));
        contact.setPriority(rs.getString(index++));
        contact.setContactNotes(rs.getString(index++));
        contact.setAttachment(rs.getString(index++));
        // Per JDBC, getBoolean returns false for an SQL NULL.
        contact.setShowOnRouteList(rs.getBoolean(index));
        return contact;
    }

    /**
     * Returns at most paginationInfo.getNrRecords() contacts for request.getUserName(), filtered
     * by call number when one is given. The ID and timestamp of the last row read are the position
     * for the next page.
     */
    public PaginableList<GetContactTypeDTO> getAllContacts(RetrieveOrRemoveContactTypeDTO request, PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<GetContactTypeDTO> contactList = new ArrayList<>();
        long contactID = 0L;
        String timestamp = null;
        boolean hasNextPage = false;
        try {
            String sqlStatement = getAllContactsSqlStatement(request.getCallNumber());

            stmt = con.prepareStatement(sqlStatement);

            // The binding order must match the placeholders emitted by getAllContactsSqlStatement.
            // With a call number it binds username 1, call number 2, timestamps 3 and 4, cursor 5
            // and limit 6; without one it binds username 1, timestamps 2 and 3, cursor 4 and limit
            // 5.
            int index = 1;
            stmt.setString(index++, request.getUserName());
            // This test must use the same getCallNumber() value that was passed to the SQL
            // builder, or the parameter indexes shift out of line with the placeholders.
            if (request.getCallNumber() != null) {
                stmt.setLong(index++, request.getCallNumber());
            }
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
            stmt.setLong(index++, paginationInfo.getCursor());
            stmt.setInt(index, paginationInfo.getNrRecords() + 1); // fetch +1 because it queries for +1 from the requested nr. of records. This is so that it's know if a next page can be created

            rs = stmt.executeQuery();

            contactList = new ArrayList<>(rs.getFetchSize());

            // The size check runs before rs.next(), so the surplus row from the +1 limit stays
            // unread for the next-page test.
            while (contactList.size() < paginationInfo.getNrRecords() && rs.next()) {
                index = 1;
                contactID = rs.getLong(index++);
                timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

                // At this point index is 3, which is where mapAllContacts begins reading the
                // per-contact columns.
                GetContactTypeDTO contact = mapAllContacts(rs, index);

                contactList.add(contact);
            }

            // Another page exists only if a row remains after the page is filled.
            hasNextPage = rs.next();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }
        // With 5 requested and 6 found, the list holds 5 contacts and the cursor is the fifth
        // contact's ID. With 5 or fewer found, the cursor is 0 but the last row's timestamp is
        // still returned.
        return new PaginableList<>(contactList, hasNextPage ? contactID : 0L, timestamp);
    }
}
