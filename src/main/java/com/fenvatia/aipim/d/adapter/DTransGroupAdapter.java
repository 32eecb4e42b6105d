/*
 * Shows each group in the given list as one row holding only its name. getItem returns the group
 * itself, so a click handler can read the chosen group straight from the adapter by position.
 */
package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatia.aipim.d.vo.DGroup;
import com.fenvatia.entcc.R;

import java.util.ArrayList;

public class DTransGroupAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater;
	private ArrayList<DGroup> mTransGroups;
	
	public DTransGroupAdapter(Context context,ArrayList<DGroup> groups){
		mLayoutInflater = LayoutInflater.from(context);
		mTransGroups = groups;
	}
	
	@Override
	public int getCount() {
		return mTransGroups.size();
	}

	@Override
	public DGroup getItem(int position) {
		return mTransGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DGroup group = getItem(position);
		
		// A fresh row is inflated on every call and convertView is not used, so nothing from an
		// earlier row carries over.
		View view = mLayoutInflater.inflate(R.layout.d_trans_group_list_item, null);
		TextView groupname = (TextView) view.findViewById(R.id.groupname);
		groupname.setText(group.name);
		
		return view;
	}

}
