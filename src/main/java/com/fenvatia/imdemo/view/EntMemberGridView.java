package com.fenvatia.imdemo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid of enterprise members; like MyGridView it shows all its rows.
 */
public class EntMemberGridView extends MyGridView {

	public EntMemberGridView(Context context) {
		super(context);
	}

	public EntMemberGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
