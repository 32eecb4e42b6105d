/*
 * Binds a list of users to rows that show a name, an avatar and an optional checkbox. getView
 * reuses row views through a ViewHolder stored as the view tag, and sets the checkbox from each
 * user's checked flag. The avatar comes from ImageCache when present, otherwise it loads
 * asynchronously through AsyncImageLoader. The icon's tag lets the adapter drop results that
 * arrive after the row was reused for another user.
 */
package com.fenvatia.aipim.d.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.aipim.d.vo.UserVo;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 授权用户列表适配器
 * 
 */
public class AuthorityAdapter extends BaseAdapter {

	// 数据源
	private List<UserVo> mList;

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Fixed at construction; when false every row hides its checkbox.
	 */
	private boolean isShowCheckbox;

	private AsyncImageLoader asyncImageLoader;

	public AuthorityAdapter(List<UserVo> list, Context context,
			boolean isShowCheckbox) {
		this.mList = new ArrayList<UserVo>();
		this.inflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so changes to it appear after
		// notifyDataSetChanged.
		this.mList = list;
		this.context = context;
		this.isShowCheckbox = isShowCheckbox;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public UserVo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 创建好convertView后，会.setTag()
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.consumer_authority_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			// 从converView中取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		if (isShowCheckbox) {
			holder.cb.setVisibility(View.VISIBLE);
		} else {
			holder.cb.setVisibility(View.GONE);
		}
		final UserVo friend = getItem(position);
		holder.name.setText(friend.getName());
		if (friend.isChecked()) {
			holder.cb.setChecked(true);
		} else {
			holder.cb.setChecked(false);
		}
		// Reset to the default avatar first so a recycled row doesn't keep showing the previous
		// user's picture while the new one loads.
		holder.icon.setImageDrawable(context.getResources().getDrawable(
				R.drawable.default_avatar));

		// The tag records which user this icon now belongs to; the async callback compares against
		// it.
		holder.icon.setTag(friend.getUser());
		Bitmap mBitmap = ImageCache.getBitmap(friend.getUser());
		if (mBitmap != null) {
			holder.icon.setImageBitmap(mBitmap);
		} else {
			final ViewHolder iconHolder = holder;
			asyncImageLoader.loadBitmap(friend.getUser(),
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap iconBitmap,
								String imageUrl) {
							// If the row was rebound to another user before this load finished,
							// the tag no longer equals imageUrl and the result is ignored.
							if (iconHolder.icon.getTag() == null
									|| !iconHolder.icon.getTag().equals(
											imageUrl)) {
								return;
							}
							// A failed load falls back to the default avatar.
							if (iconBitmap == null) {
								iconHolder.icon.setImageDrawable(context
										.getResources().getDrawable(
												R.drawable.default_avatar));
							} else {

								iconHolder.icon.setImageBitmap(iconBitmap);
							}
						}
					});
		}

		return convertView;
	}

	/**
	 * 固定ViewHodeler减少每次读取本地资源ID时间
	 */

	final class ViewHolder {
		public TextView name;
		public ImageView icon;
		public CheckBox cb;
	}

}
