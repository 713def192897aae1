package obvatia.spring.security;

/**
 * Body of a login call: user name, password and the application that logs in.
 */
public class AuthenticationRequest {

    private String username;

    private String password;

    /**
     * Becomes the application claim of the access token. The JWT filter accepts a token only when
     * that claim is present.
     */
    private String application;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }
}
