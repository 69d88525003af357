/*
 * Accepts a login reply but only runs the base Exec, which does nothing.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import com.google.gson.JsonElement;

public class CommandLoginResponse extends CommandBase {

    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
    }
}
