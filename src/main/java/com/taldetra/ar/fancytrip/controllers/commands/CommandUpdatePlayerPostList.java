/*
 * Merges a server list of player posts into Controller's post set, passing the field name id, and
 * then dispatches the received array; a missing or empty list sends eNoPlayerPostData instead.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bean.PlayerPostInfo;

public class CommandUpdatePlayerPostList extends CommandBase {
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
        JsonArray paramArray = params.getAsJsonArray();

        // Logging happens before the size check, so an empty reply is still logged.
        Log.e("PlayerPostList", "Exec: ----"+paramArray);
        if (paramArray == null || paramArray.size() < 1)
            return;

        OrganPlayerPostInfoList response = responseGson.fromJson(paramArray.get(0), OrganPlayerPostInfoList.class);

        if (response != null && response.list != null && response.list.length > 0) {
            Controller.playerPostInfoObjHashSet.MegerArray("id", response.list);
            Log.e("PlayerPostList", "Exec: " + response.list.length);

            AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.ePlayerPostList, response.list);
        } else {
            Log.e("PlayerPostList", "Exec: 无数据");
            // response may be null on this branch, and the message then carries null.
            AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eNoPlayerPostData, response);
        }
    }

    /**
     * Shape of the first array element: an array of posts plus an isTop flag that this handler
     * never reads.
     */
    private class OrganPlayerPostInfoList {
        public PlayerPostInfo[] list;
        public int isTop;
    }
}
