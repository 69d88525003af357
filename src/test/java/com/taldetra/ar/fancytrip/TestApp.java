/*
 * Test Application that resets process-wide state in onCreate before handing over to
 * AppController. It cancels calls still running on the previous requester's OkHttp client and
 * waits up to two seconds for them, clears static singletons and flags by reflection, installs a
 * new AsyncTask executor, empties the activity stack and map, and replaces every Controller pool.
 * All of this happens before super.onCreate, so the app sets up its state on new objects. Any
 * reflection failure aborts onCreate as a RuntimeException.
 */
package com.taldetra.ar.fancytrip;

import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.controllers.AppmapService;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.controllers.StrategyAudioPlayerStatus;
import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.model.AppLocationInfo;
import com.taldetra.ar.fancytrip.model.AppOpenCityInfo;
import com.taldetra.ar.fancytrip.model.AppUser;
import com.taldetra.ar.fancytrip.model.pool.BrandsPool;
import com.taldetra.ar.fancytrip.model.pool.DatasPool;
import com.taldetra.ar.fancytrip.model.pool.DuplicatePool;
import com.taldetra.ar.fancytrip.model.pool.DuplicationsPool;
import com.taldetra.ar.fancytrip.model.pool.OrganContentInfoPool;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Executors;

/**
 * The app as each test starts it: Robolectric keeps one class loader for many tests, so the process-wide state
 * that a fresh process would not have (singletons, the activity stack, Controller's pools) is set back first.
 */
public class TestApp extends AppController {

    /**
     * Read when this class is initialised; uncaughtException forwards crashes to this handler.
     */
    private static final Thread.UncaughtExceptionHandler RUNNER = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void onCreate() {
        try {
            // The calls an earlier test left open would answer into this one: they are cancelled first.
            Object requester = get("com.taldetra.ar.fancytrip.HttpRequest.Requester", "instance");
            if (requester != null) {
                Field client = requester.getClass().getDeclaredField("client");
                client.setAccessible(true);
                okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(requester)).dispatcher();
                calls.cancelAll();
                // 40 tries of 50 ms wait at most two seconds, and onCreate carries on even if
                // calls are still running.
                for (int i = 0; i < 40 && calls.runningCallsCount() > 0; i++) Thread.sleep(50);
            }
            set("com.taldetra.ar.fancytrip.HttpRequest.Requester", "instance", null);
            // A task an earlier test left waiting on the main looper it lost would hold up the shared AsyncTask queue.
            ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
            set("com.taldetra.ar.fancytrip.app.LogcatHelper", "INSTANCE", null);
            set("com.taldetra.ar.fancytrip.controllers.QiniuStorage", "_ms_instance", null);
            set("com.taldetra.ar.fancytrip.UnityActivity", "isUnityStarted", false);
            ((Stack<?>) get("com.taldetra.ar.fancytrip.app.ActivityController", "activityStack")).clear();
            ((Map<?, ?>) get("com.taldetra.ar.fancytrip.app.ActivityController", "linkedHashMap")).clear();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Assigned before super.onCreate, so the app's start-up code sees the new pools.
        Controller.duplicatePool = new DuplicatePool();
        Controller.appUser = new AppUser();
        Controller.appLocation = new AppLocationInfo();
        Controller.appOpenCityInfo = new AppOpenCityInfo();
        Controller.organContentInfoPool = new OrganContentInfoPool();
        Controller.playerPostInfoObjHashSet = new ObjHashSet<>();
        Controller.duplicationsPool = new DuplicationsPool();
        Controller.appmapService = new AppmapService();
        Controller.audioPlayerStatus = new StrategyAudioPlayerStatus();
        Controller.datasPool = new DatasPool();
        Controller.brandsPool = new BrandsPool();
        super.onCreate();
    }

    /**
     * The app's crash handler ends the process (System.exit), which here is the whole test run, and a thread an
     * earlier test left may crash into it: the crash goes to the test runner instead.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Prints the trace when no default handler existed at class initialisation.
        if (RUNNER != null) RUNNER.uncaughtException(thread, e);
        else e.printStackTrace();
    }

    /**
     * Works only on static fields, since get and set pass a null receiver; Class.forName also
     * initialises the class if it was not yet loaded.
     */
    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    private static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }
}
