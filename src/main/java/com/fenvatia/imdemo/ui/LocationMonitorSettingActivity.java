/*
 * Shows the users whose location is monitored and lets the user add, retime and remove them, with
 * every server call run on a new thread and its result applied on the UI thread. loadData fetches
 * the monitored users into the shared Data.friendList, which HasMonitorAdapter displays directly.
 * Adding starts a member picker pre-filled with the current users. onActivityResult then passes
 * the picked members to showConfigLocationTickDuration, which drops users already monitored, asks
 * for one duration, and hands the rest to addMonitorList. Removal from a row button and duration
 * edits by long press change friendList only after the controller reports success.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;
import com.fenvatia.imdemo.controller.location_monitor.LocationMonitorController;
import com.fenvatia.imdemo.controller.location_monitor.LocationMonitorManager;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorUser;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.StringUtil;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.dialog.EditTextDiloag;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置监控设置
 */
public class LocationMonitorSettingActivity extends Activity implements AdapterView.OnItemLongClickListener {
    /**
     * Created in onCreate after setContentView, because its constructor looks up views. The
     * UI-thread callbacks of every background task dereference it.
     */
    private Widgets mWidgets;
    /**
     * Holds the list and adapter shared by all screen updates. It must exist before loadData runs.
     */
    private Data mData;
    private final int ACTIVITY_REQUEST_CODE_CHECK_MONITOR_MEMBER = 1; // 选择监控人员请求码
    
    /**
     * Builds the pre-checked selection sent to the picker. aipimId goes into userid, the user key
     * plus the domain suffix goes into entCC, and the display name is copied.
     */
    private ArrayList<MemberItem> monitorUserToMemberItem(List<MonitorUser> monitorList) {
        ArrayList<MemberItem> temp = new ArrayList<MemberItem>();
        for (MonitorUser item : monitorList) {
            MemberItem memberItem = new MemberItem();
            memberItem.setUserid(item.getAipimId());
            // The suffix added here is removed again in delSame. Both suffixes must stay
            // identical, or users already monitored stop matching and are added a second time.
            memberItem.setEntCC(item.getUser() + "@" + IMManager.domain);
            memberItem.setUsername(item.getUserName());
            temp.add(memberItem);
        }
        return temp;
    }
    
    /**
     * Reverse conversion for members returned by the picker: only entCC and username are carried
     * over. entCC still carries the domain suffix at this point, and delSame removes it.
     */
    private List<MonitorUser> memberItemToMonitorUser(List<MemberItem> memberList) {
        List<MonitorUser> temp = new ArrayList<MonitorUser>();
        for (MemberItem memberItem : memberList) {
            MonitorUser monitorUser = new MonitorUser();
            monitorUser.setUser(memberItem.getEntCC());
            monitorUser.setUserName(memberItem.getUsername());
            temp.add(monitorUser);
        }
        return temp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_monitor_setting_main);
        // Widgets must be built after setContentView so its findViewById calls find the layout's
        // views. Both objects must exist before loadData, whose callbacks use them.
        mWidgets = new Widgets();
        mData = new Data();
        loadData();
    }
    
    // 获取已经监控的结果集
    private void loadData() {
        // The dialog is dismissed in both UI-thread branches below, so it cannot stay open
        // whatever the fetch returns.
        final LoadingDialog dialog = new LoadingDialog(this, getString(R.string.bcr_file_progressbar_load_title));
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch runs on the worker thread, while views and friendList are only touched
                // inside runOnUiThread.
                final List<MonitorUser> list = LocationMonitorController.getInstance().getHasMonitoredUsers();
                // Null and empty results are treated the same: the empty-state text is shown.
                // friendList is not cleared, and no long-click listener is attached.
                if(list == null||list.size()==0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                            mWidgets.tvNoDataView.setVisibility(View.VISIBLE);
                            mWidgets.lvHasMonitorUser.setVisibility(View.GONE);
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                            // The list is refilled in place rather than replaced, because the
                            // adapter holds this same ArrayList object. A new list would leave the
                            // adapter showing stale rows.
                            mData.friendList.clear();
                            mData.friendList.addAll(list);
                            // The adapter is created once. Later reloads only notify it, since it
                            // already reads friendList.
                            if (mData.hasMonitorAdapter == null) {
                                mData.hasMonitorAdapter = new HasMonitorAdapter(mData.friendList, LocationMonitorSettingActivity.this);
                                mWidgets.lvHasMonitorUser.setAdapter(mData.hasMonitorAdapter);
                                mData.hasMonitorAdapter.notifyDataSetChanged();
                            } else {
                                mData.hasMonitorAdapter.notifyDataSetChanged();
                            }
                            mWidgets.tvNoDataView.setVisibility(View.GONE);
                            mWidgets.lvHasMonitorUser.setVisibility(View.VISIBLE);
                            // The long-click listener is registered only here, after an adapter is
                            // set. onItemLongClick casts and uses that adapter.
                            mWidgets.lvHasMonitorUser.setOnItemLongClickListener(LocationMonitorSettingActivity.this);
                        }
                    });
                }
            }
        }).start();
    }
    
    private void showConfigLocationTickDuration(Intent data){
        // The picker's result can include members that were passed in pre-checked. Those are
        // filtered out next.
        ArrayList<MemberItem> temp = data.getParcelableArrayListExtra("checkMembers");
        if (temp == null || temp.size() == 0) {
            return;
        }
        // For example, if the picker returns alice and bob with the domain suffix and friendList
        // already holds "alice", delSame strips the suffixes and keeps only bob. If nothing new
        // remains, no dialog appears.
        final List<MonitorUser> dataToAdd = delSame(memberItemToMonitorUser(temp));
        if (dataToAdd == null || dataToAdd.size() == 0) {
            return;
        }
        
        // The field starts at "10". The value is shown as minutes in each row, e.g. "(10min)".
        EditTextDiloag dialog = new EditTextDiloag(this, getString(R.string.monitor_duration), "10", new EditTextDiloag.EditTextDialogListener() {
            @Override
            public void onConfirm(String text) {
                // Non-digit input only shows a toast and nothing is added. Valid input sets the
                // same duration string on every new user before the add request.
                if(StringUtil.isDigit(text)){
                    for(MonitorUser user:dataToAdd){
                        user.setSendDuration(text);
                    }
                    addMonitorList(dataToAdd);
                }else{
                    Toast.makeText(LocationMonitorSettingActivity.this, R.string.input_number, Toast.LENGTH_SHORT).show();
                }
                
            }

            @Override
            public void onCancel() {

            }
        });
        // Not cancelable, so the back key cannot dismiss it: the user must confirm or cancel.
        dialog.setCancelable(false);
        dialog.show();
    }
    
    // 添加监控人员
    private void addMonitorList(final List<MonitorUser> list) {
        final LoadingDialog dialog = new LoadingDialog(this, getString(R.string.adding));
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server call is made on the worker thread. Its boolean result decides which
                // UI branch runs.
                final boolean success = LocationMonitorController.getInstance().addMonitorUser(list);
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if(success){
                            if(list!=null)
                            mData.friendList.addAll(list);
                            if (mData.friendList.size() == 0) {
                                mWidgets.tvNoDataView.setVisibility(View.VISIBLE);
                                mWidgets.lvHasMonitorUser.setVisibility(View.GONE);
                            } else {
                                mWidgets.tvNoDataView.setVisibility(View.GONE);
                                mWidgets.lvHasMonitorUser.setVisibility(View.VISIBLE);
                            }
                            // An adapter may not exist yet if the first load came back empty. In
                            // that case one is created here over friendList.
                            if (mData.hasMonitorAdapter != null) {
                                mData.hasMonitorAdapter.notifyDataSetChanged();
                            } else {
                                mData.hasMonitorAdapter = new HasMonitorAdapter(mData.friendList, LocationMonitorSettingActivity.this);
                                mWidgets.lvHasMonitorUser.setAdapter(mData.hasMonitorAdapter);
                            }
                            Toast.makeText(LocationMonitorSettingActivity.this, R.string.add_sucess, Toast.LENGTH_SHORT).show();
                            loadData();
                        }else{
                            // The failure text is derived from the errCode field on the
                            // LocationMonitorManager singleton, read after the failed call.
                            String msg = ErrorMsg.getErrMsg(LocationMonitorManager.getInstance().errCode);
                            Toast.makeText(LocationMonitorSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                        
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Within it, isKeyBack true means the picker was left with the
        // back key, so nothing is configured.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_CODE_CHECK_MONITOR_MEMBER:
                    if(data!=null){
                        final boolean isKeyBack = data.getBooleanExtra("isKeyBack", false);
                        if (!isKeyBack) {
                            showConfigLocationTickDuration(data);
                        }
                    }
                    break;
            }
        }
    }
    
    /**
     * Returns the users in temp whose stripped key does not match any entry in friendList. It
     * mutates each item's user field in place. It compares only against friendList, not among the
     * entries of temp, so a key repeated in temp is kept each time.
     */
    private List<MonitorUser> delSame(List<MonitorUser> temp) {
        List<MonitorUser> res = new ArrayList<MonitorUser>();
        for (MonitorUser item : temp) {
            boolean isExist = false;
            // Removes the suffix added in monitorUserToMemberItem, so "bob" plus "@" plus the
            // domain becomes "bob" and can be compared with the keys in friendList.
            item.setUser(item.getUser().replace("@" + IMManager.domain, ""));
            for (MonitorUser item2 : mData.friendList) {
                if (item.getUser().equals(item2.getUser())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                res.add(item);
            }
        }
        return res;
    }


    /**
     * 视图结点
     */
    private class Widgets implements View.OnClickListener {
        private ListView lvHasMonitorUser;
        private TextView tvNoDataView;

        public Widgets() {
            lvHasMonitorUser = (ListView) findViewById(R.id.lv_has_monitor_user);
            tvNoDataView = (TextView) findViewById(R.id.tv_no_monitor_user);
            // The add button opens the picker, and the back button finishes the activity.
            findViewById(R.id.ll_btn_monitor).setOnClickListener(this);
            findViewById(R.id.chatting_back_btn).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_btn_monitor: // 添加监控
                    Intent intent = new Intent(LocationMonitorSettingActivity.this, OrgnizationActivity1.class);
                    // Selection mode is requested. The current users are passed so they appear
                    // checked, and the request code is matched in onActivityResult.
                    intent.putExtra("isCheck", true);
                    intent.putParcelableArrayListExtra("checkMembers",monitorUserToMemberItem(mData.friendList));
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CHECK_MONITOR_MEMBER);
                break;
                case R.id.chatting_back_btn:
                    finish();
                break;
            }
        }
    }

    /**
     * 数据
     */
    private class Data {
        /**
         * Null until the first non-empty load or the first successful add.
         */
        private HasMonitorAdapter hasMonitorAdapter;
        /**
         * The single list behind the adapter. loadData, addMonitorList, removal and edits all
         * change this object.
         */
        private ArrayList<MonitorUser> friendList = new ArrayList<MonitorUser>();
    }

    class HasMonitorAdapter extends BaseAdapter {
        private List<MonitorUser> mList = new ArrayList<MonitorUser>();
        private LayoutInflater inflater;
        private AsyncImageLoader asyncImageLoader;

        public HasMonitorAdapter(List<MonitorUser> list, Context context) {
            // Stores the caller's list reference, replacing the empty initializer. Changes made to
            // friendList show up after notifyDataSetChanged.
            this.mList = list;
            inflater = LayoutInflater.from(context);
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag, so the child views are looked up
            // only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.consumer_authority_main_list_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.remove = (TextView) convertView.findViewById(R.id.tv_remove);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MonitorUser friend = getItem(position);
            // The name is rendered in black and the duration in gray with padding spaces. For
            // example, name "Li" with duration "5" reads "Li    (5min)".
            String s = "<font size=\"3\" color=\"black\">" + friend.getUserName() + "</font><font size=\"10\" color=\"gray\">&nbsp&nbsp&nbsp&nbsp(" + friend.getSendDuration() + "min)</font>";

            holder.name.setText(Html.fromHtml("" + s));

            // The listener is reassigned on every bind because rows are recycled. It captures the
            // position of the current binding.
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final LoadingDialog dialog = new LoadingDialog(LocationMonitorSettingActivity.this, getString(R.string.schedule_deleting));
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean sucess = LocationMonitorController.getInstance().removeMonitorUser(getItem(position));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (sucess) {
                                        // The row is removed from the shared list only after the
                                        // server confirms. A failure leaves the list untouched and
                                        // shows a toast.
                                        mData.friendList.remove(position);
                                        notifyDataSetChanged();
                                        // Only the switch to the empty state is handled here,
                                        // since a removal cannot make an empty list non-empty.
                                        if (mData.friendList.size() == 0) {
                                            mWidgets.tvNoDataView.setVisibility(View.VISIBLE);
                                            mWidgets.lvHasMonitorUser.setVisibility(View.GONE);
                                        }
                                    } else {
                                        Toast.makeText(LocationMonitorSettingActivity.this, R.string.schedule_delete_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
            // Tags the icon with the user key before the asynchronous load. The callback compares
            // that tag with the key it was called for, so a recycled row now showing another user
            // ignores the late image.
            holder.icon.setTag(friend.getUser());
            final ViewHolder capturedHolder = holder;
            asyncImageLoader.loadDrawable(friend.getUser(), new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap mDrawable, String imageUrl) {
                    if (capturedHolder.icon.getTag() != null && capturedHolder.icon.getTag().equals(imageUrl)) {
                        // A null bitmap falls back to the default avatar.
                        if (mDrawable == null)
                            capturedHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
                        else
                            capturedHolder.icon.setImageBitmap(mDrawable);
                    }

                }
            });

            return convertView;
        }

        final class ViewHolder {
            public ImageView icon;
            public TextView name;

            public TextView remove;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position,
            long id) {
        // The cast relies on loadData having set a HasMonitorAdapter before registering this
        // listener.
        final HasMonitorAdapter adapter = (HasMonitorAdapter) mWidgets.lvHasMonitorUser.getAdapter();
        // Guards against positions beyond the adapter's rows.
        if(position<adapter.getCount()){
            // The dialog opens with the row's current duration.
            final EditTextDiloag dialog = new EditTextDiloag(this, getString(R.string.monitor_duration), adapter.getItem(position).getSendDuration(), new EditTextDiloag.EditTextDialogListener() {
                @Override
                public void onConfirm(final String text) {
                    if(!StringUtil.isDigit(text)){
                        Toast.makeText(LocationMonitorSettingActivity.this, R.string.input_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // If the trimmed input equals the stored duration, no request is sent.
                    if(adapter.getItem(position).getSendDuration().equals(text.trim())){
                        return;
                    }
                    //更新后台
                    final LoadingDialog dialog = new LoadingDialog(LocationMonitorSettingActivity.this, getString(R.string.updating));
                    dialog.show();
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // A fresh copy carries the new duration to the server, so the
                            // displayed item keeps its old value until the update succeeds.
                            MonitorUser user = new MonitorUser();
                            user.setAipimId(adapter.getItem(position).getAipimId());
                            user.setId(adapter.getItem(position).getId());
                            user.setUser(adapter.getItem(position).getUser());
                            user.setUserName(adapter.getItem(position).getUserName());
                            user.setSendDuration(text.trim());
                            
                            final boolean sucess = LocationMonitorController.getInstance().modifyMonitorUser(user);
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if(sucess){
                                        //更新UI
                                        adapter.getItem(position).setSendDuration(text.trim());
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(LocationMonitorSettingActivity.this, R.string.approval_update_success, Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(LocationMonitorSettingActivity.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            
                        }
                    }).start();
                }

                @Override
                public void onCancel() {
                    
                }
            });
            dialog.show();
        }
        
        // Returns false, so the long press is left unconsumed.
        return false;
    }
}
