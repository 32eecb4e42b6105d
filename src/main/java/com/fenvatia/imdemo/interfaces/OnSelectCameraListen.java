/*
 * Callback fired when the user picks the camera item in a popup menu, receiving the clicked view.
 */
package com.fenvatia.imdemo.interfaces;

import android.view.View;

/**
 * 弹出菜单中选择拍照时的回调
 */
public interface OnSelectCameraListen {
	public void onSelectCameraClick(View v);
}
