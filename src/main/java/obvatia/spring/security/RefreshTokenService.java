package obvatia.spring.security;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.session.RefreshToken;
import obvatia.dal.applicationaccess.PDRefreshToken;
import obvatia.exceptions.ServerArchipelException;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.springframework.stereotype.Service;

/**
 * Service for managing refresh tokens.
 */
@Service
public class RefreshTokenService extends GenericService {

    /**
     * Lifetime in hours of every refresh token from the moment it is generated; generation and
     * renewal both apply it.
     */
    private static final long REFRESH_TOKEN_VALIDITY = 2; // in hours
    private PDRefreshToken pdRefreshToken;

    /**
     * Generates a new refresh token for the given system user and application.
     *
     * @param systemUserID the system user ID
     * @param application  the application code
     * @return the generated refresh token
     * @throws ServerArchipelException if an error occurs while generating the token
     */
    public RefreshToken generateRefreshToken(long systemUserID, String application) throws ServerArchipelException {
        RefreshToken refreshToken = new RefreshToken();

        refreshToken.setOwnerSystemUserID(systemUserID);
        refreshToken.setApplication(application);

        // Value and expiry must be filled in before create, so that the stored row matches the
        // token returned to the caller.
        generateTokenSensitiveData(refreshToken);

        pdRefreshToken.create(refreshToken);

        return refreshToken;
    }

    /**
     * Generates sensitive data for the given refresh token.
     *
     * @param refreshToken the refresh token
     */
    private static void generateTokenSensitiveData(RefreshToken refreshToken) {

        // One Instant feeds both the token and the stored expiry so the two agree. For example,
        // generated at 10:00 it expires at 12:00, stored as epoch milliseconds.
        Instant refreshTokenExpiration = Instant.now().plus(REFRESH_TOKEN_VALIDITY, ChronoUnit.HOURS);
        String refreshTokenValue = Main.getBean(JwtTokenUtil.class)
                .generateRefreshToken(refreshToken.getOwnerSystemUserID(), refreshTokenExpiration);

        refreshToken.setValue(refreshTokenValue);
        refreshToken.setExpiryTime(refreshTokenExpiration.toEpochMilli());
    }

    /**
     * Renews an existing refresh token with a new value and expiration time.
     *
     * @param refreshTokenValue the current refresh token value
     * @param systemUserName    the system user name
     * @param application       the application code
     * @return the renewed refresh token, or null if the token was not found
     * @throws ServerArchipelException if an error occurs while renewing the token
     */
    public RefreshToken renewRefreshToken(String refreshTokenValue, String systemUserName, String application) throws ServerArchipelException {
        // The user is resolved by user name so the update below can match on the owner's numeric
        // ID.
        long systemUserID = HelperService.getIDByCode("SYSTEMUSER", "USERNAME", "SYSTEMUSER_ID", systemUserName);

        RefreshToken refreshToken = new RefreshToken();

        refreshToken.setOwnerSystemUserID(systemUserID);
        refreshToken.setApplication(application);

        // Renewal issues a fresh value and a full new two-hour window. It does not extend the old
        // token's expiry.
        generateTokenSensitiveData(refreshToken);

        // The row is matched by old value, owner and application together. Zero updated rows means
        // no such token for this user and application, and nothing new is stored.
        boolean foundRecord = pdRefreshToken.update(refreshTokenValue, refreshToken.getValue(),
                refreshToken.getExpiryTime(), systemUserID, application) > 0;

        // The new value was generated even when null is returned, but it was never persisted.
        return foundRecord ? refreshToken : null;
    }

    /**
     * Removes a refresh token from the database.
     *
     * @param refreshTokenValue the refresh token value
     * @return true if the token was removed successfully, false otherwise
     * @throws ServerArchipelException if an error occurs while removing the token
     */
    public boolean removeRefreshToken(String refreshTokenValue) throws ServerArchipelException {

        // True only if at least one row matched the value and was deleted.
        return pdRefreshToken.remove(refreshTokenValue) > 0;
    }

    /**
     * Cleans up expired refresh tokens.
     *
     * @param expiryTime the expiration time in milliseconds
     * @return the number of cleaned up tokens
     * @throws ServerArchipelException if an error occurs while cleaning up tokens
     */
    public int cleanUpExpiredRefreshTokens(long expiryTime) throws ServerArchipelException {
        // expiryTime is a cutoff in epoch milliseconds; pdRefreshToken decides which rows count as
        // expired relative to it.
        int cleanedUpTokens = pdRefreshToken.cleanUpExpiredRefreshTokens(expiryTime);
        logger.info("Cleaned up {} expired refresh tokens.", cleanedUpTokens);
        return cleanedUpTokens;
    }
}
