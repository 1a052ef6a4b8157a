package app.zip;

/**
 * A two-byte value of a zip header (an extra block's id or length).
 */
public final class ZipShortValue {
    private final int value;

    public ZipShortValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
