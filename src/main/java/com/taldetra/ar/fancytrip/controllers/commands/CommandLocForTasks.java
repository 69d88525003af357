/*
 * Parses [oid, labels] into location labels and dispatches them only when oid equals the content
 * pool's current oid, the same steps as CommandLocForRoles.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bean.OrganLocationLabelInfo;

public class CommandLocForTasks extends CommandBase {
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
        JsonArray paramArray = params.getAsJsonArray();
        // Size must be at least 2; for example, [7] returns before the oid is read.
        if (paramArray == null || paramArray.size() <= 1)
            return;

        long oid = paramArray.get(0).getAsLong();

        if (Controller.organContentInfoPool.getCurrentOid() == oid) {
            OrganLocationLabelInfo[] rs = responseGson.fromJson(paramArray.get(1), OrganLocationLabelInfo[].class);
            // Labels are not stored in the pool here; listeners receive the array directly.
            if (rs != null && rs.length > 0) {
                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eGetLocationLabelContent, rs);
            }
        }
    }
}
