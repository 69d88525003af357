/*
 * Edits the logged-in user's own profile: nickname, signature, address and avatar. Fields are
 * filled from Controller.appUser.playerInfo by UpdateContent. The address comes from
 * CityPickerDialog through the OnClose callback. A new avatar comes from AchievePictureDialog and
 * is handled in onActivityResult, where the picture is compressed into a local file. Saving runs
 * in two stages when a new picture is pending. The file is first uploaded through QiniuStorage,
 * and its URL comes back through the handler, which then calls updateUserInfo. updateUserInfo
 * sends the POST through RequestAction. The server reply arrives as an updateUserInfo event in
 * Exec, which stores the new profile and closes the screen.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.controllers.QiniuStorage;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.LoginUserRequest;
import com.taldetra.ar.fancytrip.model.bean.PlayerInfo;
import com.taldetra.ar.fancytrip.model.bean.cityPicker.City;
import com.taldetra.ar.fancytrip.model.bean.cityPicker.District;
import com.taldetra.ar.fancytrip.model.bean.cityPicker.Province;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.AchievePictureDialog;
import com.taldetra.ar.fancytrip.view.dialog.CityPickerDialog;
import com.taldetra.ar.fancytrip.view.interfaceAll.CityPickerCallBack;
import com.taldetra.ar.fancytrip.view.utils.SystemUtil;
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements MessageDispatch.IMessageHandler<Constants.EventMsg>,CityPickerCallBack {
    private String TAG="PersonalInfoActivity";
   
    @InjectView(R.id.player_nickname)
    private EditText player_nickname;
    @InjectView(R.id.player_sign)
    private EditText player_sign;
    @InjectView(R.id.player_address)
    private TextView player_address;
    @InjectView(R.id.player_head_icon)
    private CircleImageView headIcon;//头像
    //头像照片
    private File dynamic_publish_photo;
    //图片上传成功后Http的地址
    private String HttpPhotoUrl=null;
    //七牛上传
    private QiniuStorage qiniuStorage;
    //请求码
    private static final int REQUEST_CODE=0x11;
    private PlayerInfo playerInfo;


    /**
     * These hold the last address chosen in the picker. They stay null until OnClose runs, and a
     * non-null province alone counts as a change in updateUserInfo.
     */
    private Province province;
    private City city;
    private District district;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinfo,"个人资料",false);
        LaunchIntent(getIntent());
        Injector.get(this).inject();
        UpdateContent();
        // Subscribes to the updateUserInfo event, whose arrival in Exec is how a save completes.
        registerMsgHandler(Constants.EventMsg.updateUserInfo);
        //右侧上部保存按钮设置
        setTileRightBtn("保存", R.color.fancy_trip_navigation_bar_text_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A pending picture takes the upload path, and updateUserInfo then runs from
                    // the handler once the URL is known. If the picture file has size 0, neither
                    // the upload nor updateUserInfo is started.
                    if (dynamic_publish_photo != null) {
                        if (PersonalInfoActivity.getFileSize(dynamic_publish_photo) > 0) {
                            qiniuStorage = QiniuStorage.Shared();
                            PublishQiNiuImgFile();
                        }
                    } else {
                        updateUserInfo();
                    }
                }catch (Exception ex){
                    Log.e(TAG, "onClick: "+ex.getMessage());
                }

            }
        });
        //选择头像图片
        headIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                AchievePictureDialog.Show(PersonalInfoActivity.this);
            }
        });
        //地址选择
        player_address.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                CityPickerDialog.showCityPicker(PersonalInfoActivity.this,getWindowManager(),PersonalInfoActivity.this);
            }
        });
    }




    @Override
    public void OnClose(Province province, City city, District district,int tag) {
        this.province=province;
        this.city=city;
        this.district=district;
        // Shows the picked address as name.name.name, the same dotted form that UpdateContent
        // uses.
        player_address.setText(province.getName()+"."+city.getName()+"."+district.getName());

    }

    @Override
    public void Exec(Constants.EventMsg msg, Object param) {
        switch (msg){
            case updateUserInfo:{
                Log.e("修改信息", "Exec: "+param );
                Gson gson=new Gson();
                // The event parameter is parsed as JSON through its toString. A reply without data
                // does nothing, so the screen stays open.
                LoginUserRequest userRequest=gson.fromJson(param.toString(), LoginUserRequest.class);
                if (userRequest!=null&&userRequest.data!=null) {
                    // The local user copy is replaced by the server's version, so later screens
                    // read the saved profile without a new fetch.
                    Controller.appUser.appIsRegister=true;
                    Controller.appUser.playerInfo=userRequest.data;
                    Toast.makeText(this, "修改个人信息成功", Toast.LENGTH_LONG).show();
                    fancyOnBackPressed();
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //response to image pick result
        Log.e(TAG, "onActivityResult "+requestCode );
        switch (requestCode) {
            case 105:
                if (resultCode==RESULT_OK) {
                    try {
                        // Reads the picture expected at image.jpg in external storage. It
                        // compresses it into a new file named by the current time in milliseconds
                        // and shows that file as the avatar.
                        Bitmap bitmap= BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
                        dynamic_publish_photo= SystemUtil.createFile(this,String.valueOf(new Date().getTime()));
                        SystemUtil.qualityCompress(bitmap, dynamic_publish_photo);
                        Glide.with(this).load(dynamic_publish_photo).into(headIcon);
                        // Glide loads from the compressed file, not from this bitmap, so the
                        // bitmap can be recycled here.
                        bitmap.recycle();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        // A photo that is missing or does not decode leaves no photo pending.
                        dynamic_publish_photo = null;
                        Toast.makeText(this, "拍照失败，请重新拍照", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    dynamic_publish_photo = null;
                    Toast.makeText(this, "拍照失败，请重新拍照", Toast.LENGTH_SHORT).show();
                }
                break;
            case 106:
                if (resultCode==RESULT_OK) {
                    // When the result is OK but data is null, nothing changes, and any earlier
                    // pending picture remains.
                    if (data != null) {
                        try {
                            Uri uri=data.getData();
                            // The returned Uri is turned into a file path so BitmapFactory can
                            // decode it. The picture is then compressed into a new timestamp-named
                            // file, just as in the other path.
                            String filePath=SystemUtil.getRealFilePath(this,uri);
                            Bitmap bitmap= BitmapFactory.decodeFile(filePath);
                            dynamic_publish_photo= SystemUtil.createFile(this,String.valueOf(new Date().getTime()));
                            SystemUtil.qualityCompress(bitmap, dynamic_publish_photo);
                            Glide.with(this).load(dynamic_publish_photo).into(headIcon);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            dynamic_publish_photo = null;
                            Toast.makeText(this, "获取图片失败，请重新选择！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    dynamic_publish_photo = null;
                    Toast.makeText(this, "获取图片失败，请重新选择！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
        // A new Intent drops any picture picked earlier and resets the avatar before reloading.
        // Old unsaved edits would otherwise be mixed into the reopened screen.
        dynamic_publish_photo=null;
        headIcon.setImageResource(R.drawable.default_head_icon);
        UpdateContent();
    }

    /**
     * 更新内容
     */
    private void UpdateContent(){
        playerInfo=Controller.appUser.playerInfo;
        // With user id 0 nothing is filled in. playerInfo is read only when the id is non-zero.
        if(Controller.appUser.GetUserId()!=0){
            player_nickname.setText(playerInfo.nickName);
            player_address.setText(playerInfo.province+"."+playerInfo.city+"."+playerInfo.district);
            player_sign.setText(playerInfo.signature);
            //头像地址为空时不加载，保留默认头像
            String logoUrl="";
            if(playerInfo.headUrl!=null&&!playerInfo.headUrl.isEmpty()){
                //http开头直接加载
                if(playerInfo.headUrl.startsWith("http"))
                    logoUrl=playerInfo.headUrl;
                else
                    logoUrl= AppSetting.Qiniu_Domain+ playerInfo.headUrl;
            }
            try {
                if (!logoUrl.isEmpty())
                    Glide.with(this).load(logoUrl).placeholder(R.drawable.default_head_icon).error(R.drawable.default_head_icon).into(headIcon);
            }catch (Exception ex){
                Log.e("Glide", "You cannot start a load for a destroyed activity" );
            }
        }
    }

    /**
     * 更新到服务器
     */
    private void updateUserInfo(){
        String nickName=player_nickname.getText().toString();
        String signiture=player_sign.getText().toString();
        // && binds tighter than ||, so the save goes ahead when any one test holds. These are a
        // new uploaded URL that differs from the stored one, an edited nickname, an edited
        // signature, or any address picked at all. Unchanged fields with no picture and no pick
        // give the toast.
        if(HttpPhotoUrl!=null&&!HttpPhotoUrl.equals(playerInfo.headUrl)||nickName!=null&&!nickName.equals(playerInfo.nickName)||signiture!=null&&!signiture.equals(playerInfo.signature)||province!=null){
            // With user id 0 the method returns without a request or a message.
            if(Controller.appUser.GetUserId()!=0){
                // The request object is shared through RequestAction and keeps its URL between
                // calls, so each save sets it again from the base URL and the current user id.
                RequestAction.updateUserInfo.requestContent.setRequestUrl(HttpRequestUrl.updateUserInfo+Controller.appUser.GetUserId());
                Log.e("", "doCollectionDynamic: "+RequestAction.updateUserInfo.requestContent.getRequestUrl());

                Map<String,Object> mapParam=RequestAction.updateUserInfo.requestContent.getParameters();
                mapParam.put("nickName",nickName);
                // The request always carries a full profile. Unchanged fields are filled from
                // playerInfo, and a null stored value becomes "".
                mapParam.put("url",HttpPhotoUrl==null?(playerInfo.headUrl==null?"":playerInfo.headUrl):HttpPhotoUrl);
                mapParam.put("signature",signiture);
                if(province!=null&&province.getName()!=null)
                    mapParam.put("province",province.getName());
                else
                    mapParam.put("province",playerInfo.province==null?"":playerInfo.province);
                if(city!=null&&city.getName()!=null)
                    mapParam.put("city",city.getName());
                else
                    mapParam.put("city",playerInfo.city==null?"":playerInfo.city);
                if(district!=null&&district.getName()!=null)
                    mapParam.put("district",district.getName());
                else
                    mapParam.put("district",playerInfo.district==null?"":playerInfo.district);
                Log.e("", "doCollectionDynamic: "+Controller.appUser.GetUserId());
                AppController.GetAppController().getRequest().sendPostRequest(RequestAction.updateUserInfo);
            }
        }
        else{
            Toast.makeText(this, "未改动任何信息", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 将图片上传到七牛,成功后回调取到URL
     */
    private void PublishQiNiuImgFile(){
        // The upload key is the current time in milliseconds plus ".jpg". Success sends the URL to
        // the handler as what=1, and failure sends what=0.
        qiniuStorage.upload(dynamic_publish_photo.getPath(), Calendar.getInstance().getTimeInMillis()+".jpg", new QiniuStorage.UploadCompleteHandler() {
            @Override
            public void succed(String key, String url) {
                Log.e(TAG, "succed: "+"key="+key+" -url="+url);
                Message message=new Message();
                message.what=1;
                message.obj=url;
                handler.sendMessage(message);
            }

            @Override
            public void error(JSONObject res) {
                Log.e(TAG, "error: " + res);
                handler.sendEmptyMessage(0);
                Toast.makeText(PersonalInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * The Handler is created with the activity, on the main thread. Its messages from the upload
     * callbacks run updateUserInfo and the toasts there. Message 1 stores the URL before calling
     * updateUserInfo, so the new URL is included in the request.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    HttpPhotoUrl=msg.obj.toString();
                    Log.e(TAG, "handleMessage: 图片完成"+HttpPhotoUrl );
                    updateUserInfo();
                    break;
                case 0:
                    Toast.makeText(PersonalInfoActivity.this, "文件上传失败", Toast.LENGTH_LONG).show();
                    break;
            }
            return false;
        }
    });


    private class InfoObject{
        public String nickName;
        public String headUrl;
        public String signiture;
        public String province;
        public String city;
        public String district;
    }



    /**
     * Picks a timestamp-named .jpg at the root of external storage when it is mounted, and
     * otherwise in the app's cache directory. It only builds the File object and does not create
     * it on disk.
     */
    public static File createFile(Context context) {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //获取当前时间，并按照时间戳命名
            String timeStamp = String.valueOf(new Date().getTime());
            file = new File(Environment.getExternalStorageDirectory() + File.separator + timeStamp + ".jpg");
        } else {
            //如果 没有存储卡则将文件保存到内存中
            File cacheDir = context.getCacheDir();
            String timeStamp = String.valueOf(new Date().getTime());
            file = new File(cacheDir, timeStamp + ".jpg");
        }
        return file;
    }
    /*
    把Uri转换成File格式
     */
    private File uri2File(Uri uri) {
        String img_path;
        String[] proj = {MediaStore.Images.Media.DATA};
        // When the query returns no cursor, the Uri's own path is used. Otherwise the image's DATA
        // column from the first row is used.
        Cursor actualimagecursor = this.managedQuery(uri, proj, null, null, null);
        if (actualimagecursor == null) {
            img_path = uri.getPath();
        } else {
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            img_path = actualimagecursor.getString(actual_image_column_index);
        }
        return new File(img_path);
    }

    /**
     * Reports size as available() on a new stream. A missing file is created empty and 0 is
     * returned, and any exception is logged and also gives 0.
     */
    public static long getFileSize(File file)
    {
        long size = 0;
        try {

            if (file.exists())
            {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                size = fis.available();
            }
            else
            {
                file.createNewFile();
                Log.e("获取文件大小","文件不存在!");
            }
        } catch (Exception e) {
            Log.e("getFileSize", "Exception!" + e.getMessage());
        }
        return size;
    }
    //注册事件
    private void registerMsgHandler(Constants.EventMsg msg) {
        AddMessageHandler(msg);
    }
}
