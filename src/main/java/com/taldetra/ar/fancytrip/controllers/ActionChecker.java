/*
 * Decides whether a button action requires a login, by looking it up in a map from action ID to an
 * integer in which any positive value gates the action. Callers reach a single instance through
 * shared(), which creates it on the first call.
 */
package com.taldetra.ar.fancytrip.controllers;

import android.app.Activity;
import android.os.Bundle;

import com.taldetra.ar.fancytrip.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class ActionChecker {
    /**
     * A value above zero means the action needs a login; a missing or non-positive entry means it
     * does not.
     */
    private Map<Constants.BtnActionID, Integer> loginCheckerActs = new HashMap<>();

    public ActionChecker()
    {

    }

    private static ActionChecker _ms_instance = null;
    /**
     * The first call builds the instance and runs OnInit on it once; every later call returns that
     * same object.
     */
    public static ActionChecker shared()
    {
        if ( _ms_instance == null)
        {
            _ms_instance = new ActionChecker();
            _ms_instance.OnInit();
        }
        return _ms_instance;
    }

    private void OnInit()
    {

    }

    /**
     * True only when this action's entry in loginCheckerActs is above zero; an action without an
     * entry needs no login.
     */
    public boolean checkNeedLogin(Constants.BtnActionID actionID)
    {
        Integer needChecked = loginCheckerActs.get(actionID);
        return needChecked != null && needChecked > 0;
    }

    /**
     * Returns true when no login is needed, or when one is needed and the user's appToken is
     * non-empty; activity and dataBundle are not read. Example: entry 1 with an empty token gives
     * false.
     */
    public boolean checkNeedLoginAndGotoLoginActivity(Constants.BtnActionID actionID, Activity activity, Bundle dataBundle)
    {
        boolean passed = false;
        Integer needChecked = loginCheckerActs.get(actionID);
        if ( needChecked != null && needChecked > 0)
        {
            passed = !(Controller.appUser.appToken.isEmpty() );
        }else{
            passed = true;
        }

        return passed;
    }


}
