/*
 * Creates, shows and edits one schedule entry of four kinds (meeting, date, activity, other),
 * picked by the "operType" intent extra. load() reveals the matching form. In detail mode it fills
 * the form from the "data" Schedule extra and locks it until the edit button unlocks it through
 * enableEditView. Each submit method checks the form on the UI thread, then on a worker thread
 * builds a Schedule, saves it through ScheduleController, re-arms its alarm, replaces that day's
 * rows in CoreDBProvider and finishes with result 100 carrying a DayBean. Meetings also keep a
 * member list whose additions and removals drive group-chat updates on edit.
 */
package com.fenvatia.imdemo.ui.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.aipim.m.other.StringUtil;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.im.model.DeleteRoomExtension;
import com.fenvatia.im.model.JoinRoomExtension;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.clock.AlarmClockController;
import com.fenvatia.imdemo.controller.schedule.ScheduleController;
import com.fenvatia.imdemo.controller.schedule.ScheduleManager;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleType;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.entity.DayBean;
import com.fenvatia.imdemo.entity.Time;
import com.fenvatia.imdemo.ui.SponsorGroupChatActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.SystemUtil;
import com.fenvatia.imdemo.util.TimeUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.datetimepicker.DataCallBackListener;
import com.fenvatia.imdemo.view.datetimepicker.DateTimePickerDialog;
import com.fenvatia.imdemo.view.dialog.EditTextDiloag;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;
import com.fenvatia.imdemo.view.menulistdialog.OnMenuListDialogCallBackListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ScheduleCreateActivity extends Activity implements View.OnClickListener {
	/**
	 * Codes 1 to 4 open an empty form and codes 5 to 8 open a filled, locked detail form; load()
	 * copies the received "operType" into currentCreateType, and later branches (edit toggle,
	 * enableEditView) test only the detail codes, so editing works only for 5 to 8.
	 */
	private static final int CREATE_TYPE_MEETING = 1;
	private static final int CREATE_TYPE_DATE = 2;
	public static final int DETAIL_TYPE_DATE = 6;
	public static final int DETAIL_TYPE_MEETING = 5;
	public static final int DETAIL_TYPE_ACTIVITY = 7;
	public static final int DETAIL_TYPE_OTHER = 8;

	private static final int CREATE_TYPE_ACTIVITY = 3;
	private static final int CREATE_TYPE_OTHER = 4;
	private int currentCreateType;
	private TextView tvMeetingStartTime, tvMeetingEndTime, tvMeetingAddr,
			tvMeetingNotice;
	private EditText etMeetingName, etMeetingMemo;
	private TextView tvDateTime, tvDateNoticeTime;
	private EditText etDateName, etDateAddr, etDateDescription;
	private EditText etActivtyName, etActivityAddr, etActivityDescription;
	private TextView tvActivityStartTime, tvActivityNoticeTime;
	private Button btnDateConfirm, btnActivityConfirm, btnOtherConfirm;
	private EditText etOtherName, etOtherDescription;
	private TextView tvOtherStartTime, tvOtherNoticeTime;
	private ListView lvMeetingMember;
	private Button btnEdit;
	private LoadingDialog dialog;
	/**
	 * Request code for the member picker; onActivityResult acts on it only when the picker also
	 * answers with result code 11011.
	 */
	public static int REQUST_CODE_ADD_MEMBER = 1011;
	/**
	 * Set from the "data" extra only in detail mode. Update submits copy its id into the new
	 * Schedule and compare against it with isEqual, so an isUpdate submit needs it filled first.
	 */
	private Schedule mDetailSchedule;
	/**
	 * Backing list for the meeting member rows. Adapters built in initMeetingUI, enableEditView
	 * and onActivityResult wrap this same list, so a row removed through the adapter also
	 * disappears here.
	 */
	private ArrayList<FriendInfo> mMeetingInMemberList = new ArrayList<FriendInfo>();
	/**
	 * Toggled by the edit button and by back. MeetingMemberAdapter.getView also reads it to decide
	 * whether remove buttons work, which is why enableEditView sets a fresh adapter after the flag
	 * changes.
	 */
	private boolean isEditMode = false;
	private boolean isFromMsg = false;
	private boolean isFromSubemployeeScheduleActivity = false;
	private boolean isModifiedInEditMode = false;
	private ScrollView svMeeting;
	/**
	 * Filled on the meeting worker thread with the group chat whose name equals the meeting
	 * subject, and read right after to add or remove chat members.
	 */
	private GroupChat gc = null;
	/**
	 * Filled by onActivityResult as the difference between the saved members and the newly picked
	 * ones; the row remove button also appends to deleteMemberList. Both are read only when a
	 * meeting update finds a matching group chat.
	 */
	private ArrayList<FriendInfo> addMemberList = new ArrayList<FriendInfo>();
	private ArrayList<FriendInfo> deleteMemberList = new ArrayList<FriendInfo>();

	// 结束时间
	private String entTime;
	/**
	 * One shared watcher instance is attached to both the meeting name and memo fields.
	 */
	private MeetingTextWatcher mMeetingTextWatcher = new MeetingTextWatcher();

	/**
	 * Reevaluates the meeting submit button after every edit; the before and on-change hooks do
	 * nothing, so the check runs once per change on the final text.
	 */
	class MeetingTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			checkCanEnableMeetingSubmitBtn();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework rejects
		// the request once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_schedule_create);
		// initUI must run first: it gives lvMeetingMember an adapter, and load() reaches
		// checkCanEnableMeetingSubmitBtn, which casts and reads that adapter.
		initUI();
		load();
	}

	private void initUI() {

		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.ll_meeting_start_time).setOnClickListener(this);
		findViewById(R.id.ll_meeting_end_time).setOnClickListener(this);
		findViewById(R.id.ll_activity_start_time).setOnClickListener(this);
		findViewById(R.id.ll_activity_warm_time).setOnClickListener(this);
		findViewById(R.id.ll_date_time).setOnClickListener(this);
		findViewById(R.id.ll_date_warm_time).setOnClickListener(this);
		findViewById(R.id.ll_other_run_time).setOnClickListener(this);
		findViewById(R.id.ll_meeting_addr).setOnClickListener(this);
		findViewById(R.id.ll_meeting_notice).setOnClickListener(this);
		findViewById(R.id.ll_other_notice).setOnClickListener(this);
		findViewById(R.id.ll_meeting_add_member).setOnClickListener(this);

		// An empty list, not null, so getAllData returns a list of size 0 and the meeting submit
		// button starts disabled until members are picked.
		lvMeetingMember = (ListView) findViewById(R.id.lv_meeting_in_member);
		List<FriendInfo> temp = new ArrayList<FriendInfo>();
		MeetingMemberAdapter adapter = new MeetingMemberAdapter(temp, this);
		lvMeetingMember.setAdapter(adapter);
	}

	private void load() {
		Intent intent = getIntent();
		if (intent != null) {

			btnEdit = (Button) findViewById(R.id.btn_ok);
			btnEdit.setOnClickListener(this);
			// Missing extra gives -1, which matches no branch: no form view is revealed and
			// currentCreateType stays 0.
			int operType = intent.getIntExtra("operType", -1);
			isFromMsg = intent.getBooleanExtra("isFromMsg", false);
			isFromSubemployeeScheduleActivity = intent.getBooleanExtra(
					"isFromSubemployeeScheduleActivity", false);
			// Every branch sets currentCreateType before calling its init method, because those
			// methods test it to choose between filling from the "data" extra and showing
			// defaults.
			TextView tvTitle = (TextView) findViewById(R.id.user);
			if (operType == CREATE_TYPE_ACTIVITY) {
				currentCreateType = CREATE_TYPE_ACTIVITY;
				findViewById(R.id.view_activity).setVisibility(View.VISIBLE);
				tvTitle.setText(getString(R.string.activity_plan));
				initActivityUI();
			} else if (operType == CREATE_TYPE_DATE) {
				currentCreateType = CREATE_TYPE_DATE;
				findViewById(R.id.view_date).setVisibility(View.VISIBLE);
				tvTitle.setText(getString(R.string.date_plan));
				initDateUI();
			} else if (operType == CREATE_TYPE_MEETING) {
				currentCreateType = CREATE_TYPE_MEETING;
				findViewById(R.id.view_meeting).setVisibility(View.VISIBLE);
				tvTitle.setText(getString(R.string.book_meeting));
				initMeetingUI();
				// Only the create-meeting path checks the submit button here; in meeting detail
				// mode that button is hidden.
				checkCanEnableMeetingSubmitBtn();
			} else if (operType == CREATE_TYPE_OTHER) {
				currentCreateType = CREATE_TYPE_OTHER;
				findViewById(R.id.view_other).setVisibility(View.VISIBLE);
				tvTitle.setText(getString(R.string.work_list));
				initOtherUI();
			} else if (operType == DETAIL_TYPE_MEETING) {
				currentCreateType = DETAIL_TYPE_MEETING;
				findViewById(R.id.view_meeting).setVisibility(View.VISIBLE);
				tvTitle.setText(getString(R.string.work_list));
				initMeetingUI();
			} else if (operType == DETAIL_TYPE_ACTIVITY) {
				currentCreateType = DETAIL_TYPE_ACTIVITY;
				findViewById(R.id.view_activity).setVisibility(View.VISIBLE);
				tvTitle.setText(getString(R.string.activity_plan));
				initActivityUI();
			} else if (operType == DETAIL_TYPE_OTHER) {
				currentCreateType = DETAIL_TYPE_OTHER;
				findViewById(R.id.view_other).setVisibility(View.VISIBLE);
				tvTitle.setText(getString(R.string.work_list));
				initOtherUI();
			} else if (operType == DETAIL_TYPE_DATE) {
				currentCreateType = DETAIL_TYPE_DATE;
				findViewById(R.id.view_date).setVisibility(View.VISIBLE);
				tvTitle.setText(getString(R.string.date_plan));
				initDateUI();
			}
		}

	}

	/**
	 * 是否可以使用预定按钮
	 */
	private void checkCanEnableMeetingSubmitBtn() {
		// The button is enabled only when name, start, end, address and reminder all hold text and
		// at least one member is listed. The texts are not trimmed here, so a name of spaces
		// enables the button while submitMeetingCreate, which trims, still rejects it.
		Button btnMeetingSubmit = (Button) findViewById(R.id.btn_meeting_submit);
		MeetingMemberAdapter adapter = (MeetingMemberAdapter) lvMeetingMember
				.getAdapter();
		List<FriendInfo> list = adapter.getAllData();
		if (list == null) {
			btnMeetingSubmit.setBackgroundResource(R.color.gray);
			btnMeetingSubmit.setEnabled(false);
		} else if (etMeetingName.getText().toString().equals("")
				|| tvMeetingStartTime.getText().toString().equals("")
				|| tvMeetingEndTime.getText().toString().equals("")
				|| tvMeetingAddr.getText().toString().equals("")
				|| tvMeetingNotice.getText().toString().equals("")
				|| list.size() == 0) {
			btnMeetingSubmit.setBackgroundResource(R.color.gray);
			btnMeetingSubmit.setEnabled(false);
		} else {
			btnMeetingSubmit
					.setBackgroundResource(R.drawable.btn_friend_detail_selector);
			btnMeetingSubmit.setEnabled(true);
		}
	}

	// 初始化活动
	private void initActivityUI() {
		// Looks up the activity form fields and wires the confirm button, then either fills the
		// form from the detail schedule or sets a default start time.
		etActivtyName = (EditText) findViewById(R.id.et_activity_name);
		etActivityAddr = (EditText) findViewById(R.id.et_activity_addr);
		etActivityDescription = (EditText) findViewById(R.id.et_activity_description);
		tvActivityNoticeTime = (TextView) findViewById(R.id.tv_activity_warm_time);
		tvActivityStartTime = (TextView) findViewById(R.id.tv_activity_start_time);
		btnActivityConfirm = (Button) findViewById(R.id.btn_activity_confirm);
		btnActivityConfirm.setOnClickListener(this);

		// Detail mode: fill the fields from the "data" Schedule, lock them, show the delete and
		// update row and hide the confirm button. A missing intent or extra returns early and
		// leaves an empty, unlocked form.
		if (currentCreateType == DETAIL_TYPE_ACTIVITY) {
			Intent intent = getIntent();
			if (intent == null) {
				return;
			}
			mDetailSchedule = intent.getParcelableExtra("data");
			if (mDetailSchedule == null) {
				return;
			}

			// The stored end time is reused by submitActivityCreate while the start stays
			// unchanged; choosing a new start time clears it.
			entTime = mDetailSchedule.getEndTime();

			etActivtyName.setText(mDetailSchedule.getSubject());
			tvActivityStartTime.setText(mDetailSchedule.getStartTime());
			etActivityAddr.setText(mDetailSchedule.getLocation());
			tvActivityNoticeTime.setText(mDetailSchedule.getRemindTime());
			etActivityDescription.setText(mDetailSchedule.getNote());

			etActivtyName.setEnabled(false);
			etActivityDescription.setEnabled(false);
			etActivityAddr.setEnabled(false);
			findViewById(R.id.ll_activity_start_time).setEnabled(false);
			findViewById(R.id.ll_activity_warm_time).setEnabled(false);
			findViewById(R.id.ll_activity_detail_btn).setVisibility(
					View.VISIBLE);
			findViewById(R.id.btn_activity_delete).setOnClickListener(this);
			findViewById(R.id.btn_activity_update).setOnClickListener(this);
			btnActivityConfirm.setVisibility(View.GONE);
			// canShowEditBtn decides from the caller flags and from whether the start lies after
			// today's midnight.
			if (canShowEditBtn(mDetailSchedule)) {
				btnEdit.setVisibility(View.VISIBLE);
			}
			// For activities the whole button row is hidden when opened from a message or the
			// subemployee screen, while the date, other and meeting forms hide only their delete
			// button.
			if (isFromMsg || isFromSubemployeeScheduleActivity) {
				findViewById(R.id.ll_activity_detail_btn).setVisibility(
						View.GONE);
			}
			// 零散消息判断活动表详情显示状态
		} else {
			// Create mode defaults the start to the current minute in getTimeText's unpadded
			// format.
			Calendar cal = Calendar.getInstance();
			tvActivityStartTime.setText(getTimeText(cal));
		}
	}

	/**
	 * Switches a detail form between editable and locked. The name field stays disabled in both
	 * branches, so the subject cannot be changed while editing. For meetings a fresh adapter over
	 * mMeetingInMemberList is set in both branches so getView rereads isEditMode; the list height
	 * is then recomputed. Callers set isEditMode before calling this.
	 */
	private void enableEditView(int viewType, boolean enable) {
		if (viewType == DETAIL_TYPE_ACTIVITY) {
			if (enable) {
				etActivtyName.setEnabled(false);
				etActivityDescription.setEnabled(true);
				etActivityAddr.setEnabled(true);
				findViewById(R.id.ll_activity_start_time).setEnabled(true);
				findViewById(R.id.ll_activity_warm_time).setEnabled(true);
			} else {
				etActivtyName.setEnabled(false);
				etActivityDescription.setEnabled(false);
				etActivityAddr.setEnabled(false);
				findViewById(R.id.ll_activity_start_time).setEnabled(false);
				findViewById(R.id.ll_activity_warm_time).setEnabled(false);
			}
		} else if (viewType == DETAIL_TYPE_DATE) {
			if (enable) {
				etDateName.setEnabled(false);
				etDateDescription.setEnabled(true);
				etDateAddr.setEnabled(true);
				findViewById(R.id.ll_date_time).setEnabled(true);
				findViewById(R.id.ll_date_warm_time).setEnabled(true);
			} else {
				etDateName.setEnabled(false);
				etDateDescription.setEnabled(false);
				etDateAddr.setEnabled(false);
				findViewById(R.id.ll_date_time).setEnabled(false);
				findViewById(R.id.ll_date_warm_time).setEnabled(false);
			}
		} else if (viewType == DETAIL_TYPE_MEETING) {
			// Editing also shows the add-member row, which opens the member picker.
			if (enable) {
				etMeetingName.setEnabled(false);
				etMeetingMemo.setEnabled(true);
				findViewById(R.id.ll_meeting_addr).setEnabled(true);
				findViewById(R.id.ll_meeting_end_time).setEnabled(true);
				findViewById(R.id.ll_meeting_notice).setEnabled(true);
				findViewById(R.id.ll_meeting_start_time).setEnabled(true);
				findViewById(R.id.ll_meeting_add_member).setVisibility(
						View.VISIBLE);
				lvMeetingMember.setAdapter((new MeetingMemberAdapter(
						mMeetingInMemberList, this)));
				SystemUtil.setListViewHeightBasedOnChildren(lvMeetingMember);
			} else {
				etMeetingName.setEnabled(false);
				etMeetingMemo.setEnabled(false);
				findViewById(R.id.ll_meeting_addr).setEnabled(false);
				findViewById(R.id.ll_meeting_end_time).setEnabled(false);
				findViewById(R.id.ll_meeting_notice).setEnabled(false);
				findViewById(R.id.ll_meeting_start_time).setEnabled(false);
				findViewById(R.id.ll_meeting_add_member).setVisibility(
						View.GONE);
				lvMeetingMember.setAdapter((new MeetingMemberAdapter(
						mMeetingInMemberList, this)));
				SystemUtil.setListViewHeightBasedOnChildren(lvMeetingMember);
			}
		} else if (viewType == DETAIL_TYPE_OTHER) {
			if (enable) {
				etOtherName.setEnabled(false);
				etOtherDescription.setEnabled(true);
				findViewById(R.id.ll_other_notice).setEnabled(true);
				findViewById(R.id.ll_other_run_time).setEnabled(true);
			} else {
				etOtherName.setEnabled(false);
				etOtherDescription.setEnabled(false);
				findViewById(R.id.ll_other_notice).setEnabled(false);
				findViewById(R.id.ll_other_run_time).setEnabled(false);
			}
		}
	}

	// 初始化约会
	private void initDateUI() {
		// Same flow as initActivityUI for the date form, with the date-time and warning fields.
		etDateDescription = (EditText) findViewById(R.id.et_date_description);
		etDateName = (EditText) findViewById(R.id.et_date_name);
		tvDateNoticeTime = (TextView) findViewById(R.id.tv_date_warm_time);
		tvDateTime = (TextView) findViewById(R.id.tv_date_time);
		btnDateConfirm = (Button) findViewById(R.id.btn_date_confirm);
		btnDateConfirm.setOnClickListener(this);
		etDateAddr = (EditText) findViewById(R.id.et_date_addr);
		if (currentCreateType == DETAIL_TYPE_DATE) {
			Intent intent = getIntent();
			if (intent == null) {
				return;
			}
			mDetailSchedule = intent.getParcelableExtra("data");
			if (mDetailSchedule == null) {
				return;
			}

			entTime = mDetailSchedule.getEndTime();

			etDateName.setText(mDetailSchedule.getSubject());
			tvDateTime.setText(mDetailSchedule.getStartTime());
			etDateAddr.setText(mDetailSchedule.getLocation());
			tvDateNoticeTime.setText(mDetailSchedule.getRemindTime());
			etDateDescription.setText(mDetailSchedule.getNote());

			etDateName.setEnabled(false);
			etDateDescription.setEnabled(false);
			etDateAddr.setEnabled(false);
			findViewById(R.id.ll_date_time).setEnabled(false);
			findViewById(R.id.ll_date_warm_time).setEnabled(false);
			findViewById(R.id.ll_date_detail_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_date_delete).setOnClickListener(this);
			findViewById(R.id.btn_date_update).setOnClickListener(this);
			btnDateConfirm.setVisibility(View.GONE);
			if (canShowEditBtn(mDetailSchedule)) {
				btnEdit.setVisibility(View.VISIBLE);
			}
			if (isFromMsg || isFromSubemployeeScheduleActivity) {
				// Only the delete button is hidden here; the update button stays visible.
				findViewById(R.id.btn_date_delete).setVisibility(View.GONE);
			}
			// 零散消息判断约会表详情显示状态
		} else {
			Calendar cal = Calendar.getInstance();
			tvDateTime.setText(getTimeText(cal));
		}
	}

	// 初始化其他
	private void initOtherUI() {
		// Same flow as initActivityUI for the other form, which has no address field.
		btnOtherConfirm = (Button) findViewById(R.id.btn_other_confirm);
		btnOtherConfirm.setOnClickListener(this);
		etOtherName = (EditText) findViewById(R.id.et_other_name);
		etOtherDescription = (EditText) findViewById(R.id.et_other_description);
		tvOtherStartTime = (TextView) findViewById(R.id.tv_other_run_time);
		tvOtherNoticeTime = (TextView) findViewById(R.id.tv_other_notice);
		if (currentCreateType == DETAIL_TYPE_OTHER) {
			Intent intent = getIntent();
			if (intent == null) {
				return;
			}
			mDetailSchedule = intent.getParcelableExtra("data");
			if (mDetailSchedule == null) {
				return;
			}

			entTime = mDetailSchedule.getEndTime();

			etOtherName.setText(mDetailSchedule.getSubject());
			tvOtherStartTime.setText(mDetailSchedule.getStartTime());
			tvOtherNoticeTime.setText(mDetailSchedule.getRemindTime());
			etOtherDescription.setText(mDetailSchedule.getNote());

			etOtherName.setEnabled(false);
			etOtherDescription.setEnabled(false);
			findViewById(R.id.ll_other_notice).setEnabled(false);
			findViewById(R.id.ll_other_run_time).setEnabled(false);
			findViewById(R.id.ll_other_detail_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_other_delete).setOnClickListener(this);
			findViewById(R.id.btn_other_update).setOnClickListener(this);
			btnOtherConfirm.setVisibility(View.GONE);
			if (canShowEditBtn(mDetailSchedule)) {
				btnEdit.setVisibility(View.VISIBLE);
			}
			if (isFromMsg || isFromSubemployeeScheduleActivity) {
				findViewById(R.id.btn_other_delete).setVisibility(View.GONE);
			}
			// 零散消息判断其它表详情显示状态
		} else {
			Calendar cal = Calendar.getInstance();
			tvOtherStartTime.setText(getTimeText(cal));
		}
	}

	// 初始化会议
	private void initMeetingUI() {
		// All meeting fields are looked up before the text watchers are attached, because the
		// watcher's check reads every one of them, including during the setText calls in detail
		// mode.
		etMeetingName = (EditText) findViewById(R.id.et_meeting_name);
		findViewById(R.id.btn_meeting_submit).setOnClickListener(this);
		tvMeetingStartTime = (TextView) findViewById(R.id.tv_meeting_start_time);
		tvMeetingEndTime = (TextView) findViewById(R.id.tv_meeting_end_time);
		tvMeetingAddr = (TextView) findViewById(R.id.tv_meeting_addr);
		tvMeetingNotice = (TextView) findViewById(R.id.tv_meeting_notice);
		etMeetingMemo = (EditText) findViewById(R.id.et_meeting_memo);
		svMeeting = (ScrollView) findViewById(R.id.view_meeting);
		// Name and memo changes re-run the submit check; the time, address and notice fields
		// re-run it from their dialog callbacks instead.
		etMeetingName.addTextChangedListener(mMeetingTextWatcher);
		etMeetingMemo.addTextChangedListener(mMeetingTextWatcher);
		if (currentCreateType == DETAIL_TYPE_MEETING) {
			Intent intent = getIntent();
			if (intent != null) {
				mDetailSchedule = intent.getParcelableExtra("data");
				if (mDetailSchedule != null) {
					etMeetingName.setText(mDetailSchedule.getSubject());
					tvMeetingStartTime.setText(mDetailSchedule.getStartTime());
					tvMeetingEndTime.setText(mDetailSchedule.getEndTime());
					tvMeetingAddr.setText(mDetailSchedule.getLocation());
					tvMeetingNotice.setText(mDetailSchedule.getRemindTime());
					etMeetingMemo.setText(mDetailSchedule.getNote());
					findViewById(R.id.ll_metting_detail_btn).setVisibility(
							View.VISIBLE);
					findViewById(R.id.btn_meeting_delete).setOnClickListener(
							this);
					findViewById(R.id.btn_meeting_update).setOnClickListener(
							this);
					etMeetingName.setEnabled(false);
					etMeetingMemo.setEnabled(false);
					findViewById(R.id.ll_meeting_addr).setEnabled(false);
					findViewById(R.id.ll_meeting_end_time).setEnabled(false);
					findViewById(R.id.ll_meeting_notice).setEnabled(false);
					findViewById(R.id.ll_meeting_start_time).setEnabled(false);
					findViewById(R.id.ll_meeting_add_member).setVisibility(
							View.GONE);
					findViewById(R.id.btn_meeting_submit).setVisibility(
							View.GONE);
					// The schedule's own FriendInfo objects are copied into the shared list, so
					// onActivityResult later compares picks against these same objects.
					mMeetingInMemberList.clear();
					mMeetingInMemberList.addAll(mDetailSchedule.getMembers());
					MeetingMemberAdapter adapter = new MeetingMemberAdapter(
							mMeetingInMemberList, this);
					lvMeetingMember.setAdapter(adapter);
					lvMeetingMember.setVisibility(View.VISIBLE);
					SystemUtil
							.setListViewHeightBasedOnChildren(lvMeetingMember);
					lvMeetingMember.setVisibility(View.VISIBLE);
					if (canShowEditBtn(mDetailSchedule)) {
						btnEdit.setVisibility(View.VISIBLE);
					}
					if (isFromMsg || isFromSubemployeeScheduleActivity) {
						findViewById(R.id.btn_meeting_delete).setVisibility(
								View.GONE);
					}
				}
			}
		} else {
			// Default meeting times are one and two hours from now. For example, at 14:07 the
			// start shows 15:07 and the end 16:07, and Calendar.add rolls the day forward when
			// this crosses midnight.
			Calendar cal1 = Calendar.getInstance();
			cal1.add(Calendar.HOUR_OF_DAY, 1);
			tvMeetingStartTime.setText(getTimeText(cal1));
			cal1.add(Calendar.HOUR_OF_DAY, 1);
			tvMeetingEndTime.setText(getTimeText(cal1));
		}

	}

	/**
	 * False when opened from the subemployee screen; otherwise true only if the schedule starts
	 * strictly after today's midnight and did not come from a message. Today's midnight is built
	 * as an unpadded "Y-M-D 00:00" string and parsed with the "yyyy-MM-dd HH:mm" pattern. A start
	 * exactly at today 00:00 gives false, and today 00:01 gives true.
	 */
	private boolean canShowEditBtn(Schedule schedule) {
		Intent intent = getIntent();
		if (intent != null) {
			// This local re-reads the same extra that load() stored in the field of that name,
			// hiding the field within this method.
			Boolean isFromSubemployeeScheduleActivity = intent.getBooleanExtra(
					"isFromSubemployeeScheduleActivity", false);
			if (isFromSubemployeeScheduleActivity) {
				return false;
			}
		}
		// 日程开始时间晚于今天零点且不是来自消息时才显示编辑按钮
		Calendar c = Calendar.getInstance();
		String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
				+ "-" + c.get(Calendar.DAY_OF_MONTH) + " 00:00";
		long currentDay = TimeUtil.parseDate(today, "yyyy-MM-dd HH:mm")
				.getTime();
		long startTime = TimeUtil.parseDate(schedule.getStartTime(),
				"yyyy-MM-dd HH:mm").getTime();
		if (startTime > currentDay && isFromMsg == false) {
			return true;
		}
		return false;
	}

	/**
	 * Builds an unpadded "year-month-day hour:minute" string; Calendar months are zero-based,
	 * hence the +1. For example month index 6, day 3, 9:05 gives "Y-7-3 9:5". Returns null for a
	 * null calendar.
	 */
	private String getTimeText(Calendar c) {
		if (c == null) {
			return null;
		} else {
			int yearValue = c.get(Calendar.YEAR);
			int monthValue = c.get(Calendar.MONTH) + 1;
			int dayValue = c.get(Calendar.DAY_OF_MONTH);
			int hourValue = c.get(Calendar.HOUR_OF_DAY);
			int minuteValue = c.get(Calendar.MINUTE);
			StringBuilder sb = new StringBuilder();
			sb.append(String.valueOf(yearValue)).append("-")
					.append(String.valueOf(monthValue)).append("-")
					.append(String.valueOf(dayValue)).append(" ")
					.append(String.valueOf(hourValue)).append(":")
					.append(String.valueOf(minuteValue));
			return sb.toString();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			// The back arrow returns result 100 with a "data" extra of "test" before closing.
			Intent testIntent = new Intent();
			testIntent.putExtra("data", "test");
			setResult(100, testIntent);
			finish();
			break;
		case R.id.btn_ok:
			// First press enters edit mode: the label changes to save and the fields unlock.
			// Second press leaves edit mode and submits with isUpdate true through the matching
			// type, then relocks the fields. Relocking happens at once, even when validation fails
			// or while the worker thread is still saving.
			if (!isEditMode) {
				isEditMode = true;
				btnEdit.setText(getString(R.string.schedule_save));
				enableEditView(currentCreateType, true);
			} else {
				isEditMode = false;
				btnEdit.setText(getString(R.string.schedule_edit));
				// 编辑后保存
				Intent intent1 = getIntent();
				// The save path runs only while the launching intent still carries the "data"
				// schedule; otherwise only the label and flag change and the fields stay unlocked.
				if (intent1 != null) {
					Schedule schedule1 = intent1.getParcelableExtra("data");
					if (schedule1 != null) {
						if (currentCreateType == DETAIL_TYPE_ACTIVITY) {// 活动
							submitActivityCreate(true);
						} else if (currentCreateType == DETAIL_TYPE_DATE) {// 约会
							submitDateCreate(true);
						} else if (currentCreateType == DETAIL_TYPE_MEETING) {// 会议
							submitMeetingCreate(true);
						} else if (currentCreateType == DETAIL_TYPE_OTHER) {// 其它
							submitOtherCreate(true);
						}
						enableEditView(currentCreateType, false);
					}
				}
			}

			break;
		// 会议
		case R.id.ll_meeting_start_time:
			// Date-time picker pattern used by every time field: when the field has text, the
			// dialog starts from it (passed both as a Time and as a string); when it is empty, the
			// other constructor is used. Meeting callbacks re-check the submit button.
			TextView tvTemp = (TextView) findViewById(R.id.tv_meeting_start_time);
			String text = tvTemp.getText().toString().trim();
			if (!text.equals("")) {
				DateTimePickerDialog dialog = new DateTimePickerDialog(this,
						Time.changeStrToTime(text), new DataCallBackListener() {

							@Override
							public void refreshActivity(Time time) {
								TextView tv = (TextView) findViewById(R.id.tv_meeting_start_time);
								tv.setText(time.getTimeString());
								checkCanEnableMeetingSubmitBtn();
							}

						}, text, true);
				dialog.show();
			} else {
				DateTimePickerDialog dialog = new DateTimePickerDialog(this,
						new DataCallBackListener() {

							@Override
							public void refreshActivity(Time time) {
								TextView tv = (TextView) findViewById(R.id.tv_meeting_start_time);
								tv.setText(time.getTimeString());
								checkCanEnableMeetingSubmitBtn();
							}

						}, true);
				dialog.show();
			}
			break;
		case R.id.ll_meeting_end_time:
			tvTemp = (TextView) findViewById(R.id.tv_meeting_end_time);
			text = tvTemp.getText().toString().trim();
			if (!text.equals("")) {
				DateTimePickerDialog dialog = new DateTimePickerDialog(this,
						Time.changeStrToTime(text), new DataCallBackListener() {

							@Override
							public void refreshActivity(Time time) {
								TextView tv = (TextView) findViewById(R.id.tv_meeting_end_time);
								tv.setText(time.getTimeString());
								checkCanEnableMeetingSubmitBtn();
							}

						}, text, true);
				dialog.show();
			} else {
				DateTimePickerDialog dialog = new DateTimePickerDialog(this,
						new DataCallBackListener() {

							@Override
							public void refreshActivity(Time time) {
								TextView tv = (TextView) findViewById(R.id.tv_meeting_end_time);
								tv.setText(time.getTimeString());
								checkCanEnableMeetingSubmitBtn();
							}

						}, true);
				dialog.show();
			}
			break;
		case R.id.ll_meeting_addr:
			showMeetingAddrDialog();
			break;
		case R.id.ll_meeting_notice:
			showMeetingNoticeDialog();
			break;
		case R.id.ll_meeting_add_member:
			// Opens the member picker with the current members under "hasChoosed" and "OperTag"
			// set to "addMember"; the choice comes back in onActivityResult.
			Intent intent = new Intent(ScheduleCreateActivity.this,
					SponsorGroupChatActivity.class);
			intent.putExtra("OperTag", "addMember");
			intent.putParcelableArrayListExtra("hasChoosed", mMeetingInMemberList);
			startActivityForResult(intent, REQUST_CODE_ADD_MEMBER);
			break;
		case R.id.btn_meeting_submit:
			submitMeetingCreate(false);
			break;
		case R.id.btn_meeting_update:
			// Update buttons submit only while the intent still carries the "data" schedule, the
			// one whose id the update reuses.
			Intent intent1 = getIntent();
			if (intent1 != null) {
				Schedule schedule = intent1.getParcelableExtra("data");
				if (schedule != null) {
					submitMeetingCreate(true);
				}
			}
			break;
		// 活动
		case R.id.ll_activity_start_time:
			tvTemp = (TextView) findViewById(R.id.tv_activity_start_time);
			text = tvTemp.getText().toString().trim();
			if (!text.equals("")) {
				DateTimePickerDialog dialog = new DateTimePickerDialog(this,
						Time.changeStrToTime(text), new DataCallBackListener() {

							@Override
							public void refreshActivity(Time time) {
								TextView tv = (TextView) findViewById(R.id.tv_activity_start_time);
								tv.setText(time.getTimeString());
								// Clearing the kept end time makes submitActivityCreate compute it
								// again as start plus one hour.
								entTime = null;
							}

						}, text, true);
				dialog.show();
			} else {
				DateTimePickerDialog dialog = new DateTimePickerDialog(this,
						new DataCallBackListener() {

							@Override
							public void refreshActivity(Time time) {
								TextView tv = (TextView) findViewById(R.id.tv_activity_start_time);
								tv.setText(time.getTimeString());
								entTime = null;
							}

						}, true);
				dialog.show();
			}
			break;
		case R.id.ll_activity_warm_time:
			showActivityNoticeDialog();
			break;
		case R.id.btn_activity_confirm:
			submitActivityCreate(false);
			break;
		case R.id.btn_activity_update:
			Intent intent11 = getIntent();
			if (intent11 != null) {
				Schedule schedule = intent11.getParcelableExtra("data");
				if (schedule != null) {
					submitActivityCreate(true);
				}
			}
			break;
		case R.id.btn_activity_delete:
		case R.id.btn_date_delete:
		case R.id.btn_meeting_delete:
		case R.id.btn_other_delete:
			// All four delete buttons share one confirmation dialog. On confirm the schedule is
			// read again from the "data" extra and deleted; cancel does nothing.
			TipsDialog dialog1 = new TipsDialog(this,
					getString(R.string.bind_aipim_dialog_title),
					getString(R.string.sure_to_delete_schedule),
					new TipsDialog.TipsDialogListener() {

						@Override
						public void onConfirm() {
							Intent intent = getIntent();
							if (intent != null) {
								Schedule schedule = intent
										.getParcelableExtra("data");
								if (schedule != null) {
									deleteSchedule(schedule);
								}
							}
						}

						@Override
						public void onCancel() {

						}

					});
			dialog1.show();
			break;
		// 约会
		case R.id.ll_date_time:
			tvTemp = (TextView) findViewById(R.id.tv_date_time);
			text = tvTemp.getText().toString().trim();
			if (!text.equals("")) {
				DateTimePickerDialog dialog = new DateTimePickerDialog(this,
						Time.changeStrToTime(text), new DataCallBackListener() {

							@Override
							public void refreshActivity(Time time) {
								TextView tv = (TextView) findViewById(R.id.tv_date_time);
								tv.setText(time.getTimeString());
								entTime = null;
							}

						}, text, true);
				dialog.show();
			} else {
				DateTimePickerDialog dialog = new DateTimePickerDialog(this,
						new DataCallBackListener() {

							@Override
							public void refreshActivity(Time time) {
								TextView tv = (TextView) findViewById(R.id.tv_date_time);
								tv.setText(time.getTimeString());
								entTime = null;
							}

						}, true);
				dialog.show();
			}
			break;
		case R.id.ll_date_warm_time:
			showDateNoticeDialog();
			break;
		case R.id.btn_date_confirm:
			submitDateCreate(false);
			break;
		case R.id.btn_date_update:
			Intent intent2 = getIntent();
			if (intent2 != null) {
				Schedule schedule = intent2.getParcelableExtra("data");
				if (schedule != null) {
					submitDateCreate(true);
				}
			}
			break;
		case R.id.ll_other_run_time:
			TextView tv = (TextView) findViewById(R.id.tv_other_run_time);
			text = tv.getText().toString().trim();
			if (!text.equals("")) {
				DateTimePickerDialog dialog = new DateTimePickerDialog(this,
						Time.changeStrToTime(text), new DataCallBackListener() {

							@Override
							public void refreshActivity(Time time) {
								TextView tv = (TextView) findViewById(R.id.tv_other_run_time);
								tv.setText(time.getTimeString());
								entTime = null;
							}

						}, text, true);
				dialog.show();
			} else {
				DateTimePickerDialog dialog = new DateTimePickerDialog(this,
						new DataCallBackListener() {

							@Override
							public void refreshActivity(Time time) {
								TextView tv = (TextView) findViewById(R.id.tv_other_run_time);
								tv.setText(time.getTimeString());
								entTime = null;
							}

						}, true);
				dialog.show();
			}
			break;
		case R.id.ll_other_notice:
			showOtherNoticeDialog();
			break;
		case R.id.btn_other_confirm:
			submitOtherCreate(false);
			break;
		case R.id.btn_other_update:
			Intent intent3 = getIntent();
			if (intent3 != null) {
				Schedule schedule = intent3.getParcelableExtra("data");
				if (schedule != null) {
					submitOtherCreate(true);
				}
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Shows a loading dialog, then deletes on a worker thread through ScheduleManager.DelData.
	 * Only after a success are the local row and the alarm removed and result 100 with operType
	 * "delete" returned. On failure the dialog closes, a toast shows and the screen stays open.
	 */
	private void deleteSchedule(final Schedule schedule) {
		dialog = new LoadingDialog(this,
				getString(R.string.schedule_deleting));
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				ScheduleManager manager = new ScheduleManager();
				boolean isSuccess = manager.DelData(schedule.getId());
				if (isSuccess) {
					CoreDBProvider.getInstance().delScheduleById(
							schedule.getId());
					AlarmClockController.getInstance().cancelAlarmClock(
							ScheduleCreateActivity.this, schedule);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed only if still showing, then cleared so later
							// checks skip it.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.schedule_delete_success),
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("operType", "delete");
							setResult(100, intent);
							finish();
						}
					});

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							Toast.makeText(getApplicationContext(),
									getString(R.string.schedule_delete_failed),
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).start();
	}

	// 文本长度达到20个字符即视为超长
	private boolean isOverLength(String words) {
		// Length counts characters of the trimmed text passed in: 19 passes, 20 or more is
		// rejected. The argument must be non-null.
		if (words.length() >= 20) {
			return true;
		}
		return false;
	}

	/**
	 * @param isUpdate 是否为编辑后保存
	 */
	private void submitDateCreate(final boolean isUpdate) {
		// Checks run in order: name, time, address, reminder, name length, alarm time. Only the
		// first failing check shows a toast and stops the submit.
		if (etDateName.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.schedule_please_input_date_name), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (tvDateTime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.schedule_please_input_date_time), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (etDateAddr.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.schedule_please_input_date_addr), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (tvDateNoticeTime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.schedule_please_input_notice_time), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (isOverLength(etDateName.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.schedule_date_name_overlimit), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (!isSettingClockValid(tvDateTime.getText().toString(),
				tvDateNoticeTime.getText().toString())) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.schedule_clock_set_failed), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The dialog text differs for saving an edit and creating; it is made non-cancelable so it
		// stays up until the worker thread dismisses it.
		if (isUpdate) {
			dialog = new LoadingDialog(this, getString(R.string.schedule_saving_date));
		} else {
			dialog = new LoadingDialog(this, getString(R.string.schedule_creating_date));
		}
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Schedule mSchedule = new Schedule();
				// An update keeps the original id so addOrupdate changes the stored entry; a
				// create leaves the id unset.
				if (isUpdate) {// 编辑
					mSchedule.setId(mDetailSchedule.getId());
				} else {
					mSchedule = new Schedule();
				}
				mSchedule.setSubject(etDateName.getText().toString().trim());
				mSchedule.setStartTime(tvDateTime.getText().toString());

				// 如果没有结束时间 默认 结束时间等于开始时间 + 1小时
				if (!StringUtil.isEmpty(entTime)) {
					// entTime holds the detail schedule's end time until a start time is picked;
					// when it is empty the else branch derives the end.
					mSchedule.setEndTime(entTime);
				} else {
					// End = start + 3,600,000 ms, formatted padded. For example a start of "Y-7-3
					// 9:5" gives "Y-07-03 10:05", and 23:30 rolls to 00:30 of the next day.
					long startTimeLong = TimeUtil.parseDate(
							tvDateTime.getText().toString(),
							"yyyy-MM-dd HH:mm").getTime();
					long endTimeLong = startTimeLong + 60 * 60 * 1000;
					Date date = new Date(endTimeLong);
					DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					mSchedule.setEndTime(sdf.format(date));
				}
				mSchedule.setLocation(etDateAddr.getText().toString());
				mSchedule.setNote(etDateDescription.getText().toString().trim());
				mSchedule.setRemindTime(tvDateNoticeTime.getText().toString()
						.trim());
				mSchedule.setScheduleType(Schedule.Type.APPOINTMENT);
				mSchedule.setCreator(IMApplication.mySelf.getAipimId());
				// On update, an unchanged entry skips saving: the worker leaves edit mode on the
				// UI thread, dismisses the dialog and returns. The alarm is untouched and the
				// screen stays open.
				if (isUpdate) {
					if (isEqual(mDetailSchedule, mSchedule)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isEditMode = false;
								btnEdit.setText(getString(R.string.schedule_edit));
								enableEditView(currentCreateType, false);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
						});
						return;
					}
				}
				// addOrupdate returns the id that is set on the schedule below; the alarm is
				// registered with that schedule.
				String id = ScheduleController.getInstance().addOrupdate(
						mSchedule);
				// On update, mSchedule still carries the original id here, so the old alarm is
				// cancelled before a new one is set.
				if (isUpdate) {
					AlarmClockController.getInstance().cancelAlarmClock(
							ScheduleCreateActivity.this, mSchedule);
				}
				mSchedule.setId(id);

				setAlarmClock(tvDateTime, tvDateNoticeTime, mSchedule);
				// The date part before the space is normalized through a parse and format with
				// "yyyy-MM-dd", so "Y-7-3" becomes "Y-07-03". If parsing fails, the stack trace is
				// printed and the raw part is kept.
				String curday[] = mSchedule.getStartTime().split(" ");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = sdf.parse(curday[0]);
					curday[0] = sdf.format(date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// Fetches that one day's entries (arguments 1, -1, "dstart", "desc", day, day) and
				// replaces the current user's local rows for that day with them, so the local
				// store matches after the save.
				List<Schedule> list = ScheduleController.getInstance()
						.getCalList(1, -1, "dstart", "desc", curday[0],
								curday[0]);
				CoreDBProvider
						.getInstance()
						.delAndInsertSameDaySchedule(
								IMApplication.mySelf.getAipimId(), list,
								new String[] { curday[0] });
				// The success result carries the start day as a DayBean (month made 1-based) with
				// operType "create" and result 100, for both new and edited entries.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.schedule_submit_date_success),
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						Intent intent = new Intent();
						DayBean dayBean = new DayBean();
						Calendar calendar = Calendar.getInstance();
						calendar.clear();
						calendar.setTime(TimeUtil.parseDate(tvDateTime
								.getText().toString(), "yyyy-MM-dd HH:mm"));
						dayBean.setYear(calendar.get(calendar.YEAR));
						dayBean.setMonth(calendar.get(calendar.MONTH) + 1);
						dayBean.setDayOfMonth(calendar
								.get(calendar.DAY_OF_MONTH));
						intent.putExtra("operType", "create");
						intent.putExtra("data", dayBean);
						setResult(100, intent);
						finish();
					}
				});
			}
		}).start();
	}

	// 判断开始时间减去提前闹钟时间是否小于当前时间,小于则提示用户闹钟设置失败
	private boolean isSettingClockValid(String startTimeText,
			String noticeTimeText) {
		// Subtracts the chosen lead time from the start by matching the reminder text against the
		// string resources: 600,000, 1,800,000, 3,600,000 or 86,400,000 ms. "No remind" is always
		// valid, and unmatched text leaves the start as is. For example, a start of 10:00 with
		// half an hour gives 9:30, which is valid only while the clock is before 9:30.
		long startTime = TimeUtil.parseDate(startTimeText.trim(),
				"yyyy-MM-dd HH:mm").getTime();
		long systemTime = System.currentTimeMillis();
		if (noticeTimeText.equals(getString(R.string.schedule_in_advance_ten_min))) {
			startTime = startTime - 10 * 60 * 1000;
		} else if (noticeTimeText.equals(getString(R.string.schedule_in_advance_half_hour))) {
			startTime = startTime - 30 * 60 * 1000;
		} else if (noticeTimeText.equals(getString(R.string.schedule_in_advance_one_hour))) {
			startTime = startTime - 60 * 60 * 1000;
		} else if (noticeTimeText.equals(getString(R.string.schedule_in_advance_one_day))) {
			startTime = startTime - 24 * 60 * 60 * 1000;
		} else if (noticeTimeText.equals(getString(R.string.schedule_no_remind))) {
			return true;
		}
		// Now equal to or past the alarm moment counts as invalid, so an alarm must lie strictly
		// in the future.
		if (systemTime >= startTime) {
			return false;
		} else {
			return true;
		}
	}

	private void submitActivityCreate(final boolean isUpdate) {
		// Same order and flow as submitDateCreate for the activity fields, saved as type
		// ACTIVITIES.
		if (etActivtyName.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_input_activity_name),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (tvActivityStartTime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_input_activity_start_time),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (etActivityAddr.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_input_activity_addr),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (tvActivityNoticeTime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_please_input_notice_time),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (isOverLength(etActivtyName.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_activity_name_overlimit),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!isSettingClockValid(tvActivityStartTime.getText()
				.toString(), tvActivityNoticeTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_clock_set_failed),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (isUpdate) {
			dialog = new LoadingDialog(this,
					getString(R.string.schedule_saving_activity));
		} else {
			dialog = new LoadingDialog(this, getString(R.string.schedule_creating_activity));
		}
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Schedule mSchedule = new Schedule();
				if (isUpdate) {// 编辑
					mSchedule.setId(mDetailSchedule.getId());
				} else {
					mSchedule = new Schedule();
				}
				mSchedule.setSubject(etActivtyName.getText().toString().trim());
				mSchedule.setStartTime(tvActivityStartTime.getText().toString());
				// 如果没有结束时间 默认 结束时间等于开始时间 + 1小时
				if (!StringUtil.isEmpty(entTime)) {
					mSchedule.setEndTime(entTime);
				} else {
					// Same rule as the date form: end = start + one hour when no end time is kept.
					long startTimeLong = TimeUtil.parseDate(
							tvActivityStartTime.getText().toString(),
							"yyyy-MM-dd HH:mm").getTime();
					long endTimeLong = startTimeLong + 60 * 60 * 1000;
					Date date = new Date(endTimeLong);
					DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					mSchedule.setEndTime(sdf.format(date));
				}
				mSchedule.setLocation(etActivityAddr.getText().toString());
				mSchedule.setNote(etActivityDescription.getText().toString()
						.trim());
				mSchedule.setRemindTime(tvActivityNoticeTime.getText()
						.toString().trim());
				mSchedule.setScheduleType(Schedule.Type.ACTIVITIES);
				mSchedule.setCreator(IMApplication.mySelf.getAipimId());
				if (isUpdate) {
					if (isEqual(mDetailSchedule, mSchedule)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isEditMode = false;
								btnEdit.setText(getString(R.string.schedule_edit));
								enableEditView(currentCreateType, false);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
						});
						return;
					}
				}
				String id = ScheduleController.getInstance().addOrupdate(
						mSchedule);
				if (isUpdate) {
					AlarmClockController.getInstance().cancelAlarmClock(
							ScheduleCreateActivity.this, mSchedule);
				}
				mSchedule.setId(id);
				setAlarmClock(tvActivityStartTime, tvActivityNoticeTime,
						mSchedule);
				String curday[] = mSchedule.getStartTime().split(" ");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = sdf.parse(curday[0]);
					curday[0] = sdf.format(date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				List<Schedule> list = ScheduleController.getInstance()
						.getCalList(1, -1, "dstart", "desc", curday[0],
								curday[0]);
				CoreDBProvider
						.getInstance()
						.delAndInsertSameDaySchedule(
								IMApplication.mySelf.getAipimId(), list,
								new String[] { curday[0] });
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.schedule_submit_actiity_success),
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						Intent intent = new Intent();
						DayBean dayBean = new DayBean();
						Calendar calendar = Calendar.getInstance();
						calendar.clear();
						calendar.setTime(TimeUtil.parseDate(
								tvActivityStartTime.getText().toString(),
								"yyyy-MM-dd HH:mm"));
						dayBean.setYear(calendar.get(calendar.YEAR));
						dayBean.setMonth(calendar.get(calendar.MONTH) + 1);
						dayBean.setDayOfMonth(calendar
								.get(calendar.DAY_OF_MONTH));
						intent.putExtra("operType", "create");
						intent.putExtra("data", dayBean);
						setResult(100, intent);
						finish();

					}
				});
			}
		}).start();
	}

	private void submitOtherCreate(final boolean isUpdate) {
		if (etOtherName.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_input_event_name),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (tvOtherStartTime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_input_run_time),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (etOtherDescription.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_input_description),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (tvOtherNoticeTime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_please_input_notice_time),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (isOverLength(etOtherName.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_even_name_overlimit),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!isSettingClockValid(tvOtherStartTime.getText().toString(),
				tvOtherNoticeTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_clock_set_failed),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (isUpdate) {
			dialog = new LoadingDialog(this,
					getString(R.string.schedule_saving_schedule));
		} else {
			dialog = new LoadingDialog(this, getString(R.string.schedule_creating_schedule));
		}
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Schedule mSchedule = new Schedule();
				if (isUpdate) {// 编辑
					mSchedule.setId(mDetailSchedule.getId());
				} else {
					mSchedule = new Schedule();
				}
				mSchedule.setSubject(etOtherName.getText().toString().trim());
				mSchedule.setStartTime(tvOtherStartTime.getText().toString());
				// 如果没有结束时间 默认 结束时间等于开始时间 + 1小时
				if (!StringUtil.isEmpty(entTime)) {
					mSchedule.setEndTime(entTime);
				} else {
					long startTimeLong = TimeUtil.parseDate(
							tvOtherStartTime.getText().toString(),
							"yyyy-MM-dd HH:mm").getTime();
					long endTimeLong = startTimeLong + 60 * 60 * 1000;
					Date date = new Date(endTimeLong);
					DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					mSchedule.setEndTime(sdf.format(date));
				}
				mSchedule.setNote(etOtherDescription.getText().toString()
						.trim());
				mSchedule.setRemindTime(tvOtherNoticeTime.getText().toString()
						.trim());
				// The type comes from the "type" Serializable extra as a ScheduleType, so any
				// launch that reaches this submit must supply it.
				ScheduleType type = (ScheduleType) getIntent()
						.getSerializableExtra("type");
				mSchedule.setScheduleType(type.getType());
				mSchedule.setCreator(IMApplication.mySelf.getAipimId());
				if (isUpdate) {
					if (isEqual(mDetailSchedule, mSchedule)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isEditMode = false;
								btnEdit.setText(getString(R.string.schedule_edit));
								enableEditView(currentCreateType, false);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
						});
						return;
					}
				}

				String id = ScheduleController.getInstance().addOrupdate(
						mSchedule);
				if (isUpdate) {
					AlarmClockController.getInstance().cancelAlarmClock(
							ScheduleCreateActivity.this, mSchedule);
				}
				mSchedule.setId(id);

				setAlarmClock(tvOtherStartTime, tvOtherNoticeTime, mSchedule);
				String curday[] = mSchedule.getStartTime().split(" ");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = sdf.parse(curday[0]);
					curday[0] = sdf.format(date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				List<Schedule> list = ScheduleController.getInstance()
						.getCalList(1, -1, "dstart", "desc", curday[0],
								curday[0]);
				CoreDBProvider
						.getInstance()
						.delAndInsertSameDaySchedule(
								IMApplication.mySelf.getAipimId(), list,
								new String[] { curday[0] });
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.schedule_submit_schdule_success),
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						Intent intent = new Intent();
						DayBean dayBean = new DayBean();
						Calendar calendar = Calendar.getInstance();
						calendar.clear();
						calendar.setTime(TimeUtil.parseDate(
								tvOtherStartTime.getText().toString(),
								"yyyy-MM-dd HH:mm"));
						dayBean.setYear(calendar.get(calendar.YEAR));
						dayBean.setMonth(calendar.get(calendar.MONTH) + 1);
						dayBean.setDayOfMonth(calendar
								.get(calendar.DAY_OF_MONTH));
						intent.putExtra("operType", "create");
						intent.putExtra("data", dayBean);
						setResult(100, intent);

						finish();

					}
				});

			}
		}).start();
	}

	/**
	 * Decides whether an edit changed anything. Id is not compared. Members are compared by
	 * null-ness, count and content, in any order.
	 */
	private boolean isEqual(Schedule oldObj, Schedule newObj) {
		// Every listed string field must match before members are examined. Member check examples:
		// old [A, B], new [B, A] is equal; old [A, B], new [A, C] is not; old [A], new [A, B]
		// fails on size.
		if (oldObj.getCreator().equals(newObj.getCreator())
				&& oldObj.getEndTime().equals(newObj.getEndTime())
				&& oldObj.getLocation().equals(newObj.getLocation())
				&& oldObj.getNote().equals(newObj.getNote())
				&& oldObj.getRemindTime().equals(newObj.getRemindTime())
				&& oldObj.getScheduleType().equals(newObj.getScheduleType())
				&& oldObj.getStartTime().equals(newObj.getStartTime())
				&& oldObj.getSubject().equals(newObj.getSubject())) {
			if (oldObj.getMembers() == null && newObj.getMembers() == null) {
				return true;
			} else if (oldObj.getMembers() == null
					&& newObj.getMembers() != null) {
				return false;
			} else if (oldObj.getMembers() != null
					&& newObj.getMembers() == null) {
				return false;
			} else if (oldObj.getMembers().size() != newObj.getMembers().size()
					|| !oldObj.getMembers().containsAll(newObj.getMembers())) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 创建会议
	 */
	private void submitMeetingCreate(final boolean isUpdate) {
		// Checks run in order: members present, name, both times, address, notice, name length,
		// alarm time, then end strictly after start.
		MeetingMemberAdapter adapter = (MeetingMemberAdapter) lvMeetingMember
				.getAdapter();
		final List<FriendInfo> list = adapter.getAllData();
		// A null member list returns with no message; an empty one shows the choose-member toast.
		if (list == null) {
			return;
		} else if (list.size() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_chose_in_member),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (etMeetingName.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_input_meeting_name),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (tvMeetingStartTime.getText().toString().trim().equals("")
				|| tvMeetingEndTime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_chose_time),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (tvMeetingAddr.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_input_meeting_addr),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (tvMeetingNotice.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_input_meeting_notice),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (isOverLength(etMeetingName.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_meeting_name_overlimit),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!isSettingClockValid(tvMeetingStartTime.getText().toString(),
				tvMeetingNotice.getText().toString())) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_clock_set_failed),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String startTime = tvMeetingStartTime.getText().toString().trim();
		String endTime = tvMeetingEndTime.getText().toString().trim();
		long startTimeLong = TimeUtil
				.parseDate(startTime, "yyyy-MM-dd HH:mm").getTime();
		long endTimeLong = TimeUtil.parseDate(endTime, "yyyy-MM-dd HH:mm")
				.getTime();
		// Equal times are rejected too: 10:00 to 10:00 fails, while 10:00 to 10:01 passes.
		if (startTimeLong >= endTimeLong) {
			Toast.makeText(getApplicationContext(), getString(R.string.schedule_end_time_must_bigger_than_start_time),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (isUpdate) {
			dialog = new LoadingDialog(this, getString(R.string.schedule_saving_meeting));
		} else {
			dialog = new LoadingDialog(this, getString(R.string.schedule_creating_meeting));
		}
		dialog.setCancelable(false);
		dialog.show();

		new Thread(new Runnable() {
			public void run() {
				FenvatiaLog.e("meeting", "创建会议开始");
				Schedule mSchedule = new Schedule();
				if (isUpdate) {// 编辑
					mSchedule.setId(mDetailSchedule.getId());
				} else {
					mSchedule = new Schedule();
				}
				mSchedule.setSubject(etMeetingName.getText().toString().trim());
				mSchedule.setStartTime(tvMeetingStartTime.getText().toString());
				mSchedule.setEndTime(tvMeetingEndTime.getText().toString());
				mSchedule.setLocation(tvMeetingAddr.getText().toString());
				mSchedule.setNote(etMeetingMemo.getText().toString().trim());
				mSchedule.setRemindTime(tvMeetingNotice.getText().toString()
						.trim());
				// The adapter's live list is stored, so the members sent are whatever the rows
				// showed at submit time.
				mSchedule.setMembers(list);
				mSchedule.setScheduleType(Schedule.Type.MEETING);
				mSchedule.setCreator(IMApplication.mySelf.getAipimId());
				if (isUpdate) {
					if (isEqual(mDetailSchedule, mSchedule)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isEditMode = false;
								btnEdit.setText(getString(R.string.schedule_edit));
								enableEditView(currentCreateType, false);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
						});
						return;
					}
				}
				// Meetings use updateMeeting or addMeeting instead of addOrupdate; both return the
				// id set below.
				String id = null;
				FenvatiaLog.e("meeting", "创建会议提交服务器开始");
				if (isUpdate) {
					id = ScheduleController.getInstance().updateMeeting(
							mSchedule, null);
				} else {
					id = ScheduleController.getInstance().addMeeting(mSchedule,
							null);
				}
				FenvatiaLog.e("meeting", "创建会议提交服务器结束");
				if (isUpdate) {
					AlarmClockController.getInstance().cancelAlarmClock(
							ScheduleCreateActivity.this, mSchedule);
				}
				mSchedule.setId(id);
				FenvatiaLog.e("meeting", "发送通知开始");
				// On update, the group chat whose name equals the meeting subject is found by
				// scanning MainActivity.groupMap; when several match, the last one wins.
				if (isUpdate) {
					for (Map.Entry<String, GroupChat> entry : MainActivity.groupMap
							.entrySet()) {
						GroupChat gcTemp = entry.getValue();
						if (gcTemp.getGroupName()
								.equals(mSchedule.getSubject())) {
							gc = gcTemp;
						}
					}
					if (gc != null) {
						// Each added member is added to the chat room; a result of 1 is followed
						// by a join message to that user carrying the group id and name. A send
						// failure prints the stack trace and the loop continues.
						if (addMemberList != null && addMemberList.size() > 0) {
							for (FriendInfo user : addMemberList) {
								int result = IMManager.getImManager()
										.getChatRoomController()
										.addChatRoomMember(gc.getGroupId(),
												user.getUser());
								if (result == 1) {
									ImMsg imMsg = new ImMsg(null, user.getUser(),
											"", null, System.currentTimeMillis(),
											true, 0);
									imMsg.setGroupid(gc.getGroupId());
									imMsg.setJoinRoomExtension(new JoinRoomExtension(
											gc.getGroupId(), gc.getGroupName()));
									try {
										IMManager.getImManager()
												.getChatController()
												.sendMessage(imMsg);
									} catch (IMException e1) {
										e1.printStackTrace();
									}
								}
							}
						}
						// Removed members' ids are stripped of "<" and ">" before removal and
						// messaging; a result of 1 is followed by a message with a
						// DeleteRoomExtension.
						if (deleteMemberList != null
								&& deleteMemberList.size() > 0) {
							for (FriendInfo fuser : deleteMemberList) {
								int resultCode = IMManager
										.getImManager()
										.getChatRoomController()
										.deleteChatRoomMember(
												gc.getGroupId(),
												fuser.getUser()
														.replace("<", "")
														.replace(">", ""));
								FenvatiaLog.d("resultCode==>" + resultCode);
								if (1 == resultCode) {
									ImMsg imMsg = new ImMsg(null, fuser
											.getUser().replace("<", "")
											.replace(">", ""), "", null, System
											.currentTimeMillis(), true, 0);
									imMsg.setGroupid(gc.getGroupId());
									imMsg.setDeleteRoomExtension(new DeleteRoomExtension(
											gc.getGroupId(), gc.getGroupName()));
									try {
										IMManager.getImManager()
												.getChatController()
												.sendMessage(imMsg);
									} catch (IMException e1) {
										e1.printStackTrace();
									}
								}
							}
						}
						// On update the schedule notice is sent only when a matching group chat
						// was found; a new meeting always sends it.
						sendScheduleNotify(mSchedule, isUpdate);
					}
				} else {
					sendScheduleNotify(mSchedule, isUpdate);
				}
				FenvatiaLog.e("meeting", "发送通知结束");
				FenvatiaLog.e("meeting", "创建会议设置闹钟开始");
				// The alarm uses the start and notice text still on screen, with the same offsets
				// as isSettingClockValid.
				setAlarmClock(tvMeetingStartTime, tvMeetingNotice, mSchedule);
				FenvatiaLog.e("meeting", "创建会议设置闹钟结束");
				FenvatiaLog.e("meeting", "创建会议重新查询服务端当天日程开始");
				// The trimmed start must contain a space, since curday[1] is read for logging. The
				// day part is used as is, unlike the other submits that reformat it, to query that
				// day from 00:00:00 to 23:59:59.
				String[] curday = mSchedule.getStartTime().trim().split(" ");
				FenvatiaLog.e("meeting", mSchedule.getStartTime());
				FenvatiaLog.e("meeting", curday[0] + "<===>" + curday[1]);
				FenvatiaLog.e("meeting", curday[0] + " 00:00:00" + "<===>"
						+ curday[0] + " 23:59:59");
				List<Schedule> list = ScheduleController
						.getInstance()
						.getMeetingList(curday[0] + " 00:00:00",
								curday[0] + " 23:59:59", null);
				FenvatiaLog.e("meeting", "创建会议重新查询服务端当天日程结束");

				if (list != null) {
					FenvatiaLog.d("list.size()==>" + list.size());
				}
				FenvatiaLog.e("meeting", "创建会议保存本地数据库开始");
				// The local rows for that day are replaced with the fetched meeting list.
				CoreDBProvider
						.getInstance()
						.delAndInsertSameDaySchedule(
								IMApplication.mySelf.getAipimId(), list,
								new String[] { curday[0] });
				FenvatiaLog.e("meeting", "创建会议保存本地数据库结束");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.schedule_submit_meeting_success),
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						Intent intent = new Intent();
						DayBean dayBean = new DayBean();
						Calendar calendar = Calendar.getInstance();
						calendar.clear();
						calendar.setTime(TimeUtil.parseDate(tvMeetingStartTime
								.getText().toString(), "yyyy-MM-dd HH:mm"));
						dayBean.setYear(calendar.get(calendar.YEAR));
						dayBean.setMonth(calendar.get(calendar.MONTH) + 1);
						dayBean.setDayOfMonth(calendar
								.get(calendar.DAY_OF_MONTH));
						intent.putExtra("operType", "create");
						intent.putExtra("data", dayBean);
						setResult(100, intent);
						finish();

					}
				});
			}
		}).start();
	}

	/**
	 * Sends the notice on its own thread so the meeting worker goes on to the alarm and local
	 * refresh without waiting.
	 */
	private void sendScheduleNotify(final Schedule s, final boolean isUpdate) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ScheduleController.getInstance().sendScheduleNotify(s,
						isUpdate);
			}
		}).start();
	}

	/**
	 * Handles the member picker result and works out which members were added and which removed
	 * compared with the saved ones.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on the member request with result 11011 and a non-null "data" list; the
		// "groupId" extra is read but its value is not kept.
		if (requestCode == REQUST_CODE_ADD_MEMBER && resultCode == 11011) {
			if (data != null) {
				ArrayList<FriendInfo> result = data
						.getParcelableArrayListExtra("data");
				data.getStringExtra("groupId");
				if (result != null) {
					addMemberList.clear();
					deleteMemberList.clear();
					// tempList holds the saved members, the same FriendInfo objects first shown,
					// so stripping "<" and ">" here also changes those members. The ids are
					// stripped so the contains checks below compare ids in the same form. Those
					// checks rely on FriendInfo.equals.
					ArrayList<FriendInfo> tempList = new ArrayList<FriendInfo>();
					tempList.addAll(mDetailSchedule != null ? mDetailSchedule.getMembers()
							: mMeetingInMemberList);
					 for(FriendInfo fi:tempList){
						 fi.setUser(fi.getUser().replace("<", "").replace(">", "")); 
					 }
					// Example: saved [A, B], picked [B, C] gives addMemberList [C] and
					// deleteMemberList [A]. Both lists are cleared first, so only the latest
					// pick's difference counts and rows removed earlier with the remove button are
					// dropped from deleteMemberList.
					for (FriendInfo f : result) {
						if (!tempList.contains(f)) {
							addMemberList.add(f);
						}
					}

					for (FriendInfo ff : tempList) {
						if (!result.contains(ff)) {
							deleteMemberList.add(ff);
						}
					}
					// The shared list is replaced by the picked members and a new adapter shows
					// them.
					mMeetingInMemberList.clear();
					mMeetingInMemberList.addAll(result);
					for (FriendInfo info : mMeetingInMemberList) {
						FenvatiaLog.d("云脉通账号："+ info.getUser());
					}
					MeetingMemberAdapter adapter = new MeetingMemberAdapter(
							mMeetingInMemberList, this);
					lvMeetingMember.setAdapter(adapter);
					SystemUtil.setListViewHeightBasedOnChildren(lvMeetingMember);
					lvMeetingMember.setVisibility(View.VISIBLE);
					// Posting the scroll defers it until after the list's new height has been laid
					// out, so the view scrolls to the real bottom.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							svMeeting.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
					// Picking members can satisfy the last condition, so the submit button state
					// is rechecked.
					checkCanEnableMeetingSubmitBtn();
				}
			}
		}
	}

	/**
	 * Shows meeting members with avatar and name. It wraps the caller's list without copying, so
	 * removals here change mMeetingInMemberList when that is the list given.
	 */
	class MeetingMemberAdapter extends BaseAdapter {

		private List<FriendInfo> mList;
		private LayoutInflater mInflater;
		private AsyncImageLoader asyncImageLoader;

		/**
		 * Besides the usual refresh, an empty list hides the view and the list height is
		 * recomputed to fit the remaining rows inside the scroll view.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (mList.size() == 0) {
				lvMeetingMember.setVisibility(View.INVISIBLE);
			}
			SystemUtil.setListViewHeightBasedOnChildren(lvMeetingMember);
		}

		public MeetingMemberAdapter(List<FriendInfo> list, Context context) {
			this.mList = list;
			mInflater = LayoutInflater.from(context);
			this.asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the backing list itself, which checkCanEnableMeetingSubmitBtn and
		 * submitMeetingCreate read directly.
		 */
		public List<FriendInfo> getAllData() {
			return mList;
		}

		/**
		 * Rows reuse a ViewHolder stored as the view's tag, so lookups happen only when a row is
		 * first inflated.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.schedule_meeting_list_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_meeting_name);
				holder.btnRemove = (Button) convertView
						.findViewById(R.id.btn_meeting_del);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_meeting_logo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FriendInfo friendInfo = mList.get(position);
			holder.name.setText(friendInfo.getName());
			FenvatiaLog.d("friendInfo.getUser()==>"+friendInfo.getUser());
			// The avatar key is the user id with "<", ">" and surrounding spaces removed.
			final String user = friendInfo.getUser().replace("<", "").replace(">", "").trim();
			
			// The tag marks which user the icon belongs to now; the load callback applies a bitmap
			// only if the tag still equals its key, so a recycled row never shows an avatar loaded
			// for an earlier user. A null bitmap falls back to the default avatar.
			holder.ivIcon.setTag(user);
			//下载图片
			final ViewHolder holder1 = holder;
        	asyncImageLoader.loadDrawable(user, new AsyncImageLoader.ImageCallback() {
	            public void imageLoaded(Bitmap mDrawable, String imageUrl) {
	            	if(holder1.ivIcon.getTag()!=null && holder1.ivIcon.getTag().equals(imageUrl)){
	            		if(mDrawable == null){
	            			holder1.ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
	            		}else{
	            			holder1.ivIcon.setImageBitmap(mDrawable);
	            		}
	            	}
	            }
        	});
			// 只有编辑时才显示删除按钮
			if (!isEditMode) {
				// Outside edit mode the remove button is hidden; in edit mode a click records the
				// member, removes it at the row's position and refreshes.
				holder.btnRemove.setVisibility(View.GONE);
			} else {
				holder.btnRemove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The position is captured when the row is bound; notifyDataSetChanged
						// rebinds rows so later clicks use fresh positions.
						deleteMemberList.add(mList.get(position));
						mList.remove(position);
						notifyDataSetChanged();
					}
				});
			}

			return convertView;

		}

		class ViewHolder {
			public TextView name;
			public ImageView ivIcon;
			public Button btnRemove;
		}

	}

	/**
	 * The five reminder texts, in menu order. isSettingClockValid and setAlarmClock match against
	 * these same strings, so any change must keep all three in step.
	 */
	private List<String> getRemindOptions() {
		List<String> options = new ArrayList<String>();
		options.add(getString(R.string.schedule_in_advance_ten_min));
		options.add(getString(R.string.schedule_in_advance_half_hour));
		options.add(getString(R.string.schedule_in_advance_one_hour));
		options.add(getString(R.string.schedule_in_advance_one_day));
		options.add(getString(R.string.schedule_no_remind));
		return options;
	}

	/**
	 * Three fixed addresses plus an "other" entry that opens a free-text dialog in
	 * showMeetingAddrDialog.
	 */
	private List<String> getMeetingAddrOptions() {
		List<String> options = new ArrayList<String>();
		options.add(getString(R.string.schedule_meeting_one));
		options.add(getString(R.string.schedule_meeting_two));
		options.add(getString(R.string.schedule_meeting_three));
		options.add(getString(R.string.other));
		return options;
	}

	/**
	 * Only the meeting notice callback rechecks the submit button; the other forms have no button
	 * that enables itself.
	 */
	private void showMeetingNoticeDialog() {
		MenuListDialog menuDialog = new MenuListDialog(this,
				getRemindOptions(),
				new OnMenuListDialogCallBackListener() {

					@Override
					public void onMenuListDialogItemClick(String itemText) {

						TextView tv = (TextView) findViewById(R.id.tv_meeting_notice);
						tv.setText(itemText);
						checkCanEnableMeetingSubmitBtn();
					}

				}, R.style.myDialogTheme, getString(R.string.meeting_notice));
		menuDialog.show();
	}

	private void showOtherNoticeDialog() {
		MenuListDialog menuDialog = new MenuListDialog(this,
				getRemindOptions(),
				new OnMenuListDialogCallBackListener() {

					@Override
					public void onMenuListDialogItemClick(String itemText) {

						TextView tv = (TextView) findViewById(R.id.tv_other_notice);
						tv.setText(itemText);
					}

				}, R.style.myDialogTheme, getString(R.string.date_notice));
		menuDialog.show();
	}

	private void showActivityNoticeDialog() {
		MenuListDialog menuDialog = new MenuListDialog(this,
				getRemindOptions(),
				new OnMenuListDialogCallBackListener() {

					@Override
					public void onMenuListDialogItemClick(String itemText) {

						TextView tv = (TextView) findViewById(R.id.tv_activity_warm_time);
						tv.setText(itemText);
					}

				}, R.style.myDialogTheme, getString(R.string.date_notice));
		menuDialog.show();
	}

	private void showDateNoticeDialog() {
		MenuListDialog menuDialog = new MenuListDialog(this,
				getRemindOptions(),
				new OnMenuListDialogCallBackListener() {

					@Override
					public void onMenuListDialogItemClick(String itemText) {

						TextView tv = (TextView) findViewById(R.id.tv_date_warm_time);
						tv.setText(itemText);
					}

				}, R.style.myDialogTheme, getString(R.string.date_notice));
		menuDialog.show();
	}

	private void showMeetingAddrDialog() {
		MenuListDialog menuDialog = new MenuListDialog(this,
				getMeetingAddrOptions(),
				new OnMenuListDialogCallBackListener() {

					@Override
					public void onMenuListDialogItemClick(String itemText) {
						// The trimmed item is matched against the "other" string; a typed address
						// also triggers the submit check.
						if (itemText.trim().equals(getString(R.string.other))) {
							EditTextDiloag etd = new EditTextDiloag(
									ScheduleCreateActivity.this,
									getString(R.string.meeting_addr),
									new EditTextDiloag.EditTextDialogListener() {

										@Override
										public void onConfirm(String text) {
											TextView tv = (TextView) findViewById(R.id.tv_meeting_addr);
											tv.setText(text);
											checkCanEnableMeetingSubmitBtn();
										}

										@Override
										public void onCancel() {

										}

									});
							etd.show();
						} else {
							TextView tv = (TextView) findViewById(R.id.tv_meeting_addr);
							tv.setText(itemText);
							checkCanEnableMeetingSubmitBtn();
						}

					}

				}, R.style.myDialogTheme, getString(R.string.meeting_addr));
		menuDialog.show();
	}

	/**
	 * Computes the alarm moment with the same offsets as isSettingClockValid. "No remind" sets 0
	 * and skips the alarm, and unmatched text sets the alarm at the start itself. Returns the
	 * controller's result, or true when skipped.
	 */
	private boolean setAlarmClock(TextView tvStartTime, TextView tvNotice,
			Schedule schedule) {
		boolean isClockSettedSuccess = true;
		String noticeText = tvNotice.getText().toString().trim();
		long startTime = TimeUtil.parseDate(tvStartTime.getText().toString()
				.trim(), "yyyy-MM-dd HH:mm").getTime();
		if (noticeText.equals(getString(R.string.schedule_in_advance_ten_min))) {
			startTime = startTime - 10 * 60 * 1000;
		} else if (noticeText.equals(getString(R.string.schedule_in_advance_half_hour))) {
			startTime = startTime - 30 * 60 * 1000;
		} else if (noticeText.equals(getString(R.string.schedule_in_advance_one_hour))) {
			startTime = startTime - 60 * 60 * 1000;
		} else if (noticeText.equals(getString(R.string.schedule_in_advance_one_day))) {
			startTime = startTime - 24 * 60 * 60 * 1000;
		} else if (noticeText.equals(getString(R.string.schedule_no_remind))) {
			startTime = 0;
		}
		// A derived moment of exactly 0 is also treated as no reminder.
		if (startTime != 0) {// 如果提醒设置不是不提醒
			isClockSettedSuccess = AlarmClockController.getInstance()
					.setAlarmClock(this, startTime, schedule);
		}
		return isClockSettedSuccess;

	}

	/**
	 * In edit mode back leaves edit mode and relocks the fields without saving, keeping the typed
	 * values on screen; otherwise the screen closes as usual.
	 */
	@Override
	public void onBackPressed() {
		if (isEditMode) {
			isEditMode = false;
			btnEdit.setText(getString(R.string.schedule_edit));
			enableEditView(currentCreateType, false);
		} else {
			super.onBackPressed();
		}
	}
}
