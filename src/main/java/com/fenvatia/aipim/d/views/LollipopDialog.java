/*
 * Builds a titled single-choice list dialog entirely in code, with no layout file. The constructor
 * only stores its arguments. onCreate builds the white title-and-list layout, sizes the window to
 * 90% of the display's width and makes the window's own background transparent. ItemAdapter draws
 * each row from the items list, with an optional checked or unchecked mark. A tap passes the
 * item's text and position to the listener, then dismisses the dialog.
 */
package com.fenvatia.aipim.d.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;

import java.util.List;

/**
 * 列表选择对话框：标题加一列选项，点选一项即回调并关闭
 */
public class LollipopDialog extends Dialog {

	/**
	 * Used to build every view and to read the display density, both here and in ItemAdapter.
	 */
	private Context mContext;
	private OnLollipopDialogCallBackListener onLollipopDialogCallBackListener;
	private String title;
	private List<String> items;
	/**
	 * Only read when isShowSelected is true; it decides which row gets the checked mark.
	 */
	private int selectedPosition;
	private boolean isShowSelected;

	/**
	 * @param title            标题
	 * @param items            选项文字
	 * @param theme            对话框主题
	 * @param selectedPosition 当前选中项
	 * @param isShowSelected   true时每项后显示选中标记，selectedPosition一项为选中
	 */
	public LollipopDialog(Context context, OnLollipopDialogCallBackListener onLollipopDialogCallBackListener, String title,
			List<String> items, int theme, int selectedPosition, boolean isShowSelected) {
		super(context, theme);
		this.mContext = context;
		this.onLollipopDialogCallBackListener = onLollipopDialogCallBackListener;
		this.title = title;
		this.items = items;
		this.selectedPosition = selectedPosition;
		this.isShowSelected = isShowSelected;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = mContext.getResources().getDisplayMetrics().density;
		// 16dp in pixels; at density 2 this is 32 pixels.
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		TextView titleView = new TextView(mContext);
		titleView.setText(title);
		titleView.setTextColor(Color.parseColor("#212121"));
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		// The title is inset 24dp on the left and top, 16dp on the right and 8dp at the bottom.
		titleView.setPadding(padding * 3 / 2, padding * 3 / 2, padding, padding / 2);
		layout.addView(titleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(mContext);
		listView.setDivider(null);
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener must not be null. It runs before dismiss, so the callback sees the
				// dialog still showing.
				onLollipopDialogCallBackListener.onLollipopDialogResult(items.get(position), position);
				dismiss();
			}
		});
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listParams.bottomMargin = padding / 2;
		layout.addView(listView, listParams);

		setContentView(layout);
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// WRAP_CONTENT lets the window height follow the list. On a display 1080 pixels wide, the
		// width set next is 972 pixels.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is 90% of the display, as in the other dialogs here.
		params.width = (int) (d.getWidth() * 0.9);
		getWindow().setAttributes(params);
		// Without this, the theme's window background would show around the white layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Reads the dialog's items list each time it is asked, so the rows match that list as it
	 * stands when they are drawn.
	 */
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so a fresh row is built for every position shown.
			float density = mContext.getResources().getDisplayMetrics().density;
			int padding = (int) (16 * density);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Each row is at least 48dp tall, even when its text is short.
			row.setMinimumHeight((int) (48 * density));
			row.setPadding(padding * 3 / 2, 0, padding, 0);

			TextView text = new TextView(mContext);
			text.setText(items.get(position));
			text.setTextColor(Color.parseColor("#333333"));
			text.setTextSize(16);
			// Weight 1 with zero width gives the text all the space left over, which pushes the
			// mark to the right edge.
			row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			if (isShowSelected) {
				ImageView mark = new ImageView(mContext);
				mark.setImageResource(position == selectedPosition ? R.drawable.d_checked : R.drawable.d_not_checked);
				int size = (int) (24 * density);
				row.addView(mark, new LinearLayout.LayoutParams(size, size));
			}
			return row;
		}
	}

	public interface OnLollipopDialogCallBackListener {
		/**
		 * The chosen item's text and position.
		 */
		public void onLollipopDialogResult(String text, int position);
	}
}
