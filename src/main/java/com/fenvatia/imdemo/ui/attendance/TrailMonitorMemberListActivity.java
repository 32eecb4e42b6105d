/*
 * Shows the current user's location-monitoring relationships as one list with two groups: entries
 * still being monitored, which have no add time, and history entries, which have one. loadData
 * fetches the list on a worker thread through LocationMonitorController. On the UI thread,
 * setOutData reorders friendList so active entries come first, and the adapter draws a section
 * header above the first row of each group. The add button opens an organization picker preloaded
 * with the active users; the picked members are filtered, given a send duration and added, then
 * the list reloads. A long press on an active row deletes it after confirmation, and a tap on any
 * row opens its map.
 */
package com.fenvatia.imdemo.ui.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.BaseActivity;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;
import com.fenvatia.imdemo.controller.location_monitor.LocationMonitorController;
import com.fenvatia.imdemo.controller.location_monitor.LocationMonitorManager;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorUser;
import com.fenvatia.imdemo.ui.OrgnizationActivity1;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.StringUtil;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.dialog.EditTextDiloag;
import com.fenvatia.imdemo.view.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 轨迹监控列表
 * 
 */
public class TrailMonitorMemberListActivity extends BaseActivity implements View.OnClickListener {
	private ListView lvTrailMonitor; // 轨迹监控列表
	private TextView tvNodata;
	/**
	 * Request code used to start the organization picker and matched again in onActivityResult.
	 */
	private final int ACTIVITY_REQUEST_CODE_CHECK_MONITOR_MEMBER = 1;
	/**
	 * Replaced by each loadData result rather than refilled, and regrouped in place by setOutData;
	 * each adapter is built on whichever list object is current at that moment.
	 */
	private ArrayList<MonitorUser> friendList = new ArrayList<MonitorUser>(); // 轨迹监控好友列表

	private ArrayList<MonitorUser> historyFriendList = new ArrayList<MonitorUser>(); // 历史记录列表
	/**
	 * Rebuilt on every load; delSame and the picker's preselection read it, so it reflects the
	 * last completed load.
	 */
	private ArrayList<MonitorUser> inOperationFriendList = new ArrayList<MonitorUser>(); // 正在监控

	private LoadingDialog dialog;

	/**
	 * Dismisses any earlier dialog first, so the field refers to at most one showing loading
	 * dialog.
	 */
	private void showLoadingDialog(String text) {
		dismissLoadingDialog();
		dialog = new LoadingDialog(this, text);
		dialog.show();
	}

	private void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void initVariables() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trail_monitor_memberlist);
		// 返回事件
		this.findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		tvNodata = (TextView) findViewById(R.id.tv_no_monitor_user);
		lvTrailMonitor = (ListView) findViewById(R.id.lv_trail_monitor_member_list);
		findViewById(R.id.ll_btn_monitor).setOnClickListener(this);
	}

	/**
	 * 设置UI数据
	 */
	private void setView() {
		tvNodata.setVisibility(View.GONE);
		lvTrailMonitor.setVisibility(View.VISIBLE);
		lvTrailMonitor.setAdapter(new HasMonitorAdapter(friendList, getApplicationContext()));
	}

	private void showNoDataView() {
		tvNodata.setVisibility(View.VISIBLE);
		lvTrailMonitor.setVisibility(View.GONE);
	}

	/**
	 * 把轨迹监控关系列表中的 addtime 有数据的放在属于历史记录数组上面 其余属于正在监控
	 */
	private void setOutData() {
		// Clearing before the null/empty check means a null or empty result also empties both
		// groups, so no stale active users stay behind for delSame or the picker.
		historyFriendList.clear();
		inOperationFriendList.clear();
		if (friendList == null || friendList.size() == 0)
			return;
		historyFriendList.clear();
		inOperationFriendList.clear();
		// The split keeps the relative order inside each group; for example [A(history),
		// B(active), C(history)] becomes [B, A, C].
		for (MonitorUser user : friendList) {
			if (user.getAddTime() == null) {// 正在监控
				inOperationFriendList.add(user);
			} else {
				historyFriendList.add(user);
			}
		}
		// Rewritten in place rather than reassigned, so the list object the adapter may hold stays
		// the same.
		friendList.clear();
		friendList.addAll(inOperationFriendList);
		friendList.addAll(historyFriendList);
	}
	/**
	 * 获取历史记录的第一个下标
	 * @return 第一个历史记录的下标，没有则为 -1
	 */
	public int getFistIndexHistoryData(){
		int index=0;
		for (MonitorUser user : friendList) {
			if (user.getAddTime() != null) {// 属于历史记录列表
				return index;
			}
			index++;
		}
		return -1;
	}

	@Override
	protected void loadData() {
		showLoadingDialog(getString(R.string.bcr_file_progressbar_load_title));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The list is fetched on the worker thread; friendList is replaced and regrouped by
				// setOutData on the UI thread. The null check below covers a null result from the
				// controller.
				final ArrayList<MonitorUser> result = (ArrayList<MonitorUser>) LocationMonitorController.getInstance()
						.getHasMonitoredUsersIncludeHistory();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissLoadingDialog();
						// result can be null; setOutData then only clears both groups and returns,
						// and the check below shows the empty view.
						friendList = result;
						setOutData();
						if (friendList == null) {
							showNoDataView();
							return;
						}
						if (friendList.size() == 0) {
							showNoDataView();
						} else {
							setView();
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The duration dialog opens only for RESULT_OK from the picker with non-null data whose
		// isKeyBack flag is false.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQUEST_CODE_CHECK_MONITOR_MEMBER:
				if (data != null) {
					boolean isKeyBack = data.getBooleanExtra("isKeyBack", false);
					if (!isKeyBack) {
						showConfigLocationTickDuration(data);
					}
				}
				break;
			}
		}
	}

	/**
	 * Copies only the id and name of each picked member into a new MonitorUser.
	 */
	private List<MonitorUser> memberItemToMonitorUser(List<MemberItem> list) {
		List<MonitorUser> listMonitor = new ArrayList<MonitorUser>();
		for (MemberItem member : list) {
			MonitorUser monitorUser = new MonitorUser();
			monitorUser.setUser(member.getEntCC());
			monitorUser.setUserName(member.getUsername());
			listMonitor.add(monitorUser);
		}
		return listMonitor;
	}

	/**
	 * 执行增加 已经判断是在行政组织架构或者群组选择回来的
	 *
	 * @param list
	 */
	private void addMonitorList(final List<MonitorUser> list) {
		// A local dialog, separate from the field, so the dismissLoadingDialog call inside the
		// reload cannot close it early.
		final LoadingDialog dialog=new LoadingDialog(this,getString(R.string.adding));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 添加监控用户
				final boolean added = LocationMonitorController.getInstance().addMonitorUser(list);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (added) {
							// 重新加载监控用户列表
							loadData();
						} else {
							// On failure, the message is looked up from the manager's last error
							// code.
							String message = ErrorMsg.getErrMsg(LocationMonitorManager.getInstance().errCode);
							Toast.makeText(TrailMonitorMemberListActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 从传进来的数据中筛除正在监控已经有的数据
	 *
	 * @param list
	 * @return
	 */
	private List<MonitorUser> delSame(List<MonitorUser> list) {
		// Each input user's id has its "@domain" suffix stripped in place, then it is compared
		// with the active ids, which are kept without the suffix. For example, "1001@domain"
		// becomes "1001" and is dropped if 1001 is already monitored.
		List<MonitorUser> listUsers = new ArrayList<MonitorUser>();
		for (MonitorUser user : list) {
			boolean isHas = false;
			user.setUser(user.getUser().replace("@" + IMManager.domain, ""));
			for (MonitorUser userInner : inOperationFriendList) {
				if (user.getUser().equals(userInner.getUser())) {
					isHas = true;
					break;
				}
			}
			if (!isHas) {
				listUsers.add(user);
			}
		}
		return listUsers;
	}

	/**
	 * 展示设置定位间隔的Dialog ，发送添加好友请求，处理返回值
	 * 
	 * @param data
	 */
	private void showConfigLocationTickDuration(Intent data) {
		// The picker returns the checked members under the same key that onClick used to preselect
		// them.
		ArrayList<MemberItem> temp = data.getParcelableArrayListExtra("checkMembers");
		if (temp == null || temp.size() == 0) {
			return;
		}
		// An empty list after filtering means every pick is already monitored, so no dialog is
		// shown.
		final List<MonitorUser> dataToAdd = delSame(memberItemToMonitorUser(temp));
		if (dataToAdd == null || dataToAdd.size() == 0) {
			return;
		}
		// The dialog is prefilled with "10" as the send duration.
		EditTextDiloag dialog = new EditTextDiloag(this, getString(R.string.monitor_duration), "10",
				new com.fenvatia.imdemo.view.dialog.EditTextDiloag.EditTextDialogListener() {

					@Override
					public void onConfirm(String str) {
						// Only digit input is accepted; the same duration string is set on every
						// user before the single add request.
						if (StringUtil.isDigit(str)) {
							for (MonitorUser user : dataToAdd) {
								user.setSendDuration(str);
							}
							addMonitorList(dataToAdd);
						} else {
							Toast.makeText(TrailMonitorMemberListActivity.this, R.string.input_number,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel() {
					}
				});
		// Not cancelable, so it closes only through its confirm or cancel callbacks.
		dialog.setCancelable(false);
		dialog.show();
	}

	private ArrayList<MemberItem> monitorUserToMemberItem(List<MonitorUser> list) {
		ArrayList<MemberItem> listIns = new ArrayList<MemberItem>();
		for (MonitorUser user : list) {
			MemberItem item = new MemberItem();
			item.setUserid(user.getAipimId());
			item.setEntCC(user.getUser() + "@" + IMManager.domain);
			item.setUsername(user.getUserName());
			listIns.add(item);
		}
		return listIns;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.ll_btn_monitor:
			// Without an active network connection the picker is not opened at all.
			if (!NetWorkUtil.isNetworkConnectionActive(this)) {
				Toast.makeText(this, getResources().getString(R.string.login_activity_no_network), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent(this, OrgnizationActivity1.class);
			intent.putExtra("isCheck", true);
			intent.putExtra("needLoadServerData", true);
			// Active users are sent as preselected members; history users are not.
			intent.putParcelableArrayListExtra("checkMembers", monitorUserToMemberItem(inOperationFriendList));
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CHECK_MONITOR_MEMBER);
			break;
		}
	}

	private void deleteInOperationUser(final MonitorUser user) {
		// A local dialog for the same reason as in addMonitorList; a successful delete reloads the
		// whole list.
		final LoadingDialog dialog=new LoadingDialog(this,getString(R.string.schedule_deleting));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean sucess= LocationMonitorController.getInstance().removeMonitorUser(user);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if(sucess){
							loadData();
						}else{
							Toast.makeText(TrailMonitorMemberListActivity.this, R.string.schedule_delete_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Renders friendList, with section headers derived from each row's add time and position.
	 */
	class HasMonitorAdapter extends BaseAdapter {
		private List<MonitorUser> mList = new ArrayList<MonitorUser>();
		private LayoutInflater inflater;
		private AsyncImageLoader asyncImageLoader;

		public HasMonitorAdapter(List<MonitorUser> list, Context ctx) {
			mList = list;
			inflater = LayoutInflater.from(ctx);
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public MonitorUser getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through convertView, so every branch below sets header visibility
			// explicitly; otherwise a reused row could keep a stale header.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.trail_monitor_member_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_tag_name);
				holder.titlBar = (TextView) convertView.findViewById(R.id.tv_contacts_catalog);
				holder.titleBarDividLine = (ImageView) convertView.findViewById(R.id.tv_contacts_split);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MonitorUser friend = getItem(position);

			holder.name.setText(friend.getUserName());
			// The active header appears only at position 0, which holds because setOutData puts
			// active entries first.
			if (friend.getAddTime() == null) {
				if (position == 0) {//正在监控
					holder.titlBar.setVisibility(View.VISIBLE);
					holder.titleBarDividLine.setVisibility(View.VISIBLE);
					holder.titlBar.setText(getString(R.string.in_operation));
				} else {
					holder.titlBar.setVisibility(View.GONE);
					holder.titleBarDividLine.setVisibility(View.GONE);
				}
			} else {
				//获取历史记录的第一个index
				int firstIndex=getFistIndexHistoryData();
				if(firstIndex==-1){
					holder.titlBar.setVisibility(View.GONE);
					holder.titleBarDividLine.setVisibility(View.GONE);
				}else{
				    if (position == firstIndex) {//历史记录
				    	holder.titlBar.setVisibility(View.VISIBLE);
				    	holder.titleBarDividLine.setVisibility(View.VISIBLE);
				    	holder.titlBar.setText(getString(R.string.history_record));
				    } else {
				    	holder.titlBar.setVisibility(View.GONE);
				    	holder.titleBarDividLine.setVisibility(View.GONE);
				    }
				}
			}

			// Listeners are rebound on every call because a recycled row may now show a different
			// user.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (friend.getAddTime() == null) {
						TipsDialog tipsDialog = new TipsDialog(TrailMonitorMemberListActivity.this,
								getString(R.string.main_activity_session_dialog_title),
								getString(R.string.dayviewadapter_is_delete), new TipsDialog.TipsDialogListener() {
									@Override
									public void onConfirm() {
										deleteInOperationUser(friend);
									}

									@Override
									public void onCancel() {
									}
								});
						tipsDialog.show();
					}
					// Only a long press on an in-operation entry is consumed.
					return friend.getAddTime() == null;
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any row, active or history, opens the map with the whole MonitorUser passed
					// as an extra.
					Intent i = new Intent(TrailMonitorMemberListActivity.this, TrailMonitorMapActivity.class);
					i.putExtra("data", friend);
					startActivity(i);
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views in the row tag so recycled rows skip findViewById.
		 */
		final class ViewHolder {
			public TextView name;
			public TextView titlBar;
			public ImageView titleBarDividLine;
		}
	}

}
