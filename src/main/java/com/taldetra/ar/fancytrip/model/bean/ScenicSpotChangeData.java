/*
 * Groups a scenic spot name, a scenic spot id and a boolean change flag as public fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class ScenicSpotChangeData {
    public String  scenicSpot_name;
    public boolean scenicSpot_change;
    public long scenicSpot_id;
}
