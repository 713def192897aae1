/*
 * Declares the contact operations a manager offers, on top of the generic operations it inherits.
 * These cover web portal contacts keyed by web user and customer, loading and storing contacts,
 * linked contacts, follow-up notes, route check-in views, pending counters and notification mails.
 * Every method declares ServerArchipelException, so callers must handle a failure of each call.
 * The web methods take either a WEBUser object or bare IDs. Results come back as domain objects or
 * as the DTOs ContactWebDTO, ContactListsDTO and DTOContactNotesDates.
 */
package obvatia.bl.contact;

import obvatia.bl.IGenericManager;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.WEBUser;
import obvatia.dto.applicationaccess.abswebportal.WebLanguagesDTO;
import obvatia.dto.billing.DTOContactNotesDates;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;
import java.util.Map;

/**
 * The contact manager as the desktop client and the web portal call it.
 */
public interface IContactMgr extends IGenericManager {

	void closeWebContact(long contactID, long webUserId) throws ServerArchipelException;

	boolean existsContactCauseVisibleOnWeb() throws ServerArchipelException;

	List<ContactCategory> getContactCategoriesForWeb(WEBUser webUser) throws ServerArchipelException;

	List<ContactCause> getContactCausesForWeb(WEBUser webUser) throws ServerArchipelException;

	ContactPerson getContactPersonForWebContact(long webUserID, long customerID) throws ServerArchipelException;

	/**
	 * Takes the customer ID, the creating web user's ID and the web languages, and returns flat
	 * ContactWebDTO rows rather than Contact objects.
	 */
	List<ContactWebDTO> getContactsForWeb(long customerID, long createdByWebUserID, WebLanguagesDTO languages) throws ServerArchipelException;

	List<CustomerActivities> getCustomerActivitiesForWebContact(WEBUser webUser, long customerID) throws ServerArchipelException;

	SysUserProfile getFollowUpUserForWebContact(long businessUnitID, long activityID, long customerID) throws ServerArchipelException;

	/**
	 * Takes a Contact and returns a Contact. Callers should use the returned object, since the
	 * signature does not show whether the argument itself is filled.
	 */
	Contact loadContactDetails(Contact contact) throws ServerArchipelException;

	List<ContactPerson> getAllContactPersonsPerCustomer(long customerID, boolean showActiveOnly, boolean loadWebUsers) throws ServerArchipelException;

	List<Contact> getLinkedContacts(long contactID) throws ServerArchipelException;

	String getRouteStopCodeForContactID(long contactID) throws ServerArchipelException;

	void removeAllLinkedContacts(long contactID) throws ServerArchipelException;

	/**
	 * These counters come back as an Integer-to-Integer map, while getCounterPendingContacts
	 * returns a plain list for one system user ID.
	 */
	Map<Integer, Integer> getCountersForContactManagerPendingContacts() throws ServerArchipelException;

	boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException;

	void disconnectLinkedContactsAndDeleteContact(long contactID) throws ServerArchipelException;

	List<Integer> getCounterPendingContacts(long systemUserID) throws ServerArchipelException;

	Contact getContactDetailsForRouteCheckIn(long contactID) throws ServerArchipelException;

	List<ContactFollowUpNote> getContactFollowUpNotes(long contactID) throws ServerArchipelException;

	void processAddFollowUpNoteInRouteCheckIn(Contact contact, ContactFollowUpNote newContactFollowUpNote) throws ServerArchipelException;

	boolean isRouteCheckInUserManagerOrDriver(long routeID, long routeControlID, long systemUserID) throws ServerArchipelException;

	void updateContactSetFollowUpBy(Contact contact) throws ServerArchipelException;

	DTOContactNotesDates getDTOContactNotesDates(long contactID) throws ServerArchipelException;

	void sendNotificationToLaundryEmployee(Contact contact) throws ServerArchipelException;

	void sendNotificationToLaundryEmployeeAfterDetailsLoad(Contact contact) throws ServerArchipelException;

	Contact getContactInfoForId(long contactId) throws ServerArchipelException;

	void storeContact(Contact contact) throws ServerArchipelException;

	void closeContactTeleservices(Contact contact, SysUserProfile sysUser) throws ServerArchipelException;

	/**
	 * Returns the contacts together with their not-completed count in one ContactListsDTO, from a
	 * route control ID, a route code and selection criteria.
	 */
	ContactListsDTO getContactsForRouteCheckIn(long routeControlID, String routeCode, SelectionCriteria conditions) throws ServerArchipelException;

	ContactResolution getDefaultContactResolution() throws ServerArchipelException;
}
