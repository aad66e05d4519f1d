/*
 * Feeds a fixed list of fragments to a ViewPager, page i being fragmentsList.get(i). The list is
 * held by reference, so its order and size are the pager's pages.
 */
package com.dordemex.application.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over the given fragments in their list order.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentsList;

	public MainFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
		super(fm);
		this.fragmentsList = fragmentsList;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the instance held in the list. FragmentPagerAdapter asks for it only when its
		// FragmentManager has no fragment stored for that position.
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
