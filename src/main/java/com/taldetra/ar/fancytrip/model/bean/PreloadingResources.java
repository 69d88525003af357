/*
 * Response listing preload groups, each with an id, a type and a list of resource ids.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class PreloadingResources {

    public boolean success;
    public Object error;
    public long errorCode;

    public List<ResourcesList> data;

    public class ResourcesList {
        public long id;
        public long type;
        public List<Long> resLst;
    }
}
