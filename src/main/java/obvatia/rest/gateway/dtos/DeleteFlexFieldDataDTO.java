package obvatia.rest.gateway.dtos;

/**
 * A DTO extending the FlexFieldDataFieldsDTO
 *
 */
public class DeleteFlexFieldDataDTO extends FlexFieldDataFieldsDTO 
{

}
