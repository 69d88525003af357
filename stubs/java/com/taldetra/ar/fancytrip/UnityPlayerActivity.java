package com.taldetra.ar.fancytrip;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the Unity export's host activity: it creates the player in onCreate. UnityActivity
 * extends it, puts the player's view on screen and overrides onCreate, onNewIntent and onResume.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
    }
}
