/*
 * Image url with its width and height as longs.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class ImgInfo {
    public String url;
    public long width;
    public long height;
}
