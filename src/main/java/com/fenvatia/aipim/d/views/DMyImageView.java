/*
 * Displays a bitmap loaded from a file and, while clippingFlag is set, overlays an adjustable crop
 * box with shaded surroundings and eight handles. Dragging beyond an edge moves that edge, and
 * dragging inside moves the whole box. Each finished drag appends a copy of the box to rects, and
 * index marks the current entry; both are exposed through getters and setters. The second load
 * variant paints translucent boxes over OCR characters matching a search word, and setColorMatrix
 * renders a colour-filtered copy. release recycles both bitmaps.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fenvatia.aipim.m.other.CharacterInfo;
import com.fenvatia.entcc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DMyImageView extends ImageView {
	private Context mContext = null;
	private Paint mPaint = null;
	public Boolean clippingFlag = false;
	public Boolean chromaFlag = false;
	private Bitmap circle;
	private Bitmap bitmap;
	private Bitmap chromaBitmap;
	/**
	 * Crop box in view coordinates; null until the first onDraw after load creates it.
	 */
	private Rect scanRect;
	/**
	 * Bitmap pixels per view pixel, set when the box is created.
	 */
	private float mRatioX;
	private float mRatioY;
	private ArrayList<Rect> rects = new ArrayList<Rect>();
	/**
	 * Position in rects of the current box; entries after it are dropped by the next finished
	 * drag.
	 */
	private int index = 0;
	/**
	 * True while no drag is under way; rect_touch_start clears it and ACTION_UP sets it again.
	 */
	private boolean mPressed = true;
	private float tmp_x = 0;
	private float tmp_y = 0;
	/**
	 * Margin unit in pixels, recomputed from the view height on each press.
	 */
	private int length = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Decoded size divided by original size, used to map OCR rects onto a possibly downsampled
	 * bitmap.
	 */
	private float matWidth = 1f, matHeight = 1f;

	public DMyImageView(Context context) {
		super(context);
		mContext = context;
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.d_circle);
		circle = bd.getBitmap();
		mPaint = new Paint();

	}

	public DMyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.d_circle);
		circle = bd.getBitmap();
		mPaint = new Paint();

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (clippingFlag && bitmap != null) {
			if (scanRect == null) {
				// First draw after a load: the box covers the middle half of the view, e.g. an 800
				// x 1200 view gives (200, 300, 600, 900), and this box is appended to rects.
				scanRect = new Rect(getRight() / 4, getBottom() / 4, (getRight() / 4) * 3, (getBottom() / 4) * 3);
				mRatioX = (float) (bitmap.getWidth()) / getRight();
				mRatioY = (float) (bitmap.getHeight()) / getBottom();
				Rect tempRect = new Rect(scanRect);
				rects.add(tempRect);
			}
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mContext.getResources().getColor(R.color.add_dialog_text_color_blue));
			canvas.drawRect(scanRect, mPaint);
			mPaint.setColor(getResources().getColor(R.color.shade));
			mPaint.setStyle(Paint.Style.FILL);
			// Four bands shade everything outside the box: full width above and below it, plus
			// left and right strips between its top and bottom.
			canvas.drawRect(0, 0, getRight(), scanRect.top, mPaint);
			canvas.drawRect(0, scanRect.top, scanRect.left, scanRect.bottom, mPaint);
			canvas.drawRect(scanRect.right, scanRect.top, getRight(), scanRect.bottom, mPaint);
			canvas.drawRect(0, scanRect.bottom, getRight(), getBottom(), mPaint);
			mPaint.setColor(getResources().getColor(R.color.add_dialog_text_color_blue));
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.STROKE);
			int sideLength = 10;
			// Handles of radius 10 px at the four corners and the four edge midpoints.
			canvas.drawCircle(scanRect.left, scanRect.top, sideLength, mPaint);
			canvas.drawCircle((scanRect.right + scanRect.left) / 2, scanRect.top, sideLength, mPaint);
			canvas.drawCircle(scanRect.right, scanRect.top, sideLength, mPaint);
			canvas.drawCircle(scanRect.left, (scanRect.bottom + scanRect.top) / 2, sideLength, mPaint);
			canvas.drawCircle(scanRect.right, (scanRect.bottom + scanRect.top) / 2, sideLength, mPaint);
			canvas.drawCircle(scanRect.left, scanRect.bottom, sideLength, mPaint);
			canvas.drawCircle((scanRect.right + scanRect.left) / 2, scanRect.bottom, sideLength, mPaint);
			canvas.drawCircle(scanRect.right, scanRect.bottom, sideLength, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clippingFlag) {
			mScreenWidth = getRight();
			mScreenHeight = getBottom();
			float x = event.getX();
			float y = event.getY();
			// The action is not masked, so secondary-pointer actions fall to default.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mPressed)
						rect_touch_start(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					rect_touch_move(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					if (!mPressed) {
						mPressed = true;
						// Entries after index are dropped before recording; removing at the same i
						// repeatedly works because the list shifts down. Example: size 4 and index
						// 1 remove entries 2 and 3, and the new box makes size 3 and index 2.
						if (index < rects.size() - 1) {
							// 删除当前位置之后的所有记录
							int i = index + 1;
							while (i < rects.size()) {
								rects.remove(i);
							}
						}
						Rect tempRect = new Rect(scanRect);
						rects.add(tempRect);
						index++;
					}
					break;
				default:
					break;
			}
		}
		// Returns true even with clipping off, so this view consumes every touch.
		return true;
	}

	private void rect_touch_start(float x, float y) {
		mPressed = false;
		tmp_x = x;
		tmp_y = y;
		// Example: a 1920-pixel-high view gives length 1920 / 200 + 1 = 10.
		length = mScreenHeight / 200 + 1;
	}

	private void rect_touch_move(float x, float y) {
		// A move that changes only x or only y is skipped, and tmp_x and tmp_y keep their old
		// values, so the next delta spans both moves.
		if (x != tmp_x && y != tmp_y) {
			int speedxL = (int) (x - tmp_x);
			int speedxR = (int) (tmp_x - x);
			int speedyT = (int) (y - tmp_y);
			int speedyB = (int) (tmp_y - y);
			// The left edge moves by the finger's delta, not to the finger. It moves right only
			// while the box stays wider than 3 * length, and left only while the edge stays beyond
			// 2 * length. Example with length 10: left 300, right 700, finger moving right by 20
			// gives 300 + 20 + 30 < 700, so left becomes 320.
			if (x < scanRect.left) {
				if (x > tmp_x) {
					if ((scanRect.left + speedxL + 3 * length) < scanRect.right) {
						scanRect.left = scanRect.left + speedxL;
					}
				} else {
					if ((scanRect.left - speedxR - length) > length) {
						scanRect.left = scanRect.left - speedxR;
					}
				}
			}
			// Mirrors the left edge: growth stops length short of the view's right border, and
			// shrinking keeps the box wider than 3 * length.
			if (x > scanRect.right) {
				if (x > tmp_x) {
					if (scanRect.right + speedxL + length < mScreenWidth) {
						scanRect.right = scanRect.right + speedxL;
					}
				} else {
					if ((scanRect.right - speedxR - 3 * length) > scanRect.left) {
						scanRect.right = scanRect.right - speedxR;
					}
				}
			}
			// Top and bottom repeat the left and right rules vertically.
			if (y < scanRect.top) {
				if (y > tmp_y) {
					if ((scanRect.top + speedyT + 3 * length) < scanRect.bottom) {
						scanRect.top = scanRect.top + speedyT;
					}
				} else {
					if ((scanRect.top - speedyB - length) > length) {
						scanRect.top = scanRect.top - speedyB;
					}
				}
			}
			if (y > scanRect.bottom) {
				if (y > tmp_y) {
					if (scanRect.bottom + speedyT + length < mScreenHeight) {
						scanRect.bottom = scanRect.bottom + speedyT;
					}
				} else {
					if ((scanRect.bottom - speedyB - 3 * length) > scanRect.top) {
						scanRect.bottom = scanRect.bottom - speedyB;
					}
				}
			}
			// Inside the box both edges follow the finger, but each is checked on its own, so near
			// a border one edge can stop while the other moves and the box changes size.
			if (x > scanRect.left && x < scanRect.right && y > scanRect.top && y < scanRect.bottom) {
				if (x > tmp_x) {
					if (scanRect.left + speedxL + length < mScreenWidth - 4 * length) {
						scanRect.left = scanRect.left + speedxL;
					}
					if (scanRect.right + speedxL + length < mScreenWidth - length) {
						scanRect.right = scanRect.right + speedxL;
					}
				} else {
					if ((scanRect.left - speedxR - length) > length) {
						scanRect.left = scanRect.left - speedxR;
					}
					if ((scanRect.right - speedxR - length) > 4 * length) {
						scanRect.right = scanRect.right - speedxR;
					}
				}
				if (y > tmp_y) {
					if (scanRect.top + speedyT + length < mScreenHeight - 4 * length) {
						scanRect.top = scanRect.top + speedyT;
					}
					if (scanRect.bottom + speedyT + length < mScreenHeight - length) {
						scanRect.bottom = scanRect.bottom + speedyT;
					}
				} else {
					if ((scanRect.top - speedyB - length) > length) {
						scanRect.top = scanRect.top - speedyB;
					}
					if ((scanRect.bottom - speedyB - length) > 4 * length) {
						scanRect.bottom = scanRect.bottom - speedyB;
					}
				}
			}
			tmp_x = x;
			tmp_y = y;
		}
	}

	public void load(String path, int degress) {
		// Clearing the box makes the next onDraw rebuild it and append a fresh entry; rects and
		// index are left unchanged.
		scanRect = null;
		File file = new File(path);
		if (file.exists()) {
			release();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// An image wider than 1000 or taller than 2000 pixels is decoded at half width and
			// half height.
			if (opts.outWidth > 1000 || opts.outHeight > 2000) {
				opts.inSampleSize = 2;
			}
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap != null) {
				if (degress != 0) {
					Matrix m = new Matrix();
					m.setRotate(degress);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				}
				setImageBitmap(bitmap);
			}
		}
	}

	public void setColorMatrix(ColorMatrix colorMatrix) {
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// Needs a loaded bitmap; each call draws a new full-size ARGB_8888 copy through the filter
		// and shows it, leaving bitmap unchanged.
		chromaBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		//用带颜色过滤器的画笔把原图绘制到新图上
		Canvas canvas = new Canvas(chromaBitmap);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		setImageBitmap(chromaBitmap);

	}

	public void load(String path, int degress, List<CharacterInfo> characterInfos, String searchword) {
		File file = new File(path);
		if (file.exists()) {
			release();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			//设为true时decodeFile只读取图片尺寸存入opts，不加载图片
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// The original size is kept here because after the real decode opts.outWidth and
			// outHeight hold the decoded size.
			int optsoutWidth1 = opts.outWidth;
			int optsoutHeight1 = opts.outHeight;
			if (opts.outWidth > 1000 || opts.outHeight > 2000) {
				opts.inSampleSize = 2;
			}
			//让变量更改为false，则下次打开图片会获取图片
			opts.inJustDecodeBounds = false;
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = BitmapFactory.decodeFile(path, opts);

			//计算缩放倍率
			matWidth = (float) opts.outWidth / optsoutWidth1;
			matHeight = (float) opts.outHeight / optsoutHeight1;

			// Highlights are drawn before rotation, so they turn with the image.
			bitmap = drawOcrBitmap(characterInfos, searchword);

			if (bitmap != null) {
				if (degress != 0) {
					Matrix m = new Matrix();
					//旋转图片
					m.setRotate(degress);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				}
				setImageBitmap(bitmap);
			}
		}

	}

	public Bitmap drawOcrBitmap(List<CharacterInfo> characterInfos, String searchword) {

		// Returns null when no bitmap is loaded; otherwise returns a new bitmap holding the image
		// plus highlights, and load stores it in bitmap.
		if (bitmap != null) {
			int bgWidth = bitmap.getWidth();
			int bgHeight = bitmap.getHeight();
			Bitmap newmap = null;
			try {
				// 创建画布，画布中所有都是已经处理完毕的图片。Bitmap.Config.ARGB_8888
				newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
			}catch (Exception e){

			}
			Canvas canvas = new Canvas(newmap);

			// 画布上具有了原始的图片。
			canvas.drawBitmap(bitmap, 0, 0, null);

			//在与搜索字符相同的文字上绘制高亮框
			for (int i = 0; i < searchword.length(); i++) {
				// Each search character is compared with every CharacterInfo text as a
				// one-character string. A character repeated in searchword paints its boxes again,
				// so the alpha-100 fills stack darker.
				for (int j = 0; j < characterInfos.size(); j++) {
					if ((searchword.charAt(i) + "").equals(characterInfos.get(j).getText())) {
						//创建画笔
						Paint myPaint = new Paint();
						//设置样式为填充
						myPaint.setStyle(Paint.Style.FILL);
						myPaint.setARGB(100, 0, 0, 255);
						canvas.drawRect(characterInfos.get(j).getRect().left * matWidth, characterInfos.get(j).getRect().top * matHeight,
								characterInfos.get(j).getRect().right * matWidth, characterInfos.get(j).getRect().bottom * matHeight,
								myPaint);
					}
				}

			}

			canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
			canvas.restore();// 恢复
			return newmap;

		}

		return null;
	}

	public void release() {
		// Recycled bitmaps are set to null so later calls skip them.
		if ((bitmap != null) && (!bitmap.isRecycled())) {
			bitmap.recycle();
			bitmap = null;
		}
		if ((chromaBitmap != null) && (!chromaBitmap.isRecycled())) {
			chromaBitmap.recycle();
			chromaBitmap = null;
		}
	}

	@Override
	public void finalize() {
		release();
	}

	public Bitmap getImage() {
		return bitmap;
	}

	public float getmRatioX() {
		return mRatioX;
	}

	public void setmRatioX(float mRatioX) {
		this.mRatioX = mRatioX;
	}

	public float getmRatioY() {
		return mRatioY;
	}

	public void setmRatioY(float mRatioY) {
		this.mRatioY = mRatioY;
	}

	/**
	 * Returns the live list, so outside changes alter the history that onTouchEvent extends.
	 */
	public ArrayList<Rect> getRects() {
		return rects;
	}

	public void setRects(ArrayList<Rect> rects) {
		this.rects = rects;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Rect getScanRect() {
		return scanRect;
	}

	public void setScanRect(Rect scanRect) {
		this.scanRect = scanRect;
	}

	public Bitmap getChromaBitmap() {
		return chromaBitmap;
	}

	public void setChromaBitmap(Bitmap chromaBitmap) {
		this.chromaBitmap = chromaBitmap;
	}

}
