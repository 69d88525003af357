/*
 * Draws a circular progress ring with the percentage centred inside it. setProgress clamps any
 * value into 0 to 100, stores it and schedules a redraw, and when the stored value is 100 it calls
 * the listener synchronously. onDraw then derives stroke width, radius and text size from the
 * smaller padded side, so everything scales with the view's size.
 */
package com.taldetra.ar.fancytrip.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，进度0~100，中间显示百分比；进度到100时回调OnProgressListener
 */
public class RingProgressBar extends View {
    private static final int MAX = 100;

    private int progress = 0;
    private OnProgressListener onProgressListener;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public interface OnProgressListener {
        void progressToComplete();
    }

    public RingProgressBar(Context context) {
        super(context);
        init();
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xffdddddd);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xff33bbee);
        textPaint.setColor(0xff0066aa);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > MAX) {
            progress = MAX;
        }
        this.progress = progress;
        invalidate();
        // The listener fires on every call that ends at 100, including repeated calls and values
        // above 100 clamped down to it, so setting 100 twice gives two callbacks.
        if (progress == MAX && onProgressListener != null) {
            onProgressListener.progressToComplete();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // size is the smaller padded side; when padding takes up a whole side it is zero or
        // negative and nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Stroke is a tenth of the side but at least 2 px; e.g. size 200 gives stroke 20 and
        // radius (200 - 20) / 2 = 90, so the outer edge of the stroke touches the padded bounds
        // exactly.
        float stroke = Math.max(2f, size / 10f);
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // The sweep starts at -90 degrees, the top of the circle, and runs clockwise; progress 25
        // gives 360 * 25 / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);

        textPaint.setTextSize(radius * 0.6f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs are vertically centred on cy.
        canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
