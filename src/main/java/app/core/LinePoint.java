package app.core;

/** The end point of a straight step of a shape's outline. */
public final class LinePoint {
    public float x;
    public float y;
}
