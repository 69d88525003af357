/*
 * A point location: id, lng and lat coordinates and an attribs value.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class DupLocationInfo {
    public long id;
    public double lng;
    public double lat;
    public long attribs;

}
