/*
 * Builds the "add" dropdown menu shown over an Activity, with rows for business-card scanning,
 * document photos, group chat, adding a friend, bulk import, roster refresh and password reset.
 * Each row's click listener does one of three things: it starts an activity, it asks the host
 * Activity to show one of its numbered dialogs, or it runs blocking controller work on a worker
 * thread and reports back through runOnUiThread. The bulk-import row chains two choice dialogs
 * through the importWaysSelect and onselect listeners. The dialog field carries the loading dialog
 * from the reset-password confirm step to its UI-thread callback, which dismisses it. Which rows
 * are visible depends on IMApplication.isManager(), applied once at the end of construction.
 */
package com.fenvatia.imdemo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.interfaces.OnSelectCameraListen;
import com.fenvatia.imdemo.ui.ChooseContactActivity;
import com.fenvatia.imdemo.ui.SponsorGroupChatActivity;
import com.fenvatia.imdemo.ui.UserGuideActivity;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.ExcelFileUtil;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.dialog.EditTextDiloag;
import com.fenvatia.ocr.business_card.ACamera;

public class SelectAddPopupWindow extends PopupWindow {
	private View mMenuView;
	private LinearLayout vcard_photo_regnize;
	private LinearLayout doc_photo_regnize;
	private LinearLayout groupChat;
	private LinearLayout addFriend;
	private LinearLayout bulkAddFriend;
	private LinearLayout refresh_FrinedList;
	private LinearLayout reSetPwd;
	private OnSelectCameraListen onSelectCameraListen;
	private LoadingDialog dialog=null;
	/**
	 * The context must be an Activity, because its window manager, showDialog and runOnUiThread
	 * are all used by the listeners below.
	 */
	@SuppressLint("InflateParams") public SelectAddPopupWindow(final android.app.Activity context, View.OnClickListener itemsOnClick,OnSelectCameraListen onSelectCameraListen) {
		super(context);
		this.onSelectCameraListen = onSelectCameraListen;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.w_addxml, null);
		context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mMenuView);
		// The popup takes half the display width plus 50 pixels, so a 1080-pixel-wide screen gives
		// 590.
		setWidth((w / 2) + 50);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus, together with a non-null transparent background, lets the popup receive key
		// events and be closed by touches outside it.
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		vcard_photo_regnize = (LinearLayout) mMenuView.findViewById(R.id.ll_vcard_photo_regnize);
		vcard_photo_regnize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ACamera.class);
				// The extra tells the camera screen that it was opened from the main activity.
				intent.putExtra("isFromMainActivity", true);
				context.startActivity(intent);
				dismiss();
			}
		});
		doc_photo_regnize = (LinearLayout) mMenuView.findViewById(R.id.ll_doc_photo_regnize);
		doc_photo_regnize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row only forwards the click to the supplied listener and leaves the popup
				// open.
				SelectAddPopupWindow.this.onSelectCameraListen.onSelectCameraClick(v);
			}
		});

		groupChat=(LinearLayout)mMenuView.findViewById(R.id.layout_groupchat);
		groupChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				context.startActivity(new Intent(context, SponsorGroupChatActivity.class));

			}
		});

		addFriend = (LinearLayout)mMenuView.findViewById(R.id.layout_addfriend);
		addFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The id is resolved by the host Activity's managed-dialog callbacks.
				context.showDialog(MainActivity.DIALOG_ADD_FRIEND);


			}
		});

		// Handles the second-level file-import choice; index 0 imports the demo file and index 1
		// an existing file, so the order must match R.array.main_activity_file_import, and any
		// other index does nothing.
		DialogInterface.OnClickListener importWaysSelect = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				switch(which){
					case 0:{
						Intent intent = new Intent(context, UserGuideActivity.class);
						intent.putExtra("importWay", "DEMO_FILE");
						context.startActivity(intent);
						break;
					}
					case 1:{
						Intent intent = new Intent(context, UserGuideActivity.class);
						intent.putExtra("importWay", "EXIST_FILE");
						context.startActivity(intent);
						break;
					}
				}
			}
		};


		// Handles the first-level import choice; the indices 0 to 2 must follow the order of
		// R.array.main_activity_import_way.
		DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
					case 0: {
						context.startActivity(new Intent(context,
								ChooseContactActivity.class));
						break;
					}
					case 1: {
						context.showDialog(MainActivity.DIALOG_BULK_ADD_FRIEND_SINGLE);
						break;
					}
					case 2: {
						String[] fileImportWays = context.getResources()
								.getStringArray(R.array.main_activity_file_import);
						AlertDialog filedialog = new AlertDialog.Builder(context)
								.setItems(fileImportWays, importWaysSelect).create();
						filedialog.show();
						// This runs on the UI thread right after the file-way dialog is shown,
						// while the user is still choosing.
						ExcelFileUtil.writeToSDCard(context);
						break;

					}
				}
			}
		};

		bulkAddFriend = (LinearLayout)mMenuView.findViewById(R.id.layout_bulk_addfriend);
		bulkAddFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the friend list has not been loaded, the click does nothing and the popup
				// stays open.
				if(MainActivity.friendsInfos!=null){
					// Above 50 friends only the one privileged account may keep importing
					if (MainActivity.friendsInfos.size()>50) {
						// Exactly 50 friends still falls into the open branch; with 51, any other
						// account gets a toast and the popup stays open.
						if (IMApplication.getInstance().mySelf.getAipimId().equals("sampleuser@sampleuser")) {
							dismiss();
							String[] choices = context.getResources().getStringArray(R.array.main_activity_import_way);
							AlertDialog dialog = new AlertDialog.Builder(context).
									setItems(choices, onselect).create();
							dialog.show();
						}else{
							Toast.makeText(context, R.string.add_friend_limited, Toast.LENGTH_SHORT).show();
						}
					}else{
						dismiss();
						String[] choices = context.getResources().getStringArray(R.array.main_activity_import_way);
						AlertDialog dialog = new AlertDialog.Builder(context).
								setItems(choices, onselect).create();
						dialog.show();
					}
				}
			}
		});

		refresh_FrinedList = (LinearLayout)mMenuView.findViewById(R.id.layout_refresh_friend);
		refresh_FrinedList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// A null connection means the user is not logged in, so there is no roster to
				// reload.
				if(IMManager.getImManager().getConnection()==null){
					Toast.makeText(context, context.getString(R.string.main_activity_no_login), Toast.LENGTH_SHORT).show();
				}else{
					IMManager.getImManager().getConnection().getRoster().reload();
					// The list screen is told to redraw only if its handler has been registered;
					// otherwise the reload happens silently.
					Handler handler = HandlerUnit.getAddFriendHanlder();
					if(handler!=null){
						handler.obtainMessage(MainActivity.FRIEND_REFRESH)
						.sendToTarget();
					}
				}
			}
		});

		reSetPwd = (LinearLayout)mMenuView.findViewById(R.id.layout_reset_pwd);
		reSetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

				EditTextDiloag mEditTextDiloag = new EditTextDiloag(context, context
						.getResources().getString(R.string.login_activity_input_account), new EditTextDiloag.EditTextDialogListener() {

					@Override
					public void onConfirm(String userid) {
						String userid2 = userid;
                        // The account must be numeric before any network work starts; otherwise
                        // the toast shows the message for code -21.
                        if (!StringUtil.isNumeric(userid2)) {
                            Toast.makeText(
                                    context,
                                    ErrorMsg
                                            .getErrMsg(-21),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The loading dialog is kept in a field so that the UI-thread callback
                            // below can dismiss and null it; the dialog cannot be cancelled while
                            // the reset runs.
                            dialog = new LoadingDialog(
                                    context,
                                    context.getResources().getString(
                                            R.string.login_activity_setting));
                            dialog.setCancelable(false);
                            dialog.show();
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // The enterprise id and password come from shared preferences
                                    // and are read on the worker thread.
                                    String mentID = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
                                    String entPwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
                                    // The call blocks, so it stays off the UI thread; its outcome
                                    // is read afterwards from the shared controller's error code.
                                    EnterpriseController.getInstance().entResetPWD(mentID, entPwd, userid2);
                                    context.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                                dialog = null;
                                            }
                                            // An error code of 1 means success; any other code is
                                            // mapped to a message by ErrorMsg.
                                            if (EnterpriseController.getInstance().getErrorCode() == 1) {
                                                Toast.makeText(context,
                                                        context.getString(R.string.main_activity_reset_pwd_success),
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(
                                                        context,
                                                        ErrorMsg.getErrMsg(EnterpriseController
                                                                .getInstance()
                                                                .getErrorCode()),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }

					@Override
					public void onCancel() {

					}
				});
				mEditTextDiloag.show();
			}
		});

		// The single add-friend row is hidden in both branches; only managers see bulk import and
		// password reset.
		if ( IMApplication.isManager() ) {
			addFriend.setVisibility(View.GONE);
			bulkAddFriend.setVisibility(View.VISIBLE);
			reSetPwd.setVisibility(View.VISIBLE);
		}else{
			addFriend.setVisibility(View.GONE);
			bulkAddFriend.setVisibility(View.GONE);
			reSetPwd.setVisibility(View.GONE);
		}
	}
}
