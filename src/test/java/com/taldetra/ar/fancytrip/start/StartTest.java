/*
 * Robolectric tests of start-up and the main screen. They cover StartActivity's version check and
 * its two start flags, the update dialog and APK download, device and tourist login, and data and
 * resource sync at start. They also cover tab switching and back-to-exit, the app service and tick
 * receiver, the resource updater screen and the waiting screen. A class-wide SecurityManager turns
 * System.exit into a recorded status plus a thrown SecurityException. A test that expects an exit
 * asserts the status and clears it, while the @After check fails any test that leaves an exit
 * recorded. Asynchronous work against the server is awaited by polling with Settle.
 */
package com.taldetra.ar.fancytrip.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.AppService;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.controllers.receiver.TickReceiver;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.resource.AppResMap;
import com.taldetra.ar.fancytrip.resource.ResDownloadMgr;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.view.activity.AppUpdateActivity;
import com.taldetra.ar.fancytrip.view.activity.MainActivity;
import com.taldetra.ar.fancytrip.view.activity.ResUpdateActivity;
import com.taldetra.ar.fancytrip.view.activity.StartActivity;
import com.taldetra.ar.fancytrip.view.activity.WaitingActivity;
import com.taldetra.ar.fancytrip.view.dialog.LoadingDialog;
import com.taldetra.ar.fancytrip.view.dialog.UpdateAppDialog;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;
import com.taldetra.ar.fancytrip.view.utils.UpdateManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, session, data, main screen, foreground/background, resource updater, waiting and update screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The resource download manager comes from the app controller singleton and is shared with the
     * app; its directories are where downloaded resources land, and the tests inspect them there.
     */
    private final ResDownloadMgr mgr = AppController.GetAppController().GetResDownloadMgr();

    /**
     * The status the app asked the process to exit with, or null: the exit is blocked while these tests run, and where
     * it came from is kept (a crash on any thread exits through AppController's handler, printed first).
     */
    private static volatile Integer exited;
    private static volatile Throwable exitedAt;

    @BeforeClass
    @SuppressWarnings("removal")
    public static void blockExit() {
        // Every permission is allowed except exit, which is recorded and aborted by throwing, so
        // neither the process nor the test JVM stops.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                exited = code;
                // Creating a Throwable here captures the stack of the exit call; noOtherExit
                // attaches it as the cause of its failure.
                exitedAt = new Throwable("the app exited here");
                throw new SecurityException("exit " + code);
            }
        });
    }

    @AfterClass
    @SuppressWarnings("removal")
    public static void allowExit() {
        System.setSecurityManager(null);
    }

    @After
    public void noOtherExit() {
        // Tests that expect an exit assert the status and then set it back to null; any exit still
        // recorded here fails the test and reports where the exit happened.
        if (exited != null) throw new AssertionError("exit " + exited, exitedAt);
    }

    @Before
    public void device() {
        // The field is static and outlives a test, so it is cleared before each one.
        exited = null;
        Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace(System.out);
            crash.uncaughtException(t, e);
        });
        // The phone-state permission and a fixed device id let start-up read a device id;
        // firstRunGetsTheDeviceTokenTheServerKeeps later looks that same id up on the server.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000007");
    }

    private StartActivity start(int versionCode) {
        // Overwrites the version code the package manager reports before the activity is built, so
        // the version check compares against it. The tests pass 1 for no newer version, 0 for a
        // compatible update and -1 for a forced one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static String next(Activity a) {
        // Peeking leaves the intent queued, so Settle.until can call this repeatedly. The short
        // class name is relative to the package, for example ".view.activity.MainActivity".
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    private static UpdateAppDialog updateDialog() throws Exception {
        // The dialog appears only after the version reply arrives, so the latest dialog is polled
        // until it is an update dialog.
        assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog));
        return (UpdateAppDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void splashWithNoNewerVersionLoadsMarkerTypesAndOpensMainScreen() throws Exception {
        StartActivity a = start(1);
        assertTrue(Settle.until(() -> ".view.activity.MainActivity".equals(next(a))));
        assertTrue(a.isFinishing());
        // Six marker types come back from the server during start-up.
        assertEquals(6, Controller.datasPool.markerTypeObj.size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateHidesCancelHoldsTheStartAndDecliningClosesTheApp() throws Exception {
        StartActivity a = start(-1);
        UpdateAppDialog d = updateDialog();
        assertEquals(View.GONE, d.findViewById(R.id.update_app_cancel).getVisibility());
        assertEquals("1.0", ((TextView) d.findViewById(R.id.update_app_version)).getText().toString());
        // After 3 s the other start flag, isUnityChecked, is set but isUpdateChecked is not, and
        // nothing is started: the splash waits for both flags.
        Settle.run(3000);
        assertTrue(a.isUnityChecked);
        assertFalse(a.isUpdateChecked);
        assertNull(next(a));
        // Backing out of the forced-update dialog exits with status 0; the recorded exit is then
        // cleared so the @After check passes.
        d.onBackPressed();
        assertEquals(Integer.valueOf(0), exited);
        exited = null;
        assertTrue(a.isFinishing());
    }

    @Test
    public void compatibleUpdateDeclinedGoesOnToMainScreen() throws Exception {
        StartActivity a = start(0);
        UpdateAppDialog d = updateDialog();
        d.findViewById(R.id.update_app_cancel).performClick();
        assertTrue(Settle.until(() -> ".view.activity.MainActivity".equals(next(a))));
    }

    @Test
    public void compatibleUpdateAcceptedDownloadsTheApkAndStaysOnSplash() throws Exception {
        StartActivity a = start(0);
        updateDialog().findViewById(R.id.update_app_quit_ok).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        // The APK is written under a fixed name in the external files dir and must match, byte for
        // byte, the file kept under the stub server's folder.
        File apk = new File(CacheCatalog.getFilesExternalFilesDir(a), "fancyTripApk.apk");
        byte[] served = Files.readAllBytes(new File("stubs/server/files/fancytrip_app/files/fancytrip-1.0.apk").toPath());
        assertTrue(Settle.until(() -> apk.length() == served.length));
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertTrue(Settle.until(() -> !loading.isShowing()));
        // The loading dialog has closed; 2.5 s more with nothing started shows the splash stays
        // put after an accepted update.
        Settle.run(2500);
        assertNull(next(a));
    }

    @Test
    public void anUpdateDownloadThatFailsClosesItsDialogAndSaysSo() throws Exception {
        StartActivity a = start(-1);
        updateDialog();
        // Nothing listens on port 1 of loopback, so this download fails and its failure path
        // closes the loading dialog and shows the toast.
        new UpdateManager(a).checkUpdate("http://127.0.0.1:1/fancytrip-1.0.apk"); // no network reaches the package
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(Settle.until(() -> !loading.isShowing()));
        assertEquals("更新包下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unusableUpdateReplyGoesOnAndOnlyTheSecondFlagStarts() throws Exception {
        StartActivity a = start(-1);
        updateDialog();
        // Wait for the first flag, then clear it, so each reply below can be judged on
        // isUpdateChecked alone.
        assertTrue(Settle.until(() -> a.isUnityChecked));
        a.isUnityChecked = false;
        // The replies run from null, through missing keys, failure and success without data, to a
        // compatible status; every one must still mark the update check done.
        String[] replies = {null, "{}", "{\"getAppVersion\":{\"success\":false}}", "{\"getAppVersion\":{\"success\":true}}",
                "{\"getAppVersion\":{\"success\":true,\"data\":{\"status\":\"compatible\"}}}"};
        for (String reply : replies) {
            a.isUpdateChecked = false;
            a.Exec(Constants.EventMsg.updateNewApp, reply);
            assertTrue(reply, a.isUpdateChecked);
        }
        // With only isUpdateChecked set, startApp starts nothing even after 2.5 s; once
        // isUnityChecked is set as well, the same event opens the main screen.
        a.Exec(Constants.EventMsg.startApp, "");
        Settle.run(2500);
        assertNull(next(a));
        a.isUnityChecked = true;
        a.Exec(Constants.EventMsg.startApp, "");
        assertTrue(Settle.until(() -> ".view.activity.MainActivity".equals(next(a))));
    }

    @Test
    public void firstRunGetsTheDeviceTokenTheServerKeeps() throws Exception {
        start(1);
        assertTrue(Settle.until(() -> Controller.appUser.appIsRegister));
        // Asks the server for the token it keeps for this device id. The reply must contain the
        // app user's token in quotes, and a device-only registration leaves the user id at 0.
        String kept = HttpRequest.sendGet(HttpRequestUrl.getTokenByDevice + "860000000000007");
        assertTrue(kept, kept.contains("\"" + Controller.appUser.appToken + "\""));
        assertEquals(0, Controller.appUser.GetUserId());
    }

    @Test
    public void storedTouristIdLogsInSilently() throws Exception {
        // A tourist id saved in shared preferences makes start-up log in as that user with no
        // screen in between; the nickname comes from the server's profile for the id.
        SPUtils.saveString(app, "Tourist_Login", "10000002");
        start(1);
        assertTrue(Settle.until(() -> Controller.appUser.GetUserId() == 10000002L));
        assertEquals("阿青", Controller.appUser.playerInfo.nickName);
        assertTrue(Controller.appUser.appIsRegister);
    }

    @Test
    public void dataAtStartFillsSettingsCitiesAndResourcesFromTheServer() throws Exception {
        start(1);
        String root = mgr.getResRootDir();
        File scene = new File(mgr.getResModelsDir(), "fancy_scene.adr");
        // One poll waits for all four, since they come from separate requests that finish in no
        // fixed order.
        assertTrue(Settle.until(() -> scene.exists() && mgr.getAppResMap().checkOK()
                && AppController.GetAppController().getAppSetting("map_init_scale", 0) == 16
                && Controller.appOpenCityInfo.appOpenCity.size() == 3));
        assertEquals("model:fancy_model\n", new String(Files.readAllBytes(new File(mgr.getResModelsDir(), "fancy_model.adr.model").toPath())));
        assertTrue(new File(mgr.getResAppScriptsDir(), "0b5edd7afaea9e8d7038fb5b38cffa74.adr.script").exists());
        // The local catalogue file is rewritten after the downloads, so it is polled on its own
        // for the new scene entry.
        assertTrue(Settle.until(() -> new String(Files.readAllBytes(new File(root, "resource.adr.xml").toPath())).contains("fancy_scene")));
        assertEquals("tianmen_card", mgr.getResMap().find(5001).name);
        assertEquals(20, AppController.GetAppController().getAppSetting("app_map_max_zoom_level", 0));
    }

    @Test
    public void shippedAssetCatalogueMatchesTheServedScript() throws Exception {
        // The shipped catalogue is copied to a file because LoadConfig takes a path, not a stream.
        File copy = new File(mgr.getResRootDir(), "asset.adr.xml");
        Files.copy(app.getAssets().open("resource.adr.xml"), copy.toPath());
        AppResMap map = new AppResMap();
        map.LoadConfig(copy.getPath());
        // Syncing with the server's version detail leaves exactly the two entries the shipped
        // catalogue lacks as downloads; sorting fixes their order for the comparison.
        map.SyncRomoteConfig(HttpRequest.sendGet(AppSetting.ApiVersionDetail));
        List<String> todo = new ArrayList<>();
        for (ResNodeInfo n : map.getToDloadResources()) todo.add(n.localName);
        todo.sort(null);
        assertEquals("[fancy_model.adr.model, fancy_scene.adr]", todo.toString());
        String served = HttpRequest.sendGet(AppSetting.DownloadAppResourceAddr + "0b5edd7afaea9e8d7038fb5b38cffa74.adr.script");
        // A single read into a 100-byte buffer holds the whole script only if the asset is under
        // 100 bytes and comes back in one read; its text must equal the served script.
        byte[] asset = new byte[100];
        int n = app.getAssets().open("appscripts/0b5edd7afaea9e8d7038fb5b38cffa74.adr.script").read(asset);
        assertEquals(served, new String(asset, 0, n, "UTF-8"));
    }

    @Test
    public void mainScreenTabsSwitchPagesAndBackTwiceWithinASecondLeaves() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = m.findViewById(R.id.main_fragment_pager);
        // The main screen opens on page 2, not on the first tab.
        assertEquals(2, pager.getCurrentItem());
        int[] tabs = {R.id.radio_navigation_recommend, R.id.radio_navigation_dynamic, R.id.radio_navigation_find,
                R.id.radio_navigation_collection, R.id.radio_navigation_user};
        for (int i = 0; i < tabs.length; i++) {
            m.findViewById(tabs[i]).performClick();
            Settle.run(100);
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>";
            // the fragment for the page just shown must have its user-visible hint set.
            assertTrue(m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_fragment_pager + ":" + i).getUserVisibleHint());
        }
        // The first back shows the press-again toast. After 1.1 s the window has lapsed, so the
        // second back only arms it again without exiting, and the third, pressed at once, exits
        // with status 0.
        m.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100);
        m.onBackPressed();
        noOtherExit();
        m.onBackPressed();
        assertEquals(Integer.valueOf(0), exited);
        exited = null;
        assertTrue(m.isFinishing());
    }

    /** A main screen built anew (a turn of the device): only the new one hears the unread count. */
    @Test
    public void aClosedMainScreenHearsNoMoreUnreadCounts() throws Exception {
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
        // The old screen goes through pause, stop and destroy before the new one is built, as it
        // would on a recreate.
        old.pause().stop().destroy();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dispatches an unread count of 2; the badge field is set only on a screen that handled a
        // count, so null on the old screen shows the dispatch skipped it.
        AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.MessageCallTo, 2);
        Field badge = MainActivity.class.getDeclaredField("qBadgeView");
        badge.setAccessible(true);
        assertNull(badge.get(old.get()));
        assertNotNull(badge.get(m));
    }

    private boolean ticking() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof TickReceiver) return true;
        }
        return false;
    }

    @Test
    public void firstResumeStartsAppServiceAndTicksScreenOffStopsThem() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        assertTrue(ticking());
        // Screen off must stop AppService and unregister the tick receiver; the 100 ms settle lets
        // the broadcast be delivered first.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Settle.run(100);
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(ticking());
    }

    @Test
    public void resourceUpdaterFetchesDownloadsShowsItsStepsAndOpensMainScreen() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is held in a list, so the activity's first task cannot change the notice
        // before the watcher below is attached.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ResUpdateActivity a = Robolectric.buildActivity(ResUpdateActivity.class).setup().get();
        TextView notice = a.findViewById(R.id.resupdate_txt_notice);
        List<String> seen = new ArrayList<>();
        seen.add(notice.getText().toString());
        notice.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(android.text.Editable s) {
                seen.add(s.toString());
            }
        });
        // From here tasks run on new threads, and the held first task is started by hand, so the
        // whole chain runs on its own.
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
        new Thread(held.get(0)).start();
        assertTrue(Settle.until(() -> next(a) != null));
        // Every text the notice showed, starting with its initial one, in the order shown.
        assertEquals("[正在获取资源文件列表..., 更新下载文件中..., 同步资源数据当中...]", seen.toString());
        assertEquals(".view.activity.MainActivity", next(a));
        assertTrue(a.isFinishing());
        assertTrue(new File(mgr.getResModelsDir(), "fancy_scene.adr").exists());
        // Resource 5004 is present in the resource map after the updater's sync.
        assertEquals("leifeng_tower", mgr.getResMap().find(5004).name);
    }

    @Test
    public void waitingScreenShowsAndClosesItselfOverTheUpdateScreen() throws Exception {
        AppUpdateActivity up = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        // The update screen hides the base status bar layout.
        assertEquals(View.GONE, up.findViewById(R.id.base_status_bar_layout).getVisibility());
        WaitingActivity.Show(up);
        Intent go = shadowOf(up).getNextStartedActivity();
        // Show must start the waiting screen with REORDER_TO_FRONT, so an existing one is brought
        // forward rather than stacked.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, go.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        WaitingActivity w = Robolectric.buildActivity(WaitingActivity.class, go).setup().get();
        assertTrue(w.findViewById(R.id.waiting_logo).isShown());
        // A real 4 s sleep, because the waiting screen closes itself after a delay that is not run
        // by the Robolectric looper.
        Thread.sleep(4000);
        assertTrue(Settle.until(w::isFinishing));
    }
}
