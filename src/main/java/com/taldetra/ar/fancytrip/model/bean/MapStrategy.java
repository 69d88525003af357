/*
 * Strategy record for the map: ids, a center point, descriptive and share texts, hot and star
 * counts, and two area forms: an origin with lng/lat sizes, and north-west and south-east corners.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class MapStrategy {

    public long strategyId;
    public long id;
    /**
     * locationId is a double, unlike the long ids above it.
     */
    public double locationId;

    public MapStrategyLatLng centerLatLng;
    public String name;
    public String address;
    public String desc;
    public long ctime;
    public int hot;
    public int star;
    public String logo;
    public String map;
    public String shareLogo;
    public String shareTitle;
    public String shareDesc;
    public double lng;
    public double lat;
    public double lngSize;
    public double latSize;
    public String labelDescs;
    public String shareUrl;
    public double northWestLat;
    public double northWestLng;
    public double southEastLat;
    public double southEastLng;

    public class MapStrategyLatLng {
        public double lng;
        public double lat;
    }
}
