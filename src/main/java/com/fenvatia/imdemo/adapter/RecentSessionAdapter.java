/*
 * Shows recent chat sessions, each with a picture, a name and the last message text, taken from a
 * list that notifyDataSetChanged sorts by Session.compareTo before every refresh. A session whose
 * user id contains "@" gets an avatar loaded through AsyncImageLoader, keyed by that id; any other
 * session shows a fixed icon. The ImageView tag holds the id the cell currently shows, and the
 * load callback draws only when the tag equals the key it reports.
 */
package com.fenvatia.imdemo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.vo.Session;
import com.fenvatia.imdemo.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息列表Adapter
 * 
 * @Description: 消息列表Adapter
 * 
 */
public class RecentSessionAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * Replaced by the caller's list in the constructor, so sorting reorders the caller's list too.
	 */
	private List<Session> list = new ArrayList<Session>();
	
    private AsyncImageLoader asyncImageLoader;

	public RecentSessionAdapter(Activity context,
			List<Session> list) {
		this.context = context;
		this.list = list;
			
		asyncImageLoader = new AsyncImageLoader();
 	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder ;
		int index = position;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.w_session_item, parent, false);
			holder.pic = (ImageView) view.findViewById(R.id.tx1);
			holder.name = (TextView) view.findViewById(R.id.tx2);
			holder.content = (TextView) view.findViewById(R.id.tx3);
			holder.session_item = (LinearLayout) view
					.findViewById(R.id.session_item);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		// An id containing "@" is treated as a user with an avatar; any other session gets the
		// fixed icon in the else branch.
		if (list.get(index).getUser_id().contains("@")) {
			holder.pic.setTag(list.get(index).getUser_id());
			final ViewHolder itemHolder = holder;
			
			asyncImageLoader.loadDrawable(list.get(index).getUser_id(), new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap mDrawable, String imageUrl) {
					// Draws only if the tag still equals the reported key. A null bitmap falls
					// back to the default avatar.
					if (itemHolder.pic.getTag() != null && itemHolder.pic.getTag().equals(imageUrl)) {
						if (mDrawable == null) {
							itemHolder.pic.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
						}else {
							itemHolder.pic.setImageBitmap(mDrawable);
						}
					}
				}
			});			
		}else {
			// A null tag makes a pending avatar callback from this cell's earlier use fail the tag
			// check, so it cannot replace the icon.
			holder.pic.setTag(null);
			holder.pic.setImageDrawable(context.getResources().getDrawable(R.drawable.find_more_friend_near_icon));
		}

		holder.name.setText(list.get(index).getName());
		holder.content.setText(list.get(index).getLastMsgContent());
		return view;
	}

	class ViewHolder {
		ImageView pic;
		TextView name;
		TextView content;
		LinearLayout session_item;
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorting in place before the call to super means positions, and thus getItem, refer to
		// the sorted order.
		Collections.sort(list, new Comparator<Session>() {

			@Override
			public int compare(Session lhs, Session rhs) {
				return lhs.compareTo(rhs);
			}
		});
		super.notifyDataSetChanged();
	}
}
