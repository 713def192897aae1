/*
 * Persists Contact objects in CONTACT and answers the contact queries of the contact manager, the
 * web portal and the route check-in. The queries prepared here run on the thread's Transaction
 * connection. Full contacts are read through select or loadInfo into readRow, which depends on the
 * column order of COLUMNS. They are written through bindValues, which depends on the order of
 * INSERT_COLUMNS and STORE. Follow-up notes live in CONTACTFOLLOWUPNOTE through a second delegate:
 * they are written after each create or store and deleted before a contact is removed. The helpers
 * count, execute and userName run the single-value queries and the one-parameter updates.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactDetailsForUpdate;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.Stop;
import obvatia.bl.contact.ContactWebDTO;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.applicationaccess.abswebportal.WebLanguagesDTO;
import obvatia.dto.billing.DTOContactNotesDates;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSServerUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the contacts of the contact manager (CONTACT) and the contact queries of the
 * contact manager, the web portal and the route check-in.
 * STATUS: 1 new, 2 follow-up, 3 in progress, 6 closed; PRIORITY: 1 low, 2 medium, 3 high.
 */
@Repository
public class PDContact extends PersistenceDelegate<Contact> {

	/**
	 * Only STATUS_CLOSED counts as done: every open-contact query below tests STATUS <> 6.
	 */
	public static final int STATUS_NEW = 1;
	public static final int STATUS_FOLLOWUP = 2;
	public static final int STATUS_INPROGRESS = 3;
	public static final int STATUS_CLOSED = 6;

	/**
	 * This gives 31 columns: the 29 table columns in INSERT_COLUMNS order, then the IDs of the
	 * system users named in CREATEDBYUSERNAME and FOLLOWUPBYUSERNAME. readRow reads them by
	 * position, so any column added here must be read there at the same place.
	 */
	private static final String COLUMNS = "C.CONTACT_ID, C.CALLNUMBER, C.TITLE, C.ORIGIN, C.PRIORITY, C.STATUS, C.BUSINESSUNIT_ID, "
			+ "C.CUSTOMER_LINK_ID, C.DEPARTMENT_LINK_ID, C.CONTACTPERSON_ID, C.CONTACTPERSONNAME, C.CONTACTCATEGORY_ID, C.CONTACTCAUSE_ID, "
			+ "C.CONTACTRESOLUTION_ID, C.STOP_ID, C.NEWDATE, C.CREATEDBYUSERNAME, C.FOLLOWUPDATE, C.FOLLOWUPBYUSERNAME, C.FOLLOWUPNOTES, "
			+ "C.INPROGRESSDATE, C.INPROGRESSBYUSERNAME, C.CLOSEDATE, C.CLOSEDBYUSERNAME, C.CONTACTNOTES, C.ATTACHMENT, C.SHOWONROUTELIST, "
			+ "C.SYSTEMUSER_ID, C.TIMESTAMP, "
			+ "(select U.SYSTEMUSER_ID from SYSTEMUSER U where U.USERNAME = C.CREATEDBYUSERNAME), "
			+ "(select U.SYSTEMUSER_ID from SYSTEMUSER U where U.USERNAME = C.FOLLOWUPBYUSERNAME)";
	/**
	 * The 29 insert columns are matched by getParams(29) and by the ID plus the 28 values
	 * bindValues binds.
	 */
	private static final String INSERT_COLUMNS = "CONTACT_ID, CALLNUMBER, TITLE, ORIGIN, PRIORITY, STATUS, BUSINESSUNIT_ID, "
			+ "CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, CONTACTPERSON_ID, CONTACTPERSONNAME, CONTACTCATEGORY_ID, CONTACTCAUSE_ID, "
			+ "CONTACTRESOLUTION_ID, STOP_ID, NEWDATE, CREATEDBYUSERNAME, FOLLOWUPDATE, FOLLOWUPBYUSERNAME, FOLLOWUPNOTES, "
			+ "INPROGRESSDATE, INPROGRESSBYUSERNAME, CLOSEDATE, CLOSEDBYUSERNAME, CONTACTNOTES, ATTACHMENT, SHOWONROUTELIST, "
			+ "SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * This delegate reads and writes the follow-up notes of a contact.
	 */
	private PDContactFollowUpNote pdContactFollowUpNote;

	public PDContact() {
		CREATE = "insert into CONTACT (" + INSERT_COLUMNS + ") values (" + getParams(29) + ")";
		STORE = "update CONTACT set CALLNUMBER = ?, TITLE = ?, ORIGIN = ?, PRIORITY = ?, STATUS = ?, BUSINESSUNIT_ID = ?, "
				+ "CUSTOMER_LINK_ID = ?, DEPARTMENT_LINK_ID = ?, CONTACTPERSON_ID = ?, CONTACTPERSONNAME = ?, CONTACTCATEGORY_ID = ?, "
				+ "CONTACTCAUSE_ID = ?, CONTACTRESOLUTION_ID = ?, STOP_ID = ?, NEWDATE = ?, CREATEDBYUSERNAME = ?, FOLLOWUPDATE = ?, "
				+ "FOLLOWUPBYUSERNAME = ?, FOLLOWUPNOTES = ?, INPROGRESSDATE = ?, INPROGRESSBYUSERNAME = ?, CLOSEDATE = ?, "
				+ "CLOSEDBYUSERNAME = ?, CONTACTNOTES = ?, ATTACHMENT = ?, SHOWONROUTELIST = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where CONTACT_ID = ?";
		REMOVE = "delete from CONTACT where CONTACT_ID = ?";
		LOAD = "select " + COLUMNS + " from CONTACT C where C.CONTACT_ID = ?";
		// The "for update" locks the contact row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTACT where CONTACT_ID = ? for update";
	}

	// ---------------------------------------------------------------- CRUD

	@Override
	public ArrayList<Contact> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Criteria are appended after 0=0, and contacts come in call number order.
		return select("select " + COLUMNS + " from CONTACT C where 0=0", sc, " order by C.CALLNUMBER");
	}

	/**
	 * Works for any statement that ends in a where clause. The fixed parameters are bound first,
	 * in order, because their placeholders come before the appended criteria; doBindVariables then
	 * continues from the next index. For example, getContactsForRouteCheckIn passes one route
	 * parameter, which takes index 1, so the criteria start at 2. The returned list is never null.
	 */
	private ArrayList<Contact> select(String sqlStatement, SelectionCriteria sc, String orderBy, Object... parameters) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Contact> al = new ArrayList<>();
		try {
			// A null sc means no criteria, so nothing is appended or bound for them.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// orderBy is appended as given, so callers pass it with a leading space or as an empty
			// string.
			stmt = con.prepareStatement(sqlStatement + orderBy);
			int index = 1;
			for (Object parameter : parameters) {
				stmt.setObject(index++, parameter);
			}
			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Contact contact = new Contact(rs.getLong(1));
				readRow(rs, contact);
				al.add(contact);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, Contact contact) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, contact.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, contact);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void readRow(ResultSet rs, Contact contact) throws SQLException {
		// Column 1, the ID, is read by the caller, so reading starts at 2. Each getLong of a key
		// is followed by wasNull, because SQL NULL reads as 0.
		int index = 2;
		contact.setCallNumber(rs.getLong(index++));
		contact.setTitle(rs.getString(index++));
		contact.setOrigin(rs.getInt(index++));
		contact.setPriority(rs.getInt(index++));
		contact.setStatus(rs.getInt(index++));
		long id = rs.getLong(index++);
		contact.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		contact.setCustomerLink(rs.wasNull() ? null : new CustomerLink(id));
		id = rs.getLong(index++);
		contact.setDepartmentLink(rs.wasNull() ? null : new DepartmentLink(id));
		id = rs.getLong(index++);
		ContactPerson contactPerson = rs.wasNull() ? null : new ContactPerson(id);
		String contactPersonName = rs.getString(index++);
		// A contact person with no ID but a name becomes a person with ID -1 that carries the
		// name. bindID later writes the -1 as NULL and the name goes to CONTACTPERSONNAME, so a
		// typed-in name survives a round trip. No ID and no name gives no person.
		if (contactPerson == null && contactPersonName != null) {
			contactPerson = new ContactPerson(-1);
		}
		if (contactPerson != null) {
			contactPerson.setName(contactPersonName);
		}
		contact.setContactPerson(contactPerson);
		id = rs.getLong(index++);
		contact.setContactCategory(rs.wasNull() ? null : new ContactCategory(id));
		id = rs.getLong(index++);
		contact.setContactCause(rs.wasNull() ? null : new ContactCause(id));
		id = rs.getLong(index++);
		contact.setContactResolution(rs.wasNull() ? null : new ContactResolution(id));
		id = rs.getLong(index++);
		contact.setStop(rs.wasNull() ? null : new Stop(id));
		contact.setNewDate(rs.getTimestamp(index++));
		contact.setCreatedByUserName(rs.getString(index++));
		contact.setFollowUpDate(rs.getTimestamp(index++));
		contact.setFollowUpByUserName(rs.getString(index++));
		contact.setFollowUpNotes(rs.getString(index++));
		contact.setInProgressDate(rs.getTimestamp(index++));
		contact.setInProgressByUserName(rs.getString(index++));
		contact.setCloseDate(rs.getTimestamp(index++));
		contact.setClosedByUserName(rs.getString(index++));
		contact.setContactNotes(rs.getString(index++));
		contact.setAttachment(rs.getString(index++));
		// Only "Y" sets the flag; "N", null or any other value reads as false.
		contact.setShowOnRouteAssistant("Y".equals(rs.getString(index++)));
		contact.setSystemUserID(rs.getLong(index++));
		contact.setTimestamp(rs.getTimestamp(index++));
		// Columns 30 and 31 are the two user lookups at the end of COLUMNS.
		contact.setCreatedByUser(user(rs, index++, contact.getCreatedByUserName()));
		contact.setFollowUpByUser(user(rs, index, contact.getFollowUpByUserName()));
	}

	/**
	 * When no system user has that name, the subquery yields NULL and the result is null.
	 * Otherwise the result is a profile with the looked-up ID and the name taken from the contact.
	 */
	private static SysUserProfile user(ResultSet rs, int index, String userName) throws SQLException {
		long id = rs.getLong(index);
		if (rs.wasNull()) {
			return null;
		}
		SysUserProfile user = new SysUserProfile(id);
		user.setName(userName);
		return user;
	}

	/**
	 * Binds the 28 values after the ID, from CALLNUMBER to TIMESTAMP, starting at index, and
	 * returns the next free index. create starts at 2, after the ID. store starts at 1 and gets 29
	 * back, the place of "where CONTACT_ID".
	 */
	private int bindValues(PreparedStatement stmt, Contact contact, long sysUserID, int index) throws SQLException {
		stmt.setLong(index++, contact.getCallNumber());
		stmt.setString(index++, contact.getTitle());
		stmt.setInt(index++, contact.getOrigin());
		stmt.setInt(index++, contact.getPriority());
		stmt.setInt(index++, contact.getStatus());
		// A missing reference is passed as 0, which bindID writes as NULL.
		index = bindID(stmt, index, contact.getBusinessUnit() != null ? contact.getBusinessUnit().getID() : 0);
		index = bindID(stmt, index, contact.getCustomerLink() != null ? contact.getCustomerLink().getID() : 0);
		index = bindID(stmt, index, contact.getDepartmentLink() != null ? contact.getDepartmentLink().getID() : 0);
		index = bindID(stmt, index, contact.getContactPerson() != null ? contact.getContactPerson().getID() : 0);
		stmt.setString(index++, contact.getContactPerson() != null ? contact.getContactPerson().getName() : null);
		index = bindID(stmt, index, contact.getContactCategory() != null ? contact.getContactCategory().getID() : 0);
		index = bindID(stmt, index, contact.getContactCause() != null ? contact.getContactCause().getID() : 0);
		index = bindID(stmt, index, contact.getContactResolution() != null ? contact.getContactResolution().getID() : 0);
		index = bindID(stmt, index, contact.getStop() != null ? contact.getStop().getID() : 0);
		// A contact without a creation date gets the current time, on store as well as on create.
		stmt.setTimestamp(index++, contact.getNewDate() != null ? contact.getNewDate() : Timestamp.valueOf(LocalDateTime.now()));
		stmt.setString(index++, contact.getCreatedByUserName());
		stmt.setTimestamp(index++, contact.getFollowUpDate());
		stmt.setString(index++, contact.getFollowUpByUserName());
		stmt.setString(index++, contact.getFollowUpNotes());
		stmt.setTimestamp(index++, contact.getInProgressDate());
		stmt.setString(index++, contact.getInProgressByUserName());
		stmt.setTimestamp(index++, contact.getCloseDate());
		stmt.setString(index++, contact.getClosedByUserName());
		stmt.setString(index++, contact.getContactNotes());
		stmt.setString(index++, contact.getAttachment());
		stmt.setString(index++, contact.isShowOnRouteAssistant() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is always now; the contact's own timestamp is not written.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static int bindID(PreparedStatement stmt, int index, long id) throws SQLException {
		// Any ID of 0 or less becomes SQL NULL. This covers both a missing reference (passed as 0)
		// and the -1 of a name-only contact person.
		if (id <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, id);
		}
		return index + 1;
	}

	@Override
	protected long create(PreparedStatement stmt, Contact contact, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next ID is rethrown as an SQLException carrying the localized
			// message and the cause.
			id = getTableNextID(Transaction.getConnection(), "CONTACT");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The ID is set on the contact before the insert, and the values start at index 2 because
		// the ID takes index 1.
		contact.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, contact, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, Contact contact, long sysUserID) throws Exception {
		int index = bindValues(stmt, contact, sysUserID, 1);
		stmt.setLong(index, contact.getID());
		// An update that finds no contact throws with vendor code 1403.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Saves the follow-up notes flagged for insert or update with the contact.
	 */
	@Override
	protected void actionsAfterCreatePO(Contact contact) throws ServerArchipelException {
		storeFollowUpNotes(contact);
	}

	@Override
	protected void actionsAfterStorePO(Contact contact) throws ServerArchipelException {
		storeFollowUpNotes(contact);
	}

	private void storeFollowUpNotes(Contact contact) throws ServerArchipelException {
		// A null list means the notes were not touched, so nothing is written.
		if (contact.getFollowUpNotesList() == null) {
			return;
		}
		// Each note gets the contact before storeAll, so the notes of a newly created contact
		// carry the ID it just got.
		for (obvatia.bl.applicationaccess.ContactFollowUpNote note : contact.getFollowUpNotesList()) {
			note.setContact(contact);
		}
		pdContactFollowUpNote.storeAll(contact.getID(), contact.getFollowUpNotesList());
	}

	/**
	 * Deletes the contact with its follow-up notes.
	 */
	@Override
	protected void actionsBeforeRemovePO(long contactID) throws ServerArchipelException {
		// The notes go before the contact row, so none is left referring to a removed contact.
		execute("delete from CONTACTFOLLOWUPNOTE where CONTACT_ID = ?", contactID);
	}

	/**
	 * Loads the contact's category, follow-up notes and the system users behind its user names.
	 */
	@Override
	public void loadDetails(Contact contact) throws ServerArchipelException {
		// A contact with no category skips the category load. The notes list is always replaced by
		// what loadAll returns.
		if (contact.getContactCategory() != null) {
			genericLoadInfo(contact.getContactCategory());
		}
		contact.setFollowUpNotesList(pdContactFollowUpNote.loadAll(contact.getID()));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the property names that criteria may use to columns with the C alias that the
		// selects here use; "customer" and "customerLink" both map to the customer link. Any other
		// name throws IllegalArgumentException.
		switch (property) {
		case "id":
			return "C.CONTACT_ID";
		case "callNumber":
			return "C.CALLNUMBER";
		case "status":
			return "C.STATUS";
		case "priority":
			return "C.PRIORITY";
		case "customer":
		case "customerLink":
			return "C.CUSTOMER_LINK_ID";
		case "businessUnit":
			return "C.BUSINESSUNIT_ID";
		case "contactCategory":
			return "C.CONTACTCATEGORY_ID";
		case "followUpByUserName":
			return "C.FOLLOWUPBYUSERNAME";
		case "createdByUserName":
			return "C.CREATEDBYUSERNAME";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	// ---------------------------------------------------------------- gateway

	/**
	 * The contact with the call number in the business unit, loaded; ABS002 style not found when
	 * there is none (SQL state 1403).
	 */
	public Contact getContactForCallNumberAndBusinessUnit(long callNumber, long businessUnitID) throws ServerArchipelException {
		// There is no order by, so with several matches the first row the database returns wins.
		ArrayList<Contact> contacts = select("select " + COLUMNS + " from CONTACT C where C.CALLNUMBER = ? and C.BUSINESSUNIT_ID = ?", null, "",
				callNumber, businessUnitID);
		if (contacts.isEmpty()) {
			// No match is reported as vendor code 1403 through handle; null comes back only if
			// handle returns.
			ExceptionHandlerServer.handle(new SQLException("", "", 1403));
			return null;
		}
		return contacts.get(0);
	}

	// ---------------------------------------------------------------- web portal

	/**
	 * The contacts of the customer created by the web user, newest first, with the category in the
	 * web user's language (else the language of the user's plant).
	 */
	public List<ContactWebDTO> getContactsForWeb(long customerID, long createdByWebUserID, WebLanguagesDTO languages) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ContactWebDTO> result = new ArrayList<>();
		try {
			// nvl takes the category text in the web user's language and falls back to the plant's
			// language; with neither, the description is null. Contacts come newest first, with
			// ties broken by the higher ID.
			stmt = con.prepareStatement("select C.CONTACT_ID, C.CALLNUMBER, C.NEWDATE, C.STATUS, C.PRIORITY, C.CONTACTNOTES, C.FOLLOWUPNOTES, "
					+ " nvl((select D.DESCRIPTION from CONTACTCATEGORY_DESC D where D.CONTACTCATEGORY_ID = C.CONTACTCATEGORY_ID and D.LANGUAGE_ID = ?), "
					+ "     (select D.DESCRIPTION from CONTACTCATEGORY_DESC D where D.CONTACTCATEGORY_ID = C.CONTACTCATEGORY_ID and D.LANGUAGE_ID = ?)) "
					+ "  from CONTACT C where C.CUSTOMER_LINK_ID = ? and C.CREATEDBYWEBUSER_ID = ? order by C.NEWDATE desc, C.CONTACT_ID desc");
			int index = 1;
			stmt.setLong(index++, languages.getWebUserLanguageID());
			stmt.setLong(index++, languages.getWebUserPlantLanguageID());
			stmt.setLong(index++, customerID);
			stmt.setLong(index, createdByWebUserID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				ContactWebDTO dto = new ContactWebDTO();
				dto.setContactID(rs.getLong(index++));
				dto.setCallNumber(rs.getLong(index++));
				dto.setNewDate(rs.getTimestamp(index++));
				dto.setStatus(rs.getInt(index++));
				dto.setPriority(rs.getInt(index++));
				dto.setContactNotes(rs.getString(index++));
				dto.setFollowUpNotes(rs.getString(index++));
				dto.setContactCategoryDescription(rs.getString(index));
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Closes a contact at the request of the web user who created it.
	 */
	public void closeWebContact(long contactID, long webUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// A close by a web user records CLOSEDBYWEBUSER_ID and leaves CLOSEDBYUSERNAME
			// untouched. The close date and the change timestamp share one "now".
			stmt = Transaction.getConnection().prepareStatement("update CONTACT set STATUS = ?, CLOSEDATE = ?, CLOSEDBYWEBUSER_ID = ?, "
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACT_ID = ?");
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			stmt.setInt(1, STATUS_CLOSED);
			stmt.setTimestamp(2, now);
			stmt.setLong(3, webUserID);
			stmt.setLong(4, getSysUserID());
			stmt.setTimestamp(5, now);
			stmt.setLong(6, contactID);
			// No contact with that ID is reported with vendor code 1403.
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	// ---------------------------------------------------------------- contact manager

	/**
	 * The contacts linked to the contact (LINKEDTOCONTACT_ID).
	 */
	public List<Contact> getLinkedContacts(long contactID) throws ServerArchipelException {
		return select("select " + COLUMNS + " from CONTACT C where C.LINKEDTOCONTACT_ID = ?", null, " order by C.CALLNUMBER", contactID);
	}

	/**
	 * Deletes the contacts linked to the contact, with their notes.
	 */
	public void removeAllLinkedContacts(long contactID) throws ServerArchipelException {
		// The notes are deleted first, because their subquery finds the linked contacts only while
		// those still exist.
		execute("delete from CONTACTFOLLOWUPNOTE where CONTACT_ID in (select CONTACT_ID from CONTACT where LINKEDTOCONTACT_ID = ?)", contactID);
		execute("delete from CONTACT where LINKEDTOCONTACT_ID = ?", contactID);
	}

	/**
	 * Loosens the contacts linked to the contact and deletes the contact with its notes.
	 */
	public void disconnectLinkedContactsAndDeleteContact(long contactID) throws ServerArchipelException {
		// Links are cleared before the delete, so no contact is left pointing to the removed one.
		execute("update CONTACT set LINKEDTOCONTACT_ID = null where LINKEDTOCONTACT_ID = ?", contactID);
		remove(contactID);
	}

	/**
	 * The route and stop the contact is for, as "route number/stop number"; "" when it has no stop.
	 */
	public String getRouteStopCodeForContactID(long contactID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// This is an inner join over stop, route control and route. A contact without a stop,
			// or whose stop lacks any of those links, gives no row and the empty string. Example:
			// route 12 and stop 3 give "12/3".
			stmt = con.prepareStatement("select R.ROUTENUMBER, S.STOPNUMBER from CONTACT C, STOP S, ROUTECONTROL RC, ROUTE R "
					+ " where C.CONTACT_ID = ? and S.STOP_ID = C.STOP_ID and RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and R.ROUTE_ID = RC.ROUTE_ID");
			stmt.setLong(1, contactID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getInt(1) + "/" + rs.getInt(2);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	/**
	 * Open contacts the current user has to follow up whose follow-up date has passed.
	 */
	public int getNoOfOverdueFollowUpByCurrentUser() throws ServerArchipelException {
		// Contacts with no follow-up date are never counted, because a NULL compared with now is
		// never true.
		return count("select count(*) from CONTACT where FOLLOWUPBYUSERNAME = ? and FOLLOWUPDATE < ? and STATUS <> " + STATUS_CLOSED,
				currentUserName(), Timestamp.valueOf(LocalDateTime.now()));
	}

	/**
	 * Open contacts created by the current user whose follow-up date has passed.
	 */
	public int getNoOfOverdueFollowUpCreatedByCurrentUser() throws ServerArchipelException {
		return count("select count(*) from CONTACT where CREATEDBYUSERNAME = ? and FOLLOWUPDATE < ? and STATUS <> " + STATUS_CLOSED,
				currentUserName(), Timestamp.valueOf(LocalDateTime.now()));
	}

	/**
	 * Key 3: the number of open contacts created by the current user.
	 */
	public Map<Integer, Integer> getCountersForContactManagerPendingContactsCreatedByCurrentUser() throws ServerArchipelException {
		Map<Integer, Integer> counters = new HashMap<>();
		// An open contact here is any contact whose status is not STATUS_CLOSED.
		counters.put(3, count("select count(*) from CONTACT where CREATEDBYUSERNAME = ? and STATUS <> " + STATUS_CLOSED, currentUserName()));
		return counters;
	}

	/**
	 * Key 4: the number of open contacts the current user changed last.
	 */
	public Map<Integer, Integer> getCountersForContactManagerPendingContactsLastUpdatedByCurrentUser() throws ServerArchipelException {
		Map<Integer, Integer> counters = new HashMap<>();
		// SYSTEMUSER_ID holds the user who changed the contact last, so this counts by last change
		// rather than by creator.
		counters.put(4, count("select count(*) from CONTACT where SYSTEMUSER_ID = ? and STATUS <> " + STATUS_CLOSED, getSysUserID()));
		return counters;
	}

	/**
	 * For the system user: the open contacts to follow up, the open contacts created, and the open
	 * contacts to follow up that are overdue.
	 */
	public List<Integer> getCountersPendingContacts(long systemUserID) throws ServerArchipelException {
		// An unknown system user gives a null name. "= null" matches no row, so each counter is
		// then 0.
		String userName = userName(systemUserID);
		List<Integer> counters = new ArrayList<>();
		// The list order is fixed: to follow up, created, overdue follow-up.
		counters.add(count("select count(*) from CONTACT where FOLLOWUPBYUSERNAME = ? and STATUS <> " + STATUS_CLOSED, userName));
		counters.add(count("select count(*) from CONTACT where CREATEDBYUSERNAME = ? and STATUS <> " + STATUS_CLOSED, userName));
		counters.add(count("select count(*) from CONTACT where FOLLOWUPBYUSERNAME = ? and FOLLOWUPDATE < ? and STATUS <> " + STATUS_CLOSED,
				userName, Timestamp.valueOf(LocalDateTime.now())));
		return counters;
	}

	/**
	 * True when the system user appears on a contact (created, followed up, in progress or closed
	 * by).
	 */
	public boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException {
		String userName = userName(systemUserID);
		// A match in any of the four name columns counts; the user name is bound once per
		// placeholder.
		return count("select count(*) from CONTACT where CREATEDBYUSERNAME = ? or FOLLOWUPBYUSERNAME = ? or INPROGRESSBYUSERNAME = ? "
				+ " or CLOSEDBYUSERNAME = ?", userName, userName, userName, userName) > 0;
	}

	/**
	 * Closes the contact as the outside service asked: status closed, closed now by the user,
	 * with the resolution when given.
	 */
	public void processAutoCloseContact(ContactDetailsForUpdate details) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// nvl keeps the current resolution when the bound value is NULL, and bindID sends NULL
			// for a resolution ID of 0 or less. Example: ID 0 leaves the resolution as it was,
			// while ID 7 replaces it.
			stmt = Transaction.getConnection().prepareStatement("update CONTACT set STATUS = ?, CLOSEDATE = ?, CLOSEDBYUSERNAME = ?, "
					+ " CONTACTRESOLUTION_ID = nvl(?, CONTACTRESOLUTION_ID), SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACT_ID = ?");
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			int index = 1;
			stmt.setInt(index++, STATUS_CLOSED);
			stmt.setTimestamp(index++, now);
			// The closer's name and the change user both come from the details, not from the
			// session.
			stmt.setString(index++, details.getSystemUserName());
			index = bindID(stmt, index, details.getContactResolutionID());
			stmt.setLong(index++, details.getSystemUserID());
			stmt.setTimestamp(index++, now);
			stmt.setLong(index, details.getContactID());
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The follow-up user of the contact changes (and its follow-up date).
	 */
	public void updateContactSetFollowUpBy(Contact contact) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only the follow-up user, the follow-up date and the change stamp are written; other
			// fields of the contact are ignored.
			stmt = Transaction.getConnection().prepareStatement("update CONTACT set FOLLOWUPBYUSERNAME = ?, FOLLOWUPDATE = ?, "
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACT_ID = ?");
			stmt.setString(1, contact.getFollowUpByUserName());
			stmt.setTimestamp(2, contact.getFollowUpDate());
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(5, contact.getID());
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The dates and notes of the contact.
	 */
	public DTOContactNotesDates getDTOContactNotesDates(long contactID) throws ServerArchipelException {
		// Loads the whole row and copies only the four dates and the two note fields.
		Contact contact = new Contact(contactID);
		loadInfo(contact);
		DTOContactNotesDates dto = new DTOContactNotesDates();
		dto.setNewDate(contact.getNewDate());
		dto.setFollowUpDate(contact.getFollowUpDate());
		dto.setInProgressDate(contact.getInProgressDate());
		dto.setCloseDate(contact.getCloseDate());
		dto.setContactNotes(contact.getContactNotes());
		dto.setFollowUpNotes(contact.getFollowUpNotes());
		return dto;
	}

	/**
	 * The reassigning of contacts from one system user to another (follow-up and in-progress user),
	 * filtered by customer, category, status and priority; each contact is logged, and the change
	 * is written only with canCommit.
	 */
	public void updateContactsForReassign(long fromSystemUserID, long toSystemUserID, long customerID, long contactCategoryID,
			boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium,
			boolean isPriorityLow, boolean canCommit, ProxyCallbackProgressListener proxyPL, FileWriter log) throws ServerArchipelException {
		// Names, not IDs, are matched, because the CONTACT columns hold user names.
		String fromUser = userName(fromSystemUserID);
		String toUser = userName(toSystemUserID);
		List<Integer> statuses = new ArrayList<>();
		if (isStatusNew)
			statuses.add(STATUS_NEW);
		if (isStatusFollowUp)
			statuses.add(STATUS_FOLLOWUP);
		if (isStatusInProgress)
			statuses.add(STATUS_INPROGRESS);
		List<Integer> priorities = new ArrayList<>();
		// Priorities use 3 high, 2 medium and 1 low. Closed contacts are never chosen, since
		// STATUS_CLOSED is not among the status options.
		if (isPriorityHigh)
			priorities.add(3);
		if (isPriorityMedium)
			priorities.add(2);
		if (isPriorityLow)
			priorities.add(1);
		// With no status or no priority chosen nothing can match, so the method reports 0 and
		// returns before building a query.
		if (statuses.isEmpty() || priorities.isEmpty()) {
			ABSServerUtils.showMessage("0", proxyPL, log, "");
			return;
		}
		// Parameters are added in the order of their placeholders: the old user twice, then
		// customer and category when above 0, then the statuses and the priorities. Example:
		// customer 0, category 5, statuses new and follow-up and priority high give [old, old, 5,
		// 1, 2, 3].
		List<Object> parameters = new ArrayList<>();
		StringBuilder sql = new StringBuilder("select " + COLUMNS + " from CONTACT C where (C.FOLLOWUPBYUSERNAME = ? or C.INPROGRESSBYUSERNAME = ?) ");
		parameters.add(fromUser);
		parameters.add(fromUser);
		if (customerID > 0) {
			sql.append(" and C.CUSTOMER_LINK_ID = ? ");
			parameters.add(customerID);
		}
		if (contactCategoryID > 0) {
			sql.append(" and C.CONTACTCATEGORY_ID = ? ");
			parameters.add(contactCategoryID);
		}
		sql.append(" and ").append(prepareConditionsForSqlInSplitted("C.STATUS", statuses.size()));
		parameters.addAll(statuses);
		sql.append(" and ").append(prepareConditionsForSqlInSplitted("C.PRIORITY", priorities.size()));
		parameters.addAll(priorities);
		ArrayList<Contact> contacts = select(sql.toString(), null, " order by C.CALLNUMBER", parameters.toArray());
		if (proxyPL != null) {
			// The progress bar gets one unit per matching contact and moves one step after each.
			proxyPL.setNoOfUnitsBar(contacts.size());
		}
		for (Contact contact : contacts) {
			ABSServerUtils.showMessage(contact.getCallNumber() + " " + (contact.getTitle() != null ? contact.getTitle() : ""), proxyPL, log, "");
			// Without canCommit each contact is only reported, so a run can be previewed without
			// changing data.
			if (canCommit) {
				PreparedStatement stmt = null;
				try {
					// Each case swaps only a column that holds the old user. A contact followed up
					// by the old user but in progress with someone else keeps the other name. The
					// statement is prepared anew for each contact.
					stmt = Transaction.getConnection().prepareStatement("update CONTACT set "
							+ " FOLLOWUPBYUSERNAME = case when FOLLOWUPBYUSERNAME = ? then ? else FOLLOWUPBYUSERNAME end, "
							+ " INPROGRESSBYUSERNAME = case when INPROGRESSBYUSERNAME = ? then ? else INPROGRESSBYUSERNAME end, "
							+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACT_ID = ?");
					stmt.setString(1, fromUser);
					stmt.setString(2, toUser);
					stmt.setString(3, fromUser);
					stmt.setString(4, toUser);
					stmt.setLong(5, getSysUserID());
					stmt.setTimestamp(6, Timestamp.valueOf(LocalDateTime.now()));
					stmt.setLong(7, contact.getID());
					stmt.executeUpdate();
				} catch (Exception e) {
					// A failing update goes to handle inside the loop; if handle returns, the loop
					// goes on with the next contact.
					ExceptionHandlerServer.handle(e);
				} finally {
					DbUtils.close(stmt);
				}
			}
			if (proxyPL != null) {
				proxyPL.incrementBar();
			}
		}
		// The final message is the number of matching contacts, whether they were written or not.
		ABSServerUtils.showMessage(String.valueOf(contacts.size()), proxyPL, log, "");
	}

	// ---------------------------------------------------------------- route check-in

	/**
	 * The contacts shown on the route list that are for the customers of the route control's stops
	 * (for the route with the code when no route control is given), open ones first, filtered by
	 * conditions.
	 */
	public List<Contact> getContactsForRouteCheckIn(long routeControlID, String routeCode, SelectionCriteria conditions) throws ServerArchipelException {
		// Open contacts come first (the case puts closed ones last), then the highest priority,
		// then the call number.
		return select("select " + COLUMNS + " from CONTACT C where C.SHOWONROUTELIST = 'Y' and C.CUSTOMER_LINK_ID in (" + routeCustomers(routeControlID) + ")",
				conditions, " order by case when C.STATUS = " + STATUS_CLOSED + " then 1 else 0 end, C.PRIORITY desc, C.CALLNUMBER",
				routeParameters(routeControlID, routeCode));
	}

	/**
	 * The number of open contacts shown on the route list for the route control's customers.
	 */
	public int getCountForContactsTab(long routeControlID, String routeCode) throws ServerArchipelException {
		return count("select count(*) from CONTACT C where C.SHOWONROUTELIST = 'Y' and C.STATUS <> " + STATUS_CLOSED
				+ " and C.CUSTOMER_LINK_ID in (" + routeCustomers(routeControlID) + ")", routeParameters(routeControlID, routeCode));
	}

	private static String routeCustomers(long routeControlID) {
		// With a route control ID above 0, only that control's stops count. Otherwise every stop
		// of the route whose number, as text, equals routeCode counts. Either way the subquery has
		// exactly one placeholder.
		return routeControlID > 0
				? "select S.CUSTOMER_LINK_ID from STOP S where S.ROUTECONTROL_ID = ?"
				: "select S.CUSTOMER_LINK_ID from STOP S, ROUTECONTROL RC, ROUTE R where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID "
						+ " and RC.ROUTE_ID = R.ROUTE_ID and to_char(R.ROUTENUMBER) = ?";
	}

	private static Object[] routeParameters(long routeControlID, String routeCode) {
		// The single value for that placeholder is the route control ID or the route code, chosen
		// by the same test as routeCustomers.
		return new Object[] { routeControlID > 0 ? (Object) Long.valueOf(routeControlID) : routeCode };
	}

	/**
	 * The contact with its category and follow-up notes.
	 */
	public Contact getContactDetailsForRouteCheckIn(long contactID) throws ServerArchipelException {
		Contact contact = new Contact(contactID);
		load(contact);
		return contact;
	}

	/**
	 * The status the driver gave the contact at check-in; a closed contact gets its close date.
	 */
	public void updateContactStatusForRouteCheckIn(Contact contact) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The status is bound twice: once to set it and once for the case that decides the
			// close date. Example: status 6 sets CLOSEDATE to now, while status 3 keeps the old
			// close date.
			stmt = Transaction.getConnection().prepareStatement("update CONTACT set STATUS = ?, "
					+ " CLOSEDATE = case when ? = " + STATUS_CLOSED + " then ? else CLOSEDATE end, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACT_ID = ?");
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			stmt.setInt(1, contact.getStatus());
			stmt.setInt(2, contact.getStatus());
			stmt.setTimestamp(3, now);
			stmt.setLong(4, getSysUserID());
			stmt.setTimestamp(5, now);
			stmt.setLong(6, contact.getID());
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * True when the system user is the route's manager or the route control's driver (through the
	 * employee of the system user).
	 */
	public boolean isRouteCheckInUserManagerOrDriver(long routeID, long routeControlID, long systemUserID) throws ServerArchipelException {
		// A user without an employee never matches. A count above 0 means the user is manager of
		// the route or driver of the route control.
		return count("select count(*) from SYSTEMUSER U where U.SYSTEMUSER_ID = ? and U.EMPLOYEE_ID is not null and ("
				+ " U.EMPLOYEE_ID in (select R.ROUTEMANAGER_ID from ROUTE R where R.ROUTE_ID = ?) "
				+ " or U.EMPLOYEE_ID in (select RC.DRIVER_ID from ROUTECONTROL RC where RC.ROUTECONTROL_ID = ?))",
				systemUserID, routeID, routeControlID) > 0;
	}

	/**
	 * The customers that share an active delivery scheme with the master customer.
	 */
	public List<Long> getActiveCustomerDeliverySchemeChildren(long masterCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> result = new ArrayList<>();
		try {
			// The self-join takes the master's active schemes, then every other customer active on
			// the same scheme. distinct lists a customer sharing several schemes once, and the
			// master itself is left out.
			stmt = con.prepareStatement("select distinct CDS2.CUSTOMER_ID from CUSTOMERDELIVERYSCHEME CDS1, CUSTOMERDELIVERYSCHEME CDS2 "
					+ " where CDS1.CUSTOMER_ID = ? and CDS1.ACTIVE = 'Y' and CDS2.DELIVERYSCHEME_ID = CDS1.DELIVERYSCHEME_ID "
					+ "   and CDS2.ACTIVE = 'Y' and CDS2.CUSTOMER_ID <> CDS1.CUSTOMER_ID order by CDS2.CUSTOMER_ID");
			stmt.setLong(1, masterCustomerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	// ---------------------------------------------------------------- helpers

	private String currentUserName() {
		// The name comes from the profile of the current session, the same kind of name the
		// CONTACT user-name columns hold.
		return getSession().getSysUserProfile().getName();
	}

	/**
	 * Returns null when no user has the ID, or when handle returns after a failure.
	 */
	private String userName(long systemUserID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select USERNAME from SYSTEMUSER where SYSTEMUSER_ID = ?");
			stmt.setLong(1, systemUserID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Binds the parameters in order with setObject and returns the first column. A count(*) always
	 * gives one row; the 0 is for an empty result or a failure that handle lets pass.
	 */
	private int count(String sqlStatement, Object... parameters) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Runs an update or delete with one long parameter at index 1; the affected row count is not
	 * checked.
	 */
	private void execute(String sqlStatement, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
