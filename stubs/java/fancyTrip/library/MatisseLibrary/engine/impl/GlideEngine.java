package fancyTrip.library.MatisseLibrary.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for the Matisse picker's image engine: loads the picker's thumbnails and the preview's
 * pictures with Glide.
 */
public class GlideEngine {

    /** A square thumbnail of resize pixels, cropped to fill the cell. */
    public void loadThumbnail(Context context, int resize, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri).asBitmap().override(resize, resize).centerCrop().into(imageView);
    }

    /** The whole picture, fitted into the view. */
    public void loadImage(Context context, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri).fitCenter().into(imageView);
    }
}
