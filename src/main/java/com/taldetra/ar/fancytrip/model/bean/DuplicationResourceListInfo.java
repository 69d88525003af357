/*
 * Holds a dup's resource id list with success and error fields, resolves the ids to ResNodeInfo
 * objects, then picks out those still needing download. SetResNodeInfo must run first: it looks
 * each id up in the resource map of the app-wide download manager and fills resNodeInfoList, which
 * GetDownLoadResources then filters.
 */
package com.taldetra.ar.fancytrip.model.bean;

import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DuplicationResourceListInfo {

    public Long dupId;
    public List<Long> data;
    public List<ResNodeInfo> resNodeInfoList;
    public int errorCode;
    public String error;
    public boolean success;

    /**
     * Returns at once when data is null; ids with no map entry are skipped. The list is appended
     * to, not cleared, so a second call adds the found nodes again.
     */
    public void SetResNodeInfo() {
        if (data == null) return;
        if (resNodeInfoList == null) resNodeInfoList = new LinkedList<>();
        for (int i = 0; i < data.size(); i++) {
            ResNodeInfo tmpNode = AppController.GetAppController().GetResDownloadMgr().getResMap().find(data.get(i));
            if (tmpNode != null) resNodeInfoList.add(tmpNode);
        }
    }

    /**
     * Returns null if resNodeInfoList was never built; otherwise a new list, which may be empty.
     */
    public List<ResNodeInfo> GetDownLoadResources() {
        ArrayList<ResNodeInfo> arr = null;
        if (resNodeInfoList == null) return arr;
        arr = new ArrayList<>();
        for (int i = 0; i < resNodeInfoList.size(); i++) {
            ResNodeInfo node = resNodeInfoList.get(i);
            // A node is queued when checkOK() returns false or its localName is null or empty.
            if (!node.checkOK() || node.localName == null || node.localName.isEmpty()) {
                arr.add(node);
            }
        }
        return arr;
    }
}
