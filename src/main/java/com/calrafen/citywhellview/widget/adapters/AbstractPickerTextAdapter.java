/*
 * Renders every wheel item as a one-line, centred TextView. getItem checks the index, takes the
 * text from the subclass and writes it into a reused or newly styled view. getEmptyItem returns
 * the same kind of view with no text. Data-set observers are only collected, in a list created on
 * first registration.
 */
package com.calrafen.citywhellview.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract wheel adapter that shows each item as a single-line, centred TextView. Subclasses
 * supply the text through getItemText and the count through getItemsCount.
 */
public abstract class AbstractPickerTextAdapter implements CityPickerAdapter {

    /** Default text color */
    public static final int DEFAULT_TEXT_COLOR = 0xFF424242;
    /** Default text size in sp */
    public static final int DEFAULT_TEXT_SIZE = 16;
    /** Vertical padding of an item in dp */
    private static final int ITEM_PADDING = 8;

    // Current context
    protected Context context;

    // Observers
    private List<DataSetObserver> datasetObservers;

    /**
     * Constructor
     * @param context the current context
     */
    protected AbstractPickerTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns text for the specified item
     * @param index the item index
     * @return the text of the specified item
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indices outside 0 to getItemsCount() - 1 give null rather than a view.
        if (index >= 0 && index < getItemsCount()) {
            TextView textView = getTextView(convertView);
            CharSequence text = getItemText(index);
            // A null text becomes an empty string.
            textView.setText(text == null ? "" : text);
            return textView;
        }
        return null;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Styled like a real item, so a height measured from it matches a filled row.
        TextView textView = getTextView(convertView);
        textView.setText("");
        return textView;
    }

    /**
     * Reuses the cached view when it is a TextView, otherwise creates a new one.
     */
    private TextView getTextView(View convertView) {
        // A reused TextView keeps the styling it got when it was created; only its text is
        // replaced afterwards.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        // 8 dp converted to pixels, for example 16 px at density 2, applied above and below the
        // text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING,
                context.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(DEFAULT_TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        // setSingleLine would scroll the text horizontally, which is only adjusted for views in a
        // window; the wheel draws its items unattached.
        textView.setLines(1);
        // Text wider than the row is cut with an ellipsis at the end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Created on first registration; unregistering before any registration does nothing.
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }
}
