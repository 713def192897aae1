package obvatia.util;

/**
 * Character ranges for random strings (ABSStringUtils.getRandomString).
 */
public enum ASCIIRandomizationRange {

    /** Printable ASCII without the space: '!' to '~'. */
    ALPHA_NUMERICAL_WITH_SPECIAL_CHARS('!', '~');

    private final char first;
    private final char last;

    /**
     * first must not be after last, or getRandomString passes a size of zero or less to nextInt,
     * which throws.
     */
    ASCIIRandomizationRange(char first, char last) {
        this.first = first;
        this.last = last;
    }

    public char getFirst() {
        return first;
    }

    public char getLast() {
        return last;
    }
}
