/*
 * Handles an incoming message command whose parameter array must hold at least two elements.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class CommandReceiveMessage extends CommandBase {
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);

        JsonArray paramArray = params.getAsJsonArray();
        if(paramArray == null || paramArray.size()<2)
            return;

        // getAsLong throws if element 0 is not numeric.
        long dateTime = paramArray.get(0).getAsLong();

        String txtJsonStr = paramArray.get(0).getAsString();
    }
}
