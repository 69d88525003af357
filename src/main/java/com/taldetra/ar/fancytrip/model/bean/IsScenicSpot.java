/*
 * Response with a ScenicSpot list and an id; its success and error fields are private.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class IsScenicSpot {
    private boolean success;
    private String error;
    private int errorCode;
    public List<ScenicSpot> data;
    public long id;
}
