/*
 * Timestamp value kept in milliseconds, with derived microsecond and second fields. The
 * four-argument constructor serves deserialization: bit 0 of seen must be set for millis. When bit
 * 1 or bit 2 is clear, micros or seconds are derived from millis. Equality and hashing use millis
 * only.
 */
package app.core;

import org.jetbrains.annotations.NotNull;

@SerializableModel
public final class Time {

    @NotNull
    public static final TimeCompanion Companion = new TimeCompanion();

    public final long millis;
    public final long micros;
    public final long seconds;

    public Time(long ms, long micros,long seconds,int seen) {
        if(1 != (seen & 0b1))
        {
            AudioSource.throwMissingFieldException(seen,0b1,TimeSerializer.INSTANCE.getDescriptor());
            throw null;
        }//end if
        this.millis  = ms;
        // Example: ms 2500 gives 2,500,000 micros and 2 seconds, since the division truncates.
        this.micros  = ((seen & 0b10) == 0) ? (ms * 1_000) : micros;
        this.seconds = ((seen & 0b100) == 0) ? (ms / 1000)  : seconds;
    }//Time

    public Time(long ms) {
        this.millis  = ms;
        this.micros  = ms * 1_000;
        this.seconds = ms / 1000;
    }//Time
    @Override
    public final boolean equals(  Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof Time) && millis ==  ((Time) other).millis;
    }//equals
    @Override
    public final int hashCode() {
        return Long.hashCode(millis);
    }
    @Override
    public final String toString() {
        return "Time(ms=" + millis + ")";
    }
}//Time
