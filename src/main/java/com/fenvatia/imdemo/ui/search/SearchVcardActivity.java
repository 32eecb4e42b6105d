package com.fenvatia.imdemo.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.entity.StringIndex;
import com.fenvatia.imdemo.ui.consumer.MyConsumerDetailActivity;
import com.fenvatia.imdemo.util.SearchUtils;
import com.fenvatia.imdemo.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索名片（客户）：随输入在本地客户中模糊查找，点击结果打开客户详情。
 */
public class SearchVcardActivity extends Activity {
	public Widgets mWidgets;

	class Widgets implements View.OnClickListener, AdapterView.OnItemClickListener {
		public ListView lvSearchResult = null;
		public EditText etSearch = null;
		public SearchVcardAdapter adapter;

		public Widgets() {
			lvSearchResult = (ListView) findViewById(R.id.lv_search_contact);
			etSearch = (EditText) findViewById(R.id.main_activity_search);
			((View) findViewById(R.id.chatting_back_btn)).setOnClickListener(this);
			((View) findViewById(R.id.main_activity_iv_del_search)).setOnClickListener(this);

			lvSearchResult.setVisibility(View.GONE);
			adapter = new SearchVcardAdapter();
			lvSearchResult.setAdapter(adapter);
			lvSearchResult.setOnItemClickListener(this);

			etSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (etSearch.getText().toString().trim().equals("")) {
						((View) findViewById(R.id.main_activity_iv_del_search)).setVisibility(View.INVISIBLE);
					} else {
						((View) findViewById(R.id.main_activity_iv_del_search)).setVisibility(View.VISIBLE);
					}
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
					SystemUtil.forceHideSoftInput(SearchVcardActivity.this, mWidgets.etSearch);
					SearchVcardActivity.this.finish();
					break;
				case R.id.main_activity_iv_del_search:
					etSearch.setText("");
					break;
				default:
					break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(SearchVcardActivity.this, MyConsumerDetailActivity.class);
			intent.putExtra("canModify", true);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", adapter.getItem(position));
			intent.putExtras(bundle);
			SearchVcardActivity.this.startActivity(intent);
		}
	}

	private void doSearch() {
		String keyWord = mWidgets.etSearch.getText().toString().trim();
		if (keyWord.equals("")) {
			mWidgets.lvSearchResult.setVisibility(View.GONE);
			return;
		}
		List<Consumer> result = SearchUtils.fuzzySearchConsumer(keyWord);
		if (result.size() == 0) {
			mWidgets.lvSearchResult.setVisibility(View.GONE);
		} else {
			mWidgets.lvSearchResult.setVisibility(View.VISIBLE);
			mWidgets.adapter.setData(result, keyWord);
		}
	}

	class SearchVcardAdapter extends BaseAdapter {
		private List<Consumer> consumers = new ArrayList<Consumer>();
		private String searchKey = "";

		public void setData(List<Consumer> list, String key) {
			consumers.clear();
			consumers.addAll(list);
			searchKey = key;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return consumers.size();
		}

		@Override
		public Consumer getItem(int position) {
			return consumers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchVcardActivity.this).inflate(R.layout.search_list_item, null);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_tag_name);
			String name = getItem(position).getName();
			if (name == null) {
				name = "";
			}
			// 名字中与关键字相符的部分标红；匹配到的是其他字段时原样显示
			StringIndex index = SearchUtils.matchStringToGetIndex(searchKey, name);
			if (index != null) {
				SpannableStringBuilder builder = new SpannableStringBuilder(name);
				builder.setSpan(new ForegroundColorSpan(Color.RED), index.getStartIndex(), index.getEndIndex(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvName.setText(builder);
			} else {
				tvName.setText(name);
			}
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_serach_contact);
		this.mWidgets = new Widgets();
		init();
	}

	private void init() {
		// 200 ms 后弹出键盘，并填入 "data" 传来的关键字（会触发一次搜索）
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				SystemUtil.forceShowSoftInput(SearchVcardActivity.this, mWidgets.etSearch);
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
