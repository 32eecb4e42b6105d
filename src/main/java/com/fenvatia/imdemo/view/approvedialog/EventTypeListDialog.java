package com.fenvatia.imdemo.view.approvedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.approve.model.EventTypeModel;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.view.MaxHeighEnableListView;

import java.util.List;

/**
 * Titled list of approval type names. A tap hands the tapped position to the listener and then
 * closes the dialog; Back closes it without a choice.
 */
public class EventTypeListDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context mContext;
	private String mTitle;
	private List<EventTypeModel> mList;
	private OnEventTypeMenuListDialogCallBackListener mListener;

	public EventTypeListDialog(Context context, List<EventTypeModel> list,
			OnEventTypeMenuListDialogCallBackListener listener, int theme, String title) {
		super(context, theme);
		mContext = context;
		mList = list;
		mListener = listener;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_menu_list);

		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The screen width less 32dp; a long list scrolls within the screen height less 200dp.
		p.width = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mContext, 32);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);

		((TextView) findViewById(R.id.dialog_tv_title)).setText(mTitle);
		MaxHeighEnableListView listView = (MaxHeighEnableListView) findViewById(R.id.lv_dialog_menue_list);
		listView.setListViewHeight(mContext.getResources().getDisplayMetrics().heightPixels
				- DensityUtil.dip2px(mContext, 200));
		listView.setAdapter(new EventTypeAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mListener.onMenuListDialogItemClick(position);
		dismiss();
	}

	private class EventTypeAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tag_list_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_tag_name)).setText(mList.get(position).getName());
			return convertView;
		}
	}
}
