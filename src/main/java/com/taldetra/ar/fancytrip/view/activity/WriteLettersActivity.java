/*
 * Lets a signed-in user compose and send a postcard made of a picked image, an optional recorded
 * MP3 and to/by text. Sending runs as a chain. The image is uploaded to QiniuStorage and its URL
 * comes back through the handler. If a recording exists it is uploaded next, and publishLetter()
 * then posts everything with the setPlayerPostcards request. Server replies arrive in Exec, which
 * fills the history grid or, after a successful post, opens the success screen and closes this
 * one. The steps share the publishLetter object and the image and audio fields, so each step reads
 * what the step before it stored.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.controllers.QiniuStorage;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.ImgInfo;
import com.taldetra.ar.fancytrip.model.bean.LetterHistorys;
import com.taldetra.ar.fancytrip.model.bean.PlayerPostcardsHistory;
import com.taldetra.ar.fancytrip.model.bean.PublishLetterRequest;
import com.taldetra.ar.fancytrip.view.adapter.LetterGridAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.LoadingDialog;
import com.taldetra.ar.fancytrip.view.dialog.PublishAudioDialog;
import com.taldetra.ar.fancytrip.view.utils.GifSizeFilter;
import com.taldetra.ar.fancytrip.view.utils.SystemUtil;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

import fancyTrip.library.MatisseLibrary.Matisse;
import fancyTrip.library.MatisseLibrary.MimeType;
import fancyTrip.library.MatisseLibrary.engine.impl.GlideEngine;
import fancyTrip.library.MatisseLibrary.internal.entity.CaptureStrategy;
import fancyTrip.library.MatisseLibrary.internal.entity.Item;
import fancyTrip.library.MatisseLibrary.internal.utils.PathUtils;
import fancyTrip.library.MatisseLibrary.listener.OnSelectedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 明信片发帖
 * */
public class WriteLettersActivity extends BaseActivity implements MessageDispatch.IMessageHandler<Constants.EventMsg>,View.OnClickListener,PublishAudioDialog.MakeAudioCallBack{
    private static String TAG = WriteLettersActivity.class.getSimpleName();
    private LetterGridAdapter gridAdapter;
    private QiniuStorage qiniuStorage;
    private PublishAudioDialog publishAudioDialog;
    private MP3Recorder mRecorder;
    /**
     * Recording target, set on the first press in the audio dialog; from then on a tap on the
     * audio button plays it instead of reopening the dialog.
     */
    private File letter_publish_audio = null;
    /**
     * Path of the compressed local copy of the picked image; it is null until a pick decodes, and
     * sending requires it.
     */
    private String letter_publish_image = null;
    /**
     * Remote URL returned by the image upload; publishLetter() will not post without it.
     */
    private String http_letter_image = null;
    /**
     * Remote URL of the uploaded recording, copied into publishLetter.audio.
     */
    private String http_letter_audio = null;
    /**
     * Pixel size of the picked image, read in onActivityResult; url is filled once the upload
     * succeeds, and all three go into the image JSON.
     */
    private ImgInfo imgInfo;
    private LoadingDialog myLoadingDialog = null;
    /**
     * Receives the outcome of the image upload: what 0 means an upload failed, and what 1 carries
     * the uploaded image URL in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if (myLoadingDialog != null && myLoadingDialog.isShowing()){
                        myLoadingDialog.dismiss();
                    }
                    Toast.makeText(WriteLettersActivity.this,"文件上传失败",Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Only a message carrying a URL continues the send chain.
                    if (msg.obj != null){
                        http_letter_image = msg.obj.toString();
                        if (imgInfo != null){
                            imgInfo.url = http_letter_image;
                            if (publishLetter == null){
                                publishLetter = new publishLetter();
                            }
                            // Builds the image field as JSON text by hand; for an 800 by 600
                            // picture it becomes {"width":800,"height":600,"url":"<uploaded
                            // url>"}.
                            publishLetter.image = "{"+
                                    "\"width\":"+imgInfo.width+","+
                                    "\"height\":"+imgInfo.height+","+
                                    "\"url\":\""+imgInfo.url+"\""+
                                    "}";
                        }
                        // The recording, if there is one, is uploaded first so its URL can go out
                        // with the postcard; without one the post is sent now.
                        if (letter_publish_audio != null){
                            PublishQiNiuAudioFile(letter_publish_audio.getPath());
                        }else {
                            publishLetter();
                        }
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which is not overridden
            // here.
            return false;
        }
    });
    /**
     * Created once and reused; a touch outside does not close it, so it stays up until an upload
     * failure or the server reply dismisses it.
     */
    private void showLoadingDialog() {
        if (myLoadingDialog == null) {
            myLoadingDialog = new LoadingDialog(this, "发送中...");
            myLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // 显示锁定对话框
        myLoadingDialog.show();
    }
    /**
     * Plays the recording back; a new player is created for each playback tap.
     */
    private MediaPlayer publishAudioPlayer;
    /**
     * Values for the setPlayerPostcards request, filled in across the upload steps and then by
     * publishLetter().
     */
    private publishLetter publishLetter;

    /**
     * The fields below are bound to layout views by Injector.inject() in onCreate.
     */
    @InjectView(R.id.letter_grid)
    private GridView letter_grid;
    @InjectView(R.id.edit_to_letter)
    private EditText edit_to_letter;
    @InjectView(R.id.edit_by_letter)
    private EditText edit_by_letter;
    @InjectView(R.id.letter_img)
    private ImageView letter_img;
    @InjectView(R.id.letter_make_audio)
    private TextView letter_make_audio;
    @InjectView(R.id.add_letter_img)
    private ImageView add_letter_img;
    @InjectView(R.id.this_cancel)
    private TextView this_cancel;
    @InjectView(R.id.publish_letter)
    private TextView publish_letter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_letters);
        // Registers for the two server replies handled in Exec before any request is sent.
        AddMessageHandler(Constants.EventMsg.getPlayerPostcards);
        AddMessageHandler(Constants.EventMsg.setPlayerPostcards);
        // Runs after setContentView and before inintView, which uses the injected views.
        Injector.get(this).inject();
        qiniuStorage = QiniuStorage.Shared();
        publishAudioDialog = new PublishAudioDialog(this,this);
        inintView();
    }
    @Override
    public void Exec(Constants.EventMsg msg, Object param) {
        // Called with the reply to a request sent by getPlayerPostcards or setPlayerPostcards;
        // param holds the reply's JSON text.
        switch (msg){
            case getPlayerPostcards:
                Log.e(TAG, "Exec: 历史明信片"+param.toString() );
                if (param != null){
                    PlayerPostcardsHistory history = new Gson().fromJson(param.toString(),PlayerPostcardsHistory.class);
                    // A history that is empty or lacks any level of this path leaves the grid
                    // unchanged.
                    if (history != null && history.getPlayerPostcards != null && history.getPlayerPostcards.data != null && history.getPlayerPostcards.data.size() > 0){
                        List<LetterHistorys> historys = history.getPlayerPostcards.data;
                        gridAdapter.setPublishImage(historys);
                    }
                }
                break;
            case setPlayerPostcards:
                Log.e(TAG, "Exec: 发表明信片"+param.toString() );
                if (myLoadingDialog != null && myLoadingDialog.isShowing()){
                    myLoadingDialog.dismiss();
                }
                // A reply counts as success only when it contains a setPlayerPostcards part;
                // anything else shows the failure toast.
                PublishLetterRequest publishLetterRequest = new Gson().fromJson(param.toString(),PublishLetterRequest.class);
                if (publishLetterRequest != null && publishLetterRequest.setPlayerPostcards != null){
                    Toast.makeText(this,"发帖成功",Toast.LENGTH_LONG).show();
                    Bundle bundle = new Bundle();
                    // The returned data and the sent fields are passed to the success screen as
                    // strings, and ""+ turns each value into text.
                    bundle.putString("LettersCode",""+publishLetterRequest.setPlayerPostcards.data);
                    bundle.putString("LettersTitle",""+publishLetter.to);
                    bundle.putString("LettersContent",""+publishLetter.to);
                    bundle.putString("LettersUrl",""+imgInfo.url);
                    gotoActivity(LettersSuccessActivity.class, bundle);
                    // finish() removes the composer, so going back from the success screen does
                    // not return here.
                    finish();
                }else {
                    Toast.makeText(this,"发帖失败",Toast.LENGTH_LONG).show();
                }
                break;
        }

    }
    private void inintView(){
        // Grid cell height comes from the window size, through WindowManagerUtils.
        gridAdapter = new LetterGridAdapter(this,WindowManagerUtils.setViewHeightByWindowManager(this));
        letter_grid.setAdapter(gridAdapter);
        this_cancel.setOnClickListener(this);
        publish_letter.setOnClickListener(this);
        add_letter_img.setOnClickListener(this);
        letter_make_audio.setOnClickListener(this);

        //点击历史明信片
        letter_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The details screen reads the postcard under "LetterDetails", in the shape of a
                // getPostcardsByCode reply.
                Bundle bundle = new Bundle();
                bundle.putString("LetterDetails", "{\"getCodeToPostcard\":{\"data\":" + new Gson().toJson(gridAdapter.getItem(position)) + "}}");
                gotoActivity(LetterDetailsActivity.class, bundle);
            }
        });
        // A user id of 0 means no one is signed in, so no history is requested.
        if (Controller.appUser.GetUserId() != 0){
            //获取历史明信片
            getPlayerPostcards(""+Controller.appUser.GetUserId());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.letter_make_audio:
                // Before any recording exists the dialog opens at the bottom centre of the screen;
                // afterwards the tap plays the file.
                if (letter_publish_audio == null){
                    publishAudioDialog.showAtLocation(activity_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else {
                    // prepare() is synchronous, so playback can start right after it returns.
                    publishAudioPlayer = new MediaPlayer();
                    try {
                        publishAudioPlayer.setDataSource(letter_publish_audio.getPath());
                        publishAudioPlayer.prepare();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    if (!publishAudioPlayer.isPlaying()) {
                        publishAudioPlayer.start(); // 播放音频
                    }
                }
                break;
            case R.id.this_cancel:
                fancyOnBackPressed();
                break;
            case R.id.publish_letter:
                // Sending requires a signed-in user and a picked image; it begins with the image
                // upload, and the loading dialog stays up for the whole chain.
                if (Controller.appUser.GetUserId() != 0){
                    if (letter_publish_image != null){
                        showLoadingDialog();
                        PublishQiNiuImageFile(letter_publish_image);
                    }else {
                        Toast.makeText(this,"请选择一张图片",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this,"您尚未登录",Toast.LENGTH_SHORT).show();
                    gotoActivity(LoginActivity.class, null);
                }
                break;
            case R.id.add_letter_img:
                Bundle bundle = new Bundle();
                // Opens the picker for exactly one image; request code 24 is the code
                // onActivityResult checks for.
                Matisse.from(this)
                        .choose(MimeType.ofImage(), true)
                        .countable(true)
                        .capture(false)
                        .captureStrategy(
                                new CaptureStrategy(true, "com.taldetra.ar.venus.fileprovider"))
                        .maxSelectable(1)
                        .addFilter(new GifSizeFilter(320, 320, 2*1024*1024))
                        .gridExpectedSize(
                                getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .setOnSelectedListener(new OnSelectedListener() {
                            // Only logs; the chosen image arrives through onActivityResult.
                            @Override
                            public void onSelected(
                                    @NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                                Log.e("onSelected", "onSelected: 民信片添加图片");
                            }
                        })
                        .forResult(24,bundle );
                break;
        }
    }
    @Override
    public void onMakeAudioSuccess(MotionEvent event) {
        // Driven by touches on the record control in PublishAudioDialog: pressing starts
        // recording, releasing stops it, and other actions are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("onTouch", "onTouch: ACTION_DOWN");
                Toast.makeText(this,"开始录制音频",Toast.LENGTH_LONG).show();
                try {
                    // The file and the recorder are created once and then reused, so a new
                    // recording goes into the same dynamic.mp3 in external storage.
                    if (letter_publish_audio == null){
                        letter_publish_audio = new File(Environment.getExternalStorageDirectory(), "dynamic.mp3");
                    }
                    if (mRecorder == null){
                        mRecorder = new MP3Recorder(letter_publish_audio);
                    }
                    mRecorder.start();
                }catch (IOException e){
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.e("onTouch", "onTouch: ACTION_UP");
                // After stopping, the player is loaded with the file so it is ready for playback.
                mRecorder.stop();
                if (publishAudioPlayer == null){
                    publishAudioPlayer = new MediaPlayer();
                }
                try {
                    publishAudioPlayer.setDataSource(letter_publish_audio.getPath());
                    publishAudioPlayer.prepare();
                }catch (IOException e){
                    e.printStackTrace();
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult "+requestCode );
        // Only the picker's request code with an OK result is handled; a cancelled pick keeps the
        // previous image.
        if (requestCode == 24 && resultCode == Activity.RESULT_OK){
            List<Item> mSelected;
            mSelected = new ArrayList<>();
            mSelected.addAll(Matisse.obtainItemResult(data));
            // Cleared before decoding; it is set again only after the compressed copy has been
            // written.
            letter_publish_image = null;
            //获得图片的宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the width and height without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(PathUtils.getPath(this, mSelected.get(0).getContentUri()), options);
            if (imgInfo == null){
                imgInfo = new ImgInfo();
            }
            imgInfo.height = options.outHeight;
            imgInfo.width = options.outWidth;

            Log.e("Matisse", "mSelected: " + mSelected.get(0).getContentUri());
            long this_Time = Calendar.getInstance().getTimeInMillis();
            String oldPath = PathUtils.getPath(this, mSelected.get(0).getContentUri());
            // The copy is named from the cache prefix plus the current time in milliseconds, so
            // each pick writes a new .jpg file.
            String newFileName = CacheCatalog.letterPublishImg+this_Time+".jpg";
            File file = new File(CacheCatalog.getPicturesExternalFilesDir(this), newFileName);
            Bitmap bit = BitmapFactory.decodeFile(oldPath);
            // A path that cannot be resolved or decoded leaves no image picked.
            if (bit == null) return;
            // The compressed file, not the picked original, is what gets previewed and uploaded;
            // the bitmap is recycled once it has been written.
            SystemUtil.qualityCompress(bit,file);
            bit.recycle();
            letter_publish_image = file.getPath();

            Glide.with(this)
                    .load(letter_publish_image)
                    .into(letter_img);
        }
    }
    private void getPlayerPostcards(String UserId){
        //获取历史明信片
        RequestAction.getPlayerPostcards.requestContent.getParameters().put("uid", UserId);
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getPlayerPostcards);
    }
    private void setPlayerPostcards(publishLetter pishLetter){
        //发表明信片
        Map<String, Object> mapParam = RequestAction.setPlayerPostcards.requestContent.getParameters();
        mapParam.put("uid",pishLetter.uid);
        mapParam.put("image",pishLetter.image == null? "" : pishLetter.image);
        mapParam.put("audio", pishLetter.audio == null? "" : pishLetter.audio);
        mapParam.put("to", pishLetter.to == null? "" : pishLetter.to);
        mapParam.put("by", pishLetter.by == null? "" : pishLetter.by);
        mapParam.put("text", pishLetter.text == null? "" : pishLetter.text);
        AppController.GetAppController().getRequest().sendPostRequest(RequestAction.setPlayerPostcards);
    }
    /**
     * Posts the postcard once both the local image and its uploaded URL exist. If the upload steps
     * already created publishLetter, its image and audio are kept; otherwise they are built here
     * from imgInfo and http_letter_audio. The text fields and the user id are read fresh on every
     * call.
     */
    public void publishLetter(){
        if (letter_publish_image != null && http_letter_image != null){
            if (publishLetter == null){
                publishLetter = new publishLetter();
                if (imgInfo != null){
                    publishLetter.image = "{"+
                            "\"width\":"+imgInfo.width+","+
                            "\"height\":"+imgInfo.height+","+
                            "\"url\":\""+imgInfo.url+"\""+
                            "}";
                }
                if (http_letter_audio != null){
                    publishLetter.audio = http_letter_audio;
                }
            }
            publishLetter.by = edit_by_letter.getText().toString();
            publishLetter.to = edit_to_letter.getText().toString();
            publishLetter.text = edit_by_letter.getText().toString();
            publishLetter.uid = Controller.appUser.GetUserId();
            setPlayerPostcards(publishLetter);
        }else {
            Toast.makeText(this,"请选择一张图片",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Uploads the recording under a key made of the current time in milliseconds plus .mp3; on
     * success the URL is stored and the post is sent directly from the callback.
     */
    private void PublishQiNiuAudioFile(String audioPath){
        qiniuStorage.upload(audioPath, Calendar.getInstance().getTimeInMillis()+".mp3",
                new QiniuStorage.UploadCompleteHandler() {
                    @Override
                    public void succed(String key, String url) {
                        Log.e("上传音频", "succed: key=" +key+" -url="+url);
                        if (url != null){
                            http_letter_audio = url;
                            if (publishLetter == null){
                                publishLetter = new publishLetter();
                            }
                            publishLetter.audio = http_letter_audio;
                            publishLetter();
                        }
                    }
                    // On failure the handler closes the loading dialog and says so.
                    @Override
                    public void error(JSONObject res) {
                        Log.e(TAG, "error: " + res);
                        handler.sendEmptyMessage(0);
                    }
                });
    }
    /**
     * Uploads the compressed image under a millisecond-based .jpg key and passes the result to the
     * handler, which continues with the audio upload or the post.
     */
    private void PublishQiNiuImageFile(String imagePath){
        Log.e(TAG, "succed: audioPath="+imagePath);
        qiniuStorage.upload(imagePath, Calendar.getInstance().getTimeInMillis()+".jpg",
                new QiniuStorage.UploadCompleteHandler() {
                    @Override
                    public void succed(String key, String url) {
                        Log.e(TAG, "succed: key=" +key+" -url="+url);
                        Message message= new Message();
                        message.what = 1;
                        message.obj = url;
                        handler.sendMessage(message);
                    }
                    // On failure the handler closes the loading dialog and says so.
                    @Override
                    public void error(JSONObject res) {
                        Log.e(TAG, "error: " + res);
                        handler.sendEmptyMessage(0);
                    }
                });
    }
    //明信片发表参数
    public class publishLetter {
        public String by;
        public String to;
        /**
         * JSON text holding width, height and url, built once the image upload succeeds.
         */
        public String image;
        /**
         * Uploaded audio URL; it stays null when no recording was made, and is then sent as an
         * empty string.
         */
        public String audio;
        public String text;
        /**
         * Set by publishLetter() from the signed-in user's id.
         */
        public long uid;
    }
}
