/*
 * Holds the app's current position: a raw location fix in loc, a fallback coordinate set by
 * callers, and an original map coordinate. getLatLng prefers the fix and falls back to latLng,
 * while each setLatLng also copies the new coordinate into isIncludedSpot unless
 * isCanUpdateIsIncludedSpot has been cleared.
 */
package com.taldetra.ar.fancytrip.model;

import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.taldetra.ar.fancytrip.model.bridges.AmapLocationData;

public class AppLocationInfo {

    public AmapLocationData loc;
    LatLng latLng = new LatLng(0,0);
    LatLng orgMapLatLng = new LatLng(0,0);

    public long currentOid;
    public long currentDuplicateId ; //当前所在多人副本id
    //景点基础信息数据更新相关
    // 包含经纬度 判断新数据
    public LatLng isIncludedSpot = null;
    //当前位置是否在其他区域范围了景点范围内 flag
    public boolean isCanUpdateIsIncludedSpot = true;


    public LatLng getLatLng() {
        if(loc != null){
          // Only a fix with both latitude and longitude strictly above zero counts; a fix at (0,
          // 0) or with any negative component falls back to latLng, which starts at (0, 0) until
          // setLatLng is called.
          if(loc.latitude>0&&loc.longitude>0){
            Log.e("AppLocationInfo","定位成功: "+loc.latitude+"/"+loc.longitude);
              return new LatLng(loc.latitude,loc.longitude);
          }else{
              Log.e("AppLocationInfo","定位失败: "+latLng.latitude+"/"+latLng.longitude);
              return latLng;
          }
        }else{
            Log.e("AppLocationInfo","定位失败: "+latLng.latitude+"/"+latLng.longitude);
            return latLng;
        }
    }

    public LatLng getOrgMapLatLng() {
        return orgMapLatLng;
    }

    public void setLatLng(LatLng _v){
        latLng = _v;
        if(isCanUpdateIsIncludedSpot)
            isIncludedSpot = latLng ;
    }

    public void setOrgLatLng(LatLng _v){
        orgMapLatLng = _v;
    }
    public void setOrgLatLng(double latitude,double longitude){
        orgMapLatLng  = new LatLng(latitude,longitude);
    }
    public void setLatLng(double latitude,double longitude){
         latLng  = new LatLng(latitude,longitude);

        if(isCanUpdateIsIncludedSpot)
            isIncludedSpot = latLng ;
    }
}
