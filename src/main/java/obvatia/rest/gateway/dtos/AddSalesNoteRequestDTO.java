/*
 * Request to add a sales note that reuses every SalesNoteDTO field unchanged.
 */
package obvatia.rest.gateway.dtos;

public class AddSalesNoteRequestDTO extends SalesNoteDTO{
    
    public AddSalesNoteRequestDTO(){
    
    }
}
