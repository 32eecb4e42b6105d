/*
 * Clips the image to a rounded rectangle the size of the view. The corner radii are turned from dp
 * into pixels once, when the view is built.
 */
package com.fenvatia.imdemo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn with rounded corners (8dp radius).
 */
public class RoundAngleImageView extends ImageView {

	/**
	 * Corner radii in pixels, along x and y. For example, a density of 2.0 gives 8 * 2.0 = 16px.
	 */
	private float roundWidth;
	private float roundHeight;
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		roundWidth = 8 * density;
		roundHeight = 8 * density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, roundWidth, roundHeight, Path.Direction.CW);
		// Saving the canvas first, then restoring it to saveCount, keeps the clip off anything
		// drawn after this picture.
		int saveCount = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
