/*
 * Groups map label entries into lists keyed by string, and converts a RegionItem into the
 * string-only LabelData form.
 */
package com.taldetra.ar.fancytrip.model.bridges;

import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationLabelData  {

    /**
     * Keys are chosen by callers, and putting a list under an existing key replaces the earlier
     * list.
     */
    public Map<String,List<LabelData>> data = new HashMap<String,List<LabelData>>();


    /**
     * LabelData is a non-static inner class, so creating one needs a LocationLabelData instance.
     */
    public class LabelData{
        public String id;           //标签ID
        public String logo;         //资源ID；
        public String desc;
        public String title;
        public String name;
        public String type;
        public String lat;
        public String lng;
        public String locationId;
        public String articleId;    //相关联的文章ID
        public String contentId;
        public String audioLen;
        public String extParams;

        /**
         * A null item leaves every field unchanged. Otherwise each value joined with an empty
         * string becomes its string form, so a double lat of 30.5 gives "30.5". The item's name is
         * copied into both title and name, and this method does not set audioLen.
         */
        public void TransformData(RegionItem tItem)
        {
            if(tItem!=null)
            {
                id=""+tItem.id;
                locationId=""+tItem.location_id;
                logo=tItem.logo;
                contentId=""+tItem.contentId;
                type=""+tItem.type;
                desc=tItem.desc;
                title=tItem.name;
                name=tItem.name;
                lat=""+tItem.lat;
                lng=""+tItem.lng;
                articleId=""+tItem.articleId;
                extParams=tItem.extParams;
            }
        }
    }
}
