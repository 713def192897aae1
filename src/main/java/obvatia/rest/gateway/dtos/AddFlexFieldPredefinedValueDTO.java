/*
 * Plain request bean naming a dialog code, a flex field code and a value to add as a predefined
 * value, plus a default flag.
 */
package obvatia.rest.gateway.dtos;

public class AddFlexFieldPredefinedValueDTO{
    
    private String dialogCode;
    private String flexFieldCode;
    private String value;
    /**
     * Boxed Boolean, so it can be null as well as true or false; nothing in this class supplies a
     * default.
     */
    private Boolean useAsDefault;

    
    public AddFlexFieldPredefinedValueDTO() {
        
    }

    public String getDialogCode() {
        return dialogCode;
    }

    public void setDialogCode(String dialogCode) {
        this.dialogCode = dialogCode;
    }

    public String getFlexFieldCode() {
        return flexFieldCode;
    }

    public void setFlexFieldCode(String flexFieldCode) {
        this.flexFieldCode = flexFieldCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getUseAsDefault() {
        return useAsDefault;
    }

    public void setUseAsDefault(Boolean useAsDefault) {
        this.useAsDefault = useAsDefault;
    }
    
}
