package com.nordelor.keyboard.storeplugin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The banners of a store page as pages that go round: with more than one banner the pager has
 * many pages, page i showing banner i modulo the count.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private static final int LOOP_PAGES = 10000;

    private final List<View> views;

    public BannerPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size() > 1 ? LOOP_PAGES * views.size() : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A banner view stands for many pages: it stays while another page shows it.
    }
}
