/*
 * Lets the user create a new customer or edit an existing one, then saves it to the server and the
 * local database. onCreate reads the mode extras and, after a 500 ms delay, loadIntentData fills
 * the form from a business card, a passed Consumer, or a blank form. That Consumer becomes
 * mConsumer, the baseline for change detection. Fields that can hold several values are stored
 * joined with "#" and kept as growable lists of EditText rows. Labels are picked in a dialog that
 * toggles flags on the shared allLabelList. doSubmit, or the back-confirm dialog, rebuilds a
 * Consumer from the form, calls add or update on a worker thread, writes the local copy, and
 * returns a result on the UI thread.
 */
package com.fenvatia.imdemo.ui.consumer;

import a_vcard.android.text.TextUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.aipim.d.adapter.DocLabelSelectAdapter;
import com.fenvatia.aipim.d.control.LabelController;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.LollipopDialogWithEditText;
import com.fenvatia.aipim.d.views.MyDialog;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.PinyinBiao;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.controller.consumer.model.ConsumerGroup;
import com.fenvatia.imdemo.controller.consumer.model.MoaContact;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.entity.Time;
import com.fenvatia.imdemo.util.HttpUtils.TimeOutCallBack;
import com.fenvatia.imdemo.util.SystemUtil;
import com.fenvatia.imdemo.util.TimeCountUtil;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.date_picker.DatePickerDialog;
import com.fenvatia.imdemo.view.date_picker.DatePickerDialog.DatePickerDialogCallBack;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.fenvatia.imdemo.view.dialog.TipsDialog.TipsDialogListener;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;
import com.fenvatia.imdemo.view.menulistdialog.OnMenuListDialogCallBackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * The activity is its own click listener, both for views in its layout and for the buttons of the
 * label dialog, so onClick has to tell them apart by view id.
 */
public class AddConsumerActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Set in loadIntentData from the "isAlter" extra. In edit mode the id is reused,
	 * ConsumerController.updateCust is called instead of addCust, hasModifyCustomerInfo actually
	 * compares fields, and the result code is ALTER_CONSUMER_SUCCESS.
	 */
	private boolean mIsAlter = false;
	/**
	 * Baseline customer the form was filled from. It stays null until the delayed loadIntentData
	 * runs, so doSubmit does nothing and back just finishes before then. It supplies the id in
	 * edit mode and the image path in both modes.
	 */
	private Consumer mConsumer;
	private boolean isModify = false;

	/**
	 * Read only from the "isCreate" extra in onCreate, and checked only when the label dialog is
	 * confirmed.
	 */
	private boolean isCreate;
	// label
	private List<DLabel> allLabelList = new ArrayList<DLabel>();
	/**
	 * Row that opens the label selection dialog.
	 */
	private LinearLayout llBtnLabelAdd;

	/**
	 * These label dialog views are reassigned each time showAddLaberDialog builds a new dialog, so
	 * they always refer to the most recently built one.
	 */
	private TextView labelCancleButton = null;
	private ListView labelListview = null;
	private TextView labelEnterButton = null;
	private MyDialog labelDialog;
	/**
	 * New-label name dialog. It is dismissed only after the name passes the empty and duplicate
	 * checks.
	 */
	private LollipopDialogWithEditText editDialog;
	/**
	 * Shares the allLabelList instance, so changing a DLabel's checked flag and calling
	 * notifyDataSetChanged is enough to redraw. It exists only after showAddLaberDialog has run,
	 * and the add_label button that relies on it lives inside that dialog.
	 */
	private DocLabelSelectAdapter docLabelSelectAdapter;
	private TextView labelName = null;
	private ImageButton addLabelBtn = null;
	private LinearLayout labelLayout;

	/**
	 * Shows the checked label names, each followed by ";". Its text is copied into the customer's
	 * label name on save and parsed back by loadIntentData.
	 */
	private TextView tv_add_label;
	/**
	 * Id used for the label map when isCreate is set. It is assigned when a business card has no
	 * id or when the baseline is built from the blank form, and in both cases it is a random
	 * decimal number.
	 */
	private String cacheCosumerId;
	private Consumer cacheCosumer;
	private List<ConsumerGroup> cacheConsumerGroup;

	/**
	 * Shows either the chosen date or the R.string.birthday placeholder. Saving compares the
	 * trimmed text with that placeholder to decide whether the birthday is empty.
	 */
	private TextView tvBirthDay;
	private LinearLayout llBtnBirthday;
	private EditText etName;
	private EditText etPhone;
	private EditText etTel;
	private EditText etFax;
	private EditText etEmail;
	private EditText etDepartment;
	private EditText etJobTitle;
	private EditText etCompanyAddr;
	private EditText etIm;

	private EditText etWebSite;
	private EditText etCompany;
	private EditText etRemark;
	private EditText etLiveTel;
	private EditText etHomeAddr;
	private EditText etHomeTel;
	private EditText etPostCode;

	/**
	 * Each list starts with the fixed field from the layout at index 0 and grows by one for every
	 * row added. Saving concatenates the non-empty entries in list order, so the fixed field's
	 * value always comes first.
	 */
	private List<EditText> cacheCompany;
	private List<EditText> cacheEmail;
	private List<EditText> cachePhone;
	private List<EditText> cacheTel;
	private List<EditText> cacheWebsite;
	private List<EditText> cacheHomeAddr;
	private List<EditText> cacheHomeTel;
	private List<EditText> cachePostCode;

	/**
	 * Progress dialog for a save. A new one is created for each save, and the UI-thread callback
	 * dismisses it and sets it to null.
	 */
	private LoadingDialog mDialog;

	/**
	 * Result code for an edit, used both when the update succeeds and when nothing changed. A
	 * successful create uses RESULT_OK instead.
	 */
	public static final int ALTER_CONSUMER_SUCCESS = 1111;

	/**
	 * Progress dialog for creating a new label on the server. It is created and shown only when
	 * null, and every completion path dismisses it and clears it.
	 */
	private LoadingDialog mLoadingDialog;

	boolean isSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android requires window features to be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_consumer);
		// Views must be bound here, before the delayed loadIntentData writes into them.
		initView();
		if (getIntent() != null) {
			// Only the title is switched here; mIsAlter itself is set later in loadIntentData from
			// the same extra.
			boolean isAlter = getIntent().getBooleanExtra("isAlter", false);
			isCreate = getIntent().getBooleanExtra("isCreate", false);
			if (isAlter) {
				// 修改
				TextView tvTitle = (TextView) findViewById(R.id.user);
				tvTitle.setText(getString(R.string.alter_consumer));
			}

		}

		// 延迟500毫秒加载intent数据
		Handler cardInfoHandler = new Handler();
		// The Handler is created on the main thread, so the delayed runnable also runs there and
		// may touch views. Until it runs, mConsumer is null.
		cardInfoHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadIntentData(getIntent());
			}
		}, 500);
	}

	/**
	 * Chooses the customer to show: in create mode a "BIZCARDINFO" business card wins over the
	 * "data" extra, and in edit mode only "data" is used. If none is found, the blank form itself
	 * becomes the baseline. It also reloads allLabelList from the database and checks the labels
	 * the customer already has.
	 */
	private void loadIntentData(Intent intent) {
		if (intent != null) {

			mIsAlter = intent.getBooleanExtra("isAlter", false);
			// Replaces any earlier list, so every checked flag starts from whatever the database
			// rows hold and is then set below from the customer's label names.
			allLabelList = CoreDBProvider.getInstance()
					.getConLabelsNotContainAll();

			Consumer consumer = null;

			// 新建客户
			if (!mIsAlter) {

				BizcardInfo bizcardInfo = (BizcardInfo) intent
						.getSerializableExtra("BIZCARDINFO");

				if (bizcardInfo != null) {
					consumer = Consumer.bizcardInfoToMyConsumer(bizcardInfo);
					// 名片没有id时，给一个随机id
					if (TextUtils.isEmpty(consumer.getId())) {
						// nextInt(99999999) gives a value from 0 to 99999998, e.g. 4821 becomes
						// "4821". The id stays numeric because label_enter passes cacheCosumerId
						// to Integer.valueOf.
						Random random = new Random();
						consumer.setId(String.valueOf(random
								.nextInt(99999999)));
						cacheCosumerId = consumer.getId();
					}
				} else {
					consumer = (Consumer) intent.getSerializableExtra("data");
				}
			} else {

				consumer = (Consumer) intent.getSerializableExtra("data");

			}

			// getCosumer reads the still-empty form and, in create mode, assigns a random id. That
			// Consumer is both mConsumer and the source of cacheCosumerId.
			if (consumer == null) {
				cacheCosumer = getCosumer();
				mConsumer = cacheCosumer;
				cacheCosumerId = cacheCosumer.getId();
			} else {
				mConsumer = consumer;
				etCompanyAddr.setText(consumer.getCompanyAddress());
				etDepartment.setText(consumer.getDepartment());
				etFax.setText(consumer.getFax());
				etIm.setText(consumer.getIm());
				etJobTitle.setText(consumer.getJobTitle());
				etName.setText(consumer.getName());

				// label
				tv_add_label.setText(consumer.getLabelName());
				mConsumer.setImagePath(consumer.getImagePath());
				// Checks each known label whose name appears in the ";"-separated label name. A
				// label name with no ";" at all checks nothing. Text from label_enter always ends
				// in ";", e.g. "A;B;".split(";") gives ["A","B"], because Java drops trailing
				// empty strings.
				if (allLabelList != null && allLabelList.size() > 0) {
					for (int location = 0; location < allLabelList.size(); location++) {

						DLabel labelItem = allLabelList.get(location);
						if (labelItem != null) {

							String labelname = consumer.getLabelName();
							if (!TextUtils.isEmpty(labelname)
									&& labelname.contains(";")) {

								/**
								 * 设置个人标签为被选中
								 */
								String labelNames[] = consumer.getLabelName()
										.split(";");
								if (labelNames != null && labelNames.length > 0) {
									for (int j = 0; j < labelNames.length; j++) {
										String labelNameitem = labelNames[j];
										if (labelItem.getLabelName().equals(
												labelNameitem)) {
											allLabelList.get(location)
													.setChecked(true);
										}
									}
								}
							}
						}
					}
				}

				// For a "#"-joined value, the first part goes into the fixed field and each later
				// part gets its own added row. For example "Acme#Beta#" splits into
				// ["Acme","Beta"]: Acme fills etCompany, and addCompanyEditText adds a row for
				// Beta and registers it in cacheCompany. The same pattern is repeated for the
				// fields below.
				if (consumer.getCompany() != null) {
					String strArrayCompany[] = consumer.getCompany().split("#");
					for (int i = 0; i < strArrayCompany.length; i++) {
						if (i == 0) {
							etCompany.setText(strArrayCompany[i]);
						} else {
							addCompanyEditText(strArrayCompany[i]);
						}

					}
				}

				if (consumer.getWebSite() != null) {
					String strArrayWebsite[] = consumer.getWebSite()
							.split("#");
					for (int i = 0; i < strArrayWebsite.length; i++) {
						if (i == 0) {
							etWebSite.setText(strArrayWebsite[i]);
						} else {
							addWebsiteEditText(strArrayWebsite[i]);
						}

					}
				}

				if (consumer.getHomeAdd() != null) {
					String strArrayHomeAddr[] = consumer.getHomeAdd().split(
							"#");
					for (int i = 0; i < strArrayHomeAddr.length; i++) {
						if (i == 0) {
							etHomeAddr.setText(strArrayHomeAddr[i]);
						} else {
							addHomeAddrEditText(strArrayHomeAddr[i]);
						}

					}
				}

				if (consumer.getHomeTel() != null) {
					String strArrayHomeTel[] = consumer.getHomeTel()
							.split("#");
					for (int i = 0; i < strArrayHomeTel.length; i++) {
						if (i == 0) {
							etHomeTel.setText(strArrayHomeTel[i]);
						} else {
							addHomeTelEditText(strArrayHomeTel[i]);
						}

					}
				}

				if (consumer.getCellPhone() != null) {
					String strArrayPhone[] = consumer.getCellPhone()
							.split("#");
					for (int i = 0; i < strArrayPhone.length; i++) {
						if (i == 0) {
							etPhone.setText(strArrayPhone[i]);
						} else {
							addPhoneEditText(strArrayPhone[i]);
						}

					}
				}

				if (consumer.getTel() != null) {
					String strArrayTel[] = consumer.getTel().split("#");
					for (int i = 0; i < strArrayTel.length; i++) {
						if (i == 0) {
							etTel.setText(strArrayTel[i]);
						} else {
							addTelEditText(strArrayTel[i]);
						}

					}
				}

				if (consumer.getPostCode() != null) {
					String strArrayPostCode[] = consumer.getPostCode().split(
							"#");
					for (int i = 0; i < strArrayPostCode.length; i++) {
						if (i == 0) {
							etPostCode.setText(strArrayPostCode[i]);
						} else {
							addPostCodeEditText(strArrayPostCode[i]);
						}

					}
				}

				if (consumer.getEmail() != null) {
					String strArrayEmail[] = consumer.getEmail().split("#");
					for (int i = 0; i < strArrayEmail.length; i++) {
						if (i == 0) {
							etEmail.setText(strArrayEmail[i]);
						} else {
							addEmailEditText(strArrayEmail[i]);
						}

					}
				}

				if (consumer.getGroupName() != null) {
					if (!consumer.getGroupName().equals("")) {

					}

				}

				// A blank or whitespace-only birthday leaves the placeholder and its colour in
				// place.
				if (consumer.getBirthday() != null
						&& !consumer.getBirthday().trim().equals("")) {
					tvBirthDay.setText(consumer.getBirthday());
					tvBirthDay.setTextColor(Color.BLACK);
				}

				etLiveTel.setText(consumer.getLivePhol());
				etRemark.setText(consumer.getRemark());
				// Focus goes to the name field, and setSelection with the text length puts the
				// cursor after the last character.
				etName.setFocusable(true);
				etName.setFocusableInTouchMode(true);
				etName.requestFocus();

				// 将光标移动到文字的最后
				etName.setSelection(etName.length());

				// 设置显示虚拟键盘
				InputMethodManager inputManager = (InputMethodManager) etName
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Flag 0 asks for the keyboard with no extra show options.
				inputManager.showSoftInput(etName, 0);

			}
		}
	}

	/**
	 * The back arrow, the "more fields" button and the submit button all route to onClick.
	 */
	private void initView() {
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.btn_create_more_char).setOnClickListener(this);
		findViewById(R.id.btn_create_consumer).setOnClickListener(this);
		tv_add_label = (TextView) findViewById(R.id.tv_add_label);
		initAllEditText();
	}

	/**
	 * Binds every form view and seeds each multi-value list with its fixed field. Both
	 * loadIntentData and the save code depend on that index-0 entry being present.
	 */
	private void initAllEditText() {
		llBtnLabelAdd = (LinearLayout) findViewById(R.id.ll_add_laber_area);
		llBtnLabelAdd.setOnClickListener(this);
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_cell_phone);
		etTel = (EditText) findViewById(R.id.et_tel);
		etFax = (EditText) findViewById(R.id.et_fax);
		etEmail = (EditText) findViewById(R.id.et_email);
		etDepartment = (EditText) findViewById(R.id.et_department);
		etJobTitle = (EditText) findViewById(R.id.et_job_title);
		etCompanyAddr = (EditText) findViewById(R.id.et_company_addr);
		etIm = (EditText) findViewById(R.id.et_im);
		etWebSite = (EditText) findViewById(R.id.et_website);
		etCompany = (EditText) findViewById(R.id.et_company);
		llBtnBirthday = (LinearLayout) findViewById(R.id.ll_birthday);
		llBtnBirthday.setOnClickListener(this);
		etRemark = (EditText) findViewById(R.id.et_remark);
		etLiveTel = (EditText) findViewById(R.id.et_live_tel);
		etHomeAddr = (EditText) findViewById(R.id.et_home_addr);
		etHomeTel = (EditText) findViewById(R.id.et_home_tel);
		tvBirthDay = (TextView) findViewById(R.id.tv_birthday);
		etPostCode = (EditText) findViewById(R.id.et_post_code);

		cacheCompany = new ArrayList<EditText>();
		cacheEmail = new ArrayList<EditText>();
		cachePhone = new ArrayList<EditText>();

		cacheTel = new ArrayList<EditText>();
		cacheWebsite = new ArrayList<EditText>();
		cacheHomeAddr = new ArrayList<EditText>();

		cacheHomeTel = new ArrayList<EditText>();
		cachePostCode = new ArrayList<EditText>();

		cacheCompany.add(etCompany);
		cacheEmail.add(etEmail);
		cachePhone.add(etPhone);

		cacheTel.add(etTel);
		cacheWebsite.add(etWebSite);
		cacheHomeAddr.add(etHomeAddr);

		cacheHomeTel.add(etHomeTel);
		cachePostCode.add(etPostCode);
	}

	/**
	 * Checks the trimmed name. Shows a toast and returns false when the name is empty.
	 */
	private boolean validate() {
		boolean validateResult = false;
		if (etName.getText().toString().trim().equals("")) {
			Toast.makeText(this, getString(R.string.please_input_name),
					Toast.LENGTH_SHORT).show();
		} else {
			validateResult = true;
		}
		return validateResult;
	}

	/**
	 * Menu entries for adding another row. showCreateMoreCharDialog matches the chosen text
	 * against these same strings, so a new entry needs a matching branch there.
	 */
	private List<String> getMoreCharList() {
		List<String> items = new ArrayList<String>();
		items.add(getString(R.string.company));
		items.add(getString(R.string.website));
		items.add(getString(R.string.cell_phone));
		items.add(getString(R.string.phone_1));
		items.add(getString(R.string.main_email));
		items.add(getString(R.string.home_tel));
		items.add(getString(R.string.home_addr));
		items.add(getString(R.string.post_code));
		return items;
	}

	/**
	 * Adds a removable company row. The parent is null when inflating because the row is attached
	 * later with addView. A null text leaves the row blank.
	 */
	@SuppressLint("InflateParams")
	private void addCompanyEditText(String text) {
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_company_area);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.add_consumer_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.company));
		if (text != null) {
			et.setText(text);
		}
		// A random UUID tag lets the remove handler find this exact EditText in cacheCompany.
		// Removing it there keeps its text out of the saved value.
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheCompany.add(et);
		TextView tvRemove = (TextView) view.findViewById(R.id.tv_remove);
		tvRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only rows added by this method carry a tag; the fixed layout field gets none
				// here, so the null check skips it. Because each UUID is unique, at most one entry
				// matches and is removed.
				for (int i = 0; i < cacheCompany.size(); i++) {
					EditText tempEt = cacheCompany.get(i);
					if (tempEt.getTag() != null
							&& tempEt.getTag().toString().equals(uuid)) {
						cacheCompany.remove(i);
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addWebsiteEditText(String text) {
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_website_area);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.add_consumer_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.website));
		if (text != null) {
			et.setText(text);
		}

		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheWebsite.add(et);
		TextView tvRemove = (TextView) view.findViewById(R.id.tv_remove);
		tvRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cacheWebsite.size(); i++) {
					EditText tempEt = cacheWebsite.get(i);
					if (tempEt.getTag() != null
							&& tempEt.getTag().toString().equals(uuid)) {
						cacheWebsite.remove(i);
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addHomeTelEditText(String text) {
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_home_tel_area);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.add_consumer_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.home_tel));
		if (text != null) {
			et.setText(text);
		}
		// Phone input type, so the row opens the phone keypad.
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheHomeTel.add(et);
		TextView tvRemove = (TextView) view.findViewById(R.id.tv_remove);
		tvRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cacheHomeTel.size(); i++) {
					EditText tempEt = cacheHomeTel.get(i);
					if (tempEt.getTag() != null
							&& tempEt.getTag().toString().equals(uuid)) {
						cacheHomeTel.remove(i);
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addHomeAddrEditText(String text) {
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_home_addr_area);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.add_consumer_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.home_addr));
		if (text != null) {
			et.setText(text);
		}

		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheHomeAddr.add(et);
		TextView tvRemove = (TextView) view.findViewById(R.id.tv_remove);
		tvRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cacheHomeAddr.size(); i++) {
					EditText tempEt = cacheHomeAddr.get(i);
					if (tempEt.getTag() != null
							&& tempEt.getTag().toString().equals(uuid)) {
						cacheHomeAddr.remove(i);
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addPhoneEditText(String text) {
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_cell_phone_area);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.add_consumer_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.cell_phone));
		if (text != null) {
			et.setText(text);
		}
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cachePhone.add(et);
		TextView tvRemove = (TextView) view.findViewById(R.id.tv_remove);
		tvRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cachePhone.size(); i++) {
					EditText tempEt = cachePhone.get(i);
					if (tempEt.getTag() != null
							&& tempEt.getTag().toString().equals(uuid)) {
						cachePhone.remove(i);
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addTelEditText(String text) {
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_tel_area);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.add_consumer_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.phone_1));
		if (text != null) {
			et.setText(text);
		}
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheTel.add(et);
		TextView tvRemove = (TextView) view.findViewById(R.id.tv_remove);
		tvRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cacheTel.size(); i++) {
					EditText tempEt = cacheTel.get(i);
					if (tempEt.getTag() != null
							&& tempEt.getTag().toString().equals(uuid)) {
						cacheTel.remove(i);
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addPostCodeEditText(String text) {
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_post_code);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.add_consumer_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.post_code));
		if (text != null) {
			et.setText(text);
		}
		// Numeric-only input for postal code rows.
		et.setInputType(InputType.TYPE_CLASS_NUMBER);

		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cachePostCode.add(et);
		TextView tvRemove = (TextView) view.findViewById(R.id.tv_remove);
		tvRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cachePostCode.size(); i++) {
					EditText tempEt = cachePostCode.get(i);
					if (tempEt.getTag() != null
							&& tempEt.getTag().toString().equals(uuid)) {
						cachePostCode.remove(i);
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addEmailEditText(String text) {
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_email_area);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.add_consumer_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.main_email));
		if (text != null) {
			et.setText(text);
		}
		// Text input with the email-address variation, so the keyboard offers email-friendly keys.
		et.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheEmail.add(et);

		TextView tvRemove = (TextView) view.findViewById(R.id.tv_remove);
		tvRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cacheEmail.size(); i++) {
					EditText tempEt = cacheEmail.get(i);
					if (tempEt.getTag() != null
							&& tempEt.getTag().toString().equals(uuid)) {
						cacheEmail.remove(i);
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	/**
	 * The callback compares the chosen text with the same resource strings listed in
	 * getMoreCharList. A string that matches none of them adds nothing.
	 */
	private void showCreateMoreCharDialog() {
		MenuListDialog moreCharDialog = new MenuListDialog(this,
				getMoreCharList(), new OnMenuListDialogCallBackListener() {
					@Override
					public void onMenuListDialogItemClick(String str) {

						if (str.equals(getString(R.string.company))) {
							addCompanyEditText(null);
						} else if (str.equals(getString(R.string.website))) {
							addWebsiteEditText(null);
						} else if (str.equals(getString(R.string.cell_phone))) {
							addPhoneEditText(null);
						} else if (str.equals(getString(R.string.phone_1))) {
							addTelEditText(null);
						} else if (str.equals(getString(R.string.main_email))) {
							addEmailEditText(null);
						} else if (str.equals(getString(R.string.home_addr))) {
							addHomeAddrEditText(null);
						} else if (str.equals(getString(R.string.home_tel))) {
							addHomeTelEditText(null);
						} else if (str.equals(getString(R.string.post_code))) {
							addPostCodeEditText(null);
						}
					}
				}, R.style.myDialogTheme, getString(R.string.more_char));

		moreCharDialog.show();
	}

	@Override
	public void onClick(View v) {
		// add_label, label_cancel and label_enter belong to the label dialog; showAddLaberDialog
		// registers this activity as their listener.
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			backTipDialog();
			break;
		case R.id.btn_create_consumer:
			doSubmit();
			break;
		// label
		case R.id.ll_add_laber_area:
			showAddLaberDialog();
			break;

		case R.id.ll_birthday:
			showBirthdayDiloag();
			break;
		case R.id.btn_create_more_char:
			showCreateMoreCharDialog();
			break;
		// label
		case R.id.add_label:
			// Asks for a new label name. An empty name or a name that already exists in the local
			// label table only shows a toast. Otherwise the dialog closes, network access is
			// checked, and the label is created on the server from a worker thread.
			editDialog = new LollipopDialogWithEditText(this, getResources()
					.getString(R.string.more_label), "", "", true, true,
					new LollipopDialogWithEditText.OnLollipopDialogWithEditTextClickListener() {

						@Override
						public void onConfrim(final String NEW_LABEL_NAME) {
							String newLabelName = NEW_LABEL_NAME;

							// Only the exact empty string counts as blank here.
							if ("".equals(newLabelName)) {
								ToastUtil
										.showLollipopToast(
												getResources().getString(
														R.string.label_blank),
												AddConsumerActivity.this);

							} else if (CoreDBProvider.getInstance()
									.isConLabelRename(newLabelName)) {
								ToastUtil
										.showLollipopToast(
												getResources().getString(
														R.string.label_repeat),
												AddConsumerActivity.this);

							} else {

								if (editDialog != null) {

									editDialog.dismiss();
								}

								// With no network, nothing is sent and the label list stays the
								// same.
								if (!Utils
										.isMobileConnected(AddConsumerActivity.this)) {
									ToastUtil.showLollipopToast(
											getString(R.string.main_No_network),
											AddConsumerActivity.this);
								} else {

									if (mLoadingDialog == null) {
										mLoadingDialog = new LoadingDialog(
												AddConsumerActivity.this,
												getString(R.string.consumer_loading));
										mLoadingDialog.show();
									}

									final String newLabel = NEW_LABEL_NAME;
									// addLabel is called off the UI thread. Its timeout callback
									// and both result paths post back to the UI thread, which
									// dismisses mLoadingDialog and clears it.
									new Thread(new Runnable() {
										@Override
										public void run() {

											LabelController labelController = LabelController
													.getInstance(getApplicationContext());

											final String serverLabelId = labelController
													.addLabel(
															newLabel,
															new TimeOutCallBack() {

																@Override
																public void callBack() {

																	runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			if (mLoadingDialog != null
																					&& mLoadingDialog
																							.isShowing()) {
																				mLoadingDialog
																						.dismiss();
																				mLoadingDialog = null;
																			}
																		}
																	});
																}
															});

											// A non-empty server id means the server created the
											// label. It is then stored locally, and addConLabel's
											// row id becomes the DLabel id; -1 from addConLabel
											// skips the success toast.
											if (!"".equals(serverLabelId)) {

												runOnUiThread(new Runnable() {
													@Override
													public void run() {

														if (mLoadingDialog != null
																&& mLoadingDialog
																		.isShowing()) {
															mLoadingDialog
																	.dismiss();
															mLoadingDialog = null;
														}

														long insertId = CoreDBProvider
																.getInstance()
																.addConLabel(
																		serverLabelId,
																		newLabel);
														if (insertId != -1) {
															Toast.makeText(
																	getApplicationContext(),
																	"添加成功",
																	Toast.LENGTH_SHORT)
																	.show();
														}

														// Appending to the list the adapter shares makes the
														// new label appear in the open dialog without
														// rebuilding it.
														allLabelList
																.add(new DLabel(
																		(int) insertId,
																		serverLabelId,
																		newLabel));
														docLabelSelectAdapter
																.notifyDataSetChanged();
													}
												});
											} else {
												// An empty server id is treated as failure and only
												// a toast is shown.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {

														if (mLoadingDialog != null
																&& mLoadingDialog
																		.isShowing()) {
															mLoadingDialog
																	.dismiss();
															mLoadingDialog = null;
														}
														Toast.makeText(
																getApplicationContext(),
																getString(R.string.loading_underling_consumer_failed),
																Toast.LENGTH_SHORT)
																.show();
													}
												});
											}
										}
									}).start();
								}
							}
						}

						@Override
						public void onCancel() {

						}
					}, false);
			editDialog.show();

			break;

		// Closes the dialog without writing anything. Any toggles already made stay in
		// allLabelList, because item clicks change the flags directly.
		case R.id.label_cancel:
			if (labelDialog != null) {

				labelDialog.dismiss();
			}

			break;

		case R.id.label_enter:
			// 保存客户与标签的对应关系

			if (isCreate) {
				// The "isCreate" extra decides the id: cacheCosumerId for a new customer, the
				// loaded customer's id otherwise. Either one must parse as an int. In edit mode the
				// map is written only once the update is saved.
				CoreDBProvider.getInstance().addConLabelMap(
						Integer.valueOf(cacheCosumerId), allLabelList);
			} else if (!mIsAlter) {
				CoreDBProvider.getInstance().addConLabelMap(
						Integer.valueOf(mConsumer.getId()), allLabelList);
			}

			// Redraws the list after the map has been written.
			docLabelSelectAdapter.notifyDataSetChanged();

			// Rebuilds the label text from the checked labels in list order. For example, with A
			// and C checked the text becomes "A;C;", and with none checked it is empty.
			StringBuilder sb = new StringBuilder();
			if (allLabelList != null && allLabelList.size() > 0) {
				for (DLabel labelItem : allLabelList) {
					if (labelItem.isChecked()) {
						sb.append(labelItem.getLabelName()).append(";");
					}
				}
			}
			tv_add_label.setText(sb.toString());
			if (labelDialog != null) {

				labelDialog.dismiss();
			}

			break;
		}
	}

	/**
	 * Builds a fresh dialog on every open, backed by the same allLabelList, so checked state
	 * carries over between openings.
	 */
	private void showAddLaberDialog() {
		labelDialog = new MyDialog(this, R.style.myDialogTheme);
		View labelView = LayoutInflater.from(this).inflate(
				R.layout.d_label_edit_dialog, null);
		labelCancleButton = (TextView) labelView.findViewById(R.id.label_cancel);
		addLabelBtn = (ImageButton) labelView
				.findViewById(R.id.add_label);
		labelEnterButton = (TextView) labelView.findViewById(R.id.label_enter);
		labelName = (TextView) labelView
				.findViewById(R.id.label_name_tv);
		labelLayout = (LinearLayout) labelView
				.findViewById(R.id.label_layout);
		String oldCancel = getString(R.string.d_cancel_but);
		String oldConfirm = getString(R.string.d_confirm_but);
		// The cancel and confirm captions are trimmed and upper-cased before use.
		labelCancleButton.setText(oldCancel.trim().toUpperCase());
		labelEnterButton.setText(oldConfirm.trim().toUpperCase());
		labelListview = (ListView) labelView
				.findViewById(R.id.label_listview);
		docLabelSelectAdapter = new DocLabelSelectAdapter(this,
				allLabelList, true);
		labelListview.setAdapter(docLabelSelectAdapter);

		// Each tap flips the checked flag on the shared DLabel; nothing is saved until
		// label_enter.
		labelListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				DLabel labelItem = allLabelList.get(position);
				if (labelItem.isChecked()) {
					labelItem.setChecked(false);
				} else {
					labelItem.setChecked(true);
				}

				docLabelSelectAdapter.notifyDataSetChanged();
			}
		});

		labelCancleButton.setOnClickListener(this);
		addLabelBtn.setOnClickListener(this);
		labelEnterButton.setOnClickListener(this);

		labelDialog.setCanceledOnTouchOutside(true);
		labelDialog.setContentView(labelView);
		labelDialog.show();
	}

	/**
	 * The date is written as year-month-day with no zero padding. For example, year 1990, month 3
	 * and day 7 give "1990-3-7".
	 */
	private void showBirthdayDiloag() {
		DatePickerDialog dialog = new DatePickerDialog(this, null,
				R.style.datePickerDialogTheme,
				new DatePickerDialogCallBack() {
					@Override
					public void onDateChosed(Time time) {
						StringBuilder sb = new StringBuilder();
						sb.append(time.getYear()).append("-")
								.append(time.getMonth()).append("-")
								.append(time.getDay());
						tvBirthDay.setText(sb.toString());
						tvBirthDay.setTextColor(Color.BLACK);
					}
				});
		dialog.show();
	}

	private void doSubmit() {
		// Nothing is saved until the delayed loadIntentData has set the baseline.
		if (mConsumer == null) {
			return;
		}
		/**
		 * 计算客户创建时间
		 */
		TimeCountUtil.getInstance().setStartTime();
		// The trimmed name must be non-empty; otherwise validate shows a toast and nothing is
		// sent.
		if (validate()) {
			// Builds the customer from the form much like getCosumer does. In create mode,
			// however, the id is left unset until the server returns one, and the image path is
			// copied from mConsumer as is.
			final Consumer consumer = new Consumer();
			String customerName = etName.getText().toString().trim();
			if (customerName.length() > 0) {
				// Uses the first character of whatever PinyinBiao returns for the name's first
				// character; for example, a returned "zhang" gives the sort key "z". A null or
				// empty result gives "".
				String sortKey = PinyinBiao.getFirstPinyin(customerName
						.charAt(0));
				if (sortKey != null && sortKey.length() > 0) {
					consumer.setSortKeyChar(String.valueOf((sortKey.charAt(0))));
				} else {
					consumer.setSortKeyChar("");
				}
			} else {
				consumer.setSortKeyChar("");
			}

			if (mIsAlter) {
				consumer.setId(mConsumer.getId());
			}
			// Attaches the enterprise id of the logged-in user from IMApplication.
			consumer.setBelongId(IMApplication.getInstance().mySelf
					.getEntId());
			consumer.setCompanyAddress(etCompanyAddr.getText().toString());
			consumer.setDepartment(etDepartment.getText().toString());
			consumer.setFax(etFax.getText().toString());
			consumer.setIm(etIm.getText().toString());
			consumer.setJobTitle(etJobTitle.getText().toString());
			consumer.setName(customerName);
			consumer.setRemark(etRemark.getText().toString());
			consumer.setLivePhol(etLiveTel.getText().toString());
			/**
			 * label
			 */
			consumer.setLabelName(tv_add_label.getText().toString());
			consumer.setImagePath(mConsumer.getImagePath());

			// Joins the server ids of the checked labels with "," and drops the trailing comma, so
			// "12,15," becomes "12,15". With none checked, labelIds is never set.
			StringBuilder labeIds = new StringBuilder();
			if (allLabelList != null && allLabelList.size() > 0) {
				for (DLabel labelItem : allLabelList) {
					if (labelItem.isChecked()) {
						labeIds.append(labelItem.getServerLabelId()).append(",");
					}
				}

				if (labeIds.toString().length() > 0) {
					consumer.setLabelIds((labeIds.toString().substring(0,
							labeIds.toString().length() - 1)));
				}

			}

			// If the birthday still shows the placeholder, it is saved as empty.
			String birthday = tvBirthDay.getText().toString().trim();
			if (birthday.equals(getString(R.string.birthday))) {
				consumer.setBirthday("");
			} else {
				consumer.setBirthday(tvBirthDay.getText().toString());
			}

			// Each non-empty row is appended followed by "#". For example, rows "123", "" and
			// "456" give "123#456#", and all-empty rows give "". Only the exact empty string is
			// skipped. The same join is used for every multi-value field below.
			StringBuilder homeTels = new StringBuilder();
			for (EditText item : cacheHomeTel) {
				String str = item.getText().toString();
				if (!str.equals("")) {
					homeTels.append(item.getText().toString());
					homeTels.append("#");
				}
			}
			consumer.setHomeTel(homeTels.toString());

			StringBuilder homeAddrs = new StringBuilder();
			for (EditText item : cacheHomeAddr) {
				String str = item.getText().toString();
				if (!str.equals("")) {
					homeAddrs.append(item.getText().toString());
					homeAddrs.append("#");
				}
			}
			consumer.setHomeAdd(homeAddrs.toString());

			StringBuilder companys = new StringBuilder();
			for (EditText item : cacheCompany) {
				String str = item.getText().toString();
				if (!str.equals("")) {
					companys.append(item.getText().toString());
					companys.append("#");
				}
			}
			consumer.setCompany(companys.toString());

			StringBuilder websites = new StringBuilder();
			for (EditText item : cacheWebsite) {
				String str = item.getText().toString();
				if (!str.equals("")) {
					websites.append(item.getText().toString());
					websites.append("#");
				}
			}
			consumer.setWebSite(websites.toString());

			StringBuilder cellPhones = new StringBuilder();
			for (EditText item : cachePhone) {
				String str = item.getText().toString();
				if (!str.equals("")) {
					cellPhones.append(item.getText().toString());
					cellPhones.append("#");
				}

			}
			consumer.setCellPhone(cellPhones.toString());

			StringBuilder Tel = new StringBuilder();
			for (EditText item : cacheTel) {
				String str = item.getText().toString();
				if (!str.equals("")) {
					Tel.append(item.getText().toString());
					Tel.append("#");
				}
			}
			consumer.setTel(Tel.toString());

			StringBuilder postCode = new StringBuilder();
			for (EditText item : cachePostCode) {
				String str = item.getText().toString();
				if (!str.equals("")) {
					postCode.append(item.getText().toString());
					postCode.append("#");
				}
			}
			consumer.setPostCode(postCode.toString());

			StringBuilder Email = new StringBuilder();
			for (EditText item : cacheEmail) {
				String str = item.getText().toString();
				if (!str.equals("")) {
					Email.append(item.getText().toString());
					Email.append("#");
				}
			}
			consumer.setEmail(Email.toString());

			// Create always goes to the server. An edit with no detected change returns the
			// unchanged result at once, with no network call.
			if (!mIsAlter) {
				mDialog = new LoadingDialog(this, getString(R.string.creating));
			} else {
				if (!hasModifyCustomerInfo(consumer)) {
					// 没有修改时不提交服务器，直接返回
					Intent intent = new Intent();
					Bundle data = new Bundle();
					data.putSerializable("data", consumer);
					intent.putExtras(data);
					setResult(ALTER_CONSUMER_SUCCESS, intent);
					finish();
					return;
				} else {
					mDialog = new LoadingDialog(this, getString(R.string.updating));
				}
			}

			// The server calls run on a worker thread; a local isSuccess records the outcome for
			// the UI callback.
			mDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isSuccess = false;
					if (!mIsAlter) {

						// addCust returns the server id, and an empty id counts as failure. On
						// success that id replaces the form's id, and it keys both the local save
						// and the label map.
						MoaContact contact = new MoaContact(consumer);
						String id = ConsumerController.getInstance(
								AddConsumerActivity.this).addCust(contact);
						if (StringUtil.isEmpty(id)) {
							isSuccess = false;
						} else {
							isSuccess = true;
							consumer.setId(id);
							consumer.setImagePath(mConsumer.getImagePath());
							CoreDBProvider.getInstance()
									.saveMyConsumer(consumer);
							/**
							 * Label 更新数据库
							 */
							if (consumer.getLabelIds() != null
									&& consumer.getLabelIds().length() > 0) {
								// Holds each server label id from the comma-separated list; a
								// single id becomes a one-element array.
								String[] labelIdList = null;
								if (consumer.getLabelIds().contains(",")) {
									labelIdList = consumer.getLabelIds().split(
											",");
								} else {
									labelIdList = new String[] { consumer
											.getLabelIds() };
								}

								CoreDBProvider.getInstance().addConLabelMap(id,
										labelIdList);
							}
						}

					} else {

						// updateCust reports success as a boolean. Only on success are the local
						// row and its label mapping replaced; null is passed when no label is
						// checked.
						MoaContact contact = new MoaContact(consumer);
						isSuccess = ConsumerController.getInstance(
								AddConsumerActivity.this)
								.updateCust(contact);

						if (isSuccess) { // 更新成功

							CoreDBProvider.getInstance()
									.updateConsumer(consumer);

							/**
							 * Label 更新客户标签对应关系
							 */
							if (consumer.getLabelIds() != null
									&& consumer.getLabelIds().length() > 0) {
								String[] labelIdList = null;
								if (consumer.getLabelIds().contains(",")) {
									labelIdList = consumer.getLabelIds().split(
											",");
								} else {
									labelIdList = new String[] { consumer
											.getLabelIds() };
								}

								CoreDBProvider.getInstance().updateConsumerMap(
										consumer.getId(), labelIdList);
							} else {

								CoreDBProvider.getInstance().updateConsumerMap(
										consumer.getId(), null);
							}

						}

					}
					// An anonymous Runnable can capture only an effectively final local, and
					// isSuccess is reassigned, so it is copied here.
					final boolean succeeded = isSuccess;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
								mDialog = null;
							}

							// On success a create returns RESULT_OK with "op_type" and the
							// customer, while an edit returns ALTER_CONSUMER_SUCCESS with the
							// customer and "canModify". On failure the activity stays open with a
							// toast so the user can try again.
							if (succeeded) {
								if (!mIsAlter) {
									Toast.makeText(getApplicationContext(),
											getString(R.string.create_consumer_success),
											Toast.LENGTH_SHORT).show();
									/**
									 * 计算客户创建时间
									 */
									TimeCountUtil.getInstance().setEndTime();
									TimeCountUtil.getInstance().printTime(
											"新建客户<>customer.addCustomer==>");
									Intent intent = new Intent();
									intent.putExtra("op_type", MyConsumerMainActivity.OP_TYPE_ADD);
									Bundle data = new Bundle();
									data.putSerializable("data", consumer);
									intent.putExtras(data);
									setResult(Activity.RESULT_OK, intent);
								} else {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.approval_update_success),
											Toast.LENGTH_SHORT).show();
									/**
									 * 计算客户修改时间
									 */
									TimeCountUtil.getInstance().setEndTime();
									TimeCountUtil.getInstance().printTime(
											"修改客户<>customer.updCustomer==>");
									Intent intent = new Intent();
									Bundle data = new Bundle();
									data.putSerializable("data", consumer);
									data.putBoolean("canModify", true);
									intent.putExtras(data);
									setResult(ALTER_CONSUMER_SUCCESS, intent);
								}
								SystemUtil.forceHideSoftInput(AddConsumerActivity.this);
								AddConsumerActivity.this.finish();
							} else {
								if (!mIsAlter) {
									Toast.makeText(getApplicationContext(),
											getString(R.string.create_consumer_failed),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(),
											getString(R.string.update_failed),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}).start();
		}
	}

	// 根据界面输入的内容生成客户对象
	private Consumer getCosumer() {
		// Builds a Consumer from the form in the same way as doSubmit. The differences: create
		// mode gets a random id from 0 to 99999998, and a missing image path becomes "". It serves
		// as the blank baseline in loadIntentData and as the value compared and saved in
		// backTipDialog.
		Consumer consumer = new Consumer();

		String customerName = etName.getText().toString().trim();
		if (customerName.length() > 0) {
			String sortKey = PinyinBiao.getFirstPinyin(customerName.charAt(0));
			if (sortKey != null && sortKey.length() > 0) {
				consumer.setSortKeyChar(String.valueOf((sortKey.charAt(0))));
			} else {
				consumer.setSortKeyChar("");
			}
		} else {
			consumer.setSortKeyChar("");
		}
		// In edit mode, mConsumer must already be set, because its id is reused.
		if (!mIsAlter) {
			Random random = new Random();
			consumer.setId(String.valueOf(random.nextInt(99999999)));
		} else {
			consumer.setId(mConsumer.getId());
		}
		consumer.setBelongId(IMApplication.getInstance().mySelf
				.getEntId());
		consumer.setCompanyAddress(etCompanyAddr.getText().toString());
		consumer.setDepartment(etDepartment.getText().toString());
		consumer.setFax(etFax.getText().toString());
		consumer.setIm(etIm.getText().toString());
		consumer.setJobTitle(etJobTitle.getText().toString());
		consumer.setName(customerName);
		consumer.setRemark(etRemark.getText().toString());
		consumer.setLivePhol(etLiveTel.getText().toString());
		/**
		 * label
		 */
		consumer.setLabelName(tv_add_label.getText().toString());
		StringBuilder labeIds = new StringBuilder();
		if (allLabelList != null && allLabelList.size() > 0) {
			for (DLabel labelItem : allLabelList) {
				if (labelItem.isChecked()) {
					labeIds.append(labelItem.getServerLabelId()).append(",");
				}
			}

			if (labeIds.toString().length() > 0) {
				consumer.setLabelIds((labeIds.toString().substring(0,
						labeIds.toString().length() - 1)));
			}

		}
		// Uses "" when there is no image path, so the later equals comparison in
		// hasModifyCustomerInfo has a string to compare.
		if (mConsumer != null && mConsumer.getImagePath() != null) {
			consumer.setImagePath(mConsumer.getImagePath());
		} else {
			consumer.setImagePath("");
		}
		String birthday = tvBirthDay.getText().toString().trim();
		if (birthday.equals(getString(R.string.birthday))) {
			consumer.setBirthday("");
		} else {
			consumer.setBirthday(tvBirthDay.getText().toString());
		}

		StringBuilder homeTels = new StringBuilder();
		for (EditText item : cacheHomeTel) {
			String str = item.getText().toString();
			if (!str.equals("")) {
				homeTels.append(item.getText().toString());
				homeTels.append("#");
			}
		}
		consumer.setHomeTel(homeTels.toString());

		StringBuilder homeAddrs = new StringBuilder();
		for (EditText item : cacheHomeAddr) {
			String str = item.getText().toString();
			if (!str.equals("")) {
				homeAddrs.append(item.getText().toString());
				homeAddrs.append("#");
			}
		}
		consumer.setHomeAdd(homeAddrs.toString());

		StringBuilder companys = new StringBuilder();
		for (EditText item : cacheCompany) {
			String str = item.getText().toString();
			if (!str.equals("")) {
				companys.append(item.getText().toString());
				companys.append("#");
			}
		}
		consumer.setCompany(companys.toString());

		StringBuilder websites = new StringBuilder();
		for (EditText item : cacheWebsite) {
			String str = item.getText().toString();
			if (!str.equals("")) {
				websites.append(item.getText().toString());
				websites.append("#");
			}
		}
		consumer.setWebSite(websites.toString());

		StringBuilder cellPhones = new StringBuilder();
		for (EditText item : cachePhone) {
			String str = item.getText().toString();
			if (!str.equals("")) {
				cellPhones.append(item.getText().toString());
				cellPhones.append("#");
			}

		}
		consumer.setCellPhone(cellPhones.toString());

		StringBuilder tels = new StringBuilder();
		for (EditText item : cacheTel) {
			String str = item.getText().toString();
			if (!str.equals("")) {
				tels.append(item.getText().toString());
				tels.append("#");
			}
		}
		consumer.setTel(tels.toString());

		StringBuilder postCode = new StringBuilder();
		for (EditText item : cachePostCode) {
			String str = item.getText().toString();
			if (!str.equals("")) {
				postCode.append(item.getText().toString());
				postCode.append("#");
			}
		}
		consumer.setPostCode(postCode.toString());

		StringBuilder Email = new StringBuilder();
		for (EditText item : cacheEmail) {
			String str = item.getText().toString();
			if (!str.equals("")) {
				Email.append(item.getText().toString());
				Email.append("#");
			}
		}
		consumer.setEmail(Email.toString());
		return consumer;
	}

	// 修改模式下比较界面内容与原客户信息，判断是否有改动
	private boolean hasModifyCustomerInfo(Consumer consumer) {
		// Returns true for any customer in create mode. In edit mode it returns false only when
		// every listed field matches mConsumer. Multi-value fields are compared with "#" removed,
		// so "a#" matches "a"; note that "a#b" also matches "ab". Label changes are caught through
		// the label name text. Each compared getter on both objects must return a non-null string.
		boolean isModify = true;
		if (mIsAlter) {
			if (consumer.getBirthday().equals(mConsumer.getBirthday())
					&& consumer.getCellPhone().replace("#", "")
							.equals(mConsumer.getCellPhone().replace("#", ""))
					&& consumer.getCompany().replace("#", "")
							.equals(mConsumer.getCompany().replace("#", ""))
					&& consumer.getCompanyAddress().equals(
							mConsumer.getCompanyAddress())
					&& consumer.getDepartment().equals(
							mConsumer.getDepartment())
					&& consumer.getEmail().replace("#", "")
							.equals(mConsumer.getEmail().replace("#", ""))
					&& consumer.getFax().equals(mConsumer.getFax())
					&& consumer.getHomeAdd().replace("#", "")
							.equals(mConsumer.getHomeAdd().replace("#", ""))
					&& consumer.getHomeTel().replace("#", "")
							.equals(mConsumer.getHomeTel().replace("#", ""))
					&& consumer.getId().equals(mConsumer.getId())
					&& consumer.getIm().equals(mConsumer.getIm())
					&& consumer.getJobTitle().equals(mConsumer.getJobTitle())
					&& consumer.getLivePhol().equals(mConsumer.getLivePhol())
					&& consumer.getName().equals(mConsumer.getName())
					&& consumer.getRemark().equals(mConsumer.getRemark())
					&& consumer.getSortKeyChar().equals(
							mConsumer.getSortKeyChar())
					&& consumer.getTel().replace("#", "")
							.equals(mConsumer.getTel().replace("#", ""))
					&& consumer.getPostCode().replace("#", "")
							.equals(mConsumer.getPostCode().replace("#", ""))
					&& consumer.getWebSite().replace("#", "")
							.equals(mConsumer.getWebSite().replace("#", ""))
					&& consumer.getLabelName().equals(
							mConsumer.getLabelName())
					&& consumer.getImagePath().equals(
							mConsumer.getImagePath())) {
				isModify = false;
			}

		}
		return isModify;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false after handling; every other key returns the result of super.
		boolean handled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backTipDialog();
			return false;
		}
		return handled;
	}

	private void backTipDialog() {
		// Before the delayed load there is nothing to save, so back just leaves.
		if (mConsumer == null) {
			finish();
			return;
		}
		// Rebuilds the customer from the current form so that any unsaved edits can be detected
		// and, if the user confirms, saved.
		final Consumer consumer = getCosumer();

		// In create mode this is always true, so the save prompt always appears once the form has
		// loaded. In edit mode an unchanged form simply finishes.
		if (hasModifyCustomerInfo(consumer)) {
			// 弹出对话框
			TipsDialog myDialog = new TipsDialog(
					AddConsumerActivity.this,
					true,
					getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.dialog_message),
					new TipsDialogListener() {

						@Override
						public void onConfirm() {
							// An empty name shows a toast and nothing is sent.
							if (validate()) {

								if (!mIsAlter) {
									mDialog = new LoadingDialog(
											AddConsumerActivity.this,
											getString(R.string.creating));
								} else {
									mDialog = new LoadingDialog(
											AddConsumerActivity.this,
											getString(R.string.updating));
								}
								mDialog.show();
								// Runs the same server and database steps as doSubmit. On create
								// success the server id replaces the random id from getCosumer.
								new Thread(new Runnable() {
									@Override
									public void run() {
										boolean isSuccess = false;
										if (!mIsAlter) {

											MoaContact contact = new MoaContact(
													consumer);
											String id = ConsumerController
													.getInstance(
															AddConsumerActivity.this)
													.addCust(contact);
											if (StringUtil.isEmpty(id)) {
												isSuccess = false;
											} else {
												isSuccess = true;
												consumer.setId(id);
												consumer.setImagePath(mConsumer
														.getImagePath());
												CoreDBProvider.getInstance()
														.saveMyConsumer(
																consumer);

												/**
												 * Label 更新数据库
												 */
												if (consumer.getLabelIds() != null
														&& consumer
																.getLabelIds()
																.length() > 0) {
													String[] labelIdList = null;
													if (consumer.getLabelIds()
															.contains(",")) {
														labelIdList = consumer
																.getLabelIds()
																.split(",");
													} else {
														labelIdList = new String[] { consumer
																.getLabelIds() };
													}

													CoreDBProvider
															.getInstance()
															.addConLabelMap(
																	id,
																	labelIdList);
												}

											}

										} else {

											MoaContact contact = new MoaContact(
													consumer);
											isSuccess = ConsumerController
													.getInstance(
															AddConsumerActivity.this)
													.updateCust(contact);

											if (isSuccess) { // 更新成功

												CoreDBProvider.getInstance()
														.updateConsumer(
																consumer);

												/**
												 * Label 更新客户标签对应关系
												 */
												if (consumer.getLabelIds() != null
														&& consumer
																.getLabelIds()
																.length() > 0) {
													String[] labelIdList = null;
													if (consumer.getLabelIds()
															.contains(",")) {
														labelIdList = consumer
																.getLabelIds()
																.split(",");
													} else {
														labelIdList = new String[] { consumer
																.getLabelIds() };
													}

													CoreDBProvider
															.getInstance()
															.updateConsumerMap(
																	consumer.getId(),
																	labelIdList);
												} else {

													CoreDBProvider
															.getInstance()
															.updateConsumerMap(
																	consumer.getId(),
																	null);
												}

											}

										}
										// Copied into an effectively final local so the UI-thread
										// Runnable can read it.
										final boolean succeeded = isSuccess;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (mDialog != null
														&& mDialog
																.isShowing()) {
													mDialog.dismiss();
													mDialog = null;
												}

												// The result codes and extras match those in
												// doSubmit, so the caller handles both paths in the
												// same way.
												if (succeeded) {
													if (!mIsAlter) {
														Toast.makeText(
																getApplicationContext(),
																getString(R.string.create_consumer_success),
																Toast.LENGTH_SHORT)
																.show();
														/**
														 * 计算客户创建时间
														 */
														TimeCountUtil
																.getInstance()
																.setEndTime();
														TimeCountUtil
																.getInstance()
																.printTime(
																		"新建客户<>customer.addCustomer==>");
														Intent intent = new Intent();
														intent.putExtra(
																"op_type", MyConsumerMainActivity.OP_TYPE_ADD);
														Bundle data = new Bundle();
														data.putSerializable(
																"data",
																consumer);
														intent.putExtras(data);
														setResult(
																Activity.RESULT_OK,
																intent);
													} else {
														Toast.makeText(
																getApplicationContext(),
																getString(R.string.approval_update_success),
																Toast.LENGTH_SHORT)
																.show();
														/**
														 * 计算客户修改时间
														 */
														TimeCountUtil
																.getInstance()
																.setEndTime();
														TimeCountUtil
																.getInstance()
																.printTime(
																		"修改客户<>customer.updCustomer==>");
														Intent intent = new Intent();
														Bundle data = new Bundle();
														data.putSerializable(
																"data",
																consumer);
														data.putBoolean(
																"canModify",
																true);
														intent.putExtras(data);
														setResult(
																ALTER_CONSUMER_SUCCESS,
																intent);
													}
													SystemUtil.forceHideSoftInput(AddConsumerActivity.this);
													AddConsumerActivity.this
															.finish();
												} else {
													if (!mIsAlter) {
														Toast.makeText(
																getApplicationContext(),
																getString(R.string.create_consumer_failed),
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																getApplicationContext(),
																getString(R.string.update_failed),
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}
										});
									}
								}).start();
							}
						}

						@Override
						public void onCancel() {
							// Discards the edits and leaves.
							AddConsumerActivity.this.finish();
						}
					});
			myDialog.show();
		} else {
			// Nothing changed in edit mode, so the activity closes without prompting.
			finish();
		}
	}
}
