/*
 * Response listing ScenicSpot entries; its status fields are private.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class RecommendScenicSpot {
    private boolean success;
    private String error;
    private int errorCode;
    public List<ScenicSpot> data;
}
