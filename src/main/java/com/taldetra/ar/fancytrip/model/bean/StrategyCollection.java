/*
 * Holds a collected strategy entry whose coordinates are untyped Objects and whose id, star and
 * weight are strings. Its list title, content and image are kept in DescParam.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class StrategyCollection {

    public Object lat;
    public Object lng;
    public DescParam DescParam;
    public String id;
    public String labelDescs;
    public String star;
    public String weight;

    public class DescParam{
        public String list_title;
        public String list_content;
        public String list_img;
    }

}
