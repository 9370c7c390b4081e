package host;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Robolectric's SoundPool loads by path or resource only; this one also takes an asset's file
 * descriptor: it numbers the sounds in load order and reports each loaded, as the platform does,
 * on the main looper.
 */
@Implements(SoundPool.class)
public class AssetSoundPool extends ShadowSoundPool {
    @RealObject private SoundPool pool;
    private SoundPool.OnLoadCompleteListener loaded;
    private int count;
    /** The sound numbers played, in order. */
    public final List<Integer> played = new ArrayList<>();

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        if (afd.getLength() <= 0) return 0;
        int id = ++count;
        new Handler(Looper.getMainLooper()).post(() -> loaded.onLoadComplete(pool, id, 0));
        return id;
    }

    @Implementation
    @Override
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
        played.add(soundId);
        return super._play(soundId, left, right, priority, loop, rate, playerId);
    }

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        loaded = listener;
    }
}
