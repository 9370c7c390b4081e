/*
 * Draws a rounded rectangle over its bounds, then an optional border inset inside it. The fill is
 * a solid colour or, with the accent on, a horizontal gradient that updateShader rebuilds on every
 * bounds change. The accent fields are plain public fields, so a change to them shows only after
 * updateShader is called again with the bounds.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A rounded glass card: a translucent fill in the given colour with an optional light stroke;
 * with the accent on, the fill fades from the accent fill colour on the left, and the stroke takes
 * the accent colour.
 */
public final class GlassDrawable extends Drawable {
    public final float radius;
    public final float stroke;
    public final int color;
    public int accentColor;
    public int accentFillColor;
    public boolean accentEnabled;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public GlassDrawable(float radius, float stroke, int color) {
        this.radius = radius;
        this.stroke = stroke;
        this.color = color;
        fill.setColor(color);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(stroke);
        // The default border is white at alpha 0x33, about a fifth opaque.
        line.setColor(0x33FFFFFF);
    }

    public void updateShader(Rect bounds) {
        if (accentEnabled && bounds.width() > 0) {
            // The gradient runs from accentFillColor at the left edge to the base colour at the
            // right edge, and CLAMP holds those end colours past the edges.
            fill.setShader(new LinearGradient(bounds.left, 0, bounds.right, 0, accentFillColor, color, Shader.TileMode.CLAMP));
            // OR-ing in 0x66 sets alpha bits, so 0x0000FF00 becomes 0x6600FF00, a green at 40%
            // opacity.
            line.setColor(accentColor | 0x66000000);
        } else {
            fill.setShader(null);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        updateShader(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, fill);
        if (stroke > 0 || accentEnabled) {
            // A stroke is centred on its path, so insetting by half its width keeps it inside the
            // bounds. A width of 2 insets by 1 on each side.
            rect.inset(line.getStrokeWidth() / 2, line.getStrokeWidth() / 2);
            canvas.drawRoundRect(rect, radius, radius, line);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fill.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        fill.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
