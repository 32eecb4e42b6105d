/*
 * Shows the user's last known position on a Baidu map and records an off-site attendance punch for
 * it, backed by a map snapshot. onCreate reads the server time from the intent, and initMap places
 * a marker and the address from the cached location, closing the screen if there is none.
 * Confirming shows a blocking dialog and takes a snapshot. A worker thread saves the snapshot,
 * uploads it, submits an Attendance through AttendanceController, and posts toasts and the dialog
 * dismissal back to the UI thread. A text watcher reverts memo edits that add emoji.
 */
package com.fenvatia.imdemo.ui.attendance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.Attendance;
import com.fenvatia.im.controller.FileController;
import com.fenvatia.im.controller.FileTransmissionListener;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.attendance.AttendanceController;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.StringUtil;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class OutAttendanceActivity extends Activity implements View.OnClickListener,BaiduMap.OnMapClickListener{
	private MapView mMapView;
	private BaiduMap mBaidumap;
	/**
	 * Marker icon shared by the single position marker added in locateCurrentPlace.
	 */
	private BitmapDescriptor bdMaker = BitmapDescriptorFactory
			.fromResource(R.drawable.maker);
	private double myLongitude;
	private double myLatitude;
	private Marker myMaker;
	
	/**
	 * Cached location read once in initMap; the worker thread later reads its address again, so it
	 * must be non-null whenever a submit can start.
	 */
	private BaiduLocationController.MyLocation geopoint;
	private EditText etMemo;
	private LoadingDialog mDialog;
	/**
	 * Folder for snapshots, set in onCreate to the project directory plus "baidu_snapshot"; each
	 * snapshot gets its own UUID file name inside it.
	 */
	private String snapShotPath = new String();
	/**
	 * Punch time sent to the server, taken from the launching intent rather than the device clock;
	 * stays 0 when the extra is absent.
	 */
	private long mServerTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_out_attendance);
		Intent intent = getIntent();
		if (intent != null) {
			mServerTime = intent.getLongExtra("SERVER_TIME", 0);
		}
		// finish() inside initMap does not stop onCreate, so the remaining view setup still runs
		// when no location is cached.
		initMap();
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		etMemo = (EditText) findViewById(R.id.et_attendance_memo);
		
		IMApplication.getInstance();
		snapShotPath = new StringBuilder(String.valueOf(IMApplication.PROJECT_DIR)).append(File.separator).append("baidu_snapshot").toString();
		
		etMemo.addTextChangedListener(emojiTextWatcher);
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView); 
		mBaidumap = mMapView.getMap();
		mBaidumap.setOnMapClickListener(this);
		mBaidumap.setMyLocationEnabled(true);
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(20f);
		mBaidumap.animateMapStatus(zoomUpdate);
		// Only the cached location is used; nothing here requests a fresh fix, so a null result
		// closes the screen with a toast.
		geopoint = BaiduLocationController.getinstance().getLocation();
		if (geopoint == null) {
			Toast.makeText(this, R.string.chat_activity_not_location,
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			myLongitude = geopoint.longittude;
			myLatitude = geopoint.latitude;
			TextView tvAddr = (TextView) findViewById(R.id.tv_addr);
			tvAddr.setText(geopoint.add);
			locateCurrentPlace();
		}
	}
	
	
	private void locateCurrentPlace() {
		LatLng ll = new LatLng(myLatitude, myLongitude);
		AttendanceController.getInstance().isAttendanceInValidateArea(ll);
		OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdMaker)
				.zIndex(9).draggable(true);
		// The marker is draggable, but no drag listener is set, so myLatitude and myLongitude keep
		// the cached values.
		myMaker = (Marker) mBaidumap.addOverlay(ooA);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaidumap.animateMapStatus(u);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.btn_ok:
			// The emoji check runs on the trimmed memo, while the worker thread later submits the
			// untrimmed text.
			String memo = etMemo.getText().toString().trim();
			if (StringUtil.containsEmoji(memo)){
				Toast.makeText(this, this.getString(R.string.contains_emoji), Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断网络
			if (!Utils.isMobileConnected(this)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.main_No_network), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Both guards must pass before the dialog appears; each failure returns with a toast
			// and leaves the screen open for another try.
			doSubmitOutAttendance();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the blocking file write, upload and submit off the main thread, and every UI change
	 * goes through runOnUiThread.
	 */
	private void submitOnThread(final Bitmap bitmap){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 截屏并保存图片 。保存图片到本地,并上传到服务器。
				String fileName = new StringBuilder(UUID.randomUUID().toString()).append(".png").toString();
				String localSnapShotPath = new StringBuilder(String.valueOf(OutAttendanceActivity.this.snapShotPath)).append(File.separator).append(fileName).toString();
				// A failed save skips the upload entirely and shows the save-failure toast
				// instead.
				boolean isSuccess = saveBitmap(OutAttendanceActivity.this.snapShotPath, fileName, bitmap);
				if (isSuccess) {
					// The progress callback is left empty because the dialog shows no percentage;
					// uploadFile returns null when the upload throws.
					String netPath = uploadFile(localSnapShotPath,new FileTransmissionListener() {
						@Override
						public void processProgress(String localFilePath, int percent) {
						}
						
					});
					// A null or empty remote path counts as a failed punch.
					if (netPath != null && !(netPath.equals(""))) {
						// 提交服务器。
						final Attendance attendance = new Attendance();
						attendance
								.setAttendanceType(3);
						attendance.setAddr(geopoint.add);
						attendance.setId(UUID.randomUUID().toString());
						attendance.setLatlng(new LatLng(myLatitude, myLongitude));
						attendance.setMemo(etMemo.getText().toString());
						// The server time from the intent is used, so the recorded time does not
						// depend on the phone clock.
						attendance.setTime(mServerTime);
						attendance.setFileLocalPath(localSnapShotPath);
						attendance.setFileNetPath(netPath);
						// The timeout callback only posts a toast; the boolean result alone
						// decides success or failure.
						boolean isOK = AttendanceController.getInstance().addAttendance(attendance, new HttpUtils.TimeOutCallBack() {
							@Override
							public void callBack() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), getString(R.string.persiondetial_net_overtime), Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
						// The notify is sent only after the server accepted the record.
						if (isOK) {
							AttendanceController.getInstance().sendAttendanceNotify(attendance);
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (OutAttendanceActivity.this.mDialog != null && OutAttendanceActivity.this.mDialog.isShowing()){
										OutAttendanceActivity.this.mDialog.dismiss();
									}
									Toast.makeText(getApplicationContext(), getString(R.string.failed_punch_the_clock), Toast.LENGTH_SHORT).show();
								}
							});
							// This return skips the final dismiss runnable, which is why the
							// dialog is dismissed inside this branch.
							return;
						}

						final boolean isOK1 = isOK;
						OutAttendanceActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (isOK1) {
									Toast.makeText(getApplicationContext(), getString(R.string.success_punch_the_clock), Toast.LENGTH_SHORT).show();
									// Result code 1000 tells the caller that a punch was recorded.
									setResult(1000);
									finish();
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.failed_punch_the_clock), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}else {
						OutAttendanceActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getString(R.string.failed_punch_the_clock), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					// Every path that reaches the end of run, success or failure, queues the
					// runnable below that closes the dialog.
					OutAttendanceActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_save_pic), Toast.LENGTH_SHORT).show();
						}
					});
				}
				// 关闭dialog;
				OutAttendanceActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (OutAttendanceActivity.this.mDialog != null && OutAttendanceActivity.this.mDialog.isShowing()){
							OutAttendanceActivity.this.mDialog.dismiss();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * The dialog is not cancelable, so the user cannot leave while a submit is running; the
	 * snapshot callback hands the bitmap to submitOnThread.
	 */
	private void doSubmitOutAttendance() {
		mDialog = new LoadingDialog(this, getString(R.string.punch_the_clocking));
		mDialog.setCancelable(false);
		mDialog.show();
		mBaidumap.snapshot(new BaiduMap.SnapshotReadyCallback(){
			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				submitOnThread(bitmap);
			}
		});
	}
	

	/**
	 * MapView needs its lifecycle forwarded from the activity to pause and resume its rendering.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Turns off the my-location layer enabled in initMap before the map view is destroyed.
		mBaidumap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onMapClick(LatLng arg0) {
		
		
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}
	
	/**
	 * Keeps emoji out of the memo by restoring the text saved before each change.
	 */
	private TextWatcher emojiTextWatcher = new TextWatcher() {
		private String oldString = "";
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Saves the trimmed text before the edit so afterTextChanged can restore it.
			oldString = etMemo.getText().toString().trim();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String newString = etMemo.getText().toString().trim();
			if (StringUtil.containsEmoji(newString)){
				// setText triggers this watcher again, but the restored text has no emoji, so the
				// loop stops after one pass.
				etMemo.setText(oldString);
				// Puts the cursor two characters before the end: for the restored text "abcd" it
				// goes to index 2; for text shorter than 2 characters the cursor is left alone.
				int i = oldString.length() - 2;
				if (i >= 0){
					etMemo.setSelection(i);
				}
			}
		}
	};
	
	
	/**
	 * Returns true only when the stream was written and closed without an exception; any earlier
	 * file with the same name is deleted first.
	 */
	private boolean saveBitmap(String path,String fileName,Bitmap bm) {
	    File f = new File(path);
	    if(!f.exists()) {
	        f.mkdirs();
	    }
	    File file = new File(path, fileName);
	    boolean success = false;
	    if(file.exists()) {
	        file.delete();
	    }
	    
	    try {
	        final FileOutputStream outStream = new FileOutputStream(file);
	        try {
	            // Quality 5 on a 0 to 100 scale gives a very small file, which keeps the upload
	            // short.
	            bm.compress(Bitmap.CompressFormat.JPEG, 5, outStream);
	            outStream.flush();
	        } finally {
	            outStream.close();
	        }
	        success = true;
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	    return success;
	 }
	
	/**
	 * Wraps FileController.uploadFile so that any exception becomes a null result for the caller.
	 */
	private String uploadFile(String path,FileTransmissionListener fileTransmissionListener) {
		FileController fileController = IMManager.getImManager().getFileController();
		String resultPath = null;
		try {
			resultPath = fileController.uploadFile(path, fileTransmissionListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultPath;
	}
	
	
}
