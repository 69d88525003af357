/*
 * Callback for a tap on a map marker, given the marker and its Cluster.
 */
package com.taldetra.ar.fancytrip.model.MarkerRegion;

import com.amap.api.maps.model.Marker;

public interface ClusterClickListener {
    public void onClick(Marker marker, Cluster cluster);
}
