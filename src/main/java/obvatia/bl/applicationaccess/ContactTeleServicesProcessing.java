package obvatia.bl.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDContact;
import obvatia.dal.applicationaccess.PDContactResolution;
import obvatia.dal.applicationaccess.PDTeleservicesImport;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Turns the service requests of the teleservices system into contacts. The notes are first
 * brought from the teleservices database into TELESERVICESIMPORT and cleaned; then every note not
 * processed yet goes to the contact of its service request (call number = SR number, business
 * unit = market center): a new request makes a new contact, a further note becomes a follow-up
 * note, and a closed task closes the contact with the default resolution.
 */
@Service
public class ContactTeleServicesProcessing implements MethodObject {

	/** ORIGIN of the contacts made from teleservice requests. */
	private static final int ORIGIN_TELESERVICES = 4;
	/**
	 * Values written to STATUS and PRIORITY of a contact made here.
	 */
	private static final int STATUS_NEW = 1;
	private static final int PRIORITY_MEDIUM = 2;
	/**
	 * Compared ignoring case, after trimming the task status.
	 */
	private static final String TASK_STATUS_CLOSED = "CLOSED";

	private PDTeleservicesImport pdTeleservicesImport;
	private PDContact pdContact;
	private PDContactResolution pdContactResolution;
	private PDBusinessUnit pdBusinessUnit;

	/**
	 * Copies the new notes of the teleservices database into TELESERVICESIMPORT and cleans their
	 * texts, committed on its own.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void processBringAndCleanTeleservicesData(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		processingLog.addMessageLinePlusNewLine("Importing the teleservice data for plant " + plantProcess.getPlant().getCode());
		// The import runs first, so the cleaning covers the rows it brought.
		pdTeleservicesImport.processBringDataFromTeleservicesOracleIntoDB(processingLog);
		pdTeleservicesImport.cleanTeleserviceEmailData();
	}

	/**
	 * Puts every imported note not processed yet into its contact, as the given system user.
	 */
	public void processTeleserviceDataIntoContact(ScheduledProcessLogFile processingLog, SysUserProfile sysUser) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Only rows with PROCESSED = 0. A note that failed a lookup stays at 0 and is tried again
		// on the next run.
		sc.addCondition("PROCESSED", 1, Integer.valueOf(0), SelectionCriteria.AND);
		List<TeleservicesImport> notes = pdTeleservicesImport.getCollection(sc);
		int processed = 0;
		for (TeleservicesImport note : notes) {
			// Called through runThroughProxy, not directly, so the call can get the method's own
			// REQUIRES_NEW transaction. An exception is not caught here and ends the loop.
			if (runThroughProxy(this).processTeleserviceNote(processingLog, note, sysUser)) {
				processed++;
			}
		}
		// Counts only notes that returned true; the rest failed a lookup and stay unprocessed.
		processingLog.addMessageLinePlusNewLine("Teleservice notes put into contacts: " + processed + " of " + notes.size());
	}

	/**
	 * Puts one note into its contact and marks it processed, committed on its own; false (logged)
	 * when the note's market center or SR number is unknown, the note then stays unprocessed.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public boolean processTeleserviceNote(ScheduledProcessLogFile processingLog, TeleservicesImport note, SysUserProfile sysUser)
			throws ServerArchipelException {
		String noteText = "SR " + note.getSrNumber() + ", note " + note.getNoteID();
		// The market center is trimmed before the lookup; a null market center counts as unknown.
		BusinessUnit businessUnit = note.getMarketCenter() != null ? pdBusinessUnit.getBusinessUnitByCode(note.getMarketCenter().trim()) : null;
		// Returns before any write, so nothing is stored and the note is not marked processed.
		if (businessUnit == null) {
			processingLog.addMessageLine(noteText + ": unknown market center " + note.getMarketCenter(), 2, false);
			return false;
		}
		long callNumber;
		try {
			// Catching RuntimeException also covers a null SR number, not only text that is not a
			// long. Example: " 123 " gives 123; "12A" fails.
			callNumber = Long.parseLong(note.getSrNumber().trim());
		} catch (RuntimeException e) {
			processingLog.addMessageLine(noteText + ": the SR number is no call number", 2, false);
			return false;
		}

		// One time for this note, used wherever the source dates are missing.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		// Matched by call number and business unit together, so the same SR number at another
		// market center makes a separate contact.
		Contact contact = findContact(callNumber, businessUnit);
		if (contact == null) {
			contact = new Contact();
			contact.setCallNumber(callNumber);
			// The subject is used when not null, even when empty; otherwise the SR summary.
			contact.setTitle(note.getSubject() != null ? note.getSubject() : note.getSrSummary());
			contact.setOrigin(ORIGIN_TELESERVICES);
			contact.setPriority(PRIORITY_MEDIUM);
			contact.setStatus(STATUS_NEW);
			contact.setBusinessUnit(businessUnit);
			// Null when the customer ID is blank, not a number, or has no CUSTOMER row.
			contact.setCustomerLink(findCustomer(note.getCustomerID()));
			// The task's creation date, or now when the task has none.
			contact.setNewDate(note.getTaskCreationDate() != null ? note.getTaskCreationDate() : now);
			contact.setCreatedByUserName(sysUser.getName());
			// The SR notes and this note's texts joined with CRLF; each is left out when null or
			// blank.
			contact.setContactNotes(joinNotes(note.getSrNotes(), noteDetails(note)));
			pdContact.create(contact);
			processingLog.addMessageLine(noteText + ": contact " + contact.getCallNumber() + " created");
		} else {
			ContactFollowUpNote followUpNote = new ContactFollowUpNote();
			followUpNote.setContact(contact);
			// The note's own creation date, or now when it has none.
			followUpNote.setCreationTimestamp(note.getTaskNoteCreationDate() != null ? note.getTaskNoteCreationDate() : now);
			followUpNote.setCreatedByUserID(sysUser.getID());
			followUpNote.setCreatedByUserName(sysUser.getName());
			followUpNote.setCreatedByUserFullName(sysUser.getFullName());
			followUpNote.setSystemUserName(sysUser.getName());
			followUpNote.setNote(noteDetails(note));
			// Notes from teleservices are marked 1.
			followUpNote.setInternalUseOnly(1);
			// 'I' marks the note to be inserted when the contact is stored.
			followUpNote.setDbFlag('I');
			// The list is cleared first, so store gets only this new note and not the notes
			// loadDetails put there.
			contact.getFollowUpNotesList().clear();
			contact.getFollowUpNotesList().add(followUpNote);
			pdContact.store(contact);
			processingLog.addMessageLine(noteText + ": follow-up note added to contact " + contact.getCallNumber());
		}

		// This runs for new and existing contacts alike: a task status of CLOSED, in any case and
		// with spaces trimmed, closes a contact not closed yet.
		if (note.getTaskStatus() != null && TASK_STATUS_CLOSED.equalsIgnoreCase(note.getTaskStatus().trim())
				&& contact.getStatus() != PDContact.STATUS_CLOSED) {
			ContactResolution resolution = pdContactResolution.getDefaultContactResolution();
			ContactDetailsForUpdate details = new ContactDetailsForUpdate();
			details.setContactID(contact.getID());
			details.setCallNumber(contact.getCallNumber());
			// 0 when there is no default resolution.
			details.setContactResolutionID(resolution != null ? resolution.getID() : 0L);
			details.setSystemUserID(sysUser.getID());
			details.setSystemUserName(sysUser.getName());
			pdContact.processAutoCloseContact(details);
			processingLog.addMessageLine(noteText + ": contact " + contact.getCallNumber() + " closed");
		}
		// Reached only when every step above ran without an exception; the two early returns skip
		// it.
		pdTeleservicesImport.setStatusAsProcessed(note);
		return true;
	}

	private Contact findContact(long callNumber, BusinessUnit businessUnit) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("callNumber", 1, Long.valueOf(callNumber), SelectionCriteria.AND);
		sc.addCondition("businessUnit", 1, Long.valueOf(businessUnit.getID()), SelectionCriteria.AND);
		List<Contact> contacts = pdContact.getCollection(sc);
		if (contacts == null || contacts.isEmpty()) {
			return null;
		}
		// When several contacts match, the first one returned is used; loadDetails is called only
		// for that contact.
		Contact contact = contacts.get(0);
		pdContact.loadDetails(contact);
		return contact;
	}

	/**
	 * The customer with the teleservice customer ID as its number, or none.
	 */
	private static CustomerLink findCustomer(String customerNumber) throws ServerArchipelException {
		// A null or blank ID gives no customer, with no database lookup.
		if (customerNumber == null || customerNumber.isBlank()) {
			return null;
		}
		try {
			// The ID must parse as a long after trimming; a text that is not a number, or no
			// matching CUSTOMER row, gives null.
			return new CustomerLink(HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(customerNumber.trim())));
		} catch (ExhaustedResultSetException | NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The note's texts, cleaned where the cleaning gave a text.
	 */
	private static String noteDetails(TeleservicesImport note) {
		// A cleaned text is used when it is not null, even when empty; otherwise the raw text.
		return joinNotes(note.getSrNoteDetails1Clean() != null ? note.getSrNoteDetails1Clean() : note.getSrNoteDetails1(),
				note.getSrNoteDetails2Clean() != null ? note.getSrNoteDetails2Clean() : note.getSrNoteDetails2());
	}

	private static String joinNotes(String first, String second) {
		// Example: ("a", "b") gives "a\r\nb"; ("", "b") gives "b"; ("a", null) gives "a"; (null,
		// null) gives null. A blank first text returns the second as it is.
		if (first == null || first.isBlank()) {
			return second;
		}
		return second == null || second.isBlank() ? first : first + "\r\n" + second;
	}
}
