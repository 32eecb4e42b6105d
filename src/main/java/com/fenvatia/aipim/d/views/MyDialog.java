/*
 * A Dialog that only applies the given theme; callers set its content themselves.
 */
package com.fenvatia.aipim.d.views;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用指定主题的对话框，内容由调用者setContentView设置
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
}
