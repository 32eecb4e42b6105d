/*
 * Shows a swipeable pager of month pages centred on the current month, where each page is a
 * MonthFragment built from how far its position lies from the middle page. Whenever a page is
 * selected, and once during setup, it broadcasts a formatted year-month label of the current page
 * in the "data" extra. While its view exists, it listens for ACTION_MONTH_CHANGE broadcasts that
 * carry year and month strings, and moves the pager to the matching page. onAttach must run before
 * onCreateView, because registering the receiver and sending broadcasts both go through the stored
 * activity.
 */
package com.fenvatia.imdemo.ui.schedule.month;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatia.entcc.R;

import java.util.Calendar;
import java.util.Locale;

public class CalendarMonthFragment extends Fragment {
    private final String TAG = CalendarMonthFragment.class.getSimpleName();

    // 默认显示前后各250个月的月份
    public static final int VIEW_PAGER_MAX_NUM = 500;

    private ViewPager mMonthsViewPager;
    /**
     * Stored in onAttach and used to register, unregister and send broadcasts, so it must be set
     * before onCreateView.
     */
    private Activity mActivity;
    
    private MonthChangeBroadCasetReceiver mReceiver;
    
    /**
     * Sets an empty arguments bundle; the fragment reads nothing from it.
     */
    public static CalendarMonthFragment newInstance() {
        CalendarMonthFragment details = new CalendarMonthFragment();
        Bundle args = new Bundle();
        details.setArguments(args);
        return details;
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_month, null);
        initViews(view);
        // The receiver is registered with each view creation and unregistered in onDestroyView, so
        // it only moves the pager while the pager exists.
        registerScheduleBroadCasetReceiver();
        return view;
    }
    
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	//移除监听器
        unRegisterScheduleBroadCasetReceiver();
    }

    /**
     * Reuses an existing receiver object, or creates one if onDestroyView cleared it.
     */
    private void registerScheduleBroadCasetReceiver(){
        if (mReceiver == null) {
            mReceiver = new MonthChangeBroadCasetReceiver();
        }
        IntentFilter filter=new IntentFilter();
        filter.addAction(MonthChangeBroadCasetReceiver.ACTION_MONTH_CHANGE);
        mActivity.registerReceiver(mReceiver, filter);
    }

    private void unRegisterScheduleBroadCasetReceiver(){
        mActivity.unregisterReceiver(mReceiver);
        if (mReceiver != null) {
            mReceiver = null;
        }
    }

    /**
     * 获取当前月份
     */
    @SuppressWarnings("unused")
    private int getCurrentMonth() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int result = calendar.get(Calendar.MONTH);
        return result + 1;
    }

    /**
     * 获取选择的月份
     */
    private String getSelectedMonth(int selectedIndex) {
        // Page 250 (half of 500) is always the current month, so page p is p-250 months away; for
        // example, p=253 is three months ahead and p=247 is three months back.
        int currentMonthIndex = VIEW_PAGER_MAX_NUM / 2;
        Calendar calendar = Calendar.getInstance();
        if (selectedIndex >= currentMonthIndex) {
            int dur = selectedIndex - currentMonthIndex;
            // 向后滑。月份+dur
            calendar.add(Calendar.MONTH, dur);
        } else {
            int dur = currentMonthIndex - selectedIndex;
            // 向前滑。月份-dur
            calendar.add(Calendar.MONTH, -dur);
        }
        // Builds the year, the year label string, the one-based month and the month label string;
        // Calendar.MONTH is zero-based, hence the +1.
        return "" + calendar.get(Calendar.YEAR) + getString(R.string.schedule_year) + (calendar.get(Calendar.MONTH) + 1)
                + getString(R.string.schedule_month);
    }

    /**
     * 发送月份改变广播
     */
    private void sendMonthViewPagerChangedBroadCast() {
        // The label of the page now shown is sent in the "data" extra.
        Intent intent = new Intent("com.fenvatia.imdeo.action_change_current_date_month");
        intent.putExtra("data", getSelectedMonth(mMonthsViewPager.getCurrentItem()));
        mActivity.sendBroadcast(intent);
    }

    private void initViews(View view) {
        mMonthsViewPager = (ViewPager) view.findViewById(R.id.calendar_months_vp);
        ScreenSlidePagerAdapter screenSlidePagerAdapter =
                new ScreenSlidePagerAdapter(getActivity().getSupportFragmentManager());
        mMonthsViewPager.setAdapter(screenSlidePagerAdapter);
        // Starts on the middle page, which is the current month.
        mMonthsViewPager.setCurrentItem(VIEW_PAGER_MAX_NUM / 2);
        mMonthsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                sendMonthViewPagerChangedBroadCast();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // for ai日历 进入首先发送一次广播
        sendMonthViewPagerChangedBroadCast();
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby pages as live fragments and rebuilds the others
     * from getItem when they are scrolled back into view.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Same offset arithmetic as getSelectedMonth; Calendar.add carries across year
            // boundaries, so going back one month from a January gives December of the previous
            // year.
            int currentMonthIndex = VIEW_PAGER_MAX_NUM / 2;
            Calendar calendar = Calendar.getInstance();
            if (position >= currentMonthIndex) {
                int dur = position - currentMonthIndex;
                // 向后滑。月份+dur
                calendar.add(Calendar.MONTH, dur);
            } else {
                int dur = currentMonthIndex - position;
                // 向前滑。月份-dur
                calendar.add(Calendar.MONTH, -dur);
            }

            // Passes the zero-based Calendar.MONTH value, which is the scale that
            // MonthFragment.create expects.
            return MonthFragment.create(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        }

        @Override
        public int getCount() {
            return VIEW_PAGER_MAX_NUM;
        }
    }
    
    public class MonthChangeBroadCasetReceiver extends BroadcastReceiver {
        public static final String ACTION_MONTH_CHANGE = "com.fenvatia.imdeo.action_month_change";
        public MonthChangeBroadCasetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(ACTION_MONTH_CHANGE)) {
                        String year = intent.getStringExtra("year");
                        String month = intent.getStringExtra("month");
                        Calendar cal1 = Calendar.getInstance();
                        int currentYear = cal1.get(Calendar.YEAR);
                        // The month extra is subtracted directly from the zero-based
                        // Calendar.MONTH value. For example, with the current month index at 2,
                        // year one less than now and month 11: dur = 12 + 2 - 11 = 3.
                        int dur = (currentYear - Integer.valueOf(year)) * 12 + cal1.get(Calendar.MONTH) - Integer.valueOf(month);
                        // With dur = 3 this selects page 247, three months back; a negative dur
                        // moves forward. The selection also fires onPageSelected, which broadcasts
                        // the new label.
                        mMonthsViewPager.setCurrentItem(VIEW_PAGER_MAX_NUM / 2 - dur);
                    }
                }
            }
        }
    }
}
