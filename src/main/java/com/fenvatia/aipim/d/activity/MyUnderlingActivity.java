/*
 * Shows underlings in an expandable list grouped by the keys of a map fetched through
 * AuthSettingController. initData picks a request type from the fromWhere extra and calls
 * loadUnderlingList. That method checks connectivity, shows a loading dialog and fetches the map
 * on a worker thread. On the UI thread it flattens the map into the parallel groupList and
 * childList that the adapter reads. The first successful load builds the adapter and expands every
 * group, and later loads only notify it.
 */
package com.fenvatia.aipim.d.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvatia.aipim.d.adapter.UnderlingAndAuthUserAdapter;
import com.fenvatia.aipim.d.control.AuthSettingController;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的下属
 */
public class MyUnderlingActivity extends Activity implements View.OnClickListener {

    public static final String TAG = MyUnderlingActivity.class.getSimpleName();

    // 枚举型操作标记(1为删除，2为修改, 3为添加)
    public static final int OP_TYPE_DEL = 1;
    public static final int OP_TYPE_UDP = 2;
    public static final int OP_TYPE_ADD = 3;

    /**
     * Read by onKeyDown to choose between closing the list overlay and finishing;
     * dismissUnderlingList resets it to false.
     */
    private boolean isUnderlingListShowing = false;

    private LinearLayout llMyUnderling;
    private TextView tvMyUnderlingResult;

    private ExpandableListView mLvUnderling;
    /**
     * Written on the worker thread in loadUnderlingList and read in the runnable posted to the UI
     * thread; keys become group titles, values their children.
     */
    private Map<String, List<Underling>> mUnderlingList;
    private UnderlingAndAuthUserAdapter mUnderlingAdapter;
    private FrameLayout flContainer;
    private Spinner spGroup;
    private LoadingDialog mLoadingDialog;

    // 我的下属数据集合
    private List<String> groupList = new ArrayList<String>();
    /**
     * Parallel to groupList: childList.get(i) holds the underlings of groupList.get(i). Both
     * instances are handed to the adapter once, so they are cleared and refilled rather than
     * replaced.
     */
    private List<List<Underling>> childList = new ArrayList<List<Underling>>();
    /**
     * 0 when opened with fromWhere equal to "docmatter", otherwise 1; sent with the controller
     * request and set on the adapter.
     */
    private int type;
    private boolean isFromUnderlingConsumerActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_underling);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing loading dialog so it is not left attached to the destroyed
        // activity's window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 初始化view
     */
    private void initView() {
        spGroup = (Spinner) findViewById(R.id.spinner_group);
        findViewById(R.id.ll_underling_back_btn).setOnClickListener(this);

        mLvUnderling = (ExpandableListView) findViewById(R.id.lv_my_underling);
        // Passing null removes the default expand/collapse indicator from group rows.
        mLvUnderling.setGroupIndicator(null);
        llMyUnderling = (LinearLayout) findViewById(R.id.ll_my_underling);
        tvMyUnderlingResult = (TextView) findViewById(R.id.tv_my_underling_result);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intentFrom = getIntent();

        String fromWhere = intentFrom.getStringExtra("fromWhere");
        if ("docmatter".equals(fromWhere)) {
            type = 0;
        } else {
            type = 1;
        }

        // true makes the loading dialog visible during this first load.
        loadUnderlingList(true);
    }

    /**
     * Shows flContainer and the add and refresh bars, hides the underling list, and clears the
     * flag onKeyDown checks.
     */
    private void dismissUnderlingList() {
        isUnderlingListShowing = false;
        flContainer.setVisibility(View.VISIBLE);
        mLvUnderling.setVisibility(View.GONE);

        findViewById(R.id.ll_add_consumer).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_refresh).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled, and returning true consumes it so the default Back
        // does not also run; repeats from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isUnderlingListShowing) {
                dismissUnderlingList();
                // Resets the spinner to its first entry along with closing the overlay.
                spGroup.setSelection(0);
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_underling_back_btn:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 加载下属列表数据
     */
    private void loadUnderlingList(final boolean isShowDialog) {
        // When Utils.isMobileConnected returns false no request is made; a toast is shown and the
        // result text shows the load-failure message.
        if (!Utils.isMobileConnected(this)) {
            ToastUtil.showLollipopToast(getString(R.string.main_No_network), this);
            tvMyUnderlingResult.setText(getString(R.string.loading_user_list_failed));
        } else {
            final LoadingDialog dialog = new LoadingDialog(this, getString(R.string.bcr_file_progressbar_load_title));
            // Kept in the field so onDestroy can dismiss it; the dialog is created even when
            // isShowDialog is false, but it is then never shown.
            mLoadingDialog = dialog;
            if (isShowDialog) {
                dialog.show();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    AuthSettingController controller = AuthSettingController.getInstance(MyUnderlingActivity.this);

                    //获取下属列表
                    mUnderlingList = controller.getUnderlingAndAuthUserList(type, new HttpUtils.TimeOutCallBack() {

                        @Override
                        public void callBack() {
                            if (isShowDialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowDialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                            // 更新我的下属列表
                            groupList.clear();
                            // Both lists are emptied before refilling so a reload does not append
                            // to the previous groups.
                            childList.clear();

                            // For example a map {"A": [x, y], "B": [z]} yields groupList [A, B]
                            // and childList [[x, y], [z]], in the map's key iteration order.
                            if (mUnderlingList != null && mUnderlingList.size() > 0) {
                                Set<String> groupSet = mUnderlingList.keySet();

                                if (groupSet != null) {
                                    Iterator<String> iterator = groupSet.iterator();

                                    while (iterator.hasNext()) {
                                        String groupName = iterator.next();
                                        List<Underling> underlingList = mUnderlingList.get(groupName);

                                        groupList.add(groupName);
                                        childList.add(underlingList);
                                    }
                                }

                                mLvUnderling.setVisibility(View.VISIBLE);
                                llMyUnderling.setVisibility(View.GONE);

                                // First successful load: the adapter is built over the two lists,
                                // and type is set on it after setAdapter.
                                if (mUnderlingAdapter == null) {
                                    mUnderlingAdapter = new UnderlingAndAuthUserAdapter(MyUnderlingActivity.this,
                                            groupList, childList);
                                    mLvUnderling.setAdapter(mUnderlingAdapter);
                                    mUnderlingAdapter.setType(type);
                                    // 展开所有group
                                    final int groupCount = mLvUnderling.getCount();
                                    for (int i = 0; i < groupCount; i++) {
                                        mLvUnderling.expandGroup(i);
                                    }
                                } else {
                                    // Later loads reuse the adapter and do not expand groups
                                    // again.
                                    mUnderlingAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A null or empty result shows the empty-state layout instead of
                                // the list.
                                mLvUnderling.setVisibility(View.GONE);
                                llMyUnderling.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }
            }).start();
        }
    }

    /**
     * BaseAdapter over a flat Underling list with one name per row; tapping a row opens
     * MyUnderlingDocActivity for that underling.
     */
    private class UnderlingAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Underling> mList;

        public UnderlingAdapter(Context mContext, List<Underling> list) {
            this.mInflater = LayoutInflater.from(mContext);
            this.mList = list;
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is passed in; recycled rows reuse
            // the TextView kept in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.orgnization_list_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Underling element = mList.get(position);
            holder.name.setText(element.getName());

            // The listener is set on every bind, so a recycled row opens the underling now at
            // position and not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyUnderlingActivity.this, MyUnderlingDocActivity.class);
                    // Passes the underling's id and name as the "underlingId" and "underlingName"
                    // extras.
                    intent.putExtra("underlingId", mList.get(position).getId());
                    intent.putExtra("underlingName", mList.get(position).getName());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        final class ViewHolder {
            public TextView name;
        }
    }

}
