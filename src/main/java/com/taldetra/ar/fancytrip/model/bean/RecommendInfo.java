/*
 * Recommendation entry with a long id and a title.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class RecommendInfo {
    public long id;
    public String title;
}
