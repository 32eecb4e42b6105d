package com.fenvatia.aipim.d.views.switch_btn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a rounded track, green when checked, with a white thumb at the checked side. A
 * tap toggles it and, like any CompoundButton, tells the OnCheckedChangeListener.
 * setChecked(checked, false) changes the state without telling the listener, for showing a
 * state loaded from elsewhere.
 */
public class SwitchButton extends CompoundButton {

	private OnCheckedChangeListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * notify false leaves the listener out of this change.
	 */
	public void setChecked(boolean checked, boolean notify) {
		if (notify) {
			setChecked(checked);
			return;
		}
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(mListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float radius = height / 2;
		mRect.set(0, 0, getWidth(), height);
		mPaint.setColor(isChecked() ? 0xFF4EBB7F : 0xFFDADBDA);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(isEnabled() ? 0xFFFFFFFF : 0xFFF0F0F0);
		float thumbX = isChecked() ? getWidth() - radius : radius;
		canvas.drawCircle(thumbX, radius, radius - 2, mPaint);
	}
}
