/*
 * Animates a scanning bar that moves down through a rectangle set by setRect. Each onDraw moves
 * the bar and schedules the next redraw of just the rectangle's area after ANIMATION_DELAY ms, so
 * the animation loops as long as the view keeps being drawn.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 中间来回移动的线，就是动画效果，如果嫌卡的话，就调下面的speen值
 *
 */
public class LineView extends View {

    /**
     * 中间移动线的移动速度
     */
    private static final int SPEEN_DISTANCE = 5;
    /**
     * 中间横线的高度，最好是双数
     */
    private static final int MIDDLE_LINE_WIDTH = 5;
    /**
     * 中间横线的绘制高度
     */
    private static final int MIDDLE_LINE_PADDING = 5;
    /**
     * 中间那条线当前所在的位置
     */
    private int slideTop;
    /**
     * 中间那条线滑动的最底部
     */
    private int slideBottom;
    private Rect frame;
    private Paint paint;
    private Paint paint1;
    private boolean isFirst;
    private boolean isOneScan = true;
    public static final String LINE_COLOR = "#3e9bd9";
    public static final String BACKGOUND_COLOR = "#B0000000";

    /**
     * 屏幕刷新的时间间隔，ms为单位
     */
    private static final long ANIMATION_DELAY = 10L;
    public LineView(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(Color.parseColor(LINE_COLOR));
        paint1 = new Paint();
        paint1.setColor(Color.parseColor(BACKGOUND_COLOR));
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.parseColor(LINE_COLOR));
        paint1 = new Paint();
        paint1.setColor(Color.parseColor(BACKGOUND_COLOR));
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Until setRect supplies a rectangle, nothing is drawn and no redraw is scheduled.
        if (frame != null) {
            // The start position is taken only on the first draw that has a frame.
            if (!isFirst) {
                isFirst = true;
                slideTop = frame.top;
                slideBottom = frame.bottom;
            }

            // The bar moves 5 pixels per frame. A frame from 100 to 400 takes 60 frames to wrap
            // back to the top.
            slideTop += SPEEN_DISTANCE;
            if (slideTop >= frame.bottom) {
                slideTop = frame.top;
                // After the first full sweep, the cover below the bar is no longer drawn.
                isOneScan = false;
            }

            if (isOneScan) {
                //绘制矩形覆盖尚未扫过的下部分框范围
                canvas.drawRect(frame.left, slideTop, frame.right,
                        frame.bottom, paint1);
            }

            // The bar is a band MIDDLE_LINE_PADDING pixels high that ends at slideTop.
            canvas.drawRect(frame.left, slideTop - MIDDLE_LINE_PADDING,
                    frame.right, slideTop, paint);

            // 只刷新扫描框的内容，其他地方不刷新
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
                    frame.right, frame.bottom);

        }
    }

    /**
     * Only stores the rectangle. The sweep begins the next time the view is drawn.
     */
    public void setRect(Rect rect) {
        frame = rect;

    }
}
