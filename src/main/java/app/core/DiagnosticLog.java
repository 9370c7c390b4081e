/*
 * Builds nine LogChannels on one tag, each fixed at an Android log priority. Level one is error,
 * the three level-two channels are warn, level four is info, the three level-five channels are
 * debug, and the fallback is verbose.
 */
package app.core;

import android.util.Log;

/** The measurement service's log: a channel per level, plus flagged and extra variants. */
public final class DiagnosticLog {
    public final String tag;
    public final LogChannel levelOneChannel;
    public final LogChannel levelTwoChannel;
    public final LogChannel levelTwoFlaggedChannel;
    public final LogChannel levelTwoExtraChannel;
    public final LogChannel levelFourChannel;
    public final LogChannel levelFiveChannel;
    public final LogChannel levelFiveFlaggedChannel;
    public final LogChannel levelFiveExtraChannel;
    public final LogChannel fallbackChannel;

    public DiagnosticLog(String tag) {
        this.tag = tag;
        levelOneChannel = new LogChannel(tag, Log.ERROR);
        levelTwoChannel = new LogChannel(tag, Log.WARN);
        // The flagged and extra variants share their level's priority; they differ only as
        // separate channel objects.
        levelTwoFlaggedChannel = new LogChannel(tag, Log.WARN);
        levelTwoExtraChannel = new LogChannel(tag, Log.WARN);
        levelFourChannel = new LogChannel(tag, Log.INFO);
        levelFiveChannel = new LogChannel(tag, Log.DEBUG);
        levelFiveFlaggedChannel = new LogChannel(tag, Log.DEBUG);
        levelFiveExtraChannel = new LogChannel(tag, Log.DEBUG);
        fallbackChannel = new LogChannel(tag, Log.VERBOSE);
    }

    public String getLogTag() {
        return tag;
    }
}
