package com.calrafen.citywhellview.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface CityPickerAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
    int getItemsCount();

	/**
	 * Gets a view for an item on the given position
	 * @param index the item index
	 * @param cachedView the old view for reusing if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
    View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Gets a view for an empty item
	 * @param cachedView the old view for reusing if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Registers an observer that is called when changes happen to the data used by this adapter.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
