/*
 * Records one product-and-size pair for a supplier product as a child record whose database flag
 * comes from the constructor.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCodeDesc;

/**
 * A product and size that a supplier product delivers.
 */
public class ProductSizePerSupProduct extends PersistentObject implements IPOChild {

	private long supplierID;
	private DTOCodeDesc product;
	private DTOCodeDesc size;
	private char dbFlag;
	/**
	 * Neither constructor sets it, so it reads 0 until setSupplierProductID is called.
	 */
	private long supplierProductID;

	public ProductSizePerSupProduct(long id) {
		super(id);
	}

	public ProductSizePerSupProduct(long id, long supplierID, DTOCodeDesc product, DTOCodeDesc size, char dbFlag) {
		super(id);
		this.supplierID = supplierID;
		this.product = product;
		this.size = size;
		this.dbFlag = dbFlag;
	}

	public long getSupplierID() {
		return supplierID;
	}

	public DTOCodeDesc getProduct() {
		return product;
	}

	public DTOCodeDesc getSize() {
		return size;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	public long getSupplierProductID() {
		return supplierProductID;
	}

	public void setSupplierProductID(long supplierProductID) {
		this.supplierProductID = supplierProductID;
	}

	public void setProduct(DTOCodeDesc product) {
		this.product = product;
	}

	public void setSize(DTOCodeDesc size) {
		this.size = size;
	}
}
