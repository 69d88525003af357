/*
 * Response carrying a list of Dynamic records with status fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class DynamicsRequest {

    public boolean success;
    public String error;
    public int errorCode;

    public List<Dynamic> data;

}
