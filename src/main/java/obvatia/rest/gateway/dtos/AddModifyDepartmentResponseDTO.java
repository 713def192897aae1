/*
 * Response type for adding or modifying a department, with no fields of its own.
 */
package obvatia.rest.gateway.dtos;

public class AddModifyDepartmentResponseDTO extends GatewayResponseDTO {
    
    public AddModifyDepartmentResponseDTO() {
    
    }
}
