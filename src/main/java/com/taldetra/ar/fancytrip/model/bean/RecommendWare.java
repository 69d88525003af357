/*
 * Holds a response whose data lists Ware entries. The error, errorCode and success fields are
 * private and this class offers no accessors for them.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class RecommendWare {

    public List<Ware> data;
    private String error;
    private int errorCode;
    private boolean success;

    /**
     * Ware is a non-static inner class, so creating one needs an enclosing RecommendWare instance.
     */
    public class Ware {

        public String desc;
        public String discount;
        public String url;
        public String logo;
        public String name;
        public String price;
        public String subtitle;
        public String content;
        public long ctime;
        public long id;
        public String order;
        public String stock;
        public String weight;
    }

}
