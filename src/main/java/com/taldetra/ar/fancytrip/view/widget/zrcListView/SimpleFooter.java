/*
 * Paints the load-more footer that ZrcListView draws under its last row: a faint full circle while
 * idle, or a 270-degree arc turning once per second while loading. Sizes are dp values scaled by
 * the display density read once at construction, and draw returns whether the caller must keep
 * redrawing to keep the arc turning.
 */
package com.taldetra.ar.fancytrip.view.widget.zrcListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.AnimationUtils;

/**
 * ZrcListView的加载更多尾部：列表末尾的圆圈，加载中时转动
 */
public class SimpleFooter {
    private final float density;
    private int circleColor = 0xff33bbee;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SimpleFooter(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(2 * density);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    /**
     * In pixels, e.g. 48 * 2.0 = 96 at density 2; ZrcListView adds this to its bottom padding to
     * make room for the footer.
     */
    int getHeight() {
        return (int) (48 * density);
    }

    /**
     * 在 top~bottom 区域内画出尾部。返回是否需要继续重绘（加载中转圈）
     */
    boolean draw(Canvas canvas, int left, int top, int right, int bottom, boolean loading) {
        float radius = 9 * density;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Setting the colour again on every draw also restores the colour's own alpha, undoing the
        // 0x66 alpha left on the shared paint by an earlier idle draw.
        circlePaint.setColor(circleColor);
        if (loading) {
            // The angle comes from the animation clock modulo one second; e.g. 250 ms into the
            // second gives 250 * 360 / 1000 = 90 degrees.
            float angle = (AnimationUtils.currentAnimationTimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(oval, angle, 270, false, circlePaint);
        } else {
            // 未加载时画淡色圆圈，提示上拉可加载更多
            circlePaint.setAlpha(0x66);
            canvas.drawCircle(cx, cy, radius, circlePaint);
        }
        return loading;
    }
}
