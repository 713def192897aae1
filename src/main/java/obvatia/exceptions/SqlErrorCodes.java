package obvatia.exceptions;

import java.sql.SQLException;
import java.util.Map;

import org.h2.api.ErrorCode;

/**
 * The error code of a database error as Oracle reports it, which is what the exception handler maps
 * to typed exceptions. H2, the database used here, reports the same conditions under its own codes;
 * they are translated. Codes of any other driver are returned unchanged.
 */
public final class SqlErrorCodes {

  /**
   * Keys are H2 codes, values the Oracle numbers the handler maps; a duplicate key makes
   * Map.ofEntries throw and the class fail to load.
   */
  private static final Map<Integer, Integer> H2_TO_ORACLE = Map.ofEntries(
      Map.entry(ErrorCode.DUPLICATE_KEY_1, ExceptionHandlerServer.DUP_VAL_ON_INDEX),
      Map.entry(ErrorCode.LOCK_TIMEOUT_1, ExceptionHandlerServer.RESOURCE_BUSY_NOWAIT),
      Map.entry(ErrorCode.DEADLOCK_1, ExceptionHandlerServer.DEADLOCK_DETECTED),
      Map.entry(ErrorCode.SCALAR_SUBQUERY_CONTAINS_MORE_THAN_ONE_ROW, ExceptionHandlerServer.TOO_MANY_ROWS),
      Map.entry(ErrorCode.DIVISION_BY_ZERO_1, ExceptionHandlerServer.ZERO_DIVIDE),
      Map.entry(ErrorCode.DATA_CONVERSION_ERROR_1, ExceptionHandlerServer.INVALID_NUMBER),
      Map.entry(ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1, ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT),
      Map.entry(ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_CHILD_EXISTS_1, ExceptionHandlerServer.INTEGRITY_CONSTRAINT_CHILD),
      Map.entry(ErrorCode.NO_DATA_AVAILABLE, ExceptionHandlerServer.EXHAUSTED_RESULTSET),
      Map.entry(ErrorCode.SEQUENCE_EXHAUSTED, ExceptionHandlerServer.SEQ_NEXTVAL_FAILURE),
      Map.entry(ErrorCode.SEQUENCE_NOT_FOUND_1, ExceptionHandlerServer.SEQ_NOT_FOUND),
      Map.entry(ErrorCode.NOT_ENOUGH_RIGHTS_FOR_1, ExceptionHandlerServer.INSUFFICIENT_PRIVILEGES),
      Map.entry(ErrorCode.WRONG_USER_OR_PASSWORD, ExceptionHandlerServer.INVALID_USERNAME_OR_PASSWORD),
      Map.entry(ErrorCode.CONNECTION_BROKEN_1, ExceptionHandlerServer.CONNECTION_CLOSE),
      Map.entry(ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1, ExceptionHandlerServer.TABLE_DOES_NOT_EXISTS));

  private SqlErrorCodes() {
  }

  public static int toOracle(SQLException e) {
    // H2 is recognised by the exception's package, so only org.h2 exception classes are
    // translated.
    if (e.getClass().getName().startsWith("org.h2.")) {
      // An H2 code without an entry passes through unchanged.
      return H2_TO_ORACLE.getOrDefault(e.getErrorCode(), e.getErrorCode());
    }
    return e.getErrorCode();
  }
}
