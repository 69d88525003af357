/*
 * Parses the first array element as a remote article and, when Gson yields a non-null object,
 * dispatches it as eSetRemoteArticleInfo; nothing is cached here.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.model.bean.OrganRemoteArticleInfo;

public class CommandSetArticle extends CommandBase {
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
        JsonArray paramArray = params.getAsJsonArray();
        // An empty array returns before parsing, so no message is sent.
        if (paramArray == null || paramArray.size() <= 0)
            return;

        OrganRemoteArticleInfo response = responseGson.fromJson(paramArray.get(0), OrganRemoteArticleInfo.class);
        if (response != null)
            AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eSetRemoteArticleInfo, response);
    }
}
