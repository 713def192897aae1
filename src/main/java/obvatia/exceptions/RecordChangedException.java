package obvatia.exceptions;

import obvatia.bl.POUpdateInfo;

/**
 * The record was changed by someone else since it was read. It carries the row's current update
 * info (user and timestamp of the last change); the message names them.
 */
public class RecordChangedException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * Held as passed in; the message is expected to name its user and timestamp.
   */
  private final POUpdateInfo poUpdateInfo;

  public RecordChangedException(POUpdateInfo poUpdateInfo, String message) {
    // The same text goes in as message and original message.
    super(message, message);
    this.poUpdateInfo = poUpdateInfo;
  }

  public POUpdateInfo getPOUpdateInfo() {
    return poUpdateInfo;
  }
}
