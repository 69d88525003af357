/*
 * Response wrapper whose getBrandList member carries a success flag, error text, a long errorCode
 * and a list of brands. Each brand has string id, name, desc and attribs, a logo with file_url and
 * param, and a list of numeric res ids.
 */
package com.taldetra.ar.fancytrip.model.bean;

import java.util.List;

public class BrandsRequest {
    public getBrandList getBrandList;

    public class getBrandList {
        public boolean success;
        public String error;
        public long errorCode;

        public List<BrandList> data;
    }

    public class BrandList {
        public String id;
        public String name;
        public String desc;
        public BrandLogo logo;
        public String attribs;
        public List<Long> res;
    }

    public class BrandLogo {
        public String file_url;
        public String param;
    }

}
