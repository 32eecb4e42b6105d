/*
 * Lists the user's consumer groups and lets the user add, rename and delete them. The list is read
 * on a worker thread from the local database cache, or from ConsumerController when the cache is
 * empty, and the cache is then refilled. Each add, edit or delete shows a loading dialog, calls
 * the controller off the UI thread, then hands the outcome to showChangeResult on the UI thread.
 * On success that clears the cache and reloads, so the list is fetched again from the controller.
 * Leaving returns result code 300 if any change succeeded.
 */
package com.fenvatia.imdemo.ui.consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.controller.consumer.model.ConsumerGroup;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.StringUtil;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.dialog.EditTextDiloag;
import com.fenvatia.imdemo.view.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户分组管理界面
 */
public class MyConsumerGroupManageActivity extends Activity implements
		View.OnClickListener {

	private ListView mListView;
	private TextView tvHasNoGroup;
	/**
	 * The adapter wraps this same list object, so clearing or refilling it changes what an
	 * attached list view shows. loadConsumerGroup refills it on the UI thread.
	 */
	private List<ConsumerGroup> mConsumerGroups = new ArrayList<ConsumerGroup>();
	private LoadingDialog mDialog;
	/**
	 * Set only after a delete, edit or add succeeds. Leaving by the back button or
	 * back key then returns result code 300.
	 */
	private boolean hasModified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumer_manage);
		initView();
		loadConsumerGroup();

	}

	private void initView() {
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.lv_consumer_group);
		findViewById(R.id.ll_add_consumer).setOnClickListener(this);
		tvHasNoGroup = (TextView)findViewById(R.id.tv_no_group);
	}

	/**
	 * Replaces mDialog with a new loading dialog. The database and controller calls run on a plain
	 * worker thread, and only the UI runnable touches views and mConsumerGroups.
	 */
	private void loadConsumerGroup() {
		mDialog = new LoadingDialog(this, getString(R.string.bcr_file_progressbar_load_title));
		mDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<ConsumerGroup> temp = CoreDBProvider.getInstance().queryAllConsumerGroup();
				List<ConsumerGroup> loaded = null;
				// The cache counts as a hit only when it is non-empty. A null or empty result
				// falls through to the controller.
				if(temp != null && temp.size() > 0) {
					loaded = temp;
				}else {
					temp = ConsumerController.getInstance(MyConsumerGroupManageActivity.this).getConsumerGroups();
					// A non-null controller list, even an empty one, replaces the whole cache. If
					// the controller returns null, loaded stays null and the cache is left as it
					// is.
					if (temp != null ){
						CoreDBProvider.getInstance().deleteAllConsumerGroup();
						for(ConsumerGroup cg : temp) {
							CoreDBProvider.getInstance().addConsumerGroupInfo(cg);
						}
						loaded = temp;
					}
				}
				// The value is copied into a final local so the inner UI runnable can capture it.
				final List<ConsumerGroup> result = loaded;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// mDialog may already have been dismissed or replaced by another
						// operation, so it is checked before dismissing.
						if(mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}
						// A null result keeps the previous entries on screen instead of emptying
						// the list.
						if (result != null) {
							mConsumerGroups.clear();
							mConsumerGroups.addAll(result);
						}
						// Example: zero groups hides the list and shows the no-group text. One or
						// more groups does the reverse.
						if(mConsumerGroups.size() == 0) {
							mListView.setVisibility(View.GONE);
							tvHasNoGroup.setVisibility(View.VISIBLE);
						}else{
							mListView.setVisibility(View.VISIBLE);
							tvHasNoGroup.setVisibility(View.GONE);
							// A new adapter is built on each reload, but it wraps the same
							// mConsumerGroups object.
							GroupManageAdapter adapter = new GroupManageAdapter(mConsumerGroups, MyConsumerGroupManageActivity.this);
							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				});
				
			}
		}).start();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here. Repeats from a held key go to the default
		// handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (hasModified) {
				// Result 300 is set only after a successful change. Otherwise the activity
				// finishes without setting a result.
				setResult(300);
				finish();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			if (hasModified) {
				setResult(300);
			}
			finish();
			break;
		case R.id.ll_add_consumer:
			showAddGroupDialog();
			break;
		default:
			break;
		}
	}

	
	/** 
	 * 添加分组
	 */
	private void showAddGroupDialog() {
		EditTextDiloag dialog = new EditTextDiloag(MyConsumerGroupManageActivity.this, getString(R.string.add_group), new EditTextDiloag.EditTextDialogListener() {

			@Override
			public void onConfirm(String text) {
				// The checks run in order on the untrimmed text. Length is counted in chars, so
				// "abcdefg" (7) is rejected. Blank input is ignored without a toast.
				if (text.length() > 6) {
					Toast.makeText(MyConsumerGroupManageActivity.this, getString(R.string.group_name_length_over_limit), Toast.LENGTH_SHORT).show();
				} else if (StringUtil.containsEmoji(text)) {
					Toast.makeText(MyConsumerGroupManageActivity.this,  getString(R.string.contains_emoji), Toast.LENGTH_SHORT).show();
				} else if (!text.trim().equals("")) {
					// ASCII and full-width commas are removed after the checks, so "ab,c" is sent
					// as "abc".
					if (text.contains(",") || text.contains("，")) {
						text = text.replace(",", "").replace("，", "");
					}
					startAddGroupThread(text);
				}
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	
	/**
	 * Reads the controller's current error code and maps it to a message through ErrorMsg.
	 */
	public void showErrorMsgToast() {
		Toast.makeText(this,
				ErrorMsg.getErrMsg(ConsumerController.getInstance(this).getErrorCode()),
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Closes the loading dialog after a delete, edit or add. On success the cache is cleared,
	 * which forces loadConsumerGroup to fetch from the controller, and hasModified is set. On
	 * failure the controller's error code is shown.
	 */
	private void showChangeResult(boolean isSuccess) {
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (isSuccess) {
			// The cache is cleared before reloading, so loadConsumerGroup sees an empty cache and
			// asks the controller.
			CoreDBProvider.getInstance().deleteAllConsumerGroup();
			loadConsumerGroup();
			hasModified = true;
		}else {
			showErrorMsgToast();
		}
	}
	
	/** 
	 * 删除分组
	 * @param groupid
	 */
	private void startRemoveGroup(final String groupid) {
		// The delete request carries only the group id.
		mDialog = new LoadingDialog(this, getString(R.string.schedule_deleting));
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConsumerController controller  = ConsumerController.getInstance(MyConsumerGroupManageActivity.this);
				ConsumerGroup g = new ConsumerGroup();
				g.setGroupId(groupid);
				// The controller call runs off the UI thread. Its boolean is passed to
				// showChangeResult on the UI thread, which also dismisses this dialog.
				final boolean isSuccess = controller.delConsumerGroup(g);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showChangeResult(isSuccess);
					}
				});
			}
		}).start();
		
	}
	
	
	/** 
	 * 编辑分组
	 * @param g
	 */
	private void startEditGroupThread(final ConsumerGroup g) {
		mDialog = new LoadingDialog(this, getString(R.string.editting));
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConsumerController controller  = ConsumerController.getInstance(MyConsumerGroupManageActivity.this);
				// A fresh ConsumerGroup carries only the name and id to the controller.
				ConsumerGroup cg = new ConsumerGroup();
				cg.setGroupName(g.getGroupName());
				cg.setGroupId(g.getGroupId());
				final boolean isSuccess = controller.udpConsumerGroup(cg);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showChangeResult(isSuccess);
					}
				});
			}
		}).start();
		
	}
	
	/** 
	 * 添加分组
	 * @param groupName
	 */
	private void startAddGroupThread(final String groupName) {
		mDialog = new LoadingDialog(this, getString(R.string.adding));
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConsumerController controller  = ConsumerController.getInstance(MyConsumerGroupManageActivity.this);
				ConsumerGroup g = new ConsumerGroup();
				g.setGroupName(groupName);
				// An add counts as successful when the controller returns any non-null value.
				final boolean isSuccess = controller.addConsumerGroup(g) != null;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showChangeResult(isSuccess);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Holds a reference to the list it is given, not a copy. Changes to mConsumerGroups therefore
	 * show up after notifyDataSetChanged.
	 */
	class GroupManageAdapter extends BaseAdapter {

		private List<ConsumerGroup> consumerGroups = new ArrayList<ConsumerGroup>();
		private LayoutInflater inflater;
		public GroupManageAdapter(List<ConsumerGroup> consumerGroups, Context context) {
			super();
			this.consumerGroups = consumerGroups;
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return consumerGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return consumerGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so they do not stay with a group after the list
			// changes.
			return position;
		}

		
	
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
			// only when a row is first inflated.
			ViewHolder holder = null;
			 if(view==null){
				 holder = new ViewHolder();
                 view =inflater.inflate(R.layout.activity_consumer_manage_lv_item , null);
                 holder.name=(TextView)view.findViewById(R.id.tv_name);
                 holder.btnEdit=(TextView)view.findViewById(R.id.tv_edit);
                 holder.btnRemove=(TextView)view.findViewById(R.id.tv_remove);
                 view.setTag(holder);
			 }else{
                 holder=(ViewHolder)view.getTag();
			 }
			 
			 final ConsumerGroup item = consumerGroups.get(position);
             holder.name.setText(item.getGroupName());
             // Listeners are set again on every call because a recycled row may now show a
             // different group. Each listener captures that row's item.
             holder.btnRemove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TipsDialog dialog = new TipsDialog(MyConsumerGroupManageActivity.this, getString(R.string.bind_aipim_dialog_title), getString(R.string.sure_delete_group), new TipsDialog.TipsDialogListener() {
							@Override
							public void onConfirm() {
								// Deletion starts only after the user confirms in the tips dialog.
								startRemoveGroup(item.getGroupId());
							}
							@Override
							public void onCancel() {
								
							}
						});
						dialog.show();
					}
				});
             holder.btnEdit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EditTextDiloag dialog = new EditTextDiloag(MyConsumerGroupManageActivity.this, getString(R.string.bind_aipim_dialog_title), item.getGroupName(), new EditTextDiloag.EditTextDialogListener() {

							@Override
							public void onConfirm(String text) {
								// Unlike the add dialog, this path checks only for blank text. The
								// entered name is sent as typed, with the original group id.
								if (!text.trim().equals("")) {
									ConsumerGroup g = new ConsumerGroup();
									g.setGroupId(item.getGroupId());
									g.setGroupName(text);
									startEditGroupThread(g);
								}
							}

							@Override
							public void onCancel() {
							}
						});
						dialog.show();
					}
				});
             return view;
		}
		 final class ViewHolder{
	        public TextView name;
	        public TextView btnEdit;
	        public TextView btnRemove;
	    };

	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
