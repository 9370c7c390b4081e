/*
 * Frame layout that clips all its drawing, children included, to a rounded rectangle and can
 * refuse every touch. The clip path is rebuilt from the current size whenever the radius or the
 * size changes. draw applies the path around normal drawing, and an empty path means drawing is
 * left unclipped.
 */
package com.wellalin.online.gui.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/// FrameLayout com cantos arredondados reais (clip por Path) e opção de deixar
/// os toques passarem.
public class RoundedClipFrameLayout extends FrameLayout {
	private final Path clipPath = new Path();
	private float cornerRadiusPx;
	private boolean touchPassThrough;

	public RoundedClipFrameLayout(Context context) {
		super(context);
	}

	public RoundedClipFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedClipFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Quando ativo, os toques não são tratados por esta view nem pelos filhos. */
	public void setTouchPassThrough(boolean passThrough) {
		this.touchPassThrough = passThrough;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false reports the event as unhandled, so neither this view nor its children
		// see it and the parent can offer it to other views.
		if (touchPassThrough) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setCornerRadiusPx(float radiusPx) {
		this.cornerRadiusPx = radiusPx;
		// Before layout the size is 0, so the path stays empty until onSizeChanged rebuilds it.
		rebuildPath(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rebuildPath(w, h);
	}

	private void rebuildPath(int w, int h) {
		clipPath.reset();
		if (w <= 0 || h <= 0 || cornerRadiusPx <= 0f) {
			return;
		}
		RectF r = new RectF(0, 0, w, h);
		clipPath.addRoundRect(r, cornerRadiusPx, cornerRadiusPx, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		if (clipPath.isEmpty()) {
			super.draw(canvas);
			return;
		}
		// Restoring to the saved count keeps the clip confined to this view's own drawing.
		final int save = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
