/*
 * Shows the signed-in user's friends, leaving out anyone passed in "memberList", so the user can
 * pick from them. In single mode, tapping a row opens ChatActivity for that friend and closes this
 * screen. In multiple mode, set by the KEY_CHOOSE_MULTIPLE extra, taps toggle membership in
 * chooseUsers, and OK returns the chosen friends as "users" with result code 1. onCreate loads
 * friends from FriendController on a worker thread, cuts ids at "@" in both lists, filters,
 * registers this activity as a FriendListener and posts the list to the UI thread. onDestroy
 * unregisters it. The adapter rebuilds full ids to load avatars asynchronously.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.FriendListener;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChooseFriendsActivity extends Activity
		implements
			FriendListener,
			View.OnClickListener {
	private ListView lv_friends;
	private List<FriendInfo> friendsInfos = new ArrayList<FriendInfo>();
	private FriendsAdapter friendsAdapter;
	private LinearLayout backLayout;
	private boolean chooseMultiple = false;// 是否可以多选，默认为单选
	/**
	 * The friends picked in multiple mode. contains and remove depend on how FriendInfo defines
	 * equality.
	 */
	private ArrayList<FriendInfo> chooseUsers = new ArrayList<FriendInfo>();
	/**
	 * Replaced by the "memberList" extra in onCreate, and null if that extra is absent; the loader
	 * checks for null.
	 */
	private List<FriendInfo> isFriendedList = new ArrayList<FriendInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) this.getApplication()).addActivity(this);
		this.setContentView(R.layout.activity_choose_friends);

		backLayout = (LinearLayout) this.findViewById(R.id.chatting_back_btn);
		backLayout.setOnClickListener(this);

		this.findViewById(R.id.btn_ok).setOnClickListener(this);

		lv_friends = (ListView) this.findViewById(R.id.lv_friends);
		friendsAdapter = new FriendsAdapter();
		lv_friends.setAdapter(friendsAdapter);
		lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The checkbox and chooseUsers are toggled together, so tapping the same row twice
				// adds the friend and then removes it.
				if (chooseMultiple) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.checkBox1);
					checkBox.setChecked(!checkBox.isChecked());
					// 选择用户
					FriendInfo user = friendsInfos.get(position);
					if (chooseUsers.contains(user)) {
						chooseUsers.remove(user);
					} else {
						chooseUsers.add(user);
					}
				} else {
					// The "user" extra carries the id after the loader has already cut it at "@".
					Intent intent = new Intent(ChooseFriendsActivity.this, ChatActivity.class);
					intent.putExtra("user", friendsInfos.get(position).getUser());
					startActivity(intent);
					finish();
				}
			}
		});

		if (this.getIntent() != null) {
			// A missing extra leaves single-choice mode.
			this.chooseMultiple = this.getIntent().getBooleanExtra(
					KEY_CHOOSE_MULTIPLE, false);
			// 已在群中的成员，不在列表中显示
			isFriendedList = this.getIntent().getParcelableArrayListExtra(
					"memberList");
		}

		Dialog dialog = new Dialog(this);
		dialog.setTitle(this.getResources().getString(
				R.string.choose_friend_activity_loading));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception during loading only closes the dialog, leaving the list empty.
				try {
					FriendController controller = IMManager.getImManager()
							.getFriendController();
					List<FriendInfo> tempList = new ArrayList<FriendInfo>();
					List<FriendInfo> XCResult = new ArrayList<FriendInfo>();
					List<FriendInfo> friendInfos = controller.getFriends();

					/**
					 * 截断好友名@后面的字符串
					 */
					for (FriendInfo friendInfo2 : friendInfos) {
						// Cuts each id at "@", e.g. "alice@host" becomes "alice". Ids without "@"
						// are kept as they are.
						if (friendInfo2.getUser().contains("@")) {
							String fname = friendInfo2.getUser().substring(0,
									friendInfo2.getUser().indexOf("@"));
							friendInfo2.setUser(fname);
						}
					}

					if (isFriendedList != null) {
						for (FriendInfo friendInfo : isFriendedList) {
							// Member ids are cut the same way, so that both lists compare in the
							// short form.
							if (!friendInfo.getUser().equals("")
									&& friendInfo.getUser().contains("@")) {
								String name = friendInfo.getUser().substring(0,
										friendInfo.getUser().indexOf("@"));
								friendInfo.setUser(name);
							}
						}
					}

					// 判断isFriendedList是否为0
					if (isFriendedList == null || isFriendedList.size() == 0) {
						// With no members to exclude, the whole friend list is used.
						tempList = friendInfos;
					} else {
						// Keeps each friend whose short id matches no member. For example, friends
						// alice, bob and carol with member bob give alice and carol.
						for (int i = 0; i < friendInfos.size(); i++) {
							boolean isFriends = false;
							for (int j = 0; j < isFriendedList.size(); j++) {
								if (friendInfos
										.get(i)
										.getUser()
										.equals(isFriendedList.get(j).getUser())) {
									isFriends = true;
									break;
								}
							}
							if (!isFriends) {
								tempList.add(friendInfos.get(i));
							}
						}
					}
					final List<FriendInfo> friendInfos2 = tempList;
					// 添加好友更新监听
					controller.addFriendListener(ChooseFriendsActivity.this);
					dialog.dismiss();

					ChooseFriendsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty result leaves the list unchanged.
							if (friendInfos2 != null && !friendInfos2.isEmpty()) {
								friendsInfos.addAll(friendInfos2);
								friendsAdapter.notifyDataSetChanged();
							}
						}
					});
				} catch (Exception e) {
					dialog.dismiss();
				}
			}
		}).start();
	}

	private static final String KEY_CHOOSE_MULTIPLE = "choose_multiple"; // 是否可以多选

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so that the controller stops calling into this destroyed activity.
		IMManager.getImManager().getFriendController().removeFriendListener(this);
	}

	/**
	 * Added and deleted friends are ignored, so the list is not updated while the screen is open.
	 */
	@Override
	public void friendsAdded(Collection<String> user) {
	}

	@Override
	public void friendsDeleted(Collection<String> user) {
	}

	@Override
	public void presenceChanged(String user, boolean presence, String status) {
		// Only a redraw is needed, because getView asks for each row's presence again. The
		// callback comes from the controller, so the redraw is posted to the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				friendsAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chatting_back_btn :
				this.finish();
				break;
			case R.id.btn_ok :
				// With no selection, the user gets a toast and the screen stays open.
				if (chooseUsers.size() == 0) {
					Toast.makeText(getApplicationContext(),
							this.getString(R.string.please_chose_friends),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("users", chooseUsers);
					// The caller reads the chosen friends under "users" with result code 1.
					this.setResult(1, intent);
					this.finish();
				}
				break;

			default :
				break;
		}
	}

	private class FriendsAdapter extends BaseAdapter {
		/**
		 * One loader per adapter, shared by all rows.
		 */
		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

		@Override
		public int getCount() {
			return friendsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return friendsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) ChooseFriendsActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.friends_item, null);
				holderView = new HolderView();
				holderView.name = (TextView) convertView
						.findViewById(R.id.name);
				holderView.status = (TextView) convertView
						.findViewById(R.id.status);
				holderView.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holderView.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			FriendInfo friendsInfo = friendsInfos.get(position);

			// Falls back to the id when no display name is set.
			if (friendsInfo.getName() != null) {
				holderView.name.setText(friendsInfo.getName());
			} else {
				holderView.name.setText(friendsInfo.getUser()); //设置人的名字
			}
			String status;

			if (IMManager
					.getImManager()
					.getFriendController()
					.getFriendPresence(
							friendsInfo.getUser())) {
				status = ChooseFriendsActivity.this.getResources().getString(R.string.main_activity_statue_online);
			} else {
				status = ChooseFriendsActivity.this.getResources().getString(R.string.main_activity_statue_offline);
			}
			holderView.status.setText(status + friendsInfo.getUser());

			// The checkbox is shown only in multiple mode. In single mode its visibility is left
			// as inflated.
			if (chooseMultiple) {
				holderView.checkBox.setVisibility(View.VISIBLE);
				holderView.checkBox
						.setChecked(chooseUsers
								.contains(friendsInfo));
			}
			holderView.checkBox.setClickable(false);
			String user;
			if (!friendsInfo.getUser().contains("@")) {
				if (IMManager.getImManager().getConnection() != null
						&& !StringUtil.isEmpty(IMManager.getImManager()
								.getConnection().getServiceName())) {
					user = friendsInfo.getUser()
							+ "@"
							+ IMManager.getImManager().getConnection()
									.getServiceName();
				} else {
					user = friendsInfo.getUser() + "@" + IMManager.domain;
				}
			} else {
				user = friendsInfo.getUser();
			}
			// Tagging the avatar with the full id lets the callback detect a row that was recycled
			// for another friend.
			holderView.avatar.setTag(user);
			final HolderView view = holderView;
			asyncImageLoader.loadDrawable(user, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap mDrawable, String entCC) {
					// Results for a view now showing someone else are dropped. A null bitmap shows
					// the default avatar.
					if (view.avatar.getTag() != null && view.avatar.getTag().equals(entCC)) {
						if (mDrawable == null) {
							view.avatar.setImageDrawable(ChooseFriendsActivity.this.getResources().getDrawable(R.drawable.default_avatar));
						} else {
							view.avatar.setImageBitmap(mDrawable);
						}
					}
				}
			});

			return convertView;
		}

		class HolderView {
			TextView name, status;
			ImageView avatar;
			CheckBox checkBox;
		}
	}
}
