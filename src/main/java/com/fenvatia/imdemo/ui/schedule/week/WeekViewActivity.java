/*
 * Full-screen activity without a title bar; onCreate places a CalendarWeekFragment in
 * calendar_fragment_container.
 */
package com.fenvatia.imdemo.ui.schedule.week;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenvatia.entcc.R;

public class WeekViewActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_main);

        init();
    }

    /**
     * 初始化一些数据及其它
     */
    private void init()
    {
        FragmentTransaction mFgtTransaction = getSupportFragmentManager().beginTransaction();
        mFgtTransaction.replace(R.id.calendar_fragment_container,
                CalendarWeekFragment.newInstance());
        // commitAllowingStateLoss lets the commit go through even after the activity's state is
        // saved, though the change is then missing from that saved state.
        mFgtTransaction.commitAllowingStateLoss();
    }

}
