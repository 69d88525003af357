/*
 * Response wrapper whose data is a single long value, with an untyped error object.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class SharePostcard {
    public long data;
    public Object error;
    public int errorCode;
    public boolean success;
}
