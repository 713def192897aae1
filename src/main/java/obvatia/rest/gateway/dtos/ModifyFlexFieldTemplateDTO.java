/*
 * Describes a change to a flex field group template: the dialog, the group code, an active switch
 * and a group description. It is a standalone bean with no base class.
 */
package obvatia.rest.gateway.dtos;

/**
 * The modify flex field template DTO
 *
 */

public class ModifyFlexFieldTemplateDTO {

    private String dialog;
    private String flexFieldGroupCode;
    /**
     * This is Boolean rather than boolean, so it stays null until set, which is distinct from
     * false.
     */
    private Boolean active;
    private String flexFieldGroupDesc;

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

    public Boolean getActive() {
	return active;
    }

    public void setActive(Boolean active) {
	this.active = active;
    }

    public String getFlexFieldGroupDesc() {
	return flexFieldGroupDesc;
    }

    public void setFlexFieldGroupDesc(String flexFieldGroupDesc) {
	this.flexFieldGroupDesc = flexFieldGroupDesc;
    }

}
