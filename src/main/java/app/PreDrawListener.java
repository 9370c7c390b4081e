package app;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

import app.core.BlurSnapshot;

import com.wellalin.online.launcher.view.GlassView;

import java.util.concurrent.Executors;

/**
 * Before each frame of a GlassView: keeps a snapshot of its source view (a new one when the
 * source's size changed), has the snapshot blurred for the view's key on the blur worker, and
 * redraws the view when the blurred page arrives or the view moved over its source.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final GlassView view;

    public PreDrawListener(GlassView view) {
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        if (view.sourceView == null || view.sourceView.getWidth() == 0 || view.sourceView.getHeight() == 0) return true;
        BlurSnapshot snap = BlurSnapshot.cache.get(view.sourceView);
        if (snap == null || snap.width != view.sourceView.getWidth() || snap.height != view.sourceView.getHeight()) {
            snap = new BlurSnapshot(view.sourceView);
            BlurSnapshot.cache.put(view.sourceView, snap);
        }
        Float key = view.cacheKey;
        if (!snap.pageMap.containsKey(key) && snap.pending.add(key)) {
            if (BlurSnapshot.executor == null) BlurSnapshot.executor = Executors.newSingleThreadExecutor();
            BlurSnapshot.executor.execute(new BlurTask(snap, key, view));
        } else if (snap.pageMap.containsKey(key)) {
            view.updateOffset();
            if (view.offsetX != view.lastOffsetX || view.offsetY != view.lastOffsetY) view.invalidate();
        }
        return true;
    }

    /** Blurs the snapshot with a box of the key's radius (in snapshot pixels), across then down. */
    static final class BlurTask implements Runnable {
        final BlurSnapshot snap;
        final Float key;
        final GlassView view;

        BlurTask(BlurSnapshot snap, Float key, GlassView view) {
            this.snap = snap;
            this.key = key;
            this.view = view;
        }

        @Override
        public void run() {
            int w = snap.bitmap.getWidth();
            int h = snap.bitmap.getHeight();
            int r = Math.max(1, Math.round(key / 6f));
            int[] kernel = new int[2 * r + 1];
            java.util.Arrays.fill(kernel, 65536 / kernel.length);
            int[] src = new int[w * h];
            int[] tmp = new int[w * h];
            snap.bitmap.getPixels(src, 0, w, 0, 0, w, h);
            BlurSnapshot.boxBlur(src, tmp, w, h, kernel, r, 1, w);
            BlurSnapshot.boxBlur(tmp, src, h, w, kernel, r, w, 1);
            Bitmap page = Bitmap.createBitmap(src, w, h, Bitmap.Config.ARGB_8888);
            BlurSnapshot.mainHandler.post(() -> {
                snap.pageMap.put(key, page);
                snap.pending.remove(key);
                view.invalidate();
            });
        }
    }
}
