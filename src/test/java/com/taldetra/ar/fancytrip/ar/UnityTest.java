/*
 * Drives UnityActivity and checks both what the app sends to Unity and what it does on Unity's
 * commands. Everything sent to Unity is appended to the text of the first child of
 * unity_container, which unity() reads. ask sends a command and waits until the text after the
 * last "LoadHelper" holds the reply. opens sends a command and checks the screen started and one
 * of its extras. newPlayer and login create real accounts on the server, and next reads intents
 * recorded by the application. ArResourcesTest and PostcardTest reuse these helpers.
 */
package com.taldetra.ar.fancytrip.ar;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.UnityActivity;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.LoginCodeRequest;
import com.taldetra.ar.fancytrip.model.bean.LoginUserRequest;
import com.taldetra.ar.fancytrip.model.bridges.AmapLocationData;
import com.taldetra.ar.fancytrip.view.activity.DynamicDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.DynamicPublishActivity;
import com.taldetra.ar.fancytrip.view.activity.LetterDetailsActivity;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.activity.MainActivity;
import com.taldetra.ar.fancytrip.view.activity.OtherPlayerCenterInfoActivity;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.WebViewActivity;
import com.taldetra.ar.fancytrip.view.activity.WriteLettersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AR screen with the Unity stand-in: what the app sends to Unity, and what it does on Unity's requests. */
@RunWith(RobolectricTestRunner.class)
public class UnityTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What Unity has been sent: the stand-in's view lists each message. */
    static String unity(UnityActivity a) {
        // Relies on the container's first child being a TextView that accumulates every message.
        return ((TextView) ((LinearLayout) a.findViewById(R.id.unity_container)).getChildAt(0)).getText().toString();
    }

    static Intent arIntent(String mode, String dupInfo) {
        return new Intent(app(), UnityActivity.class).putExtra(Constants.BundleKey.KEY_UNITY_MODE, mode)
                .putExtra(Constants.BundleKey.KEY_DUPICATION_INFO_DATA, dupInfo);
    }

    static UnityActivity open(Intent intent) throws Exception {
        final UnityActivity a = Robolectric.buildActivity(UnityActivity.class, intent).setup().get();
        // Waits until UnityActivity reports itself started, so later commands reach it.
        assertTrue(Settle.until(() -> UnityActivity.IsStarted()));
        return a;
    }

    /** Sends Unity's request; the app's last message to Unity must hold the answer. */
    static void ask(UnityActivity a, String cmd, String param, String answer) throws Exception {
        a.SendAppCommand(cmd, param);
        // Only the text after the last "LoadHelper" is searched, so an earlier reply cannot
        // satisfy a later ask.
        assertTrue(cmd, Settle.until(() -> unity(a).substring(unity(a).lastIndexOf("LoadHelper")).contains(answer)));
    }

    /** A new player of the server (phone and SMS code). */
    static long newPlayer() {
        // Builds "137" plus eight digits. Adding 100000000 keeps leading zeros, and substring(1)
        // drops the added 1. For example, a remainder of 4321 gives 100004321, then "00004321",
        // then "13700004321".
        String phone = "137" + (System.nanoTime() % 100000000 + 100000000L + "").substring(1);
        // Requests an SMS code for the phone, then logs in with it; the new player's id is the
        // result.
        String code = new Gson().fromJson(HttpRequest.sendGet(HttpRequestUrl.getLoginCode + "phone=" + phone), LoginCodeRequest.class).data.code;
        return new Gson().fromJson(HttpRequest.sendGet(HttpRequestUrl.LoginByPhone + "phone=" + phone + "&code=" + code), LoginUserRequest.class).data.id;
    }

    /** Logs a new player in the way a stored id is logged in at start. */
    static long login() throws Exception {
        final long id = newPlayer();
        // The login completes in the background, so the user id is polled until it matches.
        Controller.appUser.LoginByPlayerId("" + id, app());
        assertTrue(Settle.until(() -> Controller.appUser.GetUserId() == id));
        return id;
    }

    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void opens(UnityActivity a, String cmd, String param, Class<?> screen, String key, Object value) {
        a.SendAppCommand(cmd, param);
        Intent i = next();
        assertEquals(cmd, screen.getName(), i.getComponent().getClassName());
        // Extras are compared with equals, so an id must be given with the type it is stored
        // under, such as the string "10000002".
        if (key != null) assertEquals(cmd, value, i.getExtras().get(key));
    }

    /** Until Unity reports ready the commands wait, then reach it in the order they were made. */
    @Test
    public void commandsWaitForUnityThenFlowInOrder() throws Exception {
        // The location is set before the activity exists, so the location event sent to Unity
        // carries these coordinates.
        Controller.appLocation.loc = new AmapLocationData();
        Controller.appLocation.loc.latitude = 29.05;
        Controller.appLocation.loc.longitude = 110.48;
        // Created, started and resumed but not yet visible, so Unity has not reported ready.
        ActivityController<UnityActivity> c = Robolectric.buildActivity(UnityActivity.class,
                arIntent("1", "{\"ids\":[\"101\"],\"Id\":\"101\"}")).create().start().resume();
        Settle.run(300);
        // Only the initial "AR" line: every command is still waiting.
        assertEquals("AR\n", unity(c.get()));
        // Making it visible lets Unity report ready, and the waiting commands then flow.
        c.visible();
        assertTrue(Settle.until(() -> unity(c.get()).contains("Amap_Location_Update_Event")));
        String s = unity(c.get());
        int mode = s.indexOf("\"LUA:Unity_Mode_Event\",\"content\":{\"mode\":1}");
        int audio = s.indexOf("\"LUA:Auto_Guide_Audio_Event\",\"content\":{\"enable\":false}");
        int dup = s.indexOf("\"LUA:Get_Duplication_Info_Event\",\"content\":{\"ids\":[\"101\"],\"Id\":\"101\"}");
        int interval = s.indexOf("\"LUA:Set_Label_Interval_Event\",\"content\":{\"interval\":30}");
        // mode must be above 0, after the initial line, and then come audio, the duplication info,
        // the label interval and finally the location.
        assertTrue(s, 0 < mode && mode < audio && audio < dup && dup < interval
                && interval < s.indexOf("\"latitude\":29.05,\"longitude\":110.48"));
    }

    /** Entering AR from the map: label mode, with the place labels around. */
    @Test
    public void mapEntersArInLabelModeWithPlaceLabels() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_enter_ar).performClick();
        Intent i = next();
        // Entering from the map button sets mode "0", label mode.
        assertEquals("0", i.getStringExtra(Constants.BundleKey.KEY_UNITY_MODE));
        Controller.appmapService.startSyncArea(110.481, 29.052, 3);
        // The labels are loaded before AR opens, so the labels event carries them.
        assertTrue(Settle.until(() -> Controller.appmapService.GetLocationUnityLabelDataForJson(0).contains("天门山停车场")));
        UnityActivity a = open(i);
        assertTrue(Settle.until(() -> unity(a).contains("\"LUA:Unity_Mode_Event\",\"content\":{\"mode\":0}")));
        assertTrue(unity(a).contains("\"LUA:Data_Location_Labels_Events\",\"content\":{\"data\":{"));
        assertTrue(unity(a).contains("天门山停车场"));
    }

    /** Unity's requests, each answered to Unity; following and tasks ask for a login first. */
    @Test
    public void unityRequestsAreAnswered() throws Exception {
        ArResourcesTest.syncResources();
        UnityActivity a = open(arIntent("1", "{\"ids\":[\"101\"],\"Id\":\"101\"}"));
        ask(a, "Data_Identify_Events", "101", "\"LUA:Data_Identify_Events\",\"content\":{\"5001\":");
        ask(a, "Resource_Load_Event", "5002", "\"LUA:Resource_Load_Event\",\"content\":{\"res_id\":\"5002\",\"res_name\":\"tianmen_fairy\"}");
        ask(a, "Get_Postcard_Info_By_Pwd_Event", "000000", "\"LUA:Get_Postcard_Info_By_Pwd_Event\",\"content\":{\"getCodeToPostcard\":");
        // Role 70's task list must include task 801.
        ask(a, "Role_Task_Lst_Info_Event", "70", "\"tid\":\"801\",\"name\":\"寻找天门洞\"");
        // Not logged in, each of these commands opens the login screen instead of answering.
        for (String cmd : new String[]{"Favor_Player_Event", "Task_Accept_Event", "Task_Finish_Event"}) {
            a.SendAppCommand(cmd, "1");
            Settle.run(100);
            assertEquals(cmd, LoginActivity.class.getName(), next().getComponent().getClassName());
        }
        long me = login(), other = newPlayer();
        ask(a, "Favor_Player_Event", "" + other, "\"LUA:Favor_Player_Event\",\"content\":{\"followid\":\"" + other + "\",\"id\":\"" + me + "\"");
        ask(a, "Task_Accept_Event", "802", "\"LUA:Task_Accept_Event\",\"content\":{\"success\":true");
        // Takes the player task's id from the accept reply: the first "id" in the first nested
        // object after that reply's content.
        String ptid = unity(a).replaceAll("(?s).*Task_Accept_Event\",\"content\":\\{[^{]*\\{\"id\":\"(\\d+)\".*", "$1");
        ask(a, "Task_Update_Step_Event", "{\"rid\":\"80\",\"tid\":\"802\",\"ptid\":\"" + ptid + "\",\"tsid\":\"1\"}",
                "\"LUA:Task_Update_Step_Event\",\"content\":{\"success\":true");
        ask(a, "Task_Finish_Event", ptid, "\"LUA:Task_Finish_Event\",\"content\":{\"success\":true,\"errorCode\":0,\"data\":{\"id\":\"" + ptid + "\",\"tid\":\"802\",\"name\":\"登雷峰塔\",\"desc\":\"登上雷峰塔看夕照\",\"type\":1,\"status\":1");
        ask(a, "Player_Task_Lst_Event", "", "\"LUA:Player_Task_Lst_Event\",\"content\":{\"success\":true,\"errorCode\":0,\"data\":[{\"id\":\"" + ptid);
        ask(a, "Auto_Guide_Audio_Event", "1", "\"LUA:Auto_Guide_Audio_Event\",\"content\":{\"enable\":true}");
        // The same command toggles guide audio on and then off, which leaves the strategy player
        // closed.
        ask(a, "Auto_Guide_Audio_Event", "1", "\"LUA:Auto_Guide_Audio_Event\",\"content\":{\"enable\":false}");
        assertFalse(Controller.audioPlayerStatus.strategyAudioPlayerOpen);
    }

    /** Unity opens the app's screens with what they read. */
    @Test
    public void unityOpensAppScreens() throws Exception {
        UnityActivity a = open(arIntent("1", null));
        opens(a, "Open_baike_Detail", "{\"id\":3002,\"name\":\"天门洞\",\"desc\":\"d\",\"logo\":\"l\"}", WebViewActivity.class,
                "web_url", HttpRequestUrl.Http_Baike_Url + "3002");
        opens(a, "Goto_Player_Detail_Event", "10000002", OtherPlayerCenterInfoActivity.class, Constants.BundleKey.KEY_PLAYER_ID, "10000002");
        opens(a, "Goto_Player_Post_Detail_Event", "{\"id\":1}", DynamicDetailActivity.class, Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA, "{\"id\":1}");
        opens(a, "Publish_Post_Event", "/sdcard/ar.jpg", DynamicPublishActivity.class, Constants.BundleKey.KEY_DYNAMIC_IMAGE_URL, "/sdcard/ar.jpg");
        opens(a, "Open_Strategy_Detail", "501", StrategyDetailActivity.class, "StrategyID", "501");
        opens(a, "Write_Postcard_Event", "", WriteLettersActivity.class, null, null);
        opens(a, "Postcard_Detail_Info_Event", "{}", LetterDetailsActivity.class, "LetterDetails", "{}");
        // Saving a photo starts no screen.
        a.SendAppCommand("Save_Photo_To_Device_Event", "/sdcard/ar.jpg");
        Settle.run(300);
        assertNull(next());
    }
}
