/*
 * Serializable closing block for a contact, held by AddOrModifyContactTypeDTO, with the closing
 * user name and the closing date.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class ContactClosingTypeDTO  implements Serializable{
    
    private String closingUserName;
    /**
     * Raw nullable Long, with no conversion in this class.
     */
    private Long closingDate;

    public String getClosingUserName() {
        return closingUserName;
    }

    public void setClosingUserName(String closingUserName) {
        this.closingUserName = closingUserName;
    }

    public Long getClosingDate() {
        return closingDate;
    }

    public void setClosingDate(Long closingDate) {
        this.closingDate = closingDate;
    }
    
    
}
