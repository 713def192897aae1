/*
 * Serves contact management for the web portal, the contact manager and route check-in. Most
 * methods forward to one data-access object. A few combine steps: deleting links before the
 * contact, merging several counter queries into one map, optionally updating status before adding
 * a follow-up note, and packing a contact and user into an update record for auto-close.
 * Notification mail is handed to ContactNotificationEmailToLaundryEmployeeSender, which is fetched
 * from Main.getBean on each call. Methods that write carry doCommit = true, so each one commits
 * its own changes.
 */
package obvatia.bl.contact;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactDetailsForUpdate;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.StoreContactFromABSProcessor;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDContact;
import obvatia.dal.applicationaccess.PDContactCategory;
import obvatia.dal.applicationaccess.PDContactCause;
import obvatia.dal.applicationaccess.PDContactFollowUpNote;
import obvatia.dal.applicationaccess.PDContactResolution;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.customer.PDContactPerson;
import obvatia.dal.customer.PDCustomerActivities;
import obvatia.dto.applicationaccess.abswebportal.WebLanguagesDTO;
import obvatia.dto.billing.DTOContactNotesDates;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContactMgr extends GenericManager implements IContactMgr {

    private PDContact pdContact;
    private PDContactCategory pdContactCategory;
    private PDContactCause pdContactCause;
    private PDContactPerson pdContactPerson;
    private PDCustomerActivities pdCustomerActivities;
    private PDContactFollowUpNote pdContactFollowUpNote;
    private PDSysUserProfile pdSysUserProfile;
    private PDContactResolution pdContactResolution;

    @Override
    @AbsTransactional(doCommit = true)
    public void closeWebContact(long contactID, long webUserId) throws ServerArchipelException {
        pdContact.closeWebContact(contactID, webUserId);
    }

    @Override
    public boolean existsContactCauseVisibleOnWeb() throws ServerArchipelException {
        return pdContactCause.existsContactCauseVisibleOnWeb();
    }

    @Override
    public List<ContactCategory> getContactCategoriesForWeb(WEBUser webUser) throws ServerArchipelException {
        return pdContactCategory.getContactCategoriesForWeb(webUser);
    }

    @Override
    public List<ContactCause> getContactCausesForWeb(WEBUser webUser) throws ServerArchipelException {
        return pdContactCause.getContactCausesForWeb(webUser);
    }

    @Override
    public ContactPerson getContactPersonForWebContact(long webUserID, long customerID) throws ServerArchipelException {
        return pdContactPerson.getContactPersonForWebContact(webUserID, customerID);
    }

    @Override
    public List<ContactWebDTO> getContactsForWeb(long customerID, long createdByWebUserID, WebLanguagesDTO languages) throws ServerArchipelException {
        return pdContact.getContactsForWeb(customerID, createdByWebUserID, languages);

    }

    @Override
    public List<CustomerActivities> getCustomerActivitiesForWebContact(WEBUser webUser, long customerID) throws ServerArchipelException {
        return pdCustomerActivities.getCustomerActivitiesForWebContact(webUser, customerID);
    }

    @Override
    public SysUserProfile getFollowUpUserForWebContact(long businessUnitID, long activityID, long customerID) throws ServerArchipelException {
        return pdSysUserProfile.getFollowUpUserForWebContact(businessUnitID, activityID, customerID);
    }

    /**
     * Details are loaded into the caller's object, and that same instance is returned.
     */
    @Override
    public Contact loadContactDetails(Contact contact) throws ServerArchipelException {
        pdContact.loadDetails(contact);
        return contact;
    }

    @Override
    public List<ContactPerson> getAllContactPersonsPerCustomer(long customerID, boolean showActiveOnly, boolean loadWebUsers) throws ServerArchipelException {
        // -1L is passed as the second argument, and the two flags go through unchanged.
        return pdContactPerson.getInfoCollection(customerID, -1L, showActiveOnly, loadWebUsers);
    }

    @Override
    public List<Contact> getLinkedContacts(long contactID) throws ServerArchipelException {
        return pdContact.getLinkedContacts(contactID);
    }

    @Override
    public String getRouteStopCodeForContactID(long contactID) throws ServerArchipelException {
        return pdContact.getRouteStopCodeForContactID(contactID);
    }

    /**
     * Links are removed before the contact itself, and both steps run inside one committing
     * transaction.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public void removeAllLinkedContacts(long contactID) throws ServerArchipelException {
        pdContact.removeAllLinkedContacts(contactID);
        pdContact.remove(contactID);
    }

    /**
     * Keys 1 and 2 are set first, and the two putAll calls then merge their maps in order. A key
     * repeated in a later map overwrites the earlier value. For example, if the created-by map
     * holds key 2, it replaces the overdue-created count, and the last-updated map wins over both.
     */
    @Override
    public Map<Integer, Integer> getCountersForContactManagerPendingContacts() throws ServerArchipelException {
        Map<Integer, Integer> counters = new HashMap<>();
        counters.put(1, pdContact.getNoOfOverdueFollowUpByCurrentUser());
        counters.put(2, pdContact.getNoOfOverdueFollowUpCreatedByCurrentUser());
        counters.putAll(pdContact.getCountersForContactManagerPendingContactsCreatedByCurrentUser());
        counters.putAll(pdContact.getCountersForContactManagerPendingContactsLastUpdatedByCurrentUser());
        return counters;
    }

    @Override
    public boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException {
        return pdContact.hasSystemUserConnectedContacts(systemUserID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void disconnectLinkedContactsAndDeleteContact(long contactID) throws ServerArchipelException {
        pdContact.disconnectLinkedContactsAndDeleteContact(contactID);
    }

    @Override
    public List<Integer> getCounterPendingContacts(long systemUserID) throws ServerArchipelException {
        return pdContact.getCountersPendingContacts(systemUserID);
    }

    @Override
    public Contact getContactDetailsForRouteCheckIn(long contactID) throws ServerArchipelException {
        return pdContact.getContactDetailsForRouteCheckIn(contactID);
    }

    @Override
    public List<ContactFollowUpNote> getContactFollowUpNotes(long contactID) throws ServerArchipelException {
        return pdContactFollowUpNote.loadAll(contactID);
    }

    /**
     * The contact status is written only when it is non-zero, but the follow-up note is always
     * created. A status of 0 therefore adds just the note.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public void processAddFollowUpNoteInRouteCheckIn(Contact contact, ContactFollowUpNote newContactFollowUpNote) throws ServerArchipelException {
        if (contact.getStatus() != 0)
            pdContact.updateContactStatusForRouteCheckIn(contact);
        pdContactFollowUpNote.create(newContactFollowUpNote);
    }

    @Override
    public boolean isRouteCheckInUserManagerOrDriver(long routeID, long routeControlID, long systemUserID) throws ServerArchipelException {
        return pdContact.isRouteCheckInUserManagerOrDriver(routeID, routeControlID, systemUserID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateContactSetFollowUpBy(Contact contact) throws ServerArchipelException {
        pdContact.updateContactSetFollowUpBy(contact);
    }

    @Override
    public DTOContactNotesDates getDTOContactNotesDates(long contactID) throws ServerArchipelException {
        return pdContact.getDTOContactNotesDates(contactID);
    }

    /**
     * This method has no doCommit; the sender is looked up as a bean on every call instead of
     * being held in a field.
     */
    @Override
    public void sendNotificationToLaundryEmployee(Contact contact) throws ServerArchipelException {
        Main.getBean(ContactNotificationEmailToLaundryEmployeeSender.class)
                .sendWebNotificationMailToLaundryEmployee(contact);
    }

    /**
     * Loading first fills the same Contact object that the sender then reads, including the
     * follow-up user and business unit it needs.
     */
    @Override
    public void sendNotificationToLaundryEmployeeAfterDetailsLoad(Contact contact) throws ServerArchipelException {
        loadContactDetails(contact);
        sendNotificationToLaundryEmployee(contact);
    }

    @Override
    public Contact getContactInfoForId(long contactId) throws ServerArchipelException {
        // The new Contact carries only the ID until loadInfo fills in the rest.
        Contact contact = new Contact(contactId);
        pdContact.loadInfo(contact);

        return contact;
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void storeContact(Contact contact) throws ServerArchipelException {
        // The storing logic lives in StoreContactFromABSProcessor; this method only adds the
        // committing transaction.
        Main.getBean(StoreContactFromABSProcessor.class).storeContact(contact);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void closeContactTeleservices(Contact contact, SysUserProfile sysUser) throws ServerArchipelException {

        // Packs the contact and closing user into one update record for processAutoCloseContact.
        ContactDetailsForUpdate contactDetailsForUpdate = new ContactDetailsForUpdate();
        contactDetailsForUpdate.setContactID(contact.getID());
        contactDetailsForUpdate.setCallNumber(contact.getCallNumber());
        // A contact without a resolution is sent with resolution ID 0L. For example, a null
        // getContactResolution() gives 0L, and a resolution with ID 5 gives 5.
        contactDetailsForUpdate.setContactResolutionID(contact.getContactResolution() != null ? contact.getContactResolution().getID() : 0L);
        contactDetailsForUpdate.setSystemUserID(sysUser.getID());
        contactDetailsForUpdate.setSystemUserName(sysUser.getName());
        pdContact.processAutoCloseContact(contactDetailsForUpdate);
    }

    /**
     * Runs two queries: the contact list, filtered by conditions, and a not-completed count that
     * gets only routeControlID and routeCode, so the filter does not narrow it.
     */
    @Override
    public ContactListsDTO getContactsForRouteCheckIn(long routeControlID, String routeCode, SelectionCriteria conditions) throws ServerArchipelException {
        ContactListsDTO dto = new ContactListsDTO();
        dto.setContacts(pdContact.getContactsForRouteCheckIn(routeControlID, routeCode, conditions));
        dto.setNotCompletedContacts(pdContact.getCountForContactsTab(routeControlID, routeCode));
        return dto;
    }

    public List<Long> getActiveCustomerDeliverySchemeChildren(long masterCustomerID) throws ServerArchipelException {
        return pdContact.getActiveCustomerDeliverySchemeChildren(masterCustomerID);
    }

    @Override
    public ContactResolution getDefaultContactResolution() throws ServerArchipelException {
        return pdContactResolution.getDefaultContactResolution();
    }
}
