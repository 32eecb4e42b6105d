/*
 * A ViewGroup that lays out its first child and turns it by 0, 90, 180 or 270 degrees. For 90 and
 * 270, onMeasure measures the child with the width and height specs swapped and reports the
 * child's size swapped back. onLayout lays the child out at its unturned size, then rotates and
 * shifts it about its centre. setOrientation only stores the angle and asks for a new layout, so
 * measuring and layout pick it up on the next pass.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatia.aipim.d.interfaces.Rotatable;

/**
 * 把唯一的子视图旋转0、90、180或270度显示，旋转90或270度时宽高互换
 */
public class RotateLayout extends ViewGroup implements Rotatable {

	/**
	 * Always 0, 90, 180 or 270 once it has been through setOrientation.
	 */
	private int mOrientation;

	public RotateLayout(Context context) {
		super(context);
	}

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Degrees the content is turned counter-clockwise; other values are rounded down to a
	 * multiple of 90 and folded into 0..270.
	 */
	@Override
	public void setOrientation(int orientation) {
		// Example: -90 gives -90 + 360 = 270, and 135 gives 135 / 90 = 1, then 90.
		orientation = ((orientation % 360) + 360) % 360 / 90 * 90;
		// Skipping the same angle avoids a needless new layout.
		if (mOrientation == orientation) {
			return;
		}
		mOrientation = orientation;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() == 0) {
			// With no child, the layout takes whatever size its specs give it.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
			return;
		}
		View child = getChildAt(0);
		boolean swap = mOrientation == 90 || mOrientation == 270;
		if (swap) {
			// Swapping the specs lets the child measure as if it were upright in the turned space.
			measureChild(child, heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(child.getMeasuredHeight(), child.getMeasuredWidth());
		} else {
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		int width = r - l;
		int height = b - t;
		boolean swap = mOrientation == 90 || mOrientation == 270;
		int childWidth = swap ? height : width;
		int childHeight = swap ? width : height;
		// The child is laid out at the origin at its unturned size; its place on screen comes from
		// the transforms below.
		child.layout(0, 0, childWidth, childHeight);
		// Turns the child about its centre and moves that centre onto this layout's centre.
		child.setPivotX(childWidth / 2f);
		child.setPivotY(childHeight / 2f);
		// setRotation turns clockwise, so the angle is negated to turn the content
		// counter-clockwise.
		child.setRotation(-mOrientation);
		// Example: a 400x200 layout at 90 degrees gives a 200x400 child with translation (100,
		// -100), which moves the child's centre from (100, 200) to (200, 100), the layout's
		// centre.
		child.setTranslationX((width - childWidth) / 2f);
		child.setTranslationY((height - childHeight) / 2f);
	}
}
