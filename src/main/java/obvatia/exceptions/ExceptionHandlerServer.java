/*
 * Routes server messages and exceptions to the queued error log, to the server UI when one is
 * registered, and to a database log through LogProcessJob, with a log4j fallback. handle turns any
 * Throwable into localized messages, adds a constraint description from HelperMgr, logs the result
 * and, for SQL errors, maps the Oracle-style code to a specific exception type. All state is
 * static: setLogFileName creates the error log once, the setMainFrameServer overloads register the
 * dialog parent and the UI, and a flag turns database writes on or off. A separate writer keeps an
 * executed-transactions file that is opened, appended to and closed in that order.
 */
package obvatia.exceptions;

import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerConfig;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyServerUI;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.DlgError;
import obvatia.util.FileEncodingWriter;
import obvatia.util.MessageQueueThread;

import java.awt.Frame;
import java.io.File;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExceptionHandlerServer extends ExceptionHandlerBase {
  
  private static final Logger logger = LogManager.getLogger();
  
  /**
   * User name passed for server-side entries; writeMessageToDatabase stores it, in any letter
   * case, as a null user.
   */
  private final static String USER_SYSTEM = "system";

  /**
   * Error codes compared with the value SqlErrorCodes.toOracle returns; handle picks the exception
   * type from them. None of them is 0, so a non-SQL throwable, whose code stays 0, never matches
   * one.
   */
  public final static int DUP_VAL_ON_INDEX = 1;
  public final static int RESOURCE_BUSY_NOWAIT = 54;
  public final static int DEADLOCK_DETECTED = 60;
  public final static int NO_DATA_FOUND = 1403;
  public final static int TOO_MANY_ROWS = 1422;
  public final static int ZERO_DIVIDE = 1476;
  public final static int INVALID_NUMBER = 1722;
  public final static int INTEGRITY_CONSTRAINT_PARENT = 2291;
  public final static int INTEGRITY_CONSTRAINT_CHILD = 2292;
  public final static int EXHAUSTED_RESULTSET = 17011;
  public final static int SEQ_NEXTVAL_FAILURE = 8004;
  public final static int SEQ_NOT_FOUND = 2289;
  public final static int PRIMARY_KEY_VIOLATED = -1;
  public final static int INSUFFICIENT_PRIVILEGES = 1031;
  public final static int INVALID_USERNAME_OR_PASSWORD = 1017;
  public final static int CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA = 28009;
  public final static int CONNECTION_CLOSE = 17008;
  public final static int INVALID_COLUMN_TYPE = 17004;
  public final static int TABLE_DOES_NOT_EXISTS = 942;
  /**
   * Optional UI sink; while it is null, messages go only to the error log and the database.
   */
  private static ProxyServerUI serverUI;
  private static Frame parentFrame;
  /**
   * Open writer for the executed-transactions file, or null when no file is open; writes are
   * silently skipped while it is null.
   */
  private static OutputStreamWriter fileOutputExecutedTransactions = null;
  /**
   * Global switch for database logging. stopWritingMessagesToDatabase clears it for good, and
   * writeMessageToDatabase clears it only while it reports its own failure.
   */
  private static boolean writeMessageToDatabase = true;

  public static final String NODATAFOUND_EXCEPTION_WARNING_TAG = "No data found Exception Warning";

  
  /**
   * The IllegalArgumentException is not caught by the handler below, so a second call propagates
   * it. Only a ServerArchipelException from creating the queue is shown in a dialog.
   */
  public static void setLogFileName(String path, String logFileName) {
    try {
      if (ExceptionHandlerBase.getErrorLog() != null) {
        throw new IllegalArgumentException("Function should be called once.");
      }
      ExceptionHandlerBase.setErrorLog(new MessageQueueThread(path, logFileName));
    } catch (ServerArchipelException sae) {
      (new DlgError()).showDialogError(null, parentFrame, sae.getMessage(), sae.getOriginalMessage());
    }
  }

  public static void setMainFrameServer(Frame parentFrame) {
    ExceptionHandlerServer.parentFrame = parentFrame;
  }

  public static void setMainFrameServer(ProxyServerUI serverUI) {
    ExceptionHandlerServer.serverUI = serverUI;
  }

  public static void stopWritingMessagesToDatabase() {
    writeMessageToDatabase = false;
  }

  public static boolean isWritingMessagesToDatabase() {
    return writeMessageToDatabase;
  }

  /**
   * Same as addToLog, but with priority 3 and a caller-chosen database flag.
   */
  public static void addToLogPdProvider(String strMessage, boolean writeMessageIntoDB) {
    addToLog(strMessage, false, 3, writeMessageIntoDB);
  }

  
  public static void addToLog(String strMessage) {
    addToLog(strMessage, false, 1, true);
  }
  
  public static void addToLog(String strMessage, int logType) {
    addToLog(strMessage, false, logType, true);
  }

  public static void addToLog(String strMessage, boolean addTimestamp) {
    addToLog(strMessage, addTimestamp, 1, true);
  }

  /**
   * Only the log and database copies get the timestamp; the UI receives the bare message. The
   * error log is used without a null check, unlike addToLogOnly, so it must already exist. The
   * database copy needs database logging in the config, the caller's flag and the global switch
   * all to be on.
   */
  public static void addToLog(String strMessage, boolean addTimestamp, int logPriority, boolean writeMessageIntoDB) {
    String str = (addTimestamp ? (ABSCalendar.getInstance().getTime() + " ") : "") + strMessage;
    ExceptionHandlerBase.getErrorLog().add(str);
    if (serverUI != null) {
      serverUI.addMessage(strMessage);
    }
    if ((ServerConfig.isDatabaseLogging() && writeMessageIntoDB) && writeMessageToDatabase) {
      writeMessageToDatabase(logPriority, null, str, null, null);
    }
  }

  public static void addToLogOnly(String strMessage) {
    addToLogOnly(strMessage, 1);
  }

  /**
   * Falls back to standard output when no error log exists yet, so it can run before
   * setLogFileName. Unlike addToLog, it never notifies the UI.
   */
  public static void addToLogOnly(String strMessage, int logPriority) {
    if (ExceptionHandlerBase.getErrorLog() == null) {
      System.out.println(strMessage);
    } else {
      ExceptionHandlerBase.getErrorLog().add(strMessage);
    }
    if ((ServerConfig.isDatabaseLogging()) && writeMessageToDatabase) {
      writeMessageToDatabase(logPriority, null, strMessage, null, null);
    }
  }

  /**
   * handle is told not to throw, but it still rethrows RuntimeExceptions. Those are swallowed here
   * unless ProxyAppServer says the error is reconnectable, in which case it reaches the caller.
   */
  public static void handleWithLogOnly(Throwable th, String userMessage) {
    try {
      handle(th, USER_SYSTEM, userMessage, false, true);
    } catch (Exception e) {
      if (ProxyAppServer.reconnectable(e)) {
        throw (RuntimeException) e;
      }
    }
  }

  public static void handleWithDialog(Exception exc, String userMessage) {
    try {
      // With throwException on, handle always rethrows or wraps the exception, so the catch runs
      // and logs the raw exception text plus the user message before the dialog is shown.
      handle(exc, " ");
    } catch (Exception excCatched) {
      addToLog(exc.toString() + " \n " + userMessage);
    }
    showDialog(exc, userMessage);
  }

  public static void handle(Throwable thr) throws ServerArchipelException {
    handle(thr, " ");
  }

  public static void handle(Throwable thr, boolean writeToLog) throws ServerArchipelException {
    handle(thr, USER_SYSTEM, " ", true, writeToLog);
  }

  public static void handle(Throwable thr, String userMessage) throws ServerArchipelException {
    handle(thr, USER_SYSTEM, userMessage, true, true);
  }

  /**
   * Builds the message for the log, UI and thrown exception in strMessage, in the session locale,
   * and the database text in absLogMessage, which adds the user message only when it is not blank.
   * A ServerArchipelException has been handled already and is rethrown or dropped as is. The
   * session must exist, because its locale is read before anything else.
   */
  public static void handle(Throwable thr, String strUserName, String userMessage, boolean throwException,
      boolean writeToLog) throws ServerArchipelException {
    if (thr instanceof ServerArchipelException) {
      if (throwException) {
        throw (ServerArchipelException) thr;
      }
      return;
    }

    Session session = ServerSessionMgr.getCurrentSession();
    ABSResourceBundle res = ABSResourceBundle.getBundle("ExceptionHandlerServer_Res", session.getLocale());
    ABSResourceBundle resEnUs = ABSResourceBundle.getBundle("ExceptionHandlerServer_Res", new Locale("en", "US"));
    String strMessage = "";
    String absLogMessage_EN = "";
    String absLogMessage = "";
    String strConstraintMessage = "";
    String strAddConstraintMessage = "";
    int sqlErrorCode = 0;
    String strDetailsMessage = thr.getMessage();
    try {
      if (thr instanceof SQLException) {
        // The code is normalized to the Oracle numbering, so the checks below work for any driver
        // that SqlErrorCodes can map.
        sqlErrorCode = SqlErrorCodes.toOracle((SQLException) thr);
        strMessage = "\n" + res.getString("msgDatabaseError") + " " + sqlErrorCode + ".";
        absLogMessage = res.getString("msgDatabaseError") + " " + sqlErrorCode + ".";
        absLogMessage_EN = resEnUs.getString("msgDatabaseError") + " " + sqlErrorCode + ".";
      } else {
        strMessage = res.getString("msgUnexpected");
        absLogMessage = res.getString("msgUnexpected");
        absLogMessage_EN = resEnUs.getString("msgUnexpected");
      }
    } finally {
      // The assembly sits in finally so that the constraint text, logging and exception mapping
      // still run when a resource lookup in the try fails.
      strConstraintMessage = Main.getBean(HelperMgr.class).getConstraintDescriptionOracle(thr.getMessage(),
          sqlErrorCode, session.getLocale());
      // text after '#' is extra detail that goes in front of the details message
      int delimitator = strConstraintMessage.indexOf("#");
      // Example: "FK_ORDER#parent row missing" leaves "FK_ORDER" in the user message and puts
      // "parent row missing" before the driver's detail text.
      if (delimitator != -1) {
        strAddConstraintMessage = strConstraintMessage.substring(delimitator + 1);
        strConstraintMessage = strConstraintMessage.substring(0, delimitator);
      }
      // Example: user message "Save failed. ", no constraint text, code 2291 gives "Save failed. "
      // followed by a newline, the localized database-error text and " 2291.".
      strMessage = userMessage + strConstraintMessage + strMessage;
      absLogMessage = (userMessage != null && !"".equals(userMessage.trim()) ? userMessage : "") + strConstraintMessage
          + absLogMessage;
      absLogMessage_EN = (userMessage != null && !"".equals(userMessage.trim()) ? userMessage : "") + strConstraintMessage
          + absLogMessage_EN;
      strDetailsMessage = strAddConstraintMessage + strDetailsMessage;
      // Records whether this call wrote to the database, so the UI branch below does not write a
      // second entry and the thrown exception can carry the fact.
      boolean messageLoggedToDb = false;
      
      boolean exceptionIsAlreadyLoggedToDatabase = (thr instanceof ServerArchipelException) ? ((ServerArchipelException) thr).isMessageLoggedToDb() : false;
    
      if (writeToLog) {
        // Exhausted result sets are never written to the log or the database.
        if ((sqlErrorCode != ExceptionHandlerServer.EXHAUSTED_RESULTSET)
            && !(thr instanceof ExhaustedResultSetException)) {
          getErrorLog().add(strUserName, strMessage, strDetailsMessage, thr);
          if (ServerConfig.isDatabaseLogging() && writeMessageToDatabase && !exceptionIsAlreadyLoggedToDatabase) {
            writeMessageToDatabase(-1, strUserName, absLogMessage,
                strDetailsMessage, thr);
            messageLoggedToDb = true;
          }
        }
      }
      // Expected data conditions (exhausted result set, duplicate or primary key, no data found,
      // parent or child integrity) are kept off the server UI. Everything else is shown there even
      // when writeToLog is false.
      if ((serverUI != null) && (sqlErrorCode != ExceptionHandlerServer.EXHAUSTED_RESULTSET)
          && !(thr instanceof ExhaustedResultSetException) && (sqlErrorCode != ExceptionHandlerServer.DUP_VAL_ON_INDEX)
          && !(thr instanceof UniqueConstrainedException)
          && (sqlErrorCode != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
          && (sqlErrorCode != ExceptionHandlerServer.NO_DATA_FOUND) && !(thr instanceof NoDataFoundException)
          && (sqlErrorCode != ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT)
          && !(thr instanceof IntegrityConstraintException)
          && (sqlErrorCode != ExceptionHandlerServer.INTEGRITY_CONSTRAINT_CHILD)) {
        getErrorLog();
        serverUI.addMessage(MessageQueueThread.formatException(false, false, false, strUserName, strMessage,
            strDetailsMessage, null));
        // Covers the case where writeToLog was false, so the UI message is the only place the
        // database entry comes from.
        if (ServerConfig.isDatabaseLogging() && writeMessageToDatabase && !exceptionIsAlreadyLoggedToDatabase && !messageLoggedToDb) {
          writeMessageToDatabase(-1, strUserName, absLogMessage, strDetailsMessage, null);
          messageLoggedToDb = true;
        }
      }
      // Each known code is wrapped in its own exception type, and messageLoggedToDb is passed into
      // each of them. The order of the checks does not matter, since every code is distinct.
      if (throwException) {
        if (sqlErrorCode == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
          throw new UniqueConstrainedException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.RESOURCE_BUSY_NOWAIT) {
          throw new ResourceBusyException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.DEADLOCK_DETECTED) {
          throw new DeadlockException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.NO_DATA_FOUND) {
          // An empty or null detail text is replaced by "ORA-01403: " followed by the localized
          // no-data text.
          throw new NoDataFoundException(strMessage, (strDetailsMessage == null || "".equals(strDetailsMessage) ? "ORA-01403: " + res.getString("msgNoDataFound") : strDetailsMessage), messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.TOO_MANY_ROWS) {
          throw new TooManyRowsException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.ZERO_DIVIDE) {
          throw new ZeroDivideException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.INVALID_NUMBER) {
          throw new InvalidNumberException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT) {
          throw new IntegrityConstraintException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_CHILD) {
          throw new IntegrityConstraintException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.EXHAUSTED_RESULTSET) {
          throw new ExhaustedResultSetException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.SEQ_NEXTVAL_FAILURE) {
          // The localized sequence message replaces both the built message and the detail text.
          throw new SeqNextValFailure(res.getString("Msg_max_sequence"), res.getString("Msg_max_sequence"),
              messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.SEQ_NOT_FOUND) {
          throw new SequenceNotFound(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) {
          throw new UniqueConstrainedException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.INSUFFICIENT_PRIVILEGES) {
          throw new DbLoginException(ExceptionHandlerServer.INSUFFICIENT_PRIVILEGES, strMessage, strDetailsMessage, messageLoggedToDb,
              thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.INVALID_USERNAME_OR_PASSWORD) {
          throw new DbLoginException(ExceptionHandlerServer.INVALID_USERNAME_OR_PASSWORD, strMessage, strDetailsMessage,
              messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA) {
          throw new DbLoginException(ExceptionHandlerServer.CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA, strMessage,
              strDetailsMessage, messageLoggedToDb, thr);
        } else if (sqlErrorCode == ExceptionHandlerServer.CONNECTION_CLOSE) {
          throw new DbConnectionClose(ExceptionHandlerServer.CONNECTION_CLOSE, strMessage, strDetailsMessage,
              messageLoggedToDb, thr);
        } else if (thr instanceof RuntimeException) {
          throw (RuntimeException) thr;
        } else {
          throw new ServerArchipelException(strMessage, strDetailsMessage, messageLoggedToDb, thr);
        }
      } else {
        // Without throwException, only unchecked exceptions escape; checked ones end here after
        // being logged.
        if (thr instanceof RuntimeException) {
          throw (RuntimeException) thr;
        }
      }
    }
  }

  /**
   * Logs without throwing and without a UI message. It uses the raw driver code from getErrorCode
   * rather than the toOracle mapping, and joins the user message with a newline. The file log is
   * always written; the database entry is skipped when a ServerArchipelException reports it was
   * logged there already.
   */
  public static void writeExceptionToLog(Throwable thr, String userMessage) {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ExceptionHandlerServer_Res",
        ServerSessionMgr.getCurrentSession().getLocale());
    String absLogMessage = "";
    if (thr instanceof SQLException) {
      absLogMessage = res.getString("msgDatabaseError") + " " + ((SQLException) thr).getErrorCode() + ".";
    } else {
      absLogMessage = res.getString("msgUnexpected");
    }

    absLogMessage = (!ABSStringUtils.isEmpty(userMessage) ? userMessage : "") + "\n" + absLogMessage;

    boolean exceptionIsAlreadyLoggedToDatabase = thr instanceof ServerArchipelException
        && ((ServerArchipelException) thr).isMessageLoggedToDb();
    ExceptionHandlerBase.getErrorLog().add(USER_SYSTEM, absLogMessage, thr.getMessage(), thr);
    if (ServerConfig.isDatabaseLogging() && writeMessageToDatabase && !exceptionIsAlreadyLoggedToDatabase) {
      writeMessageToDatabase(-1, USER_SYSTEM, absLogMessage, thr.getMessage(), thr);
    }
  }

  /**
   * Returns early when database logging is off, in no-commit mode, or when the message is null or
   * blank. It is synchronized on the class, so concurrent callers write one at a time.
   */
  public static void writeMessageToDatabase(int logPriority, String strUserName, String strMessage, String strDetailsMessage,
      Throwable thr) {
    if (!(ServerConfig.isDatabaseLogging()) || ServerConfig.isNoCommit() || (strMessage == null)
        || "".equals(strMessage.trim())) {
      return;
    }

    synchronized (ExceptionHandlerServer.class) {
      try {
        String userNameToStore = null;
        if ((strUserName == null) || "".equals(strUserName.trim())
            || strUserName.trim().equalsIgnoreCase(USER_SYSTEM)) {
          userNameToStore = null;
        } else {
          userNameToStore = strUserName.trim();
        }

        String line = null;
        // Callers in handle pass -1, which gets the full exception layout with user and details;
        // positive priorities store the message as given.
        if (logPriority <= 0) {
          line = MessageQueueThread.formatException(false, false, false, userNameToStore, strMessage, strDetailsMessage,
              null, false);
        } else {
          line = strMessage;
        }

        // Example: priority -1 becomes 3, and any call that carries a throwable is stored with 4,
        // whatever priority was asked for.
        int priority = (logPriority <= 0 ? 3 : logPriority);
        if (thr != null) {
          priority = 4;
        }

        logMessage(thr, line, priority);
      } catch (Exception ex)
      {
        // The switch is cleared while the failure is reported, so that handleWithLogOnly cannot
        // try the database again and recurse; it is set back afterwards.
        writeMessageToDatabase = false;
        handleWithLogOnly(ex, "Error writing log into DB!");
        writeMessageToDatabase = true;
      }
    }
  }

  /**
   * If the LogProcessJob bean cannot be obtained or its write fails, the line goes to the log4j
   * logger with the same priority.
   */
  private static void logMessage(Throwable thr, String line, int priority) {
    try {
      Main.getBean(LogProcessJob.class).writeGeneralLogMessage(priority, line, thr);
    } catch (Exception ex) {
      ABSFileUtils.logMessage(logger, priority, line);
    }
  }

  /**
   * In debug mode the exception is also logged before the dialog opens. For a
   * ServerArchipelException with no user message, its message becomes the dialog text after a
   * newline, and its original message, with a leading space, becomes the details.
   */
  private static void showDialog(Exception exc, String userMessage) {
    if (isDebugWorkingMode()) {
      handleWithLogOnly(exc, exc.getMessage());
    }
    String user = (((userMessage == null) || (userMessage.length() == 0)) ? "" : userMessage);
    String details;
    if (exc instanceof ServerArchipelException) {
      user += (("".equals(user)) ? ("\n" + exc.getMessage()) : "");
      details = " " + ((ServerArchipelException) exc).getOriginalMessage();
    } else {
      details = exc.getMessage();
      // Exceptions without a message fall back to toString, so the details are never null.
      if (details == null) {
        details = exc.toString();
      }
    }
    new DlgError(parentFrame, user, details);
  }

  public static void displayTimeAndMemory(boolean cleanUp) {
    displayTimeAndMemory(cleanUp, "");
  }

  /**
   * Integer division truncates. Example: 3,145,728 bytes used is shown as 3072 Kb = 3 Mb, and
   * 1,500,000 bytes as 1464 Kb = 1 Mb. The entry is written with priority 5 through addToLogOnly,
   * so it never reaches the UI.
   */
  public static void displayTimeAndMemory(boolean cleanUp, String msgPlace) {
    try {
      if (cleanUp) {
        ABSSystemUtils.runGC();
      }
    } catch (Exception e) {
      handleWithLogOnly(e, "");
    }
    long totalMemory = Runtime.getRuntime().totalMemory();
    long crtMemoryValue = totalMemory - Runtime.getRuntime().freeMemory();
    addToLogOnly(msgPlace + "MEMORY AT =" + ABSCalendar.getInstance().getTime() + ": Used/Total "
        + (cleanUp ? " after calling gc" : "") + "=" + crtMemoryValue + " (" + (crtMemoryValue / 1024) + " Kb = "
        + (crtMemoryValue / (1024 * 1024)) + " Mb) /" + totalMemory + " (" + (totalMemory / 1024) + " Kb = "
        + (totalMemory / (1024 * 1024)) + "Mb)", 5);
  }

  /**
   * Opens the file only when none is open; later calls are ignored until
   * closeExecutedTransactionsLog runs. Example: postfix "run1" gives
   * pathFile/ExecutedTransactionsLog_run1.log, and a null postfix uses the current date string.
   */
  public static void createExecutedTransactionsLog(String pathFile, String aFileNamePostFix)
      throws ServerArchipelException {
    try {
      if (fileOutputExecutedTransactions == null) {
        String fileNamePostFix = ABSStringUtils.getCurrentDateToString();
        if (aFileNamePostFix != null)
          fileNamePostFix = aFileNamePostFix;
        fileOutputExecutedTransactions = new FileEncodingWriter(
            pathFile + File.separatorChar + "ExecutedTransactionsLog_" + fileNamePostFix + ".log", false);
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex, " ");
    }
  }

  public static void writeInExecutedTransactionsLog(String s) {
    try {
      // Empty strings are skipped, so no blank lines are written.
      if ("".equals(s)) {
        return;
      }

      if (fileOutputExecutedTransactions == null) {
        return;
      }

      fileOutputExecutedTransactions.write(s);
      fileOutputExecutedTransactions.write("\r\n");
      // Flushed after every line, so each entry reaches the file at once.
      fileOutputExecutedTransactions.flush();
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, " ");
    }
  }

  /**
   * The closing marker is written before the writer is closed. The field is reset to null, so
   * createExecutedTransactionsLog can open a new file afterwards.
   */
  public static void closeExecutedTransactionsLog() throws ServerArchipelException {
    try {
      writeInExecutedTransactionsLog("Logging disabled...");
      if (fileOutputExecutedTransactions != null) {
        fileOutputExecutedTransactions.close();
      }
      fileOutputExecutedTransactions = null;
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex, " ");
    }
  }

}
