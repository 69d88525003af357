/*
 * Robolectric tests of the collected-strategy and collected-encyclopedia lists, and of the
 * WebViewActivity page an entry opens. Setup fixes the location and logs in through
 * StrategyDetailTest. Its collect, collected and toast helpers then change and read the server's
 * collection state around the screens. Lists are read through their adapters once rows arrive. A
 * list is checked as empty again by sending its activity a fresh intent, which makes it ask the
 * server again.
 */
package com.taldetra.ar.fancytrip.strategy;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bridges.ShareBridge;
import com.taldetra.ar.fancytrip.view.activity.CollectBaikeActivity;
import com.taldetra.ar.fancytrip.view.activity.CollectStrategyActivity;
import com.taldetra.ar.fancytrip.view.activity.WebViewActivity;
import com.taldetra.ar.fancytrip.view.dialog.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.taldetra.ar.fancytrip.strategy.StrategyDetailTest.collect;
import static com.taldetra.ar.fancytrip.strategy.StrategyDetailTest.collected;
import static com.taldetra.ar.fancytrip.strategy.StrategyDetailTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The collected strategies and encyclopedia entries, and the encyclopedia page they open. */
@RunWith(RobolectricTestRunner.class)
public class CollectedTest {

    @Before
    public void loggedIn() throws Exception {
        // A fixed location lets row distances be checked; a strategy at this same point shows 0M.
        Controller.appLocation.setLatLng(29.0513, 110.4817);
        StrategyDetailTest.login();
    }

    private static ListView list(ActivityController<?> c) throws Exception {
        ListView list = c.get().findViewById(R.id.content_list_view);
        // Settle.until's result is ignored, so this waits for rows without asserting them, and
        // callers assert the count themselves.
        Settle.until(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static void listedAgainIsEmpty(ActivityController<?> c) throws Exception {
        // A new intent for the activity's own class makes it load its list again; after an
        // uncollect, the empty-state view must become visible.
        c.newIntent(new Intent(c.get(), c.get().getClass()));
        assertTrue(Settle.until(() -> c.get().findViewById(R.id.request_data_none).getVisibility() == View.VISIBLE));
    }

    @Test
    public void collectedStrategiesShowTheirDistanceAndOpenTheirStrategy() throws Exception {
        // In these tests, type "2" is used for strategies and type "3" for encyclopedia entries.
        collect("2", "502", true);
        ActivityController<CollectStrategyActivity> c = Robolectric.buildActivity(CollectStrategyActivity.class).setup();
        ListView list = list(c);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("武陵源三日行", ((TextView) row.findViewById(R.id.collection_strategy_title)).getText().toString());
        // The distance from the fixed location to the strategy's point, shown as whole kilometres
        // with a KM suffix.
        assertEquals("33KM", ((TextView) row.findViewById(R.id.collection_strategy_distance)).getText().toString());
        list.performItemClick(row, 0, 0);
        // Tapping the row starts the strategy screen with the row's id as the StrategyID extra.
        assertEquals("502", shadowOf(c.get()).getNextStartedActivity().getStringExtra("StrategyID"));
        collect("2", "502", false);
        listedAgainIsEmpty(c);
    }

    @Test
    public void aCollectedStrategyWithoutItsDescriptionIsListed() throws Exception {
        // Uncollecting first empties the list, so the hand-dispatched reply below is the only
        // source of rows.
        collect("2", "502", false);
        ActivityController<CollectStrategyActivity> c = Robolectric.buildActivity(CollectStrategyActivity.class).setup();
        assertTrue(Settle.until(() -> c.get().findViewById(R.id.request_data_none).getVisibility() == View.VISIBLE));
        // A reply with no title or description, placed exactly at the fixed location, must still
        // be listed, and its row shows 0M.
        AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.getCollectionStrategyList,
                "{\"getPackgeStrategy\":{\"success\":true,\"data\":[{\"id\":\"501\",\"star\":\"9\",\"lat\":29.0513,\"lng\":110.4817}]}}");
        ListView list = list(c);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0M", ((TextView) row.findViewById(R.id.collection_strategy_distance)).getText().toString());
    }

    @Test
    public void aCollectedEncyclopediaEntryOpensItsPageWhichCollectsAndShares() throws Exception {
        collect("3", "3003", true);
        ActivityController<CollectBaikeActivity> c = Robolectric.buildActivity(CollectBaikeActivity.class).setup();
        ListView list = list(c);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(c.get()).getNextStartedActivity();

        // The intent from the list row builds the page, which loads the encyclopedia URL for entry
        // 3003.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview_container);
        assertEquals(HttpRequestUrl.Http_Baike_Url + "3003", shadowOf(web).getLastLoadedUrl());
        CheckBox box = page.findViewById(R.id.dynamic_collection_size);
        // The collection box becomes checked once the page learns from the server that the entry
        // is collected, hence the poll.
        assertTrue(Settle.until(box::isChecked));
        box.performClick();
        assertTrue(Settle.until(() -> "已取消收藏".equals(toast())));
        assertFalse(box.isChecked());
        assertFalse(collected("3", "3003"));
        // The share button opens the ShareDialog, and tapping one of its share buttons must end
        // with the success toast.
        page.findViewById(R.id.dynamic_transmit_size).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_btn_wx_community).performClick();
        assertTrue(Settle.until(() -> "分享成功".equals(toast())));
        listedAgainIsEmpty(c);
    }

    private static Intent baike(String id) {
        // Carries the same articleId and web_url extras that an encyclopedia list row sends.
        return new Intent().putExtra("articleId", id).putExtra("web_url", HttpRequestUrl.Http_Baike_Url + id);
    }

    @Test
    public void aPageBroughtBackForAnotherEntrySharesThatEntry() throws Exception {
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, baike("3003")).setup();
        // The live page receives a new intent for entry 3001; sharing must then use the new
        // entry's URL, read from the dialog's private shareBridge.
        page.newIntent(baike("3001"));
        page.get().findViewById(R.id.dynamic_transmit_size).performClick();
        java.lang.reflect.Field bridge = ShareDialog.class.getDeclaredField("shareBridge");
        bridge.setAccessible(true);
        assertEquals(HttpRequestUrl.Http_Baike_Url + "3001", ((ShareBridge) bridge.get(ShadowDialog.getLatestDialog())).url);
    }

    /** A closed encyclopedia page hears no more replies: the next page's collected state is not set on it. */
    @Test
    public void aClosedPageHearsNoMoreReplies() throws Exception {
        ActivityController<WebViewActivity> closed = Robolectric.buildActivity(WebViewActivity.class, baike("3003")).setup();
        // The first page is destroyed before a second page for another entry starts waiting for
        // its collected state.
        closed.pause().stop().destroy();
        collect("3", "3001", true);
        CheckBox box = Robolectric.buildActivity(WebViewActivity.class, baike("3001")).setup().get().findViewById(R.id.dynamic_collection_size);
        assertTrue(Settle.until(box::isChecked));
        collect("3", "3001", false);
        // The destroyed page's box stays unchecked, showing the collected reply went only to the
        // live page.
        assertFalse(((CheckBox) closed.get().findViewById(R.id.dynamic_collection_size)).isChecked());
    }
}
