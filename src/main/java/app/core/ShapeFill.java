package app.core;

/** How a shape is filled. */
public final class ShapeFill {
}
