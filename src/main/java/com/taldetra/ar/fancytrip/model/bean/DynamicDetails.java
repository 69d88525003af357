/*
 * Response carrying one Dynamic record plus success and error fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class DynamicDetails {

    public boolean success;
    public String error;
    public int errorCode;

    public Dynamic data;

}
