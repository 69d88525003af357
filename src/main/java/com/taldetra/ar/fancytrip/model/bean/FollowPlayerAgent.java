/*
 * Response to a follow call; its data holds followid, id and status, all as strings.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class FollowPlayerAgent {
    public boolean success;
    public String error;
    public int errorCode;

    public FollowPlayerData data;

    public class FollowPlayerData {
        public String followid;
        public String id;
        public String status;
    }

}
