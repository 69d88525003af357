/*
 * Response listing marker types, each with id, name, creation time ctime and a long status.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class MarkerTypeName {

    public boolean success;
    public String error;
    public int errorCode;

    public List<MarkerType> data;

    public class MarkerType {
        public long id;
        public String name;
        public long ctime;
        public long status;
    }


}
