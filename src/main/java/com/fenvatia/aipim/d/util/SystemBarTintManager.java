package com.fenvatia.aipim.d.util;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 透明状态栏时，在状态栏的位置垫一块可着色的背景
 */
public class SystemBarTintManager {

	private final SystemBarConfig mConfig;
	private final View mStatusBarTintView;
	private boolean mStatusBarTintEnabled;

	/**
	 * Must be built after the activity's content is set. The tint view is added to the decor
	 * view and stays hidden until setStatusBarTintEnabled(true).
	 */
	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		int flags = win.getAttributes().flags;
		boolean translucentStatus = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		boolean translucentNav = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
		mConfig = new SystemBarConfig(activity, translucentStatus, translucentNav);

		ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, mConfig.statusBarHeight);
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		decorViewGroup.addView(mStatusBarTintView);
	}

	/**
	 * Shows or hides the tint; it only shows while the status bar is translucent.
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
		mStatusBarTintView.setVisibility(enabled && mConfig.translucentStatus ? View.VISIBLE : View.GONE);
	}

	@SuppressWarnings("deprecation")
	public void setStatusBarTintDrawable(Drawable drawable) {
		if (mStatusBarTintEnabled) {
			mStatusBarTintView.setBackgroundDrawable(drawable);
		}
	}

	public SystemBarConfig getConfig() {
		return mConfig;
	}

	/**
	 * 系统栏的尺寸，按窗口是否透明计算内容需要让出的距离
	 */
	public static class SystemBarConfig {

		private final boolean translucentStatus;
		private final boolean translucentNav;
		private final int statusBarHeight;
		private final int actionBarHeight;
		private final int navigationBarHeight;

		private SystemBarConfig(Activity activity, boolean translucentStatus, boolean translucentNav) {
			this.translucentStatus = translucentStatus;
			this.translucentNav = translucentNav;
			Resources res = activity.getResources();
			statusBarHeight = getInternalDimension(res, "status_bar_height");
			navigationBarHeight = getInternalDimension(res, "navigation_bar_height");
			TypedArray a = activity.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
			actionBarHeight = a.getDimensionPixelSize(0, 0);
			a.recycle();
		}

		private static int getInternalDimension(Resources res, String name) {
			int id = res.getIdentifier(name, "dimen", "android");
			return id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

		/**
		 * Space the content must leave at the top: the status bar when it is translucent, plus
		 * the action bar when asked for.
		 */
		public int getPixelInsetTop(boolean withActionBar) {
			return (translucentStatus ? statusBarHeight : 0) + (withActionBar ? actionBarHeight : 0);
		}

		/**
		 * Space the content must leave at the bottom: the navigation bar when it is translucent.
		 */
		public int getPixelInsetBottom() {
			return translucentNav ? navigationBarHeight : 0;
		}
	}
}
