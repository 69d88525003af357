/*
 * Response for getPackgeBaike: a status block whose success and error fields are private, and a
 * public list of Baike items giving id, title, summary and logo.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class CollectionBaiKeListInfo {

    public getPackgeBaike getPackgeBaike;

    public class getPackgeBaike {

        private boolean success;
        private String error;
        private int errorCode;

        public List<Baike> data;
    }

    public class Baike {
        public long id;
        public String title;
        public String summary;
        public String logo;
    }
}
