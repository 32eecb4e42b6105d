/*
 * Lists two fixed entries and opens CommonActivity with the tapped entry's text as its title
 * extra. The labels come from string resources in onCreate, and the same tags array backs both the
 * list adapter and the click handler, so a row position maps straight to its label.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;

/**
 * 常用：常用联系人、常用群聊两项，点开由 CommonActivity 列出
 */
public class TagActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String[] tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_tag);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		// The array order is the list order; swapping the entries changes which label each row
		// sends.
		tags = new String[] { getString(R.string.common_contacts), getString(R.string.common_group_chat) };
		ListView lvTag = (ListView) findViewById(R.id.lv_tag);
		lvTag.setAdapter(new ArrayAdapter<String>(this, R.layout.tag_list_item, R.id.tv_tag_name, tags));
		lvTag.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// CommonActivity 按标题决定列出哪一类
		Intent intent = new Intent(this, CommonActivity.class);
		// The localized label is passed, so CommonActivity receives the resource text for the
		// current locale.
		intent.putExtra("title", tags[position]);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
