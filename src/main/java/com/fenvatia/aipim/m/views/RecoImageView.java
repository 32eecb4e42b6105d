/*
 * An ImageView subclass that stores a source path, a target size, a rotation angle and a crop
 * rectangle for callers, and turns an image file into small JPEG thumbnail bytes. Each byte method
 * reads only the image bounds first and derives a sample size from them. It then decodes the
 * reduced bitmap, compresses it to JPEG at quality 100 and recycles the bitmap. The source size is
 * shared between calls in widthOrg and heightOrg, and releaseRes, run by setImagePath and
 * finalize, recycles the view bitmap.
 */
package com.fenvatia.aipim.m.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * @description 自定义imageview
 */
public class RecoImageView extends ImageView {

	// soft reference to bitmap, for view
	private SoftReference<Bitmap> bitmapView;
	// soft reference to bitmap, for temp DO NOT FORGET recycle
	private SoftReference<Bitmap> bitmapTemp;
	private String imagePath;// 父亲路径名
	/**
	 * Cached size of the source image, where 0 means not read yet. getIconByte reads it again on
	 * every call; the other methods fill it only once and reuse it even for a different path.
	 */
	private int widthOrg = 0; // 原始宽度
	private int heightOrg = 0; // 原始高度
	private int width = 0; // 裁剪后宽度
	private int height = 0; // 裁剪后高度
	private int angle;// 图片旋转角度
	private Rect corpRect;// 剪切矩形区域
	
	public RecoImageView(Context context) {
		super(context);
	}
	public RecoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RecoImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	} 
	
	@Override
	protected void finalize() throws Throwable {
		releaseRes();
		super.finalize();
	}

	/**
	 * Recycles the bitmap held through bitmapView and clears that reference, but only when the
	 * bitmap is not already recycled; with no reference set there is nothing to do.
	 */
	public void releaseRes() {
		if (bitmapView != null) {
			if (!bitmapView.get().isRecycled()) {
				bitmapView.get().recycle();
				bitmapView = null;
			}	
		}
	}

	public void setImagePath(String path, int width, int height) {
		// The old view bitmap is released first, so it is not held past the switch to a new path;
		// the width and height stored here are the size after cropping.
		this.releaseRes();
		imagePath = path;
		this.width = width;
		this.height = height;
	}

	/**
	 * 设置图片旋转角度和裁剪区域
	 * 
	 * @param angle
	 * @param rect 裁剪区域
	 */
	public void setImageAngleCrop(int angle, Rect rect) {
		Debug.println("setImageAngleCrop()");
		this.angle = angle;
		this.corpRect = rect;
	}

	// 获取RecoImageView显示的图片数据（小图）
	public byte[] getIconByte(String imagePath) {
		Debug.println("getIconByte()");
		// Zeroing the cache makes the check below always true, so this method reads the bounds of
		// the given file on every call.
		widthOrg = 0;
		heightOrg = 0;
		if (widthOrg == 0 || heightOrg == 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
			// and outHeight; both are -1 if the file cannot be decoded.
			BitmapFactory.decodeFile(imagePath, options);
			widthOrg = options.outWidth;
			heightOrg = options.outHeight;
		}
		// 采样（小图）数据
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Set by hand so computeSampleSize sees the size read above, since this is a new options
		// object.
		options.outWidth = widthOrg;
		options.outHeight = heightOrg;
		int sample_s_h = ImageUtil.computeSampleSize(options, 60, 80 * 60);
		int sample_s_w = ImageUtil.computeSampleSize(options, 80, 60 * 80);
		// computeSampleSize is called once with 60 and 80*60 and once with 80 and 60*80, and the
		// larger factor wins, so the image is reduced at least as much as either call asks. For
		// example, results of 4 and 8 give 8, and a 3200 by 2400 image then decodes at about 400
		// by 300.
		int sample_s = sample_s_h > sample_s_w ? sample_s_h : sample_s_w;
		options.inSampleSize = sample_s;
		Log.i("bitmap", String.valueOf(options.inSampleSize));
		Debug.println("options.inSampleSize = " + options.inSampleSize);
		options.inJustDecodeBounds = false;
		// decodeFile returns null when the file cannot be decoded, which leaves the soft reference
		// empty; the check below then fails and null is returned.
		bitmapTemp = new SoftReference<Bitmap>(BitmapFactory.decodeFile(
				imagePath, options)); 
		Log.d("option", "options.outWidth=" + options.outWidth + " <--> options.outHeight=" + options.outHeight);

		if (bitmapTemp != null && bitmapTemp.get() != null) {
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bitmapTemp.get().compress(Bitmap.CompressFormat.JPEG, 100, os);
				// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
				// afterwards.
				os.close();

				return os.toByteArray();
			} catch (IOException e) {
				Debug.e("", e);
			} finally {
				// The finally block runs after the return value is built, so the bytes are already
				// copied out when the bitmap is recycled.
				if (bitmapTemp != null && bitmapTemp.get() != null) {
					bitmapTemp.get().recycle();
					bitmapTemp = null;
				}
			}
		}
		return null;
	}
	/**
	 * 图像转换为byte[]
	 * @param imagePath
	 * @param colorMatrix 未使用
	 * @return JPEG数据，失败时为null
	 */
	public byte[] getIconBytes(String imagePath, ColorMatrix colorMatrix) {
		byte[] bytes = null;
		Debug.println("getIconByte()");
		// A null or empty path gives null before any file access.
		if(imagePath == null || "".equals(imagePath)){
			return bytes;
		}
		// One options object serves both the bounds pass and the real decode, which is why
		// inJustDecodeBounds is switched back off before decoding.
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (widthOrg == 0 || heightOrg == 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			widthOrg = options.outWidth;	
			heightOrg = options.outHeight;
		}

		// 采样（小图）数据
		options.outWidth = widthOrg;
		options.outHeight = heightOrg; 
		int sample_s_h = ImageUtil.computeSampleSize(options, 60, 80 * 60);
		int sample_s_w = ImageUtil.computeSampleSize(options, 80, 60 * 80);
		int sample_s = sample_s_h > sample_s_w ? sample_s_h : sample_s_w;
		options.inSampleSize = sample_s;
		Log.i("bitmap", String.valueOf(options.inSampleSize));
		Debug.println("options.inSampleSize = " + options.inSampleSize);
		options.inJustDecodeBounds = false;
		// This local bitmap hides the bitmapTemp field, so the field is left untouched here.
		Bitmap bitmapTemp = BitmapFactory.decodeFile(imagePath, options);
	
		Log.d("option", "options.outWidth=" + options.outWidth + " <--> options.outHeight=" + options.outHeight);
		if (bitmapTemp != null) {
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();
				bytes = os.toByteArray();
			} catch (IOException e) {
				Debug.e("", e);
			} finally {
				if(bitmapTemp != null){
					bitmapTemp.recycle();
				}
			}
		}
		return bytes;
	}
	/**
	 * Takes the same steps as the two-argument overload, for callers with no ColorMatrix; a null
	 * or empty path, a failed decode or a compression error gives null.
	 */
	public byte[] getIconBytes(String imagePath) {
		byte[] bytes = null;
		if(imagePath == null || "".equals(imagePath)){
			return bytes;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (widthOrg == 0 || heightOrg == 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			widthOrg = options.outWidth;	
			heightOrg = options.outHeight;
		}

		// 采样（小图）数据
		options.outWidth = widthOrg;
		options.outHeight = heightOrg; 
		int sample_s_h = ImageUtil.computeSampleSize(options, 60, 80 * 60);
		int sample_s_w = ImageUtil.computeSampleSize(options, 80, 60 * 80);
		int sample_s = sample_s_h > sample_s_w ? sample_s_h : sample_s_w;
		options.inSampleSize = sample_s;
		Log.i("bitmap", String.valueOf(options.inSampleSize));
		Debug.println("options.inSampleSize = " + options.inSampleSize);
		options.inJustDecodeBounds = false;
		Bitmap bitmapTemp = BitmapFactory.decodeFile(imagePath, options);
		
		
		Log.d("option", "options.outWidth=" + options.outWidth + " <--> options.outHeight=" + options.outHeight);
		if (bitmapTemp != null) {
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();
				bytes = os.toByteArray();
				
			} catch (IOException e) {
				Debug.e("", e);
			} finally {
				if(bitmapTemp != null){
					bitmapTemp.recycle();
				}
			}
		}
		return bytes;
	}
}
