/*
 * Covers writing, sending and reading postcards against the test server. pick answers the image
 * picker's request with a real JPEG registered in the media store. touch presses and releases the
 * voice button, and field reads private members through reflection. Sending is judged by the
 * intents started, by the record the server then returns for the code, and by the share dialog's
 * link. Reading builds LetterDetailsActivity from a server reply or a hand-made one. Before each
 * test, ShadowMediaPlayer is given media with a 1000 ms duration and no preparation delay, so
 * players prepare at once.
 */
package com.taldetra.ar.fancytrip.ar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.Settle;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bridges.ShareBridge;
import com.taldetra.ar.fancytrip.view.activity.LetterDetailsActivity;
import com.taldetra.ar.fancytrip.view.activity.LettersSuccessActivity;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.activity.WriteLettersActivity;
import com.taldetra.ar.fancytrip.view.dialog.PublishAudioDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import fancyTrip.library.MatisseLibrary.internal.entity.Item;
import fancyTrip.library.MatisseLibrary.internal.utils.PathUtils;

import static com.taldetra.ar.fancytrip.ar.UnityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a postcard and reading one. */
@RunWith(RobolectricTestRunner.class)
public class PostcardTest {

    @Before
    public void player() {
        // MediaInfo(duration 1000, preparation delay 0); the voice-loading test replaces it with a
        // 2000 ms delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void touch(View v, int action) {
        // Down time and event time are both now, and the touch falls at (10, 10) inside the view
        // with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** The picker hands back a photo of the device. */
    static void pick(WriteLettersActivity w) throws Exception {
        w.findViewById(R.id.add_letter_img).performClick();
        // The click records the picker intent; it is needed below as the request the result
        // answers.
        Intent pick = next();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // Inserting a row yields a content URI whose last path segment is the new row's id.
        Uri photo = w.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        // The URI is resolved to a file path, and parent directories are created so the JPEG can
        // be written there.
        File jpg = new File(PathUtils.getPath(w, photo));
        jpg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // 400 by 300 pixels, which the server record must later report as its width and
            // height.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<Item> items = new ArrayList<>();
        // The id is parsed from the URI, so the picked item refers to the row inserted above.
        items.add(new Item(Long.parseLong(photo.getLastPathSegment()), "image/jpeg", jpg.length(), 0));
        // Delivered as the result of the recorded picker request, under the extra key the writer
        // screen reads its items from.
        shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("matisse_result_items", items));
    }

    /** A picture from the picker, a voice clip, then "send": uploaded, stored, and the success page with its code. */
    @Test
    public void sendNeedsLoginAndPictureThenPostsAndShowsTheCode() throws Exception {
        WriteLettersActivity w = Robolectric.buildActivity(WriteLettersActivity.class).setup().get();
        w.findViewById(R.id.publish_letter).performClick();
        // Not logged in: sending shows the login toast and starts the login screen.
        assertEquals("您尚未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        long me = UnityTest.login();
        w.findViewById(R.id.publish_letter).performClick();
        // Logged in, but with no picture, sending asks for one.
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());

        pick(w);

        w.findViewById(R.id.letter_make_audio).performClick();
        // The recording dialog is only reachable through the activity's private field.
        View talk = ((PublishAudioDialog) field(w, "publishAudioDialog")).getContentView().findViewById(R.id.dynamic_make_audio);
        touch(talk, MotionEvent.ACTION_DOWN);
        // The button is held for 600 ms so the clip has some length before release.
        Settle.run(600);
        touch(talk, MotionEvent.ACTION_UP);
        ((EditText) w.findViewById(R.id.edit_to_letter)).setText("阿青");
        ((EditText) w.findViewById(R.id.edit_by_letter)).setText("小李");
        w.findViewById(R.id.publish_letter).performClick();
        final Intent[] done = {null};
        // The upload runs in the background; the success page's intent ends the wait.
        assertTrue(Settle.until(() -> (done[0] = next()) != null));
        assertEquals(LettersSuccessActivity.class.getName(), done[0].getComponent().getClassName());
        String code = done[0].getStringExtra("LettersCode");
        // Reads back what the server stored under the code the success page received.
        String held = HttpRequest.sendGet(HttpRequestUrl.getPostcardsByCode + "&code=" + code);
        // The record must hold this player's uid, the to and by texts, the 400x300 image size, and
        // an audio URL on the configured domain ending in digits and ".mp3".
        assertTrue(held, held.matches(".*\"uid\":\"" + me + "\".*\"to\":\"阿青\",\"by\":\"小李\".*\"width\":400,\"height\":300\\}"
                + ",\"audio\":\"" + System.getProperty("fancytrip.qiniu.domain") + "\\d+\\.mp3\".*"));

        LettersSuccessActivity s = Robolectric.buildActivity(LettersSuccessActivity.class, done[0]).setup().get();
        assertEquals(code, ((TextView) s.findViewById(R.id.letter_code)).getText().toString());
        s.findViewById(R.id.share_letter).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        WriteLettersActivity again = Robolectric.buildActivity(WriteLettersActivity.class).setup().get();
        GridView grid = again.findViewById(R.id.letter_grid);
        // A fresh writer screen lists the player's postcards once its request returns.
        assertTrue(Settle.until(() -> grid.getChildCount() > 0));
        assertEquals("阿青", ((TextView) grid.getChildAt(0).findViewById(R.id.letter_to)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Clicking the card opens its details, whose JSON carries the code as extract.
        assertTrue(next().getStringExtra("LetterDetails").contains("\"extract\":\"" + code + "\""));
    }

    /** Writes a postcard to the name and sends it: the success page it opens; its screen then closes, as on a device. */
    static Intent send(String to) throws Exception {
        ActivityController<WriteLettersActivity> c = Robolectric.buildActivity(WriteLettersActivity.class).setup();
        pick(c.get());
        ((EditText) c.get().findViewById(R.id.edit_to_letter)).setText(to);
        c.get().findViewById(R.id.publish_letter).performClick();
        final Intent[] done = {null};
        assertTrue(Settle.until(() -> (done[0] = next()) != null));
        // The writer finishes itself after sending; the controller is then driven to destroy, as a
        // device would do.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        return done[0];
    }

    /** A second postcard: the success page, brought back to the front, shows and shares the new code. */
    @Test
    public void aSecondPostcardsSuccessPageShowsAndSharesItsOwnCode() throws Exception {
        UnityTest.login();
        Intent first = send("阿青");
        // This page is kept alive so it can receive the second postcard's intent.
        ActivityController<LettersSuccessActivity> page = Robolectric.buildActivity(LettersSuccessActivity.class, first).setup();
        Intent second = send("小李");
        String code = second.getStringExtra("LettersCode");
        assertNotEquals(first.getStringExtra("LettersCode"), code);
        assertEquals("小李", second.getStringExtra("LettersTitle"));
        // Delivers the second intent to the existing page; the code shown must come from this
        // intent and not from the one it was created with.
        page.newIntent(second);
        assertEquals(code, ((TextView) page.get().findViewById(R.id.letter_code)).getText().toString());
        page.get().findViewById(R.id.share_letter).performClick();
        // Matching the code followed by "&" ensures the link holds this exact code, not merely a
        // prefix of a longer one.
        assertTrue(((ShareBridge) field(ShadowDialog.getLatestDialog(), "shareBridge")).url.contains(code + "&"));
    }

    /** A postcard as Unity hands it on (its getPostcardsByCode reply): picture, to/by, and its voice plays. */
    @Test
    public void detailShowsPictureTextsAndPlaysTheVoice() throws Exception {
        HashMap<String, String> card = new HashMap<>();
        // The card belongs to a freshly created player.
        card.put("uid", "" + UnityTest.newPlayer());
        card.put("image", "{\"width\":160,\"height\":160,\"url\":\"" + System.getProperty("fancytrip.qiniu.domain") + "img/post_xihu_1.png\"}");
        card.put("audio", System.getProperty("fancytrip.qiniu.domain") + "audio/leifeng.mp3");
        card.put("to", "小李");
        card.put("by", "阿青");
        // The server's reply carries the new code as the digits in "data"; the regex keeps only
        // them.
        String code = HttpRequest.sendPost(HttpRequestUrl.setPlayerPostcards, card).replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
        String reply = HttpRequest.sendGet(HttpRequestUrl.getPostcardsByCode + "&code=" + code);
        LetterDetailsActivity d = Robolectric.buildActivity(LetterDetailsActivity.class,
                new Intent().putExtra("LetterDetails", reply)).setup().get();
        assertEquals("小李", ((TextView) d.findViewById(R.id.edit_to_letter)).getText().toString());
        assertEquals("阿青", ((TextView) d.findViewById(R.id.edit_by_letter)).getText().toString());
        // The picture loads asynchronously from its URL.
        assertTrue(Settle.until(() -> ((ImageView) d.findViewById(R.id.letter_img)).getDrawable() != null));
        d.findViewById(R.id.letter_make_audio).performClick();
        Settle.run(300);
        MediaPlayer player = (MediaPlayer) field(d, "letterAudioPlayer");
        assertNotNull(player);
        assertTrue(player.isPlaying());
        // The player must be playing the card's own audio URL.
        assertEquals(DataSource.toDataSource(card.get("audio")), shadowOf(player).getDataSource());
    }

    static LetterDetailsActivity detail(String content) {
        // Wraps content in the getCodeToPostcard reply shape, with code 4711, so a test supplies
        // only the content.
        return Robolectric.buildActivity(LetterDetailsActivity.class, new Intent().putExtra("LetterDetails",
                "{\"getCodeToPostcard\":{\"data\":{\"extract\":\"4711\",\"content\":" + content + "}}}")).setup().get();
    }

    /** A postcard without texts or picture still shares its link. */
    @Test
    public void aPostcardWithoutTextsOrPictureSharesItsLink() throws Exception {
        // Empty content: sharing must still work, and its link carries code 4711.
        detail("{}").findViewById(R.id.share_letter).performClick();
        assertTrue(((ShareBridge) field(ShadowDialog.getLatestDialog(), "shareBridge")).url.contains("code=4711&"));
    }

    /** The voice loads from the server while the screen goes on, then plays. */
    @Test
    public void theVoiceLoadsWithoutHoldingTheScreen() throws Exception {
        // Preparation now takes 2000 ms, so a click that returns sooner shows preparation did not
        // block the call.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 2000));
        LetterDetailsActivity d = detail("{\"audio\":\"" + System.getProperty("fancytrip.qiniu.domain") + "audio/leifeng.mp3\"}");
        long t = SystemClock.uptimeMillis();
        d.findViewById(R.id.letter_make_audio).performClick();
        assertTrue(SystemClock.uptimeMillis() - t < 2000);
        assertTrue(Settle.until(() -> ((MediaPlayer) field(d, "letterAudioPlayer")).isPlaying()));
    }

    /** A picked image that cannot be read leaves none picked: sending asks for one. */
    @Test
    public void anUnreadablePickedImageLeavesNonePicked() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: nothing to read decodes to nothing
        UnityTest.login();
        WriteLettersActivity w = Robolectric.buildActivity(WriteLettersActivity.class).setup().get();
        w.findViewById(R.id.add_letter_img).performClick();
        ArrayList<Item> gone = new ArrayList<>();
        // An id with no media row behind it and a size of 0, so nothing can be decoded.
        gone.add(new Item(424242L, "image/jpeg", 0, 0));
        shadowOf(w).receiveResult(next(), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("matisse_result_items", gone));
        w.findViewById(R.id.publish_letter).performClick();
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());
    }

    /** A failed upload closes "发送中..." and says so. */
    @Test
    public void failedUploadClosesTheDialogAndSaysSo() throws Exception {
        String host = AppSetting.Qiniu_Up_Host;
        // Port 9 on the local host makes the upload fail. The setting is static, so it is restored
        // in finally.
        AppSetting.Qiniu_Up_Host = "127.0.0.1:9/qiniu-up";
        try {
            UnityTest.login();
            WriteLettersActivity w = Robolectric.buildActivity(WriteLettersActivity.class).setup().get();
            pick(w);
            w.findViewById(R.id.publish_letter).performClick();
            // The sending dialog is up while the upload is attempted.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(Settle.until(() -> "文件上传失败".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppSetting.Qiniu_Up_Host = host;
        }
    }
}
