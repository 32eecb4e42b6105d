/*
 * Lists the friends whose user ids are saved under "ConsumerAuthority"/"hasAuthorityUser", lets
 * each be removed, and opens ConsumerAuthorityActivity to edit the set. The saved string is reread
 * in onCreate and again in onResume, so changes saved by the picker appear on return. A removal
 * edits friendList, writes it back, then reloads from preferences, keeping the screen in step with
 * what is stored. Both screens use the same "<>"-separated format.
 */
package com.fenvatia.imdemo.ui.consumer_authority;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 已有权限用户主页面
 */
public class ConsumerAuthorityMainActivity extends Activity implements
		OnClickListener {

	private TextView tvNodataView;
	private ListView lvHasAuthority;
	private HasAuthorityAdapter mAdapter;
	/**
	 * Same list object each load: cleared and refilled in place, then handed to a new adapter.
	 */
	private List<FriendInfo> friendList = new ArrayList<FriendInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumer_authority_main);

		initView();
		loadDataFromSharedPreferences();
	}

	/**
	 * 保存进sharePreferences
	 */
	private void saveInSharePreferences() {
		// Same format the picker writes: ids "a" and "b" become "a<>b<>".
		StringBuilder sb = new StringBuilder();

		if (friendList.size() != 0) {
			for (FriendInfo friend : friendList) {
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

	private void loadDataFromSharedPreferences() {
		String value = (String) SharedPreferencesUtil
				.get(this,
						"ConsumerAuthority",
						"hasAuthorityUser",
						"");

		// A value made only of separators, such as "<>", splits to no ids and falls to the empty
		// view below.
		if (value != null && !value.equals("")) {
			String[] users = value.split("<>");
			friendList.clear();
			for (int i = 0; i < users.length; ++i) {
				FriendInfo friend = MainActivity.getFriendInfoById(users[i]);
				friendList.add(friend);
			}

			if (friendList.size() == 0) {
				lvHasAuthority.setVisibility(View.GONE);
				tvNodataView.setVisibility(View.VISIBLE);
			} else {
				lvHasAuthority.setVisibility(View.VISIBLE);
				tvNodataView.setVisibility(View.GONE);

				// A fresh adapter is bound on each load with a non-empty result.
				mAdapter = new HasAuthorityAdapter(friendList, this);
				lvHasAuthority.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// Nothing stored: bind an empty adapter and show the no-data text instead of the list.
			friendList.clear();
			mAdapter = new HasAuthorityAdapter(friendList, this);
			lvHasAuthority.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			lvHasAuthority.setVisibility(View.GONE);
			tvNodataView.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.ll_btn_authority).setOnClickListener(this);

		lvHasAuthority = (ListView) findViewById(R.id.lv_has_authority);
		tvNodataView = (TextView) findViewById(R.id.tv_no_authority_user);

		// Binds an empty adapter so the list has one before the first load.
		mAdapter = new HasAuthorityAdapter(friendList, this);
		lvHasAuthority.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.ll_btn_authority:
			// No result comes back; the picker saves to preferences and onResume rereads them.
			Intent intent = new Intent(this,
					ConsumerAuthorityActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate's load as well, so the first display reads preferences twice.
		loadDataFromSharedPreferences();
	}

	class HasAuthorityAdapter extends BaseAdapter {
		private List<FriendInfo> mList = new ArrayList<FriendInfo>();
		private LayoutInflater inflater;

		private AsyncImageLoader asyncImageLoader;

		public HasAuthorityAdapter(List<FriendInfo> list, Context context) {
			this.mList = list;
			inflater = LayoutInflater.from(context);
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.consumer_authority_main_list_item, null);

				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.remove = (TextView) convertView
						.findViewById(R.id.tv_remove);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FriendInfo friend = getItem(position);
			holder.name.setText(friend.getName());
			// Set on every bind, replacing a recycled row's old listener and capturing this row's
			// position.
			holder.remove.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The size check skips a position no longer in the list; removal is then saved
					// and the list rebuilt from preferences.
					if (friendList.size() > position) {
						friendList.remove(position);
						saveInSharePreferences();
						loadDataFromSharedPreferences();
					}
				}
			});

			// The callback shows an image only if this tag still equals the loaded user id; a null
			// bitmap falls back to the default avatar.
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
			public TextView remove;
			public ImageView icon;
		}

	}

}
