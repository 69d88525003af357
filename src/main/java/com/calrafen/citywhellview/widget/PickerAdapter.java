package com.calrafen.citywhellview.widget;

/**
 * Adapter for CityPicker widget
 */
public interface PickerAdapter {

    /**
     * Valid indexes run from 0 to getItemsCount() minus one.
     */
    String getItem(int index);
    int getItemsCount();
    int getMaximumLength();
}
