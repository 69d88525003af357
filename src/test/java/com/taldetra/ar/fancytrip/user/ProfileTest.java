/*
 * Drives the profile screen under Robolectric against the live server: each test logs in a fresh
 * player through Users, builds PersonalInfoActivity, edits fields or answers the picture dialog
 * with a camera or album result, saves, then reads the player back from the server. The helpers
 * all act on the field p, so the test must build the activity first. save waits on the latest
 * toast, so a second save expecting the same text needs ShadowToast.reset before it.
 */
package com.taldetra.ar.fancytrip.user;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.LoginUserRequest;
import com.taldetra.ar.fancytrip.model.bean.PlayerInfo;
import com.taldetra.ar.fancytrip.view.activity.PersonalInfoActivity;
import com.taldetra.ar.fancytrip.view.fragment.MineCenterFragment;
import com.taldetra.ar.fancytrip.view.utils.SystemUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static com.taldetra.ar.fancytrip.user.Users.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile: nickname, signature, address and head picture, saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set by each test before picture or save are called; both act on whichever activity it holds.
     */
    private PersonalInfoActivity p;

    /** The device has a camera app. */
    @Before
    public void camera() throws Exception {
        ComponentName cam = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity intents match only filters carrying the DEFAULT category, so without
        // it the capture intent would not resolve to this camera.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cam);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cam, capture);
    }

    /**
     * Writes a 320x240 magenta JPEG at quality 90, making the parent folders first since the
     * target path may lie in a folder not yet created.
     */
    private static void jpeg(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.MAGENTA);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Head picture → camera or album; the request the picker dialog sent. */
    private Intent picture(int button) throws Exception {
        p.findViewById(R.id.player_head_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Pops the request from the shadow's queue; if the click started nothing, this is null and
        // .intent throws.
        return shadowOf(p).getNextStartedActivityForResult().intent;
    }

    private PlayerInfo saved(long id) {
        // Reads the player from the server with the id as both player and host, independent of
        // what the screen shows.
        String info = HttpRequest.sendGet(HttpRequestUrl.Get_Player_Data_Url + id + "&hostid=" + id);
        return new Gson().fromJson(info, LoginUserRequest.class).data;
    }

    private void save(String toast) throws Exception {
        p.findViewById(R.id.base_title_right_text_btn).performClick();
        // An identical toast left over from an earlier save satisfies this at once, hence the
        // resets before repeated saves.
        assertTrue(Settle.until(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void editsAndACameraPictureAreSavedAndTheTabShowsThem() throws Exception {
        MineCenterFragment tab = Users.tab();
        long me = Users.login();
        Users.backToMain();
        tab.getView().findViewById(R.id.personal_img_head_icon).performClick();
        p = Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(Users.main.get()).getNextStartedActivity()).setup().get();
        // A save before any edit expects a different toast from the successful saves that follow.
        save("未改动任何信息");
        Intent shoot = picture(R.id.achieve_picture_camera);
        // Plays the camera: the JPEG goes to the EXTRA_OUTPUT file and RESULT_OK comes with no
        // data intent, so that file is the only picture.
        jpeg(new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(p).receiveResult(shoot, Activity.RESULT_OK, null);
        p.findViewById(R.id.player_address).performClick();
        Settle.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.city_picker_confirm).performClick();
        // The field joins province, city and district with dots; the server keeps them apart, so
        // the check below concatenates city and district.
        assertEquals("北京市.北京市.东城区", text(p, R.id.player_address));
        ((EditText) p.findViewById(R.id.player_nickname)).setText("山水间" + me);
        ((EditText) p.findViewById(R.id.player_sign)).setText("走走停停");
        save("修改个人信息成功");
        PlayerInfo s = saved(me);
        assertEquals("山水间" + me, s.nickName);
        assertEquals("走走停停", s.signature);
        assertEquals("北京市东城区", s.city + s.district);
        // The stored head picture must start with 0xFF 0xD8, the JPEG start-of-image marker, so
        // the uploaded file is the camera JPEG.
        try (InputStream head = new URL(s.headUrl).openStream()) {
            assertEquals(0xFF, head.read());
            assertEquals(0xD8, head.read());
        }
        Users.backToMain();
        assertEquals("山水间" + me, text(tab.getView(), R.id.personal_txt_personal_name));
        assertEquals("走走停停", text(tab.getView(), R.id.personal_sign_title));
    }

    @Test
    public void aCancelledCameraSaysSoAndAnAddressOrAnAlbumPictureAloneIsSaved() throws Exception {
        long me = Users.login();
        p = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        shadowOf(p).receiveResult(picture(R.id.achieve_picture_camera), Activity.RESULT_CANCELED, null);
        assertEquals("拍照失败，请重新拍照", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.player_address).performClick();
        Settle.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.city_picker_confirm).performClick();
        save("修改个人信息成功");
        assertEquals("北京市", saved(me).province);
        // The next save expects the same success toast as the last one.
        ShadowToast.reset();
        Intent pick = picture(R.id.achieve_picture_album);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + me + ".jpg");
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The JPEG is written at the path SystemUtil.getRealFilePath gives for the new row, so the
        // file exists where the picked uri leads.
        Uri photo = p.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        jpeg(new File(SystemUtil.getRealFilePath(p, photo)));
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        save("修改个人信息成功");
        assertTrue(saved(me).headUrl.endsWith(".jpg"));
    }

    @Test
    public void aPictureThatCannotBeReadSaysSoAndTheNameIsStillSaved() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, a missing file decodes to nothing
        long me = Users.login();
        p = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        Intent shoot = picture(R.id.achieve_picture_camera);
        // Deleting the output file makes the capture report success with no picture; with invalid
        // image data disallowed it decodes to nothing.
        new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(p).receiveResult(shoot, Activity.RESULT_OK, null);
        assertEquals("拍照失败，请重新拍照", ShadowToast.getTextOfLatestToast());
        // An image uri with the player id, for which this test inserted no row, so the album
        // result names a picture that cannot be read.
        Uri gone = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + me);
        shadowOf(p).receiveResult(picture(R.id.achieve_picture_album), Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals("获取图片失败，请重新选择！", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.player_nickname)).setText("无图" + me);
        save("修改个人信息成功");
        assertEquals("无图" + me, saved(me).nickName);
    }

    @Test
    public void aSecondPlayerAndThenTheFirstAgainEachSaveTheirOwnProfile() throws Exception {
        long first = Users.login();
        long second = Users.login();
        // Rounds log in first, second, then first again: k=1 picks second, k=0 and k=2 pick first,
        // e.g. round 2 types 改2_ plus the first id.
        for (int k = 0; k < 3; k++) {
            long id = k == 1 ? second : first;
            Controller.appUser.LoginByPlayerId("" + id, RuntimeEnvironment.getApplication());
            assertTrue(Settle.until(() -> Controller.appUser.GetUserId() == id));
            p = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
            ((EditText) p.findViewById(R.id.player_nickname)).setText("改" + k + "_" + id);
            ShadowToast.reset();
            save("修改个人信息成功");
            // Each round's server record must hold that round's nickname, which fails if the save
            // went to the player logged in before.
            assertEquals(text(p, R.id.player_nickname), saved(id).nickName);
        }
    }
}
