/*
 * Feeds a ViewPager a fixed array of fragments, one per page. The titles come from a parallel
 * array that may be null or shorter than the fragments.
 */
package com.nordelor.keyboard.new_store.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The pages of a tabbed screen: one fragment a tab, titled from the given titles. */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final Fragment[] fragments;

    public TabFragmentPagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        // The page count follows the fragments array alone, and titles never change it.
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles is null or has no entry for this position, the tab gets no title. For
        // example, with three fragments and two titles, page 2 has no title.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
