/*
 * Composes a post made of text plus either images with an optional voice recording, or a single
 * video, then uploads the media and submits the post with the current location. Media reach
 * dynamicGridAdapter in two ways: from the picker and preview screens through onActivityResult,
 * or, for an image path passed in the Intent, through a media scan whose Uri comes back to Exec as
 * a dispatched message. The title button starts the uploads. Each image or the video goes to
 * qiniuStorage, and every outcome is posted to handler, which collects image URLs in HttpList and
 * chains the audio upload when a recording exists. Once all media URLs are in, handler calls
 * publishDynamic, which sends a multipart form with OkHttp and reports back through handler codes
 * 200 or 500. A location client fills publishAddress and targetAddress in the background, and a
 * post sent before the first fix uses fallback values.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.controllers.QiniuStorage;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.DynamicPublish;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.model.bean.PublishImageInfo;
import com.taldetra.ar.fancytrip.view.adapter.PublishDynamicGridAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.LoadingDialog;
import com.taldetra.ar.fancytrip.view.dialog.PublishAudioDialog;
import com.taldetra.ar.fancytrip.view.dialog.TwoButtonDialog;
import com.taldetra.ar.fancytrip.view.interfaceAll.DialogCallBack;
import com.taldetra.ar.fancytrip.view.interfaceAll.PublishGridCallBack;
import com.taldetra.ar.fancytrip.view.utils.DensityUtil;
import com.taldetra.ar.fancytrip.view.utils.GifSizeFilter;
import com.taldetra.ar.fancytrip.view.utils.SystemUtil;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;
import com.squareup.picasso.Picasso;

import fancyTrip.library.FancyVideo.JCVideoPlayerStandard;
import fancyTrip.library.MatisseLibrary.Matisse;
import fancyTrip.library.MatisseLibrary.MimeType;
import fancyTrip.library.MatisseLibrary.engine.impl.GlideEngine;
import fancyTrip.library.MatisseLibrary.internal.entity.CaptureStrategy;
import fancyTrip.library.MatisseLibrary.internal.entity.Item;
import fancyTrip.library.MatisseLibrary.internal.ui.SelectedPreviewActivity;
import fancyTrip.library.MatisseLibrary.internal.utils.PathUtils;
import fancyTrip.library.MatisseLibrary.listener.OnSelectedListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 动态发布界面
 */

public class DynamicPublishActivity extends BaseActivity
        implements View.OnClickListener,
        AMapLocationListener, PublishGridCallBack, PublishAudioDialog.MakeAudioCallBack, MessageDispatch.IMessageHandler<Constants.EventMsg> {
    private String TAG = "DynamicPublishActivity";
    /**
     * Post body that publishDynamic fills and turns into JSON. It is created in InitView and again
     * in onNewIntent, so a new launch starts from an empty object.
     */
    private Publish dynamic;
    /**
     * Chooses the upload path when the title button is tapped. It is set to true when the picker
     * returns a video, which uploads only localVideoUrl. It is false for grid images, which upload
     * first and are then followed by any recording.
     */
    private boolean VideoOrAudio = false;//false音频 true视频

    private PublishDynamicGridAdapter dynamicGridAdapter;
    /**
     * Every field marked with InjectView stays null until Injector.get(this).inject() runs at the
     * start of InitView, so no view may be touched before that.
     */
    @InjectView(R.id.publish_img_grid)
    private GridView publish_img_grid;

    @InjectView(R.id.dynamic_video)
    private JCVideoPlayerStandard dynamic_video;

    @InjectView(R.id.publish_content_edit)
    private EditText publish_content_edit;
    @InjectView(R.id.publish_edit_length)
    private TextView publish_edit_length;
    /**
     * Recording target; null means there is no recording. The first press in onMakeAudioSuccess
     * creates it, and the delete button resets it to null. After the images finish, handler chains
     * an audio upload only when this is non-null.
     */
    private File dynamic_publish_audio = null;

    @InjectView(R.id.publish_audio_layout)
    private LinearLayout publish_audio_layout;
    @InjectView(R.id.publish_audio_length)
    private TextView publish_audio_length;
    @InjectView(R.id.delete_publish_audio)
    private TextView delete_publish_audio;
    @InjectView(R.id.dynamic_publish_address)
    private TextView dynamic_publish_address;
    /**
     * Remote URLs are set by handler codes 2 and 3. publishDynamic always copies HttpAudioUrl into
     * the post, but fills the video fields only when HttpVideoUrl is non-null. localVideoUrl is
     * the file path of the picked video.
     */
    private String HttpAudioUrl = null;
    private String localVideoUrl = null;
    private String HttpVideoUrl = null;

    private PublishAudioDialog publishAudioDialog;
    private MP3Recorder mRecorder;
    private MediaPlayer publishAudioPlayer;
    /**
     * Recording length in whole seconds, taken from the player's duration. A value of 0 together
     * with a null file means nothing is recorded. It is sent as the audio form field and as
     * haveVideo.
     */
    private long timeAudio = 0;
    /**
     * Fetched with QiniuStorage.Shared() inside the title click handler. The upload methods use it
     * without a check, so one of those branches must have run before any upload method or the
     * eArmToMp3 event.
     */
    private QiniuStorage qiniuStorage;//七牛服务
    private LoadingDialog loadingDialog;

    /**
     * Created in LocationOne. onNewIntent restarts this client when it exists instead of building
     * a new one.
     */
    public AMapLocationClient mlocationClient;//地图定位
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Both stay null until the first successful fix. If a post is sent before then, publishDynamic
     * sends the fallback address text and 0.0 for lat and lng.
     */
    private String publishAddress;//发布地址
    private LatLng targetAddress;//经纬度

    //图片数据
    private Map<Integer, String> pathList = new HashMap<>();
    /**
     * pathList maps each image index that began an upload to its source path, and its size is the
     * number of URLs to wait for. HttpList maps the same indices to remote URLs as each code-1
     * message arrives.
     */
    private Map<Integer, String> HttpList = new HashMap<>();

    /**
     * Every upload result comes back through this handler, so all UI work runs on the main thread.
     * Codes: 0 is a failed upload, 1 is one image uploaded, 2 is audio uploaded, 3 is video
     * uploaded, 200 is a post accepted by the server and 500 is a post that failed or the server
     * rejected.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 500:
                    Toast.makeText(DynamicPublishActivity.this, "发帖失败", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismissLoadingDialog();
                    break;
                // An upload failure re-enables the title button so the user can try again. A new
                // tap clears HttpList and pathList and uploads every image again.
                case 0:
                    Toast.makeText(DynamicPublishActivity.this, "文件上传失败", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismissLoadingDialog();
                    changeTitleRightBtnStatus("发表", R.color.fancy_trip_navigation_bar_text_blue, true);
                    break;
                case 1:
                    // Each image upload sends one code-1 message, but the post only goes out once
                    // every image has a URL. The click loop fills pathList on the main thread
                    // before any of these messages can be handled, so the count it compares
                    // against is already final. The URL is stored here, one per message, so only
                    // the last message sees the full count.
                    HttpList.put(msg.arg1, msg.obj.toString());
                    if (HttpList.size() == pathList.size()) {
                        changeTitleRightBtnStatus("发帖", R.color.fancy_trip_navigation_bar_text_blue, true);
                        // With a recording, the post waits for one more step: the audio upload
                        // sends code 2, and that case calls publishDynamic. Without a recording,
                        // the post goes out at once.
                        if (dynamic_publish_audio != null) {
                            Log.e("音频", "有音频发布:");
                            PublishQiNiuAudioFile();
                        } else {
                            publishDynamic();
                        }
                    }
                    break;
                case 2:
                    HttpAudioUrl = msg.obj.toString();
                    Log.e(TAG, "handleMessage: 音频完成" + HttpAudioUrl);
                    if (HttpAudioUrl != null) {
                        publishDynamic();
                    }
                    break;
                case 3:
                    // Code 3 comes only from the video upload, so in video mode the post is sent
                    // right after it, with no image or audio step.
                    HttpVideoUrl = msg.obj.toString();
                    Log.e(TAG, "handleMessage: 视频完成" + HttpVideoUrl);
                    if (HttpVideoUrl != null) {
                        publishDynamic();
                    }
                    break;
                case 200://成功
                    Toast.makeText(DynamicPublishActivity.this, "发帖成功", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismissLoadingDialog();
                    // Result code 122 with the boolean extra tells the calling screen that a post
                    // was made. The activity then removes itself through the app's activity
                    // controller.
                    Intent intent = new Intent();
                    intent.putExtra("DynamicPublishActivity", true);
                    setResult(122, intent);
                    AppController.GetAppController().activityController.removeStackActivity(DynamicPublishActivity.this);
                    break;
            }
            return false;
        }
    });


    /**
     * Handles the two events registered in onCreate. eArmToMp3 starts the audio upload directly.
     * unityPublish carries the content Uri produced by unityPublish's media scan: the row is read
     * for id, MIME type and size to build a picker Item, and the file is decoded for bounds only.
     * The grid is then replaced by that single image. An exception anywhere in this path is logged
     * and the rest of the step is skipped.
     */
    @Override
    public void Exec(Constants.EventMsg msg, Object param) {
        switch (msg) {
            case eArmToMp3:
                PublishQiNiuAudioFile();
                break;
            case unityPublish:
                try {
                    ContentResolver contentResolver = getContentResolver();
                    Cursor cursor = contentResolver.query((Uri) param, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        Item item = new Item(
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)),
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)),
                                0L
                        );
                        List<PublishImageInfo> publishImageInfos = new ArrayList<PublishImageInfo>();
                        PublishImageInfo imageInfo = new PublishImageInfo(false);
                        imageInfo.itemImage = item;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds fills outWidth and outHeight without allocating
                        // pixels, so only the image size is read here.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(PathUtils.getPath(this, item.getContentUri()), options);
                        imageInfo.imageWidth = options.outWidth;
                        imageInfo.imageHeight = options.outHeight;
                        publishImageInfos.add(imageInfo);
                        dynamicGridAdapter.setPublishImage(publishImageInfos);
                        setGridLayout(dynamicGridAdapter.getCount());
                    }
                } catch (Exception e) {
                    Log.e("Cursor", "onScanCompleted: " + e.getMessage());
                }
                break;
        }
    }

    private final static int REQUEST_CODE = 17;

    /**
     * Builds the discard-edit dialog on first use and reuses it afterwards. Confirming clears
     * timeAudio, runs the normal back handling, then removes this activity from the app's stack.
     */
    public void showDialog() {
        if (mDialog == null) {
            mDialog = new TwoButtonDialog(this, new DialogCallBack() {
                @Override
                public void OnConfirmCallBack(Object confirm, int tag) {
                    timeAudio = 0;
                    onBackPressed();
                    //关闭本Activity
                    AppController.GetAppController().activityController.removeStackActivity(DynamicPublishActivity.this);
                }
            }, "是否放弃本次编辑", "取消", "放弃");
        }

        mDialog.show();
    }

    TwoButtonDialog mDialog;


    /**
     * The two message handlers are registered before LaunchIntent, because an image path in the
     * Intent leads to a dispatched unityPublish message that Exec has to receive. InitView then
     * injects the views, sets up the grid and starts location.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_dynamic, "发帖", false);
        registerMsgHandler(Constants.EventMsg.eArmToMp3);
        registerMsgHandler(Constants.EventMsg.unityPublish);
        LaunchIntent(this.getIntent());
        InitView();
    }

    /**
     * Back presses go through the discard dialog instead of closing the screen at once.
     */
    @Override
    protected void fancyOnBackPressed() {
        showDialog();
    }

    /**
     * A reused instance reads the new Intent's image path and starts a fresh post object. It then
     * asks for location again, reusing the existing client when there is one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
        dynamic = null;
        dynamic = new Publish();
        //开始定位
        if (mlocationClient != null) {
            mlocationClient.startLocation();
        } else {
            LocationOne();
        }
    }

    /**
     * Only a non-empty KEY_DYNAMIC_IMAGE_URL extra triggers unityPublish. An Intent with no
     * extras, or with an empty value, leaves the grid as it is.
     */
    @Override
    protected void LaunchIntent(Intent intent) {
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String imgPath = bundle.getString(Constants.BundleKey.KEY_DYNAMIC_IMAGE_URL, "");
            if (!imgPath.equals("")) {
                unityPublish(bundle.getString(Constants.BundleKey.KEY_DYNAMIC_IMAGE_URL));
            }
        }
    }

    /**
     * Scans the file as image/jpeg so that it gets a media-store Uri. When the scan completes, the
     * connection is closed and the Uri is dispatched as unityPublish, which reaches Exec. msc is a
     * field so the anonymous callbacks can reach the connection they belong to.
     */
    public void unityPublish(String path) {
        msc = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                msc.scanFile(path, "image/jpeg");
            }

            public void onScanCompleted(String path, final Uri uri) {
                Log.v("---", "scan completed");
                msc.disconnect();
                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.unityPublish, uri);
            }
        });
        msc.connect();
    }

    MediaScannerConnection msc = null;

    /**
     * Stops and releases the playback player if recording or listening created one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (publishAudioPlayer != null) {
            publishAudioPlayer.stop();
            publishAudioPlayer.release();
        }
    }

    /**
     * Creates the loading dialog on first use and shows the same instance for each publish
     * attempt. handler dismisses it on success, on a failed post and on a failed upload.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Instance(this, "正在发帖...");
        }
        loadingDialog.showLoadingDialog();
    }

    /**
     * Injection runs first because every injected field is read below. The adapter starts with an
     * empty list so that setGridLayout sizes the grid for zero images. Location is requested last.
     */
    private void InitView() {
        Injector.get(this).inject();
        dynamic = new Publish();
        dynamic_video.setVisibility(View.GONE);

        publishAudioDialog = new PublishAudioDialog(this, this);

        dynamicGridAdapter = new PublishDynamicGridAdapter(this, WindowManagerUtils.setViewHeightByWindowManager(this), this);
        publish_img_grid.setAdapter(dynamicGridAdapter);
        dynamicGridAdapter.setPublishImage(new ArrayList<PublishImageInfo>());
        setGridLayout(dynamicGridAdapter.getCount());

        publish_audio_length.setOnClickListener(this);
        delete_publish_audio.setOnClickListener(this);
        publish_content_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current character count against 120, for example 37/120 after 37
                // characters.
                publish_edit_length.setText(publish_content_edit.getText().toString().length() + "/" + 120);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // In video mode, the tap uploads the picked file only when localVideoUrl is set. In image
        // mode, at least one grid image is needed and a toast is shown otherwise. Each image is
        // compressed and given its own upload. The post itself is sent later from handler, once
        // the uploads report back.
        setTileRightBtn("发表", R.color.fancy_trip_navigation_bar_text_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (VideoOrAudio) {
                        //视频动态
                        if (localVideoUrl != null) {
                            showLoading();
                            qiniuStorage = QiniuStorage.Shared();
                            PublishQiNiuVideoFile(localVideoUrl);
                        }
                    } else {
                        if (dynamicGridAdapter != null & dynamicGridAdapter.getPublishImageInfos().size() != 0) {
                            showLoading();
                            // Image indices are the keys of pathList and HttpList, so both are
                            // cleared before each attempt.
                            if (pathList != null)
                                pathList.clear();
                            else
                                pathList = new HashMap<>();
                            HttpList.clear();
                            ArrayList<Item> items = dynamicGridAdapter.getPublishImageInfos();
                            qiniuStorage = QiniuStorage.Shared();
                            String newFileName;
                            // One timestamp per tap, plus the index, gives each compressed copy a
                            // distinct name; for example, the third image gets prefix + time +
                            // _2.jpg. A retry therefore writes new files.
                            long this_Time = Calendar.getInstance().getTimeInMillis();
                            for (int i = 0; i < items.size(); i++) {
                                try {
                                    String oldPath = PathUtils.getPath(DynamicPublishActivity.this, items.get(i).getContentUri());
                                    //对于要选中图片进行质量压缩处理
                                    newFileName = CacheCatalog.dynamicPublishImg + this_Time + "_" + i + ".jpg";
                                    File file = new File(CacheCatalog.getPicturesExternalFilesDir(DynamicPublishActivity.this), newFileName);
                                    // The full bitmap is decoded and recompressed into the cache
                                    // file, and only the compressed copy is uploaded. The bitmap
                                    // is recycled after the upload task has been started.
                                    Bitmap bit = BitmapFactory.decodeFile(oldPath);
                                    SystemUtil.qualityCompress(bit, file);
                                    // The index enters pathList just before its upload starts. An
                                    // image whose decoding or compression throws is skipped by the
                                    // catch and never counts toward the total that handler waits
                                    // for.
                                    pathList.put(i, oldPath);
                                    PublishQiNiuImgFile(i, file.getPath());
                                    bit.recycle();
                                } catch (Exception e) {
                                    Log.e(TAG, "onClick: " + e.getMessage());
                                }
                            }
                        } else {
                            Toast.makeText(DynamicPublishActivity.this, "请选择一张图片发表", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: " + e.getMessage());
                }
            }
        });
        //开始定位
        LocationOne();
    }

    /**
     * Driven by touch events from the recording dialog. A press starts recording into dynamic.mp3
     * in external storage. A release stops the recording and loads the file into a player only to
     * read its length. The file and the recorder are created once and reused, so a second
     * recording targets the same file.
     */
    @Override
    public void onMakeAudioSuccess(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下说话时触发的事件
                Log.e("onTouch", "onTouch: ACTION_DOWN");
                Toast.makeText(DynamicPublishActivity.this, "开始录制音频", Toast.LENGTH_LONG).show();
                //开始录音
                try {
                    if (dynamic_publish_audio == null)
                        dynamic_publish_audio = new File(Environment.getExternalStorageDirectory(), "dynamic.mp3");
                    if (mRecorder == null)
                        mRecorder = new MP3Recorder(dynamic_publish_audio);

                    mRecorder.start();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP://松开时触发的事件
                Log.e("onTouch", "onTouch: ACTION_UP");
                //停止录音
                mRecorder.stop();
                if (publishAudioPlayer == null)
                    publishAudioPlayer = new MediaPlayer();
                try {
                    publishAudioPlayer.setDataSource(dynamic_publish_audio.getPath());
                    publishAudioPlayer.prepare();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // getDuration returns milliseconds and integer division drops the remainder, so
                // 4700 ms shows as 4s and is sent as 4.
                timeAudio = publishAudioPlayer.getDuration() / 1000;
                publish_audio_length.setText(timeAudio + "s");
                delete_publish_audio.setVisibility(View.VISIBLE);
                publish_audio_layout.setBackgroundResource(R.drawable.write_letters_audio_border);
                break;
        }
    }

    /**
     * 开始定位
     */
    private void LocationOne() {
        // Each call builds a new client and option set with this activity as listener, in
        // high-accuracy mode with a 150000 ms interval, then starts it. onNewIntent calls it only
        // when no client exists yet.
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);

        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置发送定位请求的时间间隔,单位毫秒
        mLocationOption.setInterval(150000L);
        // 设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mlocationClient.startLocation();
    }

    /**
     * Only error code 0 updates the address. When province and city are equal, the province is
     * left out, giving city·district·street; otherwise all four parts are joined with ·. A joined
     * string of three characters or fewer is replaced by the fallback text, and the label shows
     * failure instead.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.e(TAG, "使用定位: " + amapLocation.getLatitude() + "--" + amapLocation.getLongitude());
        if (amapLocation != null) {
            // 定位成功回调信息，设置相关消息
            if (amapLocation.getErrorCode() == 0) {//定位成功回调信息，设置相关消息
                targetAddress = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (amapLocation.getProvince().equals(amapLocation.getCity())) {
                    publishAddress = amapLocation.getCity() + "·" + amapLocation.getDistrict() + "·" + amapLocation.getStreet();
                } else
                    publishAddress = amapLocation.getProvince() + "·" + amapLocation.getCity() + "·" + amapLocation.getDistrict() + "·" + amapLocation.getStreet();

                if (publishAddress != null) {
                    if (publishAddress.length() > 3) {
                        dynamic_publish_address.setText(publishAddress);
                    } else {
                        publishAddress = "无位置信息";
                        dynamic_publish_address.setText("定位失败");
                    }
                }

                Log.e(TAG, "onLocationChanged: " + amapLocation.getLatitude() + "--" + amapLocation.getLongitude() + "/" + publishAddress);
            }
        } else {
            Log.e("AmapError", "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());
        }

    }

    /**
     * Opens the image picker with the current grid passed as DefaultSelection, so earlier choices
     * stay selected. It allows at most 9 images, enables camera capture through the app's file
     * provider, and returns the result to onActivityResult under request 24. The onSelected
     * listener only logs.
     */
    @Override
    public void publishAddImg(List<PublishImageInfo> imageInfos) {
        Set<MimeType> mimeTypes = new HashSet<>();
        if (imageInfos.size() == 1 || imageInfos.get(0).itemImage == null) {//动态图片
            mimeTypes.addAll(MimeType.ofAll());
        } else {//选择图片后，选择其他类型
            if (imageInfos.get(0).itemImage.isImage())
                mimeTypes.addAll(MimeType.ofImage());
            else if (imageInfos.get(0).itemImage.isVideo())
                mimeTypes.addAll(MimeType.ofVideo());
            else
                mimeTypes.addAll(MimeType.ofAll());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("DefaultSelection", dynamicGridAdapter.getPublishImageInfos());
        //跳转进入相册
        Matisse.from(this)
                .choose(MimeType.ofImage(), true)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.taldetra.ar.fancytrip.fileprovider"))
                .maxSelectable(9)
                .addFilter(new GifSizeFilter(320, 320, 2 * 1024 * 1024))
                .gridExpectedSize(getResources().getDisplayMetrics().widthPixels / 3)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                        Log.e(TAG, "onSelected: 添加图片了？");
                    }
                })
                .forResult(24, bundle);
    }

    /**
     * Opens the large-image preview at the tapped position, with the current grid as
     * state_selection. Request 23 brings the edited selection back to onActivityResult.
     */
    @Override
    public void publishDetailsImg(List<PublishImageInfo> imageInfos, int position) {
        //跳转进入大图查看界面
        Intent intent = new Intent(this, SelectedPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("state_selection", new ArrayList<Parcelable>(dynamicGridAdapter.getPublishImageInfos()));
        bundle.putInt("state_collection_type", 2);
        bundle.putInt("CheckedNum", position);
        intent.putExtra("extra_default_bundle", bundle);
        startActivityForResult(intent, 23);
    }

    /**
     * Only resizes the grid to the adapter's current count; the image list itself is not changed
     * here.
     */
    @Override
    public void publishRemoveImg(int position) {
        setGridLayout(dynamicGridAdapter.getCount());
    }

    /**
     * 设置相册列表的Layout布局
     *
     * @param count
     */
    public void setGridLayout(int count) {
        // Rows are 1 for up to 3 images, 2 for 4 to 6 and 3 for more than 6, with 5 dp of padding
        // for two rows and 10 dp for three. Example: 5 images with an item size of 300 px give 2
        // rows, so the height is 600 px plus 5 dp. If the grid has no layout params, nothing
        // changes.
        int number = 3;

        ViewGroup.LayoutParams layoutParams = publish_img_grid.getLayoutParams();
        //根据选择图片的数量，决定Layout的重新布局
        if (layoutParams != null) {
            if (count > 3) {
                if (count > 6) {
                    number = 3;
                } else {
                    number = 2;
                }
            } else
                number = 1;
            int paddingImg = 0;//边距
            if (number > 1) {
                if (number > 2)
                    paddingImg = DensityUtil.dip2px(this, 10);
                else
                    paddingImg = DensityUtil.dip2px(this, 5);
            }
            layoutParams.height = (dynamicGridAdapter.getItemSize() * number) + paddingImg;
            Log.e(TAG, "OnInit: " + dynamicGridAdapter.getItemSize() + "--" + number + "/" + layoutParams.height);
            publish_img_grid.setLayoutParams(layoutParams);
        }
    }


    // 处理业务回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult " + requestCode);
        // Request 24 is the picker, and the first returned item decides the mode. A video switches
        // to video mode, hides the grid and the recording controls, and uses only that first item.
        // Otherwise every item becomes a grid entry with its size read by bounds-only decoding,
        // and the new list replaces the earlier grid.
        if (requestCode == 24 && resultCode == RESULT_OK) {
            List<Item> mSelected = new ArrayList<>();
            mSelected.addAll(Matisse.obtainItemResult(data));
            if (mSelected.get(0).isVideo()) {
                //选中视频进行显示
                VideoOrAudio = true;
                dynamic_video.setVisibility(View.VISIBLE);
                publish_img_grid.setVisibility(View.GONE);
                publish_audio_layout.setVisibility(View.GONE);
                delete_publish_audio.setVisibility(View.GONE);
                localVideoUrl = PathUtils.getPath(this, mSelected.get(0).getContentUri());
                dynamic_video.setUp(localVideoUrl, 1, "的动态");
                Picasso.with(this).load(localVideoUrl).into(dynamic_video.thumbImageView);
            } else {
                VideoOrAudio = false;
                dynamic_video.setVisibility(View.GONE);
                publish_img_grid.setVisibility(View.VISIBLE);
                List<PublishImageInfo> publishImageInfos = new ArrayList<PublishImageInfo>();
                for (int i = 0; i < mSelected.size(); i++) {
                    PublishImageInfo imageInfo = new PublishImageInfo(false);
                    imageInfo.itemImage = mSelected.get(i);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(PathUtils.getPath(this, mSelected.get(i).getContentUri()), options);
                    imageInfo.imageWidth = options.outWidth;
                    imageInfo.imageHeight = options.outHeight;
                    publishImageInfos.add(imageInfo);
                    Log.e("Matisse", "mSelected: " + mSelected.get(i).getContentUri());
                }
                dynamicGridAdapter.setPublishImage(publishImageInfos);
                setGridLayout(dynamicGridAdapter.getCount());
            }
        } else if (requestCode == 23 && resultCode == RESULT_OK) {
            Log.e("Matisse", "mSelected:-- 删除时调用？？");
            // Request 23 is the preview. Its selection replaces the grid only when
            // extra_result_apply is true; otherwise the returned data is ignored.
            Bundle bundle = data.getBundleExtra("extra_result_bundle");
            ArrayList<Item> selected = bundle.getParcelableArrayList("state_selection");
            List<PublishImageInfo> publishImageInfos = new ArrayList<PublishImageInfo>();
            if (data.getBooleanExtra("extra_result_apply", false)) {//大图界面是否点击完成按钮
                for (int i = 0; i < selected.size(); i++) {
                    PublishImageInfo imageInfo = new PublishImageInfo(false);
                    imageInfo.itemImage = selected.get(i);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(PathUtils.getPath(this, selected.get(i).getContentUri()), options);
                    imageInfo.imageWidth = options.outWidth;
                    imageInfo.imageHeight = options.outHeight;
                    publishImageInfos.add(imageInfo);
                    Log.e("Matisse", "mSelected: " + selected.get(i).getContentUri());
                }
                dynamicGridAdapter.setPublishImage(publishImageInfos);
                setGridLayout(dynamicGridAdapter.getCount());
            }
        }
    }

    /**
     * When nothing is recorded yet, the audio label opens the recording dialog at the bottom of
     * activity_layout. With a recording, each tap builds a new player and plays the file. The
     * delete button stops and releases any player, resets the label, and clears both timeAudio and
     * the file, so the next post sends no audio.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_audio_length:
                if (timeAudio == 0 && dynamic_publish_audio == null) {
                    publishAudioDialog.showAtLocation(activity_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    publishAudioPlayer = new MediaPlayer();
                    try {
                        publishAudioPlayer.setDataSource(dynamic_publish_audio.getPath());
                        publishAudioPlayer.prepare();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    if (!publishAudioPlayer.isPlaying())
                        publishAudioPlayer.start();
                }
                break;
            case R.id.delete_publish_audio:
                delete_publish_audio.setVisibility(View.GONE);
                if (publishAudioPlayer != null) {
                    if (publishAudioPlayer.isPlaying()) {
                        publishAudioPlayer.stop();
                    }
                    publishAudioPlayer.release();
                    publishAudioPlayer = null;
                    publish_audio_length.setText("添加录音");
                    publish_audio_layout.setBackgroundResource(R.color.white);
                }
                timeAudio = 0;
                dynamic_publish_audio = null;
                break;
        }
    }

    /**
     * 发表动态
     */
    private void publishDynamic() {
        // Builds the post from the collected state and sends it. The post object is turned into
        // JSON and URL-encoded as the content field; if encoding throws, content is sent empty.
        // The call is asynchronous, and its outcome returns to handler as code 200 or 500.
        Log.e(TAG, "publishDynamic:pid== " + Controller.appUser.GetUserId());
        OkHttpClient client = new OkHttpClient();
        dynamic.audioUrl = HttpAudioUrl;
        dynamic.url = "";
        // Image URLs are joined in index order, and the comma is left off after the last index.
        // For example, {0:a, 1:b, 2:c} gives a,b,c.
        for (int i = 0; i < HttpList.size(); i++) {
            if (HttpList.containsKey(i)) {
                String split = (i == (HttpList.size() - 1)) ? "" : ",";
                dynamic.url += HttpList.get(i) + split;
            }
        }
        dynamic.address = (publishAddress == null) ? "无位置信息" : publishAddress;
        dynamic.text = publish_content_edit.getText().toString();
        // Width and height come from the adapter. haveVideo carries timeAudio, and the video URL
        // is added only after a video upload has finished.
        dynamic.width = dynamicGridAdapter.getWight();
        dynamic.height = dynamicGridAdapter.getHight();
        if (HttpVideoUrl != null) {
            dynamic.haveVideo = timeAudio;
            dynamic.videoUrl = HttpVideoUrl;
        }
        String content = "";
        try {
            content = URLEncoder.encode(new Gson().toJson(dynamic), "UTF-8");
            Log.e(TAG, "publishDynamic:content " + content);
        } catch (UnsupportedEncodingException e) {
            Log.e("转码", "Update: " + e.getMessage());
        }
        // lat and lng fall back to 0.0 when there is no fix. audio is the recording length in
        // seconds, or 0 when nothing was recorded.
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("pid", Controller.appUser.GetUserId() + "")
                .addFormDataPart("content", content)
                .addFormDataPart("lat", (targetAddress == null) ? "0.0" : (targetAddress.latitude + ""))
                .addFormDataPart("lng", (targetAddress == null) ? "0.0" : (targetAddress.longitude + ""))
                .addFormDataPart("audio", timeAudio + "")
                .addFormDataPart("title", "ceshi")
                .addFormDataPart("img", "")
                .build();
        Request request = new Request.Builder()
                .url(HttpRequestUrl.publishDynamic)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e.getMessage());
                handler.sendEmptyMessage(500);//发帖失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // An empty body or one that is not valid JSON counts as failure.
                    String publish = response.body().string();
                    Log.e(TAG, "onResponse: " + publish);
                    try {
                        if (!publish.isEmpty()) {
                            // A reply counts as success only when it parses to a DynamicPublish
                            // whose success flag is true. A null parse result also sends 500.
                            DynamicPublish request = new Gson().fromJson(publish.trim(), DynamicPublish.class);
                            if (request != null && request.success)
                                handler.sendEmptyMessage(200);//发帖成功
                            else
                                handler.sendEmptyMessage(500);//发帖失败
                        } else
                            handler.sendEmptyMessage(500);//发帖失败
                    } catch (JsonSyntaxException e) {
                        Log.e(TAG, "onResponse: " + e.getMessage());
                        handler.sendEmptyMessage(500);//发帖失败
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onResponse: " + e.getMessage());
                    handler.sendEmptyMessage(500);//发帖失败
                }
            }
        });
    }

    /**
     * 上传图片文件到七牛
     */
    private void PublishQiNiuImgFile(int key, String path) {
        // Disables the title button, then runs the upload on an AsyncTask with the image index as
        // its only argument. The remote name is the current time in milliseconds plus .jpg. On
        // success, code 1 is posted with the index in arg1 and the URL in obj. On error, code 0 is
        // posted, which re-enables the button.
        changeTitleRightBtnStatus("发布中...", R.color.fancy_trip_deep_gray, false);
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected void onProgressUpdate(Object[] values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // The index travels as the task argument and is parsed back to an int for arg1, so
                // each URL can be matched to its image.
                String intKey = objects[0].toString();
                qiniuStorage.upload(path, Calendar.getInstance().getTimeInMillis() + ".jpg", new QiniuStorage.UploadCompleteHandler() {
                    @Override
                    public void succed(String key, String url) {
                        Log.e(TAG, "succed: key=" + intKey);
                        Log.e(TAG, "succed: key=" + key + " -url=" + url);
                        // Each URL goes with its image index, which keeps the order used when
                        // the URLs are joined.
                        Message succed = new Message();
                        succed.what = 1;
                        succed.arg1 = Integer.parseInt(intKey);
                        succed.obj = url;
                        handler.sendMessage(succed);
                    }

                    public void error(JSONObject res) {
                        //上传出错
                        Log.e(TAG, "error: " + res);
                        handler.sendEmptyMessage(0);
                        Toast.makeText(DynamicPublishActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
                return objects[0];
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        };
        asyncTask.execute(key);
    }

    /**
     * 上传视频文件到七牛
     */
    private void PublishQiNiuVideoFile(String path) {
        // Keeps the extension from the local path; for example, /x/clip.mp4 gives .mp4 and a
        // remote name of milliseconds + .mp4. This upload is started directly rather than from an
        // AsyncTask. Success posts code 3 with the URL, and an error posts code 0.
        changeTitleRightBtnStatus("发布中...", R.color.fancy_trip_deep_gray, false);
        String fileName = path.substring(path.lastIndexOf("."), path.length());
        Log.e(TAG, "PublishQiNiuVideoFile: " + fileName);
        qiniuStorage.upload(path, Calendar.getInstance().getTimeInMillis() + fileName, new QiniuStorage.UploadCompleteHandler() {
            @Override
            public void succed(String key, String url) {
                Log.e(TAG, "succed: key=" + key + " -url=" + url);
                Message succed = new Message();
                succed.what = 3;
                succed.obj = url;
                handler.sendMessage(succed);
                changeTitleRightBtnStatus("发表", R.color.fancy_trip_navigation_bar_text_blue, true);
            }

            public void error(JSONObject res) {
                //上传出错
                Log.e(TAG, "error: " + res);
                handler.sendEmptyMessage(0);
                Toast.makeText(DynamicPublishActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 上传音频文件到七牛
     */
    private void PublishQiNiuAudioFile() {
        // Uploads the recording under milliseconds + .mp3 and posts code 2 with the URL, which
        // makes handler send the post. It needs qiniuStorage and dynamic_publish_audio to be set,
        // and it is reached from handler code 1 and from the eArmToMp3 event.
        qiniuStorage.upload(dynamic_publish_audio.getPath(), Calendar.getInstance().getTimeInMillis() + ".mp3", new QiniuStorage.UploadCompleteHandler() {
            @Override
            public void succed(String key, String url) {
                Log.e(TAG, "音频succed: key=" + key + " -url=" + url);
                Message succed = new Message();
                succed.what = 2;
                succed.obj = url;
                handler.sendMessage(succed);
            }

            public void error(JSONObject res) {
                //上传出错
                Log.e(TAG, "error: " + res);
                handler.sendEmptyMessage(0);
                Toast.makeText(DynamicPublishActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds this activity as a receiver of the event through the base class, so dispatched messages
     * of that kind arrive in Exec.
     */
    private void registerMsgHandler(Constants.EventMsg msg) {
        AddMessageHandler(msg);
    }
}
