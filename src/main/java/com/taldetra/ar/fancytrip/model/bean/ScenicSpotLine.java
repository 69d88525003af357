/*
 * Holds a response whose data lists lineScenicSpot entries, each with id, oid, content and name.
 * It also declares a linePoint type with id, coordinates and name.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class ScenicSpotLine {
    public List<lineScenicSpot> data;
    private String error;
    private int errorCode;
    private boolean success;

    public class lineScenicSpot{
     public long id;
     public long oid;
     public String content;
     public String name;

    }

    public class linePoint{
        public long id;
        public double lat;
        public double lng;
        public String name;
    }


}
