package com.dordemex.application;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 基本的activity属性设置：设置布局，加载控件，加载监听器，加载网络信息
 */
public abstract class BaseActivity extends FragmentActivity {

	public abstract int setLayout();

	public abstract void loadView();

	public abstract void loadListen();

	public abstract void loadNetInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same order as BaseFragment: the layout first, since the load methods look up its views.
		setContentView(setLayout());
		loadView();
		loadListen();
		loadNetInfo();
	}
}
