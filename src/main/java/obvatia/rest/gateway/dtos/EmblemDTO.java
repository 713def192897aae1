/*
 * Serializable description of one emblem: product and size codes, an attachmentBy number, a
 * quantity per item, a placement code, embroidery lettering as one text plus three separate lines,
 * and a sales price. Every member is an object type, including the numeric ones, so any of them
 * can be null. Each accessor stores or returns its field directly.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class EmblemDTO implements Serializable{

	private String  emblemProductCode;
	private String  emblemSizeCode;
	/**
	 * attachmentBy and qtyPerItem are boxed Integers, so code that unboxes them must check for
	 * null first or it gets a NullPointerException.
	 */
	private Integer attachmentBy;
	private Integer qtyPerItem;
	private String  placementCode;
	/**
	 * embroideryLettering and the three numbered lines are separate fields, and nothing here keeps
	 * them consistent with each other.
	 */
	private String  embroideryLettering;
	private String  embroideryLetteringLine1;
	private String  embroideryLetteringLine2;
	private String  embroideryLetteringLine3;
	/**
	 * The price is a Double and so carries binary floating-point rounding; for example, 0.1 + 0.2
	 * evaluates to 0.30000000000000004.
	 */
	private Double  emblemSalesPrice;

	public String getEmblemProductCode()
	{
		return emblemProductCode;
	}

	public void setEmblemProductCode(String emblemProductCode)
	{
		this.emblemProductCode = emblemProductCode;
	}

	public String getEmblemSizeCode()
	{
		return emblemSizeCode;
	}

	public void setEmblemSizeCode(String emblemSizeCode)
	{
		this.emblemSizeCode = emblemSizeCode;
	}

	public Integer getAttachmentBy()
	{
		return attachmentBy;
	}

	public void setAttachmentBy(Integer attachmentBy)
	{
		this.attachmentBy = attachmentBy;
	}

	public Integer getQtyPerItem()
	{
		return qtyPerItem;
	}

	public void setQtyPerItem(Integer qtyPerItem)
	{
		this.qtyPerItem = qtyPerItem;
	}

	public String getPlacementCode()
	{
		return placementCode;
	}

	public void setPlacementCode(String placementCode)
	{
		this.placementCode = placementCode;
	}

	public String getEmbroideryLettering()
	{
		return embroideryLettering;
	}

	public void setEmbroideryLettering(String embroideryLettering)
	{
		this.embroideryLettering = embroideryLettering;
	}

	public String getEmbroideryLetteringLine1()
	{
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1)
	{
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2()
	{
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2)
	{
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3()
	{
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3)
	{
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public Double getEmblemSalesPrice()
	{
		return emblemSalesPrice;
	}

	public void setEmblemSalesPrice(Double emblemSalesPrice)
	{
		this.emblemSalesPrice = emblemSalesPrice;
	}
}
