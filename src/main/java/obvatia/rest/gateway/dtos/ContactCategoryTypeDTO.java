/*
 * Serializable contact category with a code, a default-category flag and a list of
 * DescriptionTypeDTO entries.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class ContactCategoryTypeDTO implements Serializable {

    private String code;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean defaultContactCategory;
    private List<DescriptionTypeDTO> descriptions;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getDefaultContactCategory() {
        return defaultContactCategory;
    }

    public void setDefaultContactCategory(Boolean defaultContactCategory) {
        this.defaultContactCategory = defaultContactCategory;
    }

    public List<DescriptionTypeDTO> getDescriptions() {
        return descriptions;
    }

    /**
     * Keeps the passed list reference, with no copy and no null check.
     */
    public void setDescriptions(List<DescriptionTypeDTO> descriptions) {
        this.descriptions = descriptions;
    }
}
