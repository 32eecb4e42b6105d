/*
 * Drives one approval form in two modes, chosen by the op_mode extra. In create mode, onCreate
 * builds the type-specific form with initForm; submitApproval then validates, copies the fields
 * into an ApproveItem through setForm, and sends it on a worker thread. In detail mode,
 * loadApprovalDetail fetches the item, and showApprovalDetail builds the same form, fills it
 * read-only through showForm, and reveals the actions allowed for approvalType and status. Every
 * server call runs on a new thread and posts back with runOnUiThread. formType, formView, llLines
 * and the line lists are shared state that initForm must set before the other steps read it.
 */
package com.fenvatia.imdemo.ui.approval;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.adapter.PurchasedetailAdapter;
import com.fenvatia.imdemo.controller.approve.ApproveController;
import com.fenvatia.imdemo.controller.approve.model.ApproveItem;
import com.fenvatia.imdemo.controller.approve.model.ApproveUser;
import com.fenvatia.imdemo.controller.approve.model.AskForLeave;
import com.fenvatia.imdemo.controller.approve.model.EntertainLinesApplication;
import com.fenvatia.imdemo.controller.approve.model.EventTypeModel;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;
import com.fenvatia.imdemo.controller.approve.model.OfficeSupplies;
import com.fenvatia.imdemo.controller.approve.model.OverTimeApplication;
import com.fenvatia.imdemo.controller.approve.model.PurchaseDetail;
import com.fenvatia.imdemo.controller.approve.model.TimeCounter;
import com.fenvatia.imdemo.entity.Time;
import com.fenvatia.imdemo.ui.OrgnizationActivity1;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.PictureUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.StringUtil;
import com.fenvatia.imdemo.view.ApprovalDealDialog;
import com.fenvatia.imdemo.view.ApprovalDealDialog.ApprovalDealDialogCallBack;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.approvedialog.ApproveUserListDialog;
import com.fenvatia.imdemo.view.approvedialog.ApproveUserListDialog.ApproveUserDialogCallBack;
import com.fenvatia.imdemo.view.datetimepicker.DataCallBackListener;
import com.fenvatia.imdemo.view.datetimepicker.DateTimePickerDialog;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.fenvatia.imdemo.view.dialog.TipsDialog.TipsDialogListener;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;
import com.fenvatia.imdemo.view.menulistdialog.OnMenuListDialogCallBackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用审批单（请假条、采购申请单等；外出申请和漏打卡由 ApplyActivity1 处理）。
 * 发起（op_mode = OP_MODE_CREATE，带 eventtype、eventtypename，可带文档图片 doc_image 作附件）：
 * 填写申请内容，选审批人和抄送人后提交，成功时以 RESULT_OK 结束。
 * 查看（op_mode = OP_MODE_DETAIL，带 eventid 和 approvalType：1 待我审批，2 我已审批，3 我发起的，4 抄送我的）：
 * 从服务器取详情；审批人可同意或拒绝，申请人可撤回待审批的、撤销已通过的，处理成功时以 RESULT_OK 和 eventid 结束。
 * 界面用 activity_apply_1 的标题栏、审批人、抄送人、审批状态和按钮，申请内容和附件在 apply_common_form 里。
 * 请假条、采购申请单、加班申请单、办公用品申请单、招待额度审批单在申请内容之上另有该类型的表单（initForm）。
 */
public class ApplyActivity extends Activity implements OnClickListener {

	public static final int OP_MODE_DETAIL = 1; // 查看详情

	/**
	 * Also the default when the op_mode extra is missing.
	 */
	public static final int OP_MODE_CREATE = 2; // 发起审批

	/**
	 * Request code for the member picker; onActivityResult matches on it.
	 */
	private final int ACTIVITY_REQUEST_CODE_CHECK_ENTMEMBER = 1; // 选择抄送人

	// 有自己表单的类型编号，同 ApproveController.getAllEventList
	private static final int TYPE_ASK_LEAVE = 1;

	private static final int TYPE_PURCHASE_ORDER = 2;

	private static final int TYPE_OVERTIME = 6;

	private static final int TYPE_OFFICE_SUPPLIES = 7;

	private static final int TYPE_ENTERTAIN = 9;

	private int opMode;

	/**
	 * -1 when the extra is absent, which matches none of the detail branches, so no action button
	 * is shown.
	 */
	private int approvalType;

	/**
	 * Sent unchanged as the event type of a new approval; in detail mode it may be null.
	 */
	private String eventType;

	private String eventTypeName;

	private String eventId;

	/**
	 * Local path of an image attached at creation; it is shown as a preview and also sent as the
	 * attachment.
	 */
	private String docImage;

	/**
	 * Replaced by the fetched item in detail mode; reply, revoke and abandon read its id and
	 * status.
	 */
	private ApproveItem mApproveItem = new ApproveItem();

	/** 选中的审批人，是 ApproveController.approverList 里的对象 */
	private List<ApproveUser> checkApproveUsers = new ArrayList<ApproveUser>();

	/**
	 * An ArrayList so it can travel as a parcelable list to the member picker. The member adapter
	 * holds this same object, so it is only ever cleared and refilled.
	 */
	private ArrayList<MemberItem> checkEntMembers = new ArrayList<MemberItem>();

	private NameAdapter mApproverAdapter;

	private NameAdapter mMemberAdapter;

	private EditText etContent;

	private ImageView ivAttachment;

	/**
	 * Null whenever no loading dialog is live; dismissLoading clears it so the next showLoading
	 * builds a new one with its own message.
	 */
	private LoadingDialog dialog = null;

	/**
	 * Stays -1 until initForm maps a type with its own form; every switch on it then falls to
	 * default.
	 */
	private int formType = -1;

	/** 该类型的表单，没有时为 null */
	private View formView;

	/** 请假条、加班申请单由 TimeCounter 算出的时长（小时） */
	private float hours;

	/**
	 * Fetched on the first tap and cached afterwards; null or empty triggers a fetch.
	 */
	private List<EventTypeModel> leaveTypes;

	/**
	 * Handed to PurchasedetailAdapter in initForm and attached unchanged to the approval in
	 * setForm.
	 */
	private List<PurchaseDetail> purchaseDetails = new ArrayList<PurchaseDetail>();

	private PurchasedetailAdapter mPurchaseAdapter;

	/**
	 * Each office-supply row's text watchers write into their element of this list.
	 */
	private List<OfficeSupplies> officeSupplies = new ArrayList<OfficeSupplies>();

	/** 采购明细或办公用品的各行 */
	private ViewGroup llLines;

	/** 采购明细改了数量或单价后 PurchasedetailAdapter 发来消息 2：重算合计 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored.
			if (msg.what == 2) {
				showTotal();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apply_1);

		Intent intent = getIntent();
		// A missing op_mode means create.
		opMode = intent.getIntExtra("op_mode", OP_MODE_CREATE);
		approvalType = intent.getIntExtra("approvalType", -1);
		eventType = intent.getStringExtra("eventtype");
		eventTypeName = intent.getStringExtra("eventtypename");
		eventId = intent.getStringExtra("eventid");
		docImage = intent.getStringExtra("doc_image");

		((TextView) findViewById(R.id.approve_title)).setText(eventTypeName);
		ViewGroup main = (ViewGroup) findViewById(R.id.ll_main);
		// The common form goes in at index 0 of ll_main. initForm later inserts the type form at
		// index 0 as well, which places it above the common form.
		main.addView(getLayoutInflater().inflate(R.layout.apply_common_form, main, false), 0);
		etContent = (EditText) findViewById(R.id.et_apply_content);
		ivAttachment = (ImageView) findViewById(R.id.iv_apply_attachment);

		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.btn_approval_create_submit).setOnClickListener(this);
		findViewById(R.id.ll_approve_user).setOnClickListener(this);
		findViewById(R.id.btn_approval_agree).setOnClickListener(this);
		findViewById(R.id.btn_approval_refuse).setOnClickListener(this);
		findViewById(R.id.btn_revoke).setOnClickListener(this);
		findViewById(R.id.btn_abandoneded).setOnClickListener(this);

		// The approver grid has no '+' cell; approvers are chosen through the ll_approve_user row
		// instead.
		mApproverAdapter = new NameAdapter(checkApproveUsers, false);
		((GridView) findViewById(R.id.gv_group_member)).setAdapter(mApproverAdapter);
		// Only create mode gets a trailing '+' cell for adding cc members.
		mMemberAdapter = new NameAdapter(checkEntMembers, opMode == OP_MODE_CREATE);
		GridView gvMember = (GridView) findViewById(R.id.gv_ent_member);
		gvMember.setAdapter(mMemberAdapter);
		gvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后的“+”格打开组织架构选抄送人
				if (opMode == OP_MODE_CREATE && position == checkEntMembers.size()) {
					Intent intent = new Intent(ApplyActivity.this, OrgnizationActivity1.class);
					intent.putExtra("isCheck", true);
					// The current selection is sent under checkMembers, the same key
					// onActivityResult reads the result from.
					intent.putParcelableArrayListExtra("checkMembers", checkEntMembers);
					startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CHECK_ENTMEMBER);
				}
			}
		});

		if (opMode == OP_MODE_CREATE) {
			initForm(eventTypeName);
			// llLines is set only for purchase and office-supply forms, which start with one empty
			// line.
			if (llLines != null) {
				addLine();
			}
			if (!StringUtil.isEmpty(docImage)) {
				showAttachment(PictureUtil.loadBigPictureFromPath(docImage));
			}
		} else {
			// Detail mode is read-only: the content is locked, the approver row is not clickable
			// and submit is hidden. The type form is built only after the item arrives, because
			// its type comes from the server.
			etContent.setEnabled(false);
			findViewById(R.id.ll_approve_user).setClickable(false);
			findViewById(R.id.btn_approval_create_submit).setVisibility(View.GONE);
			loadApprovalDetail();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.ll_approve_user:
			showApproveUser();
			break;
		case R.id.btn_approval_create_submit:
			submitApproval();
			break;
		case R.id.btn_approval_agree:
			// '1' agrees and '2' refuses; the code is forwarded as the reply status.
			showReplyDialog(getString(R.string.approval_aggree), "1");
			break;
		case R.id.btn_approval_refuse:
			showReplyDialog(getString(R.string.approval_refuse_1), "2");
			break;
		case R.id.btn_revoke:
			// false revokes a pending request, while true abandons one that has passed.
			confirm(getString(R.string.approval_sure_cancel_approval), false);
			break;
		case R.id.btn_abandoneded:
			confirm(getString(R.string.sure_abandoned_approval), true);
			break;
		// These ids exist only after initForm has inflated a form that contains them and attached
		// this listener.
		case R.id.tv_leave_type:
			showLeaveTypes();
			break;
		case R.id.tv_approval_start_time:
		case R.id.tv_approval_end_time:
			pickTime((TextView) v);
			break;
		case R.id.btn_add_line:
			addLine();
			break;
		default:
			break;
		}
	}

	/**
	 * 在申请内容之上加上该类型的表单（类型名称见 ApproveController 的 TYPE_*）：请假条选类型和时间，
	 * 加班申请单选时间、填事由，二者的时长由 TimeCounter 计算；采购申请单、办公用品申请单是可添加的明细和合计；
	 * 招待额度审批单是招待的各项。其余类型只有申请内容。
	 */
	private void initForm(String typeName) {
		// ApproveController maps the type name to a number. For example, a name that maps to 6
		// gets the overtime layout, while a null name or any unlisted number returns early and
		// formView stays null.
		formType = typeName == null ? -1 : ApproveController.getEventIdByEventString(typeName);
		int layout;
		switch (formType) {
		case TYPE_ASK_LEAVE:
			layout = R.layout.apply_approval_leave;
			break;
		case TYPE_PURCHASE_ORDER:
			layout = R.layout.applay_approval_purchase_order;
			break;
		case TYPE_OVERTIME:
			layout = R.layout.apply_approval_overtime;
			break;
		case TYPE_OFFICE_SUPPLIES:
			layout = R.layout.apply_office_supplies_applicaiton;
			break;
		case TYPE_ENTERTAIN:
			layout = R.layout.apply_entertain_lines_application;
			break;
		default:
			return;
		}
		ViewGroup main = (ViewGroup) findViewById(R.id.ll_main);
		formView = getLayoutInflater().inflate(layout, main, false);
		// Inserted at index 0, above the common form that onCreate added.
		main.addView(formView, 0);
		if (formType == TYPE_ASK_LEAVE) {
			findViewById(R.id.tv_leave_type).setOnClickListener(this);
		}
		if (formType == TYPE_ASK_LEAVE || formType == TYPE_OVERTIME) {
			findViewById(R.id.tv_approval_start_time).setOnClickListener(this);
			findViewById(R.id.tv_approval_end_time).setOnClickListener(this);
		}
		if (formType == TYPE_PURCHASE_ORDER || formType == TYPE_OFFICE_SUPPLIES) {
			// Setting llLines only for these two types is what onCreate tests before adding the
			// first line.
			llLines = (ViewGroup) findViewById(R.id.ll_lines);
			if (formType == TYPE_PURCHASE_ORDER) {
				mPurchaseAdapter = new PurchasedetailAdapter(this, null, purchaseDetails, mHandler);
			}
			findViewById(R.id.btn_add_line).setOnClickListener(this);
		}
	}

	/**
	 * 详情里该类型的表单内容，只读
	 */
	private void showForm(ApproveItem item) {
		// Types without their own form show nothing beyond the content field.
		if (formView == null) {
			return;
		}
		switch (formType) {
		case TYPE_ASK_LEAVE:
			AskForLeave leave = item.getAskForLeave();
			if (leave != null) {
				setText(R.id.tv_leave_type, leave.getLeaveType());
				setText(R.id.tv_approval_start_time, leave.getStartTime());
				setText(R.id.tv_approval_end_time, leave.getEndTime());
				// The hours come from the server item rather than being recomputed; showHours
				// checks the weekend using the times set just above, so those must be set first.
				showHours(item.getHours());
			}
			break;
		case TYPE_OVERTIME:
			OverTimeApplication overTime = item.getOverTime();
			if (overTime != null) {
				setText(R.id.tv_approval_start_time, overTime.getDstart());
				setText(R.id.tv_approval_end_time, overTime.getDend());
				setText(R.id.et_overtime_reason, overTime.getOtreason());
				showHours(item.getHours());
			}
			break;
		case TYPE_PURCHASE_ORDER:
		case TYPE_OFFICE_SUPPLIES:
			// lines decides the row count. Both field lists are filled before the loop because
			// showLine reads the list that matches formType.
			List<?> lines = formType == TYPE_PURCHASE_ORDER ? item.getPurchaseDetails() : item.getOfficeSupplies();
			purchaseDetails.addAll(item.getPurchaseDetails());
			officeSupplies.addAll(item.getOfficeSupplies());
			for (int i = 0; i < lines.size(); i++) {
				showLine(i);
			}
			showTotal();
			// Adding lines is hidden in detail mode.
			findViewById(R.id.btn_add_line).setVisibility(View.GONE);
			break;
		case TYPE_ENTERTAIN:
			EntertainLinesApplication entertain = item.getEntertain();
			if (entertain != null) {
				setText(R.id.et_entertain_sd, entertain.getSd());
				setText(R.id.et_entertain_snum, entertain.getSnum());
				setText(R.id.et_entertain_accompanynum, entertain.getAccompanynum());
				setText(R.id.et_entertain_guestfrom, entertain.getGuestfrom());
				setText(R.id.et_entertain_guestinfo, entertain.getGuestinfo());
				setText(R.id.et_entertain_sreason, entertain.getSreason());
				setText(R.id.et_entertain_samount, entertain.getSamount());
				setText(R.id.et_entertain_sstandard, entertain.getSstandard());
			}
			break;
		default:
			break;
		}
		// disable walks the whole form subtree, including the rows showLine just added, so it must
		// run last.
		disable(formView);
	}

	/**
	 * 把该类型表单的内容放进要提交的审批
	 */
	private void setForm(ApproveItem approval) {
		switch (formType) {
		case TYPE_ASK_LEAVE:
			AskForLeave leave = new AskForLeave();
			leave.setLeaveType(text(R.id.tv_leave_type));
			leave.setStartTime(text(R.id.tv_approval_start_time));
			leave.setEndTime(text(R.id.tv_approval_end_time));
			approval.setAskForLeave(leave);
			// hours is stored as text; for example, 7.5 becomes '7.5'.
			approval.setHours(String.valueOf(hours));
			break;
		case TYPE_OVERTIME:
			OverTimeApplication overTime = new OverTimeApplication();
			overTime.setDstart(text(R.id.tv_approval_start_time));
			overTime.setDend(text(R.id.tv_approval_end_time));
			overTime.setOtreason(text(R.id.et_overtime_reason));
			// Overtime also carries the content, which submitApproval sets on the approval before
			// calling setForm.
			overTime.setContent(approval.getContent());
			approval.setOverTime(overTime);
			approval.setHours(String.valueOf(hours));
			break;
		case TYPE_PURCHASE_ORDER:
			// The field lists are attached directly, with the rows as edited on screen.
			approval.setPurchaseDetails(purchaseDetails);
			break;
		case TYPE_OFFICE_SUPPLIES:
			approval.setOfficeSupplies(officeSupplies);
			break;
		case TYPE_ENTERTAIN:
			EntertainLinesApplication entertain = new EntertainLinesApplication();
			entertain.setSd(text(R.id.et_entertain_sd));
			entertain.setSnum(text(R.id.et_entertain_snum));
			entertain.setAccompanynum(text(R.id.et_entertain_accompanynum));
			entertain.setGuestfrom(text(R.id.et_entertain_guestfrom));
			entertain.setGuestinfo(text(R.id.et_entertain_guestinfo));
			entertain.setSreason(text(R.id.et_entertain_sreason));
			entertain.setSamount(text(R.id.et_entertain_samount));
			entertain.setSstandard(text(R.id.et_entertain_sstandard));
			approval.setEntertain(entertain);
			break;
		default:
			break;
		}
	}

	private String text(int id) {
		// The text is trimmed, so input made only of spaces counts as empty in validation and is
		// sent trimmed.
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private static void disable(View view) {
		// Disables groups as well as leaves, recursing into nested rows and inputs.
		view.setEnabled(false);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				disable(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * 请假类型选择框；类型还没取过时先从服务器取
	 */
	private void showLeaveTypes() {
		// Cached types open the chooser at once. Otherwise a fetch runs and the method calls
		// itself again once types arrive, landing in this branch.
		if (leaveTypes != null && leaveTypes.size() > 0) {
			List<String> names = new ArrayList<String>();
			for (EventTypeModel type : leaveTypes) {
				names.add(type.getName());
			}
			new MenuListDialog(this, names, new OnMenuListDialogCallBackListener() {
				@Override
				public void onMenuListDialogItemClick(String value) {
					// The chosen name lives only in the label; setForm reads it back from there.
					setText(R.id.tv_leave_type, value);
				}
			}, R.style.myDialogTheme, getString(R.string.approval_leave_type)).show();
			return;
		}
		showLoading(R.string.approval_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<EventTypeModel> types = ApproveController.getInstance().getLeaveTypeInfo();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						// A failed fetch stores null or empty, so the next tap fetches again.
						leaveTypes = types;
						if (types != null && types.size() > 0) {
							showLeaveTypes();
						} else {
							Toast.makeText(ApplyActivity.this, getString(R.string.approval_attach_server_exception),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 选开始或结束时间，再由 TimeCounter 重算时长
	 */
	private void pickTime(final TextView tv) {
		new DateTimePickerDialog(this, new DataCallBackListener() {
			@Override
			public void refreshActivity(Time time) {
				// The picked time is written before both fields are read, so the count sees the
				// new value.
				tv.setText(time.getTimeString());
				String start = text(R.id.tv_approval_start_time), end = text(R.id.tv_approval_end_time);
				// Leave and overtime use different counts; the result is read back from the shared
				// TimeCounter right after.
				if (formType == TYPE_ASK_LEAVE) {
					TimeCounter.getInstance().countTimeOfAskForLeave(start, end);
				} else {
					TimeCounter.getInstance().countOverTime(start, end);
				}
				hours = TimeCounter.getInstance().getHours();
				showHours(String.valueOf(hours));
			}
		}, true).show();
	}

	/**
	 * 时长（小时）；请假跨了周末时注明，TimeCounter 把其间的每一天都按整个工作日计
	 */
	private void showHours(String hours) {
		// Takes a string so detail mode can show the server's value unchanged; for example, '8.0'
		// is followed by the hour label.
		String text = hours + getString(R.string.approval_hour);
		if (formType == TYPE_ASK_LEAVE
				&& TimeCounter.getInstance().isCoverWeekEnd(text(R.id.tv_approval_start_time), text(R.id.tv_approval_end_time))) {
			text += getString(R.string.approval_include_weeken);
		}
		setText(R.id.tv_approval_hours, text);
	}

	/**
	 * 新加一行空的明细
	 */
	private void addLine() {
		if (formType == TYPE_PURCHASE_ORDER) {
			purchaseDetails.add(new PurchaseDetail());
		} else {
			officeSupplies.add(new OfficeSupplies());
		}
		// The new element is appended before showLine, whose position is the current row count, so
		// rows and list stay index-aligned; with two rows shown, the new one is position 2.
		showLine(llLines.getChildCount());
	}

	/**
	 * 显示第 position 行明细。PurchasedetailAdapter 的行只在新建时填入并挂上监听，所以每行都新建、不复用。
	 */
	private void showLine(int position) {
		if (formType == TYPE_PURCHASE_ORDER) {
			// Passing null as the recycled view makes the adapter build and fill a new row from
			// purchaseDetails at this position.
			llLines.addView(mPurchaseAdapter.getView(position, null, llLines));
			return;
		}
		// 办公用品的一行：各输入框的改动写回 OfficeSupplies，改了数量时重算合计
		final OfficeSupplies supply = officeSupplies.get(position);
		View view = getLayoutInflater().inflate(R.layout.office_supplies_adapter_item, llLines, false);
		int[] ids = { R.id.et_supplies_no, R.id.et_supplies_name, R.id.et_supplies_num, R.id.et_supplies_request,
				R.id.et_supplies_purpose };
		// The boxes are filled before the watchers are added, so the initial values are not
		// written back and do not trigger a total.
		String[] values = { supply.getNo(), supply.getName(), supply.getNum(), supply.getRequest(), supply.getPurpose() };
		for (int i = 0; i < ids.length; i++) {
			// The box id is captured per watcher so a single watcher body can tell which property
			// to update.
			final int field = ids[i];
			EditText et = (EditText) view.findViewById(field);
			et.setText(values[i]);
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString();
					if (field == R.id.et_supplies_no) {
						supply.setNo(text);
					} else if (field == R.id.et_supplies_name) {
						supply.setName(text);
					} else if (field == R.id.et_supplies_num) {
						supply.setNum(text);
						// Only quantity edits change the total.
						showTotal();
					} else if (field == R.id.et_supplies_request) {
						supply.setRequest(text);
					} else {
						supply.setPurpose(text);
					}
				}
			});
		}
		llLines.addView(view);
	}

	/**
	 * 合计：采购明细为各行总价之和，办公用品为各行数量之和
	 */
	private void showTotal() {
		float total = 0;
		if (formType == TYPE_PURCHASE_ORDER) {
			for (PurchaseDetail detail : purchaseDetails) {
				// Empty or unparsable values count as 0 through toFloat.
				total += toFloat(detail.getTotalprice());
			}
		} else {
			for (OfficeSupplies supply : officeSupplies) {
				total += toFloat(supply.getNum());
			}
		}
		// Office supplies show a whole number by truncation, so quantities '2' and '3.5' give 5.
		// Purchase totals keep the float, so '12.5' and '3' give '15.5'.
		setText(R.id.tv_lines_total, formType == TYPE_PURCHASE_ORDER ? String.valueOf(total) : String.valueOf((int) total));
	}

	private static float toFloat(String s) {
		try {
			// Catches every exception, so both null and non-numeric text become 0.
			return Float.valueOf(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private void showAttachment(Bitmap bitmap) {
		// A null bitmap leaves the view as it was.
		if (bitmap != null) {
			ivAttachment.setImageBitmap(bitmap);
			ivAttachment.setVisibility(View.VISIBLE);
		}
	}

	private void showLoading(int message) {
		// A live dialog is reused, so a second call while one is showing keeps the first message.
		if (dialog == null) {
			dialog = new LoadingDialog(this, getString(message));
		}
		dialog.show();
	}

	private void dismissLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when nothing was showing, so the next showLoading can use a new message.
		dialog = null;
	}

	/**
	 * 从服务器取审批详情并显示，再按查看者的身份和审批状态显示可用的操作
	 */
	private void loadApprovalDetail() {
		showLoading(R.string.approval_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ApproveItem item = ApproveController.getInstance().getApproveItemDetail(eventId);
				// The error code is read on the same worker right after the call, from the shared
				// controller.
				final int errCode = ApproveController.getInstance().getErrorCode();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						// An item with no event id means the fetch failed. The already-revoked
						// code swaps the form for the revoked notice; any other code shows its
						// message.
						if (StringUtil.isEmpty(item.getEventid())) {
							if (errCode == ApproveController.APPROVE_IS_REVOKE_ALREADY) {
								findViewById(R.id.ll_main).setVisibility(View.GONE);
								findViewById(R.id.ll_approve_is_revoke).setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(ApplyActivity.this, ErrorMsg.getErrMsg(errCode), Toast.LENGTH_SHORT).show();
							}
							return;
						}
						showApprovalDetail(item);
					}
				});
			}
		}).start();
	}

	private void showApprovalDetail(ApproveItem item) {
		mApproveItem = item;
		// The server's type name fills the title only when none came with the intent.
		if (StringUtil.isEmpty(eventTypeName)) {
			((TextView) findViewById(R.id.approve_title)).setText(item.getEventtype());
		}
		etContent.setText(item.getContent());
		// The form is built here because the type is known only now; showForm depends on the
		// formType and formView that this call sets.
		initForm(item.getEventtype());
		showForm(item);
		// The lists are cleared and refilled because the adapters hold these exact list objects.
		checkApproveUsers.clear();
		checkApproveUsers.addAll(item.getApprover());
		mApproverAdapter.notifyDataSetChanged();
		checkEntMembers.clear();
		checkEntMembers.addAll(item.getOther_approver());
		mMemberAdapter.notifyDataSetChanged();
		if (!StringUtil.isEmpty(item.getAttachment())) {
			loadAttachment(item.getAttachment());
		}

		String status = item.getStatus();
		findViewById(R.id.ll_approval_apply_status).setVisibility(View.VISIBLE);
		TextView statusTv = (TextView) findViewById(R.id.tv_approval_result);
		TextView opinionTv = (TextView) findViewById(R.id.tv_approval_opinion);
		int[] statusText = { R.string.approval_not_approval, R.string.approval_pass, R.string.approval_refuse,
				R.string.approval_abandoned_ing, R.string.approval_abandoneded, R.string.approval_abandoned_refuse };
		// The status number indexes the label array; for example, '1' picks the second label. An
		// empty status, or one outside 0 to 5, leaves the text unchanged.
		int s = StringUtil.isEmpty(status) ? -1 : Integer.valueOf(status);
		if (s >= 0 && s < statusText.length) {
			statusTv.setText(getString(statusText[s]));
		}
		if (item.getReplymsg() != null && item.getReplymsg().size() > 0) {
			// Only the first reply message is shown.
			opinionTv.setText(item.getReplymsg().get(0).getMsg());
		} else {
			opinionTv.setVisibility(View.GONE);
		}

		if (approvalType == 1 && ("0".equals(status) || "3".equals(status))) {
			// 待我审批：同意或拒绝申请（"3" 时是对撤销的同意或拒绝）
			findViewById(R.id.approval_detail).setVisibility(View.VISIBLE);
		} else if (approvalType == 3 && "0".equals(status)) {
			// The requester may revoke only while the status is '0' and abandon only when it is
			// '1'; other combinations show no button.
			findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
		} else if (approvalType == 3 && "1".equals(status)) {
			findViewById(R.id.btn_abandoneded).setVisibility(View.VISIBLE);
		} else if (approvalType == 4) {
			// 抄送我的：服务器已记为已读，告诉列表
			setResultEventId();
		}
	}

	/**
	 * 附件按服务器路径的文件名缓存在 cache/approvefile 下
	 */
	private void loadAttachment(final String netPath) {
		// Backslashes in the server path become slashes before PictureUtil takes the file name
		// from it.
		final String localPath = getCacheDir() + "/approvefile/" + PictureUtil.getFileNameByPath(netPath.replace("\\", "/"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ApproveController.getInstance().getApproveAttBitmap(netPath, localPath);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null bitmap from a failed download leaves the attachment view as it
						// was.
						showAttachment(bitmap);
					}
				});
			}
		}).start();
	}

	private void setResultEventId() {
		Intent data = new Intent();
		// Sets the result only; the callers finish where needed, and the cc case keeps the screen
		// open with the result already set.
		data.putExtra("eventid", mApproveItem.getEventid());
		setResult(RESULT_OK, data);
	}

	/**
	 * 审批人选择框；审批人列表还没取过时先从服务器取
	 */
	private void showApproveUser() {
		// The approver list is a static cache shared across screens. It is fetched when null or
		// empty and reused afterwards.
		if (ApproveController.approverList != null && ApproveController.approverList.size() > 0) {
			new ApproveUserListDialog(this, ApproveController.approverList, R.style.myDialogTheme,
					getString(R.string.approval_member), new ApproveUserDialogCallBack() {
						@Override
						public void onApproveUserCheckCallBack() {
							// The selection is rebuilt from the isCheck flags on the shared list.
							checkApproveUsers.clear();
							for (ApproveUser user : ApproveController.approverList) {
								if (user.isCheck) {
									checkApproveUsers.add(user);
								}
							}
							// Approvers just chosen are removed from the cc members.
							delSame();
							mApproverAdapter.notifyDataSetChanged();
						}
					}).show();
			return;
		}
		showLoading(R.string.approval_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The static list is assigned on the worker thread and read on the UI thread in
				// the posted runnable.
				ApproveController.approverList = ApproveController.getInstance().getApproveUsersInfo();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						if (ApproveController.approverList != null && ApproveController.approverList.size() > 0) {
							showApproveUser();
						} else {
							Toast.makeText(ApplyActivity.this, getString(R.string.approval_attach_server_exception),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 从抄送人中去掉自己和已选的审批人
	 */
	private void delSame() {
		String self = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		boolean hasSame = false;
		// Walks backwards so remove(i) does not shift entries that are still to be checked.
		for (int i = checkEntMembers.size() - 1; i >= 0; i--) {
			String userid = checkEntMembers.get(i).getUserid();
			// Own account means the saved account key. For example, members A, B and C, with B
			// chosen as approver and C as self, leave only A, and one toast is shown.
			boolean same = userid.equals(self);
			for (ApproveUser user : checkApproveUsers) {
				same |= userid.equals(user.getUserid());
			}
			if (same) {
				checkEntMembers.remove(i);
				hasSame = true;
			}
		}
		if (hasSame) {
			Toast.makeText(this, getString(R.string.make_a_copy_has_the_same), Toast.LENGTH_SHORT).show();
		}
		// Notified even when nothing was removed, because onActivityResult has just refilled the
		// list.
		mMemberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == ACTIVITY_REQUEST_CODE_CHECK_ENTMEMBER && data != null) {
			ArrayList<MemberItem> temp = data.getParcelableArrayListExtra("checkMembers");
			// The picker's result replaces the whole selection; a missing list clears it.
			checkEntMembers.clear();
			if (temp != null) {
				checkEntMembers.addAll(temp);
			}
			delSame();
		}
	}

	private void submitApproval() {
		final String content = etContent.getText().toString().trim();
		// Checks run in order and stop at the first failure: content, approvers, leave type, then
		// a positive duration for leave and overtime.
		if (content.equals("")) {
			// The field's hint doubles as the error message.
			Toast.makeText(this, etContent.getHint(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (checkApproveUsers.size() == 0) {
			Toast.makeText(this, getString(R.string.approval_user_is_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if (formType == TYPE_ASK_LEAVE && text(R.id.tv_leave_type).equals("")) {
			Toast.makeText(this, ((TextView) findViewById(R.id.tv_leave_type)).getHint(), Toast.LENGTH_SHORT).show();
			return;
		}
		if ((formType == TYPE_ASK_LEAVE || formType == TYPE_OVERTIME) && hours <= 0) {
			Toast.makeText(this, formType == TYPE_ASK_LEAVE ? R.string.input_ask_leave_long_necessary
					: R.string.input_overtime_long_necessary, Toast.LENGTH_SHORT).show();
			return;
		}
		String username = IMApplication.mySelf.getNickName();
		if (StringUtil.isEmpty(username)) {
			username = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME);
		}
		final ApproveItem approval = new ApproveItem();
		approval.setEventtype(eventType);
		approval.setEventtypeName(eventTypeName);
		// The title is formatted from the nickname, or the saved nickname, and the type name.
		approval.setTitle(String.format(getString(R.string.approval_title_1), username, eventTypeName));
		approval.setContent(content);
		approval.setAttachment(docImage);
		// Copies of the selections go into the item, so later changes on screen do not alter it.
		approval.setApprover(new ArrayList<ApproveUser>(checkApproveUsers));
		approval.setOther_approver(new ArrayList<MemberItem>(checkEntMembers));
		// setForm runs after the content is set because overtime copies it.
		setForm(approval);

		showLoading(R.string.submit_apply);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean res = ApproveController.getInstance().addApprove(approval, true);
				final int errCode = ApproveController.getInstance().getErrorCode();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						if (res) {
							Toast.makeText(ApplyActivity.this, getString(R.string.approval_submit_success), Toast.LENGTH_SHORT).show();
							// Returns RESULT_OK without data, whereas the detail actions return
							// the event id.
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(ApplyActivity.this, ErrorMsg.getErrMsg(errCode), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 同意（"1"）或拒绝（"2"），附上审批意见
	 */
	private void showReplyDialog(String title, final String replyStatus) {
		new ApprovalDealDialog(this, title, new ApprovalDealDialogCallBack() {
			@Override
			public void onApprovalDealConfirmCallBack(final String memo) {
				showLoading(R.string.approval_submitting);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The item's status is forwarded only when it is '3'; every other status
						// is sent as '0'.
						String eventStatus = "3".equals(mApproveItem.getStatus()) ? "3" : "0";
						final boolean res = ApproveController.getInstance().replyApprove(mApproveItem, memo, replyStatus, eventStatus);
						final int errCode = ApproveController.getInstance().getErrorCode();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissLoading();
								if (res) {
									Toast.makeText(ApplyActivity.this, getString(R.string.approval_submit_success), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ApplyActivity.this, ErrorMsg.getErrMsg(errCode), Toast.LENGTH_SHORT).show();
								}
								// 已被撤回的审批也从待审批列表里去掉
								if (res || errCode == ApproveController.APPROVE_IS_REVOKE_ALREADY) {
									setResultEventId();
									finish();
								}
							}
						});
					}
				}).start();
			}

			@Override
			public void onApprovalDealCancelCallBack() {
			}
		}).show();
	}

	/**
	 * 确认后撤回（待审批的）或撤销（已通过的，abandon 为 true）自己的申请
	 */
	private void confirm(String message, final boolean abandon) {
		new TipsDialog(this, getString(R.string.approval_tips), message, new TipsDialogListener() {
			@Override
			public void onConfirm() {
				showLoading(abandon ? R.string.dealing : R.string.approval_cancel_approval);
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean res;
						if (abandon) {
							// Abandon sends the numeric type derived from the item's type name;
							// for example, a name that maps to 2 is sent as '2'.
							res = ApproveController.getInstance().abandonedApproval(mApproveItem.getEventid(),
									ApproveController.getEventIdByEventString(mApproveItem.getEventtype()) + "");
							if (res) {
								// 撤销后审批状态变了，取回最新的再通知审批人和抄送人
								ApproveItem item = ApproveController.getInstance().getApproveItemDetail(mApproveItem.getEventid());
								if (!StringUtil.isEmpty(item.getEventid())) {
									// The fetched item's type name is copied into eventtypeName
									// before the notice is sent.
									item.setEventtypeName(item.getEventtype());
									ApproveController.getInstance().sendApprovalNotify(item);
								}
							}
						} else {
							res = ApproveController.getInstance().revokeApproval(mApproveItem.getEventid());
						}
						final boolean result = res;
						final int errCode = ApproveController.getInstance().getErrorCode();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissLoading();
								if (result) {
									if (abandon) {
										Toast.makeText(ApplyActivity.this, R.string.abandone_success, Toast.LENGTH_SHORT).show();
									}
									setResultEventId();
									finish();
								} else if (abandon) {
									Toast.makeText(ApplyActivity.this, R.string.abandone_failed, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ApplyActivity.this, ErrorMsg.getErrMsg(errCode), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}

			@Override
			public void onCancel() {
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 选中的审批人是共用的 ApproveController.approverList 里的对象，清掉勾选，下次打开选择框时不带上
		for (ApproveUser user : checkApproveUsers) {
			user.isCheck = false;
		}
	}

	/**
	 * 审批人或抄送人的头像格子；hasAdd 时最后多一个“+”格
	 */
	private class NameAdapter extends BaseAdapter {
		/**
		 * Holds the activity's own list, so clearing, refilling and calling notifyDataSetChanged
		 * is enough to update the grid.
		 */
		private List<?> mList;
		private boolean mHasAdd;

		NameAdapter(List<?> list, boolean hasAdd) {
			mList = list;
			mHasAdd = hasAdd;
		}

		@Override
		public int getCount() {
			return mList.size() + (mHasAdd ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the '+' cell, which getView uses to draw it.
			return position < mList.size() ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.groupinfo_gridview_item, parent, false);
			}
			ImageView logo = (ImageView) convertView.findViewById(R.id.iv_item_image);
			TextView name = (TextView) convertView.findViewById(R.id.tv_item_text);
			Object item = getItem(position);
			if (item == null) {
				// The background and text are set on every bind because recycled cells move
				// between the '+' cell and member cells.
				logo.setBackgroundResource(R.drawable.add_group_member);
				name.setText("");
			} else {
				logo.setBackgroundResource(R.drawable.default_avatar);
				// Only ApproveUser and MemberItem lists are supported; the name comes from
				// whichever getter matches.
				name.setText(item instanceof ApproveUser ? ((ApproveUser) item).getName() : ((MemberItem) item).getUsername());
			}
			return convertView;
		}
	}
}
