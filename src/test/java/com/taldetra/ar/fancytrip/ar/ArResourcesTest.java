/*
 * Exercises AR resources from the resource list to the files on disk. syncResources merges the
 * remote config into the resource map shared by the screens, the start service and
 * Controller.brandsPool. Each test then drives a screen, the service or brandsPool and uses Settle
 * to wait for background downloads and replies. present checks both a map node's checkOK and its
 * file on disk. heard subscribes to one message on the app's dispatcher and collects each payload
 * as a string, in the form Unity's handlers would receive it. Screens are reached through intents
 * recorded by the application, using UnityTest's next, open and unity helpers.
 */
package com.taldetra.ar.fancytrip.ar;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.HttpRequest.RequestContent;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.UnityActivity;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants.EventMsg;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.controllers.receiver.StartAppService;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.resource.ResMap;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.view.activity.MainActivity;
import com.taldetra.ar.fancytrip.view.activity.ResourcesDownloadActivity;
import com.taldetra.ar.fancytrip.view.activity.WaitForDLARRes;
import com.taldetra.ar.fancytrip.view.widget.RingProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.taldetra.ar.fancytrip.ar.UnityTest.next;
import static com.taldetra.ar.fancytrip.ar.UnityTest.open;
import static com.taldetra.ar.fancytrip.ar.UnityTest.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** AR resources: the brands' downloads, the preload, the wait-for-resources screen. */
@RunWith(RobolectricTestRunner.class)
public class ArResourcesTest {

    /**
     * Everything goes through the one map held by the app controller's download manager, so a
     * merge made here is also seen by the screens and by brandsPool.
     */
    static ResMap resMap() {
        return AppController.GetAppController().GetResDownloadMgr().getResMap();
    }

    /** What the start screen's sync does first: the AR resource list (resources.xml) into the map. */
    static void syncResources() {
        // A blocking GET of the resource config. Tests that look up ids such as 5001 or 5004 call
        // this first, so the map knows those nodes.
        resMap().MergeRemoteConfig(HttpRequest.sendGet(AppSetting.ResourceConfigs));
    }

    /** From "我的": a brand downloads with progress on its row, then opens AR in brand mode; leaving AR comes back. */
    @Test
    public void brandDownloadsWithProgressThenOpensArInBrandMode() throws Exception {
        syncResources();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_navigation_user).performClick();
        // Gives the tab switch 300 ms to settle before its download entry is clicked.
        Settle.run(300);
        main.findViewById(R.id.resource_download).performClick();
        // The click only records an intent; the download screen is then built from that intent.
        ResourcesDownloadActivity a = Robolectric.buildActivity(ResourcesDownloadActivity.class, next()).setup().get();
        final ListView list = a.findViewById(R.id.resources_list);
        // The rows fill in asynchronously; the config is expected to yield two brands.
        assertTrue(Settle.until(() -> list.getChildCount() == 2));
        Button button = list.getChildAt(0).findViewById(R.id.downloading_resource);
        RingProgressBar ring = list.getChildAt(0).findViewById(R.id.progress_loading);
        final boolean[] full = {false};
        // Registered before the click, so the ring's completion report cannot be missed; full[0]
        // is checked after the download ends.
        ring.setOnProgressListener(() -> full[0] = true);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        assertEquals(View.VISIBLE, ring.getVisibility());
        // Waits until the row's button has switched to its open-AR state and is visible, which
        // marks the download as finished.
        assertTrue(Settle.until(() -> "开启AR".contentEquals(button.getText()) && button.getVisibility() == View.VISIBLE));
        assertTrue(full[0]);
        // With everything downloaded, the second click shows the completion toast and starts AR.
        button.performClick();
        assertEquals("资源已全部下载完成", ShadowToast.getTextOfLatestToast());
        UnityActivity ar = open(next());
        // Brand mode sends both of the brand's duplication ids, 101 and 102, with 101 as the
        // active one.
        assertTrue(Settle.until(() -> unity(ar).contains("\"LUA:Get_Duplication_Info_Event\",\"content\":{\"ids\":[\"101\",\"102\"],\"Id\":\"101\"}")));
        assertTrue(unity(ar).contains("\"LUA:Unity_Mode_Event\",\"content\":{\"mode\":1}"));
        // Leaving AR must start the download screen again.
        ar.SendAppCommand("app_Exit_Unity", "");
        assertEquals(ResourcesDownloadActivity.class.getName(), next().getComponent().getClassName());
    }

    static boolean present(long id) {
        ResNodeInfo n = resMap().find(id);
        // A node of type 0 is stored as name + ".xml" in saveDir, and any other type as localName.
        // For example, a type-0 node named "x" must exist at saveDir/x.xml, and must also pass
        // checkOK.
        return n.checkOK() && new File(n.saveDir, n.type == 0 ? n.name + ".xml" : n.localName).exists();
    }

    /** What the app sends on a message, as Unity's handlers would receive it. */
    static List<String> heard(EventMsg msg) {
        // A CopyOnWriteArrayList, because the handler may add from a worker thread while the test
        // thread polls the size.
        final List<String> got = new CopyOnWriteArrayList<>();
        // The handler stays registered, and the returned list keeps growing with every later
        // message of this kind.
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, (m, p) -> got.add(p.toString()));
        return got;
    }

    /** The service started after the sync asks what to preload and downloads what is not there yet. */
    @Test
    public void preloadDownloadsWhatIsNotPresent() throws Exception {
        syncResources();
        // Creates the service and delivers one start command, with flags 0 and startId 1.
        Robolectric.buildService(StartAppService.class).create().startCommand(0, 1);
        assertTrue(Settle.until(() -> Controller.brandsPool.thisPreloadingResources));
        // 5005 and 5006 are preloaded, while 5001 is left undownloaded. The type recorded for
        // Unity id 103 also comes out of this preload request.
        assertTrue(present(5005) && present(5006));
        assertFalse(resMap().find(5001L).checkOK());
        assertEquals("1", Controller.brandsPool.UnityIdType.get("103"));
    }

    /** Opened with a duplication's id, the wait screen downloads its resources, then opens AR; at once when all are here. */
    @Test
    public void waitScreenDownloadsTheDuplicationThenOpensAr() throws Exception {
        syncResources();
        // The id is put as a long extra; the screen starts its download from it on creation.
        Robolectric.buildActivity(WaitForDLARRes.class, new Intent().putExtra("dup_id", 102L)).setup();
        final Intent[] ar = {null};
        // The predicate stores each polled intent, so the one that ends the wait can be inspected
        // afterwards.
        assertTrue(Settle.until(() -> (ar[0] = next()) != null));
        assertEquals(UnityActivity.class.getName(), ar[0].getComponent().getClassName());
        assertTrue(present(5003) && present(5004));
        // Its resources are now present, so a second wait screen for 102 must still open AR.
        Robolectric.buildActivity(WaitForDLARRes.class, new Intent().putExtra("dup_id", 102L)).setup();
        assertTrue(Settle.until(() -> (ar[0] = next()) != null));
        assertEquals(UnityActivity.class.getName(), ar[0].getComponent().getClassName());
    }

    /** Opened or brought back without extras, the wait screen waits and opens nothing. */
    @Test
    public void waitScreenWithoutExtrasOpensNothing() throws Exception {
        // Created and then brought back with an empty intent, so both entry paths see no dup_id.
        WaitForDLARRes w = Robolectric.buildActivity(WaitForDLARRes.class).setup().newIntent(new Intent()).get();
        assertNull(next());
        assertFalse(w.isFinishing());
    }

    /** Unity's load request: a present resource is answered at once, a missing one after its download, an unknown one not. */
    @Test
    public void resourceLoadAnswersPresentAtOnceMissingAfterDownload() throws Exception {
        syncResources();
        List<String> got = heard(EventMsg.getResource_Load_Event);
        // 5004 is not yet on disk, so nothing is answered during this call.
        Controller.brandsPool.checkedResourcesDownload("5004");
        assertTrue(got.isEmpty());
        // The answer arrives only once the download completes.
        assertTrue(Settle.until(() -> got.size() == 1));
        assertEquals("{\"res_id\":\"5004\",\"res_name\":\"leifeng_tower\"}", got.get(0));
        assertTrue(present(5004));
        // Now present, so the answer is delivered within the call; the size is checked without
        // waiting.
        Controller.brandsPool.checkedResourcesDownload("5004");
        assertEquals(2, got.size());
        // An id the map does not know: after 500 ms, still no answer.
        Controller.brandsPool.checkedResourcesDownload("4242");
        Settle.run(500);
        assertEquals(2, got.size());
    }

    /**
     * Identify answers hold only targets whose resource the map knows, each with its own roles; a role's model
     * is named once downloaded. An id of no known type is still asked for and answered.
     */
    @Test
    public void identifyKeepsKnownTargetsAndTheirOwnRoles() throws Exception {
        syncResources();
        List<String> got = heard(EventMsg.eGetDupIdentifyData);
        // A role's JSON: its id, its type, the id of the target it belongs to, and its resource
        // id.
        String role = "{\"id\":%d,\"type\":%d,\"parent_target_id\":%d,\"res_id\":%d}";
        // Target 7 uses known resource 5001, with roles 70 (resource 5002), 71 (no resource) and
        // 72, which names target 8 as its parent. Target 8 uses resource 9999, which the map does
        // not know. The answer should keep target 7 with only roles 70 and 71.
        Controller.brandsPool.AddDupTargetsData("{\"dupId\":555,\"data\":["
                + "{\"target\":{\"id\":7,\"res_id\":5001},\"roles\":[" + String.format(role, 70, 1, 7, 5002) + ","
                + String.format(role, 71, 2, 7, 0) + "," + String.format(role, 72, 1, 8, 5002) + "]},"
                + "{\"target\":{\"id\":8,\"res_id\":9999},\"roles\":[" + String.format(role, 80, 1, 8, 5004) + "]}]}");
        Controller.brandsPool.GetDupTargetUnityJson(555, true);
        JsonObject sets = new JsonParser().parse(got.get(0)).getAsJsonObject();
        // Answers are keyed by resource id, so the only key is "5001".
        assertArrayEquals(new Object[]{"5001"}, sets.keySet().toArray());
        JsonArray roles = sets.getAsJsonObject("5001").getAsJsonArray("targets").get(0).getAsJsonObject().getAsJsonArray("targetRoles");
        assertEquals(2, roles.size());
        assertEquals("70", roles.get(0).getAsJsonObject().get("id").getAsString());
        // Role 70's model 5002 is not yet downloaded, so its res_name is empty.
        assertEquals("", roles.get(0).getAsJsonObject().get("res_name").getAsString());
        assertEquals("71", roles.get(1).getAsJsonObject().get("id").getAsString());
        Controller.brandsPool.checkedResourcesDownload("5002");
        assertTrue(Settle.until(() -> resMap().find(5002L).checkOK()));
        Controller.brandsPool.GetDupTargetUnityJson(555, true);
        // After 5002 is downloaded, the same request names its model.
        assertTrue(got.get(1).contains("\"res_id\":\"5002\",\"res_name\":\"tianmen_fairy\""));
        // No bindings are stored for dup 999, so they are requested and answered later, as an
        // empty object.
        Controller.brandsPool.GetDupTargetUnityJson(999, true);
        assertTrue(Settle.until(() -> got.size() == 3));
        assertEquals("{}", got.get(2));
    }

    /** Unity waits for the bindings of the id it asked for: another brand's reply coming first is not its answer. */
    @Test
    public void identifyAnswersUnityWithTheIdItAskedFor() throws Exception {
        syncResources();
        List<String> got = heard(EventMsg.eGetDupIdentifyData);
        // Unity asks for 102 first; 101's bindings then arrive, but the answer must be 102's,
        // which is keyed by resource 5003.
        Controller.brandsPool.GetDupTargetUnityJson(102, true);
        Controller.brandsPool.AddDupTargetsData("{\"dupId\":101,\"data\":[{\"target\":{\"id\":7,\"res_id\":5001},\"roles\":[]}]}");
        assertTrue(Settle.until(() -> !got.isEmpty()));
        assertTrue(got.get(0), got.get(0).startsWith("{\"5003\":"));
    }

    /** The brands' bindings are asked for one reply after another; a brand whose reply stores nothing is passed over. */
    @Test
    public void brandBindingsPassOverABrandWhoseReplyStoresNothing() throws Exception {
        // A local server on an ephemeral port answers the bindings request for each brand.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Takes dup_id from the query string. Brand 1 gets an unsuccessful reply, and any
            // other brand gets an empty data list under its own dupId.
            String dup = ex.getRequestURI().getQuery().replaceAll(".*dup_id=(\\d+).*", "$1");
            byte[] body = (dup.equals("1") ? "{\"success\":false}" : "{\"dupId\":" + dup + ",\"data\":[]}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The request's URL lives on a shared RequestAction constant, so it is pointed at the
        // local server and restored in finally.
        RequestContent rc = RequestAction.getResourcesIdentify.requestContent;
        String old = rc.getRequestUrl();
        rc.setRequestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/getBrandDupIdentify?");
        try {
            // Two brands, 1 then 2. Once brand 2's entry is stored, brand 1's empty-handed reply
            // did not stop the chain.
            Controller.brandsPool.Exec(EventMsg.getBrandList, "{\"getBrandList\":{\"data\":[{\"id\":\"1\"},{\"id\":\"2\"}]}}");
            assertTrue(Settle.until(() -> Controller.brandsPool.duplicationTargetsLst.find(2) != null));
        } finally {
            rc.setRequestUrl(old);
            server.stop(0);
        }
    }
}
