/*
 * Shows a guide screen whose tip image depends on the "importWay" extra, and on continue opens a
 * file browser limited to xls files. When the browser returns a path, a background thread reads
 * contacts from the spreadsheet, turns each usable contact into an enterprise staff entry, and
 * submits the list using the stored username and password. Results are posted back to the UI
 * thread in one of three forms: a summary dialog of success, duplicate and error counts; a toast
 * when the result is null; or a dialog pointing at the template file when the sheet gave no
 * contacts.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.callrecord.Contact;
import com.fenvatia.im.model.Enterprise.EnterpriseResult;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.ExcelFileUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.filebrowser.BAFileBrowser;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends Activity implements View.OnClickListener{
	ImageView tips;
	
	/**
	 * Holds the last add-list result. It is assigned on the worker thread and read by the summary
	 * runnable, which is posted only after the assignment.
	 */
	private EnterpriseResult er;
	
	/**
	 * Passed to the file browser and matched again in onActivityResult to recognise its reply.
	 */
	public static final int REQUEST_CODE_FILEBROWSER_XLS = 0x01;
	/**
	 * Read here and again in the empty-sheet dialog, where it picks which message to show.
	 */
	String importWay;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_user_guide);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_continue).setOnClickListener(this);
		tips = (ImageView) findViewById(R.id.tips_img);
		
		// The extra must be present, because equals is called on it directly and a missing extra
		// throws. Values other than the two handled leave the tip image unset.
		importWay = getIntent().getStringExtra("importWay");
		if (importWay.equals("DEMO_FILE")) {
			tips.setBackgroundResource(R.drawable.user_guide_demo_file_bg);
			
		} else if (importWay.equals("EXIST_FILE")) {
			tips.setBackgroundResource(R.drawable.user_guide_exist_file_bg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_continue:
			Intent aFileBrowser = new Intent(this, BAFileBrowser.class);
			// The browser receives an array of accepted suffixes, here the single entry "xls".
			aFileBrowser.putExtra("suffix", new String[] { "xls" });
			startActivityForResult(aFileBrowser,
					REQUEST_CODE_FILEBROWSER_XLS);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// A cancelled browser returns a result other than RESULT_OK, so nothing happens and the
		// guide stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FILEBROWSER_XLS:
				final String filePath = data.getStringExtra("file_path");
				// Each of the three result branches below dismisses this dialog on the UI thread.
				final ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getResources().getString(
						R.string.user_guide_activity_import));
				pd.show();
				// Read the spreadsheet and upload the staff list off the UI thread
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						final List<Contact> contacts = ExcelFileUtil.readExcel(filePath);
						// An empty list skips the server call entirely and goes straight to the
						// no-contact dialog.
						if (contacts.size()!=0) {
							String entId = SharedPreferenceUtil
									.getStringValue(SharedPreferenceUtil.KEY_USERNAME);
							String entPw = SharedPreferenceUtil
									.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);

							List<EnterpriseStaff> list = new ArrayList<EnterpriseStaff>();
							for (Contact contact : contacts) {
								// Contacts with no name or no phone number are dropped. Only the
								// first phone becomes the user ID, so a contact with two numbers
								// is added once, under the first number.
								if (contact.getUsername() != null
										&& contact.getPhoneList().size() != 0) {
									EnterpriseStaff enterpriseStaff = new EnterpriseStaff();
									String userId = contact.getPhoneList()
											.get(0);
									enterpriseStaff.setUserId(userId);
									enterpriseStaff.setNickName(contact
											.getUsername());
									list.add(enterpriseStaff);
								}
							}

							// This blocking call runs on the worker thread. The stored login
							// username is passed as the enterprise ID.
							er = IMManager.getImManager()
									.getEnterpriseController()
									.enterpriseAddList(entId, entPw, list);
							// Only null counts as failure. A non-null result is shown as a summary
							// even when every entry errored.
							if (er!=null) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										pd.dismiss();
										AlertDialog.Builder builder = new AlertDialog.Builder(UserGuideActivity.this);
										StringBuffer sb = new StringBuffer();
										sb.append(getResources().getString(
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
												.append(er.getErrorids()).append("\n");
										builder.setMessage(sb);
										builder.setPositiveButton(
												getResources().getString(
														R.string.user_guide_activity_ok),
												new android.content.DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Confirming the summary finishes the activity,
														// which ends the guide.
														finish();
													}
												});
										AlertDialog alertDialog = builder
												.create();
										alertDialog.show();
									}
								});

							}else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										pd.dismiss();
										Toast.makeText(UserGuideActivity.this, getString(R.string.add_member_failed_for_reason), Toast.LENGTH_SHORT).show();
										
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									AlertDialog.Builder builder = new AlertDialog.Builder(
											UserGuideActivity.this);
									builder.setTitle(getResources().getString(
											R.string.user_guide_activity_no_contact));
									// Both messages name the same template path, SD_CARD_FILEPATH
									// followed by FILE_NAME; only the wording around the path
									// differs.
									if (importWay
											.equals("DEMO_FILE")) {
										builder.setMessage(getResources()
												.getString(
														R.string.user_guide_activity_edit_sdcard)
												+ ExcelFileUtil.SD_CARD_FILEPATH
												+ ExcelFileUtil.FILE_NAME
												+ getResources().getString(
														R.string.user_guide_activity_edited_import));
									} else {
										builder.setMessage(getResources()
												.getString(
														R.string.user_guide_activity_change_title_same)
												+ ExcelFileUtil.SD_CARD_FILEPATH
												+ ExcelFileUtil.FILE_NAME
												+ getResources()
														.getString(
																R.string.user_guide_activity_edited_same_import));
									}
									// A null listener means OK only dismisses the dialog, so the
									// activity stays open for another attempt.
									builder.setPositiveButton(getResources()
											.getString(
													R.string.user_guide_activity_ok),
											null);
									AlertDialog alertDialog = builder.create();
									alertDialog.show();
								}
							});
						}
					}
				}).start();
				break;

			default:
				break;
			}
		}
	}
}
