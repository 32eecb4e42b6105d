/*
 * Shows four paged approval lists (waiting for my approval, approved by me, started by me, copied
 * to me) on a four-screen swipe layout with a bottom tab bar, and opens the create or detail
 * screens from it. Each list is fetched on a worker thread through ApproveController, merged into
 * its own cache on the UI thread, and then drawn by a Handler message that toggles the empty hint,
 * sets the load-more footer and points a shared adapter at the cache. The field approvalType (1 to
 * 4) is both the visible tab and the selector read by the listeners, onItemClick and the Handler.
 * The field page is shared by all four lists, so callers set page, and usually approvalType, just
 * before calling loadData. Results from the detail and create screens either edit a cache in place
 * and redraw it, or reload it from page 1.
 */
package com.fenvatia.imdemo.ui.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.ui.MMPullDownView;
import com.tencent.mm.ui.OnListViewBottomListener;
import com.tencent.mm.ui.OnListViewTopListener;
import com.tencent.mm.ui.OnRefreshAdapterDataListener;
import com.tencent.mm.ui.xlistview.XListView;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.approve.ApproveController;
import com.fenvatia.imdemo.controller.approve.model.ApproveItem;
import com.fenvatia.imdemo.controller.approve.model.EventTypeModel;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.TimeCountUtil;
import com.fenvatia.imdemo.view.ApprovalTypePopupWindow;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MyScrollLayout;
import com.fenvatia.imdemo.view.OnViewChangeListener;
import com.fenvatia.imdemo.view.approvedialog.EventTypeListDialog;
import com.fenvatia.imdemo.view.approvedialog.OnEventTypeMenuListDialogCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批 主界面
 */
public class ApprovalMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, OnViewChangeListener {

    /*************************** 0.使用到的全局变量定义区域 ***************************/
    public static List<EventTypeModel> eventTypes = new ArrayList<EventTypeModel>();                    //审批类型

    /**
     * Each tab has two lists: a plain ListView driven by an MMPullDownView, and an XListView with
     * its own pull-to-refresh header and load-more footer. The Handler gives both lists the same
     * adapter and selection. The empty hint switches only the XListView.
     */
    private ListView lvApprovePending;                                                                  // 待我审批的列表
    private XListView lvApprovePendingNew;
    private ListView lvApproved;                                                                        // 我审批的列表
    private XListView lvApprovedNew;
    private ListView lvMyApproval;                                                                      // 我发起的审批的列表
    private XListView lvMyApprovalNew;
    private ListView lvMyJoinApproval;                                                                  // 抄送我的审批的列表
    private XListView lvMyJoinApprovalNew;

    /**
     * All four pull-down views get the same three listeners. Those listeners answer for the tab
     * that approvalType names, not for the view that asks.
     */
    private MMPullDownView mmPendingPullDownView;                                                       // 待我审批的：下拉刷新、上拉加载更多
    private MMPullDownView mmApprovedPullDownView;                                                      // 我审批的：下拉刷新、上拉加载更多
    private MMPullDownView mmMyApprovalPullDownView;                                                    // 我发起的：下拉刷新、上拉加载更多
    private MMPullDownView mmMyJoinApprovalPullDownView;                                                 // 抄送我的：下拉刷新、上拉加载更多

    /**
     * The Handler only acts on these two what values. Any other message falls through its switch
     * and returns false.
     */
    private final int HANDLER_KEY_ERROR = 0;
    private final int HANDLER_KEY_REFRESH = 1;
    /**
     * These flags make setBottomFoucusButtonNew load or redraw tabs 2 to 4 only on the first visit
     * by tab click or swipe. They are set to false there and never back to true in this class. Tab
     * 1 has no such flag.
     */
    private boolean isFirstApprovaled = true;
    private boolean isFirstMyApproval = true;
    private boolean isFirstMyJoinApproval = true;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to pick the tab to show
     * and how to update its cache. ACTIVITY_REQUEST_STATUS_CODE_ALTER_APPROVAL is compared with
     * the result code instead, so its branch runs only when a started screen finishes with result
     * code 5.
     */
    private final int ACTIVITY_REQUEST_CODE_CREATE_APPROVE = 1;
    private final int ACTIVITY_REQUEST_CODE_APPROVE = 2;
    private final int ACTIVITY_REQUEST_CODE_MY_JOIN = 3;
    private final int ACTIVITY_REQUEST_STATUS_CODE_INITIATE = 4;
    public static final int ACTIVITY_REQUEST_STATUS_CODE_ALTER_APPROVAL = 5;

    /**
     * Holds four screens, index 0 to 3, which match approvalType 1 to 4 (screen index plus one).
     */
    private MyScrollLayout mScrollLayout;                                                               // 滑动控件
    /**
     * One adapter shared across tabs. Tab switches replace it with a new adapter over the chosen
     * cache, and the Handler reuses it through setList. It starts null, so the XListViews have no
     * adapter until one of those paths runs.
     */
    private ApprovalAdapter mApprovalAdapter = null;                                                    // 列表适配器
    /**
     * Shared by loadData and the event-type fetch. Every place that dismisses it also sets the
     * field to null, so the next show builds a fresh dialog.
     */
    private LoadingDialog dialog = null;

    /**
     * Also read by the Handler when a message carries no type in arg2, and by onItemClick to
     * choose which cache a tapped row comes from, so it has to match the screen being shown.
     */
    private int approvalType = 1;                                                                       // 默认为1——待我审批，2——我已审批，3——我发起的，4——抄送我的
    /**
     * The four caches are changed only on the UI thread; the loader posts its merge there. The
     * first item of each cache carries the server-wide total, which decides whether more pages
     * exist.
     */
    private List<ApproveItem> approvePendingList = new ArrayList<ApproveItem>();                        // 1——待我审批 审批列表
    private List<ApproveItem> approvedList = new ArrayList<ApproveItem>();                              // 2——我已审批 审批列表
    private List<ApproveItem> myApprovalList = new ArrayList<ApproveItem>();                            // 3——我发起的 审批列表
    private List<ApproveItem> myJoinApprovalList = new ArrayList<ApproveItem>();                        // 4——抄送我的 审批列表

    /**
     * For load-more, page is derived from the cache size. With 10 per page and 20 cached rows it
     * becomes 20 / 10 + 1 = 3. With 23 cached rows it is 23 / 10 + 1 = 3 again, so the partly
     * filled page is fetched once more.
     */
    private int pageSize = 10;                                                                          // 分页每页条数
    private int page = 1;                                                                               // 加载第几页数据

    /*************************** 1.Activity的生命周期管理 ***************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are set up before any data call. initView snaps to the start tab, and its
        // setBottomFoucusButton call starts that tab's first load. initData then fetches the event
        // types and approvers on a separate thread.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_approval_main);
        initView();
        initData();
    }

    @SuppressWarnings("unused")
    private void startTestActivity() {
        // Opens ApplyActivity1 without the OP_MODE or FORM_TYPE extras that the other launches
        // pass.
        Intent intent = new Intent(this, ApplyActivity1.class);
        startActivity(intent);
    }

    /**
     * 显示各页的无数据提示，点击提示重新加载对应列表
     */
    private void enable(boolean b) {

        // At startup every tab shows its empty hint with its XListView hidden. The Handler swaps
        // them once that tab's cache holds rows.
        findViewById(R.id.tv_approval_pending).setVisibility(View.VISIBLE);
        findViewById(R.id.lv_approval_pending_new).setVisibility(View.GONE);
        // Tapping a hint reloads its tab from page 1 with the loading dialog. The tap also sets
        // approvalType, so later messages without a type and later row taps act on that tab.
        findViewById(R.id.tv_approval_pending).setOnClickListener(
            new View.OnClickListener() {

                public void onClick(View v) {
                    approvalType = 1;
                    page = 1;
                    loadData(true);
                }
            });

        // Same hint setup and reload-on-tap for tab 2, approved by me.
        findViewById(R.id.tv_approved).setVisibility(View.VISIBLE);
        findViewById(R.id.lv_approved_new).setVisibility(View.GONE);
        findViewById(R.id.tv_approved).setOnClickListener(
            new View.OnClickListener() {

                public void onClick(View v) {
                    approvalType = 2;
                    page = 1;
                    loadData(true);
                }
            });

        // Same for tab 3, started by me.
        findViewById(R.id.tv_my_approval).setVisibility(View.VISIBLE);
        findViewById(R.id.lv_my_approval_new).setVisibility(View.GONE);
        findViewById(R.id.tv_my_approval).setOnClickListener(
            new View.OnClickListener() {

                public void onClick(View v) {
                    approvalType = 3;
                    page = 1;
                    loadData(true);
                }
            });

        // Same for tab 4, copied to me.
        findViewById(R.id.tv_my_join_approval).setVisibility(View.VISIBLE);
        findViewById(R.id.lv_my_join_approval_new).setVisibility(View.GONE);
        findViewById(R.id.tv_my_join_approval).setOnClickListener(
            new View.OnClickListener() {

                public void onClick(View v) {
                    approvalType = 4;
                    page = 1;
                    loadData(true);
                }
            });
    }

    /**
     * 结束各列表的下拉刷新状态
     */
    private void onRefreshed() {
        // Stops the refresh header on all four lists, not only the one that loaded, because the
        // Handler message does not say which gesture started the request.
        lvMyApprovalNew.stopRefresh();
        lvApprovedNew.stopRefresh();
        lvApprovePendingNew.stopRefresh();
        lvMyJoinApprovalNew.stopRefresh();
    }

    /**
     * 结束各列表的加载更多状态
     */
    private void onLoaded() {
        // Called together with onRefreshed on both success and error, so whichever spinner started
        // the load is stopped either way.
        lvMyApprovalNew.stopLoadMore();
        lvApprovedNew.stopLoadMore();
        lvApprovePendingNew.stopLoadMore();
        lvMyJoinApprovalNew.stopLoadMore();
    }

    /*************************** 2.数据加载 ***************************/
    private void initData() {
        // The timer starts here and is stopped and printed on the UI thread after both blocking
        // fetches return, so the print covers the two calls together.
        TimeCountUtil t = TimeCountUtil.getInstance();
        t.setStartTime();
        new Thread(new Runnable() {

            @Override
            public void run() {

                // 获取审批类型
                List<EventTypeModel> tempEventType = ApproveController.getInstance().getEventTypeInfo();

                ///审批类型
                if (tempEventType != null) {
                    // A null result leaves the earlier types in place. The list is static, so it
                    // outlives this Activity and is shared with any other instance.
                    eventTypes.clear();
                    eventTypes.addAll(tempEventType);
                }

                // 获取审批人列表
                ApproveController.approverList = ApproveController.getInstance().getApproveUsersInfo();

                // Only the timer runs on the UI thread; the fetched data already sits in static
                // fields and nothing is redrawn from it here. The approver list is stored even
                // when its fetch returns null, unlike the event types.
                ApprovalMainActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        TimeCountUtil d = TimeCountUtil.getInstance();
                        d.setEndTime();
                        TimeCountUtil.printTime("审批界面<>approve.approverList==>");
                    }
                });
            }
        }).start();
    }

    /**
     *  待我审批、我已审批、我发起的、抄送我的数据加载开始
     *  在本函数体内运行子线程执行数据加载，在子线程运行结束时发出Handler消息，Handler 负责数据显示
     * @param isFirstLoad：     是否显示加载框，如是：参数=true；否：参数=false
     */
    private void loadData(boolean isFirstLoad) {
        // When the flag is false (pull-to-refresh, load-more, refreshData), the list's own spinner
        // is the only progress sign, and onRefreshed or onLoaded stops it.
        if (isFirstLoad)   // 需要显示加载框
        {
            if (dialog == null) {
                // Reused while it exists. The Handler and onKeyDown set it to null after
                // dismissing it, so the next load builds a new one.
                dialog = new LoadingDialog(this, getString(R.string.approval_loading), true);    //加载框
            }
            dialog.show();
        }

        // The type and page are captured once, before the thread starts, so the request and the
        // switch below use the values set for this load even if approvalType or page change
        // while the request is running.
        final int tempType = approvalType;   //标记该审批列表类型（1-待我审批 2-我审批的 3-我发起的 4-抄送我的）
        final int tempPage = page;
        // Each call starts its own thread. Two loads for the same tab can run at once, and their
        // results are merged in the order they arrive.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The three filter arguments are always passed as shown. A null result means
                // failure; an empty list is a success with no rows.
                final List<ApproveItem> temp = ApproveController.getInstance().getApproveInfo(tempType, tempPage, pageSize, "-1", "-1", "");

                // On failure no cache changes. The Handler stops all spinners, closes the dialog
                // and shows a toast, and the tab keeps what it showed.
                if (temp == null) {
                    //加载失败，则handler调用处理语句
                    handler.obtainMessage(HANDLER_KEY_ERROR).sendToTarget();
                } else {
                    // The cached lists are also read on the UI thread, so they are changed there.
                    ApprovalMainActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    // arg2 names the type that was loaded, so the Handler draws that list even if
                    // the user switched tabs in the meantime.
                    Message msg = new Message();
                    msg.what = HANDLER_KEY_REFRESH;
                    msg.arg2 = tempType;

                    /******************* 不同审批类型处理不同数据 *******************/
                    switch (tempType) {
                        case 1:   //1-待我审批

                            // A first page replaces the cache, so a refresh drops rows that are
                            // gone on the server. arg1 is 1 for a first page and the new cache
                            // size for a later page, and the Handler passes it to setSelection on
                            // both lists of this tab.
                            if (tempPage == 1) {
                                approvePendingList.clear();
                                approvePendingList.addAll(temp);
                                msg.arg1 = 1;
                            } else {
                                // Later pages for this tab go through appendNew, which skips event
                                // ids already cached. Example: after one row was approved the
                                // cache has 19 rows, so load-more asks for 19 / 10 + 1 = 2 again.
                                // Nine of its rows are already cached and only the one new row is
                                // added.
                                appendNew(approvePendingList, temp);
                                msg.arg1 = approvePendingList.size();
                            }
                            break;
                        case 2:       //2-我审批的

                            if (tempPage == 1) {
                                approvedList.clear();
                                approvedList.addAll(temp);
                                msg.arg1 = 1;
                            } else {
                                // Tabs 2 and 4 append the page as returned, without the event-id
                                // check that tabs 1 and 3 apply.
                                approvedList.addAll(temp);
                                msg.arg1 = approvedList.size();
                            }
                            break;
                        case 3:    //3-我发起的

                            if (tempPage == 1) {
                                myApprovalList.clear();
                                myApprovalList.addAll(temp);
                                msg.arg1 = 1;
                            } else {
                                appendNew(myApprovalList, temp);
                                msg.arg1 = myApprovalList.size();
                            }
                            break;
                        case 4: //4-抄送我的

                            if (tempPage == 1) {
                                myJoinApprovalList.clear();
                                myJoinApprovalList.addAll(temp);
                                msg.arg1 = 1;
                            } else {
                                // As for tab 2, the page is appended as it comes.
                                myJoinApprovalList.addAll(temp);
                                msg.arg1 = myJoinApprovalList.size();
                            }
                            break;
                    }

                    /******************* 不同审批类型处理不同数据 *******************/
                    handler.sendMessage(msg);
                    }
                    });
                }
            }
        }).start();
    }

    // Activity第一次执行时调用此 :属于 初始化/赋值 该Activity的View
    private void initView() {
        // initXListView has to run first. It assigns the four XListView fields that onRefreshed,
        // onLoaded and the Handler use.
        initXListView();
        enable(false);

        // These buttons all go to this Activity's onClick, which tells them apart by view id.
        findViewById(R.id.chatting_back_btn).setOnClickListener(this);
        findViewById(R.id.actionbar_search).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.ll_approval_pending).setOnClickListener(this);       //底部tab：待我审批
        findViewById(R.id.ll_approved).setOnClickListener(this);               //底部tab：我已审批
        findViewById(R.id.ll_my_approval).setOnClickListener(this);            //底部tab：我发起的
        findViewById(R.id.ll_my_join_approval).setOnClickListener(this);       //底部tab：抄送我的

        // Swipes are reported through OnViewChange, which keeps the bottom bar and approvalType in
        // step with the screen.
        mScrollLayout = (MyScrollLayout) findViewById(R.id.approval_ScrollLayout);
        mScrollLayout.SetOnViewChangeListener(this);

        /** 是否有下属 */
        if (SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_SUBORDINATENUM).equals("0") && !IMManager.getImManager().isCreator()) {
            // With a stored subordinate count of "0" and a user who is not the creator, the first
            // two tabs and their screens are hidden, the labels switch to their single variants,
            // and the view opens on screen 2. OnViewChange makes the same choice from
            // IMApplication.mySelf, so both sources have to agree for swipes and startup to match.
            findViewById(R.id.ll_approval_pending).setVisibility(View.GONE);
            findViewById(R.id.ll_approved).setVisibility(View.GONE);
            findViewById(R.id.fl_approval).setVisibility(View.INVISIBLE);
            findViewById(R.id.fl_approved).setVisibility(View.INVISIBLE);

            ((TextView) findViewById(R.id.tv_bootom_my_approval)).setText(getString(R.string.my_approval_single));
            ((TextView) findViewById(R.id.tv_bootom_my_join_approval)).setText(getString(R.string.my_join_approval_single));

            // The plain setBottomFoucusButton is used at startup. It loads the tab when its cache
            // is empty and leaves the isFirst flags untouched, so the first later click on this
            // tab redraws it once more.
            mScrollLayout.snapToScreen(2);
            setBottomFoucusButton(2);
        } else {
            ((TextView) findViewById(R.id.tv_bootom_my_approval)).setText(getString(R.string.my_approval));
            ((TextView) findViewById(R.id.tv_bootom_my_join_approval)).setText(getString(R.string.my_join_approval));

            // Otherwise screen 0, waiting for my approval, is the start tab, and
            // setBottomFoucusButton(0) starts its load.
            mScrollLayout.snapToScreen(0);
            setBottomFoucusButton(0);
        }

        // These plain lists are the ones the scroll listener and the top and bottom listeners
        // measure, chosen by approvalType.
        lvApprovePending = (ListView) findViewById(R.id.lv_approval_pending);
        lvApproved = (ListView) findViewById(R.id.lv_approved);
        lvMyApproval = (ListView) findViewById(R.id.lv_my_approval);
        lvMyJoinApproval = (ListView) findViewById(R.id.lv_my_join_approval);

        lvMyApproval.setOnItemClickListener(this);
        lvMyApproval.setOnScrollListener(mOnScrollListener);
        // TRANSCRIPT_MODE_NORMAL scrolls the list to the end on a data change only when the last
        // item was already in view.
        lvMyApproval.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        lvApprovePending.setOnItemClickListener(this);
        lvApprovePending.setOnScrollListener(mOnScrollListener);
        lvApprovePending.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        lvApproved.setOnItemClickListener(this);
        lvApproved.setOnScrollListener(mOnScrollListener);
        lvApproved.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        lvMyJoinApproval.setOnItemClickListener(this);
        lvMyJoinApproval.setOnScrollListener(mOnScrollListener);
        lvMyJoinApproval.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        mmPendingPullDownView = (MMPullDownView) findViewById(R.id.approval_pending_pull_down_view);
        mmApprovedPullDownView = (MMPullDownView) findViewById(R.id.approved_pull_down_view);
        mmMyApprovalPullDownView = (MMPullDownView) findViewById(R.id.my_approval_pull_down_view);
        mmMyJoinApprovalPullDownView = (MMPullDownView) findViewById(R.id.my_join_approval_pull_down_view);

        // All four pull-down views get the same settings. The flag that onScroll later sets to
        // true once the tab is fully loaded starts out false.
        mmPendingPullDownView.setTopViewInitialize(true);
        mmPendingPullDownView.setBottomViewInitialize(true);
        mmPendingPullDownView.setIsCloseTopAllowRefersh(false);
        mmPendingPullDownView.setHasbottomViewWithoutscroll(false);
        // Refresh requests from any pull-down view go to one listener, which computes the page for
        // the current approvalType.
        mmPendingPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
        mmPendingPullDownView.setOnListViewTopListener(mOnListViewTopListener);
        mmPendingPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);

        mmApprovedPullDownView.setTopViewInitialize(true);
        mmApprovedPullDownView.setBottomViewInitialize(true);
        mmApprovedPullDownView.setIsCloseTopAllowRefersh(false);
        mmApprovedPullDownView.setHasbottomViewWithoutscroll(false);
        mmApprovedPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
        mmApprovedPullDownView.setOnListViewTopListener(mOnListViewTopListener);
        mmApprovedPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);

        mmMyApprovalPullDownView.setTopViewInitialize(true);
        mmMyApprovalPullDownView.setBottomViewInitialize(true);
        mmMyApprovalPullDownView.setIsCloseTopAllowRefersh(false);
        mmMyApprovalPullDownView.setHasbottomViewWithoutscroll(false);
        mmMyApprovalPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
        mmMyApprovalPullDownView.setOnListViewTopListener(mOnListViewTopListener);
        mmMyApprovalPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);

        mmMyJoinApprovalPullDownView.setTopViewInitialize(true);
        mmMyJoinApprovalPullDownView.setBottomViewInitialize(true);
        mmMyJoinApprovalPullDownView.setIsCloseTopAllowRefersh(false);
        mmMyJoinApprovalPullDownView.setHasbottomViewWithoutscroll(false);
        mmMyJoinApprovalPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
        mmMyJoinApprovalPullDownView.setOnListViewTopListener(mOnListViewTopListener);
        mmMyJoinApprovalPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);
    }

    /**
     * 初始化 4个审批列表，并设置监听器
     */
    private void initXListView() {
        /**
         *  4个审批列表
         */
        lvMyApprovalNew = (XListView) findViewById(R.id.lv_my_approval_new);            //我发起的列表
        lvApprovedNew = (XListView) findViewById(R.id.lv_approved_new);                 //我已审批列表
        lvApprovePendingNew = (XListView) findViewById(R.id.lv_approval_pending_new);   //待我审批列表
        lvMyJoinApprovalNew = (XListView) findViewById(R.id.lv_my_join_approval_new);   //抄送我的列表

        /**
         *  列表的适配器
         */
        lvMyApprovalNew.setAdapter(mApprovalAdapter);
        // mApprovalAdapter is still null at this point, so these lists show nothing until the
        // Handler or a tab switch installs an adapter.
        lvApprovedNew.setAdapter(mApprovalAdapter);
        lvApprovePendingNew.setAdapter(mApprovalAdapter);
        lvMyJoinApprovalNew.setAdapter(mApprovalAdapter);

        /**
         *  列表的监听器
         */
        lvMyApprovalNew.setOnItemClickListener(this);
        // Taps on either kind of list reach onItemClick, which indexes the cache of the current
        // tab.
        lvApprovedNew.setOnItemClickListener(this);
        lvApprovePendingNew.setOnItemClickListener(this);
        lvMyJoinApprovalNew.setOnItemClickListener(this);

        /**
         *  先关闭上拉加载更多
         */
        lvMyApprovalNew.setPullLoadEnable(false);
        // Load-more stays off until the Handler finds a cache shorter than its server total.
        lvApprovedNew.setPullLoadEnable(false);
        lvApprovePendingNew.setPullLoadEnable(false);
        lvMyJoinApprovalNew.setPullLoadEnable(false);

        /**
         *  下拉刷新、上拉加载更多的监听器
         */
        lvApprovedNew.setXListViewListener(new XListView.IXListViewListener() {

            // Each XListView listener hard-codes its own tab number. A gesture on one list reloads
            // that list and leaves approvalType pointing at it.
            @Override
            public void onRefresh() {
                approvalType = 2;
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                approvalType = 2;
                // Asks for the page after the cached rows: 30 cached rows give 30 / 10 + 1 = 4.
                page = approvedList.size() / pageSize + 1;
                loadData(false);
            }
        });

        lvApprovePendingNew.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                approvalType = 1;
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                approvalType = 1;
                // Pending tab: the page is merged through appendNew, so fetching a page that
                // overlaps the cache adds only new event ids.
                page = approvePendingList.size() / pageSize + 1;
                loadData(false);
            }
        });

        lvMyApprovalNew.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                approvalType = 3;
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                approvalType = 3;
                // Same derivation for tab 3, whose merge also uses appendNew.
                page = myApprovalList.size() / pageSize + 1;
                loadData(false);
            }
        });

        lvMyJoinApprovalNew.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                approvalType = 4;
                page = 1;
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                approvalType = 4;
                // Tab 4 pages are appended as returned; a cache of 25 rows asks for page 25 / 10 +
                // 1 = 3.
                page = myJoinApprovalList.size() / pageSize + 1;
                loadData(false);
            }
        });
    }

    /*************************** 3.各种事件处理 ***************************/

    @Override
    public void onClick(View v) {
        // Tab buttons snap the scroll layout to the matching screen and call
        // setBottomFoucusButtonNew, which loads a tab only on its first visit.
        switch (v.getId()) {
            case R.id.chatting_back_btn:
                finish();  //关闭当前界面
                break;
            case R.id.actionbar_search:
                Toast.makeText(this, getResources().getString(R.string.developping), Toast.LENGTH_SHORT).show();
                break;
            case R.id.add:
                showApprovalTypeList();
                break;
            case R.id.ll_approval_pending:  ///待我审批
                // The pending tab has no first-visit flag, so clicking it only binds a new adapter
                // over the cached rows and starts no load.
                mScrollLayout.snapToScreen(0);
                setBottomFoucusButtonNew(0);
                break;
            case R.id.ll_approved:          ///我已审批

                mScrollLayout.snapToScreen(1);
                setBottomFoucusButtonNew(1);
                break;
            case R.id.ll_my_approval:       ///我的申请

                mScrollLayout.snapToScreen(2);
                setBottomFoucusButtonNew(2);
                break;
            case R.id.ll_my_join_approval:  ///抄送我的

                mScrollLayout.snapToScreen(3);
                setBottomFoucusButtonNew(3);
                break;
        }
    }

    /**
     * 审批类型选择列表（点击‘加号’图标弹出），类型未加载时先从服务器获取
     */
    private void showApprovalTypeList() {
        // With types cached, the chooser opens at once. Otherwise they are fetched first, and this
        // method is called again on the UI thread, where it then takes this branch.
        if (eventTypes.size() > 0) {
            // The local named dialog hides the loading-dialog field in this branch. The other
            // branch reaches the field as this.dialog.
            EventTypeListDialog dialog = new EventTypeListDialog(ApprovalMainActivity.this, eventTypes, new OnEventTypeMenuListDialogCallBackListener() {

                @Override
                public void onMenuListDialogItemClick(int position) {
                    // Positions 0 to 9 index eventTypes and open ApplyActivity with that type's
                    // name and code. Position 10 opens the FORM_TYPE_FORGET_PUNCH_THE_CLOCK form
                    // and 11 the FORM_TYPE_OUT_DOOR form. Higher positions do nothing. Example:
                    // position 3 sends the name and code of eventTypes.get(3).
                    if (position < 10) {
                        Intent intent = new Intent(ApprovalMainActivity.this, ApplyActivity.class);
                        intent.putExtra("op_mode", ApplyActivity.OP_MODE_CREATE);
                        intent.putExtra("eventtypename", eventTypes.get(position).getName());
                        intent.putExtra("eventtype", eventTypes.get(position).getCode());
                        // A RESULT_OK reply switches to "my approvals" and reloads it.
                        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CREATE_APPROVE);
                    } else if (position == 10)   //漏打卡类别实现
                    {
                        // ApplyActivity1 reads upper-case keys, unlike the lower-case op_mode key
                        // used for ApplyActivity above.
                        Intent intent = new Intent(ApprovalMainActivity.this, ApplyActivity1.class);
                        intent.putExtra("OP_MODE", ApplyActivity1.OP_MODE_CREATE);
                        intent.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_FORGET_PUNCH_THE_CLOCK);
                        // The reply is handled as a change to "my approvals".
                        startActivityForResult(intent, ACTIVITY_REQUEST_STATUS_CODE_INITIATE);
                    } else if (position == 11)   //外出类别实现
                    {
                        Intent intent = new Intent(ApprovalMainActivity.this, ApplyActivity1.class);
                        intent.putExtra("OP_MODE", ApplyActivity1.OP_MODE_CREATE);
                        intent.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_OUT_DOOR);
                        startActivityForResult(intent, ACTIVITY_REQUEST_STATUS_CODE_INITIATE);
                    }
                }
            }, R.style.myDialogTheme, getString(R.string.approval_type));
            dialog.show();
        } else {
            // Uses the same loading dialog as loadData, so a dialog already shown for a list load
            // is reused here.
            if (this.dialog == null) {
                this.dialog = new LoadingDialog(this, getString(R.string.approval_loading), true);
            }
            this.dialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs off the UI thread. A null result keeps the earlier types, and an empty
                    // list leads to the server-error toast below.
                    List<EventTypeModel> tempEventType = ApproveController.getInstance().getEventTypeInfo();
                    if (tempEventType != null) {
                        eventTypes.clear();
                        eventTypes.addAll(tempEventType);
                    }
                    ApprovalMainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // dialog here is the field, because no local of that name is in scope
                            // in this branch. It is set to null so the next show builds a new one.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }

                            // The method is re-entered only when types exist, so a failed fetch
                            // ends with a toast and does not start another fetch.
                            if (eventTypes.size() > 0) {
                                showApprovalTypeList();
                            } else {
                                Toast.makeText(ApprovalMainActivity.this, ApprovalMainActivity.this.getString(R.string.approval_attach_server_exception), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 以弹出菜单显示审批类型，选择后进入申请界面
     */
    private void showApprovalTypePopupwindow() {
        // Each known item shows its constant's name as a toast. After the switch, every item,
        // including values outside the four cases, opens ApplyActivity with no extras under the
        // create request code.
        ApprovalTypePopupWindow popupwindow = new ApprovalTypePopupWindow(this, new ApprovalTypePopupWindow.OnApprovalTypePopupWindowSelectClick() {

            @Override
            public void onButtonClick(int clickItem) {
                switch (clickItem) {
                    case ApprovalTypePopupWindow.TYPE_ASK_FOR_LEAVE:
                        Toast.makeText(getApplicationContext(), "TYPE_ASK_FOR_LEAVE", Toast.LENGTH_SHORT).show();
                        break;
                    case ApprovalTypePopupWindow.TYPE_REIMBURSEMENT:
                        Toast.makeText(getApplicationContext(), "TYPE_REIMBURSEMENT", Toast.LENGTH_SHORT).show();
                        break;
                    case ApprovalTypePopupWindow.TYPE_OVERTIME:
                        Toast.makeText(getApplicationContext(), "TYPE_OVERTIME", Toast.LENGTH_SHORT).show();
                        break;
                    case ApprovalTypePopupWindow.TYPE_OFFICE_SUPPLIES:
                        Toast.makeText(getApplicationContext(), "TYPE_OFFICE_SUPPLIES", Toast.LENGTH_SHORT).show();
                        break;
                }
                Intent intent = new Intent(ApprovalMainActivity.this, ApplyActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CREATE_APPROVE);
            }
        });
        // The popup hangs below the add button, shifted down by 4 dp converted to pixels for this
        // screen's density.
        popupwindow.showAsDropDown(findViewById(R.id.add), 0, DensityUtil.dip2px(ApprovalMainActivity.this, 4));
    }

    // 点击处理事件，针对4个不同的审批列表
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position is shifted down by one before indexing, so position 1 reads cached
        // row 0. The cache is chosen by approvalType, not by which list fired the event.
        int i = position - 1;

        // This default intent is used only by the general-form branches. Out-door and missed-punch
        // rows open ApplyActivity1 with an intent of their own.
        Intent intent = new Intent(ApprovalMainActivity.this, ApplyActivity.class);
        intent.putExtra("op_mode", ApplyActivity.OP_MODE_DETAIL);
        intent.putExtra("approvalType", approvalType);
        // Form types with their own screen open ApplyActivity1, which uses upper-case extra keys
        // ("OP_MODE", "FORM_TYPE", "EVEN_ID"). All other types open ApplyActivity with lower-case
        // keys.
        switch (approvalType)   //点击该类审批后显示的界面有所不同
        {
            case 1:   //——————1-待我审批 列表
            {
                // Pending rows open with the approve request code. On RESULT_OK, onActivityResult
                // removes the returned eventid from this cache. The ApplyActivity1 launches also
                // send APPROVAL_TYPE 1.
                String temp = approvePendingList.get(i).getEventtype();
                if (getString(R.string.out_door_approval).equals(temp)) {
                    Intent intent3 = new Intent(ApprovalMainActivity.this, ApplyActivity1.class);
                    intent3.putExtra("OP_MODE", ApplyActivity1.OP_MODE_DETAIL);
                    intent3.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_OUT_DOOR);
                    intent3.putExtra("APPROVAL_TYPE", 1);
                    intent3.putExtra("EVEN_ID", approvePendingList.get(i).getEventid());
                    startActivityForResult(intent3, ACTIVITY_REQUEST_CODE_APPROVE);
                } else if (getString(R.string.forget_punch_the_clock_record).equals(temp)) {
                    intent = new Intent(ApprovalMainActivity.this, ApplyActivity1.class);
                    intent.putExtra("OP_MODE", ApplyActivity1.OP_MODE_DETAIL);
                    intent.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_FORGET_PUNCH_THE_CLOCK);
                    intent.putExtra("EVEN_ID", approvePendingList.get(i).getEventid());
                    intent.putExtra("APPROVAL_TYPE", 1);
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_APPROVE);
                } else {
                    intent.putExtra("eventtypename", approvePendingList.get(i).getEventtype());
                    intent.putExtra("eventid", approvePendingList.get(i).getEventid());
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_APPROVE);
                }
                break;
            }
            case 2:              //——————2-我已审批 列表
            {
                // Approved rows open with startActivity, so no result comes back and the cache
                // stays as it is.
                String temp = approvedList.get(i).getEventtype();
                if (getString(R.string.out_door_approval).equals(temp)) {
                    Intent intent3 = new Intent(ApprovalMainActivity.this, ApplyActivity1.class);
                    intent3.putExtra("OP_MODE", ApplyActivity1.OP_MODE_DETAIL);
                    intent3.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_OUT_DOOR);
                    intent3.putExtra("EVEN_ID", approvedList.get(i).getEventid());
                    startActivity(intent3);
                } else if (getString(R.string.forget_punch_the_clock_record).equals(temp)) {
                    intent = new Intent(ApprovalMainActivity.this, ApplyActivity1.class);
                    intent.putExtra("OP_MODE", ApplyActivity1.OP_MODE_DETAIL);
                    intent.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_FORGET_PUNCH_THE_CLOCK);
                    intent.putExtra("EVEN_ID", approvedList.get(i).getEventid());
                    startActivity(intent);
                } else {
                    intent.putExtra("eventtypename", approvedList.get(i).getEventtype());
                    intent.putExtra("eventid", approvedList.get(i).getEventid());
                    startActivity(intent);
                }
                break;
            }
            case 3:          //——————3-我发起的 列表
            {

                // Tab 3 matches rows against ApproveController constants, while the other tabs
                // match against string resources. The result comes back under
                // ACTIVITY_REQUEST_STATUS_CODE_INITIATE, which removes the returned eventid from
                // myApprovalList or, without data, reloads the tab.
                String temp = myApprovalList.get(i).getEventtype();
                if (ApproveController.TYPE_OUT_DOOR.equals(temp)) {
                    Intent intent3 = new Intent(ApprovalMainActivity.this, ApplyActivity1.class);
                    intent3.putExtra("OP_MODE", ApplyActivity1.OP_MODE_DETAIL);
                    intent3.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_OUT_DOOR);
                    intent3.putExtra("EVEN_ID", myApprovalList.get(i).getEventid());
                    intent3.putExtra("APPROVAL_TYPE", 3);
                    startActivityForResult(intent3, ACTIVITY_REQUEST_STATUS_CODE_INITIATE);
                } else if (ApproveController.TYPE_FORTGET_PUNCH_THE_CLOCK.equals(temp)) {
                    intent = new Intent(ApprovalMainActivity.this, ApplyActivity1.class);
                    intent.putExtra("OP_MODE", ApplyActivity1.OP_MODE_DETAIL);
                    intent.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_FORGET_PUNCH_THE_CLOCK);
                    intent.putExtra("EVEN_ID", myApprovalList.get(i).getEventid());
                    intent.putExtra("APPROVAL_TYPE", 3);
                    startActivityForResult(intent, ACTIVITY_REQUEST_STATUS_CODE_INITIATE);
                } else {
                    intent.putExtra("eventtypename", myApprovalList.get(i).getEventtype());
                    intent.putExtra("eventid", myApprovalList.get(i).getEventid());
                    startActivityForResult(intent, ACTIVITY_REQUEST_STATUS_CODE_INITIATE);
                }
                break;
            }
            case 4:              //——————4-抄送我的 列表
            {
                // Copied-to-me rows open with the MY_JOIN code. On return the row with that
                // eventid is marked read, which turns its title gray.
                String temp = myJoinApprovalList.get(i).getEventtype();
                if (getString(R.string.out_door_approval).equals(temp)) {
                    Intent intent3 = new Intent(ApprovalMainActivity.this, ApplyActivity1.class);
                    intent3.putExtra("OP_MODE", ApplyActivity1.OP_MODE_DETAIL);
                    intent3.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_OUT_DOOR);
                    intent3.putExtra("EVEN_ID", myJoinApprovalList.get(i).getEventid());
                    startActivityForResult(intent3, ACTIVITY_REQUEST_CODE_MY_JOIN);
                } else if (getString(R.string.forget_punch_the_clock_record).equals(temp)) {
                    intent = new Intent(ApprovalMainActivity.this, ApplyActivity1.class);
                    intent.putExtra("OP_MODE", ApplyActivity1.OP_MODE_DETAIL);
                    intent.putExtra("FORM_TYPE", ApplyActivity1.FORM_TYPE_FORGET_PUNCH_THE_CLOCK);
                    intent.putExtra("EVEN_ID", myJoinApprovalList.get(i).getEventid());
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_MY_JOIN);
                } else {
                    intent.putExtra("eventtypename", myJoinApprovalList.get(i).getEventtype());
                    intent.putExtra("eventid", myJoinApprovalList.get(i).getEventid());
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_MY_JOIN);
                }
                break;
            }
        }
    }

    /**
     * 处理返回按钮弹出框取消事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open loading dialog and is consumed, so the Activity stays. The worker
        // thread keeps running, and its message still redraws the list and finds no dialog to
        // dismiss.
        boolean returnValue;
        if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * 针对不同的审批类型显示加载到的数据
     */
    Handler handler = new Handler(new Handler.Callback() {

        // Runs on the main thread: the Handler is built while the Activity object is constructed,
        // so it binds to the UI thread's Looper. The loader threads post here and never touch
        // views themselves. The list to render comes from the type the loader put in arg2, or
        // from approvalType when arg2 is 0. arg1 is the row to scroll to. A message
        // sent with no arg1 carries 0 and scrolls to the top.
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // No cache changes here. Spinners stop and the dialog closes, so the user can pull
                // again or tap the hint.
                case HANDLER_KEY_ERROR:   //* 加载失败 *//
                    onRefreshed();
                    onLoaded();

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    Toast.makeText(ApprovalMainActivity.this, getString(R.string.approval_loading_failed), Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_KEY_REFRESH:  /** 刷新成功 */
                    onRefreshed();
                    onLoaded();

                    // Example: a tab-2 load finishes while tab 3 is shown, so type is 2 and
                    // approvalType is 3. The adapter field is cleared, a fresh adapter is built
                    // over approvedList for tab 2's lists, and the tab-3 adapter is put back
                    // afterwards. A message from obtainMessage(HANDLER_KEY_REFRESH) alone has arg2
                    // 0 and draws the current tab.
                    int type = msg.arg2 != 0 ? msg.arg2 : approvalType;
                    ApprovalAdapter shownAdapter = mApprovalAdapter;
                    if (type != approvalType) {
                        mApprovalAdapter = null;
                    }
                    switch (type)   // 1-待我审批 2-我已审批 3-我发起的 4-抄送我的
                    {
                        case 1:   //* 1-待我审批的界面 *//

                            // An empty cache shows the hint and a no-data toast. The adapter below
                            // is still updated, so the lists drop to zero rows.
                            if (approvePendingList.size() == 0) {
                                findViewById(R.id.tv_approval_pending).setVisibility(View.VISIBLE);
                                findViewById(R.id.lv_approval_pending_new).setVisibility(View.GONE);
                                Toast.makeText(ApprovalMainActivity.this, getResources().getString(R.string.err_no_data), Toast.LENGTH_SHORT).show();
                            } else {
                                findViewById(R.id.tv_approval_pending).setVisibility(View.GONE);
                                findViewById(R.id.lv_approval_pending_new).setVisibility(View.VISIBLE);

                                // The first row's total is the server-wide count, and load-more is
                                // offered until the cache reaches it. Example: with a total of 23
                                // and 20 cached rows it stays on; once the next page brings the
                                // cache to 23 it goes off.
                                if (approvePendingList.size() == approvePendingList.get(0).getTotal()) {
                                    lvApprovePendingNew.setPullLoadEnable(false);
                                } else {
                                    lvApprovePendingNew.setPullLoadEnable(true);
                                }
                            }

                            // Null means a new adapter over a copy of the cache. Otherwise setList
                            // copies the cache into the current adapter, which is set on both
                            // lists again and then notified. Because the adapter holds a copy,
                            // cache edits show only through this step.
                            if (mApprovalAdapter == null) {
                                mApprovalAdapter = new ApprovalAdapter(ApprovalMainActivity.this, approvePendingList);
                                lvApprovePending.setAdapter(mApprovalAdapter);
                                lvApprovePendingNew.setAdapter(mApprovalAdapter);
                            } else {
                                mApprovalAdapter.setList(approvePendingList);
                                lvApprovePending.setAdapter(mApprovalAdapter);
                                lvApprovePendingNew.setAdapter(mApprovalAdapter);
                                mApprovalAdapter.notifyDataSetChanged();
                            }
                            // arg1 becomes the selection on both lists: 1 after a first page, the
                            // new cache size after a later page, and 0 when the message was sent
                            // without it.
                            lvApprovePendingNew.setSelection(msg.arg1);
                            lvApprovePending.setSelection(msg.arg1);
                            break;
                        case 2:              //* 2-我已审批的界面 *//
                            // Same steps for tab 2: hint or list, load-more from the total, then
                            // the adapter and the selection.
                            if (approvedList.size() == 0) {
                                findViewById(R.id.tv_approved).setVisibility(View.VISIBLE);
                                findViewById(R.id.lv_approved_new).setVisibility(View.GONE);
                                Toast.makeText(ApprovalMainActivity.this, getResources().getString(R.string.err_no_data), Toast.LENGTH_SHORT).show();
                            } else {
                                findViewById(R.id.tv_approved).setVisibility(View.GONE);
                                findViewById(R.id.lv_approved_new).setVisibility(View.VISIBLE);

                                if (approvedList.size() == approvedList.get(0).getTotal()) {
                                    lvApprovedNew.setPullLoadEnable(false);
                                } else {
                                    lvApprovedNew.setPullLoadEnable(true);
                                }
                            }

                            if (mApprovalAdapter == null) {
                                mApprovalAdapter = new ApprovalAdapter(ApprovalMainActivity.this, approvedList);
                                lvApprovedNew.setAdapter(mApprovalAdapter);
                                lvApproved.setAdapter(mApprovalAdapter);
                            } else {
                                mApprovalAdapter.setList(approvedList);
                                lvApproved.setAdapter(mApprovalAdapter);
                                mApprovalAdapter.notifyDataSetChanged();
                                lvApprovedNew.setAdapter(mApprovalAdapter);
                            }
                            lvApprovedNew.setSelection(msg.arg1);
                            lvApproved.setSelection(msg.arg1);
                            break;
                        case 3:              //* 3-我发起的界面 *//

                            // Same steps for tab 3.
                            if (myApprovalList.size() == 0) {
                                findViewById(R.id.tv_my_approval).setVisibility(View.VISIBLE);
                                findViewById(R.id.lv_my_approval_new).setVisibility(View.GONE);
                                Toast.makeText(ApprovalMainActivity.this, getResources().getString(R.string.err_no_data), Toast.LENGTH_SHORT).show();
                            } else {
                                findViewById(R.id.tv_my_approval).setVisibility(View.GONE);
                                findViewById(R.id.lv_my_approval_new).setVisibility(View.VISIBLE);

                                if (myApprovalList.size() == myApprovalList.get(0).getTotal()) {
                                    lvMyApprovalNew.setPullLoadEnable(false);
                                } else {
                                    lvMyApprovalNew.setPullLoadEnable(true);
                                }
                            }

                            if (mApprovalAdapter == null) {
                                mApprovalAdapter = new ApprovalAdapter(ApprovalMainActivity.this, myApprovalList);
                                lvMyApproval.setAdapter(mApprovalAdapter);
                                lvMyApprovalNew.setAdapter(mApprovalAdapter);
                            } else {
                                mApprovalAdapter.setList(myApprovalList);
                                lvMyApproval.setAdapter(mApprovalAdapter);
                                lvMyApprovalNew.setAdapter(mApprovalAdapter);
                                mApprovalAdapter.notifyDataSetChanged();
                            }
                            lvMyApprovalNew.setSelection(msg.arg1);
                            lvMyApproval.setSelection(msg.arg1);
                            break;
                        case 4:              //* 4-抄送我的界面 *//

                            // Same steps for tab 4.
                            if (myJoinApprovalList.size() == 0) {
                                findViewById(R.id.tv_my_join_approval).setVisibility(View.VISIBLE);
                                findViewById(R.id.lv_my_join_approval_new).setVisibility(View.GONE);
                                Toast.makeText(ApprovalMainActivity.this, getResources().getString(R.string.err_no_data), Toast.LENGTH_SHORT).show();
                            } else {
                                findViewById(R.id.tv_my_join_approval).setVisibility(View.GONE);
                                findViewById(R.id.lv_my_join_approval_new).setVisibility(View.VISIBLE);

                                if (myJoinApprovalList.size() == myJoinApprovalList.get(0).getTotal()) {
                                    lvMyJoinApprovalNew.setPullLoadEnable(false);
                                } else {
                                    lvMyJoinApprovalNew.setPullLoadEnable(true);
                                }
                            }

                            if (mApprovalAdapter == null) {
                                mApprovalAdapter = new ApprovalAdapter(ApprovalMainActivity.this, myJoinApprovalList);
                                lvMyJoinApproval.setAdapter(mApprovalAdapter);
                                lvMyJoinApprovalNew.setAdapter(mApprovalAdapter);
                            } else {
                                mApprovalAdapter.setList(myJoinApprovalList);
                                lvMyJoinApproval.setAdapter(mApprovalAdapter);
                                lvMyJoinApprovalNew.setAdapter(mApprovalAdapter);
                                mApprovalAdapter.notifyDataSetChanged();
                            }
                            lvMyJoinApprovalNew.setSelection(msg.arg1);
                            lvMyJoinApproval.setSelection(msg.arg1);
                            break;
                    }

                    // Puts back the adapter of the tab on screen, so later setList calls in this
                    // Handler keep updating the visible tab.
                    if (type != approvalType) {
                        mApprovalAdapter = shownAdapter;
                    }

                    // The dialog is closed only after drawing. A second load that finishes later
                    // finds no dialog and only redraws.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 滚动监听器
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        // When scrolling stops and the child at the first-visible index sits at top 0, the current
        // tab's pull-down view is told to scroll its top. The check reads the plain list picked by
        // approvalType, not the view passed in.
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                switch (approvalType) {
                    case 1:
                        View topView1 = lvApprovePending.getChildAt(lvApprovePending.getFirstVisiblePosition());
                        if ((topView1 != null) && (topView1.getTop() == 0)) {
                            mmPendingPullDownView.startTopScroll();
                        }
                        break;
                    case 2:
                        View topView2 = lvApproved.getChildAt(lvApproved.getFirstVisiblePosition());
                        if ((topView2 != null) && (topView2.getTop() == 0)) {
                            mmApprovedPullDownView.startTopScroll();
                        }
                        break;
                    case 3:
                        View topView3 = lvMyApproval.getChildAt(lvMyApproval.getFirstVisiblePosition());
                        if ((topView3 != null) && (topView3.getTop() == 0)) {
                            mmMyApprovalPullDownView.startTopScroll();
                        }
                        break;
                    case 4:
                        View topView4 = lvMyJoinApproval.getChildAt(lvMyJoinApproval.getFirstVisiblePosition());
                        if ((topView4 != null) && (topView4.getTop() == 0)) {
                            mmMyJoinApprovalPullDownView.startTopScroll();
                        }
                        break;
                }
            }
        }

        // On each scroll, the current tab's pull-down view is marked fully loaded when the first
        // row's total equals the cache size. With an empty cache the flag keeps its earlier value.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            switch (approvalType) {
                case 1:
                    if (mmPendingPullDownView != null) {
                        mmPendingPullDownView.setIsCloseTopAllowRefersh(false);

                        if (approvePendingList.size() > 0) {
                            if (approvePendingList.get(0).getTotal() == approvePendingList.size()) {
                                mmPendingPullDownView.setHasbottomViewWithoutscroll(true);
                            } else {
                                mmPendingPullDownView.setHasbottomViewWithoutscroll(false);
                            }
                        }
                    }
                    break;
                case 2:
                    if (mmApprovedPullDownView != null) {
                        mmApprovedPullDownView.setIsCloseTopAllowRefersh(false);

                        if (approvedList.size() > 0) {
                            if (approvedList.get(0).getTotal() == approvedList.size()) {
                                mmApprovedPullDownView.setHasbottomViewWithoutscroll(true);
                            } else {
                                mmApprovedPullDownView.setHasbottomViewWithoutscroll(false);
                            }
                        }
                    }
                    break;
                case 3:
                    if (mmMyApprovalPullDownView != null) {
                        mmMyApprovalPullDownView.setIsCloseTopAllowRefersh(false);

                        if (myApprovalList.size() > 0) {
                            if (myApprovalList.get(0).getTotal() == myApprovalList.size()) {
                                mmMyApprovalPullDownView.setHasbottomViewWithoutscroll(true);
                            } else {
                                mmMyApprovalPullDownView.setHasbottomViewWithoutscroll(false);
                            }
                        }
                    }
                    break;
                case 4:
                    if (mmMyJoinApprovalPullDownView != null) {
                        mmMyJoinApprovalPullDownView.setIsCloseTopAllowRefersh(false);

                        if (myJoinApprovalList.size() > 0) {
                            if (myJoinApprovalList.get(0).getTotal() == myJoinApprovalList.size()) {
                                mmMyJoinApprovalPullDownView.setHasbottomViewWithoutscroll(true);
                            } else {
                                mmMyJoinApprovalPullDownView.setHasbottomViewWithoutscroll(false);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 列表适配器，显示列表内容
     */
    private class ApprovalAdapter extends BaseAdapter {
        /**
         * Holds its own copy of the rows: the constructor and setList both clear and then addAll.
         * Removing or marking a row in a cache therefore shows only after setList or a new
         * adapter.
         */
        private List<ApproveItem> mList = new ArrayList<ApproveItem>();
        private LayoutInflater mInflater;

        public ApprovalAdapter(Context context, List<ApproveItem> mList) {
            this.mList.clear();
            this.mList.addAll(mList);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The null check covers a field that starts as an empty list here. The copy replaces all
         * earlier rows.
         */
        public void setList(List<ApproveItem> list) {
            if (this.mList == null) {
                this.mList = new ArrayList<ApproveItem>();
            }
            this.mList.clear();
            this.mList.addAll(list);
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * The row id equals the position; onItemClick also works from the position.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled with their ViewHolder in the tag. Each
            // field below is set on every call, so a recycled row does not keep the values of the
            // row it showed before.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.approval_main_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_approval_title);
                holder.author = (TextView) convertView.findViewById(R.id.tv_approval_name);
                holder.addTime = (TextView) convertView.findViewById(R.id.tv_approval_add_time);
                holder.status = (TextView) convertView.findViewById(R.id.tv_approal_status);
                holder.icon = (ImageView) convertView.findViewById(R.id.tx1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ApproveItem element = mList.get(position);

            // isread 0 gives a black title and any other value a gray one. onActivityResult sets 1
            // after a copied-to-me row has been viewed.
            if (element.getIsread() == 0) {
                holder.title.setTextColor(Color.BLACK);
            } else {
                holder.title.setTextColor(Color.GRAY);
            }
            holder.title.setText(element.getTitle());
            holder.author.setText(element.getUsername());
            holder.addTime.setText(element.getAddtime());

            // Status codes "0" to "5" map to six labels; any other code sets no label.
            if (element.getStatus().equals("0")) {
                holder.status.setText(getString(R.string.approval_not_approval));
            } else if (element.getStatus().equals("1")) {
                holder.status.setText(getString(R.string.approval_pass));
            } else if (element.getStatus().equals("2")) {
                holder.status.setText(getString(R.string.approval_refuse));
            } else if (element.getStatus().equals("3")) {
                holder.status.setText(getString(R.string.approval_abandoned_ing));
            } else if (element.getStatus().equals("4")) {
                holder.status.setText(getString(R.string.approval_abandoneded));
            } else if (element.getStatus().equals("5")) {
                holder.status.setText(getString(R.string.approval_abandoned_refuse));
            }

            // The launcher icon is set first, so a recycled row does not keep the icon of an
            // earlier type. Known type names then replace it.
            Resources r = getResources();
            holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.ic_launcher));

            String eventType = mList.get(position).getEventtype();
            // Matched by exact type name. Null, empty or unlisted names keep the launcher icon.
            if (eventType != null && !eventType.equals("")) {
                if (eventType.equals("请假条")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_ask_for_leave));
                } else if (eventType.equals("采购申请单")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_stock));
                } else if (eventType.equals("产品发布申请表")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_product_publish));
                } else if (eventType.equals("差旅报销单")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_traval));
                } else if (eventType.equals("离职申请单")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_leave));
                } else if (eventType.equals("加班申请单")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_over_time));
                } else if (eventType.equals("办公用品申请单")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_office_thing));
                } else if (eventType.equals("公章使用审批单")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_seal));
                } else if (eventType.equals("招待额度审批单")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_serve));
                } else if (eventType.equals("合同审批单")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_contracts));
                } else if (eventType.equals("漏打卡记录")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_punch_the_clock));
                } else if (eventType.equals("外出申请")) {
                    holder.icon.setBackgroundDrawable(r.getDrawable(R.drawable.approval_out));
                }
            }
            return convertView;
        }

        /**
         * Holds the five child views found at inflation, so recycled rows skip findViewById.
         */
        final class ViewHolder {
            public TextView title;
            public TextView author;
            public TextView addTime;
            public TextView status;
            public ImageView icon;
        }
    }

    /**
     * Appends the rows of a later page that are not cached yet. After a row was removed locally the
     * server's pages start one row earlier, so the next page repeats rows that are shown already.
     */
    private void appendNew(List<ApproveItem> cached, List<ApproveItem> page) {
        // Each incoming row is compared with every cached row, including rows already added from
        // this page, so duplicates inside one page are kept once too. A page of 10 against 50
        // cached rows takes about 500 comparisons.
        for (ApproveItem item : page) {
            boolean shown = false;
            for (ApproveItem row : cached) {
                // The or-assignment keeps scanning after a match. Cached rows need a non-null
                // eventid for this equals call.
                shown |= row.getEventid().equals(item.getEventid());
            }
            if (!shown) {
                cached.add(item);
            }
        }
    }

    /** A row removed locally is gone on the server too, so the count that load-more checks drops by one. */
    private void oneLessOnServer(List<ApproveItem> cached) {
        // An empty cache has no total to lower. Example: a total of 23 becomes 22 after one
        // pending row is approved, so 22 cached rows count as fully loaded.
        if (cached.size() > 0) {
            cached.get(0).setTotal(cached.get(0).getTotal() - 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and result code 5 act here. A cancelled screen leaves tabs and caches as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_CODE_CREATE_APPROVE:
                    // After a new request is created, the view moves to tab 3.
                    // setBottomFoucusButton already loads or redraws that tab, and the page-1 load
                    // that follows, with the dialog, brings in the new request.
                    mScrollLayout.snapToScreen(2);
                    setBottomFoucusButton(2);
                    approvalType = 3;
                    page = 1;
                    loadData(true);
                    break;
                case ACTIVITY_REQUEST_CODE_APPROVE:
                    // The returned eventid is removed from the pending cache and the server total
                    // is lowered by one. The tab is then redrawn from the cache without a server
                    // call, with arg1 = 1 handed to setSelection.
                    String id = data.getStringExtra("eventid");
                    mScrollLayout.snapToScreen(0);
                    setBottomFoucusButton(0);
                    approvalType = 1;
                    // break follows the remove at once, so the for-each iterator never advances
                    // after the change; on an ArrayList that would throw
                    // ConcurrentModificationException.
                    for (ApproveItem item : approvePendingList) {
                        if (item.getEventid().equals(id)) {
                            approvePendingList.remove(item);
                            oneLessOnServer(approvePendingList);
                            break;
                        }
                    }
                    Message msg = handler.obtainMessage(HANDLER_KEY_REFRESH);
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                    break;
                case ACTIVITY_REQUEST_CODE_MY_JOIN:
                    // The row is marked read in the cache and the tab is redrawn. The message has
                    // no arg1, so both lists select position 0.
                    String eventid = data.getStringExtra("eventid");
                    mScrollLayout.snapToScreen(3);
                    setBottomFoucusButton(3);
                    approvalType = 4;
                    for (ApproveItem item : myJoinApprovalList) {
                        if (item.getEventid().equals(eventid)) {
                            item.setIsread(1);
                            break;
                        }
                    }
                    handler.obtainMessage(HANDLER_KEY_REFRESH).sendToTarget();
                    break;
                case ACTIVITY_REQUEST_STATUS_CODE_INITIATE:
                    mScrollLayout.snapToScreen(2);
                    setBottomFoucusButton(2);
                    approvalType = 3;
                    // With data, the started request is dropped from the cache the same way as an
                    // approved pending row. Without data, the tab reloads from page 1. The refresh
                    // message goes out either way, so the cache is drawn at once and drawn again
                    // when a reload finishes.
                    if (data != null) {
                        String tempId = data.getStringExtra("eventid");
                        for (ApproveItem item : myApprovalList) {
                            if (item.getEventid().equals(tempId)) {
                                myApprovalList.remove(item);
                                oneLessOnServer(myApprovalList);
                                break;
                            }
                        }
                    } else {
                        page = 1;
                        loadData(true);
                    }
                    Message msg1 = handler.obtainMessage(HANDLER_KEY_REFRESH);
                    msg1.arg1 = 1;
                    handler.sendMessage(msg1);
                    break;
            }
        } else if (resultCode == ACTIVITY_REQUEST_STATUS_CODE_ALTER_APPROVAL) {
            // Result code 5 reloads tab 3 from page 1. Before that reload arrives, the XListView
            // gets a new adapter over the current copy of the cache.
            approvalType = 3;
            page = 1;
            loadData(true);
            mApprovalAdapter = new ApprovalAdapter(this, myApprovalList);
            lvMyApprovalNew.setAdapter(mApprovalAdapter);
        }
    }

    ///滑动切换页面时同步底部按钮；没有下属时前两页不可用，跳回“我发起的”页
    public void OnViewChange(int view) {
        // This checks the subordinate count from IMApplication.mySelf and the creator flag. When
        // the count is 0 and the user is not the creator, swiping to screens 0 or 1 snaps back to
        // screen 2.
        if (IMApplication.mySelf.getSubordinatenum() == 0 && !IMManager.getImManager().isCreator()) {
            if (view == 0 || view == 1) {
                mScrollLayout.snapToScreen(2);

                setBottomFoucusButtonNew(2);
            } else {
                // view is a screen index 0 to 3; setBottomFoucusButtonNew turns it into
                // approvalType view + 1.
                setBottomFoucusButtonNew(view);
            }
        } else {
            setBottomFoucusButtonNew(view);
        }
    }

    // 点击底部按钮或滑动切换页面时更新选中状态，每页只在第一次进入时加载数据
    private void setBottomFoucusButtonNew(int positon) {
        ((TextView) findViewById(R.id.tv_bootom_approval_pending)).setTextColor(getResources().getColor(R.color.gray));
        ((TextView) findViewById(R.id.tv_bootom_approved)).setTextColor(getResources().getColor(R.color.gray));
        ((TextView) findViewById(R.id.tv_bootom_my_approval)).setTextColor(getResources().getColor(R.color.gray));
        ((TextView) findViewById(R.id.tv_bootom_my_join_approval)).setTextColor(getResources().getColor(R.color.gray));

        // All four icons and labels are reset to their normal look first and then the selected one
        // is highlighted, so only one tab looks active.
        findViewById(R.id.iv_bottom_approval_pending).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_wait_normal));
        findViewById(R.id.iv_bottom_approval_approved).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_pass_normal));
        findViewById(R.id.iv_bottom_approval_my_approval).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_build_normal));
        findViewById(R.id.iv_bottom_approval_my_join_approval).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_in_normal));

        switch (positon) {
            case 0:    //* 待我审批的界面 *//
                findViewById(R.id.iv_bottom_approval_pending).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_wait_press));
                // The pending tab never loads here. Its data comes from startup, the hint tap,
                // gestures or result handling. A fresh adapter over the current cache is set on
                // its XListView only.
                approvalType = 1;

                ((TextView) findViewById(R.id.tv_bootom_approval_pending)).setTextColor(getResources().getColor(R.color.main_bottom_green));

                mApprovalAdapter = new ApprovalAdapter(this, approvePendingList);
                lvApprovePendingNew.setAdapter(mApprovalAdapter);

                break;
            case 1://* 我已审批的界面 *//
                findViewById(R.id.iv_bottom_approval_approved).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_pass_press));
                approvalType = 2;

                ((TextView) findViewById(R.id.tv_bootom_approved)).setTextColor(getResources().getColor(R.color.main_bottom_green));

                // On the first visit only, an empty cache loads page 1 with the dialog, and a
                // filled cache is drawn through the Handler. Later visits only bind a new adapter.
                if (isFirstApprovaled) {
                    isFirstApprovaled = false;
                    if (approvedList.size() == 0) {
                        page = 1;
                        loadData(true);
                    } else {
                        handler.obtainMessage(HANDLER_KEY_REFRESH).sendToTarget();
                    }
                }

                // The new adapter copies approvedList as it is now. Rows that arrive later reach
                // it through the Handler's setList, since this adapter is the current one.
                mApprovalAdapter = new ApprovalAdapter(this, approvedList);
                lvApprovedNew.setAdapter(mApprovalAdapter);

                break;
            case 2: //* 我发起的界面 *//
                findViewById(R.id.iv_bottom_approval_my_approval).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_build_press));
                approvalType = 3;

                ((TextView) findViewById(R.id.tv_bootom_my_approval)).setTextColor(getResources().getColor(R.color.main_bottom_green));

                // Same first-visit rule for tab 3.
                if (isFirstMyApproval) {
                    isFirstMyApproval = false;
                    if (myApprovalList.size() == 0) {
                        page = 1;
                        loadData(true);
                    } else {
                        handler.obtainMessage(HANDLER_KEY_REFRESH).sendToTarget();
                    }
                }
                mApprovalAdapter = new ApprovalAdapter(this, myApprovalList);
                lvMyApprovalNew.setAdapter(mApprovalAdapter);

                break;
            case 3: //* 抄送我的界面 *//
                findViewById(R.id.iv_bottom_approval_my_join_approval).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_in_press));
                approvalType = 4;

                ((TextView) findViewById(R.id.tv_bootom_my_join_approval)).setTextColor(getResources().getColor(R.color.main_bottom_green));

                // Same first-visit rule for tab 4.
                if (isFirstMyJoinApproval) {
                    isFirstMyJoinApproval = false;
                    if (myJoinApprovalList.size() == 0) {
                        page = 1;
                        loadData(true);
                    } else {
                        handler.obtainMessage(HANDLER_KEY_REFRESH).sendToTarget();
                    }
                }

                mApprovalAdapter = new ApprovalAdapter(this, myJoinApprovalList);
                lvMyJoinApprovalNew.setAdapter(mApprovalAdapter);

                break;
        }
        // Notifies the adapter just created. A positon outside 0 to 3 creates none, so the
        // previous adapter would be notified.
        mApprovalAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike the New variant, this loads page 1 whenever the tab's cache is empty and otherwise
     * redraws the tab through the Handler. It creates no adapter and leaves the isFirst flags as
     * they are. Startup and onActivityResult call it.
     */
    private void setBottomFoucusButton(int positon) {
        ((TextView) findViewById(R.id.tv_bootom_approval_pending)).setTextColor(getResources().getColor(R.color.gray));
        ((TextView) findViewById(R.id.tv_bootom_approved)).setTextColor(getResources().getColor(R.color.gray));
        ((TextView) findViewById(R.id.tv_bootom_my_approval)).setTextColor(getResources().getColor(R.color.gray));
        ((TextView) findViewById(R.id.tv_bootom_my_join_approval)).setTextColor(getResources().getColor(R.color.gray));

        findViewById(R.id.iv_bottom_approval_pending).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_wait_normal));
        findViewById(R.id.iv_bottom_approval_approved).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_pass_normal));
        findViewById(R.id.iv_bottom_approval_my_approval).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_build_normal));
        findViewById(R.id.iv_bottom_approval_my_join_approval).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_in_normal));

        switch (positon) {
            case 0:    //* 待我审批的界面 *//
                findViewById(R.id.iv_bottom_approval_pending).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_wait_press));
                ((TextView) findViewById(R.id.tv_bootom_approval_pending)).setTextColor(getResources().getColor(R.color.main_bottom_green));
                approvalType = 1;

                // page is reset because it is shared and may still hold the page of another tab's
                // load-more.
                if (approvePendingList.size() == 0) {
                    page = 1;
                    loadData(true);
                } else {
                    handler.obtainMessage(HANDLER_KEY_REFRESH).sendToTarget();
                }
                break;
            case 1://* 我已审批的界面 *//
                findViewById(R.id.iv_bottom_approval_approved).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_pass_press));
                ((TextView) findViewById(R.id.tv_bootom_approved)).setTextColor(getResources().getColor(R.color.main_bottom_green));
                approvalType = 2;

                if (approvedList.size() == 0) {
                    page = 1;
                    loadData(true);
                } else {
                    handler.obtainMessage(HANDLER_KEY_REFRESH).sendToTarget();
                }
                break;
            case 2: //* 我发起的界面 *//
                findViewById(R.id.iv_bottom_approval_my_approval).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_build_press));
                ((TextView) findViewById(R.id.tv_bootom_my_approval)).setTextColor(getResources().getColor(R.color.main_bottom_green));
                approvalType = 3;

                if (myApprovalList.size() == 0) {
                    page = 1;
                    loadData(true);
                } else {
                    handler.obtainMessage(HANDLER_KEY_REFRESH).sendToTarget();
                }
                break;
            case 3: //* 抄送我的界面 *//
                findViewById(R.id.iv_bottom_approval_my_join_approval).setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_in_press));
                ((TextView) findViewById(R.id.tv_bootom_my_join_approval)).setTextColor(getResources().getColor(R.color.main_bottom_green));
                approvalType = 4;

                if (myJoinApprovalList.size() == 0) {
                    page = 1;
                    loadData(true);
                } else {
                    handler.obtainMessage(HANDLER_KEY_REFRESH).sendToTarget();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed so its window is not left attached to a finished
        // Activity. Worker threads are not stopped and may still post to the Handler.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

        @Override
        public void refreshData(int scrollType) {
            // scrollType 0 refreshes from page 1 and 1 loads the page after the cached rows; other
            // values keep the current page. Example: 40 cached pending rows give page 40 / 10 + 1
            // = 5.
            if (scrollType == 0) {  //* 下拉刷新 *//
                page = 1;
            } else if (scrollType == 1) {  //* 上拉加载更多 *//
                switch (approvalType) {
                    case 1:
                        page = approvePendingList.size() / pageSize + 1;
                        break;
                    case 2:
                        page = approvedList.size() / pageSize + 1;
                        break;
                    case 3:
                        page = myApprovalList.size() / pageSize + 1;
                        break;
                    case 4:
                        page = myJoinApprovalList.size() / pageSize + 1;
                        break;
                }
            }
            // Loads without the dialog; the pull-down view's own indicator shows the progress.
            loadData(false);
        }
    };

    private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

        @Override
        public boolean getIsListViewToTop()   //当前列表是否已滚动到顶部
        {
            // True when the current tab's plain list has a child at the first-visible index whose
            // top is at 0. With no children, or with approvalType outside 1 to 4, it returns
            // false.
            boolean returnValue = false;
            switch (approvalType) {   //     1-待我审批 2-我已审批 3-我发起的 4-抄送我的
                case 1: {
                    View topView = lvApprovePending.getChildAt(lvApprovePending.getFirstVisiblePosition());
                    returnValue = topView != null && topView.getTop() == 0;
                    break;
                }

                case 2: {
                    View topView = lvApproved.getChildAt(lvApproved.getFirstVisiblePosition());
                    returnValue = topView != null && topView.getTop() == 0;
                    break;
                }

                case 3: {
                    View topView = lvMyApproval.getChildAt(lvMyApproval.getFirstVisiblePosition());
                    returnValue = topView != null && topView.getTop() == 0;
                    break;
                }

                case 4: {
                    View topView = lvMyJoinApproval.getChildAt(lvMyJoinApproval.getFirstVisiblePosition());
                    returnValue = topView != null && topView.getTop() == 0;
                    break;
                }
            }
            return returnValue;
        }
    };

    private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {

        @Override
        public boolean getIsListViewToBottom() {
            // True only when the last adapter position is visible and the last child's bottom fits
            // inside the list height; with no children it is false. Example: 10 rows, last visible
            // position 9 and its bottom at 780 px in an 800 px list give true.
            boolean returnValue = false;

            switch (approvalType) {
                case 1:
                    if (lvApprovePending.getChildAt(lvApprovePending.getChildCount() - 1) != null) {
                        if (lvApprovePending.getLastVisiblePosition() == lvApprovePending.getAdapter().getCount() - 1
                                && lvApprovePending.getChildAt(lvApprovePending.getChildCount() - 1).getBottom() <= lvApprovePending.getHeight()) {
                            returnValue = true;
                        } else {
                            returnValue = false;
                        }
                    } else {
                        returnValue = false;
                    }
                    break;
                case 2:
                    if (lvApproved.getChildAt(lvApproved.getChildCount() - 1) != null) {
                        if (lvApproved.getLastVisiblePosition() == lvApproved.getAdapter().getCount() - 1
                                && lvApproved.getChildAt(lvApproved.getChildCount() - 1).getBottom() <= lvApproved.getHeight()) {
                            returnValue = true;
                        } else {
                            returnValue = false;
                        }
                    } else {
                        returnValue = false;
                    }
                    break;
                case 3:
                    if (lvMyApproval.getChildAt(lvMyApproval.getChildCount() - 1) != null) {
                        if (lvMyApproval.getLastVisiblePosition() == lvMyApproval.getAdapter().getCount() - 1
                                && lvMyApproval.getChildAt(lvMyApproval.getChildCount() - 1).getBottom() <= lvMyApproval.getHeight()) {
                            returnValue = true;
                        } else {
                            returnValue = false;
                        }
                    } else {
                        returnValue = false;
                    }
                    break;
                case 4:
                    if (lvMyJoinApproval.getChildAt(lvMyJoinApproval.getChildCount() - 1) != null) {
                        if (lvMyJoinApproval.getLastVisiblePosition() == lvMyJoinApproval.getAdapter().getCount() - 1
                                && lvMyJoinApproval.getChildAt(lvMyJoinApproval.getChildCount() - 1).getBottom() <= lvMyJoinApproval.getHeight()) {
                            returnValue = true;
                        } else {
                            returnValue = false;
                        }
                    } else {
                        returnValue = false;
                    }
                    break;
            }

            return returnValue;
        }
    };
}
