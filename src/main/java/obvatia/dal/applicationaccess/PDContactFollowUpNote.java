/*
 * Maps the follow-up notes of a contact to rows of CONTACTFOLLOWUPNOTE, with CONTACT_ID as the
 * parent key. The constructor passes the insert, update and delete SQL to PDPOChild and sets the
 * single-row load, the delete of all notes of one contact, and the row lock. The column order of
 * COLUMNS ties everything together: readRow reads from position 2 after the ID, and bindValues
 * writes the ten non-key columns in that order. Insert binds the ID first; update binds it last.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the follow-up notes of contacts (CONTACTFOLLOWUPNOTE); the contact is the parent.
 */
@Repository
public class PDContactFollowUpNote extends PDPOChild<ContactFollowUpNote> {

	/**
	 * Eleven columns, matching getParams(11) in the insert; CONTACTFOLLOWUPNOTE_ID must stay first
	 * because readRow starts at position 2 and create binds the ID at 1.
	 */
	private static final String COLUMNS = "CONTACTFOLLOWUPNOTE_ID, CONTACT_ID, CREATIONTIMESTAMP, CREATEDBYUSER_ID, CREATEDBYUSERNAME, "
			+ "CREATEDBYUSERFULLNAME, NOTE, INTERNALUSEONLY, SYSTEMUSERNAME, SYSTEMUSER_ID, TIMESTAMP";

	public PDContactFollowUpNote() {
		// The update lists the same ten non-key columns in COLUMNS order and puts the key as the
		// 11th parameter, which is why store binds from 1 and sets the ID at the index bindValues
		// returns.
		super("insert into CONTACTFOLLOWUPNOTE (" + COLUMNS + ") values (" + getParams(11) + ")",
				"update CONTACTFOLLOWUPNOTE set CONTACT_ID = ?, CREATIONTIMESTAMP = ?, CREATEDBYUSER_ID = ?, CREATEDBYUSERNAME = ?, "
						+ "CREATEDBYUSERFULLNAME = ?, NOTE = ?, INTERNALUSEONLY = ?, SYSTEMUSERNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where CONTACTFOLLOWUPNOTE_ID = ?",
				"delete from CONTACTFOLLOWUPNOTE where CONTACTFOLLOWUPNOTE_ID = ?");
		// Uses the same COLUMNS as loadAll, so loadInfo and loadAll can share readRow.
		LOAD = "select " + COLUMNS + " from CONTACTFOLLOWUPNOTE where CONTACTFOLLOWUPNOTE_ID = ?";
		// Removes every note of one contact, keyed by the parent ID rather than the note ID.
		REMOVE_ALL = "delete from CONTACTFOLLOWUPNOTE where CONTACT_ID = ?";
		// The "for update" locks the note row while its last editor and TIMESTAMP are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTACTFOLLOWUPNOTE where CONTACTFOLLOWUPNOTE_ID = ? for update";
	}

	/**
	 * The notes of the contact, oldest first.
	 */
	@Override
	public List<ContactFollowUpNote> loadAll(long contactID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ContactFollowUpNote> notes = new ArrayList<>();
		try {
			// Notes with equal CREATIONTIMESTAMP are ordered by ID, so the order stays the same
			// between calls.
			stmt = con.prepareStatement("select " + COLUMNS + " from CONTACTFOLLOWUPNOTE where CONTACT_ID = ? "
					+ " order by CREATIONTIMESTAMP, CONTACTFOLLOWUPNOTE_ID");
			stmt.setLong(1, contactID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID comes from column 1, and readRow fills the rest.
				ContactFollowUpNote note = new ContactFollowUpNote(rs.getLong(1));
				readRow(rs, note);
				notes.add(note);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the notes read so far are returned,
			// possibly an empty list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return notes;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ContactFollowUpNote note) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, note.getID());
			rs = stmt.executeQuery();
			// A missing row is turned into an SQLException with code 1403, so the note is never
			// left half filled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, note);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void readRow(ResultSet rs, ContactFollowUpNote note) throws SQLException {
		// Position 1 is the ID, which the caller has already put into the note.
		int index = 2;
		// The contact is given only its ID; its other fields stay unloaded.
		note.setContact(new Contact(rs.getLong(index++)));
		note.setCreationTimestamp(rs.getTimestamp(index++));
		note.setCreatedByUserID(rs.getLong(index++));
		note.setCreatedByUserName(rs.getString(index++));
		note.setCreatedByUserFullName(rs.getString(index++));
		note.setNote(rs.getString(index++));
		note.setInternalUseOnly(rs.getInt(index++));
		note.setSystemUserName(rs.getString(index++));
		note.setSystemUserID(rs.getLong(index++));
		note.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * Binds the ten non-key columns in COLUMNS order, starting at index, and returns the next free
	 * index. Starting at 2 (insert) it returns 12; starting at 1 (update) it returns 11, the
	 * position of the key in the update.
	 */
	private int bindValues(PreparedStatement stmt, long contactID, ContactFollowUpNote note, long sysUserID, int index) throws SQLException {
		stmt.setLong(index++, contactID);
		// A note without a creation timestamp is stored with the current time, but the note object
		// itself keeps null until it is reloaded.
		stmt.setTimestamp(index++, note.getCreationTimestamp() != null ? note.getCreationTimestamp() : Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(index++, note.getCreatedByUserID());
		stmt.setString(index++, note.getCreatedByUserName());
		stmt.setString(index++, note.getCreatedByUserFullName());
		stmt.setString(index++, note.getNote());
		stmt.setInt(index++, note.getInternalUseOnly());
		stmt.setString(index++, note.getSystemUserName());
		// The system user is the caller's sysUserID, not the value held in the note.
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is set to the current time on every create and store.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	protected long create(PreparedStatement stmt, long contactID, ContactFollowUpNote note, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "CONTACTFOLLOWUPNOTE");
		} catch (Exception ex) {
			// Any failure to draw the next ID becomes an SQLException carrying the resource-bundle
			// message and the cause.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The note holds its new ID as soon as it is drawn, before the insert runs.
		note.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, contactID, note, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long contactID, ContactFollowUpNote note, long sysUserID) throws Exception {
		int index = bindValues(stmt, contactID, note, sysUserID, 1);
		stmt.setLong(index, note.getID());
		// No updated row means the note no longer exists; this is signalled with code 1403.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ContactFollowUpNote note = (ContactFollowUpNote) po;
		// A note without a contact reports parent ID 0.
		return note.getContact() != null ? note.getContact().getID() : 0;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "Contact follow-up note " + po.getID();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only the properties "id" and "contact" map to columns; any other name throws, and a null
		// property throws NullPointerException.
		if (property.equals("id"))
			return "CONTACTFOLLOWUPNOTE_ID";
		else if (property.equals("contact"))
			return "CONTACT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
