/*
 * Extends ListView with pull-to-refresh and load-more, both painted on the canvas rather than
 * added as rows. headerHeight is the shared offset: touch dispatch moves events up by it,
 * dispatchDraw moves the list down by it and paints SimpleHeader in the gap, and either the finger
 * or headerAnimator changes it. refreshState runs REST, then PULL or RELEASE during a drag,
 * REFRESHING after release or refresh(), SUCCESS after setRefreshSuccess, and back to REST once
 * the header has collapsed. Load-more adds the footer height to the bottom padding and fires its
 * listener once per startLoadMore when space shows below the last row.
 */
package com.taldetra.ar.fancytrip.view.widget.zrcListView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 带下拉刷新和上拉加载更多的ListView。
 * 头部(SimpleHeader)画在列表上方，下拉时列表内容随之下移，松手超过头部高度即开始刷新；
 * 尾部(SimpleFooter)画在最后一项下方，startLoadMore 后用户上拉到底即开始加载更多。
 * 头尾都不是列表项，位置(getFirstVisiblePosition、getChildAt)与适配器一一对应。
 */
public class ZrcListView extends ListView {

    /**
     * SimpleHeader reads these same constants to choose its label and how it draws the circle.
     */
    static final int STATE_REST = 0;
    static final int STATE_PULL = 1;
    static final int STATE_RELEASE = 2;
    static final int STATE_REFRESHING = 3;
    static final int STATE_SUCCESS = 4;

    public interface OnStartListener {
        void onStart();
    }

    private SimpleHeader headable;
    private SimpleFooter footable;
    private OnStartListener onRefreshStartListener;
    private OnStartListener onLoadMoreStartListener;
    /**
     * Animation resource ids played on rows that scroll into view at the top or bottom; 0 turns
     * that off.
     */
    private int itemAnimForTopIn = 0;
    private int itemAnimForBottomIn = 0;

    private int refreshState = STATE_REST;
    /**
     * Pixels the list content is shifted down, which is also the height of the header band; at 0,
     * touches pass through unshifted.
     */
    private int headerHeight = 0;
    private ValueAnimator headerAnimator;
    private boolean loadMoreEnabled = false;
    /**
     * Set once the load-more listener has fired; it blocks further calls until startLoadMore or
     * stopLoadMore clears it.
     */
    private boolean loadingMore = false;
    /**
     * Bottom padding at construction; updateFooter always rebuilds the bottom padding from this
     * value plus the footer height.
     */
    private int basePaddingBottom;

    private int touchSlop;
    private float downY;
    private float lastY;
    /**
     * Half of the finger travel since pulling began, starting from the header height at that
     * moment, so grabbing a header mid-animation continues from where it is.
     */
    private float pullDistance;
    private boolean pulling = false;

    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private int lastFirstVisible = -1;
    private int lastLastVisible = -1;

    /**
     * Posted 600 ms after success; it moves the state to REST only if the collapse finishes
     * uncancelled while the state is still SUCCESS, so a refresh started in the meantime keeps its
     * state.
     */
    private final Runnable collapseHeader = new Runnable() {
        @Override
        public void run() {
            animateHeaderTo(0, new Runnable() {
                @Override
                public void run() {
                    if (refreshState == STATE_SUCCESS) {
                        refreshState = STATE_REST;
                    }
                }
            });
        }
    };

    public ZrcListView(Context context) {
        super(context);
        init();
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZrcListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        basePaddingBottom = getPaddingBottom();
        setOverScrollMode(OVER_SCROLL_NEVER);
        // 列表项可画进底部留白，尾部跟在最后一项下方
        setClipToPadding(false);
        // The one internal scroll listener records scroll state and the visible range for row
        // animations and load-more checks; ListView holds a single scroll listener, so a later
        // setOnScrollListener replaces this one.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisible = firstVisibleItem + visibleItemCount - 1;
                // Animations and load-more run only while the list is being scrolled; onScroll
                // calls made while idle, such as after layout, just record the range.
                if (scrollState != SCROLL_STATE_IDLE && visibleItemCount > 0) {
                    if (itemAnimForTopIn != 0 && lastFirstVisible >= 0 && firstVisibleItem < lastFirstVisible) {
                        // Rows newly shown at the top; e.g. first visible moving from 10 to 7
                        // animates positions 7, 8 and 9, bounded by the last visible row.
                        for (int p = firstVisibleItem; p < lastFirstVisible && p <= lastVisible; p++) {
                            // getChildAt takes an index among the visible children, so the adapter
                            // position is reduced by the first visible position.
                            startItemAnim(getChildAt(p - firstVisibleItem), itemAnimForTopIn);
                        }
                    }
                    if (itemAnimForBottomIn != 0 && lastLastVisible >= 0 && lastVisible > lastLastVisible) {
                        // Rows newly shown at the bottom; e.g. last visible moving from 14 to 17
                        // animates 15, 16 and 17, and max with the first visible row covers a jump
                        // where the whole screen is new.
                        for (int p = Math.max(lastLastVisible + 1, firstVisibleItem); p <= lastVisible; p++) {
                            startItemAnim(getChildAt(p - firstVisibleItem), itemAnimForBottomIn);
                        }
                    }
                    checkLoadMore();
                }
                lastFirstVisible = firstVisibleItem;
                lastLastVisible = lastVisible;
            }
        });
    }

    private void startItemAnim(View child, int animRes) {
        if (child != null) {
            child.startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
        }
    }

    public void setHeadable(SimpleHeader headable) {
        this.headable = headable;
        invalidate();
    }

    public void setFootable(SimpleFooter footable) {
        this.footable = footable;
        updateFooter();
    }

    public void setItemAnimForTopIn(int anim) {
        itemAnimForTopIn = anim;
    }

    public void setItemAnimForBottomIn(int anim) {
        itemAnimForBottomIn = anim;
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        onRefreshStartListener = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        onLoadMoreStartListener = listener;
    }

    /**
     * 回到顶部并开始刷新，回调刷新监听
     */
    public void refresh() {
        // Ignored when there is no header or a refresh is already running.
        if (headable == null || refreshState == STATE_REFRESHING) {
            return;
        }
        // Jumps to the first row so the header opens above the top of the list.
        setSelection(0);
        startRefresh();
    }

    /**
     * 刷新完成：头部显示“刷新成功”后收起
     */
    public void setRefreshSuccess() {
        if (refreshState != STATE_REFRESHING) {
            return;
        }
        refreshState = STATE_SUCCESS;
        invalidate();
        // The success label stays up for 600 ms before collapseHeader starts hiding the header.
        postDelayed(collapseHeader, 600);
    }

    /**
     * 开启加载更多：显示尾部，用户上拉到底时回调加载更多监听
     */
    public void startLoadMore() {
        loadMoreEnabled = true;
        loadingMore = false;
        updateFooter();
    }

    /**
     * 关闭加载更多并隐藏尾部
     */
    public void stopLoadMore() {
        loadMoreEnabled = false;
        loadingMore = false;
        updateFooter();
    }

    private void updateFooter() {
        int footerHeight = (loadMoreEnabled && footable != null) ? footable.getHeight() : 0;
        // With clipToPadding turned off, the last row can scroll up past this extra padding,
        // leaving the footer's space visible below it.
        super.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + footerHeight);
        invalidate();
    }

    private void startRefresh() {
        // A collapse still pending from an earlier success is dropped so it cannot hide this
        // refresh's header.
        removeCallbacks(collapseHeader);
        refreshState = STATE_REFRESHING;
        animateHeaderTo(headable.getHeight(), null);
        if (onRefreshStartListener != null) {
            onRefreshStartListener.onStart();
        }
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || loadingMore || footable == null || refreshState == STATE_REFRESHING
                || getCount() == 0 || getChildCount() == 0) {
            return;
        }
        // 尾部进入可见区域：最后一项已显示且其下方还有空间
        if (getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() + headerHeight < getHeight()) {
            loadingMore = true;
            invalidate();
            if (onLoadMoreStartListener != null) {
                onLoadMoreStartListener.onStart();
            }
        }
    }

    private boolean canPull() {
        // Checked only when a drag starts, so the list cannot be pulled while refreshing or while
        // the success label is showing.
        return headable != null && (refreshState == STATE_REST || refreshState == STATE_PULL);
    }

    private boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private void animateHeaderTo(int target, final Runnable onEnd) {
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        // Starts from the current height, so a new target set mid-animation continues smoothly
        // from where the header is.
        headerAnimator = ValueAnimator.ofInt(headerHeight, target);
        headerAnimator.setDuration(200);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                headerHeight = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        headerAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel as well, so this flag keeps an
            // interrupted animation from running onEnd.
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        headerAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw y in view coordinates, before any header shift is applied.
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only when the finger has moved down more than the touch slop from
                // where it went down, the list is at its top and the state allows pulling.
                if (!pulling && canPull() && y - downY > touchSlop && isAtTop()) {
                    // 开始下拉：列表本身的触摸取消，之后的移动都用来拉出头部
                    pulling = true;
                    if (headerAnimator != null) {
                        // Stops a running expand or collapse so the finger takes over the header
                        // at its current height.
                        headerAnimator.cancel();
                    }
                    pullDistance = headerHeight;
                    lastY = y;
                    // The list already received the down and earlier moves; a synthetic
                    // ACTION_CANCEL ends its own gesture, such as a pressed row, before the header
                    // takes over.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    dispatchShifted(cancel);
                    cancel.recycle();
                    return true;
                }
                if (pulling) {
                    // Travel is halved, so moving the finger 200 px grows the header by 100 px.
                    pullDistance += (y - lastY) / 2f;
                    lastY = y;
                    // Pushing the header back past zero hands the gesture back to the list: a
                    // synthetic ACTION_DOWN starts a fresh list gesture here, and resetting downY
                    // measures the slop again from this point.
                    if (pullDistance <= 0) {
                        // 推回顶部后交还列表滚动
                        pulling = false;
                        pullDistance = 0;
                        headerHeight = 0;
                        refreshState = STATE_REST;
                        invalidate();
                        downY = y;
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        dispatchShifted(down);
                        down.recycle();
                        return true;
                    }
                    headerHeight = (int) pullDistance;
                    // RELEASE once the pull reaches the full header height; e.g. 56 dp at density
                    // 3 is 168 px.
                    refreshState = headerHeight >= headable.getHeight() ? STATE_RELEASE : STATE_PULL;
                    invalidate();
                    return true;
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Only a real ACTION_UP in RELEASE starts a refresh; a cancel or a short pull
                    // animates the header back to zero.
                    if (refreshState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        refreshState = STATE_REST;
                        animateHeaderTo(0, null);
                    }
                    return true;
                }
                break;
        }
        boolean handled = dispatchShifted(ev);
        // An upward swipe longer than the touch slop has just ended.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - y > touchSlop) {
            // 上拉松手：列表不够一屏时不会滚动，在这里检查是否加载更多
            checkLoadMore();
        }
        return handled;
    }

    /**
     * 列表内容画在头部下方，触摸坐标随之换算
     */
    private boolean dispatchShifted(MotionEvent ev) {
        if (headerHeight == 0) {
            return super.dispatchTouchEvent(ev);
        }
        // A touch at y = 300 under a 100 px header reaches the list at y = 200; the offset is
        // undone afterwards so the caller's event keeps its coordinates.
        ev.offsetLocation(0, -headerHeight);
        boolean handled = super.dispatchTouchEvent(ev);
        ev.offsetLocation(0, headerHeight);
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean animating = false;
        int save = canvas.save();
        // Content is moved down below the header, and the clip keeps rows from drawing over the
        // header band.
        canvas.clipRect(0, headerHeight, getWidth(), getHeight());
        canvas.translate(0, headerHeight);
        super.dispatchDraw(canvas);
        // The footer is drawn in the shifted coordinates right under the last child, and only
        // while the last adapter item is on screen.
        if (footable != null && loadMoreEnabled && getChildCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            int top = getChildAt(getChildCount() - 1).getBottom();
            animating = footable.draw(canvas, 0, top, getWidth(), top + footable.getHeight(), loadingMore);
        }
        canvas.restoreToCount(save);
        // Drawn after the restore, so the header uses unshifted coordinates from 0 to
        // headerHeight.
        if (headable != null && headerHeight > 0) {
            float progress = headerHeight / (float) headable.getHeight();
            animating |= headable.draw(canvas, 0, 0, getWidth(), headerHeight, refreshState, progress);
        }
        // Either spinner needs another frame; once both draws return false, the repeated
        // invalidation stops.
        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}
