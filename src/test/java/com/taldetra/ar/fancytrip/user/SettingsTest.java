/*
 * Checks the settings screen, the log upload and simple user-centre pages under Robolectric with a
 * live server. Tests reach screens through Users.tab and the intents MainActivity or
 * AppOptionActivity start, building each started activity themselves since Robolectric does not
 * launch them, and read state back from SPUtils, Controller.appUser and the shown text.
 */
package com.taldetra.ar.fancytrip.user;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.NumberPicker;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.view.activity.AboutUSActivity;
import com.taldetra.ar.fancytrip.view.activity.AppOptionActivity;
import com.taldetra.ar.fancytrip.view.activity.CollectPhotosActivity;
import com.taldetra.ar.fancytrip.view.activity.CollectShopitemsActivity;
import com.taldetra.ar.fancytrip.view.activity.MessageDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.SelectPhotoActivity;
import com.taldetra.ar.fancytrip.view.activity.ServiceGuideActivity;
import com.taldetra.ar.fancytrip.view.activity.ShopsActivity;
import com.taldetra.ar.fancytrip.view.activity.TaskActivity;
import com.taldetra.ar.fancytrip.view.activity.VipNoticeActivity;
import com.taldetra.ar.fancytrip.view.activity.VipServiceGuideActivity;
import com.taldetra.ar.fancytrip.view.fragment.MineCenterFragment;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;

import static com.taldetra.ar.fancytrip.user.Users.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and log out, the log upload, and the plain pages of the user centre. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void versionIntervalAboutTermsAndLogOut() throws Exception {
        MineCenterFragment tab = Users.tab();
        Users.login();
        Users.backToMain();
        tab.getView().findViewById(R.id.personal_img_setting).performClick();
        AppOptionActivity o = Robolectric.buildActivity(AppOptionActivity.class, shadowOf(Users.main.get()).getNextStartedActivity()).setup().get();
        assertEquals("v1.0", text(o, R.id.setting_txt_app_version));
        // Stores step 70 directly: the picker then starts at 7, and choosing 4 saves and shows 40,
        // so the picker counts in tens.
        SPUtils.saveString(o, "Location_Refresh_Step", "70");
        o.findViewById(R.id.appoption_btn_refreshopt).performClick();
        assertEquals(7, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.setting_picker)).getValue());
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.setting_picker)).setValue(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_save).performClick();
        assertEquals("40", text(o, R.id.appoption_btn_refreshopt));
        assertEquals("40", SPUtils.getString(o, "Location_Refresh_Step", ""));
        o.findViewById(R.id.appoption_btn_aboutus).performClick();
        assertEquals(AboutUSActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
        // Lets the about-us start settle before the next click starts another activity.
        Settle.run(200);
        o.findViewById(R.id.appoption_service_guide).performClick();
        Activity terms = Robolectric.buildActivity(ServiceGuideActivity.class, shadowOf(o).getNextStartedActivity()).setup().get();
        // Checks only that the terms text loaded, at over 100 characters, not its wording.
        assertTrue(text(terms, R.id.service_guide_text).length() > 100);
        o.findViewById(R.id.appoption_exit_login).performClick();
        assertEquals(0, Controller.appUser.GetUserId());
        // The default x makes a missing key fail, so logging out must store Tourist_Login as an
        // empty string, not remove it.
        assertEquals("", SPUtils.getString(o, "Tourist_Login", "x"));
        Users.backToMain();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.login_btn).getVisibility());
    }

    @Test
    public void aLargeEnoughLogIsUploadedAndKeptASmallOneStays() throws Exception {
        MineCenterFragment tab = Users.tab();
        // The test writes LOG-FANCY.log in the directory CacheCatalog gives for mounted storage,
        // for the update_log button to take.
        File log = new File(CacheCatalog.getSdPath(tab.getActivity(), Environment.MEDIA_MOUNTED), "LOG-FANCY.log");
        try (FileWriter w = new FileWriter(log)) {
            w.write("E/Test: short\n");
        }
        // The first click sees one short line; the assertions below require it to log nothing
        // under the upload's tag.
        tab.getView().findViewById(R.id.update_log).performClick();
        Settle.run(1000);
        // Appends 40 lines of about 53 characters, some 2 KB in all, so the second click finds a
        // log large enough to upload.
        try (FileWriter w = new FileWriter(log, true)) {
            for (int i = 0; i < 40; i++) w.write("12-16 02:20:00.000 E/Test( 1234): line " + i + " of the log\n");
        }
        tab.getView().findViewById(R.id.update_log).performClick();
        assertTrue(Settle.until(() -> ShadowLog.getLogsForTag("日志").size() > 0));
        // Exactly one entry: the second click's upload, whose logged reply must contain a JSON
        // success of true.
        assertEquals(1, ShadowLog.getLogsForTag("日志").size());
        assertTrue(ShadowLog.getLogsForTag("日志").get(0).msg.contains("\"success\":true"));
    }

    @Test
    public void plainPagesOpenWithTheirTitles() throws Exception {
        MineCenterFragment tab = Users.tab();
        Users.login();
        Users.backToMain();
        // Each activity paired with the title its base_title must show when built with no intent.
        Object[][] pages = {{CollectPhotosActivity.class, "我的相册"}, {CollectShopitemsActivity.class, "收藏 - 商品"},
                {TaskActivity.class, "任务"}, {ShopsActivity.class, "商店"}, {VipNoticeActivity.class, "Vip消息通知"},
                {VipServiceGuideActivity.class, "Vip服务条款"}, {SelectPhotoActivity.class, "选择照片"},
                {AboutUSActivity.class, "三时旅行"}, {MessageDetailActivity.class, "消息详情"}};
        // The two tab entries are checked only for the activity they start, with 200 ms between so
        // the first start settles.
        tab.getView().findViewById(R.id.txt_btn_morephotos).performClick();
        assertEquals(CollectPhotosActivity.class.getName(), shadowOf(Users.main.get()).getNextStartedActivity().getComponent().getClassName());
        Settle.run(200);
        tab.getView().findViewById(R.id.re_shopitems).performClick();
        assertEquals(CollectShopitemsActivity.class.getName(), shadowOf(Users.main.get()).getNextStartedActivity().getComponent().getClassName());
        for (Object[] page : pages) {
            // asSubclass throws ClassCastException for a listed class that is not an Activity.
            Activity a = Robolectric.buildActivity(((Class<?>) page[0]).asSubclass(Activity.class)).setup().get();
            assertEquals(page[1], text(a, R.id.base_title));
        }
    }
}
