/*
 * Runs the client's main screen: a four-page horizontal layout for chat sessions, contacts, work
 * tools and the user's own profile, switched by the bottom tabs or by swiping, together with the
 * offline banner, friend-list loading and incoming-message notifications. Network and database
 * work runs on plain threads, timers or thread pools, and results come back to views through
 * runOnUiThread or through the handlers this activity registers in HandlerUnit, where code without
 * a reference to the activity can reach them. Connection state flows through overTimeHandler: the
 * login wait, network callbacks, the connection broadcast and the 20-second reconnection timer all
 * send it codes that show or hide the banner. Friend, group and notification state sits in static
 * fields that outlive any one instance. onCreate must call initView before checkLoginStatus and
 * before the queued refresh messages run, because those paths write to views and to the comparator
 * that initView sets up.
 */
package com.fenvatia.imdemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.activity.DAcamera;
import com.fenvatia.aipim.d.activity.DRecognize;
import com.fenvatia.aipim.d.activity.MyDocMainActivity;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.vo.UserVo;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.entcc.R;
import com.fenvatia.entcc.xinge.db.NotificationController;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.FriendController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.model.Enterprise.EnterpriseResult;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.VerifyExtension;
import com.fenvatia.imdemo.adapter.FriendsAdapter;
import com.fenvatia.imdemo.adapter.SearchFriendsAdapter;
import com.fenvatia.imdemo.adapter.SessionAdapter;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.vo.Session;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.doc_update.UpdateManager;
import com.fenvatia.imdemo.doc_update.VersionEntity;
import com.fenvatia.imdemo.interfaces.OnSelectCameraListen;
import com.fenvatia.imdemo.receiver.NetWorkReceiver;
import com.fenvatia.imdemo.receiver.NetWorkReceiver.NetEventHandler;
import com.fenvatia.imdemo.service.CoreService;
import com.fenvatia.imdemo.ui.BindAipimActivity;
import com.fenvatia.imdemo.ui.ChatActivity;
import com.fenvatia.imdemo.ui.ChooseFriendsActivity;
import com.fenvatia.imdemo.ui.ExportAttendanceActivity;
import com.fenvatia.imdemo.ui.GroupChatListActivity;
import com.fenvatia.imdemo.ui.LoginActivity;
import com.fenvatia.imdemo.ui.PersonDetailActivity1;
import com.fenvatia.imdemo.ui.SettingActivity;
import com.fenvatia.imdemo.ui.WelComeActivity;
import com.fenvatia.imdemo.ui.approval.ApprovalMainActivity;
import com.fenvatia.imdemo.ui.attendance.AttendanceActivity;
import com.fenvatia.imdemo.ui.attendance.AttendanceConfigActivity;
import com.fenvatia.imdemo.ui.attendance.TrailMonitorMemberListActivity;
import com.fenvatia.imdemo.ui.mycard.MyCardMainActivity;
import com.fenvatia.imdemo.ui.schedule.ScheduleActivity;
import com.fenvatia.imdemo.ui.schedule.ScheduleCreateActivity;
import com.fenvatia.imdemo.ui.search.SearchActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.AsyncImageLoader.ImageCallback;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.ImageCache;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.QrCodeUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.friendsearch.PinyinUtil;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MyCardPopupWindow;
import com.fenvatia.imdemo.view.MyMainScrollLayout;
import com.fenvatia.imdemo.view.OnViewChangeListener;
import com.fenvatia.imdemo.view.RoundAngleImageView;
import com.fenvatia.imdemo.view.SelectAddPopupWindow;
import com.fenvatia.imdemo.view.SelectPicPopupWindow;
import com.fenvatia.imdemo.view.SideBar;
import com.fenvatia.imdemo.view.SideBar.OnTouchingLetterChangedListener;
import com.fenvatia.imdemo.view.dialog.AddMemberDiloag;
import com.fenvatia.imdemo.view.dialog.AddMemberDiloag.AddMemberDialogListener;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.fenvatia.imdemo.view.dialog.TipsDialog.TipsDialogListener;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity implements OnClickListener,
	OnViewChangeListener, NetEventHandler, OnSelectCameraListen{
	
	private static final String TAG = "MainActivity";
	/**
	 * Codes understood by addFriendHandler. Their values overlap with AVATAR_REFRESH and the
	 * session codes, so a code has meaning only together with the handler it is sent to: 1 reloads
	 * friends in addFriendHandler, reloads the avatar in avatarHandler and requeries sessions in
	 * sessionHandler.
	 */
	public static final int FRIEND_REFRESH = 1;
	public static final int FRIEND_LOAD = 2;
	public static final int AVATAR_REFRESH = 1;
	public static final int SESSION_REFRESH = 1;
	public static final int SESSION_DELETE = 2;
	/**
	 * What overTimeHandler does with each code: 0 ends the login wait after the 30-second timeout,
	 * 1 shows the offline banner with the bundle text under TAG_MESSAGE, 2 hides it and registers
	 * the handlers again, and 3 starts the 20-second reconnection loop.
	 */
	public static final int HANDLER_OVERTIME_CODE = 0;
	public static final int HANDLER_OFFLINE_CODE = 1;
	public static final int HANDLER_ONLINE_CODE = 2;
	public static final int HANDLER_AUTO_CONNECTION = 3;
	static final int FLAG_TIME_NOTICE = 3;
	/**
	 * Bundle key for the text shown in the offline banner; the connection broadcast uses the same
	 * key for its message extra.
	 */
	public static final String TAG_MESSAGE = "msg";
	/**
	 * Reset to an empty string in onResume each time this screen comes back to the front.
	 */
	public static String curChatUserString = "";
	public static Map<String, ArrayList<ImMsg>> messageMap = new HashMap<String, ArrayList<ImMsg>>();
	public static List<String> friendRequest = new ArrayList<String>();
	/**
	 * 群聊列表
	 */
	public static Map<String, GroupChat> groupMap = new HashMap<String, GroupChat>();
	/**
	 * 系统消息列表
	 */
	public static List<String> sysMegList = new ArrayList<String>();
	/**
	 * 好友列表
	 */
	public static List<FriendInfo> friendsInfos = Collections.synchronizedList(new ArrayList<FriendInfo>());
	public static List<UserVo> userList = new ArrayList<UserVo>();
	/**
	 * 好友列表加载成功后的副本，用于搜索
	 */
	public static List<FriendInfo> friendsInfosForSearch = new ArrayList<FriendInfo>();
	/**
	 * Written from the worker thread in loadFenvaTiaNoticeUnReadCount: true when the notification
	 * store reports at least one unread item, false for zero or a negative count.
	 */
	public static boolean hasUnReadNotice = false;
	/**
	 * Backing list of sessionAdapter, so it is changed only on the UI thread: notifySessionUI
	 * merges into it, sessionHandler replaces its contents and the logout broadcast empties it.
	 */
	private List<Session> sessions = new ArrayList<Session>();
	private MyMainScrollLayout mScrollLayout;
	private LinearLayout llBottomChat;
	private LinearLayout llBottomContact;
	private LinearLayout llBottomDisCovery;
	private LinearLayout llBottomMe;
	private LinearLayout llSetting;
	private LinearLayout llExportAttendance;
	private LinearLayout llAttendanceConfig;
	private LinearLayout llLocationMonitorConfig;
	private TextView unread_count;
	private TextView tv_offline_msg;
	private TextView tvUnreadCount;
	private TextView tvMyselfName;
	private TextView tvMyselfPhone;
	private LinearLayout ll_offline_msg;
	private LinearLayout ll_loading;
	private LoadingDialog loginDialog = null;
	private LinearLayout llTitle;
	private TextView textViewTitle;
	private TextView textViewDialog;
	private ListView lv_sessions;
	private ListView lvSearchResult;
	private EditText etSearch;
	private ImageView ivSearchDel;
	private ListView lv_friends;
	private SessionAdapter sessionAdapter;
	private FriendsAdapter friendsAdapter;
	private LinearLayout ivSearch;
	private LinearLayout llOverFlow;
	private LinearLayout llTabHost;
	private RelativeLayout llSearchArea;
	/**
	 * Checked by the back key and cleared by the search delete button; while true, back closes the
	 * search area instead of sending the task to the background.
	 */
	private boolean isShowSearch = false;
	private LinearLayout llNoSearchView;
	private RelativeLayout rlSearchResultView;
	private SideBar sideBar;
	private ImageView ivMycard2Dcode;
	private View halfTransView;
	private TextView tvNoSession;
	private LinearLayout llBtnSchedule;
	private LinearLayout llBtnDocsMatter;
	private boolean isShowLoginDialog = false;
	/**
	 * Non-null only while the reconnection loop is scheduled. HANDLER_ONLINE_CODE, the loop's own
	 * task and the logout broadcast cancel it, and the null check in HANDLER_AUTO_CONNECTION keeps
	 * a second loop from starting.
	 */
	private Timer loginStatusCheckTimer = null;
	SelectPicPopupWindow menuWindow; //自定义的头像上传弹出框
	SelectAddPopupWindow menuWindow2; //自定义的添加好友、群组
	/**
	 * Static, so one pool serves every instance; it is created lazily by loadSessions or
	 * sessionHandler. Because its queue is unbounded, only the 3 core threads ever run and further
	 * tasks wait in the queue.
	 */
	private static ThreadPoolExecutor mSessionThreadPoolExecutor = null;
	private int mCurSel; // 当前（底部）选中的页卡索引
	private int mViewCount; // 底部页卡数
	private static final int REQUEST_CODE_IMAGE_CAPTURE = 100;
	private static final int REQUEST_CODE_CAMERA = 101;
	/**
	 * True when no notice countdown is running; showNotice clears it at the start of a cycle and
	 * the countdown thread sets it back once timeCount reaches zero.
	 */
	static boolean isNoticeSound = true;
	/**
	 * 声音播放倒计时
	 */
	static int timeCount = 3;
	/**
	 * 声音倒计时
	 */
	static Thread timeCountThread = null; 
	/**
	 * 声音是否正在播放中
	 */
	static boolean isPlayingSound = false;
	/**
	 * Keeps playSound from starting a second reset thread while one is still sleeping.
	 */
	static boolean isPlayingThreadRun = false;
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog the first time and
	 * onPrepareDialog resets its fields before every later show.
	 */
	public final static int DIALOG_ADD_FRIEND = 1; //添加好友
	public final static int DIALOG_BULK_ADD_FRIEND = 2; //一键添加
	public final static int DIALOG_BULK_ADD_FRIEND_SINGLE = 3; //一键添加单个
	public final static int DIALOG_BULK_ADD_FRIEND_FILE = 4; //一键批量添加
	public final static int DIALOG_CHANGE_PWD=5; //更改密码
	public final static int DIALOG_BIND_AIPIM = 6; //亦笔提示框
	public final static int DIALOG_BIND_AIPIM_CHECK = 7; //亦笔绑定验证
	public final static int DIALOG_REMOVE_BIND_AIPIM = 8; //解除亦笔绑定
	/**
	 * True between onResume and onPause.
	 */
	public static Boolean isMain = true; // 用于判断当前界面是否为主界面
	private RoundAngleImageView raivMeLogo;
	private EditText username;
	private EditText usernameEditText;
	private EditText phoneEditText;
	private EditText oldPwdEditText;
	private EditText newPwdEditText1;
	private EditText newPwdEditText2;
	/**
	 * Parsed from IMAGE_FILE_LOCATION in onCreate; the same URI is the crop source and the crop
	 * output.
	 */
	private Uri myLogoUri;
	/**
	 * Non-null while the refreshFriends dialog exists; the finally block of that refresh dismisses
	 * it and sets it back to null.
	 */
	private LoadingDialog refreshDailog;
	private MyCardPopupWindow myCardPopupWindow;
	/**
	 * Assigned only when the bulk-add dialog is first built; onPrepareDialog and
	 * bulkAddFriendHandler write the progress text into it.
	 */
	private TextView progress_count;
	/**
	 * The login "dialog" is the loading bar inside the action bar; it is visible while
	 * checkLoginStatus waits.
	 */
	private boolean isLoginProgressDilalogShowing(){
		return ll_loading.getVisibility() == View.VISIBLE;
	}
	
	private void showLoginProgressDialog(){
		ll_loading.setVisibility(View.VISIBLE);
	}
	
	private void dismissLoginProgressDialog(){
		ll_loading.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Registers for network-change callbacks through onNetChange; onDestroy removes the same
		// entry.
		NetWorkReceiver.mListeners.add(this);
		// Cleared so that HANDLER_AUTO_CONNECTION may start the reconnection loop; the logout
		// broadcast sets it to true to block that loop.
		isLogoutCurrentAccount = false;
		// Must come before checkLoginStatus: that call shows ll_loading and may post banner
		// messages, and both views are looked up here.
		initView();
		findViewById(R.id.choose_friends).setOnClickListener(this);
		findViewById(R.id.add_friend).setOnClickListener(this);
		username = (EditText)findViewById(R.id.user_name);
		checkLoginStatus();
		// These handlers are how other code asks this activity to reload friends, sessions or the
		// banner; onDestroy clears them from HandlerUnit, and HANDLER_ONLINE_CODE registers the
		// friend and session handlers again.
		HandlerUnit.setAddFriendHanlder(addFriendHandler);
		HandlerUnit.setSessionHandler(sessionHandler);
		HandlerUnit.setOverTimeHandler(overTimeHandler);
		myLogoUri = Uri.parse(IMAGE_FILE_LOCATION);
		// The receiver handles logout, connection-state, auto-connection and tab-change
		// broadcasts; onDestroy unregisters it.
		registeConnectionBroadCast();
		
		// 加载企业通知未读数目
		loadFenvaTiaNoticeUnReadCount(this);
		//异步加载好友头像
		loadWebAvatarAsync();
		
		// A Handler created here is bound to the main looper, so startOffLineCheck runs on the UI
		// thread once onCreate has returned and at least 50 ms have passed; its timer then does
		// the checking on its own thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				FenvatiaLog.d("==>startOffLineCheck");
				MainActivity.this.startOffLineCheck();;
			}
		}, 50);// 延迟开启离线数据检测的定时器
		
	}

	/**
	 * Fills ImageCache with every friend's avatar, keyed by user ID, which showNotice reads for
	 * notification icons. The work starts 10 seconds after the call, so only friends already in
	 * friendsInfos by then are covered; a friend whose lookup throws IMException is skipped and
	 * gets no cache entry.
	 */
	private  void loadWebAvatarAsync(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ThreadPoolExecutor executor = IMApplication.getThreadPoolExecutor();
						// Copying first lets the loop run while the UI thread clears and refills
						// friendsInfos; the copy constructor reads the synchronized list in a
						// single locked call.
						List<FriendInfo> snapshot = new ArrayList<FriendInfo>(friendsInfos);
						for (int i = 0; i < snapshot.size(); i++) {
							final FriendInfo info = snapshot.get(i);
							if(info != null){
								executor.execute(new Runnable() {
									
									@Override
									public void run() {
										try {
											Bitmap tempBitmap = IMManager.getImManager().getFriendController()
													.getFriendAvatar(info.getUser());
											ImageCache.putBitmap(info.getUser(), tempBitmap);
										} catch (IMException e) {
										}
									}
								});
							}
						}
						
					}
				}).start();
			}
		},10000);
		
	}
	
	/**
	 * 加载未读的企业通知数目
	 */
	public static void loadFenvaTiaNoticeUnReadCount(final Context context){
		// Runs on a new thread because the notification store is queried directly. Any count above
		// zero sets hasUnReadNotice and zero or less clears it; FRIEND_LOAD then goes to whichever
		// handler HandlerUnit holds, which reloads the roster, and nothing is sent if none is
		// registered.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int count = NotificationController.getInstance(context).getUnReadCount();
				if(count > 0){
					hasUnReadNotice = true;
				}else {
					hasUnReadNotice = false;
				}
				Handler hander = HandlerUnit.getAddFriendHanlder();
				if(hander != null){
					hander.obtainMessage(FRIEND_LOAD).sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Fills the profile page name, phone and binding labels, and runs on every onResume. When
	 * mySelf has no nickname, the member record is fetched on a worker thread with the saved
	 * KEY_ENTID and password, copied into mySelf and the preferences, and the labels are set
	 * afterwards on the UI thread; otherwise the labels come straight from mySelf and the
	 * preferences.
	 */
	private void loadData() {
		if(StringUtil.isEmpty(IMApplication.mySelf.getNickName())){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
					String pwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
					EnterpriseStaff es = EnterpriseController.getInstance().getMemberInfo(entid, pwd);
					if (es != null) {
						IMApplication.mySelf.setUserId(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME));
						IMApplication.mySelf.setEMail(es.getEMail());
						IMApplication.mySelf.setNickName(es.getNickName());
						SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME, es.getNickName());
						// The subordinate count is saved from mySelf, not from the fetched record.
						SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_SUBORDINATENUM, IMApplication.mySelf.getSubordinatenum()+"");
					}
					MainActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tvMyselfPhone.setText(IMApplication.mySelf.getUserId());
							// If the fetch returned null the nickname is still empty, so the label
							// falls back to the last saved KEY_ENT_NICKNAME.
							tvMyselfName.setText(StringUtil.isEmpty(IMApplication.mySelf.getNickName())?SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME) 
									: IMApplication.mySelf.getNickName());
							// The label shows the saved account when it is non-null and non-empty
							// and the unbind text otherwise; this branch reads the preferences,
							// while the branch below reads mySelf.
							String aipimId = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
							if(aipimId != null && !aipimId.equals("")){
								((TextView)findViewById(R.id.tv_aipim)).setText(aipimId);
							}else{
								((TextView)findViewById(R.id.tv_aipim)).setText(getString(R.string.unbind));
							}
						}
					});
					
				}
			}).start();
		} else{
			// Shows the saved KEY_USERNAME, or an empty string when none is stored.
			tvMyselfPhone.setText(StringUtil.isEmpty(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME))?"" :
				SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME));
			tvMyselfName.setText(StringUtil.isEmpty(IMApplication.mySelf.getNickName())?"" : IMApplication.mySelf.getNickName());
			String aipimId = IMApplication.mySelf.getAipimId();
			if(aipimId != null && !aipimId.equals("")){
				((TextView)findViewById(R.id.tv_aipim)).setText(aipimId);
			}else{
				((TextView)findViewById(R.id.tv_aipim)).setText(getString(R.string.unbind));
			}
		}
		
	}



	/**
	 * 检查当前的登录状态
	 */
	private void checkLoginStatus(){
		// Without a network the banner is shown at once and no timeout is armed; the
		// HANDLER_OFFLINE_CODE message also sets flagIsOverTime.
		if(!NetWorkUtil.isNetworkConnectionActive(this)){
			Message msg = new Message();
			msg.what = HANDLER_OFFLINE_CODE;
			Bundle mBundle1 = new Bundle();
			mBundle1.putString(TAG_MESSAGE, getString(R.string.main_activity_no_active_network));
			msg.setData(mBundle1);
			if(overTimeHandler != null){
				overTimeHandler.sendMessage(msg);
			}
		}else {
			// overTimeTask fires once after 30 seconds and sends HANDLER_OVERTIME_CODE, which sets
			// flagIsOverTime and so ends the wait loop below. Every exit path cancels
			// overTimeTimer and a cancelled Timer cannot be scheduled again, so this wait can be
			// armed only once per activity instance.
			overTimeTimer.schedule(overTimeTask, 30000);
			showLoginProgressDialog();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					IMApplication mApplication = (IMApplication)MainActivity.this.getApplication();
					// Polls every 500 ms while MyAccountStatus stays 1 and the timeout has not
					// fired. Example: if the status changes after 2 seconds, the loop ends with
					// flagIsOverTime false and checkUpdate runs; if it never changes, the timeout
					// sets the flag at 30 seconds, the loop ends within the next 500 ms and the
					// banner shows the reconnect-failure text.
					while (mApplication.MyAccountStatus == 1 && !MainActivity.this.flagIsOverTime) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
							MainActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									overTimeTimer.cancel();
									dismissLoginProgressDialog();
									if(!flagIsOverTime){
										checkUpdate();
									}
								}
								
							});
						}
					}
					// Cancelling the timer first keeps a late timeout from setting flagIsOverTime
					// after the wait has already been judged.
					MainActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							overTimeTimer.cancel();
							dismissLoginProgressDialog();
							if(!flagIsOverTime){
								checkUpdate();
							}else {
								Message msg = new Message();
								msg.what = HANDLER_OFFLINE_CODE;
								Bundle mBundle1 = new Bundle();
								mBundle1.putString(TAG_MESSAGE, getString(R.string.main_activity_reconnect_fail));
								msg.setData(mBundle1);
								if(overTimeHandler != null){
									overTimeHandler.sendMessage(msg);
								}
							}
						}
					});
					
				}
			}).start();
		}
	}
	
	/**
	 * 处理退出
	 */
	private void dealIsLogOut(){
		// Leaves for the welcome screen and finishes only when the logout flag is stored and no
		// auto-connection is requested; otherwise it does nothing.
		if(SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT)&&!SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_NEED_AUTO_CONNECTION)){
			Intent intent = new Intent(this,WelComeActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void initBottomBtn(){
		llBottomChat = (LinearLayout)findViewById(R.id.ll_main_chat);
		llBottomContact = (LinearLayout)findViewById(R.id.ll_main_contact);
		llBottomDisCovery = (LinearLayout)findViewById(R.id.ll_main_discovery);
		llBottomMe = (LinearLayout)findViewById(R.id.ll_main_me);
		llBottomChat.setOnClickListener(this);
		llBottomContact.setOnClickListener(this);
		llBottomDisCovery.setOnClickListener(this);
		llBottomMe.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		initBottomBtn();
		
		findViewById(R.id.ll_main_me_logo_shit).setOnClickListener(this);
		
		// Set before the FRIEND_LOAD message below is handled: messages queued during onCreate run
		// only after it returns, and the friend load sorts with this comparator.
		pinyinComparator = new PinyinComparator();
		findViewById(R.id.ll_main_aipim).setOnClickListener(this);
		tvUnreadCount = (TextView) findViewById(R.id.tv_unread_count);
		tvNoSession = (TextView) findViewById(R.id.tv_no_session);
		llSetting = (LinearLayout)findViewById(R.id.ll_main_setting);
		llSetting.setOnClickListener(this);
		llExportAttendance = (LinearLayout)findViewById(R.id.ll_export_attendance);
		llAttendanceConfig = (LinearLayout)findViewById(R.id.ll_config_attendance);
		llLocationMonitorConfig = (LinearLayout) findViewById(R.id.ll_location_monitor_config);
		llLocationMonitorConfig.setOnClickListener(this);
		llAttendanceConfig.setOnClickListener(this);
		llExportAttendance.setOnClickListener(this);
		tvMyselfName = (TextView)findViewById(R.id.tv_main_myself);
		tvMyselfPhone = (TextView)findViewById(R.id.tv_main_cellphone);
		set = (LinearLayout) findViewById(R.id.set);                              //上传图像
		add = (LinearLayout) findViewById(R.id.add);                              //添加好友、群组
		ivSearch = (LinearLayout)findViewById(R.id.actionbar_search);
		llOverFlow = (LinearLayout)findViewById(R.id.ll_actionbar_overflow);
		llSearchArea = (RelativeLayout)findViewById(R.id.ll_actionbar_search);
		ivSearchDel = (ImageView)findViewById(R.id.main_activity_iv_del_search);
		etSearch = (EditText)findViewById(R.id.main_activity_search);
		llTabHost = (LinearLayout)findViewById(R.id.ll_tabhost);
		llNoSearchView = (LinearLayout)findViewById(R.id.ll_no_search_result);
		rlSearchResultView = (RelativeLayout)findViewById(R.id.rl_search_result_area);
		lvSearchResult = (ListView)findViewById(R.id.lv_search_friends);
		llBtnSchedule = (LinearLayout)findViewById(R.id.ll_btn_schedule);
		llBtnDocsMatter = (LinearLayout)findViewById(R.id.ll_btn_docs_matter);
		llBtnDocsMatter.setOnClickListener(this);
		llBtnSchedule.setOnClickListener(this);
		findViewById(R.id.ll_btn_approval).setOnClickListener(this);
		findViewById(R.id.ll_btn_meeting).setOnClickListener(this);
		findViewById(R.id.ll_btn_check_on_work_attendance).setOnClickListener(this);
		
		raivMeLogo = (RoundAngleImageView)findViewById(R.id.iv_main_me_logo);
		set.setOnClickListener(new OnClickListener(){    //上传图像

			@Override
			public void onClick(View arg0) {
				showAccountMenu(MainActivity.this);
					
			}			
		});
		
		add.setOnClickListener(new OnClickListener(){    //添加好友、群组

			@Override
			public void onClick(View arg0) {
				showAddMenu(MainActivity.this);
					
			}			
		});
		
		
		ivSearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The search screen opens only while the action-bar loading bar is hidden, that
				// is, once the login wait has ended.
				if(!isLoginProgressDilalogShowing()){
					Intent intent = new Intent(MainActivity.this, SearchActivity.class);
					startActivity(intent);
				}else {
					Toast.makeText(MainActivity.this, R.string.now_receiving_please_wait, Toast.LENGTH_SHORT).show();
				}
				
				
			}
			
		});
		
		ivSearchDel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The delete button has two roles: with a blank query it closes the search area
				// and restores the pages, the bottom bar and the keyboard state; with text present
				// it only clears the text, which fires the text watcher again with an empty
				// keyword.
				if(etSearch.getText().toString().trim().equals("")){
					llNoSearchView.setVisibility(View.GONE);
					llSearchArea.setVisibility(View.GONE);
					rlSearchResultView.setVisibility(View.GONE);
					llOverFlow.setVisibility(View.VISIBLE);
					llTabHost.setVisibility(View.GONE);
					mScrollLayout.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(),0);
					isShowSearch = false;
					showBottomArea(true);
				}else {
					etSearch.setText("");
				}
				
			}
			
		});
		
		etSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change rebuilds the results from friendsInfosForSearch with a fresh
				// adapter; refreshFriends is what fills that copy.
				String keyWord = etSearch.getText().toString().trim();
				List<FriendInfo> result = fuzzySearchFriendsByName(keyWord, friendsInfosForSearch);
				if(result.size() == 0){
					lvSearchResult.setVisibility(View.GONE);
					llNoSearchView.setVisibility(View.VISIBLE);
				}else {
					lvSearchResult.setVisibility(View.VISIBLE);
					llNoSearchView.setVisibility(View.GONE);
					SearchFriendsAdapter adapter = new SearchFriendsAdapter(MainActivity.this, result, false);
					lvSearchResult.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				
			}
			
		});
		
		lv_friends = (ListView) findViewById(R.id.lv_friends);
		// The adapter is given the static friendsInfos list itself, so later clear, addAll and
		// sort calls on that list, followed by notifyDataSetChanged, are what update the contacts
		// page.
		friendsAdapter = new FriendsAdapter(this, friendsInfos, true);
		lv_friends.setAdapter(friendsAdapter);
		friendsAdapter.notifyDataSetChanged();
		
		lv_sessions = (ListView) findViewById(R.id.lv_sessions);
		sessionAdapter = new SessionAdapter(this, sessions);
		lv_sessions.setAdapter(sessionAdapter);
		
		// The friend controller reports friend changes to the same handler that HandlerUnit
		// exposes.
		IMManager.getImManager().getFriendController().setHandler(addFriendHandler);
		// Both messages wait in the main queue until onCreate returns, then requery sessions and
		// reload the roster.
		sessionHandler.obtainMessage(SESSION_REFRESH).sendToTarget();
		addFriendHandler .obtainMessage(FRIEND_LOAD).sendToTarget();
		
		liaotian = (TextView) findViewById(R.id.liaotian);
		tongxunlu = (TextView) findViewById(R.id.tongxunlu);
		unread_count = (TextView)findViewById(R.id.unread_count);
		
		mScrollLayout = (MyMainScrollLayout) findViewById(R.id.ScrollLayout);
		// The page count bounds setCurPoint, which accepts indexes 0 to mViewCount - 1.
		mViewCount = mScrollLayout.getChildCount();
		mCurSel = 0;
		mScrollLayout.SetOnViewChangeListener(this);

		/** 好友列表相关控件初始化 **/
		llTitle = (LinearLayout)findViewById(R.id.title_layout);
		sideBar = (SideBar)findViewById(R.id.sidrbar);
		textViewTitle = (TextView) findViewById(R.id.title_layout_catalog);
		textViewDialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(textViewDialog);
		sideBar.setVisibility(View.VISIBLE);
		sideBar.setOnTouchingLetterChangedListener(new MyOnTouchingLetterChangedListener());
		
		// mCurSel is already 0, so this call returns at its guard and the two title views keep
		// their layout colors; the snap and button calls bring the first page and tab to the
		// front.
		setCurPoint(0);
		mScrollLayout.snapToScreen(0);
		setBottomFoucusButton(0);
		
		ll_offline_msg = (LinearLayout)findViewById(R.id.ll_offline_msg);
		ll_offline_msg.setOnClickListener(this);
		tv_offline_msg = (TextView)findViewById(R.id.tv_offline_msg);
		ll_loading = (LinearLayout) findViewById(R.id.ll_actionbar_loading);
		

		// Two presses on the action bar within a second scroll the contacts list to the top; see
		// onTopActionBarDoubleClick.
		findViewById(R.id.rl_main_action_bar).setOnTouchListener(mOnTopActionBarDoubleClickListner);
		ivMycard2Dcode = (ImageView) findViewById(R.id.iv_mycard_2dcode);
		ivMycard2Dcode.setOnClickListener(this);
		// Shown behind the business-card popup and hidden again by the popup's dismiss listener.
		halfTransView = findViewById(R.id.half_trans_view);
	}
	
	/**
	 * Each show/hide pair toggles an entry together with its divider; onResume picks show or hide
	 * for all three entries from isAdmin.
	 */
	private void showAttendanceConfig(){
		llAttendanceConfig.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_config_attendance_divider).setVisibility(View.VISIBLE);
	}
	
	private void hideAttendanceConfig(){
		llAttendanceConfig.setVisibility(View.GONE);
		findViewById(R.id.ll_config_attendance_divider).setVisibility(View.GONE);
	}
	
	private void hideExportAttendance(){
		llExportAttendance.setVisibility(View.GONE);
		findViewById(R.id.ll_export_attendance_divider).setVisibility(View.GONE);
	}
	
	private void hideLocationMonitorConfig(){
		llLocationMonitorConfig.setVisibility(View.GONE);
		findViewById(R.id.ll_config_location_monitor_divider).setVisibility(View.GONE);
	}
	
	private void showLocationMonitorConfig(){
		llLocationMonitorConfig.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_config_location_monitor_divider).setVisibility(View.VISIBLE);
	}
	
	private void showExportAttendance(){
		llExportAttendance.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_export_attendance_divider).setVisibility(View.VISIBLE);
	}
	
	 
    /**
     * Handles the side letter bar: the up-arrow entry jumps to the first friend, any other entry
     * is looked up by its first character in the adapter, and a result of -1, meaning no friend
     * under that letter, leaves the list where it is.
     */
    private class MyOnTouchingLetterChangedListener implements OnTouchingLetterChangedListener{
		@Override
		public void onTouchingLetterChanged(String s) {
			if(s.equals("↑")){
				lv_friends.setSelection(0);
			}else{
				int position = friendsAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					lv_friends.setSelection(position);
				}
			}
		}   	
    }
    
    /**
     * Returns the character code of the sort key at position, used as a section number by the
     * scroll listener. A position equal to the size is stepped back to the last item because the
     * listener asks for firstVisibleItem + 1; a negative one becomes 0; an empty list gives -1.
     * Example: with five friends whose last sort key is "Z", position 5 becomes 4 and the result
     * is 90.
     */
    public int getSectionForPosition(int position){
    	if(position == friendsInfos.size()){
    		position -- ;
    	}else if(friendsInfos.size() == 0){
    		return -1;
    	}else if(position < 0){
    		position = 0;
    	}else if(position >= friendsInfos.size() ||position < 0){
    		return -1;
    	}
        String sortStr = "";
        int section = -1;
        if (position >= 0 && position < friendsInfos.size()) {
            sortStr = friendsInfos.get(position).getSortKeyChar();
            section = sortStr.charAt(0);
        }
        return section;
    }
    
    /**
     * Linear search for the first friend whose sort key, upper-cased, begins with the given
     * character code; -1 when none does. Example: keys A, A, B searched with section 'B' return 2.
     */
    @SuppressLint("DefaultLocale")
	public int getPositionForSection(int section){
    	int len = friendsInfos.size();
    	int position = -1;
        for (int i = 0; i < len; i++) {
            String sortStr = friendsInfos.get(i).getSortKeyChar();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
            	position = i;
            	break;
            }
        }
        return position;
    }
    
    /**
     * 刷新好友列表
     */
    private void refreshFriends(){
    	// The dialog opens only while the activity is alive and no refresh dialog exists yet;
    	// refreshDailog stays non-null until the finally block dismisses it, so a second refresh
    	// started meanwhile opens no second dialog, and the worker thread starts either way.
    	if((!isShowLoginDialog) && !isActivityOnDestroyed && refreshDailog == null){
    		refreshDailog = new LoadingDialog(this, getResources().getString(R.string.main_activity_loading));
    		refreshDailog.setCanceledOnTouchOutside(false);
	    	refreshDailog.show();
    	}
		// Reconciles the roster with the enterprise member list fetched with the saved KEY_ENTID
		// and password. A roster entry is kept when its user ID contains a member's userId as a
		// substring, and then takes that member's nickname; entries matching no member are removed
		// together with their stored session. Example: member "1001" keeps "1001@host" and renames
		// it, while "2002@host" with no member is dropped.
		new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				try {
					String username = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
					String pwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
					List<EnterpriseStaff> ents = EnterpriseController.getInstance().getEntMemberList(username, pwd);
					FriendController controller = IMManager.getImManager().getFriendController();
					if(controller != null){
						final List<FriendInfo> temp = controller.getFriends();
						// A null or empty member list skips the whole reconciliation, so the
						// displayed lists stay as they were.
						if(ents != null &&  ents.size() !=0){
							List<FriendInfo> delList = new ArrayList<FriendInfo>();
							for(FriendInfo fi : temp){
								boolean flag = false;
								for(EnterpriseStaff es : ents){
									if(fi.getUser().contains(es.getUserId())){
										if(!fi.getName().equals(es.getNickName())){
											fi.setName(es.getNickName());
										}
										flag = true;
										break;
									}
								}
								
								if(!flag){
									delList.add(fi);
								}
							}
							
							// Each removed friend also has its stored session deleted and a
							// SESSION_REFRESH sent, one message per friend.
							for(FriendInfo fi : delList){
								for(FriendInfo f : temp){
									if(fi.getUser().equals(f.getUser())){
										Session session = CoreDBProvider.getInstance().querySessionByuserId(f.getUser());
										CoreDBProvider.getInstance().delSession(session);
										HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
										// The removal inside the for-each is followed at once by
										// break, so the iterator is never advanced after the
										// change and cannot throw ConcurrentModificationException.
										temp.remove(f);
										break;
									}
								}
							}
							
							// Both lists are replaced on the UI thread because friendsAdapter
							// reads friendsInfos; only the displayed list is sorted, and a new
							// scroll listener is attached.
							MainActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									friendsInfos.clear();
									friendsInfosForSearch.clear();
									friendsInfos.addAll(temp);
									friendsInfosForSearch.addAll(temp);
				      				Collections.sort(friendsInfos, pinyinComparator);
				      				friendsAdapter.setData(friendsInfos);
				      				friendsAdapter.notifyDataSetChanged();
				      				lv_friends.setOnScrollListener(new MyOnScrollListener());
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posted after the lists are replaced, so it closes the dialog on every path.
					MainActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(refreshDailog != null && refreshDailog.isShowing()){
								refreshDailog.dismiss();
								refreshDailog = null;
							}
						}
					});
				}
			}
		}).start();

    } 
    
    /**
     * 刷新session列表
     */
	public synchronized void notifySessionUI(List<Session> temp) {
		// Merges rather than replaces: each incoming session overwrites the fields of any stored
		// session whose getId() is == to its own, otherwise it is appended, and stored sessions
		// missing from temp stay. A null temp skips both the merge and the visibility change, but
		// the unread badge is still recomputed.
		if (temp != null) {
			if (temp.size() != 0) {
				for (int i = 0; i < temp.size(); i++) {
					boolean isExist = false;
					Session s = temp.get(i);
					for (int j = 0; j < sessions.size(); j++) {
						Session sj = sessions.get(j);
						if (sj.getId() == s.getId()) {
							sj.setId(s.getId());
							sj.setLastMsgContent(s.getLastMsgContent());
							sj.setName(s.getName());
							sj.setTime(s.getTime());
							sj.setUnReadCount(s.getUnReadCount());
							sj.setUser_id(s.getUser_id());
							isExist = true;
						}
					}
					if(!isExist){
						sessions.add(s);
					}
				}
			}
			if(sessions.size() == 0){
				lv_sessions.setVisibility(View.GONE);
				tvNoSession.setVisibility(View.VISIBLE);
			}else {
				lv_sessions.setVisibility(View.VISIBLE);
				tvNoSession.setVisibility(View.GONE);
				sessionAdapter.notifyDataSetChanged();
				FenvatiaLog.e("刷新列表-->"+System.currentTimeMillis());
			}
		}
		// Badge rule: 1 to 99 sets both badges to the number; 100 or more sets only tvUnreadCount
		// to ".." and leaves unread_count as it was; 0 hides both. Example: sessions with 40, 50
		// and 20 unread give 110, so tvUnreadCount shows "..".
		int total = 0;
		for (Session s : sessions) {
			total += s.getUnReadCount();
		}
		FenvatiaLog.e("未读消息总个数--->"+total+"个");
		total_unread_count = total;
		if (total > 0 && total < 100) {
			unread_count.setVisibility(View.VISIBLE);
			unread_count.setText(total + "");
			tvUnreadCount.setText(total + "");
			tvUnreadCount.setVisibility(View.VISIBLE);
		} else if (total >= 100) {
			tvUnreadCount.setText("..");
			tvUnreadCount.setVisibility(View.VISIBLE);
		}
		else {
			unread_count.setVisibility(View.INVISIBLE);
			tvUnreadCount.setVisibility(View.GONE);
		}
	}
	/**
	 * 消息未读总个数
	 */
	private int total_unread_count;
	/**
	 * Queries all sessions on the shared session pool and merges them through notifySessionUI on
	 * the UI thread; the pool is created here or by sessionHandler, whichever runs first, and kept
	 * in a static field.
	 */
	private void loadSessions() {
		if (mSessionThreadPoolExecutor == null) {
			mSessionThreadPoolExecutor = new ThreadPoolExecutor(3, 5, 30,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
					new DiscardOldestPolicy());
		}
		mSessionThreadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				long start = System.currentTimeMillis();
				final List<Session> temp = CoreDBProvider.getInstance()
						.querySessions();
				long end = System.currentTimeMillis();
				FenvatiaLog.d("查找数据-->" + (end - start)
						+ "ms");
				MainActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						notifySessionUI(temp);
					}
				});
			}
		});
	}
	
	/**
	 * The popup hangs below the set button, 6 dp lower.
	 */
	public void showAccountMenu(Activity context) {  //上传头像
		menuWindow = new SelectPicPopupWindow(this, null);  //自定义的头像上传弹出框
		menuWindow.showAsDropDown(findViewById(R.id.set), 0, DensityUtil.dip2px(this, 6));
	}
	
	public void showAddMenu(Activity context) {  //添加好友、群组
		menuWindow2 = new SelectAddPopupWindow(this, null, this);  //自定义的添加好友、群组弹出框
		menuWindow2.showAsDropDown(findViewById(R.id.add), 0, DensityUtil.dip2px(this, 6));
	}
	
	/**
	 * Posts one status-bar notification for an incoming message. The notification id is derived
	 * from the chat so that messages from one chat replace each other's entry, the click intent
	 * carries the extras onNewIntent reads to open the chat, and a custom RemoteViews layout shows
	 * title, text and, for one-to-one chats, the cached avatar. It also restarts the three-second
	 * countdown that decides isNoticeSound.
	 */
	public static void showNotice(Context context, Class<?> cl ,String title,String content,int id,ImMsg msg) {
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
	    int icon = R.drawable.ic_launcher_36;
	    String tickerText = context.getResources().getString(R.string.main_activity_msg_notify);
	    long when = System.currentTimeMillis();
	    if(!StringUtil.isEmpty(msg.getBody())){
	    	content = msg.getBody();
	    }
	    tickerText = title + ":" + content;
	    Notification notification = new Notification(icon, tickerText, when);
	    // cl is the screen the notification opens; these are the extras onNewIntent reads to start
	    // ChatActivity.
	    Intent notificationIntent = new Intent(context, cl);
	    
	    if(msg != null){
    		notificationIntent.putExtra("tag", "msg");
    		if(msg.getGroupid() != null){
    			notificationIntent.putExtra("isGroup", true);
    			notificationIntent.putExtra("groupid", msg.getGroupid());
    			notificationIntent.putExtra("groupname", msg.getUserName());
    			// Group ids use only their last nine characters once dashes are removed, since any
    			// nine decimal digits fit in an int. Example: "1234-5678-9012" becomes
    			// "123456789012" and then id 456789012.
    			String gid = msg.getGroupid().replace("-", "");
    			if(gid != null && gid.length() > 0){
        			if(gid.length() >= 9){
            			id = Integer.valueOf(gid.substring(gid.length() - 9, gid.length()));
            		}else {
            			id = Integer.valueOf(gid);
            		}
        		}
    		}else {
    			notificationIntent.putExtra("user", msg.getUser());
    			notificationIntent.putExtra("name", msg.getUserName());
    			// The id is taken from the part of the user before the first '#' or '@'. The same
    			// 9-character rule applies: "0123456789#x" gives 123456789.
    			String[] s = msg.getUser().split("[#@]");
    	    	if(s != null && s.length > 0){
    	    		if(s[0].length() >= 9){
    	    			id = Integer.valueOf(s[0].substring(s[0].length() - 9, s[0].length()));
    	    		}else {
    					id = Integer.valueOf(s[0]);
    				}
    			}
    		}
    	}
	    
	    
	    // A random request code below 10000 usually gives each notification its own PendingIntent;
	    // when two codes collide, FLAG_UPDATE_CURRENT makes the older one carry the newer extras.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(10000), notificationIntent,
    		PendingIntent.FLAG_UPDATE_CURRENT);
	    RemoteViews contentView=new RemoteViews(IMApplication.context.getPackageName(), R.layout.w_notification_contentview);
	    contentView.setTextViewText(R.id.tx2, title);
	    contentView.setTextViewText(R.id.tx3, !StringUtil.isEmpty(msg.getBody()) ? msg.getBody() : content);
	    notification.contentView = contentView;
	    notification.contentIntent = contentIntent;
	    // Only one-to-one chats whose user contains '@' get the avatar cached by
	    // loadWebAvatarAsync; groups and uncached users get the launcher icon.
	    if(msg.getUser().contains("@")  && StringUtil.isEmpty(msg.getGroupid())){
			String user = msg.getUser();
			if(ImageCache.getBitmap(user) != null){
				contentView.setImageViewBitmap(R.id.icon, ImageCache.getBitmap(user));
			}else {
				contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
			}
		}else {
			contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
		}
	    
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    
	    // A finished countdown leaves its thread reference behind, so a new cycle drops it and the
	    // code below creates a fresh countdown thread.
	    if(isNoticeSound){// 不在响铃周期时，开始新的周期
	    	isNoticeSound = false;
	        if(timeCountThread != null){
	        	timeCountThread =  null;
	        }
	    }
	    
	    // Every notice resets the counter to 3, so a countdown already running is extended.
	    // Example: notices at 0 s and 2 s keep isNoticeSound false until about 5 s, when the
	    // thread counts down to zero and sets it back to true.
	    timeCount = 3;
	    if(timeCountThread == null){
	    	timeCountThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					while (true) {
						if(timeCount > 0){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							timeCount -- ;
						}else {
							break;
						}
					}
					isNoticeSound = true;
				}
			});
	    	timeCountThread.start();
	    }
	   
	    // Android replaces an existing notification with the same id, so a chat keeps a single
	    // entry that shows its latest message.
	    mNotificationManager.notify(id, notification);
	  }
	
	/**
	 * Plays the bundled ring at most once per three seconds: isPlayingSound blocks further calls
	 * until the helper thread has slept 3 s and cleared it. Example: calls at 0 s and 1 s play
	 * once; a call at 3.5 s plays again.
	 */
	public static void playSound(Context context) {
		if(!isPlayingSound){
			isPlayingSound = true;
			String uri = "android.resource://" + context.getPackageName() + "/" + R.raw.ring_notification;
			Uri no = Uri.parse(uri);
			Ringtone r = RingtoneManager.getRingtone( context.getApplicationContext(), no);
			FenvatiaLog.e("响铃-->"+System.currentTimeMillis());
			r.play();
			if(!isPlayingThreadRun){
				
				new Thread( new Runnable() {
					
					@Override
					public void run() {
						isPlayingThreadRun = true;
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							isPlayingSound = false;
							isPlayingThreadRun = false;
							e.printStackTrace();
						}
						isPlayingSound = false;
						isPlayingThreadRun = false;
						
					}
				}).start();
			}
		}
	}
	
	/**
	 * 拍照结果
	 */
	private String imageName;
	/**
	 * Only RESULT_OK results are handled. Code 2 sends the picture already at myLogoUri to the
	 * crop screen; codes 1 and 3 read the file at myLogoUri, show it as the profile picture and
	 * pass it to the personal controller; REQUEST_CODE_IMAGE_CAPTURE opens the recognition screen.
	 * Other request codes, including 1001 from settings, fall through unhandled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 2 :
				doCropPhoto(decodeUriAsBitmap(myLogoUri));
				break;
			case 1 :		
			case 3 : 
				if(myLogoUri != null){
					Bitmap bitmap = decodeUriAsBitmap(myLogoUri);
					ImageView iv = (ImageView)findViewById(R.id.iv_main_me_logo);
					iv.setImageBitmap(bitmap);
					IMManager.getImManager().getPersonalController().setAvatar(bitmap);
				}
				break;
			case REQUEST_CODE_IMAGE_CAPTURE:  // 相机拍摄回调
				if (resultCode == Activity.RESULT_OK) {
					// The recognition screen gets the single file name chosen in
					// onSelectCameraClick, marked as coming from the camera, with group id 1.
					Intent aRecognize = new Intent(this,DRecognize.class);
					Log.d("imageName", "imageName========>" + imageName);
					ArrayList<String> imagesName = new ArrayList<String>();
					imagesName.add(imageName);
					aRecognize.putStringArrayListExtra("imagesName", imagesName);
					aRecognize.putExtra("fromCamera", true);
					aRecognize.putExtra("ScreenChangetype", 0);
			        aRecognize.putExtra("imageImport", true);
			        aRecognize.putExtra("groupId", 1L);
			        startActivity(aRecognize);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns null when the URI cannot be opened and, through BitmapFactory, when the content is
	 * not a decodable image; the stream is closed in every case.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
	
	/**
	 * A fixed file on shared storage: the crop intent reads from it and writes back to it, so each
	 * new avatar overwrites the previous temporary file.
	 */
	@SuppressLint("SdCardPath")
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
    /**
     * Asks the system crop activity for a square 300 x 300 JPEG written back to myLogoUri instead
     * of returned in the intent; the result arrives as request code 3, which onActivityResult
     * handles like 1.
     */
    private void doCropPhoto(Bitmap data) {  
    	Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(myLogoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);      
        intent.putExtra("aspectY", 1);      
        intent.putExtra("outputX", 300);    
        intent.putExtra("outputY", 300);      
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, myLogoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false); 
        startActivityForResult(intent, 3);
    }  

    /**
     * Click handler for most views on the page; views not named in the switch must carry their
     * page index as an Integer tag.
     */
    @Override
    public void onClick(View v) {
    	int pos = 0;
		switch (v.getId()) {
		case R.id.ll_main_me_logo_shit:
		{
			Intent detailIntent = new Intent(this, MyCardMainActivity.class);
			startActivity(detailIntent);
			break;
		}
		case R.id.choose_friends:
			Intent intent = new Intent();
			intent.setClass(this, ChooseFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.add_friend:

	    	// Adds a friend by the text in user_name: a name that is already a friend only gets a
	    	// toast; otherwise a verification request of type ask is sent to that ID.
	    	String name = username.getText().toString();
	    	if(name != null && !name.equals("")){
	    		// A bare name gets "@" plus the XMPP domain appended. For example, "alice" becomes
	    		// "alice@" followed by the domain.
	    		if(!name.contains("@")){
	    			name += "@" + IMManager.domain;
	    		}
	    		if(IMManager.getImManager().getFriendController().checkIsFriend(name)){
	    			Toast.makeText(this, getResources().getString(R.string.main_activity_is_friend), Toast.LENGTH_SHORT).show();
	    		}else{
	    			VerifyExtension  verify = new VerifyExtension();
	    			verify.setId(name);
	    			verify.setNickname(name);
	    			verify.setType(VerifyExtension.VERIFY_TYPE_ASK);
	    			ImMsg imMsg = new ImMsg(null, name, "", verify, System.currentTimeMillis(), true, 0);
	    			
	    			try {
	    				IMManager.getImManager().getChatController().sendMessage(imMsg);
	    			} catch (IMException e1) {
	    				e1.printStackTrace();
	    			}
	    			Toast.makeText(this, getResources().getString(R.string.main_activity_verify_sended), Toast.LENGTH_SHORT).show();
	    		}
	    	}else{
	    		Toast.makeText(this, getResources().getString(R.string.main_activity_username_null), Toast.LENGTH_SHORT).show();
	    	}
			
			break;
		case R.id.ll_offline_msg:
			
			break;
		// Tab switches run the same three steps: update the title colors through setCurPoint,
		// scroll the pages and highlight the bottom button. OnViewChange repeats the first and
		// last step when the scroll settles.
		case R.id.ll_main_chat://切换至聊天界面
			pos = 0;
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
			setBottomFoucusButton(pos);
			break;
		case R.id.ll_main_contact://切换至通讯录界面
			pos = 1;
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
			setBottomFoucusButton(pos);
			break;
		case R.id.ll_main_discovery://切换至考勤和办公界面
			pos = 2;
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
			setBottomFoucusButton(pos);
			break;
		case R.id.ll_main_me://切换至我的设置界面
			// The profile tab reloads the user's own avatar each time it is opened.
			avatarHandler.obtainMessage(AVATAR_REFRESH).sendToTarget();
			pos = 3;
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
			setBottomFoucusButton(pos);
			break;
		// Works only when a card is stored: it dims the page and shows the card in a centered
		// popup, whose share action renders the card as a 160 dp QR image, saves it and hands the
		// file to ACTION_SEND.
		case R.id.iv_mycard_2dcode:
			if (CoreDBProvider.getInstance().hasMyCard()) {
				halfTransView.setVisibility(View.VISIBLE);
				Consumer myCard = CoreDBProvider.getInstance().queryMyCard();
				String s1 = StringUtil.isEmpty(IMApplication.mySelf.getNickName())?SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME) 
									: IMApplication.mySelf.getNickName();
				myCardPopupWindow = new MyCardPopupWindow(this, myCard, s1,
						new MyCardPopupWindow.MyCardSelectListener() {

							@Override
							public void shareMyCard() {
								if (CoreDBProvider.getInstance().hasMyCard()) {
									String qrContent = QrCodeUtil
											.getQRContent(CoreDBProvider
													.getInstance()
													.queryMyCard());
									int width = DensityUtil.dip2px(
											MainActivity.this, 160);
									int height = DensityUtil.dip2px(
											MainActivity.this, 160);
									Bitmap qrBitmap = EncodingHandler
											.createQRImage(qrContent, width,
													height);
									// Written to the same file name each time, overwriting the
									// previous share.
									QrCodeUtil.transBitmapToImg(qrBitmap,
											MyCardMainActivity.MYCARD_PATH,
											"qrcard.jpg");
									File file = new File(
											MyCardMainActivity.MYCARD_PATH,
											"qrcard.jpg");
									Uri data = Uri.parse("mailto:");
									Uri uri = Uri.fromFile(file);
									final Intent send = new Intent(
											Intent.ACTION_SEND);
									send.setData(data);
									send.putExtra(Intent.EXTRA_TEXT,
											"");
									send.putExtra(Intent.EXTRA_STREAM, uri);
									send.setType("application/octet-stream");
									startActivity(send);
									if (myCardPopupWindow.isShowing()) {
										myCardPopupWindow.dismiss();
									}
									// Recycled only after startActivity, since the receiving app
									// reads the saved file and not this bitmap.
									if (qrBitmap != null) {
										qrBitmap.recycle();
									}
								} else {
									Toast.makeText(MainActivity.this,
											MainActivity.this
													.getString(R.string.mycard_common_toast),
											Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void cancel() {
								if (myCardPopupWindow.isShowing()) {
									myCardPopupWindow.dismiss();
								}
							}
						});
				myCardPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						halfTransView.setVisibility(View.GONE);

					}
				});
				myCardPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			} else {
				Toast.makeText(this, "亲，您还没有设置我的名片哦！", Toast.LENGTH_LONG).show();
			}
			break;
		// The detail screen always opens; when mySelf has no binding, the bind prompt is also
		// shown over it.
		case R.id.ll_main_aipim: //点击考勤或办公的“亦笔”按钮
			String aipimId = IMApplication.mySelf.getAipimId();
			// 代表当前页面是主界面
			Intent intent2 = new Intent(this, PersonDetailActivity1.class);
			intent2.putExtra("isFromMainActivity", true);
			startActivity(intent2	);
			if(aipimId == null || aipimId.equals("")){
				TipsDialog dialog = new TipsDialog(this, getResources().getString(R.string.bind_aipim_dialog_title), 
						getResources().getString(R.string.bind_aipim_dialog_message), new TipsDialogListener() {
					
					@Override
					public void onConfirm() {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, BindAipimActivity.class);
						startActivity(intent);
					}
					
					@Override
					public void onCancel() {
						
					}
				});
				dialog.show();
			}
			break;
		// Export, approval, meeting, attendance and schedule all need a binding in mySelf: with
		// none they show the same bind prompt, whose confirm opens BindAipimActivity.
		case R.id.ll_export_attendance://导出考勤
				if(StringUtil.isEmpty(IMApplication.mySelf.getAipimId())){
					TipsDialog dialog = new TipsDialog(this, getResources().getString(R.string.bind_aipim_dialog_title), 
								getResources().getString(R.string.bind_aipim_dialog_message), new TipsDialogListener() {
							
							@Override
							public void onConfirm() {
								Intent intent = new Intent();
								intent.setClass(MainActivity.this, BindAipimActivity.class);
								startActivity(intent);
							}
							
							@Override
							public void onCancel() {
								
							}
						});
						dialog.show();
				}else{
					Intent exportIntent = new Intent(this, ExportAttendanceActivity.class);
					startActivity(exportIntent);
				}
			
			break;
		case R.id.ll_location_monitor_config://监控配置
			Intent intent3 = new Intent(this, TrailMonitorMemberListActivity.class);
			startActivity(intent3);
			break;
		case R.id.ll_config_attendance://打卡配置
			Intent attendConfigIntent = new Intent(this, AttendanceConfigActivity.class);
			startActivity(attendConfigIntent);
			break;
		case R.id.ll_main_setting:
			Intent settingIntent = new Intent(this,SettingActivity.class);
			startActivityForResult(settingIntent,1001);
			break;
		case R.id.ll_btn_approval:
			if(StringUtil.isEmpty(IMApplication.mySelf.getAipimId())){
				TipsDialog dialog = new TipsDialog(this, getResources().getString(R.string.bind_aipim_dialog_title), 
							getResources().getString(R.string.bind_aipim_dialog_message), new TipsDialogListener() {
						
						@Override
						public void onConfirm() {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, BindAipimActivity.class);
							startActivity(intent);
						}
						
						@Override
						public void onCancel() {
							
						}
					});
					dialog.show();
			}else {
				Intent approvalIntent = new Intent(this,ApprovalMainActivity.class);
				startActivity(approvalIntent);
			}
			break;
		// Both buttons share the binding check; the view id then chooses ScheduleCreateActivity
		// with operType 1 or AttendanceActivity.
		case R.id.ll_btn_meeting:
		case R.id.ll_btn_check_on_work_attendance:
			if(StringUtil.isEmpty(IMApplication.mySelf.getAipimId())){
				TipsDialog dialog = new TipsDialog(this, getResources().getString(R.string.bind_aipim_dialog_title), 
							getResources().getString(R.string.bind_aipim_dialog_message), new TipsDialogListener() {
						
						@Override
						public void onConfirm() {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, BindAipimActivity.class);
							startActivity(intent);
						}
						
						@Override
						public void onCancel() {
							
						}
					});
					dialog.show();
			}else {
				if(v.getId() == R.id.ll_btn_meeting){
					Intent intent1 = new Intent();
					intent1.putExtra("operType", 1);
					intent1.setClass(MainActivity.this, ScheduleCreateActivity.class);
					startActivity(intent1);
				}else if(v.getId() == R.id.ll_btn_check_on_work_attendance){
					Intent intent1 = new Intent();
					intent1.setClass(MainActivity.this, AttendanceActivity.class);
					startActivity(intent1);
				}else {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.developping), Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		case R.id.ll_btn_schedule:
			if(StringUtil.isEmpty(IMApplication.mySelf.getAipimId())){
			TipsDialog dialog = new TipsDialog(this, getResources().getString(R.string.bind_aipim_dialog_title), 
						getResources().getString(R.string.bind_aipim_dialog_message), new TipsDialogListener() {
					
					@Override
					public void onConfirm() {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, BindAipimActivity.class);
						startActivity(intent);
					}
					
					@Override
					public void onCancel() {
						
					}
				});
				dialog.show();
			}else {
				Intent scheduleIntent = new Intent(this,ScheduleActivity.class);
				startActivity(scheduleIntent);
			}
			break;
		case 	R.id.ll_btn_docs_matter:
			Intent in = new Intent();
			in.setClass(this, MyDocMainActivity.class);
			startActivity(in);
			break;
		// Any other view must have an Integer page index as its tag; the bottom button highlight
		// is not updated on this path.
		default:
			pos = (Integer)v.getTag();
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
			break;
		}
	}
    
    /**
     * Resets all four tabs to gray and their normal icons, then highlights the one at positon; an
     * index outside 0 to 3 leaves all four gray. Case 3 falls through to default, which only
     * breaks.
     */
    private void setBottomFoucusButton(int positon){
    	((TextView)findViewById(R.id.tv_main_chat)).setTextColor(getResources().getColor(R.color.gray));
    	((TextView)findViewById(R.id.tv_main_contact)).setTextColor(getResources().getColor(R.color.gray));
    	((TextView)findViewById(R.id.tv_main_discovery)).setTextColor(getResources().getColor(R.color.gray));
    	((TextView)findViewById(R.id.tv_main_me)).setTextColor(getResources().getColor(R.color.gray));
    	
    	findViewById(R.id.iv_main_chat).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_chat));
    	findViewById(R.id.iv_main_contacts).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_contacts));
    	findViewById(R.id.iv_main_work).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_work));
    	findViewById(R.id.iv_main_me).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_me));
    	
    	switch (positon) {
		case 0:
			((TextView)findViewById(R.id.tv_main_chat)).setTextColor(getResources().getColor(R.color.main_bottom_green));
			findViewById(R.id.iv_main_chat).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_chat_press));
			break;
		case 1:
			((TextView)findViewById(R.id.tv_main_contact)).setTextColor(getResources().getColor(R.color.main_bottom_green));
			findViewById(R.id.iv_main_contacts).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_contacts_press));
			break;
		case 2:
			((TextView)findViewById(R.id.tv_main_discovery)).setTextColor(getResources().getColor(R.color.main_bottom_green));
			findViewById(R.id.iv_main_work).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_work_press));
			break;
		case 3:
			((TextView)findViewById(R.id.tv_main_me)).setTextColor(getResources().getColor(R.color.main_bottom_green));
			findViewById(R.id.iv_main_me).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_me_press));
		default:
			break;
		}
    }

	/**
	 * Tears down what onCreate and startOffLineCheck set up: handler registration, the network
	 * listener, the service-check timer, the receiver and any open dialogs. isActivityOnDestroyed
	 * is set last, so a refresh started afterwards opens no dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerUnit.clear();
		NetWorkReceiver.mListeners.remove(this);
		timer.cancel();
		
		unregisteConnectionBroadCast();
		
		if(refreshDailog != null && refreshDailog.isShowing()){
			refreshDailog.dismiss();
			refreshDailog = null;
		}
		
		if(loginDialog != null && loginDialog.isShowing()){
			loginDialog.dismiss();
			loginDialog = null;
		}
		FenvatiaLog.d(TAG, "====>destroy");
		isActivityOnDestroyed = true;
	}
	
	/**
	 * Returns the first friend whose user contains userId as a substring, or null. Example: "1001"
	 * matches "1001@host", and also "91001@host" if that one comes first in the list.
	 */
	public static FriendInfo getFriendInfoById(String userId) {
		for (int i = 0; i < friendsInfos.size(); i++) {
			FriendInfo fi = friendsInfos.get(i);
			if (fi != null && fi.getUser() != null && fi.getUser().contains(userId)) {
				return fi;
			}
		}
		return null;
	}
	
	public static String getGroupNameByGroupId(String groupId) {
		return CoreDBProvider.getInstance().queryGroupChatNameByGroupId(groupId);
	}
	
	public static GroupChat getGroupChatByGroupId(String groupId) {
		return CoreDBProvider.getInstance().queryChatRoomByGroupId(groupId);
	}
	
	
	/**
	 * Builds the add-member dialog. A valid mobile number starts a worker that submits one member
	 * record with the saved KEY_USERNAME and password; on the UI thread the result counts are
	 * shown, FRIEND_REFRESH is sent to reconcile the roster, and one second later syncFriendList
	 * stores any new friends. A null result shows a failure toast and skips both.
	 */
	private AddMemberDiloag showAddMemberDialog(){
		AddMemberDiloag dialog = new AddMemberDiloag(this, new AddMemberDialogListener() {
			
			@Override
			public void onConfirm(final String name, final String phone) {
				if(!StringUtil.isMobile(phone.toString())){
					Toast.makeText(MainActivity.this, getResources().getString(R.string.main_activity_phone_format_wrong), Toast.LENGTH_SHORT).show();
				} else {
					final LoadingDialog pd = new LoadingDialog(MainActivity.this,getResources().getString(R.string.main_avtivity_adding));
					pd.show();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							String entId = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME);
							String pwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
							List<EnterpriseStaff> list = new ArrayList<EnterpriseStaff>();
							EnterpriseStaff es = new EnterpriseStaff();
							es.setUserId(phone);
							es.setNickName(name);
							list.add(es);
							final EnterpriseResult er = IMManager.getImManager().getEnterpriseController().enterpriseAddList(entId, pwd, list);
							MainActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// syncFriendList runs on the UI thread after this one-second
									// delay.
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if(er != null){
												syncFriendList();
											}
										}
									}, 1000);
									if(pd != null && pd.isShowing()) pd.dismiss();
					    			if(er != null){
					    				StringBuffer sb = new StringBuffer();
					    				sb.append(getResources().getString(R.string.choose_contact_activity_success_count)).append(er.getSuccesscount()).append("\n").append("\n");
					    				sb.append(getResources().getString(R.string.choose_contact_activity_same_count)).append(er.getSamecount()).append("\n");
					    				sb.append(getResources().getString(R.string.choose_contact_activity_same_account)).append(er.getSameids()).append("\n").append("\n"); 
					    				sb.append(getResources().getString(R.string.choose_contact_activity_error_count)).append(er.getErrorcount()).append("\n");
					    				sb.append(getResources().getString(R.string.choose_contact_activity_error_account)).append(er.getErrorids()).append("\n");
					    				sb.append(getString(R.string.init_psw_last_six)).append("\n");
					    				TipsDialog dialog = new TipsDialog(MainActivity.this, getString(R.string.add_result), sb.toString(), false, new TipsDialogListener() {
											
											@Override
											public void onConfirm() {
												
											}
											
											@Override
											public void onCancel() {
												
											}
										});
					    				dialog.show();
					    				HandlerUnit.getAddFriendHanlder().obtainMessage(FRIEND_REFRESH).sendToTarget();
					    			}else{
					    				Toast.makeText(MainActivity.this.getApplicationContext(), R.string.add_member_failed, Toast.LENGTH_SHORT).show();
					    			}
								}
							});
						}
					}).start();
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		return dialog;
	}
	
	/**
	 * Replaces friendsInfos with the controller's roster in its unsorted order, then stores in the
	 * local friend table, under the saved KEY_ENT_ACCOUNT, every roster entry whose user is not
	 * stored yet. Example: remote a, b, c with local a adds b and c.
	 */
	private void syncFriendList(){
		FriendController c = IMManager.getImManager().getFriendController();
		if(c != null){
			List<FriendInfo> friendsRemote = c.getFriends();
			friendsInfos.clear();
			friendsInfos.addAll(friendsRemote);
			List<FriendInfo> friendsLocal = CoreDBProvider.getInstance().queryFriendInfos(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT));
			List<FriendInfo> temp = new ArrayList<FriendInfo>();
			for(int i = 0; i < friendsRemote.size(); i++){
				boolean isExistLocal = false;
				for(int j = 0; j < friendsLocal.size(); j++){
					if(friendsLocal.get(j).getUser().equals(friendsRemote.get(i).getUser())){
						isExistLocal = true;
						break;
					}
				}
				if(!isExistLocal){
					temp.add(friendsRemote.get(i));
				}
			}
			CoreDBProvider.getInstance().addFriendInfo(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT), temp);
		}
	}
	
	/**
	 * Builds each managed dialog the first time showDialog is called with its id; Activity keeps
	 * and reuses it, and onPrepareDialog clears its inputs before every show.
	 */
	@SuppressLint("InflateParams") 
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ADD_FRIEND: {
			AlertDialog.Builder addfriend = new AlertDialog.Builder(this);
	    	addfriend.setTitle(getResources().getString(R.string.main_activity_add_friend));
	    	final EditText ed = new EditText(this);
	    	addfriend.setView(ed);
	    	addfriend.setPositiveButton(getResources().getString(R.string.main_activity_send), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = ed.getText().toString();
			    	if(name != null && !name.equals("")){
			    		// A bare name takes everything from '@' on in the user's own JID. Example:
			    		// "bob" with JID "me@host" becomes "bob@host"; if the JID has no '@', the
			    		// name stays bare.
			    		if(!name.contains("@")){
			    			String jid = IMManager.getImManager().getPersonalController().getJID();
			    			if(jid.contains("@"))
			    				name += jid.substring(jid.indexOf("@"));
			    		}
			    		if(IMManager.getImManager().getFriendController().checkIsFriend(name)){
			    			Toast.makeText(MainActivity.this, getResources().getString(R.string.main_activity_is_friend), Toast.LENGTH_SHORT).show();
			    		}else{
			    			VerifyExtension  verify = new VerifyExtension();
			    			verify.setId(name);
			    			verify.setNickname(name);
			    			verify.setType(VerifyExtension.VERIFY_TYPE_ASK);
			    			ImMsg imMsg = new ImMsg(null, name, "", verify, System.currentTimeMillis(), true, 0);
			    			
			    			try {
				    			// Unlike the user_name path in onClick, this request sets its
				    			// message type to the verify string.
				    			imMsg.setMsgType(getString(R.string.type_verify));
			    				IMManager.getImManager().getChatController().sendMessage(imMsg);
			    			} catch (IMException e1) {
			    				e1.printStackTrace();
			    			}
			    			Toast.makeText(MainActivity.this, getResources().getString(R.string.main_activity_verify_sended), Toast.LENGTH_SHORT).show();
			    		}
			    	}else{
			    		Toast.makeText(MainActivity.this, getResources().getString(R.string.main_activity_username_null), Toast.LENGTH_SHORT).show();
			    	}
					
				}
			});
	    	addfriend.setNegativeButton(getResources().getString(R.string.main_activity_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
	    	dialog = addfriend.create();
	    	break;
		}
		case DIALOG_BULK_ADD_FRIEND: {
			AlertDialog.Builder bulk_add = new AlertDialog.Builder(this);
			bulk_add.setTitle(getResources().getString(R.string.main_activity_bulk_adding));
	    	final View view = LayoutInflater.from(this).inflate(R.layout.w_bulk_add_friend, null);
	    	progress_count = (TextView)view.findViewById(R.id.progress_count);
	    	bulk_add.setView(view);
	    	dialog = bulk_add.create();
	    	break;
		}
		case DIALOG_BULK_ADD_FRIEND_SINGLE: {
			dialog = showAddMemberDialog();
	    	break;
		}
		case DIALOG_CHANGE_PWD: {
			AlertDialog.Builder changeDialog = new AlertDialog.Builder(this);
			changeDialog.setTitle(getResources().getString(R.string.dialog_titile_change_pwd));
	    	final View changePwd = LayoutInflater.from(this).inflate(R.layout.dialog_change_pwd, null);
	    	oldPwdEditText = (EditText)changePwd.findViewById(R.id.old_pwd);
	    	newPwdEditText1 = (EditText)changePwd.findViewById(R.id.new_pwd1);
	    	newPwdEditText2 = (EditText)changePwd.findViewById(R.id.new_pwd2);
	    	oldPwdEditText.addTextChangedListener(mOldPwdTextWatcher);
	    	newPwdEditText1.addTextChangedListener(mNewPwd1TextWatcher);
	    	newPwdEditText2.addTextChangedListener(mNewPwd2TextWatcher);
	    	changeDialog.setView(changePwd);
	    	changeDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Checks run in order: any blank field, an old password different from the
					// saved one, then the two new entries differing; the change is sent only when
					// all pass.
					if(StringUtil.isEmpty(oldPwdEditText.getText().toString().trim()) 
							|| StringUtil.isEmpty(newPwdEditText1.getText().toString().trim())
							|| StringUtil.isEmpty(newPwdEditText2.getText().toString().trim())){
						Toast.makeText(MainActivity.this, getResources().getString(R.string.dialog_pwd_null), Toast.LENGTH_SHORT).show();
					} else if(!oldPwdEditText.getText().toString().equals(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD))){
						Toast.makeText(MainActivity.this, getResources().getString(R.string.dialog_pwd_error), Toast.LENGTH_SHORT).show();
					} else if(!newPwdEditText1.getText().toString().equals(newPwdEditText2.getText().toString())){
						Toast.makeText(MainActivity.this, getResources().getString(R.string.dialog_new_pwd_error), Toast.LENGTH_SHORT).show();
					} else {
						try {
							// After a successful change the saved password is cleared and the user
							// is logged out on a worker thread: the core service stops, the
							// session ends, handlers are cleared and the logout flag is stored,
							// then LoginActivity opens and this activity finishes.
							if(IMManager.getImManager().changePassword(newPwdEditText1.getText().toString())){
								SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
								Toast.makeText(MainActivity.this, getResources().getString(R.string.dialog_change_pwd_success), Toast.LENGTH_SHORT).show();
							
								try {
									final LoadingDialog pd = new LoadingDialog(MainActivity.this,getResources().getString(R.string.main_activity_logining_out));
							    	pd.setCancelable(false);
							    	pd.show();
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											stopService();
											IMManager.getImManager().loginOut();
											HandlerUnit.clear();
											SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT,true);
											SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
											MainActivity.this.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													pd.dismiss();
													Intent intent = new Intent(MainActivity.this, LoginActivity.class);
													startActivity(intent);
													finish();
													finish();
												}
											});
										}
									}).start();
						    	} catch (Exception e) {
						    	}
								
							}else{
								Toast.makeText(MainActivity.this, getResources().getString(R.string.dialog_change_pwd_fail), Toast.LENGTH_SHORT).show();
							}
						} catch (IMException e) {
							e.printStackTrace();
							Toast.makeText(MainActivity.this, getResources().getString(R.string.dialog_change_pwd_fail), Toast.LENGTH_SHORT).show();
						}
						
					}
					
				}
			});
	    	dialog = changeDialog.create();
	    	break;
		}
		case DIALOG_BIND_AIPIM: {
			AlertDialog.Builder bindDialog = new AlertDialog.Builder(this);
			bindDialog.setTitle(getString(R.string.bind_aipim_dialog_title));
			bindDialog.setMessage(getString(R.string.bind_aipim_dialog_message));
			bindDialog.setCancelable(false);
			bindDialog.setPositiveButton(getString(R.string.bind_aipim_dialog_ok), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        		Intent intent = new Intent();
		    			intent.setClass(MainActivity.this, BindAipimActivity.class);
		    			startActivity(intent);
		        }
		    });
			bindDialog.setNegativeButton(getString(R.string.bind_aipim_dialog_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = bindDialog.create();
			break;
		}
		// Shown and dismissed by checkBindAipim while the server is asked about a binding.
		case DIALOG_BIND_AIPIM_CHECK: {
			dialog = new LoadingDialog(this, getString(R.string.bind_aipim_check));
			break;
		}
		case DIALOG_REMOVE_BIND_AIPIM: {
			AlertDialog.Builder bindDialog = new AlertDialog.Builder(this);
			bindDialog.setTitle(getString(R.string.remove_bind_aipim));
			bindDialog.setMessage(getString(R.string.remove_bind_aipim_message));
			bindDialog.setNegativeButton(getString(R.string.bind_aipim_dialog_cancel), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	MainActivity.this.dismissDialog(DIALOG_REMOVE_BIND_AIPIM);
		        }
		    });
			bindDialog.setPositiveButton(getString(R.string.bind_aipim_dialog_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removal runs on a worker thread; on success the account and password are
					// cleared from mySelf and the preferences and the label is emptied, otherwise
					// a failure toast appears.
					final LoadingDialog dialog1 = new LoadingDialog(MainActivity.this, getString(R.string.remove_bind_aipim_ing));
					dialog1.show();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							String entCC = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
							String pwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
							final boolean res = EnterpriseController.getInstance().removeBind(entCC, pwd);
							MainActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(dialog1 != null && dialog1.isShowing()) dialog1.dismiss();
									if(res){
										IMApplication.mySelf.setAipimId("");
										IMApplication.mySelf.setAipimPwd("");
										SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "");
										SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "");
										((TextView)findViewById(R.id.tv_aipim)).setText("");
									}else {
										Toast.makeText(MainActivity.this, getString(R.string.remove_bind_aipim_fail), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}).start();
				}
			});
			dialog = bindDialog.create();
			break;
		}
		default:
			break;
		}

	
		return dialog;
	}

	/**
	 * Runs before every show of a managed dialog. The bulk-add progress restarts at 0 of
	 * members.size(), and the inputs of the add-member and password dialogs are emptied; the
	 * password case falls through to default, which only breaks.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_BULK_ADD_FRIEND:
			count = 0;
			progress_count.setText(count + "/" + members.size());
			break;
		case DIALOG_BULK_ADD_FRIEND_SINGLE:
			if(usernameEditText != null){
				usernameEditText.setText("");
			}
			if(phoneEditText != null){
				phoneEditText.setText("");
			}
			break;
		case DIALOG_CHANGE_PWD:
			if(oldPwdEditText != null) oldPwdEditText.setText("");
			
			if(newPwdEditText1 != null) newPwdEditText1.setText("");
			
			if(newPwdEditText2 != null) newPwdEditText2.setText("");
		default:
			break;
		}
	}
	
	/**
	 * 密码输入框禁止输入中文
	 */
	TextWatcher mOldPwdTextWatcher = new TextWatcher() {
		private String strBefore;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			strBefore = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The text differs from strBefore only on a real edit: setText below calls
			// beforeTextChanged again, which stores the same text, so the nested afterTextChanged
			// stops at this check.
			if(!s.toString().equals(strBefore)){
				int editStart = oldPwdEditText.getSelectionStart();
				// offset is how many characters the edit added. When the text then contains a
				// non-ASCII character, the last offset characters are deleted and the caret moves
				// back by offset. Example: "ab" plus one Chinese character gives offset 1, the
				// text returns to "ab" and a caret at 3 moves to 2.
				int offset = s.toString().length() - strBefore.length();
				if(isCN(s.toString())){
					s.delete(s.toString().length() - offset, s.toString().length());
					int tempSelection = editStart - offset;
					oldPwdEditText.setText(s);
					oldPwdEditText.setSelection(tempSelection);
				}else {
					// Accepted text becomes the new baseline and the caret stays where the edit
					// left it.
					strBefore = s.toString();
					oldPwdEditText.setText(s);
					oldPwdEditText.setSelection(editStart);
				}
			}
		}
	};
	
	/**
	 * Same filter as mOldPwdTextWatcher, bound to newPwdEditText1; mNewPwd2TextWatcher below does
	 * the same for newPwdEditText2.
	 */
	TextWatcher mNewPwd1TextWatcher = new TextWatcher() {
		private String strBefore;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			strBefore = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(!s.toString().equals(strBefore)){
				int editStart = newPwdEditText1.getSelectionStart();
				int offset = s.toString().length() - strBefore.length();
				if(isCN(s.toString())){
					s.delete(s.toString().length() - offset, s.toString().length());
					int tempSelection = editStart - offset;
					newPwdEditText1.setText(s);
					newPwdEditText1.setSelection(tempSelection);
				}else {
					strBefore = s.toString();
					newPwdEditText1.setText(s);
					newPwdEditText1.setSelection(editStart);
				}
			}
		}
	};
	
	TextWatcher mNewPwd2TextWatcher = new TextWatcher() {
		private String strBefore;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			strBefore = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(!s.toString().equals(strBefore)){
				int editStart = newPwdEditText2.getSelectionStart();
				int offset = s.toString().length() - strBefore.length();
				if(isCN(s.toString())){
					s.delete(s.toString().length() - offset, s.toString().length());
					int tempSelection = editStart - offset;
					newPwdEditText2.setText(s);
					newPwdEditText2.setSelection(tempSelection);
				}else {
					strBefore = s.toString();
					newPwdEditText2.setText(s);
					newPwdEditText2.setSelection(editStart);
				}
			}
		}
	};
	
	/**
	 * Both service helpers build the intent with the application context; reConnectionAfterOffLine
	 * starts the service after a successful login and the password change stops it.
	 */
	private void startService(){
		Intent intent = new Intent(IMApplication.context, CoreService.class);
		startService(intent);
	}
	
	private void stopService(){
		Intent intent = new Intent(IMApplication.context, CoreService.class);
		stopService(intent);
	}

	private boolean isAdmin(){
		return  IMApplication.isManager();
	}
	
	/**
	 * Each return to the screen requeries sessions, reports the network state to the banner, shows
	 * or hides the admin-only entries, may start auto-reconnection, reloads the profile labels and
	 * removes this app's notifications.
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
		if(HandlerUnit.getSessionHandler() != null){
			HandlerUnit.getSessionHandler().obtainMessage(SESSION_REFRESH).sendToTarget();
		}
		 boolean isConected = NetWorkUtil.isNetworkConnectionActive(this);
		 // Online hides the banner; offline shows it with the no-network text, which the online
		 // code ignores.
		 Message msg = overTimeHandler.obtainMessage();
		 if(isConected){
			 msg.what = HANDLER_ONLINE_CODE;
		 } else {
			 msg.what = HANDLER_OFFLINE_CODE;
		 }
		 Bundle mBundle1 = new Bundle();
		 mBundle1.putString(TAG_MESSAGE, getString(R.string.main_activity_no_active_network));
		 msg.setData(mBundle1);
		 overTimeHandler.sendMessage(msg);
		 
		 // isAdmin decides all three admin entries at once.
		 if(isAdmin()){
			 showExportAttendance();
			 showAttendanceConfig();
			 showLocationMonitorConfig();
		 }else {
			 hideExportAttendance();
			 hideAttendanceConfig();
			 hideLocationMonitorConfig();
		 }
		
		// A stored auto-connection request starts the reconnection loop unless one is already
		// running.
		if(SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_NEED_AUTO_CONNECTION)){
			if(overTimeHandler != null) overTimeHandler.obtainMessage(HANDLER_AUTO_CONNECTION).sendToTarget();
		}
		loadData();
		curChatUserString = "";
		isMain = true;
		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll also removes the message notifications posted by showNotice, since they come
		// from this app's notification manager.
		mNotificationManager.cancelAll();
		
		super.onResume();
	}
	
	
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
		isMain = false;
		super.onPause();
	}

	/**
	 * Back never finishes this activity. It moves the task to the background or closes the search
	 * area, and onBackPressed is left empty so the framework's default finish never runs.
	 * Returning true consumes the back key; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the soft-input mode is unspecified, a back press only changes it to hidden;
			// later presses close the search area or move the task to the background.
			if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}else {
				if(isShowSearch){
					llNoSearchView.setVisibility(View.GONE);
					llSearchArea.setVisibility(View.GONE);
					rlSearchResultView.setVisibility(View.GONE);
					llOverFlow.setVisibility(View.VISIBLE);
					llTabHost.setVisibility(View.GONE);
					mScrollLayout.setVisibility(View.VISIBLE);
					etSearch.setText("");
					isShowSearch = false;
					showBottomArea(true);
				}else{
					moveTaskToBack(true);
				}
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || handled;
	}
	/**
	 * add and set are the action-bar buttons that open the add and account popups; liaotian and
	 * tongxunlu are the title views recolored by setCurPoint.
	 */
	private LinearLayout add;
	private TextView liaotian;
	private TextView tongxunlu;
	private LinearLayout set;
    
	/**
	 * Called by the scroll layout when it settles on a page. Landing on page 2 runs checkBindAipim
	 * every time; case 2 falls through to default, which only breaks.
	 */
	@Override
	public void OnViewChange(int view) {
		switch (view) {
		case 2:
			checkBindAipim();
		default:
			break;
		}
		setCurPoint(view);
		setBottomFoucusButton(view);
	}

	private void setCurPoint(int index) {
		// Out-of-range indexes and the page already selected are ignored. Index 0 gives liaotian
		// the highlight color and any other page gives it to tongxunlu, so pages 1 to 3 look the
		// same in the title.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mCurSel = index;
		if(index == 0)//判断点击聊天或通讯录，决定颜色变换
		{
			liaotian.setTextColor(0xff228b22);
			tongxunlu.setTextColor(0xff000000);
		}
		else
		{
			liaotian.setTextColor(0xff000000);
			tongxunlu.setTextColor(0xff228b22);
		}
	}
	
	/**
	 * Set by the logout broadcast; while true, HANDLER_AUTO_CONNECTION does not start a
	 * reconnection loop.
	 */
	private boolean isLogoutCurrentAccount = false;
	@Override
	public void onBackPressed() {
		// 返回键在 onKeyDown 中处理
	}
	
	/**
	 * 是否含有非ASCII字符（如中文）
	 */
	public boolean isCN(String str) {
		boolean z = false;
		try {
			// UTF-8 uses one byte per ASCII character and more for other characters, so the byte
			// count exceeds the character count when the string holds non-ASCII letters. Example:
			// "ab" is 2 bytes for 2 chars; "a中" is 4 bytes for 2 chars and returns true. Accented
			// Latin letters count as non-ASCII too.
			byte[] bytes = str.getBytes("UTF-8");
			if (bytes.length != str.length()) {
				z = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return z;
	}
	
	/**
	 * Non-null while a reconnection attempt runs and cleared in that thread's finally, so a timer
	 * tick that finds an attempt still running starts no new one.
	 */
	Thread loginThread = null;
    /**
     * Runs on the reconnection timer's thread. Without a network it shows the banner and a toast;
     * with one it starts a login thread with the saved KEY_ENTID and password unless an attempt is
     * already running.
     */
    private void reConnectionAfterOffLine() {
		try {

			if (!NetWorkUtil.isNetworkConnectionActive(this)) {

				Message msg = new Message();
				msg.what = HANDLER_OFFLINE_CODE;
				Bundle mBundle1 = new Bundle();
				mBundle1.putString(TAG_MESSAGE, getString(R.string.main_activity_no_active_network));
				msg.setData(mBundle1);
				if (overTimeHandler != null) {
					overTimeHandler.sendMessage(msg);
				}
				// Toast needs a Looper, so it is shown on the main thread.
				MainActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(MainActivity.this, getResources().getString(R.string.login_activity_no_network), Toast.LENGTH_SHORT).show();
					}
				});

			} else {
				final String entId = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
				final String pwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
				if(loginThread == null){
					loginThread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The banner first shows the reconnecting text, then either the
								// failure text or, after a successful login, disappears one second
								// later through HANDLER_ONLINE_CODE.
								Message mMessage = new Message();
								mMessage.what = HANDLER_OFFLINE_CODE;
								Bundle mBundle = new Bundle();
								mBundle.putString(TAG_MESSAGE, getString(R.string.main_activity_reconnect));
								mMessage.setData(mBundle);
								if (overTimeHandler != null) {
									overTimeHandler.sendMessage(mMessage);
								}
								FenvatiaLog.d("reconnect", "重连->账号：" + entId);
								boolean login = IMManager.getImManager().login(entId, pwd);
								if(login){
									FenvatiaLog.d("reconnect", "重连->成功");
									startService();
									overTimeHandler.sendEmptyMessageDelayed(HANDLER_ONLINE_CODE, 1000);
									// Setting MyAccountStatus to 0 makes the next
									// ReConnectionTimerTask tick cancel the loop.
									IMApplication.MyAccountStatus = 0;
								} else {
									Message msg = new Message();
									msg.what = HANDLER_OFFLINE_CODE;
									Bundle mBundle1 = new Bundle();
									mBundle1.putString(TAG_MESSAGE, getString(R.string.main_activity_reconnect_fail));
									msg.setData(mBundle1);
									if (overTimeHandler != null) {
										overTimeHandler.sendMessage(msg);
									}
								}
							} catch (IMException e) {
								e.printStackTrace();
								
							} finally {
								loginThread = null;
							}

						}
					});
					loginThread.start();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Reads the extras showNotice writes: tag "msg" opens ChatActivity with the group id and name
	 * for a group message, or the user and name otherwise. Any other intent is ignored.
	 */
	@Override
	protected void onNewIntent(Intent mIntent) {
		super.onNewIntent(mIntent);
		if(!StringUtil.isEmpty(mIntent.getStringExtra("tag")) && mIntent.getStringExtra("tag").equals("msg")){
			boolean isGroup = mIntent.getBooleanExtra("isGroup", false);
			Intent intent = new Intent(this, ChatActivity.class);
			if(isGroup){
				String id = mIntent.getStringExtra("groupid");
				String name = mIntent.getStringExtra("groupname");
				intent.putExtra("isGroup", isGroup);
				intent.putExtra("groupid", id);
				intent.putExtra("groupname", name);
				
			}else{	
				String id = mIntent.getStringExtra("user");
				String name = mIntent.getStringExtra("name");
				intent.putExtra("user", id);
				intent.putExtra("name", name);
			}
			startActivity(intent);
		}
	}
	
	/**
	 * Bulk-add progress counter; onPrepareDialog resets it and bulkAddFriendHandler increments it.
	 */
	private int count = 0;
	/**
	 * 1 (FRIEND_REFRESH) and 3 run the full enterprise reconciliation. FRIEND_LOAD reloads the
	 * roster, stores friends new to friend_info and refreshes the sessions. An empty or null roster
	 * leaves the current list untouched, and the search copy is not updated on this path.
	 */
	Handler addFriendHandler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case FRIEND_REFRESH:
			case 3:
				refreshFriends();
				break;
			case FRIEND_LOAD:
				// The roster is fetched on the application pool and applied on the UI thread;
				// exceptions from the fetch are swallowed and the lists stay unchanged.
				ThreadPoolExecutor executor = IMApplication.getThreadPoolExecutor();
				executor.execute(new Runnable() {
					
					@Override
					public void run() {
						FriendController controller = IMManager.getImManager().getFriendController();
						if(controller != null){
							try {
								final List<FriendInfo> temp = controller.getFriends();
								MainActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(temp != null && temp.size() != 0){
											// syncFriendList fetches the roster again and fills
											// friendsInfos unsorted; the code below then replaces
											// it with temp and sorts it, and the adapter is
											// notified only after the sort.
											syncFriendList();
											sessionHandler.obtainMessage(SESSION_REFRESH).sendToTarget();
											if(friendsAdapter != null){
												friendsInfos.clear();
												friendsInfos.addAll(temp);	
												FenvatiaLog.e("排序————————开始");
								      			Collections.sort(friendsInfos, pinyinComparator);
								      			FenvatiaLog.e("排序————————结束");
												friendsAdapter.setData(friendsInfos);
												friendsAdapter.notifyDataSetChanged();
												lv_friends.setOnScrollListener(new MyOnScrollListener());
											}
											avatarHandler.obtainMessage(AVATAR_REFRESH).sendToTarget();
										}
									}
								});
							} catch (Exception e) {
							}
							
						}
					}
				});
				break;

			default:
				break;
			}
			return false;
		}
	});
	/**
	 * IDs being bulk-added; its size is the total shown in the progress text.
	 */
	public List<String> members = new ArrayList<String>();
	/**
	 * 1 advances the progress counter and 0 closes the progress dialog with a finish toast.
	 * Example: three 1 messages with ten members show "3/10".
	 */
	public Handler bulkAddFriendHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissDialog(DIALOG_BULK_ADD_FRIEND);
				Toast.makeText(MainActivity.this, getResources().getString(R.string.main_activity_finish), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				count += 1;
				progress_count.setText(count + "/" + members.size());
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Loads the user's own avatar through AsyncImageLoader; a null result shows the default avatar
	 * instead.
	 */
	Handler avatarHandler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case AVATAR_REFRESH:
				final ImageView iv = (ImageView)findViewById(R.id.iv_main_me_logo);
				AsyncImageLoader mLoader = new AsyncImageLoader();
				mLoader.loadMyDrawable(new ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap mDrawable, String entCC) {
						if(mDrawable == null){
							iv.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
						}else{
							iv.setImageBitmap(mDrawable);
						}
					}
				});
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * session刷新
	 */
	Handler sessionHandler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Replaces the whole session list with the database contents, so deleted sessions
			// disappear too. SESSION_REFRESH runs on the shared session pool, created here if
			// loadSessions has not made it; SESSION_DELETE below does the same work on a new
			// thread. A null query result leaves the list as it was, and the badge follows the
			// same rules as notifySessionUI.
			case SESSION_REFRESH:
				FenvatiaLog.d("sessionHandler==>SESSION_REFRESH");
				
				if (mSessionThreadPoolExecutor == null) {
					mSessionThreadPoolExecutor = new ThreadPoolExecutor(3, 5, 30,
							TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
							new DiscardOldestPolicy());
				}
				mSessionThreadPoolExecutor.execute(new Runnable() {

					@Override
					public void run() {
						final List<Session> temp = CoreDBProvider.getInstance()
								.querySessions();
						MainActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (temp != null) {
									sessions.clear();
									sessions.addAll(temp);
									if (sessions.size() == 0) {
										lv_sessions.setVisibility(View.GONE);
										tvNoSession.setVisibility(View.VISIBLE);
									} else {
										lv_sessions.setVisibility(View.VISIBLE);
										tvNoSession.setVisibility(View.GONE);
										sessionAdapter.notifyDataSetChanged();
									}
								}

								int total = 0;
								for (Session s : sessions) {
									total += s.getUnReadCount();
								}
								total_unread_count = total;
								if (total > 0 && total < 100) {
									unread_count.setVisibility(View.VISIBLE);
									unread_count.setText(total + "");
									tvUnreadCount.setText(total + "");
									tvUnreadCount.setVisibility(View.VISIBLE);
								} else if (total >= 100) {
									tvUnreadCount.setText("..");
									tvUnreadCount.setVisibility(View.VISIBLE);
								}
								else {
									unread_count.setVisibility(View.INVISIBLE);
									tvUnreadCount.setVisibility(View.GONE);
								}
							}
						});
					}
				});
				break;
			case SESSION_DELETE:
				FenvatiaLog.d("sessionHandler==>SESSION_DELETE");
				new Thread(new Runnable() {

					@Override
					public void run() {
						final List<Session> temp = CoreDBProvider.getInstance()
								.querySessions();
						MainActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (temp != null) {
									sessions.clear();
									sessions.addAll(temp);
									if (sessions.size() == 0) {
										lv_sessions.setVisibility(View.GONE);
										tvNoSession.setVisibility(View.VISIBLE);
									} else {
										lv_sessions.setVisibility(View.VISIBLE);
										tvNoSession.setVisibility(View.GONE);
										sessionAdapter.notifyDataSetChanged();
									}
								}

								int total = 0;
								for (Session s : sessions) {
									total += s.getUnReadCount();
								}
								total_unread_count = total;
								if (total > 0 && total < 100) {
									unread_count.setVisibility(View.VISIBLE);
									unread_count.setText(total + "");
									tvUnreadCount.setText(total + "");
									tvUnreadCount.setVisibility(View.VISIBLE);
								} else if (total >= 100) {
									tvUnreadCount.setText("..");
									tvUnreadCount.setVisibility(View.VISIBLE);
								}
								else {
									unread_count.setVisibility(View.INVISIBLE);
									tvUnreadCount.setVisibility(View.GONE);
								}
							}
						});
					}
				}).start();
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Handles code 1 with a list of GroupChat in obj. Only when the local database has no chat
	 * rooms are the groups stored; a worker then fetches each room from the chat-room controller,
	 * adds the room's user to its member list and puts it into groupMap under the group id. If
	 * rooms are already stored, nothing changes.
	 */
	public Handler chatRoomHandle = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				final List<GroupChat> groupList = (List<GroupChat>) msg.obj;
				if(groupList != null && groupList.size() > 0){
					
					final List<GroupChat> temp = CoreDBProvider.getInstance().queryChatRooms();
					if(temp == null || temp.size() == 0){
						for(GroupChat gg : groupList){
							CoreDBProvider.getInstance().addGroupInfo(gg);
						}
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								for(GroupChat gc : groupList){
									FenvatiaLog.d("groupId==>"+gc.getGroupId()+"<>"+gc.getGroupName());
									GroupChat groupChat = IMManager.getImManager().getChatRoomController().queryChatRoomByRoomName(gc.getGroupId());
									if(groupChat != null){
										groupChat.getMemberList().add(new FriendInfo(groupChat.getUserId(),""));
										MainActivity.groupMap.put(gc.getGroupId(), groupChat);
									}
								}
							}
						}).start();
					}else {
						FenvatiaLog.d("login==>HANDLE_CONNECT_CHAT_ROOM");
					}
						
				}
				break;
			}
			}
			return false;
		}
	});
	
	
	
	
	/**
	 * Inner receiver, so it reaches this activity's fields and handlers; the five actions are
	 * registered in registeConnectionBroadCast.
	 */
	public class ConnectionBroadCastReceiver extends BroadcastReceiver{
		public static final String CONNECTION_STATUS_ACTION = "com.fenvatia.imdemo.CONNECTION_STATUS_ACTION";
		public static final String MOVE_TO_BACKGROUND_ACTION = "com.fenvatia.imdemo.MOVE_TO_BACKGROUND_ACTION";
		public static final String RECONNECTION_SUCCESS_ACTION = "com.fenvatia.imdemo.RECONNECTION_SUCCESS_ACTION";
		public static final String AUTO_CONNECTION_ACTION = "com.fenvatia.imdemo.AUTO_CONNECTION_ACTION";
		public static final String ACTION_CHANGE_TO_SESSION_TAP = "com.fenvatia.imdemo.ACTION_CHANGE_TO_SESSION_TAP";

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				if(action.equals(ConnectionBroadCastReceiver.CONNECTION_STATUS_ACTION)){
					String tag = intent.getStringExtra("DATA");
					// A DATA extra of "logout" ends the session: the reconnection loop is stopped
					// and blocked, the chat-room controller's addTime runs on a worker thread,
					// handlers and the image cache are cleared, the core service stops, groups and
					// sessions are emptied, the application's exit is called, and the login screen
					// opens as this activity finishes.
					if(tag != null && tag.equals("logout")){
						FenvatiaLog.d("Exit", "退出");
						isLogoutCurrentAccount = true;
						if(loginStatusCheckTimer != null){
							loginStatusCheckTimer.cancel();
						}
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								FenvatiaLog.d("userId==>"+SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID));
								IMManager.getImManager().getChatRoomController().addTime(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID));
							}
						}).start();
						
						HandlerUnit.clear();
						ImageCache.clearCache();
						Intent intent1 = new Intent(IMApplication.context, CoreService.class);
						stopService(intent1);
						Intent mIntent = new Intent();
						mIntent.setClass(MainActivity.this, LoginActivity.class);
						if(groupMap != null){
							groupMap.clear();
							// The map is cleared before a new one is assigned, so code still
							// holding the old reference sees it empty.
							groupMap = new HashMap<String, GroupChat>();
							GroupChatListActivity.isFirstLoadGroups = true;
						}
						sessions.clear();
						((IMApplication)getApplication()).exit();
						startActivity(mIntent);
						finish();
					} else {
						// Any other status message goes to the offline banner, and auto-connection
						// starts if the preferences request it.
						String msg = intent.getStringExtra(MainActivity.TAG_MESSAGE);
						if(!StringUtil.isEmpty(msg)){
							Message message = new Message();
							message.what = HANDLER_OFFLINE_CODE;
							Bundle mBundle = new Bundle();
							mBundle.putString(MainActivity.TAG_MESSAGE, msg);
							message.setData(mBundle);
							if(overTimeHandler != null){
								FenvatiaLog.e("网络异常--->   overTimeHandler is not null");
								overTimeHandler.sendMessage(message);
							}else {
								FenvatiaLog.e("网络异常--->   overTimeHandler is null");
							}
							
							FenvatiaLog.e("网络异常--->   " + msg);
						}
						if(SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_NEED_AUTO_CONNECTION)){
							if(overTimeHandler != null) overTimeHandler.obtainMessage(HANDLER_AUTO_CONNECTION).sendToTarget();
						}
					}
					
				}else if(action.equals(MOVE_TO_BACKGROUND_ACTION)){
					FenvatiaLog.d("test","退出到后台");
					moveTaskToBack(true);
				}else if(action.equals(RECONNECTION_SUCCESS_ACTION)){
					if(overTimeHandler != null) overTimeHandler.obtainMessage(HANDLER_ONLINE_CODE).sendToTarget();
				}else if(action.equals(AUTO_CONNECTION_ACTION)){
					if(overTimeHandler != null) overTimeHandler.obtainMessage(HANDLER_AUTO_CONNECTION).sendToTarget();
				} else if(action.equals(ACTION_CHANGE_TO_SESSION_TAP)){
					setCurPoint(0);
					mScrollLayout.snapToScreen(0);
					setBottomFoucusButton(0);
				}
			}
		}
		
	}
	
	private ConnectionBroadCastReceiver receiver;
	private void registeConnectionBroadCast() {
		receiver = new ConnectionBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectionBroadCastReceiver.CONNECTION_STATUS_ACTION);
		filter.addAction(ConnectionBroadCastReceiver.MOVE_TO_BACKGROUND_ACTION);
		filter.addAction(ConnectionBroadCastReceiver.RECONNECTION_SUCCESS_ACTION);
		filter.addAction(ConnectionBroadCastReceiver.AUTO_CONNECTION_ACTION);
		filter.addAction(ConnectionBroadCastReceiver.ACTION_CHANGE_TO_SESSION_TAP);
		// From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this
		// receiver; earlier versions register it without that flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	private void unregisteConnectionBroadCast() {
		unregisterReceiver(receiver);
	}
	
	/**
	 * 设置超时任务
	 */
	private TimerTask overTimeTask = new TimerTask() {
		
		// Runs on overTimeTimer's thread, so it only sends HANDLER_OVERTIME_CODE and leaves view
		// changes to overTimeHandler.
		@Override
		public void run() {
			
			if(overTimeHandler != null){
				overTimeHandler.sendEmptyMessage(HANDLER_OVERTIME_CODE);;
			}
			
		}
	};
	/**
	 * 超时任务处理handler
	 */
	@SuppressLint("HandlerLeak") 
	private Handler overTimeHandler = new Handler(){

		// Created while the activity is constructed on the main thread, so this handler runs there
		// even for messages sent from timers and worker threads, and each case may touch views
		// directly.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The timeout hides the loading bar and sets flagIsOverTime, which ends
			// checkLoginStatus's wait loop; that loop then shows the failure banner.
			case HANDLER_OVERTIME_CODE:
				overTimeTimer.cancel();
				dismissLoginProgressDialog();
				flagIsOverTime = true;
				break;
			// Offline also sets flagIsOverTime and stops the timeout, so a pending login wait ends
			// without checkUpdate.
			case HANDLER_OFFLINE_CODE:
				flagIsOverTime = true;
				overTimeTimer.cancel();
				ll_offline_msg.setVisibility(View.VISIBLE);
				if(msg.getData() != null){
					tv_offline_msg.setText(msg.getData().getString(TAG_MESSAGE));// 设置错误内容
				}
				break;
			// Back online, the friend and session handlers are registered again because logout and
			// onDestroy clear HandlerUnit; the banner hides and any reconnection loop stops.
			case HANDLER_ONLINE_CODE:
				HandlerUnit.setAddFriendHanlder(addFriendHandler);
				HandlerUnit.setSessionHandler(sessionHandler);
				ll_offline_msg.setVisibility(View.GONE);
				if(loginStatusCheckTimer != null){
					loginStatusCheckTimer.cancel();
					loginStatusCheckTimer = null;
				}
				break;
			// Starts the reconnection loop only when none is running and the account was not
			// logged out: a daemon timer runs ReConnectionTimerTask immediately and then every 20
			// seconds.
			case HANDLER_AUTO_CONNECTION:
				if(!isLogoutCurrentAccount && loginStatusCheckTimer == null){
					loginStatusCheckTimer = new Timer(true);
					loginStatusCheckTimer.schedule(new ReConnectionTimerTask(), 0, 20 * 1000);
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Daemon timer for the single 30-second login timeout; the timeout, the offline code or the
	 * end of the wait cancels it.
	 */
	private Timer overTimeTimer = new Timer(true);
	
	/**
	 * 重连任务
	 * 
	 */
	private class ReConnectionTimerTask extends TimerTask{
		@Override
		public void run() {
			// Each tick reconnects while MyAccountStatus is 1; any other status cancels and clears
			// the loop from inside its own task, which Timer allows.
			if(IMApplication.MyAccountStatus == 1){
				reConnectionAfterOffLine();;
			}else{
				if(loginStatusCheckTimer != null){
					loginStatusCheckTimer.cancel();
					loginStatusCheckTimer = null;
				}
			}
			
		}
		
	}
	
	/**
	 * Set at the end of onDestroy; refreshFriends checks it before opening its dialog.
	 */
	private boolean isActivityOnDestroyed = false;
	private boolean flagIsOverTime = false;//标志是否登录超时或离线
	/**
	 * Initial timer that startOffLineCheck cancels and replaces; onDestroy cancels whichever one
	 * is current.
	 */
	private  Timer timer=new Timer();
	/**
	 * 检测service是否存活
	 */
	public void startOffLineCheck() {
		// Cancelling first means a repeat call replaces the previous check instead of adding a
		// second one.
		timer.cancel();
		// Every 10 seconds from now: if CoreService is not running and the logout flag is not
		// stored, the service is started again; otherwise only a log line is written.
		TimerTask task = new TimerTask() {
			public void run() {
				IMApplication.getInstance();
				if (!IMApplication.isCoreServiceWork(MainActivity.this)) {
					FenvatiaLog.d("isCoreServiceWork==>no");
					if(!SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT)){
						FenvatiaLog.d("isCoreServiceWork==>isLoginOut==>no");
						Intent intent = new Intent(IMApplication.context, CoreService.class);
						startService(intent);
					}else {
						FenvatiaLog.d("isCoreServiceWork==>isLoginOut==>yes");
					}
				}else {
					FenvatiaLog.d("isCoreServiceWork==>yes");
				}
			}
		};
		timer = new Timer();
		timer.schedule(task, 0 ,10000);
	} 
	
	
	
	private final String mPageName = "MainActivity";
	
	/**
	 * 更新的model
	 */
	private VersionEntity versionEntity;
	
	/**
	 * Fetches the published version on a worker thread and, on the UI thread, shows the update
	 * dialog when the installed versionCode is lower. Example: installed 12 and published "13"
	 * shows it; equal or lower published codes show nothing. A null fetch result is ignored.
	 */
	public void checkUpdate() {
		new Thread(){
			public void run() {
				versionEntity = UpdateManager.getOnlineVersion();
				MainActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 升级提示对话框
						if(versionEntity != null) {
							try {
								String packageName = getPackageName();
								PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
								int version = info.versionCode;// 获取本地版本
								if(version < Integer.valueOf(versionEntity.getVersionCode())) {
									UpdateManager.showUpdataDialog(MainActivity.this,versionEntity);
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				});
			};
		}.start();
	}
	
	/**
	 * Binding check for page 2. With no saved binding it shows the check dialog, asks the server
	 * with mySelf's credentials, stores any binding found, then marks the reminder as given and
	 * prompts to bind if mySelf still has none. With a saved binding it only copies it into mySelf
	 * when mySelf has none yet.
	 */
	void checkBindAipim(){
		boolean remind = SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_BIND_AIPIM_REMIND);
		if(StringUtil.isEmpty(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT))){
			showDialog(DIALOG_BIND_AIPIM_CHECK);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					EnterpriseStaff es = null;
					try {
						es = EnterpriseController.getInstance().bindCheck(IMApplication.mySelf.getEntId(), 
								IMApplication.mySelf.getPassWord());
						if(es != null){
							IMApplication.mySelf.setAipimId(es.getAipimId());
							IMApplication.mySelf.setAipimPwd(es.getAipimPwd());
							SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, es.getAipimId());
							SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, es.getAipimPwd());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
						MainActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dismissDialog(DIALOG_BIND_AIPIM_CHECK);
								SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_BIND_AIPIM_REMIND, true);
								if(StringUtil.isEmpty(IMApplication.mySelf.getAipimId())){
									TipsDialog dialog = new TipsDialog(MainActivity.this, getResources().getString(R.string.bind_aipim_dialog_title), 
											getResources().getString(R.string.bind_aipim_dialog_message), new TipsDialogListener() {
										
										@Override
										public void onConfirm() {
											Intent intent = new Intent();
											intent.setClass(MainActivity.this, BindAipimActivity.class);
											startActivity(intent);
										}
										
										@Override
										public void onCancel() {
											
										}
									});
									dialog.show();
								}
							}
						});
					}
					
				}
			}).start();
		}else {
			if(StringUtil.isEmpty(IMApplication.mySelf.getAipimId())){
				IMApplication.mySelf.setAipimId(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
				IMApplication.mySelf.setAipimPwd(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD));
			}
		}
	}

	/**
	 * Counts ACTION_DOWN events on the action bar: the first records a time and the second scrolls
	 * the contacts list to the top when it comes within 1000 ms; either way the second resets the
	 * counter. Example: presses at 0 and 600 ms scroll; at 0 and 1500 ms nothing happens and the
	 * next press starts a new pair.
	 */
	class onTopActionBarDoubleClick implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				countOfClick++;
				 if(countOfClick == 1){
				     firClick = System.currentTimeMillis();  
				 }else if(countOfClick == 2){
				     secClick = System.currentTimeMillis(); 
				     if(secClick - firClick < 1000 ){
				    		if(lv_friends != null){
				    			lv_friends.setSelection(0);//响应事件
				    		}
				     }
				     countOfClick= 0;
				     firClick = 0;
				     secClick = 0;
				 }
			}
			// Returning true consumes every touch event given to this listener.
			return true;
		}
    }
    private long firClick = 0;
    private long secClick = 0;
    private int countOfClick = 0;
	private onTopActionBarDoubleClick mOnTopActionBarDoubleClickListner = new onTopActionBarDoubleClick();
	
	/**
	 * Sort keys equal to "@" go first and "#" go last. Null entries go first and equal keys compare as 0. All other
	 * keys use plain String order.
	 */
	public static class PinyinComparator implements Comparator<FriendInfo> {

		/**
		 * Example: "@" versus "B" returns -1, "#" versus "B" returns 1, and "A" versus "B" falls
		 * through to compareTo, giving a negative value.
		 */
		public int compare(FriendInfo o1, FriendInfo o2) {
			if(o1 == null || o2 == null) return o1 == o2 ? 0 : (o1 == null ? -1 : 1);
			if(o1.getSortKeyChar().equals(o2.getSortKeyChar())) return 0;
			if(o1.getSortKeyChar().equals("@") || o2.getSortKeyChar().equals("#"))return -1;
			else if(o1.getSortKeyChar().equals("#") || o2.getSortKeyChar().equals("@")) return 1;
			else
			return o1.getSortKeyChar().compareTo(o2.getSortKeyChar());
		}

	}

	/**
	 * Created in initView; both roster paths sort friendsInfos with it before notifying the
	 * adapter.
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * Item at the top during the previous scroll callback; the header text is rewritten only when
	 * this changes.
	 */
	private int lastFirstVisibleItem = -1;
	
	/**
	 * Keeps the letter header over the contacts list in step with scrolling: the header shows the
	 * sort key of the section at the top, and when the next row starts a new section the header is
	 * pushed up by the overlap.
	 */
	private class MyOnScrollListener implements OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int section = getSectionForPosition(firstVisibleItem);
			if(section != -1){
				// The next row's section and that section's first position tell whether a new
				// section begins right below the top row.
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				int nextSecPosition = getPositionForSection(nextSection);
				if(firstVisibleItem != lastFirstVisibleItem){
					MarginLayoutParams params = (MarginLayoutParams) llTitle
							.getLayoutParams();
					params.topMargin = 0;
					llTitle.setLayoutParams(params);
					textViewTitle.setText(friendsInfos.get(getPositionForSection(section))
							.getSortKeyChar());
				}
				if(nextSecPosition == firstVisibleItem + 1){
					View childView = view.getChildAt(0);
					if(childView != null){
						int titleHeight = llTitle.getHeight();
						int bottom = childView.getBottom();
						MarginLayoutParams params = (MarginLayoutParams) llTitle
								.getLayoutParams();
						// Example: a 40 px header over a top row whose bottom is at 25 px gets
						// topMargin -15, so it slides up as the next section's first row arrives;
						// once the bottom is 40 or more the margin returns to 0.
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							llTitle.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								llTitle.setLayoutParams(params);
							}
						}
					} 
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
			
		}
		
	}
	
	/**
	 * 搜索
	 */
	@SuppressLint("DefaultLocale") 
	private List<FriendInfo> fuzzySearchFriendsByName(String keyWord,List<FriendInfo> sources){
		// A Chinese keyword matches by plain substring of the name. Any other keyword is
		// lowercased and tried against three tests in order, stopping at the first hit so each
		// friend is added at most once: PinyinUtil's index match, the name's getPinyin2 text, and
		// a case-insensitive substring of the name. Example: "Tom" matches the name "tommy"
		// through the last test if the first two fail.
		boolean isChinese = com.fenvatia.imdemo.util.StringUtil.isChinese(keyWord);
		List<FriendInfo> result = new ArrayList<>();
		if(isChinese){
			for(FriendInfo friendInf : sources){
				if (friendInf.getName().contains(keyWord)) {
					result.add(friendInf);
				}
			}
		} else {
			String newKeyWord = keyWord.toLowerCase();  // 转小写
			for(FriendInfo friendInf : sources){
				if(PinyinUtil.isContainsChineseIndex(friendInf.getName(), newKeyWord)){
					result.add(friendInf);
				}else{
					String sortKey = PinyinUtil.getPinyin2(friendInf.getName());
					if(sortKey.contains(newKeyWord)){
						result.add(friendInf);
					} else if (friendInf.getName().toUpperCase().contains(keyWord.toUpperCase())) {
						result.add(friendInf);
					}
					
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same banner update as onResume: online hides the banner and stops any reconnection loop,
	 * offline shows the no-network text.
	 */
	@Override
	public void onNetChange() {
		boolean isConected = NetWorkUtil.isNetworkConnectionActive(this);
		if(overTimeHandler != null){
			Message msg = overTimeHandler.obtainMessage();
			if(isConected){
				msg.what = HANDLER_ONLINE_CODE;
			} else {
				msg.what = HANDLER_OFFLINE_CODE;
			}
			Bundle mBundle1 = new Bundle();
			mBundle1.putString(TAG_MESSAGE, getString(R.string.main_activity_no_active_network));
			msg.setData(mBundle1);
			overTimeHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows or hides the bottom tab bar together with its separator line.
	 */
	private void showBottomArea(boolean isShow){
		ImageView iv = (ImageView)findViewById(R.id.iv_bottom_line);
		LinearLayout ll = (LinearLayout)findViewById(R.id.rl_bottom_area);
		if(!isShow){
			iv.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
		}else{
			iv.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Camera mode 0 launches the system camera with an output file, so the full-size photo is
	 * written there, and keeps imageName so onActivityResult can pass it to the recognition
	 * screen. Any other mode opens DAcamera with request code 101.
	 */
	@Override
	public void onSelectCameraClick(View v) {
		if(PreferencesBCR.getCamaraMode(this) == 0){  //系统相机模式
			try {
				final Intent sysCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				sysCamera.putExtra(
		                "android.intent.extra.screenOrientation",       //设置拍照横屏
		                0);
				// 回调的拍照结果是缩略图，如果需要高清，则需先指定拍照后照片的存储路径
				imageName = FileUtil.newImageName()+"_1";
				// A failure to create the images directory is ignored.
				File f = new File(App.getImagesDir());    //图片文件的父路径
				try {
					if (!f.exists()) {
						f.mkdirs();
					}
				} catch (Exception e) {

				}
				// The file name is newImageName() plus "_1"; the same name is later passed to
				// DRecognize.
				File imageFile = new File(App.getImagesDir(),imageName);
				Log.d("path", "path = "+ imageName);
				Uri uri = Uri.fromFile(imageFile);
				sysCamera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,uri); //指定拍照后大图的存储路径
				// 设置可允许的图片大小
				sysCamera.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1600*1200);
				startActivityForResult(sysCamera, REQUEST_CODE_IMAGE_CAPTURE);
			} catch (ActivityNotFoundException notFoundException) {
				ToastUtil.showLollipopToast(getString(R.string.camera_not_installed), this);
			}
			
		}else{   // 连拍模式
			// 启动连续拍照的界面
			Intent intent = new Intent();
			intent.setClass(this, DAcamera.class);
			intent.putExtra(App.OCR_TYPE_KEY, 0);
			intent.putExtra("groupId", 1);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
		
	}
	
}
