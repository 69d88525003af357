/*
 * Provides the five main tabs to a ViewPager. FragmentPagerAdapter calls getItem only when the
 * FragmentManager holds no fragment for that page, so each newInstance runs once while the page is
 * kept.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taldetra.ar.fancytrip.view.fragment.DynamicsFragment;
import com.taldetra.ar.fancytrip.view.fragment.MapHomeFragment;
import com.taldetra.ar.fancytrip.view.fragment.MineCenterFragment;
import com.taldetra.ar.fancytrip.view.fragment.StrategyFragment;
import com.taldetra.ar.fancytrip.view.fragment.YouzanFragment;

/**
 * 主页面五个标签页：0 推荐，1 动态，2 发现，3 商城，4 我的
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 5;

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return StrategyFragment.newInstance(null);
            case 1:
                return DynamicsFragment.newInstance(null);
            case 2:
                return MapHomeFragment.newInstance("", "");
            case 3:
                return YouzanFragment.newInstance("");
            // Position 4, and any position outside 0 to 4, gets the mine-centre page.
            default:
                return MineCenterFragment.newInstance(null);
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; raising it without adding cases produces extra
        // mine-centre pages.
        return PAGE_COUNT;
    }
}
