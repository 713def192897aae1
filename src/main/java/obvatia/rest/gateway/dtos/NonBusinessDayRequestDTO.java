/*
 * Batches non-business day changes as a list of AddModifyRemoveNonBusinessDayTypeDTO entries; the
 * list is neither copied nor checked and may be null.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * The Non Business Day Request
 *
 */
public class NonBusinessDayRequestDTO implements Serializable {
    private List<AddModifyRemoveNonBusinessDayTypeDTO> nonBusinessDays;

    public List<AddModifyRemoveNonBusinessDayTypeDTO> getNonBusinessDays() {
	return nonBusinessDays;
    }

    public void setNonBusinessDays(List<AddModifyRemoveNonBusinessDayTypeDTO> nonBusinessDays) {
	this.nonBusinessDays = nonBusinessDays;
    }

}
