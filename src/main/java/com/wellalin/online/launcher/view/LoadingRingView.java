/*
 * Draws a rounded progress bar in four passes: a shadow, a translucent track, an inset outline and
 * a white fill whose length follows progress. Once attached, it also finds an ImageView with id
 * loading_bg in the same root and refits that image on every layout.
 */
package com.wellalin.online.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Rounded progress bar drawn entirely in canvas (shadow + track + outline +
 * fill).
 */
public class LoadingRingView extends View {

    private static final float RADIUS_DP = 3.5f;
    public static final float SHADOW_ROOM_DP = 3.0f;
    private static final float BAR_HEIGHT_DP = 11.0f;
    private static final float BORDER_DP = 2.0f;
    private static final float GAP_DP = 1.5f;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The density is read once, at construction, to convert the dp constants.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private float progress;
    private final RectF bar = new RectF();
    private final RectF fill = new RectF();
    private final RectF stroke = new RectF();


    public LoadingRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer is used so the shadow layers set on the shape paints are drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        this.shadowPaint.setColor(16777216);
        this.shadowPaint.setShadowLayer(SHADOW_ROOM_DP * this.density, 0.0f, 1.0f * this.density, 1929379840);
        this.trackPaint.setStyle(Paint.Style.FILL);
        this.trackPaint.setColor(855638016);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(BORDER_DP * this.density);
        this.borderPaint.setColor(-218103809);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(-1);
        this.fillPaint.setShadowLayer(4.0f * this.density, 0.0f, 0.0f, 1509949439);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float shadowRoom = SHADOW_ROOM_DP * this.density;
        // Example at density 3 and height 60: the shadow room is 9 px, the bar is min(33, 42) = 33
        // px tall, and barTop is 13.5.
        float barHeight = Math.min(BAR_HEIGHT_DP * this.density, getHeight() - (shadowRoom * 2.0f));
        float barTop = (getHeight() - barHeight) / 2.0f;
        this.bar.set(shadowRoom, barTop, getWidth() - shadowRoom, barTop + barHeight);
        float radius = RADIUS_DP * this.density;
        canvas.drawRoundRect(this.bar, radius, radius, this.shadowPaint);
        canvas.drawRoundRect(this.bar, radius, radius, this.trackPaint);
        float border = BORDER_DP * this.density;
        // Insetting by half the stroke width keeps the outline inside the bar.
        this.stroke.set(this.bar.left + (border / 2.0f), this.bar.top + (border / 2.0f),
                this.bar.right - (border / 2.0f), this.bar.bottom - (border / 2.0f));
        canvas.drawRoundRect(this.stroke, radius - (border / 2.0f), radius - (border / 2.0f), this.borderPaint);
        if (this.progress > 0.0f) {
            // The fill inset equals the corner radius, 10.5 px at density 3.
            float gap = RADIUS_DP * this.density;
            float fillLeft = this.bar.left + gap;
            float fillRight = this.bar.right - gap;
            // The fill is never shorter than its own height, so tiny progress shows a nub, and it
            // is capped at fillRight. Example: a 33 px bar gives a minimum length of 12 px.
            float full = Math.max(this.bar.height() - (2.0f * gap), (fillRight - fillLeft) * this.progress);
            this.fill.set(fillLeft, this.bar.top + gap, Math.min(fillRight, fillLeft + full), this.bar.bottom - gap);
            // At density 3 this gives max(1, 0 + 3) = 3 px.
            float fillRadius = Math.max(1.0f, (radius - gap) + (1.0f * this.density));
            canvas.drawRoundRect(this.fill, fillRadius, fillRadius, this.fillPaint);
        }
    }

    public void setProgress(float value) {
        float clamped = Math.max(0.0f, Math.min(1.0f, value));
        // Only a change of the clamped value triggers a redraw.
        if (clamped != this.progress) {
            this.progress = clamped;
            invalidate();
        }
    }

    /** Whether the loading_bg image has been hooked for left-biased fitting;
     *  the fit is re-applied on every layout pass of that image. */
    private boolean bgHooked;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hook is installed only once per instance.
        if (bgHooked) return;
        try {
            // The id is resolved by name and searched from the root view, so the image can sit
            // anywhere in the same hierarchy.
            int bgId = this.getResources().getIdentifier("loading_bg", "id",
                    this.getContext().getPackageName());
            View raw = bgId != 0 ? this.getRootView().findViewById(bgId) : null;
            if (!(raw instanceof ImageView)) return;
            final ImageView bg = (ImageView) raw;
            bgHooked = true;
            bg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b,
                        int ol, int ot, int or, int ob) {
                    // Layout changes alter the view size, so the fit is recomputed each time.
                    fitLeftBiased(bg);
                }
            });
            fitLeftBiased(bg);
        } catch (Throwable ignored) {
        }
    }

    /** If the view is at least as wide as the image's aspect, plain
     *  center-crop; otherwise scale to the view's height and crop a quarter
     *  of the overflow on the left and the rest on the right. */
    private static void fitLeftBiased(ImageView iv) {
        Drawable d = iv.getDrawable();
        int vw = iv.getWidth();
        int vh = iv.getHeight();
        if (d == null || vw <= 0 || vh <= 0) return;
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) return;
        float scaleByHeight = (float) vh / dh;
        // The 0.01 tolerance treats aspect ratios just short of the image's as wide enough.
        if ((float) vw / vh >= (float) dw / dh - 0.01f) {
            // already as wide (or wider) than the art needs: plain
            // center fill, nothing to bias
            if (iv.getScaleType() != ImageView.ScaleType.CENTER_CROP)
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return;
        }
        // shift left by a quarter of the overflowing width
        float keptX = -(dw * scaleByHeight - vw) * 0.25f;
        Matrix m = new Matrix();
        m.setScale(scaleByHeight, scaleByHeight);
        m.postTranslate(keptX, 0f);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        iv.setImageMatrix(m);
    }
}
