package com.fenvatia.imdemo.ui.schedule.day;

import android.widget.BaseAdapter;

/**
 * 日视图时间轴的适配器类型。DayFragment 只声明了 mAdapter 字段，从不创建它；时间轴的每一行
 * （小时与当前时间的指针）由 DayFragment 自己画。
 */
public abstract class MomentAdapter extends BaseAdapter {
}
