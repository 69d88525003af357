/*
 * Checks the adapter rules that the feed and comment lists rely on, without a server. A post's id
 * encodes its creation time, and the list shows that time relative to now. Its content is
 * URL-encoded Publish JSON that is decoded every time a row is bound. A post coming back from the
 * detail screen replaces, or removes, only the row with its id.
 */
package com.taldetra.ar.fancytrip.posts;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.model.bean.Comment;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.user.Users;
import com.taldetra.ar.fancytrip.view.adapter.CommentListAdapter;
import com.taldetra.ar.fancytrip.view.adapter.DynamicListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the lists rest on: a post's id is its time, its content is the URL-encoded Publish, a returned post finds its row. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** An id as the server makes it: yyyyMMddHHmmss of the time, then five digits. */
    private static long idAgo(long seconds) {
        // The formatted time times 100000, plus 7, puts five digits after the 14 time digits. For
        // a time T this gives T*100000+7: 19 digits, which still fits in a long.
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - seconds * 1000))) * 100000 + 7;
    }

    private static Dynamic post(long id, String text) throws Exception {
        Dynamic d = new Dynamic();
        // The id and ctime get the same value, so either field yields the same time.
        d.id = d.ctime = id;
        Publish p = new Publish();
        p.text = text;
        // Encoded exactly as publish() sends it, so the adapter decodes what the server would
        // hold.
        d.content = URLEncoder.encode(Posts.GSON.toJson(p), "UTF-8");
        return d;
    }

    private static DynamicListAdapter adapter(AppCompatActivity host, Dynamic... posts) {
        // The item callback is not exercised here.
        DynamicListAdapter a = new DynamicListAdapter(host, position -> { });
        a.setDateNotify(new ArrayList<>(Arrays.asList(posts)));
        return a;
    }

    @Test
    public void anIdReadsAsItsTimeAndTheTextIsDecodedOnEachBind() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListView parent = new ListView(host);
        // The ages of 30 seconds, 5 minutes, 3 hours and 2 days map to the relative labels. The
        // last id lies far in the past and is shown as a plain date.
        long[] ids = {idAgo(30), idAgo(300), idAgo(3 * 3600), idAgo(2 * 86400), 2024050110300000001L};
        List<String> times = Arrays.asList("刚刚", "5分钟前", "3小时前", "2天前", "2024-05-01");
        Dynamic[] posts = new Dynamic[ids.length];
        for (int i = 0; i < ids.length; i++) posts[i] = post(ids[i], "50% a+b");
        DynamicListAdapter a = adapter(host, posts);
        for (int i = 0; i < ids.length; i++) {
            // The inner call builds a row, and the outer call binds the same post into that row as
            // convertView. This shows that a reused row is decoded again and does not keep stale
            // text.
            View row = a.getView(i, a.getView(i, null, parent), parent);
            assertEquals(times.get(i), Users.text(row, R.id.dynamic_publish_time));
            // "%" and "+" survive only if the adapter URL-decodes the content, because URLEncoder
            // turned them into escapes.
            assertEquals("50% a+b", Users.text(row, R.id.dynamic_publish_content));
        }
        CommentListAdapter comments = new CommentListAdapter(host);
        Comment c = new Comment();
        // Comments follow the same time rule, applied to ctime.
        c.ctime = idAgo(3 * 3600);
        c.content = URLEncoder.encode("好+1", "UTF-8");
        comments.setComments(Arrays.asList(c));
        View row = comments.getView(0, null, parent);
        assertEquals("3小时前", Users.text(row, R.id.comment_time));
        assertEquals("好+1", Users.text(row, R.id.comment_content));
    }

    @Test
    public void aPostBackFromTheDetailChangesOrLeavesOnlyTheRowThatHoldsIt() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Dynamic first = post(idAgo(60), "一"), second = post(idAgo(120), "二");
        DynamicListAdapter a = adapter(host, first, second);
        Dynamic back = post(second.id, "二");
        back.praise = 5;
        // Position 0 holds a different id, so nothing changes there and both praise counts stay 0.
        a.setDateNotifyItem(back, 0);
        assertEquals(0, a.getItem(0).praise + a.getItem(1).praise);
        a.setDateNotifyItem(back, 1);
        assertEquals(5, a.getItem(1).praise);
        // Removal goes by id rather than position: the first post is removed although position 1
        // was given.
        a.deleteDateNotifyItem(post(first.id, "一"), 1);
        assertEquals(1, a.getCount());
        assertEquals(second.id, a.getItem(0).id);
        // A post that is not in the list removes nothing.
        a.deleteDateNotifyItem(post(idAgo(5), "别处的"), 0);
        assertEquals(1, a.getCount());
    }
}
