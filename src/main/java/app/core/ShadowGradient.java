/*
 * Draws one shadow edge as a rectangle filled with a three-color linear gradient, laid along a
 * line from the start coordinates toward endPoint. draw builds the strip in local space. It then
 * maps the strip onto the canvas through a copy of the caller's matrix, translated to the start
 * and rotated by getAngle.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public final class ShadowGradient extends ShadowDrawStep {
    public final LinePoint endPoint;
    public final float startX;
    public final float startY;

    public ShadowGradient(LinePoint linePoint, float startX, float startY) {
        this.endPoint = linePoint;
        this.startX = startX;
        this.startY = startY;
    }

    @Override // app.core.ShadowDrawStep
    public final void draw(Matrix matrix, ShadowPainter painter, int size, Canvas canvas) {
        LinePoint linePoint = this.endPoint;
        float f = linePoint.x;
        float f2 = this.startY;
        float f3 = linePoint.y;
        float f4 = this.startX;
        // The strip length pairs endPoint.x with startY and endPoint.y with startX, the same
        // pairing the rotation in getAngle uses.
        float hypot = (float) Math.hypot(f - f2, f3 - f4);
        // The strip is segment-long and size thick, shifted up by size. For size=8 it spans y from
        // -8 to 0.
        RectF rectF = new RectF(0.0f, 0.0f, hypot, 0.0f);
        Matrix matrix2 = this.renderMatrix;
        // renderMatrix is reused between calls, so set discards whatever the previous draw left in
        // it.
        matrix2.set(matrix);
        matrix2.preTranslate(f4, f2);
        matrix2.preRotate(getAngle());
        rectF.bottom += size;
        rectF.offset(0.0f, -size);
        int[] iArr = ShadowPainter.edgeColors;
        // edgeColors is a shared static array, refilled right before each gradient is created from
        // it.
        iArr[0] = painter.startColor;
        iArr[1] = painter.middleColor;
        iArr[2] = painter.endColor;
        Paint paint = painter.shadowPaint;
        float f5 = rectF.left;
        float f6 = rectF.top;
        // The gradient runs from the strip's top to its bottom, across the shadow's thickness;
        // CLAMP extends the end colors beyond that span.
        paint.setShader(new LinearGradient(f5, f6, f5, rectF.bottom, iArr, ShadowPainter.edgePositions, Shader.TileMode.CLAMP));
        // save and restore keep the concatenated matrix from affecting later drawing on the
        // canvas.
        canvas.save();
        canvas.concat(matrix2);
        canvas.drawRect(rectF, paint);
        canvas.restore();
    }

    public final float getAngle() {
        LinePoint linePoint = this.endPoint;
        // atan yields only -90 to 90 degrees; a zero denominator with a nonzero numerator gives
        // plus or minus 90.
        return (float) Math.toDegrees(Math.atan((linePoint.x - this.startY) / (linePoint.y - this.startX)));
    }
}
