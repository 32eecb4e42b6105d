/*
 * Runs the chat screen for one contact or one group: it loads stored messages into a pull-down
 * list, builds outgoing text, emoji, voice and attachment messages, and shows incoming ones.
 * onCreate reads the conversation id from the intent into the static user field, clears the
 * session's unread count, loads the newest messages into the static imMsgs list and binds them to
 * a MessageAdapter. Each outgoing path (the send button, onActivityResult, sendVoice,
 * shareMyLocation) builds an ImMsg, stores it through CoreDBProvider, updates the session, appends
 * it to imMsgs and scrolls to the end. Incoming messages arrive through processImMsg, are checked
 * for duplicates by packet id and are added on the UI thread, while HANDLER_REFRESH_IMMSGLIST
 * re-reads the list from the database. The two broadcast receivers are registered in onCreate and
 * released in onDestroy.
 */
package com.fenvatia.imdemo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.buihha.audiorecorder.Mp3Recorder;
import com.tencent.mm.ui.MMPullDownView;
import com.tencent.mm.ui.OnListViewBottomListener;
import com.tencent.mm.ui.OnListViewTopListener;
import com.tencent.mm.ui.OnRefreshAdapterDataListener;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.ChatController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.Image;
import com.fenvatia.im.controller.MyLocation;
import com.fenvatia.im.controller.ReceiveImMsgListener;
import com.fenvatia.im.controller.Vcard;
import com.fenvatia.im.controller.Video;
import com.fenvatia.im.controller.VideoChatInviteMsg;
import com.fenvatia.im.controller.Voice;
import com.fenvatia.im.model.ChatRoomExtension;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.adapter.MessageAdapter;
import com.fenvatia.imdemo.controller.ContactController;
import com.fenvatia.imdemo.controller.face.FaceController;
import com.fenvatia.imdemo.controller.face.FaceUtil;
import com.fenvatia.imdemo.controller.vo.Session;
import com.fenvatia.imdemo.controller.webrtc.VideoChatController;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.AudioUtil;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.Hex;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.PictureUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.SystemUtil;
import com.fenvatia.imdemo.util.UriUtil;
import com.fenvatia.imdemo.util.VoicePlayer;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;
import com.fenvatia.imdemo.util.filebrowser.BAFileBrowser;
import com.fenvatia.imdemo.view.TypeChooseDiloag;
import com.fenvatia.imdemo.view.mymenudialog.MyMenuDialogListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.appspot.apprtc.AppRTCDemoActivity;

/**
 * 聊天界面
 */

@SuppressLint("NewApi")
public class ChatActivity extends Activity implements View.OnClickListener, ReceiveImMsgListener, TextWatcher,
		FaceController.OnFaceClickListener,
		View.OnLayoutChangeListener {

	/** 刷新消息列表及提示录音失败的handler */
	public Handler handler = new Handler(new Handler.Callback() {
		// Runs on the thread whose Looper created the handler, which is the UI thread for an
		// activity field. initView also hands this handler to HandlerUnit, so other code can post
		// refresh requests here.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Re-reads as many rows as the list holds now, passing 0 as the start and
			// imMsgs.size() as the count. This way status changes written to the database, such as
			// a deletion or a send result, show up without changing how far the user has paged
			// back.
			case HANDLER_REFRESH_IMMSGLIST:
				FenvatiaLog.d("handler====>HANDLER_REFRESH_IMMSGLIST");
				List<ImMsg> temp = CoreDBProvider.getInstance().queryMsg(user, 0, imMsgs.size());
				// An empty query leaves the current list in place, so a failed or empty read never
				// blanks the screen.
				if (temp.size() > 0) {
					imMsgs.clear();
					imMsgs.addAll(0, temp);
				}
				messageListAdapter.notifyDataSetChanged();
				lv_msg.setSelection(imMsgs.size() - 1);
				break;

			case HANDLER_RECORD_FAILED:
				// The recording watchdog thread puts the activity in msg.obj, so the Toast gets a
				// Context even though this callback is not tied to one instance.
				ChatActivity activity = ((ChatActivity) msg.obj);
				// 录音失败
				Toast.makeText(activity, activity.getResources().getString(R.string.chat_activity_record_failed),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which is not
			// overridden here.
			return false;
		}
	});

	/**
	 * Decides whether the pull-down view may trigger a top refresh, which loads older messages.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Looks up the child at the index equal to the first visible adapter position and
				// treats a top of 0 as being at the top, before asking the pull-down view to
				// scroll its header.
				View v = lv_msg.getChildAt(lv_msg.getFirstVisiblePosition());
				if (v != null && v.getTop() == 0) {
					mmPullDownView.startTopScroll();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mmPullDownView != null) {
				// Compares rows shown with the row count stored for this conversation. While older
				// messages remain in the database, the top-refresh close flag stays false; once
				// everything is loaded it becomes true. This runs a count query on every scroll
				// callback.
				if (lv_msg.getCount() < CoreDBProvider.getInstance().queryMsgCount(user)) {
					mmPullDownView.setIsCloseTopAllowRefersh(false);
				} else {
					mmPullDownView.setIsCloseTopAllowRefersh(true);
				}
			}
		}
	};

	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

		@Override
		public void refreshData(int type) {
			// Type 0 is the pull-down from the top and is the only type handled.
			if (type == 0) {// 下拉
				// The older page is prepended, so rows already on screen move down by
				// onLoadDataCount positions. Example: with 10 new rows, the row that was at index
				// 0 is now at index 10, and the selection goes to 11 with the header height as its
				// offset, keeping the view anchored.
				int onLoadDataCount = queryNextPageImgs();
				if (onLoadDataCount > 0) {
					messageListAdapter.notifyDataSetChanged();
					lv_msg.setSelectionFromTop(onLoadDataCount + 1, mmPullDownView.getTopViewHeight());
				} else {
					// When nothing older remains, the list still snaps back just below the header.
					lv_msg.setSelectionFromTop(1, mmPullDownView.getTopViewHeight());
				}
			}
		}
	};

	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {
		@Override
		public boolean getIsListViewToBottom() {
			// The list counts as scrolled to the bottom only if it has a last child, the last
			// visible position is the adapter's final item, and that child's bottom fits inside
			// the list height. An empty list has no child and reports false.
			return (lv_msg.getChildAt(lv_msg.getChildCount() - 1) != null)
					&& (lv_msg.getLastVisiblePosition() == lv_msg.getAdapter().getCount() - 1)
					&& (lv_msg.getChildAt(lv_msg.getChildCount() - 1).getBottom() <= lv_msg.getHeight());
		}
	};
	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {
		@Override
		public boolean getIsListViewToTop() {
			// Uses the same rule as onScrollStateChanged: the child at the index equal to the
			// first visible position must exist and have a top of exactly 0.
			View v = lv_msg.getChildAt(lv_msg.getFirstVisiblePosition());
			return (v != null && v.getTop() == 0);
		}
	};

	/**
	 * Message codes for the handler above. Request codes are matched in onActivityResult, and
	 * RESULT_CODE_EXIT is the result the info screens return when this chat should close.
	 */
	public static final int HANDLER_REFRESH_IMMSGLIST = 0;
	public static final int HANDLER_RECORD_FAILED = 1;
	public static final int REQUEST_CODE_GROUP_INFO = 0x01;// 群组信息请求码
	public static final int REQUEST_CODE_CHATINFO = 0x02;// 联系人信息
	public static final int RESULT_CODE_EXIT = 0x03;// 退出
	public static final int REQUEST_CODE_MAP = 0x04;// 地图中获取
	public static final int REQUEST_CODE_IMAGE = 0x0B;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x0C;
	public static final int REQUEST_CODE_VIDEO = 0x0D;
	public static final int REQUEST_CODE_VOICE = 0x0E;
	public static final int REQUEST_CODE_MY_POSITION = 0x0F;
	public static final int REQUEST_CODE_VCARD = 0x10;
	public static final int REQUEST_CODE_FILE = 0x11;
	private ChatController chatController;
	private Session session;
	/**
	 * The list view, message list, adapter and user are static, so every instance of this activity
	 * shares them. onCreate replaces them, which means a second open chat screen takes over the
	 * first one's list.
	 */
	private static ListView lv_msg;
	private EditText msgText;
	private Button send_text;
	/**
	 * Rows in display order, oldest first. New messages are appended and older pages are prepended
	 * by queryNextPageImgs.
	 */
	private static List<ImMsg> imMsgs = new ArrayList<ImMsg>();
	public static List<FriendInfo> members = new ArrayList<FriendInfo>();
	private static MessageAdapter messageListAdapter;
	private GroupChat curGroup;
	/**
	 * Holds the group id in group mode and the peer's user id otherwise. It is used as the
	 * conversation key for every database query and as the recipient of each new ImMsg.
	 */
	private static String user;
	private String name;
	private boolean isGroup;
	private Set<String> transmissionFiles = new HashSet<String>();
	private FaceController faceController;// 表情管理
	private boolean isShowFace = false;
	private ImageView ivFace;
	private ImageView type_select_btn;
	private LinearLayout type_select_linearLayout;
	private ConnectionBroadReceiver receiver;
	private GestureDetector gestureDetetor;
	/**
	 * Built once at construction from the external storage path.
	 */
	private String tempFileName = Environment.getExternalStorageDirectory().getPath() + "/temp";
	private ImageView voice_mode_btn;// 语音按钮
	private LinearLayout llBottomArea;
	/**
	 * Static, so the file name chosen when the camera is launched is still there when
	 * REQUEST_CODE_TAKE_PICTURE comes back. Both camera launch paths set it before starting the
	 * camera.
	 */
	private static String imageFileName;
	private VoicePlayer voicePlayer = new VoicePlayer();// 语音播放者
	private LinearLayout showTalking;
	/**
	 * Written by the UI thread and read by the recording watchdog thread. The thread loop ends
	 * once this becomes false.
	 */
	private Boolean isTalking = false;
	private ImageView iv_mic;
	private Button btn_talk, btn_history;
	private LinearLayout btn_img, btn_location, btn_friendcard, btn_file, btn_videochat, btn_groupsetting;
	private LinearLayout backLayout;
	/**
	 * Animation step for the microphone image, cycling 0, 20, …, 100 and then back to 0.
	 */
	private int micFrame = 0;
	private MMPullDownView mmPullDownView;
	private LinearLayout mLlMain;

	/**
	 * Supplies the duration for voice files that come back from AudioActivity, and is stopped when
	 * a touch recording is cancelled.
	 */
	public AudioUtil au = new AudioUtil();

	/**
	 * The order matters: the receivers are registered before any views are used, isGroup must be
	 * read before the title and user are chosen, and user must be set before the session and
	 * message queries.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.w_activity_chat);
		registeFileBroadcastReceiver();
		registeConnectionBroadCast();
		// 返回
		((LinearLayout) findViewById(R.id.chat)).setOnClickListener(this);
		// 设置
		btn_groupsetting = (LinearLayout) findViewById(R.id.btn_group_set);
		// isGroup is read from the intent and decides where the conversation id comes from. In
		// group mode the group id and name come from extras; otherwise user and name do.
		btn_groupsetting.setOnClickListener(this);
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		// 历史消息
		btn_history = (Button) findViewById(R.id.btn_chat_history);
		btn_history.setOnClickListener(this);
		if (isGroup) {
			curGroup = new GroupChat();
			curGroup.setGroupId(getIntent().getStringExtra("groupid"));
			curGroup.setGroupName(getIntent().getStringExtra("groupname"));
			user = curGroup.getGroupId();
			((TextView) findViewById(R.id.user)).setText(curGroup.getGroupName());
		} else {
			user = getIntent().getStringExtra("user");
			name = getIntent().getStringExtra("name");
			((TextView) findViewById(R.id.user)).setText(name);
		}
		// Marks this conversation as the open one. onResume sets it again and onPause sets it to
		// an empty string.
		MainActivity.curChatUserString = user;

		lv_msg = (ListView) findViewById(R.id.lv_msg);
		msgText = (EditText) findViewById(R.id.msg_text);
		findViewById(R.id.send_attachment).setOnClickListener(this);
		send_text = (Button) findViewById(R.id.send_text);
		// A touch listener is used instead of a click listener so the button's pressed background
		// can be swapped by hand. Sending happens on ACTION_UP.
		send_text.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					send_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_shape_press));
					break;
				case MotionEvent.ACTION_MOVE:
					send_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_shape_press));
					break;
				case MotionEvent.ACTION_UP:
					send_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_shape));
					// An empty input shows a dialog and stops here, so no empty message is ever
					// stored.
					if (msgText.getText().toString().equals("")) {
						AlertDialog.Builder builder1 = new AlertDialog.Builder(ChatActivity.this);
						builder1.setMessage(getResources().getString(R.string.chat_activity_content_null));
						builder1.setNegativeButton(getResources().getString(R.string.chat_activity_btn_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						builder1.create().show();
						break;
					}
					// The ImMsg is built with the current time as its creation time and user as
					// the recipient.
					ImMsg imMsg = new ImMsg(null, user, msgText.getText().toString(), null, System.currentTimeMillis(),
							true, 0);
					// Group messages carry the group name as the user name, the group id, and a
					// room extension built from the stored enterprise id joined with "@" and
					// IMManager.domain, the stored nickname, and the group name. Every outgoing
					// path in this class repeats this block.
					if (isGroup) {
						imMsg.setUserName(curGroup.getGroupName());
						imMsg.setGroupid(curGroup.getGroupId());

						imMsg.setChatRoomExtension(new ChatRoomExtension(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)
								+ "@" + IMManager.domain,
								SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME), curGroup
										.getGroupName()));

					} else {
						imMsg.setUserName(name);
					}
					// The message is saved first and the session row is created or updated after
					// it. The input is then cleared and the list is scrolled to the new last row.
					CoreDBProvider.getInstance().addMsg(imMsg);
					CoreDBProvider.getInstance().updateOrCreateSession(imMsg);

					msgText.setText("");
					imMsgs.add(imMsg);
					messageListAdapter.notifyDataSetChanged();
					lv_msg.setSelection(imMsgs.size() - 1);

					break;
				default:
					break;
				}
				// Returning false lets the Button's own touch handling run too, so it keeps its
				// normal pressed-state behaviour.
				return false;
			}
		});
		// The controller may be null here, for example before IM is set up. Code below checks for
		// null before adding or removing the listener.
		chatController = IMManager.getImManager().getChatController();
		if (chatController != null) {
			chatController.addReceiveImMsgListener(this);
		}
		// Opening the chat counts as reading it, so the unread count is set to 0 and saved. The
		// session list is then told to refresh through its handler if one is registered.
		session = CoreDBProvider.getInstance().querySessionByuserId(user);
		session.setUnReadCount(0);
		CoreDBProvider.getInstance().updateSession(session);
		if (HandlerUnit.getSessionHandler() != null)
			HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();

		// Because imMsgs is static it may still hold another conversation's rows, so it is cleared
		// before the first page loads.
		imMsgs.clear();

		// Only the 5 newest messages load at first. Older ones load 10 at a time when the user
		// pulls down.
		int limit = 5;
		List<ImMsg> temp = CoreDBProvider.getInstance().queryMsg(user, imMsgs.size(), limit);
		if (temp.size() > 0) {
			imMsgs.addAll(temp);
		}
		messageListAdapter = new MessageAdapter(this, imMsgs);
		lv_msg.setAdapter(messageListAdapter);
		// For an empty list this is setSelection(-1). The same scroll-to-end call follows every
		// change in this class.
		lv_msg.setSelection(imMsgs.size() - 1);

		String userName = isGroup ? curGroup.getGroupName() : name;
		initView();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu item id 0 is the delete entry. info.position indexes imMsgs directly, which
		// assumes the list has no header rows ahead of the messages.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ImMsg msg;
		int position = info.position;
		switch (item.getItemId()) {
		case 0:// 删除消息
			msg = imMsgs.get(position);
			// The message is marked with status 0 and written back, not removed from the list
			// here. The handler then re-reads the list from the database.
			msg.setStatus(0);
			CoreDBProvider.getInstance().updateMsg(msg, false);
			handler.obtainMessage(HANDLER_REFRESH_IMMSGLIST).sendToTarget();
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Wires the input bar, the attachment panel, the pull-down list and the emoji panel. It must
	 * run after onCreate has set msgText and lv_msg, because the listeners attached here use them.
	 */
	public void initView() {
		ivFace = (ImageView) findViewById(R.id.iv_face);
		ivFace.setOnClickListener(this);
		llBottomArea = (LinearLayout) findViewById(R.id.ll_btn_area);
		voice_mode_btn = (ImageView) findViewById(R.id.chatting_setmode_voice_btn);
		type_select_btn = (ImageView) findViewById(R.id.type_select_btn);

		voice_mode_btn.setOnClickListener(this);
		type_select_btn.setOnClickListener(this);

		type_select_linearLayout = (LinearLayout) findViewById(R.id.type_select_linearLayout);
		msgText.addTextChangedListener(this);
		// Touching the input closes the attachment panel and the emoji panel and resets the emoji
		// icon before showing the keyboard. Returning false keeps normal cursor placement.
		msgText.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (type_select_linearLayout.getVisibility() == View.VISIBLE) {
					type_select_linearLayout.setVisibility(View.GONE);
				}
				if (isShowFace) {
					isShowFace = false;
					faceController.dismiss();
					ivFace.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
				}

				/* 点击编辑框获取焦点，并显示软件盘 */
				msgText.requestFocus();
				hide_show_softinput(true);
				return false;
			}
		});

		// Gaining focus always opens the keyboard. This is why hiding the keyboard in
		// hide_show_softinput also clears focus.
		msgText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hide_show_softinput(true);
				}
			}
		});

		btn_talk = (Button) findViewById(R.id.btn_talk);
		btn_talk.setOnTouchListener(touchListener);
		btn_img = (LinearLayout) findViewById(R.id.type_img_btn);
		btn_location = (LinearLayout) findViewById(R.id.type_location_btn);
		btn_friendcard = (LinearLayout) findViewById(R.id.type_friendcard_btn);
		btn_file = (LinearLayout) findViewById(R.id.type_file_btn);
		btn_videochat = (LinearLayout) findViewById(R.id.type_videochat_btn);
		btn_img.setOnClickListener(this);
		btn_location.setOnClickListener(this);
		btn_friendcard.setOnClickListener(this);
		btn_file.setOnClickListener(this);
		btn_videochat.setOnClickListener(this);

		backLayout = (LinearLayout) findViewById(R.id.chatting_back_btn);
		backLayout.setOnClickListener(this);
		iv_mic = (ImageView) findViewById(R.id.iv_mic);
		showTalking = (LinearLayout) this.findViewById(R.id.show_talk_ring);

		lv_msg.setOnScrollListener(mOnScrollListener);
		// TRANSCRIPT_MODE_NORMAL makes the list follow new rows only while it is already scrolled
		// to the bottom.
		lv_msg.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		mmPullDownView = (MMPullDownView) this.findViewById(R.id.chatting_pull_down_view);
		// The pull-down view starts with top refresh open, because the onScroll check only closes
		// it once all stored messages are loaded.
		mmPullDownView.setTopViewInitialize(true);
		mmPullDownView.setIsCloseTopAllowRefersh(false);
		mmPullDownView.setHasbottomViewWithoutscroll(false);
		mmPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
		mmPullDownView.setOnListViewTopListener(mOnListViewTopListener);
		mmPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);
		final LinearLayout main = (LinearLayout) findViewById(R.id.linearLayout2);

		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				final Rect r = new Rect();
				main.getWindowVisibleDisplayFrame(r);
				int screenHeight = main.getRootView().getHeight();
				int heightDifference = screenHeight - (r.bottom - r.top);
			}
		};
		main.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		// The emoji grid is inflated from the ViewStub by FaceController. The same controller also
		// acts as the GestureDetector listener, and dispatchTouchEvent feeds it swipes.
		faceController = new FaceController(this, (ViewStub) findViewById(R.id.stub), this);
		gestureDetetor = new GestureDetector(faceController);

		// Group chats hide the video and file entries; one-to-one chats show them.
		if (isGroup) {
			// 群组不能视频/传文件
			findViewById(R.id.ll_video).setVisibility(View.GONE);
			findViewById(R.id.ll_file).setVisibility(View.GONE);
		} else {
			// 单聊开启视频
			findViewById(R.id.ll_video).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_file).setVisibility(View.VISIBLE);
		}

		// Publishes this instance's handler, so refresh messages sent through HandlerUnit reach
		// the most recently created chat screen.
		HandlerUnit.setMessageHandler(handler);
	}

	/**
	 * Loads an older page by passing the current list size as the start and 10 as the count, then
	 * inserts the rows at the front. It returns how many rows were added, and refreshData uses
	 * that number to keep the scroll position.
	 */
	private int queryNextPageImgs() {
		List<ImMsg> temp = CoreDBProvider.getInstance().queryMsg(user, imMsgs.size(), 10);
		if (temp.size() > 0) {
			imMsgs.addAll(0, temp);
		}
		return temp.size();
	}

	/**
	 * Always closes the attachment panel first. Showing forces the keyboard open on msgText;
	 * hiding closes it and clears focus, so the focus listener does not reopen it at once.
	 */
	private  void hide_show_softinput(boolean isShow){
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (type_select_linearLayout.getVisibility() == View.VISIBLE) {
			type_select_linearLayout.setVisibility(View.GONE);
		}
		if(isShow){
			m.showSoftInput(msgText, InputMethodManager.SHOW_FORCED);
			type_select_linearLayout.setVisibility(View.GONE);
		}else {
			m.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
			msgText.clearFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Leaving through this button stops incoming-message callbacks and broadcasts the
		// switch-to-session action before finishing.
		case R.id.chatting_back_btn:// 返回按钮,退回到聊天列表，收起软件盘
			hide_show_softinput(false);
			if (chatController != null) {
				chatController.removeReceiveImMsgListener(this);
			}

			Intent mintent = new Intent();
			mintent.setAction("com.fenvatia.imdemo.ACTION_CHANGE_TO_SESSION_TAP");
			sendBroadcast(mintent);
			finish();
			break;

		case R.id.btn_group_set:
			// Without a network the info screen is not opened at all.
			if (!NetWorkUtil.isNetworkConnectionActive(this)) {
				// 网络不可用
				Toast.makeText(this, getResources().getString(R.string.login_activity_no_network), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			;
			Intent intent1;
			// Groups open GroupInfoActivity and one-to-one chats open ChatInfoActivity. Their
			// results come back through onActivityResult as RESULT_CODE_EXIT, 10111, 11101 or
			// 9999.
			if (isGroup) {
				intent1 = new Intent();
				intent1.setClass(this, GroupInfoActivity.class);
				intent1.putExtra("groupid", curGroup.getGroupId());
				intent1.putExtra("groupName", curGroup.getGroupName());
				startActivityForResult(intent1, REQUEST_CODE_GROUP_INFO);
			} else {
				intent1 = new Intent();
				intent1.setClass(this, ChatInfoActivity.class);
				intent1.putExtra("user", user);
				intent1.putExtra("name", name);
				startActivityForResult(intent1, REQUEST_CODE_CHATINFO);
			}

			// 如果点击的时候软键盘在开启时隐藏软键盘
			InputMethodManager closeBackIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is closed through the title view's window token, which is the same
			// window as the input.
			closeBackIMM.hideSoftInputFromWindow(((TextView) findViewById(R.id.user)).getWindowToken(), 0);
			break;
		case R.id.send_attachment:
			// 弹出发送附件的对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.approval_chose_attachment));

			// The index `which` follows the item order in R.array.choose_attachment: 0 gallery, 1
			// camera, 2 voice recorder, 3 contact card, 4 current location, 5 video.
			builder.setItems(R.array.choose_attachment, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:// 照片
						// 选择本地图片
						Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
						innerIntent.setType("image/*");
						Intent wrapperIntent = Intent.createChooser(innerIntent, null);
						startActivityForResult(wrapperIntent, REQUEST_CODE_IMAGE);
						break;

					case 1:
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// A new random file name per shot keeps earlier pictures from being
						// overwritten. REQUEST_CODE_TAKE_PICTURE rebuilds the same path from
						// imageFileName.
						imageFileName = UUID.randomUUID().toString() + ".jpg";
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
								IMApplication.getInstance().PROJECT_ATT_DIR + File.separator + imageFileName)));
						startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
						break;

					case 2:
						Intent intent2 = new Intent(ChatActivity.this, AudioActivity.class);
						startActivityForResult(intent2, REQUEST_CODE_VOICE);
						break;

					case 3:
						Intent vcardIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(vcardIntent, REQUEST_CODE_VCARD);
						break;
					case 4:
						// 当前位置
						shareMyLocation();
						break;
					case 5:
						Intent camIntent = new Intent(ChatActivity.this, VideoActivity.class);
						startActivityForResult(camIntent, REQUEST_CODE_VIDEO);
						break;

					default:
						break;
					}

					// The dialog is dismissed after any choice, including indices the switch does
					// not handle.
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.msg_text:
			if (type_select_linearLayout.getVisibility() == View.VISIBLE) {
				hide_show_softinput(true);
				type_select_linearLayout.setVisibility(View.GONE);
			}
			if (isShowFace) {
				isShowFace = false;
				faceController.dismiss();
			}
			break;
		case R.id.chatting_setmode_voice_btn:// 语音按钮
			// Switches between text mode and hold-to-talk mode. Voice mode hides the text area,
			// keyboard and send button and shows the talk button; text mode restores them and
			// shows send or attachment depending on whether the input is empty.
			isShowFace = false;
			faceController.dismiss();
			if (llBottomArea.getVisibility() == View.VISIBLE) {
				llBottomArea.setVisibility(View.GONE);
				hide_show_softinput(false);
				type_select_linearLayout.setVisibility(View.GONE);
				btn_talk.setVisibility(View.VISIBLE);
				voice_mode_btn.setImageDrawable(getResources().getDrawable(R.drawable.chatting_setmode_keyboard_btn));
				send_text.setVisibility(View.GONE);
				type_select_btn.setVisibility(View.VISIBLE);
			} else {
				llBottomArea.setVisibility(View.VISIBLE);
				btn_talk.setVisibility(View.GONE);
				hide_show_softinput(true);
				voice_mode_btn.setImageDrawable(getResources().getDrawable(R.drawable.chatting_setmode_voice_btn));
				if (msgText.getText().toString().equals("")) {
					send_text.setVisibility(View.GONE);
					type_select_btn.setVisibility(View.VISIBLE);
				} else {
					send_text.setVisibility(View.VISIBLE);
					type_select_btn.setVisibility(View.GONE);
				}
			}
			break;

		case R.id.iv_face:
			// A second tap closes the emoji panel. The first tap hides the keyboard before opening
			// the panel so both are not shown at once.
			if (isShowFace) {
				isShowFace = false;
				if (faceController != null) {
					faceController.dismiss();
				}
				ivFace.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
				break;
			}
			isShowFace = true;
			hide_show_softinput(false);
			faceController.showFaces();
			ivFace.setImageDrawable(getResources().getDrawable(R.drawable.avatar_press));
			break;

		case R.id.type_select_btn:
			// Toggles the attachment panel, hiding the keyboard when opening it. The emoji panel
			// is closed in both cases.
			if (type_select_linearLayout.getVisibility() == View.GONE) {
				hide_show_softinput(false);
				type_select_linearLayout.setVisibility(View.VISIBLE);
			} else {
				type_select_linearLayout.setVisibility(View.GONE);
			}
			isShowFace = false;
			faceController.dismiss();
			ivFace.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
			break;

		case R.id.type_img_btn:
			showChooseDialog();
			break;

		case R.id.type_location_btn:
			Intent locationIntent = new Intent(this, ShowMapActivity.class);
			startActivityForResult(locationIntent, REQUEST_CODE_MAP);
			break;

		case R.id.type_friendcard_btn:
			Intent cardIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(cardIntent, REQUEST_CODE_VCARD);
			break;

		case R.id.type_file_btn:
			Intent aFileBrowser = new Intent(this, BAFileBrowser.class);
			// An empty suffix array is passed to the file browser. The chosen path comes back as
			// the "file_path" extra.
			aFileBrowser.putExtra("suffix", new String[] {});
			startActivityForResult(aFileBrowser, REQUEST_CODE_FILE);
			break;

		case R.id.type_videochat_btn:
			// Video chat is refused below API level 13, then refused unless the friend list marks
			// the peer as online. The call screen opens only if makeCall returns true.
			if (Build.VERSION.SDK_INT < 13) {
				Toast.makeText(this, getString(R.string.chat_phone_version_low), Toast.LENGTH_SHORT).show();
				break;
			}
			if (user != null) {
				boolean isOnline = MainActivity.getFriendInfoById(user).isStatus();

				if (!isOnline) {
					Toast.makeText(this, getString(R.string.chat_offline_not_video_phone), Toast.LENGTH_SHORT).show();
					break;
				}
				if (VideoChatController.instance.makeCall(user, name)) {
					Intent intent = new Intent();
					intent.setClass(this, AppRTCDemoActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(this, getString(R.string.chat_call_failed), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.chat_no_user_info), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Decodes in two passes. The first reads only the size; the second downsamples by the width
	 * divided by 200, rounded down. Example: a 1000 px wide image gives inSampleSize 5, and a 150
	 * px wide one gives 0, which is raised to 1.
	 */
	private Bitmap loadBitmap(String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
		options.inJustDecodeBounds = false;

		int be = (int) (options.outWidth / (float) 200);
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;

		bitmap = BitmapFactory.decodeFile(filename, options);
		return bitmap;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void processImMsg(final ImMsg imMsg) {
		FenvatiaLog.d("ChatActivity", "===>processImMsg");
		if (imMsg.getUpdateRoomExtension() != null) {
			// 刷新群名
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A rename applies only while a group is open and the message's group id is
					// absent or equals user.
					if (curGroup == null || (imMsg.getGroupid() != null && !user.equals(imMsg.getGroupid()))) {
						return;
					}
					curGroup.setGroupName(imMsg.getUpdateRoomExtension().getUpdateRoomname());
					((TextView) findViewById(R.id.user)).setText(curGroup.getGroupName());
				}
			});
		} else if (imMsg.getAttachment() instanceof VideoChatInviteMsg) {
			// 视频邀请消息不在此处理
		} else if (imMsg.getDeleteRoomExtension() != null) {
			// 被移出当前群组，关闭当前页面
			if (imMsg.getDeleteRoomExtension().getRoomName().equals(user)) {
				// Closes this screen when the removal names the room that is open now.
				finish();
			}
		} else {
			// 普通消息
			SimpleDateFormat simpleTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Group messages match on group id and one-to-one messages match on the sender.
			// Messages for other conversations are ignored here.
			if (imMsg.getGroupid() != null) {
				if (user.equals(imMsg.getGroupid())) {
					// 显示群聊消息
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The packet id check stops a message that is already listed, such as
							// one loaded by a database refresh, from being added twice. It is a
							// linear scan over imMsgs.
							boolean isExist = false;
							for (ImMsg msg : ChatActivity.imMsgs) {
								if (imMsg.getPacketId().equals(msg.getPacketId())) {
									isExist = true;
									break;
								}
							}
							if (!isExist) {
								ChatActivity.imMsgs.add(imMsg);
								messageListAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			} else {
				String userId = imMsg.getUser();

				if (user.equals(userId)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							boolean isExist = false;
							for (ImMsg msg : ChatActivity.imMsgs) {
								if (imMsg.getPacketId().equals(msg.getPacketId())) {
									isExist = true;
									break;
								}
							}
							if (!isExist) {
								ChatActivity.imMsgs.add(imMsg);
								messageListAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void processReplyImMsg() {
		FenvatiaLog.d("ChatActivity", "processReplyImMsg");
		// A reply only triggers a database re-read, so status changes written elsewhere become
		// visible.
		handler.obtainMessage(HANDLER_REFRESH_IMMSGLIST).sendToTarget();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The attachment panel closes on every result, including cancelled ones.
		type_select_linearLayout.setVisibility(View.GONE);
		// For RESULT_OK each request code fills attachment and body. The shared block after the
		// switch then builds, stores and shows one message. Any case that leaves attachment null
		// sends nothing.
		if (resultCode == RESULT_OK) {// 返回码
			ImMsg imMsg = null;
			Object attachment = null;
			String body = "";// 消息体
			switch (requestCode) {
			case REQUEST_CODE_MAP: {
				// 定位
				if (data != null) {
					// 地图信息
					Double latitude = data.getDoubleExtra("latitude", 0.01);
					Double longitude = data.getDoubleExtra("longitude", 0.01);
					String address = data.getStringExtra("address");
					attachment = new MyLocation(latitude, longitude, address);

					body = getResources().getString(R.string.type_location);
				}
				break;
			}
			case REQUEST_CODE_IMAGE: {
				// 本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						body = getResources().getString(R.string.type_image);
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						// The content URI is resolved to a file path by UriUtil. The picture is
						// decoded, checked, and re-saved under PROJECT_ATT_DIR with the same file
						// name, and that copy is what gets sent.
						cursor.moveToFirst();

						cursor.getColumnIndex(filePathColumn[0]);
						// 解析地址
						String picturePath = UriUtil.getPath(this, selectedImage);
						cursor.close();

						File file2 = new File(picturePath);

						String fileName = PictureUtil.getFileNameByPath(picturePath);
						String newFilePath = "" + IMApplication.getInstance().PROJECT_ATT_DIR + File.separator + fileName;

						Bitmap bitmap = PictureUtil.loadBigPictureFromPath(picturePath);
						// A picture that cannot be decoded stops here with a toast and sends
						// nothing.
						if (bitmap == null) {
							Toast.makeText(this, getString(R.string.approval_invalid_pic), Toast.LENGTH_SHORT).show();
							return;
						}
						PictureUtil.saveBitmap(newFilePath, bitmap);

						String extension = picturePath.substring(picturePath.lastIndexOf(".") + 1);
						// The size is the original file's length in KB as an unformatted double.
						// Example: 2048 bytes gives "2.0KB".
						String size = String.valueOf(file2.length() / 1024d) + "KB";
						attachment = new Image(null, null, newFilePath, null, extension, size, null);
					}
				}
				break;
			}
			case REQUEST_CODE_VCARD: {
				// 联系人名片
				if (data != null) {
					Uri uri = data.getData();
					Vcard mVcard = ContactController.getInstance().queryContactData(uri);
					body = getResources().getString(R.string.type_vcard);
					if (mVcard != null) {
						attachment = mVcard;
					} else {
						Toast.makeText(this, R.string.get_bcr_fail, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				break;
			}
			// 视频
			case REQUEST_CODE_VIDEO: {
				// The recorded video's file path is read from the "_data" column. The file is then
				// moved into PROJECT_ATT_DIR under a random .mp4 name, and the size is read from
				// the moved file.
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				File file2 = null;
				if (null != cursor && cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					file2 = new File(path);
				}
				if (cursor != null) {
					cursor.close();
				}

				if (file2 != null && file2.exists()) {
					String filepath = IMApplication.getInstance().PROJECT_ATT_DIR + File.separator
							+ UUID.randomUUID().toString() + ".mp4";
					File file3 = new File(filepath);
					file2.renameTo(file3);

					body = getResources().getString(R.string.type_video);

					String extension = filepath.substring(filepath.lastIndexOf(".") + 1);
					String size = String.valueOf(file3.length() / 1024d) + "KB";

					attachment = new Video(null, filepath, extension, size);
				}
				break;
			}
			// 文件
			case REQUEST_CODE_FILE: {
				String path = data.getStringExtra("file_path");
				if (!StringUtil.isEmpty(path)) {

					File temp = new File(path);
					// Files are limited to 10240 KB, which is 10 MB, and empty files are refused.
					// Example: a 12,000,000 byte file is about 11718.75 KB and is rejected.
					double fileKBSize = temp.length() / 1024d;
					// 限制附件上传大小
					if (fileKBSize > 10240.0) {
						Toast.makeText(this, getResources().getString(R.string.chat_activity_over_limit_size),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (fileKBSize == 0) {
						Toast.makeText(this, getResources().getString(R.string.chat_activity_low_size),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (fileKBSize == 0) {
						Toast.makeText(this, getResources().getString(R.string.chat_activity_low_size),
								Toast.LENGTH_SHORT).show();
						return;
					}

					String fileName = path.substring(path.lastIndexOf('/') + 1);
					double size = temp.length() / 1024d;
					DecimalFormat format = new DecimalFormat("#0.00");
					format.format(size);
					body = getResources().getString(R.string.type_file);

					// Unlike the other attachments, file sizes are stored as a raw byte count with
					// no unit.
					String fileSize = String.valueOf(temp.length()) + "";

					attachment = new com.fenvatia.im.controller.File(null, path, fileName, fileSize);

				}
				break;
			}
			// 语音
			case REQUEST_CODE_VOICE: {
				if (data != null) {
					String audioPath = data.getStringExtra("filename");

					if (audioPath != null) {

						File temp = new File(audioPath);
						body = getResources().getString(R.string.type_voice);
						String extension = audioPath.substring(audioPath.lastIndexOf(".") + 1);
						String size = String.valueOf(temp.length() / 1024d) + "KB";

						// The voice duration comes from the AudioUtil field, not from the returned
						// file.
						int dur = au.getDuration();

						attachment = new Voice(null, audioPath, extension, size, false, dur);
					}
				}
				break;
			}

			case REQUEST_CODE_TAKE_PICTURE: {
				// imageFileName is set when the camera is launched in showChooseDialog. That
				// launch writes under external storage "/imdemo/att/", which is PROJECT_ATT_DIR.
				String filename = IMApplication.getInstance().PROJECT_ATT_DIR + File.separator + imageFileName;

				File temp = new File(filename);
				if (temp.exists()) {
					body = getResources().getString(R.string.type_image);
					// The photo is decoded and written back over the same path, so the size below
					// is that of the re-saved file.
					Bitmap bitmap = PictureUtil.loadBigPictureFromPath(filename);

					PictureUtil.saveBitmap(filename, bitmap);

					String extension = filename.substring(filename.lastIndexOf(".") + 1);
					String size = String.valueOf(temp.length() / 1024d) + "KB";
					attachment = new Image(null, null, filename, null, extension, size, null);
				}
				break;
			}

			default:
				break;
			}
			// Shared tail for every RESULT_OK case, using the same group or one-to-one fields as
			// the send button. Clearing msgText here also discards any text the user had typed.
			if (attachment != null) {
				long createTime = System.currentTimeMillis();
				imMsg = new ImMsg(null, user, body, attachment, createTime, true, 0);
				if (isGroup) {
					imMsg.setUserName(curGroup.getGroupName());
					imMsg.setGroupid(curGroup.getGroupId());

					imMsg.setChatRoomExtension(new ChatRoomExtension(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)
							+ "@" + IMManager.domain,
							SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME), curGroup
									.getGroupName()));

				} else {
					imMsg.setUserName(name);
				}
				CoreDBProvider.getInstance().addMsg(imMsg);
				CoreDBProvider.getInstance().updateOrCreateSession(imMsg);

				msgText.setText("");
				imMsgs.add(imMsg);
				messageListAdapter.notifyDataSetChanged();
				lv_msg.setSelection(imMsgs.size() - 1);
			}
		} else if (resultCode == ForwardingActivity.RESULT_FORWARDING_OK) {
			// After forwarding, the list is rebuilt. It reloads as many rows as the list showed,
			// or the unread count if that is non-zero, then resets the unread count and sets a
			// fresh adapter.
			imMsgs.clear();

			int limit = lv_msg.getCount();
			if (session.getUnReadCount() != 0)
				limit = session.getUnReadCount();
			List<ImMsg> temp = CoreDBProvider.getInstance().queryMsg(user, imMsgs.size(), limit);
			if (temp.size() > 0) {
				imMsgs.addAll(temp);
			}
			session.setUnReadCount(0);
			CoreDBProvider.getInstance().updateSession(session);

			messageListAdapter = new MessageAdapter(this, imMsgs);
			lv_msg.setAdapter(messageListAdapter);
			lv_msg.setSelection(imMsgs.size() - 1);
		} else if (resultCode == RESULT_CODE_EXIT) {// 从联系人信息页面点击删除

			// The info screen's data is passed on to whoever started this chat before it closes.
			if (data != null) {
				setResult(RESULT_OK, data);
			}
			finish();
		} else if (resultCode == 10111) {
			// 清空消息
			imMsgs.clear();
			messageListAdapter = new MessageAdapter(this, imMsgs);
			lv_msg.setAdapter(messageListAdapter);
			messageListAdapter.notifyDataSetChanged();
		} else if (resultCode == 11101) {
			finish();
		} else if (resultCode == 9999 && data != null) {
			// A group rename from the info screen updates the title and then re-reads the
			// messages.
			String groupName = data.getStringExtra("groupName");
			curGroup.setGroupName(groupName);
			((TextView) findViewById(R.id.user)).setText(curGroup.getGroupName());
			handler.obtainMessage(HANDLER_REFRESH_IMMSGLIST).sendToTarget();
		}
	}

	// 发送语音
	private void sendVoice(String filename) {
		// Called on the UI thread by GetAudioDurationThread with the recorder's MP3 path. The
		// duration comes from the same Mp3Recorder that made the file. Message building and
		// storage follow the shared outgoing steps.
		if (filename != null) {
			File temp = new File(filename);

			String extension = filename.substring(filename.lastIndexOf(".") + 1);
			String size = String.valueOf(temp.length() / 1024d) + "KB";

			int dur = mVoiceRecorder.getDuration();

			Voice attachment = new Voice(null, filename, extension, size, false, dur);
			if (attachment != null) {
				ImMsg imMsg = new ImMsg(null, user, getResources().getString(R.string.type_voice).toString(),
						attachment, System.currentTimeMillis(), true, 0);

				if (isGroup) {
					imMsg.setUserName(curGroup.getGroupName());
					imMsg.setGroupid(curGroup.getGroupId());

					imMsg.setChatRoomExtension(new ChatRoomExtension(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)
							+ "@" + IMManager.domain,
							SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME), curGroup
									.getGroupName()));

				} else {
					imMsg.setUserName(name);
				}
				CoreDBProvider.getInstance().addMsg(imMsg);
				CoreDBProvider.getInstance().updateOrCreateSession(imMsg);

				msgText.setText("");
				imMsgs.add(imMsg);
				messageListAdapter.notifyDataSetChanged();
				lv_msg.setSelection(imMsgs.size() - 1);
			}

		}

	}

	private void shareMyLocation() {
		try {
			// A null location shows a "no location" toast. Any exception, including one from the
			// location controller, shows a different toast instead.
			BaiduLocationController.MyLocation geopoint = BaiduLocationController.getinstance().getLocation();
			if (geopoint == null) {
				Toast.makeText(this, getResources().getString(R.string.chat_activity_not_location), Toast.LENGTH_LONG)
						.show();
			} else {
				// The address text gets the "near" suffix only when an address exists; otherwise
				// it is empty.
				String address = (geopoint.add == null ? "" : geopoint.add
						+ getResources().getString(R.string.chat_activity_near));
				MyLocation attachment = new MyLocation(geopoint.latitude, geopoint.longittude, address);
				if (attachment != null) {
					ImMsg imMsg = new ImMsg(null, user, getResources().getString(R.string.type_location), attachment,
							System.currentTimeMillis(), true, 0);

					if (isGroup) {
						imMsg.setUserName(curGroup.getGroupName());
						imMsg.setGroupid(curGroup.getGroupId());

						imMsg.setChatRoomExtension(new ChatRoomExtension(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)
								+ "@" + IMManager.domain,
								SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME), curGroup
										.getGroupName()));

					} else {
						imMsg.setUserName(name);
					}
					CoreDBProvider.getInstance().addMsg(imMsg);
					CoreDBProvider.getInstance().updateOrCreateSession(imMsg);

					msgText.setText("");
					imMsgs.add(imMsg);
					messageListAdapter.notifyDataSetChanged();
					lv_msg.setSelection(imMsgs.size() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 得不到位置
			Toast.makeText(this, R.string.chat_activity_no_location_info, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a unique path under PROJECT_DIR, for example "<PROJECT_DIR>/<uuid>.amr" for the
	 * suffix "amr".
	 */
	private String getFileName(String suffix) {
		return IMApplication.getInstance().PROJECT_DIR + File.separator + UUID.randomUUID().toString()
				+ "." + suffix;
	}

	/**
	 * Sends a stored message and records the outcome. Status 7 is set on every path where the
	 * connection is missing or sending throws. A one-to-one send that succeeds gets 9 if the
	 * friend list shows the peer online and 6 otherwise. The finally block always writes the
	 * status and asks for a list refresh, even after the early returns.
	 */
	public void sendMessage(ImMsg msg) {
		try {
			String body = Hex.encodeHexStr(msg.getBody().getBytes());
			if (isGroup) {
				// In group mode a missing controller is fetched again and this activity registers
				// as its listener before sending.
				if (chatController == null) {
					chatController = IMManager.getImManager().getChatController();
					chatController.addReceiveImMsgListener(this);
				}
				try {
					if (chatController.getConnection() != null && chatController.getConnection().isConnected()) {
						chatController.sendMessage(msg);
					} else {
						msg.setStatus(7);
						messageListAdapter.notifyDataSetChanged();
						return;
					}
				} catch (Exception e) {
					msg.setStatus(7);
					messageListAdapter.notifyDataSetChanged();
					return;
				}
				msg.setStatus(9);
			} else {
				msg.setUserName(name);
				try {

					chatController.sendMessage(msg);
				} catch (Exception e) {
					msg.setStatus(7);
					messageListAdapter.notifyDataSetChanged();
					return;
				}
				if (getUserStatus(user)) {
					msg.setStatus(9);
				} else {
					// 对方离线
					msg.setStatus(6);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.setStatus(7);
			Toast.makeText(this, getResources().getString(R.string.chat_activity_send_fail), Toast.LENGTH_SHORT).show();
		} finally {
			CoreDBProvider.getInstance().updateMsg(msg, false);
			handler.obtainMessage(HANDLER_REFRESH_IMMSGLIST).sendToTarget();
		}

	}

	/**
	 * Counts as emoji the two listed code points plus any char outside the valid XML character
	 * ranges. A char is 16 bits, so the range from 0x10000 never matches, and surrogate halves
	 * (0xD800–0xDFFF) always count as emoji. Any character outside the Basic Multilingual Plane is
	 * therefore removed.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		// 0x2B55、0x274C 视为表情符号
		return (codePoint == 0x2B55 || codePoint == 0x274C)
				|| !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD) || ((codePoint >= 0x20)
				&& (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)))
				;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume creates a new recorder. onResume also marks this conversation as open again
		// and clears all of the app's notifications.
		mVoiceRecorder = new Mp3Recorder();
		MainActivity.curChatUserString = user;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MainActivity.curChatUserString = "";
	}

	@Override
	protected void onDestroy() {

		// Releases both receivers registered in onCreate and stops incoming-message callbacks for
		// this instance.
		unRegisteFileBroadcastReceiver();
		unregisterReceiver(receiver);
		if (chatController != null) {
			chatController.removeReceiveImMsgListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Rebuilds the text without emoji characters. The Editable is rewritten only when
		// something was removed, because delete and append call this method again, and the
		// equality check ends that second pass.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (!isEmojiCharacter(s.charAt(i))) {
				sb.append(s.charAt(i));
			}
		}
		if (!s.toString().equals(sb.toString())) {
			s.delete(0, s.length());// 赋值imput内容
			s.append(sb);
		}

		// The send button and the attachment button swap places depending on whether the input is
		// empty.
		if (s.toString() == null || s.toString().equals("")) {
			type_select_btn.setVisibility(View.VISIBLE);
			send_text.setVisibility(View.GONE);
		} else {
			type_select_btn.setVisibility(View.GONE);
			send_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the attachment panel, then the emoji panel, consuming the key each
		// time. Only when both are closed does it remove the message listener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type_select_linearLayout.getVisibility() == View.VISIBLE) {
				type_select_linearLayout.setVisibility(View.GONE);
				return true;
			}
			if (isShowFace) {
				isShowFace = false;
				faceController.dismiss();
				ivFace.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
				return true;
			}
			if (chatController != null) {
				chatController.removeReceiveImMsgListener(this);
			}
		}

		// The session broadcast is sent for any key that reaches this point, not only back.
		Intent mintent = new Intent();
		mintent.setAction("com.fenvatia.imdemo.ACTION_CHANGE_TO_SESSION_TAP");
		sendBroadcast(mintent);
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the emoji panel is open, touches in the bottom region also go to the gesture
		// detector so swipes can page the emoji grid. Normal dispatch still happens. Example: a
		// 1920 px display, a 600 px flipper and a 40 px dot row give a threshold of 1920−600−40−25
		// = 1255.
		if (isShowFace) {
			int hight = getWindowManager().getDefaultDisplay().getHeight() - faceController.getFlipperHeight()
					- faceController.getBottomPointHeight() - 25;

			if (ev.getY() >= hight) {
				gestureDetetor.onTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Injects a key press from a new thread, because Instrumentation's synchronous key sending
	 * cannot run on the main thread. Failures are ignored.
	 */
	public static void simulateKey(final int keyCode) {
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(keyCode);
				} catch (Exception e) {

				}
			};
		}.start();
	}

	/**
	 * Hold-to-talk: DOWN starts recording and a watchdog thread, and UP or CANCEL stops it. The
	 * watchdog ticks every 500 ms to animate the microphone and stops the recording on its own at
	 * 61 s. Any exception in these steps shows the record-failed toast.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// A second DOWN while the recorder is still running is consumed and ignored.
					if (mVoiceRecorder.isMp3RecorderRun()) {
						return true;
					}
					mVoiceRecorder = new Mp3Recorder();
					recordTime = System.currentTimeMillis();
					micFrame = 0;
					iv_mic.setBackgroundResource(R.drawable.ic_mic_big01);
					showTalking.setVisibility(View.VISIBLE);
					// isSixtySecondAutoSend marks that the watchdog already stopped and handled
					// this recording, so the next UP or CANCEL is skipped once.
					isSixtySecondAutoSend = false;
					isTalking = true;
					new Thread(new Runnable() {
						@Override
						public void run() {

							while (isTalking) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
									// An interrupt reports the failure through the handler, and
									// the loop keeps running.
									Message msg = handler.obtainMessage();
									msg.obj = ChatActivity.this;
									msg.what = HANDLER_RECORD_FAILED;
									handler.sendMessage(msg);
								}
								final long tempRecordTime = System.currentTimeMillis() - recordTime;
								// At 61000 ms or more, the UI thread stops the recorder and saves
								// the elapsed time in recordTime. It starts the duration check
								// whenever that time is above recordTimeLimit, which is always the
								// case here. The toast is either the SD-card warning or the
								// length-limit notice.
								if (tempRecordTime >= 61000) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											isSixtySecondAutoSend = true;
											if (mVoiceRecorder != null) {
												try {
													mVoiceRecorder.stopRecording();
												} catch (Exception e) {
													Toast.makeText(
															ChatActivity.this,
															ChatActivity.this.getResources().getString(
																	R.string.chat_activity_record_failed),
															Toast.LENGTH_SHORT).show();
												}
												micFrame = 0;
												iv_mic.setBackgroundResource(R.drawable.ic_mic_big01);
												recordTime = tempRecordTime;
												isTalking = false;
												showTalking.setVisibility(View.GONE);
												if (recordTime > recordTimeLimit) {
													new Thread(new GetAudioDurationThread()).start();
												}
												if (!SystemUtil.isSdCardExist()) {
													// 插入sd卡
													Toast.makeText(ChatActivity.this, R.string.check_insert_sd_card,
															Toast.LENGTH_SHORT).show();
												} else {
													// 录音时间超过限制
													Toast.makeText(ChatActivity.this, R.string.send_voice_limited,
															Toast.LENGTH_SHORT).show();
												}
											}
										}
									});
									break; // 退出waitting模式;
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Each tick moves six frames forward. Example: 100 + 20 =
										// 120 wraps to 0, so one full cycle takes 3 s.
										micFrame = micFrame + 20;
										if (micFrame >= 120) {
											micFrame = 0;
										}
										switch (micFrame) {
										case 0:
											iv_mic.setBackgroundResource(R.drawable.ic_mic_big01);
											break;
										case 20:
											iv_mic.setBackgroundResource(R.drawable.ic_mic_big02);
											break;
										case 40:
											iv_mic.setBackgroundResource(R.drawable.ic_mic_big03);
											break;
										case 60:
											iv_mic.setBackgroundResource(R.drawable.ic_mic_big04);
											break;
										case 80:
											iv_mic.setBackgroundResource(R.drawable.ic_mic_big05);
											break;
										case 100:
											iv_mic.setBackgroundResource(R.drawable.ic_mic_big06);
											break;
										default:
											break;
										}
									}
								});
							}
						}
					}).start();
					// The recording starts after the watchdog thread is launched. recordTime was
					// set before both, so the watchdog measures from the press.
					mVoiceRecorder.startRecording();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					if (isSixtySecondAutoSend) {
						isSixtySecondAutoSend = false;
						break;
					}
					micFrame = 0;
					iv_mic.setBackgroundResource(R.drawable.ic_mic_big01);
					// Recording length decides the outcome. Example: 800 ms is too short; 5000 ms
					// or exactly 60000 ms is sent through GetAudioDurationThread; 60500 ms is too
					// long and is not sent.
					long dur = System.currentTimeMillis() - recordTime;
					isTalking = false;
					showTalking.setVisibility(View.GONE);
					if (mVoiceRecorder != null) {
						mVoiceRecorder.stopRecording();

						if (dur > recordTimeLimit && dur <= recordTimeMaxLimit) {
							new Thread(new GetAudioDurationThread()).start();
						} else if (dur >= recordTimeMaxLimit) {
							Toast.makeText(
									ChatActivity.this,
									ChatActivity.this.getResources().getString(
											R.string.chat_activity_record_time_long), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									ChatActivity.this,
									ChatActivity.this.getResources().getString(
											R.string.chat_activity_record_time_short), Toast.LENGTH_SHORT).show();
						}
						if (!SystemUtil.isSdCardExist()) {
							// 插入sd卡
							Toast.makeText(ChatActivity.this, R.string.check_insert_sd_card, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// A cancelled touch stops both recorders and sends nothing.
				case MotionEvent.ACTION_CANCEL:
					if (isSixtySecondAutoSend) {
						isSixtySecondAutoSend = false;
						break;
					}
					micFrame = 0;
					iv_mic.setBackgroundResource(R.drawable.ic_mic_big01);
					long cancel = System.currentTimeMillis() - recordTime;
					isTalking = false;
					showTalking.setVisibility(View.GONE);
					if (mVoiceRecorder != null) {
						mVoiceRecorder.stopRecording();
						if (au != null) {
							au.stopRecord();
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Toast.makeText(ChatActivity.this,
						ChatActivity.this.getResources().getString(R.string.chat_activity_record_failed),
						Toast.LENGTH_SHORT).show();
			}
			// Returning false lets the Button's own touch handling run, and a clickable Button
			// keeps getting MOVE and UP events.
			return false;
		}
	};
	long recordTime = 0;
	/**
	 * Recordings must last over 1500 ms and at most 60000 ms, measured from press to release.
	 */
	int recordTimeLimit = 1500;
	int recordTimeMaxLimit = 60000;

	private Mp3Recorder mVoiceRecorder = null;
	private boolean isSixtySecondAutoSend = false;

	/**
	 * Runs off the UI thread. It calls getDuration on the recorder's MP3 file until the result is
	 * not "0", then sends the file if it is 60 seconds or less and shows the failure toast if it
	 * is longer. The loop has no delay or retry limit.
	 */
	public class GetAudioDurationThread implements Runnable {
		@Override
		public void run() {
			try {
				String duration = "0";
				while (duration.equals("0")) {
					duration = mVoiceRecorder.getDuration(mVoiceRecorder.getMp3LocalUrl());
				}
				// A duration that is not an integer throws here and ends in the failure toast in
				// the catch block.
				int seconds = Integer.valueOf(duration);
				if (seconds > 60) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ChatActivity.this,
									ChatActivity.this.getResources().getString(R.string.chat_activity_record_failed),
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendVoice(mVoiceRecorder.getMp3LocalUrl());
						}
					});
				}
			} catch (Exception f) {
				FenvatiaLog.e("test", new String("获取duration异常"));
				// A Toast needs a Looper on the calling thread, so it is shown on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.chat_activity_record_failed, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * Clears the field and re-appends the text token by token. A token whose mapped drawable name
	 * resolves to a resource is shown as an image span over that token's text; other tokens stay
	 * plain text.
	 */
	private void showMsgInTextView(String inputStr, EditText editText) {
		editText.setText("");
		List<String> array = FaceUtil.parseIcon(inputStr);

		for (int i = 0; i < array.size(); i++) {
			String value = FaceUtil.mapFaceName.get(array.get(i));
			int indentify = getResources().getIdentifier(getPackageName() + ":drawable/" + value, null, null);
			if (indentify > 0) {
				Drawable drawable = getResources().getDrawable(indentify);

				if (null != drawable) {
					// The bounds start at (5, 5), which sets the image size to its intrinsic size
					// minus 5 in each direction.
					drawable.setBounds(5, 5, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					SpannableString spannable = new SpannableString(array.get(i));
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					spannable.setSpan(span, 0, array.get(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					editText.append(spannable);
				}

			} else {
				editText.append(array.get(i));
			}
		}

	}

	@Override
	public void doFaceClick(String face, View view) {
		ImageView ib = (ImageView) view;
		int ibId = ib.getId();
		if (ibId == R.id.qdel01 || ibId == R.id.qdel02 || ibId == R.id.qdel03 || ibId == R.id.qdel04
				|| ibId == R.id.qdel05) {
			String inputString = msgText.getText().toString();
			int lastpostion = inputString.lastIndexOf("[");
			if (lastpostion < inputString.length() && lastpostion != -1) {
				String left = inputString.substring(0, lastpostion);

				showMsgInTextView(left, msgText);
			}
			return;
		}

		String inputString = "";
		// 找到光标所在的位置，来选择添加表情
		int index = msgText.getSelectionStart();
		Editable etb = msgText.getText();

		int length = etb.length();

		// With the cursor inside the text, the string is rebuilt with the code inserted at the
		// cursor, and the whole field is re-rendered. At the end of the text, only one span is
		// appended.
		if (index < length) {
			CharSequence cs = etb.subSequence(0, length);
			CharSequence cs2 = cs.subSequence(0, index);

			CharSequence cs3 = cs.subSequence(index, length);
			inputString += cs2;

			// 插入信息
			inputString += FaceUtil.mapFaceValue.get(ib.getTag().toString());

			inputString += cs3;
			msgText.setText("");

			List<String> array = FaceUtil.parseIcon(inputString);

			for (int i = 0; i < array.size(); i++) {
				String value = FaceUtil.mapFaceName.get(array.get(i));
				int indentify = getResources().getIdentifier(getPackageName() + ":drawable/" + value, null, null);
				if (indentify > 0) {
					Drawable drawable = getResources().getDrawable(indentify);
					if (null != drawable) {
						drawable.setBounds(5, 5, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						SpannableString spannable = new SpannableString(array.get(i));
						ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
						spannable.setSpan(span, 0, array.get(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						msgText.append(spannable);
					}
				} else {
					msgText.append(array.get(i));
				}
			}
		} else {
			Drawable drawable = ib.getDrawable();
			if (null != drawable) {
				drawable.setBounds(5, 5, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				// The face map is loaded from XML on first use if it is still empty.
				if (null == FaceUtil.mapFaceValue || FaceUtil.mapFaceValue.size() <= 0) {
					FaceUtil.loadFaceDataFromXML(this);
				}
				SpannableString spannable = new SpannableString(FaceUtil.mapFaceValue.get(ib.getTag().toString()));
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				spannable.setSpan(span, 0, FaceUtil.mapFaceValue.get(ib.getTag().toString()).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgText.getText().append(spannable);
			}
		}
	}

	private void showChooseDialog() {
		// Shows the gallery or camera choice. The camera writes to a new random file under
		// external storage in /imdemo/att/, with a 1920000 byte size limit passed as an extra.
		TypeChooseDiloag dialog = new TypeChooseDiloag(this, new MyMenuDialogListener() {
			public void processResult(int reslutCode) {
				switch (reslutCode) {
				case TypeChooseDiloag.GALLERY:
					// 选择本地图片
					Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
					innerIntent.setType("image/*");
					Intent wrapperIntent = Intent.createChooser(innerIntent, null);
					startActivityForResult(wrapperIntent, REQUEST_CODE_IMAGE);
					break;

				// 拍照
				case TypeChooseDiloag.PHOTO_MACHINE:
					Intent sysCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					sysCamera.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
					// 设置视频质量
					sysCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 50);

					// 定义拍摄的照片保存的路径
					imageFileName = UUID.randomUUID().toString() + ".jpg";
					File imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/imdemo/att/",
							imageFileName);
					Uri uri = Uri.fromFile(imageFile);
					// 开启照片保存路径回馈
					sysCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					// 设置最大文件大小
					sysCamera.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1920000);

					// 打开系统相机
					startActivityForResult(sysCamera, REQUEST_CODE_TAKE_PICTURE);
					break;

				default:
					break;
				}
			}
		}, R.style.myDialogTheme);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Scans MainActivity.friendsInfos for the user. It returns that friend's status and returns
	 * false when the user is not in the list.
	 */
	private boolean getUserStatus(String user) {
		boolean status = false;
		for (FriendInfo fi : MainActivity.friendsInfos) {
			if (fi.getUser().equals(user)) {
				status = fi.isStatus();
				break;
			}
		}
		return status;
	}

	/*************************** 文件传输 ********************************/

	private FileUploadOrDownloadBroadcastReceiver mFileBroadcastReceiver = new FileUploadOrDownloadBroadcastReceiver();

	/**
	 * 注册文件传输 广播接收器
	 */
	private void registeFileBroadcastReceiver() {
		// A new receiver replaces the one created with the field. onDestroy unregisters it through
		// the same field.
		mFileBroadcastReceiver = new FileUploadOrDownloadBroadcastReceiver();
		IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
		filter.addAction(FileUploadOrDownloadBroadcastReceiver.FILE_UPLOAD_ACTION);
		filter.addAction(FileUploadOrDownloadBroadcastReceiver.FILE_DOWNLOAD_ACTION);
		registerReceiver(mFileBroadcastReceiver, filter);
	}

	private void unRegisteFileBroadcastReceiver() {
		unregisterReceiver(mFileBroadcastReceiver);
	}

	public class FileUploadOrDownloadBroadcastReceiver extends BroadcastReceiver {
		public static final String FILE_UPLOAD_ACTION = "com.fenvatia.imdemo.UPLOAD_ACTION";

		public static final String FILE_DOWNLOAD_ACTION = "com.fenvatia.imdemo.DOWNLOAD_ACTION";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();

				if (action != null) {
					if (action.equals(FILE_UPLOAD_ACTION)) {
						String packetId = intent.getStringExtra("packetId");
						int progress = intent.getIntExtra("progress", 0);
						Boolean hasComplete = intent.getBooleanExtra("complete", false);
						// Only upload broadcasts with a packet id and non-zero progress are
						// handled.
						if (packetId != null && progress != 0) {
							int s = lv_msg.getFirstVisiblePosition();
							int d = lv_msg.getLastVisiblePosition();

							// Searches only the rows on screen for a progress bar tagged with the
							// packet id, so off-screen messages are not updated. getChildAt
							// returns null when the index is past the last child, which the null
							// check covers.
							for (int i = 0; i <= lv_msg.getChildCount(); i++) {
								View view = lv_msg.getChildAt(i);
								if (view != null) {
									ProgressBar pb = (ProgressBar) view.findViewWithTag(packetId);
									if (pb != null) {
										// A finished upload hides the bar; otherwise the bar is
										// shown and set to the new progress.
										if (hasComplete) {
											pb.setVisibility(View.GONE);
										} else {
											pb.setVisibility(View.VISIBLE);
										}
										pb.setProgress(progress);
										break;
									}
								}
							}
						}
					} else if (action.equals(FILE_DOWNLOAD_ACTION)) {
						// 下载过程暂无进度
					}
				}

			}
		}

	}

	/********************** 处理重新添加消息监听的广播 *********************************************/

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
	}

	/**
	 * Lets other code ask this screen to register with ChatController again by sending
	 * ACTION_ADD_RECEIVER_MESSAGE_LISTENER. It is unregistered in onDestroy.
	 */
	private void registeConnectionBroadCast() {
		receiver = new ConnectionBroadReceiver();
		IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
		filter.addAction(ConnectionBroadReceiver.ACTION_ADD_RECEIVER_MESSAGE_LISTENER);
		registerReceiver(receiver, filter);
	}

	public class ConnectionBroadReceiver extends BroadcastReceiver {
		public static final String ACTION_ADD_RECEIVER_MESSAGE_LISTENER = "com.fenvatia.imdemo.ACTION_ADD_RECEIVER_MESSAGE_LISTENER";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();

				if (action != null) {
					if (action.equals(ACTION_ADD_RECEIVER_MESSAGE_LISTENER)) {
						// Adding the listener again has effect only if a controller was obtained
						// earlier. A null controller is left unchanged.
						if (ChatActivity.this.chatController != null)
							ChatActivity.this.chatController.addReceiveImMsgListener(ChatActivity.this);
					}
				}

			}
		}

	}

}
