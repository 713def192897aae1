/*
 * Serializable holder of four string codes that identify one pack-content line to delete: the
 * pack's productCode and the contents' product, size and FinMethod codes. Each getter or setter
 * reads or writes its field directly with no validation, so null or empty codes pass through
 * unchanged.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class DeletePackContentTypeDTO implements Serializable
{
	private String productCode;
	private String contentsProductCode;
	private String contentsSizeCode;
	private String contentsFinMethodCode;

	public String getProductCode()
	{
		return productCode;
	}

	public void setProductCode(String productCode)
	{
		this.productCode = productCode;
	}

	public String getContentsProductCode()
	{
		return contentsProductCode;
	}

	public void setContentsProductCode(String contentsProductCode)
	{
		this.contentsProductCode = contentsProductCode;
	}

	public String getContentsSizeCode()
	{
		return contentsSizeCode;
	}

	public void setContentsSizeCode(String contentsSizeCode)
	{
		this.contentsSizeCode = contentsSizeCode;
	}

	public String getContentsFinMethodCode()
	{
		return contentsFinMethodCode;
	}

	public void setContentsFinMethodCode(String contentsFinMethodCode)
	{
		this.contentsFinMethodCode = contentsFinMethodCode;
	}
}
