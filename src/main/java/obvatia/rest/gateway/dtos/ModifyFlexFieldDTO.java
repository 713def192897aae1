/*
 * Extends FlexFieldValuesDTO with a dialog and a new code for a flex field change. Both are plain
 * strings with no checks.
 */
package obvatia.rest.gateway.dtos;

/**
 * The Modify Flex Field DTO
 *
 */
public class ModifyFlexFieldDTO extends FlexFieldValuesDTO {

    private String dialog;
    private String newCode;

    public String getDialog() {
        return dialog;
    }

    public void setDialog(String dialog) {
        this.dialog = dialog;
    }

    public String getNewCode() {
        return newCode;
    }

    public void setNewCode(String newCode) {
        this.newCode = newCode;
    }

}
