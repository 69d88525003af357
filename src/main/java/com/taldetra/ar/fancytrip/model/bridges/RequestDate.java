/*
 * Generic response wrapper whose data is an untyped Object, with an error code and a success flag.
 */
package com.taldetra.ar.fancytrip.model.bridges;

//用于网络回传数据的解析
public class RequestDate {
    public  Object data;
    public int errcode;
    public boolean success;
}
