package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Captures a downscaled snapshot of a view group on a black background.
 */
public final class BlurSnapshot {

  private static final int DOWNSAMPLE = 6;

  public static final WeakHashMap<ViewGroup, BlurSnapshot> cache = new WeakHashMap<>();
  public static ExecutorService executor;
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public final Bitmap bitmap;
  public final int width, height;
  public final HashMap<Float, Bitmap> pageMap = new HashMap<>();
  public final HashSet<Float> pending = new HashSet<>();

  public BlurSnapshot(ViewGroup root) {
    width = root.getWidth();
    height = root.getHeight();

    int sw = Math.max(1, Math.round(width / (float) DOWNSAMPLE));
    int sh = Math.max(1, Math.round(height / (float) DOWNSAMPLE));

    bitmap = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.BLACK);
    canvas.scale(sw / (float) width, sh / (float) height);
    root.draw(canvas);
  }

  /**
   * Convolves each line of {@code src} with {@code kernel} (radius {@code r}) and writes
   * opaque pixels to {@code dst}. {@code si} is the stride along a line, {@code sj} the
   * stride between lines. Kernel weights are 16.16 fixed point; samples past the ends of
   * a line are clamped to the edge pixel.
   */
  public static void boxBlur(int[] src, int[] dst, int w, int h,
      int[] kernel, int r, int si, int sj) {
    for (int j = 0; j < h; j++) {
      int row = j * sj;
      for (int i = 0; i < w; i++) {
        int rs = 1 << 15, gs = rs, bs = rs;
        for (int ki = -r; ki <= r; ki++) {
          int x = i + ki;
          if (x < 0) x = 0;
          else if (x >= w) x = w - 1;
          int px = src[x * si + row];
          int k = kernel[ki + r];
          rs += ((px >> 16) & 0xFF) * k;
          gs += ((px >> 8) & 0xFF) * k;
          bs += (px & 0xFF) * k;
        }
        int red = Math.min(255, rs >> 16), green = Math.min(255, gs >> 16), blue = Math.min(255, bs >> 16);
        dst[i * si + row] = 0xFF000000 | (red << 16) | (green << 8) | blue;
      }
    }
  }
}
