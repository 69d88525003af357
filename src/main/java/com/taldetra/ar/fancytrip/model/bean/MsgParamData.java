/*
 * Message parameters naming a post id and a comment id.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class MsgParamData {
    public long postid;
    public long commentid;
}
