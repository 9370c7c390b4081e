package app.core;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.Player;

/** Polls a player's buffered position (library leftover, the audio plugin's ticker). */
public final class PlayerTicker {
    public Player player;
    public long lastBufferedPosition;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void updateBufferedPosition() {
        lastBufferedPosition = player.getBufferedPosition();
    }
}
