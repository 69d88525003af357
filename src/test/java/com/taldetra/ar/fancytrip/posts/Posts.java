/*
 * Helpers for post tests that run the app under Robolectric and talk to the server through
 * HttpRequestUrl. login() makes a fresh phone number, reads its login code from the server, logs
 * in, and hands the id to Controller.appUser. publish() and post() write and read posts directly,
 * as another user would. feed() sets the location before building MainActivity and switching to
 * the posts tab. open() taps the first row and stores the list in the shared static field. next()
 * turns the last started intent into a running activity.
 */
package com.taldetra.ar.fancytrip.posts;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.DynamicPublish;
import com.taldetra.ar.fancytrip.model.bean.LoginCodeRequest;
import com.taldetra.ar.fancytrip.model.bean.LoginUserRequest;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.view.activity.DynamicDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.MainActivity;
import com.taldetra.ar.fancytrip.view.fragment.DynamicsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the post tests share: players and places of their own, posts made by other users, the feed tab, a finger. */
final class Posts {
    /**
     * One Gson shared by the helpers and the tests, both for encoding Publish and for reading
     * server replies.
     */
    static final Gson GSON = new Gson();
    /**
     * Seeded from nanoTime modulo 9000000 so each run starts at a different number; every login()
     * takes the next one, so each call is a new phone and therefore a first login.
     */
    private static int phones = (int) (System.nanoTime() % 9000000);
    /**
     * Counts calls to place() so that no two calls return the same spot.
     */
    private static int places = 0;
    /** The feed's list that open() used. */
    static ListView list;

    /** A place of its own, far from the seeded ones and from the other tests' (the feed radius is 100 km). */
    static double[] place() {
        // Latitude steps 3 degrees from -60 on each call: -60, -57, -54 and so on, with longitude
        // fixed at 60. Three degrees of latitude is about 333 km, more than three times the 100 km
        // radius, so no feed reaches another test's posts. The array is {lat, lng}, the order
        // feed() and publish() read it in.
        return new double[]{-60 + 3 * places++, 60};
    }

    /** Logs in a new player (first login of a new phone) the way a stored id is logged in at start. */
    static long login() throws Exception {
        // "137" plus the counter padded to eight digits; for example, 1234567 gives "13701234567".
        String phone = "137" + String.format("%08d", phones++);
        String code = GSON.fromJson(HttpRequest.sendGet(HttpRequestUrl.getLoginCode + "phone=" + phone), LoginCodeRequest.class).data.code;
        long id = GSON.fromJson(HttpRequest.sendGet(HttpRequestUrl.LoginByPhone + "phone=" + phone + "&code=" + code), LoginUserRequest.class).data.id;
        // Logging in by id settles on its own schedule, so the next line polls until appUser
        // reports this id; assertTrue fails the test if Settle.until gives up.
        Controller.appUser.LoginByPlayerId("" + id, RuntimeEnvironment.getApplication());
        assertTrue(Settle.until(() -> Controller.appUser.GetUserId() == id));
        return id;
    }

    /** A user publishes as the app does: content is the URL-encoded JSON of Publish. */
    static Dynamic publish(long pid, double[] at, String text, String url, String audioUrl) throws Exception {
        Publish p = new Publish();
        p.text = text;
        p.url = url;
        // The server gets "160" for both width and height when there is a picture URL, and null
        // for both otherwise.
        p.width = p.height = url == null ? null : "160";
        p.audioUrl = audioUrl;
        p.address = "某地";
        // The form fields are pid, content (the URL-encoded Publish JSON), lat and lng from at[0]
        // and at[1], and audio, which is "0" without a clip and "4" with one.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("pid", "" + pid)
                .addFormDataPart("content", URLEncoder.encode(GSON.toJson(p), "UTF-8")).addFormDataPart("lat", "" + at[0])
                .addFormDataPart("lng", "" + at[1]).addFormDataPart("audio", audioUrl == null ? "0" : "4").build();
        // A blocking OkHttp call; the reply is read as DynamicPublish, and its data field is the
        // new post.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(HttpRequestUrl.publishDynamic).post(body).build())
                .execute().body().string();
        return GSON.fromJson(reply, DynamicPublish.class).data;
    }

    /** The post as the server holds it now. */
    static Dynamic post(long id) {
        return GSON.fromJson(HttpRequest.sendGet(HttpRequestUrl.getDynamicsDetails + "&postid=" + id), DynamicPublish.class).data;
    }

    /** The main screen on the posts tab, the user standing at the place. */
    static DynamicsFragment feed(double[] at) throws Exception {
        // The location must be set before MainActivity is built, so that the feed loads posts
        // around this place.
        Controller.appLocation.setLatLng(at[0], at[1]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_navigation_dynamic).performClick();
        // Gives the tab switch and the first feed request time to run before the fragments are
        // searched.
        Settle.run(500);
        for (Object f : main.getSupportFragmentManager().getFragments()) if (f instanceof DynamicsFragment) return (DynamicsFragment) f;
        throw new AssertionError("no posts tab");
    }

    /** The feed at the place, with its first post opened as a tap opens it. */
    static DynamicDetailActivity open(double[] here) throws Exception {
        // Kept in the static field so tests can inspect the feed rows after the detail screen has
        // opened.
        list = feed(here).getView().findViewById(R.id.dynamic_listview);
        // Rows appear only once the feed reply arrives, so the tap waits for at least one child.
        assertTrue(Settle.until(() -> list.getChildCount() > 0));
        list.getChildAt(0).findViewById(R.id.item_dynamic_layout).performClick();
        return next(DynamicDetailActivity.class);
    }

    /** The activity the app started last, built from its intent. */
    static <T extends Activity> T next(Class<T> type) {
        // Robolectric removes this intent from the started queue, so each call consumes one
        // started activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The message shows the class that actually started if it is not the expected one.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
