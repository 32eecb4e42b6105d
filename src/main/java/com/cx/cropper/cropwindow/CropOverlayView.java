package com.cx.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cx.cropper.cropwindow.edge.Edge;

/**
 * Draws a four-corner crop area over the image shown by CropImageView and lets the user drag its
 * corners. Corners are eight floats in view coordinates: top-left, top-right, bottom-left and
 * bottom-right, each as x,y. They stay inside the image rect given by setBitmapRect.
 */
public class CropOverlayView extends View {

    /**
     * Set when the user drags a corner; CropImageView.rotateImage reads and clears it.
     */
    public static boolean isMove = false;

    private static final int GUIDELINES_OFF = 0;
    private static final int GUIDELINES_ON_TOUCH = 1;
    private static final int GUIDELINES_ON = 2;

    private Paint mBorderPaint;
    private Paint mCornerPaint;
    private Paint mGuidelinePaint;
    private Paint mSurroundingAreaPaint;

    private Rect mBitmapRect = new Rect();
    private float[] mCropRect = new float[8];
    /**
     * The last corners that were not set by changeFullImage, so the toggle can go back to them.
     */
    private float[] savedCorners = new float[8];

    /**
     * Index of the dragged corner (0 to 3), or -1.
     */
    private int mPressedCorner = -1;
    private float mTouchRadius;
    private float mCornerRadius;

    private int mGuidelines = GUIDELINES_ON_TOUCH;
    private boolean mFixAspectRatio = false;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;

    private FullImageListen fullImageListen;

    /**
     * Told after each drag whether the corners now cover the whole image.
     */
    public interface FullImageListen {
        void isFullImage(boolean isFullImage);
    }

    public CropOverlayView(Context context) {
        super(context);
        init(context);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mCornerRadius = 8 * density;

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mBorderPaint.setColor(Color.parseColor("#2A8BE8"));

        mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCornerPaint.setStyle(Paint.Style.FILL);
        mCornerPaint.setColor(Color.parseColor("#2A8BE8"));

        mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGuidelinePaint.setStyle(Paint.Style.STROKE);
        mGuidelinePaint.setStrokeWidth(1);
        mGuidelinePaint.setColor(Color.parseColor("#AAFFFFFF"));

        mSurroundingAreaPaint = new Paint();
        mSurroundingAreaPaint.setStyle(Paint.Style.FILL);
        mSurroundingAreaPaint.setColor(Color.parseColor("#B0000000"));
    }

    public void setFullImageListen(FullImageListen fullImageListen) {
        this.fullImageListen = fullImageListen;
    }

    /**
     * The rect the image occupies in this view; corners are kept inside it.
     */
    public void setBitmapRect(Rect bitmapRect) {
        mBitmapRect = new Rect(bitmapRect);
    }

    /**
     * Sets the corners (copied) and remembers them for changeRectImage.
     */
    public void setmCropRect(float[] cropRect) {
        System.arraycopy(cropRect, 0, mCropRect, 0, 8);
        System.arraycopy(cropRect, 0, savedCorners, 0, 8);
        updateEdges();
        invalidate();
    }

    public float[] getmCropRect() {
        return mCropRect.clone();
    }

    public float[] getSavedCorners() {
        return savedCorners.clone();
    }

    /**
     * Moves the corners to the corners of the whole image. The corners held before stay
     * available through getSavedCorners.
     */
    public void changeFullImage() {
        setCorners(fitAspectRatio(mBitmapRect));
        invalidate();
    }

    /**
     * Moves the corners to the given ones, e.g. those from getSavedCorners.
     */
    public void changeRectImage(float[] rect) {
        System.arraycopy(rect, 0, mCropRect, 0, 8);
        updateEdges();
        invalidate();
    }

    /**
     * Sets the corners to the corners of rect, given in view coordinates. The degrees are those
     * of the image now shown; an axis-aligned rect keeps its corner order at any rotation.
     */
    public void changeRect(Rect rect, int degrees) {
        setCorners(fitAspectRatio(rect));
        System.arraycopy(mCropRect, 0, savedCorners, 0, 8);
        invalidate();
    }

    /**
     * Used after the image is rotated: the rect, in view coordinates, becomes the crop area.
     */
    public void setRotatedCropRect(Rect rect, int degrees) {
        changeRect(rect, degrees);
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
    }

    /**
     * 0 never shows the thirds lines, 1 shows them while a corner is dragged, 2 always.
     */
    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setAspectRatioX(int aspectRatioX) {
        mAspectRatioX = aspectRatioX;
    }

    public void setAspectRatioY(int aspectRatioY) {
        mAspectRatioY = aspectRatioY;
    }

    /**
     * With a fixed aspect ratio, shrinks the rect around its centre to that ratio; otherwise
     * returns it unchanged.
     */
    private Rect fitAspectRatio(Rect rect) {
        if (!mFixAspectRatio || mAspectRatioX <= 0 || mAspectRatioY <= 0) {
            return rect;
        }
        int width = rect.width();
        int height = rect.height();
        if (width * mAspectRatioY > height * mAspectRatioX) {
            width = height * mAspectRatioX / mAspectRatioY;
        } else {
            height = width * mAspectRatioY / mAspectRatioX;
        }
        int left = rect.centerX() - width / 2;
        int top = rect.centerY() - height / 2;
        return new Rect(left, top, left + width, top + height);
    }

    private void setCorners(Rect rect) {
        mCropRect[0] = rect.left;
        mCropRect[1] = rect.top;
        mCropRect[2] = rect.right;
        mCropRect[3] = rect.top;
        mCropRect[4] = rect.left;
        mCropRect[5] = rect.bottom;
        mCropRect[6] = rect.right;
        mCropRect[7] = rect.bottom;
        updateEdges();
    }

    /**
     * Keeps the Edge values at the bounding box of the corners.
     */
    private void updateEdges() {
        Edge.LEFT.setCoordinate(Math.min(Math.min(mCropRect[0], mCropRect[2]), Math.min(mCropRect[4], mCropRect[6])));
        Edge.TOP.setCoordinate(Math.min(Math.min(mCropRect[1], mCropRect[3]), Math.min(mCropRect[5], mCropRect[7])));
        Edge.RIGHT.setCoordinate(Math.max(Math.max(mCropRect[0], mCropRect[2]), Math.max(mCropRect[4], mCropRect[6])));
        Edge.BOTTOM.setCoordinate(Math.max(Math.max(mCropRect[1], mCropRect[3]), Math.max(mCropRect[5], mCropRect[7])));
    }

    private boolean isFullImage() {
        return mCropRect[0] == mBitmapRect.left && mCropRect[1] == mBitmapRect.top
                && mCropRect[2] == mBitmapRect.right && mCropRect[3] == mBitmapRect.top
                && mCropRect[4] == mBitmapRect.left && mCropRect[5] == mBitmapRect.bottom
                && mCropRect[6] == mBitmapRect.right && mCropRect[7] == mBitmapRect.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmapRect.isEmpty()) {
            return;
        }
        // Outline in drawing order: top-left, top-right, bottom-right, bottom-left.
        Path quad = new Path();
        quad.moveTo(mCropRect[0], mCropRect[1]);
        quad.lineTo(mCropRect[2], mCropRect[3]);
        quad.lineTo(mCropRect[6], mCropRect[7]);
        quad.lineTo(mCropRect[4], mCropRect[5]);
        quad.close();

        // Darkens the image outside the crop area.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(mBitmapRect.left, mBitmapRect.top, mBitmapRect.right, mBitmapRect.bottom, Path.Direction.CW);
        outside.addPath(quad);
        canvas.drawPath(outside, mSurroundingAreaPaint);

        if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && mPressedCorner != -1)) {
            for (int i = 1; i < 3; i++) {
                float t = i / 3f;
                // Lines between matching points on opposite sides.
                canvas.drawLine(lerp(mCropRect[0], mCropRect[2], t), lerp(mCropRect[1], mCropRect[3], t),
                        lerp(mCropRect[4], mCropRect[6], t), lerp(mCropRect[5], mCropRect[7], t), mGuidelinePaint);
                canvas.drawLine(lerp(mCropRect[0], mCropRect[4], t), lerp(mCropRect[1], mCropRect[5], t),
                        lerp(mCropRect[2], mCropRect[6], t), lerp(mCropRect[3], mCropRect[7], t), mGuidelinePaint);
            }
        }

        canvas.drawPath(quad, mBorderPaint);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(mCropRect[i * 2], mCropRect[i * 2 + 1], mCornerRadius, mCornerPaint);
        }
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mBitmapRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedCorner = getPressedCorner(x, y);
                if (mPressedCorner == -1) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedCorner == -1) {
                    return false;
                }
                mCropRect[mPressedCorner * 2] = Math.max(mBitmapRect.left, Math.min(mBitmapRect.right, x));
                mCropRect[mPressedCorner * 2 + 1] = Math.max(mBitmapRect.top, Math.min(mBitmapRect.bottom, y));
                isMove = true;
                updateEdges();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedCorner == -1) {
                    return false;
                }
                mPressedCorner = -1;
                boolean full = isFullImage();
                if (!full) {
                    System.arraycopy(mCropRect, 0, savedCorners, 0, 8);
                }
                if (fullImageListen != null) {
                    fullImageListen.isFullImage(full);
                }
                invalidate();
                return true;
        }
        return false;
    }

    /**
     * The corner nearest to (x, y) within the touch radius, or -1.
     */
    private int getPressedCorner(float x, float y) {
        int corner = -1;
        float best = mTouchRadius * mTouchRadius;
        for (int i = 0; i < 4; i++) {
            float dx = x - mCropRect[i * 2];
            float dy = y - mCropRect[i * 2 + 1];
            float d = dx * dx + dy * dy;
            if (d <= best) {
                best = d;
                corner = i;
            }
        }
        return corner;
    }
}
