package fancyTrip.library.SwipeLibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the swipe library's row: a FrameLayout whose panel (given with addDrag) waits past
 * its right edge. Swiping the row to the left pulls the panel in with it; let go past half the
 * panel's width it opens fully, otherwise it closes. The listeners hear when a swipe has opened
 * or closed the row; open() and close() set the state directly (when a row is bound again).
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only Right exists in this stub; the library's DragEdge also has Left, Top and Bottom.
     */
    public enum DragEdge {
        Right
    }

    /**
     * Only PullOut exists in this stub and setShowMode ignores the mode it is given; the library
     * also has LayDown and switches to whichever mode is set.
     */
    public enum ShowMode {
        PullOut
    }

    private final List<SimpleSwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private View dragView;
    private boolean opened = false;
    private float offset = 0;
    private boolean dragging = false;
    private float downX;
    private float downY;
    private float downOffset;
    private ValueAnimator settle;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The panel pulled in from the given edge. */
    public void addDrag(DragEdge edge, View view) {
        // The edge is ignored in this stub, which always places the panel past the right edge; the
        // library lays the panel out at the edge given.
        dragView = view;
        requestLayout();
    }

    /** PullOut is the one mode: the panel moves in together with the row. */
    public void setShowMode(ShowMode mode) {
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        listeners.add(listener);
    }

    /**
     * This stub jumps straight to the open position without animating or telling the listeners,
     * while the library's open() slides the row open.
     */
    public void open() {
        stopSettle();
        opened = true;
        setOffset(-panelWidth());
    }

    public void close() {
        stopSettle();
        opened = false;
        setOffset(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dragView != null) {
            int width = getWidth();
            dragView.layout(width, dragView.getTop(), width + dragView.getMeasuredWidth(), dragView.getBottom());
        }
        if (!dragging && settle == null) {
            offset = opened ? -panelWidth() : 0;
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (dragging) {
                    float to = downOffset + ev.getX() - downX;
                    setOffset(Math.max(-panelWidth(), Math.min(0, to)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settleTo(offset < -panelWidth() / 2f);
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        stopSettle();
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
    }

    private void checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            downX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void settleTo(final boolean open) {
        float target = open ? -panelWidth() : 0;
        settle = ValueAnimator.ofFloat(offset, target);
        settle.setDuration(200);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settle = null;
                if (cancelled) {
                    return;
                }
                boolean was = opened;
                opened = open;
                if (open && !was) {
                    for (SimpleSwipeListener l : new ArrayList<>(listeners)) {
                        l.onOpen(SwipeLayout.this);
                    }
                } else if (!open && was) {
                    for (SimpleSwipeListener l : new ArrayList<>(listeners)) {
                        l.onClose(SwipeLayout.this);
                    }
                }
            }
        });
        settle.start();
    }

    private void stopSettle() {
        if (settle != null) {
            ValueAnimator running = settle;
            settle = null;
            running.cancel();
        }
    }

    private int panelWidth() {
        return dragView == null ? 0 : dragView.getMeasuredWidth();
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(offset);
        }
    }
}
