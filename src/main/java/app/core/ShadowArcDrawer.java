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
    public final void drawShadow(Matrix matrix, ShadowPainter iconRoundView, int i, Canvas iconSize) {
        ArcSpec nineOldAnimator = this.arc;
        float startAngle = nineOldAnimator.startAngle;
        float sweepAngle = nineOldAnimator.sweepAngle;
        RectF rectF = new RectF(nineOldAnimator.left, nineOldAnimator.top, nineOldAnimator.right, nineOldAnimator.bottom);
        iconRoundView.getClass();
        boolean isNegative = sweepAngle < 0.0f;
        Path path = iconRoundView.arcPath;
        int[] iArr = ShadowPainter.colors;
        if (isNegative) {
            iArr[0] = 0;
            iArr[1] = iconRoundView.endColor;
            iArr[2] = iconRoundView.middleColor;
            iArr[3] = iconRoundView.startColor;
        } else {
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            float centerX = -i;
            rectF.inset(centerX, centerX);
            iArr[0] = 0;
            iArr[1] = iconRoundView.startColor;
            iArr[2] = iconRoundView.middleColor;
            iArr[3] = iconRoundView.endColor;
        }
        float fWidth = rectF.width() / 2.0f;
        if (fWidth <= 0.0f) {
            return;
        }
        float f = 1.0f - (i / fWidth);
        float[] fArr = ShadowPainter.positions;
        fArr[1] = f;
        fArr[2] = (((1.0f - f) / 2.0f) + f);
        RadialGradient radialGradient = new RadialGradient(rectF.centerX(), rectF.centerY(), fWidth, iArr, fArr, Shader.TileMode.CLAMP);
        Paint paint = iconRoundView.fillPaint;
        paint.setShader(radialGradient);
        iconSize.save();
        iconSize.concat(matrix);
        iconSize.scale(1.0f, rectF.height() / rectF.width());
        if (!isNegative) {
            iconSize.clipPath(path, Region.Op.DIFFERENCE);
            iconSize.drawPath(path, iconRoundView.clearPaint);
        }
        iconSize.drawArc(rectF, startAngle, sweepAngle, true, paint);
        iconSize.restore();
    }
}
