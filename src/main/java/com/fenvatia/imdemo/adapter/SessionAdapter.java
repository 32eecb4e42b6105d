package com.fenvatia.imdemo.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.vo.Session;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.ui.ChatActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.ImageCache;
import com.fenvatia.imdemo.view.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionAdapter extends BaseAdapter {

	class ViewHolder {
		TextView name;
		TextView content;
		ImageView pic;
		TextView unread;
		LinearLayout session_item;
	}

	private List<Session> list = new ArrayList<Session>();
	private Activity context;
	private AlertDialog mAlertDialog;

	/**
	 * Keeps the caller's list object, so the sort in notifyDataSetChanged reorders the caller's
	 * list in place.
	 */
	public SessionAdapter(Activity context, List<Session> sessions) {
		this.context = context;
		this.list = sessions;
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
	/**
	 * One loader is shared by every row of this adapter.
	 */
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int p = position;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.w_session_item, parent, false);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.tx1);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tx2);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tx3);
			viewHolder.unread = (TextView) convertView
					.findViewById(R.id.unread);
			viewHolder.session_item = (LinearLayout) convertView
					.findViewById(R.id.session_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		StringBuilder sb = new StringBuilder();
		// The unread count is appended in red through Html markup, e.g. name "Team" with 3 unread
		// becomes "Team(3)" with "(3)" in red.
		if (list.get(p).getUnReadCount() > 0) {
			sb.append(list.get(p).getName())
					.append("<FONT  color=#FF0000>(")
					.append(list.get(p).getUnReadCount()).append(")</FONT>");
		} else {
			sb.append(list.get(p).getName());
		}
		viewHolder.name.setText(Html.fromHtml(sb.toString()));
		viewHolder.content.setText(list.get(p).getLastMsgContent());
		viewHolder.session_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// An id without '@' is treated as a group and gets groupid and groupname extras.
				// Ids with '@' get user. The "name" extra is always added.
				if (!list.get(p).getUser_id().contains("@")) {
					intent.putExtra("isGroup", true);
					intent.putExtra("groupid", list.get(p).getUser_id()); // 群id
					intent.putExtra("groupname", list.get(p).getName()); // 群名称
				} else {
					intent.putExtra("user", list.get(p).getUser_id());
				}
				intent.putExtra("name", list.get(p).getName());
				context.startActivity(intent);
			}
		});

		viewHolder.session_item
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mAlertDialog != null) {
							mAlertDialog.dismiss();
							mAlertDialog = null;
						}
						
						TipsDialog dialog = new TipsDialog(context,context.getResources().getString( R.string.main_activity_session_dialog_title),
								context.getResources().getString(R.string.main_activity_session_dialog_message),
								new TipsDialog.TipsDialogListener() {
									
									@Override
									public void onConfirm() {
										boolean flag = CoreDBProvider
												.getInstance().delSession(list.get(p));
										if (flag) {
											Toast.makeText(
													context,
													context.getResources()
															.getString(
																	R.string.main_activity_del_session_success),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													context,
													context.getResources()
															.getString(
																	R.string.main_activity_del_session_error),
													Toast.LENGTH_SHORT).show();
										}

										// Message 2 is sent whether the delete succeeded or
										// failed.
										HandlerUnit.getSessionHandler()
												.obtainMessage(MainActivity.SESSION_DELETE).sendToTarget();
									}
									
									@Override
									public void onCancel() {
									}
								});
						dialog.show();
						// The long press is consumed, so the row's click does not also fire.
						return true;
					}
				});
		// Only ids containing '@' get an avatar; groups always get the fixed icon.
		if (list.get(p).getUser_id().contains("@")) {
			// A cached bitmap is shown immediately. On a miss the placeholder goes in first, so a
			// recycled row doesn't show the previous avatar while loading.
			Bitmap mBitmap = ImageCache.getBitmap(list.get(p).getUser_id());
			if(mBitmap!=null){
				viewHolder.pic.setImageBitmap(mBitmap);
			}else{
				viewHolder.pic.setTag(list.get(p).getUser_id());
				viewHolder.pic.setImageDrawable(context.getResources().getDrawable(
						R.drawable.default_avatar));
				final  ViewHolder holder = viewHolder;
				asyncImageLoader.loadDrawable(list.get(p).getUser_id(),
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap mDrawable,
									String imageUrl) {
								// Ignores results for a row that has since been rebound to another
								// id.
								if (holder.pic.getTag() != null
										&& holder.pic.getTag().equals(
												imageUrl)) {
									if (mDrawable == null) {
										holder.pic
												.setImageDrawable(context.getResources()
														.getDrawable(R.drawable.default_avatar));
									} else {
										holder.pic.setImageBitmap(mDrawable);
									}
								}
							}
						});
			}
			
		} else {
			viewHolder.pic.setImageDrawable(context.getResources().getDrawable(
					R.drawable.find_more_friend_near_icon));
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-sorts by Session.compareTo before every refresh, so row order always follows that
		// comparison, not insertion order.
		Collections.sort(list, new Comparator<Session>() {
			@Override
			public int compare(Session lhs, Session rhs) {
				return lhs.compareTo(rhs);
			}
		});
		super.notifyDataSetChanged();
	}
}
