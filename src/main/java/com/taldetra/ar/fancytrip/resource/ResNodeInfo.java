/*
 * Holds one downloadable resource's id, checksums, URL and local paths, plus the flags set by
 * merging and downloading, and writes itself back in the element form the config parser reads.
 */
package com.taldetra.ar.fancytrip.resource;

public class ResNodeInfo {
    public long resId = 0;
    public String url = "";
    public String name = "";
    public String md5 = "";
    public long size = 0;
    public int type = 0;
    public String localName = "";
    public String tmpFileName = "";
    public String saveDir = "";
    public String backupMD5 = "";
    public boolean isFind = false;

    private boolean mOK = false;

    public ResNodeInfo()
    {

    }

    public void SetOK(boolean value)
    {
        mOK = value;
    }
    public boolean checkOK()
    {
        return mOK;
    }
    public String toXMLString()
    {
        if (type == 0)
        {
            // Type 0 becomes a 't' element and any other type an 'm' element, with values inserted
            // as they stand.
            return "<t id=\""+resId+"\" name=\""+name+"\" md5=\""+md5+"\" size=\""+size+"\"/>";
        }
        return "<m id=\""+resId+"\" name=\""+name+"\" md5=\""+md5+"\" size=\""+size+"\"/>";
    }
}
