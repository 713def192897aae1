/*
 * Carries one product line of a packing-status product listing. It holds the packing department
 * and the product group, each as a code and description pair, plus the product's own code and
 * description. It also holds totals of pieces, bundles and weight, with the number of customers
 * and notes involved. It is a Serializable bean with no logic, and every value comes in through
 * its setters.
 */
package obvatia.rest.client.entities.packingstatus;

import java.io.Serializable;

public class PackingStatusProduct implements Serializable {

    private String packingDepartmentCode;
    private String packingDepartmentDescription;
    private String productGroupCode;
    private String productGroupDescription;
    private String code;
    private String description;
    private int pieces;
    private int bundles;
    /**
     * weight is an int, so only whole-number weights fit here, unlike the double weightToPack in
     * the route and customer summaries.
     */
    private int weight;
    /**
     * numberOfCustomers and numberOfNotes are counts supplied by the caller, not counted from any
     * collection held in this class.
     */
    private int numberOfCustomers;
    private int numberOfNotes;

    public PackingStatusProduct() {
        fillDefaultValues();
    }

    /**
     * Every text field starts as null and every number as 0, which are also Java's field defaults.
     * A new instance therefore reports empty totals and null codes until setters run.
     */
    private void fillDefaultValues() {
        packingDepartmentCode = null;
        packingDepartmentDescription = null;
        productGroupCode = null;
        productGroupDescription = null;
        code = null;
        description = null;
        pieces = 0;
        bundles = 0;
        weight = 0;
        numberOfCustomers = 0;
        numberOfNotes = 0;
    }

    public String getPackingDepartmentCode() {
        return packingDepartmentCode;
    }

    public void setPackingDepartmentCode(String packingDepartmentCode) {
        this.packingDepartmentCode = packingDepartmentCode;
    }

    public String getPackingDepartmentDescription() {
        return packingDepartmentDescription;
    }

    public void setPackingDepartmentDescription(String packingDepartmentDescription) {
        this.packingDepartmentDescription = packingDepartmentDescription;
    }

    public String getProductGroupCode() {
        return productGroupCode;
    }

    public void setProductGroupCode(String productGroupCode) {
        this.productGroupCode = productGroupCode;
    }

    public String getProductGroupDescription() {
        return productGroupDescription;
    }

    public void setProductGroupDescription(String productGroupDescription) {
        this.productGroupDescription = productGroupDescription;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPieces() {
        return pieces;
    }

    public void setPieces(int pieces) {
        this.pieces = pieces;
    }

    public int getBundles() {
        return bundles;
    }

    public void setBundles(int bundles) {
        this.bundles = bundles;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getNumberOfCustomers() {
        return numberOfCustomers;
    }

    public void setNumberOfCustomers(int numberOfCustomers) {
        this.numberOfCustomers = numberOfCustomers;
    }

    public int getNumberOfNotes() {
        return numberOfNotes;
    }

    public void setNumberOfNotes(int numberOfNotes) {
        this.numberOfNotes = numberOfNotes;
    }
}
