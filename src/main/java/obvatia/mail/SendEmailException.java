package obvatia.mail;

/**
 * An e-mail could not be sent.
 */
public class SendEmailException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message already contains the cause's text.
     */
    public SendEmailException(String message, Throwable cause) {
        super(message, cause);
    }
}
