package com.cx.cropper.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Where a bitmap shown with scale type centerInside lies inside its view.
 */
public class ImageViewUtil {

    /**
     * The rect the bitmap occupies in the view, in the view's coordinates.
     */
    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view) {
        return getBitmapRectCenterInside(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
    }

    /**
     * A bitmap that fits keeps its size; a larger one is scaled down, keeping its aspect ratio,
     * until it fits. Either way it is centred. Example: 2000x1000 in a 1000x1000 view gives
     * (0, 250, 1000, 750).
     */
    public static Rect getBitmapRectCenterInside(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        double scale = 1.0;
        if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
            scale = Math.min((double) viewWidth / bitmapWidth, (double) viewHeight / bitmapHeight);
        }
        int width = (int) Math.round(bitmapWidth * scale);
        int height = (int) Math.round(bitmapHeight * scale);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
