/*
 * One player post: its id and player_id, author name and head url, title, content, lng/lat, int
 * counts for praise, comments, shares and browses, and a statue int.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class PlayerPostInfo {
    public long id;
    public long player_id;
    public String title;
    public String content;
    public double lng;
    public double lat;
    public String author_name;
    public String author_headurl;
    public int praise_cnt;
    public int comment_cnt;
    public int share_cnt;
    public int browse_cnt;
    public int statue;
}
