/*
 * Renders one chat message as a row in the chat list. showImMsg picks the outgoing or incoming
 * half of the row, shows a timestamp when needed and loads the avatar. It then calls the show_to_
 * or show_from_ method chosen by the attachment's class, and each of these inflates a content view
 * into its side's container. Those methods also drive transfers: unsent images, videos, files and
 * voice clips are uploaded on background threads before chatActivity sends them, and missing
 * incoming media is downloaded. Each outcome is saved as a message status through CoreDBProvider
 * and followed by a refresh message to the handler from HandlerUnit, so the list rebinds and the
 * row redraws from the stored status. Most show methods consult the static transmissionFiles set
 * or FtpManager's upload and download lists before starting a transfer, so a rebind does not start
 * one twice.
 */
package com.fenvatia.imdemo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.fenvatia.entcc.R;
import com.fenvatia.ftp.FtpManager;
import com.fenvatia.im.controller.Approval;
import com.fenvatia.im.controller.Attendance;
import com.fenvatia.im.controller.File;
import com.fenvatia.im.controller.FileController;
import com.fenvatia.im.controller.FileTransmissionListener;
import com.fenvatia.im.controller.FriendController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.Image;
import com.fenvatia.im.controller.MyLocation;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.im.controller.Vcard;
import com.fenvatia.im.controller.Video;
import com.fenvatia.im.controller.VideoChatInviteMsg;
import com.fenvatia.im.controller.Voice;
import com.fenvatia.im.model.VerifyExtension;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.adapter.MessageAdapter;
import com.fenvatia.imdemo.controller.face.FaceUtil;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleType;
import com.fenvatia.imdemo.controller.vo.Address;
import com.fenvatia.imdemo.controller.vo.ContactsData;
import com.fenvatia.imdemo.controller.vo.Email;
import com.fenvatia.imdemo.controller.vo.Organization;
import com.fenvatia.imdemo.controller.vo.Phone;
import com.fenvatia.imdemo.controller.vo.Website;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.ui.ChatActivity;
import com.fenvatia.imdemo.ui.ForwardingActivity;
import com.fenvatia.imdemo.ui.MapActivity;
import com.fenvatia.imdemo.ui.PersonDetailActivity;
import com.fenvatia.imdemo.ui.PersonDetailActivity1;
import com.fenvatia.imdemo.ui.PhotoView;
import com.fenvatia.imdemo.ui.approval.ApplyActivity;
import com.fenvatia.imdemo.ui.approval.ApplyActivity1;
import com.fenvatia.imdemo.ui.schedule.ScheduleCreateActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.AudioUtil;
import com.fenvatia.imdemo.util.Base64;
import com.fenvatia.imdemo.util.CalendarUtil;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.ImageCache;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.SystemUtil;
import com.fenvatia.imdemo.util.TimeCountUtil;
import com.fenvatia.imdemo.util.VCardController;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.zip.ZipHelper;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.fenvatia.imdemo.view.mymenudialog.MyMenuDialog;
import com.fenvatia.imdemo.view.mymenudialog.MyMenuDialogListener;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

@SuppressLint("InflateParams")
public class MessageItem extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Codes passed to showDialog. TAG_RELOAD picks the reload wording, used by the failure icon on
	 * incoming rows; any other value picks the resend wording. Both confirm paths end the same
	 * way, by resetting the message to status 0.
	 */
	private final int TAG_RESEND = 1;
	private final int TAG_RELOAD = 0;
	/**
	 * The message from the latest showImMsg call. Click, long-click and dialog handlers read this
	 * field when they fire rather than a captured copy, so on a recycled row they always act on
	 * whatever message is bound now.
	 */
	private ImMsg imMsg;
	private Context mContext;
	/**
	 * The chat_from_* views belong to the incoming half and the chat_to_* views to the outgoing
	 * half. The *_content containers are emptied and refilled on every bind. The *_layout
	 * containers are only toggled, so that exactly one half is visible.
	 */
	private LinearLayout chat_from_show_area, chat_from_content, chat_to_content, chat_from_layout, chat_to_layout;
	/**
	 * Avatar images and one failure icon per side. onFinishInflate registers this row as their
	 * click listener: avatars open detail screens and the failure icons open the reload or resend
	 * dialog.
	 */
	private ImageView chat_to_user_logo, chat_from_user_logo, toDownLoadFailImg, fromDownLoadFailImg;
	private TextView chat_form_user, timeStamp;
	private LayoutInflater layoutInflater;
	/**
	 * Playback helper, one per row. onContentClick stops whatever it is playing and compares the
	 * tapped clip with its curFile, so that a second tap on the same clip stops it instead of
	 * replaying it.
	 */
	private AudioUtil au = new AudioUtil();
	/**
	 * Per-side progress bars. The status branches show or hide them, and
	 * FileTransmissionListenerProcessor writes percentages into them during video and snapshot
	 * transfers.
	 */
	private ProgressBar to_pb, from_pb;
	/**
	 * Static, so every row shares it. It holds the path of each video or attendance snapshot in
	 * transit: the local path for video uploads and the network path for downloads. Entries are
	 * removed when a transfer ends, whether it succeeded or failed.
	 */
	private static Set<String> transmissionFiles = new HashSet<String>(); // 维护传输文件set
	/**
	 * Adapter, list position and activity captured at bind time. The delete menu removes mPosition
	 * from mMsgAdapter. Transfer threads use chatActivity to reach the UI thread and to send
	 * messages.
	 */
	private MessageAdapter mMsgAdapter;
	private AlertDialog mAlertDialog;
	private ChatActivity chatActivity;
	private int mPosition;

	/**
	 * Both constructors only cache the context and an inflater. The child views are looked up in
	 * onFinishInflate, so a row must be inflated from its XML layout before showImMsg touches
	 * those fields.
	 */
	public MessageItem(Context context) {
		super(context);
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * XML inflation uses this constructor; onFinishInflate runs after it and fills in the view
	 * fields.
	 */
	public MessageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Binds imMsg at position. adapter.getPrevious() supplies the earlier message's time for the
	 * timestamp decision. The adapter is also passed on to the verify card so its buttons can
	 * refresh the list. All four arguments are kept in fields for later click handling.
	 */
	public void showImMsg(final MessageAdapter adapter, final ImMsg imMsg, int position, ChatActivity activity) {
		mPosition = position;
		mMsgAdapter = adapter;
		chatActivity = activity;
		this.imMsg = imMsg;
		// The timestamp shows on the first row, or when at least 300000 ms have passed since the
		// previous message. Example: 10:00:00 then 10:04:59 is 299000 ms apart, so the second row
		// hides it; 10:05:00 would show it.
		if (position == 0 || imMsg.getDate() - adapter.getPrevious() >= 300000) {
			// 超过五分钟显示时间
			timeStamp.setVisibility(View.VISIBLE);
			timeStamp.setText(getChatTimeFormatNew(imMsg.getDate()));
		} else
			timeStamp.setVisibility(View.GONE);
		// The attachment's runtime class picks the content layout below; null means a plain text
		// body.
		Object attachment = imMsg.getAttachment(); // 获取附件
		if (imMsg.isSend()) {// 对于显示我发送的信息
			// The user's own JID is the stored enterprise id plus "@" and the IM domain. It keys
			// both the bitmap cache lookup and the async avatar load.
			String userId = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID) + "@" + IMManager.domain;
			IMApplication app = (IMApplication) this.mContext.getApplicationContext();
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			// A cached avatar is shown at once, and the default card icon is shown otherwise.
			// Either way the image view is tagged with the JID.
			Bitmap mBitmap = ImageCache.getBitmap(userId);
			if (mBitmap != null) {
				chat_to_user_logo.setImageBitmap(mBitmap);
			} else {
				chat_to_user_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_panel_friendcard_icon));
			}
			chat_to_user_logo.setTag(userId);
			FenvatiaLog.d("MessageItem===>isSend" + userId);
			// The own avatar is reloaded on every bind, even after a cache hit. The callback only
			// writes when the view's tag still equals this JID, because a recycled row may have
			// been rebound by the time the load finishes.
			asyncImageLoader.loadDrawable(userId, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap mDrawable, String imageUrl) {
					if (null != chat_to_user_logo.getTag() && null != userId && chat_to_user_logo.getTag().equals(userId)) {
						if (null == mDrawable) {
							chat_to_user_logo.setImageDrawable(mContext.getResources()
									.getDrawable(R.drawable.app_panel_friendcard_icon));
						} else {
							chat_to_user_logo.setImageBitmap(mDrawable);
						}
					}
				}
			});
			// Sent messages show only the outgoing half of the row.
			chat_from_layout.setVisibility(View.GONE);
			chat_to_layout.setVisibility(View.VISIBLE);
			if (attachment != null) {
				if (attachment instanceof Image) { // 显示图片
					// For the media kinds in this chain, setMsgType stores a localized type label
					// on the message. The verify, video-chat, schedule, approval and attendance
					// kinds leave the type unchanged.
					imMsg.setMsgType(mContext.getString(R.string.type_image));
					show_to_Image(imMsg);
				} else if (attachment instanceof Video) { // 显示视频
					imMsg.setMsgType(mContext.getString(R.string.type_video));
					show_to_Video(imMsg);
				} else if (attachment instanceof Voice) { // 显示声音
					imMsg.setMsgType(mContext.getString(R.string.type_voice));
					show_to_Voice(imMsg);
				} else if (attachment instanceof MyLocation) { // 显示位置
					imMsg.setMsgType(mContext.getString(R.string.type_location));
					show_to_Location(imMsg);
				} else if (attachment instanceof Vcard) { // 显示联系人
					imMsg.setMsgType(mContext.getString(R.string.type_vcard));
					show_to_Vcard(imMsg);
				} else if (attachment instanceof VerifyExtension) { // 好友验证消息

				} else if (attachment instanceof File) { // 显示文件消息
					imMsg.setMsgType(mContext.getString(R.string.type_file));
					show_to_File(imMsg);
				} else if (attachment instanceof VideoChatInviteMsg) { // 视频聊天邀请
					show_to_videochat(imMsg);
				} else if (attachment instanceof Schedule) {
					show_to_schedule(imMsg);
				} else if (attachment instanceof Approval) {
					show_to_approval(imMsg);
				} else if (attachment instanceof Attendance) {
					show_to_attendance(imMsg);
				}
			} else {
				show_to_txt(imMsg);
			}
		} else {
			String userId;
			// Group messages carry a chat-room extension that names the actual sender. Its JID and
			// name replace imMsg.getUser() for the avatar and the sender label.
			if (imMsg.getChatRoomExtension() != null) {
				chat_form_user.setVisibility(View.VISIBLE);
				userId = imMsg.getChatRoomExtension().getSenderJid();
				chat_form_user.setText(imMsg.getChatRoomExtension().getSenderName());
			} else {
				userId = imMsg.getUser();
			}
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			// Incoming avatars are loaded asynchronously only on a cache miss; a cache hit is
			// shown directly without a reload.
			Bitmap mBitmap = ImageCache.getBitmap(userId);
			if (mBitmap != null) {
				chat_from_user_logo.setImageBitmap(mBitmap);
				chat_from_user_logo.setTag(userId);
			} else {
				chat_from_user_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_panel_friendcard_icon));
				chat_from_user_logo.setTag(userId);
				// Copied into a final local so the callback can compare the view's tag against it
				// after a possible rebind.
				final String userJid = userId;
				asyncImageLoader.loadDrawable(userJid, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap mDrawable, String imageUrl) {
						if (null != chat_from_user_logo.getTag() && null != userJid
								&& chat_from_user_logo.getTag().equals(userJid)) {
							if (null == mDrawable) {
								chat_from_user_logo.setImageDrawable(mContext.getResources().getDrawable(
										R.drawable.app_panel_friendcard_icon));
							} else {
								chat_from_user_logo.setImageBitmap(mDrawable);
							}
						}
					}
				});
			}
			chat_from_layout.setVisibility(View.VISIBLE);
			chat_to_layout.setVisibility(View.GONE);
			// Incoming messages go to the from-variants. The friend verification card exists only
			// on this side, and it also receives the adapter so its buttons can refresh the list.
			if (attachment != null) {
				if (attachment instanceof Image) { // 显示图片
					show_from_Image(imMsg);
				} else if (attachment instanceof Video) {
					show_from_Video(imMsg);
				} else if (attachment instanceof Voice) { // 显示声音
					show_from_Voice(imMsg);
				} else if (attachment instanceof MyLocation) { // 显示位置
					show_from_Location(imMsg);
				} else if (attachment instanceof Vcard) { // 显示联系人
					show_from_Vcard(imMsg);
				} else if (attachment instanceof VerifyExtension) { // 好友验证消息
					show_form_Verify(imMsg, adapter);
				} else if (attachment instanceof File) { // 显示文件消息
					show_from_File(imMsg);
				} else if (attachment instanceof VideoChatInviteMsg) { // 视频聊天邀请
					show_from_videochat(imMsg);
				} else if (attachment instanceof Schedule) {
					show_from_schedule(imMsg);
				} else if (attachment instanceof Approval) {
					show_from_approval(imMsg);
				} else if (attachment instanceof Attendance) {
					show_from_attendance(imMsg);
				}
			} else {
				show_from_txt(imMsg);// 对于每一条消息都有附件，或为空
			}
		}
	}

	/**
	 * 根据id,获得该用户信息
	 */
	FriendInfo getFriendInfoById(String userid) {
		// Returns the first friend whose user id equals userid, or userid without its resource. It returns null when
		// there is no controller, no match, or getFriends throws.
		FriendController controller = IMManager.getImManager().getFriendController();
		// Without a friend controller there is nothing to search, so the method returns null.
		if (controller != null) {
			try {
				List<FriendInfo> temp = controller.getFriends();
				for (FriendInfo fi : temp) {
					// Matches a bare JID exactly, or a full JID that carries a resource. Example:
					// for friend a@d, both a@d and a@d/phone match, but a@dx does not, because the
					// prefix tested is "a@d/".
					if (userid.equals(fi.getUser()) || userid.startsWith(fi.getUser() + "/")) return fi;
				}
				return null;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/** 发送图片 */
	private void show_to_Image(final ImMsg msg) {
		// Clears a failure icon left by an earlier binding of this recycled row; the status
		// branches below set it again when needed.
		toDownLoadFailImg.setVisibility(View.GONE);
		// Cast is valid because showImMsg only calls this method for Image attachments.
		final Image image = (Image) msg.getAttachment();
		final View view = layoutInflater.inflate(R.layout.msg_img_item, null);
		chat_to_content.removeAllViews();
		chat_to_content.addView(view);
		ImageView iv = (ImageView) view.findViewById(R.id.image);
		// The preview comes from the local file the sender picked, through the cache and
		// downsampling in setImage.
		setImage(image.getLocalBigImage(), iv);// 设置imageView图片
		// The upload starts only for an unsent image: one with no network path and status 0
		// (status 0 already satisfies the != 6 test). Status 7 shows the failure icon, 10 keeps
		// the progress bar, and any other status hides both.
		if (image.getNetBigImage() == null && msg.getStatus() != 6 && msg.getStatus() == 0) {
			to_pb.setVisibility(View.VISIBLE);
			// FtpManager's upload list stops a rebind of the same row from starting a second
			// upload of the same local file.
			if (!FtpManager.isInUploadList(image.getLocalBigImage())) {
				// The upload runs off the UI thread. Callbacks that touch views switch back with
				// chatActivity.runOnUiThread.
				new Thread(new Runnable() {
					public void run() {
						try {
							// File type 2 routes to uploadImageFile inside uploadFileToFtp, with
							// no byte-level progress listener.
							uploadFileToFtp(image.getLocalBigImage(), new FtpManager.FtpDataTransferListener() {
								public void transferred(int size) {
								}

								public void started() {
								}

								// A failed upload shows the failure icon, stores status 7 and asks
								// the list to refresh, so later binds keep showing the failure.
								public void failed() {
									chatActivity.runOnUiThread(new Runnable() {
										public void run() {
											toDownLoadFailImg.setVisibility(View.VISIBLE);
											to_pb.setVisibility(View.GONE);
											Toast.makeText(mContext, mContext.getResources().getString(R.string.chat_activity_upload_img_fail), Toast.LENGTH_SHORT).show();
											msg.setStatus(7);
											CoreDBProvider.getInstance().updateMsg(msg,false);
											if (HandlerUnit.getMessageHandler() != null)
												HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
										}
									});
								}

								// The returned URL is stored on the attachment before sendMessage,
								// so the outgoing message carries the network path. This callback
								// writes no status itself; it only hides the spinner and the icon
								// on the UI thread.
								public void completed(String fileUrl) {
									image.setNetBigImage(fileUrl);									
									chatActivity.sendMessage(msg);
									chatActivity.runOnUiThread(new Runnable() {
										public void run() {
											toDownLoadFailImg.setVisibility(View.GONE);
											to_pb.setVisibility(View.GONE);
										}
									});	
								}

								// Handled like a failure but without setting the icon directly.
								// The refresh rebinds the row with status 7, and the status 7
								// branch then shows the icon.
								@Override
								public void aborted() {
									FenvatiaLog.d("uploadFileToFtp==>aborted");		
									chatActivity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(mContext, mContext.getResources().getString(R.string.chat_activity_upload_img_fail), Toast.LENGTH_SHORT).show();
											msg.setStatus(7);
											CoreDBProvider.getInstance().updateMsg(msg,false);
											if (HandlerUnit.getMessageHandler() != null)
												HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
										}
									});

								}
							}, 2, null);
						} catch (Exception e) {
							// An exception while starting the upload takes the same status 7 route
							// as a failed callback.
							FenvatiaLog.d("uploadFileToFtp==>Exception");							
							chatActivity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mContext, mContext.getResources().getString(R.string.chat_activity_upload_img_fail), Toast.LENGTH_SHORT).show();
									msg.setStatus(7);
									CoreDBProvider.getInstance().updateMsg(msg,false);
									if (HandlerUnit.getMessageHandler() != null)
										HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
								}
							});
						}
					}
				}).start();
			}
		} else if (msg.getStatus() == 7) {
			// A previously failed upload shows the icon; tapping it opens the resend dialog
			// through onClick.
			toDownLoadFailImg.setVisibility(View.VISIBLE);
			to_pb.setVisibility(View.GONE);
		} else if (msg.getStatus() == 10) {
			to_pb.setVisibility(View.VISIBLE);
		} else {
			toDownLoadFailImg.setVisibility(View.GONE);
			to_pb.setVisibility(View.GONE);
		}
	}

	/** 接收图片 */
	private void show_from_Image(final ImMsg msg) {
		// Cast is valid because showImMsg only dispatches Image attachments here.
		final Image image = (Image) msg.getAttachment();
		final View view = layoutInflater.inflate(R.layout.msg_img_item, null);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		final ImageView imageView = (ImageView) view.findViewById(R.id.image);
		String netPathBaseName = FtpManager.getFileName(image.getNetBigImage());
		// The local path is derived from the network name each time: the FTP base name is
		// base64-decoded, cut to its last segment by changeBase64ToFileName and placed under
		// PROJECT_ATT_DIR.
		image.setLocalBigImage(IMApplication.PROJECT_ATT_DIR + java.io.File.separator
				+ changeBase64ToFileName(FtpManager.getFileName(image.getNetBigImage())));
		// A download already listed in FtpManager only shows the spinner; no second download
		// starts.
		if (FtpManager.isInDownloadList(image.getNetBigImage())) {
			from_pb.setVisibility(View.VISIBLE);
		} else {
			fromDownLoadFailImg.setVisibility(View.GONE);
			String path = IMApplication.PROJECT_ATT_DIR + java.io.File.separator
					+ changeBase64ToFileName(FtpManager.getFileName(image.getNetBigImage()));
			java.io.File file = new java.io.File(path);
			// An existing file under the decoded name means the image was already downloaded, so
			// it is shown directly with no transfer.
			if (file.exists()) {
				from_pb.setVisibility(View.GONE);
				String fullPathName = IMApplication.PROJECT_ATT_DIR + java.io.File.separator
						+ changeBase64ToFileName(FtpManager.getFileName(image.getNetBigImage()));
				setImage(fullPathName, imageView);// 显示图片
			} else {
				// Without the file, status 7 shows the failure icon and waits for the user to tap
				// reload. Any other status starts a new download.
				if (msg.getStatus() == 7) {
					from_pb.setVisibility(View.GONE);
					fromDownLoadFailImg.setVisibility(View.VISIBLE);
				} else {
					from_pb.setVisibility(View.VISIBLE);
					if (msg.getStatus() != 9) {
						from_pb.setVisibility(View.VISIBLE);
					}
					from_pb.setProgress(0);
					// Downloads need mounted external storage. Otherwise a toast is shown and the
					// method returns without starting a transfer.
					if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
						Toast.makeText(chatActivity, chatActivity.getResources().getString(R.string.camera_sdcard_error),
								Toast.LENGTH_SHORT).show();
						return;
					}
					Runnable runnable = new Runnable() {
						public void run() {
							try {
								// Downloads into the attachment directory under the encoded remote
								// name; completed() then renames the file to the decoded name that
								// later binds look for.
								downloadFileFromFtp(IMApplication.PROJECT_ATT_DIR + java.io.File.separator,
										image.getNetBigImage(), new FTPDataTransferListener() {
											// Every outcome first removes the network path from
											// the download list, so a later bind or reload can
											// start again. Status 7 is written on the UI thread.
											public void aborted() {
												if (FtpManager.isInDownloadList(image.getNetBigImage())) {
													FtpManager.removeFromDownloadList(image.getNetBigImage());
												}
												chatActivity.runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(chatActivity, R.string.chat_activity_download_img_fail,
																Toast.LENGTH_SHORT).show();
														msg.setStatus(7);
														CoreDBProvider.getInstance().updateMsg(msg, false);
													}
												});
												if (HandlerUnit.getMessageHandler() != null)
													HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
											}

											@Override
											public void transferred(int arg0) {

											}

											@Override
											public void started() {

											}

											public void failed() {
												if (FtpManager.isInDownloadList(image.getNetBigImage())) {
													FtpManager.removeFromDownloadList(image.getNetBigImage());
												}
												chatActivity.runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(
																chatActivity,
																chatActivity.getResources().getString(
																		R.string.chat_activity_download_img_fail),
																Toast.LENGTH_SHORT).show();
														msg.setStatus(7);
														CoreDBProvider.getInstance().updateMsg(msg, false);
													}
												});
												if (HandlerUnit.getMessageHandler() != null)
													HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
											}

											// The rename from encoded to decoded name is what
											// makes the file.exists() check in later binds
											// succeed. Status 9 then records the image as
											// received.
											public void completed() {
												if (FtpManager.isInDownloadList(image.getNetBigImage())) {
													FtpManager.removeFromDownloadList(image.getNetBigImage());
												}
												String old = IMApplication.PROJECT_ATT_DIR + java.io.File.separator
														+ FtpManager.getFileName(image.getNetBigImage());// 原来的文件地址  
												java.io.File oldFile = new java.io.File(old);
												String newFileNaem = changeBase64ToFileName(FtpManager
														.getFileName(image.getNetBigImage()));
												String fileNew = IMApplication.PROJECT_ATT_DIR + java.io.File.separator
														+ newFileNaem;// 新的文件地址  
												oldFile.renameTo(new java.io.File(fileNew));
												// The local path stored here is the one
												// onContentClick later passes to PhotoView.
												image.setLocalBigImage(Environment.getExternalStorageDirectory()
														+ "/imdemo/att/"
														+ changeBase64ToFileName(FtpManager.getFileName(image.getNetBigImage())));// 返回文件地址  
												msg.setStatus(9);
												CoreDBProvider.getInstance().updateMsg(msg, false);
												if (HandlerUnit.getMessageHandler() != null)
													HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
											}
										});
							} catch (Exception e) {
								// An exception from FtpManager gets the same cleanup and status 7
								// as a failed callback.
								if (FtpManager.isInDownloadList(image.getNetBigImage())) {
									FtpManager.removeFromDownloadList(image.getNetBigImage());
								}
								chatActivity.runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(chatActivity,
												chatActivity.getResources().getString(R.string.chat_activity_download_img_fail),
												Toast.LENGTH_SHORT).show();
										msg.setStatus(7);
										CoreDBProvider.getInstance().updateMsg(msg, false);
									}
								});

								if (HandlerUnit.getMessageHandler() != null)
									HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
							}
						}
					};
					new Thread(runnable).start();
				}
			}
		}
	}

	/** 显示发送的消息 */
	private void show_to_txt(final ImMsg msg) {
		// Both indicators are reset before the status branch, because the row may have shown
		// another message before.
		to_pb.setVisibility(View.GONE);
		toDownLoadFailImg.setVisibility(View.GONE);
		// Status 0 sends the text straight from this bind. showDialog's resend path relies on
		// this: it resets the status to 0 and refreshes the list, and the rebind lands here.
		if (msg.getStatus() != 6 && msg.getStatus() == 0) {
			to_pb.setVisibility(View.VISIBLE);
			chatActivity.sendMessage(msg);
		} else if (msg.getStatus() == 7) {
			to_pb.setVisibility(View.GONE);
			toDownLoadFailImg.setVisibility(View.VISIBLE);
		} else if (msg.getStatus() == 10) {
			to_pb.setVisibility(View.VISIBLE);
		} else {
			to_pb.setVisibility(View.GONE);
			toDownLoadFailImg.setVisibility(View.GONE);
		}
		// The text bubble gets 8 dp of horizontal padding. showMsgInTextView then fills it,
		// turning known emoji tokens into images.
		View view = layoutInflater.inflate(R.layout.msg_text_item, null);
		chat_to_content.removeAllViews();
		chat_to_content.addView(view);
		TextView textView = (TextView) view.findViewById(R.id.chat_text);
		textView.setPadding(DensityUtil.dip2px(mContext, 8), 0, DensityUtil.dip2px(mContext, 8), 0);
		showMsgInTextView(msg.getBody(), textView);
	}

	/**
	 * Received schedule card: start, end and subject are copied from the Schedule attachment. A
	 * tap is handled in onContentClick, which opens the detail screen.
	 */
	private void show_from_schedule(ImMsg msg) {
		from_pb.setVisibility(View.GONE);
		View view = layoutInflater.inflate(R.layout.msg_schedule_item, null);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		TextView timeTextView = (TextView) view.findViewById(R.id.schedule_time);
		TextView subjectTextView = (TextView) view.findViewById(R.id.schedule_subject);
		TextView endtimeTextView = (TextView) view.findViewById(R.id.schedule_endtime);
		timeTextView.setText(((Schedule) msg.getAttachment()).getStartTime());
		endtimeTextView.setText(((Schedule) msg.getAttachment()).getEndTime());
		subjectTextView.setText(((Schedule) msg.getAttachment()).getSubject());
	}

	/**
	 * Sent schedule card. Nothing is uploaded, so only the failure icon follows status 7, and the
	 * spinner is always hidden.
	 */
	private void show_to_schedule(ImMsg msg) {
		to_pb.setVisibility(View.GONE);
		if (msg.getStatus() == 7) {
			toDownLoadFailImg.setVisibility(View.VISIBLE);
		} else {
			toDownLoadFailImg.setVisibility(View.GONE);
		}
		View view = layoutInflater.inflate(R.layout.msg_schedule_item, null);
		chat_to_content.removeAllViews();
		chat_to_content.addView(view);
		TextView timeTextView = (TextView) view.findViewById(R.id.schedule_time);
		TextView endtimeTextView = (TextView) view.findViewById(R.id.schedule_endtime);
		TextView subjectTextView = (TextView) view.findViewById(R.id.schedule_subject);
		timeTextView.setText(((Schedule) msg.getAttachment()).getStartTime());
		subjectTextView.setText(((Schedule) msg.getAttachment()).getSubject());
		endtimeTextView.setText(((Schedule) msg.getAttachment()).getEndTime());
	}

	/**
	 * Received approval card with the add time and title. The watermark below depends on the
	 * approval's own status string, not on the message status.
	 */
	private void show_from_approval(ImMsg msg) {
		from_pb.setVisibility(View.GONE);
		View view = layoutInflater.inflate(R.layout.msg_approval_item, null);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		TextView timeTextView = (TextView) view.findViewById(R.id.approval_time);
		TextView subjectTextView = (TextView) view.findViewById(R.id.approval_subject);
		Approval approval = (Approval) msg.getAttachment();
		timeTextView.setText(approval.getAddtime());
		subjectTextView.setText(approval.getTitle());
		// 判断状态,显示隐藏背景水印
		if (null != approval.getStatus()) {
			ImageView iv = (ImageView) view.findViewById(R.id.iv_water_mark);
			Bitmap bitmap = null;
			if (approval.getStatus().equals("0")) {
				iv.setVisibility(View.VISIBLE);
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.approval_wait)).getBitmap();
			} else if (approval.getStatus().equals("1")) {
				iv.setVisibility(View.VISIBLE);
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.approval_pass)).getBitmap();
			} else if (approval.getStatus().equals("2")) {
				iv.setVisibility(View.VISIBLE);
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.approval_refuse)).getBitmap();
			} else if (approval.getStatus().equals("3")) {
				iv.setVisibility(View.VISIBLE);
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.approval_wait)).getBitmap();
			} else if (!approval.getStatus().equals("4") && !approval.getStatus().equals("5")) {
				iv.setVisibility(View.GONE);
			}
			if (null != bitmap) {
				// The watermark is rotated by 335 degrees, which is 25 degrees the other way, into
				// a new bitmap. The filter flag smooths the rotated edges.
				Matrix matrix = new Matrix();
				matrix.setRotate(335);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				iv.setImageBitmap(bitmap);
			}
		}

	}


	/**
	 * 显示考勤信息
	 */
	@SuppressLint("SimpleDateFormat")
	private void show_from_attendance(final ImMsg msg) {
		// Received attendance card. Only type 3 records fetch a map snapshot, and they do so in
		// the background.
		from_pb.setVisibility(View.GONE);
		final View view = layoutInflater.inflate(R.layout.msg_attendance_item, null);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		TextView tvType = (TextView) view.findViewById(R.id.attendance_subject);
		TextView tvTime = (TextView) view.findViewById(R.id.attandance_time);
		// A null attachment leaves the freshly inflated card with its layout defaults.
		final Attendance attendance = (Attendance) msg.getAttachment();

		if (null != attendance) {
			String work = mContext.getString(R.string.work);
			String offWork = mContext.getString(R.string.off_work);
			String punchTheClock = mContext.getString(R.string.punch_the_clock);
			String out = mContext.getString(R.string.out);
			String outStart = mContext.getString(R.string.out_start);
			String outEnd = mContext.getString(R.string.out_end);
			FenvatiaLog.d("attendance.getTime==>" + attendance.getTime());
			long aTime = attendance.getTime();
			String timeStr = String.valueOf(aTime);
			// Times shorter than 12 digits are treated as seconds and padded to milliseconds.
			// Example: 1500000000 (10 digits) becomes 1500000000000, the same value multiplied by
			// 1000.
			if (timeStr.length() < 12) {
				timeStr = timeStr + "000";
			}
			Date currentTime = new Date(Long.valueOf(timeStr));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String dateString = formatter.format(currentTime);
			tvTime.setText(dateString);
			// Types 1 and 2 join the work or off-work label with the punch label, 4 and 5 show the
			// out-start and out-end labels, and 3 shows the out label plus a snapshot. Other types
			// leave the subject as inflated.
			if (attendance.getAttendanceType() == 1) {
				tvType.setText(work + punchTheClock);
			} else if (attendance.getAttendanceType() == 2) {
				tvType.setText(offWork + punchTheClock);
			} else if (attendance.getAttendanceType() == 4) {
				tvType.setText(outStart);
			} else if (attendance.getAttendanceType() == 5) {
				tvType.setText(outEnd);
			}
			else if (attendance.getAttendanceType() == 3) {
				tvType.setText(out);
				// 外出打卡
				final ImageView ivSnapShot = (ImageView) view.findViewById(R.id.iv_snapshot_area);
				// The snapshot is shown from the stored local path when that file exists.
				// Otherwise it is downloaded from the network path to a new random .png under
				// PROJECT_DIR, and the message is saved with that path.
				if (null != attendance.getFileLocalPath()) {
					java.io.File f = new java.io.File(attendance.getFileLocalPath());
					if (f.exists()) {
						view.findViewById(R.id.ll_snapshot_area).setVisibility(View.VISIBLE);
						setImage(attendance.getFileLocalPath(), ivSnapShot);// 设置imageView图片
						TextView tvAddr = (TextView) view.findViewById(R.id.address);
						tvAddr.setText(attendance.getAddr());
					} else {
						// The network path stays in the shared set while this download runs, and
						// it is removed after the download, whether it succeeded or not.
						transmissionFiles.add(attendance.getFileNetPath());
						new Thread(new Runnable() {
							public void run() {
								// 缩略图路径
								String localSnapShotPath = IMApplication.PROJECT_DIR + java.io.File.separator
										+ "baidu_snapshot" + java.io.File.separator + UUID.randomUUID().toString() + ".png";
								// downFile blocks this thread and feeds progress into from_pb. It
								// returns false on any exception, which leaves the snapshot area
								// hidden.
								final boolean succeed = downFile(attendance.getFileNetPath(), localSnapShotPath,
										new FileTransmissionListenerProcessor(from_pb));
								chatActivity.runOnUiThread(new Runnable() {
									public void run() {
										if (succeed) {
											view.findViewById(R.id.ll_snapshot_area).setVisibility(View.VISIBLE);
											attendance.setFileLocalPath(localSnapShotPath);
											setImage(attendance.getFileLocalPath(), ivSnapShot);// 设置imageView图片
											TextView tvAddr = (TextView) view.findViewById(R.id.address);
											tvAddr.setText(attendance.getAddr());
											// Reattaching the updated Attendance and saving it
											// stores the new local path, so later binds find the
											// file and skip the download.
											msg.setAttachment(attendance);
											CoreDBProvider.getInstance().updateMsg(msg, false);
										}
										if (transmissionFiles.contains(attendance.getFileNetPath())) {
											transmissionFiles.remove(attendance.getFileNetPath());
										}
										if (HandlerUnit.getMessageHandler() != null)
											HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
									}
								});
							}
						}).start();
					}
				} else {
					// No local path recorded yet: the same download as above, starting straight
					// away.
					transmissionFiles.add(attendance.getFileNetPath());
					new Thread(new Runnable() {
						public void run() {
							// 缩略图路径
							String localSnapShotPath = IMApplication.PROJECT_DIR + java.io.File.separator + "baidu_snapshot"
									+ java.io.File.separator + UUID.randomUUID().toString() + ".png";
							final boolean succeed = downFile(attendance.getFileNetPath(), localSnapShotPath,
									new FileTransmissionListenerProcessor(from_pb));
							chatActivity.runOnUiThread(new Runnable() {
								public void run() {
									if (succeed) {
										view.findViewById(R.id.ll_snapshot_area).setVisibility(View.VISIBLE);
										attendance.setFileLocalPath(localSnapShotPath);
										setImage(attendance.getFileLocalPath(), ivSnapShot);// 设置imageView图片
										TextView tvAddr = (TextView) view.findViewById(R.id.address);
										tvAddr.setText(attendance.getAddr());
										msg.setAttachment(attendance);
										CoreDBProvider.getInstance().updateMsg(msg, false);
									}
									if (transmissionFiles.contains(attendance.getFileNetPath())) {
										transmissionFiles.remove(attendance.getFileNetPath());
									}
									if (HandlerUnit.getMessageHandler() != null)
										HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
								}
							});
						}
					}).start();
				}

			}
		}
	}

	/**
	 * 显示考勤信息
	 */
	@SuppressLint("SimpleDateFormat")
	private void show_to_attendance(final ImMsg msg) {
		// Sent attendance card. It follows status 7 for the failure icon only, since nothing is
		// transferred here.
		to_pb.setVisibility(View.GONE);
		if (msg.getStatus() == 7) {
			toDownLoadFailImg.setVisibility(View.VISIBLE);
		} else {
			toDownLoadFailImg.setVisibility(View.GONE);
		}
		final View view = layoutInflater.inflate(R.layout.msg_attendance_item, null);
		chat_to_content.removeAllViews();
		chat_to_content.addView(view);
		TextView tvType = (TextView) view.findViewById(R.id.attendance_subject);
		TextView tvTime = (TextView) view.findViewById(R.id.attandance_time);
		final Attendance attendance = (Attendance) msg.getAttachment();
		if (null != attendance) {
			String work = mContext.getString(R.string.work);
			String offWork = mContext.getString(R.string.off_work);
			String punchTheClock = mContext.getString(R.string.punch_the_clock);
			String out = mContext.getString(R.string.out);
			String outStart = mContext.getString(R.string.out_start);
			String outEnd = mContext.getString(R.string.out_end);
			FenvatiaLog.d("attendance.getTime==>" + attendance.getTime());
			long aTime = attendance.getTime();
			String timeStr = String.valueOf(aTime);
			if (timeStr.length() < 12) {
				timeStr = timeStr + "000";
			}
			Date currentTime = new Date(Long.valueOf(timeStr));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String dateString = formatter.format(currentTime);
			tvTime.setText(dateString);
			if (attendance.getAttendanceType() == 1) {
				tvType.setText(work + punchTheClock);
			} else if (attendance.getAttendanceType() == 2) {
				tvType.setText(offWork + punchTheClock);
			} else if (attendance.getAttendanceType() == 3) {
				tvType.setText(out);
				// 外出打卡
				view.findViewById(R.id.ll_snapshot_area).setVisibility(View.VISIBLE);
				final ImageView ivSnapShot = (ImageView) view.findViewById(R.id.iv_snapshot_area);
				// Sent out-punch records read the snapshot only from the local path; this side has
				// no download fallback.
				setImage(attendance.getFileLocalPath(), ivSnapShot);// 设置imageView图片
				TextView tvAddr = (TextView) view.findViewById(R.id.address);
				tvAddr.setText(attendance.getAddr());
			}
			else if (attendance.getAttendanceType() == 4) {
				tvType.setText(outStart);
			} else if (attendance.getAttendanceType() == 5) {
				tvType.setText(outEnd);
			}
		}

	}

	/**
	 * Sent approval card; it differs from the received one only in the spinner handling and the
	 * status "0" case below.
	 */
	private void show_to_approval(ImMsg msg) {
		to_pb.setVisibility(View.GONE);
		if (msg.getStatus() == 7) {
			toDownLoadFailImg.setVisibility(View.VISIBLE);
		} else {
			toDownLoadFailImg.setVisibility(View.GONE);
		}
		View view = layoutInflater.inflate(R.layout.msg_approval_item, null);
		chat_to_content.removeAllViews();
		chat_to_content.addView(view);
		TextView timeTextView = (TextView) view.findViewById(R.id.approval_time);
		TextView subjectTextView = (TextView) view.findViewById(R.id.approval_subject);
		Approval approval = (Approval) msg.getAttachment();
		timeTextView.setText(approval.getAddtime());
		subjectTextView.setText(approval.getTitle());
		// 判断状态,显示隐藏背景水印
		if (null != approval.getStatus()) {
			ImageView iv = (ImageView) view.findViewById(R.id.iv_water_mark);
			Bitmap bitmap = null;
			// Unlike the received card, status "0" hides the watermark. The wait bitmap is still
			// rotated and set on the hidden view.
			if (approval.getStatus().equals("0")) {
				iv.setVisibility(View.GONE);
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.approval_wait)).getBitmap();
			} else if (approval.getStatus().equals("1")) {
				iv.setVisibility(View.VISIBLE);
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.approval_pass)).getBitmap();
			} else if (approval.getStatus().equals("2")) {
				iv.setVisibility(View.VISIBLE);
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.approval_refuse)).getBitmap();
			} else if (approval.getStatus().equals("3")) {
				iv.setVisibility(View.VISIBLE);
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.approval_wait)).getBitmap();
			} else if (!approval.getStatus().equals("4") && !approval.getStatus().equals("5")) {
				iv.setVisibility(View.GONE);
			}
			if (null != bitmap) {
				Matrix matrix = new Matrix();
				matrix.setRotate(335);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				iv.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 显示接受者的消息
	 */
	private void show_from_txt(ImMsg msg) {
		// Received text. The failure icon is cleared because text needs no download.
		from_pb.setVisibility(View.GONE);
		View view = layoutInflater.inflate(R.layout.msg_text_item, null);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		TextView textView = (TextView) view.findViewById(R.id.chat_text);
		textView.setPadding(DensityUtil.dip2px(mContext, 8), 0, DensityUtil.dip2px(mContext, 8), 0);
		showMsgInTextView(msg.getBody(), textView);
		fromDownLoadFailImg.setVisibility(View.GONE);
	}

	/**
	 * 显示视频聊天邀请
	 */
	private void show_to_videochat(final ImMsg msg) {
		// Video-chat invites are drawn as text: the body, a space, then the talk time, or an empty
		// string when the time is null.
		if (msg.getStatus() == 7) {
			toDownLoadFailImg.setVisibility(View.VISIBLE);
		} else {
			to_pb.setVisibility(View.GONE);
			toDownLoadFailImg.setVisibility(View.GONE);
		}
		final View view = layoutInflater.inflate(R.layout.msg_text_item, null);
		chat_to_content.removeAllViews();
		chat_to_content.addView(view);
		TextView textView = (TextView) view.findViewById(R.id.chat_text);
		String s = (((VideoChatInviteMsg) msg.getAttachment()).getTalktime() == null) ? "" : ((VideoChatInviteMsg) msg
				.getAttachment()).getTalktime();
		textView.setText(msg.getBody() + " " + s);
	}

	/**
	 * 显示视频聊天邀请
	 */
	private void show_from_videochat(final ImMsg msg) {
		from_pb.setVisibility(View.GONE);
		final View view = layoutInflater.inflate(R.layout.msg_text_item, null);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		TextView textView = (TextView) view.findViewById(R.id.chat_text);
		String s = (((VideoChatInviteMsg) msg.getAttachment()).getTalktime() == null) ? "" : ((VideoChatInviteMsg) msg
				.getAttachment()).getTalktime();
		textView.setText(msg.getBody() + " " + s);
		// Showing a received invite marks it status 9 and saves it, and this repeats on every
		// bind.
		msg.setStatus(9);
		CoreDBProvider.getInstance().updateMsg(msg, false);
	}

	/** 验证信息 */
	private void show_form_Verify(final ImMsg msg, final MessageAdapter messageListAdapter) {
		// Friend verification card. Only incoming messages reach it, from showImMsg.
		final View view = layoutInflater.inflate(R.layout.friend_verify, null);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		Button button = (Button) view.findViewById(R.id.yesBut);
		Button reject = (Button) view.findViewById(R.id.noBut);
		TextView info = (TextView) view.findViewById(R.id.msgHead);
		VerifyExtension verExtension = (VerifyExtension) msg.getAttachment();
		// The requester is the message's user JID. It is shown in front of each localized text and
		// is the target of any reply.
		final String verifyFriend = msg.getUser();
		// Ask requests get accept and reject buttons. Agree and reject replies only show a line of
		// text with the buttons hidden. Other types keep the layout's defaults.
		if (verExtension.getType().equals(VerifyExtension.VERIFY_TYPE_ASK)) {
			reject.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			info.setText(verifyFriend + getResources().getString(R.string.chat_activity_verify_type_ask));
			reject.setOnClickListener(new OnClickListener() {// 拒绝
						public void onClick(View v) {
							// Status 5 marks the request as handled and is saved before anything
							// is sent, so the rebind greys out the buttons even when the requester
							// is already a friend.
							msg.setStatus(5);
							CoreDBProvider.getInstance().updateMsg(msg, false);
							messageListAdapter.notifyDataSetChanged();
							if (IMManager.getImManager().getFriendController().checkIsFriend(verifyFriend)) {
								Toast.makeText(
										chatActivity,
										chatActivity.getResources()
												.getString(R.string.chat_activity_verify_isfriend), Toast.LENGTH_SHORT)
										.show();
							} else {
								// The reply is a new message carrying only a reject
								// VerifyExtension with an empty body, handed to
								// chatActivity.sendMessage.
								VerifyExtension verify = new VerifyExtension();
								verify.setType(VerifyExtension.VERIFY_TYPE_REJECT);
								ImMsg imMsg = new ImMsg(null, verifyFriend, "", verify, System.currentTimeMillis(), true,
										0);
								chatActivity.sendMessage(imMsg);
								Toast.makeText(
										chatActivity,
										chatActivity.getResources().getString(
												R.string.chat_activity_verify_type_reject), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {// 同意
					try {
						// Accepting adds the requester as a friend first, then sends the agree
						// reply and asks the main screen to refresh its friend list. If addFriend
						// throws IMException, the catch skips the status 5 update.
						if (IMManager.getImManager().getFriendController().checkIsFriend(verifyFriend)) {
							Toast.makeText(chatActivity,
									chatActivity.getResources().getString(R.string.chat_activity_verify_isfriend),
									Toast.LENGTH_SHORT).show();
						} else {
							IMManager.getImManager().getFriendController().addFriend(verifyFriend, verifyFriend);
							VerifyExtension verify = new VerifyExtension();
							verify.setType(VerifyExtension.VERIFY_TYPE_AGREE);
							ImMsg imMsg = new ImMsg(null, verifyFriend, "", verify, System.currentTimeMillis(), true,
									0);
							chatActivity.sendMessage(imMsg);
							HandlerUnit.getAddFriendHanlder().obtainMessage(MainActivity.FRIEND_REFRESH).sendToTarget();
							Toast.makeText(
									chatActivity,
									chatActivity.getResources().getString(R.string.chat_activity_verify_type_agree),
									Toast.LENGTH_SHORT).show();
						}
						msg.setStatus(5);
						CoreDBProvider.getInstance().updateMsg(msg, false);
						messageListAdapter.notifyDataSetChanged();
					} catch (IMException e) {
						e.printStackTrace();
					}
				}
			});
			// Handled requests keep their buttons visible but turn off clicks and set the text to
			// white.
			if (msg.getStatus() == 5) {
				button.setClickable(false);
				reject.setClickable(false);
				button.setTextColor(Color.WHITE);
				reject.setTextColor(Color.WHITE);
			}
		} else if (verExtension.getType().equals(VerifyExtension.VERIFY_TYPE_AGREE)) {
			button.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
			info.setText(verifyFriend + chatActivity.getResources().getString(R.string.chat_activity_verify_type_agree));
		} else if (verExtension.getType().equals(VerifyExtension.VERIFY_TYPE_REJECT)) {
			button.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
			info.setText(verifyFriend + chatActivity.getResources().getString(R.string.chat_activity_verify_type_reject));
		}
	}

	/** 发送视频 */
	private void show_to_Video(ImMsg msg) {
		// Sent video card. The upload goes through the IM file controller, not FTP.
		toDownLoadFailImg.setVisibility(View.GONE);
		final Video video = (Video) msg.getAttachment();
		final View view = layoutInflater.inflate(R.layout.msg_video_item, null);
		chat_to_content.removeAllViews();
		chat_to_content.addView(view);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.video);
		TextView info = (TextView) view.findViewById(R.id.video_info);
		// The size text is the raw value from the attachment with a localized prefix; no unit
		// conversion is done.
		if (video.getSize() != null) {
			info.setText(chatActivity.getResources().getString(R.string.chat_activity_size) + video.getSize());
		}
		// Same start rule as images: no network path and status 0. The in-flight guard is the
		// static transmissionFiles set, keyed by the local path.
		if (video.getNetFile() == null && msg.getStatus() != 6 && msg.getStatus() == 0) {
			to_pb.setVisibility(View.VISIBLE);
			if (!transmissionFiles.contains(video.getLocalFile())) {
				transmissionFiles.add(video.getLocalFile());// 上传字典中加入视频
				to_pb.setProgress(0);
				new Thread(new Runnable() {
					public void run() {
						// uploadFile blocks this thread and returns null on any exception, so a
						// null network path is the failure signal tested below.
						video.setNetFile(uploadFile(video.getLocalFile(), new FileTransmissionListenerProcessor(to_pb)));// 执行上传操作
						chatActivity.runOnUiThread(new Runnable() {
							public void run() {// 上传完成，在上传字典中删除视频
								if (video.getNetFile() == null) {
									Toast.makeText(chatActivity,
											chatActivity.getResources().getString(R.string.chat_activity_upload_video_fail),
											Toast.LENGTH_SHORT).show();
									msg.setStatus(7);
									CoreDBProvider.getInstance().updateMsg(msg, false);
								} else {
									chatActivity.sendMessage(msg); // 体现消息已发送效果
									// On success, status 1 is set in memory after sendMessage;
									// this branch does not save it to the database.
									msg.setStatus(1);
								}
								// The set entry is removed on both outcomes, so a later resend can
								// start a new upload.
								if (transmissionFiles.contains(video.getLocalFile())) {
									transmissionFiles.remove(video.getLocalFile());
								}
								if (HandlerUnit.getMessageHandler() != null)
									HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
							}
						});
					}
				}).start();

			}
		} else if (msg.getStatus() == 7) {
			toDownLoadFailImg.setVisibility(View.VISIBLE);
			to_pb.setVisibility(View.GONE);
		} else if (msg.getStatus() == 10) {
			to_pb.setVisibility(View.VISIBLE);
		} else {
			toDownLoadFailImg.setVisibility(View.GONE);
			to_pb.setVisibility(View.GONE);
		}
	}

	/** 显示接受者视频 */
	private void show_from_Video(ImMsg msg) {
		// Received video card. The download goes through the IM file controller into a local file.
		final Video video = (Video) msg.getAttachment();
		final View view = layoutInflater.inflate(R.layout.msg_video_item, null);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.video);
		TextView info = (TextView) view.findViewById(R.id.video_info);
		if (video.getSize() != null) {
			info.setText(chatActivity.getResources().getString(R.string.chat_activity_size) + video.getSize());
		}
		// A network path found in the shared set means a download is already running, so only the
		// spinner is shown.
		if (transmissionFiles.contains(video.getNetFile())) {
			from_pb.setVisibility(View.VISIBLE);
		} else {
			fromDownLoadFailImg.setVisibility(View.GONE);
			// A missing local path gets a fresh random name under the attachment directory from
			// getFileName, using the video's suffix.
			if (video.getLocalFile() == null)
				video.setLocalFile(getFileName(video.getSuffix()));
			java.io.File file = new java.io.File(video.getLocalFile());// 本地存在，则直接显示
			// An existing local file needs no progress UI; playback happens on tap in
			// onContentClick.
			if (file.exists()) {
				from_pb.setVisibility(View.GONE);
			} else {
				if (msg.getStatus() == 7) {
					from_pb.setVisibility(View.GONE);
					fromDownLoadFailImg.setVisibility(View.VISIBLE);
				} else {
					from_pb.setVisibility(View.VISIBLE);
					// Added before the thread starts, so a quick rebind already sees the download
					// as running.
					transmissionFiles.add(video.getNetFile());// 下载字典加入视频
					from_pb.setProgress(0);
					new Thread(new Runnable() {
						public void run() {
							boolean succeed = downFile(video.getNetFile(), video.getLocalFile(),
									new FileTransmissionListenerProcessor(from_pb));
							chatActivity.runOnUiThread(new Runnable() {
								public void run() {
									// Status 7 on failure and 9 on success are both saved before
									// the set entry is cleared and the list is refreshed.
									if (!succeed) {
										Toast.makeText(
												chatActivity,
												chatActivity.getResources().getString(
														R.string.chat_activity_download_video_fail), Toast.LENGTH_SHORT)
												.show();
										msg.setStatus(7);
										CoreDBProvider.getInstance().updateMsg(msg, false);
									} else {
										msg.setStatus(9);
										CoreDBProvider.getInstance().updateMsg(msg, false);
									}
									if (transmissionFiles.contains(video.getNetFile())) {
										transmissionFiles.remove(video.getNetFile());
									}
									if (HandlerUnit.getMessageHandler() != null)
										HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
								}
							});
						}
					}).start();
				}
			}
		}
	}

	/** 发送联系人 */
	private void show_to_Vcard(ImMsg msg) {
		// Sent contact card. Nothing is uploaded; only the vCard text travels with the message.
		toDownLoadFailImg.setVisibility(View.GONE);
		final View view = layoutInflater.inflate(R.layout.msg_vcard_item, null);
		chat_to_content.removeAllViews();
		chat_to_content.addView(view);
		TextView name = (TextView) view.findViewById(R.id.contact_name);
		TextView phone = (TextView) view.findViewById(R.id.contact_phone);
		Vcard mVcard = (Vcard) msg.getAttachment();
		// The vCard string is parsed only for display: the full name and the first phone number
		// are shown, or an empty phone when there is none. A null parse leaves both fields blank.
		ContactsData mContactsData = VCardController.readVcard(mVcard.getVcardString());
		if (mContactsData != null) {
			name.setText(mContactsData.name.fullName);
			phone.setText(mContactsData.phone.size() > 0 ? mContactsData.phone.get(0).number : "");
		}
		// With no upload step, status 0 sends at once and switches to 1 in memory only.
		if (msg.isSend() && msg.getStatus() == 0) {
			chatActivity.sendMessage(msg);
			msg.setStatus(1);
		} else if (msg.getStatus() == 7) {
			toDownLoadFailImg.setVisibility(View.VISIBLE);
		} else if (msg.getStatus() == 10) {
			to_pb.setVisibility(View.VISIBLE);
		} else {
			to_pb.setVisibility(View.GONE);
			toDownLoadFailImg.setVisibility(View.GONE);
		}
	}

	/** 接受联系人 */
	private void show_from_Vcard(ImMsg msg) {
		// Received contact card. Saving to the phone's contacts happens in the dialog opened by
		// onContentClick.
		from_pb.setVisibility(View.GONE);
		final View view = layoutInflater.inflate(R.layout.msg_vcard_item, null);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		TextView name = (TextView) view.findViewById(R.id.contact_name);
		TextView phone = (TextView) view.findViewById(R.id.contact_phone);
		Vcard mVcard = (Vcard) msg.getAttachment();
		ContactsData mContactsData = VCardController.readVcard(mVcard.getVcardString());
		if (mContactsData != null) {
			name.setText(mContactsData.name.fullName);
			phone.setText(mContactsData.phone.size() > 0 ? mContactsData.phone.get(0).number : "");
		}
	}

	/**
	 * Sent file card. It has its own progress bar driven by broadcasts rather than by to_pb alone.
	 */
	private void show_to_File(final ImMsg imMsg) {
		toDownLoadFailImg.setVisibility(View.GONE);
		final File file = (File) imMsg.getAttachment();
		final View view = layoutInflater.inflate(R.layout.msg_file_item, null);
		chat_to_content.removeAllViews();
		chat_to_content.addView(view);
		// The card is fixed at 220 dp wide. getLayoutParams is not null here, because addView just
		// gave the view default LinearLayout params.
		ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
		layoutParam.width = DensityUtil.dip2px(mContext, 220);
		layoutParam.height = LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(layoutParam);

		ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_upload);
		// The card's progress bar is tagged with the packet id, the same id that the progress
		// broadcasts carry.
		pb.setTag(imMsg.getPacketId());
		pb.setVisibility(View.GONE);
		TextView tv_ft_not_download = (TextView) view.findViewById(R.id.tv_file_not_download);
		tv_ft_not_download.setVisibility(View.GONE);
		TextView size = (TextView) view.findViewById(R.id.file_size);
		TextView filename = (TextView) view.findViewById(R.id.file_name);
		// Size is stored in bytes and shown as KB with two decimals. Example: 1536 becomes 1.50KB.
		// A non-numeric size would throw from Long.valueOf.
		if (file.getSize() != null) {
			double kb = Long.valueOf(file.getSize()) / (double) 1024;
			DecimalFormat df = new DecimalFormat("#0.00");
			String kbText = df.format(kb);
			size.setText(kbText + "KB");
		}
		if (file.getFileName() != null) {
			filename.setText(file.getFileName());
		}
		// Same start rule as images, but with FTP file type 0 (uploadCommonFile) and a
		// CopyStreamListener for byte progress.
		if (file.getNetFile() == null && imMsg.getStatus() != 6 && imMsg.getStatus() == 0) {
			to_pb.setVisibility(View.VISIBLE);
			if (!FtpManager.isInUploadList(file.getLocalFile())) {
				to_pb.setProgress(0);
				new Thread(new Runnable() {
					public void run() {
						try {
							uploadFileToFtp(file.getLocalFile(), new FtpManager.FtpDataTransferListener() {
								// Removes the upload-list entry so a resend can start again, then
								// stores status 7 and refreshes. Only the toast is posted to the
								// UI thread.
								public void aborted() {
									if (FtpManager.isInUploadList(file.getLocalFile())) {
										FtpManager.removeFromUploadList(file.getLocalFile());
									}
									chatActivity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(chatActivity, R.string.chat_activity_upload_file_fail,
													Toast.LENGTH_SHORT).show();
										}
									});
									imMsg.setStatus(7);
									CoreDBProvider.getInstance().updateMsg(imMsg, false);
									if (HandlerUnit.getMessageHandler() != null)
										HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
								}

								public void completed(String clientFileUrl) {
									// Gives the callback thread a Looper while sendMessage runs.
									// quit is called before loop, so loop returns at once instead
									// of blocking the thread.
									Looper.prepare();
									file.setNetFile(clientFileUrl);
									chatActivity.sendMessage(imMsg);
									Looper.myLooper().quit();
									Looper.loop();
								}

								public void failed() {
									if (FtpManager.isInUploadList(file.getLocalFile())) {
										FtpManager.removeFromUploadList(file.getLocalFile());
									}
									chatActivity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(chatActivity, R.string.chat_activity_upload_file_fail,
													Toast.LENGTH_SHORT).show();
										}
									});
									imMsg.setStatus(7);
									CoreDBProvider.getInstance().updateMsg(imMsg, false);
									if (HandlerUnit.getMessageHandler() != null)
										HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
								}

								public void started() {
								}

								public void transferred(int arg0) {
								}
							}, 0, new CopyStreamListener() {

								@Override
								public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
									java.io.File file1 = new java.io.File(file.getLocalFile());
									if (file1.exists()) {
										long fileSize = file1.length();
										double dd = new Double((double) totalBytesTransferred / fileSize);
										int hasUploadLength = (int) (100 * dd);
										Intent mintent = new Intent();
										mintent.setAction("com.fenvatia.imdemo.UPLOAD_ACTION");
										mintent.putExtra("packetId", imMsg.getPacketId());
										mintent.putExtra("progress", hasUploadLength);
										if (fileSize == totalBytesTransferred) {
											mintent.putExtra("complete", true);
										} else {
											mintent.putExtra("complete", false);
										}
										chatActivity.sendBroadcast(mintent);
									}
								}

								@Override
								public void bytesTransferred(CopyStreamEvent arg0) {

								}
							});
						} catch (Exception e) {
							// A start-up exception gets the same cleanup and status 7 as the
							// failure callbacks.
							if (FtpManager.isInUploadList(file.getLocalFile())) {
								FtpManager.removeFromUploadList(file.getLocalFile());
							}
							chatActivity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(chatActivity, R.string.chat_activity_upload_file_fail, Toast.LENGTH_SHORT)
											.show();
								}
							});
							imMsg.setStatus(7);
							CoreDBProvider.getInstance().updateMsg(imMsg, false);
							if (HandlerUnit.getMessageHandler() != null)
								HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
						}
					}
				}).start();
			}
		} else if (imMsg.getStatus() == 7) {
			toDownLoadFailImg.setVisibility(View.VISIBLE);
			to_pb.setVisibility(View.GONE);
		} else if (imMsg.getStatus() == 10) {
			to_pb.setVisibility(View.VISIBLE);
		} else {
			toDownLoadFailImg.setVisibility(View.GONE);
			to_pb.setVisibility(View.GONE);
		}
	}

	private void showFileDownloadDialog(final File file) {
		// Asks for confirmation before downloading a received file; cancel does nothing.
		TipsDialog dialog = new TipsDialog(mContext, mContext.getString(R.string.main_activity_session_dialog_title),
				mContext.getString(R.string.sure_download_this_file), new TipsDialog.TipsDialogListener() {
					public void onConfirm() {
						new Thread(new Runnable() {
							public void run() {
								try {
									downloadFileFromFtp(IMApplication.PROJECT_ATT_DIR + java.io.File.separator,
											file.getNetFile(), new FTPDataTransferListener() {
												// Running byte total for this download, because
												// transferred() reports only the size of each chunk.
												long totalBytesTransferred = 0;

												public void aborted() {
													if (FtpManager.isInDownloadList(file.getNetFile())) {
														FtpManager.removeFromDownloadList(file.getNetFile());
													}
													imMsg.setStatus(7);
													CoreDBProvider.getInstance().updateMsg(imMsg, false);
													if (HandlerUnit.getMessageHandler() != null)
														HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
												}

												public void failed() {
													if (FtpManager.isInDownloadList(file.getNetFile())) {
														FtpManager.removeFromDownloadList(file.getNetFile());
													}
													imMsg.setStatus(7);
													CoreDBProvider.getInstance().updateMsg(imMsg, false);
													if (HandlerUnit.getMessageHandler() != null)
														HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
												}

												public void started() {
												}

												public void transferred(int length) {
													// The percentage uses the size recorded in the
													// attachment. Example: for 4096 bytes in 1024-byte
													// chunks the broadcasts carry 25, 50, 75 and 100,
													// and complete is true only with the last.
													long fileSize = Long.valueOf(file.getSize());
													totalBytesTransferred += length;
													double dd = new Double((double) totalBytesTransferred / (double) fileSize);
													int hasUploadLength = (int) (100 * dd);
													Intent mintent = new Intent();
													mintent.setAction("com.fenvatia.imdemo.UPLOAD_ACTION");
													mintent.putExtra("packetId", imMsg.getPacketId());
													mintent.putExtra("progress", hasUploadLength);
													if (fileSize == totalBytesTransferred) {
														mintent.putExtra("complete", true);
													} else {
														mintent.putExtra("complete", false);
													}
													chatActivity.sendBroadcast(mintent);
												}

												public void completed() {
													if (FtpManager.isInDownloadList(file.getNetFile())) {
														FtpManager.removeFromDownloadList(file.getNetFile());
													}

													// Status 9 is set before the rename from the encoded
													// name to the decoded one. Names containing
													// .fenvatia are treated as zip packages and unpacked
													// in the attachment directory.
													imMsg.setStatus(9);
													String old = IMApplication.PROJECT_ATT_DIR + java.io.File.separator
															+ FtpManager.getFileName(file.getNetFile());// 原来的文件地址  
													java.io.File file_old = new java.io.File(old);
													String newFileNaem = changeBase64ToFileName(FtpManager.getFileName(file.getNetFile()));
													String fileNew = IMApplication.PROJECT_ATT_DIR + java.io.File.separator + newFileNaem;// 新的文件地址  
													file_old.renameTo(new java.io.File(fileNew));// 重命名
													// 判断文件是否是云脉格式
													if (newFileNaem.contains(".fenvatia")) {
														// localName is the attachment's display name cut to
														// its last segment. After unpacking, the entry with
														// this name is the one renamed or recorded as the
														// local file.
														String localName = localFileName(file.getFileName());
														// 判断有无相应文件夹
														java.io.File dirFile = new java.io.File(IMApplication.PROJECT_ATT_DIR
																+ java.io.File.separator + localName); // 当前文件名
														// When localName already exists, it is moved aside
														// to temp.fenvatia so unpacking cannot overwrite it.
														// The new entry then takes the first free
														// i_localName and the old one is moved back.
														// Example: with report and 1_report present, the new
														// copy becomes 2_report.
														if (dirFile.exists()) {// 如果存在目录
															dirFile.renameTo(new java.io.File(IMApplication.PROJECT_ATT_DIR
																	+ java.io.File.separator + "temp.fenvatia"));
															// 对压缩包进行解压
															unZip(IMApplication.PROJECT_ATT_DIR + java.io.File.separator,
																	IMApplication.PROJECT_ATT_DIR + java.io.File.separator
																			+ newFileNaem);
															// 得到数字号，避免重复
															int i = 1;
															while (true) {
																java.io.File f = new java.io.File(IMApplication.PROJECT_ATT_DIR
																		+ java.io.File.separator + i + "_" + localName);
																if (!f.exists()) {
																	// 为解压后的文件加上文件标识
																	java.io.File dirFile2 = new java.io.File(
																			IMApplication.PROJECT_ATT_DIR + java.io.File.separator
																					+ localName);
																	dirFile2.renameTo(new java.io.File(IMApplication.PROJECT_ATT_DIR
																			+ java.io.File.separator + i + "_" + localName));
																	java.io.File oldfile = new java.io.File(IMApplication.PROJECT_ATT_DIR
																			+ java.io.File.separator + "temp.fenvatia");
																	// 并重命名为原来的名字
																	oldfile.renameTo(new java.io.File(IMApplication.PROJECT_ATT_DIR
																			+ java.io.File.separator + localName));
																	((File) (imMsg.getAttachment()))
																			.setLocalFile(IMApplication.PROJECT_ATT_DIR
																					+ java.io.File.separator + i + "_"
																					+ localName);
																	break;
																}
																i++;
															}
														} else {
															// No name clash: unpack in place and record
															// localName directly as the local file.
															unZip(
																	IMApplication.PROJECT_ATT_DIR + java.io.File.separator, // 不存在目录，直接添加文件
																	IMApplication.PROJECT_ATT_DIR + java.io.File.separator
																			+ newFileNaem);
															((File) (imMsg.getAttachment())).setLocalFile(
																	IMApplication.PROJECT_ATT_DIR + java.io.File.separator
																			+ localName);
														}
													} else {
														((File) (imMsg.getAttachment())).setLocalFile(IMApplication.PROJECT_ATT_DIR
																+ java.io.File.separator + newFileNaem);
													}
													// Stores the new local path and status 9 before the
													// refresh, so the rebind reads the completed state.
													CoreDBProvider.getInstance().updateMsg(imMsg, false);
													chatActivity.runOnUiThread(new Runnable() {
														public void run() {
															// A Handler created inside the UI-thread runnable
															// posts to the main looper, so with a delay of 0 the
															// refresh runs on a later pass of the main loop.
															new Handler().postDelayed(new Runnable() {
																public void run() {
																	if (HandlerUnit.getMessageHandler() != null)
																		HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
																}
															}, 0);
														}
													});
												}
											});
								} catch (Exception e) {
									// Failure to start the download removes the list entry and
									// stores status 7 like the callbacks.
									if (FtpManager.isInDownloadList(file.getNetFile())) {
										FtpManager.removeFromDownloadList(file.getNetFile());
									}
									imMsg.setStatus(7);
									CoreDBProvider.getInstance().updateMsg(imMsg, false);
									if (HandlerUnit.getMessageHandler() != null)
										HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
								}
							}
						}).start();
						// Runs on the UI thread right after the download thread starts, so the row
						// redraws at once with status 0. The callbacks overwrite this with 7 or 9
						// when the transfer ends.
						imMsg.setStatus(0);
						CoreDBProvider.getInstance().updateMsg(imMsg, false);
						if (HandlerUnit.getMessageHandler() != null)
							HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
					};

					public void onCancel() {
					};
				});
		dialog.show();
	}

	/**
	 * Received file card. It never downloads on its own; a tap in onContentClick offers the
	 * download dialog.
	 */
	private void show_from_File(final ImMsg imMsg) {
		final File file = (File) imMsg.getAttachment();
		final View view = layoutInflater.inflate(R.layout.msg_file_item, null);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
		layoutParam.width = DensityUtil.dip2px(mContext, 220);
		layoutParam.height = LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(layoutParam);
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_upload);
		pb.setTag(imMsg.getPacketId());
		pb.setVisibility(View.GONE);
		TextView fileName = (TextView) view.findViewById(R.id.file_name);
		TextView fileSize = (TextView) view.findViewById(R.id.file_size);
		TextView tvFileNotDownload = (TextView) view.findViewById(R.id.tv_file_not_download);
		fromDownLoadFailImg.setVisibility(View.GONE);
		if (file.getSize() != null) {
			double kb = Long.valueOf(file.getSize()) / (double) 1024;
			DecimalFormat df = new DecimalFormat("#0.00");
			String kbText = df.format(kb);
			fileSize.setText(String.valueOf(kbText) + "KB");
		}
		if (file.getFileName() != null) {
			fileName.setText(file.getFileName());
		}
		// An active download shows the spinner and the not-downloaded label. Otherwise the label
		// depends on whether the decoded file already exists in the attachment directory.
		if (FtpManager.isInDownloadList(file.getNetFile())) {
			from_pb.setVisibility(View.VISIBLE);
			tvFileNotDownload.setText(mContext.getString(R.string.not_download));
		} else {
			from_pb.setVisibility(View.GONE);
			fromDownLoadFailImg.setVisibility(View.GONE);
			String localPath = IMApplication.PROJECT_ATT_DIR + java.io.File.separator
					+ changeBase64ToFileName(FtpManager.getFileName(file.getNetFile()));
			java.io.File f = new java.io.File(localPath);
			if (f.exists()) {
				from_pb.setVisibility(View.GONE);
				fromDownLoadFailImg.setVisibility(View.GONE);
				tvFileNotDownload.setText(mContext.getString(R.string.has_download));
			} else {
				// For status 7 the label keeps the layout's text; any other status says not
				// downloaded.
				if (imMsg.getStatus() == 7) {
					from_pb.setVisibility(View.GONE);
				} else {
					tvFileNotDownload.setText(mContext.getString(R.string.not_download));
				}
			}
		}
	}

	/** 发送位置 */
	private void show_to_Location(final ImMsg msg) {
		// Sent location card. Only coordinates and a place name are sent, so status 0 sends at
		// once like a contact card.
		toDownLoadFailImg.setVisibility(View.GONE);
		final View view = layoutInflater.inflate(R.layout.msg_location_item, null);
		chat_to_content.removeAllViews();
		chat_to_content.addView(view);
		toDownLoadFailImg.setVisibility(View.GONE);
		TextView address = (TextView) view.findViewById(R.id.address);
		MyLocation lc = (MyLocation) msg.getAttachment();
		// A null place name is shown as an empty string.
		address.setText((lc.getPlaceName() == null) ? "" : lc.getPlaceName());
		if (msg.isSend() && msg.getStatus() == 0) {
			chatActivity.sendMessage(msg);
			msg.setStatus(1);
		} else if (msg.getStatus() == 7) {
			toDownLoadFailImg.setVisibility(View.VISIBLE);
		} else if (imMsg.getStatus() == 10) {
			to_pb.setVisibility(View.VISIBLE);
		} else {
			to_pb.setVisibility(View.GONE);
			toDownLoadFailImg.setVisibility(View.GONE);
		}
	}

	/** 接受位置 */
	private void show_from_Location(final ImMsg msg) {
		// Received location card; a tap opens MapActivity from onContentClick.
		final View view = layoutInflater.inflate(R.layout.msg_location_item, null);
		from_pb.setVisibility(View.GONE);
		chat_from_content.removeAllViews();
		chat_from_content.addView(view);
		TextView address = (TextView) view.findViewById(R.id.address);
		MyLocation lc = (MyLocation) msg.getAttachment();
		address.setText((lc.getPlaceName() == null) ? "" : lc.getPlaceName());
	}

	/** 发送音频 */
	private void show_to_Voice(final ImMsg msg) {
		// Sent voice clip, uploaded over FTP before the message is sent.
		toDownLoadFailImg.setVisibility(View.GONE);
		final Voice voice = (Voice) msg.getAttachment();
		final View view = layoutInflater.inflate(R.layout.msg_voice_item_to, null);
		TextView time = (TextView) view.findViewById(R.id.voice_time);
		time.setText(voice.getTime() + "''");
		chat_to_content.removeAllViews();
		SoundPlayerTo player = (SoundPlayerTo) view.findViewById(R.id.play);
		ViewGroup.LayoutParams layout = player.getLayoutParams();
		// Bubble width grows with clip length: 30 dp plus 2 dp per second for 1 to 60 seconds,
		// otherwise 150 dp. Example: 10 s gives 50 dp, 60 s gives 150 dp, and 0 s or 90 s also
		// give 150 dp.
		int voiceTime = voice.getTime();
		int with = 30;
		if (voiceTime > 0 && voiceTime <= 60)
			with += voiceTime * 2;
		else
			with = 150;
		layout.width = DensityUtil.dip2px(mContext, with);
		player.setLayoutParams(layout);
		chat_to_content.addView(view);
		// Voice uploads use FTP file type 1, which calls uploadVoiceFile without a byte listener.
		if (voice.getNetFile() == null && msg.getStatus() != 6 && msg.getStatus() == 0) {
			to_pb.setVisibility(View.VISIBLE);
			if (!FtpManager.isInUploadList(voice.getLocalFile())) {
				to_pb.setProgress(0);
				new Thread(new Runnable() {
					public void run() {
						try {
							uploadFileToFtp(voice.getLocalFile(), new FtpManager.FtpDataTransferListener() {
								public void transferred(int size) {
								}

								public void started() {
								}

								public void failed() {
									chatActivity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(chatActivity, R.string.chat_activity_send_voice_fail,
													Toast.LENGTH_SHORT).show();
										}
									});
									msg.setStatus(7);
									CoreDBProvider.getInstance().updateMsg(msg, false);
									if (HandlerUnit.getMessageHandler() != null)
										HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
								}

								// Completion stores the URL before sending and only hides the
								// spinner; this callback writes no status.
								public void completed(String clientFileUrl) {
									voice.setNetFile(clientFileUrl);
									chatActivity.sendMessage(msg);
									chatActivity.runOnUiThread(new Runnable() {
										public void run() {
											to_pb.setVisibility(View.GONE);
										}
									});
								}

								@Override
								public void aborted() {
									chatActivity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(chatActivity, R.string.chat_activity_send_voice_fail,
													Toast.LENGTH_SHORT).show();
										}
									});
									msg.setStatus(7);
									CoreDBProvider.getInstance().updateMsg(msg, false);
									if (HandlerUnit.getMessageHandler() != null)
										HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
								}
							}, 1, null);
						} catch (Exception e) {
							// The exception path also clears the upload-list entry before storing
							// status 7.
							if (FtpManager.isInUploadList(voice.getLocalFile())) {
								FtpManager.removeFromUploadList(voice.getLocalFile());
							}
							chatActivity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(chatActivity, R.string.chat_activity_send_voice_fail, Toast.LENGTH_SHORT)
											.show();
								}
							});
							msg.setStatus(7);
							CoreDBProvider.getInstance().updateMsg(msg, false);
							if (HandlerUnit.getMessageHandler() != null)
								HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
						}
					}
				}).start();
			}
		} else if (msg.getStatus() == 7) {
			toDownLoadFailImg.setVisibility(View.VISIBLE);
			to_pb.setVisibility(View.GONE);
		} else if (imMsg.getStatus() == 10) {
			to_pb.setVisibility(View.VISIBLE);
		} else {
			toDownLoadFailImg.setVisibility(View.GONE);
			to_pb.setVisibility(View.GONE);
		}
	}

	/** 显示接受者音频 */
	private void show_from_Voice(final ImMsg msg) {
		// Received voice clip, downloaded over FTP into the attachment directory.
		final Voice voice = (Voice) msg.getAttachment();
		final View view = layoutInflater.inflate(R.layout.msg_voice_item, null);
		TextView time = (TextView) view.findViewById(R.id.voice_time);
		String timeStr = String.valueOf(voice.getTime());
		time.setText(timeStr + "''");
		chat_from_content.removeAllViews();
		SoundPlayer player = (SoundPlayer) view.findViewById(R.id.play);
		ViewGroup.LayoutParams layout = player.getLayoutParams();
		// Same width rule as the sent bubble.
		int voiceTime = voice.getTime();
		int with = 30;
		if (voiceTime > 0 && voiceTime <= 60)
			with += voiceTime * 2;
		else
			with = 150;
		layout.width = DensityUtil.dip2px(mContext, with);
		player.setLayoutParams(layout);
		chat_from_content.addView(view);
		if (FtpManager.isInDownloadList(voice.getNetFile())) {
			FenvatiaLog.d("FtpManager.isInDownloadList === > yes");
			from_pb.setVisibility(View.VISIBLE);
		} else {
			fromDownLoadFailImg.setVisibility(View.GONE);
			String netPathBaseName = voice.getNetFile();
			// Voice files keep their FTP base name locally, with no base64 decoding, unlike images
			// and files.
			String path = IMApplication.PROJECT_ATT_DIR + java.io.File.separator + FtpManager.getFileName(voice.getNetFile());
			java.io.File file = new java.io.File(path);
			if (file.exists()) {
				from_pb.setVisibility(View.GONE);
				// Setting the local path is what lets onContentClick play the clip.
				voice.setLocalFile(IMApplication.PROJECT_ATT_DIR + java.io.File.separator
						+ FtpManager.getFileName(voice.getNetFile()));
			} else {
				if (msg.getStatus() == 7) {
					from_pb.setVisibility(View.GONE);
					fromDownLoadFailImg.setVisibility(View.VISIBLE);
				} else {
					if (msg.getStatus() != 9) {
						from_pb.setVisibility(View.VISIBLE);
					}
					// Same external storage check as for received images; without storage nothing
					// is downloaded.
					if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
						Toast.makeText(chatActivity, chatActivity.getResources().getString(R.string.camera_sdcard_error),
								Toast.LENGTH_SHORT).show();
						return;
					}
					Runnable runnable = new Runnable() {
						public void run() {
							try {
								downloadFileFromFtp(IMApplication.PROJECT_ATT_DIR + java.io.File.separator, voice.getNetFile(),
										new FTPDataTransferListener() {
											public void aborted() {
												if (FtpManager.isInDownloadList(voice.getNetFile())) {
													FtpManager.removeFromDownloadList(voice.getNetFile());
												}
												msg.setStatus(7);
												CoreDBProvider.getInstance().updateMsg(msg, false);
												if (HandlerUnit.getMessageHandler() != null)
													HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
											}

											@Override
											public void transferred(int arg0) {

											}

											@Override
											public void started() {

											}

											public void failed() {
												if (FtpManager.isInDownloadList(voice.getNetFile())) {
													FtpManager.removeFromDownloadList(voice.getNetFile());
												}
												msg.setStatus(7);
												CoreDBProvider.getInstance().updateMsg(msg, false);
												if (HandlerUnit.getMessageHandler() != null)
													HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
											}

											public void completed() {
												if (FtpManager.isInDownloadList(voice.getNetFile())) {
													FtpManager.removeFromDownloadList(voice.getNetFile());
												}

												// Stores the same base-name path that the existence
												// check above tests, so the next bind takes the
												// file-exists branch.
												voice.setLocalFile(IMApplication.PROJECT_ATT_DIR + java.io.File.separator
														+ FtpManager.getFileName(voice.getNetFile()));

												msg.setStatus(9);

												CoreDBProvider.getInstance().updateMsg(msg, false);
												if (HandlerUnit.getMessageHandler() != null)
													HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
											}
										});
							} catch (Exception e) {
								// Exceptions clear the list entry and store status 7 without a
								// toast, unlike the image download.
								if (FtpManager.isInDownloadList(voice.getNetFile())) {
									FtpManager.removeFromDownloadList(voice.getNetFile());
								}
								msg.setStatus(7);
								CoreDBProvider.getInstance().updateMsg(msg, false);
								if (HandlerUnit.getMessageHandler() != null)
									HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
							}
						}
					};
					new Thread(runnable).start();
				}
			}
		}
	}

	/**
	 * Thin wrapper over the FtpManager singleton. Callers pass the attachment directory with a
	 * trailing separator first and the remote name second; the listener receives the outcome.
	 */
	private void downloadFileFromFtp(String localFileName, String ftpRemoteFileName, FTPDataTransferListener completedListener)
			throws Exception {
		FtpManager ftpManager = FtpManager.getInstance();
		ftpManager.download(localFileName, ftpRemoteFileName, completedListener);
	}

	/**
	 * Chooses the FtpManager call by FileType: 0 is a common file with the byte listener, 1 is
	 * voice without it, 2 is an image with it. Any other value uploads nothing, so no listener
	 * callback ever fires.
	 */
	private void uploadFileToFtp(String locaFileName, FtpManager.FtpDataTransferListener listener, int FileType,
			CopyStreamListener copyStreamListener) throws Exception {
		FtpManager ftpManager = FtpManager.getInstance();
		switch (FileType) {// 上传ftp服务
		case 0:
			ftpManager.uploadCommonFile(locaFileName, listener, copyStreamListener);
			break;
		case 1:
			ftpManager.uploadVoiceFile(locaFileName, listener);
			break;
		case 2:
			ftpManager.uploadImageFile(locaFileName, listener, copyStreamListener);
			break;
		}
	}

	/**
	 * Uploads through the IM file controller and times the call with TimeCountUtil. Any exception
	 * is printed and gives null, which callers treat as failure.
	 */
	private String uploadFile(String localFile, FileTransmissionListener fileTransmissionListener) {
		FileController fileController = IMManager.getImManager().getFileController();
		String netPath = null;
		try {
			TimeCountUtil.getInstance().setStartTag();
			netPath = fileController.uploadFile(localFile, fileTransmissionListener);
			TimeCountUtil.getInstance().setEndTag();
			TimeCountUtil.getInstance().print("uploadFile");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netPath;
	}

	/**
	 * Returns true only when the controller's downFile returned without throwing; any exception is
	 * printed and gives false.
	 */
	private boolean downFile(String netFile, String localFile, FileTransmissionListener fileTransmissionListener) {
		FileController fileController = IMManager.getImManager().getFileController();
		try {
			fileController.downFile(netFile, localFile, fileTransmissionListener);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Adapts the controller's progress callback to one ProgressBar, ignoring the packet id.
	 */
	private class FileTransmissionListenerProcessor implements FileTransmissionListener {
		private ProgressBar progressBar;

		public FileTransmissionListenerProcessor(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void processProgress(String packetId, int progress) {
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Re-reads the bound message from the database by id. A status still at 0 or 10 becomes 7 and
	 * is saved. A message that no longer exists is skipped without a refresh.
	 */
	private class SendingImMsgToFailedImMsgRunnable implements Runnable {

		@Override
		public void run() {
			ImMsg msg = CoreDBProvider.getInstance().queryMsg(imMsg.getId() + "");
			if (msg != null) {
				if (msg.getStatus() == 10 || msg.getStatus() == 0) {
					msg.setStatus(7);
					CoreDBProvider.getInstance().updateMsg(msg, false);
				}
				if (HandlerUnit.getMessageHandler() != null)
					HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
			}
		}

	}

	/** 设置ImageView View */
	private void setImage(String filename, ImageView image) {
		// 如果内存中有相应图片则读取内存中的图片
		Bitmap bitmap = ImageCache.getBitmap(filename);
		// Decoded bitmaps are cached by file path, so rebinding the same message reuses them
		// instead of decoding again.
		if (bitmap == null) {
			bitmap = loadBitmap(filename);
			ImageCache.putBitmap(filename, bitmap);
		}
		image.setImageBitmap(bitmap);
	}

	private Bitmap loadBitmap(String filename) {
		// Two-pass decode: the first pass reads only the dimensions, the second samples down by
		// width / 200 rounded toward zero. Example: a 1000-pixel-wide image gives 5; a 150-pixel
		// one gives 0, which is raised to 1 (full size).
		final int IMAGE_MAX_SIZE = 200;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = (int) (opts.outWidth / (float) IMAGE_MAX_SIZE);
		if (opts.inSampleSize <= 0) opts.inSampleSize = 1;
		return BitmapFactory.decodeFile(filename, opts);
	}

	/**
	 * A random UUID name keeps new local paths distinct. The suffix is appended after a dot as
	 * given.
	 */
	private String getFileName(String suffix) {
		return IMApplication.PROJECT_ATT_DIR + java.io.File.separator + UUID.randomUUID().toString() + "." + suffix;
	}

	private String getAttFilePath() {
		return IMApplication.PROJECT_ATT_DIR + java.io.File.separator;
	}

	@Override
	protected void onFinishInflate() {
		// Finds every child by id once after XML inflation and registers this row as click
		// listener for avatars, content containers and failure icons, and as long-click listener
		// for the content containers. showImMsg relies on these fields being set.
		super.onFinishInflate();
		chat_from_show_area = (LinearLayout) findViewById(R.id.ll_chat_from_show_area);
		chat_from_layout = (LinearLayout) findViewById(R.id.chat_from_layout);
		chat_to_layout = (LinearLayout) findViewById(R.id.chat_to_layout);
		chat_from_content = (LinearLayout) findViewById(R.id.chat_form_content);
		chat_to_content = (LinearLayout) findViewById(R.id.chat_to_content);
		// The incoming avatar's id is chat_form_user, which is the id onClick uses to open the
		// sender's details.
		chat_from_user_logo = (ImageView) findViewById(R.id.chat_form_user);
		chat_to_user_logo = (ImageView) findViewById(R.id.chat_to_user);
		chat_to_user_logo.setOnClickListener(this);
		chat_from_user_logo.setOnClickListener(this);
		chat_to_content.setOnClickListener(this);
		chat_from_content.setOnClickListener(this);
		chat_to_content.setOnLongClickListener(this);
		chat_from_content.setOnLongClickListener(this);
		timeStamp = (TextView) findViewById(R.id.time_text);
		to_pb = (ProgressBar) findViewById(R.id.to_progressbar);
		from_pb = (ProgressBar) findViewById(R.id.from_progressbar);
		chat_form_user = (TextView) findViewById(R.id.chat_form_username);
		toDownLoadFailImg = (ImageView) findViewById(R.id.to_download_fail_icon);
		fromDownLoadFailImg = (ImageView) findViewById(R.id.from_download_fail_icon);
		toDownLoadFailImg.setOnClickListener(this);
		fromDownLoadFailImg.setOnClickListener(this);
	}

	/**
	 * Builds the label showImMsg puts in the timestamp row. Example: a message from two days ago
	 * shows its weekday label and HH:mm; one from ten days ago shows yyyy-MM-dd HH:mm.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getChatTimeFormatNew(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String timeStr = sdf.format(new Date(time));
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		String weekDayStr = CalendarUtil.getWeekday(sdf2.format(new Date(time)));
		String todayStr = CalendarUtil.getWeekday(sdf2.format(new Date(System.currentTimeMillis())));
		// A message from the last day whose weekday matches today's shows only "HH:mm".
		if (todayStr.equals(weekDayStr) && System.currentTimeMillis() - time < 3600 * 1000 * 24L) {
			weekDayStr = "";
		}
		// A non-empty weekday label means the message is older than a day or falls on another
		// weekday, so the six-day rule below chooses the format.
		if (!weekDayStr.equals("")) {
			// 3600 * 1000 * 24 * 6 = 518400000 ms. The L suffix makes the product a long.
			final long sixDaysMillis = 3600 * 1000 * 24 * 6L;// 六天的毫秒数
			long dur = System.currentTimeMillis() - time;
			if (dur < sixDaysMillis) {
				timeStr = weekDayStr + " " + timeStr;
			} else {
				SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				timeStr = sdf3.format(new Date(time));
			}
		}
		return timeStr;
	}

	/** 获得聊天时间 */
	private String getChatTimeFormat(long time) {
		// Relative formatter. Under one hour it gives minutes ago; otherwise a localized
		// year-month-day with time, replaced by today or yesterday wording in the same year and
		// month.
		long nowTime = System.currentTimeMillis();
		Date now = new Date(nowTime);
		Date target = new Date(time);
		Calendar ca_now = Calendar.getInstance();
		Calendar ca_target = Calendar.getInstance();
		DecimalFormat df = new DecimalFormat("00");
		String chatTime;
		ca_now.setTime(now);// 获取系统当前时间
		ca_target.setTime(target);// 获取信息的时间
		if ((nowTime - time) < 1000 * 60 * 60) { // 1小时内显示多少多少分钟
			// Minutes ago comes from the minute fields modulo 60. Example: at 10:05 for a message
			// at 09:58, (5 + 60 - 58) % 60 = 7. A difference of 0 uses the seconds-before text.
			int minute = (ca_now.get(Calendar.MINUTE) + 60 - ca_target.get(Calendar.MINUTE)) % 60;
			switch (minute) {
			case 0:
				chatTime = chatActivity.getResources().getString(R.string.chat_activity_30_second_before);
				break;
			default:
				chatTime = Math.abs(minute)
						+ chatActivity.getResources().getString(R.string.chat_activity_minutes_before);// 显示多少分钟
				break;
			}
		} else {// 否则显示 年月日 时:分
			int year = ca_target.get(Calendar.YEAR);
			int month = ca_target.get(Calendar.MONTH);
			int day = ca_target.get(Calendar.DAY_OF_MONTH);
			// Calendar months are zero-based, hence month + 1. The 00 pattern pads to two digits,
			// so month index 2 prints as 03.
			chatTime = year + chatActivity.getResources().getString(R.string.chat_activity_year) + df.format(month + 1)
					+ chatActivity.getResources().getString(R.string.chat_activity_month) + df.format(day)
					+ chatActivity.getResources().getString(R.string.chat_activity_day)
					+ df.format(ca_target.get(Calendar.HOUR_OF_DAY)) + ":" + df.format(ca_target.get(Calendar.MINUTE));
			if (nowTime > time) {
				try {
					if (ca_now.get(Calendar.YEAR) == year && ca_now.get(Calendar.MONTH) == ca_target.get(Calendar.MONTH)) {// 同年同月
						// Only day differences of 0 and 1 within the same year and month get the
						// today or yesterday wording. A message from the last day of the previous
						// month keeps the full date.
						switch (ca_now.get(Calendar.DAY_OF_MONTH) - day) {
						case 0:
							chatTime = chatActivity.getResources().getString(R.string.chat_activity_today)
									+ df.format(ca_target.get(Calendar.HOUR_OF_DAY)) + ":"
									+ df.format(ca_target.get(Calendar.MINUTE));
							break;
						case 1:
							chatTime = chatActivity.getResources().getString(R.string.chat_activity_yesterday)
									+ df.format(ca_target.get(Calendar.HOUR_OF_DAY)) + ":"
									+ df.format(ca_target.get(Calendar.MINUTE));// 显示昨天
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return chatTime;
	}

	public boolean onLongClick(View v) {
		// Only the two content containers react to long clicks; all other views return false.
		switch (v.getId()) {
		case R.id.chat_to_content:
		case R.id.chat_form_content:
			onContentLongClick(v);
			// Consumed, so the content's click does not also fire.
			return true;
		default:
			break;
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// A plain click on either content container goes to onContentClick, which acts on the
		// attachment type.
		case R.id.chat_to_content:
		case R.id.chat_form_content:
			onContentClick(v);
			break;
		// Failure icons: the incoming one offers reload and the outgoing one resend, both through
		// showDialog.
		case R.id.from_download_fail_icon:
			showDialog(TAG_RELOAD);
			break;
		case R.id.to_download_fail_icon:
			showDialog(TAG_RESEND);
			break;
		case R.id.chat_form_user:
			// Opens the peer's detail screen with the friend found by getFriendInfoById. That
			// friend may be null when the user is not in the friend list.
			FriendInfo fi = getFriendInfoById(imMsg.getUser());
			Intent intent = new Intent(mContext, PersonDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("FriendInfo", fi);
			mContext.startActivity(intent);
			break;
		case R.id.chat_to_user:
			// The own avatar opens a separate detail screen with no extras.
			Intent intent1 = new Intent(mContext, PersonDetailActivity1.class);
			mContext.startActivity(intent1);
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void showDialog(int result) {
		String content = null;
		if (result == TAG_RELOAD)
			content = mContext.getString(R.string.chat_activity_reload_msg);
		else
			content = mContext.getString(R.string.chat_activity_resend_msg);
		// Dismisses and clears any stored dialog before a new one is shown.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		TipsDialog dialog = new TipsDialog(mContext, mContext.getResources().getString(R.string.main_activity_session_dialog_title), content, new TipsDialog.TipsDialogListener() {
			public void onConfirm() {
				imMsg.setStatus(0);
				CoreDBProvider.getInstance().updateMsg(imMsg, true);
				((ChatActivity) mContext).handler.obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
			}

			public void onCancel() {
			}
		});
		dialog.show();
	}

	/** 内容长按事件 */
	private void onContentLongClick(View v) {
		// Copy is offered only for text messages, those with no attachment. Forwarding is offered
		// only for statuses 6 and 9.
		boolean isCopyEnable = true;
		boolean isForwardingEnable = false;
		if (imMsg.getAttachment() != null) isCopyEnable = false;
		if (imMsg.getStatus() == 6 || imMsg.getStatus() == 9) isForwardingEnable = true;
		FriendInfo friendInfo = MainActivity.getFriendInfoById(imMsg.getUser());
		String titleStr;
		// The menu title is the friend's name for received messages, or "Option" when the sender
		// is unknown, and the user's own nickname for sent messages.
		if (!imMsg.isSend()) {
			if (friendInfo == null) {
				titleStr = "Option";
			} else {
				titleStr = friendInfo.getName();
			}
		} else {
			titleStr = IMApplication.mySelf.getNickName();
		}
		MyMenuDialog dialog = new MyMenuDialog(mContext, new MyMenuDialogListener() {
			@Override
			public void processResult(int reslutCode) {
				switch (reslutCode) {
				case MyMenuDialog.DELETE:// 删除消息
					// Delete removes the row at the bound position from the adapter first, then
					// the message from the database.
					mMsgAdapter.removeItem(mPosition);
					mMsgAdapter.notifyDataSetChanged();
					CoreDBProvider.getInstance().deleteMsg(imMsg);
					break;
				case MyMenuDialog.MORE:
					Toast.makeText(mContext, mContext.getString(R.string.developping), Toast.LENGTH_SHORT).show();
					break;
				case MyMenuDialog.SEND_TO_OTHER:
					// Forwarding passes only the message id. mContext must be a ChatActivity so
					// the result comes back to it with request code 0.
					Intent intent = new Intent(mContext, ForwardingActivity.class);
					intent.putExtra("imMsgId", imMsg.getId());
					((ChatActivity) mContext).startActivityForResult(intent, 0);
					break;
				case MyMenuDialog.COPY:
					// Copies the trimmed body through the android.text ClipboardManager API.
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(imMsg.getBody().trim());
					Toast.makeText(mContext, getResources().getString(R.string.chat_activity_copy_success),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}, R.style.myDialogTheme, titleStr);
		dialog.show();
		if (isCopyEnable) {
			dialog.enableCopy(true);
		} else {
			dialog.enableCopy(false);
		}
		if (isForwardingEnable) {
			dialog.enableForwarding(true);
		} else {
			dialog.enableForwarding(false);
		}
	}

	/** 处理附件点击事件（如：文件下载、Vcard保存等） */
	private void onContentClick(View v) {
		Object att = imMsg.getAttachment();
		// Each attachment type gets its own tap action; text messages and unmatched types do
		// nothing.
		if (att instanceof MyLocation) {
			MyLocation ml = (MyLocation) att;
			Intent mIntent = new Intent(mContext, MapActivity.class);
			mIntent.putExtra("Latitude", ml.getLatitude());
			mIntent.putExtra("Longitude", ml.getLongitude());
			mIntent.putExtra("Address", ml.getPlaceName());
			// Sent and received locations pass different operType strings to MapActivity, along
			// with the coordinates and place name.
			String operType = imMsg.isSend() ? "oper_type_only_my_latlng" : "oper_type_other_and_myLatlng";
			mIntent.putExtra("operType", operType);
			mContext.startActivity(mIntent);
		} else if (att instanceof Attendance) {
			Attendance attendance = (Attendance) att;
			// Only type 3 attendance, the kind with a snapshot, opens the map. Its coordinates and
			// memo are passed along; other types ignore the tap.
			if (attendance.getAttendanceType() == 3) {
				Intent mIntent = new Intent(mContext, MapActivity.class);
				LatLng latLng = attendance.getLatlng();
				mIntent.putExtra("Latitude", latLng.latitude);
				mIntent.putExtra("Longitude", latLng.longitude);
				String operType = "oper_type_only_my_latlng";// 仅显示所在位置


				mIntent.putExtra("operType", operType);
				
				mIntent.putExtra("memo", attendance.getMemo());
				mContext.startActivity(mIntent);
			}
		} else if (att instanceof Vcard) {
			// A vCard that fails to parse ignores the tap. Otherwise the dialog lists its fields,
			// and confirm saves them on a background thread behind a loading dialog.
			final ContactsData cd = VCardController.readVcard(((Vcard) att).getVcardString());
			if (cd == null) return;
			new VcardDialog(mContext, mContext.getString(R.string.chat_activity_contact), cd, new VcardDialogListener() {
				@Override
				public void onConfirm() {
					final LoadingDialog loadingDialog = new LoadingDialog(mContext,
							mContext.getString(R.string.messageitem_saving));
					loadingDialog.show();
					new Thread(new Runnable() {
						public void run() {
							try {
								SystemUtil.saveContactInfoToLocal(mContext, cd);
							} catch (Exception e) {
								((Activity) mContext).runOnUiThread(new Runnable() {
									public void run() {
										loadingDialog.dismiss();
										Toast.makeText(mContext, mContext.getString(R.string.permission_save_fail),
												Toast.LENGTH_SHORT).show();
									}
								});
								// Returning here keeps the success toast from also showing after a
								// failure.
								return;
							}
							((Activity) mContext).runOnUiThread(new Runnable() {
								public void run() {
									loadingDialog.dismiss();
									Toast.makeText(mContext, mContext.getString(R.string.messageitem_save_success),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}).start();
				}

				@Override
				public void onCancel() {

				}
			}).show();
		} else if (att instanceof Image) {
			Image image = (Image) att;
			String path = image.getLocalBigImage();
			// Images open in PhotoView only when a local path is known; a null or empty path
			// ignores the tap.
			if (path != null && !path.equals("")) {
				Intent intent = new Intent();
				intent.putExtra("path", image.getLocalBigImage());
				intent.setClass(mContext, PhotoView.class);
				mContext.startActivity(intent);
			}
		} else if (att instanceof Video) {
			Video video = (Video) att;
			// Videos open in an outside player through ACTION_VIEW with a file Uri, and only when
			// the local file exists.
			if (video.getLocalFile() != null) {
				java.io.File file = new java.io.File(video.getLocalFile());
				if (file.exists()) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "video/*");
					mContext.startActivity(intent);
				}
			}
		} else if (att instanceof Voice) {// 播放声音，依发送、接收方的不同 而不同
			// Any current clip and both player animations are stopped first. Tapping the clip that
			// is already curFile clears curFile instead of replaying, so a second tap acts as
			// stop. The tapped player is remembered so the next tap can stop it.
			if (!imMsg.isSend()) {
				Voice voice = (Voice) att;
				if (voice.getLocalFile() != null) {
					SoundPlayer player = (SoundPlayer) v.findViewById(R.id.play);
					au.stopPlay();
					if (au.soundPlayer != null) {
						au.soundPlayer.stop();
					}
					if (au.soundPlayerTo != null) {
						au.soundPlayerTo.stop();
					}
					if (!voice.getLocalFile().equals(au.curFile)) {
						player.play();
						au.playMedia(voice.getLocalFile());
					} else
						au.curFile = "";
					au.soundPlayer = player;
				}
			} else {
				Voice voice = (Voice) att;
				if (voice.getLocalFile() != null) {
					SoundPlayerTo player = (SoundPlayerTo) v.findViewById(R.id.play);
					au.stopPlay();
					if (au.soundPlayer != null) {
						au.soundPlayer.stop();
					}
					if (au.soundPlayerTo != null) {
						au.soundPlayerTo.stop();
					}
					if (!voice.getLocalFile().equals(au.curFile)) {
						player.play();
						au.playMedia(voice.getLocalFile());
					} else
						au.curFile = "";
					au.soundPlayerTo = player;
				}
			}
		} else if (att instanceof File) {// 点击按钮打开文件
			File file = (File) att;
			// A file with no local path, or whose local file is gone, prompts for a download.
			// Otherwise SystemUtil builds an open intent, and when no app can handle it a toast is
			// shown.
			if (file.getLocalFile() == null) {
				showFileDownloadDialog(file);
			} else {
				java.io.File file1 = new java.io.File(file.getLocalFile());
				if (!file1.exists()) {
					showFileDownloadDialog(file);
				} else {
					Intent intent = SystemUtil.openFile(file.getLocalFile());
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.chat_activity_not_find_way_to_open),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (att instanceof Approval) {// 打开审批
			Approval approval = (Approval) att;
			// Two event types, each matched by a code or a text label, open ApplyActivity1 in
			// detail mode with their form type. Sent approvals pass approval type 3; received ones
			// parse the attachment's value, which throws on non-numeric text.
			if (approval.getEventtype().equals("11") || approval.getEventtype().equals("\u6f0f\u6253\u5361\u8bb0\u5f55")) {// 漏打卡
				Intent intent = new Intent(mContext, ApplyActivity1.class);
				intent.putExtra("OP_MODE", ApplyActivity1.OP_MODE_DETAIL);
				intent.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_FORGET_PUNCH_THE_CLOCK);
				intent.putExtra("EVEN_ID", approval.getEventid());
				if (imMsg.isSend()) {
					intent.putExtra("APPROVAL_TYPE", 3);
				} else {
					intent.putExtra("APPROVAL_TYPE", Integer.valueOf(approval.getApprovalType()));
				}
				mContext.startActivity(intent);
			} else if (approval.getEventtype().equals("12") || approval.getEventtype().equals("\u5916\u51fa\u7533\u8bf7")) {//外出申请
				Intent intent = new Intent(mContext, ApplyActivity1.class);
				intent.putExtra("OP_MODE", ApplyActivity1.OP_MODE_DETAIL);
				intent.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_OUT_DOOR);
				intent.putExtra("EVEN_ID", approval.getEventid());
				if (imMsg.isSend()) {
					intent.putExtra("APPROVAL_TYPE", 3);
				} else {
					intent.putExtra("APPROVAL_TYPE", Integer.valueOf(approval.getApprovalType()));
				}
				mContext.startActivity(intent);
			}
			else {
				// Every other event type opens ApplyActivity with its type name and event id,
				// using the same approval-type rule.
				Intent intent = new Intent(mContext, ApplyActivity.class);
				intent.putExtra("op_mode", ApplyActivity.OP_MODE_DETAIL);
				intent.putExtra("eventtypename", approval.getEventTypeName());
				intent.putExtra("eventid", approval.getEventid());
				if (imMsg.isSend()) {
					intent.putExtra("approvalType", 3);
				} else {
					intent.putExtra("approvalType", Integer.valueOf(approval.getApprovalType()));
				}
				mContext.startActivity(intent);
			}
		} else if (att instanceof Schedule) {// 打开日程日历
			// The schedule type picks ScheduleCreateActivity's detail mode: meeting, activity,
			// appointment, or other for anything else. The Schedule itself and a ScheduleType
			// wrapper travel as extras.
			Schedule mSchedule = (Schedule) att;
			Intent intent = new Intent(mContext, ScheduleCreateActivity.class);

			String type = mSchedule.getScheduleType();

			intent.putExtra("isFromMsg", true);
			if (type.equals(Schedule.Type.MEETING)) {
				intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_MEETING);
			} else if (type.equals(Schedule.Type.ACTIVITIES)) {
				intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_ACTIVITY);
			} else if (type.equals(Schedule.Type.APPOINTMENT)) {
				intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_DATE);
			} else {
				intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_OTHER);
			}

			intent.putExtra("data", mSchedule);

			ScheduleType mScheduleType = new ScheduleType();
			mScheduleType.setType(mSchedule.getScheduleType());
			intent.putExtra("type", mScheduleType);
			mContext.startActivity(intent);
		}
	}

	@SuppressWarnings("deprecation")
	private void showMsgInTextView(String str, TextView tv) {
		List<String> array;
		// Clears the view first, because it is rebuilt by appending.
		tv.setText("");
		SpannableString spannableString;
		// FaceUtil splits the body into tokens. Each token whose mapped drawable name exists
		// becomes an ImageSpan over the token's own text; the rest are appended as plain text.
		array = FaceUtil.parseIcon(str);// 分析是否是表情
		for (int i = 0; i < array.size(); i++) {
			String value = FaceUtil.mapFaceName.get(array.get(i));
			Drawable drawable;
			// getIdentifier returns 0 when no drawable of that name exists, which sends the token
			// to the plain-text branch.
			int indentify = getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + value, null, null);
			if (indentify > 0) {
				drawable = getResources().getDrawable(indentify);
				if (drawable != null) {
					// Bounds start at 10,10, so the image is drawn 10 px smaller than its
					// intrinsic size in each dimension.
					drawable.setBounds(10, 10, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					spannableString = new SpannableString(array.get(i));
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					spannableString.setSpan(span, 0, array.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.append(spannableString);
				}
			} else {
				tv.append(array.get(i));
			}
		}
	}

	/**
	 * 将Base64格式字符串转换成文件名
	 */
	private String changeBase64ToFileName(String base64Source) {
		// Decodes the base64 name with the platform charset and keeps only its last path segment.
		// Any exception, including a null input, gives null, which becomes the text "null" when
		// joined into a path.
		String target = null;
		try {
			target = localFileName(new String(Base64.decodeNew(base64Source.getBytes())));
		} catch (Exception e) {

		}
		return target;
	}

	/**
	 * 取文件名的最后一段，使其只指向附件目录下的文件
	 */
	private String localFileName(String name) {
		// Example: a/b/c.txt gives c.txt. A bare ".." becomes "__" and "." becomes "_", so the
		// result never names the directory itself or its parent.
		if (name == null) return null;
		String base = new java.io.File(name).getName();
		if (base.equals(".") || base.equals("..")) {
			base = base.replace('.', '_');
		}
		return base;
	}

	/**
	 * Dialog listing a parsed vCard's name, phones, addresses, emails, organizations, websites and
	 * birthday. Confirm and cancel call the listener and then dismiss.
	 */
	class VcardDialog extends Dialog implements android.view.View.OnClickListener {

		private Context mContext;
		private VcardDialogListener mListener;
		private String mTitle;
		private ContactsData cd;

		public VcardDialog(Context context) {
			super(context);
			mContext = context;
		}

		public VcardDialog(Context context, String title, ContactsData cd, VcardDialogListener listener) {
			super(context);

			mContext = context;
			mListener = listener;
			mTitle = title;
			this.cd = cd;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_dialog_confirm:
				mListener.onConfirm();
				dismiss();
				break;
			case R.id.tv_dialog_cancel:
				mListener.onCancel();
				dismiss();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title bar is removed before setContentView, so the layout supplies its own title
			// view.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_vcard);
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Width is the screen width minus 32 dp on each bind; height wraps content.
			lp.width = display.getWidth() - dp2px(mContext, 32);
			lp.height = LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(lp);
			initView();
		}

		private void initView() {
			findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
			findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
			((TextView) findViewById(R.id.tv_dailog_title)).setText(mTitle);
			// A plain BitmapDrawable replaces the window background, so only the layout's own
			// background shows.
			this.getWindow().setBackgroundDrawable(new BitmapDrawable());

			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

			// count adds up phones, addresses, emails, organizations, websites and the birthday,
			// but not the name. Example: 2 phones, 1 email and a birthday make 4, so the scroll
			// area is fixed at 200 dp.
			int count = 0;
			if (cd.name.fullName != null && !cd.name.fullName.equals("")) {
				View contentItem = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				TextView tag = (TextView) contentItem.findViewById(R.id.item_tag);
				tag.setText(mContext.getResources().getString(R.string.chat_activity_contact_name));
				TextView content = (TextView) contentItem.findViewById(R.id.item_content);
				content.setText(cd.name.fullName);
				contentLayout.addView(contentItem);
			}

			for (Phone phone : cd.phone) {
				++count;
				View contentItem = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				TextView tag = (TextView) contentItem.findViewById(R.id.item_tag);
				tag.setText(mContext.getResources().getString(R.string.chat_activity_contact_phone));
				EditText content = (EditText) contentItem.findViewById(R.id.item_content);
				content.setText(phone.number);
				Button btn = (Button) contentItem.findViewById(R.id.btn_item_phone);
				btn.setVisibility(View.VISIBLE);
				// Each call button dials its own number through ACTION_CALL. A failure to start
				// the call shows a toast.
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						String uri = "tel:" + phone.number;
						try {
							intent.setData(Uri.parse(uri));
							mContext.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(mContext, mContext.getString(R.string.persiondetial_call_failed), Toast.LENGTH_SHORT)
									.show();
						}

					}
				});
				contentLayout.addView(contentItem);
			}

			for (Address address : cd.address) {
				++count;
				View contentItem = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				TextView tag = (TextView) contentItem.findViewById(R.id.item_tag);
				tag.setText(mContext.getResources().getString(R.string.chat_activity_contact_add));
				EditText content = (EditText) contentItem.findViewById(R.id.item_content);
				content.setText(address.address);
				contentLayout.addView(contentItem);
			}

			for (Email email : cd.email) {
				++count;
				View contentItem = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				TextView tag = (TextView) contentItem.findViewById(R.id.item_tag);
				tag.setText(mContext.getResources().getString(R.string.chat_activity_contact_email));
				EditText content = (EditText) contentItem.findViewById(R.id.item_content);
				content.setText(email.email);
				contentLayout.addView(contentItem);
			}

			for (Organization organization : cd.organization) {
				++count;
				View contentItem = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				TextView tag = (TextView) contentItem.findViewById(R.id.item_tag);
				tag.setText(mContext.getResources().getString(R.string.chat_activity_contact_organization));
				EditText content = (EditText) contentItem.findViewById(R.id.item_content);
				// Organization name and title are joined with no separator.
				content.setText(organization.name + organization.title);
				contentLayout.addView(contentItem);
			}

			for (Website website : cd.website) {
				++count;
				View contentItem = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				TextView tag = (TextView) contentItem.findViewById(R.id.item_tag);
				tag.setText(mContext.getResources().getString(R.string.chat_activity_contact_website));
				EditText content = (EditText) contentItem.findViewById(R.id.item_content);
				content.setText(website.website);
				contentLayout.addView(contentItem);
			}

			if (cd.birthday.birthday != null && !cd.birthday.birthday.equals("")) {
				View contentItem = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				TextView tag = (TextView) contentItem.findViewById(R.id.item_tag);
				tag.setText(mContext.getResources().getString(R.string.chat_activity_contact_birthday));
				EditText content = (EditText) contentItem.findViewById(R.id.item_content);
				content.setText(cd.birthday.birthday);
				contentLayout.addView(contentItem);
				++count;
			}

			// More than 3 items caps the scroll area at 200 dp instead of letting the dialog grow.
			if (count > 3) {
				ScrollView sv = (ScrollView) findViewById(R.id.sv_dialog);
				ViewGroup.LayoutParams lp = sv.getLayoutParams();
				lp.height = dp2px(mContext, 200);
				sv.setLayoutParams(lp);
			}

		}

		/**
		 * Rounds to the nearest pixel: 32 dp at density 1.5 gives 48 + 0.5 = 48.5, truncated to
		 * 48.
		 */
		public int dp2px(Context context, float dp) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dp * scale + 0.5f);
		}

	}

	/**
	 * Callbacks for VcardDialog's confirm and cancel buttons; the dialog dismisses itself after
	 * each.
	 */
	public interface VcardDialogListener {
		void onConfirm();

		void onCancel();
	}

	/**
	 * The arguments are swapped when passed on: callers give the output directory first and the
	 * zip file second, while ZipHelper.unPack takes the file first.
	 */
	public void unZip(String out, String file) {
		ZipHelper.unPack(file, out);
	}

}
