/*
 * Searches locally stored chat messages for the typed keyword and shows matches in two layers:
 * conversations first, then each matching message in one conversation. Each text change runs
 * doSearch, which filters the cached message list with SearchUtils and groups the hits into
 * DataHolder entries by group id or by user. Tapping a conversation swaps the first list for the
 * second layer and sets isInDetialMode. The back button or back key then restores the first layer.
 * Tapping a message opens ChatActivity for its conversation. The message cache is filled once, on
 * a background thread, the first time a search finds it empty.
 */
package com.fenvatia.imdemo.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.entity.StringIndex;
import com.fenvatia.imdemo.ui.ChatActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.SearchUtils;
import com.fenvatia.imdemo.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchChatRecordActivity extends Activity {
	public Datas mDatas;
	public Widgets mWidgets;

	/**
	 * State shared by the text watcher, doSearch and the click handlers. mImMsgList caches every
	 * stored message after the first load. mDataHolderList is the grouped result list, reused
	 * across searches and handed directly to the first-layer adapter.
	 */
	class Datas {
		public boolean isInDetialMode = false;
		public List<ImMsg> mImMsgList = new ArrayList<ImMsg>();
		public List<DataHolder> mDataHolderList = new ArrayList<DataHolder>();
	}

	/**
	 * Looks views up through the activity, so it must be built after setContentView. The same
	 * instance serves as click listener for both buttons and as item listener for the first-layer
	 * list.
	 */
	class Widgets implements View.OnClickListener, AdapterView.OnItemClickListener {

		public ListView lvSearchResult = null;
		public EditText etSearch = null;
		public ListView lvSearchResultLayer2 = null;
		public LinearLayout llSearchResultLayer2 = null;

		public Widgets() {
			lvSearchResult = (ListView) findViewById(R.id.lv_search_contact);
			etSearch = (EditText) findViewById(R.id.main_activity_search);
			lvSearchResultLayer2 = (ListView) findViewById(R.id.lv_search_chat_record_detail_item);
			llSearchResultLayer2 = (LinearLayout) findViewById(R.id.ll_search_reslut_layer_2);
			((View) findViewById(R.id.chatting_back_btn)).setOnClickListener(this);
			((View) findViewById(R.id.main_activity_iv_del_search)).setOnClickListener(this);

			// The result list stays hidden until a search yields at least one conversation.
			lvSearchResult.setVisibility(View.GONE);

			etSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Whitespace-only input counts as empty here and in doSearch, so the clear
					// icon hides and the list is hidden too.
					if (etSearch.getText().toString().trim().equals("")) {
						((View) findViewById(R.id.main_activity_iv_del_search)).setVisibility(View.INVISIBLE);
					} else {
						((View) findViewById(R.id.main_activity_iv_del_search)).setVisibility(View.VISIBLE);
					}
					// Must clear first, because groupImMsgList appends to existing holders.
					// Without this, matches from earlier keystrokes would pile up.
					mDatas.mDataHolderList.clear();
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
				case R.id.chatting_back_btn: {
					// Outside detail mode, back leaves the screen. Inside it, back only returns to
					// the conversation list, matching the back-key handling in onKeyDown.
					if (mDatas.isInDetialMode == false) {
						SystemUtil.forceHideSoftInput(SearchChatRecordActivity.this, mWidgets.etSearch);
						SearchChatRecordActivity.this.finish();
					} else {
						findViewById(R.id.tv_title_layer2).setVisibility(View.GONE);

						mWidgets.lvSearchResult.setVisibility(View.VISIBLE);
						mWidgets.llSearchResultLayer2.setVisibility(View.GONE);

						findViewById(R.id.ll_actionbar_search).setVisibility(View.VISIBLE);
						mDatas.isInDetialMode = false;
					}

				}
					break;
				case R.id.main_activity_iv_del_search:
					// Setting empty text fires the text watcher, which clears the holders and lets
					// doSearch hide the list.
					etSearch.setText("");
					break;
				default:
					break;
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Items of the first layer are DataHolder objects, one per conversation.
			SearchChatRecordAdapter adapter = (SearchChatRecordAdapter) mWidgets.lvSearchResult.getAdapter();

			mWidgets.lvSearchResult.setVisibility(View.GONE);
			mWidgets.llSearchResultLayer2.setVisibility(View.VISIBLE);

			// The second layer shows the holder's own message list. Changes to that holder would
			// show in the detail view as well.
			SearchChatRecordLayer2Adapter adapter2 = new SearchChatRecordLayer2Adapter(SearchChatRecordActivity.this, adapter.getItem(position).list);
			mWidgets.lvSearchResultLayer2.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
			mWidgets.lvSearchResultLayer2.setOnItemClickListener(new SearchChatRecordLayer2ItemClickListener());

			TextView tv = (TextView) findViewById(R.id.tv_sum_chat_record);
			List<ImMsg> list = adapter.getItem(position).list;
			// The count is the number of matched messages in the conversation, e.g. a holder with
			// 3 messages formats 3 into sum_chat_record.
			String text = String.format(getString(R.string.sum_chat_record), list.size());
			tv.setText(text);

			findViewById(R.id.ll_actionbar_search).setVisibility(View.GONE);
			TextView title = ((TextView) findViewById(R.id.tv_title_layer2));
			title.setVisibility(View.VISIBLE);

			// Indexing the first message is safe because groupImMsgList creates every holder with
			// one message in it. That message decides whether the title is a group or a friend
			// name.
			String groupId = list.get(0).getGroupid();
			if (groupId != null && !groupId.equals("")) {
				String groupName = MainActivity.getGroupNameByGroupId(groupId);
				if (groupName != null && !"".equals(groupName)) {
					title.setText(groupName);
				}
			} else {
				FriendInfo info = MainActivity.getFriendInfoById(list.get(0).getUser());
				if (info != null) {
					title.setText(info.getName());
				}
			}

			mDatas.isInDetialMode = true;
			SystemUtil.forceHideSoftInput(SearchChatRecordActivity.this, mWidgets.etSearch);
		}
	}

	/**
	 * Opens the chat for the tapped message. Group messages pass the group id and name, and other
	 * messages pass the user id and friend name. A missing name is sent as an empty string instead
	 * of being left out.
	 */
	private class SearchChatRecordLayer2ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SearchChatRecordLayer2Adapter adapter = (SearchChatRecordLayer2Adapter) mWidgets.lvSearchResultLayer2.getAdapter();
			ImMsg imMsg = adapter.getItem(position);
			String groupId = imMsg.getGroupid();
			Intent intent = new Intent(SearchChatRecordActivity.this, ChatActivity.class);
			if (groupId != null && !groupId.equals("")) {
				intent.putExtra("isGroup", true);
				intent.putExtra("groupid", groupId);

				String groupName = MainActivity.getGroupNameByGroupId(groupId);
				if (groupName != null && !"".equals(groupName)) {
					intent.putExtra("groupname", groupName);
				} else {
					intent.putExtra("groupname", "");
				}
			} else {
				// Only the single-chat intent carries FLAG_ACTIVITY_CLEAR_TOP, so an existing
				// ChatActivity in the task is reused for one-to-one chats.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("user", imMsg.getUser());
				FriendInfo info = MainActivity.getFriendInfoById(imMsg.getUser());
				if (info != null) {
					intent.putExtra("name", info.getName());
				} else {
					intent.putExtra("name", "");
				}
				intent.putExtra("isGroup", false);
			}

			startActivity(intent);
		}

	}

	/**
	 * The matched messages of one conversation. It is never empty, because it is only created
	 * around a first message.
	 */
	class DataHolder {
		public List<ImMsg> list = new ArrayList<ImMsg>();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only in detail mode is the back key consumed, with the same view changes as the back
		// button. Otherwise the default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mDatas.isInDetialMode) {
			findViewById(R.id.tv_title_layer2).setVisibility(View.GONE);

			mWidgets.lvSearchResult.setVisibility(View.VISIBLE);
			mWidgets.llSearchResultLayer2.setVisibility(View.GONE);

			findViewById(R.id.ll_actionbar_search).setVisibility(View.VISIBLE);
			mDatas.isInDetialMode = false;
			handled = true;
			return handled;
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;

	}

	/**
	 * Runs on every text change after the caller has cleared mDataHolderList. It hides the list
	 * for an empty keyword, otherwise it filters the cached messages, groups them, and binds a
	 * fresh adapter over the shared holder list.
	 */
	private void doSearch() {
		String keyWord = mWidgets.etSearch.getText().toString().trim();
		if (keyWord.equals("")) {
			mWidgets.lvSearchResult.setVisibility(View.GONE);
			return;
		}
		// While the cache is empty, the search below still runs on the empty list and shows
		// nothing. When the loaded messages arrive, the UI-thread callback repeats the search. If
		// the store holds no messages, each later keystroke starts another load.
		if (mDatas.mImMsgList.size() == 0) {
			// Load all messages once in the background, then search again
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<ImMsg> temp = CoreDBProvider.getInstance().queryAllMsg();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The callback runs on the UI thread. Holders are cleared before
							// re-searching because groupImMsgList appends to them. doSearch reads
							// the current text again, so the re-search uses the latest keyword.
							mDatas.mImMsgList.clear();
							mDatas.mImMsgList.addAll(temp);
							if (mDatas.mImMsgList.size() != 0) {
								mDatas.mDataHolderList.clear();
								doSearch();
							}
						}
					});
				}
			}).start();
		}
		List<ImMsg> result = SearchUtils.fuzzySearchChatRecord(keyWord, mDatas.mImMsgList);
		groupImMsgList(result);

		if (mDatas.mDataHolderList == null)
			return;
		if (mDatas.mDataHolderList.size() == 0) {
			mWidgets.lvSearchResult.setVisibility(View.GONE);
		} else {
			mWidgets.lvSearchResult.setVisibility(View.VISIBLE);
			// A new adapter is built around the same holder list on each search, and the item
			// listener is re-attached with it.
			SearchChatRecordAdapter adapter = new SearchChatRecordAdapter(this, mDatas.mDataHolderList);
			mWidgets.lvSearchResult.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mWidgets.lvSearchResult.setOnItemClickListener(mWidgets);
		}
	}

	// Groups the matched messages by group chat or by single-chat user
	private void groupImMsgList(List<ImMsg> imMsgList) {
		// Groups matches by conversation, in the order they are found. Example: A(group g1),
		// B(user u1, no group), C(group g1) gives two holders, [A, C] and [B]. A message without a
		// group id joins a holder only if the holder has the same user and its first message's
		// group id is null, empty or the text "null". Otherwise the message starts a new holder.
		for (ImMsg msg : imMsgList) {
			String groupId = msg.getGroupid();
			boolean has = false;

			if (groupId != null && !groupId.equals("")) {
				for (DataHolder holder : mDatas.mDataHolderList) {
					if (holder.list.get(0).getGroupid() != null && holder.list.get(0).getGroupid().equals(groupId)) {
						holder.list.add(msg);
						has = true;
					}
				}
			} else {
				String user = msg.getUser();
				for (DataHolder holder : mDatas.mDataHolderList) {
					if (holder.list.get(0).getUser().equals(user)) {
						if (holder.list.get(0).getGroupid() == null) {
							holder.list.add(msg);
							has = true;
						} else if (holder.list.get(0).getGroupid().equals("null") || holder.list.get(0).getGroupid().equals("")) {
							holder.list.add(msg);
							has = true;
						}
					}
				}
			}
			if (!has) {
				DataHolder holder = new DataHolder();
				holder.list.add(msg);
				mDatas.mDataHolderList.add(holder);
			}
		}
	}

	/**
	 * mWidgets is created before mDatas, and no search can run before both exist because the
	 * watcher only fires when the delayed runnable from init sets text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_serach_contact);
		this.mWidgets = new Widgets();
		this.mDatas = new Datas();
		init();
	}

	private void init() {
		// After 200 ms the soft keyboard is shown and any "data" extra is put into the search box.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				SystemUtil.forceShowSoftInput(SearchChatRecordActivity.this, mWidgets.etSearch);
				Intent intent = getIntent();
				if (intent != null) {
					String data = intent.getStringExtra("data");
					if (data != null && !data.equals("")) {
						// Filling the field triggers the text watcher, so a passed-in keyword
						// starts a search right away.
						mWidgets.etSearch.setText(data);
					}
				}
			}
		}, 200);

	}

	/**
	 * First-layer adapter: one row per conversation, with title, avatar and the match count.
	 */
	class SearchChatRecordAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<DataHolder> mList;

		private AsyncImageLoader asyncImageLoader = null;

		public SearchChatRecordAdapter(Context context, List<DataHolder> list) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mList = list;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public DataHolder getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (View) mInflater.inflate(R.layout.search_chat_record_list_item, null);
				holder.ico = (ImageView) convertView.findViewById(R.id.iv_search_logo);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DataHolder dataHolder = mList.get(position);
			// The holder's first message stands for the whole conversation when choosing title and
			// icon.
			String groupId = dataHolder.list.get(0).getGroupid();
			if (groupId != null && !groupId.equals("")) {
				String groupName = MainActivity.getGroupNameByGroupId(groupId);
				if (groupName != null && !"".equals(groupName)) {
					holder.title.setText(groupName);
				} else {
					holder.title.setText("");
				}
				// Clearing the tag makes a late avatar callback from a recycled row's earlier user
				// fail the tag check and leave the group icon in place.
				holder.ico.setTag(null);
				holder.ico.setImageDrawable(getResources().getDrawable(R.drawable.find_more_friend_near_icon));
			} else {
				FriendInfo info = MainActivity.getFriendInfoById(dataHolder.list.get(0).getUser());
				if (info != null) {
					holder.title.setText(info.getName());
				} else {
					holder.title.setText("");
				}

				holder.ico.setTag(dataHolder.list.get(0).getUser());
				final ViewHolder iconHolder = holder;
				asyncImageLoader.loadDrawable(dataHolder.list.get(0).getUser(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap mDrawable, String imageUrl) {
						// Rows are recycled, so the bitmap is applied only if the image view's tag
						// still equals the value the callback reports. A null bitmap falls back to
						// the default avatar.
						if (iconHolder.ico.getTag() != null && iconHolder.ico.getTag().equals(imageUrl)) {
							if (mDrawable == null) {
								iconHolder.ico.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
							} else {
								iconHolder.ico.setImageBitmap(mDrawable);
							}
						}
					}
				});
			}

			// E.g. a holder with 4 messages shows "4" followed by the num_about_chat_record text.
			holder.detail.setText(dataHolder.list.size() + getString(R.string.num_about_chat_record));

			return convertView;
		}

		class ViewHolder {
			public ImageView ico;
			public TextView title;
			public TextView detail;
		}
	}

	/**
	 * Second-layer adapter: one row per matched message, with the sender or group as title and the
	 * body below, the keyword highlighted.
	 */
	class SearchChatRecordLayer2Adapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<ImMsg> mList;

		private AsyncImageLoader asyncImageLoader = null;

		public SearchChatRecordLayer2Adapter(Context context, List<ImMsg> list) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mList = list;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public ImMsg getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (View) mInflater.inflate(R.layout.search_chat_record_list_item, null);
				holder.ico = (ImageView) convertView.findViewById(R.id.iv_search_logo);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImMsg imMsg = mList.get(position);
			String groupId = imMsg.getGroupid();
			if (groupId != null && !groupId.equals("")) {
				String groupName = MainActivity.getGroupNameByGroupId(groupId);
				if (groupName != null && !"".equals(groupName)) {
					holder.title.setText(groupName);
				}
				holder.ico.setImageDrawable(getResources().getDrawable(R.drawable.find_more_friend_near_icon));
			} else {
				FriendInfo info = MainActivity.getFriendInfoById(imMsg.getUser());
				if (info != null) {
					holder.title.setText(info.getName());
				}

				holder.ico.setTag(imMsg.getUser());
				final ViewHolder iconHolder = holder;
				asyncImageLoader.loadDrawable(imMsg.getUser(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap mDrawable, String imageUrl) {
						if (iconHolder.ico.getTag() != null && iconHolder.ico.getTag().equals(imageUrl)) {
							if (mDrawable == null) {
								iconHolder.ico.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
							} else {
								iconHolder.ico.setImageBitmap(mDrawable);
							}
						}
					}
				});
			}

			// Highlight the matched keyword in the message body
			String keyWord = mWidgets.etSearch.getText().toString().trim();
			if (keyWord != null && !keyWord.equals("")) {
				// A null index means the keyword was not found in the body, so the plain body is
				// shown.
				StringIndex index = SearchUtils.matchStringToGetIndex(keyWord, imMsg.getBody());
				if (index != null) {

					{
						SpannableStringBuilder builder = new SpannableStringBuilder(imMsg.getBody());
						ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
						// Colours the characters from the start index up to the end index red.
						// EXCLUSIVE_EXCLUSIVE keeps the span from spreading to text inserted at
						// either edge.
						builder.setSpan(redSpan, index.getStartIndex(), index.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.detail.setText(builder);
					}

				} else {
					holder.detail.setText(imMsg.getBody());
				}
			} else {
				holder.detail.setText(imMsg.getBody());
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView ico;
			public TextView title;
			public TextView detail;
		}
	}

}
