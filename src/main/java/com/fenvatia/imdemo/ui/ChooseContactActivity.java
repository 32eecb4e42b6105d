/*
 * Lets the user pick phone contacts and import them into an enterprise directory. onCreate shows a
 * loading dialog and reads the device contacts on a background thread. It then posts the result to
 * the UI thread, which fills contactsInfos for ContactsAdapter. Tapping a row flips its checkbox,
 * the Contact's check flag and the count on the OK button. OK turns the checked contacts into
 * EnterpriseStaff entries and requires every id to be 11 digits. It then submits them on a worker
 * thread with the stored username and password, and shows the returned counts in a dialog.
 */
package com.fenvatia.imdemo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.callrecord.Contact;
import com.fenvatia.im.controller.callrecord.ContactsController;
import com.fenvatia.im.model.Enterprise.EnterpriseResult;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Backing list for ContactsAdapter, changed only on the UI thread. Each Contact's check flag
	 * is the selection state that the OK handler reads.
	 */
	private List<Contact> contactsInfos = new ArrayList<Contact>();
	private ListView lv_contacts;
	private Button btn_ok;
	private LinearLayout backLayout;
	private ContactsAdapter contactsAdapter;
	/**
	 * Number of checked rows shown on the OK button. It is adjusted on each toggle rather than
	 * recounted, so it stays correct only while every change goes through onItemClick.
	 */
	private int choseCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) this.getApplication()).addActivity(this);
		this.setContentView(R.layout.activity_choose_contacts);

		backLayout = (LinearLayout) this.findViewById(R.id.chatting_back_btn);
		backLayout.setOnClickListener(this);
		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		lv_contacts = (ListView) this.findViewById(R.id.lv_contacts);
		contactsAdapter = new ContactsAdapter();
		lv_contacts.setAdapter(contactsAdapter);
		lv_contacts.setOnItemClickListener(this);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		// The label starts as "(0)" because nothing is checked yet.
		btn_ok.setText(getResources().getString(R.string.ok) + "(" + choseCount
				+ ")");
		// 显示用户加载数据
		final LoadingDialog dialog = new LoadingDialog(this,
				this.getString(R.string.choose_contact_activity_loading));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContactsController contactController = new ContactsController(
						ChooseContactActivity.this);
				// queryContacts runs here, off the main thread. A null or empty result leaves the
				// list empty and skips the refresh.
				final List<Contact> temp = contactController.queryContacts();

				dialog.dismiss();
				// contactsInfos is changed and the adapter notified on the UI thread, because a
				// ListView's adapter data must change on the main thread.
				ChooseContactActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (temp != null && !temp.isEmpty()) {
							contactsInfos.addAll(temp);
							contactsAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	// 判断手机联系人是否合法
	private boolean isChoosedContactValidate(List<EnterpriseStaff> list) {
		// Accepts the list only when every user id is exactly 11 characters, all digits. For
		// example, "12345678901" passes, "+1234567890" fails the length test and "1234567890a"
		// fails the digit test. A null list is rejected and an empty list passes, so pressing OK
		// with nothing checked still goes on to submit.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String num = list.get(i).getUserId();
				if (num.length() != 11)
					return false;

				for (int j = 0; j < num.length(); j++) {
					if (!Character.isDigit(num.charAt(j))) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chatting_back_btn :
				this.finish();
				break;
			case R.id.btn_ok :
				// 获取选中的手机联系人，并入到企业通讯录中
				final ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getResources().getString(
						R.string.choose_contact_activity_importing));
				pd.show();
				final List<EnterpriseStaff> list = new ArrayList<EnterpriseStaff>();
				for (Contact contact : contactsInfos) {
					if (contact.isCheck()) {
						EnterpriseStaff es = new EnterpriseStaff();
						// The contact's first phone number becomes the staff user id. A contact
						// with no numbers gets "", which the 11-digit check then rejects.
						String phoneNum = (contact.getPhoneList() != null
								&& contact.getPhoneList().size() > 0)
								? contact.getPhoneList().get(0) : "";
						es.setUserId(phoneNum);
						es.setNickName(contact.getUsername());
						list.add(es);
					}
				}
				// One bad entry rejects the whole batch; nothing is sent in that case.
				if (this.isChoosedContactValidate(list)) {
					// The import is a blocking controller call, so it runs on its own thread, and
					// its results are posted back to the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 获取当前登录的用户和密码
							String entId = SharedPreferenceUtil
									.getStringValue(SharedPreferenceUtil.KEY_USERNAME);
							String pwd = SharedPreferenceUtil
									.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
							// The result may be null, which is handled below with a toast instead
							// of the summary dialog.
							final EnterpriseResult er = IMManager
									.getImManager().getEnterpriseController()
									.enterpriseAddList(entId, pwd, list);
							ChooseContactActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									// FRIEND_REFRESH is posted to the handler from HandlerUnit
									// whatever the outcome, including a null result.
									HandlerUnit.getAddFriendHanlder()
											.obtainMessage(MainActivity.FRIEND_REFRESH).sendToTarget();

									if (er != null) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												ChooseContactActivity.this);
										// The summary lists the success count, the duplicate count
										// and ids, and the error count and ids, with blank lines
										// between the groups.
										StringBuffer sb = new StringBuffer();
										sb.append(
												getResources()
														.getString(
																R.string.choose_contact_activity_success_count))
												.append(er.getSuccesscount())
												.append("\n")
												.append("\n")

												.append(getResources()
														.getString(
																R.string.choose_contact_activity_same_count))
												.append(er.getSamecount())
												.append("\n")
												.append(getResources()
														.getString(
																R.string.choose_contact_activity_same_account))
												.append(er.getSameids())
												.append("\n")
												.append("\n")

												.append(getResources()
														.getString(
																R.string.choose_contact_activity_error_count))
												.append(er.getErrorcount())
												.append("\n")
												.append(getResources()
														.getString(
																R.string.choose_contact_activity_error_account))
												.append(er.getErrorids())
												.append("\n");

										builder.setMessage(sb);
										builder.setPositiveButton(
												getResources()
														.getString(
																R.string.choose_contact_activity_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The activity closes only after the user
														// acknowledges the summary. On a null result it
														// stays open.
														ChooseContactActivity.this
																.finish();
													}
												});
										builder.create().show();
									} else {
										// A null result shows the message ErrorMsg returns for
										// code 0 and leaves the selection in place.
										Toast.makeText(
												ChooseContactActivity.this,
												ErrorMsg.getErrMsg(0),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}).start();
				} else {
					// The progress dialog was already shown before validation, so it must be
					// closed on this path too.
					pd.dismiss();
					Toast.makeText(this, this.getString(R.string.error_add_contacts),
							Toast.LENGTH_SHORT).show();
				}
				break;

			default :
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's CheckBox is made non-clickable in getView, so a row click is the only way to
		// toggle it.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
		checkBox.setChecked(!checkBox.isChecked());

		// For example, checking two rows and then unchecking one leaves choseCount at 1 and the
		// label at "(1)".
		if (checkBox.isChecked()) {
			choseCount++;
		} else {
			choseCount--;
		}
		btn_ok.setText(getResources().getString(
				R.string.choose_contact_activity_ok)
				+ "(" + choseCount + ")");

		// The flag is stored on the Contact so that recycled rows redraw with the right state and
		// the OK handler sees the choice.
		contactsInfos.get(position).setCheck(checkBox.isChecked());
	}

	private class ContactsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return contactsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply positions; no stable ids are used.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;

			// View-holder pattern: child views are looked up once per inflated row and then reused
			// through the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) ChooseContactActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.contacts_item, null);
				holderView = new HolderView();
				holderView.username = (TextView) convertView
						.findViewById(R.id.name);
				holderView.phone = (TextView) convertView
						.findViewById(R.id.phone);
				holderView.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			Contact contantsInfo = contactsInfos.get(position);

			holderView.username.setText(contantsInfo.getUsername());
			// Only the first phone number is shown, which is the same one the import uses.
			if (contantsInfo.getPhoneList() != null
					&& contantsInfo.getPhoneList().size() > 0) {
				holderView.phone.setText(contantsInfo.getPhoneList().get(0));
			} else {
				holderView.phone.setText("");
			}
			holderView.checkBox.setChecked(contantsInfo.isCheck());
			// Keeping the checkbox non-clickable routes taps to onItemClick, which keeps the model
			// and choseCount in step.
			holderView.checkBox.setClickable(false);
			return convertView;
		}

		class HolderView {
			TextView username, phone;
			CheckBox checkBox;
		}
	}

}
