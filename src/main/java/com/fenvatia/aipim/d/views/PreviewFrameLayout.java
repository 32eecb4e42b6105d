/*
 * Forces its measured size to a 4:3 width-to-height box inside the space the parent offers.
 * onMeasure takes the offered width and height, shrinks whichever side exceeds the ratio, and then
 * measures the children with both sides set to EXACTLY. The height is always made one pixel taller
 * than the computed value.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * 按4:3比例的预览布局
 */
public class PreviewFrameLayout extends RelativeLayout {
	/**
	 * Width divided by height, that is 4/3.
	 */
	private double aspectRatio = 1.333333333333333;
	
	public PreviewFrameLayout(Context context) {
		super(context);
	}
	
	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreviewFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int previewWidth = widthMeasureSpec;
		int previewHeight = heightMeasureSpec;
		
		Log.d("PreviewFrameLayout0", "widthMeasureSpec:" + previewWidth + "<====>heightMeasureSpec:" + previewHeight);
		
		// Only the sizes are kept, so an UNSPECIFIED spec with size 0 produces a 0 by 0 preview.
		previewWidth = MeasureSpec.getSize(previewWidth);
		previewHeight = MeasureSpec.getSize(previewHeight);

		Log.d("PreviewFrameLayout1", "widthMeasureSpec:" + previewWidth + "<====>heightMeasureSpec:" + previewHeight);

		// For 1920 by 1080, 1920 is at least 1440, so the width becomes 1440. For 1080 by 1920,
		// 1080 is less than 2560, so the height becomes (int)(1080 / 1.333…) = 810.
		if (previewWidth >= previewHeight * aspectRatio) {

			// 宽度太长，以高度为基准，按比例算出合适的宽度
			previewWidth = (int) (previewHeight * aspectRatio);
		} else {

			// 高度太长，以宽度为基准，按比例算出合适的高度
			previewHeight = (int) (previewWidth / aspectRatio);
		}

		Log.d("PreviewFrameLayout2", "widthMeasureSpec:" + previewWidth + "<====>heightMeasureSpec:" + previewHeight);

		/**
		 * 注意：高度多加一个像素
		 */
		super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(previewHeight+1, MeasureSpec.EXACTLY));
		
		
		
	}
}
