/*
 * Draws the d_main_top image in the top-left corner of a white view. The bitmap is decoded once in
 * the constructor and its pixel size is cached. onDraw fills the view white, draws a rounded
 * rectangle of that size with the shadowed SRC_IN paint, then draws the bitmap at its natural size
 * without scaling.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.fenvatia.entcc.R;

/**
 * @Description 顶部图片
 */
public class MyImageView extends View {
	Bitmap bmp = null;
	Paint paint = new Paint();
	/**
	 * Cached from the decoded bitmap so that onDraw does not query it on every frame.
	 */
	int PicWidth ,PicHegiht;

	public MyImageView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setShadowLayer(1, 0, 2, Color.GRAY);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.d_main_top);
		PicWidth = bmp.getWidth();
		PicHegiht = bmp.getHeight();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		 canvas.drawColor(Color.WHITE);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);// 保存图层
		Rect rect = new Rect(0, 0, PicWidth, PicHegiht);
		RectF rectF = new RectF(rect);
		// Radii of 1 px make the corners almost square; the SRC_IN mode and shadow apply only to
		// this rectangle.
		canvas.drawRoundRect(rectF, 1, 1, paint);
		// A null paint draws the bitmap normally over the rectangle, without the xfermode.
		canvas.drawBitmap(bmp, 0, 0, null);
		canvas.restore();// 恢复图层
	}
	
}
