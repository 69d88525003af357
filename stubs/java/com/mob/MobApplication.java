package com.mob;

import android.app.Application;

/**
 * Stand-in for Mob's application base class (the host of the ShareSDK services). The app's
 * Application class extends it; the share services themselves need no set-up here.
 */
public class MobApplication extends Application {
}
