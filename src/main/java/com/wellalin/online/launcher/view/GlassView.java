/*
 * Draws a cached snapshot of a source view behind its own content. On each draw it looks up the
 * BlurSnapshot cached for sourceView and accepts it only if the recorded size still matches the
 * source. It then picks a bitmap by cacheKey and positions it by this view's offset from the
 * source. A PreDrawListener is registered while the view is attached.
 */
package com.wellalin.online.launcher.view;

import app.core.BlurSnapshot;
import app.PreDrawListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A translucent frosted-glass panel: paints the cached snapshot of its
 * source view at this panel's position, clipped to this panel's bounds,
 * before its own content.
 */
public class GlassView extends View {

    public final Paint bitmapPaint;
    public final float[] locationBuffer;
    public final PreDrawListener preDrawListener;
    public Bitmap snapshot;
    /**
     * The key into the pageMap of the cached snapshot.
     */
    public float cacheKey;
    public ViewGroup sourceView;
    public float offsetX;
    public float offsetY;
    /**
     * These start as NaN and record the offset of the last draw that had a snapshot.
     */
    public float lastOffsetX;
    public float lastOffsetY;

    public GlassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FILTER_BITMAP_FLAG smooths the scaled-up snapshot.
        this.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.locationBuffer = new float[2];
        this.preDrawListener = new PreDrawListener(this);
        this.lastOffsetX = Float.NaN;
        this.lastOffsetY = Float.NaN;
    }

    /** Sums left/top (minus scroll offsets) from view up to its topmost
     *  ancestor -- the absolute x/y of `view`'s top-left in that root's
     *  coordinate space. */
    public static void computeOffsetToRoot(View view, float[] outLocation) {
        float x = 0f;
        float y = 0f;
        View current = view;
        while (current != null) {
            x += current.getLeft();
            y += current.getTop();
            ViewParent parent = current.getParent();
            // The walk stops at the first parent that is not a View.
            current = (parent instanceof View) ? (View) parent : null;
            if (current != null) {
                // A child's left/top are measured in the parent's scrolled content, so the
                // parent's scroll is subtracted.
                x -= current.getScrollX();
                y -= current.getScrollY();
            }
        }
        outLocation[0] = x;
        outLocation[1] = y;
    }

    public final void updateOffset() {
        float[] loc = this.locationBuffer;
        // loc is shared between both calls, so this view's coordinates are copied out before the
        // second call overwrites them.
        computeOffsetToRoot(this, loc);
        float viewX = loc[0];
        float viewY = loc[1];
        computeOffsetToRoot(this.sourceView, loc);
        // Example: this view at (100,300) and the source at (0,50) in the root give an offset of
        // (100,250).
        this.offsetX = viewX - loc[0];
        this.offsetY = viewY - loc[1];
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap currentSnapshot = null;
        if (this.sourceView != null) {
            float key = this.cacheKey;
            BlurSnapshot snap = BlurSnapshot.cache.get(this.sourceView);
            // A snapshot taken at another source size is ignored, and then only the view's own
            // content is drawn.
            if (snap != null && this.sourceView.getWidth() == snap.width
                    && this.sourceView.getHeight() == snap.height) {
                currentSnapshot = snap.pageMap.get(key);
            }
        }
        this.snapshot = currentSnapshot;
        if (currentSnapshot != null) {
            updateOffset();
            this.lastOffsetX = this.offsetX;
            this.lastOffsetY = this.offsetY;
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            canvas.translate(-this.offsetX, -this.offsetY);
            // The bitmap may be smaller than the source. A 270 px wide snapshot of a 1080 px
            // source is scaled by 4.
            canvas.scale(this.sourceView.getWidth() / (float) currentSnapshot.getWidth(),
                    this.sourceView.getHeight() / (float) currentSnapshot.getHeight());
            canvas.drawBitmap(currentSnapshot, 0f, 0f, this.bitmapPaint);
            canvas.restore();
        }
        // The view's own background and content are drawn on top of the snapshot.
        super.draw(canvas);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes only from the suggested minimum (minWidth/minHeight or background),
        // limited by the parent's spec.
        setMeasuredDimension(View.resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                View.resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
