/*
 * Response to publishing a Dynamic; here error is typed only as Object.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class DynamicPublish {

    public boolean success;
    public Object error;
    public int errorCode;

    public Dynamic data;


}
