// Stand-in for the esign.utils library, which can't be had: time unit conversion.
package esign.utils.timeunit;

/**
 * Converts a count of units to milliseconds.
 */
public enum TimeUnit {
    SECOND(1000);

    private final int millis;

    TimeUnit(int millis) {
        this.millis = millis;
    }

    public int unit(int count) {
        return count * millis;
    }
}
