/*
 * Handles a command whose parameters are a JSON array, reading the first element as a string.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class CommandCurrentSmsRequestId extends  CommandBase{
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
        JsonArray paramArray = params.getAsJsonArray();
        // An empty array ends the call before index 0 is read.
        if(paramArray == null || paramArray.size()<1)
            return;

        String modelname = paramArray.get(0).getAsString();
    }
}
