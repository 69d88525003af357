/*
 * Response listing PlayerInfo entries, with success and error fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class FollowPlayerLstAgent {
    public boolean success;
    public String error;
    public int errorCode;

    public List<PlayerInfo> data;

}
