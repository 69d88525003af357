/*
 * Foot card entry: id, name, and header and photo urls.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class FootCardInfo {
    public long id;
    public String name;
    public String url_header;
    public String url_photo;
}
