/*
 * Wraps a native image engine handle. The constructor creates a NativeImage and gets an engine
 * handle from it, and each method then hands that handle to one native call. Native status codes
 * become booleans by comparing them with RET_OK. The getters return 0 or null when there is no
 * NativeImage, and finalize frees the image and closes the engine.
 */
package com.fenvatia.aipim.m.engine;

import com.fenvatia.aipim.m.other.StringUtil;

import hotcard.doc.reader.NativeImage;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class ImageEngine {

	/**
	 * Native engine handle from createEngine. A value of 0 means none or already released, and
	 * finalize checks for that before freeing.
	 */
	protected long mEngine = 0;
	protected long mImage  = 0;
	protected NativeImage mImageEngine = null;

	/**
	 * The component codes are not in numeric order by name: binary is 2, between gray at 1 and RGB
	 * at 3.
	 */
	public static final int IMG_COMPONENT_GRAY		= 1;
	public static final int IMG_COMPONENT_RGB		= 3;
	public static final int IMG_COMPONENT_BIN 		= 2;
	public static final int IMG_FMT_UNK				= 0;
	public static final int IMG_FMT_BMP 			= 1;
	public static final int IMG_FMT_JPG				= 2;
	/**
	 * Only RET_OK counts as success in the wrappers. The error codes are zero or negative, and any
	 * result other than 1 maps to false.
	 */
	public static final int RET_OK 					= 1;
	public static final int RET_ERR_UNK 			= 0;
	public static final int RET_ERR_PTR 			= -1;
	public static final int RET_ERR_ARG 			= -2;
	public static final int RET_ERR_MEM 			= -3;

	public class ImageProperty {
		public int mWidth	 = 0;
		public int mHeight	 = 0;
		public int mComponent= 0;
	}
	
	public ImageEngine() {
		super();
		mImageEngine = new NativeImage();
		mEngine = mImageEngine.createEngine();
	}
	
	/**
	 * Frees the image before closing the engine that owns it, then zeroes both handles so a second
	 * call skips the native release.
	 */
	@Override
	 public void finalize() {
		if( mImageEngine != null 
		&&  mEngine != 0 )
		{
		mImageEngine.freeImage(mEngine);
		mImageEngine.closeEngine(mEngine);
		mEngine = 0;
		mImage  = 0;
		}
	}
	
	public boolean init(int component, int quality) {
		if (mImageEngine != null) {
			int n = mImageEngine.initImage(mEngine, component, quality);
			if (n == RET_OK) return true;
		}
		return false;
	}
	
	public boolean load(byte[] imgbuffer) {
		if (mImageEngine != null) {
			// Passes the buffer length as the third argument, and a null buffer throws
			// NullPointerException before the native call.
			int n = mImageEngine.loadImage(mEngine, imgbuffer, imgbuffer.length);
			if (n == RET_OK)  return true;
		}
		return false;
	}

	public boolean loadImg(byte[] imgbuffer) {
		if (mImageEngine != null) {
			int n = mImageEngine.loadmemjpg(mEngine, imgbuffer, imgbuffer.length);
			if (n == RET_OK)  return true;
		}
		return false;
	}
	
	
	/**
	 * Synchronized, unlike the other wrappers, and the int passed to native code is the caller's
	 * type, not a length.
	 */
	public synchronized boolean loadImage(byte[] ImagePath, int type) {
		if(mImageEngine != null) {
			int n = mImageEngine.loadImage(mEngine, ImagePath, type);
			if (n == RET_OK)	return true;
		}
		return false;
	}
	
	public boolean save(String path) {
		if (mImageEngine != null) {
			// The String path goes through StringUtil.convertToUnicode first, while the byte[]
			// overload passes its bytes unchanged.
			int n = mImageEngine.saveImage(mEngine, StringUtil.convertToUnicode(path));
			if (n == RET_OK)  return true;
		}
		return false;
	}

	public boolean save(byte[] path) {
		if (mImageEngine != null) {
			int n = mImageEngine.saveImage(mEngine, path);
			if (n == RET_OK) return true;
		}
		return false;
	}
	
	public boolean setSaveParams(byte[] data, int w, int h, int type) {
		if (mImageEngine != null) {
			int n = mImageEngine.setSaveParams(mEngine, data, w, h, type);
			 if (n == RET_OK) {
				 return true;
			 }			
		}
		return false;
	}

	public boolean isGray() {
		if (mImageEngine != null) {
			int n = mImageEngine.isGrayImage(mEngine);
			if (n == RET_OK)  return true;
		}
		return false;
	}

	public int getWidth() {
		if (mImageEngine != null)
			return mImageEngine.getImageWidth(mEngine);
		return 0;
	}

	public int getHeight() {
		if (mImageEngine != null)
			return mImageEngine.getImageHeight(mEngine);
		return 0;
	}
	
	public int getComponent() {
		if (mImageEngine != null)
			return mImageEngine.getImageComponent(mEngine);
		return 0;
	}
	
	public byte[] getData() {
		if (mImageEngine != null)
			return mImageEngine.getImageData(mEngine);
		return null;
	}
	
	public long getDataEx() {
		if (mImageEngine != null)
			return mImageEngine.getImageDataEx(mEngine);
		return 0;
	}
	
	public ImageProperty getProperty(String path) {
		// The native call loads properties into the engine, and the three getters then read them
		// back, so on any non-OK result null is returned instead.
		int n = mImageEngine.getProperty(mEngine, StringUtil.convertToUnicode(path));
		ImageProperty ip = null;
		if (n == RET_OK) {
			ip = new ImageProperty();
			ip.mWidth  = this.getWidth();
			ip.mHeight = this.getHeight();
			ip.mComponent = this.getComponent();
		}
		return ip;
	}
	
	/**
	 * Encodes the name as GBK with a trailing zero byte, saves img through saveBImage, then
	 * renames the file to pName minus its last four characters. For example, out.jpg.tmp becomes
	 * out.jpg, and that shorter name is returned even if no file appeared.
	 */
	public String saveImage(long img, String pName){
		StringBuffer sb = new StringBuffer(pName);
		// placeholder byte, replaced by the terminating zero below
		sb.append('0');
		byte[] pNameBytes = null;
		try {
			pNameBytes =  sb.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		pNameBytes[pNameBytes.length-1] = 0;
		mImageEngine.saveBImage(img,pNameBytes);
		File file = new File(pName);
		if(file.exists()){
			file.renameTo(new File(pName.substring(0, pName.length()-4)));
		}
		return pName.substring(0, pName.length()-4);
	}

}
