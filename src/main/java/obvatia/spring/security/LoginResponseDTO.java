/*
 * Body that AuthenticationService returns from login: the JWT and the system user on success, or
 * only an error message when the application name is rejected.
 */
package obvatia.spring.security;

import obvatia.rest.client.entities.SystemUserResource;

public class LoginResponseDTO {
    /**
     * Set only through the constructor; it has no setter.
     */
    private String authToken;

    private SystemUserResource systemUser;

    private String errorMessage;

    public LoginResponseDTO() {
    }

    public LoginResponseDTO(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public SystemUserResource getSystemUser() {
        return systemUser;
    }

    public void setSystemUser(SystemUserResource systemUser) {
        this.systemUser = systemUser;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
