package com.fenvatia.imdemo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picture viewer: shows a bitmap at its own size, centred; a finger drags it around, rotate
 * turns it a quarter turn and zoomImg scales it, both about the middle of the view.
 */
public class ViewScroll extends View {

	private static final float ZOOM_STEP = 1.25f;
	private static final float MIN_SCALE = 0.1f;
	private static final float MAX_SCALE = 10f;

	private Bitmap mBitmap;
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private boolean isNeedCenter;
	private float mScale = 1f;
	private float mLastX;
	private float mLastY;

	public ViewScroll(Context context) {
		super(context);
	}

	public ViewScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows bitmap centred at its own size; it is placed once the view has its size.
	 */
	public void start(Context context, Bitmap bitmap) {
		mBitmap = bitmap;
		mScale = 1f;
		isNeedCenter = true;
		invalidate();
	}

	/**
	 * anticlockwise true turns the picture 90 degrees left, false 90 degrees right.
	 */
	public void rotate(boolean anticlockwise) {
		mMatrix.postRotate(anticlockwise ? -90 : 90, getWidth() / 2f, getHeight() / 2f);
		invalidate();
	}

	/**
	 * zoomIn true enlarges by a quarter, false shrinks by the same step, within 0.1x to 10x.
	 */
	public void zoomImg(boolean zoomIn) {
		float factor = zoomIn ? ZOOM_STEP : 1 / ZOOM_STEP;
		float newScale = mScale * factor;
		if (newScale < MIN_SCALE || newScale > MAX_SCALE) {
			return;
		}
		mScale = newScale;
		mMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		if (isNeedCenter && getWidth() > 0) {
			mMatrix.reset();
			mMatrix.postTranslate((getWidth() - mBitmap.getWidth()) / 2f, (getHeight() - mBitmap.getHeight()) / 2f);
			isNeedCenter = false;
		}
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
	}
}
