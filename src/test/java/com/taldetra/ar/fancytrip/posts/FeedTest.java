/*
 * Drives the posts tab's feed fragment, created by Posts.feed for a place, against the backend.
 * Posts are made with Posts.publish and HttpRequest.sendGet. Network loss is simulated by clearing
 * the shadow ConnectivityManager's active network and restoring it before a retry. Scrolling is
 * done with Users.drag: a negative dy loads more and a positive dy refreshes. Results are awaited
 * with Settle.until.
 */
package com.taldetra.ar.fancytrip.posts;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.user.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The posts tab: the feed near me, its hot post, refresh, load-more, the empty and the network-down views. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Test
    public void feedNearMePinsTheHotPostRefreshesLoadsMoreAndShowsEmptyAndNetworkDownViews() throws Exception {
        double[] here = Posts.place();
        long author = Posts.login();
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = net.getActiveNetworkInfo();
        // With no active network, the feed opens on the network-down view. Once the network is
        // restored, tapping that view retries. There are no posts yet, so the empty view appears.
        shadowOf(net).setActiveNetworkInfo(null);
        View root = Posts.feed(here).getView();
        assertTrue(root.findViewById(R.id.new_work_is_down).isShown());
        shadowOf(net).setActiveNetworkInfo(up);
        root.findViewById(R.id.new_work_is_down).performClick();
        assertTrue(Settle.until(() -> root.findViewById(R.id.request_data_none).isShown()));

        List<Dynamic> made = new ArrayList<>();
        for (int i = 0; i < 22; i++) made.add(Posts.publish(author, here, "第" + i + "帖", null, null));
        Dynamic hot = made.get(0);
        // One praise makes the first post the hot one.
        HttpRequest.sendGet(HttpRequestUrl.doPraisePostcard + "&postid=" + hot.id + "&playerid=" + author);
        ListView list = Posts.feed(here).getView().findViewById(R.id.dynamic_listview);
        // A page holds 20 rows. The hot post is pinned at row 0 and the newest post, made.get(21),
        // follows at row 1, although the hot post is the oldest.
        assertTrue(Settle.until(() -> list.getAdapter().getCount() == 20));
        assertEquals(hot.id, list.getItemIdAtPosition(0));
        assertEquals(made.get(21).id, list.getItemIdAtPosition(1));
        assertEquals("第0帖", Users.text(list.getChildAt(0), R.id.dynamic_publish_content));

        // Drags up to 30 times until load-more brings the total to 22: the hot post plus all 21
        // others, with the hot post not repeated. The oldest non-hot post, made.get(1), ends last.
        for (int i = 0; i < 30 && list.getAdapter().getCount() < 22; i++) Users.drag(list, 0, -300);
        assertTrue(Settle.until(() -> list.getAdapter().getCount() == 22));
        assertEquals(hot.id, list.getItemIdAtPosition(0));
        assertEquals(made.get(1).id, list.getItemIdAtPosition(21));

        Dynamic newest = Posts.publish(author, here, "刚发的", null, null);
        // Drags down until a refresh puts the new post at row 1. The refresh replaces the list
        // with a fresh first page of 20 and keeps the hot post on top.
        for (int i = 0; i < 30 && list.getItemIdAtPosition(1) != newest.id; i++) Users.drag(list, 0, 400);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(hot.id, list.getItemIdAtPosition(0));
    }

    @Test
    public void aRefreshedPostIsOneWithTheOriginalInAHashSet() {
        Dynamic post = new Gson().fromJson("{\"id\":5,\"player_id\":7,\"ctime\":100,\"praise\":1}", Dynamic.class);
        Dynamic refreshed = new Gson().fromJson("{\"id\":5,\"player_id\":7,\"ctime\":100,\"praise\":2}", Dynamic.class);
        // The two posts differ only in praise, so equals and hashCode must ignore praise and
        // compare id, player and time. A refreshed copy then replaces the original and does not
        // sit beside it.
        assertEquals(1, new HashSet<>(Arrays.asList(post, refreshed)).size());
    }

    @Test
    public void aRetryAfterTheNetworkDroppedDuringALoadMoreShowsTheFirstPageOnce() throws Exception {
        double[] here = Posts.place();
        long author = Posts.login();
        // Twenty-one posts leave one for load-more after the first page of 20.
        for (int i = 0; i < 21; i++) Posts.publish(author, here, "第" + i + "帖", null, null);
        View root = Posts.feed(here).getView();
        ListView list = root.findViewById(R.id.dynamic_listview);
        assertTrue(Settle.until(() -> list.getAdapter().getCount() == 20));
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        View down = root.findViewById(R.id.new_work_is_down);
        // Load-more is attempted with the network gone until the network-down view shows. The
        // retry after restoring must show exactly the first page of 20, not 40 and not 21.
        for (int i = 0; i < 30 && !down.isShown(); i++) Users.drag(list, 0, -300);
        shadowOf(net).setActiveNetworkInfo(up);
        down.performClick();
        assertTrue(Settle.until(list::isShown));
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void aPostWithEmptyContentIsListedWithoutText() throws Exception {
        View root = Posts.feed(Posts.place()).getView();
        assertTrue(Settle.until(() -> root.findViewById(R.id.request_data_none).isShown()));
        // Delivers a getDynamics result straight through the message dispatcher, bypassing the
        // server, with a post whose content is an empty string.
        AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.getDynamics,
                "{\"success\":true,\"data\":[{\"id\":2024050112000000001,\"nickname\":\"阿青\",\"content\":\"\"}]}");
        ListView list = root.findViewById(R.id.dynamic_listview);
        assertTrue(Settle.until(() -> list.getChildCount() > 0));
        assertEquals("阿青", Users.text(list.getChildAt(0), R.id.dynamic_user_name));
        assertEquals("", Users.text(list.getChildAt(0), R.id.dynamic_publish_content));
    }

    @Test
    public void aVoiceTapLeavesTheListFreeWhileTheVoiceLoadsThenPlaysIt() throws Exception {
        // A 500 ms preparation delay keeps the player in PREPARING right after the tap. The last
        // player created is the one the tap made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 500));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        double[] here = Posts.place();
        Posts.publish(Posts.login(), here, "有声", null, AppSetting.Qiniu_Domain + "audio/tianmen.mp3");
        ListView list = Posts.feed(here).getView().findViewById(R.id.dynamic_listview);
        assertTrue(Settle.until(() -> list.getChildCount() > 0));
        list.getChildAt(0).findViewById(R.id.dynamic_audio).performClick();
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        assertTrue(Settle.until(player::isPlaying));
    }
}
