/*
 * Drives the other post lists: CommunityActivity for a place's community, MyDynamicActivity and
 * CollectDynamicActivity. Each test seeds the server through Posts.publish and
 * HttpRequest.sendGet, builds the activity under Robolectric and waits on the list with
 * Settle.until. praiseFirst opens a row's detail, praises the post and returns, so the tests can
 * check that only the list the row came from shows the new count.
 */
package com.taldetra.ar.fancytrip.posts;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.user.Users;
import com.taldetra.ar.fancytrip.view.activity.CollectDynamicActivity;
import com.taldetra.ar.fancytrip.view.activity.CommunityActivity;
import com.taldetra.ar.fancytrip.view.activity.DynamicDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.DynamicPublishActivity;
import com.taldetra.ar.fancytrip.view.activity.MyDynamicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other lists of posts: a place's community, my posts and the posts I collected. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Author id for posts that are not the logged-in user's.
     */
    private static final long OTHER = 10000002;

    /** Opens the list's first row, praises the post and comes back. */
    private static void praiseFirst(ListView list) throws Exception {
        list.getChildAt(0).findViewById(R.id.item_dynamic_layout).performClick();
        // Posts.next picks up the detail activity that the row click started.
        DynamicDetailActivity d = Posts.next(DynamicDetailActivity.class);
        d.findViewById(R.id.dynamic_thumbs_size).performClick();
        // Waiting for "1" makes sure the server accepted the praise before going back.
        assertTrue(Settle.until(() -> Users.text(d, R.id.dynamic_thumbs_size).equals("1")));
        d.findViewById(R.id.base_back).performClick();
        // Gives the list time to take the returned post before the caller reads its row.
        Settle.run(200);
    }

    @Test
    public void aCommunityListsItsPostsRefreshesLoadsMoreOpensOneAndPublishesFromIt() throws Exception {
        double[] huangshizhai = {29.33, 110.47};
        Posts.publish(OTHER, huangshizhai, "黄石寨一", null, null);
        Posts.publish(OTHER, huangshizhai, "黄石寨二", null, null);
        Posts.login();
        // The community is chosen by a string communityID extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class).putExtra("communityID", "1005");
        CommunityActivity c = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
        ListView list = c.findViewById(R.id.community_dynamic_list);
        assertTrue(Settle.until(() -> list.getAdapter().getCount() >= 2));
        int before = list.getAdapter().getCount();
        // Load-more with nothing left must show the no-more toast and keep the list shown rather
        // than swap it for an empty view.
        Users.drag(list, 0, -300);
        assertTrue(Settle.until(() -> "没有更多动态".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(list.isShown());

        Dynamic made = Posts.publish(OTHER, huangshizhai, "黄石寨新帖", null, null);
        // A refresh must add the post made after opening and put it on top.
        Users.drag(list, 0, 400);
        assertTrue(Settle.until(() -> list.getAdapter().getCount() == before + 1));
        assertEquals(made.id, list.getItemIdAtPosition(0));
        praiseFirst(list);
        assertEquals("1", Users.text(list.getChildAt(0), R.id.dynamic_thumbs_size));

        // The title's right button starts the publish screen for this community.
        c.findViewById(R.id.base_title_right_text_btn).performClick();
        assertEquals(DynamicPublishActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRetryAfterALoadMoreWithoutNetworkShowsTheFirstPageOnce() throws Exception {
        double[] huangshizhai = {29.33, 110.47};
        Posts.publish(OTHER, huangshizhai, "黄石寨", null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class).putExtra("communityID", "1005");
        CommunityActivity c = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
        ListView list = c.findViewById(R.id.community_dynamic_list);
        assertTrue(Settle.until(() -> list.getAdapter().getCount() > 0));
        int before = list.getAdapter().getCount();
        ConnectivityManager net = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // Load-more without a network shows the network-down view.
        Users.drag(list, 0, -300);
        assertTrue(c.findViewById(R.id.new_work_is_down).isShown());
        shadowOf(net).setActiveNetworkInfo(up);
        // A post is made while the network is down. The retry must reload the first page once,
        // giving the old count plus this one with it first, and no rows repeated.
        Dynamic made = Posts.publish(OTHER, huangshizhai, "重试时的新帖", null, null);
        c.findViewById(R.id.new_work_is_down).performClick();
        assertTrue(Settle.until(() -> list.getAdapter().getCount() == before + 1 && list.getItemIdAtPosition(0) == made.id));
    }

    @Test
    public void myAndCollectedPostsListThemAndARowComingBackChangesOnlyItsOwnList() throws Exception {
        double[] here = Posts.place();
        Posts.publish(OTHER, here, "附近的", null, null);
        long me = Posts.login();
        // The user's own post is made at another place, so the feed near here lists only the other
        // user's post. The own post is also collected, so it shows in both the collected list and
        // the my-posts list.
        Dynamic mine = Posts.publish(me, Posts.place(), "我的帖", null, null);
        HttpRequest.sendGet(HttpRequestUrl.doCollectionDynamic + "&postid=" + mine.id + "&playerid=" + me);
        ListView feed = Posts.feed(here).getView().findViewById(R.id.dynamic_listview);
        assertTrue(Settle.until(() -> feed.getAdapter().getCount() == 1));

        ListView collected = Robolectric.buildActivity(CollectDynamicActivity.class).setup().get().findViewById(R.id.content_list_view);
        assertTrue(Settle.until(() -> collected.getAdapter().getCount() == 1));
        assertEquals("我的帖", Users.text(collected.getChildAt(0), R.id.dynamic_publish_content));
        ListView my = Robolectric.buildActivity(MyDynamicActivity.class).setup().get().findViewById(R.id.content_list_view);
        assertTrue(Settle.until(() -> my.getAdapter().getCount() == 1));
        // Praising from the my-posts list updates that row to "1". The feed's row, a different
        // post, keeps "0".
        praiseFirst(my);
        assertEquals("1", Users.text(my.getChildAt(0), R.id.dynamic_thumbs_size));
        assertEquals(mine.id, my.getItemIdAtPosition(0));
        assertEquals("附近的", Users.text(feed.getChildAt(0), R.id.dynamic_publish_content));
        assertEquals("0", Users.text(feed.getChildAt(0), R.id.dynamic_thumbs_size));
    }
}
