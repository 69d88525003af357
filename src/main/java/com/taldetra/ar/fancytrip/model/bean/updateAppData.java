/*
 * Wraps a version-check result in getAppVersion. Its data holds the update's apk url, description,
 * title, version and status, all as strings.
 */
package com.taldetra.ar.fancytrip.model.bean;

public class updateAppData {
    public updateAppData.getAppVersion getAppVersion;

    public class getAppVersion
    {
        public boolean success;
        public int errcode;
        public  AppUpdateInfo data;
    }

    public class AppUpdateInfo
    {
        public String apk_url;
        public String desc;
        public String title;
        public String version;
        public String status;
    }
}
