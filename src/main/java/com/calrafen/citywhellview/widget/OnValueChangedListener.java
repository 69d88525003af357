/*
 * Callback that receives a CityPicker with its old and new integer values.
 */
package com.calrafen.citywhellview.widget;

public interface OnValueChangedListener {

    void onChanged(CityPicker picker, int oldVal, int newVal);

}
