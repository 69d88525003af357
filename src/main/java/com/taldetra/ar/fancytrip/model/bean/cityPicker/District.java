/*
 * Picker data for one district or county, holding only its name.
 */
package com.taldetra.ar.fancytrip.model.bean.cityPicker;

/**
 * 区/县
 */
public class District {
    public String name;

    public String getName() {
        return name;
    }
}
