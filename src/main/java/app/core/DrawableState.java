/*
 * Shareable constant state for ShapeDrawable. It holds the shape model, fill and stroke objects,
 * colours, tint mode, alpha, scale, rotation, elevation and optional bounds. newDrawable builds a
 * drawable from this state. The copy constructor lets a drawable take its own state based on
 * another.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableState extends Drawable.ConstantState {

    public ShapeModel shapeModel;
    public ShapeFill shapeFill;
    public ShapeStyle shapeStroke;

    public float strokeWidth;

    /**
     * Starts at 255, fully opaque.
     */
    public int alpha;
    public ColorStateList fillColor;
    public ColorStateList strokeColor;

    public int level;
    public int mode;

    public PorterDuff.Mode tintMode;

    public ColorStateList rippleColor;

    /**
     * Null means no explicit bounds were set.
     */
    public Rect bounds;

    public Paint.Style style;
    public float scaleX;
    public float scaleY;

    public float rotation;

    public float elevation;

    /**
     * Sets the defaults: SRC_IN tint, unit scale, alpha 255 and FILL_AND_STROKE style. shapeFill
     * starts null, and shapeStroke and strokeWidth keep their field defaults.
     */
    public DrawableState(ShapeModel shapeModel) {
        this.fillColor = null;
        this.strokeColor = null;
        this.rippleColor = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.bounds = null;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.alpha = 255;
        this.rotation = 0.0f;
        this.elevation = 0.0f;
        this.level = 0;
        this.mode = 0;
        this.style = Paint.Style.FILL_AND_STROKE;
        this.shapeModel = shapeModel;
        this.shapeFill = null;
    }

    /**
     * Shape objects and ColorStateLists are shared by reference with the source. Only bounds gets
     * a new Rect, so changing one state's bounds does not move the other. A source with null
     * bounds leaves this copy's bounds null.
     */
    public DrawableState(DrawableState state) {
        this.fillColor = null;
        this.strokeColor = null;
        this.rippleColor = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.bounds = null;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.alpha = 255;
        this.rotation = 0.0f;
        this.elevation = 0.0f;
        this.level = 0;
        this.mode = 0;
        this.style = Paint.Style.FILL_AND_STROKE;
        this.shapeModel = state.shapeModel;
        this.shapeStroke = state.shapeStroke;
        this.shapeFill = state.shapeFill;
        this.strokeWidth = state.strokeWidth;
        this.fillColor = state.fillColor;
        this.strokeColor = state.strokeColor;
        this.tintMode = state.tintMode;
        this.rippleColor = state.rippleColor;
        this.alpha = state.alpha;
        this.scaleX = state.scaleX;
        this.mode = state.mode;
        this.scaleY = state.scaleY;
        this.rotation = state.rotation;
        this.elevation = state.elevation;
        this.level = state.level;
        this.style = state.style;
        if (state.bounds != null) {
            this.bounds = new Rect(state.bounds);
        }
    }

    @Override
    public final int getChangingConfigurations() {
        // Reports 0, meaning no configuration change affects this state.
        return 0;
    }

    @Override
    public Drawable newDrawable() {
        ShapeDrawable drawable = new ShapeDrawable(this);
        // Both dirty flags start set on each new drawable made from this state.
        drawable.dirty = true;
        drawable.shapeDirty = true;
        return drawable;
    }
}
