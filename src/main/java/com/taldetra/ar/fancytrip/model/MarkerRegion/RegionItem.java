/*
 * Holds one map point: its identifiers, type, coordinates and raw extras such as extParams JSON
 * and an mp3 link. Equality and hashing use only location_id, id and type.
 */
package com.taldetra.ar.fancytrip.model.MarkerRegion;

import com.amap.api.maps.model.LatLng;

import java.util.Objects;

public class RegionItem {
    private String mTitle;
    private LatLng mLatLng;
    public long oid;
    public long id;
    public int type;
    public long articleId;
    public String desc;
    public long location_id;
    public long contentId;
    public String extParams;
    public String name;
    public double lat;
    public double lng;
    public String mp3;
    public String param;
    public String logo;

    /**
     * Builds a new LatLng from lat and lng on every call.
     */
    public LatLng getPosition() {
        return new LatLng(lat,lng);
    }
    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        // Two items with the same location_id, id and type are equal even when their names,
        // coordinates or extParams differ.
        return obj instanceof RegionItem
                && this.location_id == ((RegionItem) obj).location_id
                && this.id == ((RegionItem) obj).id
                && this.type == ((RegionItem) obj).type;
    }

    /**
     * Built from the same fields as equals, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(location_id, id, type);
    }
}
