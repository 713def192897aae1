package obvatia.bl.billing;


/**
 * The last price used for an emblem template line (table LASTEMBLEMPRICEUSED).
 */
public class LastEmblemPriceUsed extends AbstractLastPriceUsed {

	/**
	 * The emblem template line whose last price this is; 0 until set.
	 */
	private long emblemTemplateLineId;

	public LastEmblemPriceUsed() {
		super();
	}

	public LastEmblemPriceUsed(long id) {
		super(id);
	}

	public long getEmblemTemplateLineId() {
		return emblemTemplateLineId;
	}

	public void setEmblemTemplateLineId(long emblemTemplateLineId) {
		this.emblemTemplateLineId = emblemTemplateLineId;
	}
}
