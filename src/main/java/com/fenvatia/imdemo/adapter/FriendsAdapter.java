/*
 * Backs a contact list: the first five rows are fixed entry points (notices, group chats, tags,
 * organization, customers), and every later row is a friend with a letter header, online
 * colouring, an avatar loaded asynchronously and click and long-press actions.
 * notifyDataSetChanged prepends the five fixed entries to the stored list before refreshing, and
 * getView depends on that by treating positions 0 to 4 as fixed rows. The section helpers find the
 * first friend row for each letter so that only that row shows a header. Deleting a member runs on
 * a background thread and posts a refresh message to a shared handler.
 */
package com.fenvatia.imdemo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.ui.GroupChatListActivity;
import com.fenvatia.imdemo.ui.NoticeCenterActivity;
import com.fenvatia.imdemo.ui.OrgnizationActivity1;
import com.fenvatia.imdemo.ui.PersonDetailActivity;
import com.fenvatia.imdemo.ui.TagActivity;
import com.fenvatia.imdemo.ui.consumer.MyConsumerMainActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendsAdapter extends BaseAdapter {

	/**
	 * Rows in display order. After notifyDataSetChanged, indices 0 to 4 hold the fixed entries and
	 * friends start at index 5.
	 */
	private List<FriendInfo> list = new ArrayList<FriendInfo>();
	private AsyncImageLoader asyncImageLoader;
	/**
	 * When false, friend rows show neither a letter header nor a split line.
	 */
	private boolean isShowLetter = true;
	MainActivity.PinyinComparator mPinyinComparator = new MainActivity.PinyinComparator();
	/**
	 * Must be an Activity because the delete flow uses runOnUiThread and several rows start
	 * activities from it.
	 */
	private Activity context;
	/**
	 * The long-press dialog currently held; it is dismissed before another is built, so at most
	 * one is kept.
	 */
	private			AlertDialog mAlertDialog;
	/**
	 * Progress dialog shown during a delete; it is created only when null and is cleared on the UI
	 * thread once the delete returns.
	 */
	private			LoadingDialog dialog;
	/** 防止快速连击屏幕 */
	private static long lastClickSecond = 0;

	/**
	 * Sorts the caller's list in place by pinyin and then copies it. A null list leaves the
	 * adapter empty.
	 */
	public FriendsAdapter(Activity context, List<FriendInfo> friendsInfos, boolean isShowLetter) {
		this.context = context;
		if (friendsInfos != null) {
			Collections.sort(friendsInfos, mPinyinComparator);
			list.clear();
			list.addAll(friendsInfos);
		}
		this.isShowLetter = isShowLetter;
		this.asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * Replaces the contents without sorting, unlike the constructor. Null keeps the current rows,
	 * and nothing is refreshed until notifyDataSetChanged is called.
	 */
	public void setData(List<FriendInfo> friendsInfos) {
		if (friendsInfos != null) {
			list.clear();
			list.addAll(friendsInfos);
		}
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			// Inflates without attaching, and the holder is stored as the tag so recycled views
			// skip the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.w_tongxunlu, parent, false);
			holder.pic = (ImageView)convertView.findViewById(R.id.tx1);
			holder.name = (TextView)convertView.findViewById(R.id.tx2);
			holder.imageViewSplit = (ImageView)convertView.findViewById(R.id.tv_contacts_split);
			holder.textViewLetter = (TextView)convertView.findViewById(R.id.tv_contacts_catalog);
			holder.hasUnReadNotice = (ImageView)convertView.findViewById(R.id.iv_notice_unread);
			holder.friendItem = (LinearLayout)convertView.findViewById(R.id.friend_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Reset on every bind because a recycled view may still show the badge from position 0.
		holder.hasUnReadNotice.setVisibility(View.GONE);
		if (pos <= 4) {
			// 通知消息
			if (0 == pos && MainActivity.hasUnReadNotice) {
				holder.hasUnReadNotice.setVisibility(View.VISIBLE);
			}
			// Tags fixed rows with "-1" so a pending avatar callback for a friend id no longer
			// matches after the view is reused here.
			holder.pic.setTag("-1");
			holder.pic.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
			holder.name.setText(list.get(pos).getName());
			holder.name.setTextColor(context.getResources().getColor(R.color.black));
			holder.textViewLetter.setVisibility(View.GONE);
			holder.imageViewSplit.setVisibility(View.GONE);
			// The row's name is compared with localized strings to choose its icon and target; a
			// name that matches none falls through to the notice centre.
			if (list.get(pos).getName().equals(context.getResources().getString(R.string.fenvatia_notice_group))) {
				holder.pic.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_group_chat));
				holder.friendItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The timestamp is static, so the 1000 ms debounce is shared by all fixed
						// rows and all adapter instances. Example: clicks at 5000 and 5600 ms give
						// a gap of 600 < 1000 and the second is ignored, while a click at 6100 ms
						// passes. Math.abs also blocks clicks when the clock moves backwards.
						long thisClick = System.currentTimeMillis();
						if (Math.abs(thisClick - lastClickSecond) < 1000){

							return;
						}
						lastClickSecond = thisClick;
						context.startActivity(new Intent(context, GroupChatListActivity.class));
					}
				});
			} else if (list.get(pos).getName().equals(context.getResources().getString(R.string.my_consumer))) {
				holder.pic.setImageDrawable(context.getResources().getDrawable(R.drawable.my_consumer));
				holder.friendItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						long thisClick = System.currentTimeMillis();
						if (Math.abs(thisClick - lastClickSecond) < 1000){
							return;
						}
						lastClickSecond = thisClick;
						context.startActivity(new Intent(context, MyConsumerMainActivity.class));
					}
				});
			} else if (list.get(pos).getName().equals(context.getResources().getString(R.string.common))) {
				holder.pic.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_normal));
				holder.friendItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						long thisClick = System.currentTimeMillis();
						if (Math.abs(thisClick - lastClickSecond) < 1000){
							return;
						}
						lastClickSecond = thisClick;
						context.startActivity(new Intent(context, TagActivity.class));


					}
				});
			} else if (list.get(pos).getName().equals(context.getResources().getString(R.string.organization))) {
				holder.pic.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_orgnization));
				holder.friendItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						long thisClick = System.currentTimeMillis();
						if (Math.abs(thisClick - lastClickSecond) < 1000){
							return;
						}
						lastClickSecond = thisClick;

						// Organization requires a non-empty aipim id on the current user;
						// otherwise it shows a toast and does not open the screen.
						if (StringUtil.isEmpty(IMApplication.mySelf.getAipimId())) {
							Toast.makeText(context, context.getString(R.string.friendsadapter_bind_aipim_first), Toast.LENGTH_SHORT).show();
							return;
						}
						context.startActivity(new Intent(context, OrgnizationActivity1.class));
					}
				});
			} else {
				holder.pic.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_notice));
				holder.friendItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						long thisClick = System.currentTimeMillis();
						if (Math.abs(thisClick - lastClickSecond) < 1000){
							return;
						}
						lastClickSecond = thisClick;
						Intent intent = new Intent(context, NoticeCenterActivity.class);
						context.startActivity(intent);
					}
				});
			}

		} else {
			// The section is the first character of the sort key as an int. A header is shown only
			// when this row is the first friend row with that letter; later rows in the group show
			// the split line.
			int section = getSectionForPosition(pos);
			if (isShowLetter) {
				if (pos == getPositionForSection(section)) {
					holder.textViewLetter.setVisibility(View.VISIBLE);
					holder.imageViewSplit.setVisibility(View.GONE);
					holder.textViewLetter.setText(list.get(pos).getSortKeyChar());
				} else {
					holder.textViewLetter.setVisibility(View.GONE);
					holder.imageViewSplit.setVisibility(View.VISIBLE);
				}
			} else {
				holder.textViewLetter.setVisibility(View.GONE);
				holder.imageViewSplit.setVisibility(View.GONE);
			}

			if (list.get(pos).isStatus()) {
				String.format(context.getResources().getString(R.string.main_activity_statue_online),
				              list.get(pos).getLoginInfo());
			} else {
				context.getResources().getString(R.string.main_activity_statue_offline);
			}

			// Online friends are drawn in black and offline ones in gray.
			holder.name.setText(list.get(pos).getName());
			if (list.get(pos).isStatus()) {
				holder.name.setTextColor(context.getResources().getColor(R.color.black));
			} else {
				holder.name.setTextColor(context.getResources().getColor(R.color.gray));
			}

			holder.friendItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, PersonDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Passes the row's FriendInfo as a Parcelable extra, so the object must
					// implement Parcelable or the cast throws. CLEAR_TOP removes activities above
					// an existing detail screen in the task.
					intent.putExtra("FriendInfo", (Parcelable) list.get(pos));
					context.startActivity(intent);
				}
			});

			// Only the creator gets the dialog, and then the long press is consumed. Otherwise
			// returning false leaves it unconsumed, so the touch can still end in a regular click.
			holder.friendItem.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (IMManager.getImManager().isCreator())
					{
						String[] items = new String[]{
								context.getResources().getString(R.string.main_activity_member_detail),
								context.getResources().getString(R.string.main_activity_del_member)};

						// Dismisses a dialog still held from an earlier long press before
						// replacing the reference.
						if(mAlertDialog!=null) {
							mAlertDialog.dismiss();
							mAlertDialog = null;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(context.getResources().getString(R.string.main_activity_session_dialog_title));
						builder.setMessage(context.getResources().getString(R.string.main_activity_del_member_dialog_message));

						builder.setPositiveButton(context.getResources().getString(R.string.main_activity_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface mDialog, int whichButton) {
								// Creator status is checked again when OK is pressed, since it may
								// change while the dialog is open.
								if (!IMManager.getImManager().isCreator()) {
									Toast.makeText(context, context.getResources().getString(R.string.main_activity_no_permission), Toast.LENGTH_SHORT).show();
								}
								else {
									if(dialog == null) {
										dialog = new LoadingDialog(context, context.getString(R.string.schedule_deleting));
										dialog.show();

									}
									// delMember is called off the UI thread, and only the progress
									// dialog and the toast are touched back on it. The member id
									// is the part of the user string before '@', so a user string
									// without '@' makes substring throw inside the thread.
									new Thread(new Runnable() {
										@Override
										public void run() {
											String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME);
											String pwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
											String member = list.get(pos).getUser().substring(0, list.get(pos).getUser().indexOf("@"));
											final int result = EnterpriseController.getInstance().delMember(entid, pwd, member);
											// Tells the friend handler to reload the list,
											// whatever the result code.
											HandlerUnit.getAddFriendHanlder().obtainMessage(MainActivity.FRIEND_REFRESH).sendToTarget();
											context.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (dialog != null && dialog.isShowing()) {
														dialog.dismiss();
														dialog = null;
													}
													Toast.makeText(context, ErrorMsg.getErrMsg(result), Toast.LENGTH_SHORT).show();
												}
											});
										}
									}).start();


								}
							}
						});
						builder.setNegativeButton(context.getResources().getString(R.string.main_activity_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}

						});
						mAlertDialog = builder.create();
						mAlertDialog.show();
						return true;
					}
					return false;
				}
			});

			// Resets to the placeholder only when the view last showed a different user, so
			// rebinding the same row keeps its current avatar and does not flicker.
			if (null == holder.pic.getTag() || !holder.pic.getTag().equals(list.get(pos).getUser())) {
				holder.pic.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
			}
			holder.pic.setTag(list.get(pos).getUser());

			final ViewHolder callbackHolder = holder;
			// The user string serves both as the loader key and as the tag. The callback draws
			// only when the view's tag still equals that key, so a view recycled to another row
			// ignores late results, and a null bitmap falls back to the default avatar.
			asyncImageLoader.loadDrawable(list.get(pos).getUser(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {

					if (null != callbackHolder.pic.getTag() && callbackHolder.pic.getTag().equals(imageUrl)) {
						if (null == imageDrawable) {
							callbackHolder.pic.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
						} else {
							callbackHolder.pic.setImageBitmap(imageDrawable);
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 删除成员确认对话框
	 *
	 * @param position
	 */
	private void showDelMemberDialog(final int position) {
		// Synchronous version of the delete flow: delMember runs on the thread that handles the
		// button click, which for a dialog is the UI thread. The position is captured when the
		// dialog opens, so it must still index the same row when OK is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.main_activity_del_member_dialog_title));
		builder.setMessage(context.getResources().getString(R.string.main_activity_del_member_dialog_message));

		builder.setPositiveButton(context.getResources().getString(R.string.main_activity_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!IMManager.getImManager().isCreator()) {
					Toast.makeText(context, context.getResources().getString(R.string.main_activity_no_permission), Toast.LENGTH_SHORT).show();
				}
				else {
					String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME);
					String pwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
					String member = list.get(position).getUser().substring(0, list.get(position).getUser().indexOf("@"));
					int result = EnterpriseController.getInstance().delMember(entid, pwd, member);
					HandlerUnit.getAddFriendHanlder().obtainMessage(MainActivity.FRIEND_REFRESH).sendToTarget();
					Toast.makeText(context, ErrorMsg.getErrMsg(result), Toast.LENGTH_SHORT).show();
				}
			}

		});

		builder.setNegativeButton(context.getResources().getString(R.string.main_activity_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Shows the name and the part of the user string before '#' as a phone number; the call and
	 * SMS buttons use that same prefix. A user string without '#' makes substring throw while the
	 * dialog is built.
	 */
	private void showMemberDetailDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.main_activity_member_detail_title));
		String name = context.getResources().getString(R.string.main_activity_member_detail_name) + list.get(position).getName();
		String tel = context.getResources().getString(R.string.main_activity_member_detail_tel) +
				list.get(position).getUser().substring(0, list.get(position).getUser().indexOf("#"));

		TextView tv1 = new TextView(context);
		tv1.setText(name + "\n" + tel);
		tv1.setTextSize(20);
		builder.setView(tv1);
		builder.setPositiveButton(context.getResources().getString(R.string.main_activity_member_call), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// The CALL action dials directly instead of opening the dialer, so it needs call
				// permission at runtime.
				intent.setAction("android.intent.action.CALL");
				String uri = "tel:" + list.get(position).getUser().substring(0, list.get(position).getUser().indexOf("#"));
				intent.setData(Uri.parse(uri));
				context.startActivity(intent);
			}
		});

		builder.setNegativeButton(context.getResources().getString(R.string.main_activity_member_send_msg), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String uri = "smsto:" + list.get(position).getUser().substring(0, list.get(position).getUser().indexOf("#"));
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
				context.startActivity(intent);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		for (int i = 0, len = getCount(); i < len; i++) {
			if (i <= 4) {
				continue;
			}
			String sortStr = list.get(i).getSortKeyChar();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == Character.toUpperCase(section)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the raw first char without uppercasing, and an empty sort key makes charAt(0) throw.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortKeyChar().charAt(0);
	}

	@Override
	public void notifyDataSetChanged() {
		// temp2 is assigned list itself rather than a copy, so temp1 must copy it before
		// list.clear(). Clearing first would also empty temp2 and drop every friend.
		List<FriendInfo> temp1 = new ArrayList<FriendInfo>();
		List<FriendInfo> temp2 = new ArrayList<FriendInfo>();
		temp2 = list;

		String fenvatiaGroupNoticeStr = context.getResources().getString(R.string.fenvatia_notice_group);
		String fenvatiaNoticeStr = context.getResources().getString(R.string.notice);
		String orgnizationStr = context.getResources().getString(R.string.organization);
		String commonString = context.getResources().getString(R.string.common);
		FriendInfo fenvatiaGroupNotice = new FriendInfo(fenvatiaGroupNoticeStr, fenvatiaGroupNoticeStr);
		FriendInfo fenvatiaNotice = new FriendInfo(fenvatiaNoticeStr, fenvatiaNoticeStr);
		FriendInfo orgnization = new FriendInfo(orgnizationStr, orgnizationStr);
		FriendInfo common = new FriendInfo(commonString, commonString);
		FriendInfo myConsumer = new FriendInfo(context.getResources().getString(R.string.my_consumer), context.getResources().getString(R.string.my_consumer));
		// The insertion order fixes the row positions: notice 0, group notice 1, common 2,
		// organization 3, my customers 4. getView shows the unread badge only at position 0, so
		// the notice entry has to stay first.
		temp1.add(fenvatiaNotice);
		temp1.add(fenvatiaGroupNotice);
		temp1.add(common);
		temp1.add(orgnization);

		// 我的顾客
		temp1.add(myConsumer);

		temp1.addAll(temp2);
		list.clear();
		list.addAll(temp1);
		super.notifyDataSetChanged();

	}

	/**
	 * 用这个bitmap生成一个有圆角的bitmap
	 * @param bitmap
	 * @param roundPx
	 * @return 圆角bitmap
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		// Starts from the input so that any failure below returns the original bitmap. A new
		// ARGB_8888 bitmap takes 4 bytes per pixel, for example 40,000 bytes at 100×100.
		Bitmap output = bitmap;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff000000;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

		paint.setAntiAlias(true);
		// Clears to transparent, then paints an opaque rounded rectangle that serves as the mask.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// 通过带有颜色的bitmap构建 出 带有 圆角的 bitmap
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// With SRC_IN, source pixels are kept only where the mask has alpha, so the corners
		// outside the rounded rectangle stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, rect, paint);

		}catch (Exception e){
			// 出错时返回原图
			output = bitmap;
		}
		return output;
	}

	/**
	 * Caches one row's child views, stored as the row view's tag.
	 */
	class ViewHolder {
		ImageView pic;
		TextView name;
		TextView textViewLetter;
		ImageView imageViewSplit;
		ImageView hasUnReadNotice;
		LinearLayout friendItem;
	}
}
