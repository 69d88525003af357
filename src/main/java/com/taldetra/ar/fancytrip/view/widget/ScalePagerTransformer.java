/*
 * Shrinks ViewPager pages as they slide away from the centre. A page at position 0 is full size,
 * and its scale falls linearly to 0.85 at one page-width to either side and stays at 0.85 beyond
 * that.
 */
package com.taldetra.ar.fancytrip.view.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 1.0f;

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one width away are held at the same 0.85 scale that the linear branch
        // reaches at ±1, so a page entering the range does not jump in size.
        if (position < -1 || position > 1) {
            page.setAlpha(MIN_ALPHA);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            if (position < 0) { //[-1,0]
                // Worked example: position -0.4 gives 1 - 0.06 = 0.94, and position -1 gives 0.85.
                float scaleValue = 1 + 0.15f * position;
                page.setScaleX(scaleValue);
                page.setScaleY(scaleValue);
            } else {//(0,1]
                float scaleValue = 1 - 0.15f * position;
                page.setScaleX(scaleValue);
                page.setScaleY(scaleValue);
            }

            page.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (0));
        }

    }

}
