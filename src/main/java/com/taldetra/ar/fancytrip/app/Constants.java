/*
 * Static names shared by screens, the request layer and the dispatcher. EventMsg values label
 * messages and request replies, BundleKey strings carry data between screens, and the numeric
 * tables match server codes. The only computed value is the settings folder, built from the
 * external storage path when the class loads.
 */
package com.taldetra.ar.fancytrip.app;

import android.os.Environment;

/**
 * Names shared across the app: dispatcher messages, bundle keys and fixed values.
 */
public class Constants {

    /**
     * Messages of the dispatcher (MessageDispatch) and the reply events of RequestAction.
     */
    public enum EventMsg {
        /**
         * Each RequestContent holds one of these values as the event its reply is tagged with.
         */
        AppGetOpenCity,
        DYNAMIC_LIST_GETVIEW,
        DeletePlayerPost,
        Delete_All_Messages,
        Delete_Messages,
        GetAllReadMessage,
        GetUnReadMessage,
        MapGetMarker,
        MessageCallBack,
        MessageCallTo,
        NET_WORK_WAS_DOWN,
        Read_Messages,
        Set_Label_Interval_Event,
        checkedOpenCity,
        doCollectionDynamic,
        doCollectionStrategy,
        doCollectionStrategyStatus,
        doDeletePlayerPost,
        doFollowPlayer,
        eArCameraEnableEvent,
        eArResourceListEvent,
        eArmToMp3,
        eColseArStopMarkerAudio,
        eGetDupIdentifyData,
        eGetLocationLabelContent,
        eGetMapMarkerByType,
        eGetPlayerInfo,
        eGetRecommendSpecialLst,
        eGetRecommendSpotLst,
        eGetRecommendStrategyLst,
        eGetRecommendWareLst,
        eMapStrategyAudioPlayer,
        eNPostDeleted,
        eNoPlayerPostData,
        eNoPublishPost,
        ePlayerAudioForStrategy,
        ePlayerPostList,
        ePlayerTaskLstEvent,
        ePostDeleted,
        ePublishPost,
        eResetOrgContent,
        eRoleTaskLstEvent,
        eScenicSpotLines,
        eScreenPlayerAudioData,
        eSetDupInfoEvent,
        eSetRemoteArticleInfo,
        eTaskAcceptEvent,
        eTaskFinishEvent,
        eTaskUpdateStepEvent,
        eUnityAutoGuideAudioEvent,
        eUnityModeEvent,
        eUpdateAmapLocationEvent,
        eUpdateMapLables,
        eUpdateUserLocation,
        getBrandList,
        getBrandListForChoose,
        getBrandsDownloadResource,
        getCollectionBaikeList,
        getCollectionDynamicList,
        getCollectionDynamicStatus,
        getCollectionStrategyList,
        getCommunityPostcardList,
        getCounterpartResourcesList,
        getDynamics,
        getDynamicsDetails,
        getFollowPlayers,
        getMapScenicSpot,
        getMapScenicSpotDetail,
        getMapScenicSpotLine,
        getMyDynamicList,
        getPlayerPostcards,
        getPostcardsByCode,
        getPreloadingResources,
        getResource_Load_Event,
        getResourcesIdentify,
        noMapScenicSpot,
        setPlayerPostcards,
        startApp,
        unityPublish,
        updateClickMarker,
        updateNewApp,
        updateUserInfo
    }

    /**
     * Login gate keys of ActionChecker.
     */
    public enum BtnActionID {
    }

    /**
     * Keys of the bundles handed between screens. Where a caller writes the key as a literal, the
     * constant holds that literal so that both sides meet.
     */
    public static class BundleKey {
        /**
         * Changing a value breaks any reader that still uses the old literal. Names and values
         * differ in places (KEY_BAIKE_DETAIL_DATA holds "web_url"), and the value is what both
         * sides must share, spelling included.
         */
        public static final String KEY_UNITY_MODE = "unityMode";
        public static final String KEY_DUPICATION_INFO_DATA = "dupicationInfo";
        public static final String KEY_ARTICLE_ID = "articleId";
        public static final String KEY_BAIKE_DETAIL_DATA = "web_url";
        public static final String KEY_PLAYER_ID = "playerId";
        public static final String KEY_DYNAMIC_DETAIL_DATA = "dynamicDetail";
        public static final String KEY_DYNAMIC_IMAGE_URL = "dynamicImageUrl";
        public static final String KEY_SPOT_DATA = "spotData";
        public static final String Dynamic_Start_Type = "dynamicStartType";
        public static final String Dynamic_Show_Map = "dynamicShowMap";
    }

    public static class ViewTextConfig {
        public static final String NO_SIGNITURE = "这个人很懒，什么都没有留下";
    }

    /**
     * What a share carries.
     */
    public enum ShareContent {
        /**
         * strategy is the only kind defined.
         */
        strategy
    }

    /**
     * Kinds of labels: those below nearby are location labels (0 guide, 1 nearby, 2 footprint).
     */
    public static class UserLabelType {
        /**
         * Only the nearby value has a constant; the other label kinds are used by number.
         */
        public static final int nearby = 1;
    }

    /**
     * The server's system message types.
     */
    public static class SystemMessageType {
        /**
         * Each value must equal the code the server sends. They run from 1 to 10 without gaps, and
         * the spellings of the names, such as stragetyPost, never leave the app.
         */
        public static final int follow = 1;
        public static final int postComment = 2;
        public static final int postFavor = 3;
        public static final int postPraise = 4;
        public static final int postShare = 5;
        public static final int levelup = 6;
        public static final int vip = 7;
        public static final int stragetyPost = 8;
        public static final int activityPost = 9;
        public static final int userPublish = 10;
    }

    /**
     * Folder of the remote settings file (fancyTrip.json).
     */
    public static final String appSettingFTP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fancyTrip/setting";
}
