/*
 * Links one product to one modification group with a sequence number, on the plain persistent base
 * rather than the described one.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * A modification group allowed for a product, at its place in the product's list of groups.
 */
public class ProductModificationGroup extends PersistentObject {

	private Product product;
	private ModificationGroup modificationGroup;
	/**
	 * A plain int that is 0 when unset; nothing here keeps the numbers of one product unique or
	 * gap-free, so the order follows whatever callers store.
	 */
	private int sequenceNumber;

	public ProductModificationGroup() {
	}

	public ProductModificationGroup(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public ModificationGroup getModificationGroup() {
		return modificationGroup;
	}

	public void setModificationGroup(ModificationGroup modificationGroup) {
		this.modificationGroup = modificationGroup;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
