/*
 * A structure in a dup, tied to a location id and an article id, with the location object linked
 * directly in locationInfoRef.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class DupStructureInfo {
    public long id;
    public long location_id;
    public long article_id;
    public int type;
    public String name;

    public DupLocationInfo   locationInfoRef;
}
