/*
 * Shows an incoming image (camera shot, import, or a file shared through EXTRA_STREAM), has
 * DOcrEngine find the document border and crop it, and lets the user rotate, re-crop and filter
 * the crop before saving it as a Document, with or without OCR, and opening DNewDocEditActivity.
 * The flow is onCreate, then initView and initData, then dealingImage, then the two-argument
 * getImageRect (engine start and blur check), then the one-argument getImageRect (crop and
 * decode). Engine calls run on worker threads and report back through runOnUiThread or
 * mOcrHandler. File paths are shared with the engine through static DOcrEngine fields.
 */
package com.fenvatia.aipim.d.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.engine.DOcrEngine;
import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.LineViewFrameLayout;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.views.ProgressBarCircularIndeterminate;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.entcc.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Also acts as a Runnable and the single click listener for the toolbar and filter tiles.
 * Temporary image files are removed by deleteSDImage or deleteSDImageAll depending on how the page
 * ends.
 */
public class DRecognize extends BaseActivity implements Runnable, View.OnClickListener {
	private final String mPageName = "DRecognize";
	private static final String TAG = "DRecognize";
	public static final int RECO_TYPE_SINGLE = 1;
	public static final int RECO_TYPE_MULTI = 2;
	private static final int THREAD_ID_RECOG = 1;
	private static final int THREAD_ID_RECOG_MULTI = 2;
	/**
	 * Static, so the value chosen in initData is shared by every instance; run() reads it.
	 */
	private static int mThreadId;
	public static final int REQUEST_EDIT_IMAGE = 1; // 进入图片编辑

	/**
	 * Pixel-count thresholds (width × height) for choosing the decode sample size: above
	 * IMAGE_SIZE_MAX decode at 1/4, from IMAGE_SIZE_MIN up to IMAGE_SIZE_MAX at 1/2, below
	 * IMAGE_SIZE_MIN at full size.
	 */
	public static final int IMAGE_SIZE_MAX = 4500000; // 处理图片最大值
	public static final int IMAGE_SIZE_MIN = 1000000; // 处理图片最小值

	public static final int RESULT_RECOG_TIME_OVER = 99; // 识别失败
	/**
	 * Public static and not written anywhere in this class.
	 */
	public static Document rebizcard;
	/**
	 * Static sample size last used for decoding the cropped image; the crop and border paths
	 * overwrite it on their worker threads.
	 */
	public static int SAMPLE_SIZE = 1;
	/**
	 * Read from the intent. Decides whether failure paths delete the temporary files and which
	 * fromCamera value is passed to the edit screen.
	 */
	private boolean fromCamera = false;
	private String imagePath;
	private int height = 0;
	private int mRecoType;
	private ProgressBarCircularIndeterminate progressBar;
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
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
	private DOcrEngine mOcrEngine;
	/**
	 * Parsed from the "bizId" string extra; 0 means a new Document is built and stored after OCR.
	 */
	private int bizId = 0;
	private Bitmap bitmap;
	private LineViewFrameLayout dealingImageLay;
	private ImageView dealledImage;
	private LinearLayout dealledImageLayout;
	/**
	 * Group the new Document is filed under; cast to int when saved.
	 */
	private long groupId;
	/**
	 * User rotation in quarter turns, kept in 0–270 by rotateImage. It is passed to OCR, saving,
	 * filtering and the crop screen, and reset to 0 once a new crop is applied.
	 */
	private int imageDegrees = 0; // 图片旋转角度
	private RelativeLayout dealingTopLay;
	private LinearLayout dealingBottomLay;
	private LinearLayout saveBut;
	private LinearLayout backBut;
	private ArrayList<String> imagesName;
	/**
	 * Checked by the leave dialog, which skips freeing the engine image while this is set.
	 */
	private boolean isCropImage = false;
	/**
	 * True while the engine finds the border or applies a user crop. While it is set, Back only
	 * shows a "processing" toast.
	 */
	private boolean isImageDealing = false;
	private LinearLayout rotateBut;
	private LinearLayout cropBut;
	private LinearLayout filterBut;
	private TextView filterButton;
	/** 竖直显示RecognizeBar */
	private LinearLayout recognize_bar_layout;
	private Bitmap rectBitmap;

	/**
	 * Rotation the engine detected from DOcrEngine.imageAngle (90 or 270). It is added to
	 * imageDegrees whenever the crop needs the full turn.
	 */
	private int autoImageFlipDegrees = 0; // 自适应图片旋转角度
	/**
	 * Crop corners as returned by the engine or the crop screen. The values are joined into
	 * Document.ocrRect when saving.
	 */
	private int[] cropRect = new int[8];
	/**
	 * 1 means the source was shot in landscape, so dealingImage turns the preview 90 degrees.
	 */
	private int screenChangetype;
	private boolean imageImport;
	private int imageType;
	/**
	 * Filter mode the previews mark as selected: 0 original, 1 contrast, 2 gray, 3
	 * black-and-white. It starts from the saved preference and changes when a filter tile is
	 * tapped.
	 */
	private int imageMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debug.d(TAG, "DRecognize-->onCreate()");
		// Keeps the screen on while engine work runs, which can take a while.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_recognize);
		// initView must run first, because initData ends in dealingImage, which already uses the
		// views.
		initView();
		initData();
	}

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
	 * Looks up every view and sets this activity as the click handler for the toolbar and the four
	 * filter tiles. The filter panel's own back button hides the panel and clears the previews so
	 * their bitmaps are no longer held.
	 */
	private void initView() {
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.d_progress_bar);
		dealledImageLayout = (LinearLayout) findViewById(R.id.d_dealled_image_layout);
		dealingTopLay = (RelativeLayout) findViewById(R.id.d_dealled_top_layout);
		dealingBottomLay = (LinearLayout) findViewById(R.id.d_dealled_bottom_layout);
		dealingImageLay = (LineViewFrameLayout) findViewById(R.id.dealing_image_lay);
		dealledImage = (ImageView) findViewById(R.id.d_dealled_image);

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

		LinearLayout backBtn = (LinearLayout) findViewById(R.id.d_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				filterImageView.setVisibility(View.GONE);
				filterImage1.setImageBitmap(null);
				filterImage2.setImageBitmap(null);
				filterImage3.setImageBitmap(null);
				filterImage4.setImageBitmap(null);
			}
		});
	}

	private void initData() {
		initOcrlang();
		imageMode = PreferencesBCR.getImageMode(this);

		// getExtras() is used without a null check, so callers must always supply a "groupId"
		// extra.
		groupId = getIntent().getExtras().getLong("groupId");
		// Both are stored as -1.
		if (groupId == BizcardManager.DOC_GROUP_ID_ALL || groupId == BizcardManager.DOC_GROUP_ID_NONE) {
			groupId = -1L;
		}

		mOcrEngine = new DOcrEngine(this);
		// Clears the engine's static paths and character list so that nothing from an earlier
		// recognition leaks into this one.
		DOcrEngine.rectImagePath = "";
		DOcrEngine.ocrImagePath = "";
		DOcrEngine.bwImagePath = "";
		DOcrEngine.smallImagePath = "";
		DOcrEngine.allcharacterInfos.clear();
		screenChangetype = getIntent().getIntExtra("ScreenChangetype", 0);
		mRecoType = getIntent().getIntExtra("recoType", RECO_TYPE_SINGLE);
		imagesName = getIntent().getStringArrayListExtra("imagesName");
		fromCamera = getIntent().getBooleanExtra("fromCamera", false);
		imageImport = getIntent().getBooleanExtra("imageImport", false);
		imageDegrees = getIntent().getIntExtra("imageDegrees", 0);

		// An empty or missing "bizId" gives 0. Any other value must parse as an int, or parseInt
		// throws.
		if (!"".equals(getIntent().getExtras().getString("bizId")) && getIntent().getExtras().getString("bizId") != null) {
			bizId = Integer.parseInt(getIntent().getExtras().getString("bizId"));
		} else {
			bizId = 0;
		}

		// Only single mode takes the first entry of imagesName as the working image. Multi mode
		// just records the thread id.
		if (mRecoType == RECO_TYPE_MULTI) {
			mThreadId = THREAD_ID_RECOG_MULTI;

		} else {
			mThreadId = THREAD_ID_RECOG;

			// imagesName.get(0) throws on an empty list, so callers in single mode pass either
			// null or at least one name.
			if (imagesName != null && imagesName.get(0) != null) {
				imagePath = App.getImagePath(imagesName.get(0));
			}
		}

		// A shared image (neither camera nor import) arrives as a Uri in EXTRA_STREAM. It is
		// copied to a new app image name ending in "_1", and that copy becomes imagePath.
		if (getIntent() != null && !fromCamera && !imageImport) {
			String filePath = "";
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey(Intent.EXTRA_STREAM)) {
				Log.i(TAG, "uri++=" + extras.get(Intent.EXTRA_STREAM));
				Uri uriData = (Uri) extras.get(Intent.EXTRA_STREAM);
				String imageName = FileUtil.newPictureName() + "_1";
				String scheme = uriData.getScheme();
				// For content URIs the real file path is read from the MediaStore DATA column of
				// the first row. The MIME_TYPE column is fetched but its value is discarded.
				if (ContentResolver.SCHEME_CONTENT.equals(scheme)) { // 相册
					ContentResolver localContentResolver = getContentResolver();
					String[] columns = { MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATA };
					Cursor rets = localContentResolver.query(uriData, columns, null, null, null);
					if (rets != null && rets.getCount() > 0) {
						rets.moveToFirst();
						rets.getString(0);
						filePath = rets.getString(1);
					}
					if (rets != null) {
						rets.close();
					}
				} else {
					filePath = uriData.getPath();
				}
				// A source path inside this app's private data directory is replaced with an empty
				// path before the copy, so shared URIs cannot make the app copy its own internal
				// files.
				if (isInAppDataDir(filePath)) {
					filePath = "";
				}
				// Copies first, so the working file is always under the app's image path and the
				// caller's original is never edited or deleted.
				FileUtil.copyFile(filePath, App.getImagePath(imageName));
				imagePath = App.getImagePath(imageName);
				if (imagesName == null) {
					imagesName = new ArrayList<String>();
					imagesName.add(imageName);
				}
			}
		}

		// Takes the part after the last '/' and drops its last two characters; for a path ending
		// in "/abc_1" the engine name becomes "abc".
		DOcrEngine.imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length() - 2);
		Log.d("DOcrEngine.imageName", imagePath + "<===>" + DOcrEngine.imageName);
		dealingImage();
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
	 * Null or empty gives false. An IOException from either resolution counts as inside.
	 */
	private boolean isInAppDataDir(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		try {
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Runs only when no OCR language is stored yet (0) and picks one from the device locale.
	 * English is matched on language alone, so en-GB also gives 1. The Chinese and European cases
	 * match language-country exactly, so zh-SG or de-AT fall through to English (1).
	 */
	private void initOcrlang() {
		int Id = BcrPreference.getOcrLang(this);
		if (Id == 0) {

			Locale l = Locale.getDefault();
			// Each branch saves a key language (1 English, 2 Chinese, 3 European) and an OCR
			// language, which is the same value or a variant. For example, zh-TW and zh-HK give
			// key 2 and OCR 21, and fr-FR gives key 3 and OCR 31.
			if ("en".equals(String.format("%s", l.getLanguage()))) {
				BcrPreference.saveKeyLang(this, 1);
				BcrPreference.saveOcrLang(this, 1);
			} else if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 2);
				BcrPreference.saveOcrLang(this, 2);
			} else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))
					|| "zh-HK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 2);
				BcrPreference.saveOcrLang(this, 21);
			} else if ("de-DE".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 3);
			} else if ("fr-FR".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 31);
			} else if ("it-IT".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 32);
			} else if ("es-ES".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 33);
			} else if ("sv-SE".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 34);
			} else if ("fi-FI".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 35);
			} else if ("da-DK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 36);
			} else if ("pt-PT".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 37);
			} else if ("nl-NL".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 38);
			} else {
				BcrPreference.saveKeyLang(this, 1);
				BcrPreference.saveOcrLang(this, 1);
			}
		}
	}

	/**
	 * Decodes the full source image for the "processing" preview, then starts border detection on
	 * it.
	 */
	private void dealingImage() {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		int sampleSize = 1;
		BitmapFactory.decodeFile(imagePath, opts);
		// A 3000×2000 photo is 6,000,000 pixels, which is over the maximum, so it decodes at 1/4
		// (750×500). A 1600×1200 photo is 1,920,000 pixels, so it decodes at 1/2. An 800×600 photo
		// is 480,000 pixels, so it decodes at full size.
		if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) { // 如果图片超过最大值sampleSize
																// 等于4
			sampleSize = 4;
		} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN && opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) { // 如果图片在最小值和最大值之间
																														// sampleSize
																														// 等于2
			sampleSize = 2;
		} else {
			sampleSize = 1;
		}

		opts.inSampleSize = sampleSize; // 缩放的比例
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imagePath, opts);
		// Rotates only the on-screen bitmap. The file handed to the engine keeps its original
		// orientation.
		if (screenChangetype == 1) { // 横向
			Matrix mt = new Matrix();
			mt.reset();
			mt.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mt, true);
		}
		dealingImageLay.setImageBitmap(bitmap);
		// Runs the engine on the original file path, not the downsampled bitmap, together with the
		// saved "dim" setting for the blur check.
		getImageRect(imagePath, BcrPreference.getSetdim(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handled without calling super and returns false, so the page is left only
		// through the confirm dialog. An open filter panel is closed first, and Back is ignored
		// while an image is being processed.
		boolean hasDown = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isImageDealing) {
				ToastUtil.showLollipopToast(getString(R.string.d_image_dealing), DRecognize.this);
			} else if (filterImageView.getVisibility() == View.VISIBLE) {
				filterImageView.setVisibility(View.GONE);
				filterImage1.setImageBitmap(null);
				filterImage2.setImageBitmap(null);
				filterImage3.setImageBitmap(null);
				filterImage4.setImageBitmap(null);
			} else {
				showBackOutRecognizeDialogNew();
			}
			break;
		default:
			hasDown = super.onKeyDown(keyCode, event);
			break;
		}

		return hasDown;
	}

	/**
	 * Confirming deletes every temporary file, stops and cancels the engine, and finishes with
	 * RESULT_GIVE_UP_RECOG.
	 */
	private void showBackOutRecognizeDialogNew() {

		MyAlertDialog deleteDocDialog = new MyAlertDialog(DRecognize.this, getResources().getString(R.string.d_tip_title), getResources().getString(R.string.d_tip_message), true, true, true, new MyAlertDialog.OnMyAlertDialogClickListener() {
			@Override
			public void onConfrim() {
				deleteSDImageAll();
				if (mOcrEngine != null) {
					mOcrEngine.setPause(false);
					mOcrEngine.setStop(true);
					mOcrEngine.doCancel();
				}
				// The engine image is freed and OCR closed only when no crop or border work is
				// running. This avoids releasing buffers a worker thread may still be using.
				if (!(isImageDealing || isCropImage)) {
					if (mOcrEngine != null) {
						mOcrEngine.freeImage();
						mOcrEngine.closeOCR();
					}
				}
				if (isCropImage) {
					// 如果正在裁切则直接返回
					ToastUtil.showLollipopToast(DRecognize.this.getString(R.string.recog_stop_recognizing), DRecognize.this);
					DRecognize.this.setResult(RESULT_GIVE_UP_RECOG);
					DRecognize.this.finish();
				} else {
					DRecognize.this.setResult(RESULT_GIVE_UP_RECOG);
					DRecognize.this.finish();
				}
			}

			@Override
			public void onCancel() {
			}
		});
		deleteDocDialog.show();
	}

	/**
	 * Rotates the bar from 0 to -90 degrees about its centre in 100 ms. setFillAfter keeps the
	 * final angle after the animation ends.
	 */
	public void RecognizeBarVertical() {
		recognize_bar_layout.setVisibility(View.GONE);
		RotateAnimation anim = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(100);
		anim.setFillAfter(true);
		recognize_bar_layout.setAnimation(anim);
		anim.setAnimationListener(animationListener);
		anim.startNow();
		recognize_bar_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of RecognizeBarVertical: rotates from -90 back to 0 degrees.
	 */
	public void RecognizeBarHorizontal() {
		recognize_bar_layout.setVisibility(View.GONE);
		RotateAnimation anim = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(100);
		anim.setFillAfter(true);
		recognize_bar_layout.setAnimation(anim);
		anim.setAnimationListener(animationListener);
		anim.startNow();
		recognize_bar_layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.i(TAG, "ARecognize-->onActivityResult()");
		switch (requestCode) {
		case REQUEST_EDIT_IMAGE:
			if (data != null) {
				isImageDealing = true;
				// The crop screen returns the corner array. The new crop is made on a worker
				// thread while the toolbars are hidden and the spinner shown.
				cropRect = data.getIntArrayExtra("cropRect");
				progressBar.setVisibility(View.VISIBLE);
				dealingTopLay.setVisibility(View.INVISIBLE);
				dealingBottomLay.setVisibility(View.INVISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The full rotation (user plus auto-detected) goes to the engine with the
						// current filter mode. The engine writes the result to
						// DOcrEngine.rectImagePath, which is then decoded.
						mOcrEngine.getCropImage(cropRect, imageDegrees + autoImageFlipDegrees, PreferencesBCR.getImageMode(DRecognize.this));
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						SAMPLE_SIZE = 1;
						BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);
						if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) { // 如果图片超过最大值sampleSize
							// 等于4
							SAMPLE_SIZE = 4;
						} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN && opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) { // 如果图片在最小值和最大值之间
							// sampleSize
							// 等于2
							SAMPLE_SIZE = 2;
						} else {
							SAMPLE_SIZE = 1;
						}

						opts.inSampleSize = SAMPLE_SIZE; // 缩放的比例
						opts.inJustDecodeBounds = false;
						rectBitmap = BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isImageDealing = false;
								dealingTopLay.setVisibility(View.VISIBLE);
								dealingBottomLay.setVisibility(View.VISIBLE);
								dealledImage.setImageBitmap(rectBitmap);
								progressBar.setVisibility(View.GONE);
								// Both angles go back to 0 after being handed to getCropImage, so
								// later rotate taps and crops start from the new crop's
								// orientation.
								imageDegrees = 0;
								autoImageFlipDegrees = 0;
								switch (PreferencesBCR.getImageMode(DRecognize.this)) {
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
								default:
									break;
								}
							}
						});
					}
				}).start();
			}
			break;

		// The edit screen's result code, and its data when present, are passed straight back to
		// this page's caller, and this page closes.
		case REQUEST_CODE_BIZ_EDIT:
			if (data != null) {
				Intent d = new Intent();
				d.putExtra("bizId", bizId);
				d.putExtra("isModified", true);
				setResult(resultCode, data);
			} else {
				setResult(resultCode);
			}
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Legacy managed dialogs: 2 and -2 are single-button notices, and 5 asks whether to
		// continue with a blurry image. "Continue" un-pauses the engine. "Back" un-pauses it and
		// sets stop.
		case 2:
			dialog = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_small);
			break;
		case 5:
			AlertDialog.Builder blurDialog = new AlertDialog.Builder(this);
			blurDialog.setTitle(R.string.reco_dialog_title);
			blurDialog.setMessage(R.string.reco_dialog_blur_msg).setCancelable(false).setPositiveButton(getString(R.string.reco_dialog_blur_continue), new DialogInterface.OnClickListener() {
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
		case -2:
			dialog = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_fail);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Builds a dialog with a centered white message in a FrameLayout. Its OK button finishes with
	 * result 104 (see dialogCreate).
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
	 * Starts a 300 ms rotation from 0 to -90 degrees about the frame's centre and keeps the
	 * rotated state.
	 */
	public void frameLayoutVertical(FrameLayout frame) {

		frame.setVisibility(View.GONE);
		RotateAnimation anim = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300); // 设置动画时长300毫秒
		anim.setFillAfter(true); // 保持旋转后的效果
		frame.setAnimation(anim);
		anim.startNow();
	}

	/**
	 * Reverse rotation (-90 to 0 degrees). The frame is made visible after the animation starts.
	 */
	public void frameLayoutHorizontal(FrameLayout frame) {
		frame.setVisibility(View.GONE);
		RotateAnimation anim = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300); // 设置动画时长300毫秒
		frame.setAnimation(anim);
		anim.startNow();
		frame.setVisibility(View.VISIBLE);
	}

	private AlertDialog dialogCreate(int titleId) {
		// The OK button always finishes the page with result code 104, whichever message was
		// shown.
		return new AlertDialog.Builder(this).setTitle(titleId).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DRecognize.this.setResult(104);
				DRecognize.this.finish();
			}
		}).create();
	}

	@Override
	public void run() {
		Debug.i(TAG, "ARecognize-->run()");
		switch (mThreadId) {
		default:
			break;
		}
		return;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 in memory and returns the bytes.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	public void onClick(View arg0) {
		// Save asks whether to run OCR: confirm goes to doImageRecoginze, cancel goes to
		// doNotImageRecoginze. Crop opens DEditImageActivity on the source image with the engine's
		// current rectangle.
		switch (arg0.getId()) {
		case R.id.d_save_image_btn_layout:
			MyAlertDialog deleteDocDialog = new MyAlertDialog(DRecognize.this, getResources().getString(R.string.d_tip_title), getResources().getString(R.string.d_is_ocr_image), true, true, true, new MyAlertDialog.OnMyAlertDialogClickListener() {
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
		case R.id.d_recognize_back_btn_layout:
			showBackOutRecognizeDialogNew();
			break;
		case R.id.d_rotate_but:
			rotateImage();
			break;
		case R.id.d_crop_but:
			Intent intent = new Intent(this, DEditImageActivity.class);
			intent.putExtra("imagePath", DOcrEngine.srcImagePath);
			intent.putExtra("rect", mOcrEngine.getRect());
			// 如果旋转了图片，需要知道旋转的角度以进行对值的转换
			intent.putExtra("imageDegrees", (imageDegrees + autoImageFlipDegrees) % 360);
			startActivityForResult(intent, REQUEST_EDIT_IMAGE);
			break;
		case R.id.d_filter_image_layout_1:
			// Filter taps are ignored until all four previews have been built, because
			// showFilterImageAcitvity clears isFinishShowFilterImage while it runs.
			if (isFinishShowFilterImage) {
				doFilterImage(0);
				imageMode = 0;
			}
			break;
		case R.id.d_filter_image_layout_2:
			if (isFinishShowFilterImage) {
				doFilterImage(1);
				imageMode = 1;
			}
			break;
		case R.id.d_filter_image_layout_3:
			if (isFinishShowFilterImage) {
				doFilterImage(2);
				imageMode = 2;
			}
			break;
		case R.id.d_filter_image_layout_4:
			if (isFinishShowFilterImage) {
				doFilterImage(3);
				imageMode = 3;
			}
			break;

		case R.id.d_filter_but_layout:
			// Shows the filter panel first. The previews fill in one by one as the worker thread
			// builds them.
			filterImageView.setVisibility(View.VISIBLE);
			showFilterImageAcitvity();
			break;
		default:
			break;
		}
	}

	/**
	 * Applies a filter to the full-size crop. Mode 0 copies the backup crop through copyImage.
	 * Modes 1–3 hand the backup's path to the engine's contrast, gray or binarize routine. The
	 * result is read back from rectImagePath.
	 */
	public void doFilterImage(final int mode) {
		progressBar.setVisibility(View.VISIBLE);
		filterImageView.setVisibility(View.GONE);
		dealingTopLay.setVisibility(View.INVISIBLE);
		dealingBottomLay.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] imagePathByte = null;
				// The engine takes the path as GBK bytes with a trailing NUL, so the string gets a
				// '\0' before encoding and the last byte is forced to 0.
				StringBuffer s = new StringBuffer(DOcrEngine.rectImageBakPath);
				s.append('\0');
				try {
					imagePathByte = s.toString().getBytes("gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				imagePathByte[imagePathByte.length - 1] = '\0';

				switch (mode) {
				case 0:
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
				default:
					break;
				}

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				int sampleSize = 1;
				// Decodes the file the filter just wrote, choosing the sample size from the same
				// pixel-count thresholds as dealingImage.
				BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);
				if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) { // 如果图片超过最大值sampleSize
					// 等于4
					sampleSize = 4;
				} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN && opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) { // 如果图片在最小值和最大值之间
					// sampleSize
					// 等于2
					sampleSize = 2;
				} else {
					sampleSize = 1;
				}

				opts.inSampleSize = sampleSize; // 缩放的比例
				opts.inJustDecodeBounds = false;
				rectBitmap = BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);
				// The filtered file is unrotated, so the user's current rotation is applied again
				// to the displayed bitmap.
				if (imageDegrees != 0) {
					Matrix mt = new Matrix();
					mt.reset();
					mt.postRotate(imageDegrees);
					rectBitmap = Bitmap.createBitmap(rectBitmap, 0, 0, rectBitmap.getWidth(), rectBitmap.getHeight(), mt, true);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dealledImage.setImageBitmap(rectBitmap);
						progressBar.setVisibility(View.GONE);
						dealingTopLay.setVisibility(View.VISIBLE);
						dealingBottomLay.setVisibility(View.VISIBLE);
						// The filter button's icon is switched to match the mode just applied.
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
						default:
							break;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Loads a filter preview into imageView. A selected preview is copied to a mutable ARGB_8888
	 * bitmap and given a 10-pixel blue frame with blue title text. Others show as decoded with
	 * white text.
	 */
	public void getDealledImage(ImageView imageView, String imagePath, boolean isSelected, TextView textView) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int SAMPLE_SIZE = 1;
		if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) { // 如果图片超过最大值sampleSize
			// 等于4
			SAMPLE_SIZE = 4;
		} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN && opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) { // 如果图片在最小值和最大值之间
			// sampleSize
			// 等于2
			SAMPLE_SIZE = 2;
		} else {
			SAMPLE_SIZE = 1;
		}

		opts.inSampleSize = SAMPLE_SIZE; // 缩放的比例
		opts.inJustDecodeBounds = false;
		Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath, opts);

		if (isSelected) {
			// The copy is needed because decodeFile returns an immutable bitmap, which a Canvas
			// cannot draw on.
			Bitmap mutableBitmap = bitmap1.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(mutableBitmap);
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#2e77cc"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(10);
			canvas.drawRect(0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight(), paint);
			imageView.setImageBitmap(mutableBitmap);
			textView.setTextColor(getResources().getColor(R.color.d_light_blue_color));
		} else {
			imageView.setImageBitmap(bitmap1);
			textView.setTextColor(getResources().getColor(R.color.white));
		}
	}

	private MyProgressBarDialog progressDialog;

	/**
	 * Runs OCR on the current crop on a worker thread. Every outcome reaches mOcrHandler as a
	 * message, and the progress dialog is dismissed on the UI thread at the end.
	 */
	public void doImageRecoginze() {
		progressDialog = new MyProgressBarDialog(this, getResources().getString(R.string.gal_progressbar_recog_single_content), false, false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 保存OCR识别过的裁切图和裁切矩形
					Document doc = new Document(DRecognize.this);
					// A return value of 1 means success. Any other value is sent to mOcrHandler
					// unchanged as the message code.
					int result = mOcrEngine.doImageOCR(BcrPreference.getOcrLang(DRecognize.this), BcrPreference.getKeyLang(DRecognize.this), doc, imageDegrees, DOcrEngine.rectImagePath);
					if (result == 1) {
						// 生成新的名片信息
						if (bizId == 0) {
							// The engine is closed before the database work. The image files are
							// still needed and are saved as the Document's paths.
							mOcrEngine.closeOCR();
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							doc.createDate = format.format(System.currentTimeMillis());
							doc.updateDate = String.valueOf(System.currentTimeMillis());
							doc.docTitle = FileUtil.getNewDocTitle(DRecognize.this);
							doc.ocrImagePath = DOcrEngine.rectImagePath;
							doc.imagePath = doc.ocrImagePath;
							doc.srcImagePath = DOcrEngine.srcImagePath;
							doc.icon = Utils.getIconBytes(doc.imagePath);
							doc.groupId = (int) groupId;
							doc.imageDegrees = imageDegrees;
							doc.isValid = 1;
							StringBuffer sb = new StringBuffer();
							// Joins every crop value with commas, for example
							// {10,20,300,20,300,200,10,200} gives "10,20,300,20,300,200,10,200".
							for (int i = 0; i < cropRect.length; i++) {
								sb.append(cropRect[i]);
								if (i != cropRect.length - 1) {
									sb.append(',');
								}
							}
							doc.ocrRect = sb.toString();
							doc.isRecognized = 1; // 是已识别过的图片
							// Traditional Chinese is the only case that stores the OCR variant.
							// zh-TW (key 2, OCR 21) saves 21. fr-FR (key 3, OCR 31) saves the key
							// language 3.
							if (BcrPreference.getOcrLang(DRecognize.this) == 21 && BcrPreference.getKeyLang(DRecognize.this) == 2) {
								doc.ocrLanguage = 21;
							} else {
								doc.ocrLanguage = BcrPreference.getKeyLang(DRecognize.this);
							}

							// The new row's id becomes doc.id. It is then tagged with the "all"
							// and "none" labels so that it appears in those lists.
							doc.id = BizcardManager.get(DRecognize.this).doc_addBizcard(doc);
							DLabel label1 = new DLabel(BizcardManager.DOC_LABEL_ALL, getString(R.string.label_all));
							DLabel label2 = new DLabel(BizcardManager.DOC_LABEL_NO, getString(R.string.label_no));
							BizcardManager.get(DRecognize.this).addOneDocLabelMap(doc.id, label1);
							BizcardManager.get(DRecognize.this).addOneDocLabelMap(doc.id, label2);

						}
						// An id of -1 is treated as a failed insert and reported as message -2.
						if (doc.id != -1L) {
							Intent aBizcardEdit = new Intent(DRecognize.this, DNewDocEditActivity.class);
							aBizcardEdit.putExtra("isNewBiz", true);// 表示是第一次进入“新建”编辑页
							aBizcardEdit.putExtra("bizId", doc.id + "");
							// A shared image has neither flag set, yet it is still reported to the
							// edit screen as fromCamera = true.
							if (fromCamera || imageImport) {
								aBizcardEdit.putExtra("fromCamera", fromCamera);
							} else {
								aBizcardEdit.putExtra("fromCamera", true);
							}
							startActivityForResult(aBizcardEdit, REQUEST_CODE_BIZ_EDIT);
							mOcrHandler.sendEmptyMessage(1);
							Log.d(TAG, "识别成功，结束跳转");
						} else {
							mOcrEngine.closeOCR();
							mOcrHandler.sendEmptyMessage(-2);
						}
					} else {
						mOcrEngine.closeOCR();
						mOcrHandler.sendEmptyMessage(result);
					}
				} catch (OutOfMemoryError e) {
					mOcrEngine.closeOCR();
					mOcrHandler.sendEmptyMessage(-2);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			}
		}).start();

	}

	/**
	 * Saves the crop without OCR. The user rotation is first written into the crop file, then a
	 * Document is stored with isRecognized = 0 and no OCR language, and the edit screen is opened.
	 */
	public void doNotImageRecoginze() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Rotation is saved into the image here because no OCR pass consumes imageDegrees
				// on this path.
				mOcrEngine.saveRotateImage(DOcrEngine.rectImagePath, imageDegrees);

				// 生成新的名片信息
				final Document doc = new Document(DRecognize.this);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				doc.createDate = format.format(System.currentTimeMillis());
				doc.updateDate = String.valueOf(System.currentTimeMillis());
				doc.docTitle = FileUtil.getNewDocTitle(DRecognize.this);
				doc.ocrImagePath = DOcrEngine.rectImagePath;
				doc.imagePath = doc.ocrImagePath;
				doc.srcImagePath = DOcrEngine.srcImagePath;
				doc.icon = Utils.getIconBytes(doc.imagePath);
				doc.groupId = (int) groupId;
				doc.imageDegrees = imageDegrees;
				doc.isValid = 1;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < cropRect.length; i++) {
					sb.append(cropRect[i]);
					if (i != cropRect.length - 1) {
						sb.append(',');
					}
				}
				doc.ocrRect = sb.toString();
				doc.isRecognized = 0; // 保存，不识别的图片，默认为未识别的图片。

				doc.id = BizcardManager.get(DRecognize.this).doc_addBizcard(doc);
				DLabel label1 = new DLabel(BizcardManager.DOC_LABEL_ALL, getString(R.string.label_all));
				DLabel label2 = new DLabel(BizcardManager.DOC_LABEL_NO, getString(R.string.label_no));
				BizcardManager.get(DRecognize.this).addOneDocLabelMap(doc.id, label1);
				BizcardManager.get(DRecognize.this).addOneDocLabelMap(doc.id, label2);
				// Unlike the OCR path, this path closes the engine only after the database insert.
				mOcrEngine.closeOCR();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent aBizcardEdit = new Intent(DRecognize.this, DNewDocEditActivity.class);
						aBizcardEdit.putExtra("isNewBiz", true);// 表示是第一次进入“新建”编辑页
						aBizcardEdit.putExtra("bizId", doc.id + "");
						if (fromCamera || imageImport) {
							aBizcardEdit.putExtra("fromCamera", fromCamera);
						} else {
							aBizcardEdit.putExtra("fromCamera", true);
						}
						startActivityForResult(aBizcardEdit, REQUEST_CODE_BIZ_EDIT);

						// Message 1 frees the bitmaps and deletes only the working copy, backup
						// and thumbnail. The crop and source files stay, because the saved
						// Document points to them.
						mOcrHandler.sendEmptyMessage(1);
					}
				});
			}
		}.start();
	}

	/**
	 * -1 and 0 finish with result 104. 2 reports a too-small image, and 3 means the user gave up
	 * on a blurry image. 1 means the edit screen was opened, so temporary files are removed in the
	 * background and this page stays until REQUEST_CODE_BIZ_EDIT returns. -2 reports an engine failure with
	 * result RESULT_RECOG_TIME_OVER, and 7 handles an unusable image.
	 */
	private Handler mOcrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (fromCamera) {
					deleteSDImageAll();
				}
				freeAllBitmap();
				setResult(104);
				finish();
				break;
			case 2:
				ToastUtil.showLollipopToast(getApplicationContext().getResources().getString(R.string.reco_dialog_small), getApplicationContext());
				if (fromCamera) {
					deleteSDImageAll();
				}
				freeAllBitmap();
				finish();
				break;
			case 1:
				freeAllBitmap();
				new Thread() {
					@Override
					public void run() {
						deleteSDImage();
					};
				}.start();
				break;
			case 0:
				ToastUtil.showLollipopToast(getString(R.string.reco_dialog_fail), DRecognize.this);
				if (fromCamera) {
					deleteSDImageAll();
				}
				freeAllBitmap();
				setResult(104);
				finish();
				break;
			case 3:
				setResult(104);
				finish();
				break;
			case -2:
				if (fromCamera) {
					deleteSDImageAll();
				}
				// DOcrEngine.retValue selects the toast: 100, 200 and 0 each have their own
				// message, and any other value shows the generic blur message.
				if (DOcrEngine.retValue == 100) {
					ToastUtil.showLollipopToast(DRecognize.this.getString(R.string.reco_dialog_blur_3), DRecognize.this);
				} else if (DOcrEngine.retValue == 200) {
					ToastUtil.showLollipopToast(DRecognize.this.getString(R.string.reco_dialog_blur_4), DRecognize.this);
				} else if (DOcrEngine.retValue == 0) {
					ToastUtil.showLollipopToast(DRecognize.this.getString(R.string.reco_dialog_blur_5), DRecognize.this);
				} else {
					ToastUtil.showLollipopToast(DRecognize.this.getString(R.string.reco_dialog_blur_1), DRecognize.this);
				}
				freeAllBitmap();
				mOcrEngine.closeOCR();
				setResult(RESULT_RECOG_TIME_OVER);
				finish();
				break;
			case 7:
				ToastUtil.showLollipopToast(getApplicationContext().getResources().getString(R.string.reco_dialog_blur_1), getApplicationContext());
				deleteSDImageAll();
				freeAllBitmap();
				finish();
				break;
			}
		}
	};

	/**
	 * Releases only the crop bitmap. freeAllBitmap also releases the source preview and clears the
	 * ImageView, so it never draws a recycled bitmap.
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

		dealledImage.setImageBitmap(null);
	}

	/**
	 * Rotates the displayed crop 90 degrees clockwise and adds 90 to imageDegrees modulo 360; 270
	 * + 90 wraps to 0. The files are untouched until save or filter.
	 */
	private void rotateImage() {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		rectBitmap = Bitmap.createBitmap(rectBitmap, 0, 0, rectBitmap.getWidth(), rectBitmap.getHeight(), matrix, true);
		dealledImage.setImageBitmap(rectBitmap);
		imageDegrees += 90;
		imageDegrees = imageDegrees % 360;
	}

	private LinearLayout filterImageView;
	private ImageView filterImage1;
	private ImageView filterImage2;
	private ImageView filterImage3;
	private ImageView filterImage4;

	private LinearLayout filterImageLayout1;
	private LinearLayout filterImageLayout2;
	private LinearLayout filterImageLayout3;
	private TextView filterTextView1;
	private TextView filterTextView2;
	private TextView filterTextView3;
	private TextView filterTextView4;

	private LinearLayout filterImageLayout4;
	String saveImagePath = "";
	/**
	 * Gates the filter tiles: set false while previews are being built and true once the fourth
	 * has been posted to the UI.
	 */
	boolean isFinishShowFilterImage = true;

	/**
	 * Builds the four filter thumbnails one after another on a single worker thread. Each is shown
	 * as soon as it is ready, marked if it matches imageMode.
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
	 * Runs one filter on the small thumbnail image at the current rotation and returns the
	 * engine's output path. A mode outside 0–3 returns "".
	 */
	public String doSmallFilterImage(int mode) {
		byte[] imagePathByte = null;
		// Same GBK, NUL-terminated path encoding as doFilterImage, but built from the thumbnail
		// path.
		StringBuffer s = new StringBuffer(DOcrEngine.smallImagePath);
		s.append('\0');
		try {
			imagePathByte = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagePathByte[imagePathByte.length - 1] = '\0';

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
		default:
			break;
		}

		return saveImagePath;
	}

	/**
	 * Used after a successful save. It removes the working copy, backup crop and thumbnail but
	 * keeps the source and crop files that the Document refers to. A static path is cleared only
	 * if its file existed.
	 */
	private void deleteSDImage() {
		File imagePathFile = new File(imagePath);
		if (imagePathFile.exists()) {
			imagePathFile.delete();
		}
		File rectImageBakFile = new File(DOcrEngine.rectImageBakPath);
		if (rectImageBakFile.exists()) {
			rectImageBakFile.delete();
			DOcrEngine.rectImageBakPath = "";
		}
		File smallImageFile = new File(DOcrEngine.smallImagePath);
		if (smallImageFile.exists()) {
			smallImageFile.delete();
			DOcrEngine.smallImagePath = "";
		}
	}

	/**
	 * Used when nothing is saved. It removes every temporary image, including source and crop, and
	 * clears each static engine path whose file existed.
	 */
	private void deleteSDImageAll() {
		File imagePathFile = new File(imagePath);
		if (imagePathFile.exists()) {
			imagePathFile.delete();
		}
		File srcImageBakFile = new File(DOcrEngine.srcImagePath);
		if (srcImageBakFile.exists()) {
			srcImageBakFile.delete();
			DOcrEngine.srcImagePath = "";
		}
		File rectImageFile = new File(DOcrEngine.rectImagePath);
		if (rectImageFile.exists()) {
			rectImageFile.delete();
			DOcrEngine.rectImagePath = "";
		}
		File rectImageBakFile = new File(DOcrEngine.rectImageBakPath);
		if (rectImageBakFile.exists()) {
			rectImageBakFile.delete();
			DOcrEngine.rectImageBakPath = "";
		}
		File smallImageFile = new File(DOcrEngine.smallImagePath);
		if (smallImageFile.exists()) {
			smallImageFile.delete();
			DOcrEngine.smallImagePath = "";
		}
	}

	/** 获得图片边框 */
	private void getImageRect(final String imagePath, final boolean isSetdim) {
		// Set before the thread starts, so Back is blocked from this point until the one-argument
		// getImageRect finishes on the UI thread.
		isImageDealing = true;
		// 耗时的操作在另外的线程
		new Thread() {
			@Override
			public void run() {
				// Starts the engine with the key language. 1 lets the blur check run; 100, 200 and
				// 0 are sent to mOcrHandler as -2, where retValue picks the message.
				int initOcrResult = mOcrEngine.startOCR(BcrPreference.getKeyLang(DRecognize.this));
				if (1 == initOcrResult) {
					final int isBlurImage = mOcrEngine.isBlurImage(imagePath, isSetdim);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Blur result -1 means the image is unusable (message 7). Results 2
							// and 3 ask whether to go on with a blurry image. Any other value goes
							// straight to cropping.
							if (isBlurImage == -1) {
								mOcrEngine.closeOCR();
								mOcrHandler.sendEmptyMessage(7);
							} else if (isBlurImage == 2 || isBlurImage == 3) {
								MyAlertDialog docDialog = new MyAlertDialog(DRecognize.this, getResources().getString(R.string.d_tip_title), getResources().getString(R.string.d_blur_image_tip), false, false, true,
										new MyAlertDialog.OnMyAlertDialogClickListener() {
											@Override
											public void onConfrim() {
												// Continuing uses the saved filter mode. Cancelling
												// deletes every temporary file, frees all images,
												// closes the engine and ends the page through
												// message 3.
												getImageRect(PreferencesBCR.getImageMode(DRecognize.this));
											}

											@Override
											public void onCancel() {
												deleteSDImageAll();
												freeAllBitmap();
												mOcrEngine.freeAllImage();
												mOcrEngine.closeOCR();
												mOcrHandler.sendEmptyMessage(3);

											}
										});
								docDialog.show();
							} else {
								getImageRect(PreferencesBCR.getImageMode(DRecognize.this));
							}
						}
					});
				} else if (100 == initOcrResult) {
					mOcrHandler.sendEmptyMessage(-2);
				} else if (200 == initOcrResult) {
					mOcrHandler.sendEmptyMessage(-2);
				} else if (initOcrResult == 0) {
					mOcrHandler.sendEmptyMessage(-2);
				}
			}
		}.start();
	}

	/** 获得图片边框 */
	private void getImageRect(final int imageMode) {

		// Has the engine find the border and write the crop to rectImagePath with the given filter
		// mode. It then reads the rectangle and detected angle, decodes the crop, and swaps the
		// preview for the crop view.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mOcrEngine.getImageRect(imageMode);

				// These corners are what the crop screen starts from and what gets saved as
				// ocrRect if the user never re-crops.
				cropRect = mOcrEngine.getRect();

				// 识别自动旋转方向
				if (DOcrEngine.imageAngle == 1) {
					// imageAngle 1 maps to 90 degrees and -1 to 270. Any other value leaves
					// autoImageFlipDegrees as it was.
					autoImageFlipDegrees = 90;
				} else if (DOcrEngine.imageAngle == -1) {
					autoImageFlipDegrees = 270;
				}

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				SAMPLE_SIZE = 1;
				BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);
				if (opts.outWidth * opts.outHeight > IMAGE_SIZE_MAX) { // 如果图片超过最大值sampleSize
																		// 等于4
					SAMPLE_SIZE = 4;
				} else if (opts.outWidth * opts.outHeight >= IMAGE_SIZE_MIN && opts.outWidth * opts.outHeight <= IMAGE_SIZE_MAX) { // 如果图片在最小值和最大值之间
																																// sampleSize
																																// 等于2
					SAMPLE_SIZE = 2;
				} else {
					SAMPLE_SIZE = 1;
				}
				opts.inSampleSize = SAMPLE_SIZE; // 缩放的比例
				opts.inJustDecodeBounds = false;
				rectBitmap = BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isImageDealing = false;
						// The full source preview is recycled here, because only the crop is shown
						// from now on.
						if (bitmap != null) {
							bitmap.recycle();
							bitmap = null;
						}
						dealingImageLay.setImageBitmap(null);
						dealingImageLay.setVisibility(View.GONE);
						dealledImageLayout.setVisibility(View.VISIBLE);
						dealledImage.setImageBitmap(rectBitmap);
						switch (PreferencesBCR.getImageMode(DRecognize.this)) {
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
						default:
							break;
						}

					}
				});
			}
		}).start();

	}
}
