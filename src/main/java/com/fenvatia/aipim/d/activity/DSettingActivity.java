/*
 * Settings screen that shows and edits stored preferences: the OCR language, the image processing
 * mode, the compression quality, the camera and reminder switches, the password lock label and the
 * account status. It also has a landscape-only camera help pager and an online update check.
 * onCreate runs initView, which binds views, builds the help pager and attaches listeners, and
 * then initData, which copies stored values into labels and switches. onResume refreshes the
 * account and lock labels on every return to the screen. Screen orientation controls the help
 * layout: the take-photo row requests landscape, and the skip button, the last help page and the
 * back key request portrait again.
 */
package com.fenvatia.aipim.d.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.sync.DSyncConfig;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.LollipopDialog;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.views.switch_btn.SwitchButton;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.entity.VersionEntity;
import com.fenvatia.aipim.m.other.UpdateManager;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One click listener handles every settings row through onClick, and the page listener keeps the
 * four help dots in step with the pager.
 */
public class DSettingActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private LinearLayout backBtn;
	private TextView userName;
	private TextView userNameTitle; 
	private ImageView jiantouImage;
	private LinearLayout setAccountDetailLayout;
	private LinearLayout setCloudStoreLayout;
	private LinearLayout setOrcLangLayout;
	private TextView setOrcLang;
	private LinearLayout setDealModeLayout;
	private TextView setDealMode;
	private LinearLayout setPicQualityLayout;
	private TextView setPicQuality;
	private LinearLayout aboutUsLayout;
	private LinearLayout checkUpdateLayout;
	private LinearLayout evaluateLayout;
	private LinearLayout passwordLockLayout;
	private TextView passwordLock;
	/**
	 * A new dialog is created for each update-check click and is dismissed in the UI callback of
	 * checkUpdata.
	 */
	private MyProgressBarDialog progressDialog;
	private String packageName;
	private PackageManager manager;
	 /**
	  * Written on the background thread in checkUpdata and then read inside the runOnUiThread
	  * callback that the same thread posts.
	  */
	 private VersionEntity versionEntity;
	 
	 private LinearLayout basicOperationsLayout;//基础操作
	 private LinearLayout takePhotoOperationsLayout;
	 private RelativeLayout basicOperationsLay;
	 private ImageView promptImage;
	 private TextView skipBtn;
	 private SwitchButton wifiSwitch;  
	 private SwitchButton sysCameraSwitch; 
	// 是否开启图像模糊放弃提醒  
	 private SwitchButton blurJudgeSwitch;
	 // 是否开启字符错误提醒
	 private SwitchButton charSuggestSwitch;
	 // 初始化开关状态时不记录统计事件
	 private boolean loadingSwitches = false;
	 
	 private MyAlertDialog tipDialog = null;
	 
	 //权限管理
	 private RelativeLayout permissionLayout;
	 /**
	  * 摄像机使用帮助
	  */
	 private RelativeLayout cameraHelpLayout;
	 private ImageView point1,point2,point3,point4;
	 //相机使用帮助滑动辅助的ViewPager
	 private ViewPager viewPager;
	 //页卡列表
	 private List<View> listViews;
	 //相机使用帮助 跳过按钮
	 private TextView skipBut;
	 private int index = 1;
	 
	
	 /** 友盟相关代码 **/
	    private final String mPageName = "DSettingActivity";
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// initView must run before initData, because initData writes into the text views and
			// switches that initView looks up.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.d_set);
			initView();
			initData();
	}
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Reads the orientation from the current resources rather than from newConfig.
			// Landscape shows the help layout and portrait hides it; any other value leaves its
			// visibility unchanged.
			Log.d("onConfigurationChanged",getResources().getConfiguration().orientation+"");
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				cameraHelpLayout.setVisibility(View.VISIBLE);
				
			}
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				cameraHelpLayout.setVisibility(View.GONE);
			}
		}
		private void initView() {
			// The help pager is built first, so cameraHelpLayout already exists when the
			// orientation handlers or onKeyDown use it.
			this.initCameraHelp();
			backBtn = (LinearLayout)findViewById(R.id.d_setting_activity_back_btn);
			userNameTitle = (TextView)findViewById(R.id.d_user_name_title);
			userName = (TextView)findViewById(R.id.d_user_name);
			setAccountDetailLayout = (LinearLayout)findViewById(R.id.d_set_account_detail_layout);
			setCloudStoreLayout = (LinearLayout)findViewById(R.id.d_set_cloud_store_layout);
			setOrcLangLayout = (LinearLayout)findViewById(R.id.d_set_orc_lang_layout);
			setOrcLang = (TextView)findViewById(R.id.d_set_orc_lang_tv);
			
			setDealModeLayout = (LinearLayout)findViewById(R.id.d_set_deal_mode_layout);
			setDealMode = (TextView)findViewById(R.id.d_set_pic_deal_mode_tv);
			setPicQualityLayout = (LinearLayout)findViewById(R.id.d_set_pic_quality_layout);
			setPicQuality = (TextView)findViewById(R.id.d_set_pic_quality_tv);
			aboutUsLayout = (LinearLayout)findViewById(R.id.d_about_us_layout);
			checkUpdateLayout = (LinearLayout)findViewById(R.id.d_check_update_layout);
			evaluateLayout = (LinearLayout)findViewById(R.id.d_evaluate_layout);
			passwordLockLayout = (LinearLayout)findViewById(R.id.d_password_lock_layout);
			passwordLock = (TextView)findViewById(R.id.d_password_lock_tv);
			basicOperationsLayout = (LinearLayout)findViewById(R.id.d_basic_operations_layout);
			takePhotoOperationsLayout=(LinearLayout)findViewById(R.id.d_take_photo_operations_layout);
			wifiSwitch =(SwitchButton)findViewById(R.id.d_wifi_switch);
			blurJudgeSwitch =(SwitchButton)findViewById(R.id.d_blur_judge_switch);
			charSuggestSwitch=(SwitchButton)findViewById(R.id.d_char_suggest_switch);
			sysCameraSwitch =(SwitchButton)findViewById(R.id.d_sys_camera_switch);
			//权限管理
			permissionLayout = (RelativeLayout)findViewById(R.id.rl_permission);
			// The permission row is shown only when IMApplication.isManager() is true, but it gets
			// a click listener in both cases.
			if(IMApplication.isManager()){
				permissionLayout.setVisibility(View.VISIBLE);
			}else{
				permissionLayout.setVisibility(View.GONE);
			}
			permissionLayout.setOnClickListener(this);
			findViewById(R.id.ll_feed_back).setOnClickListener(this);
			//初始化开关
			if(BcrPreference.getHasWifiAutoCloud(this)){
	        	wifiSwitch.setChecked(true);
	        }else{
	        	wifiSwitch.setChecked(false);
	        }
	        // Each change is saved at once, so no separate save step exists.
	        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						BcrPreference.saveHasWifiAutoCloud(DSettingActivity.this, true);
					}else{
						BcrPreference.saveHasWifiAutoCloud(DSettingActivity.this, false);
					}
				}
	        	
	        });
	        blurJudgeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The flag only suppresses the analytics event while initData sets the switch.
					// The preference is still saved, with the same value it was read from.
					if(!loadingSwitches)
					 MobclickAgent.onEvent(DSettingActivity.this, "d_setting_blur");
					if(isChecked){
						BcrPreference.saveGetdim(DSettingActivity.this, true);
					}else{
						BcrPreference.saveGetdim(DSettingActivity.this, false);
					}
				}
	        	
	        });
	        charSuggestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(!loadingSwitches)
					 MobclickAgent.onEvent(DSettingActivity.this, "d_setting_char_suggest");
					if(isChecked){
						BcrPreference.saveCharSuggest(DSettingActivity.this, true);
					}else{
						BcrPreference.saveCharSuggest(DSettingActivity.this, false);
					}
				}
	        	
	        });	
	        
	        sysCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(!loadingSwitches)
					 MobclickAgent.onEvent(DSettingActivity.this, "d_setting_system_camera");
					// Checked stores camera mode 0 and unchecked stores 1. initData reads it the
					// same way and checks the switch only for 0.
					if(isChecked){
						PreferencesBCR.saveCamaraMode(DSettingActivity.this, 0);
					}else{
						PreferencesBCR.saveCamaraMode(DSettingActivity.this, 1);
					}
				}
	        	
	        });
			backBtn.setOnClickListener(this);
			setAccountDetailLayout.setOnClickListener(this);
			setOrcLangLayout.setOnClickListener(this);
			setDealModeLayout.setOnClickListener(this);
			setPicQualityLayout.setOnClickListener(this);
			aboutUsLayout.setOnClickListener(this);
			checkUpdateLayout.setOnClickListener(this);
			evaluateLayout.setOnClickListener(this);
			passwordLockLayout.setOnClickListener(this);
			setCloudStoreLayout.setOnClickListener(this);
			basicOperationsLayout.setOnClickListener(this);
			takePhotoOperationsLayout.setOnClickListener(this);
			
		}
		/**
		 * Turns stored numeric codes into labels. A code without a matching case leaves the text
		 * the layout supplied.
		 */
		private void initData() {
			
			//语言
			initOcrLangue();
			
			//图像处理模式
			int imageMode = PreferencesBCR.getImageMode(this);
			// Image mode codes 0 to 3 map to source, strength, gray and binarization, in the same
			// order as the list built by getTestData.
			switch (imageMode) {
			case 0:
				setDealMode.setText(getResources().getString(R.string.d_source_mode));
				break;
			case 1:
				setDealMode.setText(getResources().getString(R.string.d_strength_mode));
				break;
			case 2:
				setDealMode.setText(getResources().getString(R.string.d_gray_mode));
				break;
			case 3:
				setDealMode.setText(getResources().getString(R.string.d_binarization_mode));
				break;
			}
			
			//图象质量
			int compressMode = PreferencesBCR.getCompressMode(this);
			// Compression code 1 is low, 2 is middle and 3 is high. Any other value, 0 included,
			// leaves the label unchanged.
			switch (compressMode) {
			case 1:
				setPicQuality.setText(getResources().getString(R.string.d_low_mode));
				break;
			case 2:
				setPicQuality.setText(getResources().getString(R.string.d_middle_mode));
				break;
			case 3:
				setPicQuality.setText(getResources().getString(R.string.d_high_mode));
				break;
			}
			
			//摄像机设定
			loadingSwitches = true;
			if(PreferencesBCR.getCamaraMode(this) == 0){
	        	sysCameraSwitch.setChecked(true);
	        }else{
	        	sysCameraSwitch.setChecked(false);
	        }
			
			if(BcrPreference.getSetdim(this)){
				blurJudgeSwitch.setChecked(true);
	        }else{
	        	blurJudgeSwitch.setChecked(false);
	        }
			if(BcrPreference.getCharSuggest(this)){
				charSuggestSwitch.setChecked(true);
	        }else{
	        	charSuggestSwitch.setChecked(false);
	        }
			loadingSwitches = false;
		}
		@Override
		protected void onResume() {
			super.onResume();
			
			// Running this on every resume lets the account and lock labels pick up changes made
			// on other screens, which a one-time call in onCreate would miss.
			loadInitData();
			
			/** 友盟相关代码 **/
			 MobclickAgent.onPageStart(mPageName);
	         // The analytics page start and resume here are paired with the page end and pause in
	         // onPause.
	         MobclickAgent.onResume(this);
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			
			/** 友盟相关代码 **/
			 MobclickAgent.onPageEnd(mPageName);
			 MobclickAgent.onPause(this);
		}
		
		/**
		 * The account text depends on login state and pay status: 1 shows the pro label, 2 shows
		 * the trial label with the days left, and any other status shows the normal label. The
		 * logged-out branch shows generic account texts instead.
		 */
		private void loadInitData() {
			if(Utils.isLogin(this)){
				if(DSyncConfig.getPayStatus(DSettingActivity.this) == 1){
					userName.setText(getString(R.string.d_pro_account));
				}else
					if(DSyncConfig.getPayStatus(DSettingActivity.this) == 2){
						String str =getResources().getString(R.string.d_try_pro_account);
						long curTime=0;
						//优先使用已保存的时间，用后清零
						if(0 != DSyncConfig.getSystemTime(DSettingActivity.this)){
							curTime = DSyncConfig.getSystemTime(DSettingActivity.this);
							DSyncConfig.setSystemTime(DSettingActivity.this,0L);
						}else{
							curTime = System.currentTimeMillis();
						}
		 				long time = DSyncConfig.getEndTime(DSettingActivity.this)-curTime;
		 				Log.d("remainTime",DSyncConfig.getEndTime(DSettingActivity.this)+"<==>"+System.currentTimeMillis());
		 				// Integer division of the long truncates toward zero, so Math.round has
		 				// nothing left to round. With 2.5 days left, 216,000,000 ms becomes 2,
		 				// plus 1 gives 3. If the trial ended 1.5 days ago, the result is -1 + 1 =
		 				// 0. If it ended 3 days ago, -3 + 1 = -2, which the next line raises to 0.
		 				int day = Math.round(time/1000/60/60/24)+1;
		 				if(day<0)
		 					day=0;
		 				Log.d("remainDay",day+"");
		 				// The day count is formatted into the resource string, and Html.fromHtml
		 				// then renders any markup that string contains.
		 				String STR =String.format(str, day); 
		 				Spanned sp =Html.fromHtml(STR);  
		 				userName.setText(sp);
					}else{
						userName.setText(getString(R.string.d_normal_account));
					}
				// The title shows the account name stored under KEY_AIPIM_ACCOUNT in the shared
				// preferences utility.
				userNameTitle.setText(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			}else{
				userNameTitle.setText(getString(R.string.m_set_acount));
				userName.setText(getString(R.string.d_account_description));
			}
			// Lock type 0 shows the blank mode label and 1 shows gesture. Every other value falls
			// to the input mode label.
			if(PreferencesBCR.getPasswordLockType(this) == 0){
	 			passwordLock.setText(getString(R.string.d_password_protect_blank_mode));
	 		}else if(1 == PreferencesBCR.getPasswordLockType(this)){
	 			passwordLock.setText(getString(R.string.d_password_protect_gesture_mode));
	 		}else{
	 			passwordLock.setText(getString(R.string.d_password_protect_input_mode));
	 		}
	}
		
		/**
		 * A stored OCR language of 0 is treated as unset. The language is then chosen from the
		 * default locale, and both the OCR code and the key language group are saved, so later
		 * visits take the showlanguage path. Example: locale zh_TW forms "zh-TW", which selects
		 * array index 2, key language 2 and OCR code 21.
		 */
		private void initOcrLangue(){
			int ocrLang = BcrPreference.getOcrLang(this);
			if (ocrLang==0) {
				Locale l = Locale.getDefault();
				// Only the language part is compared here, so English in any country matches.
				// Every other branch needs an exact language-country pair.
				if("en".equals(String.format("%s", l.getLanguage()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[0]);
					BcrPreference.saveKeyLang(this, 1);
					BcrPreference.saveOcrLang(this, 1);
				}else if("zh-CN".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[1]);
					BcrPreference.saveKeyLang(this, 2);
					BcrPreference.saveOcrLang(this, 2);
				}else if("zh-TW".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))||"zh-HK".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[2]);
					BcrPreference.saveKeyLang(this, 2);
					BcrPreference.saveOcrLang(this, 21);
				}else if("de-DE".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[3]);
					BcrPreference.saveKeyLang(this, 3);
					BcrPreference.saveOcrLang(this, 3);
				}else if("fr-FR".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[4]);
					BcrPreference.saveKeyLang(this, 3);
					BcrPreference.saveOcrLang(this, 31);
				}else if("it-IT".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[5]);
					BcrPreference.saveKeyLang(this, 3);
					BcrPreference.saveOcrLang(this, 32);
				}else if("es-ES".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[6]);
					BcrPreference.saveKeyLang(this, 3);
					BcrPreference.saveOcrLang(this, 33);
				}else if("sv-SE".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[7]);
					BcrPreference.saveKeyLang(this, 3);
					BcrPreference.saveOcrLang(this, 34);
				}else if("fi-FI".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[8]);
					BcrPreference.saveKeyLang(this, 3);
					BcrPreference.saveOcrLang(this, 35);
				}else if("da-DK".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[9]);
					BcrPreference.saveKeyLang(this, 3);
					BcrPreference.saveOcrLang(this, 36);
				}else if("pt-PT".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[10]);
					BcrPreference.saveKeyLang(this, 3);
					BcrPreference.saveOcrLang(this, 37);
				}else if("nl-NL".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))){
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[11]);
					BcrPreference.saveKeyLang(this, 3);
					BcrPreference.saveOcrLang(this, 38);
				}else{
					setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[0]);
					BcrPreference.saveKeyLang(this, 1);
					BcrPreference.saveOcrLang(this, 1);
				}
			}else{
				showlanguage(ocrLang);
			}
		}
		/**
		 * Reverses the table in initOcrLangue, mapping each stored OCR code to its index in
		 * ocr_lang_type. An unknown code leaves the label unchanged.
		 */
		private void showlanguage(int i){
			switch (i) {
			case 1:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[0]);
				break;
			case 2:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[1]);
				break;
			case 21:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[2]);
				break;
			case 3:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[3]);
				break;
			case 31:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[4]);
				break;
			case 32:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[5]);
				break;
			case 33:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[6]);
				break;
			case 34:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[7]);
				break;
			case 35:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[8]);
				break;
			case 36:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[9]);
				break;
			case 37:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[10]);
				break;
			case 38:
				setOrcLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[11]);
				break;
			}
		}
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id. The account row only logs an analytics event,
			// and any unlisted id does nothing.
			switch (v.getId()) {
			case R.id.d_setting_activity_back_btn:
				finish();
				break;
			case R.id.rl_permission:
				Intent intent = new Intent(this, AuthorityActivity.class);
				// The "fromWhere" extra tells AuthorityActivity which screen opened it.
				intent.putExtra("fromWhere", "docmatter");
				startActivity(intent);
				break;
			case R.id.d_set_account_detail_layout:
				{
					MobclickAgent.onEvent(this, "d_setting_account");
				}
				
				break;
			case R.id.d_set_orc_lang_layout:
				{
					MobclickAgent.onEvent(this, "d_setting_ocrlanguage");
				
					// The dialog lists ocr_lang_type in array order and opens on the position last
					// saved under "OcrLang". On a choice, it saves the new position and then sets
					// the key language group from whatever BcrPreference.getOcrLang now returns: 1
					// gives 1, 2 or 21 gives 2, and anything else gives 3.
					LollipopDialog listDialog = new LollipopDialog(
							DSettingActivity.this,
							new LollipopDialog.OnLollipopDialogCallBackListener() {
								@Override
								public void onLollipopDialogResult(String text, int selectedPos) {
									setOrcLang.setText(text);
									Utils.saveSelectedPosition(DSettingActivity.this, "OcrLang", selectedPos);
									if(BcrPreference.getOcrLang(DSettingActivity.this)==1){
										BcrPreference.saveKeyLang(DSettingActivity.this, 1);
									}else{
										if(BcrPreference.getOcrLang(DSettingActivity.this)==2||BcrPreference.getOcrLang(DSettingActivity.this)==21){
											BcrPreference.saveKeyLang(DSettingActivity.this, 2);
										}else{
											BcrPreference.saveKeyLang(DSettingActivity.this, 3);
										}
									}
								}
							}, getString(R.string.language), getOcrLang(),
							R.style.myDialogTheme, Utils.getSelectedPosition(
									DSettingActivity.this, "OcrLang"), true);
					listDialog.show();
				}
				
				break;
			case R.id.d_set_deal_mode_layout:
				{
					MobclickAgent.onEvent(this, "d_setting_image_mode"); 
					// Offers the four modes in getTestData order and saves the chosen position
					// under "ImageMode". Only the label is changed here.
					LollipopDialog listDialog = new LollipopDialog(
							DSettingActivity.this,
							new LollipopDialog.OnLollipopDialogCallBackListener() {
								@Override
								public void onLollipopDialogResult(String text, int selectedPos) {
									setDealMode.setText(text);
									Utils.saveSelectedPosition(DSettingActivity.this, "ImageMode", selectedPos);
								}
							}, getString(R.string.d_image_mode), getTestData(),
							R.style.myDialogTheme, Utils.getSelectedPosition(
									DSettingActivity.this, "ImageMode"), true);
					listDialog.show();

				}
				break;
				
			case R.id.d_set_pic_quality_layout:
				{
					MobclickAgent.onEvent(this, "d_setting_image_qulity");
					// The quality list runs high, middle, low, so position 0 is high. The chosen
					// position is saved under "CompressMode".
					LollipopDialog listDialog = new LollipopDialog(
							DSettingActivity.this,
							new LollipopDialog.OnLollipopDialogCallBackListener() {
								@Override
								public void onLollipopDialogResult(String text, int selectedPos) {
									setPicQuality.setText(text);
									Utils.saveSelectedPosition(DSettingActivity.this, "CompressMode", selectedPos);
								}
							}, getString(R.string.d_compress_set), getPicQualityData(),
							R.style.myDialogTheme, Utils.getSelectedPosition(
									DSettingActivity.this, "CompressMode"), true);
					listDialog.show();
				}
				break;
			case R.id.d_basic_operations_layout:
					basicOperationsLay.setVisibility(View.VISIBLE);
			
				break;
				case R.id.d_take_photo_operations_layout:
					// Requesting landscape causes a configuration change, and
					// onConfigurationChanged then shows the camera help layout.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
			case R.id.d_evaluate_layout:
				try{
					MobclickAgent.onEvent(this, "d_about_appraise");
					// Opens the market page for this app's own package. When no installed app can
					// handle the market URI, the exception is caught and a toast is shown instead.
					Intent aRate=new  Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+this.getPackageName()));
					startActivity(aRate);	
				}catch(ActivityNotFoundException e){
					ToastUtil.showLollipopToast(getString(R.string.about_no_install_market_can_not_rate), this);
				}
				break;
			case R.id.d_check_update_layout:
				MobclickAgent.onEvent(this, "d_about_update");
				// The progress dialog is shown before the background check starts, and the check's
				// UI callback dismisses it.
				progressDialog = new MyProgressBarDialog(this,getResources().getString(R.string.about_dialog_check_update), true, false);
				progressDialog.show();
				checkUpdata();
				break;

			default:
				break;
			}
		}
		/**
		 * Copies the string array into a list without changing its order, so list positions match
		 * the indices used in showlanguage and initOcrLangue.
		 */
		public  List<String> getOcrLang(){

			List<String> result= new ArrayList<String>();
			String[] temp = getResources().getStringArray(R.array.ocr_lang_type);
			for (String s : temp)
			{
				result.add (s);
			}
			return result;
		}
		public  List<String> getPicQualityData(){
			List<String> result= new ArrayList<String>();
			result.add(getString(R.string.d_high_mode));
			result.add(getString(R.string.d_middle_mode));
			result.add(getString(R.string.d_low_mode));
			return result;
		}
		public  List<String> getTestData(){
			List<String> result = new ArrayList<String>();
			result.add(getString(R.string.d_source_mode));
			result.add(getString(R.string.d_strength_mode));
			result.add(getString(R.string.d_gray_mode));
			result.add(getString(R.string.d_binarization_mode));
			return result;
		}
		//检查更新
		public void checkUpdata() {
	        // The version fetch runs on a new thread, and every view and toast update is posted
	        // back with runOnUiThread. A null result is treated as a network failure.
	        new Thread() {

	            @Override
	            public void run() {
	                versionEntity = UpdateManager.getOnlineVersion();
	                runOnUiThread(new Runnable() {

	                    @Override
	                    public void run() {
	                    	// The dialog is dismissed first, so it closes whatever the result
	                    	// turns out to be.
	                    	progressDialog.dismiss();
	                        if (versionEntity != null) {
	                            // 获得当前软件的版本
	                            try {
	                                packageName = getPackageName();
	                                manager = getPackageManager();
	                                PackageInfo info = manager.getPackageInfo(packageName, 0);
	                                int version = info.versionCode;
	                                // The update dialog appears only when the online code is
	                                // strictly greater than the installed versionCode. An equal
	                                // code shows the already-latest toast.
	                                if (version
	                                        < Integer.valueOf(versionEntity.getVersionCode())) {
	            	                        // 显示提示框
	            	                            UpdateManager.showUpdataDialog(DSettingActivity.this, versionEntity);
	                                } else {
	                                	ToastUtil.showLollipopToast(getString(R.string.about_upgrade_latest_version), DSettingActivity.this);
	                                }
	                            } catch (PackageManager.NameNotFoundException e) {
	                                e.printStackTrace();
	                            }
	                        } else {
	                        	ToastUtil.showLollipopToast(getString(R.string.m_login_NoNet), DSettingActivity.this);
	                            
	                        }
	                    }
	                });
	            }
	        }.start();
	    }

		/**
		 * 初始化相机使用帮助界面
		 */
		private void initCameraHelp() {
			// The pager, its four dots and the skip button all belong to cameraHelpLayout, which
			// the orientation handlers show and hide.
			Log.d("oncreate", "initCameraHelp");
			cameraHelpLayout = (RelativeLayout)findViewById(R.id.d_camera_help_layout);
			viewPager = (ViewPager)findViewById(R.id.d_help_viewPager);
			viewPager.setOnPageChangeListener(this);
			point1 = (ImageView)findViewById(R.id.d_point_1);
			point2 = (ImageView)findViewById(R.id.d_point_2);
			point3 = (ImageView)findViewById(R.id.d_point_3);
			point4 = (ImageView)findViewById(R.id.d_point_4);
			skipBut = (TextView)findViewById(R.id.d_skip_but);
			skipBut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Skipping only requests portrait. The resulting configuration change is what
					// hides the help layout.
					DSettingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});
			
			listViews = new ArrayList<View>(); 
			// Four pages are built in advance and kept in listViews for the adapter to add and
			// remove as needed.
			ImageView iv1 = new ImageView(this.getBaseContext());
			ImageView iv2 = new ImageView(this.getBaseContext());
			ImageView iv3 = new ImageView(this.getBaseContext());
			ImageView iv4 = new ImageView(this.getBaseContext());
			iv1.setScaleType(ImageView.ScaleType.FIT_XY);
			iv2.setScaleType(ImageView.ScaleType.FIT_XY);
			iv3.setScaleType(ImageView.ScaleType.FIT_XY);
			iv4.setScaleType(ImageView.ScaleType.FIT_XY);
			
			BitmapFactory.Options opts=new BitmapFactory.Options();
		    // A sample size of 2 decodes each help image at half its width and height, which is a
		    // quarter of the pixels.
		    opts.inSampleSize=2;
		   
		    Bitmap b1=BitmapFactory.decodeResource(getResources(),R.drawable.b_help_1,opts);
		    Bitmap b2=BitmapFactory.decodeResource(getResources(),R.drawable.b_help_2,opts);
		    Bitmap b3=BitmapFactory.decodeResource(getResources(),R.drawable.b_help_3,opts);
		    Bitmap b4=BitmapFactory.decodeResource(getResources(),R.drawable.b_help_4,opts);
		    iv1.setImageBitmap(b1);
			iv2.setImageBitmap(b2);
			iv3.setImageBitmap(b3);
			iv4.setImageBitmap(b4);
			listViews.add(iv1);
			listViews.add(iv2);
			listViews.add(iv3);
			listViews.add(iv4);
			
			
			// Tapping the last page leaves help the same way the skip button does.
			iv4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DSettingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});
			
			//为viewpay绑定Adapter
			viewPager.setAdapter(new PagerAdapter());
		}
		
		/**
		 * Serves the prebuilt views in listViews. instantiateItem adds a view and returns that
		 * same object as the page key, which is why isViewFromObject can compare by identity.
		 * destroyItem removes the view again, so it can be added again later.
		 */
		private class PagerAdapter extends android.support.v4.view.PagerAdapter{

			@Override
			public int getCount() {
				return listViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager)container).removeView(listViews.get(position));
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
				((ViewPager)container).addView(listViews.get(position));
				return listViews.get(position);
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
			// Positions 0 to 3 match the four help pages. Only the selected page's dot gets the
			// checked image.
			switch (arg0) {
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
			default:
				break;
			}
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back while the help layout is visible requests portrait, hides the help and consumes
			// the key, so the activity stays open. Every other key goes to the default handling.
			boolean finish = true;
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& (cameraHelpLayout.getVisibility()==View.VISIBLE)) {
				DSettingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				cameraHelpLayout.setVisibility(View.GONE);
				finish = false;
			}else{
				finish = super.onKeyDown(keyCode, event);
			}
			return finish;
		}
}
