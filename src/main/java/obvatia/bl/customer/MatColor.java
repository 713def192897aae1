/*
 * Links a color to its contract line's ProductListPerCustomer with an int type code and a sequence
 * number, as a child object through IPOChild.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Color;

/**
 * A color of a mat ordered on a contract line, with its type (background, logo ...) and place in
 * the order of colors.
 */
public class MatColor extends PersistentObject implements IPOChild {

	private ProductListPerCustomer productListPerCustomer;
	private Color color;
	/**
	 * A plain int code, stored as given.
	 */
	private int matColorType;
	/**
	 * Gives the order among colors of the same line. It is an int, 0 until set, and nothing here
	 * keeps the numbers unique.
	 */
	private int sequenceNumber;
	private char dbFlag = ' ';

	public MatColor() {
	}

	public MatColor(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getMatColorType() {
		return matColorType;
	}

	public void setMatColorType(int matColorType) {
		this.matColorType = matColorType;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
