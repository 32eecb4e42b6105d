/*
 * Base for screens: onCreate registers the activity with IMApplication, then runs the three
 * subclass hooks in a fixed order, so views exist before loadData fills them.
 */
package com.fenvatia.imdemo;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类：onCreate 依次调用 initVariables、initViews、loadData
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		initVariables();
		initViews(savedInstanceState);
		loadData();
	}

	/**
	 * 读取传入的参数
	 */
	protected abstract void initVariables();

	/**
	 * 设置布局，初始化控件
	 */
	protected abstract void initViews(Bundle savedInstanceState);

	/**
	 * 加载数据
	 */
	protected abstract void loadData();
}
