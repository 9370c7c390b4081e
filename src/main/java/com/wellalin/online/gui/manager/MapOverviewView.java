/*
 * Draws a square map image with marker icons, a route line, an optional highlight marker and a
 * rotated player arrow on top of it. Callers set where the map sits and what to show through the
 * setter methods, each of which asks for a redraw. Every draw converts world coordinates to pixels
 * with one shared scale and flips the y axis. The route and player pose are read from native
 * methods during drawing. While the view is visible, a repeating task redraws it every 250 ms so
 * those native values stay current.
 */
package com.wellalin.online.gui.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.io.File;
import java.io.InputStream;

final class MapOverviewView extends View {
    private static final String TAG = "MapOverviewView";
    private static final String MAP_ASSET = "interfaces/map/vs_map.webp";
    private static final String MAP_FALLBACK = "interfaces/map/radar-full.png";
    private static final String ICON_DIR = "interfaces/map/icons/";
    /**
     * Indexed by the sprite ids passed to setMarkers; a null slot or an out-of-range id has no
     * icon, so the marker is drawn as a filled circle instead.
     */
    private static final String[] SPRITES = {
            null, null, "radar_centre", "radar_north", null, "radar_airYard", "radar_ammugun",
            "radar_barbers", "radar_BIGSMOKE", "radar_boatyard", "radar_burgerShot", "radar_bulldozer",
            "radar_CATALINAPINK", "radar_CESARVIAPANDO", "radar_chicken", "radar_CJ", "radar_CRASH1",
            "radar_diner", "radar_emmetGun", "radar_enemyAttack", "radar_fire", "radar_girlfriend",
            "radar_hostpital", "radar_LocoSyndicate", "radar_MADDOG", "radar_mafiaCasino",
            "radar_MCSTRAP", "radar_modGarage", "radar_OGLOC", "radar_pizza", "radar_police",
            "radar_propertyG", "radar_propertyR", "radar_race", "radar_RYDER", "radar_saveGame",
            "radar_school", "radar_qmark", "radar_SWEET", "radar_tattoo", "radar_THETRUTH",
            "radar_waypoint", "radar_TorenoRanch", "radar_triads", "radar_triadsCasino",
            "radar_tshirt", "radar_WOOZIE", "radar_ZERO", "radar_dateDisco", "radar_dateDrink",
            "radar_dateFood", "radar_truck", "radar_cash", "radar_Flag", "radar_gym",
            "radar_impound", "radar_light", "radar_runway", "radar_gangB", "radar_gangP",
            "radar_gangY", "radar_gangN", "radar_gangG", "radar_spray"
    };

    private final float density;
    private final SparseArray<Bitmap> icons = new SparseArray<>();
    private Bitmap map;
    private Bitmap arrow;
    private boolean mapLoaded;

    /**
     * The map centre as fractions of view width and height, and the radar half-range as a fraction
     * of view height; onDraw turns these into the pixel scale.
     */
    private float originXFraction = 0.5f;
    private float originYFraction = 0.5f;
    private float halfSizeFraction = 0.3f;
    /**
     * Parallel arrays of world x, world y and sprite id; onDraw only draws up to the shorter of
     * the x and y arrays.
     */
    private float[] markerXs = new float[0];
    private float[] markerYs = new float[0];
    private int[] markerSprites = new int[0];
    private boolean highlightActive;
    private float highlightX;
    private float highlightY;
    /**
     * Scale maps RADAR_RANGE world units to halfSizeFraction of the height, while the bitmap spans
     * plus or minus WORLD_HALF, so the image is slightly larger than the radar range.
     */
    private static final float RADAR_RANGE = 2990.0f;
    private static final float WORLD_HALF = 3000.0f;
    private final float[] pose = new float[4];
    /**
     * Room for 700 route points stored as interleaved x,y pairs, filled by nativeRoute.
     */
    private final float[] route = new float[700 * 2];
    private final Path routePath = new Path();
    private final Paint routePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint routeEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Static, so once a native method is found missing, every instance stops calling it for the
     * life of the process.
     */
    private static boolean sPoseAvailable = true;
    private static boolean sRouteAvailable = true;
    private int routeCount;
    /**
     * Uptime of the last route poll; with routeCount it caches the route between polls.
     */
    private long routeAt;

    static native boolean nativeLocalPose(float[] out);
    static native int nativeRoute(float[] out);
    static native boolean nativeCameraForward(float[] out);

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    MapOverviewView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(1.5f * density);
        setBackgroundColor(0x33000000);
        routePaint.setStyle(Paint.Style.STROKE);
        routePaint.setColor(0xFF00B4FF);
        routePaint.setStrokeWidth(3.2f * density);
        routePaint.setStrokeCap(Paint.Cap.ROUND);
        routePaint.setStrokeJoin(Paint.Join.ROUND);
        routeEdgePaint.set(routePaint);
        routeEdgePaint.setColor(0xCC08243A);
        routeEdgePaint.setStrokeWidth(5.6f * density);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Removing the tick first keeps repeated VISIBLE calls from queuing several ticks at once.
        removeCallbacks(poseTick);
        if (visibility == VISIBLE) {
            post(poseTick);
        }
    }

    void setPlacement(float centerXFraction, float centerYFraction, float halfFraction) {
        originXFraction = centerXFraction;
        originYFraction = centerYFraction;
        halfSizeFraction = halfFraction;
        invalidate();
    }

    /**
     * Null becomes an empty array; non-null arrays are stored as given, without copying.
     */
    void setMarkers(float[] xs, float[] ys, int[] sprites) {
        markerXs = xs == null ? new float[0] : xs;
        markerYs = ys == null ? new float[0] : ys;
        markerSprites = sprites == null ? new int[0] : sprites;
        invalidate();
    }

    void highlight(boolean active, float worldX, float worldY) {
        highlightActive = active;
        highlightX = worldX;
        highlightY = worldY;
        invalidate();
    }

    /**
     * Recycles every loaded bitmap and clears mapLoaded so the next draw loads the images again;
     * drawing after this without reloading would reuse recycled bitmaps otherwise.
     */
    void release() {
        if (map != null) {
            map.recycle();
        }
        map = null;
        if (arrow != null) {
            arrow.recycle();
        }
        arrow = null;
        for (int i = 0; i < icons.size(); i++) {
            Bitmap icon = icons.valueAt(i);
            if (icon != null) {
                icon.recycle();
            }
        }
        icons.clear();
        mapLoaded = false;
    }

    /**
     * Returns null on any failure, including a missing asset, so callers choose their own
     * fallback.
     */
    private Bitmap decode(String asset, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        try (InputStream input = getContext().getAssets().open(asset)) {
            return BitmapFactory.decodeStream(input, null, options);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private void ensureMap() {
        if (mapLoaded) {
            return;
        }
        // Set before decoding, so a failed load is not retried on every frame.
        mapLoaded = true;
        String asset;
        try {
            // A file named vs_map_id2 in the app's files directory selects the alternate map
            // asset; any error checking it keeps the default.
            asset = new File(getContext().getFilesDir(), "vs_map_id2").isFile()
                    ? "interfaces/map/vs_map_vc.webp" : MAP_ASSET;
        } catch (Throwable ignored) {
            asset = MAP_ASSET;
        }
        map = decode(asset, Bitmap.Config.ARGB_8888);
        if (map == null) {
            map = decode(MAP_FALLBACK, Bitmap.Config.RGB_565);
        }
        if (map == null) {
            Log.w(TAG, "map image unavailable");
        }
        arrow = decode(ICON_DIR + "arrow.png", Bitmap.Config.ARGB_8888);
    }

    /**
     * Failed decodes are cached too (as null), so a missing icon file is only tried once per
     * sprite id until release.
     */
    private Bitmap icon(int sprite) {
        if (sprite < 0 || sprite >= SPRITES.length || SPRITES[sprite] == null) {
            return null;
        }
        int index = icons.indexOfKey(sprite);
        if (index >= 0) {
            return icons.valueAt(index);
        }
        Bitmap bitmap = decode(ICON_DIR + SPRITES[sprite] + ".png", Bitmap.Config.ARGB_8888);
        icons.put(sprite, bitmap);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        ensureMap();
        final float cx = originXFraction * width;
        final float cy = originYFraction * height;
        // For example, height 1000 and halfSizeFraction 0.3 give scale 300 / 2990 ≈ 0.1003 px per
        // world unit and half ≈ 301 px; a world point (1000, 500) lands about 100 px right of and
        // 50 px above the centre.
        final float scale = halfSizeFraction * height / RADAR_RANGE;
        final float half = WORLD_HALF * scale;
        if (map != null) {
            rect.set(cx - half, cy - half, cx + half, cy + half);
            canvas.drawBitmap(map, null, rect, bitmapPaint);
        }
        final float size = 9.0f * density;
        // A sprites array shorter than the coordinate arrays does not stop the loop; the missing
        // ids use the default below.
        for (int i = 0; i < markerXs.length && i < markerYs.length; i++) {
            final float sx = cx + markerXs[i] * scale;
            final float sy = cy - markerYs[i] * scale;
            // Skips markers whose icon square lies wholly off screen, with a margin of one icon
            // half-size.
            if (sx < -size || sy < -size || sx > width + size || sy > height + size) {
                continue;
            }
            // Markers with no sprite entry default to SPRITES entry 56.
            Bitmap icon = icon(i < markerSprites.length ? markerSprites[i] : 56);
            if (icon != null) {
                rect.set(sx - size, sy - size, sx + size, sy + size);
                canvas.drawBitmap(icon, null, rect, bitmapPaint);
            } else {
                markerPaint.setColor(0xFFB388FF);
                canvas.drawCircle(sx, sy, 0.5f * size, markerPaint);
                canvas.drawCircle(sx, sy, 0.5f * size, outlinePaint);
            }
        }
        // Drawing order puts the route above markers, and the highlight and player above the
        // route.
        drawRoute(canvas, cx, cy, scale);
        if (highlightActive) {
            final float sx = cx + highlightX * scale;
            final float sy = cy - highlightY * scale;
            // SPRITES entry 41 (radar_waypoint); if it fails to load, a yellow circle is drawn
            // instead.
            Bitmap star = icon(41);
            final float marker = 12.0f * density;
            if (star != null) {
                rect.set(sx - marker, sy - marker, sx + marker, sy + marker);
                canvas.drawBitmap(star, null, rect, bitmapPaint);
            } else {
                markerPaint.setColor(0xFFFFD60A);
                canvas.drawCircle(sx, sy, 0.6f * marker, markerPaint);
                canvas.drawCircle(sx, sy, 0.6f * marker, outlinePaint);
            }
        }
        drawPlayer(canvas, cx, cy, scale);
    }

    private void drawRoute(Canvas canvas, float cx, float cy, float scale) {
        if (!sRouteAvailable) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The native route is polled at most once per second; draws in between reuse the cached
        // points and routeCount.
        if (now - routeAt >= 1000L) {
            routeAt = now;
            try {
                routeCount = nativeRoute(route);
            } catch (UnsatisfiedLinkError ignored) {
                sRouteAvailable = false;
                return;
            }
        }
        // routeCount counts floats, so fewer than 4 means fewer than two points and nothing to
        // connect.
        if (routeCount < 4) {
            return;
        }
        // Rewind reuses the path's storage instead of allocating a new Path each frame.
        routePath.rewind();
        routePath.moveTo(cx + route[0] * scale, cy - route[1] * scale);
        for (int i = 2; i + 1 < routeCount; i += 2) {
            routePath.lineTo(cx + route[i] * scale, cy - route[i + 1] * scale);
        }
        // The wider dark stroke goes first so the blue line shows with a dark border around it.
        canvas.drawPath(routePath, routeEdgePaint);
        canvas.drawPath(routePath, routePaint);
    }

    private void drawPlayer(Canvas canvas, float cx, float cy, float scale) {
        if (!sPoseAvailable) {
            return;
        }
        boolean found;
        try {
            // Unlike the route, the pose is read on every draw, at most every 250 ms from the tick
            // plus any other redraws.
            found = nativeLocalPose(pose);
        } catch (UnsatisfiedLinkError ignored) {
            sPoseAvailable = false;
            return;
        }
        if (!found) {
            return;
        }
        float x = cx + pose[0] * scale;
        float y = cy - pose[1] * scale;
        // atan2(pose[2], pose[3]) gives the heading; for example (1, 0) gives 90°, which rotates
        // the arrow a quarter turn clockwise about the player point.
        float degrees = (float) Math.toDegrees(Math.atan2(pose[2], pose[3]));
        float size = 11.0f * density;
        canvas.save();
        canvas.rotate(degrees, x, y);
        if (arrow != null) {
            rect.set(x - size, y - size, x + size, y + size);
            canvas.drawBitmap(arrow, null, rect, bitmapPaint);
        } else {
            markerPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 0.5f * size, markerPaint);
        }
        canvas.restore();
    }

    /**
     * Stops by itself once the view is not visible, so no callback has to be removed to end the
     * loop.
     */
    private final Runnable poseTick = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() != VISIBLE) {
                return;
            }
            invalidate();
            postDelayed(this, 250L);
        }
    };
}
