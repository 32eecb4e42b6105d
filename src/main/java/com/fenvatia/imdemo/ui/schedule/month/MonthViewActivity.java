/*
 * Hosts the month calendar: it hides the title bar, sets the calendar_main layout and places a new
 * CalendarMonthFragment in calendar_fragment_container.
 */
package com.fenvatia.imdemo.ui.schedule.month;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenvatia.entcc.R;

/**
 * 安配米月视图Activity
 * 
 */
public class MonthViewActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_main);
        // 初始化fragment
        init();
    }

    private void init() {
        FragmentTransaction mFgtTransaction = getSupportFragmentManager().beginTransaction();
        mFgtTransaction.replace(R.id.calendar_fragment_container, CalendarMonthFragment.newInstance());
        // Commits even if the activity state has already been saved.
        mFgtTransaction.commitAllowingStateLoss();
	}
}
