/*
 * Stores refresh tokens in REFRESHTOKEN on the connection of the current Transaction. It supports
 * four operations: inserting a token, replacing a token's value and expiry, deleting a token by
 * value, and bulk deleting expired tokens. Expiry times are epoch milliseconds. Each method logs a
 * failing SQLException and rethrows its message as a ServerArchipelException, and the statement is
 * closed in finally.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.session.RefreshToken;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.Instant;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class PDRefreshToken implements IPersistenceDelegateBasic {

  private static final Logger logger = LogManager.getLogger();

  public void create(RefreshToken refreshToken) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    String sqlStatement;
    // No column list is given, so the bound order (value, application, expiry, owner user) must
    // match the table's column order.
    sqlStatement = "insert into REFRESHTOKEN values (?,?,?,?)";

    try {
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setString(idx++, refreshToken.getValue());
      stmt.setString(idx++, refreshToken.getApplication());
      stmt.setLong(idx++, refreshToken.getExpiryTime());
      stmt.setLong(idx, refreshToken.getOwnerSystemUserID());
      stmt.executeUpdate();

    } catch (SQLException ex) {
      logger.error("Failed to insert refresh token in database!", ex);
      throw new ServerArchipelException(ex.getMessage());
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Replaces the value and expiry only when the old value, application and owner all match and the
   * stored expiry is still later than now. The method returns the number of rows changed, so 0
   * means no match: for example, a stored expiry of 1000 checked at 1500 is not updated.
   */
  public int update(String oldValue, String newValue, long expiryTime, long systemUserID, String application)
  throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    String sqlStatement;
    sqlStatement = "update REFRESHTOKEN set "
                   + "VALUE = ?, "
                   + "EXPIRYTIME = ? "
                   + "where VALUE = ? and "
                   + "APPLICATION = ? and "
                   + "EXPIRYTIME > ? and "
                   + "OWNERSYSTEMUSER_ID = ?";

    try {
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setString(idx++, newValue);
      stmt.setLong(idx++, expiryTime);
      stmt.setString(idx++, oldValue);
      stmt.setString(idx++, application);
      // Expiry is in epoch milliseconds, so the current time is compared in milliseconds too.
      stmt.setLong(idx++, Instant.now().toEpochMilli());
      stmt.setLong(idx, systemUserID);
      return stmt.executeUpdate();
    } catch (SQLException ex) {
      logger.error("Failed to update the refresh token in database!", ex);
      throw new ServerArchipelException(ex.getMessage());
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Returns the number of rows deleted; 0 means no token had that value.
   */
  public int remove(String value) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    String sqlStatement;
    sqlStatement = "delete from REFRESHTOKEN where VALUE = ?";

    try {
      stmt = con.prepareStatement(sqlStatement);
      stmt.setString(1, value);
      return stmt.executeUpdate();

    } catch (SQLException ex) {
      logger.error("Failed to remove the refresh token from database!", ex);
      throw new ServerArchipelException(ex.getMessage());
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * The comparison is strict, so a token whose expiry equals the given cutoff is kept; the method
   * returns the number removed.
   */
  public int cleanUpExpiredRefreshTokens(long expiryTime) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    String sqlStatement;
    sqlStatement = "delete from REFRESHTOKEN where EXPIRYTIME < ?";

    try {
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, expiryTime);
      return stmt.executeUpdate();

    } catch (SQLException ex) {
      logger.error("Failed to clean up expired refresh tokens from database!", ex);
      throw new ServerArchipelException(ex.getMessage());
    } finally {
      DbUtils.close(stmt);
    }
  }
}
