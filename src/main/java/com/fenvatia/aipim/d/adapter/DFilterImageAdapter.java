/*
 * Lists filter entries from a FilterImage list, one row per entry, showing each entry's title.
 * getView reuses a convert view only when it carries a ViewHolder tag. Otherwise it inflates
 * d_filter_image_item and looks up the image and text views, then sets the title for the position.
 */
package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.aipim.d.vo.FilterImage;
import com.fenvatia.entcc.R;

import java.util.List;

/*
 * 滤镜
 * */
public class DFilterImageAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	private List<FilterImage> filterImageList;

	private Context mcontext;

	/**
	 * Shared across getView calls, so it only refers to the row currently being bound.
	 */
	private ViewHolder holder;

	public DFilterImageAdapter(Context context,
			List<FilterImage> filterImageList) {
		mLayoutInflater = LayoutInflater.from(context);
		this.filterImageList = filterImageList;
		mcontext = context;
	}

	@Override
	public int getCount() {

		return filterImageList.size();
	}

	@Override
	public Object getItem(int position) {

		return filterImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A convert view without a holder tag is treated as unusable and a new row is inflated.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.d_filter_image_item,
					null);

			holder.filterImage = (ImageView) convertView
					.findViewById(R.id.d_itemImage);
			holder.filterImageTitle = (TextView) convertView
					.findViewById(R.id.d_itemText);
		}
		// Positions index filterImageList directly, so the list must keep getCount() entries while
		// the view is shown.
		holder.filterImageTitle.setText(filterImageList.get(position)
				.getFilterImageTitle());
		return convertView;
	}

	private final class ViewHolder {
		ImageView filterImage;
		TextView filterImageTitle;
	}

}
