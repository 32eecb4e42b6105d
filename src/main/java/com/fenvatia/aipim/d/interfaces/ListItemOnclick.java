/*
 * Callback contract for list items: tap, long-press and drop events get the container, item view,
 * position and view type, and the three share actions take a position.
 */
package com.fenvatia.aipim.d.interfaces;

import android.view.View;

public interface ListItemOnclick {
	public void onClick(View viewGroup, View v, int position, int viewType);
	
	public void onLongClick(View viewGroup, View view, int position, int viewType);
	
	public void onDrop(View viewGroup, View view, int position, int viewType);
	
	public void shareTXT(int position);
	
	public void shareWord(int position);
	
	public void sharePdf(int position);
}
