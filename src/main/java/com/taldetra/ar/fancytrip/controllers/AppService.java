/*
 * Runs as an unbound Android service that keeps AMap location running. onCreate starts the client
 * at an interval taken from app settings, and registers a receiver whose broadcasts restart
 * location. For a registered user, each successful fix is copied into one reused AmapLocationData,
 * stored in Controller.appLocation and sent to Controller.appmapService. After a fix is sent,
 * location pauses for 30 seconds before the timer restarts it. onDestroy releases the receiver,
 * the timer and the client.
 */
package com.taldetra.ar.fancytrip.controllers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.model.bridges.AmapLocationData;

import java.util.Timer;
import java.util.TimerTask;

public class AppService extends Service implements AMapLocationListener {
    public static String TAG = "AppService";
    private MyReceiver myReceiver;

    /**
     * Used only to restart location 30 seconds after a fix has been sent; cancelled in onDestroy.
     */
    private Timer locTimer = new Timer();

    public AppService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Builds the client with the context from AppController, not with this service.
        this.SetupLocation(AppController.GetAppController());
        myReceiver = new MyReceiver();

        IntentFilter filter =  new IntentFilter();
        // Each broadcast with this action makes MyReceiver call startLocation again.
        filter.addAction("com.taldetra.ar.fancytrip.uppos");
        registerReceiver(myReceiver, filter);

    }

    @Override
    public void onDestroy() {
        // What onCreate set up goes with the service: a new start sets it up again.
        unregisterReceiver(myReceiver);
        locTimer.cancel();
        locationClient.onDestroy();
        super.onDestroy();
    }

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;


    public void SetupLocation(Context c) {
        //开启定位
        //创建定位客户端
        this.locationClient = new AMapLocationClient(c);
        this.locationOption = new AMapLocationClientOption();
        //制定定位监听
        this.locationClient.setLocationListener(this);


        //配置定位参数
        this.locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //定位时间间隔
        long locStep = AppController.GetAppController().getAppSetting("amap_location_option_step", 10L);
        // The setting is in seconds and the option takes milliseconds, so the default of 10 gives
        // an interval of 10000 ms.
        this.locationOption.setInterval(locStep * 1000);

        //设置参数
        this.locationClient.setLocationOption(this.locationOption);

        //启动定位
        this.locationClient.startLocation();
    }

    /**
     * One object is reused for every fix. The same reference goes into Controller.appLocation.loc
     * and into each message, so a new fix overwrites what those already hold.
     */
    private AmapLocationData amapLocationData = new AmapLocationData();

    @Override
    public void onLocationChanged(AMapLocation loc) {
        //周期性调用 ，
        //Step 1, 刷新当前位置信息
        if (loc != null) {
            Log.e(TAG, "onLocationChanged: " + loc.getLatitude() + "/" + loc.getLongitude());
            //定位成功回调信息，设置相关消息

            if (Controller.appUser.appIsRegister && loc.getErrorCode() == 0)//定位成功
            {
                // Reached only for a registered user and a fix with error code 0; other fixes are
                // logged and dropped.
                GetAmapLocationData(loc);

                Controller.appLocation.loc = this.amapLocationData;
                // A zero or negative coordinate counts as no position, and the map's original
                // LatLng is used instead. For example, latitude 0.0 falls back.
                if(this.amapLocationData.latitude > 0 && this.amapLocationData.longitude > 0)
                {
                    Controller.appLocation.setLatLng(this.amapLocationData.latitude, this.amapLocationData.longitude);
                }else{
                    Controller.appLocation.setLatLng(Controller.appLocation.getOrgMapLatLng());
                }
                // If the fallback also has a non-positive coordinate, nothing is sent and location
                // keeps running at the configured interval.
                if (Controller.appLocation.getLatLng().latitude <= 0 || Controller.appLocation.getLatLng().longitude <= 0)

                {
                    //todo: what to do when position not available
                } else{

                    Controller.appOpenCityInfo.setLocationAddress();
                    Log.e(TAG, "onLocationChanged: " + new Gson().toJson(this.amapLocationData));
                    Message msg = Message.obtain();
                    // The map service receives what = 2 with the shared location object as obj.
                    msg.what=2;
                    msg.obj=this.amapLocationData;
                    Controller.appmapService.SendMessage(msg);

                    // Stopping and then restarting after 30000 ms leaves a 30-second gap after
                    // each sent fix, whatever the configured interval is.
                    this.locationClient.stopLocation();
                    this.locTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AppService.this.locationClient.startLocation();
                        }
                    }, 30000);
                }
            }//end for if registered user and location succeeded
        }//end for if loc != null
    }


    /**
     * Copies the listed fields from the fix into the shared object and returns that same object;
     * the caller here ignores the return value.
     */
    private AmapLocationData GetAmapLocationData(AMapLocation loc) {
        this.amapLocationData.accuracy = loc.getAccuracy();
        this.amapLocationData.adCode = loc.getAdCode();
        this.amapLocationData.latitude = loc.getLatitude();
        this.amapLocationData.longitude = loc.getLongitude();
        this.amapLocationData.address = loc.getAddress();
        this.amapLocationData.city = loc.getCity();
        this.amapLocationData.cityCode = loc.getCityCode();
        this.amapLocationData.country = loc.getCountry();
        this.amapLocationData.street = loc.getStreet();
        this.amapLocationData.streetNum = loc.getStreetNum();
        this.amapLocationData.district = loc.getDistrict();

        return this.amapLocationData;
    }

    private void UpdateLocation() {

    }

    private void UpdateNearTask()
    {

    }

    private void UpdateMessage() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Start flags and the restart mode are left to the Service defaults.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called by MyReceiver. It relies on SetupLocation, run in onCreate, having created the
     * client.
     */
    private void methodInService() {
        //申请执行定位
        this.locationClient.startLocation();
    }

    /**
     * All three senders use the same broadcast action and put the command under "command"; the
     * other two also add a long under "lValue" or a string under "sValue".
     */
    private void sendBrodcast(String command)
    {
        Intent intent = new Intent();
        intent.setAction("com.taldetra.ar.dreamlan.broadcast");
        intent.putExtra("command",  command);
        sendBroadcast(intent);
    }

    private void sendBrodcastwithLong(String command, long lValue)
    {
        Intent intent = new Intent();
        intent.setAction("com.taldetra.ar.dreamlan.broadcast");
        intent.putExtra("command", command);
        intent.putExtra("lValue",lValue);
        sendBroadcast(intent);
    }


    private void sendBrodcastWithString(String command, String sValue)
    {
        Intent intent = new Intent();
        intent.setAction("com.taldetra.ar.dreamlan.broadcast");
        intent.putExtra("command", command);
        intent.putExtra("sValue", sValue);
        sendBroadcast(intent);
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            methodInService();
        }
    }


}
