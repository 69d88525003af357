/*
 * General form of the location label handlers: parameters are [oid, type, labels], and the label
 * type comes from the server instead of being fixed. Labels for the current oid are stored in the
 * pool under that type, and the type is then dispatched.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bean.OrganLocationLabelInfo;

public class CommandLocationLabelInfoResponse extends CommandBase{
    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);

        JsonArray paramArray = params.getAsJsonArray();
        // expects [oid, type, labels]
        if(paramArray == null || paramArray.size()<3)
            return;

        // toString on a JSON number yields its digits, so parseInt works; a quoted value keeps its
        // quotes and throws NumberFormatException.
        int oid =Integer.parseInt(paramArray.get(0).toString());

        if(Controller.organContentInfoPool.getCurrentOid()==oid){
            int type = Integer.parseInt(paramArray.get(1).toString());

            OrganLocationLabelInfo[] rs = responseGson.fromJson(paramArray.get(2), OrganLocationLabelInfo[].class);
            // Nothing is stored or sent for an empty label list.
            if(rs!=null&&rs.length>0){
                Controller.organContentInfoPool.SetLabelData(type,rs );
                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eGetLocationLabelContent, type);
            }
        }
    }
}
