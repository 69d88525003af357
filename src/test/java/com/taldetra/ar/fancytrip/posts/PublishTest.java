/*
 * Drives the publish screen the way a user does, with Robolectric standing in for the device.
 * photo() adds a MediaStore row and writes a real JPEG, pick() opens the picker from the grid and
 * carries its result back by hand, record() holds the voice button for a time, and fix() delivers
 * a location. The tests then publish, relay the result to the posts tab, and check the feed and
 * the post the server stored. Each test takes its own place from Posts.place(), so its feed holds
 * only its own posts.
 */
package com.taldetra.ar.fancytrip.posts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.DynamicsRequest;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.user.Users;
import com.taldetra.ar.fancytrip.view.activity.CommunityActivity;
import com.taldetra.ar.fancytrip.view.activity.DynamicPublishActivity;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.fragment.DynamicsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import fancyTrip.library.MatisseLibrary.PickerActivity;
import fancyTrip.library.MatisseLibrary.internal.utils.PathUtils;
import launcher.AppLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post from the posts tab: text, pictures from the picker, a voice clip, the place. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /** A photo on the device: a row of the MediaStore and its file. */
    private static void photo(int w, int h) throws Exception {
        // The width is part of the display name, so the two photos used in a test get different
        // names.
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "p" + w + ".jpg");
        v.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.MediaColumns.SIZE, 1);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // The file path comes from the Uri that was just inserted. A black JPEG of w×h is written
        // there so the picker lists it and its true size reaches the upload.
        File f = new File(PathUtils.getPath(RuntimeEnvironment.getApplication(), uri));
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    /** The finger holds the record button of the voice popup for the time. */
    private static void record(DynamicPublishActivity p, long millis) throws Exception {
        // Clicking the audio label opens the popup that holds the record button.
        p.findViewById(R.id.publish_audio_length).performClick();
        View button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dynamic_make_audio);
        // The UP event keeps the DOWN time t as its down time, so the two events form one press
        // lasting about millis.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Settle.run(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The user picks the device's first photos in the picker that the grid's add cell opens. */
    private static void pick(DynamicPublishActivity p, int photos) throws Exception {
        // Granted up front so the picker can read the device's photos without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        GridView grid = p.findViewById(R.id.publish_img_grid);
        // With nothing picked, the only cell in the grid is the add cell.
        grid.getChildAt(0).findViewById(R.id.item_grid_img).performClick();
        // The request intent is kept so the picker's result can be delivered against it in the
        // last step.
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        PickerActivity picker = Posts.next(PickerActivity.class);
        // The picker's views are found by position: the root is the first child of the content
        // view, the bar is the root's first child, and the media grid is its second.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0), bar = (ViewGroup) root.getChildAt(0);
        GridView media = (GridView) root.getChildAt(1);
        // The grid shows one extra cell besides the photos, at position 0, so the loop below
        // selects positions 1 to photos.
        assertTrue(Settle.until(() -> media.getAdapter().getCount() == photos + 1));
        for (int i = 1; i <= photos; i++) media.performItemClick(null, i, 0);
        // The bar's fourth child confirms the selection.
        bar.getChildAt(3).performClick();
        // Robolectric does not route results between activities, so the picker's result is handed
        // to the publish screen here.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** The device's location fix at the place. */
    private static void fix(DynamicPublishActivity p, double[] here) {
        // A fix carrying province, city, district and street is passed straight to the screen's
        // location callback.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(here[0]);
        fix.setLongitude(here[1]);
        fix.setProvince("湖南省");
        fix.setCity("张家界市");
        fix.setDistrict("永定区");
        fix.setStreet("天门路");
        p.onLocationChanged(fix);
    }

    private static DynamicPublishActivity publishScreen(DynamicsFragment tab) {
        // Posts.next() checks that the publish button started DynamicPublishActivity.
        tab.getView().findViewById(R.id.dynamic_publish).performClick();
        return Posts.next(DynamicPublishActivity.class);
    }

    @Test
    public void aPostWithPicturesVoiceAndPlaceIsUploadedPublishedAndInTheFeed() throws Exception {
        // Every clip reports a 2000 ms length to MediaPlayer, so the label reads "2s" even though
        // the button is held for only 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        double[] here = Posts.place();
        long me = Posts.login();
        DynamicsFragment tab = Posts.feed(here);
        DynamicPublishActivity p = publishScreen(tab);
        ((EditText) p.findViewById(R.id.publish_content_edit)).setText("天门 100%+");
        // The text counts as 8 characters: two Han characters, a space, and "100%+". The counter
        // shows this against a limit of 120.
        assertEquals("8/120", Users.text(p, R.id.publish_edit_length));
        // Publishing with no picture is refused, with a toast.
        p.findViewById(R.id.base_title_right_text_btn).performClick();
        assertEquals("请选择一张图片发表", ShadowToast.getTextOfLatestToast());

        fix(p, here);
        // The address is the fix's four parts joined with "·".
        assertEquals("湖南省·张家界市·永定区·天门路", Users.text(p, R.id.dynamic_publish_address));

        photo(40, 30);
        photo(20, 50);
        pick(p, 2);
        GridView grid = p.findViewById(R.id.publish_img_grid);
        // Two picked photos plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        record(p, 1000);
        assertEquals("2s", Users.text(p, R.id.publish_audio_length));
        // Clicking the label once a clip exists shows the delete control. Deleting resets the
        // label, and the second recording is the one that gets published.
        p.findViewById(R.id.publish_audio_length).performClick();
        p.findViewById(R.id.delete_publish_audio).performClick();
        assertEquals("添加录音", Users.text(p, R.id.publish_audio_length));
        record(p, 1000);
        // Backing out of a screen with edits asks for confirmation, and cancelling keeps the
        // screen open.
        p.findViewById(R.id.base_back).performClick();
        assertEquals("是否放弃本次编辑", Users.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_double_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_settings_quit_cancel).performClick();

        p.findViewById(R.id.base_title_right_text_btn).performClick();
        assertTrue(Settle.until(p::isFinishing));
        // The publish screen was started for a result, so its result code and intent are relayed
        // to the main activity, which refreshes the feed.
        ShadowActivity.IntentForResult started = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
        shadowOf(tab.getActivity()).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        ListView list = tab.getView().findViewById(R.id.dynamic_listview);
        // The place belongs to this test alone, so the new post is the only row.
        assertTrue(Settle.until(() -> list.getAdapter().getCount() == 1));
        assertEquals("天门 100%+", Users.text(list.getChildAt(0), R.id.dynamic_publish_content));

        // The adapter's item id is the post id, so the stored post can be fetched by it.
        Dynamic d = Posts.post(list.getItemIdAtPosition(0));
        assertEquals(me, d.player_id);
        // The audio field carries the clip length from the media info, 2000 ms, as seconds.
        assertEquals(2.0, d.audio, 0);
        Publish sent = Posts.GSON.fromJson(URLDecoder.decode(d.content, "UTF-8"), Publish.class);
        assertEquals("湖南省·张家界市·永定区·天门路", sent.address);
        // The URLs, widths and heights are comma-separated lists in the same order. The sizes are
        // compared as a set because the order of the two uploads is not fixed.
        String[] urls = sent.url.split(","), w = sent.width.split(","), h = sent.height.split(",");
        assertEquals(2, urls.length);
        assertEquals(2, w.length);
        assertEquals(new HashSet<>(Arrays.asList("40x30", "20x50")), new HashSet<>(Arrays.asList(w[0] + "x" + h[0], w[1] + "x" + h[1])));
        for (String url : new String[]{urls[0], urls[1], sent.audioUrl}) {
            // Each picture and the clip must sit under AppSetting.Qiniu_Domain and must download
            // as something non-empty.
            assertTrue(url.startsWith(AppSetting.Qiniu_Domain));
            assertFalse(HttpRequest.sendGet(url).isEmpty());
        }
    }

    @Test
    public void loggedOutThePublishButtonLeadsToLoginAndBackCanGiveUpTheEdit() throws Exception {
        DynamicsFragment tab = Posts.feed(Posts.place());
        tab.getView().findViewById(R.id.dynamic_publish).performClick();
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        // Reading the LoginActivity intent removes it from the queue, so publishScreen() below
        // sees the publish screen next.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Posts.login();
        DynamicPublishActivity p = publishScreen(tab);
        p.findViewById(R.id.base_back).performClick();
        // Confirming the dialog gives up the edit and finishes the screen at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_settings_quit_ok).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void aRefusedPostSaysSoEndsTheLoadingAndTheNextTryPostsItsOwnUploads() throws Exception {
        // logged out, a place's community still offers to post
        Intent community = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class).putExtra("communityID", "1005");
        // A community screen offers posting even when no one is logged in, so the publish request
        // is refused by the server rather than by the app.
        Robolectric.buildActivity(CommunityActivity.class, community).setup().get().findViewById(R.id.base_title_right_text_btn).performClick();
        DynamicPublishActivity p = Posts.next(DynamicPublishActivity.class);
        fix(p, Posts.place());
        photo(40, 30);
        photo(20, 50);
        pick(p, 2);
        p.findViewById(R.id.base_title_right_text_btn).performClick();
        assertTrue(Settle.until(() -> "发帖失败".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the loading dialog must be gone, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The time is taken before the retry, so uploads made by the retry carry file names at or
        // after it.
        long me = Posts.login(), retried = System.currentTimeMillis();
        p.findViewById(R.id.base_title_right_text_btn).performClick();
        assertTrue(Settle.until(p::isFinishing));
        // Every post of this player is checked, so any post carrying pictures uploaded by the
        // failed try would fail the test.
        for (Dynamic d : Posts.GSON.fromJson(HttpRequest.sendGet(HttpRequestUrl.getMyDynamicList + "&playerid=" + me), DynamicsRequest.class).data) {
            for (String url : Posts.GSON.fromJson(URLDecoder.decode(d.content, "UTF-8"), Publish.class).url.split(",")) {
                // The part of the URL between the last "/" and ".jpg" is read as a number, and it
                // must not be earlier than the retry.
                assertTrue(url, Long.parseLong(url.substring(url.lastIndexOf('/') + 1, url.length() - ".jpg".length())) >= retried);
            }
        }
    }

    @Test
    @Config(shadows = AppLauncher.MediaScanner.class)
    public void anArPhotoSentToTheOpenPublishScreenIsShownThere() throws Exception {
        Posts.login();
        Posts.feed(Posts.place()).getView().findViewById(R.id.dynamic_publish).performClick();
        // Built from the started intent so the publish screen is live when the photo is sent to
        // it.
        ActivityController<DynamicPublishActivity> p = Robolectric.buildActivity(DynamicPublishActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        File shot = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ar.jpg");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // A new intent carrying the image path reaches the open screen, as when an AR shot is sent
        // to it.
        p.newIntent(new Intent().putExtra(Constants.BundleKey.KEY_DYNAMIC_IMAGE_URL, shot.getPath()));
        GridView grid = p.get().findViewById(R.id.publish_img_grid);
        // The shot plus the add cell.
        assertTrue(Settle.until(() -> grid.getAdapter().getCount() == 2));
    }
}
