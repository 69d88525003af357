/*
 * Tests the friend list, a friend's page and the page's delete button against the server. Users
 * helpers create players, log in and follow, and friends() reads a player's follow list straight
 * from the server, so each test checks the server's state as well as the screen. The same delete
 * button follows a player who is not yet followed and unfollows one who is.
 */
package com.taldetra.ar.fancytrip.user;

import android.content.Intent;
import android.widget.ListView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.view.activity.FriendActivity;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.activity.OtherPlayerCenterInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.taldetra.ar.fancytrip.user.Users.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My friends (the players I follow), a friend's page and the follow toggle behind "delete friend". */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    /**
     * Returns the raw JSON of the list of players that me follows.
     */
    private static String friends(long me) {
        return HttpRequest.sendGet(HttpRequestUrl.Get_Follow_Player_Lst_Url + "&playerid=" + me);
    }

    /**
     * Opens a player's page and waits until the nickname shows the prefix asserted here, which
     * means the profile reply has arrived and the page is filled before the caller taps anything.
     */
    private static OtherPlayerCenterInfoActivity page(Intent i) throws Exception {
        OtherPlayerCenterInfoActivity o = Robolectric.buildActivity(OtherPlayerCenterInfoActivity.class, i).setup().get();
        assertTrue(Settle.until(() -> text(o, R.id.txt_player_nickname).startsWith("旅行者")));
        return o;
    }

    @Test
    public void aFriendsPageShowsTheProfileAndDeletingUnfollowsAndGoesBack() throws Exception {
        Users.tab();
        long me = Users.login(), friend = Users.newPlayer();
        Users.follow(me, friend);
        Users.backToMain();
        Users.main.get().findViewById(R.id.re_friends).performClick();
        // The friend list is built from the intent that the main screen started, just as the real
        // tap would launch it.
        FriendActivity f = Robolectric.buildActivity(FriendActivity.class, shadowOf(Users.main.get()).getNextStartedActivity()).setup().get();
        ListView list = f.findViewById(R.id.friend_list_view);
        assertTrue(Settle.until(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        Intent open = shadowOf(f).getNextStartedActivity();
        // The row passes the friend's id to the page as a string extra.
        assertEquals("" + friend, open.getStringExtra(Constants.BundleKey.KEY_PLAYER_ID));
        OtherPlayerCenterInfoActivity o = page(open);
        // A player created for this test has no signature, so the placeholder text is shown.
        assertEquals(Constants.ViewTextConfig.NO_SIGNITURE, text(o, R.id.txt_player_sign));
        o.findViewById(R.id.txt_btn_delete_friend).performClick();
        assertTrue(Settle.until(() -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast())));
        // After deleting, the page goes back to the friend list, and the server no longer lists
        // the friend.
        assertEquals(FriendActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
        assertFalse(friends(me).contains("" + friend));
    }

    @Test
    public void deleteFriendTogglesTheFollowAndAsksForLoginFirst() throws Exception {
        long other = Users.newPlayer();
        OtherPlayerCenterInfoActivity o = page(new Intent().putExtra(Constants.BundleKey.KEY_PLAYER_ID, "" + other));
        o.findViewById(R.id.txt_btn_delete_friend).performClick();
        Settle.run(300);
        // Before any login the button leads to LoginActivity and does nothing else.
        assertEquals(LoginActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
        long me = Users.login();
        o.findViewById(R.id.txt_btn_delete_friend).performClick();
        // Once logged in, the first tap follows the player, which the server's follow list shows.
        assertTrue(Settle.until(() -> friends(me).contains("\"id\":" + other)));
        // A follow shows no toast; only the unfollow does.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The follow gives the other player one unread message.
        assertTrue(Users.unread(other).contains("\"data\":1}"));
        o.findViewById(R.id.txt_btn_delete_friend).performClick();
        assertTrue(Settle.until(() -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast())));
        // The regex keeps only the data array, so an empty follow list after the second tap reads
        // as [].
        assertEquals("[]", friends(me).replaceAll(".*\"data\":(\\[.*\\]).*", "$1"));
    }
}
