/*
 * Pager adapter whose page count and titles come from the list passed in, while the subclass
 * builds each page's fragment.
 */
package com.ixnevo.flow.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per channel title.
 */
public abstract class ChannelPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, not copied: changing the caller's list changes the count, and the pager
     * must then be notified.
     */
    private final List<String> titles;

    public ChannelPagerAdapter(FragmentManager fragmentManager, List<String> titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    protected abstract Fragment createFragment(int position);

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, so
        // createFragment should return a new instance each time.
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
