package obvatia.rest.gateway.dtos;

/**
 * A product as the API reads it.
 */
public class GetProductDTO extends ProductTypeDTO {
}
