package com.taldetra.ar.fancytrip.scratch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.taldetra.ar.fancytrip.Settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OpenAllScratch {

    static String P = "com.taldetra.ar.fancytrip.view.activity.";

    void open(String cls, Object... kv) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Intent i = new Intent();
        i.setClassName(app, cls.contains(".") ? cls : P + cls);
        Bundle b = new Bundle();
        for (int k = 0; k < kv.length; k += 2) {
            if (kv[k + 1] instanceof Integer) b.putInt((String) kv[k], (Integer) kv[k + 1]);
            else if (kv[k + 1] instanceof Long) b.putLong((String) kv[k], (Long) kv[k + 1]);
            else b.putString((String) kv[k], (String) kv[k + 1]);
        }
        if (kv.length > 0) i.putExtras(b);
        Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("#### OPEN " + cls);
        try {
            Robolectric.buildActivity(c, i).setup();
            Settle.run(2500);
            System.out.println("#### OK " + cls);
        } catch (Throwable e) {
            System.out.println("#### FAIL " + cls + " " + e);
            e.printStackTrace(System.out);
            throw new RuntimeException(e);
        }
    }

    static String dyn() throws Exception {
        String pub = "{\"images\":[\"img/post_tianmen_1.png\"],\"text\":\"天门洞真壮观\",\"address\":\"张家界·天门山\"}";
        return "{\"id\":2024050110300000001,\"player_id\":10000003,\"lat\":29.054,\"lng\":110.482,\"audio\":0,\"title\":\"\","
                + "\"content\":\"" + URLEncoder.encode(pub, "UTF-8") + "\",\"ctime\":1714530600,\"nickname\":\"小王\",\"headurl\":\"img/head_3.png\","
                + "\"praise\":2,\"comment\":1,\"favor\":0,\"share\":0,\"browse\":3,\"oid\":1001}";
    }

    static String SPOT = "{\"id\":1001,\"name\":\"天门山\",\"address\":\"湖南省张家界市永定区天门山\",\"desc\":\"天门山古称嵩梁山\",\"logo\":\"img/spot_tianmen.png\","
            + "\"map\":\"img/map_tianmen.png\",\"lat\":29.0513,\"lng\":110.4817,\"northWestLat\":29.07,\"northWestLng\":110.46,\"southEastLat\":29.033,"
            + "\"southEastLng\":110.503,\"hot\":98,\"star\":9,\"strategyId\":501,\"articleId\":\"3001\",\"labelDescs\":\"1,5,6\",\"ctime\":1514736000}";

    @Test public void Start() throws Exception { open("StartActivity"); }
    @Test public void Message() throws Exception { open("MessageActivity"); }
    @Test public void ServiceGuide() throws Exception { open("ServiceGuideActivity"); }
    @Test public void VipNotice() throws Exception { open("VipNoticeActivity"); }
    @Test public void MessageDetail() throws Exception { open("MessageDetailActivity"); }
    @Test public void WaitForDLARRes() throws Exception { open("WaitForDLARRes", "dup_id", 101L); }
    @Test public void PersonalInfo() throws Exception { open("PersonalInfoActivity"); }
    @Test public void LetterDetails() throws Exception { open("LetterDetailsActivity"); }
    @Test public void LetterDetails2() throws Exception { open("LetterDetailsActivity", "LetterDetails", "abc123"); }
    @Test public void Main() throws Exception { open("MainActivity"); }
    @Test public void CollectPhotos() throws Exception { open("CollectPhotosActivity"); }
    @Test public void AboutUS() throws Exception { open("AboutUSActivity"); }
    @Test public void LettersSuccess() throws Exception { open("LettersSuccessActivity", "LettersCode", "12345", "LettersTitle", "小王", "LettersContent", "小王", "LettersUrl", "img/x.png"); }
    @Test public void CollectDynamic() throws Exception { open("CollectDynamicActivity"); }
    @Test public void CollectShopitems() throws Exception { open("CollectShopitemsActivity"); }
    @Test public void ResUpdate() throws Exception { open("ResUpdateActivity"); }
    @Test public void AppOption() throws Exception { open("AppOptionActivity"); }
    @Test public void Friend() throws Exception { open("FriendActivity"); }
    @Test public void MyDynamic() throws Exception { open("MyDynamicActivity"); }
    @Test public void Shops() throws Exception { open("ShopsActivity"); }
    @Test public void WebView() throws Exception { open("WebViewActivity", "web_url", "http://127.0.0.1:1/x", "articleId", "3001"); }
    @Test public void Login() throws Exception { open("LoginActivity"); }
    @Test public void DynamicDetail() throws Exception { open("DynamicDetailActivity", "dynamicDetail", dyn(), "dynamicStartType", 0); }
    @Test public void OtherPlayer() throws Exception { open("OtherPlayerCenterInfoActivity", "playerId", "10000003"); }
    @Test public void VipServiceGuide() throws Exception { open("VipServiceGuideActivity"); }
    @Test public void Specials() throws Exception { open("SpecialsActivity"); }
    @Test public void ScenicSpotDetail() throws Exception { open("ScenicSpotDetailActivity", "spotData", SPOT); }
    @Test public void SelectPhoto() throws Exception { open("SelectPhotoActivity"); }
    @Test public void CollectBaike() throws Exception { open("CollectBaikeActivity"); }
    @Test public void WriteLetters() throws Exception { open("WriteLettersActivity"); }
    @Test public void DynamicPublish() throws Exception { open("DynamicPublishActivity"); }
    @Test public void ScenicSpots() throws Exception { open("ScenicSpotsActivity"); }
    @Test public void DynamicShowMap() throws Exception { open("DynamicShowMapActivity", "dynamicShowMap", dyn()); }
    @Test public void Task() throws Exception { open("TaskActivity"); }
    @Test public void OpenCity() throws Exception { open("OpenCityActivity"); }
    @Test public void Community() throws Exception { open("CommunityActivity", "communityID", "1001"); }
    @Test public void Waiting() throws Exception { open("WaitingActivity"); }
    @Test public void ResourcesDownload() throws Exception { open("ResourcesDownloadActivity"); }
    @Test public void CollectStrategy() throws Exception { open("CollectStrategyActivity"); }
    @Test public void AppUpdate() throws Exception { open("AppUpdateActivity"); }
    @Test public void StrategyDetail() throws Exception { open("StrategyDetailActivity", "StrategyID", "501", "StrategyTitle", "天门山一日游"); }
    @Test public void Strategys() throws Exception { open("StrategysActivity"); }
    @Test public void Unity() throws Exception { open("com.taldetra.ar.fancytrip.UnityActivity"); }
    @Test public void Picker() throws Exception { open("fancyTrip.library.MatisseLibrary.PickerActivity"); }
}
