/*
 * Response carrying a single Comment plus success, error and errorCode.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class DynamicComment {

    public Comment data;

    public boolean success;
    public String error;
    public int errorCode;
}
