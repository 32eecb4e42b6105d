/*
 * Shows one contact's profile, filled in from a FriendInfo passed in the launching intent, and
 * lets the user message, call, text or email that contact and mark or unmark them as a common
 * contact. onCreate wires the views, fills them from the intent, and starts an avatar load. If the
 * intent's FriendInfo carries no enterprise staff record, it fetches one on a worker thread.
 * Network and database work runs on plain threads and hands results back through runOnUiThread.
 * The shared FriendInfo and the list in MainActivity.friendsInfos are updated so that later
 * screens see the fetched staff record and the common flag.
 */
package com.fenvatia.imdemo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.common.CommonController;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.mymenudialog.MyMenuDialogListener;

import java.util.ArrayList;
import java.util.List;

public class PersonDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Read from the "FriendInfo" intent extra. Worker threads later attach a staff record to it
	 * and read its common flag.
	 */
	private FriendInfo friendInfo;
	/**
	 * btnSetCommon and btnCommonContact are both looked up from R.id.btn_set_common_contact, so
	 * they are the same button.
	 */
	private Button btnSendMsg, btnSetCommon, btnCommonContact;
	private TextView tvName, tvPhone, tvEmail, tvDepartment, tvPosition,
			tvParentname, tvCellPhone;
	/**
	 * Result of the last add or remove common-contact call. It is written on the worker thread and
	 * read in the runnable that thread posts to the UI thread.
	 */
	private boolean res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_person_detail);
		// initView must run first, because loadDataByIntent writes into the text views it looks
		// up.
		initView();
		loadDataByIntent();
		loadHeadPortrait();
		// A missing staff record means the profile fields are empty, so they are fetched by the
		// contact's account.
		if (friendInfo.getmEnterpriseStaff() == null) {
			loadAipimInfoByEntCC();
		}
	}

	/**
	 * The avatar click listener is attached only when a bitmap arrives. With the default avatar,
	 * tapping the image does not open the large-avatar screen.
	 */
	private void loadHeadPortrait() {
		AsyncImageLoader loader = new AsyncImageLoader();
		if(friendInfo == null || friendInfo.getUser() == null) {
			return;
		}
		loader.loadDrawable(friendInfo.getUser(), new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(final Bitmap mDrawable, String imageUrl) {
				ImageView iv = (ImageView) findViewById(R.id.iv_detail_activity_logo);
				if (mDrawable == null) {
					iv.setImageDrawable(getResources().getDrawable(
							R.drawable.default_avatar));
				} else {
					iv.setImageBitmap(mDrawable);
					iv.setOnClickListener(PersonDetailActivity.this);
				}
			}
		});
	}

	private void loadDataByIntent() {
		friendInfo = getIntent().getParcelableExtra("FriendInfo");

		if (friendInfo != null) {
			tvName.setText(friendInfo.getName());
			if (friendInfo.getmEnterpriseStaff() != null) {
				tvPhone.setText(friendInfo.getmEnterpriseStaff().getAipimId());

				if (friendInfo.getmEnterpriseStaff().getEMail() != null
						&& !friendInfo.getmEnterpriseStaff().getEMail()
								.equals("")) {
					tvEmail.setText(friendInfo.getmEnterpriseStaff().getEMail());
				} else {
					tvEmail.setText("");
					hideEmial();
				}
				tvDepartment.setText(friendInfo.getmEnterpriseStaff()
						.getDepartment());
				tvPosition.setText(friendInfo.getmEnterpriseStaff()
						.getPosition());
				tvParentname.setText(friendInfo.getmEnterpriseStaff()
						.getParentname());
				
				EnterpriseStaff mEnterpriseStaff = friendInfo.getmEnterpriseStaff();
				
				// The mobile number is shown only to the contact's superiors or to a super
				// administrator; every other viewer sees the no-authority text.
				String mySelfAipimId = IMApplication.mySelf.getAipimId();
				
				boolean needShowCellPhone = false;
				for(int i=0;i<mEnterpriseStaff.getmParentAipimIdList().size();i++) {
					if(mySelfAipimId.equals(mEnterpriseStaff.getmParentAipimIdList().get(i))) {
						needShowCellPhone = true;
						break;
					}
				}
				
				// Super-administrator test: strip "@" plus IMManager.domain from the own
				// enterprise id, then split on "#". For example "a1#a1@domain" becomes "a1#a1",
				// then ["a1","a1"]; two equal halves mean the check passes.
				String[] temp = IMApplication.mySelf.getEntId()
						.replace("@" + IMManager.domain, "").split("#");
				
				if (temp != null && temp.length == 2
						&& temp[0].equals(temp[1])) {
					needShowCellPhone = true;
				}
				
				if(needShowCellPhone) {
					// The number is the account's prefix before the first "#". For example
					// "12345#ent@domain" yields "12345".
					tvCellPhone.setText(friendInfo.getUser().substring(0,
							friendInfo.getUser().indexOf("#")));
				}else {
					tvCellPhone.setText(getString(R.string.no_authority_view));
					hideCellPhone();
				}
			}
			//更新常用联系人按钮样式
			if (friendInfo.getIsCommon()) {
				setCommonContactRedStyle();
			} else {
				setCommonContactWhiteStyle();
			}
		}

	}

	/**
	 * Both btnSendMsg and btnSetCommon are driven by touch listeners rather than click listeners.
	 */
	@SuppressLint({ "ClickableViewAccessibility", "CutPasteId" })
	private void initView() {
		// 返回按钮
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);

		// 发送消息按钮
		btnSendMsg = (Button) findViewById(R.id.btn_send_msg);

		btnSetCommon = (Button) findViewById(R.id.btn_set_common_contact);

		// sendMsg fires on ACTION_UP. The listener returns false, so the button still gets its own
		// touch handling.
		btnSendMsg.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility") 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					sendMsg();
					break;
				default:
					break;
				}

				return false;
			}
		});

		// 打电话按钮
		findViewById(R.id.btn_make_a_phone_call).setOnClickListener(this);
		findViewById(R.id.btn_send_sms).setOnClickListener(this);

		findViewById(R.id.set).setOnClickListener(this);
		
		findViewById(R.id.rl_phone).setOnClickListener(this);
		

		// 个人信息
		tvName = (TextView) findViewById(R.id.tv_detail_activity_name);
		tvPhone = (TextView) findViewById(R.id.tv_detail_activity_phone_number);
		tvPhone.setText("");
		
		tvCellPhone = (TextView) findViewById(R.id.tv_detail_activity_aipimid);
		tvEmail = (TextView) findViewById(R.id.tv_detail_activity_email);
		findViewById(R.id.rl_person_detail_boss).setOnClickListener(this);
		
		tvDepartment = (TextView) findViewById(R.id.tv_detail_activity_department);
		tvPosition = (TextView) findViewById(R.id.tv_detail_activity_position);
		tvParentname = (TextView) findViewById(R.id.tv_detail_activity_parentname);

		btnCommonContact = (Button) findViewById(R.id.btn_set_common_contact);

		InputMethodManager closeIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Closes any soft keyboard left open by the previous screen.
		closeIMM.hideSoftInputFromWindow(tvPhone.getWindowToken(), 0);

	}

	/**
	 * Fills the profile rows with the loading text. onClick and showPhoneOperateTypeDialog compare
	 * against this same text to ignore taps while the fetch is pending.
	 */
	private void showLoadingText() {
		tvEmail.setText(getString(R.string.loading_11));
		tvDepartment.setText(getString(R.string.loading_11));
		tvPosition.setText(getString(R.string.loading_11));
		tvParentname.setText(getString(R.string.loading_11));
		tvCellPhone.setText(getString(R.string.loading_11));
	}

	/**
	 * Shows the "set as common contact" look. It replaces the button's touch listener, so only the
	 * current style's listener stays active.
	 */
	public void setCommonContactWhiteStyle() {
		btnCommonContact.setText(getResources().getString(
				R.string.set_common_contact));// 设为常用联系人
		btnCommonContact.setTextColor(getResources().getColor(R.color.black));
		btnSetCommon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_white_shape));
		// Down and move show the pressed gray drawable. Up restores white and starts the toggle.
		// Returning false leaves normal touch handling in place.
		btnSetCommon.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSetCommon.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_gray_shape));
					break;
				case MotionEvent.ACTION_UP:
					btnSetCommon.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_white_shape));
					setOrCancelCommonContact();
					break;
				case MotionEvent.ACTION_MOVE:
					btnSetCommon.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_gray_shape));
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Shows the "cancel common contact" look on a red background, with a deeper red while pressed.
	 * Like the white style, ACTION_UP starts the toggle.
	 */
	public void setCommonContactRedStyle() {
		btnCommonContact.setText(getResources().getString(
				R.string.cancel_common_contact));
		btnCommonContact.setTextColor(getResources().getColor(R.color.white));
		btnSetCommon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_red_shape));
		btnSetCommon.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSetCommon.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_red_deep_shape));
					break;
				case MotionEvent.ACTION_UP:
					btnSetCommon.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_red_shape));
					setOrCancelCommonContact();
					break;
				case MotionEvent.ACTION_MOVE:
					btnSetCommon.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_red_deep_shape));
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Fetches the staff record off the main thread. Views are touched only inside the runnable
	 * posted back with runOnUiThread.
	 */
	private void loadAipimInfoByEntCC() {
		showLoadingText();
		new Thread(new Runnable() {
			@Override
			public void run() {

				String ccid;

				// The lookup id is the account up to "@". For example "12345#ent@domain" gives
				// "12345#ent", and an account without "@" is used whole.
				if (friendInfo.getUser().contains("@")) {
					ccid = friendInfo.getUser().substring(
							0,
							friendInfo.getUser()
									.indexOf('@'));
				} else {
					ccid = friendInfo.getUser();
				}

				// Credentials are the enterprise id and password stored in SharedPreferenceUtil.
				final EnterpriseStaff mEnterpriseStaff = EnterpriseController.getInstance().getAipimInfoByENTCC(
						SharedPreferenceUtil
								.getStringValue(SharedPreferenceUtil.KEY_ENTID),
						SharedPreferenceUtil
								.getStringValue(SharedPreferenceUtil.KEY_PASSWORD),
						ccid);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mEnterpriseStaff != null) {
							// Caching the record on friendInfo keeps the data for this screen's
							// later work, such as the common-contact toggle.
							friendInfo.setmEnterpriseStaff(mEnterpriseStaff);
							tvPhone.setTextColor(getResources().getColor(
									R.color.gray));
							tvPhone.setText(mEnterpriseStaff.getAipimId());
							
							String mySelfAipimId = IMApplication.mySelf.getAipimId();
							
							boolean needShowCellPhone = false;
							for(int i=0;i<mEnterpriseStaff.getmParentAipimIdList().size();i++) {
								if(mEnterpriseStaff.getmParentAipimIdList().get(i).equals(mySelfAipimId)) {
									//我是对方上级
									needShowCellPhone = true;
									break;
								}
							}
							
							String[] temp = IMApplication.mySelf.getEntId()
									.replace("@" + IMManager.domain, "").split("#");
							
							if (temp != null && temp.length == 2
									&& temp[0].equals(temp[1])) {
								//为超级管理员
								needShowCellPhone = true;
							}
							
							if(needShowCellPhone) {
								tvCellPhone.setText(friendInfo.getUser().substring(0,
										friendInfo.getUser().indexOf("#")));
							}else {
								tvCellPhone.setText(getString(R.string.no_authority_view));
								hideCellPhone();
							}

							if (mEnterpriseStaff.getEMail() != null
									&& !mEnterpriseStaff.getEMail().equals("")) {
								tvEmail.setText(mEnterpriseStaff.getEMail());
							} else {
								tvEmail.setText("");
								hideEmial();
							}
							
							tvDepartment
									.setText(mEnterpriseStaff.getDepartment());
							tvPosition
									.setText(mEnterpriseStaff.getPosition());
							tvParentname.setText(mEnterpriseStaff
									.getParentname());
							if (friendInfo.getIsCommon()) {
								setCommonContactRedStyle();
							} else {
								setCommonContactWhiteStyle();
							}

							// Every matching entry in the shared friend list also gets the record.
							// A later detail screen opened from that list then skips this fetch.
							for (FriendInfo fi : MainActivity.friendsInfos) {
								if (fi.getUser().equals(friendInfo.getUser())) {
									fi.setmEnterpriseStaff(mEnterpriseStaff);
								}
							}
						} else {
							// A null result means no record was returned. The phone row shows a
							// red notice and the other fields are blanked.
							tvPhone.setText(getString(R.string.not_bind_aipim_account));
							tvPhone.setTextColor(getResources().getColor(
									R.color.red));
							tvEmail.setText("");
							hideEmial();
							tvDepartment.setText("");
							tvPosition.setText("");
							tvParentname.setText("");
							tvCellPhone.setText("");
							hideCellPhone();
						}
					}
				});
			}
		}).start();

	}

	/**
	 * INVISIBLE hides the iv_temp view but keeps its layout space, so the row does not shift.
	 */
	private void hideEmial() {
		findViewById(R.id.iv_temp).setVisibility(View.INVISIBLE);
	}
	
	private void hideCellPhone() {
		findViewById(R.id.iv_temp123).setVisibility(View.INVISIBLE);
	}

	private void sendEmail(String to) {

		// An empty or null address does nothing.
		if (to == null || to.equals("")) {
			return;
		}
		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:" + to));
		data.putExtra(Intent.EXTRA_SUBJECT, "");
		data.putExtra(Intent.EXTRA_TEXT, "");
		// startActivity throws when no app handles the mailto intent; the toast reports that
		// instead of crashing.
		try {
			startActivity(data);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.no_email_soft), Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.chatting_back_btn:
			finish();
			break;

		case R.id.set:
			Toast.makeText(this, getString(R.string.developping), Toast.LENGTH_SHORT)
					.show();
			break;
		
		case R.id.iv_detail_activity_logo:
			Intent intent = new Intent(this, BigAvatarActivity.class);
			intent.putExtra("TITLE", friendInfo.getName());
			intent.putExtra("ENTCC_ACCOUNT", friendInfo.getUser());
			startActivity(intent);
			break;

		case R.id.btn_send_msg:
			sendMsg();
			break;

		case R.id.btn_make_a_phone_call:
			makePhoneCall();
			break;
			
		case R.id.btn_send_sms:
			sendSMS();
			break;
		case R.id.rl_person_detail_boss:
			// The address is taken from the displayed text, so taps while the email row is empty
			// or still loading are ignored.
			String email = this.tvEmail.getText().toString();
			if(!email.equals("") && !email.equals(getString(R.string.loading_11))) {
				sendEmail(email);
			}
			break;
			
		case R.id.rl_phone:
			showPhoneOperateTypeDialog();
			break;

		default:
			break;

		}
	}
	
	/**
	 * Offers call or SMS only when a real number is displayed, not the empty, loading or
	 * no-authority text.
	 */
	private void showPhoneOperateTypeDialog() {
		
		if(this.tvCellPhone.getText().toString().equals("") 
				|| this.tvCellPhone.getText().toString().equals(getString(R.string.loading_11))
				|| this.tvCellPhone.getText().toString().equals(getString(R.string.no_authority_view)))
		{
			//如果界面手机号码为空的时候，那就什么都不做
			return;
		}
		
		// The listener maps the dialog's result codes back to this activity's call and SMS
		// actions.
		PhoneChooseDiloag dialog = new PhoneChooseDiloag(this, new MyMenuDialogListener() {
			@Override
			public void processResult(int reslutCode) {
				if(reslutCode == PhoneChooseDiloag.PHONE) {
					makePhoneCall();
				}else if (reslutCode == PhoneChooseDiloag.SMS) {
					sendSMS();
				}
			}
		}, R.style.myDialogTheme);
		dialog.show();
	}
	
	/**
	 * 选择打电话或发短信的对话框
	 */
	class PhoneChooseDiloag extends Dialog
			implements View.OnClickListener {
		/**
		 * Non-static inner class, so it can reach the activity. The listener stays null with the
		 * one-argument constructor.
		 */
		private Context mContext;
		private MyMenuDialogListener listener;

		/**
		 * Result codes passed to MyMenuDialogListener.processResult: 1 for call, 2 for SMS.
		 */
		public static final int PHONE = 1;
		public static final int SMS = 2;
		
		public PhoneChooseDiloag(Context context) {
			super(context);
			this.mContext = context;
		}

		public PhoneChooseDiloag(Context context,
				MyMenuDialogListener listenter, int theme) {
			super(context, theme);
			this.mContext = context;
			this.listener = listenter;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_phone_sms_menu);

			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			// The dialog spans the screen width minus 32dp, converted by DensityUtil.dip2px. If
			// that gives 96px, a 1080px screen yields a 984px-wide dialog.
			lp.width = display.getWidth() - DensityUtil.dip2px(mContext, 32.0F);
			// Setting the layout attributes after setContentView lets this width apply to the
			// shown window.
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			this.getWindow().setAttributes(lp);
			
			initView();
		}

		private void initView() {
			findViewById(R.id.ll_logout_current_account)
			.setOnClickListener(this);
		
			findViewById(R.id.ll_close_enter_cc)
			.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_logout_current_account://打电话
				listener.processResult(PHONE);
				// Each choice reports its code first, then closes the dialog.
				this.dismiss();
				break;
			case R.id.ll_close_enter_cc://发送短信
				listener.processResult(SMS);
				this.dismiss();
				break;
			}
		}
	}
	
	private void sendSMS() {
		// "smsto:" plus the number before "#" opens an SMS composer for that number.
		String uri = "smsto:"+friendInfo.getUser().substring(0,
						friendInfo.getUser().indexOf("#"));
		// Failures such as a missing SMS app are caught and shown as a toast.
		try {                   
			Intent intent = new Intent(Intent.ACTION_SENDTO ,Uri.parse(uri));
			startActivity(intent);
		} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.persiondetial_send_sms_failed),
						Toast.LENGTH_SHORT)
						.show();
		}
	}

	private void sendMsg() {
		Intent intent = new Intent(this, ChatActivity.class);
		// CLEAR_TOP reuses a ChatActivity already on the back stack and drops the screens above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("user", friendInfo.getUser());
		intent.putExtra("name", friendInfo.getName());
		intent.putExtra("isGroup", false);
		startActivity(intent);
		// The detail screen closes, so Back from the chat does not return here.
		finish();
	}

	private void makePhoneCall() {
		Intent intent = new Intent();
		// ACTION_CALL dials at once rather than opening the dialer. It needs the CALL_PHONE
		// permission; without it startActivity throws, and the catch shows a toast.
		intent.setAction(Intent.ACTION_CALL);
		String uri = "tel:"
				+ friendInfo.getUser().substring(0,
						friendInfo.getUser().indexOf("#"));
		try {
			intent.setData(Uri.parse(uri));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.persiondetial_call_failed),
					Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shows a blocking loading dialog, then calls the remove or add service on a worker thread,
	 * chosen by the current common flag.
	 */
	private void setOrCancelCommonContact() {
		final LoadingDialog dialog = new LoadingDialog(
				this, getResources().getString(
						R.string.group_setting_activity_setting));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The controller methods take a list, so the single contact is wrapped in one.
				List<FriendInfo> mList = new ArrayList<FriendInfo>();
				mList.add(friendInfo);
				if (friendInfo.getIsCommon()) {
					res = CommonController.getInstance().delCommonContact(mList);
				} else {
					res = CommonController.getInstance().addCommonContact(mList);
				}
				// On success, each matching entry in the shared friend list takes friendInfo's
				// flag and is saved through CoreDBProvider. Without this, the main list and the
				// database would disagree with this screen.
				if (res && MainActivity.friendsInfos != null) {
					for (FriendInfo fi : MainActivity.friendsInfos) {
						if (fi.getUser().equals(friendInfo.getUser())) {
							fi.setIsCommon(friendInfo.getIsCommon());
							CoreDBProvider.getInstance().updateFriendInfo(fi);
						}
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// The dialog is dismissed only while it is still showing.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (res) {
							// The button style follows friendInfo's flag as it stands after the
							// service call; a failure keeps the old style and shows a toast.
							if (friendInfo.getIsCommon()) {
								setCommonContactRedStyle();
							} else {
								setCommonContactWhiteStyle();
							}

						} else {
							Toast.makeText(
									PersonDetailActivity.this,
									R.string.set_common_contact_failed,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
			}
		}).start();
	}
}
