/*
 * One row of a unique product list: product, size definition and finishing method codes, scoped by
 * customer, department and distribution point numbers.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UniqueProductListPerDistributionPointTypeDTO implements Serializable {

    private String productCode;
    private String sizeDefinitionCode;
    private String finishingMethodCode;
    private Long customerNumber;
    private Long departmentNumber;
    private Long distributionPointNumber;
}
