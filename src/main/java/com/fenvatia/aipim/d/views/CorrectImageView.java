/*
 * Shows one rectangle of an image enlarged and vertically centred through an image matrix, and
 * lets the user drag the picture temporarily. showRectImage builds the layout matrix. onTouch
 * copies it on press, moves only the copy while dragging and restores the layout matrix on
 * release, so a drag never changes the stored layout.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenvatia.aipim.d.util.Utils;

public class CorrectImageView extends ImageView implements View.OnTouchListener
{

	/**
	 * Layout matrix built by showRectImage and restored after every drag.
	 */
	private Matrix matrix = new Matrix();
	private PointF prev = new PointF();

	private static final float LEFT_SPACE_SIZE = 200F;
	private static final float FACTOR_SIZE = 0.5f;
	/**
	 * Static, so each constructor overwrites it for all instances with Utils.dip2px(context, 5f).
	 */
	private static float MIN_TOP_SIZE = 10f;
	
	private Matrix pressMatrix = new Matrix();

	public CorrectImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(this);
		MIN_TOP_SIZE = Utils.dip2px(context,  5f);
	}

	public CorrectImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(this);
		MIN_TOP_SIZE = Utils.dip2px(context,  5f);
	}

	public CorrectImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(this);
		MIN_TOP_SIZE = Utils.dip2px(context,  5f);
	}

	public void showRectImage(Rect imageRect, float zoomfactor, float correctImageHeigh)
	{
		matrix.reset();
		if (imageRect != null)
		{
			float charactHeigh = (imageRect.bottom - imageRect.top) * zoomfactor;
			// 申请平移的 x,y方向的距离
			matrix.postTranslate((-imageRect.left) * zoomfactor, (-imageRect.top) * zoomfactor);
			// The translate above puts the rect's top-left at the origin, so the scale below
			// enlarges the rect without moving that corner.
			float zfactor = 1f;
			// With r = rect height / (view height - 2 * MIN_TOP_SIZE): 0.3 <= r < 0.5 scales by 2,
			// 0.1 < r < 0.3 by 4, r <= 0.1 by 8, r >= 1 by 0.8, and 0.5 <= r < 1 keeps 1.
			if (charactHeigh / (correctImageHeigh - MIN_TOP_SIZE * 2) >= FACTOR_SIZE * 0.6
					&& charactHeigh / (correctImageHeigh - MIN_TOP_SIZE * 2) < FACTOR_SIZE)
			{
				zfactor = 2;
				matrix.postScale(zfactor, zfactor);
			}
			else if (charactHeigh / (correctImageHeigh - MIN_TOP_SIZE * 2) < FACTOR_SIZE * 0.6
					&& charactHeigh / (correctImageHeigh - MIN_TOP_SIZE * 2) > FACTOR_SIZE * 0.2)
			{
				zfactor = 4f;
				matrix.postScale(zfactor, zfactor);
			}
			else if (charactHeigh / (correctImageHeigh - MIN_TOP_SIZE * 2) <= FACTOR_SIZE * 0.2)
			{
				zfactor = 8f;
				matrix.postScale(zfactor, zfactor);
			}
			else if (charactHeigh / (correctImageHeigh - MIN_TOP_SIZE * 2) >= 1f)
			{
				zfactor = 0.8f;
				matrix.postScale(zfactor, zfactor);
			}

			// 垂直居中的上边距
			float space = (correctImageHeigh - charactHeigh * zfactor) / 2;
			// Example: rect height 40, zoomfactor 1, view height 120 and MIN_TOP_SIZE 10 give r =
			// 0.4, scale 2, scaled height 80 and top offset (120 - 80) / 2 = 20; the left offset
			// is always 200.
			matrix.postTranslate(LEFT_SPACE_SIZE, space);
			setImageMatrix(matrix);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				// down事件记录一下当前值
				pressMatrix.reset();
				pressMatrix.set(matrix);
				prev.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// 拖动时平移pressMatrix，matrix保持不变
				pressMatrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
				prev.set(event.getX(), event.getY());
				setImageMatrix(pressMatrix);
				break;
			case MotionEvent.ACTION_UP:
				// 松开后恢复图片的位置
				setImageMatrix(matrix);
				
		}
		// Every event is consumed, so the whole gesture stays with this view.
		return true;
	}

}
