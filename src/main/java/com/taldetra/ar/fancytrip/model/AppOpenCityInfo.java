/*
 * Keeps the list of opened cities and a record of where the user currently is. OnInit creates the
 * list, registers this object for the AppGetOpenCity message and then sends the request, so the
 * handler is in place before any reply; Exec replaces the list when such a message carries data.
 * setLocationAddress fills thisLocationAddress from Controller.appLocation and Controller.appUser
 * on demand.
 */
package com.taldetra.ar.fancytrip.model;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.OpenCitys;
import com.taldetra.ar.fancytrip.model.bean.openCityList;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 开通城市 列表
 *
 */
public class AppOpenCityInfo implements MessageDispatch.IMessageHandler<Constants.EventMsg> {
    public List<openCityList> appOpenCity;
    public int checkedPositio = -1;

    public openCityList checkedOpenCity;

    public openCityList thisLocationAddress;

    public void OnInit() {

        appOpenCity = new ArrayList<>();

        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(Constants.EventMsg.AppGetOpenCity, this);

        AppGetOpenCity();

    }

    @Override
    public void Exec(Constants.EventMsg msg, Object params) {
         switch(msg){
             case AppGetOpenCity:
                 if(params!=null){
                     OpenCitys openCitys = new Gson().fromJson(params.toString(),OpenCitys.class);
                     if(openCitys!=null){
                         // A null field or an empty data list leaves the previous city list in
                         // place instead of clearing it.
                         if(openCitys.getOpenCity!=null&&openCitys.getOpenCity.data!=null&&openCitys.getOpenCity.data.size()>0){
                             appOpenCity.clear();
                             appOpenCity.addAll(openCitys.getOpenCity.data);
                         }
                     }
                 }

                 break;
             default:
                 break;
         }
    }


    public void setLocationAddress(){
        if(Controller.appLocation.loc!=null&&Controller.appLocation.getLatLng()!=null){
            // The same object is created once and then updated in place on later calls.
            if(thisLocationAddress==null)
                thisLocationAddress = new openCityList();
            thisLocationAddress.id = Controller.appUser.GetUserId();
            // The name is city, district and street joined with a middle dot, e.g. city "A",
            // district "B" and street "C" give "A·B·C"; the coordinates below are stored as
            // strings.
            thisLocationAddress.name = Controller.appLocation.loc.city+"·"+Controller.appLocation.loc.district+"·"+Controller.appLocation.loc.street;
            thisLocationAddress.latitude =Controller.appLocation.getLatLng().latitude+"";
            thisLocationAddress.longitude = Controller.appLocation.getLatLng().longitude+"";
        }
    }

    //获取开通城市 列表
    public void AppGetOpenCity() {

        RequestAction.AppGetOpenCity.requestContent.getParameters();

        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.AppGetOpenCity);
    }

}
