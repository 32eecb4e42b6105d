package com.fenvatia.imdemo.view.subemployeedialog;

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
import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.view.MaxHeighEnableListView;

import java.util.List;

/**
 * Titled list of subordinates by name. A tap hands the tapped position to the listener and then
 * closes the dialog; Back closes it without a choice.
 */
public class SubemployeeListDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context mContext;
	private String mTitle;
	private List<Underling> mList;
	private OnSubemployeeListDialogCallBackListener mListener;
	private MaxHeighEnableListView mListView;

	public SubemployeeListDialog(Context context, List<Underling> list,
			OnSubemployeeListDialogCallBackListener listener, int theme, String title) {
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
		p.width = mContext.getResources().getDisplayMetrics().widthPixels - dp2px(32);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);

		((TextView) findViewById(R.id.dialog_tv_title)).setText(mTitle);
		mListView = (MaxHeighEnableListView) findViewById(R.id.lv_dialog_menue_list);
		mListView.setListViewHeight(mContext.getResources().getDisplayMetrics().heightPixels - dp2px(200));
		mListView.setAdapter(new SubemployeeAdapter());
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mListener.onSubemployeeListDialogItemClick(position);
		dismiss();
	}

	private int dp2px(float dp) {
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	private class SubemployeeAdapter extends BaseAdapter {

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
			TextView name = (TextView) convertView.findViewById(R.id.tv_tag_name);
			name.setText(mList.get(position).getName());
			return convertView;
		}
	}
}
