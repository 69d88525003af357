/*
 * Keeps the user's app token in the default shared preferences. Load creates the single instance
 * on the first call and copies the stored token into Controller.appUser, using the device ID when
 * no token is stored. Save writes the current token back, and does nothing until Load has run.
 */
package com.taldetra.ar.fancytrip.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taldetra.ar.fancytrip.app.AppController;

public class AppShared {
    private static AppShared _ms_instance = null;
    private SharedPreferences preferences = null;
    private int key = 0;

    private AppShared(Context context)
    {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void loadContent()
    {
        key = this.preferences.getInt("",key);
        String localToken = this.preferences.getString("AppToken", "");
        // With no saved token the device ID becomes the token, and the next Save stores it.
        if ( localToken.isEmpty())
        {
            localToken = AppController.GetAppController().GetDeviceID();
        }

        Controller.appUser.appToken = localToken;
    }

    private void saveContent()
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt("", key);
        editor.putString("AppToken", Controller.appUser.appToken);
        // commit writes synchronously and blocks the calling thread until the data is stored.
        editor.commit();
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance
     * without rereading preferences.
     */
    public static AppShared Load(Context context)
    {
        if ( _ms_instance == null)
        {
            _ms_instance = new AppShared(context);
            _ms_instance.loadContent();
        }
        return _ms_instance;
    }

    public static void Save()
    {
        if (_ms_instance != null)
        {
            _ms_instance.saveContent();
        }
    }
}
