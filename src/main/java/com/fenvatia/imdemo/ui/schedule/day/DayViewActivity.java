/*
 * Shows a full-screen view without a title bar that places one CalendarDayFragment in
 * calendar_fragment_container. It passes along the "data" DayBean from the intent, or null so that
 * the fragment opens on today.
 */
package com.fenvatia.imdemo.ui.schedule.day;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.entity.DayBean;

public class DayViewActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_main);

		init();
	}

	private void init() {
		FragmentTransaction mFgtTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (getIntent() != null
				&& getIntent().getSerializableExtra("data") != null) {
			DayBean dayBean = (DayBean) getIntent().getSerializableExtra("data");
			mFgtTransaction.replace(R.id.calendar_fragment_container,
					CalendarDayFragment.newInstance(dayBean));
		} else {
			mFgtTransaction.replace(R.id.calendar_fragment_container,
					CalendarDayFragment.newInstance(null));
		}
		// Commits even after the activity state has been saved, in which case the change can be
		// lost on restore.
		mFgtTransaction.commitAllowingStateLoss();
	}

}
