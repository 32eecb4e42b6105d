/*
 * Lists OCR language names from a string array with a checkbox per row, and checks the row whose
 * name equals the language set through setOcrLanguage. getView resolves the row's views through a
 * ViewHolder, then sets the text and explicitly checks or unchecks the box.
 */
package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvatia.entcc.R;

/**
 * 图片识别语言选择
 * 
 */
public class DOcrLanguageCheckBoxAdapter extends BaseAdapter {

	/**
	 * Selected language; it has to be non-null before the first getView, since it is the receiver
	 * of equals.
	 */
	private String ocrLanguage;

	private LayoutInflater mLayoutInflater;

	private String[] ocrLanguageList;

	private Context mcontext;

	private ViewHolder holder;

	public DOcrLanguageCheckBoxAdapter(Context context, String[] ocrLanguageList) {
		mLayoutInflater = LayoutInflater.from(context);
		this.ocrLanguageList = ocrLanguageList;
		mcontext = context;
	}

	public String getOcrLanguage() {
		return ocrLanguage;
	}

	public void setOcrLanguage(String ocrLanguage) {
		this.ocrLanguage = ocrLanguage;
	}

	@Override
	public int getCount() {

		return ocrLanguageList.length;
	}

	@Override
	public String getItem(int position) {

		return ocrLanguageList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A convert view is reused only when it carries a holder tag; otherwise a new
		// b_list_item_ocrlanguage row is inflated.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.b_list_item_ocrlanguage,null);
			holder.ocrLanguageTextView = (TextView) convertView
					.findViewById(R.id.ocr_language_type);
			holder.check_box = (CheckBox) convertView
					.findViewById(R.id.d_check_box);
		}
		holder.ocrLanguageTextView.setText(ocrLanguageList[position]);
		
		// Both branches set the box, so a reused row never keeps another language's state; any
		// entry exactly equal to the selection is checked.
		if(ocrLanguage.equals(ocrLanguageList[position])) {
			holder.check_box.setChecked(true);
		}else {
			holder.check_box.setChecked(false);
		}
		return convertView;
	}

	private final class ViewHolder {

		TextView ocrLanguageTextView;

		CheckBox check_box;

	}

}
