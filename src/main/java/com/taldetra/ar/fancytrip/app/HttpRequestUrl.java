/*
 * Fixed endpoint strings, each a path under Api, which is built from AppSetting.ApiApp during
 * class initialisation. A url ending in '?' takes its pairs appended after it. A url ending in a
 * parameter name and '=' needs the value appended directly. A few entries have neither, one points
 * outside Api, and one aliases another.
 */
package com.taldetra.ar.fancytrip.app;

/**
 * The app server's endpoints, built from AppSetting.ApiApp when the class loads. Requester appends
 * "&k=v" to a GET url, so each GET url already holds its '?'; a url that the caller completes with
 * an id ends with that id's parameter.
 */
public class HttpRequestUrl {

    /**
     * Every field below reads Api, which is set first because static fields are initialised in
     * textual order. The base must end with '/' for the joined paths to be well formed.
     */
    public static final String Api = AppSetting.ApiApp + "api/";

    public static final String NET_WORK_WAS_DOWN = Api + "netWorkWasDown?";

    //启动
    public static final String getMarkerTypeName = Api + "getMarkerTypeName?";
    /**
     * Ends with "device=", so the device value is appended raw, with no '&' before it.
     */
    public static final String getTokenByDevice = Api + "getTokenByDevice?device=";
    public static final String updateNewApp = Api + "updateNewApp?";
    /**
     * Not under Api: taken straight from AppSetting.DownloadAppResourceAddr.
     */
    public static final String updateAppUrl = AppSetting.DownloadAppResourceAddr;
    public static final String AppGetOpenCity = Api + "getOpenCity?";

    //用户
    public static final String getLoginCode = Api + "getLoginCode?";
    public static final String LoginByPhone = Api + "loginByPhone?";
    /**
     * These end with "id=" and need the id appended directly.
     */
    public static final String LoginByPlayerId = Api + "loginByPlayerId?id=";
    public static final String Set_Player_Info_Url = Api + "getPlayerInfo?id=";
    public static final String Get_Player_Data_Url = Api + "getPlayerData?id=";
    public static final String updateUserInfo = Api + "updateUserInfo?id=";
    public static final String Get_Follow_Player_Lst_Url = Api + "getFollowPlayers?";
    public static final String Do_Follow_Player_Url = Api + "doFollowPlayer?";
    public static final String Get_Player_System_Message_Lst_url = Api + "getSystemMessages?";
    public static final String Get_Unread_MessageNum_Url = Api + "getUnreadMessageNum?";
    /**
     * These three have no '?', so an appended "&k=v" would not start a query string.
     */
    public static final String Set_Player_System_Message_Status_Url = Api + "readMessages";
    public static final String Delete_Messages = Api + "deleteMessages";
    public static final String Delete_All_Messages = Api + "deleteAllMessages";

    //地图
    public static final String MapGetMarker = Api + "getMarker?";
    public static final String updateMapAddress = Api + "updateMapAddress?";
    public static final String getMapScenicSpot = Api + "getMapScenicSpot?";
    public static final String getMapScenicSpotDetail = Api + "getMapScenicSpotDetail?";
    public static final String getMapScenicSpotLine = Api + "getMapScenicSpotLine?";
    /**
     * Takes its value after "oid=" rather than "id=".
     */
    public static final String Get_Spot_Inner_Locations_Lst_Url = Api + "getSpotInnerLocations?oid=";

    //推荐
    public static final String RecommendStrategys = Api + "recommendStrategys?";
    public static final String RecommendTopics = Api + "recommendTopics?";
    public static final String RecommendCommunitys = Api + "recommendCommunitys?";
    public static final String ReommendProducts = Api + "recommendProducts?";

    //AR
    public static final String getBrandList = Api + "getBrandList?";
    public static final String getBrandDupIdentify = Api + "getBrandDupIdentify?";
    public static final String ARDuplicationsResourcesList = Api + "getDuplicationResources?";
    public static final String getPreloadingResources = Api + "getPreloadingResources?";
    public static final String getPostcardsByCode = Api + "getPostcardsByCode?";
    public static final String getPlayerPostcards = Api + "getPlayerPostcards?";
    /**
     * Has no '?', as doCommentPostcard and publishDynamic do not, so appended pairs would not form
     * a query string.
     */
    public static final String setPlayerPostcards = Api + "setPlayerPostcards";
    /**
     * Needs a code appended after "code=".
     */
    public static final String mingxinShareUrl = Api + "postcard?code=";
    public static final String Task_Accept_Url = Api + "taskAccept?";
    public static final String Task_Finish_Url = Api + "taskFinish?";
    public static final String Task_Update_Step_Url = Api + "taskUpdateStep?";
    public static final String Player_Task_Lst_Url = Api + "playerTasks?";
    public static final String Role_Task_Lst_Url = Api + "roleTasks?";

    //动态
    public static final String getDynamics = Api + "getDynamics?";
    public static final String getDynamicsDetails = Api + "getDynamicsDetails?";
    public static final String getDynamicComment = Api + "getDynamicComment?";
    public static final String doCommentPostcard = Api + "doCommentPostcard";
    public static final String doPraisePostcard = Api + "doPraisePostcard?";
    public static final String getPostcardPraiseStatus = Api + "getPostcardPraiseStatus?";
    public static final String doSharePostcard = Api + "doSharePostcard?";
    public static final String doDeletePlayerPost = Api + "doDeletePlayerPost?";
    public static final String publishDynamic = Api + "publishDynamic";
    public static final String doCollectionDynamic = Api + "doCollectionDynamic?";
    public static final String getCollectionDynamicStatus = Api + "getCollectionDynamicStatus?";
    public static final String CollectionDynamicList = Api + "collectionDynamicList?";
    public static final String getCommunityPostcardList = Api + "getCommunityPostcardList?";
    /**
     * Same string as getCommunityPostcardList: two names for one endpoint.
     */
    public static final String Get_Community_Postcard_Lst_Url = getCommunityPostcardList;
    public static final String getMyDynamicList = Api + "getMyDynamicList?";

    //攻略与百科
    public static final String StrategyDetails_Collection = Api + "doCollectionStrategy?";
    public static final String Strategy_Collection_Status = Api + "getCollectionStrategyStatus?";
    public static final String CollectionStrategyList = Api + "collectionStrategyList?";
    public static final String CollectionBaikeList = Api + "collectionBaikeList?";

    //网页
    public static final String Http_Strategy_Url = Api + "strategy?id=";
    public static final String strategyShareUrl = Api + "strategyPage?id=";
    public static final String Http_Baike_Url = Api + "baike?id=";
    public static final String Http_Dynamic_Url = Api + "dynamicPage?id=";
}
