/*
 * Adds one link, to the EmblemTemplateLine it prices, to the price fields of GenericPrice; the
 * line holds no reference back to its prices.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.GenericPrice;

/**
 * The price of a line of a customer's emblem template.
 */
public class EmblemTemplateLinePrice extends GenericPrice {

	private EmblemTemplateLine emblemTemplateLine;

	public EmblemTemplateLinePrice() {
	}

	public EmblemTemplateLinePrice(long id) {
		super(id);
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}
}
