/*
 * Holds the recommendation lists shown around the map: scenic spots, special topics, wares and
 * marker types. The Get… methods only put the caller's latitude and longitude into a
 * RequestAction's parameters and send it, without reading any reply. The setDatasPool… methods
 * parse a JSON reply with Gson and replace the matching list in place. getMarkerTypeName instead
 * fetches and parses marker types itself on an AsyncTask.
 */
package com.taldetra.ar.fancytrip.model.pool;

import android.os.AsyncTask;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.MarkerTypeName;
import com.taldetra.ar.fancytrip.model.bean.RecommendScenicSpot;
import com.taldetra.ar.fancytrip.model.bean.RecommendSpecial;
import com.taldetra.ar.fancytrip.model.bean.RecommendWare;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpot;
import com.taldetra.ar.fancytrip.model.bean.Strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatasPool{

    /**
     * These lists are public and replaced by clear and addAll, so references held by callers keep
     * seeing the new contents.
     */
    public List<ScenicSpot> scenicSpotLst=new ArrayList<ScenicSpot>();
    public List<RecommendSpecial.Special> specialLst= new ArrayList<>();
    public List<RecommendWare.Ware> wareLst=new ArrayList<RecommendWare.Ware>();

    public List<MarkerTypeName.MarkerType> markerTypeObj = new ArrayList<>();
    public Map<String,List<Strategy>> specialMaps = new HashMap<>();


    /**
     * 获取魔法书Marker外观数据
     */
    public void getMarkerTypeName(){
        // The HTTP call runs in doInBackground, and the list is replaced in onPostExecute on the
        // main thread.
        new AsyncTask<Void, Void, Void>() {
            String getMarkerTypeName="";
            @Override
            protected Void doInBackground(Void... voids) {
                getMarkerTypeName= HttpRequest.sendGet(HttpRequestUrl.getMarkerTypeName);
                Log.e("getMarkerTypeName", "doInBackground: "+getMarkerTypeName );
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // An empty reply, one that is not JSON, or one without data, leaves the previous
                // marker types in place.
                if(!getMarkerTypeName.isEmpty()){
                    try {
                        MarkerTypeName markerTypeName=new Gson().fromJson(getMarkerTypeName,MarkerTypeName.class);
                        if(markerTypeName!=null&&markerTypeName.data!=null){
                            markerTypeObj.clear();
                            markerTypeObj.addAll(markerTypeName.data);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * 获得推荐专题
     * @param latLng  精度 和 维度
     */
    public void GetRecommendSpecialLstData(LatLng latLng){
        // 获取参数
       Map<String, Object> requestData = RequestAction.getRecommendSpecialLst.requestContent.getParameters();

        // Coordinates go into the action's shared parameter map under "lat" and "lng" before the
        // request is sent. The same pattern repeats in the other Get… methods.
        requestData.put("lat",latLng.latitude);
        requestData.put("lng",latLng.longitude);
        Log.e("","getRecommendSpecialLst: " );
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getRecommendSpecialLst);
    }

    /**
     * 获得推荐专题
     * @param jsonSpecial
     */
    public List<RecommendSpecial.Special> setDatasPoolSpecial(String jsonSpecial){
        if(jsonSpecial!=null){
            try {
                // The reply is trimmed before parsing. A parse failure is caught, printed and
                // leaves specialLst unchanged.
                RecommendSpecial recommendSpecial=new Gson().fromJson(jsonSpecial.trim(),RecommendSpecial.class);

                if(recommendSpecial!=null&&recommendSpecial.data!=null){
                    specialLst.clear();
                    specialLst.addAll(recommendSpecial.data);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // The same list object is returned on every path, holding either fresh data or the
        // previous data.
        return specialLst;
    }


    /**
     * 获取攻略
     */
    public void GetRecommendStrategyLstData(LatLng latLng){
        // 获取参数
        Map<String, Object> requestData = RequestAction.getRecommendStrategyLst.requestContent.getParameters();
        // Only the request is sent here. The strategy reply is not stored by any field of this
        // class.
        requestData.put("lat",latLng.latitude);
        requestData.put("lng",latLng.longitude);
        Log.e("","getRecommendSpecialLst: " );
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getRecommendStrategyLst);

    }

    /**
     * 获取景点
     */
    public void GetReCommendScenicSpotListData(LatLng latLng){
        // 获取参数
        Map<String, Object> requestData = RequestAction.getRecommendScenicSpotLst.requestContent.getParameters();
        // The scenic spot reply can be parsed with setDatasPoolScenicSpot.
        requestData.put("lat",latLng.latitude);
        requestData.put("lng",latLng.longitude);
        Log.e("","getRecommendSpecialLst: " );
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getRecommendScenicSpotLst);

    }

    /**
     * 获取景点推荐
     * @param jsonScenicSpot
     */
    public List<ScenicSpot> setDatasPoolScenicSpot(String jsonScenicSpot){
        // As in setDatasPoolSpecial, a null reply, a parse failure or missing data leaves the list
        // unchanged.
        if(jsonScenicSpot!=null){
            try {
                RecommendScenicSpot recommendScenicSpot=new Gson().fromJson(jsonScenicSpot.trim(),RecommendScenicSpot.class);
                if(recommendScenicSpot!=null&&recommendScenicSpot.data!=null){
                    scenicSpotLst.clear();
                    scenicSpotLst.addAll(recommendScenicSpot.data);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return scenicSpotLst;
    }


    /**
     * 获取推荐产品
     */
    public void GetRecommendProductLstData(LatLng latLng){
        // 获取参数
        Map<String, Object> requestData = RequestAction.getRecommendWareLst.requestContent.getParameters();
        // The ware reply can be parsed with setDatasPoolRecommendWare.
        requestData.put("lat",latLng.latitude);
        requestData.put("lng",latLng.longitude);
        Log.e("","getRecommendSpecialLst: " );
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getRecommendWareLst);

    }

    /**
     * 获取推荐产品
     */
    public List<RecommendWare.Ware> setDatasPoolRecommendWare(String  recommendWareData){
        // A null reply, a parse failure or missing data keeps the previous wares, and the same
        // list object is always returned.
        if(recommendWareData!=null){
            try {
                RecommendWare recommendWare=new Gson().fromJson(recommendWareData.trim(),RecommendWare.class);

                if(recommendWare!=null&&recommendWare.data!=null){
                    wareLst.clear();
                    wareLst.addAll(recommendWare.data);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return wareLst;
    }

}
