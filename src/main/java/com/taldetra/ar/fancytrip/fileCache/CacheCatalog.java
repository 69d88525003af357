/*
 * Static helpers for cached files. They give app-specific external directories for music, pictures
 * and downloads, falling back to the internal cache directory when external storage is not
 * mounted. Name prefixes and suffixes combine with a URL's last path segment to name cached files.
 * fileIsExists uses these pieces to check whether guide music from a URL is already stored.
 */
package com.taldetra.ar.fancytrip.fileCache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.taldetra.ar.fancytrip.app.AppController;

import java.io.File;

/**
 * cach以及目录
 */

public class CacheCatalog {
    /**
     * Prefixes are put before the URL-derived file name, e.g. "Guide_Music_" plus "b.mp3" gives
     * "Guide_Music_b.mp3".
     */
    public static String mapViewGuideMusicPrefix = "Guide_Music_";
    public static String StrategyMusicPrefix = "Strategy_Music_";
    public static String dynamicPublishImg = "Dynamic_Publish_";
    public static String letterPublishImg = "Letter_Publish_";
    public static String mapHandPainted = "Hand_Painted_Map_";
    public static String mp3Suffix = ".mp3";
    public static String pngSuffix = ".png";

    /**
     * A null context falls back to the application context from AppController; the pictures and
     * downloads variants follow the same pattern.
     */
    public static String getMusicExternalFilesDir(Context context) {
        String mkdir = "";
        if (context != null) {
            mkdir = getSdPath(context, Environment.DIRECTORY_MUSIC);
        } else {
            mkdir = getSdPath(AppController.GetAppController().getApplicationContext(), Environment.DIRECTORY_MUSIC);
        }
        Log.e("目录", "onCreate: DIRECTORY_MUSIC " + mkdir);
        return mkdir;
    }
    public static String getPicturesExternalFilesDir(Context context) {
        String mkdir = "";
        if (context != null) {
             mkdir = getSdPath(context, Environment.DIRECTORY_PICTURES);
        } else {
             mkdir = getSdPath(AppController.GetAppController().getApplicationContext(), Environment.DIRECTORY_PICTURES);
        }

        Log.e("目录", "onCreate: DIRECTORY_PICTURES " + mkdir);
        return mkdir;
    }
    public static String getFilesExternalFilesDir(Context context) {
        String mkdir = "";
        if (context != null) {
            mkdir = getSdPath(context, Environment.DIRECTORY_DOWNLOADS);
        } else {
            mkdir = getSdPath(AppController.GetAppController().getApplicationContext(), Environment.DIRECTORY_DOWNLOADS);
        }

        Log.e("目录", "onCreate: DIRECTORY_DOWNLOADS " + mkdir);
        return mkdir;
    }

    public static String getSdPath(Context context, String DIRECTORY) {
        String mkdir;
        // When external storage is mounted, returns the app's external files subdirectory for
        // DIRECTORY; otherwise returns the internal cache directory, where DIRECTORY plays no
        // part.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果有SD卡就使用应用的外部存储目录
            mkdir = context.getExternalFilesDir(DIRECTORY).getPath();
        } else {
            mkdir = context.getCacheDir().getPath();//如果没有SD卡就使用缓存目录
        }
        return mkdir;
    }

    public static String getNameFromUrl(String Url, String suffix) {
        return Url.substring(Url.lastIndexOf("/") + 1,
                Url.lastIndexOf(suffix) + suffix.length());
    }

    /**
     * Returns everything after the last '/', e.g. "a/b.png" gives "b.png"; with no '/',
     * lastIndexOf gives -1 and the whole string is returned.
     */
    public static String getNameFromUrl(String Url) {
        return Url.substring(Url.lastIndexOf("/") + 1,
                Url.length());
    }

    public static boolean fileIsExists(String Url) {
        try {
            // Builds "<music dir>/Guide_Music_<name>.mp3"; a URL without ".mp3" makes
            // getNameFromUrl throw, which the catch turns into false.
            File f = new File(getMusicExternalFilesDir(null) + "/" + CacheCatalog.mapViewGuideMusicPrefix + getNameFromUrl(Url, mp3Suffix));
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
