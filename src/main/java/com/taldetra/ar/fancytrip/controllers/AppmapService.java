/*
 * Keeps a cache of map labels grouped by integer type and works out which scenic spot the user is
 * currently inside. Requests go out through the app's request object, and their JSON replies come
 * back as dispatcher events to Exec. Exec parses them, updates shared state (lables,
 * scenicSpotLine, spotDetails, Controller.appLocation.currentOid) and dispatches follow-up events.
 * OnInit must run before SendMessage, because it creates the Handler that turns location messages
 * into a default sync command, a broadcast and a nearby-audio check. The Json getters turn cached
 * labels into LocationLabelData JSON keyed by the type as a string.
 */
package com.taldetra.ar.fancytrip.controllers;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants.EventMsg;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.model.MarkerRegion.AddressType;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionBase;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionType;
import com.taldetra.ar.fancytrip.model.bean.IsScenicSpot;
import com.taldetra.ar.fancytrip.model.bean.PlayerInfo;
import com.taldetra.ar.fancytrip.model.bean.RequestCommand;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpot;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpotChangeData;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpotDetails;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpotLine;
import com.taldetra.ar.fancytrip.model.bridges.AmapLocationData;
import com.taldetra.ar.fancytrip.model.bridges.LocationLabelData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the dispatcher handler for the events subscribed in OnInit. Exec, the Handler and the
 * public getters all share the instance fields below.
 */
public class AppmapService implements MessageDispatch.IMessageHandler<EventMsg> {
    private static String TAG = "AppmapService";
    /**
     * Maps a label type to the set of RegionItems keyed by item id. Address labels are stored
     * under the remapped types 101 to 106. A type's set is created when ProcessNetData sees the
     * first item of that type.
     */
    public Map<Integer, ObjHashSet<RegionItem>> lables = new HashMap<>();
    private Handler messageHandler;
    private Gson netDataParser;
    /**
     * Holds the centres used for marker syncing. startSyncArea and setRequestCommandList replace
     * it, and the Handler adds a size-3 command from a location fix only while it is empty.
     */
    private List<RequestCommand> requestCommandList = new LinkedList<RequestCommand>();
    /**
     * Radius in whole metres within which a label that has audio counts as near;
     * AMapUtils.calculateLineDistance returns metres.
     */
    private static final int destences = 100;
    /**
     * Route lines keyed by the oid of the first line in each reply.
     */
    public Map<Long, List<ScenicSpotLine.lineScenicSpot>> scenicSpotLine = new HashMap<>();
    /**
     * Last parsed spot details; Exec reads them to name the current spot when it has not changed.
     */
    public ScenicSpotDetails spotDetails = null;
    /**
     * Last position passed to getMapScenicSpot. The scenic spot reply is tested against this
     * value, so a newer request overwrites the point that an older reply is judged by.
     */
    public LatLng centerLatLng = null;
    /**
     * messageHandler stays null until OnInit builds it.
     */
    public AppmapService()
    {
        messageHandler = null;
        netDataParser = new Gson();
    }

    @Override
    public void Exec(EventMsg msg, Object params) {
        switch (msg)
        {
            case MapGetMarker:
                // The marker reply body goes as text to ProcessNetData, which merges it into
                // lables.
                ProcessNetData(params.toString());
                break;
            case getMapScenicSpotDetail:
                // A null or empty payload is ignored and leaves spotDetails unchanged.
                if(params!=null && !params.toString().equals("")){
                    Gson gson = new Gson();
                    spotDetails = gson.fromJson(params.toString(), ScenicSpotDetails.class);
                    if(spotDetails!=null && spotDetails.data!=null){

                        // Once details arrive, route lines are requested for the same spot id
                        // before listeners are told to reset content for that id.
                        getMapScenicSpotLine(""+spotDetails.data.id);
                        AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eResetOrgContent, spotDetails.data.id);
                    }
                }
                break;
            case getMapScenicSpotLine:
                if(params!=null && !params.toString().equals("")){
                    Gson gson = new Gson();
                    ScenicSpotLine spotLine = gson.fromJson(params.toString(), ScenicSpotLine.class);
                    if(spotLine!=null && spotLine.data!=null && spotLine.data.size()>0){
                        // All entries of one reply go under the oid of the first entry, replacing
                        // any earlier list for that oid.
                        scenicSpotLine.put(spotLine.data.get(0).oid,spotLine.data);
                        // Listeners get an empty payload and read scenicSpotLine themselves.
                        AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eScenicSpotLines, "");
                    }
                }
                break;
            case getMapScenicSpot:
                if(params!=null && !params.toString().equals("")){
                    Gson gson = new Gson();
                    // The reply is narrowed to spots whose rectangle contains centerLatLng, then
                    // to the one with the nearest centre, and that spot is compared with
                    // currentOid.
                    IsScenicSpot isScenicSpot = gson.fromJson(params.toString(), IsScenicSpot.class);
                    if(isScenicSpot!=null && isScenicSpot.data!=null && isScenicSpot.data.size()>0){
                        List<ScenicSpot> scenicSpots = inScenicSpots(isScenicSpot.data);
                        if(scenicSpots!=null){
                            ScenicSpot scenicSpot = nearScenicSpots(scenicSpots);
                            if(scenicSpot != null) {
                                // Example: currentOid 0 and nearest spot 42 sets currentOid to 42,
                                // requests details and sends change=true. A later reply that again
                                // gives 42 takes the else branch, which sends change=false. The
                                // name comes from spotDetails only if details for 42 have already
                                // loaded; otherwise it is empty.
                                if(!(Controller.appLocation.currentOid == scenicSpot.id)){
                                    Controller.appLocation.currentOid = scenicSpot.id;
                                    getMapScenicSpotDetail("" + Controller.appLocation.currentOid);
                                    // When the spot has no name, currentOid and the detail request
                                    // are still updated, but no change event is sent.
                                    if(scenicSpot.name!=null) {
                                        DispathScenicSpot(scenicSpot.id, scenicSpot.name, true);
                                    }
                                }else{
                                    String name = "";
                                    if(spotDetails != null && spotDetails.data != null && Controller.appLocation.currentOid == spotDetails.data.id){
                                        name = spotDetails.data.name;
                                    }
                                    DispathScenicSpot(Controller.appLocation.currentOid, name, false);
                                }
                            }else{
                                // No spot with a known centre contains the position, so currentOid
                                // resets to 0 and a fixed default name is sent with change=false.
                                Controller.appLocation.currentOid = 0;
                                DispathScenicSpot(Controller.appLocation.currentOid, "发现", false);
                            }
                        }
                        else {
                            Controller.appLocation.currentOid = 0;
                            DispathScenicSpot(Controller.appLocation.currentOid, "发现", false);
                        }
                    }else{
                        // An empty or missing spot list gets the same reset to 0 and the same
                        // default name.
                        Controller.appLocation.currentOid = 0;
                        DispathScenicSpot(Controller.appLocation.currentOid, "发现", false);
                    }

                }
                break;
            case eScreenPlayerAudioData:
                // This event re-runs the nearby-audio check against the cached labels.
                eScreenPlayerAudioData();
                break;
        }
    }

    /**
     * Packs id, name and change flag into ScenicSpotChangeData and dispatches it as a JSON string,
     * so noMapScenicSpot receivers get text, not the object.
     */
    public void DispathScenicSpot(long scenicSpot_id, String scenicSpot_name, boolean scenicSpot_change) {
        ScenicSpotChangeData spotChangeData = new ScenicSpotChangeData();
        spotChangeData.scenicSpot_id = scenicSpot_id;
        spotChangeData.scenicSpot_name = scenicSpot_name;
        spotChangeData.scenicSpot_change = scenicSpot_change;
        Gson gson= new Gson();
        String param = gson.toJson(spotChangeData);
        AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.noMapScenicSpot, param);
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so OnInit must run
     * on a thread that has one.
     */
    public void OnInit()
    {
        // Subscribes this object to the reply and audio events that Exec switches on.
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(EventMsg.MapGetMarker, this);
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(EventMsg.MapGetMarker, this);
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(EventMsg.getMapScenicSpotLine, this);
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(EventMsg.getMapScenicSpotDetail, this);
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(EventMsg.getMapScenicSpot, this);
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(EventMsg.eScreenPlayerAudioData, this);
        messageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                // Messages without a payload are dropped, and any what value other than 2 is
                // ignored.
                if(msg == null || msg.obj == null) return;
                try {

                    // 2: location update
                    if(msg.what == 2){
                        // Only the first fix seeds a default command of size 3, and only while no
                        // sync list has been set; later fixes do not move it.
                        if(requestCommandList.size() == 0) {
                            RequestCommand command = new RequestCommand();
                            command.lat = ((AmapLocationData) msg.obj).latitude;
                            command.lng = ((AmapLocationData) msg.obj).longitude;
                            command.size = 3;
                            requestCommandList.add(command);
                        }

                        Intent mintent = new Intent();
                        // Each location update is also announced with a custom broadcast action.
                        mintent.setAction("android.intent.action.TIME_TICK_GET_MARKER");
                        AppController.GetAppController().sendBroadcast(mintent);
                        Log.e(TAG,"handleMessage: 位置 "+msg.obj );
                        // The raw AmapLocationData goes to listeners first, and then the
                        // nearby-audio check runs against the new position.
                        AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eUpdateAmapLocationEvent, msg.obj);
                        eScreenPlayerAudioData();
                    }

                } catch (Exception ex) {
                    // Any failure is printed and the message is dropped, for example a
                    // ClassCastException when obj is not AmapLocationData.
                    ex.printStackTrace();
                    System.out.println("Parse Message Error (" + msg.what + ") --->>> " + msg.obj.toString());
                }
            }
        };
    }

    //进入景区播放语音
    public  void eScreenPlayerAudioData(){
        // Runs the scan only while the audio-player status asks for playback.
        if(Controller.audioPlayerStatus.isNeedAudioPlayer && lables!=null)
        {
            nearScenicSpots();
        }
    }

    /**
     * Scans every type from RegionType.getRegionItemType and skips items with a zero coordinate or
     * no mp3. It dispatches ePlayerAudioForStrategy with the closest item under 100 m. Example:
     * items at 80 m and 40 m give the 40 m one, while an item at 150 m is ignored. If nothing is
     * in range, no event is sent.
     */
    private void nearScenicSpots() {
        RegionItem neerRegionItem = null;
        List<Integer> typeRegionItem = RegionType.getRegionItemType();
        for (Integer type : typeRegionItem) {
            if (lables.containsKey(type)) {
                for (RegionItem regionItem : lables.get(type).toList()) {
                    if (regionItem.lat == 0 || regionItem.lng == 0||regionItem.mp3==null||regionItem.mp3.length()<=0) {
                        continue;
                    }
                    // The int cast truncates to whole metres, so 99.9 m becomes 99 and passes the
                    // check.
                    int distance = (int) AMapUtils.calculateLineDistance(Controller.appLocation.getLatLng(), new LatLng(regionItem.lat, regionItem.lng));
                    if (distance < destences) {
                        if (neerRegionItem == null) {
                            neerRegionItem = regionItem;
                        } else {
                            // The current best distance is recomputed from its coordinates on each
                            // comparison instead of being stored.
                            int oldDistance = (int) AMapUtils.calculateLineDistance(Controller.appLocation.getLatLng(), new LatLng(neerRegionItem.lat, neerRegionItem.lng));
                            if (distance < oldDistance) {
                                neerRegionItem = regionItem;
                            }
                        }
                    }
                }
            }
        }
        if(neerRegionItem!=null) {
            AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.ePlayerAudioForStrategy, neerRegionItem);
        }
    }

    /**
     * Posts onto the Handler that OnInit created; calling this before OnInit finds messageHandler
     * null.
     */
    public void SendMessage(Message m)
    {
        messageHandler.sendMessage(m);
    }

    /**
     * Stores pos as centerLatLng before sending, so the reply is judged against it. The
     * coordinates overwrite the request action's shared parameter map, and a null pos sends
     * nothing.
     */
    public void getMapScenicSpot(LatLng pos){

        if(pos!=null) {
            centerLatLng = pos;
            Map<String, Object> mapParam = RequestAction.getMapScenicSpot.requestContent.getParameters();
            mapParam.put("lat", pos.latitude);
            mapParam.put("lng", pos.longitude);
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getMapScenicSpot);
        }
    }
    /**
     * Builds a four-corner rectangle from each spot's north-west and south-east corners and skips
     * spots with any zero corner value. It returns a list that may be empty but is never null.
     */
    private List<ScenicSpot> inScenicSpots(List<ScenicSpot> scenicSpots){
        List<ScenicSpot> spots = new ArrayList<>();
        for (ScenicSpot scenicSpot : scenicSpots){
            List<LatLng> latLngs = new ArrayList<>();
            if(scenicSpot.northWestLat==0||
                    scenicSpot.northWestLng == 0||
                    scenicSpot.southEastLat == 0||
                    scenicSpot.southEastLng == 0){
                continue;
                }

            // The corners go NW, SW, SE, NE, so consecutive points trace the rectangle's edges in
            // order.
            latLngs.add(new LatLng(scenicSpot.northWestLat,scenicSpot.northWestLng));
            latLngs.add(new LatLng(scenicSpot.southEastLat,scenicSpot.northWestLng));
            latLngs.add(new LatLng(scenicSpot.southEastLat,scenicSpot.southEastLng));
            latLngs.add(new LatLng(scenicSpot.northWestLat,scenicSpot.southEastLng));
            if((PtInPolygon(centerLatLng,latLngs))){
                spots.add(scenicSpot);
            }
        }

        return spots;
    }
    /**
     * Picks the spot whose centre is nearest centerLatLng and skips spots without a centre; it
     * returns null if none has one.
     */
    private ScenicSpot nearScenicSpots(List<ScenicSpot> scenicSpots) {
        ScenicSpot neerScenicSpot = null;
            for (ScenicSpot scenicSpot : scenicSpots) {
                if (scenicSpot.centerLatLng != null) {
                    int distance = (int) AMapUtils.calculateLineDistance(centerLatLng, new LatLng(scenicSpot.centerLatLng.lat, scenicSpot.centerLatLng.lng));

                    if (neerScenicSpot == null) {
                        neerScenicSpot = scenicSpot;
                    } else {
                        int oldDistance = (int) AMapUtils.calculateLineDistance(centerLatLng, new LatLng(neerScenicSpot.centerLatLng.lat, neerScenicSpot.centerLatLng.lng));
                        if (distance < oldDistance) {
                            neerScenicSpot = scenicSpot;
                        }
                    }
                }
            }
        return neerScenicSpot;
    }

    /**
     * Ray-casting parity test that treats longitude as the y axis and latitude as the x axis.
     * Example: corners (31,120),(30,120),(30,121),(31,121) and point (30.5,120.5). The two
     * constant-longitude edges are skipped; edge (30,120)-(30,121) gives x=30, not counted; edge
     * (31,121)-(31,120) gives x=31, which is greater than 30.5 and counted. The count is 1, which
     * is odd, so the point is inside.
     */
    public static boolean PtInPolygon(LatLng point, List<LatLng> APoints) {
        //APoints是多边形各个顶点坐标

        int nCross = 0;
        for (int i = 0; i < APoints.size(); i++) {
            LatLng p1 = APoints.get(i);
            LatLng p2 = APoints.get((i + 1) % APoints.size());
            // 求解 y=p.y 与 p1p2 的交点

            if (p1.longitude == p2.longitude)      // p1p2 与 y=p0.y平行
                continue;
            // The longitude range is half-open, so a vertex shared by two edges is counted for
            // only one of them.
            if (point.longitude < Math.min(p1.longitude, p2.longitude))   // 交点在p1p2延长线上
                continue;
            if (point.longitude >= Math.max(p1.longitude, p2.longitude))   // 交点在p1p2延长线上
                continue;
            // 求交点的 X 坐标 --------------------------------------------------------------

            double x = (point.longitude - p1.longitude) * (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude) + p1.latitude;
            // Only crossings on the greater-latitude side are counted.
            if (x > point.latitude)
                nCross++;             // 只统计单边交点
        }
        // 单边交点为偶数，点在多边形之外 ---
        return (nCross % 2 == 1);
    }
    /**
     * Searches every type set in HashMap iteration order and returns the first match, or null.
     * When one id sits under several types, which one is returned depends on that order.
     */
    public RegionItem findLabel(long labelId) {
        for (Map.Entry<Integer, ObjHashSet<RegionItem>> item : lables.entrySet()) {
            RegionItem obj = item.getValue().find(labelId);
            if (obj != null) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Returns null when no set exists for the type.
     */
    public RegionItem findLabel(int type, long labelId) {
        ObjHashSet<RegionItem> childLabels = lables.get(type);
        if (childLabels == null) {
            return null;
        }
        return childLabels.find(labelId);
    }

    /**
     * Replaces the entry for labelId by removing and then adding it. An unknown type is ignored,
     * so this cannot create a new type set.
     */
    public void updateLabel(RegionItem regionItem, int type, long labelId) {
        ObjHashSet<RegionItem> childLabels = lables.get(type);
        if (childLabels != null)
        {
            childLabels.Remove(labelId);
            childLabels.Add(labelId, regionItem);
        }
    }

    /**
     * May return null when no label of that type has been cached.
     */
    public ObjHashSet<RegionItem> getLabelsByType(int type)
    {
        return lables.get(type);
    }
    /**
     * Parses a marker reply, filters it through getListRegionItem and adds each item to the set
     * for its possibly remapped type. It then notifies listeners once per cached type.
     */
    public void ProcessNetData(String data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        RegionBase regionBase = netDataParser.fromJson(data.trim(), RegionBase.class);
        // A reply that failed or carries no items leaves the cache and listeners untouched.
        if (regionBase == null || regionBase.success != true || regionBase.data.size()<=0) {
            return;
        }

        List<RegionItem> regionItemList = getListRegionItem(regionBase.data);
        Map<Integer,Integer> tmpTypes = new HashMap<>();

        for (RegionItem item : regionItemList) {
            ObjHashSet<RegionItem> itemMaps = getLabelsByType(item.type);
            if (itemMaps == null) {
                itemMaps = new ObjHashSet<>();
                // The first item of a new type creates that type's set.
                itemMaps.Add(item.id,item);
                lables.put(item.type, itemMaps);
            } else {
                itemMaps.Add(item.id,item);
            }
            tmpTypes.put(item.type,0);
        }

        List<Integer> typeRegionItem = RegionType.getRegionItemType();
        // Fires eUpdateMapLables for every cached type listed by RegionType.getRegionItemType,
        // including types this reply did not touch.
        for (Integer type : typeRegionItem) {
            if (lables.containsKey(type)) {
                lables.get(type).toList();
                AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eUpdateMapLables, type);
            }
        }
    }

    /**
     * Remaps address types, then removes items that RegionItem.equals matches against anything
     * already cached. Type-1 items whose extParams player id equals the current user id are also
     * taken out, so the user's own label is not added.
     */
    private List<RegionItem> getListRegionItem(List<RegionItem> regionAdd){
        List<RegionItem> regionAll = new ArrayList<>();
        List<RegionItem> addItems = disassemblyAddress(regionAdd);
        List<Integer> typeRegionItem = RegionType.getRegionItemType();
            for (Integer type : typeRegionItem) {
                if (lables.containsKey(type)) {
                    List<RegionItem> regionItems = lables.get(type).toList();
                    regionAll.addAll(regionItems);
                }
            }
        // removeAll depends on RegionItem.equals, so which reply items count as already cached is
        // decided there.
        addItems.removeAll(regionAll);
        if(addItems!=null && addItems.size()>0) {
            for (int i =0;i<addItems.size();i++) {
                if(addItems.get(i).extParams!=null && addItems.get(i).type == 1)
                {
                    PlayerInfo playerInfo = new Gson().fromJson(addItems.get(i).extParams,PlayerInfo.class);
                    String pid = Controller.appUser.GetUserId()+"";
                    // The user id is turned into a string and parsed back to long before comparing
                    // it with the player id.
                    if(playerInfo.id == Long.parseLong(pid)){
                        addItems.remove(i);
                    }
                }
            }
        }
        return addItems;
    }

    /**
     * The copy holds the same RegionItem references, so the remapping below also changes the
     * caller's items.
     */
    private List<RegionItem> disassemblyAddress(List<RegionItem> regionItems){
        List<RegionItem> regionItemsAddress = new ArrayList<>();
        regionItemsAddress.addAll(regionItems);
        for (RegionItem regionItem : regionItemsAddress){
            if(regionItem.type == 5 && regionItem.extParams!=null) {
                try {
                    AddressType addressType = new Gson().fromJson(regionItem.extParams, AddressType.class);
                    // Address kinds 1 to 6 become types 101 to 106; for example, type 5 with kind
                    // 3 becomes 103. Other kinds stay at 5, and a parse failure or a null result
                    // that throws here is swallowed by the catch, also leaving type 5.
                    switch (addressType.kind){
                        case 1:
                            regionItem.type = 101;
                            break;
                        case 2:
                            regionItem.type = 102;
                            break;
                        case 3:
                            regionItem.type = 103;
                            break;
                        case 4:
                            regionItem.type = 104;
                            break;
                        case 5:
                            regionItem.type = 105;
                            break;
                        case 6:
                            regionItem.type = 106;
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                }

            }
        }
        return regionItemsAddress;
    }
    /**
     * Writes lat, lng, type, size and the current player id into the action's shared parameters
     * and sends a GET. The reply returns to Exec as a MapGetMarker event.
     */
    private void MapGetMarker(double lng, double lat, int type, int size) {
        Map<String, Object> mapParam = RequestAction.MapGetMarker.requestContent.getParameters();
        mapParam.put("lat", lat);
        mapParam.put("lng", lng);
        mapParam.put("type", type);
        mapParam.put("size", size);
        mapParam.put("playerid", Controller.appUser.GetUserId());
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.MapGetMarker);
    }

    /**
     * The reply returns to Exec as a getMapScenicSpotDetail event.
     */
    public void getMapScenicSpotDetail(String currentOid){
        Map<String, Object> param = RequestAction.getMapScenicSpotDetail.requestContent.getParameters();
        param.put("oid", currentOid);
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getMapScenicSpotDetail);
    }
    /**
     * The reply returns to Exec as a getMapScenicSpotLine event.
     */
    private void getMapScenicSpotLine(String scenicspotid){
        Map<String, Object> param = RequestAction.getMapScenicSpotLine.requestContent.getParameters();
        param.put("scenicspotid", scenicspotid);
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getMapScenicSpotLine);
    }


    /**
     * Wraps a single centre into a one-command list for the list overload.
     */
    public void startSyncArea(double lng, double lat, int size) {
        RequestCommand command = new RequestCommand();
        command.lat = lat;
        command.lng = lng;
        command.size = size;
        List<RequestCommand> lstCommand = new LinkedList<RequestCommand>();
        lstCommand.add(command);
        startSyncArea(lstCommand);
    }

    /**
     * Keeps the caller's list itself as the stored command list and sends one marker request with
     * type 0 per command.
     */
    public void startSyncArea(List<RequestCommand> commands) {
        requestCommandList = commands;
        for (RequestCommand command : requestCommandList) {
            MapGetMarker(command.lng, command.lat, 0, command.size);
        }
    }

    /**
     * Resends one type-0 marker request per stored command.
     */
    private void syncUserAndPostLabels() {
        for (RequestCommand command : requestCommandList) {
            MapGetMarker(command.lng, command.lat, 0, command.size);
        }
    }

    /**
     * Type 1 gives users within 500 m, type 2 gives the nearest 50 footmarks within 200 m, and any
     * other type gives the whole cached set through GetNormalLabelDataForJson.
     */
    public String GetLocationUnityLabelDataForJson(int type) {
        if ( type == 1) {
            return GetUnityUserLocationDataForJson();
        } else if (type == 2) {
            return GetUnityFootMarkLocationDataForJson();
        } else {
            return GetNormalLabelDataForJson(type);
        }
    }


    /**
     * Keeps items within distance metres of the current location, sorts them nearest first and
     * copies at most arraySize of them, where 0 means no limit. A null input returns null.
     */
    public ObjHashSet<RegionItem> getScreenLabelData(ObjHashSet<RegionItem> itemObjHashSet, final int distance, final int arraySize) {
        ObjHashSet<RegionItem> set = null;
        if (itemObjHashSet != null) {
            List<RegionItem> regionItems = new ArrayList<>();
            set = new ObjHashSet<>();
            for (RegionItem regionItem : itemObjHashSet.toList()) {
                int regionDistance = (int) AMapUtils.calculateLineDistance(Controller.appLocation.getLatLng(), new LatLng(regionItem.lat, regionItem.lng));
                if (regionDistance <= distance) {
                    regionItems.add(regionItem);
                }
            }
            Collections.sort(regionItems, new Comparator<RegionItem>() {
                @Override
                public int compare(RegionItem o1, RegionItem o2) {
                    int distance_1 = (int) AMapUtils.calculateLineDistance(Controller.appLocation.getLatLng(), new LatLng(o1.lat, o1.lng));
                    int distance_2 = (int) AMapUtils.calculateLineDistance(Controller.appLocation.getLatLng(), new LatLng(o2.lat, o2.lng));
                    // Collections.sort is stable, so items at the same truncated distance keep
                    // their set order.
                    return distance_1 - distance_2;
                }
            });
            // Example: 80 items in range with arraySize 50 copies the nearest 50; arraySize 0
            // copies all 80; 30 in range with arraySize 50 copies 30.
            int count = (arraySize == 0) ? regionItems.size() : ((regionItems.size() > arraySize ? arraySize : regionItems.size()));
            for (int i = 0; i < count; i++) {
                set.Add(regionItems.get(i).id, regionItems.get(i));
            }
        }
        return set;
    }

    private String GetUnityFootMarkLocationDataForJson() {
        Gson gson = new Gson();
        final LocationLabelData dataSet = new LocationLabelData();
        ObjHashSet<RegionItem> itemObjHashSet = getScreenLabelData(lables.get(2), 200, 50);
        if (itemObjHashSet != null) {
            final List<LocationLabelData.LabelData> newItems = new ArrayList<>();
            itemObjHashSet.Vister(new ObjHashSet.VisterCall<RegionItem>() {
                @Override
                public void vister(RegionItem v) {
                    LocationLabelData.LabelData labelData = dataSet.new LabelData();
                    labelData.TransformData(v);
                    newItems.add(labelData);
                }
            });
            // Footmarks are stored under the key "2"; when no type-2 set exists, the data map
            // stays empty.
            dataSet.data.put("" + 2, newItems);
        }
        return gson.toJson(dataSet);
    }

    // type 0 collects address labels (101 and up) and type 7
    private String GetNormalLabelDataForJson(final int type) {
        Gson gson = new Gson();
        final LocationLabelData dataSet = new LocationLabelData();
        if (lables != null && lables.size() > 0) {
            if (type == 0) {
                for (Integer itemtype : lables.keySet()) {
                    // Users and footmarks are skipped, and only type 7 and types from 101 up are
                    // included, so unremapped type-5 labels are left out of type 0.
                    if (itemtype == 1 || itemtype == 2) {
                        continue;
                    }
                    if(itemtype>=101||itemtype==7) {
                        UpdateDataSetByType(itemtype, dataSet, false);
                    }
                }
            } else {
                // Any other type returns its whole cached set, with no distance filter.
                UpdateDataSetByType(type, dataSet, false);
            }
        }
        return gson.toJson(dataSet);
    }

    /**
     * With isScreen set, only items within 500 m are taken, with no count limit. Each item is
     * converted by TransformData and stored under the type's string, and a type with no set leaves
     * dataSet unchanged.
     */
    private void UpdateDataSetByType(final int type, final LocationLabelData dataSet, boolean isScreen) {
        ObjHashSet<RegionItem> itemObjHashSet = null;
        if (dataSet != null && dataSet.data != null) {
            if (isScreen) {
                itemObjHashSet = getScreenLabelData(lables.get(type), 500, 0);
            } else {
                itemObjHashSet = lables.get(type);
            }
            if (itemObjHashSet != null) {
                final List<LocationLabelData.LabelData> newItems = new ArrayList<>();
                itemObjHashSet.Vister(new ObjHashSet.VisterCall<RegionItem>() {
                    @Override
                    public void vister(RegionItem v) {
                        LocationLabelData.LabelData labelData = dataSet.new LabelData();
                        labelData.TransformData(v);
                        newItems.add(labelData);
                    }
                });

                dataSet.data.put("" + type, newItems);
            }
        }
    }

    /**
     * Gives user labels within 500 m of the current location, keyed "1".
     */
    public String GetUnityUserLocationDataForJson() {
        Gson gson = new Gson();
        LocationLabelData dataSet = new LocationLabelData();
        UpdateDataSetByType(1, dataSet, true);
        return gson.toJson(dataSet);
    }

    /**
     * Returns the stored list itself, so changes made by a caller change what later syncs use.
     */
    public List<RequestCommand> getRequestCommandList() {
        return requestCommandList;
    }

    /**
     * Builds one command per point, all with the same size, but sends no requests, unlike
     * startSyncArea.
     */
    public void setRequestCommandList(List<LatLng> requestCommandList, int size) {
        List<RequestCommand> lstCommand = new LinkedList<RequestCommand>();
        for (LatLng latLng:requestCommandList) {
            RequestCommand command = new RequestCommand();
            command.lat = latLng.latitude;
            command.lng = latLng.longitude;
            command.size = size;
            lstCommand.add(command);
        }
        // Clearing the old list first also empties any list a caller received from
        // getRequestCommandList or passed to startSyncArea.
        this.requestCommandList.clear();
        this.requestCommandList = lstCommand;
    }
}
