/*
 * Callback that receives the chosen province, city and district, plus a postcode, when a city
 * picker closes.
 */
package com.taldetra.ar.fancytrip.view.interfaceAll;

import com.taldetra.ar.fancytrip.model.bean.cityPicker.City;
import com.taldetra.ar.fancytrip.model.bean.cityPicker.District;
import com.taldetra.ar.fancytrip.model.bean.cityPicker.Province;

public interface CityPickerCallBack {
    public void OnClose(Province province, City city, District district, int postcode);
}
