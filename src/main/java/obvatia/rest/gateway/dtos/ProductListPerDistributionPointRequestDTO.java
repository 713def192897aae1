/*
 * Request body holding a list of per-distribution-point product entries; the setter stores the
 * caller's list itself and the getter hands back that same reference.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class ProductListPerDistributionPointRequestDTO implements Serializable {
	
	List<ProductListPerDistributionPointTypeDTO> productListPerDistributionPoint;
	public List<ProductListPerDistributionPointTypeDTO> getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}
	public void setProductListPerDistributionPoint(List<ProductListPerDistributionPointTypeDTO> productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}
	

}
