/*
 * Draws an indeterminate spinner as one arc that turns and grows and shrinks. Its colour comes
 * from the background set on the view when it is built, after which the background is cleared.
 * Each onDraw draws one frame and, while the view is shown, moves to the next and asks for another
 * draw 16 ms later. This keeps the animation going without a separate animator.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 不确定进度的圆形进度条：一段圆弧一边旋转一边伸缩。圆弧取布局中背景的颜色，视图本身背景透明
 */
public class ProgressBarCircularIndeterminate extends View {

	/**
	 * One full turn of the arc takes this many frames.
	 */
	private static final int FRAMES_PER_TURN = 60;

	private Paint mArcPaint;
	private RectF mOval = new RectF();
	/**
	 * Animation frame, 0 to 119; it sets both the arc's start angle and its sweep.
	 */
	private int mFrame;

	public ProgressBarCircularIndeterminate(Context context) {
		super(context);
		init(context);
	}

	public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int color = Color.parseColor("#2A8BE8");
		// This must run before the background is cleared; a background set in XML is already
		// applied by the super constructor at this point.
		Drawable background = getBackground();
		if (background instanceof ColorDrawable) {
			color = ((ColorDrawable) background).getColor();
		}
		setBackgroundColor(Color.TRANSPARENT);
		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		mArcPaint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mArcPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		// The oval is inset by half the stroke width so the stroke is not clipped at the view's
		// edges.
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		// Example: frame 15 gives a start of 90 degrees.
		float start = 360f * mFrame / FRAMES_PER_TURN;
		// The sweep grows from 20 to 280 degrees and back over two turns.
		int phase = mFrame % (FRAMES_PER_TURN * 2);
		// Example: phase 30 gives t = 0.5 and a sweep of 150 degrees, and phase 90 gives 2 - 1.5 =
		// 0.5 on the way back.
		float t = phase < FRAMES_PER_TURN ? (float) phase / FRAMES_PER_TURN : 2f - (float) phase / FRAMES_PER_TURN;
		canvas.drawArc(mOval, start, 20 + 260 * t, false, mArcPaint);
		// Keeps turning only while the bar can be seen.
		if (isShown()) {
			// Frame 119 starts at 714 degrees, and frame 0 starts at 0, which is the same as 720,
			// so the turn carries on smoothly across the wrap.
			mFrame = (mFrame + 1) % (FRAMES_PER_TURN * 2);
			postInvalidateDelayed(16);
		}
	}
}
