/*
 * Drives LoginActivity, with the phone-state permission granted before it opens, by filling both
 * fields, tapping a button and reading the error line back as the result. The code the server sent
 * is taken from the activity's private requestCodeNum field by reflection, so the test can type
 * both a right code and a wrong one. A successful login keeps the user id in preferences under
 * Tourist_Login, and LoginByPlayerId with that id must lead back to the same user. The user-tab
 * test goes through the Users helpers and reads the main screen's private badge view.
 */
package com.taldetra.ar.fancytrip.user;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.controllers.ActionChecker;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.AppUser;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.fragment.MineCenterFragment;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static com.taldetra.ar.fancytrip.user.Users.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by phone and SMS code, and the user tab logged out and in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Each test gets a newly built login screen from open().
     */
    private LoginActivity a;

    @Before
    public void open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Clears the error line first, so that a message left by an earlier tap is not read as this
     * tap's result. Returns null when the tap leaves no error, and the error text otherwise.
     */
    private String tap(int id, String phone, String code) throws Exception {
        ((EditText) a.findViewById(R.id.phone_input_edit)).setText(phone);
        ((EditText) a.findViewById(R.id.proving_code_edit)).setText(code);
        ((TextView) a.findViewById(R.id.login_error_text)).setText("");
        a.findViewById(id).performClick();
        Settle.run(300);
        String error = text(a, R.id.login_error_text);
        return error.isEmpty() ? null : error;
    }

    /** The code the SMS brought: the one the app was answered. */
    private String sms() throws Exception {
        // Reads the private field by its name, so renaming that field in LoginActivity breaks this
        // helper.
        Field f = LoginActivity.class.getDeclaredField("requestCodeNum");
        f.setAccessible(true);
        return (String) f.get(a);
    }

    @Test
    public void phoneCodeCountsDownIsCheckedAndLogsInKeepingTheId() throws Exception {
        // Makes an eleven-digit number from 138 and the low eight decimal digits of nanoTime,
        // zero-padded; a nanoTime ending in 00012345 gives 13800012345. This way each run asks a
        // code for a new phone.
        String phone = "138" + String.format("%08d", System.nanoTime() % 100000000);
        // A ten-digit number gets the phone error, and no code is sent.
        assertEquals("手机号错误,请重新填写", tap(R.id.send_proving_code, "1380000000", ""));
        tap(R.id.send_proving_code, phone, "");
        // After a code has been sent, the button counts down and stays disabled.
        assertTrue(Settle.until(() -> text(a, R.id.send_proving_code).endsWith("s可重发")));
        assertFalse(a.findViewById(R.id.send_proving_code).isEnabled());
        // An empty code is refused with its own message before any comparison.
        assertEquals("请先获取验证码！", tap(R.id.login_button, phone, ""));
        // Picks a six-digit code that is sure to differ from the one sent.
        String wrong = sms().equals("000000") ? "000001" : "000000";
        assertEquals("请输入正确的验证码！", tap(R.id.login_button, phone, wrong));
        tap(R.id.login_button, phone, sms());
        // The right code logs the user in and closes the screen.
        assertTrue(Settle.until(() -> Controller.appUser.IsLogin() && a.isFinishing()));
        long id = Controller.appUser.GetUserId();
        assertEquals(phone, Controller.appUser.playerInfo.phone);
        String kept = SPUtils.getString(a, "Tourist_Login", "");
        assertEquals("" + id, kept);
        // A new AppUser drops the session; logging in again with the kept id must give back the
        // same user id.
        Controller.appUser = new AppUser();
        Controller.appUser.LoginByPlayerId(kept, a);
        assertTrue(Settle.until(() -> Controller.appUser.GetUserId() == id));
    }

    @Test
    public void onlyTheCodesPhonesGetACodeAndOnlyTheServersCodeLogsIn() throws Exception {
        // Each refused number must show the phone error and is passed as the assertion message, so
        // a failure names it; the list includes a twelve-digit number.
        for (String refused : new String[]{"15412345678", "14712345678", "16612345678", "138123456789"}) {
            assertEquals(refused, "手机号错误,请重新填写", tap(R.id.send_proving_code, refused, ""));
        }
        assertNull(tap(R.id.send_proving_code, "17012345678", ""));
        // a code typed before any was asked for goes to the server, which refuses it
        Field f = LoginActivity.class.getDeclaredField("requestCodeNum");
        f.setAccessible(true);
        // With requestCodeNum cleared the screen holds no code, so the typed code cannot be
        // checked locally.
        f.set(a, null);
        // No local error shows; the 1.5 s settle then gives the server time to answer, and the
        // user must still be logged out with the screen still open.
        assertNull(tap(R.id.login_button, "13912345678", "123456"));
        Settle.run(1500);
        assertFalse(Controller.appUser.IsLogin());
        assertFalse(a.isFinishing());
    }

    /** The login gate: an action it holds no entry for needs no login. */
    @Test
    public void anActionWithoutAGateEntryNeedsNoLoginAndPasses() {
        // A null action has no entry, so it needs no login, and the gate lets it through without
        // opening the login screen.
        assertFalse(ActionChecker.shared().checkNeedLogin(null));
        assertTrue(ActionChecker.shared().checkNeedLoginAndGotoLoginActivity(null, a, null));
    }

    @Test
    public void userTabShowsTheLoginPromptThenTheProfileAndTheUnreadDot() throws Exception {
        // Logged out, the tab shows the login prompt and hides the name.
        MineCenterFragment tab = Users.tab();
        View v = tab.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.not_login_title).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.personal_txt_personal_name).getVisibility());
        // All three need a login, so each click starts LoginActivity; getNextStartedActivity
        // consumes that intent, so each click is checked on its own.
        for (int id : new int[]{R.id.login_btn, R.id.re_message, R.id.re_friends}) {
            v.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(Users.main.get()).getNextStartedActivity().getComponent().getClassName());
            Settle.run(200);
        }
        long me = Users.login();
        // A new player follows the logged-in user, which gives one unread message for the dot and
        // the badge.
        Users.follow(Users.newPlayer(), me);
        Users.backToMain();
        assertEquals(View.GONE, v.findViewById(R.id.login_btn).getVisibility());
        assertEquals(Controller.appUser.playerInfo.nickName, text(v, R.id.personal_txt_personal_name));
        assertTrue(Settle.until(() -> v.findViewById(R.id.message_status).getVisibility() == View.VISIBLE));
        // and the tab badge shows the count
        Field badge = Users.main.get().getClass().getDeclaredField("qBadgeView");
        badge.setAccessible(true);
        assertEquals("1", ((View) badge.get(Users.main.get())).getContentDescription());
    }
}
