/*
 * A text view that draws its glyphs as outlines instead of filled shapes.
 */
package com.wellalin.online.gui.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class StrokedTextView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context!!, attrs, defStyleAttr) {

    /**
     * Sets the view's own paint to a 4-pixel stroke before every draw, and the change stays on
     * that paint afterwards.
     */
    override fun onDraw(canvas: Canvas) {
        val paint = paint
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 4f
        super.onDraw(canvas)
    }
}
