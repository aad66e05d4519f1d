package com.dordemex.application;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dordemex.application.adapter.MainFragmentAdapter;
import com.dordemex.application.fragment.GuideFragment;

import java.util.ArrayList;

/**
 * Home screen: hosts GuideFragment in a ViewPager, which the fragment's banner reads statically.
 */
public class GuidePage extends BaseActivity {
	public static ViewPager viewpager;

	@Override
	public int setLayout() {
		return R.layout.guidepage;
	}

	@Override
	public void loadView() {
		// Set before the adapter creates the fragment, whose banner hands its swipes to this pager.
		viewpager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	public void loadListen() {
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new GuideFragment());
		viewpager.setAdapter(new MainFragmentAdapter(getSupportFragmentManager(), fragmentsList));
	}

	@Override
	public void loadNetInfo() {

	}
}
