/*
 * Lets a subclass implement draw, while drawShadow, final here, forwards every call to it with the
 * same matrix, painter, size and canvas.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** A shadow step whose drawing is named draw. */
public abstract class ShadowDrawStep extends ShadowOperation {
    public abstract void draw(Matrix matrix, ShadowPainter painter, int size, Canvas canvas);

    @Override
    public final void drawShadow(Matrix matrix, ShadowPainter painter, int size, Canvas canvas) {
        draw(matrix, painter, size, canvas);
    }
}
