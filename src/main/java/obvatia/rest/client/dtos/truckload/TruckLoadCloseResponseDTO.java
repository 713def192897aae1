/*
 * Holds the result of closing a truck load: a list of Long note numbers and an error code string.
 * With no constructor both fields stay null until set.
 */
package obvatia.rest.client.dtos.truckload;

import java.io.Serializable;
import java.util.List;

public class TruckLoadCloseResponseDTO implements Serializable {
    /**
     * The getter returns this same list reference, so changes made through it show up in this
     * object.
     */
    private List<Long> consNoteNumberList;

    private String errorCode;

    public List<Long> getConsNoteNumberList() {
        return consNoteNumberList;
    }

    public void setConsNoteNumberList(List<Long> consNoteNumberList) {
        this.consNoteNumberList = consNoteNumberList;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
