/*
 * Callbacks for when scrolling starts and finishes on a CityPicker.
 */
package com.calrafen.citywhellview.widget;

public interface OnPickerScrollListener {

    void onScrollingStarted(CityPicker picker);

    void onScrollingFinished(CityPicker picker);

}
