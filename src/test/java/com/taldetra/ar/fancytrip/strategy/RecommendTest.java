/*
 * Robolectric tests of the recommendation tab, the topic list, the scenic-spot list and the spot
 * detail screen. Setup fixes the location and loads marker types into the shared data pool. The
 * tab's results are cached in datasPool.specialMaps under a location key or a city name. A fresh
 * reply is added to the near-me results, while a cached city is shown alone. Some tests dispatch
 * hand-made replies through the message dispatcher to check how cards and rows bind data that
 * lacks fields.
 */
package com.taldetra.ar.fancytrip.strategy;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpot;
import com.taldetra.ar.fancytrip.model.bean.openCityList;
import com.taldetra.ar.fancytrip.view.activity.MainActivity;
import com.taldetra.ar.fancytrip.view.activity.ScenicSpotDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.ScenicSpotsActivity;
import com.taldetra.ar.fancytrip.view.activity.SpecialsActivity;
import com.taldetra.ar.fancytrip.view.fragment.StrategyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recommendation tab (kept per city) and the lists of topics and scenic spots near me. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    @Before
    public void atTianmenshan() throws Exception {
        // Places the user at the same fixed point the server's strategies use, so distances come
        // out as 0.
        Controller.appLocation.setLatLng(29.0513, 110.4817);
        // Marker types must be loaded before the screens run, and the request is asynchronous, so
        // the pool is polled until it holds some.
        Controller.datasPool.getMarkerTypeName();
        assertTrue(Settle.until(() -> !Controller.datasPool.markerTypeObj.isEmpty()));
    }

    private static String title(ViewPager pager, int page) {
        // Relies on the pager's children being in page order.
        return ((TextView) pager.getChildAt(page).findViewById(R.id.strategy_item_title)).getText().toString();
    }

    private static void showTab(MainActivity a) throws Exception {
        RadioGroup tabs = a.findViewById(R.id.radio_navigation_group);
        // Checking another tab first, then the recommendation tab, always produces a change, so
        // the tab is shown afresh even when it is already current; the 500 ms settle lets its
        // request start.
        tabs.check(R.id.radio_navigation_find);
        tabs.check(R.id.radio_navigation_recommend);
        Settle.run(500);
    }

    @Test
    public void recommendTabShowsStrategiesNearMeKeptPerCityAndACardOpensItsStrategy() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(a);
        ViewPager pager = a.findViewById(R.id.clip_viewPager);
        assertTrue(Settle.until(() -> pager.getAdapter().getCount() == 2));
        assertEquals("天门山一日游", title(pager, 0));
        assertEquals("0米", ((TextView) pager.getChildAt(0).findViewById(R.id.this_distance)).getText().toString());
        // The near-me results are cached under the location key, with the same two strategies the
        // pager shows.
        assertEquals(2, Controller.datasPool.specialMaps.get("定位").size());
        pager.getChildAt(1).findViewById(R.id.clip_pager_layout).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("502", detail.getStringExtra("StrategyID"));

        // A city picked on the map: its strategies, then the ones near me.
        openCityList hangzhou = new openCityList();
        hangzhou.name = "杭州市";
        hangzhou.latitude = "30.25";
        hangzhou.longitude = "120.15";
        // Setting checkedOpenCity makes the next show ask for that city's strategies; the three
        // pages are the city's one plus the two near me.
        Controller.appOpenCityInfo.checkedOpenCity = hangzhou;
        showTab(a);
        assertTrue(Settle.until(() -> pager.getAdapter().getCount() == 3));
        assertEquals("西湖慢游", title(pager, 0));
        // Shown again, the city comes from the cache (a fresh reply would add the ones near me).
        showTab(a);
        // On this show the city's single cached strategy is used on its own, so the pager has one
        // page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, Controller.datasPool.specialMaps.get("杭州市").size());
    }

    /** A reply that is an error page, not JSON, leaves the lists as they were. */
    @Test
    public void anErrorPageForAListLeavesTheListAsItWas() {
        String page = "<html><body>502 Bad Gateway</body></html>";
        assertTrue(Controller.datasPool.setDatasPoolScenicSpot(page).isEmpty());
        assertTrue(Controller.datasPool.setDatasPoolRecommendWare(page).isEmpty());
    }

    @Test
    public void aTabShownBeforeItsViewIsMadeShowsTheCachedStrategies() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(a);
        assertTrue(Settle.until(() -> Controller.datasPool.specialMaps.containsKey("定位")));
        // The fragment is marked visible before it is added and has a view; when its view is made,
        // it must fill the pager from the cached two strategies near me.
        StrategyFragment tab = StrategyFragment.newInstance(null);
        tab.setUserVisibleHint(true); // a pager shows its current page before the page's view is made
        a.getSupportFragmentManager().beginTransaction().add(tab, "shown first").commitNow();
        assertEquals(2, ((ViewPager) tab.getView().findViewById(R.id.clip_viewPager)).getAdapter().getCount());
    }

    @Test
    public void aRecreatedMainScreenLeavesTheOldTabOutOfTheReplies() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        showTab(c.get());
        assertTrue(Settle.until(() -> Controller.datasPool.specialMaps.containsKey("定位")));
        // After a recreate, the old tab's fragment is gone. Choosing a city with no strategies
        // must then end with the no-data toast from the new tab.
        c.recreate(); // a configuration change
        openCityList far = new openCityList();
        far.name = "漠河市";
        far.latitude = "52.97";
        far.longitude = "122.54";
        Controller.appOpenCityInfo.checkedOpenCity = far;
        showTab(c.get());
        assertTrue(Settle.until(() -> Controller.datasPool.specialMaps.containsKey("漠河市")));
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStrategyCardWithoutDescriptionShowsItsStarsTagsAndDistance() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(a);
        ViewPager pager = a.findViewById(R.id.clip_viewPager);
        assertTrue(Settle.until(() -> pager.getAdapter().getCount() == 2));
        // A reply dispatched straight to the tab: one strategy with no description, star 8, one
        // label, at the fixed point.
        AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eGetRecommendStrategyLst,
                "{\"success\":true,\"data\":[{\"id\":509,\"title\":\"无描述\",\"star\":8,\"labelDescs\":\"1\",\"lat\":29.0513,\"lng\":110.4817}]}");
        assertTrue(Settle.until(() -> pager.getAdapter().getCount() == 1 && title(pager, 0).equals("无描述")));
        // A star value of 8 shows as a rating of 4, half the value, and the single label gives one
        // tag view.
        assertEquals(4f, ((RatingBar) pager.getChildAt(0).findViewById(R.id.strategy_star)).getRating(), 0);
        assertEquals(1, ((ViewGroup) pager.getChildAt(0).findViewById(R.id.market_type)).getChildCount());
        assertEquals("0米", ((TextView) pager.getChildAt(0).findViewById(R.id.this_distance)).getText().toString());
    }

    @Test
    public void aScenicSpotRowShownAgainForASpotWithoutPlaceShowsNoDistance() throws Exception {
        ScenicSpotsActivity spots = Robolectric.buildActivity(ScenicSpotsActivity.class).setup().get();
        ListView list = spots.findViewById(R.id.scenic_spot_list);
        assertTrue(Settle.until(() -> list.getAdapter().getCount() == 3));
        View row = list.getAdapter().getView(0, null, list);
        // A spot that has a position shows a distance ending in M.
        assertTrue(((TextView) row.findViewById(R.id.this_distance)).getText().toString().endsWith("M"));
        AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eGetRecommendSpotLst,
                "{\"success\":true,\"data\":[{\"id\":1009,\"name\":\"无名景区\",\"star\":6,\"logo\":\"img/spot.png\"}]}");
        assertTrue(Settle.until(() -> list.getAdapter().getCount() == 1));
        // Rebinding reuses the old row view; a spot without coordinates must clear the distance
        // text left over from before, leaving it empty.
        list.getAdapter().getView(0, row, list);
        assertEquals("无名景区", ((TextView) row.findViewById(R.id.scenic_spot_title)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.this_distance)).getText().toString());
    }

    @Test
    public void topicsAndScenicSpotsAskForTheirListsHereAndARowOpensIt() throws Exception {
        SpecialsActivity specials = Robolectric.buildActivity(SpecialsActivity.class).setup().get();
        ListView topics = specials.findViewById(R.id.special_list);
        assertTrue(Settle.until(() -> topics.getAdapter().getCount() == 1));
        View topic = topics.getAdapter().getView(0, null, topics);
        assertEquals("湘西山水", ((TextView) topic.findViewById(R.id.special_item_title)).getText().toString());
        topic.findViewById(R.id.special_item_part1).performClick();
        assertEquals("502", shadowOf(specials).getNextStartedActivity().getStringExtra("StrategyID"));

        ScenicSpotsActivity spots = Robolectric.buildActivity(ScenicSpotsActivity.class).setup().get();
        ListView list = spots.findViewById(R.id.scenic_spot_list);
        assertTrue(Settle.until(() -> list.getAdapter().getCount() == 3));
        int at = 0;
        while (!((ScenicSpot) list.getAdapter().getItem(at)).name.equals("武陵源")) at++;
        list.getAdapter().getView(at, null, list).performClick();
        Intent open = shadowOf(spots).getNextStartedActivity();
        assertEquals(ScenicSpotDetailActivity.class.getName(), open.getComponent().getClassName());

        ScenicSpotDetailActivity a = Robolectric.buildActivity(ScenicSpotDetailActivity.class, open).setup().get();
        ViewGroup posts = a.findViewById(R.id.spot_hot_post_container), nearby = a.findViewById(R.id.spot_nearby_spots_container),
                inner = a.findViewById(R.id.spot_inner_spots_container);
        // The three sections fill from separate requests, so all are polled together.
        assertTrue(Settle.until(() -> posts.getChildCount() > 0 && nearby.getChildCount() > 0 && inner.getChildCount() > 0));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.market_type)).getChildCount());
        assertEquals("距离33km", ((TextView) a.findViewById(R.id.spot_txt_distance)).getText().toString());
        assertEquals(1, nearby.getChildCount());
        assertEquals("黄石寨", ((TextView) nearby.findViewById(R.id.spot_detail_nearbyspot_name)).getText().toString());
        assertEquals("武陵源三日行", ((TextView) inner.findViewById(R.id.spot_detail_strategy_name)).getText().toString());
        Settle.run(200); // the same screen again: past the 150 ms repeat block
        nearby.getChildAt(0).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra(Constants.BundleKey.KEY_SPOT_DATA).contains("黄石寨"));
    }

    private static Intent spot(long id, String name) {
        return new Intent().putExtra(Constants.BundleKey.KEY_SPOT_DATA, "{\"id\":" + id + ",\"name\":\"" + name + "\",\"logo\":\"img/spot_wulingyuan.png\"}");
    }

    /** A nearby spot opened on the screen is the one it shows when built again from its intent, as on a turn of the device. */
    @Test
    public void aNearbySpotOpenedOnTheScreenStaysWhenItIsBuiltAgain() throws Exception {
        // newIntent switches the screen to another spot; the activity's current intent must then
        // carry that spot, so a rebuild from it shows the new one.
        ScenicSpotDetailActivity a = Robolectric.buildActivity(ScenicSpotDetailActivity.class, spot(1002, "武陵源")).setup().newIntent(spot(1005, "黄石寨")).get();
        ScenicSpotDetailActivity turned = Robolectric.buildActivity(ScenicSpotDetailActivity.class, a.getIntent()).setup().get();
        assertEquals("黄石寨", ((TextView) turned.findViewById(R.id.base_title)).getText().toString());
    }
}
