/*
 * Callback that receives a CityPicker and the id of a clicked item.
 */
package com.calrafen.citywhellview.widget;

public interface OnValueClickedListener {
    void onItemClicked(CityPicker picker, int itemId);
}
