/*
 * Stacks an ImageView and a LineView, both filling the frame, so the LineView is drawn over the
 * picture. The bitmap is scaled to fit, and the LineView is given the rectangle the bitmap covers.
 * That rectangle depends on both the bitmap size and the frame size, so it is worked out again
 * whenever the bitmap is set and after every layout.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 显示正在处理的图片，并在图片范围内画来回扫描的线(LineView)
 */
public class LineViewFrameLayout extends FrameLayout {

	private ImageView mImageView;
	private LineView mLineView;
	/**
	 * Kept only to size the scan rectangle; the ImageView holds its own reference for drawing.
	 */
	private Bitmap mBitmap;

	public LineViewFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public LineViewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLineView = new LineView(context, null);
		addView(mLineView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the bitmap scaled to fit; the scan line runs over the area it covers. null clears
	 * both.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageView.setImageBitmap(bitmap);
		updateLineRect();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateLineRect();
	}

	private void updateLineRect() {
		int width = getWidth();
		int height = getHeight();
		// Before the first layout the frame is 0 by 0, so no rectangle can be placed yet; the next
		// onLayout fills it in.
		if (mBitmap == null || width == 0 || height == 0) {
			mLineView.setRect(null);
			mLineView.invalidate();
			return;
		}
		// The same area FIT_CENTER draws the bitmap in.
		float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
		// Example: a 1000x800 frame and a 500x500 bitmap give scale min(2, 1.6) = 1.6, so w = h =
		// 800, l = 100, t = 0.
		int w = Math.round(mBitmap.getWidth() * scale);
		int h = Math.round(mBitmap.getHeight() * scale);
		int l = (width - w) / 2;
		int t = (height - h) / 2;
		mLineView.setRect(new Rect(l, t, l + w, t + h));
		mLineView.invalidate();
	}
}
