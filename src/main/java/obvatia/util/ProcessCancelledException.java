package obvatia.util;

/**
 * A process was cancelled by its user.
 */
public class ProcessCancelledException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it can pass up through code that declares no exceptions.
     */
    public ProcessCancelledException(String message) {
        super(message);
    }
}
