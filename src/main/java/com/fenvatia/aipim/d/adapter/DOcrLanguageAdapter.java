/*
 * Lists OCR language names from a string array and marks with a check image the row whose name
 * equals the language set through setOcrLanguage. getView resolves the row's views through a
 * ViewHolder, then fills the text and the check mark.
 */
package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.entcc.R;

/**
 * 图片识别语言选择
 * 
 */
public class DOcrLanguageAdapter extends BaseAdapter {

	/**
	 * Selected language; it has to be set before the list draws, because getView calls equals on
	 * it.
	 */
	private String ocrLanguage;

	private LayoutInflater mLayoutInflater;

	private String[] ocrLanguageList;

	private Context mcontext;

	private ViewHolder holder;

	public DOcrLanguageAdapter(Context context, String[] ocrLanguageList) {
		mLayoutInflater = LayoutInflater.from(context);
		this.ocrLanguageList = ocrLanguageList;
		mcontext = context;
	}

	public String getOcrLanguage() {
		return ocrLanguage;
	}

	/**
	 * Rows already on screen show the new selection only after notifyDataSetChanged.
	 */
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

		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.d_list_item_ocrlanguage,null);
			holder.ocrLanguageTextView = (TextView) convertView
					.findViewById(R.id.ocr_language_type);
			holder.checkImage = (ImageView) convertView
					.findViewById(R.id.check_image);
		}
		holder.ocrLanguageTextView.setText(ocrLanguageList[position]);
		
		// Exact, case-sensitive string equality against the array entry.
		if(ocrLanguage.equals(ocrLanguageList[position])) {
			holder.checkImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private final class ViewHolder {

		TextView ocrLanguageTextView;

		ImageView checkImage;

	}

}
