package app.core;

/**
 * Settings for BlurEffect.blur: the blur radius in pixels of the scaled-down image, the
 * down-sampling factor, and the size of the result.
 */
public final class BlurParams {
    public int radius;
    public int sampling = 1;
    public int width;
    public int height;
}
