package obvatia.rest.gateway.dtos;

/**
 * A product as it is added, modified and read.
 */
public class ProductTypeDTO extends ProductDTO {
}
