/*
 * Shows a month calendar popup built on a ViewPager of 50 pre-inflated pages. Page 25 holds the
 * month of curDate, or of today when curDate is null, and getMonthOfPage offsets every other page
 * by one month per step. A page's day grid is built the first time instantiateItem finds it
 * without an adapter. Selecting a page sends the month to the listener and reloads that month's
 * data days on a background thread; the UI thread then swaps in a fresh grid, so the cells are
 * redrawn. Cells mark the days listed in mHasDataDaysInMonthIntArray, highlight curDate, and
 * report a tapped day before dismissing.
 */
package com.fenvatia.imdemo.view.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.location_monitor.LocationMonitorController;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorUser;
import com.fenvatia.imdemo.ui.schedule.day.CalendarBean;
import com.fenvatia.imdemo.ui.schedule.day.CalendarUtils;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MyGridLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrailMonitorDatePopupWindow extends PopupWindow
{
    /**
     * Gets the selected month and the tapped day; it is called without null checks.
     */
    private OnTrailMonitorDatePopupWindowListener listener;
    
    /**
     * The 50 page views, indexed by pager position. Pages stay here after destroyItem, so their
     * grids are reused.
     */
    private List<View> views = new ArrayList<View>();
    
    /**
     * Base date as three dash-separated numbers: year, 1-based month and day. It fixes page 25's
     * month and the highlighted cell; null means today with no highlight.
     */
    private String curDate;
    
    private ViewPager vpDate;
    
    private MonitorUser mUser;
    
    private String hasDataDaysInMonth;
    
    /**
     * The one loading dialog tracked at a time; showLoadingDialog replaces it and
     * dismissLoadingDialog clears it.
     */
    private LoadingDialog dialog;
    
    private Activity activity;
    
    /**
     * Day numbers that have records, in 31 slots. Unused slots keep the 0 of a new array, and a
     * failed load sets every slot to -1. hasData reads it while cells are built.
     */
    private int[] mHasDataDaysInMonthIntArray;
    
    /**
     * onViewPagerChanged gets the selected month as year-MM-01 with a zero-padded month.
     * OnItemClick gets a tapped day as year-month-day with no padding added.
     */
    public interface OnTrailMonitorDatePopupWindowListener
    {
        public void onViewPagerChanged(String str);
        
        public void OnItemClick(String str);
    }
    
    /**
     * Serves the prebuilt page views. Each page view is also its own key object, which is what
     * isViewFromObject checks.
     */
    private class TrailMonitorDatePagerAdapter extends PagerAdapter
    {
        private List<View> mList;
        
        public List<View> getAllData()
        {
            return mList;
        }
        
        private Context context;
        
        public TrailMonitorDatePagerAdapter(Context context, List<View> memberList)
        {
            this.context = context;
            this.mList = memberList;
            
        }
        
        @Override
        public int getCount()
        {
            return mList.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only detaches the view; it stays in mList with its grid for the next
            // instantiateItem.
            container.removeView(mList.get(position));
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            MyGridLayout mGl = (MyGridLayout)mList.get(position).findViewById(R.id.mgl_date);
            MonthGridAdapter adapter = (MonthGridAdapter)mGl.getAdapter();
            // When the grid already reports an adapter, the page is reattached without being
            // rebuilt.
            if (adapter == null)
            {
                // 以第25页为当前月，按页码偏移月份
                Calendar mCalendar = getMonthOfPage(position);
                StringBuilder sb = new StringBuilder();
                sb.append(mCalendar.get(Calendar.YEAR)).append("-").append(mCalendar.get(Calendar.MONTH) + 1).append("-")
                        .append(mCalendar.get(Calendar.DATE));
                FenvatiaLog.e(sb.toString());
                MonthGridAdapter adapter1 = new MonthGridAdapter(CalendarUtils.getInstance().getDaysOfMonth(mCalendar));
                mGl.setGridAdapter(adapter1);
            }
            
            // Index 0 puts the page first among the container's children. The returned view is the
            // key that isViewFromObject compares.
            container.addView(mList.get(position), 0);
            
            return mList.get(position);
        }
        
    }
    
    public TrailMonitorDatePopupWindow(String curDate, MonitorUser mUser, String hasDataDaysInMonth, Activity activity,
            OnTrailMonitorDatePopupWindowListener listenerTemp)
    {
        super(activity);
        this.activity = activity;
        this.listener = listenerTemp;
        this.mUser = mUser;
        this.curDate = curDate;
        
        // Parses the caller's comma-separated day list: 1,5,12 fills slots 0 to 2 and leaves the
        // rest 0. More than 31 entries overflow the array, and a non-numeric entry throws
        // NumberFormatException.
        mHasDataDaysInMonthIntArray = new int[31];
        if (hasDataDaysInMonth != null)
        {
            String[] temp = hasDataDaysInMonth.split(",");
            for (int i = 0; i < temp.length; i++)
            {
                mHasDataDaysInMonthIntArray[i] = Integer.valueOf(temp[i]);
            }
        }
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vpDate = new ViewPager(activity);
        
        // All 50 pages are inflated up front, so the pager spans 25 months before the base month
        // and 24 months after it.
        for (int i = 0; i < 50; i++)
        {
            View viewTemp = inflater.inflate(R.layout.trail_monitor_date_popup_window, null);
            views.add(viewTemp);
        }
        TrailMonitorDatePagerAdapter pa = new TrailMonitorDatePagerAdapter(activity, views);
        vpDate.setAdapter(pa);
        // Opens on the base month. The page-change listener is attached only later, so this first
        // selection loads nothing, and page 25 marks the days from the constructor's list.
        vpDate.setCurrentItem(25);
        this.setContentView(vpDate);
        this.setWidth(LayoutParams.MATCH_PARENT);
        // Fixed height of DensityUtil.dip2px(activity, 200) pixels, at full width.
        int height = DensityUtil.dip2px(activity, 200);
        this.setHeight(height);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        vpDate.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A release above the pager's top edge, in the pager's own coordinates, dismisses.
                // Returning false keeps swiping working.
                int height = vpDate.getTop();
                int y = (int)event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        TrailMonitorDatePopupWindow.this.dismiss();
                    }
                }
                return false;
            }
        });
        vpDate.setOnPageChangeListener(new OnPageChangeListener()
        {
            
            @Override
            public void onPageSelected(int position)
            {
                // Counts from curDate, as instantiateItem does.
                Calendar mCalendar = getMonthOfPage(position);
                StringBuilder sb = new StringBuilder();
                // Months below 10 get a leading zero, so March gives year-03 and December gives
                // year-12.
                int monthInt = (mCalendar.get(Calendar.MONTH) + 1);
                if (monthInt < 10)
                {
                    sb.append(mCalendar.get(Calendar.YEAR)).append("-").append("0" + monthInt);
                }
                else
                {
                    sb.append(mCalendar.get(Calendar.YEAR)).append("-").append(monthInt);
                }
                
                FenvatiaLog.e("onPageSelected -->" + sb);
                // The load receives year-MM; the listener gets the same string with -01 appended
                // after this call.
                loadDaysInMonth(sb.toString(), position);
                
                sb.append("-").append("01");
                listener.onViewPagerChanged(sb.toString());
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
                
            }
        });
    }
    
    private void showLoadingDialog()
    {
        // Dismisses any dialog still showing first, so back-to-back loads leave one visible
        // dialog.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new LoadingDialog(activity, activity.getString(R.string.bcr_file_progressbar_load_title));
        dialog.show();
    }
    
    private void dismissLoadingDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
    }
    
    /**
     * time is year-MM for the month on page position. The controller call runs off the UI thread,
     * and every view change, including dismissing the loading dialog, is posted back with
     * runOnUiThread.
     */
    private void loadDaysInMonth(final String time, final int position)
    {
        showLoadingDialog();
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                String hasDataDaysInMonth =
                        LocationMonitorController.getInstance().getMonitorRecordDaysInMonth(mUser, time);
                // A null result clears the marks; a non-null one replaces them.
                if (hasDataDaysInMonth == null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            // Every slot becomes -1, so the previous month's day numbers no longer
                            // mark cells.
                            for (int i = 0; i < mHasDataDaysInMonthIntArray.length; i++)
                            {
                                mHasDataDaysInMonthIntArray[i] = -1;
                            }
                            
                            dismissLoadingDialog();
                            
                            // 用新的月份网格替换当前页的最后一个子视图
                            @SuppressWarnings("unchecked")
                            TrailMonitorDatePagerAdapter adapter = (TrailMonitorDatePagerAdapter)vpDate.getAdapter();
                            List<View> views = adapter.getAllData();
                            if (views != null)
                            {
                                // Takes the page's ll_monitor layout and removes its last child,
                                // which the code treats as the grid, then adds a new grid. The
                                // child count is therefore the same after each reload.
                                LinearLayout ll =
                                        (LinearLayout)views.get(position).findViewById(R.id.ll_monitor);
                                FenvatiaLog.e("getChildCount -->" + ll.getChildCount());
                                ll.removeViewAt(ll.getChildCount() - 1);
                                FenvatiaLog.e("getChildCount -->" + ll.getChildCount());
                                MyGridLayout mGl = new MyGridLayout(activity);
                                // The new grid gets 7 columns and the id mgl_date, so
                                // instantiateItem finds it by that id later.
                                mGl.setColums(7);
                                mGl.setItemMargin(2);
                                mGl.setId(R.id.mgl_date);
                                mGl.setBackgroundColor(activity.getResources().getColor(R.color.calendar_bg));
                                MonthGridAdapter adapter1 = (MonthGridAdapter)mGl.getAdapter();
                                // The month counts from curDate, matching onPageSelected.
                                Calendar mCalendar = getMonthOfPage(position);
                                // A new adapter for the same month makes every cell run getView
                                // again, now reading the updated day array.
                                MonthGridAdapter adapterT =
                                        new MonthGridAdapter(CalendarUtils.getInstance().getDaysOfMonth(mCalendar));
                                mGl.setGridAdapter(adapterT);
                                
                                LayoutParams param1 =
                                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                ll.addView(mGl, param1);
                            }
                        }
                    });
                    
                }
                else
                {
                    // Drops the first 6 and the last 7 characters before splitting on commas. For
                    // a 20-character response, characters 6 to 12 remain. A response shorter than
                    // 13 characters throws here.
                    hasDataDaysInMonth =
                            hasDataDaysInMonth
                                    .subSequence(6, hasDataDaysInMonth.length()).toString();
                    hasDataDaysInMonth =
                            hasDataDaysInMonth.subSequence(0, hasDataDaysInMonth.length() - 7).toString();
                    FenvatiaLog.e("hasDataDaysInMonth-->  " + hasDataDaysInMonth);
                    if (hasDataDaysInMonth != null)
                    {
                        // A new 31-slot array is built and assigned before the UI runnable is
                        // posted, so the rebuilt grid reads it. More than 31 entries overflow it.
                        mHasDataDaysInMonthIntArray = new int[31];
                        String[] temp = hasDataDaysInMonth.split(",");
                        for (int i = 0; i < temp.length; i++)
                        {
                            mHasDataDaysInMonthIntArray[i] = Integer.valueOf(temp[i]);
                        }
                    }
                    activity.runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            // Same rebuild as the null branch, run after the new days are in
                            // place.
                            dismissLoadingDialog();
                            
                            // 用新的月份网格替换当前页的最后一个子视图
                            @SuppressWarnings("unchecked")
                            TrailMonitorDatePagerAdapter adapter = (TrailMonitorDatePagerAdapter)vpDate.getAdapter();
                            List<View> views = adapter.getAllData();
                            if (views != null)
                            {
                                LinearLayout ll =
                                        (LinearLayout)views.get(position).findViewById(R.id.ll_monitor);
                                FenvatiaLog.e("getChildCount -->" + ll.getChildCount());
                                ll.removeViewAt(ll.getChildCount() - 1);
                                FenvatiaLog.e("getChildCount -->" + ll.getChildCount());
                                MyGridLayout mGl = new MyGridLayout(activity);
                                mGl.setColums(7);
                                mGl.setItemMargin(2);
                                mGl.setId(R.id.mgl_date);
                                mGl.setBackgroundColor(activity.getResources().getColor(R.color.calendar_bg));
                                MonthGridAdapter adapter1 = (MonthGridAdapter)mGl.getAdapter();
                                Calendar mCalendar = getMonthOfPage(position);
                                MonthGridAdapter adapterT =
                                        new MonthGridAdapter(CalendarUtils.getInstance().getDaysOfMonth(mCalendar));
                                mGl.setGridAdapter(adapterT);
                                
                                LayoutParams param1 =
                                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                ll.addView(mGl, param1);
                            }
                        }
                    });
                }
                
            }
        }).start();
    }
    
    /**
     * Builds a cell view for each CalendarBean of a month. The list from CalendarUtils can include
     * days outside the month, which isCurrentMonth flags.
     */
    private class MonthGridAdapter implements MyGridLayout.GridAdatper
    {
        private List<CalendarBean> mDaysOfMonth;
        
        public MonthGridAdapter(List<CalendarBean> mDaysOfMonth)
        {
            this.mDaysOfMonth = mDaysOfMonth;
            FenvatiaLog.e("mDaysOfMonth size -->" + mDaysOfMonth.size());
        }
        
        @Override
        public View getView(final int position)
        {
            // A fresh cell is inflated on every call. Child 0 shows the day number and child 1 is
            // the data marker.
            ViewGroup view =
                    (ViewGroup)(LayoutInflater.from(activity).inflate(R.layout.grid_item_day_of_month_monitor, null));
            view.setTag(CalendarUtils.getInstance().getViewTag(mDaysOfMonth.get(position)));
            TextView tv1 = (TextView)view.getChildAt(0);
            TextView tv2 = (TextView)view.getChildAt(1);
            tv1.setText(new StringBuilder(String.valueOf(mDaysOfMonth.get(position).day_of_month)).toString());
            tv1.setPadding(0, 0, 3, 0);
            // Days from neighbouring months are greyed and get an empty click listener, so tapping
            // them does nothing.
            if (!mDaysOfMonth.get(position).isCurrentMonth)
            {
                tv1.setTextColor(activity.getResources().getColor(R.color.darker_gray));
                tv2.setTextColor(activity.getResources().getColor(R.color.darker_gray));
                view.setBackgroundResource(R.drawable.invalid_bg);
                view.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
            }
            else
            {
                view.setBackgroundResource(R.drawable.valid_bg);
                view.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CalendarBean bean = mDaysOfMonth.get(position);
                        // Builds year-month-day from the bean's fields as plain numbers, then
                        // reports it and dismisses.
                        StringBuilder sb = new StringBuilder();
                        sb.append(bean.year).append("-").append(bean.month_of_year).append("-")
                                .append(bean.day_of_month);
                        
                        listener.OnItemClick(sb.toString());
                        TrailMonitorDatePopupWindow.this.dismiss();
                    }
                });
            }
            
            // Highlights the in-month cell whose year, month and day equal curDate's.
            if (curDate != null)
            {
                String[] temp = curDate.split("-");
                if (mDaysOfMonth.get(position).isCurrentMonth)
                {
                    // Integer.valueOf is unboxed here, so the comparison is numeric, as with
                    // parseInt. curDate must have three numeric parts, or this throws.
                    if (Integer.parseInt(temp[0]) == mDaysOfMonth.get(position).year
                            && Integer.parseInt(temp[1]) == mDaysOfMonth.get(position).month_of_year
                            && Integer.valueOf(temp[2]) == mDaysOfMonth.get(position).day_of_month)
                    {
                        view.setBackgroundResource(R.drawable.current_bg);
                    }
                }
            }
            
            // The marker shows only on in-month cells whose day is in the array. With slots 3, 17,
            // 0 and so on, only days 3 and 17 are marked.
            if (hasData(mDaysOfMonth.get(position).day_of_month)
                    && mDaysOfMonth.get(position).isCurrentMonth)
            {
                tv2.setVisibility(View.VISIBLE);
            }
            else
            {
                tv2.setVisibility(View.GONE);
            }
            
            return view;
        }
        
        @Override
        public Object getItem(int position)
        {
            return mDaysOfMonth.get(position);
        }
        
        @Override
        public int getCount()
        {
            return mDaysOfMonth.size();
        }
    }
    
    /**
     * Linear scan of all slots. It returns false when the array is null or when no slot equals
     * day.
     */
    private boolean hasData(int day)
    {
        boolean has = false;
        if (mHasDataDaysInMonthIntArray != null)
        {
            for (int i = 0; i < mHasDataDaysInMonthIntArray.length; i++)
            {
                if (mHasDataDaysInMonthIntArray[i] == day)
                {
                    has = true;
                    break;
                }
            }
        }
        
        return has;
    }
    
    /**
     * Calendar for the month shown on page position, counted from curDate or, without it, today.
     * For example, position 23 gives two months before the base date.
     */
    private Calendar getMonthOfPage(int position)
    {
        // Without curDate, the calendar keeps the current date and time.
        Calendar mCalendar = Calendar.getInstance();
        // curDate is year-month-day with a 1-based month. clear() drops the time fields before
        // the date is set.
        if (curDate != null)
        {
            mCalendar.clear();
            String[] temp = curDate.split("-");
            mCalendar.set(Calendar.YEAR, Integer.valueOf(temp[0]));
            mCalendar.set(Calendar.MONTH, Integer.valueOf(temp[1]) - 1);
            mCalendar.set(Calendar.DATE, Integer.valueOf(temp[2]));
        }
        // Page 25 adds nothing, and position 0 subtracts 25 months. add carries into the year and
        // clamps the day, so moving a 31st into a 30-day month gives the 30th and still names the
        // intended month.
        mCalendar.add(Calendar.MONTH, position - 25);
        return mCalendar;
    }
}
