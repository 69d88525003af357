/*
 * Drives DynamicDetailActivity under Robolectric against the backend reached through
 * HttpRequest.sendGet. Each test first creates its data on the server with Posts.publish and the
 * comment URL, then opens the screen from the feed with Posts.open or with an intent carrying the
 * post's JSON. It then acts on views and checks both the screen and the server's own answer.
 * Asynchronous results are awaited with Settle.until. Posts.login must come before any action that
 * needs a user, and publishing must come before opening so the feed holds the post.
 */
package com.taldetra.ar.fancytrip.posts;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.Comment;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.PraisePostcard;
import com.taldetra.ar.fancytrip.user.Users;
import com.taldetra.ar.fancytrip.view.activity.DynamicDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.adapter.DynamicGridAdapter;
import com.taldetra.ar.fancytrip.view.dialog.ImageCheckDialog;
import com.taldetra.ar.fancytrip.view.dialog.ShareDialog;
import com.taldetra.ar.fancytrip.view.dialog.TwoButtonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post opened from the feed: its detail, comments, praise, collect, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Author id for posts that are not the logged-in user's, so the detail shows no delete button
     * for them.
     */
    private static final long OTHER = 10000002;

    private static ListView comments(DynamicDetailActivity a) {
        return a.findViewById(R.id.dynamic_comment_list);
    }

    /** The comment list's row (0 is the post itself, the last the "more" footer). */
    private static View row(DynamicDetailActivity a, int at) {
        // A negative index counts from the end. With 22 rows, -1 gives 21, the footer.
        ListView l = comments(a);
        return l.getAdapter().getView(at < 0 ? l.getAdapter().getCount() + at : at, null, l);
    }

    private static boolean status(String url, Dynamic d, long pid) {
        // The status URL already carries a query string, hence the leading "&". The server's
        // boolean for whether player pid has praised or collected post d is read from
        // PraisePostcard.data.
        return Posts.GSON.fromJson(HttpRequest.sendGet(url + "&postid=" + d.id + "&pid=" + pid), PraisePostcard.class).data;
    }

    @Test
    public void detailShowsThePostItsVoiceAndCommentsTwentyAtATimeAndAPictureOpensTheViewer() throws Exception {
        // Twenty-one comments are posted so that one page of 20 leaves exactly one for load-more.
        double[] here = Posts.place();
        String img = AppSetting.Qiniu_Domain + "img/post_tianmen_1.png";
        Dynamic d = Posts.publish(OTHER, here, "100% 真+好", img + "," + img, AppSetting.Qiniu_Domain + "audio/fairy.mp3");
        for (int i = 0; i < 21; i++) HttpRequest.sendGet(HttpRequestUrl.doCommentPostcard + "?postid=" + d.id + "&playerid=" + OTHER + "&content=c" + i);
        DynamicDetailActivity a = Posts.open(here);
        // Content with "%" and "+" must come back unchanged both in the feed row and in the
        // detail's post row.
        assertEquals("100% 真+好", Users.text(Posts.list.getChildAt(0), R.id.dynamic_publish_content));
        View post = row(a, 0);
        assertEquals("100% 真+好", Users.text(post, R.id.dynamic_publish_content));
        assertEquals("某地", Users.text(post, R.id.dynamic_address));
        assertEquals("4s", Users.text(post, R.id.publish_audio_length));
        // The voice comes over a slow network: the tap does not hold the screen while it prepares.
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is captured. The provider gives each source a 4000 ms length
        // and a 1000 ms preparation delay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 1000));
        long before = SystemClock.uptimeMillis();
        post.findViewById(R.id.dynamic_audio).performClick();
        // The clock has not moved, so the click returned without waiting out the preparation.
        assertEquals(before, SystemClock.uptimeMillis());
        assertTrue(Settle.until(() -> players.get(0).isPlaying()));
        // 22 rows = the post row, 20 comments and the footer. The newest comment, c20, comes first
        // at row 1.
        assertTrue(Settle.until(() -> comments(a).getAdapter().getCount() == 22));
        assertEquals("c20", Users.text(row(a, 1), R.id.comment_content));
        View more = row(a, -1);
        assertTrue(more.findViewById(R.id.load_more_comment_list).getVisibility() == View.VISIBLE);
        more.performClick();
        // After load-more there are 23 rows: the post, 21 comments and the footer. The oldest
        // comment, c0, sits at row 21, and the footer's button hides because nothing is left.
        assertTrue(Settle.until(() -> comments(a).getAdapter().getCount() == 23));
        assertEquals("c0", Users.text(row(a, 21), R.id.comment_content));
        assertFalse(more.findViewById(R.id.load_more_comment_list).getVisibility() == View.VISIBLE);

        GridView pictures = post.findViewById(R.id.publish_img_grid);
        // The picture field is comma separated, so "img,img" gives two grid cells. Tapping the
        // second one opens the image viewer dialog.
        assertEquals(2, pictures.getAdapter().getCount());
        pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.dynamic_grid_item).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageCheckDialog);
    }

    @Test
    public void aPostWithoutContentShowsItsAuthorAndNoText() throws Exception {
        // JSON holding only id, player_id and nickname checks that missing content and voice
        // fields leave an empty text and a hidden voice button instead of failing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class)
                .putExtra(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA, "{\"id\":2024050110300000001,\"player_id\":" + OTHER + ",\"nickname\":\"阿青\"}")
                .putExtra(Constants.BundleKey.Dynamic_Start_Type, 1);
        DynamicDetailActivity a = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        View post = row(a, 0);
        assertEquals("阿青", Users.text(post, R.id.dynamic_user_name));
        assertEquals("", Users.text(post, R.id.dynamic_publish_content));
        assertEquals(View.GONE, post.findViewById(R.id.dynamic_audio).getVisibility());
    }

    @Test
    public void whenThePostsCountSaysCommentsButNoneCameTheMoreRowAsksForTheFirstPage() throws Exception {
        double[] here = Posts.place();
        Dynamic d = Posts.publish(OTHER, here, "评论呢", null, null);
        // The post claims two comments while the server has none, so the first page comes back
        // empty. The footer must still offer more because of the claimed count.
        d.comment = 2;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class)
                .putExtra(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA, Posts.GSON.toJson(d));
        DynamicDetailActivity a = Robolectric.buildActivity(DynamicDetailActivity.class, open).setup().get();
        View more = row(a, -1);
        assertTrue(Settle.until(() -> more.findViewById(R.id.load_more_comment_list).getVisibility() == View.VISIBLE));
        // This comment is added only after the screen opened. Clicking more must fetch the first
        // page again, giving 3 rows: the post, "late" and the footer.
        HttpRequest.sendGet(HttpRequestUrl.doCommentPostcard + "?postid=" + d.id + "&playerid=" + OTHER + "&content=late");
        more.performClick();
        assertTrue(Settle.until(() -> comments(a).getAdapter().getCount() == 3));
        assertEquals("late", Users.text(row(a, 1), R.id.comment_content));
    }

    @Test
    public void theDetailBroughtBackForAPostWithMorePicturesGivesEachTheSmallCell() throws Exception {
        String img = AppSetting.Qiniu_Domain + "img/post_tianmen_1.png";
        // Post one gets one comment and post two gets two, so each detail has its own row count: 3
        // for one, 4 for two.
        Dynamic one = Posts.publish(OTHER, Posts.place(), "一张", img, null), two = Posts.publish(OTHER, Posts.place(), "两张", img + "," + img, null);
        for (Dynamic d : new Dynamic[]{one, two, two}) HttpRequest.sendGet(HttpRequestUrl.doCommentPostcard + "?postid=" + d.id + "&playerid=" + OTHER + "&content=c");
        Intent show = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class);
        ActivityController<DynamicDetailActivity> c = Robolectric.buildActivity(DynamicDetailActivity.class,
                show.putExtra(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA, Posts.GSON.toJson(one))).setup();
        // The grid is read once and reused after newIntent. This checks that the same activity and
        // grid are refilled in place with two pictures.
        GridView pictures = row(c.get(), 0).findViewById(R.id.publish_img_grid);
        assertTrue(Settle.until(() -> pictures.getChildCount() == 1 && comments(c.get()).getAdapter().getCount() == 3));
        c.newIntent(new Intent(show).putExtra(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA, Posts.GSON.toJson(two)));
        assertTrue(Settle.until(() -> pictures.getChildCount() == 2 && comments(c.get()).getAdapter().getCount() == 4));
        int cell = ((DynamicGridAdapter) pictures.getAdapter()).getItemSize();
        // Each of the two cells must be laid out at the adapter's item size and keep no width left
        // from the one-picture layout.
        for (int i = 0; i < 2; i++) assertEquals(cell, pictures.getChildAt(i).findViewById(R.id.dynamic_grid_item).getLayoutParams().width);
    }

    @Test
    public void commentAsksToLogInRefusesEmptyTextAndShowsTheSentOneOnTopAndInTheCount() throws Exception {
        double[] here = Posts.place();
        Dynamic d = Posts.publish(OTHER, here, "评论我", null, null);
        DynamicDetailActivity a = Posts.open(here);
        // Sending while logged out shows the login toast and starts LoginActivity, and no comment
        // is posted.
        a.findViewById(R.id.dynamic_comment_to).performClick();
        a.findViewById(R.id.dynamic_comment_send).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Posts.login();
        a.findViewById(R.id.dynamic_comment_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.dynamic_comment_edit)).setText("好看+1 100%");
        a.findViewById(R.id.dynamic_comment_send).performClick();
        assertTrue(Settle.until(() -> comments(a).getAdapter().getCount() == 3));
        assertEquals("好看+1 100%", Users.text(row(a, 1), R.id.comment_content));
        // commentid=0 with limit=20 reads the first page straight from the server, so the check
        // does not rest on the screen.
        Comment kept = Posts.GSON.fromJson(HttpRequest.sendGet(HttpRequestUrl.getDynamicComment + "&postid=" + d.id + "&commentid=0&limit=20"),
                com.taldetra.ar.fancytrip.model.bean.DynamicCommentList.class).data.get(0);
        assertEquals(java.net.URLEncoder.encode("好看+1 100%", "UTF-8"), kept.content);

        a.findViewById(R.id.base_back).performClick();
        // Lets the feed process the return, after which its row shows the new comment count of 1.
        Settle.run(200);
        assertEquals("1", Users.text(Posts.list.getChildAt(0), R.id.dynamic_comment_size));
    }

    @Test
    public void praiseAndCollectToggleAndTheCountsFollowTheServer() throws Exception {
        double[] here = Posts.place();
        Dynamic d = Posts.publish(OTHER, here, "赞我", null, null);
        long me = Posts.login();
        DynamicDetailActivity a = Posts.open(here);
        // The post belongs to OTHER, so the title's right button (delete) is not shown.
        assertFalse(a.findViewById(R.id.base_title_right_text_btn).isShown());
        for (int id : new int[]{R.id.dynamic_thumbs_size, R.id.dynamic_collection_size}) {
            String url = id == R.id.dynamic_thumbs_size ? HttpRequestUrl.getPostcardPraiseStatus : HttpRequestUrl.getCollectionDynamicStatus;
            CheckBox box = a.findViewById(id);
            // Each box goes on, off, on. After every click, the checked state, the count text ("1"
            // or "0") and the server status must agree, so the ending state is on.
            for (boolean on : new boolean[]{true, false, true}) {
                box.performClick();
                assertTrue(Settle.until(() -> box.isChecked() == on && box.getText().toString().equals(on ? "1" : "0")));
                assertEquals(on, status(url, d, me));
            }
        }
        a.findViewById(R.id.base_back).performClick();
        Settle.run(200);
        // After going back, the feed row shows the final praised and collected counts of 1.
        assertEquals("1", Users.text(Posts.list.getChildAt(0), R.id.dynamic_thumbs_size));
        assertEquals("1", Users.text(Posts.list.getChildAt(0), R.id.dynamic_collection_size));
    }

    @Test
    public void aShareToFriendsOrMomentsIsReportedAndCounted() throws Exception {
        double[] here = Posts.place();
        Dynamic d = Posts.publish(OTHER, here, "分享我", null, null);
        Posts.login();
        DynamicDetailActivity a = Posts.open(here);
        // Both share buttons are tried once each. Every tap must close the share dialog and be
        // reported, so the count reaches 2 on screen and in the server's share field.
        for (int button : new int[]{R.id.dialog_share_btn_wx_friends, R.id.dialog_share_btn_wx_community}) {
            a.findViewById(R.id.dynamic_transmit_size).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share instanceof ShareDialog);
            share.findViewById(button).performClick();
            assertFalse(share.isShowing());
        }
        assertTrue(Settle.until(() -> Users.text(a, R.id.dynamic_transmit_size).equals("2")));
        assertEquals(2, Posts.post(d.id).share);
    }

    @Test
    public void myPostIsDeletedAfterTheConfirmAndLeavesTheFeed() throws Exception {
        double[] here = Posts.place();
        long me = Posts.login();
        Posts.publish(OTHER, here, "别人的", null, null);
        Dynamic mine = Posts.publish(me, here, "删我", null, null);
        // a post read before and left, its screen gone, stays in the feed
        ListView feed = Posts.feed(here).getView().findViewById(R.id.dynamic_listview);
        assertTrue(Settle.until(() -> feed.getChildCount() == 2));
        feed.getChildAt(1).findViewById(R.id.item_dynamic_layout).performClick();
        ActivityController<DynamicDetailActivity> read = Robolectric.buildActivity(DynamicDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        read.get().findViewById(R.id.base_back).performClick();
        read.pause().stop().destroy();
        // Posts.open(here) opens this user's post "删我", so the title's right button reads the
        // delete label.
        DynamicDetailActivity a = Posts.open(here);
        assertEquals("删除", Users.text(a, R.id.base_title_right_text_btn));
        a.findViewById(R.id.base_title_right_text_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof TwoButtonDialog);
        // Confirming in TwoButtonDialog deletes on the server. The feed drops to one row, the
        // other user's post, and Posts.post returns null for the deleted id.
        confirm.findViewById(R.id.tv_settings_quit_ok).performClick();
        assertTrue(Settle.until(() -> Posts.list.getAdapter().getCount() == 1));
        assertEquals("别人的", Users.text(Posts.list.getChildAt(0), R.id.dynamic_publish_content));
        assertNull(Posts.post(mine.id));
    }
}
