/*
 * Picker data for one city: its name and the districts under it.
 */
package com.taldetra.ar.fancytrip.model.bean.cityPicker;

import java.util.List;

/**
 * 市
 */
public class City {
    public String name;
    public List<District> districtList;

    public String getName() {
        return name;
    }
}
