/*
 * Fills and then strokes the whole bounds rectangle with one reused paint, picking colours for the
 * current drawable state and scaling their alpha by the shared state's alpha. setAlpha writes into
 * that state object, which is also returned as the constant state. Each draw clears both dirty
 * flags.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws its bounds in the fill and stroke colours of its {@link DrawableState}. {@code dirty} and
 * {@code shapeDirty} ask for the paint and the shape to be worked out again before the next draw.
 */
public class ShapeDrawable extends Drawable {
    public final DrawableState state;
    public boolean dirty;
    public boolean shapeDirty;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeDrawable(DrawableState state) {
        this.state = state;
    }

    @Override
    public void draw(Canvas canvas) {
        int[] drawableState = getState();
        if (state.fillColor != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(state.fillColor.getColorForState(drawableState, 0));
            // Scales the colour's own alpha by the state alpha in integer math: colour alpha 200
            // with state alpha 128 gives 200*128/255 = 100.
            paint.setAlpha(paint.getAlpha() * state.alpha / 255);
            canvas.drawRect(getBounds(), paint);
        }
        // A stroke needs both a colour list and a positive width; with width 0 only the fill is
        // drawn.
        if (state.strokeColor != null && state.strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(state.strokeWidth);
            paint.setColor(state.strokeColor.getColorForState(drawableState, 0));
            // Repeated because setColor above resets the paint's alpha to the stroke colour's own.
            paint.setAlpha(paint.getAlpha() * state.alpha / 255);
            canvas.drawRect(getBounds(), paint);
        }
        dirty = false;
        shapeDirty = false;
    }

    @Override
    public void setAlpha(int alpha) {
        state.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
