/*
 * Tests the location service, guide audio playback, the single-post map screen and the map rules
 * in AppmapService. These cover point-in-polygon, picking the nearest spot, merging marker replies
 * and picking the nearest audio label. Some tests reach a live API whose base URL comes from the
 * fancytrip.api system property. Others call the service's handlers directly and watch the events
 * it dispatches through heard(). The screen helpers, and the static screen state they share, come
 * from MapHomeTest.
 */
package com.taldetra.ar.fancytrip.map;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonParser;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.Constants.EventMsg;
import com.taldetra.ar.fancytrip.controllers.AppService;
import com.taldetra.ar.fancytrip.controllers.AppmapService;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.view.activity.DynamicShowMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import static com.taldetra.ar.fancytrip.map.MapHomeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location service, the guide audio, a post on the map, and the rules the map rests on. */
@RunWith(RobolectricTestRunner.class)
public class MapServicesTest {

    /**
     * Each MediaPlayer source reports a 5000 ms duration and prepares with no delay, unless a test
     * swaps the provider.
     */
    @Before
    public void device() {
        // The device's player reads the length of any mp3 it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static String server(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("fancytrip.api") + path).openStream()) {
            // The \A delimiter makes the whole response body one token. Scanner.next() throws
            // NoSuchElementException on an empty body.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Events the app dispatches, as a listener of them receives them. */
    static List<Object> heard(EventMsg msg) {
        List<Object> got = new ArrayList<>();
        // The handler is never unregistered, so the returned list keeps growing for every later
        // dispatch of the message within the same run.
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, (m, p) -> got.add(p));
        return got;
    }

    static RegionItem item(long id, int type, double lat, double lng, String mp3, String ext) {
        RegionItem i = new RegionItem();
        // Both id and location_id are set to the same value.
        i.id = i.location_id = id;
        i.type = type;
        i.lat = lat;
        i.lng = lng;
        i.mp3 = mp3;
        i.extParams = ext;
        return i;
    }

    @Test
    public void aFixSetsLocationAndCitySendsThePositionRefreshesUsersPlaysTheNearestGuideAndLocateMeUsesIt() throws Exception {
        // Builds a fresh phone number: the prefix plus an eight-digit number from 10000000 upward,
        // so that each run registers a new user on the server.
        String phone = "139" + (10000000 + System.nanoTime() % 89999999);
        String code = new JsonParser().parse(server("api/getLoginCode?&phone=" + phone)).getAsJsonObject().getAsJsonObject("data").get("code").getAsString();
        long me = new JsonParser().parse(server("api/loginByPhone?&phone=" + phone + "&code=" + code)).getAsJsonObject().getAsJsonObject("data").get("id").getAsLong();
        Controller.appUser.playerInfo.id = me;
        Controller.appUser.SetLogin(true);
        Controller.appUser.appIsRegister = true;
        open(30.2425, 120.15);
        Controller.audioPlayerStatus.strategyAudioPlayerOpen = true;
        Controller.audioPlayerStatus.isNeedAudioPlayer = true;
        Application app = RuntimeEnvironment.getApplication();
        // Opening the app starts AppService. The test builds that service from the same intent so
        // it can feed it a location fix.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        AppService service = Robolectric.buildService(AppService.class, started).create().get();
        // The user markers are dropped first, so their return below proves that the fix triggered
        // a refresh.
        Controller.appmapService.lables.remove(1);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.2426);
        fix.setLongitude(120.1501);
        fix.setCity("杭州市");
        fix.setDistrict("西湖区");
        service.onLocationChanged(fix);
        // Playback starting shows that the fix picked the nearest guide audio, which is enabled by
        // the two audio flags above.
        assertTrue(Settle.until(() -> Controller.audioPlayerStatus.getAudioPlayerStatus()));
        assertEquals(new LatLng(30.2426, 120.1501), Controller.appLocation.getLatLng());
        // The address name is built from the city and district, joined by a middle dot.
        assertTrue(Controller.appOpenCityInfo.thisLocationAddress.name.startsWith("杭州市·西湖区"));
        assertTrue(Settle.until(() -> Controller.appmapService.lables.containsKey(1)));
        // The time tick makes the service upload the position. The server's marker query at the
        // new fix must then list this user.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(Settle.until(() -> server("api/getMarker?&lat=30.2426&lng=120.1501&type=1&size=1").contains("\"id\":" + me + ",")));
        click(view(R.id.location_show_me));
        // Locate-me targets the last fix, not the opening location.
        assertEquals(new LatLng(30.2426, 120.1501), get(map, "targetAddress"));
    }

    @Test
    public void theLocationServiceLetsGoOfItsReceiverWhenDestroyed() {
        Robolectric.buildService(AppService.class).create().destroy();
        // After destroy, no receiver remains for the position-update action.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.taldetra.ar.fancytrip.uppos")));
    }

    @Test
    public void guideAudioDownloadsPlaysPausesSeeksAndStopsOnPauseAndWhenItsPopupCloses() throws Exception {
        open(29.0513, 110.4817, 3, 4);
        Controller.audioPlayerStatus.startAudioPlayer();
        // Start shows a loading toast at once and a success toast once the player is prepared.
        // Seeking after a pause resumes playback.
        assertEquals("导览音频努力加载中...", ShadowToast.getTextOfLatestToast());
        assertTrue(Settle.until(() -> Controller.audioPlayerStatus.getAudioPlayerStatus()));
        assertEquals("导览音频加载成功", ShadowToast.getTextOfLatestToast());
        Controller.audioPlayerStatus.pauseAudioPlayer();
        assertFalse(Controller.audioPlayerStatus.getAudioPlayerStatus());
        Controller.audioPlayerStatus.seekAudioPlayer();
        assertTrue(Settle.until(() -> Controller.audioPlayerStatus.getAudioPlayerStatus()));
        tap(4);
        // The marker's audio comes over a slow network: the tap does not hold the screen while it prepares.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 1000));
        long before = SystemClock.uptimeMillis();
        inPopup(R.id.popup_ar_audio).performClick();
        // The clock must not move during the click, which shows that preparation does not block
        // the UI thread.
        assertEquals(before, SystemClock.uptimeMillis());
        android.media.MediaPlayer ar = (android.media.MediaPlayer) get(popup(), "publishAudioPlayer");
        assertTrue(Settle.until(ar::isPlaying));
        // Pausing the activity stops both the guide player and the popup's player.
        screen.pause();
        assertFalse(Controller.audioPlayerStatus.getAudioPlayerStatus());
        assertFalse(ar.isPlaying());
        tap(3);
        click(inPopup(R.id.popup_scenic_spot_audio));
        android.media.MediaPlayer player = (android.media.MediaPlayer) get(popup(), "publishAudioPlayer");
        assertTrue(Settle.until(player::isPlaying));
        popup().dismiss();
        // Dismissing the spot popup stops its own player.
        assertFalse(player.isPlaying());
    }

    @Test
    public void aPostOnTheMapIsAMarkerWithItsPopup() throws Exception {
        // Takes the first post the live API returns near these coordinates, as raw JSON.
        String post = new JsonParser().parse(server("api/getDynamics?&lat=29.05&lng=110.48&postid=0&limit=20"))
                .getAsJsonObject().getAsJsonArray("data").get(0).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicShowMapActivity.class);
        intent.putExtra(Constants.BundleKey.Dynamic_Show_Map, post);
        DynamicShowMapActivity a = Robolectric.buildActivity(DynamicShowMapActivity.class, intent).setup().get();
        assertTrue(Settle.until(() -> a.newMarker != null));
        assertEquals(new LatLng(a.dynamic.lat, a.dynamic.lng), a.newMarker.getPosition());
        a.onMarkerClick(a.newMarker);
        Settle.run(300);
        // Clicking the post's marker opens a popup titled with the post's address.
        assertEquals(a.publish.address, ((TextView) inPopup(R.id.popup_dynamic_title)).getText().toString());
    }

    @Test
    public void aSpotHoldsWhatLiesInItsBoundsAndTheNearestContainingSpotIsTaken() {
        // The four corners of the spot's bounding box, from north-west round to north-east.
        List<LatLng> ring = Arrays.asList(new LatLng(29.07, 110.46), new LatLng(29.033, 110.46), new LatLng(29.033, 110.503), new LatLng(29.07, 110.503));
        assertTrue(AppmapService.PtInPolygon(new LatLng(29.05, 110.48), ring));
        // A point north of the box and a point east of it both fall outside.
        assertFalse(AppmapService.PtInPolygon(new LatLng(29.08, 110.48), ring));
        assertFalse(AppmapService.PtInPolygon(new LatLng(29.05, 110.51), ring));
        List<Object> spot = heard(EventMsg.noMapScenicSpot);
        Controller.appmapService.centerLatLng = new LatLng(29.05, 110.48);
        String box = "\"northWestLat\":29.07,\"northWestLng\":110.46,\"southEastLat\":29.033,\"southEastLng\":110.503";
        Controller.appmapService.Exec(EventMsg.getMapScenicSpot, "{\"data\":[{\"id\":7,\"name\":\"far\"," + box + ",\"centerLatLng\":{\"lat\":29.06,\"lng\":110.49}},"
                + "{\"id\":8,\"name\":\"near\"," + box + ",\"centerLatLng\":{\"lat\":29.051,\"lng\":110.48}}]}");
        // Both spots have the same box and both contain the centre. Spot 8's centre is about 0.001
        // degrees away, against about 0.014 for spot 7, so spot 8 is taken.
        assertTrue(spot.get(0).toString().contains("\"scenicSpot_id\":8"));
        Controller.appmapService.centerLatLng = new LatLng(29.5, 110.48);
        // A centre outside every box falls back to the default spot name.
        Controller.appmapService.Exec(EventMsg.getMapScenicSpot, "{\"data\":[{\"id\":7,\"name\":\"far\"," + box + ",\"centerLatLng\":{\"lat\":29.06,\"lng\":110.49}}]}");
        assertTrue(spot.get(1).toString().contains("\"scenicSpot_name\":\"发现\""));
    }

    @Test
    public void anErrorReplyForTheSpotsFallsBackToNoSpot() {
        List<Object> spot = heard(EventMsg.noMapScenicSpot);
        String error = "{\"success\":false,\"error\":\"busy\",\"errorCode\":500}";
        Controller.appmapService.Exec(EventMsg.getMapScenicSpot, error);
        assertTrue(spot.get(0).toString().contains("\"scenicSpot_name\":\"发现\""));
        // An error reply for the details must only be handled without an exception.
        Controller.appmapService.Exec(EventMsg.getMapScenicSpotDetail, error);
    }

    @Test
    public void markerRepliesMergeByTypeAddressesByKindWithoutDuplicatesOrTheUserHimself() {
        Controller.appUser.playerInfo.id = 42;
        AppmapService s = Controller.appmapService;
        // Address markers, type 5, are filed under 100 plus their kind, so kind 3 goes to 103. Of
        // the two type-1 users, id 42 is the logged-in user and is dropped.
        s.ProcessNetData("{\"success\":true,\"data\":[{\"id\":1,\"location_id\":1,\"type\":5,\"extParams\":\"{\\\"kind\\\":3}\"},"
                + "{\"id\":2,\"location_id\":2,\"type\":1,\"extParams\":\"{\\\"id\\\":42}\"},{\"id\":3,\"location_id\":3,\"type\":1,\"extParams\":\"{\\\"id\\\":9}\"},"
                + "{\"id\":4,\"location_id\":4,\"type\":7,\"name\":\"a\"}]}");
        // A repeat of id 4 with a different name leaves the first entry as it was, so its name
        // stays "a".
        s.ProcessNetData("{\"success\":true,\"data\":[{\"id\":4,\"location_id\":4,\"type\":7,\"name\":\"b\"}]}");
        // A reply with success false adds nothing, so id 5 never appears.
        s.ProcessNetData("{\"success\":false,\"data\":[{\"id\":5,\"location_id\":5,\"type\":7}]}");
        assertEquals(1, s.getLabelsByType(103).size());
        assertEquals(null, s.getLabelsByType(5));
        assertEquals(Arrays.asList(3L), ids(s.getLabelsByType(1)));
        assertEquals(Arrays.asList(4L), ids(s.getLabelsByType(7)));
        assertEquals("a", s.findLabel(7, 4).name);
    }

    @Test
    public void equalMarkerItemsAreOneInAHashSet() {
        // Items with the same id and type are equal even when their position and audio differ.
        assertEquals(1, new HashSet<>(Arrays.asList(item(1, 7, 29.0, 110.0, null, null), item(1, 7, 29.1, 110.1, "a.mp3", null))).size());
    }

    static List<Long> ids(ObjHashSet<RegionItem> set) {
        List<Long> ids = new ArrayList<>();
        for (RegionItem i : set.toList()) ids.add(i.id);
        return ids;
    }

    @Test
    public void guideAudioOnPicksTheNearestLabelWithAudioWithin100Metres() {
        Controller.appLocation.setLatLng(29.0, 110.0);
        AppmapService s = Controller.appmapService;
        s.lables.put(7, new ObjHashSet<>());
        s.lables.get(7).Add(1, item(1, 7, 29.0002, 110.0, null, null));              // 22 m, no audio
        s.lables.get(7).Add(2, item(2, 7, 29.0, 110.00095, "http://127.0.0.1:1/b.mp3", null)); // 92 m
        s.lables.put(3, new ObjHashSet<>());
        s.lables.get(3).Add(3, item(3, 3, 29.0005, 110.0, "http://127.0.0.1:1/c.mp3", null)); // 55 m
        s.lables.get(3).Add(4, item(4, 3, 29.0010, 110.0, "http://127.0.0.1:1/d.mp3", null)); // 111 m
        List<Object> played = heard(EventMsg.ePlayerAudioForStrategy);
        Controller.audioPlayerStatus.isNeedAudioPlayer = true;
        // Only labels that have audio and lie within 100 m qualify. Item 3 at 55 m is nearer than
        // item 2 at 92 m, so item 3 is played.
        AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eScreenPlayerAudioData, "0");
        assertEquals(3L, ((RegionItem) played.get(0)).id);
        s.lables.get(3).Remove(3);
        s.lables.get(7).Remove(2);
        AppController.GetAppController().GetMsgDispatcher().DispathMessage(EventMsg.eScreenPlayerAudioData, "0");
        // With 3 and 2 gone, item 1 has no audio and item 4 is beyond 100 m, so nothing new is
        // played.
        assertEquals(1, played.size());
    }
}
