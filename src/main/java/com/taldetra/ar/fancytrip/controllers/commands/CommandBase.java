/*
 * Base command handler: holds a Gson parser for subclasses, and its Exec does nothing.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class CommandBase {
    protected Gson responseGson;
    public CommandBase(){
        responseGson = new Gson();
    }
    public void Exec(JsonElement params){

    }
}
