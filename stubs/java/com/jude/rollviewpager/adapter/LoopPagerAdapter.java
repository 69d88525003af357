package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

/**
 * Stand-in for the roll-view-pager library's looping adapter: subclasses give the real pages
 * (getRealCount, getView); the pager sees a long row of their repeats and starts in its middle, so it
 * can be swiped or rolled on in either direction.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    /** How many times the real pages repeat; the pager's scroll range (in pixels) must stay an int. */
    private static final int LOOPS = 400;

    private final RollPagerView viewPager;

    public LoopPagerAdapter(RollPagerView viewPager) {
        this.viewPager = viewPager;
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real <= 1 ? real : real * LOOPS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        int real = getRealCount();
        if (real > 1 && viewPager.getAdapter() == this) {
            viewPager.setCurrentItem(real * (LOOPS / 2), false);
        }
    }
}
