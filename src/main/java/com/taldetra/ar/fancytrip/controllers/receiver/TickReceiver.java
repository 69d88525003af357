/*
 * Drives periodic map-marker and user-address requests from broadcasts. The constructor registers
 * the receiver with the app's message dispatcher, so marker replies reach Exec, which forwards
 * them to Controller.appmapService.ProcessNetData. onReceive chooses its behaviour by comparing
 * the intent's action. For the marker action it sends requests at once; for the system time tick
 * it starts a 60-second countdown timer that repeats those requests and sends the user's address;
 * for the update action it only logs. Each marker round sends, for every stored request command,
 * one request of type 1 and one of type 2.
 */
package com.taldetra.ar.fancytrip.controllers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.RequestCommand;
import com.taldetra.ar.fancytrip.view.utils.CountDownTimerUtil;

import java.util.List;
import java.util.Map;

public class TickReceiver extends BroadcastReceiver implements MessageDispatch.IMessageHandler<Constants.EventMsg> {

    private Context context;
    /**
     * Replaced on every time-tick broadcast and set back to null when that timer finishes.
     */
    private CountDownTimerUtil downTimerUtil;
    private String TAG = TickReceiver.class.getSimpleName();

    /**
     * Registration runs in the constructor, so it happens for every instance created.
     */
    public TickReceiver() {
        registerMsgHandler(Constants.EventMsg.eGetMapMarkerByType);
        registerMsgHandler(Constants.EventMsg.eUpdateUserLocation);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // 定时器定位成功, 发送一次当前位置
        if (intent.getAction() == "android.intent.action.TIME_TICK_GET_MARKER") {
            Log.e(TAG, "onReceive: 定位成功发送一次");
            // With n stored commands, these two calls send 2n marker requests, n per type.
            getRequestByRequestCommand(1);
            getRequestByRequestCommand(2);

        }
        // 刷新后获取一次标记点
        else if (intent.getAction() == Intent.ACTION_TIME_TICK) {
            // The setting is multiplied by 1000 and used as milliseconds, with 30 by default, e.g.
            // 30 becomes 30000 ms between ticks of the 60000 ms timer.
            long countDownInterval = AppController.GetAppController().getAppSetting("user_location2server_step", 30l) * 1000l;
            downTimerUtil = new CountDownTimerUtil(60000, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getRequestByRequestCommand(1);
                    getRequestByRequestCommand(2);
                    //更新用户当前位置地址
                    updateMapAddress(Controller.appLocation.getLatLng());
                }

                @Override
                public void onFinish() {
                    // onFinish repeats the tick's marker and address requests once more before
                    // dropping the timer reference.
                    getRequestByRequestCommand(1);
                    getRequestByRequestCommand(2);
                    updateMapAddress(Controller.appLocation.getLatLng());
                    downTimerUtil = null;
                }
            }.start();
        }
        else if (intent.getAction() == "android.intent.action.UPDATE_APP_ON_START") {
            Log.e(TAG, "onReceive: 启动验证更新");
        }

    }

    @Override
    public void Exec(Constants.EventMsg msg, Object params) {
        // Only marker replies are acted on; any other event falls through to default.
        switch (msg) {
            case eGetMapMarkerByType:
                Log.e(TAG, "onReceive: 用户或足迹");
                // 接受指定用户/足迹数据
                Controller.appmapService.ProcessNetData(params.toString());
                break;
            default:
                break;
        }
    }

    /**
     * 更新地址
     */
    private void updateMapAddress(LatLng latLng) {
        // No address is sent while the user id is 0.
        if (Controller.appUser.GetUserId() != 0) {
            Map<String, Object> mapParam = RequestAction.updateUserAddress.requestContent.getParameters();
            mapParam.put("lat", latLng.latitude);
            mapParam.put("lng", latLng.longitude);
            // pid is the current user id, and lat and lng come from the position passed in.
            mapParam.put("pid", Controller.appUser.GetUserId());
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.updateUserAddress);
        }
    }

    /**
     * 遍历循环获取
     */
    private void getRequestByRequestCommand(int type) {
        List<RequestCommand> requestCommands = Controller.appmapService.getRequestCommandList();
        Log.e(TAG, "getRequestByRequestCommand: " + requestCommands.size());
        if (requestCommands != null && requestCommands.size() > 0) {
            // Each command carries its own lat, lng and size, so each produces a separate request.
            for (RequestCommand requestCommand : requestCommands) {
                createRequset(requestCommand, type);
            }
        }
    }

    /**
     * 请求用户标记点
     *
     * @param type 1 用户 2 足迹
     */
    private void createRequset(RequestCommand requestCommand, int type) {
        // Each call overwrites lat, lng, type, size and playerid in the map returned by the
        // request definition, then sends that action.
        Map<String, Object> mapParam = RequestAction.getMapMarkerByType.requestContent.getParameters();
        mapParam.put("lat", requestCommand.lat);
        mapParam.put("lng", requestCommand.lng);
        mapParam.put("type", type);
        mapParam.put("size", requestCommand.size);
        mapParam.put("playerid", Controller.appUser.GetUserId());
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getMapMarkerByType);
    }

    /**
     * 注册消息
     */
    private void registerMsgHandler(Constants.EventMsg msg) {
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, this);
    }

}
