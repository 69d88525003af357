/*
 * Article record: id, title, int type, summary and full content.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class OrganRemoteArticleInfo {
    public long id;
    public String title;
    public int type;
    public String summary;
    public String content;

}
