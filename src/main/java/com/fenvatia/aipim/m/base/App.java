/*
 * Sets up the application process and provides shared file paths. On start, onCreate replaces the
 * placeholder package name and data path with the real package name, passes it to Product and
 * Setting, creates the image, watermark and thumbnail folders on external storage, and copies
 * bundled watermark images there. It then registers push and analytics. The static helpers build
 * paths under the external storage root, switch the UI locale from a stored preference, and report
 * free external space. APP_PACKAGE_NAME and APP_PATH are shared static state, so their getters
 * return the placeholder values until onCreate has run.
 */
package com.fenvatia.aipim.m.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.xinge.XinGeUtil;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.Setting;
import com.fenvatia.aipim.m.util.Product;
import com.fenvatia.entcc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class App extends Application {
	public static final boolean IS_PAY = false;

	public static final String FSPACE = "  ";
	public static final String SPACE = " ";
	public static final String TAB = "    ";
	public static final String THUMB_FOLDER = "/thumbs";
	//用來儲存影像的 folder
	public static final String IMAGES_FOLDER = "/image_folder";
	public static final String WATERMARK_IMAGE_FOLDER = "/watermark_image";
	public static final String IMAGE_FOLDER = "/images_ocr";
	// 用來儲存word 的 folder
	public static final String WORD_FOLDER = "/word_ocr";
	public static final String PDF_FOLDER = "/pdf_ocr";
	// RTF 格式的 folder
	public static final String RTF_FOLDER = "/rtf_ocr";
	// txt 目錄
	public static final String TXT_FOLDER = "/txt_ocr";
	
	public static final String JSON_FOLDER = "/json_ocr";

	public static final String ICON_PREFIX = "/icon_";
	
	public static final int THUMB_WIDTH = 640;
	public static final int THUMB_HEIGHT = 480;

	public static final int ICON_WIDTH = 80;
	public static final int ICON_HEIGHT = 60;

	private static String TAG = "Applcation";
	public static String OCR_TYPE_KEY = "OCR_TYPE";
	private static String APP_PACKAGE_NAME = "scan.bcr";
	private static String APP_PATH = "/data/data/scan.bcr";
	

	/**
	 * Built from the initial APP_PATH when the class loads. onCreate later changes APP_PATH but
	 * does not rebuild this value, so it keeps the placeholder path.
	 */
	public static String FIELD_DIR = APP_PATH + "/tmp";
	public static final int OCR_TYPE_DOC = 0;
	public static final int OCR_TYPE_BCR = 1;

	/**
	 * Read once at class load from the external storage directory. Every SD card path below
	 * derives from it.
	 */
	public static final String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * These fields are not compile-time constants, so they are initialized in textual order.
	 * SHARE_IMAGE_PATH below calls getImagesDir, which reads this field, so this declaration must
	 * stay above it.
	 */
	public static final String SDCARD_BASE_PATH = SDCARD_ROOT_PATH
			+ "/imdemo/docs_matter";
	/**
	 * 分享用的暫存圖片路徑
	 */
	public static final String SHARE_IMAGE_PATH = getImagesDir()
			+ "/tempPicture.jpg";
	/**
	 * export files folder.
	 */
	public static final String EXPORT_PATH = SDCARD_ROOT_PATH + "/imdemo"
			+ "/DocsMatterExportedFiles";
	/**
	 * 批次處理的 testing folder
	 */
	public static final String BATRECOGNIZINGDOCS_TEST_PATH = SDCARD_ROOT_PATH
			+ "/imdemo" + "/BatRecognizingDocsTestFolder";

	@Override
	public void onCreate() {
		super.onCreate();
		// 包名
		APP_PACKAGE_NAME = getPackageName();
		// 包的路径
		APP_PATH = "/data/data/" + APP_PACKAGE_NAME;

		// Product and Setting both need the real package name, so the two assignments above must
		// run first.
		Product.init(APP_PACKAGE_NAME); // 註冊包名等产品相关信息
		Setting.CONFIG_NAME = Product.getCfgName(APP_PACKAGE_NAME);
		initDir();
		XinGeUtil.register(this);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);//防止將頁面名稱(Class完整名稱）送出去
		MobclickAgent.updateOnlineConfig(this);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Debug.d(TAG, "onTerminate()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Debug.d(TAG, "onConfigurationChanged(Configuration newConfig)");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Debug.d(TAG, "onLowMemory()");
	}

	private void initDir() {
		// mkdirs also creates the missing base path imdemo/docs_matter. The thumbs folder below
		// uses plain mkdir, which only succeeds because that parent already exists by then. The
		// results of mkdirs and mkdir are ignored.
		File images = new File(getImagesDir());
		if (!images.exists()) {
			images.mkdirs();
		}
		File watermark_images = new File(getWatermarkImagesDir());
		if (!watermark_images.exists()) {
			watermark_images.mkdirs();
		}
		File thumb = new File(getThumbsDir());
		if (!thumb.exists()) {
			thumb.mkdir();
		}
		// Runs after the watermark folder is made. Opening a stream into a missing folder throws
		// FileNotFoundException, which is only printed.
		storeWatermarkImageToSD(getWatermarkImagesDir());
	}

	// 將 watermark 圖片寫到 SD 卡, 寫入後去掉 ".jpg" 副檔名;
	// 下一張只在前一張的 .jpg 檔不存在時才處理
		private void storeWatermarkImageToSD(String watermarkImagesDir) {
			// Each of the three images goes through the same steps: decode the drawable, write it
			// as JPEG at quality 100, close the stream, recycle the bitmap, then drop the
			// extension.
			String currentPath = watermarkImagesDir + "/" + "cns_watermark.jpg";
			Bitmap bitmapToStore = BitmapFactory.decodeResource(this
					.getResources(), R.drawable.cns_watermark);
			File watermarkImageFile = new File(currentPath);

			if (!watermarkImageFile.exists()) {
				try {
					FileOutputStream out = new FileOutputStream(watermarkImageFile);
					try {
						bitmapToStore.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
					} finally {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Recycled in finally so the decoded pixels are released whether or not the
					// write succeeded. The bitmap must not be used after this.
					bitmapToStore.recycle();
				}

				// 儲存成功後去掉副檔名
				if (watermarkImageFile.exists()) {
					// Removes the last four characters, ".jpg", so
					// .../watermark_image/cns_watermark.jpg becomes
					// .../watermark_image/cns_watermark. The boolean returned by renameTo is
					// ignored.
					watermarkImageFile.renameTo(new File(currentPath.substring(0,
							currentPath.length() - 4)));
				}

				// cnt_watermark
				currentPath = watermarkImagesDir + "/" + "cnt_watermark.jpg";
				bitmapToStore = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.cnt_watermark);
				watermarkImageFile = new File(currentPath);
				if (!watermarkImageFile.exists()) {
					try {
						FileOutputStream out = new FileOutputStream(watermarkImageFile);
						try {
							bitmapToStore.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
						} finally {
							out.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						bitmapToStore.recycle();
					}

					// 儲存成功後去掉副檔名
					if (watermarkImageFile.exists()) {
						watermarkImageFile.renameTo(new File(currentPath.substring(0,
								currentPath.length() - 4)));
					}

					// en_watermark
					currentPath = watermarkImagesDir + "/" + "en_watermark.jpg";
					bitmapToStore = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.en_watermark);
					watermarkImageFile = new File(currentPath);
					if (!watermarkImageFile.exists()) {
						try {
							FileOutputStream out = new FileOutputStream(watermarkImageFile);
							try {
								bitmapToStore.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
							} finally {
								out.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							bitmapToStore.recycle();
						}

						// 儲存成功後去掉副檔名
						if (watermarkImageFile.exists()) {
							watermarkImageFile.renameTo(new File(currentPath.substring(0,
									currentPath.length() - 4)));
						}
					}
				}
			}
		}

	/**
	 * Maps the stored UI language to a locale: 1 English, 2 Japanese, 3 simplified Chinese, 4
	 * traditional Chinese. Any other stored value, such as 0 or 5, selects simplified Chinese and
	 * saves 3, so the next call takes case 3 directly.
	 */
	public static void updateUiLang(Context context) {
		// 获取应用的本地化语言设定
		Configuration mConfiguration = context.getResources()
				.getConfiguration();
		Debug.i(TAG, "PreferencesBCR.getUiLanguage() = "
				+ PreferencesBCR.getUiLanguage(context));
		Debug.i(TAG, "Configuration.locale = "
				+ mConfiguration.locale.toString());
		switch (PreferencesBCR.getUiLanguage(context)) {
		case 1:
			mConfiguration.locale = Locale.ENGLISH;
			break;
		case 2:
			mConfiguration.locale = Locale.JAPANESE;
			break;
		case 3:
			mConfiguration.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 4:
			mConfiguration.locale = Locale.TRADITIONAL_CHINESE;
			break;
		default:
			// 如果存储值是错误的，使用本地化简体中文
			mConfiguration.locale = Locale.SIMPLIFIED_CHINESE;
			PreferencesBCR.saveUiLanguage(context, 3);
			break;
		}
		// The locale was changed in place on the configuration object above. Only this call
		// applies it to the resources, keeping the current display metrics.
		context.getResources().updateConfiguration(mConfiguration,
				context.getResources().getDisplayMetrics());
		Debug.i(TAG,
				"------------------------------------------------------------");
		Debug.i(TAG, "Configuration.locale = "
				+ mConfiguration.locale.toString());
	}

	/**
	 * 返回包名
	 * 
	 * @return
	 */
	public static String getAppPackageName() {
		return APP_PACKAGE_NAME;
	}

	/**
	 * 返回/data/data/package目录
	 * 
	 * @return
	 */
	public static String getAppPath() {
		return APP_PATH;
	}

	/**
	 * 返回/data/data/package/lib目录
	 * 
	 * @return
	 */
	public static String getAppLibPath() {
		return APP_PATH + "/lib";
	}

	/**
	 * 返回旧的数据库的路径，目前固定返回空字符串
	 * 
	 * @return
	 */
	public static String getOldDatabasePath() {
		return "";
	}

	/**
	 * 此為SDCard底之imdemo/docs_matter/的目錄
	 * 
	 * @return /mnt/sdcard/imdemo/docs_matter
	 */
	public static String getBaseDir() {
		return SDCARD_BASE_PATH;
	}

	/**
	 * 儲存用來set watermark的image所要存放的目錄
	 * 
	 * @return /mnt/sdcard/imdemo/docs_matter/watermark_image
	 */
	public static String getWatermarkImagesDir() {
		return SDCARD_BASE_PATH + WATERMARK_IMAGE_FOLDER;
	}

	/**
	 * @return mnt/sdcard/imdemo/docs_matter/images_ocr
	 */
	public static String getImagesDir() {
		return SDCARD_BASE_PATH + IMAGE_FOLDER;
	}

	/**
	 * 
	 * @return /mnt/sdcard/imdemo/docs_matter/word_ocr
	 */
	public static String getWordDir() {
		return SDCARD_BASE_PATH + WORD_FOLDER;
	}

	/**
	 * 
	 * @return /mnt/sdcard/imdemo/docs_matter/thumbs
	 */
	public static String getThumbsDir() {
		return SDCARD_BASE_PATH + THUMB_FOLDER;
	}

	public static String getImagePath(String imageName) {
		return SDCARD_BASE_PATH + IMAGE_FOLDER + File.separator + imageName;
	}

	/**
	 * 若SdCard可用容量至少1MB则传回True
	 * 
	 * @return boolean
	 */
	public static boolean checkExternalMemoryAvailable() {
		// Integer division turns bytes into whole megabytes, rounding down. For example, 1,500,000
		// bytes gives 1464 KB, then 1 MB, so it returns true. 1,000,000 bytes gives 976 KB, then
		// 0, so it returns false. The -1 returned for unmounted storage divides to 0, so it also
		// returns false.
		long available = getExternalMemoryAvailableSize() / 1024 / 1024;
		return available >= 1;
	}

	/**
	 * 取得可用的SdCard的容量, 未挂载时传回-1
	 * 
	 * @return Long of Available space
	 */
	public static long getExternalMemoryAvailableSize() {
		long SDAvailSize = -1;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// Both factors are long before multiplying, so the byte count does not overflow int on
			// large cards.
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			SDAvailSize = availableBlocks * blockSize;
		}
		return SDAvailSize;
	}
}
