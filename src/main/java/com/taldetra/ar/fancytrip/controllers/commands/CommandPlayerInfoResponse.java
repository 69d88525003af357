/*
 * Marks the app user as registered, stores the token from the first array element, and persists
 * both through AppShared.Save.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.controllers.AppShared;
import com.taldetra.ar.fancytrip.controllers.Controller;

public class CommandPlayerInfoResponse extends CommandBase{
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
        if(params==null)
            return;

        JsonArray paramArray = params.getAsJsonArray();
        // At least two elements are required, though only the first is read.
        if(paramArray==null||paramArray.size()<2)
            return;

        Controller.appUser.appIsRegister = true;
        Controller.appUser.appToken = paramArray.get(0).getAsString();
        AppShared.Save();
    }
}
