package com.wellalin.online.gui.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.util.Locale;

/**
 * Rute GPS di dalam minimap: dibaca dari game lewat JNI, dirotasi menurut arah kamera
 * relatif ke posisi pemain, lalu digambar sebagai path biru dengan tepi gelap tebal,
 * diklip ke lingkaran minimap.
 *
 * Overlay ini tidak menyerap sentuhan: tap tetap turun ke view di bawahnya.
 */
public final class RadarRouteView extends View {
    static float sWorldRadius = 200.0F;

    // pose: posisi lokal pemain (x, y di [0], [1]); cam: vektor forward kamera.
    private final float[] pose = new float[4];
    private final float[] cam = new float[]{0f, 1f};
    /**
     * Holds x,y pairs: 1400 floats means up to 700 points. routeCount is a float count, so 4 or
     * more means at least two points.
     */
    private final float[] route = new float[1400];
    private int routeCount;
    private boolean nativeOk = true;

    private final Path path = new Path();
    private final Path clip = new Path();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarRouteView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setClickable(false);
        setFocusable(false);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(0xFF00B4FF);
        line.setStrokeWidth(2.6f * density);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setStrokeJoin(Paint.Join.ROUND);
        edge.set(line);
        edge.setColor(0xB308243A);
        edge.setStrokeWidth(4.4f * density);
    }

    /** Ambil ulang rute game. Hemat: tak ada native call saat view tersembunyi. */
    private void refresh() {
        if (!nativeOk || getVisibility() != VISIBLE) return;
        try {
            routeCount = MapOverviewView.nativeRoute(route);
            // Without a player pose the route cannot be placed and is hidden. A missing camera
            // vector falls back to (0,1).
            if (routeCount >= 4 && !MapOverviewView.nativeLocalPose(pose)) routeCount = 0;
            if (routeCount >= 4 && !MapOverviewView.nativeCameraForward(cam)) {
                cam[0] = 0f;
                cam[1] = 1f;
            }
            // Log debug posisi pemain & kamera, paling sering tiap 5 detik.
            long now = SystemClock.uptimeMillis();
            if (routeCount >= 4 && now - logAt > 5000) {
                logAt = now;
                Log.i("RadarRoute", String.format(Locale.US,
                    "player %.1f %.1f cam %.3f %.3f", pose[0], pose[1], cam[0], cam[1]));
            }
        } catch (UnsatisfiedLinkError ignored) {
            // A missing native library disables refreshing for the rest of this view's life.
            nativeOk = false;
            routeCount = 0;
        }
    }

    private long logAt;

    private static final long IDLE_MS = 1000L;
    private static final long ACTIVE_MS = 66L;
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            // Tetap jalan saat idle (tiap detik), tapi redraw hanya saat ada rute
            // atau rute baru saja hilang (supaya path lama terhapus).
            boolean wasActive = routeCount >= 4;
            refresh();
            if (routeCount >= 4 || wasActive) invalidate();
            postDelayed(this, routeCount >= 4 ? ACTIVE_MS : IDLE_MS);
        }
    };

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first stops a reattach from running two tick loops.
        removeCallbacks(tick);
        post(tick);
    }

    @Override protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override protected void onDraw(Canvas canvas) {
        if (routeCount < 4) return;
        float drawRadius = Math.min(getWidth(), getHeight()) * 0.5f;
        if (drawRadius <= 0f) return;
        // World units per radius, e.g. a 100 px radius gives 0.5 px per unit. The field is static,
        // so it is shared by every instance.
        float scale = drawRadius / sWorldRadius;
        float centerX = getWidth() * 0.5f;
        float centerY = getHeight() * 0.5f;
        float playerX = pose[0];
        float playerY = pose[1];
        float fx = cam[0];
        float fy = cam[1];
        path.rewind();
        for (int i = 0; i + 1 < routeCount; i += 2) {
            float worldX = route[i] - playerX;
            float worldY = route[i + 1] - playerY;
            // Rotates so the camera forward points to screen up. With cam (0,1): x = centerX +
            // worldX·scale, y = centerY − worldY·scale.
            float x = centerX + (worldX * fy - worldY * fx) * scale;
            float y = centerY - (worldX * fx + worldY * fy) * scale;
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        // Klip ke lingkaran 97 % radius agar path tidak keluar dari minimap.
        canvas.save();
        clip.rewind();
        clip.addCircle(centerX, centerY, drawRadius * 0.97f, Path.Direction.CW);
        canvas.clipPath(clip);
        // The wider edge (4.4 vs 2.6 dp) is drawn first, so the line sits on top with 0.9 dp of
        // dark border on each side.
        canvas.drawPath(path, edge);
        canvas.drawPath(path, line);
        canvas.restore();
    }
}
