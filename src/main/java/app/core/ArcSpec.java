package app.core;

/** An arc step of a shape's outline: its oval's bounds and its angles in degrees. */
public final class ArcSpec {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float startAngle;
    public float sweepAngle;
}
