/*
 * Binds a list of FriendInfo contacts to list rows. Each row can get a letter header above the
 * first contact of its sort-key group, a red highlight on the part of the name that matches the
 * search key, and an avatar loaded asynchronously. getView uses getSectionForPosition and
 * getPositionForSection to decide whether a row starts a group. Tapping a row opens
 * PersonDetailActivity for that contact. A long press, when IMManager reports the user as creator,
 * shows a confirm dialog that deletes the member through EnterpriseController and asks the
 * friend-list handler to refresh.
 */
package com.fenvatia.imdemo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.entity.StringIndex;
import com.fenvatia.imdemo.ui.PersonDetailActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.SearchUtils;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友adapter
 */
public class SearchFriendsAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById; getView
	 * creates one only when it inflates a new row.
	 */
	class ViewHolder {
		TextView name;
		TextView textViewLetter;
		ImageView pic;
		ImageView imageViewSplit;
		LinearLayout friendItem;
	}

	/**
	 * Replaced by the list passed to the constructor, which is kept by reference, so changes the
	 * caller makes show up on the next redraw after notifyDataSetChanged.
	 */
	private List<FriendInfo> list = new ArrayList<FriendInfo>();
	private Activity context;

	/**
	 * When false, getView hides both the letter header and the split line on every row.
	 */
	private boolean isShowLetter = true; // 是否显示索引字母
	/**
	 * A null or empty key turns highlighting off.
	 */
	private String searchKey = new String(); // 关键词
	/**
	 * The single delete-confirm dialog shared by all rows; a new long press dismisses any earlier
	 * one before showing its own.
	 */
	private AlertDialog mAlertDialog;

	
	public SearchFriendsAdapter(Activity context, List<FriendInfo> friendsInfos ,boolean isShowLetter) {
		this.context = context;
		this.list = friendsInfos;
		this.isShowLetter = isShowLetter;
	}

	/*
	 * 搜索关键字设置
	 */
	public void setSearchKey(String key){
		// Rows pick up the new key only when they are bound again, for example after
		// notifyDataSetChanged.
		searchKey = key;
	}
	
	// 返回该位置联系人排序键的首字母
	public int getSectionForPosition(int position) {
        // Returns the first char of the sort key as an int without changing its case; the sort key
        // must be non-empty or charAt(0) throws.
        return list.get(position).getSortKeyChar().charAt(0);
    }
	 
	// 这个方法是对筛选出的列表当中，返回该字母第一次出现的位置
	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
        // Scans from the top and compares both sides upper-cased, so 'a' and 'A' fall in one
        // group; with sort keys a, A, b, section 'A' gives 0. Returns -1 when no row matches,
        // which equals no real position.
        for (int i = 0, len = getCount(); i < len; i++) {
        	String sortStr = list.get(i).getSortKeyChar();//拼音的首字母 
        	char firstChar = sortStr.toUpperCase().charAt(0);
        	if (firstChar == Character.toUpperCase(section)) {//找到首字母在列表当中出现的位置
        		return i;
        	}
        }
        return -1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int p = position;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.w_tongxunlu, parent, false);
			
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.tx1);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tx2);
			viewHolder.imageViewSplit = (ImageView)convertView.findViewById(R.id.tv_contacts_split);
			viewHolder.textViewLetter = (TextView)convertView.findViewById(R.id.tv_contacts_catalog);
			viewHolder.friendItem = (LinearLayout)convertView.findViewById(R.id.friend_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//设置字母条
    	int section = getSectionForPosition(position);
		if(isShowLetter){
			// Only the first row of a group shows the letter: with keys a, A, b, row 1 has section
			// 'A', the scan returns 0, so row 1 shows the split line instead. Both views are set
			// in every branch because a recycled row keeps its old visibility.
			if(position == getPositionForSection(section)){
				viewHolder.textViewLetter.setVisibility(View.VISIBLE);
				viewHolder.imageViewSplit.setVisibility(View.GONE);
				viewHolder.textViewLetter.setText(list.get(p).getSortKeyChar());//当前联系人的首字母
			}else{
				viewHolder.textViewLetter.setVisibility(View.GONE);
				viewHolder.imageViewSplit.setVisibility(View.VISIBLE);
			}
		}else{
			viewHolder.textViewLetter.setVisibility(View.GONE);
			viewHolder.imageViewSplit.setVisibility(View.GONE);
		}
		
		String status = "";
		if (list.get(p).isStatus()) {
			status = String.format(
					context.getResources()
							.getString(R.string.main_activity_statue_online),
							list.get(p).getLoginInfo());
		} else {
			status = context.getResources().getString(
					R.string.main_activity_statue_offline);
		}
		//设置显示名称
		String contactName = list.get(p).getName();
		// The red span runs from startIndex up to endIndex, exclusive, as SearchUtils returns
		// them; when SearchUtils returns null the plain name is shown.
		if(searchKey!=null &&!searchKey.equals("")){
			//搜索的人员名称显示标红
			StringIndex index = SearchUtils.matchStringToGetIndex(searchKey, contactName);
			if(index != null){
				SpannableStringBuilder builder = new SpannableStringBuilder(contactName);  
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);//设置标红色
				builder.setSpan(redSpan, index.getStartIndex(), index.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				viewHolder.name.setText(builder);
			}else{
				viewHolder.name.setText(contactName);
			}
		}else{
			viewHolder.name.setText(contactName);
		}
		//判断是否离线，设置标签显示
		if (list.get(p).isStatus()) {
			viewHolder.name
					.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			viewHolder.name
					.setTextColor(context.getResources().getColor(R.color.gray));
		}
		//设置listviewitem的单击事件		
		viewHolder.friendItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the contact under the extra key "FriendInfo", so FriendInfo must be
				// Parcelable or the cast throws; CLEAR_TOP closes activities above an existing
				// PersonDetailActivity in the task.
				Intent intent = new Intent(context,
                        PersonDetailActivity.class);
                // 清除目标Activity之上的Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FriendInfo", (Parcelable) list.get(p));
               context.startActivity(intent);
			}
		});
		//设置listviewitem的长按事件
		viewHolder.friendItem.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Only creators get the dialog, and the press is consumed by returning true; for
				// others it returns false, so the press is not consumed.
				if (IMManager.getImManager().isCreator()) {
					final String[] items = {
							context.getResources().getString(
							R.string.main_activity_member_detail),
							context.getResources().getString(
							R.string.main_activity_del_member) };
					if (mAlertDialog != null) {
						mAlertDialog.dismiss();
						mAlertDialog = null;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle(context.getResources().getString(
							R.string.main_activity_session_dialog_title));
					builder.setMessage(context.getResources().getString(
							R.string.main_activity_del_member_dialog_message));
					builder.setPositiveButton(context.getResources().getString(
							R.string.main_activity_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									// Re-checks the creator role when the user confirms; if the
									// role no longer holds, a no-permission toast is shown and
									// nothing is deleted.
									if (!IMManager.getImManager()
											.isCreator()) {
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.main_activity_no_permission),
												Toast.LENGTH_SHORT).show();
										return;
									}
									// The stored username and password are sent as the enterprise
									// id and password for delMember.
									String entid = SharedPreferenceUtil
											.getStringValue(SharedPreferenceUtil.KEY_USERNAME);
									String pwd = SharedPreferenceUtil
											.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
									// The member id is the user string up to the first '@', so
									// "alice@host" gives "alice"; the user must contain '@', since
									// substring(0, -1) throws.
									String member = list.get(p).getUser()
											.substring(
													0,
													list.get(p)
															.getUser()
															.indexOf("@"));
									int result = EnterpriseController
											.getInstance().delMember(
													entid, pwd, member);
									// The refresh message is sent whatever delMember returns; the
									// toast then shows the text ErrorMsg maps the result code to.
									HandlerUnit.getAddFriendHanlder()
											.obtainMessage(MainActivity.FRIEND_REFRESH)
											.sendToTarget();
									Toast.makeText(
											context,
											ErrorMsg.getErrMsg(result),
											Toast.LENGTH_SHORT).show();
								}
							});
					builder.setNegativeButton(context.getResources()
							.getString(R.string.main_activity_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									return;
								}
							});
					mAlertDialog = builder.create();
					mAlertDialog.show();
					return true;
				}
				return false;
			}
		});
		//设置ImageView
		viewHolder.pic.setTag(list.get(p).getUser());
		final  ViewHolder holder = viewHolder;
		final AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		asyncImageLoader.loadDrawable(list.get(p).getUser(),
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap mDrawable,
							String imageUrl) {
						// Applies the image only if the tag still equals the key the load was for;
						// otherwise the row now shows another contact and the result is dropped. A
						// null bitmap falls back to default_avatar.
						if (holder.pic.getTag() != null
								&& holder.pic.getTag().equals(
										imageUrl)) {
							if (mDrawable == null) {
								holder.pic.setImageDrawable(context
										.getResources().getDrawable(
												R.drawable.default_avatar));
							} else {
								holder.pic.setImageBitmap(mDrawable);
							}
						}
					}
				});
		
		return convertView;
	}
}
