/*
 * Stores and reads strings and booleans in the private preferences file named "config", using the
 * given context or the app context when it is null.
 */
package com.taldetra.ar.fancytrip.view.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldetra.ar.fancytrip.app.AppController;

/**
 * SharedPreferences存取
 */
public class SPUtils {

    private static final String SP_NAME = "config";

    /**
     * A fragment may ask before it is attached (context null): the app's own context serves then.
     */
    private static SharedPreferences getSp(Context context) {
        if (context == null) context = AppController.GetAppController();
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // commit writes to disk synchronously on the calling thread before returning.
        getSp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    /**
     * All saves share the one "config" file, so the same key used for a string and a boolean
     * overwrites the other.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }
}
