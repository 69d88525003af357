/*
 * Carries a latitude, a longitude and a size as plain public fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class RequestCommand {

    public double lat;
    public  double lng;
    public int size;

}
