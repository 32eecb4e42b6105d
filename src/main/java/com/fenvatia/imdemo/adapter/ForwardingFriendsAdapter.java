/*
 * Friend list adapter for forwarding: each row shows the friend's name followed by an online or
 * offline label, and each bind loads the avatar on a new background thread. The result comes back
 * through runOnUiThread; a token stored in the ImageView's tag lets a late result for a recycled
 * row be dropped, and a null bitmap falls back to the launcher icon. Load errors appear as a
 * toast.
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
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;

import java.util.ArrayList;
import java.util.List;

public class ForwardingFriendsAdapter extends BaseAdapter {
	private Activity context;
	private List<FriendInfo> list = new ArrayList<FriendInfo>();// 好友列表

	public ForwardingFriendsAdapter(Activity context, List<FriendInfo> friendsInfos) {
		this.context = context;
		// The caller's list replaces the initial empty one and is held by reference.
		list = friendsInfos;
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

	class ViewHolder {
		ImageView pic;
		TextView name;
		LinearLayout friendItem;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		final int p = position;
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// Passing the parent with attach set to false applies the parent's layout params
			// without adding the row to it.
			view = LayoutInflater.from(context).inflate(R.layout.w_tongxunlu, viewgroup, false);
			holder.pic = (ImageView) view.findViewById(R.id.tx1);
			holder.name = (TextView) view.findViewById(R.id.tx2);
			holder.friendItem = (LinearLayout) view.findViewById(R.id.friend_item);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			
		}
		String s = list.get(p).isStatus() ? context.getResources().getString(R.string.main_activity_statue_online) : context.getResources()
				.getString(R.string.main_activity_statue_offline);
		holder.name.setText(list.get(p).getName() + s);
		final ViewHolder finalHolder = holder;
		// Each bind stores a new token object; a recycled view gets a newer one, so the identity
		// check on the UI thread shows whether this load is still wanted.
		final Object loadToken = new Object();
		finalHolder.pic.setTag(loadToken);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm;
				try {
					// The list is read on the worker thread, so it must still hold position p when
					// this runs.
					bm = IMManager.getImManager().getFriendController().getFriendAvatar(list.get(p).getUser());
				} catch (final IMException e) {
					e.printStackTrace();
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
					// On error the image is left as it was, and only the toast is shown.
					return;
				}
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finalHolder.pic.getTag() != loadToken) {
							return;
						}
						if (bm == null) {
							finalHolder.pic.setImageResource(R.drawable.ic_launcher);
						} else {
							finalHolder.pic.setImageBitmap(bm);
						}
					}
				});
			}
		}).start();
		return view;
	}
}
