/*
 * Runs one screen for two approval forms, an outing request and a missed punch request, in create
 * or detail mode chosen by intent extras. onCreate calls loadIntentData, which wires the shared
 * widgets in initUI and then the form-specific views. In detail mode the form setup fetches the
 * event on a worker thread and fills the views and action buttons from its status on the UI
 * thread. Two lists back the two grid adapters: the selected approvers, and the related members,
 * which may end in a '+' placeholder whose user id is empty. Submit, edit, revoke, abandon, agree
 * and refuse each call ApproveController on a background thread and then post the result back.
 */
package com.fenvatia.imdemo.ui.approval;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.approve.ApproveController;
import com.fenvatia.imdemo.controller.approve.model.ApproveItem;
import com.fenvatia.imdemo.controller.approve.model.ApproveUser;
import com.fenvatia.imdemo.controller.approve.model.ForgetPunchTheClock;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;
import com.fenvatia.imdemo.controller.approve.model.OutDoor;
import com.fenvatia.imdemo.entity.Time;
import com.fenvatia.imdemo.ui.ChatActivity;
import com.fenvatia.imdemo.ui.OrgnizationActivity1;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.StringUtil;
import com.fenvatia.imdemo.util.SystemUtil;
import com.fenvatia.imdemo.util.TimeCountUtil;
import com.fenvatia.imdemo.view.ApprovalDealDialog;
import com.fenvatia.imdemo.view.ApprovalDealDialog.ApprovalDealDialogCallBack;
import com.fenvatia.imdemo.view.EntMemberGridView;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MyGridView;
import com.fenvatia.imdemo.view.approvedialog.ApproveUserListDialog;
import com.fenvatia.imdemo.view.approvedialog.ApproveUserListDialog.ApproveUserDialogCallBack;
import com.fenvatia.imdemo.view.date_picker.DatePickerDialog;
import com.fenvatia.imdemo.view.date_picker.DatePickerDialog.DatePickerDialogCallBack;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.fenvatia.imdemo.view.dialog.TipsDialog.TipsDialogListener;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;
import com.fenvatia.imdemo.view.menulistdialog.OnMenuListDialogCallBackListener;
import com.fenvatia.imdemo.view.time_picker.TimePickerDialog;
import com.fenvatia.imdemo.view.time_picker.TimePickerDialog.TimePickerDialogCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤申请
 */
public class ApplyActivity1 extends Activity implements OnClickListener {

	public static int OP_MODE_DETAIL = 1; // 查看详情模式

	public static int OP_MODE_CREATE = 2; // 创建审批模式

	public static int FORM_TYPE_FORGET_PUNCH_THE_CLOCK = 2; // 考勤申请类型

	public static int FORM_TYPE_OUT_DOOR = 1; // 外出申请类型

	/**
	 * Default is detail mode; loadIntentData overwrites it.
	 */
	private int OP_MODE = OP_MODE_DETAIL; // 默认操作方式为查看详细信息

	/**
	 * Form selector read from the FORM_TYPE extra: 1 picks the outing views and 2 the missed punch
	 * views. Any other value leaves both form layouts hidden, and hasBeenModified and doEdit then
	 * take their outing branches.
	 */
	private int FORM_TYPE = -1;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. This one is
	 * for the multi-select member picker opened from the grid's '+' cell; the next is for the
	 * single-choice certifier picker.
	 */
	private final int ACTIVITY_REQUEST_CODE_CHECK_ENTMEMBER = 1; // 跳转到选择企业成员界面

	private final int ACTIVITY_REQUEST_CODE_CHECK_CERTIFIER = 2; // 跳转到选择证明人界面

	/**
	 * Grid that shows checkEntMembers through mEntMemberAdapter; its last cell may be the '+'
	 * placeholder.
	 */
	private MyGridView mEntMemberList;

	List<ApproveUser> checkApproveUsers = new ArrayList<ApproveUser>(); // 选中审批人员
																		// 即弹出框勾选的时候

	ApprovalMemberAdapter mApprovalMemberAdapter = new ApprovalMemberAdapter(
			this, checkApproveUsers);

	/**
	 * One loading dialog shared by most background operations. The reply, revoke and
	 * approver-loading paths create it only when it is null. Submit, edit and detail load create a
	 * new one unconditionally. Each completion dismisses it and resets it to null.
	 */
	private LoadingDialog dialog = null;

	/**
	 * Related members (other_approver) in display order. When adding is possible the list ends
	 * with a MemberItem whose user id is empty. getRealEntMemberList filters such entries out
	 * before anything is sent or handed to a picker.
	 */
	private ArrayList<MemberItem> checkEntMembers = new ArrayList<MemberItem>();

	private EntMemberAdapter mEntMemberAdapter = new EntMemberAdapter(this,
			checkEntMembers);

	/**
	 * Certifier chosen in the single-select picker. submitApproval reads its user name, and in
	 * create mode the certifier label that validation checks is set only together with this field
	 * in onActivityResult.
	 */
	private MemberItem mCertifier; // 证明人

	// 从意图读取的审批列表类型
	private int mApprovalType = -1;

	// 审批数据实例
	private ApproveItem mApproveItem = new ApproveItem();

	/**
	 * Missed punch fields, bound in initForgetPunchTheClockUI. Their text is what the user sees,
	 * and it is also what validation, submit and edit read back.
	 */
	private TextView tvForgetDate;

	private TextView tvForgetTime;

	private TextView tvPunchTheClockType;

	private TextView tvForgetCertifier;

	/**
	 * Outing fields, bound in initOutDoorUI. The date is kept apart from the two times. Submit and
	 * edit join them as date, one space, time, and loadApprovalDetail splits the stored strings on
	 * that space.
	 */
	private TextView tvOutDoorDate;

	private TextView tvOutDoorLeaveTime;

	/**
	 * Declared as a TextView but bound to an EditText. setEnabled switches whether the reason can
	 * be typed: off in detail mode, on while editing.
	 */
	private TextView etOutdoorReason;

	private TextView tvOutDoorBackTime;

	/**
	 * Grid of chosen approvers, fed by mApprovalMemberAdapter over checkApproveUsers.
	 */
	private EntMemberGridView mApprovalList;

	/**
	 * Bound in onCreate, before any detail load starts, so the load callback can make it visible.
	 */
	private Button btnAbandoned;

	/**
	 * Kept in fields so the confirm callbacks can dismiss the reason dialog after a successful
	 * reply.
	 */
	private ApprovalDealDialog refuseDialog;

	private ApprovalDealDialog agreeDialog;

	/**
	 * Edit toggle. It gets its listener and visibility only in loadApprovalDetail, and its label
	 * switches between edit and complete in doEdit.
	 */
	private Button btnEdit;

	/**
	 * Phone numbers for the SMS prompt. The shown code only appends to it, so each
	 * showSendSmsDialog call adds to whatever earlier calls left.
	 */
	List<String> toList = new ArrayList<String>();

	/**
	 * True while detail mode is inside an edit session; doEdit flips it on each press of btnEdit.
	 */
	private boolean isEditStatus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView adds content, which Android
		// enforces.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_apply_1);

		btnAbandoned = (Button) findViewById(R.id.btn_abandoneded);
		btnAbandoned.setOnClickListener(this);
		
		// All further setup depends on intent extras, so it runs from loadIntentData.
		loadIntentData();
	}

	/**
	 * 加载意图传递过来的数据
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing OP_MODE extra yields create mode, and a missing FORM_TYPE extra yields the
			// outing form.
			OP_MODE = intent
					.getIntExtra("OP_MODE", OP_MODE_CREATE);
			FORM_TYPE = intent.getIntExtra("FORM_TYPE",
					FORM_TYPE_OUT_DOOR);
			// initUI must run before the form setup. In detail mode the form setup starts the
			// detail load, and its callback uses btnEdit and the adapters wired in initUI.
			initUI();

		
			// 加载外出
			if (FORM_TYPE == FORM_TYPE_OUT_DOOR) {
				initOutDoorUI();
			}
			// 加载考勤
			else if (FORM_TYPE == FORM_TYPE_FORGET_PUNCH_THE_CLOCK) {
				initForgetPunchTheClockUI();
			}
		}
	}

	// 判断审批是否被修改
	private boolean hasBeenModified(ApproveItem oldItem, ApproveItem newItem) {
		// 检查审批人
		List<ApproveUser> lToUserOld = oldItem.getApprover();
		// Compares the loaded item with the edited one. Approvers must match as sets of user ids:
		// same count, and every old id present in the new list, so reordering alone is not a
		// change. Related members are compared the same way, then the form fields for the current
		// FORM_TYPE with equals. Example: old approvers [a, b] and new [b, a] count as no change;
		// new [a, c] returns true at the first missing id.
		List<ApproveUser> lToUserNew = newItem.getApprover();

		if (lToUserOld.size() != lToUserNew.size()) {
			return true;
		}
		for (ApproveUser toUserOld : lToUserOld) {
			boolean found = false;
			for (ApproveUser toUserNew : lToUserNew) {
				if (toUserOld.getUserid().equals(toUserNew.getUserid())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return true;
			}
		}

		// 检查企业成员人员信息
		List<MemberItem> mloUserOld = oldItem.getOther_approver();
		List<MemberItem> mloUserNew = newItem.getOther_approver();
		// If either member list is null this check is skipped, so null on one side and a list on
		// the other counts as unchanged.
		if (mloUserOld != null && mloUserNew != null) {
			if (mloUserOld.size() != mloUserNew.size()) {
				return true;
			}
			for (MemberItem mlUserOld : mloUserOld) {
				boolean found = false;
				for (MemberItem mlUserNew : mloUserNew) {
					if (mlUserOld.getUserid().equals(mlUserNew.getUserid())) {
						found = true;
						break;
					}
				}
				if (!found) {
					return true;
				}
			}
		}

		// 检查外出/考勤申请数据信息是否符合
		if (FORM_TYPE == FORM_TYPE_FORGET_PUNCH_THE_CLOCK) {
			ForgetPunchTheClock fptco = oldItem.getForgetPunchTheClock();
			ForgetPunchTheClock fptcn = newItem.getForgetPunchTheClock();
			// A missing form object on either side skips this comparison. Otherwise all four
			// fields are compared: certifier, date, time and work type.
			if (fptcn != null && fptco != null) {
				if (!fptcn.getCertifier().equals(fptco.getCertifier())
						|| !fptcn.getDate().equals(fptco.getDate())
						|| !fptcn.getTime().equals(fptco.getTime())
						|| !fptcn.getWorkType().equals(fptco.getWorkType())) {
					return true;
				}
			}

		} else {
			OutDoor odo = oldItem.getOutDoor();
			OutDoor odn = newItem.getOutDoor();
			// Outing compares start, end and reason. The date lives inside the start and end
			// strings, so a date change shows up there.
			if (odo != null && odn != null) {
				if (!odo.getEndTime().equals(odn.getEndTime())
						|| !odo.getOutDoorReason().equals(
								odn.getOutDoorReason())
						|| !odo.getStartTime().equals(odn.getStartTime())) {
					return true;
				}
			}

		}

		// Reaching here means nothing differed, and doEdit then skips the server call.
		return false;
	}

	/**
	 * 从服务器获取审批事件详情
	 */
	private void loadApprovalDetail(final String evenId) {
		// Fetches the event on a worker thread, then on the UI thread fills the grids, form
		// fields, action buttons and status line. The timing marks bracket the whole load and are
		// printed once the result arrives.
		TimeCountUtil.getInstance().setStartTime();
		dialog = new LoadingDialog(this, getString(R.string.approval_loading));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// mApproveItem is replaced on the worker thread. The UI runnable posted after the
				// call reads the new value.
				mApproveItem = new ApproveItem();
				mApproveItem = ApproveController.getInstance()
						.getApproveItemDetail(evenId);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						TimeCountUtil.getInstance().setEndTime();
						TimeCountUtil.getInstance().printTime(
								"审批详情界面<>approve.eventInfo==>");

						// 加载详情失败
						if (StringUtil.isEmpty(mApproveItem.getEventid())) {
							int errCode = ApproveController.getInstance()
									.getErrorCode();
							if (errCode == -142) {
								findViewById(R.id.ll_main)
										.setVisibility(View.GONE);
								findViewById(R.id.ll_approve_is_revoke)
										.setVisibility(View.VISIBLE);
							} else {
								String err = ErrorMsg.getErrMsg(errCode);
								Toast.makeText(ApplyActivity1.this, err, Toast.LENGTH_SHORT)
										.show();
							}
						}

						// The lists are cleared and refilled in place rather than replaced,
						// because both adapters hold references to these same list objects.
						if (mApproveItem.getOther_approver() != null) {
							checkEntMembers.clear();
							checkEntMembers.addAll(mApproveItem
									.getOther_approver());
							mEntMemberAdapter.notifyDataSetChanged();
						}

						if (mApproveItem.getApprover() != null) {
							checkApproveUsers.clear();
							checkApproveUsers
									.addAll(mApproveItem.getApprover());
							mApprovalMemberAdapter.notifyDataSetChanged();
						}

						if (FORM_TYPE == FORM_TYPE_FORGET_PUNCH_THE_CLOCK) {

							ForgetPunchTheClock forgetPunchTheClock = mApproveItem
									.getForgetPunchTheClock();

							// A missing form object returns early, which also skips the button and
							// status setup further down. The outing branch does the same.
							if (forgetPunchTheClock == null) {
								return;
							}

							tvForgetCertifier.setText(forgetPunchTheClock
									.getCertifier());
							tvForgetDate.setText(forgetPunchTheClock.getDate());
							tvForgetTime.setText(forgetPunchTheClock.getTime());
							tvPunchTheClockType.setText(forgetPunchTheClock
									.getWorkType());

						} else if (FORM_TYPE == FORM_TYPE_OUT_DOOR) {

							OutDoor outdoor = mApproveItem.getOutDoor();

							if (outdoor == null) {
								return;
							}

							// Stored times look like date, one space, time, as submitApproval
							// writes them: index 0 is the date and index 1 the time. Only the
							// start string's date is shown, because the form holds one date for
							// both times.
							String[] endtimes = outdoor.getEndTime()
									.split(" ");
							String[] startTimes = outdoor.getStartTime().split(
									" ");

							tvOutDoorDate.setText(startTimes[0]);
							tvOutDoorBackTime.setText(endtimes[1]);
							tvOutDoorLeaveTime.setText(startTimes[1]);
							etOutdoorReason.setText(outdoor.getOutDoorReason());

						}

						// Buttons depend on the APPROVAL_TYPE extra and the status string. Type 3
						// with status "0" shows revoke and edit. Type 1 with status "0" or "3"
						// shows the agree and refuse panel. Other combinations show neither.
						mApprovalType = getIntent().getIntExtra(
								"APPROVAL_TYPE", -1);
						if (mApprovalType == 3 // 待我请求的 状态为待审批的
								&& !StringUtil.isEmpty(mApproveItem.getStatus())
								&& mApproveItem.getStatus().equals("0")) {
							// 显示撤销和编辑按钮
							findViewById(R.id.btn_revoke).setVisibility(
									View.VISIBLE);
							findViewById(R.id.btn_revoke).setOnClickListener(
									ApplyActivity1.this);

							btnEdit.setVisibility(View.VISIBLE);
							btnEdit.setOnClickListener(ApplyActivity1.this);
						} else if ((mApprovalType == 1 && mApproveItem
								.getStatus().equals("0")) ||
								(mApprovalType == 1 && mApproveItem
										.getStatus().equals("3"))) {

							findViewById(R.id.approval_detail).setVisibility(
									View.VISIBLE);
							findViewById(R.id.btn_approval_agree)
									.setOnClickListener(ApplyActivity1.this);
							findViewById(R.id.btn_approval_refuse)
									.setOnClickListener(ApplyActivity1.this);

						}
						
						// The abandon button appears only in detail mode, for type 3 with status
						// "1".
						if(OP_MODE == OP_MODE_DETAIL  && mApprovalType == 3&& !StringUtil.isEmpty(mApproveItem.getStatus())
								&&  mApproveItem.getStatus().equals("1")){
							btnAbandoned.setVisibility(View.VISIBLE);
						}

						// Status "0" shows approval_not_approval and hides the opinion line.
						// Statuses "1" to "5" map to approval_pass, approval_refuse,
						// approval_abandoned_ing, approval_abandoneded and
						// approval_abandoned_refuse. Any other value leaves the label as laid out.
						findViewById(R.id.ll_approval_apply_status)
								.setVisibility(View.VISIBLE);
						TextView statusTv = (TextView) findViewById(R.id.tv_approval_result);
						TextView approvalOpinionTv = (TextView) findViewById(R.id.tv_approval_opinion);

						if (mApproveItem.getStatus().equals("0")) {// 未审批
							statusTv.setText(getString(R.string.approval_not_approval));
							approvalOpinionTv.setVisibility(View.GONE);
						} else {// 已审批 已拒绝
							if (mApproveItem.getStatus().equals("1")) {
								statusTv.setText(getString(R.string.approval_pass));
							} else if (mApproveItem.getStatus().equals("2")) {
								statusTv.setText(getString(R.string.approval_refuse));
							} else if (mApproveItem.getStatus().equals("3")) {
								statusTv.setText(getString(R.string.approval_abandoned_ing));
							} else if (mApproveItem.getStatus().equals("4")) {
								statusTv.setText(getString(R.string.approval_abandoneded));
							}else if (mApproveItem.getStatus().equals("5")) {
								statusTv.setText(getString(R.string.approval_abandoned_refuse));
							}

							// 显示 审核回复
							List<ApproveUser> replymsgs = mApproveItem
									.getReplymsg();
							// Only the first reply message is shown as the opinion, and only when
							// the list is non-empty.
							if (replymsgs != null && replymsgs.size() > 0) {
								approvalOpinionTv.setText(replymsgs.get(0)
										.getMsg());
							}
						}
						// For type 1 with status "0" or "3", the status panel made visible above
						// is hidden again; that viewer gets the agree and refuse panel instead.
						if ((mApprovalType == 1 && mApproveItem.getStatus().equals(
								"0")) || (mApprovalType == 1  && mApproveItem.getStatus().equals(
										"3"))) {
							// 审核状态就不显示了
							findViewById(R.id.ll_approval_apply_status)
									.setVisibility(View.GONE);
						}

					}
				});
			}
		}).start();
	}

	/**
	 * 初始化考勤申请界面
	 */
	private void initForgetPunchTheClockUI() {

		// Shows the missed punch layout, binds its fields and routes their rows to onClick. Create
		// mode leaves the rows clickable. Detail mode makes them unclickable, hides submit and, if
		// EVEN_ID is present, starts loadApprovalDetail.
		TextView tv = (TextView) findViewById(R.id.approve_title);
		tv.setText(getString(R.string.forget_punch_the_clock));

		// 显示忘打卡单独基础布局 和基础信息
		findViewById(R.id.view_forget_punch_the_clock)
				.setVisibility(View.VISIBLE);

		tvForgetDate = (TextView) findViewById(R.id.tv_forget_date);
		tvForgetTime = (TextView) findViewById(R.id.tv_forget_time);
		tvPunchTheClockType = (TextView) findViewById(R.id.tv_punch_the_clock_type);
		tvForgetCertifier = (TextView) findViewById(R.id.tv_certifier);

		// Listeners are attached in both modes. The setClickable(false) calls below are what block
		// taps in detail mode, and doEdit turns clicking back on.
		findViewById(R.id.ll_approve_user).setOnClickListener(this);
		findViewById(R.id.ll_forget_date).setOnClickListener(this);
		findViewById(R.id.ll_forget_time).setOnClickListener(this);
		findViewById(R.id.ll_forget_certifier).setOnClickListener(this);
		findViewById(R.id.ll_punch_the_clock_type).setOnClickListener(this);

		if (OP_MODE == OP_MODE_CREATE) {// 让可以操作输入
			findViewById(R.id.ll_approve_user).setClickable(true);
			findViewById(R.id.ll_forget_date).setClickable(true);
			findViewById(R.id.ll_forget_time).setClickable(true);
			findViewById(R.id.ll_forget_certifier).setClickable(true);
			findViewById(R.id.ll_punch_the_clock_type).setClickable(true);
		} else {// 只有查看模式 不可点击操作
			findViewById(R.id.ll_approve_user).setClickable(false);
			findViewById(R.id.ll_forget_date).setClickable(false);
			findViewById(R.id.ll_forget_time).setClickable(false);
			findViewById(R.id.ll_forget_certifier).setClickable(false);
			findViewById(R.id.ll_punch_the_clock_type).setClickable(false);

			// 隐藏提交按钮
			findViewById(R.id.btn_approval_create_submit)
					.setVisibility(View.GONE);

			// Without an EVEN_ID extra nothing is loaded, and the form stays empty and locked.
			Intent intent = getIntent();
			if (intent != null) {
				String evenId = intent.getStringExtra("EVEN_ID");
				if (evenId != null) {
					loadApprovalDetail(evenId);
				}
			}
		}
	}

	/**
	 * 初始化外出申请界面
	 */
	private void initOutDoorUI() {
		// Same pattern as the missed punch setup, for the outing layout: binds the date, leave
		// time, back time and reason, then either unlocks the rows or locks them and loads the
		// detail.
		TextView tv = (TextView) findViewById(R.id.approve_title);
		tv.setText(getString(R.string.out_door_list));

		// 显示外出单独的布局
		findViewById(R.id.view_outdoor).setVisibility(View.VISIBLE);

		tvOutDoorDate = (TextView) findViewById(R.id.tv_outdoor_approval_date);
		tvOutDoorLeaveTime = (TextView) findViewById(R.id.tv_approval_leave_time);
		tvOutDoorBackTime = (TextView) findViewById(R.id.tv_approval_out_door_back_time);
		etOutdoorReason = (EditText) findViewById(R.id.edit_approval_out_door_reason);

		findViewById(R.id.ll_approve_user).setOnClickListener(this);
		findViewById(R.id.ll_date).setOnClickListener(this);
		findViewById(R.id.ll_approval_out_door_leave_time).setOnClickListener(
				this);
		findViewById(R.id.ll_approval_out_door_back_time).setOnClickListener(
				this);

		if (OP_MODE == OP_MODE_CREATE) {
			findViewById(R.id.ll_approve_user).setClickable(true);
			findViewById(R.id.ll_date).setClickable(true);
			findViewById(R.id.ll_approval_out_door_leave_time).setClickable(
					true);
			findViewById(R.id.ll_approval_out_door_back_time).setClickable(
					true);
		} else {
			findViewById(R.id.ll_approve_user).setClickable(false);
			findViewById(R.id.ll_date).setClickable(false);
			findViewById(R.id.ll_approval_out_door_leave_time)
					.setClickable(false);
			findViewById(R.id.ll_approval_out_door_back_time).setClickable(
					false);

			// 隐藏提交按钮
			findViewById(R.id.btn_approval_create_submit)
					.setVisibility(View.GONE);
			// The reason box is disabled only in detail mode; doEdit re-enables it when an edit
			// session starts.
			etOutdoorReason.setEnabled(false);

			Intent intent = getIntent();
			if (intent != null) {
				String evenId = intent.getStringExtra("EVEN_ID");
				if (evenId != null) {
					loadApprovalDetail(evenId);
				}
			}
		}

	}

	/**
	 * 初始化数据
	 */
	private void initUI() {
		// 添加监听
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.btn_approval_create_submit).setOnClickListener(this);

		mEntMemberList = (MyGridView) findViewById(R.id.gv_ent_member);
		mEntMemberList.setAdapter(mEntMemberAdapter);

		mApprovalList = (EntMemberGridView) findViewById(R.id.gv_group_member);
		mApprovalList.setAdapter(mApprovalMemberAdapter);

		// Looked up for both modes, but only the detail callback shows the button and attaches its
		// listener.
		btnEdit = (Button) findViewById(R.id.btn_edit);

		if (OP_MODE == OP_MODE_CREATE) { // 发起新审批时
			// 跳转到选人 增加 + 号
			checkEntMembers.clear();
			// Create mode starts the member list with one placeholder, which EntMemberAdapter
			// draws as the '+' cell. After this the grid holds exactly one cell, the '+'.
			ArrayList<MemberItem> temp = new ArrayList<MemberItem>();
			MemberItem lastItem = new MemberItem();
			lastItem.setUserid("");
			temp.add(lastItem);
			checkEntMembers.addAll(temp);

			mEntMemberAdapter.notifyDataSetChanged();

		}

	}

	// 提交线程
	private void startSubmitThread(final ApproveItem approval) {
		// Sends the new item with addApprove on a worker thread. On success it opens the SMS
		// prompt, and that prompt is what finishes the activity. On failure the mapped error is
		// shown and the form stays open for another try.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean res = ApproveController.getInstance().addApprove(
						approval, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						if (res) {// 成功提交
							Toast.makeText(ApplyActivity1.this,
									getString(R.string.approval_submit_success), Toast.LENGTH_SHORT)
									.show();
							// 发短信
							IMApplication application = (IMApplication) getApplication();
							String temp = getString(R.string.approval_sms_content);
							// The SMS body is the approval_sms_content template filled with the
							// sender's nickname. The recipients are the approvers selected at
							// submit time.
							showSendSmsDialog(checkApproveUsers, String.format(
									temp, IMApplication.mySelf.getNickName()));

						} else {
							Toast.makeText(ApplyActivity1.this, ErrorMsg.getErrMsg(ApproveController.getInstance().getErrorCode())
									, Toast.LENGTH_SHORT)
									.show();
						}

					}
				});
			}
		}).start();
	}
	
	/**
	 * 提交审批表单
	 */
	private void submitApproval() {
		// Validates the active form, then builds a new ApproveItem and hands it to
		// startSubmitThread. The item carries event type "12" for outing or "11" for missed punch,
		// a title from approval_title_1, the selected approvers and the real related members.
		// Failed validation stops after its toast, before any loading dialog appears.
		if (FORM_TYPE == FORM_TYPE_OUT_DOOR) {// -----------提交 外出申请
			boolean isOkay = checkOutDoorValidate();
			if (isOkay) {

				dialog = new LoadingDialog(ApplyActivity1.this,
						getString(R.string.submit_apply));
				dialog.show();

				ApproveItem approval = new ApproveItem();
				String username;
				// An empty nickname falls back to the stored enterprise nickname; doEdit uses the
				// same rule for its title.
				if (StringUtil.isEmpty(IMApplication.mySelf.getNickName())) {
					username = SharedPreferenceUtil
							.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME);
				} else {
					username = IMApplication.mySelf.getNickName();
				}
				String temp = getString(R.string.approval_title_1);
				approval.setEventtype("12");
				approval.setTitle(String.format(temp, username,
						getString(R.string.out_door_list)));
				approval.setApprover(checkApproveUsers);
				approval.setOther_approver(getRealEntMemberList()); // 剔除个+号的数据

				OutDoor outDoor = new OutDoor();
				// End and start are written as date, one space, time, and loadApprovalDetail
				// depends on that single-space join. Example: date text D with leave time 09:00
				// gives "D 09:00".
				outDoor.setEndTime(tvOutDoorDate.getText().toString() + " "
						+ tvOutDoorBackTime.getText().toString());
				outDoor.setStartTime(tvOutDoorDate.getText().toString() + " "
						+ tvOutDoorLeaveTime.getText().toString());
				outDoor.setOutDoorReason(etOutdoorReason.getText().toString());

				approval.setOutDoor(outDoor);
				startSubmitThread(approval);

			}
		} else {
			if (FORM_TYPE == FORM_TYPE_FORGET_PUNCH_THE_CLOCK) {
				boolean isOkay = checkOutPunchTheClockValidate();
				if (isOkay) {

					dialog = new LoadingDialog(ApplyActivity1.this,
							getString(R.string.submit_apply));
					dialog.show();

					ApproveItem approval = new ApproveItem();
					String username;
					if (StringUtil.isEmpty(IMApplication.mySelf.getNickName())) {
						username = SharedPreferenceUtil
								.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME);
					} else {
						username = IMApplication.mySelf.getNickName();
					}
					String temp = getString(R.string.approval_title_1);
					approval.setEventtype("11");
					approval.setTitle(String.format(temp, username,
							getString(R.string.forget_punch_the_clock)));
					approval.setApprover(checkApproveUsers);
					approval.setOther_approver(getRealEntMemberList()); // 剔除个+号的数据

					ForgetPunchTheClock forgetPunchTheClock = new ForgetPunchTheClock();
					// The certifier is sent as mCertifier's user name, not the label text; doEdit
					// sends the label text instead.
					forgetPunchTheClock.setCertifier(mCertifier.getUsername());
					forgetPunchTheClock.setDate(tvForgetDate.getText()
							.toString());
					forgetPunchTheClock.setTime(tvForgetTime.getText()
							.toString());
					forgetPunchTheClock.setWorkType(tvPunchTheClockType
							.getText().toString());

					approval.setForgetPunchTheClock(forgetPunchTheClock);
					startSubmitThread(approval);
				}
			}
		}
	}

	/**
	 * 询问是否给审批人发送短信
	 */
	private void showSendSmsDialog(List<ApproveUser> approvers,
			final String content) {
		// Takes the part of each approver's entCC before the first '#' as the phone number;
		// approvers whose entCC is null are skipped. Example: "x#y" adds "x".
		for (ApproveUser approveUser : approvers) {
			String entCC = approveUser.getEntCC();
			if (entCC != null) {
				String[] tels = entCC.split("#");
				toList.add(tels[0]);
			}
		}
		// The prompt cannot be cancelled, so the user must pick a button. Both buttons set the
		// alter-approval result code and finish; only confirm sends the SMS.
		TipsDialog dialog = new TipsDialog(this,
				getString(R.string.approval_tips),
				getString(R.string.approval_send_sms_or_not),
				new TipsDialogListener() {

					@Override
					public void onConfirm() {
						SystemUtil.sendSMS(ApplyActivity1.this, toList,
								content);
						ApplyActivity1.this.setResult(ApprovalMainActivity.ACTIVITY_REQUEST_STATUS_CODE_ALTER_APPROVAL);
						finish();
					}

					@Override
					public void onCancel() {
						ApplyActivity1.this.setResult(ApprovalMainActivity.ACTIVITY_REQUEST_STATUS_CODE_ALTER_APPROVAL);
						finish();
					}
				});

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 检测考勤申请数据
	 */
	private boolean checkOutPunchTheClockValidate() {
		// Checks fields in order: date, time, type, certifier, approvers. Only the first missing
		// one gets a toast. Text is trimmed, so a field holding only spaces counts as empty.
		boolean valid = false;
		if (tvForgetDate.getText().toString().trim().equals("")) {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.punch_the_clock_date_null),
					Toast.LENGTH_SHORT).show();
		} else if (tvForgetTime.getText().toString().trim().equals("")) {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.punch_the_clock_time_null),
					Toast.LENGTH_SHORT).show();

		} else if (tvPunchTheClockType.getText().toString().trim().equals("")) {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.chose_punch_the_clock_type),
					Toast.LENGTH_SHORT).show();

		} else if (tvForgetCertifier.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.chose_certifier), Toast.LENGTH_SHORT)
					.show();

		} else if (checkApproveUsers.size() == 0) {

			Toast.makeText(getApplicationContext(),
					getString(R.string.approval_user_is_null),
					Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 检测外出申请数据
	 */
	private boolean checkOutDoorValidate() {
		// Outing order: reason, back time, date, leave time, approvers. Time order is not checked
		// here; it is checked when the back time is picked.
		boolean valid = false;
		if (etOutdoorReason.getText().toString().trim().equals("")) { // 原因不填写
			Toast.makeText(getApplicationContext(),
					getString(R.string.out_door_reason_null),
					Toast.LENGTH_SHORT).show();
		} else if (tvOutDoorBackTime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.out_door_back_time_null),
					Toast.LENGTH_SHORT).show();

		} else if (tvOutDoorDate.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.out_door_date_null), Toast.LENGTH_SHORT)
					.show();

		} else if (tvOutDoorLeaveTime.getText().toString().trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.out_door_leave_time_null),
					Toast.LENGTH_SHORT).show();

		} else if (checkApproveUsers.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.approval_user_is_null),
					Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 判断开始时间是否在结束时间之后
	 */
	private boolean isTime2SmallerThanTime1(String time1, String time2) {

		// Parses "HH:mm" strings and returns true when time2 is strictly earlier than time1.
		// Example: time1 "09:30" and time2 "09:15" have equal hours and 15 < 30, so the result is
		// true. Equal times return false. Input without a colon or with non-digits throws from the
		// split index or Integer.valueOf.
		String[] temp1 = time1.split(":");
		String[] temp2 = time2.split(":");

		if (Integer.valueOf(temp2[0]) < Integer.valueOf(temp1[0])) { // 时
			return true;
		} else {
			// The hour equality uses == on boxed Integers. Hours 0 to 23 fall in the range
			// Integer.valueOf caches, so equal hours yield the same object.
			if (Integer.valueOf(temp2[0]) == Integer.valueOf(temp1[0])
					&& Integer.valueOf(temp2[1]) < Integer.valueOf(temp1[1])) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 点击图标的事件处理
	 */
	@Override
	public void onClick(View v) {
		// Dispatches clicks registered with this activity by view id. The grid cells have their
		// own listeners in EntMemberAdapter.
		switch (v.getId()) {
		// 后退键
		case R.id.chatting_back_btn:
			finish();
			break;
		// 编辑键
		case R.id.btn_edit:
			doEdit();
			break;
		// 撤销键
		case R.id.btn_revoke:
			revokeApproval();
			break;
		// 点击审批按钮，选择审批人
		case R.id.ll_approve_user:
			showApproveUser();
			break;

		// 提交审批申请
		case R.id.btn_approval_create_submit:
			submitApproval();
			break;

		// 点击放弃撤销按钮
		case R.id.btn_abandoneded:
			// Abandoning asks for confirmation first. Only the positive button calls
			// abandonedApproval; the negative button just closes the dialog.
			new AlertDialog.Builder(this).setTitle(getString(R.string.approval_tips)).setMessage(getString(R.string.sure_abandoned_approval))
			.setPositiveButton(getString(R.string.approval_sure), new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int whichButton) {  
	                // 确定按钮事件  
	            	abandonedApproval();
	            }  
	        }).setNegativeButton(getString(R.string.approval_cancel), new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int whichButton) {  
	                // 取消按钮事件  
	            }  
	        }).show();  
			break;
		// 尚未处理的审批，可以选择同意审批
		case R.id.btn_approval_agree:
			doAgreeApproval();
			break;
		// 尚未处理的审批，可以拒绝审批
		case R.id.btn_approval_refuse:
			// 终止审批
			doRefuseApproval();
			break;

		// 选择忘打卡日期
		case R.id.ll_forget_date:
			doForgetPunchTheClockDate();
			break;

		// 选择忘打卡日期时间
		case R.id.ll_forget_time:
			doForgetPunchTheClockTime();
			break;

		// 选择打卡类型
		case R.id.ll_punch_the_clock_type:
			doForgetPunchTheClockType();
			break;

		// 选择证明人
		case R.id.ll_forget_certifier:
			doForgetPunchTheClockCertifier();
			break;
		// 外出申请选择日期
		case R.id.ll_date:
			doOutDoorDate();
			break;
		// 外出申请选择时间
		case R.id.ll_approval_out_door_leave_time:
			doOutDoorLeaveTime();
			break;

		// 外出申请返回时间
		case R.id.ll_approval_out_door_back_time: {
			doOutDoorBackTime();
			break;
		}

		}

	}

	/**
	 * Uses a local loading dialog, not the shared field. On success the caller receives RESULT_OK
	 * with the event id under "eventid", the same result contract used by revoke, agree and
	 * refuse.
	 */
	private void abandonedApproval() {
		final LoadingDialog mdailog = new LoadingDialog(this, getString(R.string.dealing));
		mdailog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The server call takes the event id plus a numeric id that
				// ApproveController.getEventIdByEventString derives from the event type string,
				// turned into a string by appending "".
				final boolean isSuccess = ApproveController.getInstance().abandonedApproval(mApproveItem.getEventid(), ApproveController.getEventIdByEventString(mApproveItem.getEventtype())+"");
				if(isSuccess){
					//放弃审批成功通知审批人  整体审批可能发生更改 所以 再取一次
					mApproveItem = ApproveController.getInstance().getApproveItemDetail(mApproveItem.getEventid());
					// The event type is copied into the type-name field before the refreshed item
					// is passed to sendApprovalNotify.
					mApproveItem.setEventtypeName(mApproveItem.getEventtype());
					ApproveController.getInstance().sendApprovalNotify(mApproveItem);
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(isSuccess){
							Intent intent = new Intent();
							intent.putExtra("eventid", mApproveItem.getEventid());
							ApplyActivity1.this.setResult(RESULT_OK, intent);
							Toast.makeText(ApplyActivity1.this, R.string.abandone_success, Toast.LENGTH_SHORT).show();
							
							finish();
						}
						else{
							Toast.makeText(ApplyActivity1.this, R.string.abandone_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
		
	}

	/**
	 * 点击编辑审批的情况下
	 */
	private void doEdit() {

		// btnEdit toggles an edit session. Entering enables the form rows and appends a '+'
		// placeholder. Finishing strips the placeholders and locks the form again. It then builds
		// an item from the on-screen values and submits it only if hasBeenModified reports a
		// change.
		if (isEditStatus)// 选中完成
		{

			isEditStatus = false;

			// 移除多一个+号的界面选中选为默认为空的ArrayList
			List<MemberItem> newCheckOtherApprovers = new ArrayList<MemberItem>();
			// getRealEntMemberList drops the placeholder added when editing began, so the grid
			// stops showing the '+' cell.
			newCheckOtherApprovers = getRealEntMemberList();

			checkEntMembers.clear();
			checkEntMembers.addAll(newCheckOtherApprovers);
			mEntMemberAdapter.notifyDataSetChanged();

			btnEdit.setText(getString(R.string.approval_edit));
			// 提交修改

			ApproveItem newApprove = new ApproveItem();
			// The new item is compared against mApproveItem as it was loaded, so on-screen values
			// that equal the originals send no request.
			newApprove.setOther_approver(getRealEntMemberList());
			newApprove.setApprover(checkApproveUsers);

			// 考勤
			if (FORM_TYPE == FORM_TYPE_FORGET_PUNCH_THE_CLOCK) {

				ForgetPunchTheClock forgetPunchTheClock = new ForgetPunchTheClock();

				// The certifier comes from its label here. The label holds either the loaded
				// certifier or a user name picked during this session.
				forgetPunchTheClock.setCertifier(tvForgetCertifier.getText()
						.toString());
				forgetPunchTheClock.setDate(tvForgetDate.getText().toString());
				forgetPunchTheClock.setTime(tvForgetTime.getText().toString());
				forgetPunchTheClock.setWorkType(tvPunchTheClockType.getText()
						.toString());

				findViewById(R.id.ll_approve_user).setClickable(false);
				findViewById(R.id.ll_forget_date).setClickable(false);
				findViewById(R.id.ll_forget_time).setClickable(false);
				findViewById(R.id.ll_forget_certifier).setClickable(false);
				findViewById(R.id.ll_punch_the_clock_type).setClickable(false);

				// 隐藏提交按钮
				findViewById(R.id.btn_approval_create_submit).setVisibility(
						View.GONE);

				newApprove.setForgetPunchTheClock(forgetPunchTheClock);
			} else { // 外出
				OutDoor outDoor = new OutDoor();
				outDoor.setStartTime(tvOutDoorDate.getText().toString() + " "
						+ tvOutDoorLeaveTime.getText().toString());
				outDoor.setEndTime(tvOutDoorDate.getText().toString() + " "
						+ tvOutDoorBackTime.getText().toString());
				outDoor.setOutDoorReason(etOutdoorReason.getText().toString());

				findViewById(R.id.ll_approve_user).setClickable(false);
				findViewById(R.id.ll_date).setClickable(false);
				findViewById(R.id.ll_approval_out_door_leave_time)
						.setClickable(false);
				findViewById(R.id.ll_approval_out_door_back_time)
						.setClickable(false);

				// 隐藏提交按钮
				findViewById(R.id.btn_approval_create_submit).setVisibility(
						View.GONE);
				etOutdoorReason.setEnabled(false);

				newApprove.setOutDoor(outDoor);
			}

			// 检查数据是否发生变化
			if (hasBeenModified(mApproveItem, newApprove)) {
				// 提交修改
				String username;
				// Event type and title are set only after the change check, since hasBeenModified
				// does not look at them.
				if (StringUtil.isEmpty(IMApplication.mySelf.getNickName())) {
					username = SharedPreferenceUtil
							.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME);

				} else {
					username = IMApplication.mySelf.getNickName();
				}
				String temp = getString(R.string.approval_title_1);

				if (FORM_TYPE == FORM_TYPE_OUT_DOOR) {
					newApprove.setEventtype("12");
					newApprove.setTitle(String.format(temp, username,
							getString(R.string.out_door_list)));
				} else {
					newApprove.setEventtype("11");
					newApprove.setTitle(String.format(temp, username,
							getString(R.string.forget_punch_the_clock)));
				}
				// submitEdit finishes the activity on success. If nothing changed, the activity
				// stays open with the form locked again.
				submitEdit(newApprove);
			}
		} else // 进入编辑
		{
			// Entering edit mode: unlock the rows of the active form, keep submit hidden, and show
			// the '+' cell so related members can be added.
			btnEdit.setText(getString(R.string.approval_complete));

			isEditStatus = true;

			// 打开编辑
			// 考勤
			if (FORM_TYPE == FORM_TYPE_FORGET_PUNCH_THE_CLOCK) {
				findViewById(R.id.ll_approve_user).setClickable(true);
				findViewById(R.id.ll_forget_date).setClickable(true);
				findViewById(R.id.ll_forget_time).setClickable(true);
				findViewById(R.id.ll_forget_certifier).setClickable(true);
				findViewById(R.id.ll_punch_the_clock_type).setClickable(true);

				// 隐藏提交按钮
				findViewById(R.id.btn_approval_create_submit).setVisibility(
						View.GONE);

			} else {
				findViewById(R.id.ll_approve_user).setClickable(true);
				findViewById(R.id.ll_date).setClickable(true);
				findViewById(R.id.ll_approval_out_door_leave_time)
						.setClickable(true);
				findViewById(R.id.ll_approval_out_door_back_time).setClickable(
						true);

				// 隐藏提交按钮
				findViewById(R.id.btn_approval_create_submit).setVisibility(
						View.GONE);

				etOutdoorReason.setEnabled(true);
			}

			// 点击编辑关联界面 +号出现 便于点击添加
			MemberItem lastItem = new MemberItem();
			// The placeholder is appended without looking for an existing one; the finishing
			// branch removes every entry whose user id is empty.
			lastItem.setUserid("");
			checkEntMembers.add(lastItem);
			mEntMemberAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 修改提交
	 * 
	 * @param approve
	 */
	private void submitEdit(final ApproveItem approve) {

		// Sends the edited item under the loaded event id on a worker thread; the new item carries
		// no event id of its own. Success sets the alter-approval result and finishes. Failure
		// shows the mapped error and leaves the form locked, so the user must press edit again to
		// change anything.
		dialog = new LoadingDialog(this, getString(R.string.approval_commit_data));
		dialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				TimeCountUtil.getInstance().setStartTime();

				final boolean res = ApproveController.getInstance().editApproval(
						mApproveItem.getEventid(), approve);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						TimeCountUtil.getInstance().setEndTime();
						TimeCountUtil.getInstance().printTime("修改审批==>");
						if (res) {// 操作成功
							Toast.makeText(ApplyActivity1.this,
									getString(R.string.approval_update_success), Toast.LENGTH_SHORT)
									.show();
							ApplyActivity1.this.setResult(ApprovalMainActivity.ACTIVITY_REQUEST_STATUS_CODE_ALTER_APPROVAL);
							finish();
						} else {
							String err = ErrorMsg.getErrMsg(ApproveController.getInstance().getErrorCode());
							Toast.makeText(ApplyActivity1.this, err, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		}).start();
	}

	/**
	 * 点击拒绝审批
	 */
	private void doRefuseApproval() {
		// Opens a reason dialog. Confirming replies with result "2" and the current status.
		// Success toasts, closes the dialog, returns the event id with RESULT_OK, asks the chat
		// handler to refresh and finishes. Failure shows the error; code -142 also returns the
		// event id and finishes.
		refuseDialog = new ApprovalDealDialog(this,
				getString(R.string.approval_refuse_1),
				new ApprovalDealDialogCallBack() {

					@Override
					public void onApprovalDealConfirmCallBack(final String memo) {
						// An existing loading dialog, created by another operation, is reused
						// rather than replaced.
						if (dialog == null) {
							dialog = new LoadingDialog(ApplyActivity1.this,
									getString(R.string.approval_submitting));
							dialog.show();
						}

						new Thread(new Runnable() {

							@Override
							public void run() {
								// The status sent is "3" when the loaded status is "3" and "0" for
								// anything else. Example: a loaded "1" is sent as "0".
								final String eventStatus;
								if (mApproveItem.getStatus().equals("0")) {
									eventStatus = "0";
								} else if (mApproveItem.getStatus().equals("3")) {
									eventStatus = "3";
								} else {
									eventStatus = "0";
								}

								final boolean res = ApproveController
										.getInstance().replyApprove(
												mApproveItem, memo, "2",
												eventStatus);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
											dialog = null;
										}
										if (res) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.approval_submit_success),
													Toast.LENGTH_SHORT).show();
											// The reason dialog stays open on failure, so the user
											// can try again with the same memo.
											if (refuseDialog != null) {
												refuseDialog.dismiss();
											}

											Intent data = new Intent();
											data.putExtra("eventid",mApproveItem.getEventid());
											ApplyActivity1.this.setResult(RESULT_OK, data);
										
											 // Notifies the handler registered in HandlerUnit, if any.
											 if (HandlerUnit.getMessageHandler() != null) {
											
												 HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();
											 
											 }

											  finish();

										} else {
											String err = ErrorMsg.getErrMsg(ApproveController
													.getInstance()
													.getErrorCode());
											Toast toast = Toast.makeText(ApplyActivity1.this,
													err, Toast.LENGTH_SHORT);
											toast.show();

											if (ApproveController
													.getInstance()
													.getErrorCode() == -142) {
												Intent data = new Intent();
												data.putExtra("eventid",mApproveItem
																.getEventid());
												ApplyActivity1.this.setResult(RESULT_OK,data);
												finish();
											}

										}
									}
								});
							}
						}).start();
					}

					@Override
					public void onApprovalDealCancelCallBack() {

					}
				});
		refuseDialog.show();
	}

	/**
	 * 点击批准审批
	 */
	private void doAgreeApproval() {

		// Same flow as doRefuseApproval but replies with result "1". The two differ only in that
		// value, the dialog title and which dialog field they keep.
		agreeDialog = new ApprovalDealDialog(this,
				getString(R.string.approval_aggree),
				new ApprovalDealDialogCallBack() {

					@Override
					public void onApprovalDealConfirmCallBack(final String memo) {
						if (dialog == null) {
							dialog = new LoadingDialog(ApplyActivity1.this,
									getString(R.string.approval_submitting));
							dialog.show();
						}

						new Thread(new Runnable() {

							@Override
							public void run() {
								final String eventStatus;
								if (mApproveItem.getStatus().equals("0")) {
									eventStatus = "0";
								} else if (mApproveItem.getStatus().equals("3")) {
									eventStatus = "3";
								} else {
									eventStatus = "0";
								}

								final boolean res = ApproveController
										.getInstance().replyApprove(
												mApproveItem, memo, "1",
												eventStatus);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
											dialog = null;
										}
										if (res) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.approval_submit_success),
													Toast.LENGTH_SHORT).show();
											if (agreeDialog != null) {
												agreeDialog.dismiss();
											}

											Intent data = new Intent();
											data.putExtra("eventid",mApproveItem.getEventid());
											
											ApplyActivity1.this.setResult(RESULT_OK, data);

											 // The chat message handler is sent a refresh message
											 // only when one is registered.
											 if (HandlerUnit.getMessageHandler() != null) {									
											
												 HandlerUnit.getMessageHandler().obtainMessage(ChatActivity.HANDLER_REFRESH_IMMSGLIST).sendToTarget();								 
											 
											 }

											 finish();

										} else {
											String err = ErrorMsg.getErrMsg(ApproveController
													.getInstance()
													.getErrorCode());
											Toast toast = Toast.makeText(ApplyActivity1.this,
													err, Toast.LENGTH_SHORT);
											toast.show();

											if (ApproveController
													.getInstance()
													.getErrorCode() == -142) {
												Intent data = new Intent();
												data.putExtra("eventid",mApproveItem
																.getEventid());
												ApplyActivity1.this.setResult(RESULT_OK,data);
												finish();
											}

										}
									}
								});
							}
						}).start();
					}

					@Override
					public void onApprovalDealCancelCallBack() {

					}
				});
		agreeDialog.show();
	}

	/**
	 * Asks for confirmation, then calls revokeApproval with the loaded event id on a worker
	 * thread. Success returns RESULT_OK with the event id and finishes. Failure shows the mapped
	 * error and keeps the screen open.
	 */
	private void revokeApproval() {
		TipsDialog dialog2 = new TipsDialog(ApplyActivity1.this,
				getString(R.string.approval_tips),
				getString(R.string.approval_sure_cancel_approval),
				new TipsDialogListener() {

					@Override
					public void onConfirm() {
						if (dialog == null) {
							dialog = new LoadingDialog(
									ApplyActivity1.this,
									getString(R.string.approval_cancel_approval));
							dialog.show();
						}

						// 撤销事件操作
						new Thread(new Runnable() {
							@Override
							public void run() {
								final boolean result = ApproveController
										.getInstance().revokeApproval(
												mApproveItem.getEventid());
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
											dialog = null;
										}

										if (result) {
											Intent intent = new Intent();
											intent.putExtra("eventid", mApproveItem
													.getEventid());
											ApplyActivity1.this.setResult(RESULT_OK,
													intent);
											finish();
										} else {
											String err = ErrorMsg
													.getErrMsg(ApproveController
															.getInstance()
															.getErrorCode());
											Toast toast = Toast.makeText(ApplyActivity1.this,err, Toast.LENGTH_SHORT);
											toast.show();
										}
									}
								});
							}
						}).start();
					}

					@Override
					public void onCancel() {

					}
				});
		dialog2.show();
	}

	/**
	 * 选择认证人
	 */
	private void doForgetPunchTheClockCertifier() {

		// Opens the organisation picker in single-check mode with the current certifier
		// preselected, or an empty list if none is set. The choice arrives in onActivityResult
		// under ACTIVITY_REQUEST_CODE_CHECK_CERTIFIER.
		Intent intent = new Intent(this, OrgnizationActivity1.class);
		intent.putExtra("isCheck", true);
		intent.putExtra("isSingleCheck", true);
		ArrayList<MemberItem> temp = new ArrayList<MemberItem>();
		if (mCertifier != null) {
			temp.add(mCertifier);
		}
		intent.putParcelableArrayListExtra("checkMembers", temp);
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CHECK_CERTIFIER);
	}

	/**
	 * 选择忘打卡类型
	 */
	private void doForgetPunchTheClockType() {

		// Offers two labels, work and off_work. The picked text is written to the type label as it
		// is, and that text is what gets submitted.
		List<String> temp = new ArrayList<String>();
		temp.add(getString(R.string.work));
		temp.add(getString(R.string.off_work));

		MenuListDialog dialog = new MenuListDialog(ApplyActivity1.this, temp,
				new OnMenuListDialogCallBackListener() {
					@Override
					public void onMenuListDialogItemClick(String itemText) {

						tvPunchTheClockType.setText(itemText);
					}
				}, R.style.myDialogTheme,
				getString(R.string.punch_the_clock_type));
		dialog.show();
	}

	/**
	 * 点击选择忘打卡时间，获取当前时间
	 */
	private void doForgetPunchTheClockTime() {

		// If the label already holds "HH:mm", it is split to seed the picker; otherwise the picker
		// gets null. Either way the chosen time is written back zero-padded. Example: hour 7 and
		// minute 5 give "07:05".
		String temp = tvForgetTime.getText().toString().trim();
		if (!temp.equals("")) {

			String[] temps = temp.split(":");
			Time time = new Time();
			time.setHour(Integer.valueOf(temps[0]));
			time.setMinute(Integer.valueOf(temps[1]));

			TimePickerDialog dialog = new TimePickerDialog(
					ApplyActivity1.this, time, R.style.datePickerDialogTheme,
					new TimePickerDialogCallBack() {

						@Override
						public void onTimeChosed(Time time) {
							StringBuilder timeText = new StringBuilder();
							// Values under 10 get a leading zero, so the text keeps the HH:mm
							// shape that the seeding split and isTime2SmallerThanTime1 parse.
							timeText.append((time.getHour() < 10) ? "0"
									+ time.getHour() : time.getHour() + "");
							timeText.append(":");
							timeText.append((time.getMinute() < 10) ? "0"
									+ time.getMinute() : time.getMinute() + "");
							tvForgetTime.setText(timeText.toString());
						}
					});
			dialog.show();
		} else {
			TimePickerDialog dialog = new TimePickerDialog(
					ApplyActivity1.this, null, R.style.datePickerDialogTheme,
					new TimePickerDialogCallBack() {

						@Override
						public void onTimeChosed(Time time) {
							StringBuilder timeText = new StringBuilder();
							timeText.append((time.getHour() < 10) ? "0"
									+ time.getHour() : time.getHour() + "");
							timeText.append(":");
							timeText.append((time.getMinute() < 10) ? "0"
									+ time.getMinute() : time.getMinute() + "");
							tvForgetTime.setText(timeText.toString());
						}
					});
			dialog.show();
		}

	}

	/**
	 * 点击选择忘打卡日期，获取当前日期
	 */
	private void doForgetPunchTheClockDate() {
		// An existing "y-M-d" label is split on '-' to seed the picker. The result is written as
		// the year, then month and day padded to two digits. Example: month 3 and day 9 are
		// appended as "-03-09" after the year.
		String temp = tvForgetDate.getText().toString().trim();
		if (!temp.equals("")) {

			String[] temps = temp.split("-");

			Time time = new Time();
			time.setYear(Integer.valueOf(temps[0]));
			time.setMonth(Integer.valueOf(temps[1]));
			time.setDay(Integer.valueOf(temps[2]));

			DatePickerDialog dialog = new DatePickerDialog(
					ApplyActivity1.this, time, R.style.datePickerDialogTheme,
					new DatePickerDialogCallBack() {

						@Override
						public void onDateChosed(Time time) {
							StringBuilder dateText = new StringBuilder();
							dateText.append(time.getYear());
							dateText.append("-");
							// The ternary yields either a String or an int; both append the same
							// digits to the builder.
							dateText.append((time.getMonth() < 10) ? "0"
									+ time.getMonth() : time.getMonth());
							dateText.append("-");
							dateText.append((time.getDay() < 10) ? "0"
									+ time.getDay() : time.getDay() + "");
							tvForgetDate.setText(dateText.toString());
						}
					});
			dialog.show();
		} else {
			DatePickerDialog dialog = new DatePickerDialog(
					ApplyActivity1.this, null, R.style.datePickerDialogTheme,
					new DatePickerDialogCallBack() {

						@Override
						public void onDateChosed(Time time) {
							StringBuilder dateText = new StringBuilder();
							dateText.append(time.getYear());
							dateText.append("-");
							dateText.append((time.getMonth() < 10) ? "0"
									+ time.getMonth() : time.getMonth());
							dateText.append("-");
							dateText.append((time.getDay() < 10) ? "0"
									+ time.getDay() : time.getDay() + "");
							tvForgetDate.setText(dateText.toString());
						}
					});
			dialog.show();
		}

	}

	/**
	 * 点击选择外出日期 获取当前日期
	 */
	private void doOutDoorDate() {
		// Same seeding and formatting as the missed punch date, writing to the outing date label
		// that submit joins with both times.
		String temp = tvOutDoorDate.getText().toString().trim();
		if (!temp.equals("")) {

			String[] temps = temp.split("-");

			Time time = new Time();
			time.setYear(Integer.valueOf(temps[0]));
			time.setMonth(Integer.valueOf(temps[1]));
			time.setDay(Integer.valueOf(temps[2]));

			DatePickerDialog dialog = new DatePickerDialog(
					ApplyActivity1.this, time, R.style.datePickerDialogTheme,
					new DatePickerDialogCallBack() {

						@Override
						public void onDateChosed(Time time) {
							StringBuilder dateText = new StringBuilder();
							dateText.append(time.getYear());
							dateText.append("-");
							dateText.append((time.getMonth() < 10) ? "0"
									+ time.getMonth() : time.getMonth() + "");
							dateText.append("-");
							dateText.append((time.getDay() < 10) ? "0"
									+ time.getDay() : time.getDay() + "");
							tvOutDoorDate.setText(dateText.toString());
						}
					});
			dialog.show();
		} else {
			DatePickerDialog dialog = new DatePickerDialog(
					ApplyActivity1.this, null, R.style.datePickerDialogTheme,
					new DatePickerDialogCallBack() {

						@Override
						public void onDateChosed(Time time) {
							StringBuilder dateText = new StringBuilder();
							dateText.append(time.getYear());
							dateText.append("-");
							dateText.append((time.getMonth() < 10) ? "0"
									+ time.getMonth() : time.getMonth() + "");
							dateText.append("-");
							dateText.append((time.getDay() < 10) ? "0"
									+ time.getDay() : time.getDay() + "");
							tvOutDoorDate.setText(dateText.toString());
						}
					});
			dialog.show();
		}

	}

	/**
	 * 活动跳转数据返回
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results are handled only on RESULT_OK; a cancelled picker leaves the lists and
		// certifier unchanged.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQUEST_CODE_CHECK_ENTMEMBER: {
				// The returned list replaces the selection, and a placeholder is appended so the
				// '+' cell stays last. If the extra is missing, the list ends up empty with no '+'
				// cell.
				checkEntMembers.clear();
				ArrayList<MemberItem> temp = data
						.getParcelableArrayListExtra("checkMembers");
				if (temp != null) {
					MemberItem lastItem = new MemberItem();
					lastItem.setUserid("");
					temp.add(lastItem);
					checkEntMembers.addAll(temp);
				}

				delSame(); // 剔除自己和与审批人重复的成员
				// mEntMemberAdapter is set at construction and never reassigned in this class, so
				// this return ends the case before the certifier branch below.
				if (mEntMemberAdapter != null) {

					mEntMemberAdapter.notifyDataSetChanged();
					return;

				}

			}
			case ACTIVITY_REQUEST_CODE_CHECK_CERTIFIER: {
				ArrayList<MemberItem> temp = data
						.getParcelableArrayListExtra("checkMembers");

				if (temp == null || temp.size() == 0) {// 证明人是单选
					return;
				}

				// Only the first returned member is used. Its user name goes to the label that
				// validation checks.
				mCertifier = temp.get(0);
				tvForgetCertifier.setText(mCertifier.getUsername());
			}

			}
		}

	}

	// 删除人员选取的重复数据
	private void delSame() {

		// Removes from checkEntMembers the signed-in account (KEY_AIPIM_ACCOUNT) and anyone
		// already among the approvers, then shows one toast if anything was removed. Example:
		// members [A, me, B] with approver B become [A].
		boolean hasSame = false;

		String sid = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		for (int i = 0; i < checkEntMembers.size(); i++) {
			if (!sid.equals(checkEntMembers.get(i).getUserid())) {
				for (int j = 0; j < checkApproveUsers.size(); j++) {
					if (checkEntMembers.get(i).getUserid()
							.equals(checkApproveUsers.get(j).getUserid())) {

						checkEntMembers.remove(i);
						// Stepping i back after a removal keeps the loop on the element that slid
						// into slot i, so neighbouring matches are not skipped.
						i--;
						hasSame = true;
						break;
					}
				}

			} else {
				checkEntMembers.remove(i);
				hasSame = true;
				i--;
			}
		}

		if (hasSame) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.make_a_copy_has_the_same),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 点击选择外出离开时间
	 */
	private void doOutDoorLeaveTime() {
		// Same seeding and zero-padding as the missed punch time, writing to the leave label.
		// Unlike the back-time picker, it does not compare the two times.
		String temp = tvOutDoorLeaveTime.getText().toString().trim();
		if (!temp.equals("")) {

			String[] temps = temp.split(":");
			Time time = new Time();
			time.setHour(Integer.valueOf(temps[0]));
			time.setMinute(Integer.valueOf(temps[1]));

			TimePickerDialog dialog = new TimePickerDialog(
					ApplyActivity1.this, time, R.style.datePickerDialogTheme,
					new TimePickerDialogCallBack() {

						@Override
						public void onTimeChosed(Time time) {
							StringBuilder timeText = new StringBuilder();
							timeText.append((time.getHour() < 10) ? "0"
									+ time.getHour() : time.getHour() + "");
							timeText.append(":");
							timeText.append((time.getMinute() < 10) ? "0"
									+ time.getMinute() : time.getMinute() + "");
							tvOutDoorLeaveTime.setText(timeText.toString());
						}
					});
			dialog.show();
		} else {
			TimePickerDialog dialog = new TimePickerDialog(
					ApplyActivity1.this, null, R.style.datePickerDialogTheme,
					new TimePickerDialogCallBack() {

						@Override
						public void onTimeChosed(Time time) {
							StringBuilder timeText = new StringBuilder();
							timeText.append((time.getHour() < 10) ? "0"
									+ time.getHour() : time.getHour() + "");
							timeText.append(":");
							timeText.append((time.getMinute() < 10) ? "0"
									+ time.getMinute() : time.getMinute() + "");
							tvOutDoorLeaveTime.setText(timeText.toString());
						}
					});
			dialog.show();
		}

	}

	/**
	 * 点击选择外出返回时间
	 */
	private void doOutDoorBackTime() {

		// Like the leave-time picker, but after writing the back time it compares it with a
		// non-empty leave time and clears it with a toast if it is earlier. Example: leave "14:00"
		// with back "13:30" is cleared; back "14:00" is kept.
		String temp = tvOutDoorBackTime.getText().toString().trim();
		if (!temp.equals("")) {

			String[] temps = temp.split(":");
			Time time = new Time();
			time.setHour(Integer.valueOf(temps[0]));
			time.setMinute(Integer.valueOf(temps[1]));

			TimePickerDialog dialog = new TimePickerDialog(
					ApplyActivity1.this, time, R.style.datePickerDialogTheme,
					new TimePickerDialogCallBack() {

						@Override
						public void onTimeChosed(Time time) {
							StringBuilder timeText = new StringBuilder();
							timeText.append((time.getHour() < 10) ? "0"
									+ time.getHour() : time.getHour() + "");
							timeText.append(":");
							timeText.append((time.getMinute() < 10) ? "0"
									+ time.getMinute() : time.getMinute() + "");
							tvOutDoorBackTime.setText(timeText.toString());
							if (!tvOutDoorLeaveTime.getText().toString()
									.equals("")) {
								// 判断选择外出返回时间是否可以
								if (isTime2SmallerThanTime1(tvOutDoorLeaveTime
										.getText().toString(), tvOutDoorBackTime
										.getText().toString())) {
									// Clearing the label makes checkOutDoorValidate reject the
									// form until a back time no earlier than the leave time is
									// picked.
									tvOutDoorBackTime.setText("");
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.back_time_small_than_leave_time),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
			dialog.show();
		} else {
			TimePickerDialog dialog = new TimePickerDialog(
					ApplyActivity1.this, null, R.style.datePickerDialogTheme,
					new TimePickerDialogCallBack() {

						@Override
						public void onTimeChosed(Time time) {
							StringBuilder timeText = new StringBuilder();
							timeText.append((time.getHour() < 10) ? "0"
									+ time.getHour() : time.getHour() + "");
							timeText.append(":");
							timeText.append((time.getMinute() < 10) ? "0"
									+ time.getMinute() : time.getMinute() + "");
							tvOutDoorBackTime.setText(timeText.toString());
							if (!tvOutDoorLeaveTime.getText().toString()
									.equals("")) {
								// 判断选择外出返回时间是否可以
								if (isTime2SmallerThanTime1(tvOutDoorLeaveTime
										.getText().toString(), tvOutDoorBackTime
										.getText().toString())) {
									tvOutDoorBackTime.setText("");
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.back_time_small_than_leave_time),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Resets isCheck on the selected approvers and members. In the picker path those approvers
		// are the same objects held in the static ApproveController.approverList, whose flags the
		// picker reads. The next opening therefore starts with nothing ticked.
		super.onDestroy();
		List<ApproveUser> lU = checkApproveUsers;
		for (ApproveUser u : lU) {
			u.isCheck = false;
		}

		List<MemberItem> lM = checkEntMembers;
		for (MemberItem i : lM) {
			i.isCheck = false;
		}
	}

	/**
	 * 显示审批的条目
	 */
	private void showApproveUser() {

		// 检查本地是否已经拉取下来人员信息缓存 如没有则从服务端进行拉取
		if (ApproveController.approverList != null
				&& ApproveController.approverList.size() > 0) {
			// Treats the static ApproveController.approverList as a cache. When it has entries,
			// the dialog opens on it directly. Otherwise the list is fetched on a worker thread;
			// if the result is non-empty this method runs again and opens the dialog, and an empty
			// result shows a server-exception toast.
			ApproveUserListDialog appDialog = new ApproveUserListDialog(
					ApplyActivity1.this, ApproveController.approverList,
					R.style.myDialogTheme,
					getString(R.string.approval_member),
					new ApproveUserDialogCallBack() {
						@Override
						public void onApproveUserCheckCallBack() {
							// The selection is rebuilt from the isCheck flags of the cached list.
							// delSame then drops related members who became approvers, and both
							// grids refresh.
							List<ApproveUser> list = ApproveController.approverList;
							checkApproveUsers.clear();
							for (ApproveUser user : list) {
								if (user.isCheck) {
									checkApproveUsers.add(user);
								}
							}
							delSame();
							if (mEntMemberAdapter != null)
								mEntMemberAdapter.notifyDataSetChanged();

							if (mApprovalMemberAdapter != null)
								mApprovalMemberAdapter.notifyDataSetChanged();
						}
					});
			appDialog.show();

		} else {
			// A loading dialog already created by another operation is reused.
			if (ApplyActivity1.this.dialog == null) {
				dialog = new LoadingDialog(ApplyActivity1.this, getString(R.string.approval_loading));
			}
			dialog.show();
			new Thread(new Runnable() {
				@Override

				public void run() {

					ApproveController.approverList = ApproveController
							.getInstance().getApproveUsersInfo();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							if (ApproveController.approverList != null
									&& ApproveController.approverList.size() > 0) {
								showApproveUser();
							} else {

								Toast.makeText(ApplyActivity1.this,
										getString(R.string.approval_attach_server_exception), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				}
			}).start();
		}

	}

	/**
	 * 获取真实存在的企业关联成员list
	 * 
	 * @return
	 */
	private ArrayList<MemberItem> getRealEntMemberList() {

		// Returns a new list holding every entry of checkEntMembers whose user id is not empty, so
		// placeholders never reach the server or a picker. A null list gives an empty result.
		// Example: [A, B, placeholder] gives [A, B].
		ArrayList<MemberItem> result = new ArrayList<MemberItem>();

		if (checkEntMembers != null) {

			for (MemberItem tempItem : checkEntMembers) {
				if (!tempItem.getUserid().equals("")) {
					result.add(tempItem);
				}
			}

			return result;

		} else {
			return result;
		}

	}

	/**
	 * 企业成员关联主体
	 */
	public class EntMemberAdapter extends BaseAdapter {

		/**
		 * The adapter holds the same list object the activity mutates, so notifyDataSetChanged
		 * alone refreshes the grid after changes.
		 */
		private Context mContext;

		private List<MemberItem> memberList;

		public EntMemberAdapter(Context context, List<MemberItem> list) {
			memberList = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Cells are recycled. The holder stored as the view tag avoids looking up the child
			// views again.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.groupinfo_gridview_item, parent, false);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.iv_item_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// In create mode the last cell is always drawn as '+', whatever it holds; in detail
			// mode only a last entry with an empty user id is. Tapping '+' opens the multi-select
			// organisation picker preloaded with the real members.
			if (OP_MODE == OP_MODE_CREATE) { // 创建新的审批事件----
				if (position + 1 == getCount()) {
					holder.name.setText("");
					holder.logo.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.add_group_member));
					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ApplyActivity1.this,
									OrgnizationActivity1.class);
							intent.putExtra("isCheck", true);
							intent.putParcelableArrayListExtra(
									"checkMembers",
									getRealEntMemberList());

							startActivityForResult(intent,
									ACTIVITY_REQUEST_CODE_CHECK_ENTMEMBER);
						}
					});
				} else {

					MemberItem user = memberList.get(position);
					holder.name.setText(user.getUsername());
					holder.logo
							.setBackgroundDrawable(mContext.getResources()
									.getDrawable(R.drawable.default_avatar));
					// An empty listener is set on ordinary cells, so a recycled view that earlier
					// showed '+' does not keep opening the picker.
					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
				}
			} else { // 查看审批事件的时候---
				MemberItem user = memberList.get(position);
				// In detail mode the placeholder exists only during an edit session, so the '+'
				// cell appears only then.
				if (user.getUserid().equals("")
						&& position + 1 == getCount()) {

					holder.name.setText(user.getUsername());
					holder.logo.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.add_group_member));
					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ApplyActivity1.this,
									OrgnizationActivity1.class);
							intent.putExtra("isCheck", true);
							intent.putParcelableArrayListExtra(
									"checkMembers",
									getRealEntMemberList());

							startActivityForResult(intent,
									ACTIVITY_REQUEST_CODE_CHECK_ENTMEMBER);
						}
					});
				} else {
					holder.name.setText(user.getUsername());
					holder.logo
							.setBackgroundDrawable(mContext.getResources()
									.getDrawable(R.drawable.default_avatar));
					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
				}
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView logo;
			public TextView name;
		}

	}

	/**
	 * 审批数据
	 */
	class ApprovalMemberAdapter extends BaseAdapter {

		/**
		 * Draws checkApproveUsers by name with the default avatar. It has no '+' cell, because
		 * approvers are picked through the ll_approve_user row.
		 */
		private Context mContext;

		private List<ApproveUser> memberList;

		public ApprovalMemberAdapter(Context context, List<ApproveUser> list) {
			memberList = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.groupinfo_gridview_item, parent, false);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.iv_item_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.logo.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.default_avatar));

			ApproveUser user = memberList.get(position);
			holder.name.setText(user.getName());

			return convertView;
		}

		class ViewHolder {
			public ImageView logo;
			public TextView name;
		}

	}

}
