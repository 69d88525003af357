/*
 * Receives nearby user labels as [oid, labels]. When oid is the pool's current one, the labels are
 * stored in the pool under the nearby label type and that type is dispatched, so the message
 * carries only the type and not the labels.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bean.OrganUserLabelInfo;

public class CommandLocForUsers extends CommandBase {
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
        JsonArray paramArray = params.getAsJsonArray();
        if (paramArray == null || paramArray.size() <= 1)
            return;

        long oid = paramArray.get(0).getAsLong();

        if (Controller.organContentInfoPool.getCurrentOid() == oid) {
            OrganUserLabelInfo[] rs = responseGson.fromJson(paramArray.get(1), OrganUserLabelInfo[].class);
            if (rs != null && rs.length > 0) {
                // Storing first means the pool already holds the labels when the message is sent.
                Controller.organContentInfoPool.SetLabelData(Constants.UserLabelType.nearby, rs);
                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eGetLocationLabelContent, Constants.UserLabelType.nearby);
            }
        }
    }
}
