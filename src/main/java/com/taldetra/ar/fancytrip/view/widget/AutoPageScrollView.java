package com.taldetra.ar.fancytrip.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports touch begin, move and end to a listener. After the finger lifts, it
 * checks the scroll offset every 100 ms, longer than a frame, until the offset stops changing,
 * then calls onStoped.
 */
public class AutoPageScrollView extends ScrollView {
    private static final int ScrollEventMessage = 4113;

    public AutoPageScrollView(Context context) {
        super(context);
    }

    public AutoPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private OnScrollListener onScrollListener;

    /**
     * Replaces any earlier listener. Null turns the callbacks off, since every call site checks
     * for null.
     */
    public void SetTouchListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public interface OnScrollListener {
        void onBegin();

        void onTouch();

        void onEnd();

        void onStoped();
    }

    public void moveToBySmooth(int x, int y) {
        smoothScrollTo(x, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Each tick compares scrollY with the value from the previous tick. Equal values mean
     * scrolling has settled: onStoped fires once and no further tick is queued. A fling moves the
     * offset once a frame, so ticks must lie more than a frame apart, or two in one frame would
     * see it settled mid-fling.
     */
    private Handler handler = new Handler() {
        // Kept between gestures. If the view has not moved since the last recorded offset, the
        // first check ends polling at once.
        private int lastY = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View scroller = (View) msg.obj;
            if (msg.what == ScrollEventMessage) {
                if (lastY == scroller.getScrollY()) {
                    if (onScrollListener != null)
                        onScrollListener.onStoped();
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(ScrollEventMessage, scroller), 100);

                    lastY = scroller.getScrollY();
                }
            }
        }
    };

    private View.OnTouchListener onTouchListener;

    // 初始化
    public void init() {
        // No touch callbacks are sent until init() is called; the constructors do not install this
        // listener.
        onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (onScrollListener != null) {
                            onScrollListener.onBegin();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (onScrollListener != null) {
                            onScrollListener.onTouch();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (onScrollListener != null) {
                            onScrollListener.onEnd();
                        }
                        // Polling starts on release so the fling that follows the lift is tracked
                        // until it ends.
                        handler.sendMessageDelayed(handler.obtainMessage(ScrollEventMessage, view), 5);
                        break;
                    default:
                        break;
                }
                // Returning false lets ScrollView handle the event too, so dragging and flinging
                // still work.
                return false;
            }
        };
        setOnTouchListener(onTouchListener);
    }
}
