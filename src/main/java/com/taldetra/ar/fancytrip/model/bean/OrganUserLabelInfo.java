/*
 * User label implementing LabelInfo, keyed by pid, with a url, favor and state flags and lng/lat
 * position.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class OrganUserLabelInfo implements LabelInfo{
    public long pid;
    public String spid;
    public String url;
    public boolean favor;
    public boolean state;
    public double lng;
    public double lat;

    /**
     * Copies pid into spid as text; for example pid 42 gives spid "42".
     */
    @Override
    public void TransformData() {
        spid = "" + pid;
    }

    @Override
    public long GetId(){
        return pid;
    }
}
