/*
 * Carries a list of region items, a success flag and private error fields.
 */
package com.taldetra.ar.fancytrip.model.MarkerRegion;

import java.util.List;

public class RegionBase {
    public List<RegionItem> data;
    public boolean success;
    private int errorCode;
    private String error;
}
