/*
 * Holds a strategy's detail: title, description, weight, star level, labels, an ordered list of
 * typed content nodes, a location and a logo. Each nested part has its own inner class.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class StrategyDetailInfo {

    public String title;
    public String desc;
    public int weight;
    public long id;
    public List<LabelData> label;
    public int levelstar;
    public List<StrategyDetailInfoNode> content;
    public locationInfo locationInfo;
    public LogoData logo;

    public class locationInfo
    {
        /**
         * Longitude and latitude are strings here, unlike the double coordinates in the other
         * beans, so they need parsing before numeric use.
         */
        public String longitude;
        public String latitude;
        public String address;
    }

    public class StrategyDetailInfoNode
    {
        public String data;
        public int type;
        public String param;

    }

    public class LabelData
    {
        public String name;
        public long id;
    }

    public class LogoData{
        public String data;
        public String param;
    }
}
