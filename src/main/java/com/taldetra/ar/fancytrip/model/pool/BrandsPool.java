/*
 * Keeps the brand list, the brand and duplicate binding lists and the duplicate AR resource lists
 * received from the server, and answers requests for them from the UI and Unity through the app
 * message dispatcher. Requests go out through AppController's request object, and replies come
 * back into Exec as getBrandList, getResourcesIdentify and getCounterpartResourcesList messages
 * once OnInit has registered this object for them. A brand list reply fills brandLists and
 * UnityIdType and starts a chain that fetches each brand's bindings, one reply at a time. Binding
 * replies are linked to entries of the download manager's resource map, cached per dupId, and
 * turned into dataset JSON for Unity. isReturn and dupId carry a pending Unity request across that
 * asynchronous round trip.
 */
package com.taldetra.ar.fancytrip.model.pool;

import android.util.Log;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.model.bean.BrandsRequest;
import com.taldetra.ar.fancytrip.model.bean.DupRoleInfo;
import com.taldetra.ar.fancytrip.model.bean.DupTargetInfo;
import com.taldetra.ar.fancytrip.model.bean.DuplicationResourceListInfo;
import com.taldetra.ar.fancytrip.model.bean.DuplicationTargetsListInfo;
import com.taldetra.ar.fancytrip.model.bean.UnityResourcesResult;
import com.taldetra.ar.fancytrip.model.bridges.IdentfyData;
import com.taldetra.ar.fancytrip.resource.ResDownloadTask;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.resource.UIResTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exec only receives server replies after OnInit has registered this instance with the dispatcher,
 * so OnInit must run before any request method whose answer arrives by message.
 */
public class BrandsPool implements MessageDispatch.IMessageHandler<Constants.EventMsg> {

    /**
     * 品牌对象列表
     */
    public ObjHashSet<BrandsRequest.BrandList> brandLists = new ObjHashSet<BrandsRequest.BrandList>();
    /**
     * 当前品牌是否预加载
     */
    public boolean thisPreloadingResources = false;

    /**
     * 品牌ID 对应  品牌类型
     */
    public Map<String, String> UnityIdType = new HashMap<String, String>();

    /**
     * 副本资源列表
     */
    public ObjHashSet<DuplicationResourceListInfo> duplicationResourcesLst =
            new ObjHashSet<DuplicationResourceListInfo>();

    /**
     * 副本绑定关系
     */
    public ObjHashSet<DuplicationTargetsListInfo> duplicationTargetsLst =
            new ObjHashSet<DuplicationTargetsListInfo>();

    /**
     * 当前副本ID: the id whose bindings Unity waits for while isReturn is set
     */
    private long dupId = 0;
    /**
     * 当前所属品牌ID
     */
    private long getBrandsId = 0;

    /**
     * 是否需要回到Unity
     */
    private boolean isReturn=false;

    /**
     * 已请求过绑定关系的品牌ID: each brand is asked for once by the brand chain
     */
    private Set<String> identifyAsked = new HashSet<String>();

    /**
     * 初始化功能
     */
    public void OnInit() {
        //副本品牌列表下载回来后的消息
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(
                Constants.EventMsg.getBrandList, this);
        //副本绑定关系列表回来的消息
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(
                Constants.EventMsg.getResourcesIdentify, this);
        //副本AR资源列表回来的消息
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(
                Constants.EventMsg.getCounterpartResourcesList, this);
    }

    /**
     * Collects every id recorded in UnityIdType by brand list replies and prints each one. The
     * order follows HashMap key iteration, so callers must not rely on it.
     */
    public List<String> getUnityIdList() {
        List<String> unityIdList = new ArrayList<String>();
        for (String key : UnityIdType.keySet()) {
            System.out.println("品牌/副本ID = " + key);
            unityIdList.add(key);
        }
        return unityIdList;
    }

    /**
     * Serves a cached brand list at once. On an empty cache it only sends the request, and the
     * same getBrandListForChoose message is dispatched later from Exec when the reply is parsed.
     */
    public void getBrandsList() {
        if (brandLists != null && brandLists.size() > 0) {
            AppController.GetAppController().GetMsgDispatcher().DispathMessage(
                    Constants.EventMsg.getBrandListForChoose, brandLists);
        } else {
            getBrandList();
        }
    }


    /**
     * 根据品牌ID判断品牌资源是否已全部下载
     */
    public boolean getDownloaded(long brandsId) {
        //获取当前品牌资源
        List<Long> brandsResource = brandLists.find(brandsId).res;
        // Holds only resources that the resource map knows and that are not complete. Ids missing
        // from the map, and null ids, are not counted, so they never make the brand look
        // undownloaded.
        List<ResNodeInfo> resNodeInfos = new ArrayList<ResNodeInfo>();

        if (brandsResource != null && brandsResource.size() > 0) {
            for (int i = 0; i < brandsResource.size(); i++) {
                if (brandsResource.get(i) != null) {

                    ResNodeInfo resNodeInfo = AppController.GetAppController().GetResDownloadMgr().getResMap().find(brandsResource.get(i));

                    if (resNodeInfo != null) {
                        if (!resNodeInfo.checkOK() || resNodeInfo.localName == null || resNodeInfo.localName.isEmpty()) {
                            resNodeInfos.add(resNodeInfo);
                        }
                    }
                }
            }
        }
        // Example: res [5, 7], where 5 passes checkOK with a local name and 7 is not in the map,
        // leaves the list empty and returns true. If 5 had no local name, the result would be
        // false.
        if (resNodeInfos.size() == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取当前品牌资源
     */
    public void getBrandsDownloadResource(long brandsId) {

        // getBrandsId is nonzero only during this call and is reset to 0 before it returns.
        getBrandsId=brandsId;

        //获取当前品牌资源id
        List<Long> brandsResource = brandLists.find(brandsId).res;
        // Uses the same incomplete-resource test as getDownloaded, but sends the list itself
        // instead of a boolean, and it may be empty.
        List<ResNodeInfo> resNodeInfos = new ArrayList<ResNodeInfo>();

        if (brandsResource != null && brandsResource.size() > 0) {
            for (int i = 0; i < brandsResource.size(); i++) {
                if (brandsResource.get(i) != null) {
                    Log.e("资源", "getBrandsDownloadResource: "+AppController.GetAppController().GetResDownloadMgr().getResMap().size() );
                    ResNodeInfo resNodeInfo = AppController.GetAppController().GetResDownloadMgr().getResMap().find(brandsResource.get(i));

                    if (resNodeInfo != null) {
                        if (!resNodeInfo.checkOK() || resNodeInfo.localName == null || resNodeInfo.localName.isEmpty()) {
                            resNodeInfos.add(resNodeInfo);
                        }
                    }
                }
            }
        }
        Log.e("资源", "getBrandsDownloadResource: "+resNodeInfos.size() );
        // The receiver gets only the resources that still need downloading. An empty list means
        // that everything known for this brand is ready.
        AppController.GetAppController().GetMsgDispatcher().DispathMessage(
                Constants.EventMsg.getBrandsDownloadResource, resNodeInfos);

        getBrandsId=0;
    }

    /**
     * 请求消息
     */
    @Override
    public void Exec(Constants.EventMsg msg, Object params) {
        // A null payload is dropped for every message type before parsing.
        if (params == null) return;
        switch (msg) {
            case getBrandList: {

                // The payload is parsed from its toString form, so the dispatcher may pass either
                // a String or an object whose toString yields the JSON.
                BrandsRequest brandsRequest = new Gson().fromJson(params.toString(), BrandsRequest.class);
                if (brandsRequest != null) {
                    if (brandsRequest.getBrandList != null) {
                        if (brandsRequest.getBrandList.data != null && brandsRequest.getBrandList.data.size() > 0) {

                            //品牌对象列表
                            List<BrandsRequest.BrandList> lists = brandsRequest.getBrandList.data;
                            for (int i = 0; i < lists.size(); i++) {
                                // Brands are recorded with type "2". That type is sent again as
                                // the type parameter when their bindings are requested, both in
                                // the chain and on a cache miss in GetDupTargetUnityJson.
                                UnityIdType.put(lists.get(i).id + "", "2");
                                // Server ids arrive as strings and are parsed to long keys here. A
                                // non-numeric id throws out of Exec.
                                brandLists.Add(Long.parseLong(lists.get(i).id), lists.get(i));
                            }

                            // Only the first brand's bindings are requested here. Each
                            // getResourcesIdentify reply then requests the next brand still
                            // missing from duplicationTargetsLst and not asked yet, so brands are
                            // fetched one reply at a time.
                            identifyAsked.add(lists.get(0).id);
                            getBrandDupIdentify(lists.get(0).id, "2");
                            AppController.GetAppController().GetMsgDispatcher().DispathMessage(
                                    Constants.EventMsg.getBrandListForChoose, brandLists);
                        }
                    }
                }

                break;
            }
            case getCounterpartResourcesList: {  // 单个副本AR资源列表事件
                if (params != null && !params.toString().isEmpty()) {
                    System.out.println("DuplicationsPool.AddDupResourceListData----" + params.toString());

                    DuplicationResourceListInfo info = new Gson().fromJson(params.toString(), DuplicationResourceListInfo.class);
                    if (info != null && info.success) {
                        if (info.dupId != 0 && info.data != null) {
                            info.SetResNodeInfo();

                            // Only the first resource list per dupId is stored and announced. A
                            // later reply for a cached dupId is parsed and then dropped, with no
                            // eArResourceListEvent.
                            DuplicationResourceListInfo duplicationResName = duplicationResourcesLst.find(info.dupId);
                            if (duplicationResName == null) {
                                duplicationResourcesLst.Add(info.dupId, info);
                                duplicationResName = info;
                                System.out.println("DuplicationsPool.AddDupResourceListData----DispathMessage:eArResourceListEvent");

                                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eArResourceListEvent, duplicationResName);
                            }

                        }
                    }
                }
                break;
            }
            case getResourcesIdentify: {

                // The reply is stored and linked before the chain step below, so the brand it
                // answered already counts as cached in the loop.
                AddDupTargetsData(params.toString());

                List<BrandsRequest.BrandList> lists = brandLists.toList();
                for (int i = 0; i < lists.size(); i++) {
                    // Returns after the first brand without bindings not yet asked for, so this loop
                    // issues at most one request per reply, and a brand whose reply stores nothing
                    // is passed over. When every brand is cached or asked it sends nothing.
                    if (duplicationTargetsLst.find(Long.parseLong(lists.get(i).id)) == null && identifyAsked.add(lists.get(i).id)) {//识别图数据没下载
                        getBrandDupIdentify(lists.get(i).id, UnityIdType.get(lists.get(i).id + ""));

                        return;
                    }
                }

                break;
            }
        }
    }

    /**
     * 添加副本绑定关系资源数据
     */
    public void AddDupTargetsData(String response) {
        // Each target and role is linked to its ResNodeInfo here, once per reply.
        // getIdentfyDataForJson relies on these references and does not look them up itself.
        Log.e("绑定关系", "AddDupTargetsData: " + response);
        if (response != null && !response.isEmpty()) {

            DuplicationTargetsListInfo duplicationTargetsList = new Gson().fromJson(response, DuplicationTargetsListInfo.class);

            if (duplicationTargetsList != null && duplicationTargetsList.data != null) {

                for (int m = 0; m < duplicationTargetsList.data.size(); m++) {
                    DuplicationTargetsListInfo.TargetsRelationsInfo targetsRelationsInfo = duplicationTargetsList.data.get(m);

                    //将当前对象的识别图信息、资源Id和ResNodeInfo建立引用关系
                    DupTargetInfo dupTargetInfo = targetsRelationsInfo.target;
                    // resNodeInfoRef stays null when the resource map lacks res_id.
                    // getIdentfyDataForJson then skips the whole target.
                    dupTargetInfo.resNodeInfoRef = AppController.GetAppController().GetResDownloadMgr().getResMap().find(dupTargetInfo.res_id);

                    //将对象的角色信息、资源Id和ResNodeInfo建立引用关系
                    if (targetsRelationsInfo.roles != null) {
                        for (int i = 0; i < targetsRelationsInfo.roles.size(); i++) {
                            DupRoleInfo dupRoleInfo = targetsRelationsInfo.roles.get(i);

                            // A role is tied to this target only when its parent_target_id matches
                            // the target id. Roles left with a null targetInfoRef are dropped from
                            // the Unity JSON.
                            dupRoleInfo.targetInfoRef = (dupRoleInfo.parent_target_id == dupTargetInfo.id) ? dupTargetInfo : null;

                            dupRoleInfo.resNodeInfoRef = AppController.GetAppController().GetResDownloadMgr().getResMap().find(dupRoleInfo.res_id);
                        }
                    }
                }

                //获取当前绑定关系中的副本id
                DuplicationTargetsListInfo duplicationList = duplicationTargetsLst.find(duplicationTargetsList.dupId);
                // Only the first binding list per dupId is cached. A later list for the same dupId
                // is still linked and, if Unity waits for that dupId, still sent to Unity.
                if (duplicationList == null) {
                    duplicationTargetsLst.Add(duplicationTargetsList.dupId, duplicationTargetsList);
                }

                // Completes a Unity request that GetDupTargetUnityJson could not answer from the
                // cache, with the reply for the id Unity asked for.
                if (isReturn && duplicationTargetsList.dupId == dupId){
                    sendDupTargetUnityJson(getIdentfyDataForJson(duplicationTargetsList));
                }
            }
        }
    }


    /**
     * 根据判断是否返回Unity发送识别图数据
     * @param returnJson
     */
    public void sendDupTargetUnityJson(String returnJson ){

        // Both branches dispatch eGetDupIdentifyData and clear isReturn, so a pending Unity
        // request is answered once, with a fallback payload when no JSON is given.
        if (returnJson != null){
            AppController.GetAppController().GetMsgDispatcher().DispathMessage(
                    Constants.EventMsg.eGetDupIdentifyData, returnJson);
            isReturn=false;
        }
        else {
            // The fallback serialises the datasets of a freshly constructed IdentfyData, so Unity
            // receives the same shape of reply as in the normal case.
            IdentfyData identfyData = new IdentfyData();
            AppController.GetAppController().GetMsgDispatcher().DispathMessage(
                    Constants.EventMsg.eGetDupIdentifyData, new Gson().toJson(identfyData.datasets));

            isReturn=false;
        }
    }

    /**
     * Builds the Unity JSON as a map of datasets keyed by the resource id of each target's
     * recognition image. Targets sharing a resource land in one dataset; for example, targets A
     * and B with resId 12 give one dataset "12" holding both.
     */
    public String getIdentfyDataForJson(DuplicationTargetsListInfo duplicationTargetsList){

        IdentfyData identfyData = new IdentfyData();

        Map<Long, IdentfyData.TargetInfo> tmpTargets = new HashMap<Long, IdentfyData.TargetInfo>() ;

        for (int index = 0; index < duplicationTargetsList.data.size(); index++) {

            DuplicationTargetsListInfo.TargetsRelationsInfo tagrgetsRelationsInfo = duplicationTargetsList.data.get(index);

            DupTargetInfo dtInfo = tagrgetsRelationsInfo.target;

            // Targets whose resource was not found when AddDupTargetsData linked them contribute
            // nothing, including their roles.
            if ( null == dtInfo.resNodeInfoRef) {
                //数据无效
                continue;
            }

            // 通过资源ID获取数据节点
            IdentfyData.DatasetInfo datasetInfo = identfyData.datasets.get("" + dtInfo.resNodeInfoRef.resId);
            if ( null == datasetInfo ){
                // 如果数据集为空，则创建一个
                datasetInfo = identfyData.new DatasetInfo(dtInfo.resNodeInfoRef.resId + "",dtInfo.resNodeInfoRef.name);
                identfyData.datasets.put("" + datasetInfo.id, datasetInfo);
            }

            //创建指示图，并加入到数据集中
            IdentfyData.TargetInfo targetInfo = identfyData.new TargetInfo();
            targetInfo.SetData(dtInfo);
            datasetInfo.targets.add(targetInfo);

            // tmpTargets maps a server target id to its built TargetInfo.
            tmpTargets.put(tagrgetsRelationsInfo.target.id, targetInfo);

            targetInfo.targetRoles=new LinkedList<IdentfyData.TargetRoleInfo>();
            if ( tagrgetsRelationsInfo.roles != null ){

                // 循环所有的角色，存入到数据
                for (int i = 0; i < tagrgetsRelationsInfo.roles.size(); i++) {
                    DupRoleInfo dupRoleInfo = tagrgetsRelationsInfo.roles.get(i);

                    if (dupRoleInfo.targetInfoRef == null){
                        continue;
                    }

                    // 引用关系
                    if ( null == dupRoleInfo.targetInfoRef.resNodeInfoRef ){
                        continue;
                    }

                    IdentfyData.TargetRoleInfo targetRole = identfyData.new TargetRoleInfo();
                    targetRole.id = dupRoleInfo.id + "";

                    // Type 1 roles carry their own resource, with res_name blank until that
                    // resource passes checkOK. Type 2 roles copy only their data, and any other
                    // type keeps just its id.
                    if (dupRoleInfo.type == 1) {
                        if (dupRoleInfo.resNodeInfoRef != null){

                            targetRole.res_name = dupRoleInfo.resNodeInfoRef.checkOK() ? dupRoleInfo.resNodeInfoRef.name:"";
                            targetRole.res_id = dupRoleInfo.resNodeInfoRef.resId + "";
                        }
                        targetRole.SetData(dupRoleInfo);

                    } else if (dupRoleInfo.type == 2) {
                        targetRole.SetData(dupRoleInfo);
                    }

                    // 判断父级节点
                    IdentfyData.TargetInfo tmpTarget = tmpTargets.get(dupRoleInfo.parent_target_id);

                    if ( targetInfo != null ) {
                        targetInfo.targetRoles.add(targetRole);
                    }
                }
            }
        }
        Log.e("副本百科", "getIdentfyDataForJson: "+new Gson().toJson(identfyData.datasets) );
        return new Gson().toJson(identfyData.datasets);
    }



    /**
     * 获得绑定关系数据的Json
     *
     * @param dupid
     */
    public void GetDupTargetUnityJson(long dupid,boolean isReturn) {

        Log.e("---","GetDupTargetUnityJson: "+dupid);
        // Must be set before the lookup: on a cache miss, AddDupTargetsData reads both when the
        // reply arrives to decide whether to answer Unity.
        this.isReturn=isReturn;
        this.dupId=dupid;
        // A hit answers Unity synchronously. A miss leaves isReturn and dupId set so that
        // AddDupTargetsData can answer when the reply arrives.
        DuplicationTargetsListInfo duplicationTargets = duplicationTargetsLst.find(dupid);

        if (duplicationTargets != null) {


            Log.e("---","GetDupTargetUnityJson: -"+new Gson().toJson(duplicationTargets));
            String returnJson=getIdentfyDataForJson(duplicationTargets);
            Log.e("---","GetDupTargetUnityJson: "+returnJson);

            sendDupTargetUnityJson(returnJson);
        } else {

            Log.e("---","GetDupTargetUnityJson: null");
            // On a cache miss, bindings are requested with the type recorded in UnityIdType. An id
            // never listed has no type and is asked for with an empty one.
            getBrandDupIdentify(dupid + "", UnityIdType.containsKey(dupid + "") ? UnityIdType.get(dupid + "") : "");
        }
    }


    /**
     * 获得副本资源列表
     *
     * @param dupid
     */
    public void GetDupTargetForMapAr(long dupid) {
        // A cache hit dispatches eArResourceListEvent at once. A miss requests the list, and Exec
        // dispatches the same event when the first reply for that dupId is stored.
        DuplicationResourceListInfo duplicationResName = duplicationResourcesLst.find(dupid);
        if (duplicationResName != null) {
            AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eArResourceListEvent, duplicationResName);
        } else {
            getCounterpartResourcesList(dupid + "");
        }
    }

    /**
     * 下载当前资源
     */
    public void checkedResourcesDownload(final String resourcesId) {
        if (resourcesId != null && !resourcesId.isEmpty()) {
            List<ResNodeInfo> resNodeInfos = new ArrayList<ResNodeInfo>();
            // resourcesId must be a decimal long, since it is parsed before lookup. An id unknown
            // to the resource map produces no message and no download.
            ResNodeInfo r = AppController.GetAppController().GetResDownloadMgr().getResMap().find(Long.parseLong(resourcesId));
            if (r != null) {
                // A resource already complete with a local file is reported to Unity immediately,
                // with its name.
                if (r.checkOK() && r.localName != null && !r.localName.isEmpty()) {
                    String getResource_Load = "";
                    UnityResourcesResult unityResourcesResult = new UnityResourcesResult();
                    //获取到当前资源id
                    unityResourcesResult.res_id = resourcesId;
                    unityResourcesResult.res_name = r.name;

                    getResource_Load = new Gson().toJson(unityResourcesResult);
                    AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.getResource_Load_Event, getResource_Load);

                } else {
                    resNodeInfos.add(r);
                    if (resNodeInfos.size() > 0) {
                        // The load event is dispatched only from dloadComplete. Per-file results
                        // and progress are ignored.
                        AppController.GetAppController().GetResDownloadMgr().StartDownloadResource(resNodeInfos, new UIResTaskHandler.UIResTaskListener() {

                            @Override
                            public void dloadComplete(ResDownloadTask task) {
                                Log.e("ResourcesDownload", "dloadComplete: ");

                                String getResource_Load = "";
                                UnityResourcesResult unityResourcesResult = new UnityResourcesResult();
                                //获取到当前资源id
                                unityResourcesResult.res_id = resourcesId;


                                // The node is looked up again after the download, and res_name is
                                // filled only if it now passes checkOK with a local name.
                                // Otherwise the event carries just the res_id.
                                ResNodeInfo r = AppController.GetAppController().GetResDownloadMgr().getResMap().find(Long.parseLong(resourcesId));
                                if (r != null) {
                                    if (r.checkOK() && r.localName != null) {
                                        unityResourcesResult.res_name = r.name;
                                    }
                                }
                                getResource_Load = new Gson().toJson(unityResourcesResult);
                                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.getResource_Load_Event, getResource_Load);

                            }

                            @Override
                            public void dloadFileComplete(ResNodeInfo resNodeInfo, boolean succed) {
                            }

                            @Override
                            public void dloadProcess(long fileSize, long finishSize) {


                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 获取品牌列表数据
     */
    private void getBrandList() {

        RequestAction.getBrandList.requestContent.getParameters();

        // The brand list request is sent without adding any parameters. Its reply arrives in Exec
        // as getBrandList.
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getBrandList);
    }

    /**
     * 获取副本绑定关系列表
     *
     * @param id
     */
    public void getBrandDupIdentify(String id, String type) {

        //请求参数
        Map<String, Object> requestData = RequestAction.getResourcesIdentify.requestContent.getParameters();
        // Both values are put into the parameter map from the action's request content before the
        // action is sent. The reply comes back to Exec as getResourcesIdentify and is stored by
        // AddDupTargetsData.
        requestData.put("dup_id", id);
        requestData.put("type", type);
        //请求
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getResourcesIdentify);
    }

    /**
     * 获取副本AR资源列表
     */
    private void getCounterpartResourcesList(String id) {
        Map<String, Object> requestData = RequestAction.getCounterpartResourcesList.requestContent.getParameters();
        // The reply arrives in Exec as getCounterpartResourcesList, keyed there by the dupId
        // inside the reply.
        requestData.put("dup_id", id);

        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getCounterpartResourcesList);
    }

}
