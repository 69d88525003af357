/*
 * Supplies the pages of a ViewPager that has exactly one page: a SpecialListFragment made with two
 * empty string arguments.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taldetra.ar.fancytrip.view.fragment.SpecialListFragment;

/**
 * 专题页的分页：专题列表
 */
public class SpecialPagerAdapter extends FragmentPagerAdapter {

    public SpecialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call and the position is ignored; with a count of one,
        // only position 0 is ever asked for.
        return SpecialListFragment.newInstance("", "");
    }

    @Override
    public int getCount() {
        return 1;
    }
}
