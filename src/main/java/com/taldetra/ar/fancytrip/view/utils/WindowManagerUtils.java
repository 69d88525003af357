/*
 * Screen and grid size helpers: one fills DisplayMetrics from the default display, the other sizes
 * a GridView to fit a given number of cells.
 */
package com.taldetra.ar.fancytrip.view.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

/**
 * 屏幕尺寸相关
 */
public class WindowManagerUtils {

    /**
     * 屏幕宽高
     */
    public static DisplayMetrics setViewHeightByWindowManager(Context context) {
        // Filled from the default display of the window service; the caller reads width and height
        // in pixels from the returned metrics.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 按图片数设置九宫格的宽高：1张自适应，4张两列，其余三列
     *
     * @param count    图片数
     * @param itemSize 单元格边长(px)
     */
    public static void setGridPrarm(Context context, GridView gridView, int count, int itemSize) {
        // A view without layout params is left as it is.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        if (params == null) {
            return;
        }
        if (count == 1) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // With 5 images: 3 columns and (5+2)/3 = 2 rows, so width is 3 item sizes plus 2
            // horizontal spacings plus padding, and height is 2 item sizes plus 1 vertical spacing
            // plus padding.
            int columns = (count == 4) ? 2 : 3;
            int rows = (count + columns - 1) / columns;
            params.width = columns * itemSize + (columns - 1) * gridView.getHorizontalSpacing()
                    + gridView.getPaddingLeft() + gridView.getPaddingRight();
            // With a count of 0 the row count is 0, the guard stops a negative spacing term, and
            // the height is padding only, while the width still counts 3 columns.
            params.height = rows * itemSize + (rows > 0 ? (rows - 1) * gridView.getVerticalSpacing() : 0)
                    + gridView.getPaddingTop() + gridView.getPaddingBottom();
        }
        gridView.setLayoutParams(params);
    }
}
