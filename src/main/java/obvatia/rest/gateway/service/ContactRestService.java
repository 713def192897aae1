/*
 * Serves the contact-manager REST gateway. It validates request DTOs for contact persons, contacts
 * and contact follow-up notes, turns them into business objects and hands them to the persistence
 * objects held in the fields. Read requests go straight to the paginated REST query objects. Each
 * write method loops over the entries in the request and runs field-by-field validation helpers.
 * Each helper either returns a cleaned value or throws a RestBadRequestException or
 * RestPreconditionFailedException carrying a CTC code, and the method returns a response with
 * error code OK only if every entry got through. Follow-up notes are stored as rows and also
 * mirrored into a generated string column on the contact, so every note change rebuilds that
 * string.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.dal.applicationaccess.PDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.PDContact;
import obvatia.dal.applicationaccess.PDContactFollowUpNote;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.customer.PDContactPerson;
import obvatia.dal.rest.PDContactCategoryRest;
import obvatia.dal.rest.PDContactFollowUpNoteRest;
import obvatia.dal.rest.PDContactPersonFunctionRest;
import obvatia.dal.rest.PDContactPersonRest;
import obvatia.dal.rest.PDContactRest;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddContactFollowUpNoteRequestDTO;
import obvatia.rest.gateway.dtos.AddContactRequestDTO;
import obvatia.rest.gateway.dtos.AddContactTypeDTO;
import obvatia.rest.gateway.dtos.ContactCategoryTypeDTO;
import obvatia.rest.gateway.dtos.ContactClosingTypeDTO;
import obvatia.rest.gateway.dtos.ContactFollowUpNoteDTO;
import obvatia.rest.gateway.dtos.ContactFollowUpTypeDTO;
import obvatia.rest.gateway.dtos.ContactInProgressTypeDTO;
import obvatia.rest.gateway.dtos.ContactPersonContactPersonTypeDTO;
import obvatia.rest.gateway.dtos.ContactPersonFunctionTypeDTO;
import obvatia.rest.gateway.dtos.ContactPersonRequestDTO;
import obvatia.rest.gateway.dtos.DeleteContactPersonRequestDTO;
import obvatia.rest.gateway.dtos.DeleteContactPersonTypeDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.GetContactTypeDTO;
import obvatia.rest.gateway.dtos.ModifyContactFollowUpNoteRequestDTO;
import obvatia.rest.gateway.dtos.ModifyContactRequestDTO;
import obvatia.rest.gateway.dtos.ModifyContactTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.RemoveContactRequestDTO;
import obvatia.rest.gateway.dtos.RetrieveOrRemoveContactTypeDTO;
import obvatia.rest.gateway.dtos.customer.ContactPersonInfoDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean; it extends GenericService, whose getSession() supplies the
 * current user profile stamped onto follow-up notes.
 */
@Service
public class ContactRestService extends GenericService {

    /**
     * Used only by getContactPersonFunction to page through contact person functions for a
     * language.
     */
    private PDContactPersonFunctionRest pdContactPersonFunctionRest;
    /**
     * Reads, creates, stores and removes contact persons; processContactPerson picks the operation
     * from its mode flags.
     */
    private PDContactPerson pdContactPerson;
    /**
     * Shared helpers for language, customer, business unit, email, phone and date validation, and
     * for cutting strings to a maximum length.
     */
    private RestServicesCommonMethods restServicesCommonMethods;
    private PDContactCategoryRest pdContactCategoryRest;
    private PDContactRest pdContactRest;
    /**
     * Loads system user profiles during user name checks and also supplies the per-business-unit
     * sequence value that becomes a new contact's call number.
     */
    private PDSysUserProfile pdSysUserProfile;
    /**
     * Answers whether a business unit code is defined for a user group; the user name check uses
     * it only when a business unit code is given.
     */
    private PDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
    /**
     * Creates, loads, stores and removes contacts, and rewrites single columns such as the
     * generated follow-up notes string.
     */
    private PDContact pdContact;
    private PDContactFollowUpNoteRest pdContactFollowUpNoteRest;
    /**
     * Loads all note rows of a contact, creates new note rows and updates a note's text column.
     */
    private PDContactFollowUpNote pdContactFollowUpNote;
    private PDContactPersonRest pdContactPersonRest;
    
    
    //  CONTACT PERSON FUNCTION
    public PaginableList<ContactPersonFunctionTypeDTO> getContactPersonFunction(String languageCode, PaginationRequestParamDTO paginationRequestParam) throws Exception {
        // A null language code skips validation and is passed on unchanged to the query; only a
        // supplied code must be valid.
        if (languageCode != null) {
            restServicesCommonMethods.validateLanguage(languageCode);
        }

        return pdContactPersonFunctionRest.getAllContactPersonFunctionsForLanguageCode(languageCode, paginationRequestParam);
    }
    
  //    CONTACT PERSONS
    public PaginableList<ContactPersonInfoDTO> getCustomerContactPersons(PaginationRequestParamDTO paginationInfo)throws ServerArchipelException {
    	// Plain pass-through; the pagination parameters are not checked here.
    	return pdContactPersonRest.getCustomerContactPersons(paginationInfo);
    }
    
    public GatewayResponseDTO addContactPerson(ContactPersonRequestDTO request) throws Exception {
        // Add mode: the contact person must not exist yet, and name and function code become
        // mandatory.
        return processContactPerson(request.getContactPerson(), true, false);
    }
    
    public GatewayResponseDTO modifyContactPerson(ContactPersonRequestDTO request) throws Exception {
        // Modify mode: the contact person must already exist, and only fields present in the
        // request overwrite the stored values.
        return processContactPerson(request.getContactPerson(), false, false);
    }
    
    public GatewayResponseDTO removeContactPerson(DeleteContactPersonRequestDTO request) throws Exception {
        // Delete entries carry only the customer and contact person number, so they are copied
        // into the shared contact person DTO type to reuse processContactPerson.
        List<ContactPersonContactPersonTypeDTO> contactPersonTypeList = new ArrayList<>();
        List<DeleteContactPersonTypeDTO> deleteContactPersonList = request.getContactPerson();
        for (DeleteContactPersonTypeDTO deleteContactPerson : deleteContactPersonList) {
        	ContactPersonContactPersonTypeDTO contactPersonType = new ContactPersonContactPersonTypeDTO();
                contactPersonType.setCustomerNumber(deleteContactPerson.getCustomerNumber());
                // A null number is left unset here; validateContactPersonNumber later rejects it
                // with CTC016.
                if(deleteContactPerson.getContactPersonNumber() != null){
                    contactPersonType.setContactPersonNumber(deleteContactPerson.getContactPersonNumber());
                }
                contactPersonTypeList.add(contactPersonType);
            }
        	// Delete mode skips every field validation except the customer lookup and the contact
        	// person number check.
        	return processContactPerson(contactPersonTypeList, false, true);
    }
    
    /**
     * Converts and persists each entry in list order. isAddMode is tested first, so if both flags
     * were true the entry would be created. An exception on any entry stops the loop, and entries
     * before it have already been passed to pdContactPerson.
     */
    private GatewayResponseDTO processContactPerson(List<ContactPersonContactPersonTypeDTO> contactPersonTypeList, boolean isAddMode, boolean isDeleteMode) throws Exception {
    	
    	for (ContactPersonContactPersonTypeDTO contactPersonType : contactPersonTypeList) {
	        ContactPerson contactPerson = getContactPersonFromRequest(contactPersonType, isAddMode, isDeleteMode);
	        if (isAddMode) {
	            pdContactPerson.create(contactPerson);
	        }
	        else if (isDeleteMode) {
	            pdContactPerson.remove(contactPerson);
	        }
	        else {
	            pdContactPerson.store(contactPerson);
	        }
    	}
        GatewayResponseDTO response = new GatewayResponseDTO();
        response.setErrorCode("OK");
        return response;
    }

    
    private ContactPerson getContactPersonFromRequest(ContactPersonContactPersonTypeDTO request, boolean isAddMode, boolean isDeleteMode) throws RestWebServicesException, ServerArchipelException {
        // The customer is resolved first because both the existence check of the contact person
        // and the phone validation by country depend on it.
        Customer customer = restServicesCommonMethods.retrieveCustomerFromRequest(request.getCustomerNumber());

        // Returns the stored contact person in modify and delete mode, or a fresh one in add mode.
        // In modify mode, fields not sent in the request therefore keep their stored values.
        ContactPerson contactPerson = validateContactPersonNumber(request.getContactPersonNumber(), customer.getNumber(), isAddMode);
        contactPerson.setCustomer(customer);
        // Unboxing cannot meet a null here, because validateContactPersonNumber has already thrown
        // CTC016 for a null or zero number.
        contactPerson.setContactPersonNumber(request.getContactPersonNumber().intValue());
        if(!isDeleteMode){
            // The name is mandatory on add (CTC012) and is cut to 40 characters; on modify an
            // empty name leaves the stored one.
            validateContactPersonName(contactPerson, request.getName(), isAddMode, 40);
            
            validateContactPersonFunction(contactPerson, request.getContactPersonFunctionCode(), isAddMode);

            // An explicit active flag always wins. Only a new contact person defaults to active,
            // while a modify without the flag keeps the stored value.
            if (request.getActive() != null) {
                contactPerson.setActive(request.getActive());
            }
            else if (isAddMode) {
                contactPerson.setActive(true);
            }

            if (request.getEmail() != null && !request.getEmail().isEmpty()) {
                // The address is cut to 300 characters before validation, so validation sees the
                // truncated text.
                contactPerson.setEMail(restServicesCommonMethods.validateEmailAddress(restServicesCommonMethods.truncateIfTooLong(request.getEmail(), 300)));
            }

            if (request.getPhone() != null && !request.getPhone().isEmpty()) {
            	// Phone numbers are cut to 15 characters and checked against the customer's
            	// country ID; the same rule applies to mobile and fax below.
            	contactPerson.setPhone(restServicesCommonMethods.validatePhoneNumber(restServicesCommonMethods.truncateIfTooLong(request.getPhone(), 15), customer.getCountry().getID()));
            }

            if (request.getMobilePhone() != null && !request.getMobilePhone().isEmpty()) {
            	contactPerson.setMobilePhone(restServicesCommonMethods.validatePhoneNumber(restServicesCommonMethods.truncateIfTooLong(request.getMobilePhone(), 15), customer.getCountry().getID()));
            }

            if (request.getFax() != null && !request.getFax().isEmpty()) {
            	contactPerson.setFax(restServicesCommonMethods.validatePhoneNumber(restServicesCommonMethods.truncateIfTooLong(request.getFax(), 15), customer.getCountry().getID()));
            }

            // Same pattern as the active flag: it defaults to false only on add.
            if (request.getInvoiceContactPerson() != null) {
                contactPerson.setInvoiceContactPerson(request.getInvoiceContactPerson());
            }
            else if (isAddMode) {
                contactPerson.setInvoiceContactPerson(false);
            }
        }

        return contactPerson;
    }

    /**
     * Resolves the contact person for a customer by number and enforces existence by mode.
     * Example: number 0 or null gives CTC016 in either mode. Number 5 found on add gives CTC001,
     * and number 5 not found on modify gives CTC002. A number not found on add returns a new empty
     * ContactPerson.
     */
    public ContactPerson validateContactPersonNumber(Long contactPersonNumber, long customerNumber, boolean isAddMode) throws RestPreconditionFailedException, RestBadRequestException {
        ContactPerson contactPerson = new ContactPerson();
        if (contactPersonNumber != null && contactPersonNumber.intValue() != 0) {
        	try {
	        	// A lookup that returns null and one that throws ServerArchipelException are both
	        	// treated as not found.
	        	contactPerson = pdContactPerson.getContactPersonForContactPersonNumberAndCustomerNumber(contactPersonNumber.intValue(), customerNumber);
                if (contactPerson != null) {
                    // throw an error if attempting to add on a contact person that already exists
                    if (isAddMode) throw new RestPreconditionFailedException("CTC001"); //Warning: The contact person already exists
                    return contactPerson;
                }
                else {
                    // throw an error if attempting to modify a contact person which does not exist
                	if (!isAddMode) throw new RestPreconditionFailedException("CTC002"); //Warning: The contact person does not exist
                	 return new ContactPerson();
                }
        	} catch  (ServerArchipelException e) {
                 // throw an error if attempting to modify a contact person which does not exist
            	if (!isAddMode) throw new RestPreconditionFailedException("CTC002"); //Warning: The contact person does not exist
            	// The assignment above did not complete, so this is still the empty ContactPerson
            	// created at the start of the method.
            	return contactPerson;
             }
        }
        else {
        	throw new RestBadRequestException("CTC016");
        }
    }

    /**
     * length is the maximum kept: 40 for contact persons, and 30 when the person is attached to a
     * contact.
     */
    private void validateContactPersonName(ContactPerson contactPerson, String name, boolean isAddMode, int length) throws RestBadRequestException {
        if (isAddMode && (name == null || name.isEmpty())) {
            throw new RestBadRequestException("CTC012");
        }
        else if (name != null && !name.isEmpty()) {
            contactPerson.setName(restServicesCommonMethods.truncateIfTooLong(name, length));
        }
    }

    /**
     * On modify, a missing code leaves the stored function untouched; on add it is mandatory
     * (CTC013).
     */
    private void validateContactPersonFunction(ContactPerson contactPerson, String functionCode, boolean isAddMode) throws RestPreconditionFailedException, ServerArchipelException {
        if (functionCode != null && !functionCode.isEmpty()) {
            try{
                // Resolves the code to its ID; a non-positive ID and a failed lookup both end in
                // CTC003.
                long contactPersonFunctionID = HelperService.getIDByCode("CONTACTPERSONFUNCTION",  "CODE",  "CONTACTPERSONFUNCTION_ID", functionCode);
                if (contactPersonFunctionID > 0) {
                    // Only the ID is set on the function object; no further details are loaded.
                    ContactPersonFunction contactPersonFunction = new ContactPersonFunction(contactPersonFunctionID);
                    contactPerson.setContactPersonFunction(contactPersonFunction); 
                }
                else {
                    throw new RestPreconditionFailedException("CTC003"); //Warning: The function code does not exist or is not available
                }

            }catch (ServerArchipelException e ) {
                throw new RestPreconditionFailedException("CTC003"); //Warning: The function code does not exist or is not available
            }
        }
        else if (isAddMode) {
            throw new RestPreconditionFailedException("CTC013"); //Function code is mandatory for adding a new contact person
        }
    }
    
    /**
     * Like getContactPersonFunction, a null language code is passed through without validation.
     */
    public PaginableList<ContactCategoryTypeDTO> getContactCategory(String languageCode, PaginationRequestParamDTO paginationRequestParam)throws Exception{
    	if (languageCode != null) {
            restServicesCommonMethods.validateLanguage(languageCode);
        }

        return pdContactCategoryRest.getAllContactCategoriesForLanguageCode(languageCode, paginationRequestParam);
    }
    
    
    //Contacts
    public PaginableList<GetContactTypeDTO> getContact(RetrieveOrRemoveContactTypeDTO request, PaginationRequestParamDTO paginationRequestParam)throws Exception{
        	// A call number is optional for retrieval, but if given it must belong to an existing
        	// contact (CTC054).
        	if(request.getCallNumber() != null){
                    validateCallNumber(request.getCallNumber());
        	}
                // The requesting user name is mandatory. The empty userType selects the generic
                // codes, and the null business unit code skips the business unit check.
                validateUserName(request.getUserName(), null, "");
          return pdContactRest.getAllContacts(request, paginationRequestParam);
    }
    
    /**
     * Builds and creates one new contact per entry, and the validation order decides which error a
     * caller sees first. The order is: creation block and its user name, then customer, business
     * unit, creation date and created-by user. After those come the optional status sections,
     * contact person, department, category, call number, priority and contact notes. The loop
     * stops at the first failing entry; earlier entries have already been passed to
     * pdContact.create.
     */
    public GatewayResponseDTO addContact(AddContactRequestDTO request)throws Exception{
            List<AddContactTypeDTO> contactList =  request.getContacts();
            for (AddContactTypeDTO contactType : contactList) {
                // The creation block is checked before anything else so that its user name can be
                // read without a further null check.
                if(contactType.getContactCreation() == null){
                    throw new RestBadRequestException("CTC058"); // contactCreation is mandatory
                }else if(ABSStringUtils.isEmpty(contactType.getContactCreation().getUsername())){
                    throw new RestBadRequestException("CTC034"); // CreatedBy is mandatory
                }
                Contact contact = new Contact();
                    Customer customer = restServicesCommonMethods.retrieveCustomerFromRequest(contactType.getCustomerNumber());
                    // The business unit is looked up for the resolved customer's ID; its code is
                    // reused below for user name checks and for the call number sequence.
                    contact.setBusinessUnit(restServicesCommonMethods.retrieveBusinessUnitFromRequest(contactType.getBusinessUnitCode(), customer.getID(), true, false));
                    // The creation date is mandatory. A missing or non-positive value throws
                    // CTC045, because newDate is not one of the types that default to the maximum
                    // timestamp.
                    contact.setNewDate((validateContactDate(contactType.getContactCreation().getNewDate(), null, "newDate", true)));
                    // The created-by user must exist, be active, have the business unit in its
                    // user group and have contact manager access; each failure has its own CTC
                    // code.
                    contact.setCreatedByUserName(validateUserName(contactType.getContactCreation().getUsername(), contactType.getBusinessUnitCode(),"createdByUserName"));

                if(contactType.getContactFollowUp() != null){
                    contact.setFollowUpByUserName(validateUserName(contactType.getContactFollowUp().getFollowUpUserName(), contactType.getBusinessUnitCode(), "followUpByUserName"));
                    // The date is compared against the creation date set just above, so the order
                    // of these setters matters. A missing follow-up date becomes the maximum
                    // timestamp.
                    contact.setFollowUpDate((validateContactDate(contactType.getContactFollowUp().getFollowUpDate(), contact.getNewDate(), "followUpdate", true)));
                    
                    if(contactType.getContactFollowUp().getFollowUpNotes() != null && !contactType.getContactFollowUp().getFollowUpNotes().isEmpty()){
                        // The text is kept twice: truncated on the contact itself, and as a single
                        // note row flagged with I. That row's user fields come from the session
                        // rather than from the follow-up user name.
                        contact.setFollowUpNotes(restServicesCommonMethods.truncateIfTooLong(contactType.getContactFollowUp().getFollowUpNotes(), 4000));
                    	
                        ContactFollowUpNote contactFollowUpNote = getFollowUpNote(contact, contactType.getContactFollowUp().getFollowUpNotes());
                        contactFollowUpNote.setDbFlag('I');
                        // A fresh list is set because a new contact has no earlier notes.
                        contact.setFollowUpNotesList(new ArrayList<>());
                        contact.getFollowUpNotesList().add(contactFollowUpNote);
                    }
                }
                if(contactType.getContactInProgress() != null){
                    contact.setInProgressByUserName(validateUserName(contactType.getContactInProgress().getInProgressUserName(), contactType.getBusinessUnitCode(), "inProgressByUserName"));
    		    // Same rule as the follow-up date: not before creation, and the maximum timestamp
    		    // when absent.
    		    contact.setInProgressDate((validateContactDate(contactType.getContactInProgress().getInProgressDate(), contact.getNewDate(), "inprogressDate", true)));
                }
                if(contactType.getContactClosing() != null){
                    // The closing user name is cut to 20 characters only after it has passed
                    // validation at its full length.
                    contact.setClosedByUserName(restServicesCommonMethods.truncateIfTooLong(validateUserName(contactType.getContactClosing().getClosingUserName(), contactType.getBusinessUnitCode(),"closedByUserName"), 20));
                    	contact.setCloseDate((validateContactDate(contactType.getContactClosing().getClosingDate(), contact.getNewDate(), "closeDate", true)));
                }
                    contact.setCustomerLink(new CustomerLink(customer.getID()));
                if(contactType.getContactPerson() != null){
                    // The person must already exist for this customer, since modify mode is passed
                    // as false; a number of 0 or null throws CTC016.
                    contact.setContactPerson(validateContactPersonNumber(contactType.getContactPerson().getContactPersonNumber(), customer.getNumber(), false));
                    contact.getContactPerson().setContactPersonNumber(contactType.getContactPerson().getContactPersonNumber().intValue());
                    // The name is mandatory here, since add mode is passed as true. It is cut to
                    // 30 characters and overwrites the name on the resolved person object.
                    validateContactPersonName(contact.getContactPerson(), contactType.getContactPerson().getContactPersonName(), true, 30);
                }
                if(contactType.getDepartmentNumber() != null){
                    // With updateMode true, a department number unknown for this customer throws
                    // CUS003.
                    contact.setDepartmentLink(retrieveDepartmentFromRequest(contactType.getDepartmentNumber(), customer.getID(), true));
                }
                // The category code is mandatory for every new contact.
                contact.setContactCategory(validateContactCategoryCode(contactType.getContactCategoryCode()));
                // The call number comes from a database sequence whose name ends in the business
                // unit code, so numbering runs separately per business unit.
                contact.setCallNumber(pdSysUserProfile.getSequenceNextVal("SEQ_CONTACTMGR_"+ contactType.getBusinessUnitCode()));
                // A missing priority defaults to 2; see setPriority for the mapping.
                contact.setPriority(setPriority(contactType.getPriority()));
                // Contact notes are mandatory (CTC051) and cut to 2000 characters.
                if(contactType.getContactNotes() != null && !contactType.getContactNotes().isEmpty()){
                    contact.setContactNotes(restServicesCommonMethods.truncateIfTooLong(contactType.getContactNotes(), 2000));
                }else{
                    throw new RestBadRequestException("CTC051"); //Contact notes is mandatory
                }
                if(contactType.getAttachment() != null && !contactType.getAttachment().isEmpty()){
                    contact.setAttachment(restServicesCommonMethods.truncateIfTooLong(contactType.getAttachment(), 255));
                } 
                // A missing flag means the contact is not shown on the route assistant.
                if(contactType.getShowOnRouteList() != null){
                    contact.setShowOnRouteAssistant(contactType.getShowOnRouteList());
                }else{
                    contact.setShowOnRouteAssistant(false);
                }
                
                // Status follows which optional sections the request contains, not their dates.
                contact.setStatus(setStatus(contactType.getContactClosing(), contactType.getContactInProgress(), contactType.getContactFollowUp()));
                contact.setStop(null);
                pdContact.create(contact);
            }	
	    GatewayResponseDTO response = new GatewayResponseDTO();
            response.setErrorCode("OK");
            return response;
    }

    /**
     * Builds an unsaved note row for the contact. Both the creator fields and the system user
     * fields are taken from the session's user profile. The two timestamps come from separate
     * clock reads, so they can differ by a few milliseconds.
     */
    private ContactFollowUpNote getFollowUpNote(Contact contact, String note) {
        ContactFollowUpNote contactFollowUpNote = new ContactFollowUpNote();
    	contactFollowUpNote.setContact(contact);

        contactFollowUpNote.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
        contactFollowUpNote.setCreatedByUserFullName(getSession().getSysUserProfile().getFullName());
        contactFollowUpNote.setCreatedByUserName(getSession().getSysUserProfile().getName());
        contactFollowUpNote.setCreatedByUserID(getSession().getSysUserProfile().getID());

        contactFollowUpNote.setNote(restServicesCommonMethods.truncateIfTooLong(note, 4000));
        contactFollowUpNote.setSystemUserID(getSession().getSysUserProfile().getID());
        contactFollowUpNote.setSystemUserName(getSession().getSysUserProfile().getName());
        contactFollowUpNote.setTimestamp(new Timestamp(System.currentTimeMillis()));
        return contactFollowUpNote;
    }
            
    /**
     * Updates existing contacts located by call number within the request's business unit. Each
     * field is overwritten only when the request carries a usable value: user names when non-null,
     * dates when positive, strings when non-empty. Omitted fields keep their stored values; status
     * is the exception and is always recomputed.
     */
    public GatewayResponseDTO modifyContact(ModifyContactRequestDTO request)throws Exception{
        List<ModifyContactTypeDTO> contactList =  request.getContacts();
        for (ModifyContactTypeDTO contactType : contactList) {
                    Customer customer = restServicesCommonMethods.retrieveCustomerFromRequest(contactType.getCustomerNumber());
                    BusinessUnit businessUnit = restServicesCommonMethods.retrieveBusinessUnitFromRequest(contactType.getBusinessUnitCode(), customer.getID(), true, false);
                    // validateCallNumber throws CTC053 for a null number and CTC054 for an unknown
                    // one before the contact is loaded.
                    Contact contact = pdContact.getContactForCallNumberAndBusinessUnit(validateCallNumber(contactType.getCallNumber()), businessUnit.getID());
                    if(contactType.getContactFollowUp() != null && contactType.getContactFollowUp().getFollowUpUserName() != null)
                        contact.setFollowUpByUserName(validateUserName(contactType.getContactFollowUp().getFollowUpUserName(), contactType.getBusinessUnitCode(), "followUpByUserName")); 
                    if(contactType.getContactFollowUp() != null && contactType.getContactFollowUp().getFollowUpDate() != null && contactType.getContactFollowUp().getFollowUpDate() > 0)
                        contact.setFollowUpDate((validateContactDate(contactType.getContactFollowUp().getFollowUpDate(), contact.getNewDate(), "followUpdate", true)));
                    if(contactType.getContactInProgress() != null && contactType.getContactInProgress().getInProgressUserName() != null)
                    	contact.setInProgressByUserName(validateUserName(contactType.getContactInProgress().getInProgressUserName(), contactType.getBusinessUnitCode(), "inProgressByUserName"));
                    if(contactType.getContactInProgress() != null && contactType.getContactInProgress().getInProgressDate() != null && contactType.getContactInProgress().getInProgressDate() > 0)
                    	contact.setInProgressDate((validateContactDate(contactType.getContactInProgress().getInProgressDate(), contact.getNewDate(), "inprogressDate", true)));
                    if(contactType.getContactClosing() != null && contactType.getContactClosing().getClosingUserName() != null)
                    	contact.setClosedByUserName(restServicesCommonMethods.truncateIfTooLong(validateUserName(contactType.getContactClosing().getClosingUserName(), contactType.getBusinessUnitCode(), "closedByUserName"), 20));
                    if(contactType.getContactClosing() != null && contactType.getContactClosing().getClosingDate() != null && contactType.getContactClosing().getClosingDate() > 0)
                    	contact.setCloseDate((validateContactDate(contactType.getContactClosing().getClosingDate(), contact.getNewDate(), "closeDate", true)));
                    // When a number is given, the person is resolved again and must exist for the
                    // customer. The next condition repeats this check to set the number on the
                    // resolved object.
                    if(contactType.getContactPerson() != null && contactType.getContactPerson().getContactPersonNumber()!= null){
                    	contact.setContactPerson(validateContactPersonNumber(contactType.getContactPerson().getContactPersonNumber(), customer.getNumber(), false));
                    }
                    if(contactType.getContactPerson() != null && contactType.getContactPerson().getContactPersonNumber()!= null){
                        contact.getContactPerson().setContactPersonNumber(contactType.getContactPerson().getContactPersonNumber().intValue());
                    }
                    // Runs whenever the request has a contact person block and the contact has a
                    // person. A name is then mandatory even if only the number changed, and it is
                    // cut to 30 characters.
                    if(contact.getContactPerson() != null && contactType.getContactPerson() != null)
                    	validateContactPersonName(contact.getContactPerson(), contactType.getContactPerson().getContactPersonName(), true, 30);
                    if(contactType.getDepartmentNumber() != null)
                    	contact.setDepartmentLink(retrieveDepartmentFromRequest(contactType.getDepartmentNumber(), customer.getID(), true));
                    if(contactType.getContactCategoryCode() != null)
                    	contact.setContactCategory(validateContactCategoryCode(contactType.getContactCategoryCode()));
                    if(contactType.getPriority()!= null)
                        contact.setPriority(setPriority(contactType.getPriority()));
                    if(contactType.getContactNotes() != null && !contactType.getContactNotes().isEmpty())
                    	contact.setContactNotes(restServicesCommonMethods.truncateIfTooLong(contactType.getContactNotes(), 2000));
                    if(contactType.getAttachment() != null && !contactType.getAttachment().isEmpty())
                    	contact.setAttachment(restServicesCommonMethods.truncateIfTooLong(contactType.getAttachment(), 255));
                    if(contactType.getShowOnRouteList() != null)
                    	contact.setShowOnRouteAssistant(contactType.getShowOnRouteList());
                    
                    // Recomputed from the request alone. Example: a request that updates only the
                    // priority has no status sections, so the status becomes 1 whatever was
                    // stored.
                    contact.setStatus(setStatus(contactType.getContactClosing(), contactType.getContactInProgress(), contactType.getContactFollowUp()));
                    pdContact.store(contact);
            }
            GatewayResponseDTO response = new GatewayResponseDTO();
            response.setErrorCode("OK");
            return response;
    }
    
    /**
     * Removes each listed contact after checking that the call number exists, loading the contact
     * and checking the requesting user. The contact is found by call number alone, without a
     * business unit.
     */
    public GatewayResponseDTO removeContact(RemoveContactRequestDTO request)throws Exception{
        List<RetrieveOrRemoveContactTypeDTO> deleteContactList =  request.getContacts();
            for (RetrieveOrRemoveContactTypeDTO deleteContact : deleteContactList) {
                    validateCallNumber(deleteContact.getCallNumber());
                    Contact contact = validateContact(deleteContact.getCallNumber());
                    
                    // Remove mode adds the ownership rule: a user without full contact manager
                    // rights may remove only contacts whose creator is unknown or is that user
                    // (CTC010).
                    validateUserName(deleteContact.getUserName(), null, "", true, contact);
                    
                    pdContact.remove(contact.getID());
            }
            GatewayResponseDTO response = new GatewayResponseDTO();
            response.setErrorCode("OK");
            return response;
    }
    
    /**
     * Resolves a call number to a contact ID and loads the contact into a new object; an unknown
     * number throws CTC055. A null number returns an empty Contact without a lookup. removeContact
     * never reaches that case, because validateCallNumber has already rejected null.
     */
    public Contact validateContact(Long callNumber) throws RestPreconditionFailedException {
        Contact contact = new Contact();
        if (callNumber != null) {
        	try{
                    long contactID = HelperService.getIDByCode("CONTACT", "CALLNUMBER", "CONTACT_ID", callNumber);
                    contact.setID(contactID);
                    pdContact.load(contact);
        	} catch (ServerArchipelException e) {
                throw new RestPreconditionFailedException("CTC055");
            }
        }
        return contact;
    }
    
    
    /**
     * Shortcut for the checks outside remove mode, with no contact to compare against.
     */
    private String validateUserName(String username, String businessUnitCode, String userType) throws RestBadRequestException, ServerArchipelException, RestPreconditionFailedException {
		return validateUserName(username, businessUnitCode, userType, false, null);
            }
            
    /**
     * Checks run in a fixed order, and the first failure throws. The order is: empty name, unknown
     * user, inactive user, business unit not in the user's group (only when a code is given), no
     * contact manager access, then the remove-mode ownership rule. userType only selects which CTC
     * code is thrown and does not change the checks. On success the input name is returned
     * unchanged.
     */
    private String validateUserName(String username, String businessUnitCode, String userType, boolean isRemoveMode, Contact contact) throws RestBadRequestException, ServerArchipelException, RestPreconditionFailedException {
        if (username != null && !username.isEmpty()) {
            long systemUserID = -1;
            try{
                systemUserID = HelperService.getIDByCode("SYSTEMUSER",  "USERNAME",  "SYSTEMUSER_ID", username);
            }catch (ServerArchipelException e) {
            	// Every throw helper throws on all paths, so the -1 ID is never used to load a
            	// profile.
            	throwDoesntExistMessage(userType);
            }
            SysUserProfile systemUser = new SysUserProfile(systemUserID);
            // The full profile is loaded because the active flag, the user group and the rights
            // are read from it.
            pdSysUserProfile.load(systemUser);
           if(!systemUser.isActive()){
        	   throwUsernameNotActiveMessage(userType);
            }
            if(businessUnitCode != null && !pdBusinessUnitPerUserGroup.existsBusinessUnitDefinedForUserGroup(systemUser.getUserGroup().getID(), businessUnitCode)) {
                throwBUNotAvailableMessage(userType);
            }
            if(!systemUser.getUserGroup().isContactManagerActive()){
                throwDoesntHaveAccessMessage(userType);
            }
            // contact is read only in remove mode; the overload for other modes passes null.
            if(isRemoveMode && !systemUser.isContactManagerFullRights() && (contact.getCreatedByUser() != null && contact.getCreatedByUser().getID() != systemUser.getID())){
                throw new RestPreconditionFailedException("CTC010"); //You do not have the rights to edit the contact due to not being created by this user
            }
        }else{
        	throwMandatoryUsernameMessage(userType);
        }
        return username;
    }
    
    /**
     * The keys must match the userType literals passed by the callers exactly. Any other value,
     * such as the empty string used by getContact and removeContact, falls to the generic code.
     */
    private void throwDoesntExistMessage(String userType) throws RestPreconditionFailedException {
    	switch (userType) {
		case "createdByUserName":
			throw new RestPreconditionFailedException("CTC018"); //Warning: The created by user does not exist in the system user user table
		case "followUpByUserName":
			throw new RestPreconditionFailedException("CTC019"); //Warning: The follow up user does not exist in the system user table
		case "inProgressByUserName":
			throw new RestPreconditionFailedException("CTC020"); //Warning: The in progress user does not exist in the system user table
		case "closedByUserName":
			throw new RestPreconditionFailedException("CTC021"); //Warning: The closed by user does not exist in the system user table
		default:
			throw new RestPreconditionFailedException("CTC004"); //Warning: The user name provided does not exist in the system user table
		}
	}
    
    /**
     * Same key scheme as throwDoesntExistMessage; every path throws.
     */
    private void throwUsernameNotActiveMessage(String userType) throws RestPreconditionFailedException {
    	switch (userType) {
		case "createdByUserName":
			throw new RestPreconditionFailedException("CTC022"); //Warning: The created by user is not active
		case "followUpByUserName":
			throw new RestPreconditionFailedException("CTC023"); //Warning: The follow up user is not active
		case "inProgressByUserName":
			throw new RestPreconditionFailedException("CTC024"); //Warning: The in progress user is not active
		case "closedByUserName":
			throw new RestPreconditionFailedException("CTC025"); //Warning: The closed by user is not active
		default:
			throw new RestPreconditionFailedException("CTC005"); //Warning: The user provided is not active
		}
    }
    
    /**
     * Same key scheme as the other user helpers; every path throws.
     */
    private void throwBUNotAvailableMessage(String userType) throws RestPreconditionFailedException {
    	switch (userType) {
		case "createdByUserName":
			throw new RestPreconditionFailedException("CTC026"); //Warning: The created by business unit is not available for the user group of the created by user
		case "followUpByUserName":
			throw new RestPreconditionFailedException("CTC027"); //Warning: The follow up business unit is not available for the user group of the user
		case "inProgressByUserName":
			throw new RestPreconditionFailedException("CTC028"); //Warning: The in progress business unit is not available for the user group of the user
		case "closedByUserName":
			throw new RestPreconditionFailedException("CTC029"); //Warning: The closed by business unit is not available for the user group of the created by user
		default:
			throw new RestPreconditionFailedException("CTC006"); //Warning: The business unit provided is not available for the user group provided
		}
    }
    
    private void throwDoesntHaveAccessMessage(String userType) throws RestPreconditionFailedException {
    	switch (userType) {
		case "createdByUserName":
			throw new RestPreconditionFailedException("CTC030"); //Warning: The created by user does not have access to the contact manager
		case "followUpByUserName":
			throw new RestPreconditionFailedException("CTC031"); //Warning: The follow up user does not have access to the contact manager
		case "inProgressByUserName":
			throw new RestPreconditionFailedException("CTC032"); //Warning: The in progress user does not have access to the contact manager
		case "closedByUserName":
			throw new RestPreconditionFailedException("CTC033"); //Warning: The closed by user does not have access to the contact manager
		default:
			throw new RestPreconditionFailedException("CTC009"); //Warning: The user provided does not have access to the contact manager
		}
    }
    
    /**
     * Null or empty user names end here. The empty key gives CTC017, the code used when the
     * requesting user name of a read or remove is missing.
     */
    private void throwMandatoryUsernameMessage(String userType) throws RestBadRequestException{
            switch (userType) {
		case "createdByUserName":
			throw new RestBadRequestException("CTC034"); //New By username is mandatory
		case "followUpByUserName":
			throw new RestBadRequestException("CTC035"); //Follow Up By username is mandatory
		case "inProgressByUserName":
			throw new RestBadRequestException("CTC036"); //In Progress By username is mandatory
		case "closedByUserName":
			throw new RestBadRequestException("CTC037"); //Closed By username is mandatory
		default:
			throw new RestBadRequestException("CTC017"); //Warning: The user name is required for editing the contact
            }
    }
    
    /**
     * Keyed by the date type strings of validateContactDate, where the follow-up key is spelled
     * followUpdate; any other key gives ABS004.
     */
    private void throwInvalidDateMessage(String type) throws RestPreconditionFailedException {
        if("newDate".equals(type)){
            throw new RestPreconditionFailedException("CTC038"); //new Date is not a valid date
        }else if("followUpdate".equals(type)){
            throw new RestPreconditionFailedException("CTC039"); //follow Up date is not a valid date
        }else if("inprogressDate".equals(type)){
            throw new RestPreconditionFailedException("CTC040"); //in Progress date is not a valid date
        }else if("closeDate".equals(type)){
            throw new RestPreconditionFailedException("CTC041"); //close date is not a valid date
        }else{
            throw new RestPreconditionFailedException("ABS004"); //Warning: The date provided is not a valid date format
        }
    }
    
    /**
     * Raised when a date lies before the contact's creation date. newDate has no code of its own
     * here, because it is validated with no creation date to compare against.
     */
    private void throwDateMessage(String type) throws RestPreconditionFailedException {
        switch (type) {
			case "followUpdate":
				throw new RestPreconditionFailedException("CTC042"); //Follow up date cannot be prior to the contact creation date
			case "inprogressDate":
				throw new RestPreconditionFailedException("CTC043"); //In Progress date cannot be prior to the contact creation date
			case "closeDate":
				throw new RestPreconditionFailedException("CTC044"); //Close date cannot be prior to the contact creation date
			default:
				throw new RestPreconditionFailedException("CTC007"); //Warning: The date cannot be prior to the contact creation date
		}
    }
    
    /**
     * Only newDate reaches this from validateContactDate, because in add mode the other three
     * types return the maximum timestamp instead.
     */
    private void throwMandatoryDateMessage(String type) throws RestBadRequestException {
        switch (type) {
			case "newDate":
				throw new RestBadRequestException("CTC045"); //New Date is mandatory
			case "followUpdate":
				throw new RestBadRequestException("CTC046"); //Follow up date is mandatory
			case "inprogressDate":
				throw new RestBadRequestException("CTC047"); //In Progress date is mandatory
			case "closeDate":
				throw new RestBadRequestException("CTC048"); //Close date is mandatory
			default:
				throw new RestBadRequestException("CTC049"); //Warning: The date is required for editing the contact
		}
    }
    
    /**
     * Turns a long date value into a timestamp and applies rules by type. Example: an absent
     * follow-up date in add mode returns the maximum timestamp, and an absent creation date throws
     * CTC045. A follow-up value that converts to a time before newDate throws CTC042. A value that
     * fails validateDate throws the type's invalid-date code. With isAddMode false, an absent date
     * returns null.
     */
    private Timestamp validateContactDate(Long date,  Timestamp newDate, String type, boolean isAddMode) throws RestPreconditionFailedException, RestBadRequestException {
        Timestamp finalDate = null;
            // Zero and negative values count as absent, the same as null.
            if(date != null && date > 0){
                    try {
                    	Date longToDate = restServicesCommonMethods.validateDate(date);
                        finalDate = new Timestamp(longToDate.getTime());
                    } catch (Exception e) {
                    	// throwInvalidDateMessage always throws, so finalDate is never null when
                    	// the comparison below runs.
                    	throwInvalidDateMessage(type);
                    }
                    // Skipped when no creation date is given, as when the creation date itself is
                    // being validated.
                    if(newDate != null && ABSDateUtils.compareTimestamps(finalDate, newDate, true) < 0){
                    	throwDateMessage(type);
                    }
            }else if (isAddMode){
            	if("followUpdate".equals(type) || "inprogressDate".equals(type) || "closeDate".equals(type)){
                    return ABSDateUtils.getABSMaxTimestamp();
                } else {
                	throwMandatoryDateMessage(type);
                }
            }
            return finalDate;
    }

    /**
     * Looks up the department ID by department number and customer ID together, so the same number
     * under another customer is not found. With updateMode false, a failed lookup is swallowed and
     * the returned link keeps the ID -1.
     */
    public DepartmentLink retrieveDepartmentFromRequest(long departmentNumber, long customerID, boolean updateMode) throws RestWebServicesException {
        DepartmentLink department = new DepartmentLink(-1);
        try{
            long departmentID = HelperService.getIDByCode("DEPARTMENT",  "DEPARTMENT_ID",  2,  new String[]{"DEPARTMENTNUMBER", "CUSTOMER_ID"},  new Long[]{departmentNumber, customerID});
            department.setID(departmentID);
        }catch (Exception ex){
        	if(updateMode) {
        		// The failure is logged before the coded exception is thrown.
        		ExceptionHandlerServer.handleWithLogOnly(ex, ErrorMessages.getInstance().getMessage("CUS003")); // Warning: Department does not exist for the customer
        		throw new RestPreconditionFailedException("CUS003"); // Warning: Department does not exist for the customer
        	}
        }
        return department;
    }
    
    /**
     * A missing code throws CTC051, the same code used for missing contact notes, and an unknown
     * code throws CTC008. Only the ID is set on the returned category.
     */
    public ContactCategory validateContactCategoryCode(String contactCategoryCode) throws RestBadRequestException {
        ContactCategory contactCategory =null;
        if(contactCategoryCode != null && !contactCategoryCode.isEmpty()){
            try{
                long contactCategoryID = HelperService.getIDByCode("CONTACTCATEGORY",  "CODE",  "CONTACTCATEGORY_ID", contactCategoryCode);
                contactCategory = new ContactCategory(contactCategoryID);
            }catch (ServerArchipelException e) {
                throw new RestBadRequestException("CTC008"); //ContactCategory does not exist
            }
        }else{
            throw new RestBadRequestException("CTC051"); //ContactCategory is mandatory
        }
        return contactCategory;
    }
    
    /**
     * Maps the case-sensitive text to a number: Low gives 1, Medium gives 2, and null or empty
     * also gives 2. Anything else, such as High or low, gives 3.
     */
    public int setPriority(String priority){
        if(priority != null && !priority.isEmpty()){
            if("Low".equals(priority))
                return 1;
            else if("Medium".equals(priority))
                return 2;
            else
                return 3;
        }else
            return 2;
    }
    
    /**
     * The first present section wins, in the order closing, in progress, follow-up. Example: a
     * request with both closing and follow-up sections gives 6; a request with none gives 1.
     */
    public int setStatus(ContactClosingTypeDTO contactClosing, ContactInProgressTypeDTO contactInProgress, ContactFollowUpTypeDTO contactFollowUp){
        if(contactClosing != null)
            return 6;
        else if(contactInProgress != null)
            return 3;
        else if(contactFollowUp != null)
            return 2;
        else
            return 1;
    }
    
    /**
     * Only checks that a contact with this call number exists; the looked-up ID is discarded and
     * the input number returned. Null throws CTC053 as a bad request, and an unknown number throws
     * CTC054 as a failed precondition.
     */
    public long validateCallNumber(Long callNumber) throws RestPreconditionFailedException, RestBadRequestException{
        if(callNumber != null){
            try{
                HelperService.getIDByCode("CONTACT",  "CALLNUMBER",  "CONTACT_ID", callNumber);
            }catch(ServerArchipelException e){
                throw new RestPreconditionFailedException("CTC054");
            } 
            
        }else{
            throw new RestBadRequestException("CTC053"); //callNumber is mandatory to identify the contact
        }
        return callNumber;
    }
    
    /**
     * contactNumber is passed through to the paginated query without validation.
     */
    public PaginableList<ContactFollowUpNoteDTO> getFollowUpNotes(PaginationRequestParamDTO paginationRequestParam, Long contactNumber) throws ServerArchipelException {
    	return pdContactFollowUpNoteRest.getFollowUpNotesByContactNumber(paginationRequestParam, contactNumber);
    }
    
    /**
     * Appends a note to a contact found by call number. The existing rows are loaded before the
     * new row is created, and the new row is added to that list by hand, so the regenerated string
     * covers old and new notes.
     */
    public GatewayResponseDTO addFollowUpNote(AddContactFollowUpNoteRequestDTO request)throws Exception{
        if(request.getContactNumber() == null)
            throw new RestBadRequestException("CTC053"); //callNumber is mandatory to identify the contact
        if(ABSStringUtils.isEmpty(request.getNote()))
            throw new RestBadRequestException("CTC052"); //note is mandatory for this request
        Contact contact;
        try{
            contact = new Contact(HelperService.getIDByCode("CONTACT", "CALLNUMBER", "CONTACT_ID", request.getContactNumber()));
        }catch(Exception e){
            // Unlike validateCallNumber, an unknown call number here is reported as a bad request
            // with CTC054.
            throw new RestBadRequestException("CTC054"); //contact Number does not exist
        }
        List<ContactFollowUpNote> contactFollowUpNotes = pdContactFollowUpNote.loadAll(contact.getID());
        // User fields and timestamps come from the session via getFollowUpNote.
        ContactFollowUpNote contactFollowUpNote = getFollowUpNote(contact, request.getNote());
        pdContactFollowUpNote.create(contactFollowUpNote);
        contactFollowUpNotes.add(contactFollowUpNote);
        contact.setFollowUpNotesList(contactFollowUpNotes);
        String followUpNotes = contact.generateNewFollowUpNotesString();
        // Only the follow-up notes column of the contact is rewritten; the rest of the contact is
        // neither loaded nor stored.
        pdContact.updateColumn("CONTACT", "FOLLOWUPNOTES", contact.getID(), followUpNotes);
        GatewayResponseDTO response = new GatewayResponseDTO();
        response.setErrorCode("OK");
        return response;
    }
    
    /**
     * Rewrites one note's text and then rebuilds the contact's notes string.
     */
    public GatewayResponseDTO modifyFollowUpNote(ModifyContactFollowUpNoteRequestDTO request)throws Exception{
        if(request.getContactFollowUpID() == null || request.getContactFollowUpID() <= 0)
            throw new RestBadRequestException("CTC056");
        else if(ABSStringUtils.isEmpty(request.getNote()))
            throw new RestBadRequestException("CTC052"); //note is mandatory for this request
        Contact contact;
        try{
            // The contact ID is read from the note row, so the note ID alone identifies both the
            // note and its contact; an unknown note ID throws CTC057.
            contact = new Contact(HelperService.getIDByCode("CONTACTFOLLOWUPNOTE", "CONTACTFOLLOWUPNOTE_ID", "CONTACT_ID", request.getContactFollowUpID()));
        }catch(Exception e){
            throw new RestBadRequestException("CTC057"); //ContactFollowUpNote Number does not exist
        }
        // The note is updated before the notes are reloaded, so the rebuilt string already holds
        // the new text.
        pdContactFollowUpNote.updateColumn("CONTACTFOLLOWUPNOTE", "NOTE", request.getContactFollowUpID().longValue(), restServicesCommonMethods.truncateIfTooLong(request.getNote(), 4000));
        List<ContactFollowUpNote> contactFollowUpNotes = pdContactFollowUpNote.loadAll(contact.getID());
        contact.setFollowUpNotesList(contactFollowUpNotes);
        String followUpNotes = contact.generateNewFollowUpNotesString();
        // The rebuilt string is cut to 4000 characters before it is written.
        pdContact.updateColumn("CONTACT", "FOLLOWUPNOTES", contact.getID(), restServicesCommonMethods.truncateIfTooLong(followUpNotes, 4000));
        GatewayResponseDTO response = new GatewayResponseDTO();
        response.setErrorCode("OK");
        return response;
    }

}
