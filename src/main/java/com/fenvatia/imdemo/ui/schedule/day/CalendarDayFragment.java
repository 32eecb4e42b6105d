/*
 * Shows one month as a ViewPager with one page per day, starting on the day given by a DayBean
 * argument or on today. Each page is a DayFragment built from its index and that same argument.
 * The initial page and every page change send a broadcast carrying the current date as text. A
 * receiver, registered when the view is created and removed when it is destroyed, moves the pager
 * to the page named in an incoming day-change broadcast.
 */
package com.fenvatia.imdemo.ui.schedule.day;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.entity.DayBean;

import java.util.Calendar;
import java.util.Locale;

public class CalendarDayFragment extends Fragment {

	private ViewPager mDaysViewPager;
	/**
	 * Supplies the year and month for the broadcast text; the day always comes from the pager's
	 * current page.
	 */
	private Calendar mCalendar;
	private DayChangeBroadCasetReceiver mReceiver;

	/**
	 * A null dayBean is accepted and makes the fragment start on today's date.
	 */
	public static CalendarDayFragment newInstance(DayBean dayBean) {
		CalendarDayFragment fragment = new CalendarDayFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", dayBean);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so the receiver lives only as long as the
		// view.
		unRegisterScheduleBroadCasetReceiver();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater
				.inflate(R.layout.fragment_calendar_week, null);

		DayBean dayBean = (DayBean) getArguments().getSerializable("data");

		if (dayBean != null) {
			initViews(rootView, dayBean);
		} else {
			initViews(rootView);
		}

		registerScheduleBroadCasetReceiver();

		return rootView;
	}

	private void initViews(View rootView, DayBean dayBean) {

		mCalendar = Calendar.getInstance();
		// clear() zeroes every field, including the time of day, so only the three date fields set
		// next define the calendar.
		mCalendar.clear();
		mCalendar.set(Calendar.YEAR, dayBean.getYear());
		// DayBean months are 1-based and Calendar's are 0-based: month 3 becomes MONTH 2.
		mCalendar.set(Calendar.MONTH, dayBean.getMonth() - 1);
		mCalendar.set(Calendar.DATE, dayBean.getDayOfMonth());
		// one page per day of the month
		int daysInMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		mDaysViewPager = (ViewPager) rootView
				.findViewById(R.id.calendar_weeks_vp);
		ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(
				getActivity().getSupportFragmentManager(), daysInMonth);
		mDaysViewPager.setAdapter(screenSlidePagerAdapter);
		// The page index is the day minus one: day 15 opens page 14, and a 29-day month has pages
		// 0 to 28.
		mDaysViewPager.setCurrentItem(mCalendar.get(Calendar.DAY_OF_MONTH) - 1);
		mDaysViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				sendDayViewPagerChangedBroadCast();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The listener is attached after setCurrentItem, so it does not report the initial page;
		// this call announces it.
		sendDayViewPagerChangedBroadCast();
	}

	private void sendDayViewPagerChangedBroadCast() {
		// With page 9 current, the text carries day 10, while the year and month stay those of
		// mCalendar.
		String timeText = String.valueOf(mCalendar.get(Calendar.YEAR))
				+ getString(R.string.schedule_year)
				+ (mCalendar.get(Calendar.MONTH) + 1)
				+ getString(R.string.schedule_month)
				+ (mDaysViewPager.getCurrentItem() + 1)
				+ getString(R.string.schedule_day);
		Intent intent = new Intent("com.fenvatia.imdeo.action_change_current_date");
		intent.putExtra("data", timeText);
		getActivity().sendBroadcast(intent);
	}

	private void initViews(View rootView) {

		// Current date and time, so the pager opens on today's page of the current month.
		mCalendar = Calendar.getInstance(Locale.CHINA);
		// one page per day of the month
		int daysInMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		mDaysViewPager = (ViewPager) rootView
				.findViewById(R.id.calendar_weeks_vp);
		ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(
				getActivity().getSupportFragmentManager(), daysInMonth);
		mDaysViewPager.setAdapter(screenSlidePagerAdapter);
		mDaysViewPager.setCurrentItem(mCalendar.get(Calendar.DAY_OF_MONTH) - 1);
		mDaysViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				sendDayViewPagerChangedBroadCast();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		sendDayViewPagerChangedBroadCast();
	}

	private void registerScheduleBroadCasetReceiver() {
		// An existing receiver instance is reused rather than replaced.
		if (mReceiver == null) {
			mReceiver = new DayChangeBroadCasetReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DayChangeBroadCasetReceiver.ACTION_DAY_CHANGE);
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	private void unRegisterScheduleBroadCasetReceiver() {
		getActivity().unregisterReceiver(mReceiver);
		if (mReceiver != null) {
			mReceiver = null;
		}
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private int pageCount;

		public ScreenSlidePagerAdapter(FragmentManager fm, int daysInMonth) {
			super(fm);
			pageCount = daysInMonth;
		}

		@Override
		public Fragment getItem(int pos) {

			// Every page gets its own position and the same "data" DayBean, which is null when the
			// fragment started on today.
			return DayFragment.create(pos,
					(DayBean) getArguments().getSerializable("data"));
		}

		@Override
		public int getCount() {
			return pageCount;
		}

	}

	public class DayChangeBroadCasetReceiver extends BroadcastReceiver {
		/**
		 * Other components send this action with an "mPage" extra to move the pager.
		 */
		public static final String ACTION_DAY_CHANGE = "com.fenvatia.imdeo.action_day_change";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equals(ACTION_DAY_CHANGE)) {
						// A missing extra falls back to 0, the first day of the month.
						int mPage = intent.getIntExtra("mPage", 0);
						mDaysViewPager.setCurrentItem(mPage);
					}
				}
			}
		}
	}
}
