/*
 * Fills a grid of group members from a caller-owned list of FriendInfo. A member whose user id and
 * name are both empty becomes an "add member" tile, and every other member becomes an avatar and
 * name cell. The avatar comes from ImageCache at once and is then refreshed through
 * AsyncImageLoader, with the ImageView tag used to drop results for a cell that has since been
 * reused. Clicks open ChooseFriendsActivity for a result from the add tile, or
 * PersonDetailActivity for any member except the one whose name equals the current user's
 * nickname. The context must be a GroupInfoActivity, since getView and the add tile's click cast
 * it.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.ui.ChooseFriendsActivity;
import com.fenvatia.imdemo.ui.GroupInfoActivity;
import com.fenvatia.imdemo.ui.PersonDetailActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

public class GroupChatMemberAdapter extends BaseAdapter {
	/**
	 * The list is held, not copied, so the owner's changes show after the next refresh. It must be
	 * an ArrayList, because the add tile's click casts it to one.
	 */
	private List<FriendInfo> memberList;

	private Context mContext;
	private AsyncImageLoader asyncImageLoader;

	class ViewHolder {
		public ImageView logo;
		public TextView name;
	}
	
	/**
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            数据源
	 */
	public GroupChatMemberAdapter(Context context, List<FriendInfo> list) {
		this.memberList = list;
		mContext = context;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.groupinfo_gridview_item, parent, false);
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.tv_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FriendInfo friendInfo = memberList.get(position);
		
		// An entry with both fields empty is the add-member marker. Neither field may be null
		// here, because equals is called on each of them directly.
		if (friendInfo.getUser().equals("")&&friendInfo.getName().equals(""))
		{
			// An empty tag fails the match in any late avatar callback left over from this
			// recycled cell's earlier member, so that callback cannot draw over the add icon.
			holder.logo.setTag("");
			holder.logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_group_member));
			holder.name.setText("");
			convertView.setOnClickListener(new View.OnClickListener() {
	 					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(mContext,
								ChooseFriendsActivity.class);
						// The members chosen come back to the GroupInfoActivity through
						// onActivityResult with request code 1. The current members go along in
						// the bundle under "memberList".
						intent.putExtra("choose_multiple", true);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("memberList", (ArrayList<FriendInfo>)memberList);
						intent.putExtras(bundle);
						((GroupInfoActivity)mContext).startActivityForResult(intent,1);
					}
				});
		}else {
			String user = friendInfo.getUser();
			// A bare id is qualified before it is used as the cache and loader key. For example,
			// "alice" becomes "alice@host", where host is the connection's service name, or takes
			// IMManager.domain when there is no connection or its service name is empty. An id
			// that already holds "@" is kept as it is.
			if (!StringUtil.isEmpty(friendInfo.getUser())&&!friendInfo.getUser().contains("@")) {
				if (IMManager.getImManager().getConnection() != null&&!StringUtil.isEmpty(IMManager.getImManager().getConnection().getServiceName())) {
					user = friendInfo.getUser() + "@" +IMManager.getImManager().getConnection().getServiceName() ;
				} else {
					user = friendInfo.getUser() + "@" + IMManager.domain;
				}
			}

			Bitmap mBitmap = ImageCache.getBitmap(user);
			
			// A cached bitmap shows at once; otherwise the default avatar stands in until the
			// loader answers.
			if (mBitmap != null ) {
				holder.logo.setImageBitmap(mBitmap);
			}else {
				holder.logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar));
			}
			// The tag records which id this cell now shows, so the callback below draws only while
			// the cell still belongs to that member.
			holder.logo.setTag(user);
			final ViewHolder itemHolder = holder;
			
			asyncImageLoader.loadDrawable(user, new AsyncImageLoader.ImageCallback() {
 
				@Override
				public void imageLoaded(Bitmap mDrawable, String imageUrl) {
					if (itemHolder.logo.getTag() != null && itemHolder.logo.getTag().equals(imageUrl)) {
						// A null bitmap from the loader falls back to the default avatar.
						if (mDrawable == null) {
							itemHolder.logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar));
						}else {
							itemHolder.logo.setImageBitmap(mDrawable);
						}
					}
				}
			});
			
			holder.name.setText(friendInfo.getName());
			IMApplication application = (IMApplication) ((GroupInfoActivity) mContext)
					.getApplication();
			// The current user's own cell is matched by display name against application.mySelf's
			// nickname, not by id.
			if (!application.mySelf.getNickName().equals(friendInfo.getName())) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PersonDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// tempFriendInfo is the same object as friendInfo, so setUser rewrites the
						// list entry itself and the extra carries the qualified id. A second click
						// then finds "@" and leaves the id alone.
						FriendInfo tempFriendInfo = friendInfo;
						if (!friendInfo.getUser().contains("@")) {
							if (IMManager.getImManager().getConnection() != null&&!StringUtil.isEmpty(IMManager.getImManager().getConnection().getServiceName())) {
								tempFriendInfo.setUser(friendInfo.getUser() + "@" +IMManager.getImManager().getConnection().getServiceName());
							}else {
								tempFriendInfo.setUser(friendInfo.getUser() + "@" + IMManager.domain);
							}
							
						}
						intent.putExtra("FriendInfo", friendInfo);
						mContext.startActivity(intent);
					}
				});
			} else {
				// A no-op listener replaces any listener a recycled cell still carries from
				// another member, so tapping one's own cell does nothing.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		}
		
		return convertView;
	}
}
