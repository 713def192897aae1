/*
 * Serializable creation block used by AddContactTypeDTO, with a date held as a Long and a user
 * name.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class ContactCreationTypeDTO  implements Serializable{
    
    /**
     * Nullable, and nothing in this class fills it in.
     */
    private Long newDate;
    private String username;

    public Long getNewDate() {
        return newDate;
    }

    public void setNewDate(Long newDate) {
        this.newDate = newDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
    
    
}
