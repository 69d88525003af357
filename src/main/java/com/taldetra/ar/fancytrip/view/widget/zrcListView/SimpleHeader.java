/*
 * Paints the pull-to-refresh header that ZrcListView draws in the band above its shifted content:
 * a circle plus a label, both chosen from the list's state constants. The circle is a partial arc
 * that grows with the pull, a spinning arc while refreshing, or a full circle after success.
 * Content is laid out against the band's bottom edge, so it slides into view as the band grows,
 * and draw returns true only while refreshing, when the list must keep redrawing.
 */
package com.taldetra.ar.fancytrip.view.widget.zrcListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.AnimationUtils;

/**
 * ZrcListView的下拉刷新头部：一个圆圈加提示文字，由列表在顶部画出
 */
public class SimpleHeader {
    private final float density;
    private int textColor = 0xff666666;
    private int circleColor = 0xff33bbee;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SimpleHeader(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(2 * density);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    /**
     * 头部完全展开的高度，下拉超过它松手即刷新
     */
    int getHeight() {
        // ZrcListView switches to STATE_RELEASE once the pulled height reaches this value and
        // animates the header back to this height while refreshing.
        return (int) (56 * density);
    }

    /**
     * 在 top~bottom 区域内画出头部，progress 为下拉高度与完整高度之比。返回是否需要继续重绘（刷新中转圈）
     */
    boolean draw(Canvas canvas, int left, int top, int right, int bottom, int state, float progress) {
        String text;
        // STATE_REST and STATE_PULL both fall through to the default label.
        switch (state) {
            case ZrcListView.STATE_RELEASE:
                text = "松开刷新";
                break;
            case ZrcListView.STATE_REFRESHING:
                text = "正在刷新...";
                break;
            case ZrcListView.STATE_SUCCESS:
                text = "刷新成功";
                break;
            default:
                text = "下拉刷新";
                break;
        }
        int save = canvas.save();
        // The band may be only partly pulled out, and content placed from its bottom edge would
        // otherwise spill past its top; save and restoreToCount keep the clip from reaching the
        // caller's later drawing.
        canvas.clipRect(left, top, right, bottom);

        float radius = 9 * density;
        float gap = 10 * density;
        float textWidth = textPaint.measureText(text);
        // Centres the group of circle, gap and text; e.g. width 1080, radius 18, gap 20 and text
        // 200 make a group of 256, so startX = (1080 - 256) / 2 = 412.
        float startX = left + (right - left - (radius * 2 + gap + textWidth)) / 2f;
        // 内容贴着区域底部，随列表一起被拉出
        float cy = bottom - getHeight() / 2f;
        float cx = startX + radius;

        circlePaint.setColor(circleColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (state == ZrcListView.STATE_REFRESHING) {
            float angle = (AnimationUtils.currentAnimationTimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(oval, angle, 270, false, circlePaint);
        } else if (state == ZrcListView.STATE_SUCCESS) {
            canvas.drawCircle(cx, cy, radius, circlePaint);
        } else {
            // The arc grows with the pull ratio; min caps it at 1 so pulling beyond the full
            // height still shows one whole circle.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, 1f), false, circlePaint);
        }

        textPaint.setColor(textColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, startX + radius * 2 + gap, cy - (fm.ascent + fm.descent) / 2f, textPaint);

        canvas.restoreToCount(save);
        return state == ZrcListView.STATE_REFRESHING;
    }
}
