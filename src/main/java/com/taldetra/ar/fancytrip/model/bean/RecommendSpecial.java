/*
 * Response listing special items. Each has an id, name, desc, logo, manuals, labelDescs, weight,
 * ctime, star and label.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class RecommendSpecial {
    public boolean success;
    private String error;
    private int errorCode;


    public List<Special> data;

    public class Special {
        public long id;
        public String name;
        public String desc;
        public String logo;
        public String manuals;
        public String labelDescs;
        public long weight;
        public long ctime;
        public int star;
        public long label;
    }
}
