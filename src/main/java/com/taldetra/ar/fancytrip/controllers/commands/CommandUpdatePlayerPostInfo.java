/*
 * Marks a cached post as deleted from a post object the server sends. The object's id is looked up
 * in Controller's post set, and a found post gets status 1 and is sent with ePostDeleted; an
 * unknown id sends eNPostDeleted.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bean.PlayerPostInfo;

public class CommandUpdatePlayerPostInfo extends CommandBase {
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
        JsonArray paramArray = params.getAsJsonArray();
        if (paramArray == null || paramArray.size() < 1)
            return;

        PlayerPostInfo response = responseGson.fromJson(paramArray.get(0), PlayerPostInfo.class);

        if (response != null) {
            PlayerPostInfo localInfo = Controller.playerPostInfoObjHashSet.find(response.id);
            if (localInfo == null) {
                Log.e("DeletePost", "Exec: --失败");
             // localInfo is null on this branch, so the message carries no payload.
             AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eNPostDeleted,localInfo);
            } else {
                Log.e("DeletePost", "Exec: --成功");
                // Status 1 is the same value that CommandDeletePlayerPost sets for a deleted post.
                localInfo.statue=1;
                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.ePostDeleted,localInfo);
            }
        }
    }
}
