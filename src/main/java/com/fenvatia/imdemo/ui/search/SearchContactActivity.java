/*
 * Filters a copy of the friend list by name as the user types and shows the matches. Each text
 * change runs doSearch, which asks SearchUtils for fuzzy name matches and binds a new
 * SearchFriendsAdapter with the keyword. The back button hides the keyboard and closes the screen,
 * and the clear icon empties the field. After a 200 ms delay the keyboard is shown and an optional
 * "data" extra is put into the search box, which starts the first search.
 */
package com.fenvatia.imdemo.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.adapter.SearchFriendsAdapter;
import com.fenvatia.imdemo.util.SearchUtils;
import com.fenvatia.imdemo.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchContactActivity extends Activity {
	public Datas mDatas;
	public Widgets mWidgets;

	/**
	 * Copies MainActivity.friendsInfos once at creation, so later changes to that list are not
	 * reflected in this screen's search.
	 */
	class Datas {
		public List<FriendInfo> sources = new ArrayList<FriendInfo>();


		public Datas() {
			sources.clear();
			sources.addAll(MainActivity.friendsInfos);
		}
	}

	class Widgets implements View.OnClickListener {
		public ListView lvSearchResult = null;
		public EditText etSearch = null;

		public Widgets() {
			lvSearchResult = (ListView) findViewById(R.id.lv_search_contact);
			etSearch = (EditText) findViewById(R.id.main_activity_search);
			((View) findViewById(R.id.chatting_back_btn)).setOnClickListener(this);
			((View) findViewById(R.id.main_activity_iv_del_search)).setOnClickListener(this);

			// The list stays hidden until a search returns at least one friend.
			lvSearchResult.setVisibility(View.GONE);

			etSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (etSearch.getText().toString().trim().equals("")) {
						((View) findViewById(R.id.main_activity_iv_del_search)).setVisibility(View.INVISIBLE);
					} else {
						((View) findViewById(R.id.main_activity_iv_del_search)).setVisibility(View.VISIBLE);
					}
					// No state has to be cleared first, since each search builds its result list
					// from the unchanged sources.
					doSearch();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.chatting_back_btn:
					SystemUtil.forceHideSoftInput(SearchContactActivity.this, mWidgets.etSearch);
					SearchContactActivity.this.finish();
					break;
				case R.id.main_activity_iv_del_search:
					etSearch.setText("");
					break;
				default:
					break;
			}

		}
	}

	/**
	 * An empty or whitespace-only keyword hides the list. Otherwise a fresh adapter is bound to
	 * the matches together with the keyword.
	 */
	protected void doSearch() {
		List<FriendInfo> result;
		String keyWord = mWidgets.etSearch.getText().toString().trim();
		if (keyWord.equals("")) {
			mWidgets.lvSearchResult.setVisibility(View.GONE);
			return;
		}
		result = SearchUtils.fuzzySearchFriendsByName(keyWord, mDatas.sources);
		// On a null result the list keeps whatever it showed before.
		if (result == null)
			return;
		if (result.size() == 0) {
			mWidgets.lvSearchResult.setVisibility(View.GONE);
		} else {
			mWidgets.lvSearchResult.setVisibility(View.VISIBLE);
			SearchFriendsAdapter adapter = new SearchFriendsAdapter(this, result, false);
			adapter.setSearchKey(keyWord);
			mWidgets.lvSearchResult.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_serach_contact);
		this.mWidgets = new Widgets();
		this.mDatas = new Datas();
		init();
	}

	/**
	 * The delay gives the layout time before the keyboard is forced open. Setting the "data" extra
	 * as text fires the watcher and runs the first search.
	 */
	private void init() {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					SystemUtil.forceShowSoftInput(SearchContactActivity.this, mWidgets.etSearch);
					Intent intent = getIntent();
					if (intent != null) {
						String data = intent.getStringExtra("data");
						if (data != null && !data.equals("")) {
							mWidgets.etSearch.setText(data);
						}
					}
				}
			}, 200);
	}

}
