/*
 * Response carrying a list of Comment entries plus success and error fields.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class DynamicCommentList {

    public boolean success;
    public String error;
    public int errorCode;

    public List<Comment> data;
}
