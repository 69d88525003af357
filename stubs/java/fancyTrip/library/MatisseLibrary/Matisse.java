package fancyTrip.library.MatisseLibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import fancyTrip.library.MatisseLibrary.engine.impl.GlideEngine;
import fancyTrip.library.MatisseLibrary.filter.Filter;
import fancyTrip.library.MatisseLibrary.internal.entity.CaptureStrategy;
import fancyTrip.library.MatisseLibrary.internal.entity.Item;
import fancyTrip.library.MatisseLibrary.listener.OnSelectedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse media picker's entry point: from(activity) starts a request, the
 * chained calls set it up, forResult opens the picker screen (PickerActivity) for the activity's
 * onActivityResult, and obtainItemResult reads the picked items from the result.
 */
public final class Matisse {
    static final String EXTRA_RESULT_ITEMS = "matisse_result_items";
    static final String EXTRA_CALLER_BUNDLE = "matisse_caller_bundle";

    /** The request the picker screen serves (its listener and filters cannot travel in an Intent). */
    static Matisse pending;

    private final WeakReference<Activity> activity;
    Set<MimeType> mimeTypes = MimeType.ofAll();
    boolean mediaTypeExclusive = true;
    boolean countable = false;
    boolean capture = false;
    CaptureStrategy captureStrategy;
    int maxSelectable = 1;
    final List<Filter> filters = new ArrayList<>();
    int gridExpectedSize = 0;
    int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    float thumbnailScale = 0.5f;
    GlideEngine imageEngine;
    OnSelectedListener onSelectedListener;

    private Matisse(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** The types listed; with mediaTypeExclusive images and videos cannot be picked together. */
    public Matisse choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.mimeTypes = mimeTypes;
        this.mediaTypeExclusive = mediaTypeExclusive;
        return this;
    }

    /** Ticked items show their number in the selection order instead of a check mark. */
    public Matisse countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    /** Puts a camera cell first in the grid. */
    public Matisse capture(boolean capture) {
        this.capture = capture;
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public Matisse addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    /** The wished width of a grid cell in pixels; the columns are as many as fit. */
    public Matisse gridExpectedSize(int size) {
        this.gridExpectedSize = size;
        return this;
    }

    /** The picker screen's orientation (an ActivityInfo.SCREEN_ORIENTATION_* value). */
    public Matisse restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /** Thumbnails are loaded at this share of the cell size. */
    public Matisse thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    public Matisse imageEngine(GlideEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public Matisse setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
        return this;
    }

    /**
     * Opens the picker. The bundle may hold "DefaultSelection" (a list of Item), ticked when the
     * picker opens.
     */
    public void forResult(int requestCode, Bundle bundle) {
        Activity a = activity.get();
        if (a == null) {
            return;
        }
        pending = this;
        Intent intent = new Intent(a, PickerActivity.class);
        if (bundle != null) {
            intent.putExtra(EXTRA_CALLER_BUNDLE, bundle);
        }
        a.startActivityForResult(intent, requestCode);
    }

    public static List<Item> obtainItemResult(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_RESULT_ITEMS);
    }
}
