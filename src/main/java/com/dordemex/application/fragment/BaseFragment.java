/*
 * Base fragment that builds its view in a fixed order: onCreateView takes the view from setLayout,
 * then calls loadView, loadListen and loadNetInfo.
 */
package com.dordemex.application.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基本的fragment属性设置
 */
public abstract class BaseFragment extends Fragment {
	public View v;

	public abstract void loadListen();

	public abstract void loadView();

	public abstract void loadNetInfo();

	public abstract View setLayout();

	/*
	 * 基本的流程 设置布局加载布局加载监听器加载网络信息
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// v is assigned before the three hooks run, so they can call v.findViewById.
		v = setLayout();
		loadView();
		loadListen();
		loadNetInfo();
		return v;
	}
}
