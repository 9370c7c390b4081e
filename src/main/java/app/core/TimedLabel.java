/*
 * Immutable holder pairing a text label with an enabled flag and a duration in milliseconds.
 */
package app.core;

public final class TimedLabel {

    public final  String label;
    public final boolean enabled;
    public final long     millisecondDuration;

    public TimedLabel(long msDuration, String labelValue, boolean enabled) {
        this.label               = labelValue;
        this.enabled             = enabled;
        this.millisecondDuration = msDuration;
    }
    
    
}
