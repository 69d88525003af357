/*
 * Parses the first array element as organ content and passes it to the content pool's
 * ResetContent, without dispatching any message.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bean.OrganContentInfo;

public class CommandOrgInfosResponse extends CommandBase {
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
        JsonArray paramArray = params.getAsJsonArray();
        if (paramArray == null || paramArray.size() <= 0)
            return;

        // Gson returns null for a JSON null element, and that null goes to ResetContent unchanged.
        OrganContentInfo response = responseGson.fromJson(paramArray.get(0), OrganContentInfo.class);

        Controller.organContentInfoPool.ResetContent(response);
    }
}
