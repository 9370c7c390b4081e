package host;

import com.wellalin.online.gui.manager.CefOverlayManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's listener for the speakers (CefOverlayManager.nativeSpeakerRead): the player's
 * position, facing along y with the side axis along x, on foot. No position: not in the world.
 */
@Implements(CefOverlayManager.class)
public class EngineListener {
    public static float[] at;

    @Implementation
    protected static int nativeSpeakerRead(float[] out) {
        if (at == null) return 0;
        System.arraycopy(at, 0, out, 0, 3);
        out[6] = 1f;
        out[7] = 0f;
        out[8] = 0f;
        out[9] = 0f;
        return 10;
    }
}
