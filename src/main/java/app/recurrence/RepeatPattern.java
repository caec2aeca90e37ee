/*
 * Enumerates four repeat patterns; WEEKLY_AND_MONTHLY is one constant of its own, not a
 * combination of two values.
 */
package app.recurrence;

public enum RepeatPattern {
    WEEKLY,
    MONTHLY,
    WEEKLY_AND_MONTHLY,
    YEARLY;
}
