package obvatia.exceptions;

import obvatia.util.MessageQueueThread;

/**
 * Holds the error log queue that the exception handlers write to, and the debug working mode,
 * switched on by starting the JVM with -Dobvatia.debugWorkingMode=true.
 */
public abstract class ExceptionHandlerBase {

  /**
   * Read once when the class loads, so setting the property later has no effect.
   */
  private static final boolean DEBUG_WORKING_MODE = Boolean.getBoolean("obvatia.debugWorkingMode");
  /**
   * Volatile, so a log set by one thread is seen by handlers on other threads. It is null until
   * setErrorLog is called.
   */
  private static volatile MessageQueueThread errorLog;

  /**
   * Protected, and the class is abstract, so only handlers extend it.
   */
  protected ExceptionHandlerBase() {
  }

  public static MessageQueueThread getErrorLog() {
    return errorLog;
  }

  public static void setErrorLog(MessageQueueThread errorLog) {
    ExceptionHandlerBase.errorLog = errorLog;
  }

  public static boolean isDebugWorkingMode() {
    return DEBUG_WORKING_MODE;
  }
}
