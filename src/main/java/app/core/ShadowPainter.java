package app.core;

import android.graphics.Paint;
import android.graphics.Path;

/** The paints, colours and gradient stops that the shadow steps draw with. */
public final class ShadowPainter {
    // Edge gradient: start, middle and end colour at these stops.
    public static final int[] edgeColors = new int[3];
    public static final float[] edgePositions = {0.0f, 0.5f, 1.0f};
    // Corner gradient: transparent inside, then start, middle and end colour.
    public static final int[] colors = new int[4];
    public static final float[] positions = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Paint shadowPaint = new Paint();
    public final Paint fillPaint = new Paint(Paint.DITHER_FLAG);
    public final Paint clearPaint = new Paint();
    public final Path arcPath = new Path();
    public int startColor;
    public int middleColor;
    public int endColor;
}
