/*
 * Short article summary holding a boxed Long articleid, which may be null, plus title, brief and a
 * float time.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class ArticleBriefInfo {
    public Long articleid;
    public String title;
    public String brief;
    public float time;
}
