package com.fenvatia.imdemo.ui.schedule.day;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvatia.entcc.R;

import java.util.List;

/**
 * 日视图的时间轴：每个 MomentBean 一行（R.layout.fragment_day_item），显示小时；minute 不为 -1 的行
 * 在该分钟的位置（每分钟 1dp）显示当前时间的指针。
 */
public class MomentAdapter extends BaseAdapter {
	private Context mContext;
	private List<MomentBean> mList;

	public MomentAdapter(Context context, List<MomentBean> list) {
		mContext = context;
		mList = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_day_item, parent, false);
		}
		MomentBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.hour)).setText(bean.hour + "");
		View pointer = convertView.findViewById(R.id.pointer);
		if (bean.minute != -1) {
			pointer.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pointer.getLayoutParams();
			lp.topMargin = DayFragment.dip2px(mContext, bean.minute);
			pointer.setLayoutParams(lp);
		} else {
			pointer.setVisibility(View.GONE);
		}
		return convertView;
	}
}
