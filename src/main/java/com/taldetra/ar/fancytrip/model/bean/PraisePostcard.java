/*
 * Status response whose data is a single boolean, with error typed as Object.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class PraisePostcard {

    public boolean success;
    public Object error;
    public int errorCode;
    public boolean data;

}
