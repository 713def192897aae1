/*
 * Holds one way of finishing a product as plain fields on the described persistent base, tied to
 * its product and carrying a list of special charges.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class ProductFinishingMethod extends PersistentObjectDesc {

	private Product product;
	private int expirationDays;
	private String code;
	private boolean active;
	private int washType;
	private int priceFactor;
	private String sortAddress;
	private String color;
	private boolean chipped;
	/**
	 * A raw ArrayList with no element type, so readers cast each entry; the getter hands back this
	 * same list, so changes made through it show in this object.
	 */
	private ArrayList specialCharges;

	/**
	 * Leaves every field, including the product, at its default.
	 */
	public ProductFinishingMethod() {
	}

	public ProductFinishingMethod(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * Returns the stored count; it is 0 when unset, and no range is checked.
	 */
	public int getExpirationDays() {
		return expirationDays;
	}

	public void setExpirationDays(int expirationDays) {
		this.expirationDays = expirationDays;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setWashType(int washType) {
		this.washType = washType;
	}

	public void setPriceFactor(int priceFactor) {
		this.priceFactor = priceFactor;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setChipped(boolean chipped) {
		this.chipped = chipped;
	}

	public ArrayList getSpecialCharges() {
		return specialCharges;
	}

	public void setSpecialCharges(ArrayList specialCharges) {
		this.specialCharges = specialCharges;
	}
}
