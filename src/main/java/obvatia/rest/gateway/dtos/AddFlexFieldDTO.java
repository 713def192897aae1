/*
 * Extends the inherited flex field values with a dialog and a flex field group code. Both are
 * plain strings with no checks and stay null unless set.
 */
package obvatia.rest.gateway.dtos;

public class AddFlexFieldDTO extends FlexFieldValuesDTO{

    private String dialog;
    private String flexFieldGroupCode;

    public String getDialog() {
        return dialog;
    }

    public void setDialog(String dialog) {
        this.dialog = dialog;
    }

    public String getFlexFieldGroupCode() {
        return flexFieldGroupCode;
    }

    public void setFlexFieldGroupCode(String flexFieldGroupCode) {
        this.flexFieldGroupCode = flexFieldGroupCode;
    }
    
    
}
