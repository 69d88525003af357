/*
 * Contract for receiving the cluster a user picks from a map marker list.
 */
package com.taldetra.ar.fancytrip.view.mapMarkerPopup;

import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;

public interface MarkerClickCallBack {
    public void OnClickCallBack(Cluster cluster);
}
