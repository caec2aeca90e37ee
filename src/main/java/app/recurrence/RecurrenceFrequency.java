/*
 * Enumerates recurrence frequencies; ordinal order runs from YEARLY down to SECONDLY.
 */
package app.recurrence;

public enum RecurrenceFrequency {
    /**
     * The empty braces give each constant its own anonymous class body, so getClass() differs from
     * RecurrenceFrequency.class.
     */
    YEARLY {},
    MONTHLY {},
    WEEKLY {},
    DAILY {},
    HOURLY {},
    MINUTELY {},
    SECONDLY {}
}
