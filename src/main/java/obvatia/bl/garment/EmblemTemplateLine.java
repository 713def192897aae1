/*
 * One line of an emblem template: the product and size used, how many go on each garment, int
 * codes for placement, attachment and emblem type, and up to three lines of embroidered lettering.
 * It only stores these, with no checks between fields.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class EmblemTemplateLine extends PersistentObject {
	/**
	 * The back link to the template; EmblemTemplateLinePrice in turn points to a line.
	 */
	private EmblemTemplate emblemTemplate;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * A plain int with no check, so zero or negative counts are accepted as given.
	 */
	private int qtyPerGarment;
	/**
	 * Placement, attachmentBy and emblemType are bare int codes; their values are not defined or
	 * checked in this class.
	 */
	private int placement;
	private int attachmentBy;
	private int emblemType;
	/**
	 * The flag and the three text lines are independent: setting the flag to false leaves any
	 * stored lines in place, and lines can be set while it is false.
	 */
	private boolean embroideryLettering;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;

	public EmblemTemplateLine() {
	}

	public EmblemTemplateLine(long id) {
		super(id);
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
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

	public int getQtyPerGarment() {
		return qtyPerGarment;
	}

	public void setQtyPerGarment(int qtyPerGarment) {
		this.qtyPerGarment = qtyPerGarment;
	}

	public int getPlacement() {
		return placement;
	}

	public void setPlacement(int placement) {
		this.placement = placement;
	}

	public int getAttachmentBy() {
		return attachmentBy;
	}

	public void setAttachmentBy(int attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public boolean isEmbroideryLettering() {
		return embroideryLettering;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}
}
