/*
 * One comment on a post: author playerId, nickname and head url, target postId, text content,
 * status and creation time ctime.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class Comment {
    public long ctime;
    public long playerId;
    public String headUrl;
    public long postId;
    public String content;
    public String nickName;
    public int status;
    public long id;
}
