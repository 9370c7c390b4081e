/*
 * Shows a GPS-style waypoint overlay above the game and hands the current destination and its
 * label to native code. A destination comes from three sources: a native map-marker sequence that
 * is polled each tick, server packets through fromServer, or the static setDestination call. One
 * self-reposting Runnable drives the view on its own thread. Each tick it polls the marker and,
 * while a route is active, asks native code to project the destination; once the projected
 * distance falls within the arrival threshold it stops the route and fades in an arrival panel.
 * Static entry points reach the view through sInstance and post their work, and a missing native
 * method clears a flag that turns off later native calls.
 */
package com.wellalin.online.gui.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Locale;

/**
 * HUD waypoint GPS di atas permainan.
 *
 * <ul>
 *   <li>Tujuan (dari marker peta, server, atau {@link #setDestination}) dikirim
 *       ke native beserta labelnya.</li>
 *   <li>Setiap tick, posisi tujuan diproyeksikan native; bila jaraknya sudah
 *       dalam {@link #ARRIVE_METERS} meter, rute dihentikan dan panel
 *       "TIBA DI TUJUAN" ditampilkan lalu memudar.</li>
 * </ul>
 */
public final class WaypointHudView extends FrameLayout {
    private static final String TAG = "WaypointHud";

    /** Jarak (meter) untuk dianggap sudah sampai di tujuan. */
    private static final float ARRIVE_METERS = 15f;

    /** Lama panel sampai tampil sebelum hilang. */
    private static final long ARRIVED_SHOW_MS = 3000L;
    /** Interval tick saat rute aktif. */
    private static final long FRAME_MS = 500L;
    private static final long TEXT_MS = 250L;
    /** Interval tick saat tidak ada rute. */
    private static final long IDLE_MS = 500L;
    private static final boolean NATIVE_MARKER = true;

    /** Tampilkan tujuan juga sebagai kartu waypoint client (lewat refleksi pada Context). */
    private static final boolean USE_CLIENT_CARD = false;
    /**
     * Fixed id given to both deleteWaypoint and createWaypoint, so the card removed is the same
     * one created earlier.
     */
    private static final int CLIENT_CARD_ID = 32343;

    /**
     * Holds the most recently constructed view; the static entry points do nothing while it is
     * null, and each new construction replaces it.
     */
    private static WaypointHudView sInstance;

    private final MarkerView mMarkerView;
    private final PointerView mPointer;
    private final ArrivedView mArrived;
    private final PanelView mPanel;

    /**
     * True from start until stop; it selects the tick interval and decides whether update runs.
     */
    private boolean mActive;
    /**
     * Uppercased and capped at 22 characters by start; it is the label the GPS panel shows.
     */
    private String mDestName = "WAYPOINT";
    private float mDestX;
    private float mDestY;
    /** Label tujuan untuk native — "" kalau labelnya kosong atau generik. */
    private String mDestLabel = "";
    /** Apakah nativeSetGpsLabel tersedia. */
    private boolean mLabelOk = true;
    private long mNextText;

    /**
     * Output buffer for nativeMapMarker; pollMapMarker reads index 0 as x and index 1 as y.
     */
    private final float[] mMarker = new float[2];

    /**
     * Output buffer for nativeProject; update reads index 2 as the distance in meters and indexes
     * 3 and 4 to detect an empty projection.
     */
    private final float[] mProj = new float[7];

    /** Sequence marker peta yang sudah diproses (-1 = belum pernah dibaca). */
    private int mLastMarkerSeq = -1;

    /**
     * Cleared once a core native method is missing; after that tellNative, pollMapMarker and
     * update return early, so ticks keep posting but do no work.
     */
    private boolean mNativeOk = true;
    private boolean mCardShown;

    /**
     * Polling runs before update, so a marker change that starts a route in this tick is already
     * projected in the same tick.
     */
    private final Runnable mTick = new Runnable() {
        @Override public void run() {
            pollMapMarker();
            if (mActive) update();
            // Tick jalan terus; tanpa rute hanya membaca sequence marker peta.
            postDelayed(this, mActive ? FRAME_MS : IDLE_MS);
        }
    };

    public WaypointHudView(Context context) {
        super(context);
        // The container draws nothing itself; all visuals come from the child views.
        setWillNotDraw(true);
        setClickable(false);
        setFocusable(false);
        setClipChildren(false);

        mMarkerView = new MarkerView(context);
        mPointer = new PointerView(context);
        mArrived = new ArrivedView(context);
        mPanel = new PanelView(context);
        // Children start at 1x1 and are resized by their setup methods; the order they are added
        // sets z-order, so the pointer sits under the marker and the arrival panel is on top.
        addView(mPointer, new LayoutParams(1, 1));
        addView(mMarkerView, new LayoutParams(1, 1));
        addView(mPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mArrived, new LayoutParams(1, 1));
        mMarkerView.setVisibility(GONE);
        mPointer.setVisibility(GONE);
        mArrived.setVisibility(GONE);
        mPanel.setVisibility(GONE);

        // Set at construction, so static calls reach this view even before it is attached to a
        // window.
        sInstance = this;
        // Any Throwable here, including a missing native method, is swallowed, so storage setup
        // never makes construction fail.
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir != null) nativeSetStorage(dir.getAbsolutePath());
        } catch (Throwable ignored) { }
    }

    private float mRadarCx = 0.122f;
    private float mRadarCy = 0.133f;
    private float mRadarR = 0.113f;

    /** Geometri lingkaran radar. */
    public void setRadarCircle(float normX, float normY, float normR) {
        mRadarCx = normX; mRadarCy = normY; mRadarR = normR;
    }

    /** GPS dari server; active=false menghentikan rute yang dipasang server. */
    public static void fromServer(boolean active, float x, float y, String label) {
        // Copying to a local keeps the null check and the post on the same instance.
        final WaypointHudView inst = sInstance;
        if (inst == null) return;
        // Deactivation is always forwarded, but activation is dropped when x or y is NaN or
        // infinite; the post moves the state change onto the view's thread.
        if (!active || (Float.isFinite(x) && Float.isFinite(y)))
            inst.post(() -> inst.onServerGps(active, x, y, label));
    }

    private boolean mSrvKnown;
    private boolean mSrvActive;
    private float mSrvX, mSrvY;

    /**
     * Update server yang sama diabaikan. GPS server aktif memasang rute (kecuali
     * rute yang sama sudah berjalan); GPS server mati menghentikan rute bila
     * rute itu berasal dari server.
     */
    private void onServerGps(boolean active, float x, float y, String label) {
        // A repeat of the last server state is ignored: the same active flag and, when active, a
        // point within 2 units. For example, previous (100,200) and new (101,201) give a hypot of
        // about 1.41, so the update is ignored, while (103,200) gives 3 and is applied.
        if (mSrvKnown && active == mSrvActive
                && (!active || Math.hypot(x - mSrvX, y - mSrvY) < 2.0)) return;
        mSrvKnown = true;
        mSrvActive = active;
        mSrvX = x; mSrvY = y;
        if (active) {
            // Sudah rute yang sama → biarkan jalan.
            if (!mActive || !(Math.hypot(x - mDestX, y - mDestY) < 2.0)) {
                // The current destination may have come from a marker or setDestination; if it
                // lies within 2 units, the running route is kept and only marked as server-owned.
                start(x, y, label);
            }
            // This must come after start, because start resets mFromServer to false.
            mFromServer = true;
        } else if (mActive && mFromServer) {
            // A server "off" stops only a route the server set; routes from a map marker or
            // setDestination survive it.
            stop();
        }
    }
    /** Rute ini dipasang dari paket server (bukan titik tandaan sendiri). */
    private boolean mFromServer;

    // ========================= API =========================

    public static void setDestination(float worldX, float worldY, String label) {
        WaypointHudView inst = sInstance;
        // Non-finite coordinates are dropped silently, and the route starts on the view's thread.
        if (inst == null || !Float.isFinite(worldX) || !Float.isFinite(worldY)) return;
        inst.post(() -> inst.start(worldX, worldY, label));
    }

    public static void clear() {
        WaypointHudView inst = sInstance;
        // Posts stop even with no active route, so native code still receives active=false.
        if (inst != null) inst.post(inst::stop);
    }

    // ======================== logika ========================

    private void start(float x, float y, String label) {
        mFromServer = false;
        mDestX = x; mDestY = y;
        // For example, " home base " becomes "HOME BASE", and a null or blank label becomes
        // "WAYPOINT".
        mDestName = (label == null || label.trim().isEmpty())
                ? "WAYPOINT" : label.trim().toUpperCase(java.util.Locale.ROOT);
        if (mDestName.length() > 22) mDestName = mDestName.substring(0, 22);
        String raw = label == null ? "" : label.trim();
        // Label generik tidak dikirim sebagai label tujuan.
        if (raw.equalsIgnoreCase("WAYPOINT") || raw.equalsIgnoreCase("GPS Waypoint")) raw = "";
        // The native label keeps its original case but is trimmed and capped at 40 characters;
        // generic labels match case-insensitively, so "gps waypoint" is sent as "". Routes started
        // from map markers therefore always send an empty label.
        mDestLabel = raw.length() > 40 ? raw.substring(0, 40) : raw;
        mActive = true;
        mNextText = 0;
        // Hides an arrival panel that may still be fading from the previous route.
        mArrived.setVisibility(GONE);
        showPanel("");
        // Must follow the field assignments above, since tellNative reads mDestLabel, mDestX and
        // mDestY.
        tellNative(true);
        Log.i(TAG, String.format(java.util.Locale.US,
                "waypoint %.1f %.1f (%s)", x, y, mDestName));

        // Restarting the tick makes the first projection run right away instead of waiting up to
        // IDLE_MS; removing first drops a delayed copy that is already queued.
        removeCallbacks(mTick);
        post(mTick);
    }

    private void stop() {
        // The arrival panel is left alone, so update can show it right after stopping.
        mActive = false;
        mMarkerView.setVisibility(GONE);
        mPointer.setVisibility(GONE);
        tellNative(false);
        mPanel.setVisibility(GONE);
    }

    /** Kirim label dan tujuan rute ke native. */
    private void tellNative(boolean active) {
        if (!mNativeOk) return;
        // Label dikirim sebelum tujuan.
        if (mLabelOk) {
            // An inactive route sends an empty label, and a missing label method turns off only
            // label sending, not the destination.
            try { nativeSetGpsLabel(active ? mDestLabel : ""); }
            catch (UnsatisfiedLinkError e) { mLabelOk = false; }
        }
        // A missing destination method clears mNativeOk, which also stops marker polling and
        // projection.
        try { nativeSetGpsDestination(active, mDestX, mDestY); }
        catch (UnsatisfiedLinkError e) { mNativeOk = false; }

        if (USE_CLIENT_CARD) tellClientCard(active);
    }

    /**
     * Hapus kartu waypoint client yang lama, lalu (bila aktif) buat kartu "GPS"
     * baru di koordinat tujuan, lewat method deleteWaypoint/createWaypoint Context.
     */
    private void tellClientCard(boolean active) {
        final Context ctx = getContext();
        try {
            if (mCardShown) {
                ctx.getClass().getMethod("deleteWaypoint", int.class)
                        .invoke(ctx, CLIENT_CARD_ID);
                mCardShown = false;
            }
            if (active) {
                final float wx = mDestX, wy = mDestY;
                // Create ditunda sebentar setelah delete.
                postDelayed(() -> {
                    if (!mActive) return;
                    try {
                        ctx.getClass().getMethod("createWaypoint",
                                int.class, String.class, float.class, float.class)
                                .invoke(ctx, CLIENT_CARD_ID, "GPS", wx, wy);
                        mCardShown = true;
                    } catch (Throwable t) {
                        Log.w(TAG, "client waypoint card unavailable", t);
                    }
                }, 150);
            }
        } catch (Throwable t) {
            Log.w(TAG, "client waypoint card unavailable", t);
        }
    }

    private void pollMapMarker() {
        if (!mNativeOk) return;
        try {
            // Native code fills mMarker and returns a sequence number that changes when a new map
            // marker is placed.
            int seq = nativeMapMarker(mMarker);
            if (mLastMarkerSeq < 0) {
                // Bacaan pertama hanya dicatat, tidak memasang rute.
                mLastMarkerSeq = seq;
            } else if (seq != mLastMarkerSeq) {
                // For example, a first read of 5 only records 5, a later 5 does nothing, and 6
                // starts a route at the coordinates in mMarker.
                mLastMarkerSeq = seq;
                start(mMarker[0], mMarker[1], "WAYPOINT");
            }
        } catch (UnsatisfiedLinkError e) {
            mNativeOk = false;
        }
    }

    private void update() {
        int w = getWidth(), h = getHeight();
        // Needs a laid-out view, because the arrival panel is positioned from the width and
        // height.
        if (w <= 0 || h <= 0 || !mNativeOk) return;

        try {
            nativeProject(mDestX, mDestY, mProj);
        } catch (UnsatisfiedLinkError e) {
            // The flag is cleared before stop, so stop's tellNative sends nothing to the missing
            // library.
            mNativeOk = false;
            stop();
            return;
        }
        // A non-positive distance with indexes 3 and 4 both zero counts as no projection yet, and
        // the tick simply waits.
        float distM = mProj[2];
        // Belum ada hasil proyeksi.
        if (!(distM > 0) && mProj[3] == 0 && mProj[4] == 0) return;
        long now = android.os.SystemClock.uptimeMillis();
        if (now >= mNextText) { mNextText = now + TEXT_MS; showPanel(Math.round(distM) + "m"); }
        // For example, 12.3 m ends the route and 15.01 m keeps it; stopping first means later
        // ticks skip update.
        if (distM <= ARRIVE_METERS) {
            stop();
            showArrived(w, h);
        }
    }

    /** Panel label GPS di bawah lingkaran radar: label tujuan dan jaraknya. */
    private void showPanel(String dist) {
        float h = getHeight();
        float ratio = h > 0 ? Math.max(0.7f, Math.min(2.2f, h / 720f)) : 1f;
        mPanel.set(ratio, mDestName, dist);
        mPanel.setTranslationX((mRadarCx - mRadarR) * h);
        mPanel.setTranslationY((mRadarCy + mRadarR) * h + 6 * ratio);
        mPanel.setVisibility(VISIBLE);
    }

    // ====================== efek sampai ======================

    private void showArrived(int w, int h) {
        // For example, a height of 1080 gives 1.5, 360 gives 0.5 clamped up to 0.7, and 2000 gives
        // 2.78 clamped down to 2.2.
        float ratio = Math.max(0.7f, Math.min(2.2f, h / 720f));
        // Setup must come before the translation, because it computes panelW, which centers the
        // panel horizontally; the top edge sits at 23.5% of the height.
        mArrived.setup(ratio);
        mArrived.setTranslationX(w * 0.5f - mArrived.panelW * 0.5f);
        mArrived.setTranslationY(h * 0.235f);
        mArrived.setAlpha(1f);
        mArrived.setVisibility(VISIBLE);
        // The panel holds for 2500 ms, fades over 500 ms (3 s in total), and then goes GONE so it
        // stops drawing.
        mArrived.animate().alpha(0f).setStartDelay(2500).setDuration(500)
                .withEndAction(() -> mArrived.setVisibility(GONE)).start();
        Log.i(TAG, "arrived");
    }

    // =================== lifecycle ===================

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps a repeated attach from queuing two tick chains.
        removeCallbacks(mTick);
        post(mTick);
    }

    @Override protected void onDetachedFromWindow() {
        // Stops ticking while off-window; the next attach restarts it.
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    // ========================= native =========================
    private static native void nativeSetGpsDestination(boolean active, float nx, float ny);
    private static native void nativeSetGpsLabel(String label);
    private static native boolean nativeProject(float nx, float ny, float[] out);
    private static native int nativeMapMarker(float[] outXY);
    private static native void nativeSetStorage(String dir);

    // ======================== panah GPS ========================
    private static final class PointerView extends View {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private int size; private float k = -1f;
        PointerView(Context context) {
            super(context); fill.setStyle(Paint.Style.FILL); fill.setColor(0xFF29B6F6);
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        void setup(float ratio) {
            // k starts at -1, so the first call always applies; a repeated ratio is skipped. The
            // size is 16×ratio rounded, for example 24 px at 1.5.
            if (ratio == k) return; k = ratio; size = Math.round(16 * k);
            LayoutParams lp = (LayoutParams) getLayoutParams();
            lp.width = lp.height = size; setLayoutParams(lp);
            // The pivot at the center makes any rotation turn the arrow about its middle.
            setPivotX(size * .5f); setPivotY(size * .5f);
            invalidate();
        }
        void place(float cx, float cy) {
            // Centers the view on (cx,cy); moves under 1 px are skipped to avoid needless
            // re-rendering.
            float nx = cx - size * .5f, ny = cy - size * .5f;
            if (Math.abs(getTranslationX() - nx) >= 1f) setTranslationX(nx);
            if (Math.abs(getTranslationY() - ny) >= 1f) setTranslationY(ny);
        }
        @Override protected void onDraw(Canvas c) {
            float s = getWidth(); if (s <= 0) return;
            // Draws a filled triangle with its tip at the top center and its base at 85% of the
            // height.
            path.reset(); path.moveTo(s * .5f, 0); path.lineTo(s, s * .85f);
            path.lineTo(0, s * .85f); path.close();
            c.drawPath(path, fill);
        }
    }

    // ===================== marker tujuan (segi enam + teks) =====================
    /**
     * Marker tujuan: segi enam berisi dengan garis tepi dan teks di tengahnya.
     */
    private static final class MarkerView extends View {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private String value = "";
        int size; private float k = -1f;

        MarkerView(Context context) {
            super(context);
            fill.setStyle(Paint.Style.FILL); fill.setColor(0xD90E1726);
            ring.setStyle(Paint.Style.STROKE); ring.setColor(0xFF29B6F6);
            text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            text.setColor(0xFFFFFFFF); text.setTextAlign(Paint.Align.CENTER);
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        void setup(float ratio) {
            // Marker side is 58×ratio, with stroke and text sizes scaled by the same factor.
            if (ratio == k) return; k = ratio; size = Math.round(58 * k);
            LayoutParams lp = (LayoutParams) getLayoutParams();
            lp.width = lp.height = size; setLayoutParams(lp);
            ring.setStrokeWidth(2.6f * k);
            text.setTextSize(11f * k);
            invalidate();
        }
        void setText(String next) {
            if (next.equals(value)) return; value = next; invalidate();
        }
        void place(float cx, float cy) {
            float nx = cx - size * .5f, ny = cy - size * .5f;
            if (Math.abs(getTranslationX() - nx) >= 1f) setTranslationX(nx);
            if (Math.abs(getTranslationY() - ny) >= 1f) setTranslationY(ny);
        }
        @Override protected void onDraw(Canvas c) {
            float cx = getWidth() * .5f;
            if (cx <= 0) return;
            // The stroke is centered on the path, so insetting by the full stroke width keeps the
            // ring inside the view bounds.
            float r = cx - ring.getStrokeWidth();
            path.reset();
            for (int i = 0; i < 6; i++) {
                // Vertices sit every 60° starting at -90°, which puts the first corner straight
                // above the center and gives a pointy-top hexagon.
                double a = Math.toRadians(-90 + i * 60);
                float x = cx + (float) Math.cos(a) * r;
                float y = cx + (float) Math.sin(a) * r;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
            c.drawPath(path, fill);
            c.drawPath(path, ring);
            // Ascent is negative, so this centers the text vertically: ascent -10 and descent 3
            // put the baseline at cx+3.5.
            c.drawText(value, cx, cx - (text.descent() + text.ascent()) * .5f, text);
        }
    }

    // =================== panel label GPS ===================
    private static final class PanelView extends View {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();
        private String label = "", dist = ""; private float k = 1f;
        PanelView(Context context) {
            super(context); text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        void set(float ratio, String nextLabel, String nextDist) {
            // Skips all work when nothing changed.
            if (ratio == k && nextLabel.equals(label) && nextDist.equals(dist)) return;
            // A new layout is needed only when the ratio, the label or the length of the distance
            // text changes; a same-length distance such as "120m" to "125m" only redraws.
            boolean layout = ratio != k || !nextLabel.equals(label)
                    || nextDist.length() != dist.length();
            k = ratio; label = nextLabel; dist = nextDist;
            if (layout) requestLayout(); invalidate();
        }
        /**
         * Ignores the parent's measure specs; the height is text size plus padding, 22×ratio.
         */
        @Override protected void onMeasure(int ws, int hs) {
            text.setTextSize(13 * k);
            float pad = 7 * k, gap = 6 * k, arrow = 6 * k;
            // The sum mirrors the x advances in onDraw: padding, "GPS", arrow with gaps, label, a
            // 1.5 gap, distance, padding, plus 2 px of slack.
            float width = text.measureText("GPS") + pad + gap + arrow + gap
                    + text.measureText(label) + gap * 1.5f + text.measureText(dist) + pad + 2;
            setMeasuredDimension(Math.round(width), Math.round(13 * k + 9 * k));
        }
        @Override protected void onDraw(Canvas c) {
            float w = getWidth(), h = getHeight();
            text.setTextSize(13 * k); float pad = 7 * k, gap = 6 * k, arrow = 6 * k;
            rect.set(0, 0, w, h);
            fill.setStyle(Paint.Style.FILL); fill.setColor(0xD20B0F19);
            c.drawRoundRect(rect, 5 * k, 5 * k, fill);
            fill.setColor(0xFFBA55D3); c.drawRect(0, 0, 3 * k, h, fill);
            // Baseline that centers the text vertically, as in the marker.
            float base = h * .5f - (text.descent() + text.ascent()) * .5f;
            text.setColor(0xFFFFCC00);
            c.drawText("GPS", pad, base, text);
            float x = pad + text.measureText("GPS") + gap;
            // A right-pointing triangle, 1.2×arrow tall, centered vertically after "GPS".
            path.reset(); path.moveTo(x, h * .5f - .6f * arrow); path.lineTo(x, h * .5f + .6f * arrow); path.lineTo(x + arrow, h * .5f); path.close();
            fill.setColor(0xE6FFFFFF); c.drawPath(path, fill);
            x += arrow + gap;
            text.setColor(0xFFC8C8D2); c.drawText(label, x, base, text);
            x += text.measureText(label) + gap * 1.5f;
            text.setColor(0xFFFFFFFF); c.drawText(dist, x, base, text);
        }
    }

    // ===================== efek ARRIVED =====================
    /**
     * Overlay "TIBA DI TUJUAN": panel gelap dengan blok aksen kiri berikon
     * centang. Muncul, bertahan ~3 dtk, lalu pudar.
     */
    private static final class ArrivedView extends View {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        float panelW; private float k = -1f;
        ArrivedView(Context context) {
            super(context);
            text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        /**
         * Text is measured at the same sizes onDraw uses, 17×ratio for the title and 10×ratio for
         * the subtitle.
         */
        void setup(float ratio) {
            if (ratio == k) return; k = ratio;
            text.setTextSize(17 * k);
            float titleW = text.measureText("TIBA DI TUJUAN");
            text.setTextSize(10 * k);
            float subW = text.measureText("RUTE GPS SELESAI");
            float block = 46 * k;
            // Width is the accent block plus a 12k gap, the wider of the two texts and a 16.8k
            // right margin; at ratio 1 that is 46 + 12 + text + 16.8.
            panelW = block + 12 * k + Math.max(titleW, subW) + 12 * k * 1.4f;
            LayoutParams lp = (LayoutParams) getLayoutParams();
            lp.width = Math.round(panelW); lp.height = Math.round(48 * k);
            setLayoutParams(lp); invalidate();
        }
        @Override protected void onDraw(Canvas c) {
            float w = getWidth(), h = getHeight(); if (w <= 0) return;
            float block = 46 * k;
            // Panel gelap
            fill.setStyle(Paint.Style.FILL); fill.setColor(0xE10A0B0E);
            c.drawRect(0, 0, w, h, fill);
            // Blok aksen kiri
            fill.setColor(0xFFBA55D3);
            c.drawRect(0, 0, block, h, fill);
            // Ikon centang putih tebal
            fill.setStyle(Paint.Style.STROKE); fill.setStrokeWidth(3.5f * k);
            fill.setStrokeCap(Paint.Cap.ROUND); fill.setColor(0xFFFFFFFF);
            float icx = block * .5f, icy = h * .5f;
            // Two round-capped strokes form the checkmark, meeting at a low point left of the
            // block's center.
            c.drawLine(icx - 9 * k, icy, icx - 3 * k, icy + 6 * k, fill);
            c.drawLine(icx - 3 * k, icy + 6 * k, icx + 9 * k, icy - 7 * k, fill);
            // Teks: judul besar + subjudul kecil
            float tx = block + 12 * k;
            text.setTextSize(17 * k); text.setColor(0xFFFFFFFF);
            // The title baseline sits at 52% of the height and the subtitle at 82%, so both fit
            // within the 48k height.
            c.drawText("TIBA DI TUJUAN", tx, h * .52f, text);
            text.setTextSize(10 * k); text.setColor(0xFFC8C8D2);
            c.drawText("RUTE GPS SELESAI", tx, h * .82f, text);
        }
    }
}
