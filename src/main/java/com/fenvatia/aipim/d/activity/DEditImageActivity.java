/*
 * Opens an image file and shows it in a CropImageView with a four-corner crop outline taken from
 * the intent, then returns the adjusted outline to the caller. Large images are decoded at reduced
 * size. The image is rotated by the given angle, and the incoming corners are scaled down and
 * remapped to match. When the user finishes, getmCropRect scales the outline back up and puts its
 * corners in a fixed order. The result is sent back as an int[8] "cropRect" extra with result code
 * 1. A toggle button and the overlay's isFullImage callback together keep isFullRect and its icon
 * in step.
 */
package com.fenvatia.aipim.d.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cx.cropper.CropImageView;
import com.cx.cropper.cropwindow.CropOverlayView;
import com.umeng.analytics.MobclickAgent;
import com.fenvatia.entcc.R;

public class DEditImageActivity extends Activity implements CropOverlayView.FullImageListen{

	private LinearLayout backBtn;
	private CropImageView editview;
	private LinearLayout finishBtn;
	private ImageView changeRectImage;
	private Bitmap originalBitmap;
	private String imagePath;
	/**
	 * Eight ints holding four (x, y) corners in full-size pixels; initData divides them in place
	 * by SAMPLE_SIZE.
	 */
	private int[] rect;
	private LinearLayout changeRectImageBtn;
	private int imageDegrees;
	public final static int IMAGE_SIZE_MAX = 8000000;
	public final static int IMAGE_SIZE_MIN = 2000000;
	private final String mPageName = "DEditImageActivity";
	/**
	 * Decode downsampling factor; getmCropRect multiplies by the same value so the result is in
	 * full-size pixels again.
	 */
	private int SAMPLE_SIZE = 1;

	/**
	 * True while the view shows the full-image selection; the toggle flips it, and isFullImage
	 * resets it when the overlay reports a non-full selection.
	 */
	private boolean isFullRect = false;
	
	private int[] tempRect = new int[8];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_edit_image_activity);
		initView();
		initData();
	}

	private void initView() {
		backBtn = (LinearLayout)findViewById(R.id.d_edit_image_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (originalBitmap != null) {
					// The bitmap is recycled before finishing, which frees its pixel memory right
					// away.
					originalBitmap.recycle();
					originalBitmap = null;
				}
				DEditImageActivity.this.finish();
			}
		});
		finishBtn = (LinearLayout)findViewById(R.id.d_finish_btn);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				float[] cropRect = getmCropRect();
				int[] re = new int[8];
				// The float corners are truncated toward zero, so 120.9 is returned as 120.
				re[0] = (int) cropRect[0];
				re[1] = (int) cropRect[1];
				re[2] = (int) cropRect[2];
				re[3] = (int) cropRect[3];
				re[4] = (int) cropRect[4];
				re[5] = (int) cropRect[5];
				re[6] = (int) cropRect[6];
				re[7] = (int) cropRect[7];

				Intent intent = new Intent();
				intent.putExtra("cropRect", re);
				setResult(1, intent);
				if (originalBitmap != null) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
				DEditImageActivity.this.finish();
			}
		});
		changeRectImageBtn = (LinearLayout) findViewById(R.id.d_change_rect_image_btn);
		changeRectImage = (ImageView) findViewById(R.id.d_change_rect_image);
		changeRectImageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFullRect) {
					isFullRect = false;
					changeRectImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_full_image));
					editview.changeRectImage(editview.getNewImageRect());
				} else {
					isFullRect = true;
					changeRectImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_rect_image));
					editview.changeFullImage();
				}
			}
		}); 
		editview = (CropImageView)findViewById(R.id.d_edit_image);
		editview.setFullImageListen(this);
	}

	private void initData() {
		if (getIntent() != null) {
			imagePath = getIntent().getStringExtra("imagePath");
			rect = getIntent().getIntArrayExtra("rect");
			imageDegrees = getIntent().getIntExtra("imageDegrees", 0);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the width and height so the sample size can be chosen
			// before any pixels are decoded.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opts);
			SAMPLE_SIZE = 1;
			// Pixel-count bands: 4000x3000 = 12,000,000 is over the max and uses 4; 2000x1500 =
			// 3,000,000 falls in the middle band and uses 2; anything under 2,000,000 keeps 1.
			if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) {	
				SAMPLE_SIZE = 4;
			} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN
					&& opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) {
				SAMPLE_SIZE = 2;
			}
			opts.inSampleSize = SAMPLE_SIZE;
			opts.inJustDecodeBounds = false;
			originalBitmap = BitmapFactory.decodeFile(imagePath, opts);
			// Integer division drops the remainder: with SAMPLE_SIZE 2, the value 1001 becomes
			// 500.
			rect[0] = rect[0]/SAMPLE_SIZE;
			rect[1] = rect[1]/SAMPLE_SIZE;
			rect[2] = rect[2]/SAMPLE_SIZE;
			rect[3] = rect[3]/SAMPLE_SIZE;
			rect[4] = rect[4]/SAMPLE_SIZE;
			rect[5] = rect[5]/SAMPLE_SIZE;
			rect[6] = rect[6]/SAMPLE_SIZE;
			rect[7] = rect[7]/SAMPLE_SIZE;
			if (imageDegrees != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(imageDegrees);
				originalBitmap = Bitmap.createBitmap(originalBitmap, 0 ,0, originalBitmap.getWidth(), originalBitmap.getHeight() , matrix, true);
			} 
			// Java's % keeps the sign, so -450 becomes -90, and the switch then maps that to the
			// equivalent positive angle 270; 450 becomes 90.
			imageDegrees %= 360;
			switch (imageDegrees) {

			case -270:
				imageDegrees = 90;
				break;

			case -180:
				imageDegrees = 180;
				break;

			case -90:
				imageDegrees = 270;
				break;

			case 0:
				imageDegrees = 0;
				break;
			}

			int[] rotateRect = new int[8];
			switch (imageDegrees) {
			case 0:
				rotateRect[0] = rect[0];
				rotateRect[1] = rect[1];
				rotateRect[2] = rect[2];
				rotateRect[3] = rect[3];

				rotateRect[4] = rect[4];
				rotateRect[5] = rect[5];
				rotateRect[6] = rect[6];
				rotateRect[7] = rect[7];


				break;
			case 90:

				// The bitmap has already been rotated, so its width here equals the source height.
				// Each corner (x, y) maps to (width - y, x), and the corner slots shift so that
				// new corner 0 comes from old corner 2. In a source 100 high, (10, 20) becomes
				// (80, 10).
				rotateRect[0] = originalBitmap.getWidth()-rect[5];
				rotateRect[1] = rect[4];
				rotateRect[2] = originalBitmap.getWidth()-rect[1];
				rotateRect[3] = rect[0];

				rotateRect[4] = originalBitmap.getWidth()-rect[7];
				rotateRect[5] = rect[6];
				rotateRect[6] = originalBitmap.getWidth()-rect[3];
				rotateRect[7] = rect[2];
				break;
			case 180:
				// A half turn maps (x, y) to (width - x, height - y) and reverses the corner
				// order, so new corner 0 comes from old corner 3.
				rotateRect[0] = originalBitmap.getWidth()-rect[6];
				rotateRect[1] = originalBitmap.getHeight()-rect[7];
				rotateRect[2] = originalBitmap.getWidth()-rect[4];
				rotateRect[3] = originalBitmap.getHeight()-rect[5];

				rotateRect[4] = originalBitmap.getWidth()-rect[2];
				rotateRect[5] = originalBitmap.getHeight()-rect[3];
				rotateRect[6] = originalBitmap.getWidth()-rect[0];
				rotateRect[7] = originalBitmap.getHeight()-rect[1];
				break;
			case 270:
				// Each corner (x, y) maps to (y, height - x), where height is the rotated bitmap's
				// height, and new corner 0 comes from old corner 1.
				rotateRect[0] = rect[3];
				rotateRect[1] = originalBitmap.getHeight()-rect[2];
				rotateRect[2] = rect[7];
				rotateRect[3] = originalBitmap.getHeight()-rect[6];

				rotateRect[4] = rect[1];
				rotateRect[5] = originalBitmap.getHeight()-rect[0];
				rotateRect[6] = rect[5];
				rotateRect[7] = originalBitmap.getHeight()-rect[4];
				break;
			}
			editview.setImageBitmap(originalBitmap, rotateRect);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls are paired with onResume and onPause under the same page name.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	/**
	 * Corners are ordered by y only: the two smallest-y points fill slots 0 and 2, and the two
	 * largest-y points fill slots 4 and 6. Each pair is ordered by x, with ties putting the
	 * second-found point first. For (10,5), (90,8), (12,70), (95,60): the top pair gives (10,5)
	 * then (90,8), and the bottom pair gives (12,70) then (95,60).
	 */
	public float[] getmCropRect() {
		float[] cropRect = editview.getCropImageRect();
		float[] newRect = new float[8];
		cropRect[0] = cropRect[0]*SAMPLE_SIZE;
		cropRect[1] = cropRect[1]*SAMPLE_SIZE;
		cropRect[2] = cropRect[2]*SAMPLE_SIZE;
		cropRect[3] = cropRect[3]*SAMPLE_SIZE;
		cropRect[4] = cropRect[4]*SAMPLE_SIZE;
		cropRect[5] = cropRect[5]*SAMPLE_SIZE;
		cropRect[6] = cropRect[6]*SAMPLE_SIZE;
		cropRect[7] = cropRect[7]*SAMPLE_SIZE;
		Point p1 = new Point(cropRect[0], cropRect[1]);
		Point p2 = new Point(cropRect[2], cropRect[3]);
		Point p3 = new Point(cropRect[4], cropRect[5]);
		Point p4 = new Point(cropRect[6], cropRect[7]);

		Point minR = min(p1, p2, p3, p4);
		// The extreme point is found by matching coordinates, so when two points are equal the
		// earlier branch wins. The remaining three points are then searched for the other point of
		// the pair.
		if (p1.x == minR.x && p1.y == minR.y) {
			Point minP = min(p2, p3, p4);
			if (minR.x >= minP.x ) {
				newRect[0] = minP.x;
				newRect[1] = minP.y;
				newRect[2] = minR.x;
				newRect[3] = minR.y;
			} else {
				newRect[0] = minR.x;
				newRect[1] = minR.y;
				newRect[2] = minP.x;
				newRect[3] = minP.y;
			}
		} else if (p2.x == minR.x && p2.y == minR.y) {
			Point minP = min(p1, p3, p4);
			if (minR.x >= minP.x ) {
				newRect[0] = minP.x;
				newRect[1] = minP.y;
				newRect[2] = minR.x;
				newRect[3] = minR.y;
			} else {
				newRect[0] = minR.x;
				newRect[1] = minR.y;
				newRect[2] = minP.x;
				newRect[3] = minP.y;
			}
		} else if (p3.x == minR.x && p3.y == minR.y) {
			Point minP = min(p1, p2, p4);
			if (minR.x >= minP.x ) {
				newRect[0] = minP.x;
				newRect[1] = minP.y;
				newRect[2] = minR.x;
				newRect[3] = minR.y;
			} else {
				newRect[0] = minR.x;
				newRect[1] = minR.y;
				newRect[2] = minP.x;
				newRect[3] = minP.y;
			}
		} else {
			Point minP = min(p1, p2, p3);
			if (minR.x >= minP.x ) {
				newRect[0] = minP.x;
				newRect[1] = minP.y;
				newRect[2] = minR.x;
				newRect[3] = minR.y;
			} else {
				newRect[0] = minR.x;
				newRect[1] = minR.y;
				newRect[2] = minP.x;
				newRect[3] = minP.y;
			}
		}

		Point maxR = max(p1, p2, p3, p4);
		if (p1.x == maxR.x && p1.y == maxR.y) {
			Point maxP = max(p2, p3, p4);
			if (maxR.x >= maxP.x ) {
				newRect[6] = maxR.x;
				newRect[7] = maxR.y;
				newRect[4] = maxP.x;
				newRect[5] = maxP.y;
			} else {
				newRect[6] = maxP.x;
				newRect[7] = maxP.y;
				newRect[4] = maxR.x;
				newRect[5] = maxR.y;
			}
		} else if (p2.x == maxR.x && p2.y == maxR.y) {
			Point maxP = max(p1, p3, p4);
			if (maxR.x >= maxP.x ) {
				newRect[6] = maxR.x;
				newRect[7] = maxR.y;
				newRect[4] = maxP.x;
				newRect[5] = maxP.y;
			} else {
				newRect[6] = maxP.x;
				newRect[7] = maxP.y;
				newRect[4] = maxR.x;
				newRect[5] = maxR.y;
			}
		} else if (p3.x == maxR.x && p3.y == maxR.y) {
			Point maxP = max(p1, p2, p4);
			if (maxR.x >= maxP.x ) {
				newRect[6] = maxR.x;
				newRect[7] = maxR.y;
				newRect[4] = maxP.x;
				newRect[5] = maxP.y;
			} else {
				newRect[6] = maxP.x;
				newRect[7] = maxP.y;
				newRect[4] = maxR.x;
				newRect[5] = maxR.y;
			}
		} else {
			Point maxP = max(p1, p2, p3);
			if (maxR.x >= maxP.x ) {
				newRect[6] = maxR.x;
				newRect[7] = maxR.y;
				newRect[4] = maxP.x;
				newRect[5] = maxP.y;
			} else {
				newRect[6] = maxP.x;
				newRect[7] = maxP.y;
				newRect[4] = maxR.x;
				newRect[5] = maxR.y;
			}
		}

		return newRect;
	}

	private class Point {
		float x;
		float y;
		public Point() {

		}
		public Point(float x, float y) {
			super();
			this.x = x;
			this.y = y;
		}
		public float getX() {
			return x;
		}
		public void setX(float x) {
			this.x = x;
		}
		public float getY() {
			return y;
		}
		public void setY(float y) {
			this.y = y;
		}

	}

	/**
	 * Compares y only, and on ties keeps the earlier argument; min below works the same way in the
	 * opposite direction.
	 */
	private Point max(Point a, Point b, Point c, Point d) {
		Point x = a.y >= b.y ?  a : b;
		Point y = c.y >= d.y ?  c : d;
		return x.y >= y.y ? x : y;
	}



	private Point max(Point a, Point b, Point c) {
		Point x = a.y >= b.y ?  a : b;
		return c.y >= x.y ? c : x;
	}


	private Point min(Point a, Point b, Point c, Point d) {
		Point x = a.y <= b.y ?  a : b;
		Point y = c.y <= d.y ?  c : d;
		return x.y <= y.y ? x : y;
	}


	private Point min(Point a, Point b, Point c) {
		Point x = a.y <= b.y ?  a : b;
		return c.y <= x.y ? c : x;
	}

	@Override
	public void isFullImage(boolean isFullImage) {
		if (!isFullImage) {
			isFullRect = false;
			changeRectImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_full_image));
		}
	}
}
