/*
 * Holds the four fields of an error answer and turns them into a JSON string with a Jackson
 * ObjectMapper, which serializes the object through its getters, so the JSON property names follow
 * the getter names (errorStatus, errorType, errorMessage, path).
 */
package obvatia.spring.security;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Error body written by the security layer, before a controller is reached.
 */
public class ApiErrorResponse {

    /**
     * One mapper serves every instance; it is never reconfigured, and an ObjectMapper that is not
     * reconfigured may be shared across threads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private int errorStatus;

    private String errorType;

    private String errorMessage;

    private String path;

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String toJson() throws JsonProcessingException {
        return MAPPER.writeValueAsString(this);
    }
}
