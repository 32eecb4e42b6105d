/*
 * Draws one week of schedules as blocks over a grid of 24 hours by 7 days. The page number from
 * create picks the week relative to the week current at onCreate, with 2 meaning that week. One
 * second after the view is made, mHandler builds the grid and starts loadData. loadData reads the
 * schedule types and the user's schedules from Sunday 00:00:00 to Saturday 23:59:59 on a worker
 * thread and hands them to mCalendarTagGetHandler. That handler draws each schedule as a coloured
 * TextView placed by weekday column and minute of day, and taps on blocks or empty cells become
 * app-local broadcasts that open the schedule screen.
 */
package com.fenvatia.imdemo.ui.schedule.week;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.schedule.ScheduleController;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleType;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.ui.schedule.ScheduleCreateActivity;
import com.fenvatia.imdemo.util.CalendarUtil;
import com.fenvatia.imdemo.util.TimeUtil;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MyGridLayout;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;
import com.fenvatia.imdemo.view.menulistdialog.OnMenuListDialogCallBackListener;
import com.fenvatia.imdemo.view.schedulemenudialog.ScheduleMenuDialog;
import com.fenvatia.imdemo.view.schedulemenudialog.ScheduleMenuDialogListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class WeekFragment extends Fragment
{
    public static final String TAG = "WeekFragment";

    public static final String ARG_PAGE = "page";

    /**
     * Background grid of 24 x 7 cells; it catches taps on empty slots.
     */
    private MyGridLayout mGridView; // 周日历列表

    /**
     * Week offset read from the arguments; 2 is the week of mCalendar, and smaller numbers are
     * earlier weeks.
     */
    private int mPageNumber;

    /**
     * Taken once in onCreate; every week range on this page is computed from its week and year.
     */
    private Calendar mCalendar;

    /**
     * Screen width in pixels, the basis of getCellWith.
     */
    private int mScreemWith;

    /**
     * Written by the loadData thread and read by the tap handlers to find the ScheduleType whose
     * name matches.
     */
    private List<ScheduleType> mTypeList;

    public static Fragment create(int pageNumber)
    {
        WeekFragment fragment = new WeekFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);

        mCalendar = Calendar.getInstance(Locale.CHINA);

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        mScreemWith = metric.widthPixels;

    }

    /**
     * Frame layered over the grid; addViewByTime adds the schedule blocks to it.
     */
    private FrameLayout mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // 装载布局
        View view = inflater.inflate(R.layout.fragment_week, null);
        mContainer = (FrameLayout) view.findViewById(R.id.frame);
        mGridView = (MyGridLayout) view.findViewById(R.id.list);
        // Grid building and loading start one second after the view is created, through message 0
        // on mHandler. onDestroyView removes this if the view goes first.
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                mHandler.sendEmptyMessage(0);
            }
        }, 1000);
        return view;
    }

    public String getFristDayOfWeek()
    {
        Calendar cal = Calendar.getInstance(Locale.CHINA); // 获取一周的第一天
        cal.clear();
        // Same offset as in CalendarWeekFragment: page 2 is mCalendar's week, and results below 1
        // become week 1.
        int weekOfYear = mCalendar.get(Calendar.WEEK_OF_YEAR) + mPageNumber - 2;
        if (weekOfYear < 1)
        {
            cal.set(Calendar.YEAR, getWeekYear());
            cal.set(Calendar.WEEK_OF_YEAR, 1);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        else
        {
            cal.set(Calendar.YEAR, getWeekYear());
            cal.set(Calendar.WEEK_OF_YEAR, weekOfYear);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }

        // Month and day are not zero-padded, so month 3 and day 5 give "-3-5"; loadData parses the
        // result with TimeUtil.
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
                + cal.get(Calendar.DAY_OF_MONTH) + " 00:00:00";
    }

    /**
     * The year of mCalendar's week: late December can already be week 1 of the next year.
     */
    private int getWeekYear()
    {
        int weekYear = mCalendar.get(Calendar.YEAR);
        if (mCalendar.get(Calendar.MONTH) == Calendar.DECEMBER
                && mCalendar.get(Calendar.WEEK_OF_YEAR) == 1)
        {
            weekYear++;
        }
        return weekYear;
    }

    public String getLastDayOfWeek()
    {
        Calendar cal = Calendar.getInstance(Locale.CHINA); // 获取一周的最后一天
        cal.clear();
        int weekOfYear = mCalendar.get(Calendar.WEEK_OF_YEAR) + mPageNumber - 2;
        if (weekOfYear < 1)
        {
            cal.set(Calendar.YEAR, getWeekYear());
            cal.set(Calendar.WEEK_OF_YEAR, 1);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        }
        else
        {
            cal.set(Calendar.YEAR, getWeekYear());
            cal.set(Calendar.WEEK_OF_YEAR, weekOfYear);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        }

        // The range ends at Saturday 23:59:59, so the query in loadData covers the whole Saturday.
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
                + cal.get(Calendar.DAY_OF_MONTH) + " 23:59:59";

    }

    private int getRandomColor()
    {
        // Picks one of five colour resources with equal chance, and each value from 0 to 4 has a
        // case. The colour is not tied to the schedule type, so a block may get a different colour
        // each time it is drawn.
        Random random = new Random();
        int type = random.nextInt(5);
        int color = R.color.meeting;
        switch (type)
        {
        case 0:
            color = R.color.meeting;
            break;
        case 1:
            color = R.color.tasking;
            break;
        case 2:
            color = R.color.blue;
            break;
        case 3:
            color = R.color.cyan;
            break;
        case 4:
            color = R.color.green;
            break;
        }

        return color;
    }

    private int getCellWith()
    {
        // Seven equal columns from the screen width less 20dp. For example, 1080 px at density 3
        // leaves 1080 - 60 = 1020, which gives 145 px per column after integer division.
        int total = mScreemWith - dip2px(getActivity(), 20);
        return total / 7;
    }

    private boolean isOverLapping(List<Schedule> resourcesList, Schedule resourcesSchedule)
    {
        long start = TimeUtil.parseDate(resourcesSchedule.getStartTime(), "yyyy-MM-dd HH:mm")
                .getTime();

        long end = TimeUtil.parseDate(resourcesSchedule.getEndTime(), "yyyy-MM-dd HH:mm").getTime();

        for (Schedule temp : resourcesList)
        {
            long startTemp = TimeUtil.parseDate(temp.getStartTime(), "yyyy-MM-dd HH:mm").getTime();

            long endTemp = TimeUtil.parseDate(temp.getEndTime(), "yyyy-MM-dd HH:mm").getTime();

            // Counts as overlap only when an endpoint of the given schedule lies strictly inside
            // another's interval; touching endpoints or an identical interval give false.
            if ((start > startTemp && start < endTemp) || (end > startTemp && end < endTemp))
            {
                return true;
            }

        }

        return false;
    }

    /**
     * values holds start and end as minutes since midnight, used directly as dp. For example, 9:30
     * to 11:00 is {570, 660}, giving a block 90dp high with its top at 570dp. marginLeft picks the
     * weekday column in pixels.
     */
    private void addViewByTime(int[] values, String text, int marginLeft, final Schedule schedule)
    {

        TextView tv = new TextView(getActivity());
        tv.setBackgroundColor(getResources().getColor(getRandomColor()));
        tv.setTextColor(Color.WHITE);
        tv.setText(text);
        tv.setGravity(Gravity.TOP);
        tv.setPadding(dip2px(getActivity(), 8), dip2px(getActivity(), 8), 0, 0);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(getCellWith(),
                dip2px(getActivity(), values[1] - values[0]));
        p.topMargin = dip2px(getActivity(), values[0]);
        p.leftMargin = marginLeft;
        tv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A key-down broadcast goes out first, and then the detail request goes out as a
                // second broadcast.
                Intent intent = new Intent("com.fenvatia.imdeo.action_fragment_key_down");
                intent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(intent);
                intent = new Intent();
                String type = schedule.getScheduleType();
                ScheduleType scheduleType = null;
                // scheduleType stays null when no loaded type has this name, and it is still put
                // in the intent.
                for (ScheduleType temp : mTypeList)
                {
                    if (temp.getType().equals(type))
                    {
                        scheduleType = temp;
                        break;
                    }
                }

                // The built-in types map to their own detail mode; any other type opens as
                // DETAIL_TYPE_OTHER.
                if (type.equals(Schedule.Type.MEETING))
                {
                    intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_MEETING);
                }
                else if (type.equals(Schedule.Type.ACTIVITIES))
                {
                    intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_ACTIVITY);
                }
                else if (type.equals(Schedule.Type.APPOINTMENT))
                {
                    intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_DATE);
                }
                else
                {
                    intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_OTHER);
                }
                intent.putExtra("data", schedule);
                intent.putExtra("type", scheduleType);
                intent.setAction("com.fenvatia.imdeo.action_open_schedule_create_activity");
                intent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(intent);
            }
        });
        mContainer.addView(tv, p);
    }

    /**
     * Runs on the main thread; message 0 carries the List<Schedule> sent by loadData.
     */
    Handler mCalendarTagGetHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {

            case 0:
                try
                {
                    // A null list draws nothing. Any exception while drawing is printed, and the
                    // rest of that batch is skipped.
                    List<Schedule> result = (List<Schedule>) msg.obj;

                    if (null != result)
                    {
                        Date start;
                        Date end;
                        for (Schedule temp : result)
                        {
                            start = TimeUtil.parseDate(temp.getStartTime(), "yyyy-MM-dd HH:mm");

                            end = TimeUtil.parseDate(temp.getEndTime(), "yyyy-MM-dd HH:mm");

                            // Only the time of day of start and end is used, and the column comes
                            // from the start time, so each schedule is drawn in its start day's
                            // column.
                            int[] values = new int[]
                            {
                                    (start.getHours() * 60 + start.getMinutes()),
                                    end.getHours() * 60 + end.getMinutes()
                            };
                            StringBuilder showText = new StringBuilder();

                            if (temp.getScheduleType().equals(Schedule.Type.MEETING))
                            {
                                showText.append(getString(R.string.schedule_metting));
                            }
                            else if (temp.getScheduleType().equals(Schedule.Type.ACTIVITIES))
                            {
                                showText.append(getString(R.string.schedule_activity));
                            }
                            else if (temp.getScheduleType().equals(Schedule.Type.APPOINTMENT))
                            {
                                showText.append(getString(R.string.schedule_date));
                            }
                            else
                            {
                                showText.append(temp.getScheduleType() + " ");
                            }

                            // Hours are not padded and minutes are padded to two digits, so the
                            // text reads like 9:05-10:30, with the subject on the next line.
                            showText.append(start.getHours());
                            showText.append(":");
                            if (start.getMinutes() < 10)
                            {
                                showText.append("0");
                                showText.append(start.getMinutes());
                            }
                            else
                            {
                                showText.append(start.getMinutes());
                            }

                            showText.append("-");

                            showText.append(end.getHours());
                            showText.append(":");
                            if (end.getMinutes() < 10)
                            {
                                showText.append("0");
                                showText.append(end.getMinutes());
                            }
                            else
                            {
                                showText.append(end.getMinutes());
                            }

                            showText.append("\n");
                            showText.append(temp.getSubject());
                            CalendarUtil calendarUtil = new CalendarUtil();
                            String timeText = temp.getStartTime();
                            // getWeek turns the start time into a weekday name, and both Chinese
                            // and English names are matched below.
                            timeText = calendarUtil.getWeek(timeText);
                            int cellWith = getCellWith();
                            // 这里计算在哪天 画在哪
                            if (timeText.equals("星期一") || timeText.equals("Monday"))
                            {
                                addViewByTime(values, showText.toString(), (cellWith + 1) * 1, temp);
                            }
                            else if (timeText.equals("星期二") || timeText.equals("Tuesday"))
                            {
                                addViewByTime(values, showText.toString(), (cellWith + 1) * 2, temp);
                            }
                            else if (timeText.equals("星期三") || timeText.equals("Wednesday"))
                            {
                                addViewByTime(values, showText.toString(), (cellWith + 1) * 3, temp);
                            }
                            else if (timeText.equals("星期四") || timeText.equals("Thursday"))
                            {
                                addViewByTime(values, showText.toString(), (cellWith + 1) * 4, temp);
                            }
                            else if (timeText.equals("星期五") || timeText.equals("Friday"))
                            {
                                addViewByTime(values, showText.toString(), (cellWith + 1) * 5, temp);
                            }
                            else if (timeText.equals("星期六") || timeText.equals("Saturday"))
                            {
                                addViewByTime(values, showText.toString(), (cellWith + 1) * 6, temp);
                            }
                            else if (timeText.equals("星期日") || timeText.equals("Sunday"))
                            {
                                addViewByTime(values, showText.toString(), (cellWith + 1) * 0, temp);
                            }
                        }

                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            }
        }
    };

    /**
     * Handles message 0 posted from onCreateView: it fills the grid, wires cell taps to the type
     * dialog, and then starts loadData.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
            case 0:
                mGridView.setGridAdapter(new MyGridLayout.GridAdatper()
                {

                    @Override
                    public View getView(final int position)
                    {
                        final ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity())
                                .inflate(R.layout.grid_item_day_of_month, null);
                        TextView tv1 = (TextView) view.getChildAt(0);
                        TextView tv2 = (TextView) view.getChildAt(1);
                        if (position == 0)
                        {
                            tv1.setText("");
                        }
                        else
                        {
                            tv1.setText("");
                        }

                        tv1.setPadding(0, 0, 3, 0);

                        tv1.setTextColor(getResources().getColor(R.color.darker_gray));
                        tv2.setTextColor(getResources().getColor(R.color.darker_gray));

                        // 分割

                        int tempNum = position % 7;

                        int tempNum2 = tempNum % 2;

                        if (tempNum2 == 1)
                        {
                            view.setBackgroundResource(R.drawable.valid_bg);
                        }
                        else
                        {
                            view.setBackgroundResource(R.drawable.current_bg);
                        }

                        return view;
                    }

                    @Override
                    public int getCount()
                    {
                        // One cell for each hour of each of the seven days.
                        return 24 * 7;
                    }

                    @Override
                    public Object getItem(int position)
                    {
                        return position;
                    }
                });
                mGridView.setOnItemClickListener(new MyGridLayout.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(Object obj, View v, int index)
                    {
                        // Every empty cell opens the same type dialog; the tapped index does not
                        // pick a day or hour.
                        showScheduleTypeDialog();
                    }

                });

                loadData();
                break;
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onDestroyView()
    {
        // Removes the delayed start runnable and any pending message 0, so the grid is not built
        // for a view that is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private LoadingDialog loadingDialog;

    private void loadData()
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Runs off the main thread. Results go back through mCalendarTagGetHandler because
                // views may only be changed on the main thread.
                mTypeList = ScheduleController.getInstance().queryScheduleTypes();

                List<Schedule> allScheduleList = new ArrayList<Schedule>();
                CalendarUtil calendarUtil = new CalendarUtil();
                // The range runs from Sunday 00:00:00 to Saturday 23:59:59 of this page's week, in
                // epoch milliseconds.
                long beginTime = TimeUtil.parseDate(getFristDayOfWeek(), "yyyy-MM-dd HH:mm:ss")
                        .getTime();

                long endTime = TimeUtil.parseDate(getLastDayOfWeek(), "yyyy-MM-dd HH:mm:ss")
                        .getTime();

                // Fetches only schedules created by the user held in IMApplication.mySelf.
                List<Schedule> temp = CoreDBProvider.getInstance().queryScheduleByCreatorAndTime(
                        IMApplication.mySelf.getAipimId(), beginTime, endTime);

                Message msg = mCalendarTagGetHandler.obtainMessage();
                msg.obj = temp;
                msg.what = 0;
                mCalendarTagGetHandler.sendMessage(msg);

            }
        }).start();
    }

    private void showScheduleTypeDialog()
    {
        // The dialog items are the loaded type names, in mTypeList's order.
        List<String> list = new ArrayList<String>();
        for (ScheduleType type : mTypeList)
        {
            list.add(type.getType());
        }
        final String[] defaultType = new String[]
        {
                Schedule.Type.MEETING, Schedule.Type.APPOINTMENT, Schedule.Type.ACTIVITIES
        };
        MenuListDialog dialog = new MenuListDialog(getActivity(), list,
                new OnMenuListDialogCallBackListener()
                {

                    @Override
                    public void onMenuListDialogItemClick(String itemText)
                    {
                        ScheduleType temp = null;
                        for (ScheduleType type : mTypeList)
                        {
                            if (type.getType().equals(itemText))
                            {
                                temp = type;
                                break;
                            }
                        }

                        Intent intent = new Intent();
                        // The three built-in types map to operType 1 to 3, and every other type
                        // maps to 4. The matched ScheduleType, or null, goes in "type".
                        if (itemText.equals(defaultType[0]))
                        {
                            intent.putExtra("operType", 1);
                        }
                        else if (itemText.equals(defaultType[1]))
                        {
                            intent.putExtra("operType", 2);
                        }
                        else if (itemText.equals(defaultType[2]))
                        {
                            intent.putExtra("operType", 3);
                        }
                        else
                        {
                            intent.putExtra("operType", 4);
                        }

                        intent.putExtra("type", temp);
                        intent.setAction("com.fenvatia.imdeo.action_open_schedule_create_activity");
                        intent.setPackage(getActivity().getPackageName());
                        getActivity().sendBroadcast(intent);

                    }
                }, R.style.myDialogTheme, getString(R.string.schedule_event));
        dialog.show();
    }

    /**
     * Maps the menu dialog's result code to the same operType numbers as showScheduleTypeDialog
     * but sends no "type" extra. A code outside the four cases sends the broadcast without an
     * operType.
     */
    private void showScheduleMenuDialog()
    {

        ScheduleMenuDialog dialog = new ScheduleMenuDialog(getActivity(),
                new ScheduleMenuDialogListener()
                {

                    @Override
                    public void processResult(int reslutCode)
                    {
                        Intent intent = new Intent();
                        switch (reslutCode)
                        {
                        case MEETING:
                            intent.putExtra("operType", 1);
                            break;
                        case DATE:
                            intent.putExtra("operType", 2);
                            break;
                        case ACTIVITY:
                            intent.putExtra("operType", 3);
                            break;
                        case OTHER:
                            intent.putExtra("operType", 4);
                            break;
                        }

                        intent.setAction("com.fenvatia.imdeo.action_open_schedule_create_activity");
                        intent.setPackage(getActivity().getPackageName());
                        getActivity().sendBroadcast(intent);
                    }
                }, R.style.myDialogTheme);
        dialog.show();
    }

    public static int dip2px(Context context, float dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 7dp at density 1.5 gives 10.5
        // + 0.5 = 11 rather than 10.
        return (int) (dipValue * scale + 0.5f);
    }

}
