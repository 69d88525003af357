/*
 * Helpers the user-centre tests share: they create players on the live server by phone login,
 * switch the app to a player by id, build MainActivity on its user tab, and read text or drag
 * views. The static main holds the activity tab() last built, so backToMain and tests that read
 * the tab or its started intents need tab() called first in the same test.
 */
package com.taldetra.ar.fancytrip.user;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.LoginCodeRequest;
import com.taldetra.ar.fancytrip.model.bean.LoginUserRequest;
import com.taldetra.ar.fancytrip.view.activity.MainActivity;
import com.taldetra.ar.fancytrip.view.fragment.MineCenterFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

/** What the user-centre tests share: players of their own, the user tab, a finger. */
public final class Users {
    /**
     * Seeded from nanoTime and below 90000000, so runs likely start on unused phones; each
     * newPlayer call takes the next.
     */
    private static int phones = (int) (System.nanoTime() % 90000000);
    static ActivityController<MainActivity> main;

    /** A new player: the first login of a new phone makes one on the server. */
    static long newPlayer() {
        // For example, a counter of 12345 gives 13900012345; the modulo keeps the suffix at eight
        // digits.
        String phone = "139" + String.format("%08d", phones++ % 100000000);
        // The code read from this reply is the one the login request sends; a reply without data
        // throws NullPointerException.
        String code = new Gson().fromJson(HttpRequest.sendGet(HttpRequestUrl.getLoginCode + "phone=" + phone), LoginCodeRequest.class).data.code;
        return new Gson().fromJson(HttpRequest.sendGet(HttpRequestUrl.LoginByPhone + "phone=" + phone + "&code=" + code), LoginUserRequest.class).data.id;
    }

    /** Logs in a new player the way a stored id is logged in at start. */
    static long login() throws Exception {
        long id = newPlayer();
        Controller.appUser.LoginByPlayerId("" + id, RuntimeEnvironment.getApplication());
        // Fails when Settle.until gives up before the controller reports the new id.
        assertTrue(Settle.until(() -> Controller.appUser.GetUserId() == id));
        return id;
    }

    static String follow(long who, long whom) {
        return HttpRequest.sendGet(HttpRequestUrl.Do_Follow_Player_Url + "&playerid=" + who + "&followid=" + whom);
    }

    static String unread(long uid) {
        return HttpRequest.sendGet(HttpRequestUrl.Get_Unread_MessageNum_Url + "&uid=" + uid);
    }

    /** The main screen on the user tab. */
    static MineCenterFragment tab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(com.taldetra.ar.fancytrip.R.id.radio_navigation_user).performClick();
        Settle.run(200);
        // The fragment is looked up only after the navigation click has settled for 200 ms.
        for (Object f : main.get().getSupportFragmentManager().getFragments()) if (f instanceof MineCenterFragment) return (MineCenterFragment) f;
        throw new AssertionError("no user tab");
    }

    /** The user comes back to the main screen. */
    static void backToMain() throws Exception {
        // The tests rely on the resume callbacks this runs to refresh the tab before they read it.
        main.pause().resume();
        Settle.run(300);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A finger drags from the middle of the view by (dx, dy). */
    public static void drag(View v, float dx, float dy) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Ten moves 20 ms apart, each a tenth of the way, then up at 220 ms; e.g. dy = -300 moves
        // 30 px per step.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, x + dx * k / 10, y + dy * k / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Settle.run(500);
    }
}
