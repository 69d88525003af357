/*
 * A vertical wheel picker that this View draws entirely itself. On every draw, buildItems asks the
 * adapter for the rows around currentItem and lays them out in a LinearLayout that has no parent.
 * onDraw then paints the centre band and draws that layout shifted so the current row sits in the
 * band, moved by scrollingOffset. Drag deltas go to doScroll, which turns each half-row of offset
 * into a step of currentItem and notifies listeners. On release a Scroller either flings or
 * settles, and scrollTask feeds its y deltas into the same doScroll on every animation frame.
 */
package com.calrafen.citywhellview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calrafen.citywhellview.widget.adapters.CityPickerAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel. Shows visibleItems rows of the adapter around the current item, which sits in
 * the marked centre band. Dragging and flinging move the wheel; when it stops, it settles on the
 * nearest item. Listeners are told about every item change made by the user; setCurrentItem and
 * setViewAdapter change the item silently.
 */
public class CityPicker extends View {

    /** Default count of visible items */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Duration of the settle animation in ms */
    private static final int JUSTIFY_DURATION = 300;

    /**
     * Null means no items: getItemsCount then reports 0, and drawing rows, scrolling and touch
     * handling all stop early.
     */
    private CityPickerAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * Fixed at five: onMeasure sizes a wrap_content wheel to five rows, and buildItems keeps three
     * rows on each side of the current one.
     */
    private final int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Zero means not yet measured. doScroll ignores every delta until a row has been built or an
     * empty item measured, and setViewAdapter resets it to force a new measurement.
     */
    private int itemHeight = 0;

    // Item views of the rows around the current item, drawn shifted by scrollingOffset
    private LinearLayout itemsLayout;
    /**
     * Adapter index of the first child in itemsLayout; onDraw needs it to find where the current
     * row lies inside the layout.
     */
    private int firstItem;
    /**
     * Views taken off itemsLayout before a rebuild; each new row takes the first one as its
     * convertView.
     */
    private List<View> recycledViews = new LinkedList<View>();

    // Pixels the wheel is pulled from the current item; positive moves the rows down
    private int scrollingOffset = 0;

    private Scroller scroller;
    /**
     * Last y read from the Scroller. Both fling and justify start at y 0, so this is reset to 0
     * before each of them.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    /**
     * Advanced only by the whole-pixel delta just applied, so fractions carry over: moves of 0.6
     * px and then 0.6 px give deltas of 0 and then 1, leaving 0.2 px pending.
     */
    private float lastTouchedY;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; it keeps scrollTask from settling
     * the wheel under the finger.
     */
    private boolean touching = false;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private Paint centerPaint;
    private Paint linePaint;

    private List<OnValueChangedListener> changingListeners = new LinkedList<OnValueChangedListener>();

    public CityPicker(Context context) {
        super(context);
        initData(context);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public CityPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        centerPaint = new Paint();
        centerPaint.setColor(0xFFEEEEEE);
        linePaint = new Paint();
        linePaint.setColor(0xFFBDBDBD);
        // One density-scaled pixel, never thinner than 1 px: density 2.0 gives a 2 px line, and
        // density 0.75 gives 1 px.
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    /**
     * Sets the adapter. The current item is kept when it is still in range, otherwise it becomes
     * the last item (or 0 for an empty adapter).
     */
    public void setViewAdapter(CityPickerAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Any fling or settle running on the old data is stopped and its offset dropped, since the
        // rows it was moving may no longer exist.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        int count = getItemsCount();
        // Example: item 7 with a new adapter of 5 items becomes 4; with 0 items it becomes 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // The old row views came from the previous adapter, so they are neither kept nor recycled.
        // Zeroing itemHeight makes the next measure or draw read the new row height, and
        // requestLayout lets a wrap_content height follow it.
        itemsLayout.removeAllViews();
        recycledViews.clear();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves straight to index (clamped to the adapter range) without telling the listeners.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no adapter or no items the call is ignored, and currentItem keeps its value.
        if (count == 0) {
            return;
        }
        // Example with 10 items: -3 becomes 0 and 99 becomes 9. A scrollTask that is still posted
        // then finds the Scroller finished and the offset at zero, so it neither scrolls nor
        // settles.
        index = Math.max(0, Math.min(count - 1, index));
        scroller.forceFinished(true);
        scrollingOffset = 0;
        currentItem = index;
        invalidate();
    }

    public void addChangingListener(OnValueChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Fills itemsLayout with the rows from firstItem around the current item and lays it out for
     * the given width.
     */
    private void buildItems(int width) {
        // The current children are moved to the recycle list first, so this rebuild, which runs on
        // every draw, can reuse them.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            recycledViews.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        // half is 5 / 2 + 1 = 3, one more than the rows visible on each side, so the row sliding
        // in at an edge while scrollingOffset is non-zero is already built. Example: currentItem
        // 10 builds rows 7 to 13, and currentItem 1 builds rows 0 to 4.
        int half = visibleItems / 2 + 1;
        firstItem = Math.max(0, currentItem - half);
        int lastItem = Math.min(count - 1, currentItem + half);
        for (int i = firstItem; i <= lastItem; i++) {
            View cached = recycledViews.isEmpty() ? null : recycledViews.remove(0);
            View view = viewAdapter.getItem(i, cached, itemsLayout);
            if (view != null) {
                itemsLayout.addView(view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // Exact width and unspecified height, so every row takes its natural height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // itemsLayout has no parent, so nothing else lays it out; without this call its children
        // would have no positions to draw at.
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
        if (itemsLayout.getChildCount() > 0) {
            // Only the first row is measured, and onDraw's translation and doScroll's half-row
            // steps use this one height for every row. With no rows built, the old value stays.
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    /**
     * Height of one row. With no rows built yet it is measured from an empty item.
     */
    private int getItemHeight(int width) {
        if (itemHeight == 0 && viewAdapter != null) {
            buildItems(width);
            // Zero items build no rows, so an empty item is measured instead; this lets an empty
            // wheel still ask for five rows of height.
            if (itemHeight == 0) {
                View empty = viewAdapter.getEmptyItem(null, itemsLayout);
                if (empty != null) {
                    empty.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    empty.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    itemHeight = empty.getMeasuredHeight();
                }
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        // An exact height is taken as given. Otherwise the height is five rows plus vertical
        // padding, capped by an AT_MOST limit: rows of 40 px with no padding give 200, or 150
        // under an AT_MOST of 150. The width is always the size from the spec.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = getItemHeight(width) * visibleItems + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int rowHeight = getItemHeight(width);
        // Top of the centre band, centred in the view and ignoring padding. Example: a height of
        // 200 and a row of 40 give 80.
        int centerTop = (height - rowHeight) / 2;

        // 选中区域
        canvas.drawRect(0, centerTop, width, centerTop + rowHeight, centerPaint);
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + rowHeight, width, centerTop + rowHeight, linePaint);

        if (getItemsCount() == 0) {
            return;
        }
        buildItems(width);
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        // Puts the current row's top at centerTop plus scrollingOffset. Example: with a row of 40,
        // currentItem 10, firstItem 7 and offset 15, the shift is 80 - 120 + 15 = -25. Row 10,
        // which sits at 120 inside the layout, lands at 95, 15 px below the band top.
        canvas.translate(0, centerTop - (currentItem - firstItem) * itemHeight + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Moves the wheel by delta pixels and changes the current item each time the offset passes
     * half a row. The ends cannot be pulled past.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        int oldItem = currentItem;
        // A positive offset pulls the rows down, so the item above enters the band. Example: with
        // a row of 40 and offset 0, a delta of +50 gives 50, which is over 20, so currentItem
        // drops by one and the offset becomes 10. The loops let one large delta pass several rows.
        while (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            currentItem--;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset < -itemHeight / 2 && currentItem < count - 1) {
            currentItem++;
            scrollingOffset += itemHeight;
        }
        // At either end the wheel cannot be pulled past the edge row: the offset is zeroed and a
        // running fling is stopped there.
        if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        // Listeners are called once per call with the start and end items, so a fast delta can
        // report a jump of more than one.
        if (oldItem != currentItem) {
            for (OnValueChangedListener listener : changingListeners) {
                listener.onChanged(this, oldItem, currentItem);
            }
        }
        invalidate();
    }

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset is true while the Scroller runs, and each frame applies only the
            // y gained since the previous frame.
            if (scroller.computeScrollOffset()) {
                int currY = scroller.getCurrY();
                int delta = currY - lastScrollY;
                lastScrollY = currY;
                if (delta != 0) {
                    doScroll(delta);
                }
                // Reposts itself every frame until the Scroller ends. Then, if the finger is up
                // and the wheel rests between items, justify starts a settle; when that settle
                // ends the offset is zero and the task stops.
                postOnAnimation(this);
            } else if (!touching && scrollingOffset != 0) {
                justify();
            }
        }
    };

    /**
     * Settles the wheel on the current item.
     */
    private void justify() {
        lastScrollY = 0;
        // Scrolls y from 0 to -scrollingOffset, so the deltas add up to exactly what cancels the
        // offset. Example: an offset of 15 runs y to -15; since 15 is under half a row, the item
        // stays and the offset ends at 0.
        scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
        postOnAnimation(scrollTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here refuses the whole gesture, so no MOVE or UP event follows.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A finger on the wheel stops any fling or settle and any pending frame, so only
                // the drag moves it.
                scroller.forceFinished(true);
                removeCallbacks(scrollTask);
                lastTouchedY = event.getY();
                if (getParent() != null) {
                    // Keeps an enclosing scrolling parent from taking over vertical drags.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchedY);
                if (delta != 0) {
                    lastTouchedY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Velocity in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocityY) > minFlingVelocity) {
                    lastScrollY = 0;
                    // Starts at y 0 with bounds of plus and minus Integer.MAX_VALUE / 2, so the
                    // Scroller itself never stops the fling; the ends are enforced by doScroll. A
                    // downward flick gives positive y deltas and moves toward earlier items.
                    scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(scrollTask);
                } else {
                    justify();
                }
                break;
        }
        return true;
    }
}
