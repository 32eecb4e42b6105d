package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvatia.aipim.d.vo.DCharacter;
import com.fenvatia.aipim.d.vo.DCharacterInfo;
import com.fenvatia.aipim.d.vo.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档/名片图片的查看控件：图片按屏幕大小居中显示，可双指缩放、双击放大和拖动；
 * 搜索时把识别字符中与搜索词相符的字符位置标亮。
 * The degrees passed with an image are the turn already saved into its file (and into the OCR
 * coordinates), so they are not applied again.
 */
public class DBizcardImageView extends ImageView {

	/**
	 * Longest side, in pixels, a decoded image may have; larger files are sampled down.
	 */
	private static final int MAX_IMAGE_SIDE = 2048;
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private Bitmap mBitmap;
	private Matrix mMatrix = new Matrix();
	private float[] mMatrixValues = new float[9];
	/**
	 * Scale at which the whole image fits the view; zooming never goes below it.
	 */
	private float mBaseScale = 1f;
	/**
	 * Highlighted character rects in bitmap pixels.
	 */
	private List<RectF> mHighlightRects = new ArrayList<RectF>();
	private Paint mHighlightPaint;

	private boolean isCanZoom = true;
	private ViewGroup mViewPager;
	private OnTouchImageListen onTouchImageListen;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public interface OnTouchImageListen {
		/**
		 * Called when a finger goes down on the image.
		 */
		public void downTouch();
	}

	public DBizcardImageView(Context context) {
		super(context);
		init(context);
	}

	public DBizcardImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mHighlightPaint = new Paint();
		mHighlightPaint.setStyle(Paint.Style.FILL);
		mHighlightPaint.setColor(Color.parseColor("#662A8BE8"));
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isZoomed()) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					checkBounds();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					fitImage();
				} else {
					zoomTo(mBaseScale * DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/**
	 * Shows an image file.
	 *
	 * @param isCanZoom    whether pinch, double tap and drag zoom the image
	 * @param isRecycleOld whether the bitmap shown before is recycled
	 */
	public void loadImage(String imagePath, int degrees, OnTouchImageListen onTouchImageListen, boolean isCanZoom,
			boolean isRecycleOld) {
		this.isCanZoom = isCanZoom;
		if (isRecycleOld) {
			recycleBitmap();
		}
		show(imagePath, null, null, onTouchImageListen);
	}

	/**
	 * Shows the document image; swiping the pager is held back while the image is zoomed.
	 */
	public void loadImage(Document doc, int degrees, MyViewPaper viewPager, OnTouchImageListen onTouchImageListen) {
		show(doc.imagePath, null, viewPager, onTouchImageListen);
	}

	public void loadImage(Document doc, int degrees, OnTouchImageListen onTouchImageListen) {
		show(doc.imagePath, null, null, onTouchImageListen);
	}

	/**
	 * Shows the OCR image and highlights the characters that spell the search word. If the OCR
	 * image cannot be read, the document image is shown without highlights.
	 */
	public void loadImage(Document doc, int degrees, List<DCharacterInfo> characterInfos, String searchString,
			String ocrImagePath, MyViewPaper viewPager, OnTouchImageListen onTouchImageListen) {
		List<String> texts = new ArrayList<String>();
		List<RectF> rects = new ArrayList<RectF>();
		if (characterInfos != null) {
			for (DCharacterInfo c : characterInfos) {
				texts.add(c.getText());
				rects.add(c.getRect() == null ? null : new RectF(c.getRect()));
			}
		}
		if (!show(ocrImagePath, findMatches(texts, rects, searchString), viewPager, onTouchImageListen)) {
			show(doc.imagePath, null, viewPager, onTouchImageListen);
		}
	}

	public void loadImage(Document doc, int degrees, List<DCharacterInfo> characterInfos, String searchString,
			String ocrImagePath, OnTouchImageListen onTouchImageListen) {
		loadImage(doc, degrees, characterInfos, searchString, ocrImagePath, null, onTouchImageListen);
	}

	/**
	 * Shows an underling's document image, highlighting the characters that spell the search
	 * word.
	 *
	 * @return false when the file cannot be read
	 */
	public boolean loadImage(List<DCharacter> characters, String searchString, String imagePath,
			MyViewPaper viewPager, OnTouchImageListen onTouchImageListen) {
		List<String> texts = new ArrayList<String>();
		List<RectF> rects = new ArrayList<RectF>();
		if (characters != null) {
			for (DCharacter c : characters) {
				texts.add(c.getText());
				rects.add(new RectF(c.getLeft(), c.getTop(), c.getRight(), c.getBottom()));
			}
		}
		return show(imagePath, findMatches(texts, rects, searchString), viewPager, onTouchImageListen);
	}

	/**
	 * Clears the image and frees its bitmap.
	 */
	public void recycleBitmap() {
		Bitmap old = mBitmap;
		mBitmap = null;
		mHighlightRects.clear();
		setImageBitmap(null);
		if (old != null && !old.isRecycled()) {
			old.recycle();
		}
	}

	/**
	 * Decodes the file, sampled down to at most MAX_IMAGE_SIDE, and shows it fitted to the view.
	 * The highlight rects are in the file's pixels and are scaled with it. Returns false, leaving
	 * the view as it was, when the file cannot be decoded.
	 */
	private boolean show(String imagePath, List<RectF> highlights, ViewGroup viewPager,
			OnTouchImageListen onTouchImageListen) {
		this.mViewPager = viewPager;
		this.onTouchImageListen = onTouchImageListen;
		if (imagePath == null || "".equals(imagePath)) {
			return false;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int sampleSize = 1;
		while (opts.outWidth / sampleSize > MAX_IMAGE_SIDE || opts.outHeight / sampleSize > MAX_IMAGE_SIDE) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
		if (bitmap == null) {
			return false;
		}
		mBitmap = bitmap;
		mHighlightRects.clear();
		if (highlights != null) {
			for (RectF r : highlights) {
				mHighlightRects.add(new RectF(r.left / sampleSize, r.top / sampleSize, r.right / sampleSize,
						r.bottom / sampleSize));
			}
		}
		setImageBitmap(bitmap);
		fitImage();
		return true;
	}

	/**
	 * The rects of the characters that together spell searchString, compared as in the text
	 * search: trimmed and ignoring case. An empty word matches nothing.
	 */
	private static List<RectF> findMatches(List<String> texts, List<RectF> rects, String searchString) {
		List<RectF> result = new ArrayList<RectF>();
		if (searchString == null || "".equals(searchString.trim())) {
			return result;
		}
		String word = searchString.trim().toUpperCase();
		// All character texts joined, remembering for each position which character it came
		// from.
		StringBuilder all = new StringBuilder();
		List<Integer> owner = new ArrayList<Integer>();
		for (int i = 0; i < texts.size(); i++) {
			String text = texts.get(i);
			if (text == null) {
				continue;
			}
			String upper = text.toUpperCase();
			for (int k = 0; k < upper.length(); k++) {
				all.append(upper.charAt(k));
				owner.add(i);
			}
		}
		boolean[] marked = new boolean[texts.size()];
		int index = all.indexOf(word);
		while (index != -1) {
			for (int k = index; k < index + word.length(); k++) {
				marked[owner.get(k)] = true;
			}
			index = all.indexOf(word, index + 1);
		}
		for (int i = 0; i < marked.length; i++) {
			if (marked[i] && rects.get(i) != null) {
				result.add(rects.get(i));
			}
		}
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the image to fit the view and centres it.
	 */
	private void fitImage() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		mBaseScale = scale;
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
		setImageMatrix(mMatrix);
		invalidate();
	}

	private float getScale() {
		mMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		return getScale() > mBaseScale * 1.01f;
	}

	/**
	 * Zooms about (focusX, focusY) to the given scale, kept between the fitting scale and
	 * MAX_ZOOM times it.
	 */
	private void zoomTo(float scale, float focusX, float focusY) {
		if (mBitmap == null) {
			return;
		}
		scale = Math.max(mBaseScale, Math.min(mBaseScale * MAX_ZOOM, scale));
		float factor = scale / getScale();
		mMatrix.postScale(factor, factor, focusX, focusY);
		checkBounds();
	}

	/**
	 * Keeps the image centred along a side where it is smaller than the view, and without a gap
	 * at the edges along a side where it is larger.
	 */
	private void checkBounds() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onTouchImageListen != null) {
			onTouchImageListen.downTouch();
		}
		if (isCanZoom && mBitmap != null) {
			mScaleDetector.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);
			// While zoomed or pinching, the drag moves the image instead of turning the page.
			if (mViewPager != null && (isZoomed() || event.getPointerCount() > 1)) {
				mViewPager.requestDisallowInterceptTouchEvent(true);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null && mBitmap.isRecycled()) {
			return;
		}
		super.onDraw(canvas);
		if (mBitmap == null || mHighlightRects.isEmpty()) {
			return;
		}
		Matrix matrix = getImageMatrix();
		RectF mapped = new RectF();
		for (RectF r : mHighlightRects) {
			matrix.mapRect(mapped, r);
			canvas.drawRect(mapped, mHighlightPaint);
		}
	}
}
