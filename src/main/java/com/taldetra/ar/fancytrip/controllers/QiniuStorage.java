/*
 * Uploads local files to Qiniu cloud storage through one lazily created shared instance.
 * `Shared()` builds the auth object and an `UploadManager` configured from `AppSetting`. Each
 * `upload` call then gets a fresh upload token for the fixed bucket and sends the file under the
 * given key. The result is reported back through `UploadCompleteHandler`, either as a key and
 * public address or as the server's JSON response.
 */
package com.taldetra.ar.fancytrip.controllers;

import com.taldetra.ar.fancytrip.app.AppSetting;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.net.URLEncoder;

import org.json.JSONObject;

public class QiniuStorage {

    private static  String ACCESS_KEY       = "YOUR_QINIU_ACCESS_KEY";
    private static  String SECRET_KEY       = "YOUR_QINIU_SECRET_KEY";

    /**
     * Created once in `OnInit` and used for every upload token.
     */
    private QiniuAuth auth = null;
    private static QiniuStorage _ms_instance = null;

    /**
     * Every token is issued for this one bucket.
     */
    private static String bucketname = "dreamland";

    private UploadManager uploadManager;
    public static QiniuStorage Shared(){
        if(_ms_instance == null)
        {
            _ms_instance = new QiniuStorage();
            // `OnInit` must run before any upload, because `getUpToken` and `upload` use the
            // fields it sets.
            _ms_instance.OnInit();
        }
        return _ms_instance;
    }

    private void OnInit()
    {
        auth = QiniuAuth.create(ACCESS_KEY, SECRET_KEY);
        // Sizes are in bytes: chunks of 512 * 1024 = 524288 and a threshold of 1024 * 1024 =
        // 1048576.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小。
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值。
                .connectTimeout(10)           // 链接超时。
                .useHttps(AppSetting.Qiniu_Up_Host == null)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时。
                .zone(AppSetting.Qiniu_Up_Host == null ? FixedZone.zone0 : new FixedZone(new String[]{AppSetting.Qiniu_Up_Host}))        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .build();
        uploadManager = new UploadManager(config);
    }

    public String getUpToken(){
        return auth.uploadToken(bucketname);
    }

    public void upload(String upFilePath, final String savePath, final UploadCompleteHandler handler){
        try {
            // A new token is requested on every call. The final null passes no upload options.
            uploadManager.put(upFilePath, savePath, getUpToken(),
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            try {
                                if(info.isOK()) {
                                    URLEncoder.encode(savePath, "utf-8");
                                    // The address is plain concatenation with no separator. With
                                    // domain D and key "a.png" the result is "Da.png", so
                                    // `Qiniu_Domain` must already end in a slash.
                                    String URL = String.format("%s%s", AppSetting.Qiniu_Domain, key);

                                    if(handler != null)
                                    {
                                        handler.succed(key, URL);
                                    }
                                }
                                else {
                                    if(handler != null)
                                    {
                                        handler.error(res);
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                // An exception thrown while building the address or inside
                                // `succed` is reported as a failure with the same response object.
                                if(handler != null)
                                {
                                    handler.error(res);
                                }
                            }
                        }
                    }, null);
        } catch (Exception e) {
            // Errors raised when starting the upload are only printed, and the handler is never
            // called in that case.
            e.printStackTrace();
        }
    }

    /**
     * Exactly one of the two callbacks runs per upload that starts, and only when a handler is
     * given.
     */
    public interface UploadCompleteHandler{
        void succed(String key, String URL);
        void error(JSONObject res);
    }
}
