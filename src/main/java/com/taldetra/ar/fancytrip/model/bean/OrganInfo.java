/*
 * Organ record: id and cur_dup_id, type, name, desc, attribs, a logo url, four share fields and an
 * options string.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class OrganInfo {
    public long id;
    public long cur_dup_id;
    public int type;
    public String name;
    public String desc;
    public long attribs;
    public String logo_url;
    public String share_logo;
    public String share_title;
    public String share_desc;
    public String share_url;
    public String options;
}
