package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** One step of a shape's outline that draws its own part of the shadow. */
public abstract class ShadowOperation {
    // Reused by each draw: the given matrix moved to this step.
    public final Matrix renderMatrix = new Matrix();

    public abstract void drawShadow(Matrix matrix, ShadowPainter painter, int size, Canvas canvas);
}
