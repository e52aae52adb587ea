/*
 * Supplies a ViewPager with one PortraitSelectFragment2 per category key. The fragments are built
 * once in the constructor, so getItem and getCount only read that list.
 */
package com.nordelor.keyboard.avataremoji.portrait.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nordelor.keyboard.avataremoji.PortraitCategories;
import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.portrait.PortraitSelectFragment2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One page per portrait category, in the key order of PortraitCategories.portraitParts; all pages
 * share the same PortraitInfo.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter{

    /**
     * Page positions follow the iteration order of the portraitParts keys at the time of
     * construction.
     */
    private List<PortraitSelectFragment2> fragments;

    public FragmentTabAdapter(FragmentManager fm,PortraitInfo portraitInfo) {
        super(fm);
        fragments = createFragments(portraitInfo);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    // one fragment per portrait category
    private static List<PortraitSelectFragment2> createFragments(PortraitInfo portraitInfo){
        // The list is sized to the category count. Each key becomes a fragment's "tag" argument.
        List<PortraitSelectFragment2> fragments = new ArrayList<>(PortraitCategories.portraitParts.size());
        Set<String> set = PortraitCategories.portraitParts.keySet();
        for(String tab:set){
            fragments.add(PortraitSelectFragment2.newInstance(tab,portraitInfo));
        }
        return fragments;
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-add every page on notifyDataSetChanged. This
        // rebuilds each fragment's view, which reloads its items against the shared PortraitInfo.
        return POSITION_NONE;
    }
}
