/*
 * A floating menu: a round button at the bottom with a column of items above it that is hidden at
 * first. Tapping the button shows or hides the items and switches its label. Each item added with
 * addItem runs its own listener and then closes the menu. The expanded flag, the items' visibility
 * and the button label are always changed together in setExpanded.
 */
package com.fenvatia.aipim.d.views.raymenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 悬浮菜单：点圆形的"+"按钮展开菜单项，点菜单项执行其点击监听后收起
 */
public class RayMenu extends LinearLayout {

	/**
	 * Added before the button, so in this vertical layout the items sit above it.
	 */
	private LinearLayout mItemLayout;
	private TextView mHolder;
	/**
	 * Mirrors whether mItemLayout is visible; both are changed only through setExpanded.
	 */
	private boolean isExpanded = false;

	public RayMenu(Context context) {
		super(context);
		init(context);
	}

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;

		mItemLayout = new LinearLayout(context);
		mItemLayout.setOrientation(VERTICAL);
		// GONE rather than INVISIBLE, so the closed menu takes no space.
		mItemLayout.setVisibility(View.GONE);
		addView(mItemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mHolder = new TextView(context);
		mHolder.setText("+");
		mHolder.setTextColor(Color.WHITE);
		mHolder.setTextSize(28);
		mHolder.setGravity(Gravity.CENTER);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.parseColor("#2A8BE8"));
		mHolder.setBackgroundDrawable(circle);
		// The button is a 56dp circle; at density 2 that is 112 pixels.
		int size = (int) (56 * density);
		addView(mHolder, new LayoutParams(size, size));
		mHolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!isExpanded);
			}
		});
	}

	private void setExpanded(boolean expanded) {
		isExpanded = expanded;
		mItemLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
		mHolder.setText(expanded ? "×" : "+");
	}

	/**
	 * Puts the button and items at the right (true) or left edge, margin pixels from that edge
	 * and from the bottom.
	 */
	public void setHolderSide(boolean isRight, int margin) {
		int gravity = isRight ? Gravity.RIGHT : Gravity.LEFT;
		setGravity(gravity);
		mItemLayout.setGravity(gravity);
		// Example: right side with margin 20 gives padding (0, 0, 20, 20), so the button sits 20
		// pixels in from the right and bottom.
		setPadding(isRight ? 0 : margin, 0, isRight ? margin : 0, margin);
	}

	/**
	 * Adds an item above the earlier ones. A click on it goes to listener, then the menu closes.
	 */
	public void addItem(final View item, final OnClickListener listener) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int) (12 * getResources().getDisplayMetrics().density);
		// Index 0 puts the newest item on top, farthest from the button.
		mItemLayout.addView(item, 0, params);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener must not be null. The menu closes only after it returns.
				listener.onClick(v);
				setExpanded(false);
			}
		});
	}
}
