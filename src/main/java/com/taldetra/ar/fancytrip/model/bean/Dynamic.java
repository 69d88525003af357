package com.taldetra.ar.fancytrip.model.bean;

import java.util.Objects;

public class Dynamic {

    public long id;
    public long player_id;
    public double lng;
    public double lat;
    public double audio;
    public String title;
    public String content;
    public long ctime;
    public String nickname;
    public String headurl;
    public long praise;    //点赞数
    public long comment;   //评论数
    public long favor;   //收藏数
    public long share;   //分享数
    public long browse;   //浏览数
    public long oid;   //关联ARID

    /**
     * Two posts are equal only when player_id, id and ctime all match; counts such as praise or
     * browse are ignored, so a refreshed copy still equals the original.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Dynamic){
            return this.player_id == ((Dynamic) o).player_id && this.id == ((Dynamic) o).id && this.ctime == ((Dynamic) o).ctime;
        }
        return false;
    }

    /**
     * Built from the same fields as equals, so a refreshed copy hashes like the original.
     */
    @Override
    public int hashCode() {
        return Objects.hash(player_id, id, ctime);
    }
}
