/*
 * Wraps a single ScenicSpot in data; error, errorCode and success are private and have no
 * accessors here.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class ScenicSpotDetails  {
    public ScenicSpot data;
    private String error;
    private int errorCode;
    private boolean success;
}
