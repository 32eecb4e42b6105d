/*
 * Lets the user choose which friends hold authority, starting from the selection saved in shared
 * preferences under "ConsumerAuthority"/"hasAuthorityUser". loadData takes the friend list from
 * MainActivity and the saved selection, then binds the list so each row tap toggles that friend in
 * mSelectedFriend, redraws the checkboxes and updates the confirm label's count. Friends are
 * matched by getUser() throughout. The confirm control writes the selection back and closes; back
 * closes without saving.
 */
package com.fenvatia.imdemo.ui.consumer_authority;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限用户选择界面
 */
public class ConsumerAuthorityActivity extends Activity implements OnClickListener {

	private ListView lvList;
	private ConsumerAuthorityAdapter mAdapter;
	/**
	 * Replaced in loadData by MainActivity's own list; the empty list only exists until then.
	 */
	private List<FriendInfo> friendsList = new ArrayList<FriendInfo>();
	/**
	 * Replaced in loadData by the saved selection; holds at most one entry per user id, because
	 * clicks add only when absent and remove otherwise.
	 */
	private List<FriendInfo> mSelectedFriend = new ArrayList<FriendInfo>();

	private TextView btnOk;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumer_authority);

		// initView must run first, since loadData sets the adapter and click listener on lvList.
		initView();
		loadData();
	}

	/**
	 * 通知确定文本更新
	 */
	private void notifyConfirmText() {
		// With three friends selected the label reads the ok string followed by "(3)".
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.ok)).append("(");
		sb.append(mSelectedFriend.size()).append(")");
		btnOk.setText(sb.toString());
	}

	/**
	 * 判断该用户是否已经在该list里面
	 */
	private boolean isInSelectedList(FriendInfo friend) {
		// Compares user ids, not objects, so a friend resolved from preferences matches the same
		// friend taken from the list.
		for (FriendInfo temp : mSelectedFriend) {
			if (temp.getUser().equals(friend.getUser()))
				return true;
		}
		return false;
	}

	/**
	 * 把该list保存在sharePreferences里面
	 */
	private void saveInSharePreferences() {
		// Every id is followed by "<>", so ids "a" and "b" are stored as "a<>b<>"; an empty
		// selection stores "".
		StringBuilder sb = new StringBuilder();

		if (mSelectedFriend.size() != 0) {
			for (FriendInfo friend : mSelectedFriend) {
				sb.append(friend.getUser()).append("<>");
			}
		} else {
			sb.append("");
		}

		SharedPreferencesUtil.save(this,
				"ConsumerAuthority",
				"hasAuthorityUser",
				sb.toString());
	}

	/**
	 * 从已选中里面移除该用户
	 */
	private void removeFriendFromSelectedList(FriendInfo friend) {
		// Index loop that stops at the first id match, removing one entry.
		for (int i = 0; i < mSelectedFriend.size(); ++i) {
			if (mSelectedFriend.get(i).getUser().equals(friend.getUser())) {
				mSelectedFriend.remove(i);
				break;
			}
		}
	}

	/**
	 * 从sp加载已有权限的用户列表
	 */
	private List<FriendInfo> loadHasAuthority() {
		List<FriendInfo> result = new ArrayList<FriendInfo>();

		String value = (String) SharedPreferencesUtil
				.get(this,
						"ConsumerAuthority",
						"hasAuthorityUser",
						"");

		// String.split drops trailing empty strings, so "a<>b<>" yields "a" and "b", each resolved
		// through MainActivity in stored order.
		if (value != null && !value.equals("")) {
			String[] users = value.split("<>");
			for (int i = 0; i < users.length; ++i) {
				FriendInfo friend = MainActivity.getFriendInfoById(users[i]);
				result.add(friend);
			}

		}

		return result;
	}

	private void loadData() {
		// Plain assignment, so the adapter shows MainActivity's list object itself.
		friendsList = MainActivity.friendsInfos;

		mSelectedFriend = loadHasAuthority();

		mAdapter = new ConsumerAuthorityAdapter(friendsList, this);

		lvList.setAdapter(mAdapter);

		lvList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendInfo friend = mAdapter.getItem(position);

				// Toggle: an absent friend is added, a present one removed.
				if (!isInSelectedList(friend)) {
					mSelectedFriend.add(friend);
				} else {
					removeFriendFromSelectedList(friend);
				}

				// Rebinding makes getView recompute every checkbox from mSelectedFriend.
				mAdapter.notifyDataSetChanged();
				notifyConfirmText();
			}
		});

	}

	private void initView() {
		lvList = (ListView) findViewById(R.id.lv_userlist);

		btnOk = (TextView) findViewById(R.id.tv_confirm);

		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.ll_btn_authority).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.ll_btn_authority:
				// The only path that persists changes; saving must precede finish.
				saveInSharePreferences();
				finish();
			break;
		}
	}

	class ConsumerAuthorityAdapter extends BaseAdapter {
		private List<FriendInfo> mList = new ArrayList<FriendInfo>();
		private LayoutInflater inflater;

		private AsyncImageLoader asyncImageLoader;

		public ConsumerAuthorityAdapter(List<FriendInfo> list, Context context) {
			inflater = LayoutInflater.from(context);
			this.mList = list;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public FriendInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.consumer_authority_list_item, null);

				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FriendInfo friend = getItem(position);
			holder.name.setText(friend.getName());

			// The checkbox is set on every bind, so a recycled row never keeps another friend's
			// check.
			if (isInSelectedList(friend))
				holder.cb.setChecked(true);
			else
				holder.cb.setChecked(false);

			// The tag set before the load is checked in the callback, so a recycled row whose tag
			// has moved to another user ignores a late image; a null bitmap shows the default
			// avatar.
			holder.icon.setTag(friend.getUser());

			asyncImageLoader.loadDrawable(friend.getUser(),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap mDrawable,
								String imageUrl) {
							if (holder.icon.getTag() != null
									&& holder.icon.getTag().equals(imageUrl)) {
								if (mDrawable == null) {
									holder.icon.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.default_avatar));
								} else {
									holder.icon.setImageBitmap(mDrawable);
								}
							}
						}
					});

			return convertView;
		}

		final class ViewHolder {
			public TextView name;
			public ImageView icon;
			public CheckBox cb;
		}

	}

}
