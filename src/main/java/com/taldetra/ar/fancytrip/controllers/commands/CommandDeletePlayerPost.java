/*
 * Marks a cached player post as deleted: the first array element is a post id, which is looked up
 * in Controller's post set, and a found post gets status 1.
 */
package com.taldetra.ar.fancytrip.controllers.commands;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bean.PlayerPostInfo;

public class CommandDeletePlayerPost extends CommandBase {

    @Override
    public void Exec(JsonElement params) {
        super.Exec(params);
        JsonArray paramArray = params.getAsJsonArray();
        if (paramArray == null || paramArray.size() < 1)
            return;
        long objectId = paramArray.get(0).getAsLong();

        // Zero or negative ids are ignored without logging.
        if (objectId <= 0) return;

        PlayerPostInfo localInfo = Controller.playerPostInfoObjHashSet.find(objectId);
        // A missing post is only logged, and neither branch dispatches a message.
        if (localInfo == null) {
            Log.e("DeletePost", "Exec: --某帖子被发帖人删除--失败" );
        } else {
            Log.e("DeletePost", "Exec: --某帖子被发帖人删除" );
            localInfo.statue = 1;
        }
    }
}
