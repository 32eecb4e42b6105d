package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.view.MaxHeighEnableListView;

import java.util.List;

/**
 * What the plain dialogs share: a white panel with round corners, its title and message, a row of
 * buttons under a thin line, the window width, and the titled list of dialog_menu_list. Sizes are
 * in dp.
 */
public class DialogUtil {

	/**
	 * A vertical panel, white with 4dp round corners; its views take their context from it.
	 */
	public static LinearLayout newPanel(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFFFFFFF);
		background.setCornerRadius(DensityUtil.dip2px(context, 4));
		layout.setBackgroundDrawable(background);
		return layout;
	}

	/**
	 * The title (dialog_tv_title), black 18sp.
	 */
	public static void addTitle(LinearLayout layout, String title) {
		addText(layout, title, 0xFF000000, 18, 16, 8).setId(R.id.dialog_tv_title);
	}

	/**
	 * The message under the title, dark grey 16sp.
	 */
	public static void addMessage(LinearLayout layout, String message) {
		addText(layout, message, 0xFF333333, 16, 0, 16);
	}

	private static TextView addText(LinearLayout layout, String text, int color, int sp, int top, int bottom) {
		Context context = layout.getContext();
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setPadding(DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, top),
				DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, bottom));
		layout.addView(tv);
		return tv;
	}

	/**
	 * A thin grey line, width by height pixels.
	 */
	public static void addLine(LinearLayout parent, int width, int height) {
		View line = new View(parent.getContext());
		line.setBackgroundColor(0xFFD0D0D0);
		parent.addView(line, new LinearLayout.LayoutParams(width, height));
	}

	/**
	 * A row 48dp high for the buttons at the foot of the panel, under a thin line.
	 */
	public static LinearLayout addButtonRow(LinearLayout layout) {
		addLine(layout, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		LinearLayout row = new LinearLayout(layout.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(layout.getContext(), 48)));
		return row;
	}

	/**
	 * An equal share of the row, centred 16sp text; split puts a thin line before it.
	 */
	public static TextView addButton(LinearLayout row, boolean split, int id, String text, int color,
			View.OnClickListener listener) {
		if (split) {
			addLine(row, 1, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		TextView button = new TextView(row.getContext());
		button.setId(id);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(listener);
		row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return button;
	}

	/**
	 * A number picker that changes by scrolling, not by typing into its own field.
	 */
	public static NumberPicker addPicker(LinearLayout parent, int min, int max, int value, int margin,
			NumberPicker.Formatter formatter, NumberPicker.OnValueChangeListener listener) {
		NumberPicker picker = new NumberPicker(parent.getContext());
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setFormatter(formatter);
		picker.setValue(value);
		picker.setOnValueChangedListener(listener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(DensityUtil.dip2px(parent.getContext(), margin), 0,
				DensityUtil.dip2px(parent.getContext(), margin), 0);
		parent.addView(picker, lp);
		return picker;
	}

	/**
	 * Shows the panel in a window the screen width less margin wide, as tall as its content.
	 */
	public static void setContentView(Dialog dialog, LinearLayout layout, int margin) {
		Context context = layout.getContext();
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels
				- DensityUtil.dip2px(context, margin), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * dialog_menu_list with a title and one tag_list_item row a name: the screen width less 32dp
	 * wide; a long list scrolls within the screen height less 200dp. A tap goes to listener.
	 */
	public static void setListContentView(Dialog dialog, final Context context, String title,
			final List<String> names, AdapterView.OnItemClickListener listener) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_menu_list);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 32);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(p);

		((TextView) dialog.findViewById(R.id.dialog_tv_title)).setText(title);
		MaxHeighEnableListView listView = (MaxHeighEnableListView) dialog.findViewById(R.id.lv_dialog_menue_list);
		listView.setListViewHeight(context.getResources().getDisplayMetrics().heightPixels
				- DensityUtil.dip2px(context, 200));
		listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return names.size();
			}

			@Override
			public Object getItem(int position) {
				return names.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.tag_list_item, parent, false);
				}
				((TextView) convertView.findViewById(R.id.tv_tag_name)).setText(names.get(position));
				return convertView;
			}
		});
		listView.setOnItemClickListener(listener);
	}
}
