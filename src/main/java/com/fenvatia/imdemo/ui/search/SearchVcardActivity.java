/*
 * Reuses the SearchContactActivity screen and overrides doSearch to search consumers. doSearch
 * reads the trimmed input and runs SearchUtils.fuzzySearchConsumer, then either hides the result
 * list or hands the matches and the keyword to SearchVcardAdapter. The adapter keeps its own list
 * plus the keyword, which it uses to paint the matching part of each name red. Tapping a row opens
 * MyConsumerDetailActivity with that consumer as a serialized extra and with canModify set to
 * true.
 */
package com.fenvatia.imdemo.ui.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.entity.StringIndex;
import com.fenvatia.imdemo.ui.consumer.MyConsumerDetailActivity;
import com.fenvatia.imdemo.util.SearchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索名片（客户）：随输入在本地客户中模糊查找，点击结果打开客户详情。
 * 界面、输入与返回沿用 SearchContactActivity，只换了搜索的对象和结果列表。
 */
public class SearchVcardActivity extends SearchContactActivity implements AdapterView.OnItemClickListener {
	private SearchVcardAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new SearchVcardAdapter();
		// mWidgets is available only after the parent's onCreate, so super.onCreate must run
		// first.
		mWidgets.lvSearchResult.setAdapter(adapter);
		mWidgets.lvSearchResult.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(SearchVcardActivity.this, MyConsumerDetailActivity.class);
		intent.putExtra("canModify", true);
		Bundle bundle = new Bundle();
		// The position indexes the adapter's own list, which is the list the ListView is showing.
		bundle.putSerializable("data", adapter.getItem(position));
		intent.putExtras(bundle);
		SearchVcardActivity.this.startActivity(intent);
	}

	@Override
	protected void doSearch() {
		String keyWord = mWidgets.etSearch.getText().toString().trim();
		// Blank or whitespace-only input hides the list but leaves the old rows in the adapter.
		if (keyWord.equals("")) {
			mWidgets.lvSearchResult.setVisibility(View.GONE);
			return;
		}
		List<Consumer> result = SearchUtils.fuzzySearchConsumer(keyWord);
		// An empty result also only hides the list; the previous rows stay until the next
		// non-empty result replaces them.
		if (result.size() == 0) {
			mWidgets.lvSearchResult.setVisibility(View.GONE);
		} else {
			mWidgets.lvSearchResult.setVisibility(View.VISIBLE);
			adapter.setData(result, keyWord);
		}
	}

	class SearchVcardAdapter extends BaseAdapter {
		private List<Consumer> consumers = new ArrayList<Consumer>();
		private String searchKey = "";

		public void setData(List<Consumer> list, String key) {
			// Copies the entries into the adapter's own list, so later changes to the caller's
			// list do not alter the rows.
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
			// Reuses convertView when one is given but looks up the TextView again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchVcardActivity.this).inflate(R.layout.search_list_item, null);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_tag_name);
			String name = getItem(position).getName();
			// A null name is shown as empty, so the match and the text calls always get a string.
			if (name == null) {
				name = "";
			}
			// 名字中与关键字相符的部分标红；匹配到的是其他字段时原样显示
			StringIndex index = SearchUtils.matchStringToGetIndex(searchKey, name);
			// A null index means the keyword matched no part of the name; otherwise the span
			// covers getStartIndex up to, but not including, getEndIndex.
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
}
