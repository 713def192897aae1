/*
 * Holds one contact with its links to business unit, customer, department, contact person,
 * category, cause, resolution and stop, and the users who created it, followed it up, started it
 * and closed it. Both child lists start empty rather than null, so callers can add to them
 * directly. The getters return the lists themselves and the setters replace them.
 * generateNewFollowUpNotesString folds the follow-up list into one text, so that list must not be
 * null when it is called.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ABSDateUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact (call) of the contact manager, table CONTACT. Its follow-up, in-progress and close dates
 * are the ABS maximum date until they are set.
 */
public class Contact extends PersistentObject {

	/**
	 * Together with the business unit, the call number is what the teleservice import looks up an
	 * existing contact by.
	 */
	private long callNumber;
	private String title;
	private int origin;
	private int priority;
	private int status;
	private BusinessUnit businessUnit;
	private CustomerLink customerLink;
	private DepartmentLink departmentLink;
	private ContactPerson contactPerson;
	private ContactCategory contactCategory;
	private ContactCause contactCause;
	private ContactResolution contactResolution;
	private Stop stop;
	private Timestamp newDate;
	/**
	 * The creator is kept both as a plain name and as a profile; the teleservice import sets only
	 * the name.
	 */
	private String createdByUserName;
	private SysUserProfile createdByUser;
	private Timestamp followUpDate = ABSDateUtils.getABSMaxTimestamp();
	private String followUpByUserName;
	private SysUserProfile followUpByUser;
	private String followUpNotes;
	private Timestamp inProgressDate = ABSDateUtils.getABSMaxTimestamp();
	private String inProgressByUserName;
	private Timestamp closeDate = ABSDateUtils.getABSMaxTimestamp();
	private String closedByUserName;
	private String contactNotes;
	private String attachment;
	private boolean showOnRouteAssistant;
	/**
	 * The teleservice import clears this list and adds only the new note before storing, so after
	 * a store it need not hold every note of the contact.
	 */
	private List<ContactFollowUpNote> followUpNotesList = new ArrayList<>();
	private List<ContactAttachment> contactAttachments = new ArrayList<>();

	public Contact() {
		super();
	}

	public Contact(long id) {
		super(id);
	}

	public long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(long callNumber) {
		this.callNumber = callNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public ContactCategory getContactCategory() {
		return contactCategory;
	}

	public void setContactCategory(ContactCategory contactCategory) {
		this.contactCategory = contactCategory;
	}

	public ContactCause getContactCause() {
		return contactCause;
	}

	public void setContactCause(ContactCause contactCause) {
		this.contactCause = contactCause;
	}

	public ContactResolution getContactResolution() {
		return contactResolution;
	}

	public void setContactResolution(ContactResolution contactResolution) {
		this.contactResolution = contactResolution;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public Timestamp getNewDate() {
		return newDate;
	}

	public void setNewDate(Timestamp newDate) {
		this.newDate = newDate;
	}

	public String getCreatedByUserName() {
		return createdByUserName;
	}

	public void setCreatedByUserName(String createdByUserName) {
		this.createdByUserName = createdByUserName;
	}

	public SysUserProfile getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(SysUserProfile createdByUser) {
		this.createdByUser = createdByUser;
	}

	public Timestamp getFollowUpDate() {
		return followUpDate;
	}

	public void setFollowUpDate(Timestamp followUpDate) {
		this.followUpDate = followUpDate;
	}

	public String getFollowUpByUserName() {
		return followUpByUserName;
	}

	public void setFollowUpByUserName(String followUpByUserName) {
		this.followUpByUserName = followUpByUserName;
	}

	public SysUserProfile getFollowUpByUser() {
		return followUpByUser;
	}

	public void setFollowUpByUser(SysUserProfile followUpByUser) {
		this.followUpByUser = followUpByUser;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}

	public Timestamp getInProgressDate() {
		return inProgressDate;
	}

	public void setInProgressDate(Timestamp inProgressDate) {
		this.inProgressDate = inProgressDate;
	}

	public String getInProgressByUserName() {
		return inProgressByUserName;
	}

	public void setInProgressByUserName(String inProgressByUserName) {
		this.inProgressByUserName = inProgressByUserName;
	}

	public Timestamp getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(Timestamp closeDate) {
		this.closeDate = closeDate;
	}

	public String getClosedByUserName() {
		return closedByUserName;
	}

	public void setClosedByUserName(String closedByUserName) {
		this.closedByUserName = closedByUserName;
	}

	public String getContactNotes() {
		return contactNotes;
	}

	public void setContactNotes(String contactNotes) {
		this.contactNotes = contactNotes;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public boolean isShowOnRouteAssistant() {
		return showOnRouteAssistant;
	}

	public void setShowOnRouteAssistant(boolean showOnRouteAssistant) {
		this.showOnRouteAssistant = showOnRouteAssistant;
	}

	public List<ContactFollowUpNote> getFollowUpNotesList() {
		return followUpNotesList;
	}

	public void setFollowUpNotesList(List<ContactFollowUpNote> followUpNotesList) {
		this.followUpNotesList = followUpNotesList;
	}

	public List<ContactAttachment> getContactAttachments() {
		return contactAttachments;
	}

	public void setContactAttachments(List<ContactAttachment> contactAttachments) {
		this.contactAttachments = contactAttachments;
	}

	/**
	 * The follow-up notes as one text, newest first, each headed by its creation time and author;
	 * the value kept in CONTACT.FOLLOWUPNOTES.
	 */
	public String generateNewFollowUpNotesString() {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state and
		// must not be shared between threads. The pattern puts the day before the month and uses a
		// 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// Sorting a copy leaves the contact's own list in its original order.
		List<ContactFollowUpNote> notes = new ArrayList<>(followUpNotesList);
		// Comparing n2 with n1 reverses the natural timestamp order, so the newest note comes
		// first. A note without a timestamp compares as equal to any other note, so time does not
		// decide its place.
		notes.sort((n1, n2) -> {
			if (n1.getCreationTimestamp() == null || n2.getCreationTimestamp() == null)
				return 0;
			return n2.getCreationTimestamp().compareTo(n1.getCreationTimestamp());
		});
		StringBuilder sb = new StringBuilder();
		for (ContactFollowUpNote note : notes) {
			// Only the 'D' flag is skipped; notes flagged 'I', blank or anything else are written.
			if (note.getDbFlag() == 'D')
				continue;
			// A blank line goes only between notes that are written. Skipped notes never leave a
			// leading separator, because every written note adds at least ":\n" and so makes the
			// text non-empty.
			if (sb.length() > 0)
				sb.append("\n\n");
			// Without a timestamp, the header starts straight with the author.
			if (note.getCreationTimestamp() != null)
				sb.append(sdf.format(note.getCreationTimestamp())).append(" ");
			// An empty full name falls back to the user name. If that is also null, the header is
			// just the time and the colon.
			String author = note.getCreatedByUserFullName() != null && !note.getCreatedByUserFullName().isEmpty()
					? note.getCreatedByUserFullName() : note.getCreatedByUserName();
			if (author != null)
				sb.append(author);
			// Example: a newer note by full name "User One" reading "called" and an older one by
			// user name "u2" reading "mailed" give "<time> User One:\ncalled\n\n<time>
			// u2:\nmailed". A null note text leaves nothing after the colon line.
			sb.append(":\n").append(note.getNote() == null ? "" : note.getNote());
		}
		return sb.toString();
	}
}
