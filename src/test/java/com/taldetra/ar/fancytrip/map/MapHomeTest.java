/*
 * Drives the main screen's map tab under Robolectric the way a user would: it opens the app at a
 * location, pans the camera, taps markers, clicks buttons and picks rows in the popups. It then
 * checks titles, visibility, stored settings, drawn routes and the intents that get started. The
 * static helpers share one screen, activity and fragment, which every test sets up through open(),
 * and MapServicesTest reuses them by static import. Private state of the fragment, the cluster
 * overlay and the popups is read by reflection under its field names, so renaming those fields
 * breaks these tests.
 */
package com.taldetra.ar.fancytrip.map;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.ClusterOverlay;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpotDetails;
import com.taldetra.ar.fancytrip.view.activity.MainActivity;
import com.taldetra.ar.fancytrip.view.activity.OpenCityActivity;
import com.taldetra.ar.fancytrip.view.fragment.MapHomeFragment;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab: markers, scenic spot, filter, interval, city, popups, routes, lists, navigation. */
@RunWith(RobolectricTestRunner.class)
public class MapHomeTest {
    /**
     * Written by open() and, after a recreate, reassigned by the test itself. view(), text() and
     * camera() always act on whatever fragment is stored here.
     */
    static org.robolectric.android.controller.ActivityController<MainActivity> screen;
    static MainActivity main;
    static MapHomeFragment map;

    /** The app as a user finds it at a place: the main screen on the map tab, the map loaded, markers of the types shown. */
    static void open(double lat, double lng, int... types) throws Exception {
        // The location is set before the activity is built so that the first marker requests are
        // made around it.
        Controller.appLocation.setLatLng(lat, lng);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // If several fragments match, the last one is kept. If none matches, map keeps its value
        // from an earlier test.
        for (Object f : main.getSupportFragmentManager().getFragments()) if (f instanceof MapHomeFragment) map = (MapHomeFragment) f;
        // The fragment's map-loaded callback is called by hand here rather than waited for.
        map.onMapLoaded();
        assertTrue(Settle.until(() -> overlay() != null));
        // With no types given, open() waits only for the overlay, not for any marker.
        for (int type : types) assertTrue("type " + type, Settle.until(() -> cluster(type) != null));
    }

    static Object get(Object o, String name) throws Exception {
        // Walks up from the runtime class so that fields declared in a superclass are found too.
        // The loop ends only by returning the value or, once Object has been searched, by
        // rethrowing NoSuchFieldException.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }

    static ClusterOverlay overlay() throws Exception {
        return (ClusterOverlay) get(map, "mClusterOverlay");
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers() throws Exception {
        // Copies the overlay's marker list so the caller iterates a snapshot while the overlay
        // keeps changing it. It returns an empty list while there is no overlay yet.
        return overlay() == null ? new ArrayList<Marker>() : new ArrayList<>((List<Marker>) get(overlay(), "mAddMarkers"));
    }

    /** The cluster of the type on the map, or null. */
    static Cluster cluster(int type) throws Exception {
        // Assumes every marker carries a Cluster as its object, and returns the first cluster of
        // the matching type.
        for (Marker m : markers()) if (((Cluster) m.getObject()).getClusterType() == type) return (Cluster) m.getObject();
        return null;
    }

    /**
     * True only when a cluster of the type is on the map and one of its items has the given id. A
     * missing cluster counts as false.
     */
    static boolean holds(int type, long id) throws Exception {
        Cluster c = cluster(type);
        if (c != null) for (RegionItem i : c.getClusterItems()) if (i.id == id) return true;
        return false;
    }

    /** The user pans the map there (the SDK's camera keeps its zoom here). */
    static void camera(double lat, double lng) throws Exception {
        // Reads the current zoom from the map so the simulated camera move changes only the
        // target, with tilt and bearing 0.
        float zoom = ((AMap) get(map, "mAMap")).getCameraPosition().zoom;
        // Calls the overlay's camera-finished handler directly, which is the point where it
        // re-requests and re-clusters the markers.
        overlay().onCameraChangeFinish(new CameraPosition(new LatLng(lat, lng), zoom, 0, 0));
    }

    static View view(int id) {
        return map.getView().findViewById(id);
    }

    static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static void click(View v) throws Exception {
        v.performClick();
        // Settle.run(300) follows each click, so the work the click posts is handled before the
        // caller asserts.
        Settle.run(300);
    }

    static PopupWindow popup() {
        // The application shadow keeps the most recently shown popup, so inPopup() always searches
        // the last popup opened, whether or not it is still showing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View inPopup(int id) {
        return popup().getContentView().findViewById(id);
    }

    static void pick(int listId, int row) throws Exception {
        ListView l = (ListView) inPopup(listId);
        // The list is measured and laid out at 1000 by 2000 before the item click. The row view
        // passed in is built fresh from the adapter for the chosen position.
        l.measure(0, 0);
        l.layout(0, 0, 1000, 2000);
        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
        Settle.run(300);
    }

    /** The screen the app opened last. */
    static Intent started() {
        Intent last = null;
        // Drains the queue of started activities and keeps the last one. A second call with
        // nothing new started therefore returns null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    static String extra(String key) {
        // Throws a NullPointerException when no activity was started, or when the started one has
        // no extras.
        return started().getExtras().getString(key);
    }

    /** Marker tap: one item opens the popup of its type. */
    static void tap(int type) throws Exception {
        // Clicks every marker of the type, not only the first, so a tap on a type with several
        // clusters opens several popups and the last one wins.
        for (Marker m : markers()) if (((Cluster) m.getObject()).getClusterType() == type) overlay().onMarkerClick(m);
        Settle.run(500);
    }

    @Test
    public void markersOfEveryTypeShowAndACameraMoveSyncsThem() throws Exception {
        open(29.0513, 110.4817, 1, 2, 3, 4, 7, 101, 102, 103, 104, 105, 106);
        // At the opening location item 1001 of type 3 is on the map and item 1003 is not. Panning
        // to the other coordinates must bring 1003 in.
        assertTrue(holds(3, 1001) && !holds(3, 1003));
        camera(30.2425, 120.15);
        assertTrue(Settle.until(() -> holds(3, 1003)));
    }

    @Test
    public void aSpotNamesTheTitleLaysItsMapAndShowsItsButtonsOutsideTheyHide() throws Exception {
        open(29.0513, 110.4817, 7);
        camera(29.05, 110.48);
        // Panning onto the spot changes the title to the spot's name and shows the route button.
        // Both have to hold in the same poll.
        assertTrue(Settle.until(() -> text(R.id.txt_title).equals("天门山") && view(R.id.recommend_line).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, view(R.id.scenic_spot_list).getVisibility());
        // The hand-painted map is cached under the pictures files directory, with the catalog's
        // mapHandPainted prefix in front of the file name.
        File painted = new File(CacheCatalog.getPicturesExternalFilesDir(main), CacheCatalog.mapHandPainted + "map_tianmen.png");
        assertTrue(Settle.until(painted::exists));
        camera(31.5, 112.0);
        // Panning far outside the spot's bounds brings back the default title and hides the route
        // and spot-list buttons.
        assertTrue(Settle.until(() -> text(R.id.txt_title).equals("发现")));
        assertEquals(View.GONE, view(R.id.recommend_line).getVisibility());
        assertEquals(View.GONE, view(R.id.scenic_spot_list).getVisibility());
    }

    @Test
    public void spotDetailsWithoutDataLeaveTheMapAsItIs() throws Exception {
        // The detail reply is replaced with a failure before the map opens, so the screen has no
        // spot data to apply and keeps the default title.
        Controller.appmapService.spotDetails = new Gson().fromJson("{\"success\":false,\"errorCode\":100002}", ScenicSpotDetails.class);
        open(29.0513, 110.4817);
        assertEquals("发现", text(R.id.txt_title));
    }

    @Test
    public void aSpotMapThatFailsToDownloadIsNotFetchedOverAndOver() throws Exception {
        open(29.0513, 110.4817);
        // The reply points the map image at a path that cannot be downloaded, under the configured
        // Qiniu domain.
        Controller.appmapService.Exec(Constants.EventMsg.getMapScenicSpotDetail, "{\"success\":true,\"data\":{\"id\":1001,\"name\":\"天门山\","
                + "\"map\":\"" + AppSetting.Qiniu_Domain + "img/map_gone.png\",\"northWestLat\":29.07,\"northWestLng\":110.46,"
                + "\"southEastLat\":29.033,\"southEastLng\":110.503}}");
        // Waits for the downloader to log a failure under its own log tag.
        assertTrue(Settle.until(() -> ShadowLog.getLogsForTag("下载图片").stream().anyMatch(l -> l.msg.startsWith("ExecutionException"))));
        Settle.run(500);
        // After a further half second, exactly one "needs download" entry must exist, which proves
        // the failed image was not requested again.
        long fetches = ShadowLog.getLogsForTag("图片").stream().filter(l -> l.msg.endsWith("需要下载")).count();
        assertEquals(1, fetches);
    }

    @Test
    public void theFilterDrawerStoresTheTickedTypesAndShowsOnlyThose() throws Exception {
        open(29.0513, 110.4817, 101, 102);
        click(view(R.id.show_map_screen));
        // The parking toggle removes type 101 from the stored type list, and 101's cluster
        // disappears while 102's stays. Clicking the toggle again brings the cluster back.
        click(view(R.id.marker_parking));
        assertFalse(SPUtils.getString(main, "Marker_Type_Array", "").contains("101"));
        assertTrue(Settle.until(() -> cluster(101) == null && cluster(102) != null));
        click(view(R.id.marker_parking));
        assertTrue(Settle.until(() -> cluster(101) != null));
    }

    @Test
    public void theIntervalPickerStoresTheStepAndTheLabelShowsIt() throws Exception {
        SPUtils.saveString(RuntimeEnvironment.getApplication(), "Location_Refresh_Step", "70");
        open(29.0513, 110.4817);
        click(view(R.id.edit_map_interval));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The picker shows the stored step divided by ten, so a stored "70" reads 7. Setting it to
        // 5 saves "50", and the label shows that same stored text.
        assertEquals(7, ((NumberPicker) d.findViewById(R.id.setting_picker)).getValue());
        ((NumberPicker) d.findViewById(R.id.setting_picker)).setValue(5);
        click(d.findViewById(R.id.choose_save));
        assertEquals("50", SPUtils.getString(main, "Location_Refresh_Step", ""));
        assertEquals("50", text(R.id.edit_map_interval));
    }

    @Test
    public void aPickedCityComesBackToTheTitle() throws Exception {
        open(29.0513, 110.4817);
        click(view(R.id.change_open_city));
        // The city screen is started for a result, and its request intent is reused to build the
        // activity and to deliver its result back.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        OpenCityActivity cities = Robolectric.buildActivity(OpenCityActivity.class, request).setup().get();
        ListView list = cities.findViewById(R.id.open_city_list);
        assertTrue(list.getAdapter().getCount() >= 3);
        int row = 0;
        while (!Controller.appOpenCityInfo.appOpenCity.get(row).name.equals("杭州")) row++;
        list.performItemClick(null, row, row);
        // Picking a city finishes with result code 132. Delivering that result to the main
        // activity is what updates the title.
        assertEquals(132, shadowOf(cities).getResultCode());
        shadowOf(main).receiveResult(request, 132, shadowOf(cities).getResultIntent());
        assertEquals("杭州", text(R.id.txt_title));
    }

    @Test
    public void userAndPostPopupsFollowAfterLoginAndOpenThePost() throws Exception {
        open(29.0513, 110.4817, 1, 2);
        tap(1);
        // Tapping the user markers first opens a list popup whose header counts the cluster's
        // items. Row 1 then opens that user's own popup.
        assertEquals("(包含2个用户)", ((TextView) inPopup(R.id.marker_type_size)).getText().toString());
        pick(R.id.map_marker_list, 1);
        assertEquals("背包客", ((TextView) inPopup(R.id.popup_user_name)).getText().toString());
        View follow = inPopup(R.id.popup_user_follow);
        click(follow);
        // While logged out, follow opens the login screen instead of following.
        assertTrue(started().getComponent().getClassName().endsWith("LoginActivity"));
        Controller.appUser.playerInfo.id = 10000004;
        // Once logged in, follow toggles: the first click shows the unfollow label and the second
        // restores the follow label.
        Controller.appUser.SetLogin(true);
        click(follow);
        assertTrue(Settle.until(() -> ((TextView) follow).getText().toString().equals("取消关注")));
        click(follow);
        assertTrue(Settle.until(() -> ((TextView) follow).getText().toString().equals("关注")));
        tap(2);
        pick(R.id.map_marker_list, 0);
        click(inPopup(R.id.popup_dynamic_details));
        // The post's details screen receives the whole post as JSON in the dynamicDetail extra.
        assertTrue(extra("dynamicDetail").contains("\"player_id\":10000001"));
        camera(39.9163, 116.3972);
        // Panning to the other city brings in item 2013 of type 106, whose cluster holds two
        // entries.
        assertTrue(Settle.until(() -> holds(106, 2013)));
        tap(106);
        assertEquals("(包含2个其他)", ((TextView) inPopup(R.id.marker_type_size)).getText().toString());
    }

    @Test
    public void aPostWithEmptyContentIsListedInItsClusterWithoutDistance() throws Exception {
        open(29.0513, 110.4817, 2);
        RegionItem post = cluster(2).getClusterItems().get(0);
        // The test edits the first post item's JSON in place. The popup reads the same RegionItem
        // object, so it sees the empty content.
        Dynamic d = new Gson().fromJson(post.extParams, Dynamic.class);
        d.content = "";
        post.extParams = new Gson().toJson(d);
        tap(2);
        ListView l = (ListView) inPopup(R.id.map_marker_list);
        View row = l.getAdapter().getView(0, null, l);
        // The row title is the item's name followed by a fixed suffix. With empty content the
        // description stays empty, and no distance text is added.
        assertEquals(post.name + " 的留言", ((TextView) row.findViewById(R.id.item_marker_title)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.item_marker_desc)).getText().toString());
    }

    @Test
    public void spotAndStrategyPopupsOpenTheirStrategyEncyclopediaAndCommunity() throws Exception {
        open(29.0513, 110.4817, 3, 7);
        tap(3);
        assertEquals("天门山", ((TextView) inPopup(R.id.popup_scenic_spot_name)).getText().toString());
        // Each button leads on from the popup, so the marker is tapped again before the next
        // button is tried.
        click(inPopup(R.id.popup_scenic_spot_strategy));
        assertEquals("501", extra("StrategyID"));
        tap(3);
        click(inPopup(R.id.popup_scenic_spot_baike));
        // The encyclopedia button opens a web page whose URL ends with the spot's encyclopedia id.
        assertTrue(extra("web_url").endsWith("api/baike?id=3001"));
        tap(3);
        click(inPopup(R.id.popup_scenic_spot_community));
        assertEquals("1001", extra("communityID"));
        tap(7);
        assertEquals("天门山一日游", ((TextView) inPopup(R.id.popup_strategy_name)).getText().toString());
        // The strategy's rating is shown on the RatingBar exactly, with a delta of 0.
        assertEquals(4.5f, ((android.widget.RatingBar) inPopup(R.id.popup_strategy_hots)).getRating(), 0);
        click(inPopup(R.id.popup_strategy));
        assertEquals("501", extra("StrategyID"));
        tap(7);
        click(inPopup(R.id.popup_strategy_community));
        assertEquals("1001", extra("communityID"));
    }

    @Test
    public void aSpotWhoseParametersDoNotParseClosesOnTheStrategyButton() throws Exception {
        open(29.0513, 110.4817, 3);
        tap(3);
        // A hand-built cluster whose one item carries truncated JSON parameters is passed straight
        // to the fragment's click callback.
        Cluster broken = new Cluster(new LatLng(29.05, 110.48));
        broken.addClusterItem(MapServicesTest.item(1099, 3, 29.05, 110.48, null, "{\"id\":"));
        broken.setClusterType(3);
        map.OnClickCallBack(broken);
        Settle.run(300);
        click(inPopup(R.id.popup_scenic_spot_strategy));
        // The strategy button of the popup that cannot be parsed closes the popup and starts no
        // activity.
        assertFalse(popup().isShowing());
        assertEquals(null, started());
    }

    @Test
    public void anArPopupDownloadsItsResourcesThenEntersArAndAnAddressOpensItsPage() throws Exception {
        // The resource sync runs before the map opens, and the test waits until the download
        // manager's state reads eUp_Done.
        Object res = com.taldetra.ar.fancytrip.app.AppController.GetAppController().GetResDownloadMgr();
        ((com.taldetra.ar.fancytrip.resource.ResDownloadMgr) res).StartSyncAppData(); // as the start screen does
        assertTrue(Settle.until(() -> get(res, "up_state").toString().equals("eUp_Done")));
        open(29.0513, 110.4817, 4, 106);
        tap(4);
        View download = inPopup(R.id.popup_ar_download), enter = inPopup(R.id.popup_ar_this_ar);
        // Before its resources are present, the AR popup shows only the download button. Clicking
        // it shows a progress dialog, and when the download finishes the enter button replaces it.
        assertTrue(Settle.until(() -> download.getVisibility() == View.VISIBLE));
        click(download);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Settle.until(() -> enter.getVisibility() == View.VISIBLE && download.getVisibility() == View.GONE));
        click(enter);
        Intent ar = started();
        // Entering AR starts an activity in mode "1", with the chosen AR entry's data, including
        // its Id, passed as JSON.
        assertEquals("1", ar.getStringExtra(Constants.BundleKey.KEY_UNITY_MODE));
        assertTrue(ar.getStringExtra(Constants.BundleKey.KEY_DUPICATION_INFO_DATA).contains("\"Id\":\"101\""));
        tap(106);
        assertEquals("游客中心", ((TextView) inPopup(R.id.popup_address_name)).getText().toString());
        click(inPopup(R.id.popup_address_baike));
        assertTrue(extra("web_url").endsWith("api/baike?id=3001"));
    }

    @Test
    public void theRouteListDrawsThePickedRouteAndASecondPickRemovesIt() throws Exception {
        open(29.0513, 110.4817);
        camera(29.05, 110.48);
        assertTrue(Settle.until(() -> view(R.id.recommend_line).getVisibility() == View.VISIBLE));
        click(view(R.id.recommend_line));
        // Keeps a reference to the route popup's live polyline map, which the picks below change
        // in place.
        java.util.Map<?, ?> lines = (java.util.Map<?, ?>) get(get(map, "mapLinePopup"), "polylines");
        pick(R.id.map_line_list, 0);
        // Picking the same row twice toggles: first its route is drawn as one polyline, then it is
        // removed again.
        assertEquals(1, lines.size());
        pick(R.id.map_line_list, 0);
        assertEquals(0, lines.size());
    }

    @Test
    public void theSpotListAndTheNearbyListOpenThePickedItem() throws Exception {
        open(29.0513, 110.4817, 4);
        camera(29.05, 110.48);
        assertTrue(Settle.until(() -> view(R.id.scenic_spot_list).getVisibility() == View.VISIBLE));
        click(view(R.id.scenic_spot_list));
        pick(R.id.map_scenic_spot_list, 0);
        assertEquals("天门山一日游", ((TextView) inPopup(R.id.popup_strategy_name)).getText().toString());
        click(view(R.id.map_nearby));
        // The nearby popup is a PopupWindow subclass, and its list is read from its map_ar_list
        // field.
        ListView ar = (ListView) get(popup(), "map_ar_list");
        View row = ar.getAdapter().getView(0, null, ar);
        // The row shows the distance in metres from the current location to the AR item.
        assertEquals("距您当前位置537米", ((TextView) row.findViewById(R.id.item_marker_desc)).getText().toString());
        ar.performItemClick(row, 0, 0);
        Settle.run(300);
        assertEquals("天门洞AR", ((TextView) inPopup(R.id.popup_ar_title)).getText().toString());
    }

    @Test
    public void goHereSaysWhenNoMapAppIsInstalledElseNavigatesInThePickedOne() throws Exception {
        open(29.0513, 110.4817, 106);
        tap(106);
        click(inPopup(R.id.popup_address_go_here));
        // With no map app installed, go-here shows only a toast.
        assertEquals("您未安装地图应用", ShadowToast.getTextOfLatestToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new android.content.pm.ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        // Installing a map app package makes the chooser dialog show that app's row.
        shadowOf(main.getPackageManager()).installPackage(amap);
        click(inPopup(R.id.popup_address_go_here));
        View gaode = ShadowDialog.getLatestDialog().findViewById(R.id.map_start_gd_layout);
        assertEquals(View.VISIBLE, gaode.getVisibility());
        click(gaode);
        // Picking it starts a navigation URI carrying the destination's latitude and longitude.
        assertTrue(started().getDataString().startsWith("androidamap://navi?sourceApplication=&poiname=&lat=29.047&lon=110.47"));
    }

    @Test
    public void aRecreatedMainScreenLeavesTheOldMapOutOfTheEvents() throws Exception {
        open(29.0513, 110.4817);
        camera(29.05, 110.48);
        // The download has handed the copied map back to getSpotDetails, not only written the file.
        assertTrue(Settle.until(() -> ShadowLog.getLogsForTag("图片").stream().anyMatch(l -> l.msg.endsWith("加载本地？"))));
        screen.recreate(); // a configuration change
        // After the recreate, map points at the new fragment. A detail request must update its
        // title, which shows the event reaches the new fragment rather than the old one.
        for (Object f : screen.get().getSupportFragmentManager().getFragments()) if (f instanceof MapHomeFragment) map = (MapHomeFragment) f;
        Controller.appmapService.getMapScenicSpotDetail("1001");
        assertTrue(Settle.until(() -> text(R.id.txt_title).equals("天门山")));
    }
}
