/*
 * Spring Security hands a username-password token to authenticate, which checks the credentials
 * inside a server session and returns a new authenticated token carrying the user name and
 * password with no authorities. A refusal or a server failure ends in ProviderNotFoundException.
 */
package obvatia.spring.security;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;

import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderNotFoundException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * Checks user name and password of a login against the system users, through ApplicationAccessMgr
 * in a server session. A refused login is a ProviderNotFoundException, which the REST layer answers
 * with 401.
 */
@Component
public class CustomAuthenticationProvider implements AuthenticationProvider {

    private static final Logger logger = LogManager.getLogger();

    private ServerSessionMgr serverSessionMgr;

    @Override
    public Authentication authenticate(Authentication authentication) {
        String userName = authentication.getName();
        // Credentials may be absent; a null password then fails the check below without reaching
        // the session manager.
        String password = authentication.getCredentials() != null ? authentication.getCredentials().toString() : null;
        boolean valid;
        try {
            valid = userName != null && password != null
                    && serverSessionMgr.callInServerSession(mgr -> mgr.checkRestAppsCredentials(userName, password));
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            valid = false;
        }
        if (!valid) {
            throw new ProviderNotFoundException("Invalid user name or password");
        }
        return new UsernamePasswordAuthenticationToken(userName, password, Collections.emptyList());
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Only UsernamePasswordAuthenticationToken and its subclasses are offered to this
        // provider.
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
