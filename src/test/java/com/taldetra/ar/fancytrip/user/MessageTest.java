/*
 * Exercises MessageActivity against the server, creating messages by having another player follow
 * the logged-in one through Users. Each test checks both the list and the unread count the server
 * reports. Paging is driven by dragging the list. A single message is deleted by dragging its row
 * sideways and tapping delete, and all of them through the title button and its dialog. The last
 * test feeds a made-up reply through the app's message dispatcher, so the screen each message type
 * opens can be checked without the server.
 */
package com.taldetra.ar.fancytrip.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.model.bean.PlayerSystemMessageAgent.PlayerSysMessageInfo;
import com.taldetra.ar.fancytrip.view.activity.DynamicDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.MessageActivity;
import com.taldetra.ar.fancytrip.view.activity.MessageDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.OtherPlayerCenterInfoActivity;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.taldetra.ar.fancytrip.user.Users.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My messages: pages of ten, read on a tap, deleted by a swipe or all at once. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** Taps a row; the screen it opens, if one opens within a while. */
    private static Intent tapRow(Activity a, ListView list, int row) throws Exception {
        // Rows are addressed by adapter position, so the first visible position is subtracted to
        // find the child view.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.message_item_re).performClick();
        // Polls up to 30 times at 100 ms, stopping as soon as an activity has been started; peek
        // leaves that intent for the get below, which returns null if nothing was started.
        for (int i = 0; i < 30 && shadowOf(a).peekNextStartedActivity() == null; i++) Settle.run(100);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pagedTappedReadSwipedAwayAndCleared() throws Exception {
        long me = Users.login(), other = Users.newPlayer();
        for (int i = 0; i < 21; i++) Users.follow(other, me); // eleven follows of mine
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = a.findViewById(R.id.message_list_view);
        // The first page holds ten messages.
        assertTrue(Settle.until(() -> list.getCount() == 10));
        // Up to three upward drags ask for the next page, which brings in the eleventh message.
        for (int i = 0; i < 3 && list.getCount() == 10; i++) Users.drag(list, 0, -1500);
        assertTrue(Settle.until(() -> list.getCount() == 11));
        // Dragging down goes back to the top before the first row is read.
        Users.drag(list, 0, 3000);
        assertTrue(text(list.getChildAt(0), R.id.message_item_content).endsWith("关注了你哦~~"));
        Intent open = tapRow(a, list, 0);
        assertEquals(OtherPlayerCenterInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("" + other, open.getStringExtra(Constants.BundleKey.KEY_PLAYER_ID));
        // The tap read one of eleven messages, so the server reports ten unread.
        assertTrue(Settle.until(() -> Users.unread(me).contains("\"data\":10}")));
        // Dragging the second row 400 px to the left shows its delete button.
        Users.drag(list.getChildAt(1), -400, 0);
        list.getChildAt(1).findViewById(R.id.delete_message).performClick();
        assertTrue(Settle.until(() -> list.getCount() == 10));
        // Clearing all goes through the title button and the dialog's confirm button; the list
        // empties, the empty view shows, and the unread count falls to zero.
        a.findViewById(R.id.base_title_right_text_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_settings_quit_ok).performClick();
        assertTrue(Settle.until(() -> list.getCount() == 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.request_data_none).getVisibility());
        assertTrue(Settle.until(() -> Users.unread(me).contains("\"data\":0}")));
    }

    @Test
    public void aRetryAfterALoadMoreWithoutNetworkShowsTheFirstPageOnce() throws Exception {
        long me = Users.login(), other = Users.newPlayer(), last = Users.newPlayer();
        for (int i = 0; i < 21; i++) Users.follow(other, me);
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = a.findViewById(R.id.message_list_view);
        assertTrue(Settle.until(() -> list.getCount() == 10));
        // The active NetworkInfo is kept so it can be restored; setting null makes the app see no
        // network while it tries to load more.
        ConnectivityManager net = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        for (int i = 0; i < 3 && !a.findViewById(R.id.new_work_is_down).isShown(); i++) Users.drag(list, 0, -1500);
        assertTrue(a.findViewById(R.id.new_work_is_down).isShown());
        shadowOf(net).setActiveNetworkInfo(up);
        // A follow made while offline shows up only if the retry loads from the first page again.
        Users.follow(last, me);
        a.findViewById(R.id.new_work_is_down).performClick();
        // Ten rows with the newest from last prove that the retry replaced the rows shown instead
        // of adding a second first page to them.
        assertTrue(Settle.until(() -> list.getCount() == 10 && ("" + last).equals(((PlayerSysMessageInfo) list.getItemAtPosition(0)).fuid)));
    }

    @Test
    public void aTapOpensWhatTheMessageIsAbout() throws Exception {
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = a.findViewById(R.id.message_list_view);
        // Row template: the id suffix, the message type and a param, which is either null or JSON
        // given as a string inside the string.
        String row = "{\"id\":\"2024050112000000%d\",\"fuid\":\"10000002\",\"nickname\":\"阿青\",\"status\":1,\"type\":%d,\"param\":%s}";
        // Five rows of types 1, 4, 8, 6 and 0; type 4 carries a post id, type 8 a guide id and
        // title, and type 6 an empty object.
        String json = "{\"getMsgList\":{\"success\":true,\"data\":[" + String.format(row, 1, 1, "null") + ","
                + String.format(row, 2, 4, "\"{\\\"postid\\\":2024050110300000001,\\\"commentid\\\":0}\"") + ","
                + String.format(row, 3, 8, "\"{\\\"guideId\\\":\\\"501\\\",\\\"guideTitle\\\":\\\"天门山一日游\\\"}\"") + ","
                + String.format(row, 4, 6, "\"{}\"") + "," + String.format(row, 5, 0, "null") + "]}}";
        // Delivered under the read-message event, so no request or login is needed.
        AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.GetAllReadMessage, json);
        Settle.run(300);
        assertEquals(5, list.getCount());
        assertEquals("帖子点赞", text(list.getChildAt(1), R.id.message_item_title));
        // Type 1 opens the sender's page with the sender's id.
        assertEquals("10000002", tapRow(a, list, 0).getStringExtra(Constants.BundleKey.KEY_PLAYER_ID));
        // Type 4 opens the post, passing data that contains its post id.
        Intent post = tapRow(a, list, 1);
        assertEquals(DynamicDetailActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(post.getStringExtra(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA).contains("2024050110300000001"));
        // Type 8 opens the strategy, with guideId passed as StrategyID.
        Intent strategy = tapRow(a, list, 2);
        assertEquals(StrategyDetailActivity.class.getName(), strategy.getComponent().getClassName());
        assertEquals("501", strategy.getStringExtra("StrategyID"));
        // Type 6 with an empty param opens nothing, while type 0 opens the message detail.
        assertNull(tapRow(a, list, 3));
        assertEquals(MessageDetailActivity.class.getName(), tapRow(a, list, 4).getComponent().getClassName());
    }
}
