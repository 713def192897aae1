package obvatia.util;

/**
 * A reference to one value, e.g. an entry of the session stack.
 */
public class Holder<T> {

    /**
     * Final, so a holder always refers to the value it was built with.
     */
    private final T value;

    public Holder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
