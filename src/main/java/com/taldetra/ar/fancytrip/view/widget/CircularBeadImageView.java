/*
 * Draws the image clipped to a rectangle over the whole view with rounded corners. The radius is
 * converted from dp on every draw, and the Path and RectF are reused rather than allocated on each
 * frame.
 */
package com.taldetra.ar.fancytrip.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片控件，圆角半径为8dp
 */
public class CircularBeadImageView extends ImageView {
    private static final float RADIUS_DP = 8f;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public CircularBeadImageView(Context context) {
        super(context);
    }

    public CircularBeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularBeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8dp at density 3 gives a 24px corner radius.
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Restoring to the saved count removes the clip after the image is drawn, so nothing drawn
        // afterwards is clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
