/*
 * Wraps getOpenCity, carrying status fields and a list of openCityList entries.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class OpenCitys {
    public getOpenCity getOpenCity;


    public class getOpenCity {
        public boolean success;
        public String error;
        public long errorCode;
        public List<openCityList> data;
    }
}
