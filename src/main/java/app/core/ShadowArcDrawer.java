/*
 * Draws a soft shadow for an arc spec by filling a wedge with a radial gradient built from a
 * shared ShadowPainter. For a non-negative sweep it builds the arc wedge as a path and widens the
 * bounds by size. It then clips the wedge out, so the gradient shows only around it. For a
 * negative sweep it reverses the colour order and draws without the clip. The painter's colour and
 * position arrays are static and rewritten on every call.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public final class ShadowArcDrawer extends ShadowOperation {

    public final ArcSpec arc;

    public ShadowArcDrawer(ArcSpec arcSpec) {
        this.arc = arcSpec;
    }

    @Override // app.core.ShadowOperation
    public final void drawShadow(Matrix matrix, ShadowPainter painter, int size, Canvas canvas) {
        ArcSpec arc = this.arc;
        float startAngle = arc.startAngle;
        float sweepAngle = arc.sweepAngle;
        RectF rectF = new RectF(arc.left, arc.top, arc.right, arc.bottom);
        painter.getClass();
        boolean isNegative = sweepAngle < 0.0f;
        Path path = painter.arcPath;
        int[] iArr = ShadowPainter.colors;
        if (isNegative) {
            iArr[0] = 0;
            iArr[1] = painter.endColor;
            iArr[2] = painter.middleColor;
            iArr[3] = painter.startColor;
        } else {
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            float inset = -size;
            rectF.inset(inset, inset);
            iArr[0] = 0;
            iArr[1] = painter.startColor;
            iArr[2] = painter.middleColor;
            iArr[3] = painter.endColor;
        }
        float fWidth = rectF.width() / 2.0f;
        // RadialGradient needs a positive radius, so an empty or inverted bounds box draws
        // nothing.
        if (fWidth <= 0.0f) {
            return;
        }
        // f is where the shadow band starts, as a fraction of the radius. For example, radius 40
        // and size 10 give f = 0.75 and a middle stop at 0.875.
        float f = 1.0f - (size / fWidth);
        float[] fArr = ShadowPainter.positions;
        fArr[1] = f;
        fArr[2] = (((1.0f - f) / 2.0f) + f);
        RadialGradient radialGradient = new RadialGradient(rectF.centerX(), rectF.centerY(), fWidth, iArr, fArr, Shader.TileMode.CLAMP);
        Paint paint = painter.fillPaint;
        paint.setShader(radialGradient);
        // save and restore keep the matrix, scale and clip from leaking into later drawing on the
        // canvas.
        canvas.save();
        canvas.concat(matrix);
        // Scaling y by height over width stretches the circular gradient to the bounds' aspect
        // ratio.
        canvas.scale(1.0f, rectF.height() / rectF.width());
        if (!isNegative) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, painter.clearPaint);
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);
        canvas.restore();
    }
}
