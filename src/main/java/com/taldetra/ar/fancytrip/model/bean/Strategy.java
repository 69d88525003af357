/*
 * Plain holder for a strategy entry with id, title, description, coordinates, logo, weight, a
 * float star rating and label text.
 */
package com.taldetra.ar.fancytrip.model.bean;

public  class Strategy  {

    public String desc;
    public long id;
    public double lat;
    public double lng;
    public String logo;
    public long weight;
    public float star;
    public String labelDescs;
    public String title;


}
