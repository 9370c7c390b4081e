package app.core;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a captured game frame: the frame is scaled down by the sampling factor, blurred with two
 * box passes in each direction (close to a Gaussian), then scaled to the requested size.
 */
public class BlurEffect {

    public static Bitmap blur(Context context, Bitmap source, BlurParams params) {
        int sampling = Math.max(1, params.sampling);
        int w = Math.max(1, params.width / sampling);
        int h = Math.max(1, params.height / sampling);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = Math.max(0, params.radius);
        if (radius > 0) {
            int[] tmp = new int[w * h];
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, tmp, w, h, radius, 1, w);
                boxBlur(tmp, pixels, h, w, radius, w, 1);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(out, Math.max(1, params.width), Math.max(1, params.height), true);
    }

    /**
     * One box pass along lines of length len (step inside a line), lines lineStep apart. Edge
     * pixels repeat past the border.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int add = in[base + clamp(i + radius + 1, len) * step];
                int del = in[base + clamp(i - radius, len) * step];
                a += (add >>> 24) - (del >>> 24);
                r += ((add >> 16) & 0xFF) - ((del >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((del >> 8) & 0xFF);
                b += (add & 0xFF) - (del & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
