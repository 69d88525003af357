/*
 * Response wrapper whose data is a single string, alongside error text, an error code and a
 * success flag.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class TokenRequest {

    public String  data;
    public String error;
    public int errorCode;
    public boolean success;

}
