/*
 * Looks up contacts by a search key through a remote fuzzy query and shows which of the user's
 * friends match. loadData shows a blocking dialog and runs ConsumerController.getVagueResult on a
 * worker thread. It keeps each friend from MainActivity.friendsInfos whose account before '@'
 * equals a returned name, then hands the list to mHandler. The HANDLER_REFRESH_DATA message closes
 * the dialog and switches between the result list and the no-data text. Leaving by back returns
 * the trimmed box text as the result under "search_content".
 */
package com.fenvatia.imdemo.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.ui.ChatActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchTypeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	protected static final String tag = "SearchTypeActivity";
	private LinearLayout llBack;
	private ImageView ivSearch;
	private EditText etSearchContent;
	private ImageView ivDelSearch;
	private TextView tvContactTip;
	private ListView lvSearchResult;
	private TextView tvNoData;
	private final int HANDLER_REFRESH_DATA = 0x0001;
	private List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
	List<String> accountName;
	private Button beginSearch;
	private LoadingDialog dialog;
	/**
	 * Created on the main thread, so its work runs on the UI thread. friendInfos is changed only
	 * by the runnable posted to it. flashUi builds a new FriendsAdapter around that same list on
	 * each refresh.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_REFRESH_DATA:
				// The worker also dismisses the dialog through runOnUiThread. The isShowing check
				// turns whichever dismissal comes second into a no-op.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (friendInfos != null && friendInfos.size() > 0) {
					closeSoftKeyBolad();
					lvSearchResult.setVisibility(View.VISIBLE);
					tvContactTip.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.GONE);
					flashUi();
				} else {
					tvContactTip.setVisibility(View.GONE);
					lvSearchResult.setVisibility(View.GONE);
					tvNoData.setVisibility(View.VISIBLE);
				}
				break;
			}
		};

		private void flashUi() {
			FriendsAdapter adapter = new FriendsAdapter(SearchTypeActivity.this, friendInfos);
			lvSearchResult.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_type);
		initView();
		setListener();
		Intent intent = getIntent();
		// A key from the launching intent is searched at once if the network is up. With no
		// network a toast is shown, and onCreate returns before the keyboard is hidden.
		String searchKey = intent.getStringExtra("searchKey");
		if (!"".equals(searchKey)) {
			etSearchContent.setText(searchKey);
			if (!NetWorkUtil.isNetworkConnectionActive(SearchTypeActivity.this)) {
				Toast.makeText(this, getResources().getString(R.string.login_activity_no_network), Toast.LENGTH_SHORT).show();
				return;
			}
			loadData(searchKey);
		} else {
			lvSearchResult.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
		}
		closeSoftKeyBolad();
	}

	/**
	 * Each call makes a new non-cancelable LoadingDialog and replaces the dialog field.
	 */
	private void loadData(final String searchKey) {
		dialog = new LoadingDialog(SearchTypeActivity.this, getString(R.string.consumer_loading));
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {

			public void run() {
				//此时根据searchKey 搜索关联数据集合  
				List<String> mAipimAccount = ConsumerController.getInstance(SearchTypeActivity.this).getVagueResult(searchKey,new HttpUtils.TimeOutCallBack() {  //时间超时处理
					@Override
					public void callBack() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
					}
				});
				// The new matches replace the old ones on the UI thread, so a search with
				// no hits leaves an empty list.
				final List<FriendInfo> found = new ArrayList<FriendInfo>();         				 //更新联系人
				// A null or empty reply skips matching, so found stays empty. Friend accounts are
				// cut at the first '@', so user "alice@host" matches a returned "alice". A friend
				// is added once per equal entry in the reply.
				if(mAipimAccount!=null && mAipimAccount.size() > 0){
               List<FriendInfo> friendsInfos = MainActivity.friendsInfos;
					
					for(int i = 0; i < friendsInfos.size(); i++){
					    for(int j = 0; j < mAipimAccount.size(); j++){
					    	if(friendsInfos.get(i).getUser().split("@")[0].equals(mAipimAccount.get(j))){
					    		found.add(friendsInfos.get(i));  //取好友账号中@之前的部分与搜索结果比较，找到好友列表中的联系人
					    	}
					    }
					}
					Log.d(tag, friendsInfos.size()+"");
				}
				// The post and the message enter mHandler's queue in this order, so the list is
				// replaced before HANDLER_REFRESH_DATA reads it. Updating the list there instead
				// of on the worker keeps the adapter's list from changing off the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						friendInfos.clear();
						friendInfos.addAll(found);
					}
				});
				mHandler.obtainMessage(HANDLER_REFRESH_DATA).sendToTarget(); // 刷新界面
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		}).start();
	}

	private void initView() {
		llBack = (LinearLayout) findViewById(R.id.chatting_back_btn);
		ivSearch = (ImageView) findViewById(R.id.iv_search_logo);
		etSearchContent = (EditText) findViewById(R.id.main_activity_search);
		ivDelSearch = (ImageView) findViewById(R.id.main_activity_iv_del_search);
		tvContactTip = (TextView) findViewById(R.id.tv_contact_tip);
		lvSearchResult = (ListView) findViewById(R.id.lv_search);
		tvNoData = (TextView) findViewById(R.id.tv_nodate);
		beginSearch = (Button) findViewById(R.id.btn_ok);
	}

	private void setListener() {
		llBack.setOnClickListener(this);
		ivDelSearch.setOnClickListener(this);
		lvSearchResult.setOnItemClickListener(this);
		beginSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			Intent intent = new Intent();
			intent.putExtra("search_content", etSearchContent.getText().toString().trim());
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		// Uses the untrimmed text and checks the network before emptiness, so with no network a
		// blank box gets the network toast.
		case R.id.btn_ok:
			String searchKey = etSearchContent.getText().toString();
			if (!NetWorkUtil.isNetworkConnectionActive(SearchTypeActivity.this)) {
				Toast.makeText(this, getResources().getString(R.string.login_activity_no_network), Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(searchKey)) {
				Toast.makeText(this, getResources().getString(R.string.search_content_tip), Toast.LENGTH_LONG).show();
				return;
			}
			loadData(searchKey);
			break;
		case R.id.main_activity_iv_del_search:
			etSearchContent.setText("");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void closeSoftKeyBolad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		imm.hideSoftInputFromWindow(etSearchContent.getWindowToken(), 0);
		// 关闭软键盘
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the back button; super.onKeyDown then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("search_content", etSearchContent.getText().toString().trim());
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rows are reused through ViewHolder tags. getItem returns the position, not a FriendInfo.
	 */
	class FriendsAdapter extends BaseAdapter {

		private Context mContext;

		private List<FriendInfo> mFriendInfos;
		// 异步加载图像
		private AsyncImageLoader asyncImageLoader;

		public FriendsAdapter(Context context, List<FriendInfo> friendInfos) {
			this.mContext = context;
			this.mFriendInfos = friendInfos;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return mFriendInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder hodler;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				hodler = new ViewHolder();
				convertView = inflater.inflate(R.layout.search_list_item, null);
				hodler.name = (TextView) convertView.findViewById(R.id.tv_tag_name);
				hodler.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				hodler.friendItem = (LinearLayout) convertView.findViewById(R.id.friend_item);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHolder) convertView.getTag();
			}
			hodler.name.setText(mFriendInfos.get(position).getName());
			// 给imageView对象设置Tag标记，标记为是URL地址
			hodler.icon.setTag(mFriendInfos.get(position).getUser());
			// The click reads friendInfos, the activity's list, which is the same object flashUi
			// passed in as mFriendInfos.
			hodler.friendItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(SearchTypeActivity.this, ChatActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra("user", friendInfos.get(position).getUser());
					mIntent.putExtra("name", friendInfos.get(position).getName());
					mIntent.putExtra("isGroup", false);
					startActivity(mIntent);
				}
			});
			final ViewHolder holder = hodler;
			// The icon's tag holds this row's user. A finished load is applied only if the tag
			// still equals the reported key, so a recycled row shows its new friend's avatar and
			// not a late one. A null bitmap falls back to the default avatar.
			asyncImageLoader.loadDrawable(mFriendInfos.get(position).getUser(), new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap mDrawable, String imageUrl) {
					if (holder.icon.getTag() != null && holder.icon.getTag().equals(imageUrl)) {
						if (mDrawable == null) {
							holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
						} else {
							holder.icon.setImageBitmap(mDrawable);
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView name;
			public ImageView icon;
			public LinearLayout friendItem;
		}

	}

}
