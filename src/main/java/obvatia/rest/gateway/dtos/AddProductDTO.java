/*
 * Add-product request extending the product fields with two lists, one of ProductFinMethodTypeDTO
 * entries and one of ProductSizeTypeDTO entries.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

public class AddProductDTO extends ProductTypeDTO {

    private List<ProductFinMethodTypeDTO> productFinMethodType;
    private List<ProductSizeTypeDTO> productSizeType;

    public List<ProductFinMethodTypeDTO> getProductFinMethodType() {
        return productFinMethodType;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * here too.
     */
    public void setProductFinMethodType(List<ProductFinMethodTypeDTO> productFinMethodType) {
        this.productFinMethodType = productFinMethodType;
    }

    public List<ProductSizeTypeDTO> getProductSizeType() {
        return productSizeType;
    }

    public void setProductSizeType(List<ProductSizeTypeDTO> productSizeType) {
        this.productSizeType = productSizeType;
    }

}
