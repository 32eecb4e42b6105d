/*
 * Builds the contact picker for permission settings. onCreate inflates the layout, wires the back
 * button, then copies the shared friend list, wraps each entry as a UserVo for the adapter, and
 * opens the detail screen for the tapped row.
 */
package com.fenvatia.aipim.d.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.d.adapter.AuthorityAdapter;
import com.fenvatia.aipim.d.vo.UserVo;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.imdemo.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限设置：列出所有联系人，点击一人进入 AuthorityDetailActivity 设置他可以查看谁的资料。
 * "fromWhere" 为 "docmatter" 时是文档权限，其余（"vcard"）是名片权限，原样传给详情界面。
 */
public class AuthorityActivity extends Activity implements View.OnClickListener {

	private ListView userListView;
	// 联系人列表的副本，下标与 list 一致
	private List<FriendInfo> friends = new ArrayList<FriendInfo>();
	private List<UserVo> list = new ArrayList<UserVo>();
	private AuthorityAdapter authorityAdapter;
	private String fromWhere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.ll_permission_back_btn).setOnClickListener(this);
		userListView = (ListView) findViewById(R.id.lv_permission_user);
	}

	private void initData() {
		fromWhere = getIntent().getStringExtra("fromWhere");
		TextView title = (TextView) findViewById(R.id.tv_permission_title);
		// Only the exact string "docmatter" selects the document title. Null or any other value
		// falls to the vcard title, and calling equals on the literal keeps a missing extra from
		// throwing.
		if ("docmatter".equals(fromWhere)) {
			title.setText("文档权限设置");
		} else {
			title.setText(getString(R.string.setting_vcard_permission));
		}
		// The copy is made while holding the shared list's monitor. After that, the adapter and
		// the click handler read only the local copies, so row positions stay fixed for this
		// screen.
		synchronized (MainActivity.friendsInfos) {
			friends.addAll(MainActivity.friendsInfos);
		}
		for (FriendInfo f : friends) {
			// One UserVo is made per friend, in the same order, so adapter position i always
			// matches friends.get(i).
			list.add(UserVo.from(f));
		}
		authorityAdapter = new AuthorityAdapter(list, this, false);
		userListView.setAdapter(authorityAdapter);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AuthorityActivity.this, AuthorityDetailActivity.class);
				// The FriendInfo itself is passed, not the UserVo, and position indexes friends
				// because both lists were built in step.
				intent.putExtra("user", friends.get(position));
				// fromWhere is forwarded unchanged, including null when the extra was absent, so
				// the detail screen makes the same document or vcard choice.
				intent.putExtra("fromWhere", fromWhere);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_permission_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
