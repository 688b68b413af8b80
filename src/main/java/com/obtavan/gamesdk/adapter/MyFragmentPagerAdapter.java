/*
 * Supplies a ViewPager with pages from a list of Fragment objects through the support
 * FragmentPagerAdapter. The page count is the list size, and each page is the list element at its
 * index, cast to Fragment.
 */
package com.obtavan.gamesdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList fragmentsList = new ArrayList();

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList fragmentsList) {
		super(fm);
		// The list is stored by reference, so later edits to the caller's list change what the
		// adapter reports.
		this.fragmentsList = fragmentsList;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentPagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return this.fragmentsList.size();
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragmentsList.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
