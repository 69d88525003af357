/*
 * Pairs an org_id with a web_url string.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class LabelParamInfo {
    public long org_id;
    public String web_url;
}
