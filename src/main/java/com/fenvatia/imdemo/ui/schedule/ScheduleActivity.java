/*
 * Hosts the schedule screen as an ActivityGroup that embeds one of three child activities (day,
 * week or month view) in a FrameLayout and keeps a drop-down list of day, week or month labels in
 * step with it. On creation it builds the UI, registers a receiver for the child views' broadcasts
 * and starts background loads of subordinates and schedule types. It then fetches three months of
 * schedules from the server into the local database before showing the day view again. The host
 * and the child views talk only through broadcast actions: list clicks send page or month changes
 * out, and the children send back date text, view switches and requests to open the create screen.
 * currentViewType decides which broadcast a list click sends, while needToBackMonthView and
 * mMonthJumpDayBean let back return to the month view after a jump from it into a day.
 */
package com.fenvatia.imdemo.ui.schedule;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.controller.schedule.ScheduleController;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.entity.DayBean;
import com.fenvatia.imdemo.ui.schedule.day.CalendarBean;
import com.fenvatia.imdemo.ui.schedule.day.CalendarUtils;
import com.fenvatia.imdemo.ui.schedule.day.DayViewActivity;
import com.fenvatia.imdemo.ui.schedule.month.MonthViewActivity;
import com.fenvatia.imdemo.ui.schedule.week.WeekViewActivity;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.TimeCountUtil;
import com.fenvatia.imdemo.util.TimeUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.ViewSelectPopupWindow;
import com.fenvatia.imdemo.view.schedulemenudialog.ScheduleMenuDialog;
import com.fenvatia.imdemo.view.schedulemenudialog.ScheduleMenuDialogListener;
import com.fenvatia.imdemo.view.subemployeedialog.OnSubemployeeListDialogCallBackListener;
import com.fenvatia.imdemo.view.subemployeedialog.SubemployeeListDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * @Description 日程主界面
 */
public class ScheduleActivity extends ActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ScheduleActivity";
	
	/**
	 * Codes stored in currentViewType; onItemClick picks the broadcast action to send by comparing
	 * against them.
	 */
	public static final int DAY_VIEW = 0;
	public static final int WEEK_VIEW = 1;
	public static final int MONTH_VIEW = 2;
	
	private ListView lvScheduleTime;
	private FrameLayout flContainer;
	/**
	 * Index of the last clicked list row; stays -1 until a row is clicked.
	 */
	private int curPosition = -1;
	private TextView tvCurrentTime;
	private int currentViewType = DAY_VIEW;
	/**
	 * Holds the result of queryServerScheduleTypes, assigned from a worker thread.
	 */
	private boolean isLoadTyep = false;
	/**
	 * Set when the day view was opened from the month view through ACTION_CHANGE_TO_DAY_VIEW; back
	 * then restores the month view instead of finishing.
	 */
	private boolean needToBackMonthView = false;
	
	/**
	 * The day jumped to from the month view; its year and month tell the restored month view which
	 * page to show.
	 */
	private DayBean mMonthJumpDayBean;
	private ScheduleBroadCasetReceiver mReceiver;
	
	/** 下属的下属列表 */
	public static List<Underling> underlingSubemployeeList = new ArrayList<Underling>();
	/**
	 * Null whenever no dialog is showing: showLoadingDialog creates one only when null and
	 * dismissLoadingDialog clears it, so at most one exists at a time.
	 */
	LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		// Timing starts here and ends when the server load finishes, where the elapsed time is
		// printed.
		TimeCountUtil.getInstance().setStartTime();
		// initUI must come before loadData, which uses flContainer and lvScheduleTime.
		initUI();
		registerScheduleBroadCasetReceiver();
		loadUnderlingList();
		loadServerScheduleTypes();
		
		//请求数据
		loadData();

	}
	

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the receiver registered in onCreate is removed so neither
		// outlives the activity.
		super.onDestroy();
		dismissLoadingDialog();
		unRegisterScheduleBroadCasetReceiver();
	}

	/**
	 * A call while a dialog is already showing does nothing, so repeated calls don't stack
	 * dialogs.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, getString(R.string.approval_loading));
			loadingDialog.show();
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Clearing the reference lets the next showLoadingDialog build a fresh dialog.
			loadingDialog = null;
		}
	}
	private void loadServerScheduleTypes() {
		// Runs on a worker thread so the server query stays off the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				isLoadTyep = ScheduleController.getInstance().queryServerScheduleTypes();
			}
		}).start();
	}
	
	/**
	 * Shows the day view at once, then, when online, fetches schedules from the first day of last
	 * month to the last day of next month, replaces those three months in the local database and
	 * rebuilds the day view; it also starts the group list load.
	 */
	private void loadData() {
		
		Intent intent = new Intent();
		// Each switch removes the old child view first so only one embedded view is shown in the
		// container.
		flContainer.removeAllViews();
		intent.setClass(ScheduleActivity.this, DayViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Uses the same "dayview" id as changeToDayView, so both address the same embedded
		// activity slot.
		flContainer.addView(getLocalActivityManager().startActivity("dayview",intent).getDecorView());
		currentViewType = DAY_VIEW;
		
		boolean isNetWorkConnected = NetWorkUtil.getNetworkConnectionStatus(ScheduleActivity.this);
		// Offline, only a toast is shown; the day view keeps whatever the local database holds and
		// no loading dialog appears.
		if (!isNetWorkConnected) {
			Toast.makeText(ScheduleActivity.this, getString(R.string.schedule_please_check_net), Toast.LENGTH_SHORT).show();
		}else {

			mstartTime = System.currentTimeMillis();
			showLoadingDialog();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Parsing and re-formatting through "yyyy-MM" zero-pads the month, e.g. a
					// built string ending in -3 comes out ending in -03, matching the keys passed
					// to delAndInsertSameDaySchedule.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					String strCurMonth = null;
					String strEndMonth = null;
					String strStartMonth = null;
					String dstart = null;
					String dend = null;
					try {
						Calendar tempCal = Calendar.getInstance();
						strCurMonth = tempCal.get(Calendar.YEAR) + "-" + (tempCal.get(Calendar.MONTH)+1);
						Date date = sdf.parse(strCurMonth);
						strCurMonth = sdf.format(date);
						// Moves to next month; dend is its last day from getActualMaximum, and
						// this string is not zero-padded.
						tempCal.add(Calendar.MONTH, 1);
						strEndMonth = tempCal.get(Calendar.YEAR) + "-" + (tempCal.get(Calendar.MONTH)+1);
						date = sdf.parse(strEndMonth);
						strEndMonth = sdf.format(date);
						dend = tempCal.get(Calendar.YEAR)+"-"+(tempCal.get(Calendar.MONTH)+1)+"-"+tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);
						// Minus two from next month lands on last month; Calendar carries the
						// year, e.g. current month 1 gives next month 2 and previous month 12 of
						// the prior year.
						tempCal.add(Calendar.MONTH, -2);
						strStartMonth = tempCal.get(Calendar.YEAR) + "-" + (tempCal.get(Calendar.MONTH)+1);
						date = sdf.parse(strStartMonth);
						strStartMonth = sdf.format(date);
						dstart = tempCal.get(Calendar.YEAR)+"-"+(tempCal.get(Calendar.MONTH)+1)+"-01";
						
						long a = System.currentTimeMillis();
						// Only the stored account from getLoginInfo is sent; both bounds carry "
						// 00:00:00", so the end is the start of the last day of next month.
						List<Schedule> list = ScheduleController.getInstance().getCalList(getLoginInfo()[0], 0, 0, dstart+" 00:00:00",dend+" 00:00:00");
						long b = System.currentTimeMillis();
						// A null list is treated as a timeout: a toast is shown and the screen
						// finishes, and the return skips both the database update and the
						// completion runnable.
						if (list == null) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), getString(R.string.schedule_attach_overtime), Toast.LENGTH_SHORT).show();
									finish();
								}
							});
							return;
						}
						a = System.currentTimeMillis();
						// Replaces stored schedules for previous, current and next month (the
						// three yyyy-MM keys) with the fetched list.
						CoreDBProvider.getInstance().delAndInsertSameDaySchedule(IMApplication.mySelf.getAipimId(), list, new String[] {strStartMonth,strCurMonth,strEndMonth});
						b = System.currentTimeMillis();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Runs after a parse failure as well, so the dialog is always dismissed on
					// this path.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissLoadingDialog();
							mendTime = System.currentTimeMillis();
							// Rebuilds the day view for today so it reads the freshly stored data,
							// and resets the list to the current month's days.
							changeToDayView(null);
							
							TimeCountUtil.getInstance().setEndTime();
							TimeCountUtil.getInstance().printTime("日程界面<>contacts.scheduleList==>");
						}
					});
				}
			}).start();
			/**获取群组列表*/
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Skipped when no chat room controller exists; otherwise queries groups whose
					// member id is the enterprise id joined to IMManager.domain with "@".
					if (IMManager.getImManager().getChatRoomController() != null) {
						List<GroupChat> temp = IMManager.getImManager().getChatRoomController().queryChatRoomByMemberId(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)+ "@" + IMManager.domain);
						if (temp != null) {
							FenvatiaLog.d("===>ScheduleActivity"+temp.size());
							// The cast needs the returned list to be an ArrayList.
							loadGroupMemberThread((ArrayList<GroupChat>) temp);
						}
					}
				}
			}).start();
		}
	}
	
	/**启动线程，获取群成员*/
	private void loadGroupMemberThread(final ArrayList<GroupChat> temp) {
		// Cleared on the calling thread before the worker refills it, so readers may see the map
		// empty or partly filled until the worker ends.
		MainActivity.groupMap.clear();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
					for (GroupChat gc : temp) {
						// Each group is looked up again by id; groups not found are skipped, and
						// found ones get their own user id added as a member with an empty name.
						GroupChat groupChat = IMManager.getImManager().getChatRoomController().queryChatRoomByRoomName(gc.getGroupId());
						if (groupChat != null) {
							groupChat.getMemberList().add(new FriendInfo(groupChat.getUserId(), ""));
							MainActivity.groupMap.put(gc.getGroupId(), groupChat);
						}
					}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 显示添加日程界面
	 */
	private void showScheduleMenuDialog() {
		// Dialog results map to operType 1 to 4 (meeting, date, activity, other) passed to
		// ScheduleCreateActivity.
		ScheduleMenuDialog dialog = new ScheduleMenuDialog(ScheduleActivity.this,new ScheduleMenuDialogListener() {
			
			@Override
			public void processResult(int reslutCode) {
				Intent intent = new Intent();
				switch (reslutCode) {
				case MEETING:
					intent.putExtra("operType", 1);
					intent.setClass(ScheduleActivity.this, ScheduleCreateActivity.class);
					break;
				case DATE:
					intent.putExtra("operType", 2);
					intent.setClass(ScheduleActivity.this, ScheduleCreateActivity.class);
					break;
				case ACTIVITY:
					intent.putExtra("operType", 3);
					intent.setClass(ScheduleActivity.this, ScheduleCreateActivity.class);
					break;
				case OTHER:
					intent.putExtra("operType", 4);
					intent.setClass(ScheduleActivity.this, ScheduleCreateActivity.class);
					break;

				default:
					break;
				}
				startActivity(intent);
			}
		}, R.style.myDialogTheme);
		dialog.show();
	}
	
	/**
	 * 获取当月的数据源
	 * @return
	 */
	private List<String> getCurrentMonthDay() {
		// Produces one label per day of the current month, e.g. 30 labels for a 30-day month,
		// built from the year, month and day suffix strings.
		Calendar cl = Calendar.getInstance();
		List<String> result = new ArrayList<String>();
		int maxDay = TimeUtil.getCurrentMonthLastDay();
        for (int i = 1; i <= maxDay; i++) {
            result.add( cl.get( Calendar.YEAR ) + getString(R.string.schedule_year) + (cl.get( Calendar.MONTH ) + 1 ) + getString(R.string.schedule_month) + i + getString(R.string.schedule_day));
        }
        return result;
	}
	
	private List<String> getPointMonthDay(DayBean dayBean) {
		// Clearing before setting fields keeps the current time from leaking into the calendar;
		// DayBean months are 1-based, so one is subtracted.
		Calendar cl = Calendar.getInstance();
		cl.clear();
		if (dayBean != null) {
			cl.set(Calendar.YEAR, dayBean.getYear());
			cl.set(Calendar.MONTH, dayBean.getMonth()-1);
			cl.set(Calendar.DAY_OF_MONTH, dayBean.getDayOfMonth());
		}else {
			cl = Calendar.getInstance();
		}
		
		List<String> result = new ArrayList<String>();
		// Length of the chosen month, e.g. 29 for February of a leap year.
		int maxDay = cl.getActualMaximum(Calendar.DATE);
        for (int i = 1; i <= maxDay; i++) {
            result.add( cl.get( Calendar.YEAR ) + getString(R.string.schedule_year) + (cl.get( Calendar.MONTH ) + 1 ) + getString(R.string.schedule_month) + i + getString(R.string.schedule_day));
        }
        return result;
	}
	
	/**
	 * 获取当前月的周数
	 * @return
	 */
	private List<String> getCurrentWeeks() {
		List<String> result = new ArrayList<String>();
		// Pages 0 to 4 become offsets -2 to +2 in getSelectedWeekText, so the third label is the
		// current week.
		for(int i = 0;i < 5;i++) {
			result.add(getSelectedWeekText(i));
		}
		return result;
	}
	
	private List<String> getMonths() {
		List<String> result = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		// Twelve month labels, all for the current year.
		for(int i = 1;i <=12; i++) {
			result.add(cal.get(Calendar.YEAR) + getString(R.string.schedule_year) + i + getString(R.string.schedule_month));
		}
		return result;
	}
	
	private String getSelectedWeekText(int mPageNumber) {
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.clear();
		Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
		// Page 2 is the current week; e.g. page 0 during week 10 gives week 8.
		int weekOfYear = mCalendar.get(Calendar.WEEK_OF_YEAR) + mPageNumber -2;
		int weekYear = mCalendar.get(Calendar.YEAR);
		// In December, a week numbered 1 belongs to the next year, so the year is advanced to keep
		// the week lookup in that year.
		if (mCalendar.get(Calendar.MONTH) == Calendar.DECEMBER && mCalendar.get(Calendar.WEEK_OF_YEAR) == 1) {
			weekYear++;
		}
		// Weeks before the first are clamped to week 1 instead of reaching into the prior year.
		if(weekOfYear < 1){
			cal.set(Calendar.YEAR, weekYear);
			cal.set(Calendar.WEEK_OF_YEAR, 1);
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		}else{
			cal.set(Calendar.YEAR, weekYear);
			cal.set(Calendar.WEEK_OF_YEAR, weekOfYear);
			cal.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
		}
		StringBuilder sb = new StringBuilder();
		// Label starts with full year, month and day of the week's Sunday followed by a dash; the
		// Saturday end adds only its day, so a week spanning two months shows no second month.
		sb.append(cal.get(Calendar.YEAR)).append(getString(R.string.schedule_year)).append(cal.get(Calendar.MONTH)+1).append(getString(R.string.schedule_month)).append(cal.get(Calendar.DAY_OF_MONTH)).append(getString(R.string.schedule_day)+"-");
		// Cleared again so the Saturday is computed from the same year and week fields alone.
		cal.clear();
		if(weekOfYear < 1){
			cal.set(Calendar.YEAR, weekYear);
			cal.set(Calendar.WEEK_OF_YEAR, 1);
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		}else{
			cal.set(Calendar.YEAR, weekYear);
			cal.set(Calendar.WEEK_OF_YEAR, weekOfYear);
			cal.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
		}
		sb.append(cal.get(Calendar.DAY_OF_MONTH)).append(getString(R.string.schedule_day));
		return sb.toString();
	}
	
	/**
	 * 得到当前月的周数
	 * @return
	 */
	private List<String> getCurrentMonthWeek() {
		List<String> result = new ArrayList<String>();
		Calendar mCalendar = Calendar.getInstance();
		// Each week's first and last CalendarBean from getDaysOfWeek supply the start and end of
		// the label.
		List<CalendarBean> trueDays =  CalendarUtils.getInstance().getDaysOfWeek(mCalendar,mCalendar.get(Calendar.WEEK_OF_YEAR));
		
		//当前周
		int currentWeekOfyear = mCalendar.get(Calendar.WEEK_OF_YEAR);
		// Early in the year, weeks 1 to 10 are listed; otherwise weeks from five before to five
		// after the current one, eleven labels in all, every label using the current year.
		if (currentWeekOfyear <= 5) {
			for (int i = 1; i <= 10; i++) {
				List<CalendarBean> mDayOfWeek = CalendarUtils.getInstance().getDaysOfWeek(mCalendar,i);
				CalendarBean bean = mDayOfWeek.get(0);
				String s = mCalendar.get( Calendar.YEAR ) + getString(R.string.schedule_year) + bean.month_of_year + getString(R.string.schedule_month) + bean.day_of_month + getString(R.string.schedule_day) + "-";
				CalendarBean bean1 = mDayOfWeek.get(mDayOfWeek.size()-1);
				s += bean1.day_of_month + getString(R.string.schedule_day);
				result.add(s);
			}
		}else {
			int start = currentWeekOfyear - 5;
			for (int i = start; i <= start+10; i++) {
				List<CalendarBean> mDayOfWeek = CalendarUtils.getInstance().getDaysOfWeek(mCalendar,i);
				CalendarBean bean = mDayOfWeek.get(0);
				String s = mCalendar.get( Calendar.YEAR ) + getString(R.string.schedule_year) + bean.month_of_year + getString(R.string.schedule_month) + bean.day_of_month + getString(R.string.schedule_day) + "-";
				CalendarBean bean1 = mDayOfWeek.get(mDayOfWeek.size()-1);
				s += bean1.day_of_month + getString(R.string.schedule_day);
				result.add(s);
			}
		}
		return result;
	}
	
	private List<String> getTestData() {
		List<String> result = new ArrayList<String>();
		for(int i = 0; i < 5; i++) {
			result.add("2015年" + (i+2) + "月");
		}
		return result;
	}

	private void initUI() {
		lvScheduleTime  = (ListView) findViewById(R.id.lv_schedule_time);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.tv_schedule_time).setOnClickListener(this);
		findViewById(R.id.ll_btn_view).setOnClickListener(this);
		flContainer = (FrameLayout) findViewById(R.id.fl_schedule_container);
		
		// The list starts with the current month's days, matching the day view shown first.
		TimeAdapter adapter = new TimeAdapter(getCurrentMonthDay());
		lvScheduleTime.setAdapter(adapter);
		lvScheduleTime.setOnItemClickListener(this);
		
		tvCurrentTime = (TextView) findViewById(R.id.tv_action_bar_time);
		// The header text is also what TimeAdapter compares rows against for highlighting.
		tvCurrentTime.setText(TimeUtil.getCurrentTimeText(this));

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			// Back first closes an open list; only a second press changes view or leaves.
			if (lvScheduleTime.getVisibility() == View.VISIBLE) {
				lvScheduleTime.setVisibility(View.GONE);
			}else {
				if (needToBackMonthView) {
					needToBackMonthView  = false;
					changeToMonthView();
					// The month change is sent 500 ms after the month view is started; month goes
					// out 0-based, hence the minus one.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent("com.fenvatia.imdeo.action_month_change");
							if (mMonthJumpDayBean != null) {
								intent.putExtra("year", mMonthJumpDayBean.getYear()+"");
								intent.putExtra("month",(mMonthJumpDayBean.getMonth()-1)+"");
								sendBroadcast(intent);
							}
						}
					}, 500);
				}else {
					finish();
				}
			}
			break;
		case R.id.tv_schedule_time:
			// Toggles the time list.
			if (lvScheduleTime.getVisibility() == View.VISIBLE) {
				showScheduleTimeList(false);
			}else {
				showScheduleTimeList(true);
			}
			break;

		case R.id.ll_btn_view:
			showViewSelectDialog();
			break;
		}
	}
	
	private void showScheduleTimeList(boolean show) {
		if (show) {
			lvScheduleTime.setVisibility(View.VISIBLE);
			// Raises the list above the embedded child view so it isn't covered.
			lvScheduleTime.bringToFront();
		}else {
			lvScheduleTime.setVisibility(View.GONE);
		}
	}
	
	private void showViewSelectDialog() {
		// Hides the list so it doesn't sit over the popup, which drops 4 dp below the view button.
		if (ScheduleActivity.this.lvScheduleTime.getVisibility() == View.VISIBLE) {
			ScheduleActivity.this.lvScheduleTime.setVisibility(View.GONE) ;
		}
		ViewSelectPopupWindow viewSelect = new ViewSelectPopupWindow(this, new ViewSelectPopupWindow.OnViewSelectPopupWindowClickListener() {

			@Override
			public void onButtonClick(int clickItem) {
				if (clickItem == ViewSelectPopupWindow.VIEW_DAY) {
					//切换到日视图
					changeToDayView(null);
					
				} else if (clickItem == ViewSelectPopupWindow.VIEW_WEEK) {
					//切换到周视图
					showLoadingDialog();
					// The week view's loading dialog is closed by a worker after a fixed 4 s; the
					// finally block closes it even when the sleep is interrupted.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(4000);
							} catch (InterruptedException e) {
								return;
							}finally {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										dismissLoadingDialog();
									}
								});
							}
						}
					}).start();
					Intent intent2 = new Intent();
					flContainer.removeAllViews();
					intent2.setClass(ScheduleActivity.this, WeekViewActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					flContainer.addView(getLocalActivityManager().startActivity("weekview",intent2).getDecorView());
					currentViewType = WEEK_VIEW;
					// The list now shows five week labels around the current week.
					ScheduleActivity.this.lvScheduleTime.setAdapter(new TimeAdapter(getCurrentWeeks()));
					ScheduleActivity.this.lvScheduleTime.setOnItemClickListener(ScheduleActivity.this);
				}else if (clickItem == ViewSelectPopupWindow.VIEW_MONTH) {
					//切换到月视图
					changeToMonthView();
					
				}else {
					//下属列表
					showSubemployeeList();
				}
			}
		});
		viewSelect.showAsDropDown(findViewById(R.id.ll_btn_view), 0, DensityUtil.dip2px(this, 4));
	}

	private void changeToMonthView() {
		Intent intent3 = new Intent();
		flContainer.removeAllViews();
		intent3.setClass(ScheduleActivity.this, MonthViewActivity.class);
		intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		flContainer.addView(getLocalActivityManager().startActivity("monthview",intent3).getDecorView());
		currentViewType = MONTH_VIEW;
		// The list is reset to twelve months of the current year.
		lvScheduleTime.setAdapter(new TimeAdapter(getMonths()));
		lvScheduleTime.setOnItemClickListener(this);
	}
	
	/**
	 * 切换到日视图
	 * @param intent 如果为null，就为当前日，否则为指定日
	 */
	private void changeToDayView(Intent intent) {
		// When the intent carries a DayBean under "data", it is passed to the day view and the
		// list shows that day's month; otherwise both fall back to today.
		Intent intent1 = new Intent();
		DayBean dayBean = null;
		if (intent != null) {
			dayBean = (DayBean) intent.getSerializableExtra("data");
			if (dayBean != null) {
				intent1.putExtra("data", dayBean);
				TimeAdapter adapter = new TimeAdapter(getPointMonthDay(dayBean));
				lvScheduleTime.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		flContainer.removeAllViews();
		intent1.setClass(ScheduleActivity.this, DayViewActivity.class);
		intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		flContainer.addView(getLocalActivityManager().startActivity("dayview",intent1).getDecorView());
		currentViewType = DAY_VIEW;
		if (dayBean == null) {
			lvScheduleTime.setAdapter(new TimeAdapter(getCurrentMonthDay()));
			lvScheduleTime.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picks the clicked label, makes it the header text and hides the list.
		this.curPosition = position;
		lvScheduleTime.setVisibility(View.GONE);
		
		TimeAdapter adapter = (TimeAdapter) lvScheduleTime.getAdapter();
		String str = (String) adapter.getItem(curPosition);
		TextView tv = (TextView) findViewById(R.id.tv_action_bar_time);
		tv.setText(str);
		// Redraws rows so the green highlight moves to the newly chosen label.
		adapter.notifyDataSetChanged();
		
		if (currentViewType == DAY_VIEW) {
			//日视图界面
			Intent intent = new Intent("com.fenvatia.imdeo.action_day_change");
			intent.putExtra("mPage", position);
			sendBroadcast(intent);
		}else if (currentViewType == WEEK_VIEW) {
			//周视图界面
			Intent intent = new Intent("com.fenvatia.imdeo.action_week_change");
			intent.putExtra("mPage", position);
			sendBroadcast(intent);
		}else if (currentViewType == MONTH_VIEW) {
			//月视图界面
			Intent intent = new Intent("com.fenvatia.imdeo.action_month_change");
			intent.putExtra("mPage", position);
			// The month view's year and month are parsed back from the header: text before
			// chat_activity_year is the year, the number before chat_activity_month is the month,
			// sent 0-based; this needs the header to contain both strings.
			String[] strTime = tvCurrentTime.getText().toString().trim().split(getString(R.string.chat_activity_year));
			intent.putExtra("year", strTime[0]);
			intent.putExtra("month", Integer.valueOf(strTime[1].split(getString(R.string.chat_activity_month))[0])-1+"");
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Shows a list of plain labels and colours green the row whose text equals the header's
	 * current text, others black.
	 */
	private class TimeAdapter extends BaseAdapter {
		private List<String> mList;
		private LayoutInflater mInflater ;

		public TimeAdapter(List<String> mList) {
			this.mList = mList;
			mInflater = LayoutInflater.from(ScheduleActivity.this);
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
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// Inflated without a parent, so layout params come from the list when the row is
				// added.
				convertView = mInflater.inflate(R.layout.tag_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_tag_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mList.get(position));
			holder.name.setTextSize(14);
			holder.name.setPadding(0, 0, 0, 0);
			holder.name.setGravity(Gravity.CENTER);
			
			// highlight the entry matching the time shown in the action bar
			if (tvCurrentTime.getText().toString().trim().equals(mList.get(position).trim())) {
				holder.name.setTextColor(getResources().getColor(R.color.green));
			}else {
				holder.name.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;
		}

		class ViewHolder {
			public TextView name;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child consumed close the time list.
		if (lvScheduleTime.getVisibility() == View.VISIBLE) {
			lvScheduleTime.setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A string operType of "create" opens the day view on the DayBean in "data"; "delete"
		// reruns the full server load.
		if (data != null && data.getStringExtra("operType") != null) {
			String operType = data.getStringExtra("operType");
			if (operType.equals("create")) {
				changeToDayView(data);
			}else if(operType.equals("delete")){
				loadData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Receives the child views' requests; each action either updates the header and list or
	 * switches the embedded view.
	 */
	public class ScheduleBroadCasetReceiver extends BroadcastReceiver {

		public static final String ACTION_CHANGE_CURRENT_DATE = "com.fenvatia.imdeo.action_change_current_date";
		public static final String ACTION_CHANGE_CURRENT_DATE_WEEK = "com.fenvatia.imdeo.action_change_current_date_week";
		public static final String ACTION_CHANGE_CURRENT_DATE_MONTH = "com.fenvatia.imdeo.action_change_current_date_month";
		public static final String ACTION_FRAGMENT_KEY_DOWN = "com.fenvatia.imdeo.action_fragment_key_down";
		public static final String ACTION_CHANGE_TO_DAY_VIEW = "com.fenvatia.imdeo.action_change_to_day_view";
		public static final String ACTION_OPEN_SCHEDULE_CREATE_ACTIVITY = "com.fenvatia.imdeo.action_open_schedule_create_activity";
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null && action.equals(ACTION_CHANGE_CURRENT_DATE)) {
					//更改日期，时间列表也要随之改变
					tvCurrentTime.setText(intent.getStringExtra("data"));
					// Refreshing rows lets the highlight follow the new header text.
					TimeAdapter adapter = (TimeAdapter) lvScheduleTime.getAdapter();
					adapter.notifyDataSetChanged();
				}else if (action != null && action.equals(ACTION_CHANGE_CURRENT_DATE_WEEK)) {
					tvCurrentTime.setText(intent.getStringExtra("data"));
				}else if (action != null && action.equals(ACTION_CHANGE_CURRENT_DATE_MONTH)) {
					//更改月份
					String dateStr = intent.getStringExtra("data");
					// Takes the year from the text before chat_activity_year and builds twelve
					// month labels for it.
					List<String> result = new ArrayList<String>();
					for (int i = 1; i <= 12; i++) {
						result.add(dateStr.split(getString(R.string.chat_activity_year))[0] + getString(R.string.schedule_year) + i + getString(R.string.schedule_month));
					}
					lvScheduleTime.setAdapter(new TimeAdapter(result));
					lvScheduleTime.setOnItemClickListener(ScheduleActivity.this);
					tvCurrentTime.setText(dateStr);
				}else if (action != null && action.equals(ACTION_FRAGMENT_KEY_DOWN)) {
					//在日历界面点击的后退键
					if (lvScheduleTime.getVisibility() == View.VISIBLE) {
						lvScheduleTime.setVisibility(View.GONE);
					}
				}else if (action != null && action.equals(ACTION_CHANGE_TO_DAY_VIEW)) {
					//切换到指定日期的日视图
					needToBackMonthView = true;
					changeToDayView(intent);
					mMonthJumpDayBean = (DayBean) intent.getSerializableExtra("data");
				}else if (action != null && action.equals(ACTION_OPEN_SCHEDULE_CREATE_ACTIVITY)) {
					// The incoming intent keeps its extras and is redirected to
					// ScheduleCreateActivity; the result returns to onActivityResult with request
					// code 100.
					intent.setClass(ScheduleActivity.this, ScheduleCreateActivity.class);
					startActivityForResult(intent, 100);
				}
			}
		}
	}

	/**
	 * 注册广播接收者
	 */
	private void registerScheduleBroadCasetReceiver() {
		// One receiver instance is reused if it already exists.
		if (mReceiver == null) {
			mReceiver = new ScheduleBroadCasetReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ScheduleBroadCasetReceiver.ACTION_CHANGE_CURRENT_DATE);
		filter.addAction(ScheduleBroadCasetReceiver.ACTION_CHANGE_CURRENT_DATE_WEEK);
		filter.addAction(ScheduleBroadCasetReceiver.ACTION_CHANGE_CURRENT_DATE_MONTH);
		filter.addAction(ScheduleBroadCasetReceiver.ACTION_FRAGMENT_KEY_DOWN);
		filter.addAction(ScheduleBroadCasetReceiver.ACTION_CHANGE_TO_DAY_VIEW);
		filter.addAction(ScheduleBroadCasetReceiver.ACTION_OPEN_SCHEDULE_CREATE_ACTIVITY);
		registerReceiver(mReceiver, filter);
	}
	
	private void unRegisterScheduleBroadCasetReceiver() {
		unregisterReceiver(mReceiver);
		if (mReceiver != null) {
			mReceiver = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the header back button: close the list, or return to the month view; both
		// cases return without calling super, so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lvScheduleTime.getVisibility() == View.VISIBLE) {
				lvScheduleTime.setVisibility(View.GONE);
				return false;
			}
			if (needToBackMonthView) {
				needToBackMonthView  = false;
				changeToMonthView();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("com.fenvatia.imdeo.action_month_change");
						if (mMonthJumpDayBean != null) {
							intent.putExtra("year", mMonthJumpDayBean.getYear()+"");
							intent.putExtra("month",(mMonthJumpDayBean.getMonth()-1)+"");
							sendBroadcast(intent);
						}
					}
				}, 500);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 下属列表  */
	private void showSubemployeeList(){
		// A null list is replaced by an empty one so the size check below can run; empty shows a
		// toast instead of the dialog.
		if(ScheduleActivity.underlingSubemployeeList == null){
			ScheduleActivity.underlingSubemployeeList = new ArrayList<Underling>();
		}
		if(ScheduleActivity.underlingSubemployeeList.size()==0){
			Toast.makeText(getApplicationContext(), R.string.no_underling, Toast.LENGTH_SHORT).show();
		}else{
		SubemployeeListDialog dialog = new SubemployeeListDialog(ScheduleActivity.this, underlingSubemployeeList,new OnSubemployeeListDialogCallBackListener() {
			
			@Override
			public void onSubemployeeListDialogItemClick(
					int position) {
							Intent intent = new Intent(ScheduleActivity.this, SubemployeeScheduleActivity.class);
							// The selected Underling is passed to SubemployeeScheduleActivity.
							intent.putExtra("underlingSubemployee", underlingSubemployeeList.get(position));
							startActivity(intent);
			}
		}, R.style.myDialogTheme,getString(R.string.underling_subemployee));
		dialog.show();
		}
	}
	
	private void loadUnderlingList() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ConsumerController controller = ConsumerController.getInstance(ScheduleActivity.this);
				// Replaces the shared static list from a worker thread; until this finishes,
				// showSubemployeeList sees the previous contents.
				ScheduleActivity.underlingSubemployeeList = controller.getSubEmployeeList(0, 0);
			}
		}).start();
	}
	private String[] getLoginInfo() {
		// Returns the stored account and password, in that order; loadData sends only the account.
		String aipimAccount = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String aipimPwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
		return new String[] {aipimAccount,aipimPwd};
	}
	
	/**
	 * Timestamps taken when the server load starts and when its completion runs on the UI thread.
	 */
	long mstartTime = 0;
	long mendTime = 0;
}
