/*
 * Shows the organization as a tree of departments and their members, either for browsing, where
 * tapping a member opens a person detail screen, or for picking members to hand back to the
 * caller. The department and member lists live in static fields of ApproveController that other
 * screens share. onCreate either reuses those lists or fetches members on a background thread, and
 * a Handler brings the result back to build or refresh the tree adapter on the main thread.
 * Selection is stored on the shared MemberItem objects themselves, so it is cleared in onDestroy
 * and, in single-select mode, before each toggle.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.adapter.treeview.FileBean;
import com.fenvatia.imdemo.adapter.treeview.SimpleTreeAdapter;
import com.fenvatia.imdemo.adapter.treeview.bean.Node;
import com.fenvatia.imdemo.adapter.treeview.bean.TreeListViewAdapter;
import com.fenvatia.imdemo.controller.approve.ApproveController;
import com.fenvatia.imdemo.controller.approve.model.DeptementItem;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.TimeCountUtil;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrgnizationActivity1 extends Activity implements View.OnClickListener {

    private ListView lvOrgnization;
    private TreeListViewAdapter mAdapter;
    private final int HANDLER_INIT_VIEW = 1;
    private final int HANDLER_ERROR = 2;
    private List<FileBean> mDatas = new ArrayList<FileBean>();
    /**
     * True puts the screen in picking mode, where leaf taps toggle selection and the top-right
     * button confirms, instead of browsing.
     */
    private boolean isCheck = false;
    private boolean isSingleCheck = false;
    /**
     * Members preselected by the caller, or null if none were passed; getCheckMembers later
     * replaces its contents with the confirmed selection.
     */
    private ArrayList<MemberItem> checkMemberItems = null;

    /**
     * Static, so the load time is shared by every instance of this screen; only the staleness
     * branch in onCreate sets it, not the refresh button or forced loads.
     */
    public static long last_load_time = 0;
    /**
     * 20 * 60 * 1000 = 1,200,000 ms.
     */
    private static long period = 20 * 60 * 1000; // 20分钟

    /**
     * Both messages dismiss the loading dialog first, so the user is never left behind a spinner
     * whether the load succeeds or fails.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_INIT_VIEW:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    initView();
                    break;

                case HANDLER_ERROR:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    Toast.makeText(OrgnizationActivity1.this, OrgnizationActivity1.this.getString(R.string.approval_loading_failed), Toast.LENGTH_SHORT)
                            .show();
                    break;
            }

            return false;
        }
    });

    private LoadingDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgnization1);

        isCheck = getIntent().getBooleanExtra("isCheck", false);
        isSingleCheck = getIntent().getBooleanExtra("isSingleCheck", false);
        checkMemberItems = getIntent().getParcelableArrayListExtra("checkMembers");

        findViewById(R.id.chatting_back_btn).setOnClickListener(this);
        lvOrgnization = (ListView) findViewById(R.id.lv_orgnization);
        findViewById(R.id.id_check_finish).setOnClickListener(this);
        // In browse mode the same button is relabelled and reloads the data instead of confirming.
        if (isCheck) {
            findViewById(R.id.id_check_finish).setVisibility(View.VISIBLE);
        } else {
            // 右上角的“刷新”
            ((TextView) findViewById(R.id.id_check_finish)).setText(R.string.refresh);
        }

        // With preselected members and a cached member list, the cache is reused without the
        // 20-minute staleness check, unless the caller asks for a server load.
        if (isCheck && null != checkMemberItems && checkMemberItems.size() > 0 && null != ApproveController.entMemberList
                && ApproveController.entMemberList.size() > 0) {
            if (null != this.getIntent()) {
            	boolean needLoadServerData = this.getIntent().getBooleanExtra("needLoadServerData", false);
            	if (needLoadServerData) {
            		loadData();
            	}else {
            		initDatas();
                    // Posting through the handler runs initView on the same path as a background
                    // load, after onCreate has finished.
                    handler.obtainMessage(HANDLER_INIT_VIEW).sendToTarget();
				}
            } else {
                initDatas();
                handler.obtainMessage(HANDLER_INIT_VIEW).sendToTarget();
            }
        } else {
            long curTime = System.currentTimeMillis();
            // Example: if the last load started at time T and now is T + 1,300,000 ms, the
            // difference exceeds 1,200,000, so the list is fetched again.
            if (null == ApproveController.entMemberList || ApproveController.entMemberList.size() == 0 || curTime - last_load_time > period) { // 人员列表为空或已过期则重新加载
                last_load_time = curTime;
                loadData();
            } else {
                if (null != this.getIntent()) {
                	boolean needLoadServerData = this.getIntent().getBooleanExtra("needLoadServerData", false);
                	if (needLoadServerData) {
                		loadData();
                	}else {
                		initDatas();
                        handler.obtainMessage(HANDLER_INIT_VIEW).sendToTarget();
					}
                } else {
                    initDatas();
                    handler.obtainMessage(HANDLER_INIT_VIEW).sendToTarget();
                }
            }
        }
    }

    /**
     * Returns true at the first checked member; a null or empty member list yields false.
     */
    private boolean hasChecked() {
        if (ApproveController.entMemberList == null || ApproveController.entMemberList.size() == 0) {
            return false;
        } else {
            for (MemberItem item : ApproveController.entMemberList) {
                if (item.isCheck) {
                    return true;
                }
            }
            return false;
        }
    }

    private void loadData() {
        TimeCountUtil.getInstance().setStartTime();
        // Creating the dialog only when none exists keeps repeated refresh taps from stacking
        // dialogs.
        if (dialog == null) {
            dialog = new LoadingDialog(this, getString(R.string.bcr_file_progressbar_load_title));
            dialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch runs off the main thread; a null result is treated as failure, and the
                // error toast is shown.
                ApproveController.entMemberList = ApproveController.getInstance().getentMemberList();
                if (null != ApproveController.entMemberList) {
                    initDatas();
                    handler.obtainMessage(HANDLER_INIT_VIEW).sendToTarget();
                } else {
                    handler.obtainMessage(HANDLER_ERROR).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Flattens departments and members into one list of FileBean. A department uses its own id and
     * parent id. A member uses id -1 and its department id as parent, so it hangs under that
     * department. For example, dept 5 with parent 1 becomes (5, 1), and a member of dept 5 becomes
     * (-1, 5). Integer.valueOf throws NumberFormatException for non-numeric ids.
     */
    private void initDatas() {
        mDatas.clear();

        if (null != ApproveController.deptementList) {
            for (DeptementItem dept : ApproveController.deptementList) {
                mDatas.add(new FileBean(Integer.valueOf(dept.getDeptid()), Integer.valueOf(dept.getParentid()), dept.getDeptname(), dept));
            }
        }

        if (null != ApproveController.entMemberList) {
            for (MemberItem item : ApproveController.entMemberList) {
                // Marks every member whose userid matches a preselected one. It never clears
                // existing flags, so earlier checks stay set.
                if (null != checkMemberItems) {
                    for (MemberItem checkItem : checkMemberItems) {
                        if (item.getUserid().equals(checkItem.getUserid())) {
                            item.isCheck = true;
                        }
                    }
                }
                mDatas.add(new FileBean(Integer.valueOf("-1"), Integer.valueOf(item.getDeptid()), item.getUsername(), item));
            }
        }

    }

    private void initView() {
        try {
            // The adapter is built once; later calls only notify it of changes.
            if (null == mAdapter) {
                mAdapter = new SimpleTreeAdapter<FileBean>(lvOrgnization, this, mDatas, 10, isCheck);

                mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                    @Override
                    public void onClick(Node node, int position) {
                        if (node.isLeaf()) {
                            if (isCheck) {
                                // Single-select clears every flag before the toggle, so tapping
                                // the already selected member leaves it selected: reset sets it
                                // false, then the toggle sets it true.
                                if (isSingleCheck) {
                                    resetMembers();
                                }
                                Object obj = ((FileBean) node.fileBean).attData;
                                if (obj instanceof MemberItem) {
                                    ((MemberItem) obj).isCheck = ((MemberItem) obj).isCheck ? false : true;
                                    mAdapter.notifyDataSetChanged();

                                }
                            } else {
                                Object obj = ((FileBean) node.fileBean).attData;
                                if (obj instanceof MemberItem) {
                                    // A member needs both an entCC and a username to be opened.
                                    if(StringUtil.isEmpty(((MemberItem) obj).getEntCC()) || StringUtil.isEmpty(((MemberItem) obj).getUsername())){
                                        Toast.makeText(OrgnizationActivity1.this,  OrgnizationActivity1.this.getString(com.fenvatia.entcc.R.string.orgnization_not_bind_ent_account), Toast.LENGTH_SHORT).show();
                                    }else if(((MemberItem) obj).getEntCC().contains(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID))){
                                        Toast.makeText(OrgnizationActivity1.this,  OrgnizationActivity1.this.getString(com.fenvatia.entcc.R.string.orgnization_not_send_to_yourself), Toast.LENGTH_SHORT).show();
                                    }else{
                                        Intent singleIntent = new Intent(OrgnizationActivity1.this, PersonDetailActivity.class);
                                        singleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        FriendInfo fi = new FriendInfo(((MemberItem) obj).getEntCC(), ((MemberItem) obj).getUsername());
                                        singleIntent.putExtra("FriendInfo", fi);
                                        OrgnizationActivity1.this.startActivity(singleIntent);
                                    }
                                }
                            }
                        }
                    }

                });
                lvOrgnization.setAdapter(mAdapter);

                // The start time is set in loadData; when the cached path skipped loading, this
                // measures from whatever start time was last recorded.
                TimeCountUtil.getInstance().setEndTime();
                TimeCountUtil.getInstance().printTime("组织架构界面<>getentMemberList==>");
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press only closes the loading dialog and consumes the key. The
            // background fetch keeps running and still posts its result.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
                return true;
            }

            Intent intent = new Intent();

            // Returns the caller's original or last confirmed members, not the current unconfirmed
            // checks, flagged with isKeyBack.
            intent.putParcelableArrayListExtra("checkMembers", checkMemberItems);
            intent.putExtra("isKeyBack", true);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatting_back_btn:
                Intent intent = new Intent();

                intent.putParcelableArrayListExtra("checkMembers", checkMemberItems);
                intent.putExtra("isKeyBack", true);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.id_check_finish:
                // Confirming a selection also requires an active network, not only refreshing.
                if (!NetWorkUtil.isNetworkConnectionActive(OrgnizationActivity1.this)) {
                    Toast.makeText(OrgnizationActivity1.this, getResources().getString(R.string.login_activity_no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isCheck) {
                    // If any checked member lacks an entCC, the screen stays open so the user can
                    // change the selection.
                    if (getCheckMembers()) {
                        Intent intent1 = new Intent();

                        intent1.putParcelableArrayListExtra("checkMembers", checkMemberItems);
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                } else {
                    //force reload data
                    loadData();
                }
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared check flags so other screens using the static member list don't
        // inherit this screen's selection.
        resetMembers();
    }

    /**
     * Rebuilds checkMemberItems from all checked members in list order. The first checked member
     * with an empty or null entCC shows a toast and returns false, leaving the list partly filled.
     * Otherwise the result is always true.
     */
    private boolean getCheckMembers() {
        boolean isCheckSucess = true;
        if (checkMemberItems == null) {
            checkMemberItems = new ArrayList<MemberItem>();
        } else {
            checkMemberItems.clear();
        }

        if (null != ApproveController.entMemberList) {
            for (MemberItem user : ApproveController.entMemberList) {
                if (user.isCheck) {
                    if (user.getEntCC() == null || "".equals(user.getEntCC())) {
                        Toast.makeText(this, getString(R.string.not_bind_ent_account), Toast.LENGTH_SHORT).show();
                        return false;
                    } else
                        checkMemberItems.add(user);
                }
            }
        }
        return isCheckSucess;
    }

    private void resetMembers() {
        if (null != ApproveController.entMemberList) {
            for (MemberItem mi : ApproveController.entMemberList) {
                mi.isCheck = false;
            }
        }
    }

}
