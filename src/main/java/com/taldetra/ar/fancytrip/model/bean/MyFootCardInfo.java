/*
 * Foot card entry with an id, a long time value and a url.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class MyFootCardInfo {
    public long id;
    public long time;
    public String url;
}
