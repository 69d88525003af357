/*
 * Top level of the picker data: a province's name and its cities.
 */
package com.taldetra.ar.fancytrip.model.bean.cityPicker;

import java.util.List;

/**
 * 省
 */
public class Province {
    public String name;
    public List<City> cityList;

    public String getName() {
        return name;
    }
}
