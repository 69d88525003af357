/*
 * Feeds a ViewPager from a list of items that a subclass turns into views through getItemView,
 * padding the list at both ends so paging wraps around. OnInit builds the views and attaches this
 * object as the pager's adapter, page transformer and page-change listener, then picks the start
 * page; after that the pager drives the callbacks. onPageSelected records currentPosition. When
 * scrolling settles, onPageScrollStateChanged jumps from a padding copy to the real page it
 * mirrors and resets scale and alpha on the current page and its neighbours, while transformPage
 * fades and shrinks pages as they move off centre.
 */
package com.taldetra.ar.fancytrip.framework;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class LoopVPAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.85f;
    private static float MIN_ALPHA = 0.5f;
    protected Context mContext;
    protected ArrayList<View> views;
    protected ViewPager mViewPager;
    protected int currentPosition = 0;
    final float SCALE_MAX;
    final float ALPHA_MAX;

    public LoopVPAdapter(Context context) {
        SCALE_MAX = 0.85f;
        ALPHA_MAX = 0.5f;
        mContext = context;
        views = new ArrayList<>();
    }

    /**
     * Changes the caller's list: with more than one item it becomes [last, a, b, ..., last,
     * first], so a,b,c turns into [c,a,b,c,a]. views is only appended to, so this should run once
     * per adapter.
     */
    public void OnInit(ArrayList<T> datas, ViewPager viewPager) {
        if (datas.size() > 1){
            datas.add(0, datas.get(datas.size()-1));
            datas.add(datas.get(0 + 1));
        }
        for (T data : datas) {
            views.add(getItemView(data));
        }
        mViewPager = viewPager;
        mViewPager.setAdapter(this);
        mViewPager.setPageTransformer(true, this);
        mViewPager.setOnPageChangeListener(this);
        // Starts at size/2+1 of the padded list, e.g. 5/2+1 = 3 for five views.
        mViewPager.setCurrentItem(datas.size() / 2 + 1, false);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    /**
     * 根据坐标从视图集合中获取对应的索引视图，并加入到ViewPager中
     * @param container 容器
     * @param position 当前坐标
     * @return 返回所索引到的视图
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 利用属性动画渐变ViewPager上的View动画
     * @param page 当前View
     * @param position 当前坐标
     */
    @Override
    public void transformPage(View page, float position) {
        // Worked example: at position 0.5 alpha is 1-0.5*0.5 = 0.75 and scale is 1-0.15*0.5 =
        // 0.925; beyond -1 or 1, scale stays 1 and alpha stays 0.5.
        float scal = 1, alp = MIN_ALPHA;
        final float SCALE_MAX = 1 - MIN_SCALE, ALPHA_MAX = 1 - MIN_ALPHA;
        if (0 <= position && position <= 1) {
            alp = -ALPHA_MAX * position + 1;
            scal = -SCALE_MAX * position + 1;
        } else if (-1 <= position && position < 0) {
            alp = ALPHA_MAX * position + 1;
            scal = SCALE_MAX * position + 1;
        }
        page.setAlpha(alp);
        page.setScaleX(scal);
        page.setScaleY(scal);
    }

    public void OnPageSelectedEvent(){

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        OnPageSelectedEvent();
    }

    /**
     * 设置指定视图的动画
     * @param index 视图索引位
     * @param scale 缩放率
     * @param alpha 透明度
     */
    private void setViewAni(int index, float scale, float alpha) {
        if (index>=0 && index < views.size()) {
            View currentView = views.get(index);
            currentView.setAlpha(alpha);
            currentView.setScaleX(scale);
            currentView.setScaleY(scale);
        }
    }

    /**
     * 状态改变事件监听
     * @param state 0 空闲 1 拖动 2 惯性滑动
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Index 0 holds a copy of the last item and the last index holds a copy of the first, so
        // landing on either jumps without animation to the real page: with five views, 0 goes to 3
        // and 4 goes to 1.
        if (state == mViewPager.SCROLL_STATE_IDLE) {
            if (currentPosition == 0) {
                mViewPager.setCurrentItem(views.size() - 2, false);
            } else if (currentPosition == views.size() - 1) {
                mViewPager.setCurrentItem(1, false);
            }

            // 为ViewPager设置动画，默认的小于当前和大于当前的动画
            setViewAni(currentPosition-1, MIN_SCALE, MIN_ALPHA);
            setViewAni(currentPosition+1, MIN_SCALE, MIN_ALPHA);
            setViewAni(currentPosition,1,1);
        }
    }

    /**
     * Called once per padded entry in OnInit, so each wrap-around copy gets its own view instead
     * of sharing one.
     */
    protected abstract View getItemView(T data);
}
