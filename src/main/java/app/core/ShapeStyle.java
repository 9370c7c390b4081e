package app.core;

/** How a shape's outline is drawn. */
public final class ShapeStyle {
}
