/*
 * One group of map items that ClusterOverlay draws as a single marker. It holds the position of
 * the item that started the group, the group's type, and the items added during clustering. The
 * overlay attaches it to the marker so a tap can hand the group back.
 */
package com.taldetra.ar.fancytrip.model.MarkerRegion;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合点：地图上同一位置、同一类型的一组标记
 */
public class Cluster {

    private LatLng mLatLng;
    private List<RegionItem> mClusterItems;
    private int clusterType;

    public Cluster(LatLng latLng) {
        mLatLng = latLng;
        mClusterItems = new ArrayList<RegionItem>();
    }

    public void addClusterItem(RegionItem clusterItem) {
        mClusterItems.add(clusterItem);
    }

    public int getClusterCount() {
        return mClusterItems.size();
    }

    public LatLng getCenterLatLng() {
        return mLatLng;
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it also changes
     * getClusterCount.
     */
    public List<RegionItem> getClusterItems() {
        return mClusterItems;
    }

    public int getClusterType() {
        return clusterType;
    }

    public void setClusterType(int clusterType) {
        this.clusterType = clusterType;
    }
}
