/*
 * Forwards SurfaceTexture frame-available callbacks to one of two receivers: kind 0 passes the
 * texture to MovieMgr.onFrameAvailable with target as the MovieMgr, and any other kind passes it
 * to SurfaceTextureHelper.d with target as the helper.
 */
package app.core;

import android.graphics.SurfaceTexture;

import com.wellalin.online.core.movie.MovieMgr;

import org.webrtc.SurfaceTextureHelper;

public final class FrameAvailableAdapter implements SurfaceTexture.OnFrameAvailableListener {
    public final int kind;
    public final Object target;

    public FrameAvailableAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        switch (kind) {
            case 0:
                MovieMgr.onFrameAvailable((MovieMgr) target, surfaceTexture);
                return;
            default:
                SurfaceTextureHelper.d((SurfaceTextureHelper) target, surfaceTexture);
                return;
        }
    }
}
