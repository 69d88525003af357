/*
 * Checks an item picked in the Matisse picker and returns an error message to reject it, or null
 * to accept it. Only GIFs are checked; their pixel size is read from the bounds alone, without
 * decoding the image.
 */
package com.taldetra.ar.fancytrip.view.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import fancyTrip.library.MatisseLibrary.filter.Filter;
import fancyTrip.library.MatisseLibrary.internal.entity.Item;

/**
 * 选图过滤：GIF图片宽高不能小于下限，文件大小不能超过上限
 */
public class GifSizeFilter extends Filter {

    private int mMinWidth;
    private int mMinHeight;
    private int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public String filter(Context context, Item item) {
        // A null item or any type other than a GIF passes.
        if (item == null || !"image/gif".equals(item.mimeType)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the width and height are filled in, so no bitmap memory is used.
        options.inJustDecodeBounds = true;
        try {
            InputStream is = context.getContentResolver().openInputStream(item.getContentUri());
            if (is != null) {
                BitmapFactory.decodeStream(is, null, options);
                is.close();
            }
        } catch (Exception e) {
            // If the stream can't be opened, outWidth and outHeight keep their default of 0, so
            // any positive minimum rejects the item.
            e.printStackTrace();
        }
        if (options.outWidth < mMinWidth || options.outHeight < mMinHeight || item.size > mMaxSize) {
            // The size limit is shown in whole MB by integer division: 5242880 bytes shows as 5,
            // and a limit under 1 MB shows as 0.
            return "GIF图片宽高不能小于" + mMinWidth + "x" + mMinHeight + "像素，大小不能超过"
                    + (mMaxSize / 1024 / 1024) + "M";
        }
        return null;
    }
}
