/*
 * Describes a scenic spot with its position, bounds, sizes, display text and share fields, and
 * splits its comma-separated labelDescs into a list.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.ArrayList;
import java.util.List;

public class ScenicSpot {

    public String address;
    public String desc;
    public double lat;
    public double lng;
    public String name;
    public double northWestLat;
    public double northWestLng;

    public String logo;
    public double southEastLat;
    public double southEastLng;
    /**
     * The field and its type share the name centerLatLng; Java reads the name as the type in
     * declarations and as the field in expressions.
     */
    public centerLatLng centerLatLng;
    public int hot;
    public int star;
    public long strategyId;
    public long id;
    public double ctime;
    public double latSize, lngSize;
    public String map,labelDescs;
    public double locationId;
    public String articleId;
    public String shareTitle,shareDesc,shareLogo,shareUrl;


    public class centerLatLng{
        public  double lat;
        public double  lng;
    }

    /**
     * Builds a new list on each call, and a null or empty labelDescs gives an empty list.
     * String.split drops trailing empty strings, so "a,b,," gives [a, b], while "a,,b" keeps an
     * empty middle entry; entries are not trimmed.
     */
    public List<String> GetLabelTyps()
    {
        List<String> tLabels=new ArrayList<String>();

        if(labelDescs!=null&&!labelDescs.isEmpty())
        {
            String [] tStrList=labelDescs.split(",");
            if(tStrList!=null)
            {
                for(int i=0;i<tStrList.length;i++)
                    tLabels.add(tStrList[i]);
            }
        }
       return  tLabels;
    }

}
