/*
 * Describes a single packing note: the stop and customer it belongs to, its status, parked and
 * pack-in text, and the department and consumption point it falls under. It also holds the note's
 * expected and captured weights, a products string and a consignment note number. Like the other
 * packing-status entities, it is a plain Serializable bean filled through setters after the
 * no-argument constructor, with no logic tying the fields together.
 */
package obvatia.rest.client.entities.packingstatus;

import java.io.Serializable;

public class PackingStatusNotes implements Serializable {

    private long noteNumber;
    /**
     * stopNumber is a long here, while PackingStatusCustomerRouteDetails holds it as an int, so
     * copying a value from this class to that one needs a narrowing cast.
     */
    private long stopNumber;
    private String customerName;
    private String status;
    /**
     * status, parked and packIn are kept as free text, and no code in this class maps status to
     * PackingStatusNotesStatus values.
     */
    private String parked;
    private String packIn;
    private int departmentNumber;
    private String departmentDesc;
    private int consumptionPointNumber;
    private String consumptionPointDesc;
    /**
     * Both weights are whole-number longs, unlike the double weightToPack on the route and
     * customer summaries.
     */
    private long theoreticalWeight;
    private long capturedWeight;
    private String products;
    private long consignmentNoteNumber;

    public PackingStatusNotes() {
        fillDefaultValues();
    }

    /**
     * Note, stop and consignment note numbers start at -1; department and consumption point
     * numbers and both weights start at 0; all text fields start at null. Getters on an unfilled
     * instance can therefore return null.
     */
    private void fillDefaultValues() {
        noteNumber = -1;
        stopNumber = -1;
        customerName = null;
        status = null;
        parked = null;
        packIn = null;
        departmentNumber = 0;
        departmentDesc = null;
        consumptionPointNumber = 0;
        consumptionPointDesc = null;
        theoreticalWeight = 0L;
        capturedWeight = 0L;
        products = null;
        consignmentNoteNumber = -1;
    }

    public long getNoteNumber() {
        return noteNumber;
    }

    public void setNoteNumber(long noteNumber) {
        this.noteNumber = noteNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getParked() {
        return parked;
    }

    public void setParked(String parked) {
        this.parked = parked;
    }

    public String getPackIn() {
        return packIn;
    }

    public void setPackIn(String packIn) {
        this.packIn = packIn;
    }

    public int getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(int departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getDepartmentDesc() {
        return departmentDesc;
    }

    public void setDepartmentDesc(String departmentDesc) {
        this.departmentDesc = departmentDesc;
    }

    public int getConsumptionPointNumber() {
        return consumptionPointNumber;
    }

    public void setConsumptionPointNumber(int consumptionPointNumber) {
        this.consumptionPointNumber = consumptionPointNumber;
    }

    public String getConsumptionPointDesc() {
        return consumptionPointDesc;
    }

    public void setConsumptionPointDesc(String consumptionPointDesc) {
        this.consumptionPointDesc = consumptionPointDesc;
    }

    public long getTheoreticalWeight() {
        return theoreticalWeight;
    }

    public void setTheoreticalWeight(long theoreticalWeight) {
        this.theoreticalWeight = theoreticalWeight;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public long getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(long stopNumber) {
        this.stopNumber = stopNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public long getCapturedWeight() {
        return capturedWeight;
    }

    public void setCapturedWeight(long capturedWeight) {
        this.capturedWeight = capturedWeight;
    }

    public long getConsignmentNoteNumber() {
        return consignmentNoteNumber;
    }

    public void setConsignmentNoteNumber(long consignmentNoteNumber) {
        this.consignmentNoteNumber = consignmentNoteNumber;
    }
}
