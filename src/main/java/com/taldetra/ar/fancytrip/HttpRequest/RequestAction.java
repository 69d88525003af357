/*
 * Names each server call the app can make by pairing an HttpRequestUrl address with a
 * Constants.EventMsg type inside one RequestContent per constant. Requester takes an action, reads
 * the URL and parameters from its requestContent to build the HTTP request, and then dispatches
 * the reply under that content's analysis type. Listeners on the message dispatcher therefore tell
 * replies apart by event type, not by URL. Each enum constant exists only once, so its
 * RequestContent object is shared by every caller that sends that action anywhere in the app.
 */
package com.taldetra.ar.fancytrip.HttpRequest;

import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;

/**
 * 请求Url中心
 */

public enum RequestAction {
    /**
     * Requester never sends a request for this constant. It reads only this constant's analysis
     * type, and uses it to dispatch an empty string when no network is active, when a call fails,
     * or when reading a reply body throws.
     */
    netWorkIsDown(new RequestContent(HttpRequestUrl.NET_WORK_WAS_DOWN, Constants.EventMsg.NET_WORK_WAS_DOWN)),                                                                //断网状态
    AppGetOpenCity(new RequestContent(HttpRequestUrl.AppGetOpenCity, Constants.EventMsg.AppGetOpenCity)),                                                                      //获取定位城市
    updateNewApp(new RequestContent(HttpRequestUrl.updateNewApp, Constants.EventMsg.updateNewApp)),                                                                            //APP检测更新
    getRecommendScenicSpotLst(new RequestContent(HttpRequestUrl.RecommendCommunitys, Constants.EventMsg.eGetRecommendSpotLst)),                                                //社区推荐热点列表
    GetAllReadMessage(new RequestContent(HttpRequestUrl.Get_Player_System_Message_Lst_url, Constants.EventMsg.GetAllReadMessage)),                                                //获取系统消息列表
    GetUnReadMessage(new RequestContent(HttpRequestUrl.Get_Unread_MessageNum_Url, Constants.EventMsg.GetUnReadMessage)),                                                   //获取未读消息数
    Delete_Messages(new RequestContent(HttpRequestUrl.Delete_Messages, Constants.EventMsg.Delete_Messages)),                                                  //删除已读未读消息
    Delete_All_Messages(new RequestContent(HttpRequestUrl.Delete_All_Messages, Constants.EventMsg.Delete_All_Messages)),                                                  //删除ID列表下所有的消息(已读和未读)
    Read_Messages(new RequestContent(HttpRequestUrl.Set_Player_System_Message_Status_Url, Constants.EventMsg.Read_Messages)),                                                  //设置多条消息已读
    getRecommendWareLst(new RequestContent(HttpRequestUrl.ReommendProducts, Constants.EventMsg.eGetRecommendWareLst)),                                                          //社区推荐商品列表
    getRecommendStrategyLst(new RequestContent(HttpRequestUrl.RecommendStrategys, Constants.EventMsg.eGetRecommendStrategyLst)),                                                //社区推荐攻略列表
    getRecommendSpecialLst(new RequestContent(HttpRequestUrl.RecommendTopics, Constants.EventMsg.eGetRecommendSpecialLst)),                                                   //社区推荐专题文章列表
    /**
     * This constant uses the same URL as MapGetMarker below but a different event type. The same
     * endpoint's reply therefore reaches different listeners depending on which of the two
     * constants the caller sends.
     */
    getMapMarkerByType(new RequestContent(HttpRequestUrl.MapGetMarker, Constants.EventMsg.eGetMapMarkerByType)),                                                              //获取地图标记查询列表

    //AR相关
    getBrandList(new RequestContent(HttpRequestUrl.getBrandList, Constants.EventMsg.getBrandList)),                                                                                     //获取品牌列表
    getResourcesIdentify(new RequestContent(HttpRequestUrl.getBrandDupIdentify, Constants.EventMsg.getResourcesIdentify)),                                                                      //根据物理识别响应资源
    getCounterpartResourcesList(new RequestContent(HttpRequestUrl.ARDuplicationsResourcesList, Constants.EventMsg.getCounterpartResourcesList)),                                        //获取品牌副本下网络端资源 群展
    getPostcardsByCode(new RequestContent(HttpRequestUrl.getPostcardsByCode, Constants.EventMsg.getPostcardsByCode)),                                                                            //根据识图号获取明信片
    getPlayerPostcards(new RequestContent(HttpRequestUrl.getPlayerPostcards, Constants.EventMsg.getPlayerPostcards)),                                                                            //获取玩家明信片
    setPlayerPostcards(new RequestContent(HttpRequestUrl.setPlayerPostcards, Constants.EventMsg.setPlayerPostcards)),                                                                            //保存玩家明信片
    getPreloadingResources(new RequestContent(HttpRequestUrl.getPreloadingResources, Constants.EventMsg.getPreloadingResources)),                                                                //获取玩家预加载品牌AR资源

    //动态（原圈子）
    getDynamicsList(new RequestContent(HttpRequestUrl.getDynamics, Constants.EventMsg.getDynamics)),                                                                                            //获取动态列表
    getDynamicsDetails(new RequestContent(HttpRequestUrl.getDynamicsDetails, Constants.EventMsg.getDynamicsDetails)),                                                                            //获取动态详情
    doDeletePlayerPost(new RequestContent(HttpRequestUrl.doDeletePlayerPost, Constants.EventMsg.doDeletePlayerPost)),                                                                            //删除玩家动态
    doCollectionDynamic(new RequestContent(HttpRequestUrl.doCollectionDynamic, Constants.EventMsg.doCollectionDynamic)),                                                                        //玩家收藏动态
    getCollectionDynamicStatus(new RequestContent(HttpRequestUrl.getCollectionDynamicStatus, Constants.EventMsg.getCollectionDynamicStatus)),                                                    //获取玩家动态收藏状态

    /**
     * The enum constant names here differ from the event names they carry: a reply to
     * StrategyDetailsCollection is dispatched as doCollectionStrategy, and a reply to
     * StrategyCollectionStatus as doCollectionStrategyStatus. Listeners must subscribe by the
     * event name.
     */
    StrategyDetailsCollection(new RequestContent(HttpRequestUrl.StrategyDetails_Collection, Constants.EventMsg.doCollectionStrategy)),                                                           //收藏攻略
    StrategyCollectionStatus(new RequestContent(HttpRequestUrl.Strategy_Collection_Status, Constants.EventMsg.doCollectionStrategyStatus)),                                                     //收藏攻略是否成功返回
    getCollectionDynamicList(new RequestContent(HttpRequestUrl.CollectionDynamicList, Constants.EventMsg.getCollectionDynamicList)),                                                            //获取收藏的动态列表
    getCollectionStrategyList(new RequestContent(HttpRequestUrl.CollectionStrategyList, Constants.EventMsg.getCollectionStrategyList)),                                                         //获取玩家收藏攻略列表
    getCollectionBaikeList(new RequestContent(HttpRequestUrl.CollectionBaikeList, Constants.EventMsg.getCollectionBaikeList)),                                                         //获取玩家收藏百科列表

    /**
     * The enum constant is named updateUserAddress but uses the updateMapAddress URL and the
     * eUpdateUserLocation event. Code that handles the reply has to listen for
     * eUpdateUserLocation.
     */
    updateUserAddress(new RequestContent(HttpRequestUrl.updateMapAddress, Constants.EventMsg.eUpdateUserLocation)),                                                                 //定位
    getFollowPlayers(new RequestContent(HttpRequestUrl.Get_Follow_Player_Lst_Url, Constants.EventMsg.getFollowPlayers)),                                                        //获取关注玩家的列表
    doFollowPlayer(new RequestContent(HttpRequestUrl.Do_Follow_Player_Url, Constants.EventMsg.doFollowPlayer)),
    updateUserInfo(new RequestContent(HttpRequestUrl.updateUserInfo, Constants.EventMsg.updateUserInfo)),                                                                                   //提交玩家个人信息
    getMapScenicSpotDetail(new RequestContent(HttpRequestUrl.getMapScenicSpotDetail, Constants.EventMsg.getMapScenicSpotDetail)),                                                       //根据景点ID获景点详情
    getMapScenicSpotLine(new RequestContent(HttpRequestUrl.getMapScenicSpotLine, Constants.EventMsg.getMapScenicSpotLine)),                                                              //通过景点获取推荐路线询
    /**
     * Shares its URL with getMapMarkerByType above. Replies sent through this constant arrive as
     * the MapGetMarker event.
     */
    MapGetMarker(new RequestContent(HttpRequestUrl.MapGetMarker, Constants.EventMsg.MapGetMarker)),                                                                                     //获取定位景点
    getMapScenicSpot(new RequestContent(HttpRequestUrl.getMapScenicSpot, Constants.EventMsg.getMapScenicSpot)),                                                                         //景点查询
    getCommunityPostcardList(new RequestContent(HttpRequestUrl.getCommunityPostcardList, Constants.EventMsg.getCommunityPostcardList)),                                                  //获取社区明信片列表
    /**
     * The semicolon here ends the list of constants. A new constant must go before it, joined with
     * a comma, and its URL and event type must be defined in HttpRequestUrl and
     * Constants.EventMsg.
     */
    getMyDynamicList(new RequestContent(HttpRequestUrl.getMyDynamicList, Constants.EventMsg.getMyDynamicList));                                                                           //获取我的动态列表

    /**
     * The field is public and not final. Assigning a new RequestContent here changes the URL,
     * parameters and event type that every later request for this action uses, because the
     * constant is shared across the whole app.
     */
    public RequestContent requestContent;


    /**
     * Enum constructors can run only while the constants above are being created, so each action
     * gets its RequestContent once, when the class loads.
     */
    RequestAction(RequestContent requestContent) {
        this.requestContent = requestContent;
    }
}
