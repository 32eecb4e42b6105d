/*
 * Shows one month as a grid of day cells, built from the year and zero-based month passed through
 * create. onCreate derives the day cell list from CalendarUtils. onCreateView shows a loading
 * dialog and starts a background thread that loads schedule types and reads the month's schedules
 * for the logged-in user from the local database, asking the server only when none are stored. Any
 * non-null list then replaces the stored schedules for that month, and the UI thread installs
 * MonthGridAdapter plus a click handler. The adapter marks day cells that hold schedules; the
 * handler then either broadcasts the chosen day or opens a type menu that leads to
 * ScheduleCreateActivity.
 */
package com.fenvatia.imdemo.ui.schedule.month;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenvatia.imdemo.ui.schedule.day.CalendarBean;
import com.fenvatia.imdemo.ui.schedule.day.CalendarUtils;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.TimeUtil;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MyGridLayout;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;
import com.fenvatia.imdemo.view.menulistdialog.OnMenuListDialogCallBackListener;
import com.fenvatia.imdemo.view.schedulemenudialog.ScheduleMenuDialog;
import com.fenvatia.imdemo.view.schedulemenudialog.ScheduleMenuDialogListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthFragment extends Fragment {

    public static final String TAG = MonthFragment.class.getSimpleName();

    public static final String ARG_PAGE = "page";
    public final static String BUNDLE_TAG_YEAR = "year";
    public final static String BUNDLE_TAG_MONTH = "month";
    private ChangeBroadCasetReceiver mReceiver;

    private long start;
    private long end;

    // 日程列表
    private List<Schedule> mScheduleList = new ArrayList<Schedule>();
    // 日程类型列表
    private List<ScheduleType> mTypeList;

    /**
     * The inflated root layout itself; the adapter and the click listener are attached to it only
     * after loading succeeds.
     */
    private MyGridLayout mGridView;
    /**
     * One CalendarBean per grid cell, which can include days outside this month. MonthGridAdapter
     * sets hasSchedule on these beans, and the click listener reads it.
     */
    private List<CalendarBean> mDaysOfMonth;
    /**
     * Holds the first day of the page's month, at midnight; getFristDayOfMonth and
     * getLastDayOfMonth read its year and month.
     */
    private Calendar mCalendar;
    
    /**
     * Created and shown in initData only when null. On success it is dismissed and nulled; it is
     * also dismissed in onDestroy.
     */
    LoadingDialog loadingDialog;

    /**
     * month is zero-based, as read from Calendar.MONTH by the pager adapter.
     */
    public static Fragment create(int year, int month) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_TAG_YEAR, year);
        args.putInt(BUNDLE_TAG_MONTH, month);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int yearInteger = getArguments().getInt(BUNDLE_TAG_YEAR);
        int monthInteger = getArguments().getInt(BUNDLE_TAG_MONTH);
        mCalendar = Calendar.getInstance();
        // Clearing first zeroes the time fields, so mCalendar holds midnight rather than the
        // current time of day.
        mCalendar.clear();
        mCalendar.set(Calendar.YEAR, yearInteger);
        mCalendar.set(Calendar.MONTH, monthInteger);
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mDaysOfMonth = CalendarUtils.getInstance().getDaysOfMonth(mCalendar);
    }

    /**
     * 返回当月的第一天
     * */
    public String getFristDayOfMonth() {
    	Calendar cal = Calendar.getInstance() ;
    	cal.clear();
    	cal.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
    	cal.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));// 1月从0开始
    	cal.set(Calendar.DAY_OF_MONTH, 1);//设置当前日期为1日
    	// Produces unpadded text such as "<year>-1-1 00:00" for month index 0; it is used as the
    	// start of the month range.
    	return cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH) + 1) + "-" +cal.get(Calendar.DAY_OF_MONTH) +" 00:00";
    }
    /**
     * 返回当月的最后一天
     * */
    public String getLastDayOfMonth() {
    	Calendar cal = Calendar.getInstance() ;
    	cal.clear();
    	cal.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
    	cal.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH) + 1);// 下个月
    	// A lenient Calendar rolls day 0 back to the previous month's last day: month index 1 sets
    	// MONTH 2, day 0, which gives the 28th or 29th of month index 1. For month index 11, MONTH
    	// 12 rolls into the next January, and day 0 then gives 31 December.
    	cal.set(Calendar.DAY_OF_MONTH, 0);// 下月第0天即当月最后一天
    	return cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH) + 1) + "-" +cal.get(Calendar.DAY_OF_MONTH) + " 23:59" ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is the MyGridLayout, so it serves both as the returned view and as the
        // grid.
        mGridView = (MyGridLayout) inflater.inflate(R.layout.fragment_month, null);
        initData();
        registerScheduleBroadCasetReceiver();
        return mGridView;
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
     * 获取登陆时保存的 安配米帐号
     * 
     * @return 帐号和密码
     * 
     * */    	
    private String[] getLoginInfo(){
    	// Both values come from preferences saved at login; initData uses only the account (index
    	// 0).
    	String aipimAccount = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
    	String aipimPwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
    	return new String[] {aipimAccount , aipimPwd};
    }
    
    /**
     * The lock covers only dialog creation and starting the thread; the thread's work runs outside
     * it. Each call starts a new load.
     */
    private synchronized void initData() {
    	if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity(),
					getString(R.string.approval_loading));
			loadingDialog.show();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 类型列表
				mTypeList = ScheduleController.getInstance().queryScheduleTypes();
				
				// 日程列表：先本地获取，再联网获取
				// 1.在数据库中查找日程
				long beginTime = TimeUtil.parseDate(getFristDayOfMonth(), "yyyy-MM-dd HH:mm").getTime();
				// beginTime and endTime are epoch milliseconds from the first day at 00:00 to the
				// last day at 23:59.
				long endTime = TimeUtil.parseDate(getLastDayOfMonth(), "yyyy-MM-dd HH:mm").getTime();
				
				// Queries stored schedules created by the current user within that range; a null
				// or empty result falls through to the server request.
				mScheduleList = CoreDBProvider.getInstance().queryScheduleByCreatorAndTime(IMApplication.mySelf.getAipimId(), beginTime, endTime);
				
				// 2.如果数据库为空，在服务器端查找日程
				if(mScheduleList == null || mScheduleList.size() == 0){
					// Appending ":00" and ":59" turns the two range strings into second-precision
					// timestamps for the server request.
					mScheduleList = ScheduleController.getInstance().getCalList(getLoginInfo()[0], 0, 0, getFristDayOfMonth()+":00",
	    					getLastDayOfMonth()+":59");
				}
				
				// 3.显示结果
				if(mScheduleList == null){
					// A null list here means the server request also gave nothing. getActivity is
					// checked because the fragment may have been detached while the thread ran.
					final Activity activity = getActivity();
					if(activity != null){
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(activity, activity.getString(R.string.schedule_attach_overtime), Toast.LENGTH_SHORT).show();
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
						});
					}
				}else{
					// 删除本地当月旧日程，保存新日程
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					try {
						// parse reads only the "yyyy-MM" prefix and ignores the rest of the text,
						// so format then yields a zero-padded month key, one element long.
						Date date = sdf.parse(getFristDayOfMonth());
						String time[] = {sdf.format(date)};
						// Replaces the user's stored schedules for that month key with
						// mScheduleList, even when the list came from the database.
						CoreDBProvider.getInstance().delAndInsertSameDaySchedule(IMApplication.mySelf.getAipimId(), mScheduleList, time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// If the fragment is detached by now, the grid is never given an adapter.
					if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
									loadingDialog = null;
								}
								mGridView.setGridAdapter(new MonthGridAdapter());
								
								mGridView.setOnItemClickListener(new MyGridLayout.OnItemClickListener() {
									@Override
									public void onItemClick(Object obj, View v, int position) {
										// 有日程，发送广播切到第二个tab.否则，添加日程
										if (mDaysOfMonth.get(position).hasSchedule) {
											// Converts the zero-based month to one-based in the
											// DayBean, which goes out in the "data" extra.
											Intent intent = new Intent("com.fenvatia.imdeo.action_change_to_day_view");
											DayBean dayBean = new DayBean();
											dayBean.setYear(mCalendar.get(Calendar.YEAR));
											dayBean.setMonth(mCalendar.get(Calendar.MONTH) + 1);
											dayBean.setDayOfMonth(mDaysOfMonth.get(position).day_of_month);
											intent.putExtra("data", dayBean);
											getActivity().sendBroadcast(intent);
										} else {
											showScheduleTypeDialog();
										}
									}
								});
							}
						});
					}
				}
			}
		}).start();
    }

    /**
     * The menu lists schedule type names in mTypeList order, and the selected text is matched back
     * to its type.
     */
    private void showScheduleTypeDialog() {
        List<String> list = new ArrayList<String>();
        for (ScheduleType type : mTypeList) {
            list.add(type.getType());
        }
        // 默认日程的三种类型。前三种类型。
        final String defaultType[] = { Schedule.Type.MEETING, Schedule.Type.APPOINTMENT, Schedule.Type.ACTIVITIES
        };
        // The three default type names map to operType 1, 2 and 3, and any other name maps to 4;
        // the "type" extra carries the first ScheduleType whose name equals the text, or null if
        // none matches.
        MenuListDialog dialog =
                new MenuListDialog(getActivity(), list, new OnMenuListDialogCallBackListener() {
                    @Override
                    public void onMenuListDialogItemClick(String itemText) {
                        ScheduleType temp = null;
                        for (ScheduleType type : mTypeList) {
                            if (type.getType().equals(itemText)) {
                                temp = type;
                                break;
                            }
                        }
                        Intent intent = new Intent();
                        if (itemText.equals(defaultType[0])) {
                            intent.putExtra("operType", 1);
                            intent.setClass(getActivity(), ScheduleCreateActivity.class);
                        } else if (itemText.equals(defaultType[1])) {
                            intent.putExtra("operType", 2);
                            intent.setClass(getActivity(), ScheduleCreateActivity.class);
                        } else if (itemText.equals(defaultType[2])) {
                            intent.putExtra("operType", 3);
                            intent.setClass(getActivity(), ScheduleCreateActivity.class);
                        } else {
                            intent.putExtra("operType", 4);
                            intent.setClass(getActivity(), ScheduleCreateActivity.class);
                        }
                        intent.putExtra("type", temp);
                        getActivity().startActivity(intent);
                    }
                }, R.style.myDialogTheme, getString(R.string.schedule_event));
        dialog.show();
    }
    
    /**
     * Maps the dialog's MEETING, DATE, ACTIVITY and OTHER result codes to operType 1 to 4, as in
     * showScheduleTypeDialog.
     */
    private void showScheduleMenuDialog(){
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
				getActivity().startActivity(intent);
			}
		}, R.style.myDialogTheme);
    	dialog.show();
    }

    /**
     * Renders one view per CalendarBean; getView also records on each bean whether it has
     * schedules.
     */
    private class MonthGridAdapter implements MyGridLayout.GridAdatper {

        @Override
        public View getView(int position) {
            ViewGroup view =
                    (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.grid_item_day_of_month, null);
            // The tag comes from CalendarUtils for this day's bean.
            view.setTag(CalendarUtils.getInstance().getViewTag(mDaysOfMonth.get(position)));
            // The layout's first child shows the day number, and the second shows the day's
            // schedule subjects.
            TextView tv1 = (TextView) view.getChildAt(0);
            TextView tv2 = (TextView) view.getChildAt(1);

            tv1.setText("" + mDaysOfMonth.get(position).day_of_month);
            tv1.setPadding(0, 0, 3, 0);
            // Days outside this month are greyed and use the invalid background.
            if (!mDaysOfMonth.get(position).isCurrentMonth) {
                tv1.setTextColor(getResources().getColor(R.color.darker_gray));
                tv2.setTextColor(getResources().getColor(R.color.darker_gray));
                view.setBackgroundResource(R.drawable.invalid_bg);
            } else {
                view.setBackgroundResource(R.drawable.valid_bg);
            }
            boolean isToday = mDaysOfMonth.get(position).isToday;
            // 判断有无日程
            CalendarBean bean = mDaysOfMonth.get(position);
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            // Builds this day's bounds as 00:00 and 23:59 strings, with month_of_year appended as
            // stored in the bean.
            sb.append(bean.year).append("-").append(bean.month_of_year).append("-").append(bean.day_of_month);
            sb2.append(sb.toString());
            sb.append(" 00:00");
            sb2.append(" 23:59");
            long beginTime = TimeUtil.parseDate(sb.toString(), "yyyy-MM-dd HH:mm").getTime();
            long endTime = TimeUtil.parseDate(sb2.toString(), "yyyy-MM-dd HH:mm").getTime();
            
            StringBuilder sb3 = new StringBuilder();
            // A schedule counts for this day only if both its start and its end fall within the
            // day: 09:00 to 10:00 counts, but 23:00 to 01:00 the next day marks neither day.
            for (Schedule schedule : mScheduleList) {
				long beginTime1 = TimeUtil.parseDate(schedule.getStartTime(), "yyyy-MM-dd HH:mm").getTime();
				long endTime1 = TimeUtil.parseDate(schedule.getEndTime(), "yyyy-MM-dd HH:mm").getTime();
				// 当日有日程
				if(beginTime1 >= beginTime && endTime1 <= endTime){
					// Sets the flag on the shared bean, which the click listener later reads; it
					// is never reset to false here.
					mDaysOfMonth.get(position).hasSchedule = true;
					sb3.append(schedule.getSubject()).append("\n");// 日程主题
				}
			}
			// One subject per line, in red.
			tv2.setText(sb3.toString());
            tv2.setTextColor(getResources().getColor(R.color.red));
            return view;
        }

        @Override
        public Object getItem(int position) {
            return mDaysOfMonth.get(position);
        }

        @Override
        public int getCount() {
            return mDaysOfMonth.size();
        }
    }
    
    /**
     * 注册接收改变日程内容的广播
     */
    private void registerScheduleBroadCasetReceiver(){
        if (mReceiver == null) {
            mReceiver = new ChangeBroadCasetReceiver();
        }
        IntentFilter filter=new IntentFilter();
        filter.addAction(ChangeBroadCasetReceiver.ACTION_MONTH_CHANGE_1);
        // Registered on the host activity in onCreateView and unregistered in onDestroy.
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * 注销接收改变日程内容的广播
     */
    private void unRegisterScheduleBroadCasetReceiver(){
        getActivity().unregisterReceiver(mReceiver);
        if (mReceiver != null) {
            mReceiver = null;
        }
    }

    /**
     * 监听改变日程内容的广播
     */
    public class ChangeBroadCasetReceiver extends BroadcastReceiver {
        public static final String ACTION_MONTH_CHANGE_1 = "com.fenvatia.imdeo.action_month_change_1";
        public ChangeBroadCasetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(ACTION_MONTH_CHANGE_1)) {
                    	
                    }
                }
            }
        }
    }


	/**
	 * Dismisses any dialog still showing before the receiver is unregistered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		unRegisterScheduleBroadCasetReceiver();
	}

}
