/*
 * Holds one line of a ContractPurchaseOrder and exposes a database flag through the IPOChild
 * interface. The line and its order point at each other from separate fields, and
 * setContractPurchaseOrder only sets this side.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Wearer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A product (size, finishing method, optionally for one wearer) a contract purchase order is
 * limited to; a purchase order without lines covers all products.
 */
public class ContractPurchaseOrderLine extends PersistentObject implements IPOChild {

	private ContractPurchaseOrder contractPurchaseOrder;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * Stays null unless setWearer is called.
	 */
	private Wearer wearer;
	private char dbFlag;

	public ContractPurchaseOrderLine(long id) {
		super(id);
	}

	public ContractPurchaseOrder getContractPurchaseOrder() {
		return contractPurchaseOrder;
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	/**
	 * Satisfies IPOChild by returning the stored char without mapping it.
	 */
	@Override
	public char getDbFlag() {
		return dbFlag;
	}
}
