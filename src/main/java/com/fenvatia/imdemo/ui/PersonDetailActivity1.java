/*
 * Shows the signed-in user's profile from the shared IMApplication.mySelf object, and lets the
 * user open the avatar full size or go bind an account when none is bound. onCreate wires the
 * views and starts the avatar load, keyed by the enterprise account. It also starts a background
 * fetch that fills department, position and parent name into mySelf and then redraws. onResume
 * redraws from mySelf every time, so changes other screens make to that shared object appear on
 * return. initView must run before anything writes to the text views.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

/**
 * 我的资料：头像、姓名、手机号、绑定的亦笔账号和企业信息
 */
public class PersonDetailActivity1 extends Activity implements View.OnClickListener {

	/**
	 * Found once in initView; showMySelf rewrites all of them from mySelf on each call.
	 */
	private TextView tvName, tvPhone, tvAipim, tvEmail, tvDepartment, tvPosition, tvParentname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_person_detail1);
		initView();
		loadHeadPortrait();
		loadStaffInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从绑定界面回来时显示新绑定的账号
		showMySelf();
	}

	private void initView() {
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.ll_my_aipim).setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_my_name);
		tvPhone = (TextView) findViewById(R.id.tv_my_phone);
		tvAipim = (TextView) findViewById(R.id.tv_my_aipim);
		tvEmail = (TextView) findViewById(R.id.tv_my_email);
		tvDepartment = (TextView) findViewById(R.id.tv_my_department);
		tvPosition = (TextView) findViewById(R.id.tv_my_position);
		tvParentname = (TextView) findViewById(R.id.tv_my_parentname);
	}

	private void showMySelf() {
		EnterpriseStaff me = IMApplication.mySelf;
		// Falls back to the nickname saved in preferences when mySelf has none.
		tvName.setText(StringUtil.isEmpty(me.getNickName())
				? SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME) : me.getNickName());
		tvPhone.setText(me.getUserId());
		// An empty bound id shows the unbind label instead of a blank row.
		if (StringUtil.isEmpty(me.getAipimId())) {
			tvAipim.setText(getString(R.string.unbind));
		} else {
			tvAipim.setText(me.getAipimId());
		}
		tvEmail.setText(me.getEMail());
		tvDepartment.setText(me.getDepartment());
		tvPosition.setText(me.getPosition());
		tvParentname.setText(me.getParentname());
	}

	private String getMyAccount() {
		// Joins the saved enterprise id to IMManager.domain with '@'; for example, id 1001 and
		// domain d give '1001@d'. The same string keys the avatar load and is passed to the
		// big-avatar screen.
		return SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID) + "@" + IMManager.domain;
	}

	private void loadHeadPortrait() {
		new AsyncImageLoader().loadDrawable(getMyAccount(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap mDrawable, String imageUrl) {
				ImageView iv = (ImageView) findViewById(R.id.iv_my_logo);
				// With no image the default avatar is shown and no click listener is attached, so
				// the big-avatar screen can only open after a real image has loaded.
				if (mDrawable == null) {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
				} else {
					iv.setImageBitmap(mDrawable);
					iv.setOnClickListener(PersonDetailActivity1.this);
				}
			}
		});
	}

	/**
	 * 登录时只取到部分资料，部门、职位、直属领导在后台补齐
	 */
	private void loadStaffInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String entId = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
				// Queries with the saved enterprise id and password; the enterprise id is passed
				// in both id positions.
				final EnterpriseStaff staff = EnterpriseController.getInstance().getAipimInfoByENTCC(entId,
						SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD), entId);
				// On failure nothing changes and the values filled in at login stay on screen.
				if (staff == null) {
					return;
				}
				// mySelf is written on the UI thread, the same thread showMySelf reads it on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EnterpriseStaff me = IMApplication.mySelf;
						// Email is overwritten only by a non-empty value, while department,
						// position and parent name are taken exactly as returned, even when empty.
						if (!StringUtil.isEmpty(staff.getEMail())) {
							me.setEMail(staff.getEMail());
						}
						me.setDepartment(staff.getDepartment());
						me.setPosition(staff.getPosition());
						me.setParentname(staff.getParentname());
						showMySelf();
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		// Reachable only after an avatar bitmap has loaded, because that is the only place the
		// logo gets this listener.
		case R.id.iv_my_logo:
			Intent intent = new Intent(this, BigAvatarActivity.class);
			intent.putExtra("TITLE", tvName.getText().toString());
			intent.putExtra("ENTCC_ACCOUNT", getMyAccount());
			startActivity(intent);
			break;
		case R.id.ll_my_aipim:
			// 未绑定时去绑定
			if (StringUtil.isEmpty(IMApplication.mySelf.getAipimId())) {
				startActivity(new Intent(this, BindAipimActivity.class));
			}
			break;
		default:
			break;
		}
	}
}
