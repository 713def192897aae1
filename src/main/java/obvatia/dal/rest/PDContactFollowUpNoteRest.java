/*
 * Reads one page of follow-up notes for the contact whose call number equals the given contact
 * number, ordered by note timestamp and note ID, starting after the caller's last timestamp and
 * cursor. getFollowUpNotesByContactNumber binds the contact number, the cursor pair and a limit
 * one row above the page size. It then copies up to the page size into DTOs and uses the leftover
 * row only to decide whether a next-page cursor is returned.
 */
package obvatia.dal.rest;

import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.ContactFollowUpNoteDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for {@link ContactFollowUpNote} specifically for the rest api.
 */
@Repository
@SuppressWarnings("unchecked")
public class PDContactFollowUpNoteRest extends PersistenceDelegate<ContactFollowUpNote> {


	@Override
	public ArrayList<ContactFollowUpNote> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, ContactFollowUpNote obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContactFollowUpNote obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, ContactFollowUpNote obj, long sysUserID) throws Exception {
	}

	/**
	 * Get all {@link ContactFollowUpNote}s for a specific contactNumber
	 * 
	 * @return {@link PaginableList} of {@link ContactFollowUpNoteDTO}
	 * @throws ServerArchipelException
	 */
	public PaginableList<ContactFollowUpNoteDTO> getFollowUpNotesByContactNumber(PaginationRequestParamDTO paginationRequestParam, Long contactNumber) throws ServerArchipelException {
		// The connection comes from the current Transaction; the finally block closes only the
		// result set and the statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ContactFollowUpNoteDTO> contactFollowUpNoteDTOList = new ArrayList<>();
		long contactFollowUpNoteID = 0l;
		String timestamp = null;
		boolean hasNextPage = false;
		try {
			String sqlStatement = "select CFN.CONTACTFOLLOWUPNOTE_ID,\r\n" + 
					"       CFN.TIMESTAMP,\r\n" + 
					"       CFN.CREATIONTIMESTAMP,\r\n" + 
					"       CFN.CREATEDBYUSERNAME,\r\n" + 
					"       CFN.CREATEDBYUSERFULLNAME,\r\n" + 
					"       CFN.NOTE\r\n" + 
					"  from CONTACTFOLLOWUPNOTE CFN, CONTACT C\r\n" + 
					" where CFN.CONTACT_ID = C.CONTACT_ID\r\n" + 
					"   and C.CALLNUMBER = ? " + 
					"  and (CFN.TIMESTAMP > ?\r\n" + 
					"    or (CFN.TIMESTAMP = ? and CFN.CONTACTFOLLOWUPNOTE_ID > ?))\r\n" + 
					" order by CFN.TIMESTAMP, CFN.CONTACTFOLLOWUPNOTE_ID\r\n" + 
					" fetch next ? ROWS only";
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// The contact number is matched against CONTACT.CALLNUMBER. Because it is a Long, it
			// is unboxed here, so a null value throws before the query runs and goes to the
			// exception handler.
			stmt.setLong(index++, contactNumber);
			stmt.setTimestamp(index++, paginationRequestParam.getLastTimestamp());
			stmt.setTimestamp(index++, paginationRequestParam.getLastTimestamp());
			stmt.setLong(index++, paginationRequestParam.getCursor());
			// Fetching nrRecords + 1 rows lets the loop stop at nrRecords and leaves one row for
			// the hasNextPage test; for nrRecords 10, up to 11 rows are fetched.
			stmt.setInt(index, paginationRequestParam.getNrRecords() + 1);
			rs = stmt.executeQuery();
			// Replaces the list created above with a fresh empty one before any rows are added.
			contactFollowUpNoteDTOList = new ArrayList<>();
			while (contactFollowUpNoteDTOList.size() < paginationRequestParam.getNrRecords() && rs.next()) {
				index = 1;
				contactFollowUpNoteID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				ContactFollowUpNoteDTO contactFollowUpNoteDTO = new ContactFollowUpNoteDTO();
				contactFollowUpNoteDTO.setContactFollowUpNoteID(contactFollowUpNoteID);
				// CREATIONTIMESTAMP is read through getDate and toLocalDate, so only the calendar
				// date reaches ABSDateUtils and the time of day is dropped.
				contactFollowUpNoteDTO.setCreationTimestamp(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
				contactFollowUpNoteDTO.setCreatedByUserName(rs.getString(index++));
				contactFollowUpNoteDTO.setCreatedByUserFullName(rs.getString(index++));
				// The note is the sixth and last column, so index is not advanced any further.
				contactFollowUpNoteDTO.setNote(rs.getString(index));
				contactFollowUpNoteDTOList.add(contactFollowUpNoteDTO);
			}
			hasNextPage = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The note ID is returned as the cursor only when another page exists, otherwise 0; the
		// timestamp comes from the last note read, or stays null for an empty page.
		return new PaginableList<>(contactFollowUpNoteDTOList, hasNextPage ? contactFollowUpNoteID : 0l, timestamp);
	}
	
}
