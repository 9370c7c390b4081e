/*
 * Masks a GlassView's output with a horizontal alpha gradient. draw renders into an offscreen
 * layer and then multiplies that layer by fadePaint, whose shader onSizeChanged rebuilds for each
 * new width.
 */
package com.wellalin.online.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * GlassView masked by a horizontal alpha gradient: transparent at fadeStart,
 * opaque at fadeEnd (fractions of the width).
 */
public class FadeGlassView extends GlassView {

    public final Paint fadePaint = new Paint();
    public float fadeStart;
    public float fadeEnd;

    public FadeGlassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fadeEnd = 1f;
        // DST_IN keeps the pixels already drawn, scaled by the alpha of the gradient painted over
        // them.
        this.fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public final void applyFadeGradient(int width) {
        if (width <= 0) {
            return;
        }
        // Example: with fadeStart 0.2 and fadeEnd 0.8 on 500 px, the view is transparent up to
        // x=100 and ramps to opaque at x=400, with CLAMP holding both ends. Changing either field
        // only takes effect once this method runs again.
        this.fadePaint.setShader(new LinearGradient(0f, 0f, width, 0f,
                new int[]{0, 0xFF000000}, new float[]{this.fadeStart, this.fadeEnd},
                Shader.TileMode.CLAMP));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        applyFadeGradient(w);
    }

    @Override
    public final void draw(Canvas canvas) {
        // The layer confines DST_IN to this view's own pixels, so whatever lies beneath is not
        // erased.
        int saveCount = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null);
        super.draw(canvas);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), this.fadePaint);
        canvas.restoreToCount(saveCount);
    }
}
