/*
 * Drives the strategy article screen under Robolectric against the app's live back end. Each test
 * opens the screen with a StrategyID extra and uses Settle to wait until the views have filled.
 * The @Before hook makes every MediaPlayer report a six-second clip and records each player as it
 * is created, so a test can take the newest one as the player the screen is using. The collection
 * tests log the shared Controller.appUser in as PLAYER. They then read or set the server's
 * collected state directly through HttpRequest, so their results depend on and change that server
 * state.
 */
package com.taldetra.ar.fancytrip.strategy;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The strategy article: its nodes and catalogue, the header audio, collecting and sharing. */
@RunWith(RobolectricTestRunner.class)
public class StrategyDetailTest {

    /**
     * The player id used both for login and for the direct status and collect requests, so the
     * screen's state and the direct checks concern the same user.
     */
    static final String PLAYER = "10000003";
    /**
     * Filled in creation order by the create listener, so the last entry is always the newest
     * player; the tests rely on this to find the player the screen switched to after it released
     * the one it only prepared.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void device() {
        // The device plays the guide audio (6 s) the app downloads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // players is an instance field, and JUnit builds a fresh test instance for each test, so
        // this listener collects only the current test's players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * setup() takes the screen through create, start and resume; the wait then lasts until the
     * article body has at least one row, meaning the article reply has been turned into views. The
     * controller is returned so callers can drive later lifecycle steps or send new intents.
     */
    static ActivityController<StrategyDetailActivity> open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrategyDetailActivity.class).putExtra("StrategyID", id);
        ActivityController<StrategyDetailActivity> c = Robolectric.buildActivity(StrategyDetailActivity.class, intent).setup();
        LinearLayout body = c.get().findViewById(R.id.scrollview_linelayout);
        // The result of the wait is not asserted here, so an article that never arrives surfaces
        // as a failure in the caller's own assertions.
        Settle.until(() -> body.getChildCount() > 0);
        return c;
    }

    /**
     * Logs the shared user in as PLAYER and asserts that a nonzero user id appears, so a failed
     * login stops the test at this point instead of showing up later as a wrong box state.
     */
    static void login() throws Exception {
        Controller.appUser.LoginByPlayerId(PLAYER, RuntimeEnvironment.getApplication());
        assertTrue(Settle.until(() -> Controller.appUser.GetUserId() != 0));
    }

    /**
     * Reads the text_content view inside an article row; title rows and text rows both carry it.
     */
    static String text(View v) {
        return ((TextView) v.findViewById(R.id.text_content)).getText().toString();
    }

    @Test
    public void articleIsBuiltFromItsNodesAndTheCatalogueScrollsToATitle() throws Exception {
        // Article 502 is used to check the kinds of rows; its audio node fills the header player
        // instead of adding a row, which is why the music layout is expected to be visible.
        StrategyDetailActivity a = open("502").get();
        ViewGroup body = a.findViewById(R.id.scrollview_linelayout);
        // header, title, text, (audio goes to the header), title, text, image, video
        assertEquals(7, body.getChildCount());
        assertEquals("武陵源三日行", ((TextView) body.getChildAt(0).findViewById(R.id.main_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.music_strategy_layout).getVisibility());
        assertEquals("第二天 袁家界", text(body.getChildAt(3)));
        assertTrue(text(body.getChildAt(4)).startsWith("乘百龙天梯"));
        assertTrue(body.getChildAt(5).findViewById(R.id.image_content) != null);
        assertEquals("视频", ((TextView) body.getChildAt(6)).getText().toString());

        // Article 501 is used for the catalogue, which lists three entries, the second matching
        // the title carried by body row 5.
        a = open("501").get();
        body = a.findViewById(R.id.scrollview_linelayout);
        assertEquals("鬼谷栈道与玻璃栈道", text(body.getChildAt(5)));
        a.findViewById(R.id.strategy_catalog).performClick();
        ViewGroup items = a.findViewById(R.id.items_list);
        assertEquals(3, items.getChildCount());
        assertEquals("玻璃栈道", text2(items.getChildAt(1)));
        items.getChildAt(1).performClick();
        // The settle lets the posted scroll and the toast happen; the toast text names the chosen
        // entry.
        Settle.run(300);
        assertEquals("选择目录 玻璃栈道", ShadowToast.getTextOfLatestToast());
        // Row 4's top must be above zero so that the equality below proves a real scroll and not
        // two zeros.
        assertTrue(body.getChildAt(4).getTop() > 0);
        assertEquals(body.getChildAt(4).getTop(), ((ScrollView) a.findViewById(R.id.scrollview_content)).getScrollY());
    }

    /**
     * Catalogue rows keep their text in txt_content, not in text_content as article rows do, so
     * they need a reader of their own.
     */
    private static String text2(View item) {
        return ((TextView) item.findViewById(R.id.txt_content)).getText().toString();
    }

    @Test
    public void headerAudioPlaysPausesSeeksAndStopsOnLeaving() throws Exception {
        // The first player is only prepared, so the duration can be shown; tapping play must end
        // it (state END) and create a new one, which is why the newest player is read once before
        // the tap and again after it.
        ActivityController<StrategyDetailActivity> c = open("501");
        StrategyDetailActivity a = c.get();
        TextView at = a.findViewById(R.id.music_playing_progress);
        // The 6000 ms reported by the media info provider shows up as 00:06 once the first player
        // is prepared.
        assertTrue(Settle.until(() -> "00:06".contentEquals(((TextView) a.findViewById(R.id.music_player_time)).getText())));
        MediaPlayer prepared = players.get(players.size() - 1);
        a.findViewById(R.id.music_strategy).performClick();
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(prepared).getState());
        // After 2200 ms of playing the label shows 00:02, because it counts only whole seconds.
        Settle.run(2200);
        assertTrue(player.isPlaying());
        assertEquals("00:02", at.getText().toString());
        a.findViewById(R.id.music_strategy).performClick();
        assertFalse(player.isPlaying());
        ((SeekBar) a.findViewById(R.id.seek_music_strategy)).setProgress(50);
        // Moving the bar while playback is paused updates the label at once: progress 50 maps to
        // 3000 ms of the 6000 ms clip, so the bar spans 100 steps and the label reads 00:03.
        assertEquals("00:03", at.getText().toString());
        Settle.run(100);
        // The seek reaches the player itself only after a short settle.
        assertEquals(3000, player.getCurrentPosition());
        a.findViewById(R.id.music_strategy).performClick();
        assertTrue(player.isPlaying());
        // Pausing the screen must release the player, not merely pause it.
        c.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void playTappedBeforeTheAudioIsCachedDoesNotHoldTheScreenAndPlaysOnWhenTheCacheArrives() throws Exception {
        // The audio comes over a slow network: preparing it takes a second, and the tap comes as soon as the
        // article shows, while its audio is still downloading.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 1000));
        // AsyncTask work is collected in this list instead of being executed, so the test decides
        // which background tasks run.
        List<Runnable> article = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(article::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrategyDetailActivity.class).putExtra("StrategyID", "501");
        StrategyDetailActivity a = Robolectric.buildActivity(StrategyDetailActivity.class, intent).setup().get();
        // Runs only the tasks queued during setup; tasks queued after this point are added to the
        // list and never run.
        article.forEach(Runnable::run);
        LinearLayout body = a.findViewById(R.id.scrollview_linelayout);
        // The app's tasks run one by one up to the article's, not past it to the download's.
        for (int i = 0; i < 100 && body.getChildCount() == 0; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(body.getChildCount() > 0);
        // The uptime read before and after the tap must be equal, which shows the click handler
        // returned without moving the main looper's clock forward.
        long before = SystemClock.uptimeMillis();
        a.findViewById(R.id.music_strategy).performClick();
        assertEquals(before, SystemClock.uptimeMillis());
        MediaPlayer player = players.get(players.size() - 1);
        // The play request is kept until the cache arrives: first the cache-done toast shows, then
        // the newest player starts on its own.
        assertTrue(Settle.until(() -> "音频缓存完成".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Settle.until(player::isPlaying));
    }

    @Test
    public void collectingLeadsToLoginThenShowsAndTogglesTheState() throws Exception {
        // Article 503 starts logged out, so the first tap on the box must show the not-logged-in
        // toast, leave the box unchecked and start LoginActivity.
        ActivityController<StrategyDetailActivity> c = open("503");
        CheckBox box = c.get().findViewById(R.id.dynamic_collection_size);
        box.performClick();
        assertEquals("未登录", toast());
        assertFalse(box.isChecked());
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());

        login();
        // Back from the login screen: the screen is brought to the front without extras and keeps its article.
        c.newIntent(new Intent(c.get(), StrategyDetailActivity.class));
        Settle.run(300);
        // An intent without extras must not reload or clear the article, so its six rows are still
        // there.
        assertEquals(6, ((ViewGroup) c.get().findViewById(R.id.scrollview_linelayout)).getChildCount());
        // Setting the box against the server's state makes the refresh observable: the wait below
        // passes only if the screen reads the status again and overrides this local value.
        boolean was = collected("2", "503");
        box.setChecked(!was);
        // The card opened again brings the screen to the front with its extras.
        c.newIntent(c.get().getIntent());
        assertTrue(Settle.until(() -> box.isChecked() == was));
        // The first click flips the state and the second flips it back, so the server ends as it
        // began; each click is checked by its toast, by the box and by the server.
        for (boolean now : new boolean[]{!was, was}) {
            box.performClick();
            assertTrue(Settle.until(() -> (now ? "收藏成功" : "已取消收藏").equals(toast())));
            assertEquals(now, box.isChecked());
            assertEquals(now, collected("2", "503"));
        }
    }

    /**
     * String.valueOf gives callers a non-null string even when no toast has shown yet.
     */
    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Asks the server directly, as PLAYER, and looks for a true data field in the raw JSON; any
     * other reply, an error included, counts as not collected.
     */
    static boolean collected(String type, String id) {
        return HttpRequest.sendGet(HttpRequestUrl.Strategy_Collection_Status + "&uid=" + PLAYER + "&cid=" + id + "&type=" + type)
                .contains("\"data\":true");
    }

    /**
     * Brings the server state to on; the collect URL is called only when the state differs, so the
     * code treats that call as a flip.
     */
    static void collect(String type, String id, boolean on) {
        if (collected(type, id) != on) {
            HttpRequest.sendGet(HttpRequestUrl.StrategyDetails_Collection + "&uid=" + PLAYER + "&cid=" + id + "&type=" + type);
        }
    }

    @Test
    public void aRefusedCollectPutsTheCheckboxBack() throws Exception {
        // With id 999 the collect request ends in the failure toast, and the box that the click
        // checked must be set back to unchecked.
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrategyDetailActivity.class).putExtra("StrategyID", "999");
        CheckBox box = Robolectric.buildActivity(StrategyDetailActivity.class, intent).setup().get().findViewById(R.id.dynamic_collection_size);
        box.performClick();
        assertTrue(Settle.until(() -> "操作失败".equals(toast())));
        assertFalse(box.isChecked());
    }

    /** A status reply without the state (the server's error reply) leaves the box as it was. */
    @Test
    public void aStatusReplyWithoutTheStateLeavesTheBox() throws Exception {
        StrategyDetailActivity a = open("501").get();
        // The reply is handed to Exec directly, so no request is made; its data field is null, and
        // the box keeps its unchecked state.
        a.Exec(Constants.EventMsg.doCollectionStrategyStatus, "{\"success\":false,\"error\":\"no such endpoint\",\"errorCode\":404,\"data\":null}");
        assertFalse(((CheckBox) a.findViewById(R.id.dynamic_collection_size)).isChecked());
    }

    /** A closed article hears no more replies: the next article's collected state is not set on it. */
    @Test
    public void aClosedArticleHearsNoMoreReplies() throws Exception {
        login();
        ActivityController<StrategyDetailActivity> closed = open("501");
        // The first screen is taken through pause, stop and destroy; if it still listened for
        // replies, the status reply for 502 would check its box too.
        closed.pause().stop().destroy();
        collect("2", "502", true);
        CheckBox box = open("502").get().findViewById(R.id.dynamic_collection_size);
        assertTrue(Settle.until(box::isChecked));
        // Puts the server back to not collected, so the closed screen's box is checked after the
        // reply for 502 has been handled and later runs find 502 uncollected.
        collect("2", "502", false);
        assertFalse(((CheckBox) closed.get().findViewById(R.id.dynamic_collection_size)).isChecked());
    }

    @Test
    public void shareGoesThroughTheShareDialog() throws Exception {
        StrategyDetailActivity a = open("501").get();
        // Tapping the share count opens the share dialog; after a settle, its friends button
        // reports success by toast.
        a.findViewById(R.id.dynamic_transmit_size).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_btn_wx_friends).performClick();
        Settle.run(300);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
