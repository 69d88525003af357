/*
 * Describes one dup: id and oid, a rectangular region given by a lng/lat origin and its lng/lat
 * sizes, a region map resource id, attribs, name, description and a string logo id.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class DupInfo {
    public long id;
    public long oid;
    public double region_lng;
    public double region_lat;
    public double region_lng_size;
    public double region_lat_size;
    public long region_map_orgres_id;
    public long attribs;
    public String name;
    public String desc;
    public String logo_id;
}
