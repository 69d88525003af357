/*
 * Robolectric tests of the shop tab on the main screen. Setup builds MainActivity, clicks the
 * collection tab and waits 100 ms for it to settle, then keeps the Youzan browser view that every
 * test drives. The tests do not load real pages. They act as the page or SDK would, either through
 * the browser's Robolectric shadow (its WebViewClient and WebChromeClient) or by pulling a private
 * listener or event out of a library object by field type and calling it directly. They then check
 * the intents, shadow records or shared app-user state that the call leaves behind.
 */
package com.taldetra.ar.fancytrip.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebChromeClient;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.view.activity.MainActivity;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop tab: the Youzan browser with the shop page, pull to refresh, and the page's share, file and login events. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private MainActivity main;
    private YouzanBrowser browser;

    @Before
    public void shopTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shop fragment and its web view are created only when this tab is shown, so the
        // browser is looked up after the click and a settle, not before.
        main.findViewById(R.id.radio_navigation_collection).performClick();
        Settle.run(100);
        browser = main.findViewById(R.id.fragment_shopitem_webview);
    }

    /** The value of the object's field of that type (the browser's subscribed events, the layout's listener). */
    private static Object field(Object o, Class<?> owner, Class<?> type) throws Exception {
        // Returns the first field declared on owner whose type can hold the requested type, so it
        // relies on owner having only one such field; superclass fields are not searched, and null
        // means no field matched.
        for (Field f : owner.getDeclaredFields()) {
            // Needed because the listener and event fields read here are not public, and Field.get
            // would otherwise throw IllegalAccessException.
            f.setAccessible(true);
            if (type.isAssignableFrom(f.getType())) return f.get(o);
        }
        return null;
    }

    @Test
    public void shopPageLoadsUnderItsStripAndPullToRefreshReloadsIt() throws Exception {
        assertEquals("https://j.youzan.com/OhmlOY", shadowOf(browser).getLastLoadedUrl());
        assertTrue(main.findViewById(R.id.youzan_status_bar_layout).isShown());
        SwipeRefreshLayout swipe = main.findViewById(R.id.fragment_shopitem_swipe);
        // Pull to refresh stays disabled until the page has finished loading; onPageFinished is
        // fired by hand through the shadow's WebViewClient because Robolectric loads no page.
        assertFalse(swipe.isEnabled());
        shadowOf(browser).getWebViewClient().onPageFinished(browser, shadowOf(browser).getLastLoadedUrl());
        assertTrue(swipe.isEnabled());
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, SwipeRefreshLayout.OnRefreshListener.class)).onRefresh();
        assertEquals(1, shadowOf(browser).getReloadInvocations());
        // The second onPageFinished, after the reload, is what turns the refreshing spinner off.
        shadowOf(browser).getWebViewClient().onPageFinished(browser, shadowOf(browser).getLastLoadedUrl());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void shareOpensTheSystemShareWithTheGoodsText() throws Exception {
        // Gson builds the share model the way a page's JSON would. The description already ends in
        // a space, so the expected EXTRA_TEXT is simply description + link, with nothing added
        // between them.
        GoodsShareModel goods = new Gson().fromJson("{\"title\":\"天门山门票\",\"desc\":\"含往返索道 \",\"link\":\"https://j.youzan.com/OhmlOY\"}", GoodsShareModel.class);
        ((AbsShareEvent) field(browser, YouzanBrowser.class, AbsShareEvent.class)).call(main, goods);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("含往返索道 https://j.youzan.com/OhmlOY", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("天门山门票", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void chooserOpensThePickerAndThePickedFileGoesBackToThePage() throws Exception {
        // One-element array so the lambda, which can only capture effectively final locals, can
        // store the URIs handed to the page's callback.
        Uri[][] got = {null};
        // FileChooserParams is abstract, so an anonymous subclass describes a single-file,
        // image-only chooser; the activity launches whatever createIntent returns, for a result.
        shadowOf(browser).getWebChromeClient().onShowFileChooser(browser, uris -> got[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Feeds the picked URI back through the activity's result path; the page's callback must
        // then receive an array holding exactly that one URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals("[" + photo + "]", Arrays.toString(got[0]));
    }

    /** The Youzan sign-in service can't be reached: the empty reply fails to parse and a null token is synced. */
    @Test
    public void loginRunsTheShopLoginAndSyncsWhatItGetsToTheBrowser() throws Exception {
        // Syncing the current token first puts a token object on the browser, so the later null
        // check proves the login replaced it.
        browser.sync(Controller.appUser.getYouzanToken());
        assertNotNull(field(browser, YouzanBrowser.class, YouzanToken.class));
        ((AbsAuthEvent) field(browser, YouzanBrowser.class, AbsAuthEvent.class)).call(main, true);
        assertTrue(Settle.until(() -> Controller.appUser.getYouzanToken() == null));
        assertTrue(Settle.until(() -> field(browser, YouzanBrowser.class, YouzanToken.class) == null));
    }

    /** Sent to the shop from another tab, the main screen checks the shop tab and shows its page. */
    @Test
    public void goingToTheShopChecksTheShopTab() throws Exception {
        // Moving to another tab first makes gotoShopMarket actually switch back to the shop tab.
        main.findViewById(R.id.radio_navigation_find).performClick();
        main.gotoShopMarket();
        assertTrue(((RadioButton) main.findViewById(R.id.radio_navigation_collection)).isChecked());
        // Page 3 is the collection tab's position in the tab order that StartTest walks.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_fragment_pager)).getCurrentItem());
    }
}
