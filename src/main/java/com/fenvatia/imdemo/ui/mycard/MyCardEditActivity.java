/*
 * Edits the card that CoreDBProvider stores as "my card". The form is filled from a recognized
 * business card, from a passed-in Consumer, or left empty. It is read back into a new Consumer
 * each time it is needed. Filling is posted 500 ms after onCreate, and until then mConsumer is
 * null, so save clicks are ignored and back just finishes. Repeatable fields keep their EditTexts
 * in per-field lists that are joined with "#" when read and split again when loaded. Saving either
 * hands the Consumer to MyCardTemplateActivity or creates or updates the card through
 * ConsumerController and CoreDBProvider on a background thread; in that case it returns a result
 * code to the caller and finishes.
 */
package com.fenvatia.imdemo.ui.mycard;

import a_vcard.android.text.TextUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.PinyinBiao;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.controller.consumer.model.MoaContact;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.entity.Time;
import com.fenvatia.imdemo.util.TimeCountUtil;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.date_picker.DatePickerDialog;
import com.fenvatia.imdemo.view.date_picker.DatePickerDialog.DatePickerDialogCallBack;
import com.fenvatia.imdemo.view.dialog.TipsChooseDialog;
import com.fenvatia.imdemo.view.dialog.TipsChooseDialog.TipsChooseDialogListener;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.fenvatia.imdemo.view.dialog.TipsDialog.TipsDialogListener;
import com.fenvatia.ocr.business_card.ACamera;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * 修改名片的界面
 * 
 */
public class MyCardEditActivity extends Activity implements OnClickListener {
	/**
	 * Result codes passed to setResult for the caller. HAND_MYCARD_TEMPLATE is also the request
	 * code used to start MyCardTemplateActivity, and onActivityResult matches it as a result code.
	 */
	public static final int ALTER_CONSUMER_SUCCESS = 1111;
	public static final int CREATE_CONSUMER_SUCCESS = 1112;
	public static final int HAND_MYCARD_TEMPLATE = 1113;
	private EditText etCellPhone;
	private LinearLayout llCellPhoneArea;
	private LinearLayout llTelArea;
	private EditText etTel;
	private EditText etFax;
	private LinearLayout llEmailArea;
	private EditText etEmail;
	private EditText etDepartment;
	private EditText etJobTitle;
	private EditText etCompanyAddr;
	private EditText etIm;
	private LinearLayout llWebsiteArea;
	private EditText etWebsite;
	private LinearLayout llCompanyArea;
	private EditText etCompany;
	private LinearLayout llBirthday;
	private TextView tvBirthday;
	private EditText etLiveTel;
	private LinearLayout llHomeTelArea;
	private EditText etHomeTel;
	private LinearLayout llHomeAddrArea;
	private EditText etHomeAddr;
	private LinearLayout llPostCode;
	private EditText etPostCode;
	private EditText etRemark;
	private EditText etName;
	/**
	 * One list per repeatable field. Each holds the fixed EditText from initView first, then every
	 * row added by the add*EditText methods in screen order. Reading the form joins these lists,
	 * so an EditText missing from its list is never saved.
	 */
	private List<EditText> cacheCompany;
	private List<EditText> cachePhone;
	private List<EditText> cacheTel;
	private List<EditText> cacheEmail;
	private List<EditText> cacheWebsite;
	private List<EditText> cacheHomeTel;
	private List<EditText> cacheHomeAddr;
	private List<EditText> cachePostCode;
	/**
	 * The card the form was loaded from, set by loadIntentData. It stays null until the delayed
	 * load runs. Its image path is carried into every Consumer built from the form, and in edit
	 * mode so is its id.
	 */
	private Consumer mConsumer;
	/**
	 * True when editing an existing card. It is set from the isAlter extra in loadIntentData and
	 * decides create versus update, the random or kept id in getConsumer, and whether change
	 * detection compares anything.
	 */
	private boolean mIsAlter = false;
	/**
	 * Set only when nothing was passed in, from the Consumer built from the still-empty form.
	 */
	private String cacheCosumerId;
	private Consumer cacheCosumer;
	/**
	 * Compared with the result code, not the request code, in onActivityResult.
	 */
	private final int TAKE_PICTURE_SUCCESS = 200;
	/**
	 * Set from the isHandCreate extra. When true, save always goes straight to
	 * MyCardTemplateActivity without a template.
	 */
	private boolean isHandCreate;
	/**
	 * Set once a picture result has reloaded the form. A later successful create then returns
	 * CREATE_CONSUMER_SUCCESS instead of RESULT_OK.
	 */
	private boolean isFromEditActivityTakePic = false;
	/**
	 * Loading dialog shown while a background save runs. The UI-thread callback dismisses it and
	 * clears the field, so each save creates a fresh one.
	 */
	private LoadingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title bar is removed
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycard_edit);
		initView();
		// Only the title text and the isHandCreate flag are read here; mIsAlter itself is set
		// later by loadIntentData.
		if (getIntent() != null) {
			boolean isAlter = getIntent().getBooleanExtra("isAlter", false);
			if (isAlter) {
				TextView tvTitle = (TextView) findViewById(R.id.user);
				if (isAlter) {
					tvTitle.setText(getString(R.string.alter_mycard));
				}
			}
			isHandCreate = getIntent().getBooleanExtra("isHandCreate", false);
		}
		// 延迟加载传入的数据
		Handler handler = new Handler();
		// The form is filled 500 ms later on the main thread, after initView has bound every
		// field. onClick and backTipDialog check mConsumer for null to cover this gap.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadIntentData(getIntent());
			}
		}, 500);

	}

	/**
	 * 初始化布局文件
	 */
	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.iv_save).setOnClickListener(this);
		etName = (EditText) findViewById(R.id.et_name);
		etCellPhone = (EditText) findViewById(R.id.et_cell_phone);
		llCellPhoneArea = (LinearLayout) findViewById(R.id.ll_cell_phone_area);
		llTelArea = (LinearLayout) findViewById(R.id.ll_tel_area);
		etTel = (EditText) findViewById(R.id.et_tel);
		etFax = (EditText) findViewById(R.id.et_fax);
		llEmailArea = (LinearLayout) findViewById(R.id.ll_email_area);
		etEmail = (EditText) findViewById(R.id.et_email);
		etDepartment = (EditText) findViewById(R.id.et_department);
		etJobTitle = (EditText) findViewById(R.id.et_job_title);
		etCompanyAddr = (EditText) findViewById(R.id.et_company_addr);
		etIm = (EditText) findViewById(R.id.et_im);
		llWebsiteArea = (LinearLayout) findViewById(R.id.ll_website_area);
		etWebsite = (EditText) findViewById(R.id.et_website);
		llCompanyArea = (LinearLayout) findViewById(R.id.ll_company_area);
		etCompany = (EditText) findViewById(R.id.et_company);
		llBirthday = (LinearLayout) findViewById(R.id.ll_birthday);
		llBirthday.setOnClickListener(this);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		etLiveTel = (EditText) findViewById(R.id.et_live_tel);
		llHomeTelArea = (LinearLayout) findViewById(R.id.ll_home_tel_area);
		etHomeTel = (EditText) findViewById(R.id.et_home_tel);
		llHomeAddrArea = (LinearLayout) findViewById(R.id.ll_home_addr_area);
		etHomeAddr = (EditText) findViewById(R.id.et_home_addr);
		llPostCode = (LinearLayout) findViewById(R.id.ll_post_code);
		etPostCode = (EditText) findViewById(R.id.et_post_code);
		etRemark = (EditText) findViewById(R.id.et_remark);
		// New lists are created on every call. When onActivityResult re-runs this after
		// setContentView, rows added for earlier data are forgotten along with the old layout.
		cacheCompany = new ArrayList<EditText>();
		cacheEmail = new ArrayList<EditText>();
		cachePhone = new ArrayList<EditText>();
		cacheTel = new ArrayList<EditText>();
		cacheWebsite = new ArrayList<EditText>();
		cacheHomeAddr = new ArrayList<EditText>();
		cacheHomeTel = new ArrayList<EditText>();
		cachePostCode = new ArrayList<EditText>();
		// The built-in EditTexts carry no tag, so the remove handlers of added rows never match
		// them and each list keeps its first entry.
		cacheCompany.add(etCompany);
		cacheEmail.add(etEmail);
		cachePhone.add(etCellPhone);
		cacheTel.add(etTel);
		cacheWebsite.add(etWebsite);
		cacheHomeAddr.add(etHomeAddr);
		cacheHomeTel.add(etHomeTel);
		cachePostCode.add(etPostCode);
	}

	@Override
	public void onClick(View v) {
		// Handles the three views registered in initView; any other id is ignored.
		switch (v.getId()) {
		case R.id.ll_birthday:
			showBirthdayDiloag();
			break;
		case R.id.iv_save:
			// Save does nothing until the delayed load has set mConsumer.
			if (mConsumer == null) {
				break;
			}
			String imgPath = mConsumer.getImagePath();
			// Hand-created cards skip submission here. The form is packed into a fresh Consumer
			// and sent to MyCardTemplateActivity with hasTemplate false. The outcome arrives
			// through onActivityResult, which forwards it and finishes.
			if (isHandCreate) {
				Intent intent = new Intent(MyCardEditActivity.this, MyCardTemplateActivity.class);
				Bundle bundle = new Bundle();
				Consumer consumer = getConsumer();
				bundle.putSerializable("data", consumer);
				bundle.putBoolean("hasTemplate", false);
				intent.putExtras(bundle);
				startActivityForResult(intent, HAND_MYCARD_TEMPLATE);
				return;
			}
			// An image path containing either template marker means the card already uses a
			// template, so the template screen reopens in edit mode. A path containing
			// mycard_templateView_00 gives templatetype 0; any other match, such as one containing
			// mycard_templateView_01, gives 1.
			if (imgPath.contains("mycard_templateView_00") || imgPath.contains("mycard_templateView_01")) {
				if (imgPath.contains("mycard_templateView_00")) {
					// 路径含00，模板类型为0
					Intent intent = new Intent(MyCardEditActivity.this, MyCardTemplateActivity.class);
					Bundle bundle = new Bundle();
					Consumer consumer = getConsumer();
					bundle.putSerializable("data", consumer);
					bundle.putBoolean("hasTemplate", true);
					bundle.putInt("templatetype", 0);
					bundle.putBoolean("mIsAlter", true);
					intent.putExtras(bundle);
					startActivityForResult(intent, HAND_MYCARD_TEMPLATE);
				} else {
					// 否则模板类型为1
					Intent intent = new Intent(MyCardEditActivity.this, MyCardTemplateActivity.class);
					Bundle bundle = new Bundle();
					Consumer consumer = getConsumer();
					bundle.putSerializable("data", consumer);
					bundle.putBoolean("hasTemplate", true);
					bundle.putInt("templatetype", 1);
					bundle.putBoolean("mIsAlter", true);
					intent.putExtras(bundle);
					startActivityForResult(intent, HAND_MYCARD_TEMPLATE);
				}
			} else {
				// For any other image path the user chooses between two options. Completing
				// submits the form through doSubimt. Creating a template opens
				// MyCardTemplateActivity with hasTemplate false and no template type.
				TipsChooseDialog tipChooseDialog = new TipsChooseDialog(this, getResources().getString(R.string.dialog_title), "是否选择创建名片模板", new TipsChooseDialogListener() {
					@Override
					public void onComplate() {
						doSubimt();
					}

					@Override
					public void onCreateTemplate() {
						Intent intent = new Intent(MyCardEditActivity.this, MyCardTemplateActivity.class);
						Bundle bundle = new Bundle();
						Consumer consumer = getConsumer();
						bundle.putSerializable("data", consumer);
						bundle.putBoolean("hasTemplate", false);
						intent.putExtras(bundle);
						startActivityForResult(intent, HAND_MYCARD_TEMPLATE);
					}

				});
				tipChooseDialog.show();
			}
			break;
		case R.id.back_btn:
			backTipDialog();
			break;
		default:
			break;
		}
	}

	private void showBirthdayDiloag() {
		// Writes the picked date as year-month-day with no zero padding; year 1990, month 5, day 3
		// gives "1990-5-3". The text turns black to show it replaced the R.string.birthday
		// placeholder, which the form readers turn back into an empty birthday.
		DatePickerDialog dateDialog = new DatePickerDialog(MyCardEditActivity.this, null, R.style.datePickerDialogTheme, new DatePickerDialogCallBack() {

			@Override
			public void onDateChosed(Time time) {

				StringBuilder sb = new StringBuilder();
				sb.append(time.getYear()).append("-").append(time.getMonth()).append("-").append(time.getDay());
				tvBirthday.setText(sb.toString());
				tvBirthday.setTextColor(0xFF000000);
			}
		});
		dateDialog.show();
	}

	private void doTakePicture() {
		// Opens ACamera for a result. A returned result code equal to TAKE_PICTURE_SUCCESS makes
		// onActivityResult reload the form from the returned Intent.
		Intent intent = new Intent(this, ACamera.class);
		startActivityForResult(intent, 10011);
	}

	private void doSubimt() {
		// Builds the Consumer from the form much like getConsumer, but sets the id only when
		// editing. A new card therefore gets its id from the server or the stored card, never a
		// random one. Nothing happens when validate rejects an empty name.
		if (validate()) {
			final Consumer consumer = new Consumer();
			String name = etName.getText().toString().trim();
			if (name.length() > 0) {
				// The sort key is the first character of what PinyinBiao.getFirstPinyin returns
				// for the name's first character. A null or empty result, or an empty trimmed
				// name, gives an empty key.
				String pinyin = PinyinBiao.getFirstPinyin(name.charAt(0));
				if (pinyin != null && pinyin.length() > 0) {
					consumer.setSortKeyChar(String.valueOf(pinyin.charAt(0)));
				} else {
					consumer.setSortKeyChar("");
				}
			} else {
				consumer.setSortKeyChar("");
			}
			if (mIsAlter) {
				consumer.setId(mConsumer.getId());
			}
			consumer.setCompanyAddress(etCompanyAddr.getText().toString());
			consumer.setDepartment(etDepartment.getText().toString());
			consumer.setFax(etFax.getText().toString());
			consumer.setIm(etIm.getText().toString());
			consumer.setJobTitle(etJobTitle.getText().toString());
			consumer.setName(name);
			consumer.setRemark(etRemark.getText().toString());
			consumer.setLivePhol(etLiveTel.getText().toString());
			consumer.setImagePath(mConsumer.getImagePath());
			String birthdayStr = tvBirthday.getText().toString().trim();
			// The placeholder text means no date was picked, so an empty birthday is stored
			// instead of the label.
			if (birthdayStr.equals(getString(R.string.birthday))) {
				consumer.setBirthday("");
			} else {
				consumer.setBirthday(tvBirthday.getText().toString());
			}
			// Each repeatable field is serialized by appending every non-empty row followed by
			// "#", in list order. Rows "0731", "" and "0755" give "0731#0755#", and all-empty rows
			// give "". loadIntentData splits this back into rows.
			StringBuilder sbHomeTel = new StringBuilder();
			for (EditText et : cacheHomeTel) {
				String str = et.getText().toString();
				if (!str.equals("")) {
					sbHomeTel.append(et.getText().toString()).append("#");
				}
			}
			consumer.setHomeTel(sbHomeTel.toString());
			StringBuilder sbHomeAddr = new StringBuilder();
			for (EditText et : cacheHomeAddr) {

				String str = et.getText().toString();
				if (!str.equals("")) {
					sbHomeAddr.append(et.getText().toString()).append("#");
				}
			}
			consumer.setHomeAdd(sbHomeAddr.toString());
			StringBuilder sbCompany = new StringBuilder();
			for (EditText et : cacheCompany) {
				String str = et.getText().toString();
				if (!str.equals("")) {
					sbCompany.append(et.getText().toString()).append("#");
				}
			}
			consumer.setCompany(sbCompany.toString());
			StringBuilder sbWebsite = new StringBuilder();
			for (EditText et : cacheWebsite) {
				String str = et.getText().toString();
				if (!str.equals("")) {
					sbWebsite.append(et.getText().toString()).append("#");
				}
			}
			consumer.setWebSite(sbWebsite.toString());
			StringBuilder sbPhone = new StringBuilder();
			for (EditText et : cachePhone) {
				String str = et.getText().toString();
				if (!str.equals("")) {
					sbPhone.append(et.getText().toString()).append("#");
				}
			}
			consumer.setCellPhone(sbPhone.toString());
			StringBuilder sbTel = new StringBuilder();
			for (EditText et : cacheTel) {
				String str = et.getText().toString();
				if (!str.equals("")) {
					sbTel.append(et.getText().toString()).append("#");
				}
			}
			consumer.setTel(sbTel.toString());
			StringBuilder sbPostCode = new StringBuilder();
			for (EditText et : cachePostCode) {
				String str = et.getText().toString();
				if (!str.equals("")) {
					sbPostCode.append(et.getText().toString()).append("#");
				}
			}
			consumer.setPostCode(sbPostCode.toString());
			StringBuilder sbEmail = new StringBuilder();
			for (EditText et : cacheEmail) {
				String str = et.getText().toString();
				if (!str.equals("")) {
					sbEmail.append(et.getText().toString()).append("#");
				}
			}
			consumer.setEmail(sbEmail.toString());
			// A create always continues to the save. An edit whose form matches mConsumer returns
			// the new Consumer with ALTER_CONSUMER_SUCCESS but without isModify, and skips the
			// server call.
			if (!mIsAlter) {// creat mycard!
				mDialog = new LoadingDialog(this, getString(R.string.creating));
			} else {
				if (!hasModifyCustomerInfo(consumer)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", consumer);
					intent.putExtras(bundle);
					setResult(ALTER_CONSUMER_SUCCESS, intent);
					finish();
					return;
				}
				mDialog = new LoadingDialog(this, getString(R.string.updating));
			}
			mDialog.show();
			// The server and database calls run off the main thread. The outcome is copied into a
			// final boolean for runOnUiThread, because the dialog, toasts and finish must run on
			// the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean succeeded;
					if (!mIsAlter) {
						// Create mode has two branches. With no stored card, addMyCust creates
						// one, and an empty returned id counts as failure. With a stored card, the
						// form takes that card's id and goes through updateMyCust with true. In
						// both branches the local copy is written only after the server call
						// succeeds.
						if (!CoreDBProvider.getInstance().hasMyCard()) {
							MoaContact moaContact = new MoaContact(consumer);
							String id = ConsumerController.getInstance(MyCardEditActivity.this).addMyCust(moaContact, "true");
							if (TextUtils.isEmpty(id)) {
								succeeded = false;
							} else {
								succeeded = true;
								consumer.setId(id);
								consumer.setImagePath(mConsumer.getImagePath());
								CoreDBProvider.getInstance().saveMyCard(consumer);
							}
						} else {
							consumer.setId(CoreDBProvider.getInstance().queryMyCard().getId());
							consumer.setImagePath(mConsumer.getImagePath());
							MoaContact moaContact = new MoaContact(consumer);
							succeeded = ConsumerController.getInstance(MyCardEditActivity.this).updateMyCust(moaContact, true);
							if (succeeded) {
								CoreDBProvider.getInstance().updateMyCard(consumer);
							}
						}
					} else {
						// Edit mode always uses the stored card's id and calls updateMyCust with
						// false. The image path stays the one copied from mConsumer when the form
						// was read.
						consumer.setId(CoreDBProvider.getInstance().queryMyCard().getId());
						MoaContact moaContact = new MoaContact(consumer);
						succeeded = ConsumerController.getInstance(MyCardEditActivity.this).updateMyCust(moaContact, false);
						if (succeeded) {
							CoreDBProvider.getInstance().updateMyCard(consumer);
						}
					}
					final boolean isSuccess = succeeded;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed only if it is still showing.
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
								mDialog = null;
							}
							if (isSuccess) {
								// A created card returns op_type 3 and the Consumer. The result
								// code is CREATE_CONSUMER_SUCCESS after a picture reload,
								// otherwise RESULT_OK.
								if (!mIsAlter) {
									Toast.makeText(getApplicationContext(), getString(R.string.create_card_success), Toast.LENGTH_SHORT).show();
									TimeCountUtil.getInstance().setEndTime();
									Intent intent = new Intent();
									intent.putExtra("op_type", 3);
									Bundle bundle = new Bundle();
									bundle.putSerializable("data", consumer);
									intent.putExtras(bundle);
									if (isFromEditActivityTakePic) {
										setResult(CREATE_CONSUMER_SUCCESS, intent);
									} else {
										setResult(RESULT_OK, intent);
									}
									finish();
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.update_card_success), Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("data", consumer);
									// isModify tells the caller the card really changed, which the
									// unchanged early return leaves out.
									bundle.putBoolean("isModify", true);
									intent.putExtras(bundle);
									setResult(ALTER_CONSUMER_SUCCESS, intent);
									finish();
								}

							} else {
								// On failure the activity stays open with the form intact, so the
								// user can save again.
								if (!mIsAlter) {
									Toast.makeText(getApplicationContext(), getString(R.string.create_card_failed), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.update_card_failed), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}).start();
		}
	}

	private boolean hasModifyCustomerInfo(Consumer consumer) {
		// Outside edit mode there is nothing to compare with, so any form counts as changed.
		boolean isModify = true;
		if (mIsAlter) {
			// Compares every field of the form's Consumer with mConsumer. Repeatable fields are
			// compared with every "#" removed, so "138#" and "138" match; the other fields must be
			// equal as stored. Only a full match sets isModify to false.
			if (consumer.getBirthday().equals(mConsumer.getBirthday()) && consumer.getCellPhone().replace("#", "").equals(mConsumer.getCellPhone().replace("#", ""))
					&& consumer.getCompany().replace("#", "").equals(mConsumer.getCompany().replace("#", "")) && consumer.getCompanyAddress().equals(mConsumer.getCompanyAddress())
					&& consumer.getDepartment().equals(mConsumer.getDepartment()) && consumer.getEmail().replace("#", "").equals(mConsumer.getEmail().replace("#", ""))
					&& consumer.getFax().equals(mConsumer.getFax()) && consumer.getHomeAdd().replace("#", "").equals(mConsumer.getHomeAdd().replace("#", ""))
					&& consumer.getHomeTel().replace("#", "").equals(mConsumer.getHomeTel().replace("#", "")) && consumer.getIm().equals(mConsumer.getIm())
					&& consumer.getJobTitle().equals(mConsumer.getJobTitle()) && consumer.getLivePhol().equals(mConsumer.getLivePhol())
					&& consumer.getName().equals(mConsumer.getName()) && consumer.getRemark().equals(mConsumer.getRemark())
					&& consumer.getSortKeyChar().equals(mConsumer.getSortKeyChar()) && consumer.getTel().replace("#", "").equals(mConsumer.getTel().replace("#", ""))
					&& consumer.getPostCode().replace("#", "").equals(mConsumer.getPostCode().replace("#", ""))
					&& consumer.getWebSite().replace("#", "").equals(mConsumer.getWebSite().replace("#", "")) && consumer.getImagePath().equals(mConsumer.getImagePath())) {
				isModify = false;
			}
		}
		return isModify;
	}

	private boolean validate() {
		// Only the name is required. The check uses the untrimmed text, so a name made only of
		// spaces passes here.
		if (etName.getText().toString().equals("")) {
			Toast.makeText(this, getString(R.string.please_input_name), Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 把对象数据填入界面
	 * 
	 * @param intent
	 */
	protected void loadIntentData(Intent intent) {
		if (intent != null) {

			// mIsAlter is set here rather than in onCreate, so it is false until the delayed load
			// runs.
			mIsAlter = intent.getBooleanExtra("isAlter", false);
			Consumer consumer = null;
			if (!mIsAlter) {
				// Outside edit mode, a recognized business card in BIZCARDINFO takes priority and
				// is converted by Consumer.bizcardInfoToMyConsumer. Only when that extra is absent
				// is a Consumer read from data.
				BizcardInfo bizcardInfo = (BizcardInfo) intent.getSerializableExtra("BIZCARDINFO");// 拍照录入取出数据
				if (bizcardInfo != null) {
					consumer = Consumer.bizcardInfoToMyConsumer(bizcardInfo);
					if (TextUtils.isEmpty(consumer.getId())) {

					}
				} else {
					//拍照录入名片编辑界面修改数据
					consumer = (Consumer) intent.getSerializableExtra("data");
				}
			} else { // 我的名片的编辑
				consumer = (Consumer) intent.getSerializableExtra("data");
			}
			// With no card passed in, mConsumer becomes a Consumer built from the still-empty
			// form. Later change checks and image-path copies then have a base, and the fields
			// keep their layout defaults.
			if (consumer == null) {
				cacheCosumer = getConsumer();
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
				mConsumer.setImagePath(consumer.getImagePath());
				// Each "#"-joined field puts its first part in the built-in EditText and adds a
				// row for each further part. String.split drops trailing empty parts, so "a#b#"
				// gives a and then one added row b. A value of "" gives one empty part and leaves
				// the first field empty.
				int i = 0;
				if (consumer.getCompany() != null) {
					String[] strArrayCompany = consumer.getCompany().split("#");
					for (i = 0; i < strArrayCompany.length; i++) {
						if (i == 0) {
							etCompany.setText(strArrayCompany[i]);
						} else {
							addCompanyEditText(strArrayCompany[i]);
						}
					}
				}
				if (consumer.getWebSite() != null) {
					String[] strArrayWebsite = consumer.getWebSite().split("#");
					for (i = 0; i < strArrayWebsite.length; i++) {
						if (i == 0) {
							etWebsite.setText(strArrayWebsite[i]);
						} else {
							addWebsiteEditText(strArrayWebsite[i]);
						}
					}
				}
				if (consumer.getHomeAdd() != null) {
					String[] strArrayHomeAddr = consumer.getHomeAdd().split("#");
					for (i = 0; i < strArrayHomeAddr.length; i++) {
						if (i == 0) {
							etHomeAddr.setText(strArrayHomeAddr[i]);
						} else {
							addHomeAddrEditText(strArrayHomeAddr[i]);
						}
					}
				}
				if (consumer.getHomeTel() != null) {
					String[] strArrayHomeTel = consumer.getHomeTel().split("#");
					for (i = 0; i < strArrayHomeTel.length; i++) {
						if (i == 0) {
							etHomeTel.setText(strArrayHomeTel[i]);
						} else {
							addHomeTelEditText(strArrayHomeTel[i]);
						}
					}
				}
				if (consumer.getCellPhone() != null) {
					String[] strArrayPhone = consumer.getCellPhone().split("#");
					for (i = 0; i < strArrayPhone.length; i++) {
						if (i == 0) {
							etCellPhone.setText(strArrayPhone[i]);
						} else {
							addPhoneEditText(strArrayPhone[i]);
						}
					}
				}
				if (consumer.getTel() != null) {
					String[] strArrayTel = consumer.getTel().split("#");
					for (i = 0; i < strArrayTel.length; i++) {
						if (i == 0) {
							etTel.setText(strArrayTel[i]);
						} else {
							addTelEditText(strArrayTel[i]);
						}
					}
				}
				if (consumer.getPostCode() != null) {
					String[] strArrayPostCode = consumer.getPostCode().split("#");
					for (i = 0; i < strArrayPostCode.length; i++) {
						if (i == 0) {
							etPostCode.setText(strArrayPostCode[i]);
						} else {
							addPostCodeEditText(strArrayPostCode[i]);
						}
					}
				}
				if (consumer.getEmail() != null) {
					String[] strArrayEmail = consumer.getEmail().split("#");
					for (i = 0; i < strArrayEmail.length; i++) {
						if (i == 0) {
							etEmail.setText(strArrayEmail[i]);
						} else {
							addEmailEditText(strArrayEmail[i]);
						}
					}
				}
				// A blank birthday leaves the placeholder text and its color in place.
				if (consumer.getBirthday() != null && !consumer.getBirthday().trim().equals("")) {
					tvBirthday.setText(consumer.getBirthday());
					tvBirthday.setTextColor(0xFF000000);
				}
				etLiveTel.setText(consumer.getLivePhol());
				etRemark.setText(consumer.getRemark());
				// 显示键盘
				etName.setFocusable(true);
				etName.setFocusableInTouchMode(true);
				etName.requestFocus();
				etName.setSelection(etName.length());
				InputMethodManager inputManager = (InputMethodManager) etName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etName, 0);
			}
		}
	}

	private Consumer getConsumer() {
		// Reads the whole form into a new Consumer without validating it or changing mConsumer. It
		// serves the template screen, the back check and, when nothing was passed in, the base
		// card.
		Consumer consumer = new Consumer();
		String name = etName.getText().toString().trim();
		if (name.length() > 0) {
			String pinyin = PinyinBiao.getFirstPinyin(name.charAt(0));
			if (pinyin != null && pinyin.length() > 0) {
				consumer.setSortKeyChar(String.valueOf(pinyin.charAt(0)));
			} else {
				consumer.setSortKeyChar("");
			}
		} else {
			consumer.setSortKeyChar("");
		}
		if (!mIsAlter) {
			// New cards get a random id from 0 to 99999998, since nextInt excludes its bound;
			// edited cards keep mConsumer's id.
			Random random = new Random();
			consumer.setId(String.valueOf(random.nextInt(99999999)));
		} else {
			consumer.setId(mConsumer.getId());
		}
		IMApplication.getInstance();
		consumer.setCompanyAddress(etCompanyAddr.getText().toString());
		consumer.setDepartment(etDepartment.getText().toString());
		consumer.setFax(etFax.getText().toString());
		consumer.setIm(etIm.getText().toString());
		consumer.setJobTitle(etJobTitle.getText().toString());
		consumer.setName(name);
		consumer.setRemark(etRemark.getText().toString());
		consumer.setLivePhol(etLiveTel.getText().toString());
		// mConsumer is still null when this builds the base card in loadIntentData, so the image
		// path falls back to an empty string.
		if (mConsumer != null && mConsumer.getImagePath() != null) {
			consumer.setImagePath(mConsumer.getImagePath());
		} else {
			consumer.setImagePath("");
		}
		String birthdayStr = tvBirthday.getText().toString().trim();
		if (birthdayStr.equals(getString(R.string.birthday))) {
			consumer.setBirthday("");
		} else {
			consumer.setBirthday(tvBirthday.getText().toString());
		}
		// Uses the same "#"-joined serialization as doSubimt. Postcodes come last here and use a
		// StringBuffer, which gives the same text.
		StringBuilder sbHomeTel = new StringBuilder();
		for (EditText et : cacheHomeTel) {
			String str = et.getText().toString();
			if (!str.equals("")) {
				sbHomeTel.append(et.getText().toString()).append("#");
			}
		}
		consumer.setHomeTel(sbHomeTel.toString());
		StringBuilder sbHomeAddr = new StringBuilder();
		for (EditText et : cacheHomeAddr) {
			String str = et.getText().toString();
			if (!str.equals("")) {
				sbHomeAddr.append(et.getText().toString()).append("#");
			}
		}
		consumer.setHomeAdd(sbHomeAddr.toString());
		StringBuilder sbCompany = new StringBuilder();
		for (EditText et : cacheCompany) {
			String str = et.getText().toString();
			if (!str.equals("")) {
				sbCompany.append(et.getText().toString()).append("#");
			}
		}
		consumer.setCompany(sbCompany.toString());
		StringBuilder sbWebsite = new StringBuilder();
		for (EditText et : cacheWebsite) {
			String str = et.getText().toString();
			if (!str.equals("")) {
				sbWebsite.append(et.getText().toString()).append("#");
			}
		}
		consumer.setWebSite(sbWebsite.toString());
		StringBuilder sbPhone = new StringBuilder();
		for (EditText et : cachePhone) {
			String str = et.getText().toString();
			if (!str.equals("")) {
				sbPhone.append(et.getText().toString()).append("#");
			}
		}
		consumer.setCellPhone(sbPhone.toString());
		StringBuilder sbTel = new StringBuilder();
		for (EditText et : cacheTel) {
			String str = et.getText().toString();
			if (!str.equals("")) {
				sbTel.append(et.getText().toString()).append("#");
			}
		}
		consumer.setTel(sbTel.toString());
		StringBuilder sbEmail = new StringBuilder();
		for (EditText et : cacheEmail) {
			String str = et.getText().toString();
			if (!str.equals("")) {
				sbEmail.append(et.getText().toString()).append("#");
			}
		}
		consumer.setEmail(sbEmail.toString());
		StringBuffer sbPostCode = new StringBuffer();
		for (EditText et : cachePostCode) {
			String str = et.getText().toString();
			if (!str.equals("")) {
				sbPostCode.append(et.getText().toString()).append("#");
			}
		}
		consumer.setPostCode(sbPostCode.toString());
		return consumer;
	}

	@SuppressLint("InflateParams")
	private void addCompanyEditText(String text) {
		// Appends a removable company row to the company area and to cacheCompany. A null text
		// leaves the row empty.
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_company_area);
		final View view = LayoutInflater.from(this).inflate(R.layout.add_card_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.company));
		if (text != null) {
			et.setText(text);
		}
		// A random UUID tag lets the remove handler find this row's own entry even after other
		// rows were removed and list indices shifted.
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheCompany.add(et);
		LinearLayout llRemove = (LinearLayout) view.findViewById(R.id.ll_remove);
		llRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the list entry whose tag matches, then the inflated row from the layout,
				// so the row no longer contributes to the joined value.
				for (int i = 0; i < cacheCompany.size(); i++) {
					EditText view = cacheCompany.get(i);
					if (view.getTag() != null) {
						if (view.getTag().toString().equals(uuid)) {
							cacheCompany.remove(i);
						}
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addWebsiteEditText(String text) {
		// Same row pattern as addCompanyEditText, for websites kept in cacheWebsite.
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_website_area);
		final View view = LayoutInflater.from(this).inflate(R.layout.add_card_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.website));
		if (text != null) {
			et.setText(text);
		}
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheWebsite.add(et);
		LinearLayout llRemove = (LinearLayout) view.findViewById(R.id.ll_remove);
		llRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cacheWebsite.size(); i++) {
					EditText view = cacheWebsite.get(i);
					if (view.getTag() != null) {
						if (view.getTag().toString().equals(uuid)) {
							cacheWebsite.remove(i);
						}
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addHomeTelEditText(String text) {
		// Same row pattern, for home phones kept in cacheHomeTel.
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_home_tel_area);
		final View view = LayoutInflater.from(this).inflate(R.layout.add_card_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.home_tel));
		if (text != null) {
			et.setText(text);
		}
		// Phone rows get a phone keypad; company, website and home address rows keep the input
		// type from the inflated layout.
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheHomeTel.add(et);
		LinearLayout llRemove = (LinearLayout) view.findViewById(R.id.ll_remove);
		llRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cacheHomeTel.size(); i++) {
					EditText view = cacheHomeTel.get(i);
					if (view.getTag() != null) {
						if (view.getTag().toString().equals(uuid)) {
							cacheHomeTel.remove(i);
						}
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addHomeAddrEditText(String text) {
		// Same row pattern, for home addresses kept in cacheHomeAddr.
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_home_addr_area);
		final View view = LayoutInflater.from(this).inflate(R.layout.add_card_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.home_addr));
		if (text != null) {
			et.setText(text);
		}
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheHomeAddr.add(et);
		LinearLayout llRemove = (LinearLayout) view.findViewById(R.id.ll_remove);
		llRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cacheHomeAddr.size(); i++) {
					EditText view = cacheHomeAddr.get(i);
					if (view.getTag() != null) {
						if (view.getTag().toString().equals(uuid)) {
							cacheHomeAddr.remove(i);
						}
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addPhoneEditText(String text) {
		// Same row pattern, for cell phones kept in cachePhone, with a phone keypad.
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_cell_phone_area);
		final View view = LayoutInflater.from(this).inflate(R.layout.add_card_item, null);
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
		LinearLayout llRemove = (LinearLayout) view.findViewById(R.id.ll_remove);
		llRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cachePhone.size(); i++) {
					EditText view = cachePhone.get(i);
					if (view.getTag() != null) {
						if (view.getTag().toString().equals(uuid)) {
							cachePhone.remove(i);
						}
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	@SuppressLint("InflateParams")
	private void addTelEditText(String text) {
		// Same row pattern, for office phones kept in cacheTel and labelled with R.string.phone_1.
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_tel_area);
		final View view = LayoutInflater.from(this).inflate(R.layout.add_card_item, null);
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
		LinearLayout llRemove = (LinearLayout) view.findViewById(R.id.ll_remove);
		llRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cacheTel.size(); i++) {
					EditText view = cacheTel.get(i);
					if (view.getTag() != null) {
						if (view.getTag().toString().equals(uuid)) {
							cacheTel.remove(i);
						}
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
		final View view = LayoutInflater.from(this).inflate(R.layout.add_card_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.post_code));
		if (text != null) {
			et.setText(text);
		}
		// Postcode rows use a numeric keyboard.
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cachePostCode.add(et);
		LinearLayout llRemove = (LinearLayout) view.findViewById(R.id.ll_remove);
		llRemove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < cachePostCode.size(); i++) {
					EditText view = cachePostCode.get(i);
					if (view.getTag() != null) {
						if (view.getTag().toString().equals(uuid)) {
							cachePostCode.remove(i);
						}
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
		final View view = LayoutInflater.from(this).inflate(R.layout.add_card_item, null);
		EditText et = (EditText) view.findViewById(R.id.et_consumer);
		TextView tv = (TextView) view.findViewById(R.id.tv_consumer);
		tv.setText(getString(R.string.main_email));
		if (text != null) {
			et.setText(text);
		}
		// Email rows use the text keyboard in its email-address variant.
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final String uuid = UUID.randomUUID().toString();
		et.setTag(uuid);
		cacheEmail.add(et);
		LinearLayout llRemove = (LinearLayout) view.findViewById(R.id.ll_remove);
		llRemove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < cacheEmail.size(); i++) {
					EditText view = cacheEmail.get(i);
					if (view.getTag() != null) {
						if (view.getTag().toString().equals(uuid)) {
							cacheEmail.remove(i);
						}
					}
				}
				ll.removeView(view);
			}
		});
		ll.addView(view);
	}

	// 按返回按钮时触发的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super runs first, and its result is returned for every key except back. For back the
		// confirmation logic runs instead and false is returned.
		boolean handled = super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backTipDialog();
			return false;
		default:
			break;
		}
		return handled;
	}

	private void backTipDialog() {
		// Before the delayed load there is nothing to save, so back just leaves.
		if (mConsumer == null) {
			finish();
			return;
		}
		// Builds a Consumer from the form to compare with mConsumer. In create mode the comparison
		// always reports a change, so the dialog always shows.
		final Consumer consumer = getConsumer();
		if (hasModifyCustomerInfo(consumer)) {
			// Confirming repeats doSubimt's save with the Consumer read here. It skips the
			// unchanged check, adds no op_type or isModify extra, and also calls setEndTime after
			// an update. Cancelling drops the edits and finishes.
			TipsDialog dialog = new TipsDialog(this, true, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message), new TipsDialogListener() {

				@Override
				public void onConfirm() {
					// 提交dialog
					if (validate()) {
						// creat mycard!
						if (!mIsAlter) {
							mDialog = new LoadingDialog(MyCardEditActivity.this, getString(R.string.creating));
						} else {
							mDialog = new LoadingDialog(MyCardEditActivity.this, getString(R.string.updating));
						}
						mDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean succeeded;
								if (!mIsAlter) {
									// The random id from getConsumer is replaced by the server's
									// id or the stored card's id before anything is written
									// locally.
									if (!CoreDBProvider.getInstance().hasMyCard()) {
										
										MoaContact moaContact = new MoaContact(consumer);
										String id = ConsumerController.getInstance(MyCardEditActivity.this).addMyCust(moaContact, "true");
										if (TextUtils.isEmpty(id)) {
											succeeded = false;
										} else {
											succeeded = true;
											consumer.setId(id);
											consumer.setImagePath(mConsumer.getImagePath());
											//保存至名片数据库表
											CoreDBProvider.getInstance().saveMyCard(consumer);
										}
									} else {
										consumer.setId(CoreDBProvider.getInstance().queryMyCard().getId());
										consumer.setImagePath(mConsumer.getImagePath());

										MoaContact moaContact = new MoaContact(consumer);
										//更新
										succeeded = ConsumerController.getInstance(MyCardEditActivity.this).updateMyCust(moaContact, true);
										if (succeeded) {
											CoreDBProvider.getInstance().updateMyCard(consumer);
										}
									}
								} else {
									consumer.setId(CoreDBProvider.getInstance().queryMyCard().getId());

									MoaContact moaContact = new MoaContact(consumer);
									succeeded = ConsumerController.getInstance(MyCardEditActivity.this).updateMyCust(moaContact, false);
									if (succeeded) {
										CoreDBProvider.getInstance().updateMyCard(consumer);
									}
								}
								final boolean isSuccess = succeeded;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (mDialog != null && mDialog.isShowing()) {
											mDialog.dismiss();
											mDialog = null;
										}
										if (isSuccess) {
											// 提示添加联系人成功（或则更改）
											if (!mIsAlter) {
												Toast.makeText(getApplicationContext(), getString(R.string.create_card_success), Toast.LENGTH_SHORT).show();
												TimeCountUtil.getInstance().setEndTime();
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putSerializable("data", consumer);
												intent.putExtras(bundle);
												if (isFromEditActivityTakePic) {
													setResult(CREATE_CONSUMER_SUCCESS, intent);
												} else {
													setResult(RESULT_OK, intent);
												}
												finish();
											} else {
												Toast.makeText(getApplicationContext(), getString(R.string.update_card_success), Toast.LENGTH_SHORT).show();
												TimeCountUtil.getInstance().setEndTime();
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putSerializable("data", consumer);
												intent.putExtras(bundle);
												setResult(ALTER_CONSUMER_SUCCESS, intent);
												finish();
											}
										} else {
											// 提示添加联系人失败（或则更改）
											if (!mIsAlter) {
												Toast.makeText(getApplicationContext(), getString(R.string.create_card_failed), Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(getApplicationContext(), getString(R.string.update_card_failed), Toast.LENGTH_SHORT).show();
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
					finish();
				}
			});
			dialog.show();
		} else {
			// Nothing changed, so the screen closes without asking.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode rather than requestCode, so the branch is chosen by the code each
		// child screen returns.
		switch (resultCode) {
		case TAKE_PICTURE_SUCCESS:
			// 拍照回来
			if (data != null) {
				// The layout is rebuilt and initView re-run before reloading, so rows added for
				// the old data leave the screen and the lists. The flag makes a later successful
				// create return CREATE_CONSUMER_SUCCESS.
				setContentView(R.layout.activity_mycard_edit);
				initView();
				isFromEditActivityTakePic = true;
				loadIntentData(data);
			}
			break;
		case HAND_MYCARD_TEMPLATE:
			// The template screen's result code and Intent go straight to this activity's caller,
			// and this screen then closes.
			setResult(HAND_MYCARD_TEMPLATE, data);
			mConsumer = (Consumer) data.getSerializableExtra("data");
			finish();
			break;
		}
	}
}
