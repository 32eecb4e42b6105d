/*
 * Drives the re-edit screen for a stored document picture: it loads the document's source image,
 * downloading it first when only a web copy exists, and lets the user adjust a four-corner crop on
 * a CropImageView. It then has DOcrEngine write the cropped image and offers rotation, filters,
 * and either OCR or a plain save back into the Document through BizcardManager. Download,
 * cropping, filtering and recognition run on plain threads and return to the UI with runOnUiThread
 * or through mOcrHandler, whose message codes choose toasts, result codes and which temporary
 * files are deleted. State is shared through fields of this activity and through static paths on
 * DOcrEngine, which initDocInfo resets before the engine is started. Crop corners pass through the
 * static SAMPLE_SIZE: stored coordinates are divided by it for display, and getmCropRect
 * multiplies the view's corners back before they are saved.
 */
package com.fenvatia.aipim.d.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cx.cropper.CropImageView;
import com.cx.cropper.cropwindow.CropOverlayView.FullImageListen;
import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.engine.DOcrEngine;
import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyAlertDialog.OnMyAlertDialogClickListener;
import com.fenvatia.aipim.d.views.MyAlertProcessDialog;
import com.fenvatia.aipim.d.views.MyAlertProcessDialog.OnMyAlertProcessDialogClickListener;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.views.RecoImageView;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.FenvatiaLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements Runnable only for run() below, OnClickListener for the buttons and filter tiles wired
 * in initView, and FullImageListen so the crop view can report through isFullImage when it has
 * left full-image selection.
 */
public class DReturnRecognize extends BaseActivity implements Runnable, OnClickListener, FullImageListen {
	private static final String TAG = "DReturnRecognize";
	private static final int THREAD_ID_RECOG = 1;
	/**
	 * Request code used when the crop button opens DEditImageActivity with the current source
	 * path, crop corners and rotation.
	 */
	public static final int REQUEST_EDIT_IMAGE = 1;

	// 返回 识别失败
	public static final int RESULT_RECOG_TIME_OVER = 99;

	// 线程id
	private static int mThreadId = 0;

	public static Document rebizcard;
	// 单 复选标记
	private static final int THREAD_ID_RECOG_MULTI = 2;
	// 单纯识别
	public static final int RECO_TYPE_SINGLE = 1;
	// 单纯复选
	public static final int RECO_TYPE_MULTI = 2;

	private LinearLayout cropBut;
	private LinearLayout editImageLayout;
	private MyAlertDialog tipDialog;
	private MyAlertProcessDialog myAlertProcessDialog;
	/**
	 * Crop view that holds the down-sampled originalBitmap; its corner coordinates are in
	 * down-sampled pixels, which is why getmCropRect multiplies them by SAMPLE_SIZE before they
	 * are used or saved.
	 */
	private CropImageView editview;
	private LinearLayout saveBut;
	private LinearLayout rotateBut;
	private LinearLayout filterBut;
	private RelativeLayout dealingTopLay;
	private LinearLayout dealingBottomLay;
	// 是否需要显示Dialog
	private int mNeedShowDialogId = 1;
	private RecoImageView mImageView;
	private ProgressBar mRecognizeBar;
	// 已从相机中返回
	private boolean isResumed = false;
	// 是否从相机界面
	private boolean fromCamera = false;
	/**
	 * Created in initOcrEngine once the source image is on screen; the exit handlers check it for
	 * null because the user can leave before initDocInfo has run.
	 */
	private DOcrEngine mOcrEngine;
	/**
	 * Down-sampled, possibly rotated copy of the source picture shown in the crop view; the exit
	 * handlers recycle it and set it to null before calling finish.
	 */
	private Bitmap originalBitmap;

	private int height = 0;

	private int docId = 0;

	// 自定义的progressDialog
	private MyProgressBarDialog progressDialog;
	// 存放已经识别的图片
	private ArrayList<String> imagesName;
	// 旋转的角度
	private int imageDegrees = 0;
	// 是否是裁剪图片
	private boolean isCropImage = false;
	// 图片处理后的图片
	private Bitmap tmpBitmap;
	// 图片处理后的的图片
	private Bitmap dealledBitmap;
	// 图片处理后的界面
	private LinearLayout dealledImageLayout;
	private ImageView cutImage;
	private ImageView dealledImage;
	private Bitmap bitmap;
	// 是否正在处理图像
	private boolean isImageDealing = false;
	/**
	 * Decoded result of the latest crop or filter, shown in dealledImage; rotateImage replaces it
	 * with a rotated copy and freeAllBitmap recycles it.
	 */
	private Bitmap rectBitmap;
	/**
	 * Set in initDocInfo to the same array object as cropRect, so dividing its entries there
	 * changes cropRect as well.
	 */
	private int[] rect;
	private LinearLayout backBut;
	private Document doc;
	private boolean imageImport;
	private String bakImagePath;
	private String imagePath;
	private LinearLayout changeRectImageBtn;
	private ImageView changeRectImage;
	private LinearLayout filterImageLayout1;
	private LinearLayout filterImageLayout2;
	private LinearLayout filterImageLayout3;
	private LinearLayout filterImageLayout4;
	private LinearLayout finishBtn;
	private TextView filterTextView1;
	private TextView filterTextView2;
	private TextView filterTextView3;
	private TextView filterTextView4;
	private ImageView filterImage1;
	private ImageView filterImage2;
	private ImageView filterImage3;
	private ImageView filterImage4;
	private LinearLayout filterImageView;
	private int imageType;
	/**
	 * Static down-sampling factor of the last source decode in initDocInfo (1, 2 or 4);
	 * getmCropRect relies on it to map crop corners from view pixels back to source pixels.
	 */
	public static int SAMPLE_SIZE = 1;
	/**
	 * Pixel-count thresholds shared by every decode here: above IMAGE_SIZE_MAX the sample size is
	 * 4, from IMAGE_SIZE_MIN up to IMAGE_SIZE_MAX it is 2, below it is 1. For example 3000x2000 =
	 * 6,000,000 pixels gives 4, 1600x1200 = 1,920,000 gives 2, and 800x600 = 480,000 gives 1.
	 */
	public static final int IMAGE_SIZE_MIN = 1000000;// 像素
	public static final int IMAGE_SIZE_MAX = 4500000;
	private TextView filterButton;
	private LinearLayout editImageBackBtn;
	private LinearLayout backBtn;
	/**
	 * Page name reported to MobclickAgent, started in onResume and ended in onPause.
	 */
	private final String mPageName = "DReturnRecognize";
	/**
	 * Added to imageDegrees when the engine crops and when the editor is opened; dealingImage
	 * resets it to 0 after each crop.
	 */
	private int autoImageFlipDegrees = 0;
	/**
	 * Eight ints holding x,y of four corners, filled from doc.ocrRect in initDocInfo; after that
	 * method divides through rect it holds down-sampled coordinates, and that array is what the
	 * crop button passes to DEditImageActivity.
	 */
	private int[] cropRect = new int[8];
	private String smallImagePath = "";
	/**
	 * State of the full-image/quad toggle button; true while the crop view shows the whole image
	 * as the selection.
	 */
	private boolean isFullRect = false;
	private int[] tempRect = new int[8];
	private LinearLayout recognize_bar_layout;
	/**
	 * Filter applied to the result image (0 original, 1 contrast, 2 gray, 3 black-white, as set by
	 * the tile clicks); it decides which filter preview is drawn with a highlight frame.
	 */
	private int imageMode = 0;
	/**
	 * True while the dealingImage worker runs; the back key then shows a toast instead of leaving
	 * the screen.
	 */
	private boolean isDeallingImage = false;
	/**
	 * Raised on the main thread when the user confirms cancelling the download; the download
	 * thread polls it before connecting and after each written chunk.
	 */
	private boolean isCancelLoad = false;
	/**
	 * Set on the UI thread once the download has finished and the file exists, so a later cancel
	 * does not delete a complete file.
	 */
	private boolean isLoadSuccess = false;
	String saveImagePath = "";

	/**
	 * Keeps the screen on for this activity; initView must run before initData, because initData's
	 * branches show dialogs and, through initDocInfo, hand the decoded bitmap to editview.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debug.d(TAG, "DRecognize-->onCreate()");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_return_recognize);
		initView();
		initData();
	}

	/**
	 * Lets dealingImage put originalBitmap under the progress dialog on the first crop only; later
	 * crops keep the previous result on screen until the new one is decoded.
	 */
	boolean isFirstShowImage = true;

	/**
	 * Page and session tracking for analytics, paired with the calls in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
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
	 * Looks up all views, makes this activity the click listener for the main buttons and the four
	 * filter tiles, and attaches inline listeners for controls with their own behavior.
	 */
	private void initView() {
		editImageLayout = (LinearLayout) findViewById(R.id.d_edit_image_layout);
		dealledImageLayout = (LinearLayout) findViewById(R.id.d_dealled_image_layout);
		dealledImage = (ImageView) findViewById(R.id.d_dealled_image);
		dealingTopLay = (RelativeLayout) findViewById(R.id.d_dealled_top_layout);
		dealingBottomLay = (LinearLayout) findViewById(R.id.d_dealled_bottom_layout);
		backBut = (LinearLayout) findViewById(R.id.d_recognize_back_btn_layout);
		saveBut = (LinearLayout) findViewById(R.id.d_save_image_btn_layout);
		rotateBut = (LinearLayout) findViewById(R.id.d_rotate_but);
		cropBut = (LinearLayout) findViewById(R.id.d_crop_but);
		filterBut = (LinearLayout) findViewById(R.id.d_filter_but_layout);
		filterButton = (TextView) findViewById(R.id.d_filter_but);
		backBut.setOnClickListener(this);
		saveBut.setOnClickListener(this);
		rotateBut.setOnClickListener(this);
		cropBut.setOnClickListener(this);
		filterBut.setOnClickListener(this);
		/************ 滤镜效果 ****************/
		filterImageView = (LinearLayout) findViewById(R.id.d_filter_layout);
		filterImageLayout1 = (LinearLayout) findViewById(R.id.d_filter_image_layout_1);
		filterImageLayout2 = (LinearLayout) findViewById(R.id.d_filter_image_layout_2);
		filterImageLayout3 = (LinearLayout) findViewById(R.id.d_filter_image_layout_3);
		filterImageLayout4 = (LinearLayout) findViewById(R.id.d_filter_image_layout_4);
		filterImage1 = (ImageView) findViewById(R.id.d_filter_image_1);
		filterImage2 = (ImageView) findViewById(R.id.d_filter_image_2);
		filterImage3 = (ImageView) findViewById(R.id.d_filter_image_3);
		filterImage4 = (ImageView) findViewById(R.id.d_filter_image_4);
		filterTextView1 = (TextView) findViewById(R.id.d_filter_title_1);
		filterTextView2 = (TextView) findViewById(R.id.d_filter_title_2);
		filterTextView3 = (TextView) findViewById(R.id.d_filter_title_3);
		filterTextView4 = (TextView) findViewById(R.id.d_filter_title_4);
		filterImageLayout1.setOnClickListener(this);
		filterImageLayout2.setOnClickListener(this);
		filterImageLayout3.setOnClickListener(this);
		filterImageLayout4.setOnClickListener(this);
		backBtn = (LinearLayout) findViewById(R.id.d_back_btn);
		// Closing the filter panel also drops the four preview bitmaps from their ImageViews so
		// they are not kept on screen.
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				filterImageView.setVisibility(View.GONE);
				filterImage1.setImageBitmap(null);
				filterImage2.setImageBitmap(null);
				filterImage3.setImageBitmap(null);
				filterImage4.setImageBitmap(null);
			}
		});
		/*************** 图片编辑界面参数 ***********/
		editImageBackBtn = (LinearLayout) findViewById(R.id.d_edit_image_back_btn);
		// Leaving from the crop screen frees the decoded source and the engine's image and closes
		// the engine before finishing; mOcrEngine is still null if the engine was never started.
		editImageBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (originalBitmap != null) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
				if (mOcrEngine != null) {
					mOcrEngine.freeImage();
					mOcrEngine.closeOCR();
				}
				finish();
			}
		});
		finishBtn = (LinearLayout) findViewById(R.id.d_finish_btn);
		finishBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dealingImage();
			}
		});
		changeRectImageBtn = (LinearLayout) findViewById(R.id.d_change_rect_image_btn);
		changeRectImage = (ImageView) findViewById(R.id.d_change_rect_image);
		// Switches between the quad taken from the crop view and a selection of the whole image,
		// swapping the button icon; isFullImage resets the flag when the crop view leaves
		// full-image mode on its own.
		changeRectImageBtn.setOnClickListener(new OnClickListener() {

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
		editview = (CropImageView) findViewById(R.id.d_edit_image);
		// Registers this activity so the crop view can call isFullImage.
		editview.setFullImageListen(this);
	}

	/**
	 * False while showFilterImageAcitvity is generating previews; filter tile clicks are ignored
	 * until the last preview has been posted to the UI thread.
	 */
	boolean isFinishShowFilterImage = true;

	// 初始化数据
	private void initData() {
		// Locale defaults are saved first, because initOcrEngine and the recognition call later
		// read the key and OCR languages from BcrPreference.
		initOcrlang();
		// Clears the engine's static character list before this screen starts a new crop and
		// recognition.
		DOcrEngine.allcharacterInfos.clear();
		imageMode = PreferencesBCR.getImageMode(this);
		// The document id arrives as a String extra and is parsed; a missing or non-numeric value
		// throws here.
		docId = Integer.parseInt(getIntent().getExtras().getString("docId"));
		doc = BizcardManager.get(this).doc_getSimpleBizcardById(new StringBuilder(String.valueOf(docId)).toString());
		// Proceeds only when a local path is recorded and either that file is present or a
		// non-empty web copy is known; otherwise the no-source dialog below closes the screen on
		// confirm.
		if (doc.srcImagePath != null && (new File(doc.srcImagePath).exists() || (doc.webSrcImagePath != null && !"".equals(doc.webSrcImagePath)))) {
			// Local file missing but a web path is set, so the image has to be downloaded before
			// editing.
			if (doc.webSrcImagePath != null && doc.srcImagePath != null && !new File(doc.srcImagePath).exists()) {
				// When Utils.isMobileConnected reports false, a dialog says there is no network
				// and its confirm button frees resources and closes the screen.
				if (!Utils.isMobileConnected(this)) {
					tipDialog = new MyAlertDialog(this, getString(R.string.d_tip_title), getString(R.string.main_No_network), false, false,
							new OnMyAlertDialogClickListener() {

						@Override
						public void onConfrim() {
							if (originalBitmap != null) {
								originalBitmap.recycle();
								originalBitmap = null;
							}
							if (mOcrEngine != null) {
								mOcrEngine.freeImage();
								mOcrEngine.closeOCR();
							}
							finish();
						}

						@Override
						public void onCancel() {

						}
					}, false);
					if (!isFinishing()) {
						tipDialog.show();
					}

				} else {
					// Download path: a progress dialog whose cancel button asks for confirmation,
					// then loadImage downloads on a worker thread and calls initDocInfo when the
					// file is in place.
					myAlertProcessDialog = new MyAlertProcessDialog(this, getString(R.string.d_loading_src_image), false, false,
							new OnMyAlertProcessDialogClickListener() {

						@Override
						public void onCancel() {
							// 取消加载图片
							tipDialog = new MyAlertDialog(DReturnRecognize.this, getString(R.string.d_tip_title), getString(R.string.d_tip_message),
									true, true, true, new OnMyAlertDialogClickListener() {

								@Override
								public void onConfrim() {
									// 取消加载并删除未加载成功的本地图片
									isCancelLoad = true;
									// isCancelLoad is raised first so the download thread stops at
									// its next check; a partly written file is deleted unless the
									// download already succeeded.
									if (doc.srcImagePath != null && new File(doc.srcImagePath).exists() && !isLoadSuccess) {
										new File(doc.srcImagePath).delete();
									}
									// Bitmap and engine cleanup and finish run 200 ms later on the
									// main thread, after the cancel flag is already set.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											if (originalBitmap != null) {
												originalBitmap.recycle();
												originalBitmap = null;
											}
											if (mOcrEngine != null) {
												mOcrEngine.freeImage();
												mOcrEngine.closeOCR();
											}
											finish();
										}
									}, 200);
								}

								@Override
								public void onCancel() {

								}
							});
							if (!isFinishing()) {
								tipDialog.show();
							}
						}

					});
					myAlertProcessDialog.show();
					loadImage(doc);
				}
			} else {
				// Local file present: decode it and show the crop screen straight away.
				initDocInfo();
			}
		} else {
			tipDialog = new MyAlertDialog(this, getString(R.string.d_tip_title), getString(R.string.d_no_src_image_edit_tip), false, false,
					new OnMyAlertDialogClickListener() {

				@Override
				public void onConfrim() {
					if (originalBitmap != null) {
						originalBitmap.recycle();
						originalBitmap = null;
					}
					if (mOcrEngine != null) {
						mOcrEngine.freeImage();
						mOcrEngine.closeOCR();
					}
					finish();
				}

				@Override
				public void onCancel() {

				}
			}, false);
			if (!isFinishing()) {
				tipDialog.show();
			}

		}

	}

	/**
	 * Runs only when no OCR language is stored (value 0) and saves a key-language and OCR-language
	 * pair derived from the device locale; a choice that is already stored is left alone.
	 */
	private void initOcrlang() {
		int ocrLang = BcrPreference.getOcrLang(this);
		if (ocrLang == 0) {
			Locale locale = Locale.getDefault();
			// English is matched on language alone, the others on language-country: en-GB gives
			// 1/1, zh-CN gives 2/2, zh-TW or zh-HK gives key 2 and OCR 21, fr-FR gives 3/31, and
			// an unlisted locale such as zh-SG or de-AT falls to the default 1/1.
			if ("en".equals(String.format("%s", locale.getLanguage()))) {
				BcrPreference.saveKeyLang(this, 1);
				BcrPreference.saveOcrLang(this, 1);
			} else if ("zh-CN".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 2);
				BcrPreference.saveOcrLang(this, 2);
			} else if ("zh-TW".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())) || "zh-HK".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 2);
				BcrPreference.saveOcrLang(this, 21);
			} else if ("de-DE".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 3);
			} else if ("fr-FR".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 31);
			} else if ("it-IT".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 32);
			} else if ("es-ES".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 33);
			} else if ("sv-SE".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 34);
			} else if ("fi-FI".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 35);
			} else if ("da-DK".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 36);
			} else if ("pt-PT".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 37);
			} else if ("nl-NL".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 38);
			} else {
				BcrPreference.saveKeyLang(this, 1);
				BcrPreference.saveOcrLang(this, 1);
			}
		}
	}

	/**
	 * Turns the crop quad into the processed image: hides the crop screen, shows the result screen
	 * with its bars hidden behind a progress dialog, and on a worker thread has the engine write
	 * the cropped image to DOcrEngine.rectImagePath before decoding it for display.
	 */
	private void dealingImage() {
		isDeallingImage = true;
		editImageLayout.setVisibility(View.GONE);
		progressDialog = new MyProgressBarDialog(this, getResources().getString(R.string.d_image_dealing), false, false);
		progressDialog.show();
		dealledImageLayout.setVisibility(View.VISIBLE);
		dealingTopLay.setVisibility(View.INVISIBLE);
		dealingBottomLay.setVisibility(View.INVISIBLE);
		if (isFirstShowImage) {
			isFirstShowImage = false;
			dealledImage.setImageBitmap(originalBitmap);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Corners come back ordered top-left, top-right, bottom-left, bottom-right in
				// source pixels and are truncated to int for the engine.
				float[] rect = getmCropRect();
				int[] re = { (int) rect[0], (int) rect[1], (int) rect[2], (int) rect[3], (int) rect[4], (int) rect[5], (int) rect[6], (int) rect[7] };
				// The engine receives the total rotation and the stored image mode, so the file it
				// writes already carries both.
				mOcrEngine.getCropImage(re, imageDegrees + autoImageFlipDegrees, PreferencesBCR.getImageMode(DReturnRecognize.this));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				int sampleSize = 1;
				// This first decode reads only the bounds, to pick the sample size before the full
				// decode.
				BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);
				if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) {
					sampleSize = 4;
				} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN && opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) {
					sampleSize = 2;
				}
				opts.inSampleSize = sampleSize;
				opts.inJustDecodeBounds = false;
				rectBitmap = BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isDeallingImage = false;
						dealledImage.setImageBitmap(rectBitmap);
						progressDialog.dismiss();
						dealingTopLay.setVisibility(View.VISIBLE);
						dealingBottomLay.setVisibility(View.VISIBLE);
						// getCropImage already applied the rotation, so both counters restart at 0
						// and later rotateImage taps count from the cropped result.
						imageDegrees = 0;
						autoImageFlipDegrees = 0;
						// The filter button icon follows the stored image mode used for the crop;
						// a value outside 0 to 3 leaves the icon unchanged.
						switch (PreferencesBCR.getImageMode(DReturnRecognize.this)) {
						case 0:
							filterButton.setBackgroundResource(R.drawable.d_src_filter_image);
							break;
						case 1:
							filterButton.setBackgroundResource(R.drawable.d_strong_filter_image);
							break;
						case 2:
							filterButton.setBackgroundResource(R.drawable.d_gray_filter_image);
							break;
						case 3:
							filterButton.setBackgroundResource(R.drawable.d_black_white_filter_image);
							break;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The back key unwinds one layer at a time: filter panel first, then a running crop (blocked
	 * with a toast), then result screen back to crop screen, and only from the crop screen it
	 * frees resources and finishes; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (filterImageView.getVisibility() == View.VISIBLE) {
				filterImageView.setVisibility(View.GONE);
				filterImage1.setImageBitmap(null);
				filterImage2.setImageBitmap(null);
				filterImage3.setImageBitmap(null);
				filterImage4.setImageBitmap(null);
			} else if (isDeallingImage) {// 正在处理图片
				ToastUtil.showLollipopToast(getString(R.string.d_image_dealing), this);
			} else if (dealledImageLayout.getVisibility() == View.VISIBLE) {
				editImageLayout.setVisibility(View.VISIBLE);
				dealledImageLayout.setVisibility(View.GONE);
				// Going back to the crop screen drops the rotations made on the result screen.
				imageDegrees = 0;
			} else {
				if (originalBitmap != null) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
				if (mOcrEngine != null) {
					mOcrEngine.freeImage();
					mOcrEngine.closeOCR();
				}
				finish();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Listener with empty callbacks, attached to the two recognize-bar rotations below.
	 */
	private AnimationListener animationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	};

	/**
	 * Rotates recognize_bar_layout from 0° to -90° about its centre over 100 ms and keeps the end
	 * pose; the view is hidden while the animation is set up and shown again once it has started.
	 */
	public void RecognizeBarVertical() {
		recognize_bar_layout.setVisibility(View.GONE);
		RotateAnimation anim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(100);
		anim.setFillAfter(true);
		recognize_bar_layout.setAnimation(anim);
		anim.setAnimationListener(animationListener);
		anim.startNow();
		recognize_bar_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of RecognizeBarVertical, turning the bar from -90° back to 0° with the same timing.
	 */
	public void RecognizeBarHorizontal() {
		recognize_bar_layout.setVisibility(View.GONE);
		RotateAnimation anim = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(100);
		anim.setFillAfter(true);
		recognize_bar_layout.setAnimation(anim);
		anim.setAnimationListener(animationListener);
		anim.startNow();
		recognize_bar_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * For REQUEST_CODE_BIZ_EDIT, the result code and data from the child are passed on unchanged and this
	 * screen closes. Results for REQUEST_EDIT_IMAGE are not handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		Debug.i(TAG, "ARecognize-->onActivityResult()");
		switch (requestCode) {
		case REQUEST_CODE_BIZ_EDIT: {
			if (data != null) {
				Intent d = new Intent();
				d.putExtra("bizId", docId);
				d.putExtra("isModified", true);
				setResult(resultCode, data);
			} else {
				setResult(resultCode);
			}
			finish();
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Managed dialogs keyed by id: -2, 2 and 4 build a message dialog whose OK closes the screen
	 * with result 104, 5 asks whether to go on after a blur warning, and other ids go to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Debug.i(TAG, "ARecognize-->onCreateDialog()-->" + id);
		Dialog dialog;
		switch (id) {
		case -2:
			dialog = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_fail);
			break;
		case 2:
			dialog = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_small);
			break;
		case 4:
			dialog = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_invalid_language);
			break;
		case 5:
			AlertDialog.Builder blurDialog = new AlertDialog.Builder(DReturnRecognize.this);
			blurDialog.setTitle(R.string.reco_dialog_title);
			blurDialog.setMessage(R.string.reco_dialog_blur_msg).setCancelable(false).setPositiveButton(getString(R.string.reco_dialog_blur_continue), new DialogInterface.OnClickListener() {
				// Continue resumes the engine with the stop flag cleared; back also resumes it but
				// with the stop flag set.
				public void onClick(DialogInterface dialog, int id) {
					mOcrEngine.setPause(false);
					mOcrEngine.setStop(false);
				}
			}).setNegativeButton(getString(R.string.reco_dialog_blur_back), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mOcrEngine.setPause(false);
					mOcrEngine.setStop(true);
				}
			});

			dialog = blurDialog.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Debug.i(TAG, "ARecognize-->onPrepareDialog()-->" + mNeedShowDialogId);
		mNeedShowDialogId = 1;
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Puts the message in a white, centered TextView inside a FrameLayout, starts the rotation
	 * from frameLayoutVertical on that frame, and sets it as the view of the dialog built by
	 * dialogCreate.
	 */
	private AlertDialog showOcrRetDialog(int titleId, int textId) {
		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		tv.setText(textId);
		frameLayoutVertical(frame);
		AlertDialog alert = dialogCreate(titleId);
		alert.setView(frame);
		return alert;
	}

	/**
	 * Rotates the frame from 0° to -90° about its centre over 300 ms and keeps the end pose; the
	 * frame is set GONE here and, unlike frameLayoutHorizontal, not made visible again.
	 */
	@SuppressLint("NewApi")
	public void frameLayoutVertical(FrameLayout frame) {
		frame.setVisibility(View.GONE);
		RotateAnimation anim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		anim.setFillAfter(true);
		frame.setAnimation(anim);
		anim.startNow();
	}

	/**
	 * Rotates the frame from -90° back to 0° over 300 ms without keeping the end pose, then shows
	 * it.
	 */
	@SuppressLint("NewApi")
	public void frameLayoutHorizontal(FrameLayout frame) {
		frame.setVisibility(View.GONE);
		RotateAnimation anim = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		frame.setAnimation(anim);
		anim.startNow();
		frame.setVisibility(View.VISIBLE);
	}

	/**
	 * Dialog with the given title and an OK button; OK sets result 104 and closes the screen.
	 */
	private AlertDialog dialogCreate(int titleId) {
		return new AlertDialog.Builder(this).setTitle(titleId).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setResult(104);
				finish();
			}
		}).create();
	}

	/**
	 * Runnable entry: clears the recognition-done flag in PreferencesBCR; the switch on mThreadId
	 * has only a default branch.
	 */
	@Override
	public void run() {
		Debug.i(TAG, "ARecognize-->run()");
		PreferencesBCR.setRecogDone(DReturnRecognize.this, false);
		switch (mThreadId) {
		default:
			break;
		}

	}

	/**
	 * Compresses the bitmap as JPEG at quality 100 into memory and returns the bytes; the bitmap
	 * itself is not recycled.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Dispatches the result-screen buttons and the four filter tiles; tile clicks are dropped
	 * while isFinishShowFilterImage is false.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.d_save_image_btn_layout:// 是否识图
			// Save asks whether to run OCR: confirm runs doImageRecoginze, cancel saves the
			// cropped image without recognition through doNotImageRecoginze.
			MyAlertDialog deleteDocDialog = new MyAlertDialog(this, getResources().getString(R.string.d_tip_title), getResources().getString(R.string.d_is_ocr_image), true, true, true,
					new OnMyAlertDialogClickListener() {

				@Override
				public void onConfrim() {
					doImageRecoginze();
				}

				@Override
				public void onCancel() {
					doNotImageRecoginze();
				}
			});
			deleteDocDialog.show();
			break;
		case R.id.d_filter_image_layout_1:// 原图
			if (isFinishShowFilterImage) {
				doFilterImage(0);
				// imageMode is set right after the filter thread starts; it only decides which
				// preview is highlighted the next time the panel opens.
				imageMode = 0;
			}
			break;
		case R.id.d_filter_image_layout_2:// 增强
			if (isFinishShowFilterImage) {
				doFilterImage(1);
				imageMode = 1;
			}
			break;
		case R.id.d_filter_image_layout_3:// 灰度
			if (isFinishShowFilterImage) {
				doFilterImage(2);
				imageMode = 2;
			}
			break;
		case R.id.d_filter_image_layout_4:// 黑白
			if (isFinishShowFilterImage) {
				doFilterImage(3);
				imageMode = 3;
			}
			break;
		case R.id.d_recognize_back_btn_layout:// 修改识别区域
			editImageLayout.setVisibility(View.VISIBLE);
			dealledImageLayout.setVisibility(View.GONE);
			// Returning to the crop screen discards the rotation counted on the result screen, as
			// the back key does.
			imageDegrees = 0;
			break;
		case R.id.d_rotate_but:// 旋转
			rotateImage();
			break;
		case R.id.d_crop_but:// 框选区域
			// 重新选择
			Intent intent = new Intent(DReturnRecognize.this, DEditImageActivity.class);
			intent.putExtra("imagePath", doc.srcImagePath);
			intent.putExtra("rect", cropRect);
			// The editor gets the source path, cropRect and the combined rotation reduced modulo
			// 360; for example 270 plus 180 gives 90.
			intent.putExtra("imageDegrees", (imageDegrees + autoImageFlipDegrees) % 360);
			startActivityForResult(intent, REQUEST_EDIT_IMAGE);
			break;
		case R.id.d_filter_but_layout:// 滤镜效果
			filterImageView.setVisibility(View.VISIBLE);
			// The panel is made visible first and then filled as each preview finishes on the
			// worker thread.
			showFilterImageAcitvity();
			break;
		}
	}

	// 滤镜处理图片
	public void doFilterImage(final int mode) {
		// Applies one filter to the whole crop on a worker thread: the backup path goes to the
		// engine as a zero-terminated GBK byte array, then DOcrEngine.rectImagePath is decoded,
		// rotated by imageDegrees to match what the user saw, and shown.
		progressDialog = new MyProgressBarDialog(this, getResources().getString(R.string.d_image_dealing), false, false);
		progressDialog.show();
		filterImageView.setVisibility(View.GONE);
		dealingTopLay.setVisibility(View.INVISIBLE);
		dealingBottomLay.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] imagePathByte = null;
				StringBuffer s = new StringBuffer(DOcrEngine.rectImageBakPath);
				// Appends a single-byte placeholder character whose byte is then overwritten with
				// 0x00, so the native side receives a zero-terminated path.
				s.append('\60');
				try {
					imagePathByte = s.toString().getBytes("gbk");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				imagePathByte[imagePathByte.length - 1] = 0x00;
				switch (mode) {
				case 0:
					// Mode 0 copies the backup file instead of calling a filter routine.
					mOcrEngine.copyImage(DOcrEngine.rectImageBakPath, DOcrEngine.rectImagePath + ".jpg");
					break;
				case 1:
					mOcrEngine.doImageAutomaticContrast(imagePathByte);
					break;
				case 2:
					mOcrEngine.doImageRgbToGray(imagePathByte);
					break;
				case 3:
					mOcrEngine.doBinarizationImage(imagePathByte);
					break;
				}

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				int sampleSize = 1;
				BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);
				// Same size thresholds as the other decodes, so a large crop is shown at a quarter
				// or half resolution.
				if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) {
					sampleSize = 4;
				} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN && opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) {
					sampleSize = 2;
				}
				opts.inSampleSize = sampleSize;
				opts.inJustDecodeBounds = false;
				rectBitmap = BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);
				// The file is decoded without the rotations from rotateImage, so they are applied
				// again to the decoded bitmap.
				if (imageDegrees != 0) {// 旋转角度
					Matrix mt = new Matrix();
					mt.reset();
					mt.postRotate(imageDegrees);
					rectBitmap = Bitmap.createBitmap(rectBitmap, 0, 0, rectBitmap.getWidth(), rectBitmap.getHeight(), mt, true);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dealledImage.setImageBitmap(rectBitmap);
						progressDialog.dismiss();
						dealingTopLay.setVisibility(View.VISIBLE);
						dealingBottomLay.setVisibility(View.VISIBLE);
						// The filter button icon switches to the mode just applied.
						switch (mode) {
						case 0:
							filterButton.setBackgroundResource(R.drawable.d_src_filter_image);
							break;
						case 1:
							filterButton.setBackgroundResource(R.drawable.d_strong_filter_image);
							break;
						case 2:
							filterButton.setBackgroundResource(R.drawable.d_gray_filter_image);
							break;
						case 3:
							filterButton.setBackgroundResource(R.drawable.d_black_white_filter_image);
							break;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Decodes DOcrEngine.smallImagePath with the shared size thresholds into dealledBitmap and
	 * shows it in cutImage.
	 */
	public void getCropImage() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(DOcrEngine.smallImagePath, opts);
		int inSampleSize = 1;
		if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) {
			inSampleSize = 4;
		} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN && opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) {
			inSampleSize = 2;
		}
		opts.inSampleSize = inSampleSize;
		opts.inJustDecodeBounds = false;
		dealledBitmap = BitmapFactory.decodeFile(DOcrEngine.smallImagePath, opts);
		cutImage.setImageBitmap(dealledBitmap);
	}

	/**
	 * Decodes one filter preview with the shared thresholds; the selected preview is copied to a
	 * mutable ARGB_8888 bitmap with a 10-pixel #2e77cc frame and gets a light blue title, the
	 * others show as decoded with a white title.
	 */
	public void getDealledImage(ImageView imageView, String imagePath, boolean isSelected, TextView textView) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		// This local SAMPLE_SIZE hides the static field, so preview decodes do not change the
		// factor getmCropRect uses.
		int SAMPLE_SIZE = 1;
		if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) {
			SAMPLE_SIZE = 4;
		} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN && opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) {
			SAMPLE_SIZE = 2;
		}
		opts.inSampleSize = SAMPLE_SIZE;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
		if (isSelected) {
			// Decoded bitmaps are immutable by default, so the frame is drawn on a mutable copy.
			Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(mutableBitmap);
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#2e77cc"));
			paint.setStyle(Paint.Style.STROKE); // 不填充
			paint.setStrokeWidth(10); // 线的宽度
			canvas.drawRect(0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight(), paint);
			imageView.setImageBitmap(mutableBitmap);
			textView.setTextColor(getResources().getColor(R.color.d_light_blue_color));
		} else {
			imageView.setImageBitmap(bitmap);
			textView.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Runs OCR on DOcrEngine.rectImagePath on a worker thread; on result 1 it fills the Document
	 * with image, icon, rotation, language and crop quad, saves it through BizcardManager, posts
	 * message 1 and finishes with result 1 and the bizId, otherwise it posts the engine result as
	 * the message code.
	 */
	public void doImageRecoginze() {
		progressDialog = new MyProgressBarDialog(this, getResources().getString(R.string.gal_progressbar_recog_single_content), false, false);
		progressDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// OCR and key languages come from BcrPreference, as saved by initOcrlang or
					// chosen elsewhere.
					int result = mOcrEngine.doImageOCR(BcrPreference.getOcrLang(DReturnRecognize.this), BcrPreference.getKeyLang(DReturnRecognize.this), doc, imageDegrees, DOcrEngine.rectImagePath);
					if (result == 1) {
						mOcrEngine.closeOCR();
						doc.imagePath = DOcrEngine.rectImagePath;
						doc.ocrImagePath = doc.imagePath;
						doc.icon = Utils.getIconBytes(doc.imagePath);
						doc.imageDegrees = imageDegrees;
						doc.isRecognized = 1;
						// The stored language is 21 only for the pair key 2 with OCR 21, else the
						// key language; with the fr-FR defaults (3/31) the document gets 3.
						if (BcrPreference.getOcrLang(DReturnRecognize.this) == 21 && BcrPreference.getKeyLang(DReturnRecognize.this) == 2) {
							doc.ocrLanguage = 21;
						} else {
							doc.ocrLanguage = BcrPreference.getKeyLang(DReturnRecognize.this);
						}
						// The crop quad is saved as eight comma-separated ints, such as
						// "10,20,200,15,5,310,205,300", which initDocInfo splits again the next
						// time the document is edited.
						StringBuffer sb = new StringBuffer();
						float[] rect = getmCropRect();
						int[] re = { (int) rect[0], (int) rect[1], (int) rect[2], (int) rect[3], (int) rect[4], (int) rect[5], (int) rect[6], (int) rect[7] };
						for (int i = 0; i < re.length; i++) {
							sb.append(re[i]);
							if (i != re.length - 1) {
								sb.append(",");
							}
						}
						doc.ocrRect = sb.toString();
						doc.isNewCreatePDF = 1;
						doc.isNewCreateTXT = 1;
						doc.isNewCreateWord = 1;

						BizcardManager.get(DReturnRecognize.this).doc_updateDoc(doc);
						mOcrHandler.sendEmptyMessage(1);
						Intent intent = new Intent();
						intent.putExtra("bizId", new StringBuilder(String.valueOf(doc.id)).toString());
						setResult(1, intent);
						finish();
					} else {
						mOcrEngine.closeOCR();
						mOcrHandler.sendEmptyMessage(result);
					}
				} catch (OutOfMemoryError e) {
					Debug.e("", e);
					mOcrEngine.closeOCR();
					mOcrHandler.sendEmptyMessage(-2);
				}
				// The progress dialog is dismissed on the UI thread after every branch, success
				// and failure alike.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!(progressDialog == null) && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Created on the main thread with the activity, so messages posted from workers are handled
	 * there. Codes: 1 frees bitmaps and deletes intermediate files on a background thread, 0 and
	 * -1 close with result 104, 2 shows reco_dialog_small, 3 closes with 104, -2 closes with
	 * RESULT_RECOG_TIME_OVER, and 7 shows the blur text and deletes all files.
	 */
	private Handler mOcrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showLollipopToast(getString(R.string.reco_dialog_fail), DReturnRecognize.this);
				// On failure the source and intermediate files are deleted only when fromCamera is
				// set.
				if (fromCamera) {
					deleteSDImageAll();
				}
				freeAllBitmap();
				setResult(104);
				finish();
				break;
			case 1:
				freeAllBitmap();
				new Thread() {
					@Override
					public void run() {
						super.run();
						deleteSDImage();
					}
				}.start();
				break;
			case 2:
				ToastUtil.showLollipopToast(getApplicationContext().getResources().getString(R.string.reco_dialog_small), getApplicationContext());
				if (fromCamera) {
					deleteSDImageAll();
				}
				freeAllBitmap();
				finish();
				break;
			case 3:
				setResult(104);
				finish();
				break;
			case -1:
				if (fromCamera) {
					deleteSDImageAll();
				}
				freeAllBitmap();
				setResult(104);
				finish();
				break;
			case -2:
				if (fromCamera) {
					deleteSDImageAll();
					// The toast is chosen by DOcrEngine.retValue: 100, 200 and 0 each have their
					// own message, any other value the reco_dialog_blur_1 text; the two branches
					// differ only in deleting files first.
					if (DOcrEngine.retValue == 100) {
						ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_3), DReturnRecognize.this);
					} else if (DOcrEngine.retValue == 200) {
						ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_4), DReturnRecognize.this);
					} else if (DOcrEngine.retValue == 0) {
						ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_5), DReturnRecognize.this);
					} else {
						ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_1), DReturnRecognize.this);
					}
				} else {
					if (DOcrEngine.retValue == 100) {
						ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_3), DReturnRecognize.this);
					} else if (DOcrEngine.retValue == 200) {
						ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_4), DReturnRecognize.this);
					} else if (DOcrEngine.retValue == 0) {
						ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_5), DReturnRecognize.this);
					} else {
						ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_1), DReturnRecognize.this);
					}
				}
				freeAllBitmap();
				setResult(RESULT_RECOG_TIME_OVER);
				finish();
				break;
			case 7:
				ToastUtil.showLollipopToast(getApplicationContext().getResources().getString(R.string.reco_dialog_blur_1), getApplicationContext());
				deleteSDImageAll();
				freeAllBitmap();
				finish();
			}
		}
	};

	/**
	 * Recycles only rectBitmap; freeAllBitmap also frees bitmap and clears the result ImageView.
	 */
	public void freeBitmap() {
		if (rectBitmap != null) {
			rectBitmap.recycle();
			rectBitmap = null;
		}
	}

	public void freeAllBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (rectBitmap != null) {
			rectBitmap.recycle();
			rectBitmap = null;
		}
		// The ImageView is cleared so it no longer refers to the recycled bitmaps.
		dealledImage.setImageBitmap(null);

	}

	/**
	 * Rotates the shown result 90° clockwise and keeps the total in imageDegrees modulo 360, so
	 * four taps go 90, 180, 270, 0; recognition and plain save pass this value to the engine for
	 * the saved file.
	 */
	private void rotateImage() {
		// 需对图片进行旋转
		Matrix matrix = new Matrix();
		matrix.postRotate(90);

		// 得到旋转后的图片
		rectBitmap = Bitmap.createBitmap(rectBitmap, 0, 0, rectBitmap.getWidth(), rectBitmap.getHeight(), matrix, true);
		dealledImage.setImageBitmap(rectBitmap);
		imageDegrees += 90;
		imageDegrees = imageDegrees % 360;
	}

	/**
	 * Builds the four filter previews one after another on a worker thread; each result path is
	 * handed to the UI thread as soon as it is ready, and the last post sets
	 * isFinishShowFilterImage back to true.
	 */
	public void showFilterImageAcitvity() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				isFinishShowFilterImage = false;
				final String saveImagePath = doSmallFilterImage(0);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getDealledImage(filterImage1, saveImagePath, imageMode == 0, filterTextView1);
					}
				});
				final String saveImagePath1 = doSmallFilterImage(1);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getDealledImage(filterImage2, saveImagePath1, imageMode == 1, filterTextView2);
					}
				});
				final String saveImagePath2 = doSmallFilterImage(2);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getDealledImage(filterImage3, saveImagePath2, imageMode == 2, filterTextView3);
					}
				});
				final String saveImagePath3 = doSmallFilterImage(3);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getDealledImage(filterImage4, saveImagePath3, imageMode == 3, filterTextView4);
						isFinishShowFilterImage = true;
					}
				});
			}
		}).start();
	}

	/**
	 * Runs one filter on DOcrEngine.smallImagePath with the current rotation and returns the path
	 * the engine reports; a mode other than 0 to 3 returns an empty string.
	 */
	public String doSmallFilterImage(final int mode) {
		byte[] imagePathByte = null;
		StringBuffer s = new StringBuffer(DOcrEngine.smallImagePath);
		// Same zero-terminated GBK path encoding as in doFilterImage.
		s.append('\60');
		try {
			imagePathByte = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		imagePathByte[imagePathByte.length - 1] = 0x00;
		String saveImagePath = "";
		switch (mode) {
		case 0:
			saveImagePath = mOcrEngine.imageSrc(imagePathByte, 0, imageDegrees);
			break;
		case 1:
			saveImagePath = mOcrEngine.imageAutomaticContrast(imagePathByte, 1, imageDegrees);

			break;
		case 2:
			saveImagePath = mOcrEngine.imageRgbToGray(imagePathByte, 2, imageDegrees);

			break;
		case 3:
			saveImagePath = mOcrEngine.imageToG2B(imagePathByte, 3, imageDegrees);

			break;
		}
		return saveImagePath;

	}

	/**
	 * Reads the crop view's quad, scales it to source pixels and reorders the corners into
	 * top-left, top-right, bottom-left, bottom-right, in the layout initDocInfo and the engine
	 * expect.
	 */
	public float[] getmCropRect() {
		float[] cropRect = editview.getCropImageRect();
		float[] newRect1 = new float[8];
		for (int i = 0; i < 8; i++) {
			// Scales from down-sampled view pixels to source pixels; with SAMPLE_SIZE 4 a corner
			// at (300,150) becomes (1200,600).
			cropRect[i] *= SAMPLE_SIZE;
		}
		Point p1 = new Point(cropRect[0], cropRect[1]);
		Point p2 = new Point(cropRect[2], cropRect[3]);
		Point p3 = new Point(cropRect[4], cropRect[5]);
		Point p4 = new Point(cropRect[6], cropRect[7]);

		// 找Y最小的点
		Point minR = min(p1, p2, p3, p4);

		// 排除 Y 最小的点
		if (p1.x == minR.x && p1.y == minR.y) {
			Point minP = min(p2, p3, p4);
			if (minR.x >= minP.x) {
				newRect1[0] = minP.x;
				newRect1[1] = minP.y;
				newRect1[2] = minR.x;
				newRect1[3] = minR.y;
			} else {
				newRect1[0] = minR.x;
				newRect1[1] = minR.y;
				newRect1[2] = minP.x;
				newRect1[3] = minP.y;
			}

		} else if (p2.x == minR.x && p2.y == minR.y) {
			Point minP = min(p1, p3, p4);
			if (minR.x >= minP.x) {
				newRect1[0] = minP.x;
				newRect1[1] = minP.y;
				newRect1[2] = minR.x;
				newRect1[3] = minR.y;
			} else {
				newRect1[0] = minR.x;
				newRect1[1] = minR.y;
				newRect1[2] = minP.x;
				newRect1[3] = minP.y;
			}
		} else if (p3.x == minR.x && p3.y == minR.y) {
			Point minP = min(p1, p2, p4);
			if (minR.x >= minP.x) {
				newRect1[0] = minP.x;
				newRect1[1] = minP.y;
				newRect1[2] = minR.x;
				newRect1[3] = minR.y;
			} else {
				newRect1[0] = minR.x;
				newRect1[1] = minR.y;
				newRect1[2] = minP.x;
				newRect1[3] = minP.y;
			}
		} else {
			Point minP = min(p1, p2, p3);
			if (minR.x >= minP.x) {
				newRect1[0] = minP.x;
				newRect1[1] = minP.y;
				newRect1[2] = minR.x;
				newRect1[3] = minR.y;
			} else {
				newRect1[0] = minR.x;
				newRect1[1] = minR.y;
				newRect1[2] = minP.x;
				newRect1[3] = minP.y;
			}

		}

		// 找Y最大的点
		Point maxR = max(p1, p2, p3, p4);

		// 排除Y最大的点
		if (p1.x == maxR.x && p1.y == maxR.y) {
			Point maxP = max(p2, p3, p4);
			if (maxR.x >= maxP.x) {
				newRect1[6] = maxR.x;
				newRect1[7] = maxR.y;
				newRect1[4] = maxP.x;
				newRect1[5] = maxP.y;
			} else {
				newRect1[6] = maxP.x;
				newRect1[7] = maxP.y;
				newRect1[4] = maxR.x;
				newRect1[5] = maxR.y;
			}
		} else if (p2.x == maxR.x && p2.y == maxR.y) {
			Point maxP = max(p1, p3, p4);
			if (maxR.x >= maxP.x) {
				newRect1[6] = maxR.x;
				newRect1[7] = maxR.y;
				newRect1[4] = maxP.x;
				newRect1[5] = maxP.y;
			} else {
				newRect1[6] = maxP.x;
				newRect1[7] = maxP.y;
				newRect1[4] = maxR.x;
				newRect1[5] = maxR.y;
			}
		} else if (p3.x == maxR.x && p3.y == maxR.y) {
			Point maxP = max(p1, p2, p4);
			if (maxR.x >= maxP.x) {
				newRect1[6] = maxR.x;
				newRect1[7] = maxR.y;
				newRect1[4] = maxP.x;
				newRect1[5] = maxP.y;
			} else {
				newRect1[6] = maxP.x;
				newRect1[7] = maxP.y;
				newRect1[4] = maxR.x;
				newRect1[5] = maxR.y;
			}
		} else {
			Point maxP = max(p1, p2, p3);
			if (maxR.x >= maxP.x) {
				newRect1[6] = maxR.x;
				newRect1[7] = maxR.y;
				newRect1[4] = maxP.x;
				newRect1[5] = maxP.y;
			} else {
				newRect1[6] = maxP.x;
				newRect1[7] = maxP.y;
				newRect1[4] = maxR.x;
				newRect1[5] = maxR.y;
			}
		}
		return newRect1;
	}

	/**
	 * Point with the largest y of four; ties keep the earlier argument.
	 */
	private Point max(Point a, Point b, Point c, Point d) {
		final Point x = a.y >= b.y ? a : b;
		final Point y = c.y >= d.y ? c : d;
		return x.y >= y.y ? x : y;
	}

	/**
	 * Point with the largest y of three; a tie between c and the larger of a and b picks c.
	 */
	private Point max(Point a, Point b, Point c) {
		final Point x = a.y >= b.y ? a : b;
		return c.y >= x.y ? c : x;
	}

	/**
	 * Point with the smallest y of four; ties keep the earlier argument.
	 */
	private Point min(Point a, Point b, Point c, Point d) {
		final Point x = a.y <= b.y ? a : b;
		final Point y = c.y <= d.y ? c : d;
		return x.y <= y.y ? x : y;
	}

	/**
	 * Point with the smallest y of three; a tie between c and the smaller of a and b picks c.
	 */
	private Point min(Point a, Point b, Point c) {
		final Point x = a.y <= b.y ? a : b;
		return c.y <= x.y ? c : x;
	}

	/**
	 * Mutable float pair used here only to sort the crop corners.
	 */
	private class Point {
		float x;
		float y;

		public Point() {
		}

		public Point(float x, float y) {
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
	 * Creates the engine on the calling thread and starts it with the key language on a worker;
	 * results 100, 200 and 0 post -2, so the handler shows the matching toast and closes with
	 * RESULT_RECOG_TIME_OVER, while other results other than 1 post nothing.
	 */
	private void initOcrEngine() {
		mOcrEngine = new DOcrEngine(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				int initOcrResult = mOcrEngine.startOCR(BcrPreference.getKeyLang(DReturnRecognize.this));
				if (1 != initOcrResult) {
					if (100 == initOcrResult) {
						mOcrHandler.sendEmptyMessage(-2);
					} else if (200 == initOcrResult) {
						mOcrHandler.sendEmptyMessage(-2);
					} else if (initOcrResult == 0) {
						mOcrHandler.sendEmptyMessage(-2);
					}
				}
			}
		}).start();
	}

	/**
	 * Saves without OCR on a worker: the engine writes imageDegrees into the cropped file, the
	 * Document gets image, icon and crop quad with isRecognized 0, the engine is released, and the
	 * UI thread then posts message 1 for file cleanup and finishes with result 1 and the bizId.
	 */
	public void doNotImageRecoginze() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				mOcrEngine.saveRotateImage(DOcrEngine.rectImagePath, imageDegrees);
				doc.imagePath = DOcrEngine.rectImagePath;
				doc.ocrImagePath = DOcrEngine.rectImagePath;
				doc.icon = Utils.getIconBytes(doc.imagePath);
				StringBuffer sb = new StringBuffer();
				float[] rect = getmCropRect();
				int[] re = { (int) rect[0], (int) rect[1], (int) rect[2], (int) rect[3], (int) rect[4], (int) rect[5], (int) rect[6], (int) rect[7] };
				for (int i = 0; i < re.length; i++) {
					sb.append(re[i]);
					if (i != re.length - 1) {
						sb.append(",");
					}
				}
				doc.ocrRect = sb.toString();
				doc.isRecognized = 0;
				doc.isNewCreatePDF = 1;
				doc.isNewCreateTXT = 1;
				doc.isNewCreateWord = 1;

				BizcardManager.get(DReturnRecognize.this).doc_updateDoc(doc);
				mOcrEngine.freeImage();
				mOcrEngine.closeOCR();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mOcrHandler.sendEmptyMessage(1);
						Intent intent = new Intent();
						intent.putExtra("bizId", new StringBuilder(String.valueOf(doc.id)).toString());
						setResult(1, intent);
						finish();
					}
				});
			}
		}.start();
	}

	/**
	 * Deletes the filter backup and the down-sized preview source but keeps rectImagePath, which
	 * the Document now points to; each static path is cleared only when its file existed.
	 */
	private void deleteSDImage() {
		// 删除裁切图片
		File rectImageBakFile = new File(DOcrEngine.rectImageBakPath);
		if (rectImageBakFile.exists()) {
			rectImageBakFile.delete();
			DOcrEngine.rectImageBakPath = "";
		}
		// 删除压缩图片
		File smallImageFile = new File(DOcrEngine.smallImagePath);
		if (smallImageFile.exists()) {
			smallImageFile.delete();
			DOcrEngine.smallImagePath = "";
		}
	}

	/**
	 * Also removes the source picture and the cropped image; used for failure codes when
	 * fromCamera is set and for code 7.
	 */
	private void deleteSDImageAll() {
		// 删除原图
		File srcImageBakFile = new File(DOcrEngine.srcImagePath);
		if (srcImageBakFile.exists()) {
			srcImageBakFile.delete();
			DOcrEngine.srcImagePath = "";
		}
		// 删除裁切图片
		File rectImageFile = new File(DOcrEngine.rectImagePath);
		if (rectImageFile.exists()) {
			rectImageFile.delete();
			DOcrEngine.rectImagePath = "";
		}
		// 删除裁切图片
		File rectImageBakFile = new File(DOcrEngine.rectImageBakPath);
		if (rectImageBakFile.exists()) {
			rectImageBakFile.delete();
			DOcrEngine.rectImageBakPath = "";
		}
		// 删除压缩图片
		File smallImageFile = new File(DOcrEngine.smallImagePath);
		if (smallImageFile.exists()) {
			smallImageFile.delete();
			DOcrEngine.smallImagePath = "";
		}
	}

	/**
	 * Callback from the crop view; only the false case is acted on, resetting the toggle flag and
	 * its icon.
	 */
	@Override
	public void isFullImage(boolean isFullImage) {
		if (!isFullImage) {
			isFullRect = false;
			changeRectImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_full_image));
		}
	}

	/**
	 * Downloads doc.webSrcImagePath into the images directory under the file name of
	 * doc.srcImagePath, then on the UI thread either runs initDocInfo or shows the no-source
	 * dialog; isCancelLoad is checked before, during and after the download, so a cancelled load
	 * does nothing more.
	 */
	private void loadImage(final Document doc) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (!isCancelLoad) {
					if (doc.webSrcImagePath != null) {
						// File name after the last slash; for example "/x/y/card.jpg" gives
						// "card.jpg".
						String imgName = doc.srcImagePath.substring(doc.srcImagePath.lastIndexOf("/") + 1);
						boolean isSucess = downImage(doc.webSrcImagePath, imgName);
						FenvatiaLog.d("线程结束！！！");
						if (!isCancelLoad) {
							File file = new File(doc.srcImagePath);
							// Success needs both the flag from downImage and a file at
							// doc.srcImagePath.
							if (file.exists() && isSucess) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (myAlertProcessDialog != null && myAlertProcessDialog.isShowing()) {
											myAlertProcessDialog.dismiss();
										}
										// Marked before initDocInfo so a later cancel does not
										// delete the finished file.
										isLoadSuccess = true;
										if (!isCancelLoad) {
											initDocInfo();
										}

									}
								});

							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (myAlertProcessDialog != null && myAlertProcessDialog.isShowing()) {
											myAlertProcessDialog.dismiss();
										}
										tipDialog = new MyAlertDialog(DReturnRecognize.this, getString(R.string.d_tip_title), getString(R.string.d_no_src_image_edit_tip), false,
												false, new OnMyAlertDialogClickListener() {

											@Override
											public void onConfrim() {
												// After a failed download a leftover file is removed
												// before the screen closes.
												File file = new File(doc.srcImagePath);
												if (file.exists() && !isLoadSuccess) {
													file.delete();
												}
												if (originalBitmap != null) {
													originalBitmap.recycle();
													originalBitmap = null;
												}
												if (mOcrEngine != null) {
													mOcrEngine.freeImage();
													mOcrEngine.closeOCR();
												}
												finish();
											}

											@Override
											public void onCancel() {

											}
										}, false);
										if (!isFinishing()) {
											tipDialog.show();
										}
									}
								});

							}

						}
					}
				}

			}
		}.start();

	}

	/**
	 * Prepares the crop screen: parses the saved crop quad, resets the engine's static paths,
	 * decodes the source down-sampled, scales the quad to match, maps it through imageDegrees, and
	 * hands bitmap and corners to editview before starting the engine.
	 */
	private void initDocInfo() {
		// A missing or empty ocrRect leaves cropRect unchanged.
		if (doc.ocrRect != null && !"".equals(doc.ocrRect)) {
			String[] docOcrRect = doc.ocrRect.split(",");
			for (int i = 0; i < docOcrRect.length; i++) {
				cropRect[i] = Integer.valueOf(docOcrRect[i]);
				Log.d("cropRect", new StringBuilder(String.valueOf(cropRect[i])).toString());
			}
		}
		// Clears the static paths so names from an earlier run are not reused; imageName gets a
		// fresh picture name.
		DOcrEngine.rectImagePath = "";
		DOcrEngine.ocrImagePath = "";
		DOcrEngine.bwImagePath = "";
		DOcrEngine.smallImagePath = "";
		DOcrEngine.srcImagePath = doc.srcImagePath;
		String imagePath = doc.srcImagePath;
		DOcrEngine.imageName = FileUtil.newPictureName();
		rect = cropRect;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// SAMPLE_SIZE is recomputed from the actual file; when the bounds cannot be read the pixel
		// count is below the minimum and it stays 1.
		SAMPLE_SIZE = 1;
		BitmapFactory.decodeFile(imagePath, opts);
		if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) {
			SAMPLE_SIZE = 4;
		} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN && opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) {
			SAMPLE_SIZE = 2;
		}
		opts.inSampleSize = SAMPLE_SIZE;
		opts.inJustDecodeBounds = false;
		originalBitmap = BitmapFactory.decodeFile(imagePath, opts);
		// If the first decode returns null, the same bounds-and-decode steps are run once more.
		if (originalBitmap == null) {
			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			opts1.inJustDecodeBounds = true;
			SAMPLE_SIZE = 1;
			BitmapFactory.decodeFile(imagePath, opts1);
			if (opts1.outWidth * opts1.outHeight > IMAGE_SIZE_MAX) {
				SAMPLE_SIZE = 4;
			} else if (opts1.outWidth * opts1.outHeight >= IMAGE_SIZE_MIN && opts1.outWidth * opts1.outHeight <= IMAGE_SIZE_MAX) {
				SAMPLE_SIZE = 2;
			}
			opts1.inSampleSize = SAMPLE_SIZE;
			opts1.inJustDecodeBounds = false;
			originalBitmap = BitmapFactory.decodeFile(imagePath, opts1);
		}
		// Integer division to down-sampled pixels: with SAMPLE_SIZE 4, x = 1202 becomes 300. rect
		// is cropRect, so cropRect changes as well.
		rect[0] = rect[0] / SAMPLE_SIZE;
		rect[1] = rect[1] / SAMPLE_SIZE;
		rect[2] = rect[2] / SAMPLE_SIZE;
		rect[3] = rect[3] / SAMPLE_SIZE;
		rect[4] = rect[4] / SAMPLE_SIZE;
		rect[5] = rect[5] / SAMPLE_SIZE;
		rect[6] = rect[6] / SAMPLE_SIZE;
		rect[7] = rect[7] / SAMPLE_SIZE;
		if (imageDegrees != 0) {// 旋转角度
			Matrix matrix = new Matrix();
			matrix.postRotate(imageDegrees);
			originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
		}
		// Normalizes to 0, 90, 180 or 270, with -90 becoming 270; any other value matches no case
		// below and leaves rotateRect all zero.
		imageDegrees = imageDegrees % 360;
		switch (imageDegrees) {
		case 0:
			imageDegrees = 0;
			break;
		case 90:
			imageDegrees = 90;
			break;
		case 180:
			imageDegrees = 180;
			break;
		case 270:
			imageDegrees = 270;
			break;
		case -90:
			imageDegrees = 270;
			break;
		case -180:
			imageDegrees = 180;
			break;
		case -270:
			imageDegrees = 90;
			break;
		}
		// Maps each corner into the rotated bitmap and reorders them so slots 0-1 stay top-left.
		// For 90° a point (x,y) goes to (width - y, x) using the rotated width: in a 100x200
		// source the bottom-left corner (10,190) becomes (200 - 190, 10) = (10,10), the new
		// top-left.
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
			rotateRect[0] = originalBitmap.getWidth() - rect[5];
			rotateRect[1] = rect[4];
			rotateRect[2] = originalBitmap.getWidth() - rect[1];
			rotateRect[3] = rect[0];
			rotateRect[4] = originalBitmap.getWidth() - rect[7];
			rotateRect[5] = rect[6];
			rotateRect[6] = originalBitmap.getWidth() - rect[3];
			rotateRect[7] = rect[2];
			break;
		// 180° mirrors both axes and reverses the corner order; in a 100x200 image the
		// bottom-right corner (90,190) becomes the top-left (10,10).
		case 180:
			rotateRect[0] = originalBitmap.getWidth() - rect[6];
			rotateRect[1] = originalBitmap.getHeight() - rect[7];
			rotateRect[2] = originalBitmap.getWidth() - rect[4];
			rotateRect[3] = originalBitmap.getHeight() - rect[5];
			rotateRect[4] = originalBitmap.getWidth() - rect[2];
			rotateRect[5] = originalBitmap.getHeight() - rect[3];
			rotateRect[6] = originalBitmap.getWidth() - rect[0];
			rotateRect[7] = originalBitmap.getHeight() - rect[1];
			break;
		// 270° maps (x,y) to (y, height - x) using the rotated height, taking the old top-right
		// corner as the new top-left.
		case 270:
			rotateRect[0] = rect[3];
			rotateRect[1] = originalBitmap.getHeight() - rect[2];
			rotateRect[2] = rect[7];
			rotateRect[3] = originalBitmap.getHeight() - rect[6];
			rotateRect[4] = rect[1];
			rotateRect[5] = originalBitmap.getHeight() - rect[0];
			rotateRect[6] = rect[5];
			rotateRect[7] = originalBitmap.getHeight() - rect[4];
			break;
		}

		// The engine is started only after the crop view has its image and corners.
		editview.setImageBitmap(originalBitmap, rotateRect);
		initOcrEngine();
	}

	/**
	 * Dialogs are dismissed and dropped when the screen stops; a later download result builds a
	 * new tipDialog if it needs one.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (myAlertProcessDialog != null) {
			myAlertProcessDialog.dismiss();
			myAlertProcessDialog = null;
		}
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog = null;
		}

	}

	/**
	 * Fetches uri with GET and 10-second timeouts into App.getImagesDir()/imageName in 1024-byte
	 * chunks; returns true only after reading to end of stream on HTTP 200, false on any other
	 * status, any exception or when isCancelLoad is seen, and the finally block closes the streams
	 * and disconnects in all cases.
	 */
	public boolean downImage(String uri, String imageName) {
		InputStream inStream = null;
		FileOutputStream outStream = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(uri);
			// Cancellation is checked before connecting, after opening, after getting the stream
			// and after each written chunk.
			if (isCancelLoad) {
				return false;
			}
			conn = (HttpURLConnection) url.openConnection();
			if (isCancelLoad) {
				return false;
			}
			// Connect and read timeouts are set, so a stalled read ends with a timeout exception
			// or by cancellation.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) { // 表示连接成功
				outStream = new FileOutputStream(new File(App.getImagesDir(), imageName));// 建立我们的文件输出流对象
				byte[] buffer = new byte[1024];
				int len = 0; // 读取到的数据长度
				inStream = conn.getInputStream();// 获取输入流对象
				if (isCancelLoad) {
					outStream.close();
					inStream.close();
					return false;
				}
				while (true) {
					len = inStream.read(buffer);// 读取数据
					if (len == -1) {
						outStream.close();
						inStream.close();
						return true;
					}
					outStream.write(buffer, 0, len);// 写入数据
					if (isCancelLoad) {
						outStream.close();
						inStream.close();
						return false;
					}
				}
			} else {
				return false;
			}

		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e) {
			}
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}
}
