/*
 * Adds nothing to CodeDescriptionInfoDTO and only gives that shape its own type name.
 */
package obvatia.rest.gateway.dtos;

public class ProductGroupTypeDTO extends CodeDescriptionInfoDTO {
  public ProductGroupTypeDTO() {
    super();
  }
}
