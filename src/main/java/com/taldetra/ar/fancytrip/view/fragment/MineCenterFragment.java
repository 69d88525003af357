/*
 * Shows the signed-in player's profile header and a set of entries that open other screens. Most
 * of those entries send a user who is not logged in to LoginActivity first. The view is inflated
 * once and reused. Each onCreateView registers this fragment with the app message dispatcher for
 * four events, and onDestroyView removes it. onResume picks the logged-out or logged-in layout,
 * fills the profile from Controller.appUser.playerInfo and asks the server for the unread-message
 * count, whose reply arrives later through Exec and toggles the message badge. A separate path
 * uploads the local log file once it holds more than 1024 bytes.
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.PlayerInfo;
import com.taldetra.ar.fancytrip.model.bean.UnreadPlayerSystemMessageAgent;
import com.taldetra.ar.fancytrip.view.activity.AppOptionActivity;
import com.taldetra.ar.fancytrip.view.activity.CollectBaikeActivity;
import com.taldetra.ar.fancytrip.view.activity.CollectDynamicActivity;
import com.taldetra.ar.fancytrip.view.activity.CollectPhotosActivity;
import com.taldetra.ar.fancytrip.view.activity.CollectShopitemsActivity;
import com.taldetra.ar.fancytrip.view.activity.CollectStrategyActivity;
import com.taldetra.ar.fancytrip.view.activity.FriendActivity;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.activity.MessageActivity;
import com.taldetra.ar.fancytrip.view.activity.MyDynamicActivity;
import com.taldetra.ar.fancytrip.view.activity.PersonalInfoActivity;
import com.taldetra.ar.fancytrip.view.activity.ResourcesDownloadActivity;
import com.taldetra.ar.fancytrip.view.base.BaseFragment;
import com.taldetra.ar.fancytrip.view.utils.StatusBarUtils;
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Receives dispatcher events through Exec; the injected view fields stay null until InitView runs
 * the injector on the inflated layout.
 */
public class MineCenterFragment extends BaseFragment implements MessageDispatch.IMessageHandler<Constants.EventMsg> {
    @InjectView(R.id.personal_img_head_icon)
    private CircleImageView img_head_icon;
    @InjectView(R.id.personal_txt_personal_name)
    private TextView txt_personal_name;
    @InjectView(R.id.personal_sign_title)
    private TextView txt_personal_sign_title;
    @InjectView(R.id.txt_btn_morephotos)
    private TextView img_btn_photos;
    @InjectView(R.id.re_friends)
    private TextView img_btn_friend;
    @InjectView(R.id.re_message)
    private TextView img_btn_message;
    @InjectView(R.id.personal_img_setting)
    private ImageView img_btn_setting;
    @InjectView(R.id.re_footlab)
    private TextView img_btn_footlab;
    @InjectView(R.id.re_shopitems)
    private TextView img_btn_shopitems;
    @InjectView(R.id.center_status_bar_top)
    public View center_status_bar_top;
    @InjectView(R.id.collection_baike)
    private TextView collection_baike;
    @InjectView(R.id.collection_dynamic)
    private TextView collection_dynamic;
    @InjectView(R.id.collection_strategy)
    private TextView collection_strategy;
    @InjectView(R.id.login_btn)
    private Button login_btn;
    @InjectView(R.id.not_login_title)
    private TextView not_login_title;
    @InjectView(R.id.resource_download)
    private TextView resource_download;
    @InjectView(R.id.update_log)
    private TextView update_log;
    @InjectView(R.id.my_medal)
    private TextView my_medal;

    @InjectView(R.id.message_status)
    private ImageView message_status;

    /**
     * Player info last passed to SetPersionInfo; null means the placeholder name and signature
     * texts are showing.
     */
    private PlayerInfo selfInfoData = null;

    /**
     * The argument is ignored; every call returns a fresh fragment with no arguments set.
     */
    public static MineCenterFragment newInstance(Object strategyListInfo) {
        return new MineCenterFragment();
    }

    @Override
    public void Exec(Constants.EventMsg command, Object param) {
     // A null payload ends handling before the switch, so every case below can use param without
     // its own check.
     if (param == null)
            return;
        switch (command) {
            case eGetPlayerInfo:
                SetPersionInfo((PlayerInfo) param);
                break;
            case GetUnReadMessage:
                if(param != null) {
                    // The payload is the raw reply; its string form is trimmed and parsed as JSON,
                    // and unReadMsg.data is read as the unread count.
                    UnreadPlayerSystemMessageAgent agent = new Gson().fromJson(param.toString().trim(), UnreadPlayerSystemMessageAgent.class);
                    if (agent != null && agent.unReadMsg != null) {
                        int len = agent.unReadMsg.data;
                        // A count of 3 forwards 3 as MessageCallTo and shows the badge; 0 or a
                        // negative count hides the badge and forwards nothing.
                        if (len <= 0)
                            message_status.setVisibility(View.GONE);
                        else {
                            // Passes the count on to whichever handlers are registered for
                            // MessageCallTo before the badge is shown here.
                            AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.MessageCallTo, len);
                            message_status.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case MessageCallBack:
                Log.e("MessageCallBack", "Exec: " );
                // Asks the server to delete one fixed message id for the current user; the reply
                // comes back through the dispatcher as Delete_Messages.
                Delete_Messages("" + Controller.appUser.GetUserId(), new String[]{"2018042115054669538"});
                break;
            case Delete_Messages:
                Log.e("Delete_Messages", "Exec: " + param.toString());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in currentView across calls, so InitView, injection and all
        // listener wiring run only on the first call.
        if (currentView == null) {
            currentActivity = getActivity();
            currentView = currentActivity.getLayoutInflater().inflate(
                    R.layout.fragment_minecenter, null);
            InitView();
        } else {
            // A reused view may still be attached to the previous container, and a view can have
            // only one parent, so it is detached before being returned to be added again.
            ViewGroup viewgroup = (ViewGroup) currentView.getParent();
            if (viewgroup != null) {
                viewgroup.removeView(currentView);
            }
        }
        // Registration runs on every onCreateView, pairing with the unregister call in
        // onDestroyView.
        registerMsgHandler(Constants.EventMsg.eGetPlayerInfo);
        registerMsgHandler(Constants.EventMsg.GetUnReadMessage);
        registerMsgHandler(Constants.EventMsg.Delete_Messages);
        registerMsgHandler(Constants.EventMsg.MessageCallBack);
        return currentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A user id of 0 means nobody is logged in: the profile parts and the badge are hidden and
        // the login prompt is shown.
        if (Controller.appUser.GetUserId() == 0) {
            not_login_title.setVisibility(View.VISIBLE);
            login_btn.setVisibility(View.VISIBLE);
            txt_personal_sign_title.setVisibility(View.GONE);
            txt_personal_name.setVisibility(View.GONE);
            img_head_icon.setVisibility(View.GONE);
            message_status.setVisibility(View.GONE);
        }else {
            not_login_title.setVisibility(View.GONE);
            login_btn.setVisibility(View.GONE);
            txt_personal_sign_title.setVisibility(View.VISIBLE);
            txt_personal_name.setVisibility(View.VISIBLE);
            img_head_icon.setVisibility(View.VISIBLE);
            // Fills the header from the cached player info, then requests the unread count, whose
            // reply reaches Exec as GetUnReadMessage.
            SetPersionInfo(Controller.appUser.playerInfo);
            if (Controller.appUser.GetUserId() != 0)
                GetUnReadMessage("" + Controller.appUser.GetUserId());
        }
    }

    private void InitView() {
        // Injection must come first: every field used below is filled from the inflated layout by
        // the injector.
        Injector.get(this).injectFragment();
        StatusBarUtils.setStatusBarTheme(getActivity(), center_status_bar_top, R.color.white);
        img_head_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             gotoActivity(PersonalInfoActivity.class, null);
            }
        });
        // Friends, messages, shop items, footprints and the three collection entries all open
        // LoginActivity for a logged-out user instead of their own screen.
        img_btn_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Controller.appUser.IsLogin()) {
                    gotoActivity(LoginActivity.class, null);
                }else {
                    gotoActivity(FriendActivity.class, null);
                }
            }
        });

        img_btn_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Controller.appUser.IsLogin()) {
                    gotoActivity(LoginActivity.class, null);
                }else {
                    gotoActivity(MessageActivity.class, null);
                }
            }
        });
        img_btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(AppOptionActivity.class, null);
            }
        });
        img_btn_shopitems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Controller.appUser.IsLogin()) {
                    gotoActivity(LoginActivity.class, null);
                } else {
                    gotoActivity(CollectShopitemsActivity.class, null);
                }
            }
        });
        resource_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(ResourcesDownloadActivity.class, null);
            }
        });
        img_btn_footlab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Controller.appUser.IsLogin()) {
                    gotoActivity(LoginActivity.class, null);
                } else {
                    gotoActivity(MyDynamicActivity.class,null);
                }
            }
        });
        collection_baike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Controller.appUser.IsLogin()) {
                    gotoActivity(LoginActivity.class, null);
                }else {
                    gotoActivity(CollectBaikeActivity.class, null);
                }
            }
        });
        collection_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Controller.appUser.IsLogin()) {
                    gotoActivity(LoginActivity.class, null);
                } else {
                    gotoActivity(CollectDynamicActivity.class, null);
                }
            }
        });
        collection_strategy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Controller.appUser.IsLogin()){
                    gotoActivity(LoginActivity.class, null);
                }else {
                    gotoActivity(CollectStrategyActivity.class, null);
                }
            }
        });
        img_btn_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(CollectPhotosActivity.class, null);
            }
        });
        update_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogFile();
            }
        });
        // Opens LoginActivity for a logged-out user, otherwise PersonalInfoActivity.
        img_head_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Controller.appUser.IsLogin()) {
                    gotoActivity(LoginActivity.class, null);
                }else {
                    gotoActivity(PersonalInfoActivity.class, null);
                }
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(LoginActivity.class, null);
            }
        });
        // The badge starts hidden and is shown only after an unread count above zero arrives in
        // Exec.
        message_status.setVisibility(View.GONE);
    }

    /**
     * Renders a player into the header; a null player shows placeholder texts and leaves the
     * avatar image as it was.
     */
    private void SetPersionInfo(PlayerInfo playerInfo) {
        selfInfoData = playerInfo;
        if(selfInfoData == null){
            txt_personal_name.setText("用户名称...");
            txt_personal_sign_title.setText("用户签名...");
            return;
        }
        // Default signature text, kept when the stored signature is null, empty, or throws while
        // being URL-decoded as UTF-8.
        String signiture = "这个家伙什么也没有留下。。。。";
        if(selfInfoData.signature != null && !selfInfoData.signature.isEmpty()) {
            try {
                signiture = URLDecoder.decode(selfInfoData.signature, "UTF-8");
            } catch (Exception e) {
            }
        }
        txt_personal_sign_title.setText(signiture);

        String nickstr = null;
        try {
            // The nickname is URL-decoded as UTF-8; if decoding throws, the name view keeps its
            // previous text.
            nickstr = URLDecoder.decode(selfInfoData.nickName, "UTF-8");
            txt_personal_name.setText(nickstr);
        } catch (Exception e) {

        }

        String logoUrl = "";
        if (selfInfoData.headUrl != null && !selfInfoData.headUrl.isEmpty()) {
            // Absolute URLs are used as they are; a relative path such as "a/b.jpg" becomes
            // AppSetting.Qiniu_Domain + "a/b.jpg".
            if (selfInfoData.headUrl.startsWith("http")) {
                logoUrl = selfInfoData.headUrl;
            } else {
                logoUrl = AppSetting.Qiniu_Domain + selfInfoData.headUrl;
            }
        }
        try{
            // An empty URL skips loading, so the avatar keeps whatever image it already had.
            if (!logoUrl.isEmpty()) {
                // Glide.with throws when the activity is already destroyed; the catch below logs
                // that instead of letting it crash the app.
                Glide.with(currentActivity).load(logoUrl)
                        .placeholder(R.drawable.default_head_icon)
                        .error(R.drawable.default_head_icon)
                        .into(img_head_icon);
            }
        } catch (Exception e) {
            Log.e("Glide", "You cannot start a load for a destroyed activity");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handlers registered in onCreateView go with the view; the next view registers them
        // again.
        AppController.GetAppController().GetMsgDispatcher().unregisterHandler(this);
    }

    private void registerMsgHandler(Constants.EventMsg msg) {
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, this);
    }

    /**
     * Writes uid into the parameter map held by RequestAction.GetUnReadMessage, so the value stays
     * there for later sends, then sends a GET; nothing is sent while the user id is 0.
     */
    private void GetUnReadMessage(String playerid) {
        if (Controller.appUser.GetUserId() != 0) {
            RequestAction.GetUnReadMessage.requestContent.getParameters().put("uid", playerid);
            Log.e("", "GetUnReadMessage: " + Controller.appUser.GetUserId());
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.GetUnReadMessage);
        }
    }
    /**
     * Posts a delete request with the user id and the message ids, stored under the key msgArr[]
     * in the parameter map held by RequestAction.Delete_Messages; the reply is dispatched as
     * Delete_Messages and only logged in Exec.
     */
    private void Delete_Messages(String playerid, String[] msgArr){
        if (Controller.appUser.GetUserId() != 0) {
            Map<String , Object> mapParam = RequestAction.Delete_Messages.requestContent.getParameters();
            mapParam.put("uid", playerid);
            mapParam.put("msgArr[]", msgArr);
            Log.e("", "Delete_Messages: " + Controller.appUser.GetUserId());
            AppController.GetAppController().getRequest().sendPostRequest(RequestAction.Delete_Messages);
        }
    }

    /**
     * Uploads the log file from the app's storage directory only when it exists and holds more
     * than 1024 bytes; a missing or smaller file leads to no request.
     */
    public void checkLogFile(){
        String pathCacheDir = CacheCatalog.getSdPath(getActivity(), Environment.MEDIA_MOUNTED);
        File logFile = new File(pathCacheDir + "/LOG-FANCY.log");
        if(logFile.exists()){
            try{
                //获取日志文件大小
                if(getFileSize(logFile) > 1024){
                    // The logcat helper is stopped before the upload starts; onResponse in
                    // uploadMultiFile starts it again.
                    AppController.GetAppController().logcatHelper.stop();
                    uploadMultiFile(logFile);
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("获取文件大小","获取失败!");
            }
        }
    }

    /**
     * Returns the byte count that FileInputStream.available reports, closing the stream in
     * finally; a missing file is created empty and reported as 0.
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0L;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            f.createNewFile();
            Log.e("获取文件大小","文件不存在!");
        }
        return size;
    }

    /**
     * Sends the file to AppSetting.ApiLog as a multipart form with fixed name and pwd fields and
     * the file itself in the part LOG-ERROR.
     */
    private void uploadMultiFile(File file) {
        String url = AppSetting.ApiLog;
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", "log_user")
                .addFormDataPart("pwd", AppSetting.ApiLogPwd)
                .addFormDataPart("LOG-ERROR", file.getName(), fileBody)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // A new client is built for each upload.
        // OkHttp runs these callbacks on a background thread, not the UI thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("日志","uploadMultiFile() e="+e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // response.body().string() reads the whole body and closes it.
                Log.i("日志","uploadMultiFile() response="+response.body().string());
                AppController.GetAppController().logcatHelper.start();
            }
        });
    }
}
