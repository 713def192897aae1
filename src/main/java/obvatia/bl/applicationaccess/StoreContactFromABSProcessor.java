/*
 * Stores a contact and, for contacts whose origin is 3, sends a notification mail to the web user
 * when the customer has opted in and the contact has changes worth sharing. storeContact makes the
 * notification decision before it persists the contact, because the change check may reload the
 * stored contact to compare against. That check first looks at follow-up notes and attachments
 * flagged 'U' or 'I'. Only when neither applies does it compare the fields the web user sees,
 * using areAttributesDifferent for linked objects.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.contact.ContactNotificationEmailToWebUserCreator;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.applicationaccess.PDContact;
import obvatia.dal.customer.PDCustomerInternetOptions;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class StoreContactFromABSProcessor implements MethodObject {

    private PDContact pdContact;

    private PDCustomerInternetOptions pdCustomerInternetOptions;

    public void storeContact(Contact contact) throws ServerArchipelException {
        // The conditions short-circuit in order, so the internet options and the previous contact
        // are loaded only for origin 3. This must run before store: afterwards the reloaded
        // contact would already hold the new values, and no field change would be found.
        boolean shouldMailBeSentToWebUser  = contact.getOrigin() == 3 &&
                isCustomerSetForContactMailNotification(contact.getCustomerLink().getID()) &&
                areContactChangesThatRequireNotification(contact);

        pdContact.store(contact);

        if (shouldMailBeSentToWebUser) {
            getBean(ContactNotificationEmailToWebUserCreator.class).createABSNotificationMailToWebUser(contact);
        }
    }

    private boolean isCustomerSetForContactMailNotification(long customerId) throws ServerArchipelException {
        CustomerInternetOptions customerInternetOptions = new CustomerInternetOptions(customerId);
        pdCustomerInternetOptions.loadInfo(customerInternetOptions);
        return customerInternetOptions.isContactsWebPortal() &&
               customerInternetOptions.isAutomaticContactUpdates();
    }

    private boolean areContactChangesThatRequireNotification(Contact contact) throws ServerArchipelException {
        List<ContactFollowUpNote> contactFollowUpNotesList = contact.getFollowUpNotesList();

        // A note counts only if it is flagged 'U' or 'I' and its internal-use value is 0. An
        // inserted note marked for internal use does not trigger a mail.
        boolean areNewFollowUpNotesToBeShared = contactFollowUpNotesList.stream()
                .filter(fln -> fln.getDbFlag() == 'U' || fln.getDbFlag() == 'I')
                .anyMatch(fln -> fln.getInternalUseOnly() == 0);

        boolean areNewAddedAttachments = contact.getContactAttachments().stream()
                .anyMatch(a -> a.getDbFlag() == 'U' || a.getDbFlag() == 'I');

        boolean hasContactChanged = false;
        // The database read of the previous contact is skipped when notes or attachments already
        // decide the result.
        if(!areNewFollowUpNotesToBeShared && !areNewAddedAttachments) {
            Contact previousValueContact= new Contact(contact.getID());
            pdContact.loadInfo(previousValueContact);
            hasContactChanged = hasContactChangedWithRelevantInfoForWebUser(contact, previousValueContact);
        }

        return areNewFollowUpNotesToBeShared || areNewAddedAttachments || hasContactChanged;
    }

    public boolean hasContactChangedWithRelevantInfoForWebUser(Contact currentContact, Contact previousContact) {
        // Category is compared by ID directly, while the other linked objects go through
        // areAttributesDifferent. Title, follow-up date and notes use equals.
        return !currentContact.getTitle().equals(previousContact.getTitle()) ||
               areAttributesDifferent(currentContact.getContactPerson(), previousContact.getContactPerson()) ||
               areAttributesDifferent(currentContact.getContactCause(), previousContact.getContactCause()) ||
               currentContact.getPriority() != previousContact.getPriority() ||
               currentContact.getContactCategory().getID() != previousContact.getContactCategory().getID() ||
               areAttributesDifferent(currentContact.getDepartmentLink(), previousContact.getDepartmentLink()) ||
               areAttributesDifferent(currentContact.getContactResolution(), previousContact.getContactResolution()) ||
               currentContact.getStatus() != previousContact.getStatus() ||
               !currentContact.getFollowUpDate().equals(previousContact.getFollowUpDate()) ||
               !currentContact.getContactNotes().equals(previousContact.getContactNotes());
    }

    private static boolean areAttributesDifferent(PersistentObject currentAttribute, PersistentObject previousAttribute) {
        // Two nulls are equal and one null is different; otherwise only IDs are compared. Links
        // with IDs 5 and 5 are equal even if other fields differ, while 5 and 7 are different.
        return (currentAttribute != null && previousAttribute == null) ||
                (currentAttribute == null && previousAttribute != null) ||
                (currentAttribute != null && previousAttribute != null && currentAttribute.getID() != previousAttribute.getID());

    }

}
