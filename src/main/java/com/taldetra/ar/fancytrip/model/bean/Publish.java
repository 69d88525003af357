/*
 * Publish payload: image url with width and height as strings, text, a video url with a long
 * haveVideo, an audio url and an address.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class Publish {
    public String url;
    public String width;
    public String height;
    public String text;
    public String videoUrl;
    public long haveVideo;
    public String audioUrl;
    public String address;
}
