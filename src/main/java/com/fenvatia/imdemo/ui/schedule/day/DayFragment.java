/*
 * Shows one day's schedule as a vertical timeline of 24 hour rows inside a scroll view, with a
 * pointer at the current minute and a colored block for each schedule. onCreate fixes mCalendar to
 * the day from the arguments. onCreateView inflates the layout and queues a message to
 * mInitViewHandler, which builds the rows, scrolls near the current hour, may start a per-minute
 * timer that drives mPointerHandler, and calls initTag. initTag queries types and schedules on a
 * worker thread and hands the list to mCalendarTagGetHandler, which places one block per schedule
 * through addViewByTime. Taps send broadcasts carrying action strings and extras. mTypeList and
 * mScheduleDataList are written by background results and read later by click handlers.
 */
package com.fenvatia.imdemo.ui.schedule.day;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.schedule.ScheduleController;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleType;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.entity.DayBean;
import com.fenvatia.imdemo.ui.schedule.ScheduleCreateActivity;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.TimeUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MaxHeighEnableListView;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;
import com.fenvatia.imdemo.view.menulistdialog.OnMenuListDialogCallBackListener;
import com.fenvatia.imdemo.view.schedulemenudialog.ScheduleMenuDialog;
import com.fenvatia.imdemo.view.schedulemenudialog.ScheduleMenuDialogListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DayFragment extends Fragment {

    private static final String TAG = "DayFragment";

    public static final String ARG_PAGE = "page";
    LoadingDialog loadingDialog;
    /**
     * Read from the arguments. It is the day-of-month minus one when no DayBean is given, the day
     * used for the query range in initTag, and the test that decides whether the minute timer
     * starts.
     */
    private int mPageNumber;
    private LinearLayout mDigitalContainer;
    private FrameLayout mContainer;
    private LayoutInflater mInflater;
    /**
     * Exactly 24 entries, indexed by hour, replaced by a new list on every getMomentsList call;
     * minute is -1 except for the current hour of the current date.
     */
    private List<MomentBean> moments = new ArrayList<MomentBean>();
    private ScrollView mScrollView;
    /**
     * One pointer view per hour row, added in hour order, so mPointerHandler can address row i's
     * pointer as index i; it must stay in step with moments.
     */
    private List<View> mPointerView = new ArrayList<View>();

    private MomentAdapter mAdapter;
    /**
     * Created only on the page numbered 500 and cancelled in onDestroyView.
     */
    private Timer mTimer;

    /**
     * Assigned by the worker threads in both showScheduleTypeDialog and initTag; click handlers
     * search it for the entry whose getType equals a schedule's type string.
     */
    private List<ScheduleType> mTypeList;
    /**
     * The whole list from the last initTag result; a tap on any overlapping block opens the dialog
     * with this full list.
     */
    private List<Schedule> mScheduleDataList;
    
    /**
     * Holds only a date: it is cleared first, so hour, minute and second stay zero.
     */
    private Calendar mCalendar;

    /**
     * Packs the page number and DayBean into the arguments under "page" and "data", which onCreate
     * reads back; arguments survive the fragment being re-created, plain fields do not.
     */
    public static Fragment create(int pageNumber, DayBean dayBean) {
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putSerializable("data", dayBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
        mCalendar = Calendar.getInstance();
        // clear() zeroes every field, so only the year, month and day set below carry meaning.
        mCalendar.clear();
        DayBean tempBean = (DayBean)getArguments().getSerializable("data");
        if (tempBean != null) {
            mCalendar.set(Calendar.YEAR, tempBean.getYear());
            // DayBean months start at 1 while Calendar.MONTH starts at 0, so month 3 becomes index
            // 2 (March).
            mCalendar.set(Calendar.MONTH, tempBean.getMonth() - 1);
            mCalendar.set(Calendar.DAY_OF_MONTH, tempBean.getDayOfMonth());
        } else {
            // Without a DayBean the current year and month are used and the day is mPageNumber +
            // 1, e.g. page 0 gives day 1.
            Calendar tempCalendar = Calendar.getInstance();
            mCalendar.set(Calendar.YEAR, tempCalendar.get(Calendar.YEAR));
            mCalendar.set(Calendar.MONTH, tempCalendar.get(Calendar.MONTH));
            mCalendar.set(Calendar.DAY_OF_MONTH, mPageNumber + 1);
        }
        System.out.println("onCreate-----------" + mPageNumber);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        System.out.println("onCreateView-----------" + mPageNumber);
        mInflater = inflater;
        // Inflated with a null parent so the ScrollView root itself is returned and becomes the
        // fragment's view.
        mScrollView = (ScrollView)inflater.inflate(R.layout.fragment_day, null);
        mContainer = (FrameLayout)mScrollView.findViewById(R.id.frame);
        mDigitalContainer = (LinearLayout)mScrollView.findViewById(R.id.digital_container);
        // Cleared because mInitViewHandler appends a fresh set of 24 pointers each time the view
        // is rebuilt; without this, indexes 0-23 would still point at the old views.
        mPointerView.clear();
        // Row building is queued as a message instead of done inline, so it runs on a later turn
        // of the handler's looper after this method has returned the view.
        mInitViewHandler.sendEmptyMessage(0);
        return mScrollView;
    }

    /**
     * Builds one row per entry of moments, each 60dp tall, so one minute equals one dp; the
     * pointer offset and the schedule blocks rely on this scale to use minutes directly as dp.
     */
    Handler mInitViewHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            getMomentsList();
            for (int i = 0; i < moments.size(); i++) {
                View container = null;
                // Falls back to an inflater from the activity when mInflater was not set.
                if (mInflater != null) {
                    container = mInflater.inflate(R.layout.fragment_day_item, null);
                } else {
                    container = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_day_item, null);
                }
                TextView tv = (TextView) container.findViewById(R.id.hour);
                FrameLayout pointer_container = (FrameLayout) container.findViewById(R.id.pointer_container);
                View pointer = (View) container.findViewById(R.id.pointer);
                mPointerView.add(pointer);
                pointer.setVisibility(View.GONE);
                tv.setText(i + "");
                // Every row opens the same type dialog; which hour was tapped is not passed along.
                // The key-down broadcast goes out first.
                pointer_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("com.fenvatia.imdeo.action_fragment_key_down");
                        getActivity().sendBroadcast(intent);
                        showScheduleTypeDialog();
                    }
                });
                // Only the current hour of today has a minute; its pointer is pushed that many dp
                // down the 60dp row, e.g. at 14:25 it sits 25dp below the top of row 14.
                if (moments.get(i).minute != -1) {
                    pointer.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pointer.getLayoutParams();
                    lp.topMargin = dip2px(IMApplication.context, moments.get(i).minute);
                }
                
                //将view设置为60dp高
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(IMApplication.context, 60));
                mDigitalContainer.addView(container, layoutParams);
            }
            
            // Scroll target is (hour - 4) * 60 dp, which leaves the current hour about four rows
            // below the top, e.g. hour 10 gives 360dp; hours 0-3 give negative values, which
            // ScrollView clamps to the top.
            final int position = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Posted so the scroll runs after layout, when the rows have height and the scroll
            // view has a range to move in.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, dip2px(IMApplication.context, (position - 4) * 60));
                }
            });

            if (mPageNumber == 500) {
                mTimer = new Timer();
                // The first tick waits until the next whole minute, (60 - current second) * 1000
                // ms, e.g. at second 42 it fires after 18 s, then every 60 s; the timer thread
                // only sends a message, and the views are updated in mPointerHandler.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mPointerHandler.sendEmptyMessage(0);
                    }
                }, (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000, 60 * 1000);
            }
            System.out.print("====================>");
            // Schedule blocks are loaded only after the hour rows exist, since the blocks are laid
            // over the same container.
            initTag();
        };
    };
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks once the views are gone; otherwise the timer keeps sending messages to
        // mPointerHandler, which touches the pointer views.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    Handler mPointerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Recomputes moments from the current time, hides every pointer and shows only the
            // current hour's pointer, so crossing into a new hour moves the pointer to the next
            // row; indexes assume mPointerView holds the 24 pointers in hour order.
            getMomentsList();
            for (int i = 0; i < moments.size(); i++) {
                mPointerView.get(i).setVisibility(View.GONE);
                if (moments.get(i).minute != -1) {
                    mPointerView.get(i).setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPointerView.get(i).getLayoutParams();
                    lp.topMargin = dip2px(getActivity(), moments.get(i).minute);
                }
            }
        };
    };

    private void showScheduleTypeDialog() {
        // Types are queried on a worker thread; the dialog shows their names, or a toast appears
        // when the query returns null or nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The type query runs off the UI thread. The dialog is built on the main thread.
                mTypeList = ScheduleController.getInstance().queryScheduleTypes();
                if (mTypeList != null && mTypeList.size() != 0) {
                    // The dialog or toast is built and shown on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    List<String> list = new ArrayList<String>();
                    for (ScheduleType type : mTypeList) {
                        list.add(type.getType());
                    }
                    
                    // The chosen name is compared with three fixed type constants to pick operType
                    // 1, 2 or 3; any other name, such as a custom type, gets 4. The matching
                    // ScheduleType is looked up by equal getType and sent as "type".
                    final String[] defaultType = {Schedule.Type.MEETING, Schedule.Type.APPOINTMENT, Schedule.Type.ACTIVITIES};
                    MenuListDialog dialog = new MenuListDialog(getActivity(), list, new OnMenuListDialogCallBackListener() {
                        @Override
                        public void onMenuListDialogItemClick(String text) {
                            ScheduleType tempScheduleType = null;
                            for (ScheduleType item : mTypeList) {
                                if (item.getType().equals(text)) {
                                    tempScheduleType = item;
                                    break;
                                }
                            }
                            Intent intent = new Intent();
                            if (text.equals(defaultType[0])) {
                                intent.putExtra("operType", 1);
                            } else if (text.equals(defaultType[1])) {
                                intent.putExtra("operType", 2);
                            } else if (text.equals(defaultType[2])) {
                                intent.putExtra("operType", 3);
                            } else {
                                intent.putExtra("operType", 4);
                            }
                            intent.putExtra("type", tempScheduleType);
                            // Sends a broadcast with this action instead of starting an activity;
                            // the extras travel on the broadcast intent.
                            intent.setAction("com.fenvatia.imdeo.action_open_schedule_create_activity");
                            getActivity().sendBroadcast(intent); 
                        }
                    }, R.style.myDialogTheme, getString(R.string.schedule_event));
                    dialog.show();
                    }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    Toast.makeText(getActivity(), R.string.bcr_file_progressbar_load_title, Toast.LENGTH_SHORT).show();
                    }
                    });
                }
            }
        }).start();
    }

    private void showScheduleMenuDialog() {
        // Maps the dialog's result code to operType 1-4 and sets ScheduleCreateActivity as the
        // target class; on any other code the broadcast is still sent, with neither extra nor
        // class.
        ScheduleMenuDialog dialog = new ScheduleMenuDialog(getActivity(), new ScheduleMenuDialogListener() {
            @Override
            public void processResult(int reslutCode) {
                Intent intent = new Intent();
                switch (reslutCode) {
                case MEETING:
                    intent.putExtra("operType", 1);
                    intent.setClass(getActivity(), ScheduleCreateActivity.class);
                    break;
                case DATE:
                    intent.putExtra("operType", 2);
                    intent.setClass(getActivity(), ScheduleCreateActivity.class);
                    break;
                case ACTIVITY:
                    intent.putExtra("operType", 3);
                    intent.setClass(getActivity(), ScheduleCreateActivity.class);
                    break;
                case OTHER:
                    intent.putExtra("operType", 4);
                    intent.setClass(getActivity(), ScheduleCreateActivity.class);
                    break;
                default:
                    break;
                }

                intent.setAction("com.fenvatia.imdeo.action_open_schedule_create_activity");
                getActivity().sendBroadcast(intent);
                
            }
        }, R.style.myDialogTheme);
        
        dialog.show();
    }
    
    /**
     *  初始化tag标签
     */
    private void initTag() {
        // On a worker thread, builds a one-day range: year, month made 1-based, and day
        // mPageNumber + 1 for the start and mPageNumber + 2 for the end, parsed with yyyy-MM-dd.
        // The day comes from the page number, not from mCalendar's day, e.g. page 4 gives days 5
        // and 6. It then loads types and the current user's schedules in that range and sends the
        // list as what 0 to mCalendarTagGetHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Date start = TimeUtil.parseDate(mCalendar.get(Calendar.YEAR) 
                        + getString(R.string.schedule_) + (mCalendar.get(Calendar.MONTH) + 1) + getString(R.string.schedule_) + (mPageNumber + 1), "yyyy-MM-dd");
                Date end = TimeUtil.parseDate(mCalendar.get(Calendar.YEAR) 
                        + getString(R.string.schedule_) + (mCalendar.get(Calendar.MONTH) + 1) + getString(R.string.schedule_) + (mPageNumber + 2), "yyyy-MM-dd");
                
                mTypeList = ScheduleController.getInstance().queryScheduleTypes();
                List<Schedule> list = CoreDBProvider.getInstance().queryScheduleByCreatorAndTime(IMApplication.mySelf.getAipimId(), start.getTime(), end.getTime());
                FenvatiaLog.d("日程会议开始");
                // obtainMessage takes a Message from the pool and targets mCalendarTagGetHandler;
                // the list rides in obj.
                Message msg = mCalendarTagGetHandler.obtainMessage();
                msg.obj = list;
                msg.what = 0;
                mCalendarTagGetHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * 获取随机颜色
     */
    private int getRandomColor() {
        // Picks one of five color resources at random with a new Random each call, so a block's
        // color is not tied to its type and can change each time the view is rebuilt.
        Random random = new Random();
        int randomNum = random.nextInt(5);
        int colorId = R.color.meeting;
        switch (randomNum) {
        case 0:
            colorId = R.color.meeting;
            break;
        case 1:
            colorId = R.color.tasking;
            break;    
        case 2:
            colorId = R.color.blue;
            break;    
        case 3:
            colorId = R.color.cyan;
            break;
        case 4:
            colorId = R.color.green;
            break;
        default:
            break;
        }
        return colorId;
    }
    /**
     * 时间与View
     * @param value
     * @param schedule
     */
    private void addViewByTime(final int[] value, final String text, final boolean isOverLapping, final Schedule schedule) {
        // value holds start and end as minutes since midnight; since rows are 60dp per hour, top
        // margin value[0] dp and height value[1] - value[0] dp line the block up with the hour
        // rows, e.g. 9:30-11:00 gives {570, 660}, top 570dp, height 90dp.
        TextView tv = new TextView(getActivity());
        tv.setBackgroundColor(getResources().getColor(getRandomColor()));//设置随机颜色
        tv.setTextColor(Color.WHITE);
        tv.setText(text);
        tv.setGravity(Gravity.TOP);
        tv.setPadding(dip2px(getActivity(), 8), dip2px(getActivity(), 8), 0, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip2px(getActivity(), 300), dip2px(getActivity(), value[1] 
                - value[0]));
        params.topMargin = dip2px(getActivity(), value[0]);
        // The 40dp left margin leaves the hour labels visible beside the 300dp-wide block.
        params.leftMargin = dip2px(getActivity(), 40);
        
        
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.fenvatia.imdeo.action_fragment_key_down");
                getActivity().sendBroadcast(intent);
                // A block that overlaps no other schedule broadcasts its own details directly; an
                // overlapping one opens the list dialog so the user picks which schedule to open.
                if (!isOverLapping) {
                    Intent intent1 = new Intent();
                    String type = schedule.getScheduleType();
                    ScheduleType tempScheduleType = null;
                    for (ScheduleType item : mTypeList) {
                        if (item.getType().equals(type)) {
                            tempScheduleType = item;
                            break;
                        }
                    }
                    // If the type matches no entry in mTypeList, "type" is null.
                    if (type.equals(Schedule.Type.MEETING)) {
                        intent1.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_MEETING);
                    } else if (type.equals(Schedule.Type.ACTIVITIES)) {
                        intent1.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_ACTIVITY);
                    } else if (type.equals(Schedule.Type.APPOINTMENT)) {
                        intent1.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_DATE);
                    } else {
                        intent1.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_OTHER);
                    }
                    intent1.putExtra("data", schedule);
                    intent1.putExtra("type", tempScheduleType);
                    intent1.setAction("com.fenvatia.imdeo.action_open_schedule_create_activity");
                    getActivity().sendBroadcast(intent1); 
                } else {
                    showOverLappingDataListDailog(mScheduleDataList);
                }
            }
        });
        // Each block carries its Schedule as its tag.
        tv.setTag(schedule);
        mContainer.addView(tv, params);
        
    }

    /**
     * 显示重叠列表对话框
     * @param dataList
     */
    private void showOverLappingDataListDailog(final List<Schedule> dataList) {
        // When the user picks a row, the list is searched for the entry whose id equals the picked
        // id trimmed, and the same detail broadcast as in addViewByTime is sent for the first
        // match only.
        OverLappingDataMenuListDialog menuDialog = new OverLappingDataMenuListDialog(getActivity(), 
                dataList, new OnOverLappingDataMenuListDialogCallBackListener() {
                    @Override
                    public void onMenuListDialogItemClick(Schedule schedule) {
                        for (Schedule scheduleTemp : dataList) {
                            if (schedule.getId().trim().equals(scheduleTemp.getId())) {
                                Intent intent1 = new Intent();
                                String type = scheduleTemp.getScheduleType();
                                ScheduleType tempScheduleType = null;
                                for (ScheduleType item : mTypeList) {
                                    if (item.getType().equals(type)) {
                                        tempScheduleType = item;
                                        break;
                                    }
                                }
                                if (type.equals(Schedule.Type.MEETING)) {
                                    intent1.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_MEETING);
                                } else if (type.equals(Schedule.Type.ACTIVITIES)) {
                                    intent1.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_ACTIVITY);
                                } else if (type.equals(Schedule.Type.APPOINTMENT)) {
                                    intent1.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_DATE);
                                } else {
                                    intent1.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_OTHER);
                                }
                                intent1.putExtra("data", scheduleTemp);
                                intent1.putExtra("type", tempScheduleType);
                                intent1.setAction("com.fenvatia.imdeo.action_open_schedule_create_activity");
                                
                                getActivity().sendBroadcast(intent1); 
                                break;
                            }
                        }
                    };
                }, R.style.myDialogTheme, getString(R.string.schedule));
        menuDialog.show();
    }

    /**
     * 重叠时间数据列表菜单对话框
     * 
     */
    public class OverLappingDataMenuListDialog extends Dialog implements AdapterView.OnItemClickListener {
        /**
         * Lists schedules as plain text rows; picking a row calls mListener and dismisses the
         * dialog.
         */
        private Context mContext;
        private TextView mTvTitle;
        private MaxHeighEnableListView mListView;
        private String mtitle;
        private List<Schedule> mList;
        private OnOverLappingDataMenuListDialogCallBackListener mListener;

        /**
         * Leaves list, listener and title unset; only the five-argument constructor fills them.
         */
        public OverLappingDataMenuListDialog(Context context) {
            super(context);
            this.mContext = context;
        }

        public OverLappingDataMenuListDialog(Context context,
                List<Schedule> list, OnOverLappingDataMenuListDialogCallBackListener listener, int theme,
                String title) {
            super(context, theme);
            this.mListener = listener;
            this.mContext = context;
            this.mtitle = title;
            this.mList = list;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before setContentView, since Android rejects window features requested
            // after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_menu_list);

            // 设置显示对话框的大小
            WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();
            // The dialog is the display width minus 32dp, a 16dp gap on each side, and as tall as
            // its content.
            p.width = d.getWidth() - DensityUtil.dip2px(mContext, 32);
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(p);

            initUI();
            // The list is capped at display height minus 200dp, e.g. 1920px at density 3 gives
            // 1920 - 600 = 1320px.
            mListView.setListViewHeight(d.getHeight()
                    - DensityUtil.dip2px(mContext, 200));
            // The adapter is set after initUI because mListView is found there.
            mListView.setAdapter(new MenuListAdapter(mList));
        }

        private void initUI() {
            mListView = (MaxHeighEnableListView) findViewById(R.id.lv_dialog_menue_list);
            mTvTitle = (TextView) findViewById(R.id.dialog_tv_title);
            mTvTitle.setText(mtitle);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

        }

        private class MenuListAdapter extends BaseAdapter {
            private List<Schedule> mList;

            public MenuListAdapter(List<Schedule> list) {
                mList = list;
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
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row's ViewHolder from its tag, so findViewById runs only when
                // a new row is inflated.
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.tag_list_item, null);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.tv_tag_name);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final Schedule schedule = mList.get(position);
                StringBuilder sb = new StringBuilder();
                sb.append(schedule.getSubject());
                // Row text is the subject followed by a type label; OTHER and any unknown type get
                // no label.
                if (schedule.getScheduleType().equals(Schedule.Type.MEETING)) {
                    sb.append(getString(R.string.meeting));
                } else if (schedule.getScheduleType().equals(Schedule.Type.ACTIVITIES)) {
                    sb.append(getString(R.string.activity));
                } else if (schedule.getScheduleType().equals(Schedule.Type.APPOINTMENT)) {
                    sb.append(getString(R.string.date));
                } else if (schedule.getScheduleType().equals(Schedule.Type.OTHER)) {
                    
                }
                viewHolder.name.setText(sb.toString());
                viewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection goes through each row's text view listener: the schedule is
                        // passed on, then the dialog closes.
                        mListener.onMenuListDialogItemClick(schedule);
                        OverLappingDataMenuListDialog.this.dismiss();
                    }
                });
                
                return convertView;
            }

            class ViewHolder {
                public TextView name;
            }
        }
    }

    /**
     * 点击日程项回调
     * 
     */
    public interface OnOverLappingDataMenuListDialogCallBackListener {
        /**
         * Receives the Schedule of the row the user tapped.
         */
        void onMenuListDialogItemClick(Schedule schedule);
    }
    
    /**
     * 判断是否是重叠日程
     * @param scheduleResourcesList 日程列表
     * @param schedule 待判断的日程
     */
    private boolean isOverLapping(List<Schedule> scheduleResourcesList, Schedule schedule) {
        // Two schedules overlap when each starts before the other ends; ones that merely touch,
        // like 9:00-10:00 and 10:00-11:00, do not count, and an entry with the same id is skipped
        // so a schedule never overlaps itself.
        boolean isOverLapping = false;
        
        long start = TimeUtil.parseDate(schedule.getStartTime(), "yyyy-MM-dd HH:mm").getTime();
        long end = TimeUtil.parseDate(schedule.getEndTime(), "yyyy-MM-dd HH:mm").getTime();

        // Parses every entry's times on each call, so checking a whole list this way costs time in
        // proportion to its size squared.
        for (Schedule scheduleTemp : scheduleResourcesList) {
            long startTemp = TimeUtil.parseDate(scheduleTemp.getStartTime(), "yyyy-MM-dd HH:mm").getTime();
            long endTemp = TimeUtil.parseDate(scheduleTemp.getEndTime(), "yyyy-MM-dd HH:mm").getTime();
            if (!scheduleTemp.getId().equals(schedule.getId()) && end > startTemp && start  < endTemp) {
                isOverLapping = true;
                break;
            }
        }
        return isOverLapping;
    }

    /**
     * 回调
     */ 
    Handler mCalendarTagGetHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled; it carries the schedule list from initTag in obj.
            switch (msg.what) {
            case 0:
                try {
                    List<Schedule> list = (List<Schedule>) msg.obj;
                    if (list != null) {
                        FenvatiaLog.d("result==》" + list.size());
                        // Stored so an overlapping block can open the dialog with the whole day's
                        // list.
                        mScheduleDataList = list;
                        for (Schedule scheduleResources : list) {
                            Date starTime = TimeUtil.parseDate(scheduleResources.getStartTime(), "yyyy-MM-dd HH:mm");
                            Date endTime = TimeUtil.parseDate(scheduleResources.getEndTime(), "yyyy-MM-dd HH:mm");
                            // Minutes since midnight, from the parsed local start and end, e.g.
                            // 14:05 gives 845.
                            int[] value = new int[] { starTime.getHours() * 60 + starTime.getMinutes(),
                                    endTime.getHours() * 60 + endTime.getMinutes() };
                            
                            StringBuilder textBuilder = new StringBuilder();
                            // The label starts with a text for the three known types, or else the
                            // raw type string and a space.
                            if (scheduleResources.getScheduleType().equals(Schedule.Type.MEETING)) {
                                textBuilder.append(getString(R.string.schedule_metting));
                            } else if (scheduleResources.getScheduleType().equals(Schedule.Type.APPOINTMENT)) {
                                textBuilder.append(getString(R.string.schedule_date));
                            } else if (scheduleResources.getScheduleType().equals(Schedule.Type.ACTIVITIES)) {
                                textBuilder.append(getString(R.string.schedule_activity));
                            } else {
                                textBuilder.append(scheduleResources.getScheduleType() + " ");
                            }
                            textBuilder.append(starTime.getHours());
                            textBuilder.append(":");
                            // Minutes below 10 get a leading zero, e.g. 9:05 prints as "9:05";
                            // hours are not padded.
                            if (starTime.getMinutes() < 10) {
                                textBuilder.append("0");
                                textBuilder.append(starTime.getMinutes());
                            } else {
                                textBuilder.append(starTime.getMinutes());
                            }
                            textBuilder.append("-");
                            textBuilder.append(endTime.getHours());
                            textBuilder.append(":");
                            if (endTime.getMinutes() < 10) {
                                textBuilder.append("0");
                                textBuilder.append(endTime.getMinutes());
                            } else {
                                textBuilder.append(endTime.getMinutes());
                            }
                            textBuilder.append("\n");
                            textBuilder.append(scheduleResources.getSubject());
                            addViewByTime(value, textBuilder.toString(), isOverLapping(list, scheduleResources),  scheduleResources);
                        }
                        FenvatiaLog.d("日程会议结束");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        };
    };
    /**
     * 获取时间轴
     */
    private void getMomentsList() {
        // Builds a new list each call, comparing mCalendar's date with now field by field; only
        // the entry whose hour matches the current hour on the same date gets the current minute.
        moments = new ArrayList<MomentBean>();
        Calendar cl = Calendar.getInstance();
        for (int i = 0; i < 24; i++) {
            MomentBean bean = new MomentBean();
            bean.hour = i;
            boolean isSameYear = (mCalendar.get(Calendar.YEAR) == cl.get(Calendar.YEAR)) ? true : false;
            boolean isSameMonth = mCalendar.get(Calendar.MONTH) == cl.get(Calendar.MONTH) ? true : false;
            boolean isSameDay = mCalendar.get(Calendar.DAY_OF_MONTH) == cl.get(Calendar.DAY_OF_MONTH) ? true : false;
            if (isSameYear && isSameMonth && isSameDay && i == cl.get(Calendar.HOUR_OF_DAY)) {
                bean.minute = cl.get(Calendar.MINUTE) ;
            } else {
                bean.minute = -1;
            }
            moments.add(bean);
        }
    }

    /**
     * Multiplies dp by display density and adds 0.5 so truncation rounds to nearest, e.g. 25dp at
     * density 1.5 gives 37.5 + 0.5 = 38px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
