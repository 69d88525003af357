/*
 * Handles the reply to publishing a post. The whole params is parsed as a list of result records,
 * and the first record decides between a success message and a failure message.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import android.util.Log;

import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.model.bean.PlayerPostInfo;
import com.taldetra.ar.fancytrip.view.utils.JsonUtils;

public class CommandPublishPlayerPostResponse extends  CommandBase{
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
        Log.e("发帖", "Exec: "+params);
        if(params!=null){

            // Only element 0 of the converted list is used, so the reply is expected to be an
            // array holding the result record.
            OrganPublishPostInfo info = JsonUtils.jsonToArrayList(params.toString(), OrganPublishPostInfo.class).get(0);

            if(info==null){
                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eNoPublishPost, info);
            }else {
                // succed equal to 1 means success; any other value, such as 0, sends
                // eNoPublishPost with the record, and a null record sends it too.
                if(info.succed==1){
                    AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.ePublishPost, info);
                }else {
                    AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eNoPublishPost, info);
                }
            }
        }

    }
    /**
     * One result record: the published post and its success flag.
     */
    private class OrganPublishPostInfo{
        public PlayerPostInfo info;
        public int succed;
    }
}
