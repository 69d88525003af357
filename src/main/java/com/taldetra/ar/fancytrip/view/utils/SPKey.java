/*
 * String key constants for tourist login, the location upload step and the table pairing marker
 * type codes with images.
 */
package com.taldetra.ar.fancytrip.view.utils;

public class SPKey  {

    //游客登录
    public static final String TOURIST_USER_LOGIN = "Tourist_Login";

    //位置上传步长
    public static final String LOCATION_REFRESH_STEP = "Location_Refresh_Step";

    //用来存储类型Code与图片对应的类型
    public static final String Marker_Type_Array = "Marker_Type_Array";



}
