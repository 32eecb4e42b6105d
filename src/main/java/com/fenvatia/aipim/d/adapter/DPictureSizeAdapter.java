/*
 * Lists camera picture sizes, labelling each with a megapixel bucket and its dimensions and
 * checking the row that matches the selected PictureSize. The Camera.Size list is given at
 * construction. The selection is set through setPictureSize and has to be present before any row
 * draws, because getView reads its width and height. Rows are bound through a ViewHolder, and each
 * row's checkbox is set on or off every time.
 */
package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvatia.aipim.d.vo.PictureSize;
import com.fenvatia.entcc.R;

import java.util.List;

public class DPictureSizeAdapter extends BaseAdapter {

	/**
	 * Selected size, compared with each Camera.Size by width and height rather than by reference.
	 */
	private PictureSize pictureSize;

	private LayoutInflater mLayoutInflater;

	private List<Camera.Size> pictureSizeList;

	private Context mcontext;

	private ViewHolder holder;

	public DPictureSizeAdapter(Context context,
			List<Camera.Size> pictureSizeList) {
		mLayoutInflater = LayoutInflater.from(context);
		this.pictureSizeList = pictureSizeList;
		mcontext = context;
	}

	public PictureSize getPictureSize() {
		return pictureSize;
	}

	public void setPictureSize(PictureSize pictureSize) {
		this.pictureSize = pictureSize;
	}

	@Override
	public int getCount() {

		return pictureSizeList.size();
	}

	@Override
	public Object getItem(int position) {

		return pictureSizeList.get(position);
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
			convertView = mLayoutInflater.inflate(
					R.layout.d_list_item_picture_size, null);
			holder.pictureSizeTextView = (TextView) convertView
					.findViewById(R.id.picture_size);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.check_box);
		}
		int w = pictureSizeList.get(position).width;
		int h = pictureSizeList.get(position).height;
		// The pixel count w*h is bucketed to the nearest million. For example, 2048x1536 =
		// 3,145,728 shows "3M (2048x1536)", and 3264x2448 = 7,990,272 shows "8M". Sizes outside
		// 1,800,001 to 8,300,000 show only their dimensions, e.g. "(1280x720)".
		if (1800000< w*h && w*h < 2700000) {
			holder.pictureSizeTextView.setText("2M (" + w + "x" + h + ")");
		} else if (2700000<=w*h && w*h < 3700000) {
			holder.pictureSizeTextView.setText("3M (" + w + "x" + h + ")");
		} else if (3700000<=w*h && w*h < 4700000) {
			holder.pictureSizeTextView.setText("4M (" + w + "x" + h + ")");
		} else if (4700000<=w*h && w*h < 5700000) {
			holder.pictureSizeTextView.setText("5M (" + w + "x" + h + ")");
		} else if (5700000<=w*h && w*h < 6700000) {
			holder.pictureSizeTextView.setText("6M (" + w + "x" + h + ")");
		} else if (6700000<=w*h && w*h < 7700000) {
			holder.pictureSizeTextView.setText("7M (" + w + "x" + h + ")");
		} else if (7700000<=w*h && w*h <= 8300000) {
			holder.pictureSizeTextView.setText("8M (" + w + "x" + h + ")");
		} else {
			holder.pictureSizeTextView.setText("(" + w + "x" + h + ")");
		}
		// Both branches set the checkbox, so a recycled row never keeps another size's check.
		if(pictureSize.getWidth() == pictureSizeList.get(position).width
				&& pictureSize.getHeight() == pictureSizeList.get(position).height) {
			holder.checkBox.setChecked(true);
		}else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	private final class ViewHolder {

		TextView pictureSizeTextView;

		CheckBox checkBox;

	}

}
