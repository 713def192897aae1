/*
 * User group request that adds a list of business unit entries to the inherited user group fields.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

public class AddUserGroupRequestDTO  extends UserGroupDTO {
    
    private List<UserGroupBusinessUnitDTO> businessUnits;

    public AddUserGroupRequestDTO() {}

    public List<UserGroupBusinessUnitDTO> getBusinessUnits() {
        return businessUnits;
    }

    /**
     * Keeps the passed list reference as it is, without copying or checking it.
     */
    public void setBusinessUnits(List<UserGroupBusinessUnitDTO>  businessUnits) {
        this.businessUnits = businessUnits;
    }

}
