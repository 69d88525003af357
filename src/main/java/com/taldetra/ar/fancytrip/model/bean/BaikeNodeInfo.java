/*
 * Holds one Baike node entry as an int type, a content string and a url.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class BaikeNodeInfo {
    public int type;
    public String content;
    public String url;
}
