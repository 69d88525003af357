/*
 * Brief article record; Java names are case sensitive, so the long id and the String Id are two
 * distinct fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class BriefArticleInfo {
    public long id;
    public String title;
    public String logo;
    public String desc;
    public int type;
    public String Id;
}
