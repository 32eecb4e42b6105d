/*
 * Draws a progress ring sized to the smaller side of the view: a grey full circle with, during a
 * sync, a blue arc and the percentage in the middle. The setters store the progress and the sync
 * flag and then ask for a redraw; onDraw reads both fields on each pass. The setters use
 * postInvalidate, so progress can be reported from a worker thread.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 同步进度圆环：灰色底环上按百分比画蓝色进度，同步中在中间显示百分数
 */
public class TasksCompletedView extends View {

	/**
	 * The progress scale: the arc sweeps 360 degrees at this value.
	 */
	private static final int MAX_PROGRESS = 100;

	private Paint mRingPaint;
	private Paint mProgressPaint;
	private Paint mTextPaint;
	/**
	 * Shared by both ring paints and used to inset the oval, so the ring and the arc line up.
	 */
	private float mStrokeWidth;
	private RectF mOval = new RectF();

	/**
	 * Held between 0 and 100 by setProgress.
	 */
	private int mProgress;
	/**
	 * false by default, so a new view shows only the grey ring.
	 */
	private boolean isStartSync;

	public TasksCompletedView(Context context) {
		super(context);
		init(context);
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mStrokeWidth = 10 * density;
		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mRingPaint.setColor(Color.parseColor("#E0E0E0"));
		mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setColor(Color.parseColor("#2A8BE8"));
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.parseColor("#2A8BE8"));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(32 * density);
	}

	/**
	 * Percentage from 0 to 100; values outside are clamped. May be called from any thread.
	 */
	public void setProgress(int progress) {
		// Example: 150 is stored as 100, and -5 as 0.
		mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
		postInvalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * true while a sync runs: the percentage is shown. false shows the empty ring only.
	 */
	public void setStartSyncFlag(boolean isStartSync) {
		this.isStartSync = isStartSync;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float half = mStrokeWidth / 2;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		// Insetting by half the stroke keeps the ring inside the view's bounds.
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		if (isStartSync) {
			// Starts at twelve o'clock and runs clockwise.
			canvas.drawArc(mOval, -90, 360f * mProgress / MAX_PROGRESS, false, mProgressPaint);
			// ascent is negative and descent positive, so subtracting their mean puts the middle
			// of the glyphs on the vertical centre.
			float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
			canvas.drawText(mProgress + "%", getWidth() / 2f, baseline, mTextPaint);
		}
	}
}
