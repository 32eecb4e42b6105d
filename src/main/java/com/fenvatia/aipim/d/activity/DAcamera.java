/*
 * Runs a camera screen that previews through a SurfaceView, takes pictures through CameraManager
 * and either passes saved pictures to DRecognize for recognition or, when cameraMode is set, only
 * collects their file names. The SurfaceHolder callbacks open, size and close the camera, and
 * mCameraManager is set to null on surface destruction and rebuilt on the next surface creation.
 * An accelerometer listener sends 0 (landscape) or 1 (portrait) to mCameraHandler, which rotates
 * every on-screen control and re-times the hint tip through tipHandler. CameraManager reports
 * capture results to mHandler, which reopens the shutter or starts recognition. The constructor
 * builds every listener and handler, so they already exist when onCreate binds them to views.
 */
package com.fenvatia.aipim.d.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.adapter.DOcrLanguageCheckBoxAdapter;
import com.fenvatia.aipim.d.adapter.DPictureSizeAdapter;
import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.FocusArea;
import com.fenvatia.aipim.d.views.LollipopDialog;
import com.fenvatia.aipim.d.views.RotateLayout;
import com.fenvatia.aipim.d.vo.PictureSize;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.CameraManager;
import com.fenvatia.aipim.m.other.EventUtil;
import com.fenvatia.entcc.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements SurfaceHolder.Callback so the preview surface's lifecycle drives the camera, and
 * ViewPager.OnPageChangeListener so the four help pages can update their position dots.
 */
public class DAcamera extends BaseActivity implements SurfaceHolder.Callback, ViewPager.OnPageChangeListener {

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Both fields hold the platform API level: version is parsed from the Build.VERSION.SDK string
	 * in initViews, and currentapiVersion comes from SDK_INT. At Honeycomb or later the language
	 * and picture-size popups are built once and reused; below it they are rebuilt on every click.
	 */
	private int currentapiVersion;
	private int version;

	private Animation settingOnAnimation;

	private Animation settingOffAnimation;
	/**
	 * True while setting_panel is shown. The settings icon toggles it, and the back key clears it
	 * before doing anything else.
	 */
	private boolean isSettingOn;
	private ImageView captureSettingsImageView;

	/**
	 * Set to null in surfaceDestroyed and rebuilt in surfaceCreated, which is why the sensor
	 * listener and the teardown paths check it for null before use.
	 */
	private CameraManager	mCameraManager;

	private ImageView		mFlash;
	private ImageView		mShutter;

	/**
	 * The "auto" start value is replaced in onCreate by the saved preference, and surfaceCreated
	 * falls back to the camera's default mode when the value is null or unsupported.
	 */
	private String 			flashMode = "auto";
	/**
	 * Filled from the open camera in surfaceCreated. Until then it is null, and the flash button
	 * answers with a "flash not supported" toast.
	 */
	private List<String> 	flashModeList;

	private SurfaceView 	mSurfaceView;
	private SurfaceHolder 	mSurfaceHolder;

	private FocusArea 		focusArea = null;
	/**
	 * Read from the camera when it opens. Touch-to-focus on the preview only acts while this is
	 * true.
	 */
	private boolean 		isSupportFocusArea = false;

	private LinearLayout	b_camera_tip_layout;
	private TextView 		b_camera_tip_tv;

	/**
	 * Stays false while the no-autofocus tip has its turn. The orientation methods and the blur
	 * button rewrite the tip text and schedule its hiding only once this is true, so they don't
	 * overwrite that warning.
	 */
	private boolean 		tip_focus_over = false;
	/**
	 * Milliseconds a tip stays up after an orientation change or blur toggle. The no-autofocus tip
	 * uses TIP_TIME - 1000, which is 500 ms.
	 */
	private long 			TIP_TIME = 1500;

	private ImageView		b_setdim;
	/**
	 * Mirrors the saved setdim preference. initBureView re-reads it, and the blur button saves its
	 * negation.
	 */
	private boolean 		setBure = false;

	private ImageView		b_help;		//相机帮助图标
	private LinearLayout	ll_group;
	private List<View> 		listViews; 	// 图片组
	private ImageView 		point1,point2,point3,point4;	//指引点
	private RelativeLayout  camera_layout;
	private RelativeLayout  type_layout;
	/** 在BCR中上传至引擎识别时，的类型。0 为名片1为健康卡识别 */
	private	int ocr_type = 0; 
	/**
	 * Holds arg1 of the latest code-1 message from mHandler and is forwarded to DRecognize as
	 * "imageDegrees".
	 */
	private int		imageDegrees = 0;
	/**
	 * The sensor listener sets 0 for landscape and 1 for portrait. The value goes to
	 * requestPartFocusArea and to DRecognize.
	 */
	private int ScreenChangetype;//屏幕的方向
	private TextView ocr_langer;//语言
	private TextView[] textViews;//帮助页指示点
	private TextView textView;//指示点
	private ViewPager viewPager;//拍摄帮助界面的界面视图
	private TextView skipBtn;//跳过按钮
	/**
	 * Used only for the tip-hiding runnables, so its removeCallbacks calls cancel nothing but
	 * pending tip hides.
	 */
	private Handler 		tipHandler = new Handler();
	/**
	 * Passed to CameraManager at construction; it receives capture results whose codes are handled
	 * in the constructor.
	 */
	private Handler			mHandler;
	/**
	 * Taken from the intent with a default of 1, and forwarded to DRecognize only on the ocr_type
	 * 0 path.
	 */
	private long groupId;
	/**
	 * When true, saved picture names only accumulate in imagesName and no recognition screen is
	 * opened.
	 */
	private boolean cameraMode = false;
	/**
	 * Becomes true once a picture is sent to recognition. The back key returns it to the caller as
	 * the "isModified" extra.
	 */
	private boolean isModifyData = false;
	private ProgressDialog checkLicenseDialog;
	/**
	 * Acts as a gate. A touch ACTION_DOWN closes it before requesting area focus, and the only
	 * place shown that reopens it is code 2 in mHandler, 3000 ms after that message. The flash
	 * button is ignored while the gate is closed.
	 */
	private boolean isTouchAutoFocus = true;//是否自动聚焦
	/**
	 * Cleared in onResume. A list sent to DRecognize therefore holds every name saved since the
	 * screen last resumed, and in cameraMode it grows with each shot until the next resume.
	 */
	private ArrayList<String> imagesName = new ArrayList<String>();
	
	/**
	 * Registered in onResume with SENSOR_DELAY_UI and unregistered in onPause, so no rotation
	 * messages arrive while the screen is paused.
	 */
	private SensorEventListener mLsnSensorEvent;
	private SensorManager mSensorManager;
	/**
	 * The accelerometer's x and y readings decide between landscape and portrait.
	 */
	private Sensor mOrientationSensor;
	
	/**
	 * When true, the screen finishes as soon as recognition returns, and the back key leaves
	 * without setting a result.
	 */
	private boolean fromMainActivity;
	private SharedPreferences perference;//获取XML文件里存的数据.
    private View.OnClickListener mLsnClick;
    private View.OnTouchListener mLsnOnTouch;
    
    private LinearLayout setting_panel;
    
    private RelativeLayout cameraHelpLayout;
    
    /**
     * Receives 0 or 1 from the sensor listener and runs the landscape or portrait rotation methods
     * on the thread that built it.
     */
    private Handler  mCameraHandler;
    
    /**
     * Built only on the Honeycomb-or-later path of initViews, so every use sits under the same API
     * check.
     */
    private RotateLayout rl_rotate;
    
    /**
     * The adapter rows are built from this same list, so a clicked row position indexes it
     * directly.
     */
    private List<Camera.Size> pictureSizeList;
    private ListView pictureSizeListView;
	private DPictureSizeAdapter pictureSizeAdapter;
	private PopupWindow pictureSizePopWindow;
	private ImageView picture_size_set;
	/**
	 * Stays null until initPictureSizeSet runs after the camera opens, which is why mCameraHandler
	 * checks it before rotating.
	 */
	private RotateLayout picture_size_rotate;

	/**
	 * ocrLanguageList, ocrLanguageSimple and ocrKeyValue are read from resources and always
	 * indexed with the same position: full name, short label and the integer code stored in
	 * preferences.
	 */
	private String ocrLanguageList[];
	private String ocrLanguageSimple[];//语言列表的简写
	private int ocrKeyValue[];//语言列表对应的int值
	/**
	 * Last short label written by showlanguage; codes it does not recognise leave it unchanged.
	 */
	private String country;//设置语言的简写
	private DOcrLanguageCheckBoxAdapter ocrLanguageAdapter;
	
	private ListView  ocrLanguageListView;
	private PopupWindow ocrLangPopWindow;
   
   private ImageView  voiceSetIV;
   private LinearLayout  setVoiceLayout;
   
   /**
    * All three runnables hide the tip. focusRunnable also sets tip_focus_over so that orientation
    * tips may take over.
    */
   private Runnable focusRunnable, verticalRunnable,horizontalRunnable;

	/**
	 * Page name used for the MobclickAgent start and end calls in onResume and onPause.
	 */
	private final String mPageName = "DAcamera";	//统计界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("hv", "onCreate");
		setContentView(R.layout.b_acamera);
		
		// mHandler already exists because the constructor runs before onCreate. The manager must
		// exist before initShutterSoundView hands it the saved shutter-sound setting.
		mCameraManager = new CameraManager(this, mHandler);
		// Only the preference is read here. The camera is not open yet, so surfaceCreated is where
		// this mode reaches the camera.
		flashMode = PreferencesBCR.getFlashModeBcr(this);

		// initViews must come first: it finds the views, binds the click listener, loads the
		// language arrays and sets version, which initShutterSoundView reads.
		initViews();
		initCameraHelp();
		 
		initShutterSoundView();

		perference = getSharedPreferences("cameratime",Context.MODE_PRIVATE);//获取XML文件里存的数据
		// A stored value of 0 or 1 marks the help pages as unseen. They are shown once and 2 is
		// written, so any later launch reads 2 and skips them.
		if (perference.getInt("cameratime", 0) <= 1) {
			perference.edit().putInt("cameratime", 2).commit();//存进XML文件
			cameraHelpLayout.setVisibility(View.VISIBLE);
		}
		 	
		cameraMode = getIntent().getBooleanExtra("cameraMode", false);
		groupId = getIntent().getLongExtra("groupId", 1);
		fromMainActivity = getIntent().getBooleanExtra("fromMainActivity", false);
		
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Only looked up here; the listener is attached in onResume.
		mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		// Runs after initViews has found the tip views, and shows the blur tip with the current
		// saved state as soon as the screen opens.
		initBureView();
		
		// Only the icon is set here, because the camera is applied later. A value other than the
		// three names keeps the layout's default icon.
		if("on".equals(flashMode)){
			mFlash.setImageResource(R.drawable.d_camera_flash_on_pressed);
		}else if("off".equals(flashMode)){
			mFlash.setImageResource(R.drawable.d_camera_flash_off_pressed);
		}else if("auto".equals(flashMode)){
			mFlash.setImageResource(R.drawable.d_camera_flash_auto_pressed);
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		Log.i("hv", "onResume");
		super.onResume();
		//注册重力传感器插
		mSensorManager.registerListener(mLsnSensorEvent, mOrientationSensor, SensorManager.SENSOR_DELAY_UI);
		// Each resume, including the return from DRecognize, starts a fresh list of picture names.
		imagesName.clear();
		
      	//统计入口
      	MobclickAgent.onPageStart(mPageName);
      	MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		Log.i("hv", "onCreate");
		super.onPause();
		//切换Activity的时候,去掉重力传感器插件
		mSensorManager.unregisterListener(mLsnSensorEvent);

      	//统计出口
      	MobclickAgent.onPageEnd(mPageName);
      	MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_CODE_RECOG is the recognition screen started from mHandler. When this screen came from
		// the main screen, it closes along with it. Otherwise the shutter is made clickable for
		// the next shot.
		if (requestCode == REQUEST_CODE_RECOG) {
			if (fromMainActivity) {
				finish();
				return;
			}else {
				mShutter.setClickable(true);
			}
		}
		
		// On a device reporting "tf302" the camera is closed and reopened on the same holder
		// before initDisplay runs; other devices only run initDisplay.
		if( resultCode == 104 ) {
			
			if("tf302".equals(android.os.Build.DEVICE)) {
				if( mCameraManager != null ) {
					mCameraManager.closeCamera();
				}
				try {
					mCameraManager.openCamera( mSurfaceHolder );
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if( mCameraManager != null ) {
				mCameraManager.initDisplay();
			}
		} else if ( resultCode == DRecognize.RESULT_RECOG_TIME_OVER ) {
			
			// A recognition time-over closes the camera, passes 104 on to this screen's own caller
			// and finishes.
			if( mCameraManager != null ) {
				mCameraManager.closeCamera();
			}
			
			setResult( 104 );
			finish();
		}
	}

	/**
	 * The back key acts on the first matching case: it closes an open settings panel, then it
	 * closes the help pages, then it leaves the screen. Only closing the help pages returns true;
	 * every other back path returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if ( isSettingOn ) {
					isSettingOn = false;
					captureSettingsImageView.setBackgroundResource(R.drawable.b_camera_settings_off);
					settingOffAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left);
					setting_panel.startAnimation(settingOffAnimation);
					setting_panel.setVisibility(View.GONE);
				}else {
					// isShown is true only when the pager and all its ancestors are visible, so
					// this really tests whether cameraHelpLayout is on screen.
					if (viewPager.isShown()) {
						cameraHelpLayout.setVisibility(View.GONE);
						handled = true;
					}else {
						if (fromMainActivity) {
							finish();
						}else {
							// A caller other than the main screen gets RESULT_OK plus whether any
							// picture went to recognition.
							Intent intent = new Intent();
							intent.putExtra("isModified", isModifyData);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
				break;
			default: {
				handled = super.onKeyDown(keyCode, event);
				break;
			}
		}

		return handled;
	}

	/**
	 * Finds the controls, binds them to mLsnClick (already built by the constructor), loads the
	 * language data, attaches the surface callbacks and, at Honeycomb or later, builds the
	 * reusable language popup.
	 */
	private void initViews() {
		
		//设置面板
		setting_panel = (LinearLayout) findViewById(R.id.setting_panel);
		//设置高清摄像
		b_setdim = (ImageView) findViewById(R.id.b_setdim);
		//相机帮助
		b_help = (ImageView) findViewById(R.id.b_help);
		//拍摄
		mShutter = (ImageView) findViewById(R.id.b_camera_shutter);
		//闪光灯
		mFlash = (ImageView) findViewById(R.id.camera_flash_horizontal);
		picture_size_set = (ImageView) findViewById(R.id.picture_size_set);
		//相机设置
		captureSettingsImageView = (ImageView) findViewById(R.id.d_capture_settings_iv);
		ocr_langer=(TextView) findViewById(R.id.ocr_langer);
		ocr_langer.setOnClickListener(mLsnClick);
		//绑定监听控件
		b_help.setOnClickListener(mLsnClick);
		mFlash.setOnClickListener(mLsnClick);
		mShutter.setOnClickListener(mLsnClick);
		b_setdim.setOnClickListener(mLsnClick);
		picture_size_set.setOnClickListener(mLsnClick);
		captureSettingsImageView.setOnClickListener(mLsnClick);
		
		App.checkExternalMemoryAvailable();

		getIntent().getBooleanExtra("isMyCard", false);
		
		// Must follow the lookup of ocr_langer, because strgelangue inside initData writes that
		// label.
		initData();
		
		//摄像界面
		mSurfaceView = (SurfaceView) findViewById(R.id.b_camera_preview_1);
		mSurfaceHolder = mSurfaceView.getHolder();
		// From here on, surfaceCreated, surfaceChanged and surfaceDestroyed open, size and close
		// the camera.
		mSurfaceHolder.addCallback(this);

		version = Integer.valueOf(android.os.Build.VERSION.SDK);
		if( version < Build.VERSION_CODES.HONEYCOMB ) {
			// Surfaces before Honeycomb had to be marked as push-buffer type for camera preview.
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
			
		mSurfaceView.setOnTouchListener(mLsnOnTouch);

		b_camera_tip_tv = (TextView) findViewById(R.id.b_camera_tip_tv);
		b_camera_tip_layout = (LinearLayout) findViewById(R.id.b_camera_tip_layout);
		
		
		
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		Log.d("currentapiVersion", currentapiVersion+"");
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB){
			// The popup is built once here and only shown by the language click. ocrLanguageList
			// is already filled by initData.
			View regLanguageView = LayoutInflater.from(DAcamera.this).inflate(
					R.layout.d_rotate_reglanguage_view, null);
			rl_rotate = (RotateLayout)regLanguageView.findViewById(R.id.rl_rotate);
			ocrLanguageListView = (ListView)regLanguageView.findViewById(R.id.d_ocr_language_listview);
			ocrLanguageAdapter = new DOcrLanguageCheckBoxAdapter(DAcamera.this, ocrLanguageList);
			ocrLanguageListView.setAdapter(ocrLanguageAdapter);
			
			int index = 0;//获取ocr_langer这个文本控件中，语言列表的选中的下标
			// Finds the label set by strgelangue among the short labels. With no match the index
			// stays 0, so the first language is marked as selected.
			for (int i = 0; i < ocrLanguageSimple.length; i++) {
				if (ocr_langer.getText().toString().equals(ocrLanguageSimple[i])) {
					index = i;
					break;
				}
			}
			ocrLanguageAdapter.setOcrLanguage(ocrLanguageList[index]); 
			ocrLanguageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Log.d("language==", ocrLanguageList[arg2]);
					// The chosen code is saved, then a key group is derived from it: 1 gives 1, 2
					// or 21 gives 2, and any other code gives 3. For example, choosing the row
					// whose code is 31 saves key group 3.
					BcrPreference.saveOcrLang(DAcamera.this, ocrKeyValue[arg2]);
					if(BcrPreference.getOcrLang(DAcamera.this) == 1){
						BcrPreference.saveKeyLang(DAcamera.this, 1);
					}else if(BcrPreference.getOcrLang(DAcamera.this) == 2||BcrPreference.getOcrLang(DAcamera.this) == 21){
						BcrPreference.saveKeyLang(DAcamera.this, 2);
					}else {
						BcrPreference.saveKeyLang(DAcamera.this, 3);
					}
					ocr_langer.setText(ocrLanguageSimple[arg2]);
					ocrLanguageAdapter.setOcrLanguage(ocrLanguageList[arg2]);
					ocrLanguageAdapter.notifyDataSetChanged();
					
					// The popup closes as soon as a language is picked, after the label and the
					// checked row are refreshed.
					if ((ocrLangPopWindow != null && ocrLangPopWindow.isShowing())) {
						ocrLangPopWindow.dismiss();
					}
				}
			});
			ocrLangPopWindow = new PopupWindow(regLanguageView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable combined with outside-touchable and focusable lets a touch
			// outside the popup or the back key dismiss it.
			ocrLangPopWindow.setBackgroundDrawable(new BitmapDrawable());
			ocrLangPopWindow.setOutsideTouchable(true);
			ocrLangPopWindow.setFocusable(true);
		}
	}

	
	//初始化控件数据
	private void initData() {
		// The three arrays are loaded together because strgelangue and showlanguage index the
		// short labels by the same positions as the codes.
		ocrKeyValue = getResources().getIntArray(R.array.ocr_lang_type_value);
		ocrLanguageList = getResources().getStringArray(R.array.ocr_lang_type);
		ocrLanguageSimple = getResources().getStringArray(R.array.ocr_lang_type_simple);
		strgelangue();
	}
	
	/**
	 * Updates the icon, the field, the camera and the saved preference, in that order. Any mode
	 * other than "auto" or "on" shows the off icon.
	 */
	private void setFlashMode(String mode) {

		if(mode.equals("auto")) {
			mFlash.setImageResource(R.drawable.d_camera_flash_auto_pressed);
		}else if(mode.equals("on")){
			mFlash.setImageResource(R.drawable.d_camera_flash_on_pressed);
		}else {
			mFlash.setImageResource(R.drawable.d_camera_flash_off_pressed);
		}
		flashMode = mode;
		mCameraManager.setCameraFlashMode( flashMode );
		PreferencesBCR.saveFlashModeBcr(this, flashMode);
	}

	/**
	 * Opens the camera on the new surface, settles the flash mode, chooses a picture size, reads
	 * focus-area support and shows the no-autofocus tip when needed. A RuntimeException or
	 * IOException shows an error toast and finishes the screen. An empty size list also ends here,
	 * because get(0) throws IndexOutOfBoundsException, which is a RuntimeException.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("hv", "surfaceCreated");
		try {
			if( mCameraManager == null ) {
				mCameraManager = new CameraManager(this,mHandler);
			}
			mCameraManager.openCamera( holder );

			// A missing saved mode, or one this camera lacks, is replaced by the camera's default
			// before it is applied.
			if( flashMode == null || !mCameraManager.isSupportFlash( flashMode ) ) {
				flashMode = mCameraManager.getDefaultFlashMode();
			}

			mCameraManager.setCameraFlashMode( flashMode );

			// Both lists are only available once the camera is open, which is why the picture-size
			// popup is built here and not in onCreate.
			flashModeList = mCameraManager.getAllFlashMode();
			pictureSizeList = mCameraManager.getPictureSize();
			if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB){
				initPictureSizeSet();
			}else{
				// A saved width or height of 0 means no size was saved yet, so a default is
				// picked, saved and applied. Otherwise the saved size is applied as is.
				if (PreferencesBCR.getPictureSize(DAcamera.this)
						.getWidth() == 0
						|| PreferencesBCR.getPictureSize(DAcamera.this)
								.getHeight() == 0) {
					int width = pictureSizeList.get(0).width;
					int height = pictureSizeList.get(0).height;
					// The first size is the fallback, replaced by the first size whose area lies
					// strictly between 4,500,000 and 5,500,000 pixels. For example, 3264x2448 =
					// 7,990,272 is skipped, while 2592x1944 = 5,038,848 is taken.
					for (Camera.Size size : pictureSizeList) {
						if (4500000 < size.width * size.height
								&& size.width * size.height < 5500000) {
							width = size.width;
							height = size.height;
							break;
						}
					}
					PictureSize psSize = new PictureSize(width, height);
					PreferencesBCR.savePictureSize(DAcamera.this, psSize);
					mCameraManager.setCameraPictureSize(
							width,
							height);
				} else {
					mCameraManager.setCameraPictureSize(
							PreferencesBCR.getPictureSize(DAcamera.this)
									.getWidth(),
							PreferencesBCR.getPictureSize(DAcamera.this)
									.getHeight());
				}
			}

			// This flag decides whether touches on the preview request area focus.
			isSupportFocusArea = mCameraManager.isSupportFocusArea();

			/*不支持自动对焦时显示提示*/
			if(!mCameraManager.isAutoFocus()) {
				if(b_camera_tip_layout.getVisibility() == View.GONE) {
					b_camera_tip_layout.setVisibility(View.VISIBLE);
					b_camera_tip_tv.setVisibility(View.VISIBLE);
					b_camera_tip_tv.setText(getResources().getString(R.string.d_camera_no_auto_focus));
				}
				tipHandler.postDelayed(focusRunnable, TIP_TIME - 1000);
			}else {
				// With autofocus there is no warning to protect, so orientation tips are enabled
				// at once.
				b_camera_tip_layout.setVisibility(View.GONE);
				tip_focus_over = true;
			}
		} catch (RuntimeException e) {
			ToastUtil.showLollipopToast(getString(R.string.camera_open_error),this);
			finish();
		} catch (IOException e) {
			ToastUtil.showLollipopToast(getString(R.string.camera_open_error),this);
			finish();
		}
	}
	
	/**
	 * Builds the picture-size popup used at Honeycomb or later. It applies the same default rule
	 * as surfaceCreated and marks the chosen size in the adapter so the list opens with it
	 * checked. The popup is only shown later, by the picture-size click.
	 */
	private void initPictureSizeSet(){
		View pictureSizeSetView = LayoutInflater.from(DAcamera.this).inflate(
				R.layout.d_rotate_picture_size_set_view, null);
		picture_size_rotate = (RotateLayout)pictureSizeSetView.findViewById(R.id.picture_size_rotate);
		pictureSizeListView = (ListView)pictureSizeSetView.findViewById(R.id.d_picture_size_listview);
		pictureSizeAdapter = new DPictureSizeAdapter(
				DAcamera.this, pictureSizeList);
		// An unsaved size, that is a width or height of 0, triggers the search for a size of about
		// five megapixels, with the first entry as fallback.
		if (PreferencesBCR.getPictureSize(DAcamera.this)
				.getWidth() == 0
				|| PreferencesBCR.getPictureSize(DAcamera.this)
						.getHeight() == 0) {
			// 判断有没有这个分辨率   没有就是用默认的分辨率
			int width = pictureSizeList.get(0).width;
			int height = pictureSizeList.get(0).height;
			// 查找约500万像素的分辨率
			for (Camera.Size size : pictureSizeList) {
				if (4500000 < size.width * size.height
						&& size.width * size.height < 5500000) {
					width = size.width;
					height = size.height;
					break;
				}
			}
			pictureSizeAdapter.setPictureSize(new PictureSize(
					width, height));
			PictureSize psSize = new PictureSize(
					width,
					height);
			PreferencesBCR.savePictureSize(
					DAcamera.this, psSize);
			mCameraManager.setCameraPictureSize(
					width,
					height);
		} else {
			pictureSizeAdapter.setPictureSize(new PictureSize(
					PreferencesBCR.getPictureSize(
							DAcamera.this).getWidth(),
					PreferencesBCR.getPictureSize(
							DAcamera.this)
							.getHeight()));
			mCameraManager.setCameraPictureSize(
					PreferencesBCR.getPictureSize(
							DAcamera.this).getWidth(),
					PreferencesBCR.getPictureSize(
							DAcamera.this).getHeight());
		}
		pictureSizeListView.setAdapter(pictureSizeAdapter);
		pictureSizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// The clicked size is saved, marked in the adapter and applied to the camera
				// before the popup closes.
				PictureSize psSize = new PictureSize(
						pictureSizeList.get(arg2).width,
						pictureSizeList.get(arg2).height);
				PreferencesBCR.savePictureSize(DAcamera.this, psSize);
				pictureSizeAdapter.setPictureSize(psSize);
				pictureSizeAdapter.notifyDataSetChanged();
				mCameraManager.setCameraPictureSize(
						pictureSizeList.get(arg2).width,
						pictureSizeList.get(arg2).height);
				if ((pictureSizePopWindow != null && pictureSizePopWindow
						.isShowing())) {
					pictureSizePopWindow.dismiss();
				}
			}
		});
		pictureSizePopWindow = new PopupWindow(
				pictureSizeSetView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		pictureSizePopWindow.setBackgroundDrawable(new BitmapDrawable());
		pictureSizePopWindow.setOutsideTouchable(true);
		pictureSizePopWindow.setFocusable(true);	
	}
	
	/**
	 * Path used before Honeycomb. It queries the sizes again, builds a new popup on every click
	 * and shows it at once at the bottom right, offset 160 dp converted to pixels.
	 */
	private void showPictureSizeDialog() {
		View pictureSizeSetView = LayoutInflater.from(DAcamera.this).inflate(
				R.layout.d_picture_size_set_dialog, null);
		pictureSizeListView = (ListView)pictureSizeSetView.findViewById(R.id.d_picture_size_listview);
		
	    // Re-read from the camera so the list matches the camera that is open now.
	    pictureSizeList = mCameraManager.getPictureSize();
	    pictureSizeAdapter = new DPictureSizeAdapter(
				DAcamera.this, pictureSizeList);
		if (PreferencesBCR.getPictureSize(DAcamera.this)
				.getWidth() == 0
				|| PreferencesBCR.getPictureSize(DAcamera.this)
						.getHeight() == 0) {
			// 判断有没有这个分辨率   没有就是用默认的分辨率
			int width = pictureSizeList.get(0).width;
			int height = pictureSizeList.get(0).height;
			// 查找约500万像素的分辨率
			for (Camera.Size size : pictureSizeList) {
				if (4500000 < size.width * size.height
						&& size.width * size.height < 5500000) {
					width = size.width;
					height = size.height;
					break;
				}
			}
			pictureSizeAdapter.setPictureSize(new PictureSize(
					width, height));
			PictureSize psSize = new PictureSize(
					pictureSizeList.get(0).width,
					pictureSizeList.get(0).height);
			PreferencesBCR.savePictureSize(
					DAcamera.this, psSize);
			mCameraManager.setCameraPictureSize(
					pictureSizeList.get(0).width,
					pictureSizeList.get(0).height);
		} else {
			pictureSizeAdapter.setPictureSize(new PictureSize(
					PreferencesBCR.getPictureSize(
							DAcamera.this).getWidth(),
					PreferencesBCR.getPictureSize(
							DAcamera.this)
							.getHeight()));
			mCameraManager.setCameraPictureSize(
					PreferencesBCR.getPictureSize(
							DAcamera.this).getWidth(),
					PreferencesBCR.getPictureSize(
							DAcamera.this).getHeight());
		}
		pictureSizeListView.setAdapter(pictureSizeAdapter);
		pictureSizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				PictureSize psSize = new PictureSize(
						pictureSizeList.get(arg2).width,
						pictureSizeList.get(arg2).height);
				PreferencesBCR.savePictureSize(DAcamera.this, psSize);
				pictureSizeAdapter.setPictureSize(psSize);
				pictureSizeAdapter.notifyDataSetChanged();
				mCameraManager.setCameraPictureSize(
						pictureSizeList.get(arg2).width,
						pictureSizeList.get(arg2).height);
				if ((pictureSizePopWindow != null && pictureSizePopWindow
						.isShowing())) {
					pictureSizePopWindow.dismiss();
				}
			}
		});
		pictureSizePopWindow = new PopupWindow(
				pictureSizeSetView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		pictureSizePopWindow.setBackgroundDrawable(new BitmapDrawable());
		pictureSizePopWindow.setOutsideTouchable(true);
		pictureSizePopWindow.setFocusable(true);	    
		pictureSizePopWindow.showAtLocation(picture_size_set,Gravity.BOTTOM|Gravity.RIGHT,Utils.dip2px(DAcamera.this, 160),0);
	}

	/**
	 * Returns the position of a language code in ocrKeyValue. A code that is not in the array also
	 * returns 0, the same as the code at position 0.
	 */
	private int getOcrLangIndex(int ocrLang){
		int index = 0;
		for(int i = 0;i < ocrKeyValue.length;i++){
			if(ocrKeyValue[i] == ocrLang){
				index = i;
				break;
			}
		}
		return index;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("hv", "surfaceChanged");
		try{
			// The larger surface side always goes first. For example, a 1080x1920 surface calls
			// setPreviewSize(1920, 1080). Any exception here shows an error toast.
			if( width > height ){
				mCameraManager.setPreviewSize( width , height );
			}else{
				mCameraManager.setPreviewSize( height , width );
			}

			// Runs after the preview size is set so the display starts with the new dimensions.
			mCameraManager.initDisplay();
		}catch(Exception e){
			ToastUtil.showLollipopToast(getString(R.string.camera_open_error),this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		try {
			if( mCameraManager != null ) {
				Log.d("surfaceDestroyed", "==>surfaceDestroyed");
				mCameraManager.closeCamera();
				mCameraManager = null;
			}
		} catch (Exception e) {

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		try {
			if( mCameraManager != null ) {
				mCameraManager.closeCamera();
			}
		} catch (Exception e) {

		}

	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		switch(arg0){
			case 0:
				point1.setImageResource(R.drawable.d_camera_help_checked);
				point2.setImageResource(R.drawable.d_camera_help_not_checked);
				point3.setImageResource(R.drawable.d_camera_help_not_checked);
				point4.setImageResource(R.drawable.d_camera_help_not_checked);
				break;
			case 1:
				point1.setImageResource(R.drawable.d_camera_help_not_checked);
				point2.setImageResource(R.drawable.d_camera_help_checked);
				point3.setImageResource(R.drawable.d_camera_help_not_checked);
				point4.setImageResource(R.drawable.d_camera_help_not_checked);
				break;
			case 2:
				point1.setImageResource(R.drawable.d_camera_help_not_checked);
				point2.setImageResource(R.drawable.d_camera_help_not_checked);
				point3.setImageResource(R.drawable.d_camera_help_checked);
				point4.setImageResource(R.drawable.d_camera_help_not_checked);
				break;
			case 3:
				point1.setImageResource(R.drawable.d_camera_help_not_checked);
				point2.setImageResource(R.drawable.d_camera_help_not_checked);
				point3.setImageResource(R.drawable.d_camera_help_not_checked);
				point4.setImageResource(R.drawable.d_camera_help_checked);
				break;
		}
	}

	/**
	 * Serves the four help images built in initCameraHelp. instantiateItem adds the same prebuilt
	 * view and returns it, so an identity check in isViewFromObject is enough, and destroyItem
	 * only detaches the view so it can be added again.
	 */
	private class PagerAdapter extends android.support.v4.view.PagerAdapter{

		@Override
		public int getCount() {
			return listViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(listViews.get(position));
			return listViews.get(position);
		}
	}
	
	/**
	 * Builds the help pager: four images, position dots, and two ways to close it, the skip button
	 * and a tap on the last image.
	 */
	private void initCameraHelp() {
		
		cameraHelpLayout = (RelativeLayout) findViewById(R.id.d_camera_help_layout);
		
		viewPager = (ViewPager) findViewById(R.id.d_help_viewPager);
		viewPager.setOnPageChangeListener(this);
		
		point1 = (ImageView) findViewById(R.id.d_point_1);
		point2 = (ImageView) findViewById(R.id.d_point_2);
		point3 = (ImageView) findViewById(R.id.d_point_3);
		point4 = (ImageView) findViewById(R.id.d_point_4);
		
		skipBtn = (TextView) findViewById(R.id.d_skip_but);
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraHelpLayout.setVisibility(View.GONE);
			}
		});
		
		listViews = new ArrayList<View>();

		ImageView iv1 = new ImageView(getBaseContext());
		ImageView iv2 = new ImageView(getBaseContext());
		ImageView iv3 = new ImageView(getBaseContext());
		ImageView iv4 = new ImageView(getBaseContext());

		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);
		iv3.setScaleType(ImageView.ScaleType.FIT_XY);
		iv4.setScaleType(ImageView.ScaleType.FIT_XY);

		// 图片优化
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 2 halves each side of the decoded bitmaps, so a 1080x1920 image loads as
		// 540x960, a quarter of the pixels.
		opts.inSampleSize = 2;
		
		// 加载本地图片
		Bitmap b1 = BitmapFactory.decodeResource(getResources(),R.drawable.b_help_1, opts);						
		Bitmap b2 = BitmapFactory.decodeResource(getResources(),R.drawable.b_help_2, opts);
		Bitmap b3 = BitmapFactory.decodeResource(getResources(),R.drawable.b_help_3, opts);
		Bitmap b4 = BitmapFactory.decodeResource(getResources(),R.drawable.b_help_4, opts);
		
		iv1.setImageBitmap(b1);
		iv2.setImageBitmap(b2);
		iv3.setImageBitmap(b3);
		iv4.setImageBitmap(b4);

		// 将图片添加至list
		listViews.add(iv1);
		listViews.add(iv2);
		listViews.add(iv3);
		listViews.add(iv4);

		// One 12x12-pixel TextView with a 6-pixel left margin is made per page and kept in
		// textViews.
		textViews = new TextView[listViews.size()];
		for (int i = 0; i < listViews.size(); i++) {
			textView = new TextView(getBaseContext());
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(12, 12);
			lParams.setMargins(6, 0, 0, 0);
			textView.setLayoutParams(lParams);
			textViews[i] = textView;
		}
		
		// Tapping the last help page closes the help just as the skip button does.
		iv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cameraHelpLayout.setVisibility(View.GONE);
			}
		});
		//设置适配器   
		viewPager.setAdapter(new PagerAdapter()); 
	}


	/**
	 * Portrait layout. Each control is hidden, given a 0 to -90 degree rotation about its centre,
	 * started and shown again. setFillAfter keeps it turned after the 300 ms animation ends. Runs
	 * when mCameraHandler receives message 1.
	 */
	public void shutterVertical(){
		mShutter.setVisibility(View.GONE);
		RotateAnimation anim  = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		anim.setFillAfter(true);
		mShutter.setAnimation(anim);
        anim.startNow();
		mShutter.setVisibility(View.VISIBLE);
		//相机帮助
		b_help.setVisibility(View.GONE);
		final RotateAnimation anim1  = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim1.setDuration(300);
		anim1.setFillAfter(true);
		b_help.setAnimation(anim1);
        anim1.startNow();
		b_help.setVisibility(View.VISIBLE);
		
		ocr_langer.setVisibility(View.GONE);
		final RotateAnimation animOcrlangue  = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animOcrlangue.setDuration(300);
		animOcrlangue.setFillAfter(true);
		ocr_langer.setAnimation(animOcrlangue);
		
		animOcrlangue.startNow();
		ocr_langer.setVisibility(View.VISIBLE);
		
		//设置高清摄像按钮
		b_setdim.setVisibility(View.GONE);
		final RotateAnimation anim2  = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim2.setDuration(300);
		anim2.setFillAfter(true);
		b_setdim.setAnimation(anim2);
        anim2.startNow();
		b_setdim.setVisibility(View.VISIBLE);
		
		
		if (ocr_type != 0){
			RotateAnimation anim3  = new RotateAnimation(0f, -90f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim3.setDuration(300);
			anim3.setFillAfter(true);
	        anim3.startNow();
	        
			RotateAnimation anim4  = new RotateAnimation(0f, -90f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim4.setDuration(300);
			anim4.setFillAfter(true);
	        anim4.startNow();
		}	
		
		if(cameraMode){
			RotateAnimation anim5  = new RotateAnimation(0f, -90f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim5.setDuration(300);
			anim5.setFillAfter(true);
	        anim5.startNow();		
		}
		Log.i("notsupport_focus", "Vertical");
		
		/*提示框随屏幕方向旋转*/
		final RotateAnimation focus_anticlockwise  = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		focus_anticlockwise.setDuration(300);
		focus_anticlockwise.setFillAfter(true);
		
		// Only after the no-autofocus warning has finished does the tip switch to the portrait
		// message.
		if(tip_focus_over) {
			b_camera_tip_tv.setText(getResources().getString(R.string.d_camera_vertical_mode));
		}
		
		if(b_camera_tip_layout.getVisibility() == View.GONE) {
			b_camera_tip_layout.setVisibility(View.VISIBLE);
			b_camera_tip_tv.setVisibility(View.VISIBLE);
		}
		b_camera_tip_layout.setAnimation(focus_anticlockwise);
    	
		focus_anticlockwise.startNow();
		b_camera_tip_layout.setVisibility(View.VISIBLE);
		b_camera_tip_tv.setVisibility(View.VISIBLE);
		
		// Cancelling the pending landscape hide makes the timer start from this rotation. For
		// example, turning to landscape at 0 ms and portrait at 1000 ms hides the tip at 2500 ms,
		// not at 1500 ms.
		if(tip_focus_over) {
			tipHandler.removeCallbacks(horizontalRunnable);
	    	tipHandler.postDelayed(verticalRunnable, TIP_TIME);
		}
	}


	/**
	 * Landscape layout, the reverse of shutterVertical. Each control turns from -90 back to 0
	 * degrees, which is its unrotated position, so most of these animations need no setFillAfter.
	 * Runs when mCameraHandler receives message 0.
	 */
	public void shutterHorizontal() {
		mShutter.setVisibility(View.GONE);
		RotateAnimation anim  = new RotateAnimation(-90f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		mShutter.setAnimation(anim);
        anim.startNow();
		mShutter.setVisibility(View.VISIBLE);
		//相机帮助
		b_help.setVisibility(View.GONE);
		RotateAnimation anim1  = new RotateAnimation(-90f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim1.setDuration(300);
		b_help.setAnimation(anim1);
        anim1.startNow();
		b_help.setVisibility(View.VISIBLE);
		
		ocr_langer.setVisibility(View.GONE);
		final RotateAnimation animOcrlangue  = new RotateAnimation(-90f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animOcrlangue.setDuration(300);
		ocr_langer.setAnimation(animOcrlangue);
		
		animOcrlangue.startNow();
		ocr_langer.setVisibility(View.VISIBLE);
		
		
		
		//设置高清摄像按钮
		b_setdim.setVisibility(View.GONE);
		RotateAnimation anim2  = new RotateAnimation(-90f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim2.setDuration(300);
		b_setdim.setAnimation(anim2);
        anim2.startNow();
		b_setdim.setVisibility(View.VISIBLE);
		
		
		if (ocr_type != 0){
			RotateAnimation anim3  = new RotateAnimation(-90f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim3.setDuration(300);
	        anim3.startNow();
	        
			RotateAnimation anim4  = new RotateAnimation(-90f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim4.setDuration(300);
	        anim4.startNow();
		}	
		
		if(cameraMode){
			RotateAnimation anim5  = new RotateAnimation(-90f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim5.setDuration(300);
			anim5.setFillAfter(true);
	        anim5.startNow();		
		}
		Log.i("notsupport_focus", "Horizontal");
		
		/*提示框随屏幕方向旋转*/
		final RotateAnimation focus_clockwise  = new RotateAnimation(-90f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		focus_clockwise.setDuration(300);
		focus_clockwise.setFillAfter(true);
		
		// As in portrait, the landscape message replaces the tip only once tip_focus_over is true.
		if(tip_focus_over) {
			b_camera_tip_tv.setText(getResources().getString(R.string.d_camera_horizontal_mode));
		}
		
		if(b_camera_tip_layout.getVisibility() == View.GONE) {
			b_camera_tip_layout.setVisibility(View.VISIBLE);
			b_camera_tip_tv.setVisibility(View.VISIBLE);
		}
		b_camera_tip_layout.setAnimation(focus_clockwise);
    	
		focus_clockwise.startNow();
		
		// Cancels any pending portrait hide so the landscape tip gets its full 1500 ms.
		if(tip_focus_over) {
			tipHandler.removeCallbacks(verticalRunnable);
	    	tipHandler.postDelayed(horizontalRunnable, TIP_TIME);
		}
	}

	private void indicatorHorizontal() {
	}

	private void indicatorVertical() {
	}

	/**
	 * Shows the tip with the saved blur state, matching both the icon and the text, and leaves it
	 * visible. Tip runnables hide it later. Called from onCreate and after every blur toggle.
	 */
	private void initBureView() {
		//1、获取是否开启了 高清摄像  默认关闭
		//取出来的值就是表示用户上一次是否点击了这个按钮，点击了，就取反，没有点则不改变。
		
		b_camera_tip_layout.setVisibility(View.GONE);
		b_camera_tip_tv.setVisibility(View.GONE);
		
		// The saved value is the only source of truth; the click handler saves the negation before
		// calling here.
		setBure = BcrPreference.getSetdim(DAcamera.this);
		//2.根据高清摄像的开关设置设置图标的显示
		b_camera_tip_tv.setText("");
		b_camera_tip_layout.setVisibility(View.VISIBLE);
		b_camera_tip_tv.setVisibility(View.VISIBLE);
		if(setBure == true) {
			b_setdim.setImageResource(R.drawable.d_camera_buleopen);
			b_camera_tip_tv.setText(getResources().getString(R.string.d_camera_buleopen));
		} else {
			b_setdim.setImageResource(R.drawable.d_camera_buleclose);
			b_camera_tip_tv.setText(getResources().getString(R.string.d_camera_buleclose));
		}
		
	}
	
	/**
	 * Relies on version, set in initViews, and on mCameraManager, created in onCreate. The sound
	 * toggle is shown only above Jelly Bean (API 17 or later). The saved on/off value is applied
	 * to the camera manager and reflected in the icon.
	 */
	private void initShutterSoundView(){
	    setVoiceLayout = (LinearLayout)findViewById(R.id.d_set_voice_layout);   
	    voiceSetIV = (ImageView)findViewById(R.id.d_set_voice);
	    voiceSetIV.setOnClickListener(mLsnClick);
	    if (version > Build.VERSION_CODES.JELLY_BEAN) {
		    setVoiceLayout.setVisibility(View.VISIBLE);
		} else {
			setVoiceLayout.setVisibility(View.GONE);
		}
	    boolean isOpenShutterSound =  BcrPreference.getSetShutterSound(DAcamera.this);
	    mCameraManager.setShutterSound(isOpenShutterSound);
	    if (isOpenShutterSound) {
	    	voiceSetIV.setImageResource(R.drawable.d_voice);
	    }else {
	    	voiceSetIV.setImageResource(R.drawable.d_no_voice);
	    }
	}
	/**
	 * A saved code of 0 means no language was chosen yet, so one is derived from the default
	 * locale and saved as both an OCR code and a key group; any other code just updates the label.
	 * For example, de_DE gives the short label at position 3 with codes 3 and 3, while de_AT
	 * matches nothing and falls back to position 0 with codes 1 and 1.
	 */
	private void strgelangue() {
		int Id = BcrPreference.getOcrLang(DAcamera.this);
		if (Id == 0) {

			Locale l = Locale.getDefault();
			// Only the language is compared here, so every English locale, whatever its country,
			// selects code 1.
			if ("en".equals(String.format("%s", l.getLanguage()))) {

				ocr_langer.setText(getResources().getString(
						R.string.d_camera_ying));
				BcrPreference.saveKeyLang(this, 1);
				BcrPreference.saveOcrLang(this, 1);
			} else if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getString(
						R.string.d_camera_zhong));
				BcrPreference.saveKeyLang(this, 2);
				BcrPreference.saveOcrLang(this, 2);
			}else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getString(
						R.string.d_camera_zhongfan));
				BcrPreference.saveKeyLang(this, 2);
				BcrPreference.saveOcrLang(this, 21);
			}else if ("zh-HK".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getString(
						R.string.d_camera_zhongfan));
				BcrPreference.saveKeyLang(this, 2);
				BcrPreference.saveOcrLang(this, 21);
			}else if ("de-DE".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getStringArray(R.array.ocr_lang_type_simple)[3]);
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 3);
			} else if ("fr-FR".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getStringArray(R.array.ocr_lang_type_simple)[4]);
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 31);
			} else if ("it-IT".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getStringArray(R.array.ocr_lang_type_simple)[5]);
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 32);
			} else if ("es-ES".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getStringArray(R.array.ocr_lang_type_simple)[6]);
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 33);
			} else if ("sv-SE".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getStringArray(R.array.ocr_lang_type_simple)[7]);
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 34);
			} else if ("fi-FI".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getStringArray(R.array.ocr_lang_type_simple)[8]);
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 35);
			} else if ("da-DK".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getStringArray(R.array.ocr_lang_type_simple)[9]);
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 36);
			} else if ("pt-PT".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getStringArray(R.array.ocr_lang_type_simple)[10]);
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 37);
			} else if ("nl-NL".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				ocr_langer.setText(getResources().getStringArray(R.array.ocr_lang_type_simple)[11]);
				BcrPreference.saveKeyLang(this, 3);
				BcrPreference.saveOcrLang(this, 38);
			} else {
				ocr_langer.setText(getResources().getStringArray(R.array.ocr_lang_type_simple)[0]);
				BcrPreference.saveKeyLang(this, 1);
				BcrPreference.saveOcrLang(this, 1);
			}
		} else {
			showlanguage(Id);
		}
	}
	
	/**
	 * Maps a saved code to its short label: 1, 2, 21 and 3 go to positions 0, 1, 2 and 3, and 31
	 * to 38 go to positions 4 to 11. Any other code leaves the label and country unchanged.
	 */
	private void showlanguage(int i) {
		switch (i) {
			case 1:
				country = ocrLanguageSimple[0];
				ocr_langer.setText(country);
				break;
			case 2:
				country = ocrLanguageSimple[1];
				ocr_langer.setText(country);
				break;
			case 3:
				country = ocrLanguageSimple[3];
				ocr_langer.setText(country);
				break;
			case 21:
				country = ocrLanguageSimple[2];
				ocr_langer.setText(country);
				break;
			case 31:
				country = ocrLanguageSimple[4];
				ocr_langer.setText(country);
				break;
			case 32:
				country = ocrLanguageSimple[5];
				ocr_langer.setText(country);
				break;
			case 33:
				country = ocrLanguageSimple[6];
				ocr_langer.setText(country);
				break;
			case 34:
				country = ocrLanguageSimple[7];
				ocr_langer.setText(country);
				break;
			case 35:
				country = ocrLanguageSimple[8];
				ocr_langer.setText(country);
				break;
			case 36:
				country = ocrLanguageSimple[9];
				ocr_langer.setText(country);
				break;
			case 37:
				country = ocrLanguageSimple[10];
				ocr_langer.setText(country);
				break;
			case 38:
				country = ocrLanguageSimple[11];
				ocr_langer.setText(country);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Offers the languages in a LollipopDialog, passing the position of the current label (0 when
	 * it matches none). The callback saves the code and key group the same way as the popup list,
	 * then updates the label.
	 */
	private void showLanguageDialogNew() {
		int index = 0;//获取ocr_langer这个文本控件中，语言列表的选中的下标
		for (int i = 0; i < ocrLanguageSimple.length; i++) {
			if (ocr_langer.getText().toString().equals(ocrLanguageSimple[i])) {
				index = i;
				break;
			}
		}
		LollipopDialog dialog = new LollipopDialog(DAcamera.this, new LollipopDialog.OnLollipopDialogCallBackListener() {
			
			@Override
			public void onLollipopDialogResult(String text, int position) {
				Log.d("language==", ocrLanguageList[position]);
				BcrPreference.saveOcrLang(DAcamera.this, ocrKeyValue[position]);
				if(BcrPreference.getOcrLang(DAcamera.this) == 1){
					BcrPreference.saveKeyLang(DAcamera.this, 1);
				}else if(BcrPreference.getOcrLang(DAcamera.this) == 2||BcrPreference.getOcrLang(DAcamera.this) == 21){
					BcrPreference.saveKeyLang(DAcamera.this, 2);
				}else {
					BcrPreference.saveKeyLang(DAcamera.this, 3);
				}
				ocr_langer.setText(ocrLanguageSimple[position]);
			}
		}, getString(R.string.d_image_mode), getLanguageList(), R.style.myDialogTheme, index, true);
		dialog.show();
	}
	
	/**
	 * Copies ocrLanguageList into a new list in the same order, so dialog positions match
	 * positions in ocrKeyValue and ocrLanguageSimple.
	 */
	private List<String> getLanguageList() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < ocrLanguageList.length; i++) {
			result.add(ocrLanguageList[i]);
		}
		return result;
	}
	
	/**
	 * Pre-Honeycomb language picker. A new popup is built and shown at the top right on each
	 * click, with the current label's row checked or the first row when none matches.
	 */
	private void showLanguageDialog() {
		View regLanguageView = LayoutInflater.from(DAcamera.this).inflate(
				R.layout.b_reglanguage_dialog, null);
		ocrLanguageListView = (ListView)regLanguageView.findViewById(R.id.b_ocr_language_listview);
		ocrLanguageAdapter = new DOcrLanguageCheckBoxAdapter(DAcamera.this, ocrLanguageList);
		ocrLanguageListView.setAdapter(ocrLanguageAdapter);
		
		int index = 0;//获取ocr_langer这个文本控件中，语言列表的选中的下标
		for (int i = 0; i < ocrLanguageSimple.length; i++) {
			if (ocr_langer.getText().toString().equals(ocrLanguageSimple[i])) {
				index = i;
				break;
			}
		}
		ocrLanguageAdapter.setOcrLanguage(ocrLanguageList[index]); 
		ocrLanguageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.d("language==", ocrLanguageList[arg2]);
				BcrPreference.saveOcrLang(DAcamera.this, ocrKeyValue[arg2]);
				if(BcrPreference.getOcrLang(DAcamera.this) == 1){
					BcrPreference.saveKeyLang(DAcamera.this, 1);
				}else if(BcrPreference.getOcrLang(DAcamera.this) == 2||BcrPreference.getOcrLang(DAcamera.this) == 21){
					BcrPreference.saveKeyLang(DAcamera.this, 2);
				}else {
					BcrPreference.saveKeyLang(DAcamera.this, 3);
				}
				ocr_langer.setText(ocrLanguageSimple[arg2]);
				
				if ((ocrLangPopWindow != null && ocrLangPopWindow.isShowing())) {
					ocrLangPopWindow.dismiss();
				}
			}
		});
		ocrLangPopWindow = new PopupWindow(regLanguageView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		ocrLangPopWindow.setBackgroundDrawable(new BitmapDrawable());
		ocrLangPopWindow.setOutsideTouchable(true);
		ocrLangPopWindow.setFocusable(true);	    
		ocrLangPopWindow.showAtLocation(ocr_langer,Gravity.TOP|Gravity.RIGHT,Utils.dip2px(DAcamera.this, 160),0);
	}
	
	/**
	 * Turns the flash icon to portrait with the same hide, rotate and show steps as
	 * shutterVertical.
	 */
	public void mFlashVertical() {
		mFlash.setVisibility(View.GONE);
		RotateAnimation anim  = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		anim.setFillAfter(true);
		mFlash.setAnimation(anim);
        anim.startNow();
		mFlash.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the flash icon back from -90 to 0 degrees for landscape.
	 */
	public void mFlashHorizontal(){
		mFlash.setVisibility(View.GONE);
		RotateAnimation anim  = new RotateAnimation(-90f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		mFlash.setAnimation(anim);
        anim.startNow();
		mFlash.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Portrait rotation for the picture-size icon, triggered by message 1 to mCameraHandler.
	 */
	public void mPictureSizeVertical() {
		picture_size_set.setVisibility(View.GONE);
		RotateAnimation anim  = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		anim.setFillAfter(true);
		picture_size_set.setAnimation(anim);
        anim.startNow();
		picture_size_set.setVisibility(View.VISIBLE);
	}

	public void mPictureSizeHorizontal(){
		picture_size_set.setVisibility(View.GONE);
		RotateAnimation anim  = new RotateAnimation(-90f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		picture_size_set.setAnimation(anim);
        anim.startNow();
		picture_size_set.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Portrait rotation for the settings icon. setting_panel itself is not rotated here.
	 */
	public void captureSettingsVertical() {
		captureSettingsImageView.setVisibility(View.GONE);
		RotateAnimation anim  = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		anim.setFillAfter(true);
		captureSettingsImageView.setAnimation(anim);
        anim.startNow();
		captureSettingsImageView.setVisibility(View.VISIBLE);
	}

	public void captureSettingsHorizontal(){
		captureSettingsImageView.setVisibility(View.GONE);
		RotateAnimation anim  = new RotateAnimation(-90f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		captureSettingsImageView.setAnimation(anim);
        anim.startNow();
		captureSettingsImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Portrait rotation for the shutter-sound icon, run even on versions where its layout is
	 * hidden.
	 */
	public void mVoiceVertical() {
		voiceSetIV.setVisibility(View.GONE);
		RotateAnimation anim  = new RotateAnimation(0f, -90f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		anim.setFillAfter(true);
		voiceSetIV.setAnimation(anim);
        anim.startNow();
		voiceSetIV.setVisibility(View.VISIBLE);
	}

	public void mVoiceHorizontal(){
		voiceSetIV.setVisibility(View.GONE);
		RotateAnimation anim  = new RotateAnimation(-90f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		voiceSetIV.setAnimation(anim);
        anim.startNow();
		voiceSetIV.setVisibility(View.VISIBLE);
	}
	
    /**
     * Builds every handler and listener. Because this runs before onCreate, initViews can bind
     * mLsnClick and mLsnOnTouch, and onCreate can hand mHandler to CameraManager. Each Handler()
     * binds to the Looper of the thread creating the activity, the main thread, so their messages
     * run there.
     */
    public DAcamera() {
        
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	Log.d("come in handler", "ok");
            	// Message codes work as follows. Code 2 reopens the touch-focus gate and the
            	// shutter. Code 1 carries a saved picture: obj is the file name and arg1 the
            	// rotation in degrees. Any other code is a capture failure. For code 2 the gate
            	// and the shutter reopen 3000 ms later, without blocking this handler's thread.
            	if(msg.what == 2) {
            		postDelayed(new Runnable() {
            			@Override
            			public void run() {
            				isTouchAutoFocus = true;
            				mShutter.setClickable(true);
            			}
            		}, 3000);
            	} else {
            		// Runs for every code other than 2, success or failure, before the branches
            		// below.
            		mCameraManager.initDisplay();
            		// Outside cameraMode, each saved picture goes straight to DRecognize with
            		// request code REQUEST_CODE_RECOG, which onActivityResult checks. In cameraMode the names
            		// only accumulate in imagesName.
            		if( !cameraMode ) {
            			if(msg.what == 1) {
            				// Names pile up until the next onResume, so a second shot before
            				// returning sends both names.
            				imagesName.add((String) msg.obj);
        					imageDegrees = msg.arg1;
        					// The two recognition launches differ only in their extras: type 1
        					// adds a single-recognition type, type 0 adds groupId.
        					if(ocr_type == 1) {
        						isModifyData = true;
        						Intent intent = new Intent(DAcamera.this,DRecognize.class);
        						intent.putExtra("imagesName", imagesName);
        						intent.putExtra("fromCamera", true);
        						intent.putExtra("recoType", DRecognize.RECO_TYPE_SINGLE);//识别类型
        						intent.putExtra("ScreenChangetype", ScreenChangetype);//屏幕的方向
        						intent.putExtra("imageDegrees", imageDegrees);//照片的角度
        						startActivityForResult(intent, REQUEST_CODE_RECOG);
        					}else if(ocr_type == 0) {
        						isModifyData = true;
        						Intent intent = new Intent(DAcamera.this,DRecognize.class);
        						intent.putExtra("imagesName", imagesName);
        						intent.putExtra("fromCamera", true);
        						intent.putExtra("ScreenChangetype", ScreenChangetype);//屏幕的方向
        						intent.putExtra("groupId", groupId);
        						intent.putExtra("imageDegrees", imageDegrees);//照片的角度
        						startActivityForResult(intent, REQUEST_CODE_RECOG);
        					}
            			} else {
							// A failed capture outside cameraMode reports the error, restarts the
							// display and lets the user shoot again.
							ToastUtil.showLollipopToast(getString(R.string.camera_take_picture_error),DAcamera.this);
        					mCameraManager.initDisplay();
        					mShutter.setClickable(true);
        				}
            		} else {
        				// In cameraMode a success only records the name, and the shutter is not
        				// re-enabled here.
        				if(msg.what == 1) {
        					imagesName.add((String) msg.obj);
        				} else {
							ToastUtil.showLollipopToast(getString(R.string.camera_take_picture_error),DAcamera.this);
        					mShutter.setClickable(true);
        				}
            			
            		}
            	}
            	
            }
        };
        
        // One listener serves every control and dispatches on the view id.
        mLsnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch( v.getId() ) {
                case R.id.ocr_langer:
                	//统计语言列表点击
        			MobclickAgent.onEvent(DAcamera.this,
        					"d_camera_ocrlanguage");
                    // At Honeycomb or later the popup built in initViews is shown; earlier
                    // versions build a new one in showLanguageDialog.
                    if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
    					if (ocrLangPopWindow != null) {
    						ocrLangPopWindow.showAtLocation(ocr_langer,
    								Gravity.TOP | Gravity.RIGHT,
    								Utils.dip2px(DAcamera.this, 160), 0);
    					}
    				}else{
    					showLanguageDialog();
    				}
    				break;
                case R.id.b_setdim:
					//统计 进入高清摄像
                	MobclickAgent.onEvent(DAcamera.this, "d_camera_blur");
					boolean ss=false;
					//显示高清摄像的开启或者关闭
					int visibilby=b_camera_tip_layout.getVisibility();
					if (visibilby==View.VISIBLE) {
						ss=true;
					}else {
						ss=false;
					}
					Log.e("ss", "ss-----   "+ss);
					
					// The tip is shown before initBureView so the new blur state is visible at
					// once.
					b_camera_tip_layout.setVisibility(View.VISIBLE);
					b_camera_tip_tv.setVisibility(View.VISIBLE);
					
					//1、获取高清摄像的开关状态  点击一次就是取反
					setBure = BcrPreference.getSetdim(DAcamera.this);
					//2、点击一次 高清摄像里的值就改变一次
					BcrPreference.saveGetdim(DAcamera.this, !setBure);
					//3、根据取反过的值设置图标的显示
					initBureView();
					// Posting the landscape hide and removing it right away leaves only
					// verticalRunnable pending, so the blur tip hides 1500 ms after the click.
					// Before tip_focus_over is set, focusRunnable is what hides it.
					if(tip_focus_over){
						tipHandler.removeCallbacks(verticalRunnable);
				    	tipHandler.postDelayed(horizontalRunnable, TIP_TIME);
				    	tipHandler.removeCallbacks(horizontalRunnable);
				    	tipHandler.postDelayed(verticalRunnable, TIP_TIME);
					}
                    
                    break;
                case R.id.d_set_voice:
                	// Reads the saved value, saves its negation and passes the same new value to
                	// the camera; the icon is chosen from the value read back.
                	boolean isOpenShutterSound =  BcrPreference.getSetShutterSound(DAcamera.this);
                	BcrPreference.saveShutterSound(DAcamera.this,!isOpenShutterSound);
                	mCameraManager.setShutterSound(!isOpenShutterSound);
                	if (BcrPreference.getSetShutterSound(DAcamera.this)) {
                		voiceSetIV.setImageResource(R.drawable.d_voice);
        			}else {
        				voiceSetIV.setImageResource(R.drawable.d_no_voice);
        			}
                	break;
                case R.id.camera_flash_horizontal:
                	//统计 切换闪光灯
                	MobclickAgent.onEvent(DAcamera.this, "d_camera_flash");
                	// Flash changes are ignored while touch focus has the gate closed.
                	if(isTouchAutoFocus) {
                		if( flashModeList != null ) {
                			String nextMode;
                			// The next mode depends on where the current mode sits in the camera's
                			// flash list, not on its name: matching the first entry gives "auto",
                			// matching the second gives "on", and anything else gives "off".
                			if(flashMode.equals(flashModeList.get(0))) {
                				nextMode = "auto";
                			}else if(flashMode.equals(flashModeList.get(1))) {
                				nextMode = "on";
                			} else {
                				nextMode = "off";
                			}
                			setFlashMode(nextMode);
                		}else{
							ToastUtil.showLollipopToast(getString(R.string.camera_support_flash_error),DAcamera.this);
                		}
                	}
                	break;
				case R.id.picture_size_set:
					MobclickAgent.onEvent(DAcamera.this, "d_camera_image_size");
					// Same API split as the language button: show the reusable popup at Honeycomb
					// or later, otherwise build one now.
					if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
						if (pictureSizePopWindow != null) {
							pictureSizePopWindow.showAtLocation(picture_size_set,
									Gravity.BOTTOM | Gravity.RIGHT,
									Utils.dip2px(DAcamera.this, 160), 0);
						}
					}else{
						showPictureSizeDialog();
					}
					
					break;
                case R.id.b_help:
                	//统计 图像要求帮助
                	MobclickAgent.onEvent(DAcamera.this, "d_camera_help");
                	// Always restarts the help at its first page.
                	viewPager.setCurrentItem(0);
    				cameraHelpLayout.setVisibility(View.VISIBLE);
                	break;
                case R.id.b_camera_shutter:
                	//统计 拍照 点击
        			MobclickAgent.onEvent(DAcamera.this, "d_camera_open");
                	Log.d("come in1", "ok");
                    // The shutter is disabled while storage is checked and focus is requested. An
                    // exception from requestFocuse re-enables it and leaves this case.
                    mShutter.setClickable(false);
                	// Without available external storage no focus or capture is requested, and the
                	// user gets a storage error toast.
                	if( App.checkExternalMemoryAvailable() ) {
                		try {
                			mCameraManager.requestFocuse();
                		} catch(Exception e) {
                			mShutter.setClickable(true);
                			break;
                		}
                		Log.d("startCamera","ok");
                	} else {
						ToastUtil.showLollipopToast(getString(R.string.camera_sdcard_error),DAcamera.this);
                		mShutter.setClickable(true);
                	}
         		    mShutter.setClickable(true);
                 	Log.d("come here", "ok");
				    break;
                case R.id.d_capture_settings_iv:
                	//统计 拍照设置 点击
                	MobclickAgent.onEvent(DAcamera.this, "d_camera_set");
					// Showing makes the panel visible before animating it in; hiding animates
					// first, then removes the panel.
					if (isSettingOn) {
						isSettingOn = false;
						captureSettingsImageView.setBackgroundResource(R.drawable.b_camera_settings_off);
						settingOffAnimation = AnimationUtils.loadAnimation(DAcamera.this, R.anim.slide_right_to_left);
						setting_panel.startAnimation(settingOffAnimation);
						setting_panel.setVisibility(View.GONE);
					} else {
						isSettingOn = true;
						captureSettingsImageView.setBackgroundResource(R.drawable.b_camera_settings_on);
						settingOnAnimation = AnimationUtils.loadAnimation(DAcamera.this, R.anim.slide_left_to_right);
						setting_panel.setVisibility(View.VISIBLE);
						setting_panel.startAnimation(settingOnAnimation);
					}
					
                	break;
                }
            }
        };
        
        // Touches that EventUtil reports as double clicks do nothing. Otherwise, where the camera
        // supports focus areas, a press starts area focus.
        mLsnOnTouch = new View.OnTouchListener() {

         	@Override
         	public boolean onTouch(View v, MotionEvent event) {
         		if( EventUtil.isDoubleClick() == false ) {

         			if(isSupportFocusArea) {
         				
                        int action = event.getAction();
                        // Only a press with the gate open counts. Closing the gate first means
                        // later presses are ignored until mHandler's code-2 path reopens it.
                        if( action == MotionEvent.ACTION_DOWN && isTouchAutoFocus ){

                        	isTouchAutoFocus = false;
                        	mCameraManager.requestPartFocusArea( focusArea , ScreenChangetype );

                        }
                        
                        //需要return false，否则无法触发mSurfaceView.setOnClickListener和mCamera.AutoFocusCallback
    		        	return false;
    		        }else {
    		        	
    		        	return false;
    		        }
         		}else {
         			return false;
         		}
         		
         	}

         };
        
         // Uses gravity on the x and y axes, about 9.8 m/s² along whichever axis points down. A
         // reading above 8 in either direction picks that orientation. For example, x = 9.5 and y
         // = 0.4 means landscape. A phone lying flat, with x and y both near 0, changes nothing.
         mLsnSensorEvent = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				Debug.d("onSensorChanged", event.values[0] + " " + event.values[1] + " " + event.values[2]);
				if (mCameraManager != null) {
					// Comparing with the current display orientation makes a change fire once.
					// Without it, every sensor event would restart the rotation animations.
					if ((event.values[0] > 8 || event.values[0] < -8)
							&& mCameraManager.getDisplayOrientation() != 0) {
						Debug.e("", "横屏");
						ScreenChangetype = 0;
						mCameraManager.setDisplayOrientation(0);
						// The rotation work goes through mCameraHandler rather than being done
						// inside the sensor callback.
						mCameraHandler.sendEmptyMessage(0);
					} else if ((event.values[1] > 8 || event.values[1] < -8)
							&& mCameraManager.getDisplayOrientation() != 90) {
						Debug.e("", "竖屏");
						// The portrait state is recorded for focus requests and recognition before
						// the camera display turns to 90 degrees.
						ScreenChangetype = 1;
	                    mCameraManager.setDisplayOrientation(90);
						mCameraHandler.sendEmptyMessage(1);
					}
				}
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		
		// Message 0 turns every control to landscape and message 1 to portrait; the popups'
		// RotateLayouts follow only at Honeycomb or later, where they exist.
		mCameraHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						shutterHorizontal();
						mFlashHorizontal();
						mPictureSizeHorizontal();
						indicatorHorizontal();
						captureSettingsHorizontal();
						mVoiceHorizontal();
						if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
							rl_rotate.setOrientation(0);
							// The picture-size popup may not be built yet if the camera has not
							// opened.
							if (picture_size_rotate != null) {
								picture_size_rotate.setOrientation(0);
							}
						}
						break;
					case 1:
						shutterVertical();
						mFlashVertical();
						mPictureSizeVertical();
						captureSettingsVertical();
						indicatorVertical();
						mVoiceVertical();
						if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
							rl_rotate.setOrientation(90);
							if (picture_size_rotate != null) {
								picture_size_rotate.setOrientation(90);
							}
						}
					break;
					default:
						break;
				}
			}
		};

		/**不支持自动对焦提示的Runnable*/
		focusRunnable = new Runnable() {

			@Override
			public void run() {
		        // From now on, orientation changes and the blur button write their own tip text
		        // and schedule its hiding.
		        tip_focus_over = true;
		        b_camera_tip_layout.setVisibility(View.GONE);
		        b_camera_tip_tv.setVisibility(View.GONE);
			}
		};

	 	/**竖屏的Runnable*/
		verticalRunnable = new Runnable() {
			@Override
			public void run() {
				b_camera_tip_layout.setVisibility(View.GONE);
				b_camera_tip_tv.setVisibility(View.GONE);
			}
		};

		/**横屏的Runnable*/
		horizontalRunnable = new Runnable() {
			@Override
			public void run() {
				b_camera_tip_layout.setVisibility(View.GONE);
				b_camera_tip_tv.setVisibility(View.GONE);
			}
		};

    }

}
