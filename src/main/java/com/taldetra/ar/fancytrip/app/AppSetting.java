package com.taldetra.ar.fancytrip.app;

/**
 * Derived URLs are built from ApiApp once, when the class loads, so assigning ApiApp later leaves
 * them unchanged. The system properties fancytrip.api, fancytrip.qiniu.domain and
 * fancytrip.qiniu.upload point the app at another server; fancytrip.log.pwd gives the log
 * account's password, which the app does not carry.
 */
public class AppSetting {

    public static  String NetAddr = "203.0.113.10:50505";
    public static  String AppId =   "APP_ID_PLACEHOLDER";
    public static  String ApiApp = System.getProperty("fancytrip.api", "https://res.appserver.example/");
    public static  String ApiAppVersion = ApiApp + "fancytrip_app/version";

    /**
     * 上传日志服务器
     */
    public static  String ApiLog = ApiApp + "fancytrip_app/FancyLog/";
    public static  String ApiLogPwd = System.getProperty("fancytrip.log.pwd", "");

    public static  String ApiVersionDetail = ApiApp + "fancytrip_app/resource.adr.xml";  //AR资源

    public static  String ApiSertingFTP = ApiApp + "fancytrip_app/fancytrip.config.json";

    //下载app apk文件地址前缀
    public static  String DownloadAppResourceAddr = ApiApp + "fancytrip_app/files/";


    public static String ResourceConfigs =  ApiApp + "dreamland/resources.xml";
    public static String ResourceDloadAddr = ApiApp+"dreamland/";

    //七牛上传地址（host/path）；为空时用SDK的zone0与https
    public static String Qiniu_Up_Host = System.getProperty("fancytrip.qiniu.upload");

    public static String Qiniu_Domain = System.getProperty("fancytrip.qiniu.domain", "http://dland.appserver.example/");

}
