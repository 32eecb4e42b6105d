/*
 * Counts leave and overtime hours from "yyyy-MM-dd HH:mm" strings against a workday of 08:30–11:30
 * and 13:00–18:00, and answers day-of-week and weekend questions. One lazily created instance is
 * shared. Each count method resets and then fills countDay and hours, which the caller reads
 * afterwards through getHours. initWorkDate rewrites the static session Dates for one day and must
 * run before any comparison against them, so those statics carry state between calls.
 */
package com.fenvatia.imdemo.controller.approve.model;

import com.fenvatia.im.model.StringUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeCounter {

	private static TimeCounter instance;


	public  static TimeCounter getInstance(){
		if(instance == null){
			instance = new TimeCounter();
		}
		return instance;
	}

	private TimeCounter(){

	}

	/**
	 * Session bounds stay as "HH:mm" text because initWorkDate splits them on the colon and parses
	 * both parts as integers.
	 */
	private static String workTimeStartAM = "08:30";
	private static String WorkTimeEndAM = "11:30"; // 早上上班时间 上下午工作时间其实也是工作日的设置
	private static String workTimeStartPM = "13:00";
	private static String WorkTimeEndPM = "18:00";

	/**
	 * initWorkDate resets these shared Dates to one day's session bounds, and
	 * curDayAskForLeaveHours may use them directly as its start or end.
	 */
	private static Date workDateStartAM = new Date();
	private static Date workDateEndAM = new Date();
	private static Date workDateStartPM = new Date();
	private static Date workDateEndPM = new Date();

	/**
	 * Hours of one full working day, added for each whole day between the first and last leave
	 * day; initWorkDate recomputes it from the sessions (3 + 5 = 8).
	 */
	private static float WORK_TIME_HOUR =8;


	long countDay = 0;
	float hours = 0;


	public float getHours() {
		return hours;
	}

	public void setHours(float hours) {
		this.hours = hours;
	}

	/**
	 * @description:请假时间计算
	 */
	public void countTimeOfAskForLeave(String startTime,String endTime){
		countDay = 0;
		hours = 0;
		try {
			long days = getDays(startTime, endTime);  // 计算日期差
			Date startDate = strTimeToDate(startTime);
			Date endDate = strTimeToDate(endTime);
			if(startDate==null || endDate==null){
				return;
			}

			// Example: a start on day one at 10:00 and an end on day three at 15:00 give days 2
			// and countDay 1. The first day is 1.5 + 5 and the last day is 3 + 2, so hours = 6.5 +
			// 5 + 8 = 19.5. A negative days adds nothing.
			if(days>0){             //跨天
				countDay = days-1 ;
				hours+=curDayAskForLeaveHours(startDate,null); //首日请假计算
				hours+=curDayAskForLeaveHours(null,endDate);   //末日请假计算
			}else if (days == 0) {  // 一天之内请假
				hours+=curDayAskForLeaveHours(startDate,endDate);
			}
			hours+=countDay * WORK_TIME_HOUR;   //summary:总的请假时长 = 自身请假时长+整个日期的时长;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 加班时长计算
	 */
	public void countOverTime(String startTime,String endTime){
		countDay =0;
		hours =0;
		try {
			long days = getDays(startTime, endTime); // 计算日期差
			Date startDate = strTimeToDate(startTime);
			Date endDate = strTimeToDate(endTime);
			// Both weekday branches below compute the same raw span, so a same-day overtime is the
			// elapsed time rounded by countOverTimeLong and is not clipped to the work sessions.
			if(days == 0){                          // 一天之内
				if(startDate == null || endDate ==null){
					return;
				}
				initWorkDate(startDate);
				int weekDay =getDayOfWeek(startDate);
				if(weekDay >0 && weekDay<6){        //星期内的加班

					hours=countOverTimeLong(startDate,endDate);
				}else{                               //周末的加班时长


					hours=countOverTimeLong(startDate,endDate);
				}
			}else if(days > 0){                     //跨天
				// Across days the whole elapsed span counts; a null date here throws inside the
				// try and leaves hours at 0.
				hours+=countOverTimeLong(startDate,endDate);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isCoverWeekEnd(String startTime,String endTime){
		boolean isCoverWeekEnd = false;
		try {
			long days = getDays(startTime, endTime); // 计算日期差
			Date startDate = strTimeToDate(startTime);
			Date endDate = strTimeToDate(endTime);
			if(startDate == null || endDate ==null){
				return isCoverWeekEnd;
			}
			Date nextDate = startDate;
			// Checks days + 1 calendar days from the start day, where 6 is Saturday and 0 is
			// Sunday; Friday to Monday gives days 3 and stops at Saturday on the second pass.
			for(int i=0;i<=days;i++){
				int weekDay =getDayOfWeek(nextDate);
				if(weekDay==6 || weekDay==0){
					isCoverWeekEnd = true;
					break;
				}
				nextDate= getNextDate(nextDate);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCoverWeekEnd;
	}

	/**
	 * 请假时间计算
	 */
	float curDayAskForLeaveHours(Date startDate,Date endDate){
		float hours = 0;
		// Both dates null gives 0. A null start marks the last day of a multi-day leave and begins
		// at 08:30, and a null end marks the first day and ends at 18:00.
		if(startDate != null ||endDate != null){
			if(startDate == null){
				initWorkDate(endDate);
				startDate= workDateStartAM;
			}else if(endDate == null){
				initWorkDate(startDate);
				endDate = workDateEndPM;
			}else{
				initWorkDate(startDate); //初始化当天工作时间
			}
						// 开始时间在早上上班时间之前
			if(startDate.getTime()-workDateStartAM.getTime() <=0 ){

				if(endDate.getTime()-workDateStartAM.getTime() <0){     //请假结束在 早上上班时间之前

					hours=0;
				}else if(endDate.getTime()-workDateEndAM.getTime() <0){    // 中间休息时间之前

				 	hours=countLeaveTimeLong(workDateStartAM,endDate);
				}else if(endDate.getTime()-workDateEndAM.getTime() >=0 && endDate.getTime()-workDateStartPM.getTime() <=0 ){ //结束时间在中间休息时间内

					hours = countLeaveTimeLong(workDateStartAM,workDateEndAM);
				}else if(endDate.getTime()-workDateEndPM.getTime() <=0){   //下班之前

					hours = countLeaveTimeLong(workDateStartAM,workDateEndAM);
					hours+= countLeaveTimeLong(workDateStartPM,endDate);
				}else{                                                     // 下班之后

					hours = countLeaveTimeLong(workDateStartAM,workDateEndAM);
					hours+= countLeaveTimeLong(workDateStartPM,workDateEndPM);
				}

			}else if(startDate.getTime()-workDateEndAM.getTime() <=0){       // 开始时间在 中间休息时间之前
				if(endDate.getTime()-workDateEndAM.getTime() <0){            // 中间休息时间之前

					hours= countLeaveTimeLong(startDate,endDate);
				}else if(endDate.getTime()-workDateEndAM.getTime() >=0 && endDate.getTime()-workDateStartPM.getTime() <=0 ){ //结束时间在中间休息时间内

					hours = countLeaveTimeLong(startDate,workDateEndAM);
				}else if(endDate.getTime()-workDateEndPM.getTime() <=0){   //下班之前

					hours = countLeaveTimeLong(startDate,workDateEndAM);
					hours+= countLeaveTimeLong(workDateStartPM,endDate);
				}else{                                                     // 下班之后

					hours = countLeaveTimeLong(startDate,workDateEndAM);
					hours+= countLeaveTimeLong(workDateStartPM,workDateEndPM);
				}

			}else if(startDate.getTime()-workDateStartPM.getTime() <=0){     // 开始时间在 中间休息时间内

				if(endDate.getTime()-workDateEndAM.getTime() >=0 && endDate.getTime()-workDateStartPM.getTime() <=0 ){ //结束时间在中间休息时间内

					hours=0;
				}else if(endDate.getTime()-workDateEndPM.getTime() <=0){   				//下班之前

					hours = countLeaveTimeLong(workDateStartPM,endDate);
				}else{                                                     				// 下班之后

					hours = countLeaveTimeLong(workDateStartPM,workDateEndPM);
				}
			}else if (endDate.getTime()-workDateEndPM.getTime() <=0){ 					//下午上班后开始，下班之前结束

				hours = countLeaveTimeLong(startDate,endDate);
			}else{															            //下午上班后开始，下班之后结束

				hours = countLeaveTimeLong(startDate,workDateEndPM);
			}

		}
		return hours;
	}

	/**
	 * @description:加班时长计算
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	static float countOverTimeLong(Date startDate,Date endDate){
		float hours = 0;

		long differ=endDate.getTime()-startDate.getTime(); //这样得到的差值是毫秒级别
		 if(differ < 0){
			hours = 0;
		}else{
			// Integer division gives whole hours. A remainder of 30 minutes or more adds 0.5 and
			// anything less is dropped, so 2h45m gives 2.5 and 2h20m gives 2.
			float hour = differ/(60*60*1000);
			long min=differ%(60*60*1000);  //不足1小时
			hours+=hour;
			 if(min >=30*60*1000){         //不足半小时不算
				hours += 0.5;
			}
		 }
		return hours;
	}

	void  initWorkDate(Date date){
		String[] s=workTimeStartAM.split(":");
		workDateStartAM.setTime(date.getTime());
		workDateStartAM.setHours(Integer.valueOf(s[0]));
		workDateStartAM.setMinutes(Integer.valueOf(s[1]));

		s = WorkTimeEndAM.split(":");
		workDateEndAM.setTime(date.getTime());
		workDateEndAM.setHours(Integer.valueOf(s[0]));
		workDateEndAM.setMinutes(Integer.valueOf(s[1]));

		s = workTimeStartPM.split(":");
		workDateStartPM.setTime(date.getTime());
		workDateStartPM.setHours(Integer.valueOf(s[0]));
		workDateStartPM.setMinutes(Integer.valueOf(s[1]));

		s = WorkTimeEndPM.split(":");
		workDateEndPM.setTime(date.getTime());
		workDateEndPM.setHours(Integer.valueOf(s[0]));
		workDateEndPM.setMinutes(Integer.valueOf(s[1]));

		// The millisecond sum is divided with long arithmetic, so a part hour is cut off before
		// the cast: 8.5 working hours would yield 8.
		WORK_TIME_HOUR = (float)((workDateEndPM.getTime()-workDateStartPM.getTime()+(workDateEndAM.getTime()-workDateStartAM.getTime()))/(1000*60*60));
	}

	/**
	 * 请假时间计算
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	float countLeaveTimeLong(Date startDate,Date endDate){
		float hours = 0;
		long differ=endDate.getTime()-startDate.getTime(); //这样得到的差值是毫秒级别
		 if(differ < 0){
			hours = 0;
		}else{
			float hour = differ/(60*60*1000);
			long min=differ%(60*60*1000); //不足1小时
			hours+=hour;
			 // Rounds up in half-hour steps: a remainder over 30 minutes adds 1, and one from 1 to
			 // 30 minutes adds 0.5, so 1h10m gives 1.5 and 1h40m gives 2.
			 if(min > 30*60*1000){       //超过半小时算一个小时
				hours +=1;
			}else if(min >0 && min <=30*60*1000){//不足半小时如果大于0算半小时
				hours +=0.5;
			}
		 }
		return hours;
	}

	public int getDayOfWeek(Date date){
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		return cd.get(Calendar.DAY_OF_WEEK)-1;
	}

	public  Date getNextDate(Date date){
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		cd.add(Calendar.DATE, 1);//增加一天
		return cd.getTime();
	}

	/**
	 * 时间转化成date
	 * @param strDate
	 * @return
	 */
	public Date strTimeToDate(String strDate) {
		if(StringUtil.isEmpty(strDate)) return null;
		// Parsing with a ParsePosition returns null on failure instead of throwing, and text after
		// the minutes is ignored.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/**
	 * 日期相减
	 * @param endTime
	 * @return
	 */
	public  long getDays(String startTime,String endTime) {
		long days = 0;
		if(endTime==null||endTime.equals("")) return days;
		if(startTime==null||startTime.equals("")) return days;
		// Only the date part is parsed. An unparseable string leaves a Date null, and the
		// subtraction below throws to the caller.
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date endDate = null;
		Date startDate = null;
		try {
			endDate = myFormatter.parse(endTime);
			startDate = myFormatter.parse(startTime);
		} catch (Exception e) {
		}
		// Rounding the millisecond difference to whole days lets a 23- or 25-hour daylight-saving
		// day still count as one.
		days = Math.round((endDate.getTime() - startDate.getTime()) / (24.0 * 60 * 60 * 1000));
		return days;
	}

	/**
	 * 将日期转成字符串
	 * @param date
	 * @param datePattern
	 * @return
	 */
	public  String format(Date date,String datePattern){
		if (date == null) {
			return null;
		} else {
			// An empty pattern falls back to one with seconds, and a null date yields null.
			if(StringUtil.isEmpty(datePattern)){
				datePattern = "yyyy-MM-dd HH:mm:ss";
			}
			java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
					datePattern);
			return formatter.format(date);
		}
	}

}
