/*
 * Describes one city by id and name, with its latitude and longitude kept as strings.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class openCityList {
    public long id;
    public String latitude;
    public String longitude;
    public String name;
}
