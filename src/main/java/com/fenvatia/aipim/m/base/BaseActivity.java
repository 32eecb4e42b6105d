/*
 * Base activity that holds shared request and result codes for activity results, measures how long
 * the activity has been resumed, and keeps an isFirstAction flag across instance state save and
 * restore.
 */
package com.fenvatia.aipim.m.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	
	public static final int REQUEST_CODE_SETTING = 104;
	public static final int REQUEST_CODE_BIZ_EDIT = 102;
	public static final int REQUEST_CODE_BIZ_IMAGE = 101;
	public static final int REQUEST_CODE_CAMERA = 105;
	public static final int REQUEST_CODE_GROUP = 106;
	public static final int REQUEST_CODE_FILEBROWSER_CSV = 107;
	public static final int REQUEST_CODE_FILEBROWSER_BAK = 108;
	public static final int REQUEST_CODE_MYCARD = 109;
	public static final int REQUEST_CODE_GALLERY = 110;

	public static final int REQUEST_CODE_GET_IMAGE = 111;
	public static final int REQUEST_CODE_IMAGE_CAPTURE = 112;
	
	public static final int REQUEST_CODE_RECOG = 113;
	public static final int REQUEST_CODE_SHARE_MYCARD = 114;

	public static final int REQUEST_CODE_BUY = 115;
	
	/**
	 * Result codes start at 101, away from the platform's RESULT_CANCELED (0), RESULT_OK (-1) and
	 * RESULT_FIRST_USER (1). They reuse numbers from the request codes above, which works because
	 * request and result codes are compared separately.
	 */
	public static final int RESULT_DELETE = 101;
	public static final int RESULT_MODIFYED = 102;
	public static final int RESULT_RECOG_SUCCESS = 103;
	public static final int RESULT_RECOG_FAILED = 104;
	public static final int RESULT_GIVE_UP_RECOG = 105;
	
	// 在 instance state 中保存/恢复
	private boolean isFirstAction = true;
	
	// 记录 activity entry 的时间
	private long entryTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onResume() {
		// 记录 activity entry 时间
		entryTime = System.currentTimeMillis();
		super.onResume();		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The current value is passed as the default, so a bundle without the key leaves the flag
		// unchanged.
		isFirstAction = savedInstanceState.getBoolean("isFirstAction", isFirstAction);		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isFirstAction", isFirstAction);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 返回自最近一次 onResume 以来的运行时间, 
	 * 单位为毫秒.
	 * @return
	 */
	public long getElapsedTime(){
		// Before the first onResume, entryTime is 0, so this returns the full current epoch time
		// in milliseconds.
		return System.currentTimeMillis() - entryTime;
	}
}
