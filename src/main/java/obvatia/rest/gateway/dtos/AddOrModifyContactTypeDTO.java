/*
 * Holds the contact fields shared by add and modify requests; AddContactTypeDTO extends it with
 * creation data. It groups three nested stage blocks, for follow-up, in-progress and closing, with
 * the contact person, department, business unit, category, priority and free-text details. Every
 * member is a plain getter and setter pair with no checks, so any nested block or value may be
 * null.
 */
package obvatia.rest.gateway.dtos;

public class AddOrModifyContactTypeDTO extends GatewayRequestDTO{
    
    /**
     * Each stage block is a separate object and stays null unless the caller sets it, so readers
     * must check it before dereferencing.
     */
    private ContactFollowUpTypeDTO contactFollowUp;
    private ContactInProgressTypeDTO contactInProgress;
    private ContactClosingTypeDTO contactClosing;

    private ContactPersonTypeDTO contactPerson;
    /**
     * Boxed Long, unlike the primitive departmentNumber in ConsumptionPointDeliveryTypeDTO, so
     * here an unset department reads as null.
     */
    private Long departmentNumber;
    private String businessUnitCode;
    private String contactCategoryCode;
    /**
     * Priority is a free String; this class does not restrict it to any set of values.
     */
    private String priority;
    private String contactNotes;
    /**
     * The attachment is carried as a String, not a byte array, so any encoding it uses is decided
     * outside this class.
     */
    private String attachment;
    private Boolean showOnRouteList;

    public ContactFollowUpTypeDTO getContactFollowUp() {
        return contactFollowUp;
    }

    public void setContactFollowUp(ContactFollowUpTypeDTO contactFollowUp) {
        this.contactFollowUp = contactFollowUp;
    }

    public ContactInProgressTypeDTO getContactInProgress() {
        return contactInProgress;
    }

    public void setContactInProgress(ContactInProgressTypeDTO contactInProgress) {
        this.contactInProgress = contactInProgress;
    }

    public ContactClosingTypeDTO getContactClosing() {
        return contactClosing;
    }

    public void setContactClosing(ContactClosingTypeDTO contactClosing) {
        this.contactClosing = contactClosing;
    }

    public ContactPersonTypeDTO getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(ContactPersonTypeDTO contactPerson) {
        this.contactPerson = contactPerson;
    }

    public Long getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(Long departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getBusinessUnitCode() {
        return businessUnitCode;
    }

    public void setBusinessUnitCode(String businessUnitCode) {
        this.businessUnitCode = businessUnitCode;
    }

    public String getContactCategoryCode() {
        return contactCategoryCode;
    }

    public void setContactCategoryCode(String contactCategoryCode) {
        this.contactCategoryCode = contactCategoryCode;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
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

    public Boolean getShowOnRouteList() {
        return showOnRouteList;
    }

    public void setShowOnRouteList(Boolean showOnRouteList) {
        this.showOnRouteList = showOnRouteList;
    }
    
}
