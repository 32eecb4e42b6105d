/*
 * Shows a list of either common contacts or common group chats, chosen by comparing the "title"
 * intent extra with two string resources. Each time the activity resumes, loadData builds the rows
 * on a background thread and hands them to the UI thread, which swaps them into commonList. The
 * adapter holds that same list, so the swap plus notifyDataSetChanged refreshes the screen and
 * toggles between the list and the empty-text view. Tapping a row opens ChatActivity with group or
 * user extras.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.imdemo.controller.common.CommonController;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.slideview.ItemObject;
import com.fenvatia.imdemo.view.slideview.SlideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人 / 常用群聊列表
 */
public class CommonActivity extends Activity implements View.OnClickListener,
		SlideView.OnSlideListener, AdapterView.OnItemClickListener {

	// 列表数据源
	private List<ItemObject> commonList = new ArrayList<ItemObject>();
	private LinearLayout llBackBtn;
	private TextView tvTitle;
	private ListView lvCommon;
	private TextView tvNoData;
	private SlideView mSlideView;
	CommonListAdapter adapter;
	private LoadingDialog dialog = null;
	/**
	 * Holds the title extra and picks the data source in loadData; rows load only when it equals
	 * one of the two list-name strings.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		initUI();
		// Runs after initUI because it writes to tvTitle, which initUI looks up.
		loadIntentData();
	}

	private void loadIntentData() {
		String data = getIntent().getStringExtra("title");
		if (data != null) {
			type = data;
			tvTitle.setText(data);
		}
	}

	private void initUI() {
		llBackBtn = (LinearLayout) findViewById(R.id.chatting_back_btn);
		tvTitle = (TextView) findViewById(R.id.user);
		lvCommon = (ListView) findViewById(R.id.lv_common);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		llBackBtn.setOnClickListener(this);
		// The adapter keeps this same list object, so clearing and refilling commonList changes
		// what the adapter shows without a new adapter.
		adapter = new CommonListAdapter(this, commonList);
		lvCommon.setAdapter(adapter);
		// With the list still empty, this hides the ListView and shows the no-data text until the
		// first load finishes.
		adapter.notifyDataSetChanged();
		lvCommon.setOnItemClickListener(this);
	}

	public List<ItemObject> getTestData() {
		return new ArrayList<ItemObject>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from a chat shows current data.
		loadData();
	}

	public void loadData() {
		// A new dialog is made only when none exists; the UI callback nulls it after dismissing,
		// so the next load shows a fresh one.
		if (dialog == null) {
			dialog = new LoadingDialog(this, getString(R.string.approval_loading));
			dialog.show();
		}							
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Rows are collected in a separate list and only moved into commonList on the UI
				// thread, so the adapter never reads a half-built list.
				final List<ItemObject> temp = new ArrayList<ItemObject>();
				boolean failed = false;
				try {
					if (type.equals(getString(R.string.common_contacts))) {
						// 如果本地数据库无数据，通过查询接口获取好友
						List<FriendInfo> friendInfos = CoreDBProvider.getInstance().getCommonContact();
						// The local database is tried first; the remote query runs only when it
						// returns nothing; an error code other than 1 means it failed.
						if (friendInfos.size() == 0) {
							friendInfos = CommonController.getInstance().queryCommonContact();
							failed = CommonController.getInstance().getErrCode() != 1;
						}
						// The remote query's result may replace the local list, so it is checked
						// for null before iterating.
						if (friendInfos != null) {
							for(FriendInfo fi : friendInfos) {
								ItemObject object = new ItemObject();
								object.title = fi.getName();
								object.data = fi;
								temp.add(object);
							}
						}
					} else if (type.equals(getString(R.string.common_group_chat))) {
						// 如果本地数据库无数据，通过查询接口获取群聊
						List<GroupChat> groups = CoreDBProvider.getInstance().getCommonGroupChats();
						if (groups.size() == 0) {
							groups = CommonController.getInstance().queryCommonGroup();
							failed = CommonController.getInstance().getErrCode() != 1;
						}
						if (groups != null) {
							for(GroupChat gc : groups) {
								ItemObject object = new ItemObject();
								object.title = gc.getGroupName();
								object.data = gc;
								temp.add(object);
							}
						}
					} 
				} catch (Exception e) {
					// Failures close the loading dialog and show an error; the list keeps its
					// previous contents.
					e.printStackTrace();
					failed = true;
				}

				// Copied into a final local so the anonymous UI-thread Runnable can read it.
				final boolean queryFailed = failed;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						if (!queryFailed) {
							// Clear then addAll replaces the contents; duplicates from the source
							// are kept as separate rows.
							commonList.clear();
							commonList.addAll(temp);
						} else {
							Toast.makeText(CommonActivity.this,
									ErrorMsg.getErrMsg(
											CommonController.getInstance().getErrCode()),
											Toast.LENGTH_SHORT).show();
						}
						// Runs on both outcomes so the list/empty toggle in the adapter is
						// re-evaluated.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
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
		default:
			break;
		}
	}

	// 列表Adapter
	private class CommonListAdapter extends BaseAdapter {

		private Context mContext;
		private List<ItemObject> mList = new ArrayList<ItemObject>();
		private Resources mResources;
		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		public CommonListAdapter(Context context, List<ItemObject> list) {
			mContext = context;
			mList = list;
			mResources = context.getResources();
		}

		// 刷新后根据是否有数据切换列表与空提示
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// For example, a load that returns zero rows leaves getCount at 0, so the list is
			// hidden and tvNoData shown.
			if (getCount() == 0) {
				lvCommon.setVisibility(View.GONE);
				tvNoData.setVisibility(View.VISIBLE);
			} else {
				lvCommon.setVisibility(View.VISIBLE);
				tvNoData.setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is offered, and its
			// ViewHolder is kept in the view's tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.common_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ItemObject item = mList.get(position);
			if (item.data instanceof GroupChat) {
				holder.icon.setBackgroundResource(R.drawable.find_more_friend_near_icon);
			} else if (item.data instanceof FriendInfo) {
				FriendInfo fi = (FriendInfo)item.data;
				// Tags the icon with the user so the async callback can tell whether this row
				// still belongs to that user.
				holder.icon.setTag(fi.getUser());
				asyncImageLoader.loadDrawable(fi.getUser(),  
					    new AsyncImageLoader.ImageCallback() {  
					        @Override  
					        public void imageLoaded(Bitmap mDrawable,
					            String imageUrl) {  
					        	// If the row was recycled for user B before user A's image
					        	// arrived, the tag is B and A's image is dropped.
					        	if (holder.icon.getTag() != null && holder.icon.getTag().equals(imageUrl)) {
					        		// A missing image falls back to the default avatar.
					        		if (mDrawable == null) {
					        			holder.icon.setImageDrawable(mContext.getResources().getDrawable(
												R.drawable.default_avatar)); 
					        		} else {
										holder.icon.setImageBitmap(mDrawable); 
									}
					        	}
					        }  
					});  
			} else {
				// Items holding neither a group nor a friend use their own iconId.
				holder.icon.setBackgroundResource(item.iconId);
			}
			holder.title.setText(item.title);

			return convertView;
		}

		private class ViewHolder {
			public RelativeLayout btnItem;
			public ImageView icon;
			public TextView title;

			ViewHolder(View view) {
				icon = (ImageView) view.findViewById(R.id.tx1);
				title = (TextView) view.findViewById(R.id.tx2);
			}
		}
	}
	
	// 当某一菜单被滑开，将其他菜单关闭
	@Override
	public void onSlide(View view, int status) {
		// Shrinks the previously tracked menu when a different view reports a slide.
		if (mSlideView != null && mSlideView != view) {
			mSlideView.shrink();
		}
		
		// Only status 2 makes the reporting view the one tracked for later shrinking.
		if (status == 2) {
			mSlideView = (SlideView) view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Reads from the shared list, so the position matches the row shown.
		ItemObject item = (ItemObject)adapter.getItem(position);
		if (item.data instanceof GroupChat) {
			GroupChat gc = (GroupChat) item.data;
			Intent intent = new Intent(this, ChatActivity.class);
			// With CLEAR_TOP, an existing ChatActivity in the task is brought forward and
			// activities above it are closed instead of stacking another.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("groupid", gc.getGroupId());
			intent.putExtra("groupname", gc.getGroupName());
			// Group and friend chats pass different extras; isGroup tells which set is present.
			intent.putExtra("isGroup", true);
			startActivity(intent);
		} else if (item.data instanceof FriendInfo) {
			FriendInfo fi = (FriendInfo)item.data;
			Intent intent = new Intent(this, ChatActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("user", fi.getUser());
			intent.putExtra("name", fi.getName());
			intent.putExtra("isGroup", false);
			startActivity(intent);
		}
	}
}
