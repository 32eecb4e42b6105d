/*
 * Draws the four corner marks of a focus frame around the point the user taps, on a transparent
 * surface kept above other windows, and wipes them after a delay. surfaceCreated reads the view
 * size through initPoint, then surfaceChanged overwrites the sizes and offsets from the reported
 * surface size. Each tap builds the frame from the current offsets, draws it through drawRect and
 * restarts the timer whose runnable calls clearDraw. orientationChange redraws the frame around
 * the same point with new offsets.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 在点击位置绘制对焦框的四个角，一段时间后自动清除
 */
public class FocusArea extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Half-width and half-height of the frame. Each is a screen side divided by RATIO using
     * integer division, then widened to float.
     */
    private float xOffset = 0, yOffset = 0;
    private Paint mPaint = null;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * 将宽和高各缩小为原来的1/RATIO,确定对焦框在该方向上的半径
     */
    private static final int RATIO = 8;
    /**
     * Last tap position in view coordinates. getX and getY below return these values.
     */
    private float x = 0;
    private float y = 0;
    private float mLeft = 0, mTop = 0, mRight = 0, mBottom = 0;
    /**
     * Null until the first tap. orientationChange redraws the corners but does not rebuild this
     * rectangle.
     */
    private RectF focusRect = null;
    private SurfaceHolder holder = null;
    private Canvas canvas = null;
    /**
     * Created on the constructing thread, so tipRunnable runs on that thread's looper.
     */
    private Handler tipHandler = new Handler();
    private long TIP_TIME = 3000;

    /**
     * This constructor keeps the holder, registers the surface callback and puts the
     * transparent surface on top, so the corners draw over whatever lies beneath.
     */
    public FocusArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
        setZOrderOnTop(true);
    }

    public FocusArea(Context context) {
        this(context, null);
    }

    /**
     * 屏幕方向改变时调用该方法重新确定对焦框的大小
     *
     * @param orientation
     */
    public void orientationChange(int orientation) {
        // Landscape takes the offsets from the stored sizes. Portrait swaps whatever offsets are
        // current. Any other orientation value keeps them as they are.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            xOffset = mScreenWidth / RATIO;
            yOffset = mScreenHeight / RATIO;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            float tmp = 0;
            tmp = xOffset;
            xOffset = yOffset;
            yOffset = tmp;
        }
        // Rebuilds the edges around the last tap point, so the frame stays where the user touched.
        mLeft = x - xOffset;
        mTop = y - yOffset;
        mRight = x + xOffset;
        mBottom = y + yOffset;
        drawRect();
    }

    /**
     * 获取屏幕的宽和高
     */
    private void getScreenSize() {
        mScreenHeight = this.getHeight();
        mScreenWidth = this.getWidth();
        /**
         * 保证宽始终不小于高
         */
        if (mScreenHeight > mScreenWidth) {
            int tmp = 0;
            tmp = mScreenHeight;
            mScreenHeight = mScreenWidth;
            mScreenWidth = tmp;
        }
        xOffset = mScreenWidth / RATIO;
        yOffset = mScreenHeight / RATIO;
    }

    private void initPoint() {
        getScreenSize();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
    }

    /**
     * Any exception from locking or drawing is swallowed, so clearing does nothing when the
     * surface cannot be drawn.
     */
    public void clearDraw() {
        canvas = holder.lockCanvas();
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer-index bits before the compare. Only ACTION_DOWN is handled.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                mLeft = x - xOffset;
                mTop = y - yOffset;
                mRight = x + xOffset;
                mBottom = y + yOffset;
                focusRect = new RectF(mLeft, mTop, mRight, mBottom);
                drawRect();
                // Removing the pending clear first restarts the TIP_TIME countdown. Without it, a
                // second tap within three seconds of the first would be wiped early.
                tipHandler.removeCallbacks(tipRunnable);
                tipHandler.postDelayed(tipRunnable, TIP_TIME);
                break;

        }

        // Returning false leaves the event unconsumed. This view then gets no later events of the
        // gesture, and the touch passes on to other handlers.
        return false;
    }

    private void drawRect() {
        float endX = 0;
        // Each corner arm is a third of yOffset. With yOffset 135, the arms are 45 pixels long.
        endX = yOffset / 3;
        canvas = holder.lockCanvas();
        // Clearing with PorterDuff CLEAR erases the previous frame, because a locked canvas may
        // still hold earlier pixels.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        /**
         * 绘制对焦框四个角的线
         */
        canvas.drawLine(mLeft, mTop, mLeft + endX, mTop, mPaint);//left up 横
        canvas.drawLine(mLeft, mTop, mLeft, mTop + endX, mPaint);// left up 竖
        canvas.drawLine(mLeft, mBottom, mLeft, mBottom - endX, mPaint);//left down 竖
        canvas.drawLine(mLeft, mBottom, mLeft + endX,
                mBottom, mPaint);//left down 横
        canvas.drawLine(mRight, mTop, mRight - endX, mTop, mPaint);//right  up  横线
        canvas.drawLine(mRight, mTop, mRight, mTop + endX, mPaint);// right up 竖
        canvas.drawLine(mRight, mBottom, mRight, mBottom - endX,
                mPaint);//right  down竖线
        canvas.drawLine(mRight, mBottom, mRight - endX,
                mBottom, mPaint);//right  down横线
        holder.unlockCanvasAndPost(canvas);
    }

    private Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            clearDraw();
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Unlike getScreenSize, these values are not swapped. In a 1080x1920 surface, xOffset
        // becomes 135 and yOffset 240.
        mScreenHeight = height;
        mScreenWidth = width;
        xOffset = width / RATIO;
        yOffset = height / RATIO;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initPoint();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public RectF getFocusRect() {
        return focusRect;
    }

    public void setFocusRect(RectF focusRect) {
        this.focusRect = focusRect;
    }

    public float getxOffset() {
        return xOffset;
    }

    public float getyOffset() {
        return yOffset;
    }

    /**
     * Returns the stored tap x, not the view's own left position. getY does the same for y.
     */
    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    public int getmScreenWidth() {
        return mScreenWidth;
    }

    public int getmScreenHeight() {
        return mScreenHeight;
    }
}
