/*
 * Shows a five-page swipeable week calendar and keeps the rest of the app told which week is on
 * screen. Each page is a WeekFragment for a week offset from the current one, and page 2 is the
 * current week. Whenever the page changes, the Sunday-to-Saturday text from getSelectedWeekText
 * goes out in an app-local broadcast. In the other direction, a receiver registered in
 * onCreateView and unregistered in onDestroyView moves the pager to a page index sent in a
 * week-change broadcast.
 */
package com.fenvatia.imdemo.ui.schedule.week;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatia.entcc.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 周日历查看
 */
public class CalendarWeekFragment extends Fragment
{
    /**
     * Holds the five week pages; its current item is the page number passed to
     * getSelectedWeekText.
     */
    private ViewPager mWeeksViewPager;

    /**
     * Created on the first registration and set back to null after unregistering, so each view
     * lifetime registers one instance.
     */
    private WeekChangeBroadCasetReceiver mReceiver;

    public static CalendarWeekFragment newInstance()
    {
        CalendarWeekFragment details = new CalendarWeekFragment();
        Bundle args = new Bundle();
        details.setArguments(args);

        return details;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_calendar_week2, null);

        initViews(view);

        // Registration follows the view's lifetime and onDestroyView undoes it, so the two calls
        // must stay paired.
        registerScheduleBroadCasetReceiver();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        unRegisterScheduleBroadCasetReceiver();

        super.onDestroyView();
    }

    /**
     * 获取所选页对应一周的日期范围文本
     */
    public String getSelectedWeekText(int mPageNumber)
    {
        // The text spans Sunday to Saturday. clear() resets every field so only the year, week and
        // day set below decide the date.
        Calendar cal = Calendar.getInstance(Locale.CHINA); // 获取一周的第一天
        cal.clear();
        Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
        // Page 2 is the current week. With today in week 10, page 0 gives week 8 and page 4 gives
        // week 12. Results below 1 are held at week 1, so early pages near the start of a year
        // repeat week 1.
        int weekOfYear = mCalendar.get(Calendar.WEEK_OF_YEAR) + mPageNumber - 2;
        int weekYear = mCalendar.get(Calendar.YEAR);
        // Days in late December can already count as week 1 of the next year, so the year is
        // bumped and week 1 resolves in that following year, the same rule as
        // WeekFragment.getWeekYear.
        if (mCalendar.get(Calendar.MONTH) == Calendar.DECEMBER
                && mCalendar.get(Calendar.WEEK_OF_YEAR) == 1)
        {
            weekYear++;
        }
        if (weekOfYear < 1)
        {
            cal.set(Calendar.YEAR, weekYear);
            cal.set(Calendar.WEEK_OF_YEAR, 1);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        else
        {
            cal.set(Calendar.YEAR, weekYear);
            cal.set(Calendar.WEEK_OF_YEAR, weekOfYear);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(cal.get(Calendar.YEAR));
        sb.append(getString(R.string.schedule_year));
        sb.append(cal.get(Calendar.MONTH) + 1);
        sb.append(getString(R.string.schedule_month));
        sb.append(cal.get(Calendar.DAY_OF_MONTH));
        // Only the Saturday's day of month follows the dash, so the end of the range carries no
        // year or month.
        sb.append(getString(R.string.schedule_day) + "-");
        // Cleared again so the Sunday fields do not carry over into the Saturday computation.
        cal.clear();

        if (weekOfYear < 1)
        {
            cal.set(Calendar.YEAR, weekYear);
            cal.set(Calendar.WEEK_OF_YEAR, 1);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        }
        else
        {
            cal.set(Calendar.YEAR, weekYear);
            cal.set(Calendar.WEEK_OF_YEAR, weekOfYear);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

        }

        sb.append(cal.get(Calendar.DAY_OF_MONTH));
        sb.append(getString(R.string.schedule_day));

        return sb.toString();
    }

    private void registerScheduleBroadCasetReceiver()
    {
        if (mReceiver == null)
        {
            mReceiver = new WeekChangeBroadCasetReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(WeekChangeBroadCasetReceiver.ACTION_WEEK_CHANGE);
        getActivity().registerReceiver(mReceiver, filter);
    }

    private void unRegisterScheduleBroadCasetReceiver()
    {
        getActivity().unregisterReceiver(mReceiver);
        if (mReceiver != null)
        {
            mReceiver = null;
        }
    }

    private void sendWeekViewPagerChangedBroadCast()
    {
        // Carries the selected week's range text in the "data" extra; setPackage limits delivery
        // to this app.
        Intent intent = new Intent("com.fenvatia.imdeo.action_change_current_date");
        intent.putExtra("data", getSelectedWeekText(mWeeksViewPager.getCurrentItem()));
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);
    }

    /** 初始画界面控件 */
    private void initViews(View view)
    {
        // 日历
        mWeeksViewPager = (ViewPager) view.findViewById(R.id.calendar_weeks_vp);
        ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getActivity()
                .getSupportFragmentManager());

        // This broadcast goes out before the adapter and current item are set; the one at the end
        // of this method reports page 2, the current week.
        sendWeekViewPagerChangedBroadCast();
        mWeeksViewPager.setAdapter(screenSlidePagerAdapter);
        // A limit of 3 on each side of page 2 covers all five pages, so no week fragment is
        // destroyed while swiping.
        mWeeksViewPager.setOffscreenPageLimit(3);
        mWeeksViewPager.setCurrentItem(2);
        mWeeksViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                sendWeekViewPagerChangedBroadCast();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        sendWeekViewPagerChangedBroadCast();
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter
    {
        public ScreenSlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // The position becomes the WeekFragment page number, which that fragment offsets by -2
            // weeks the same way as getSelectedWeekText.
            return WeekFragment.create(position);
        }

        @Override
        public int getCount()
        {
            // Fixed at five pages: two past weeks, the current week and two weeks ahead.
            return 5;
        }

    }

    /**
     * An inner class, so it can move this fragment's pager directly.
     */
    public class WeekChangeBroadCasetReceiver extends BroadcastReceiver
    {
        public static final String ACTION_WEEK_CHANGE = "com.fenvatia.imdeo.action_week_change";

        @Override
        public void onReceive(Context context, Intent intent)
        {

            if (intent != null)
            {
                String action = intent.getAction();
                if (action != null && action.equals(ACTION_WEEK_CHANGE))
                {

                    // A missing "mPage" extra falls back to page 0, the earliest week.
                    int mPage = intent.getIntExtra("mPage", 0);
                    mWeeksViewPager.setCurrentItem(mPage);
                }
            }
        }
    }

}
