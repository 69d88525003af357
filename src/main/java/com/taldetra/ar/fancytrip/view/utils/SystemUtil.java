/*
 * Static helpers for the connected network, the app version, which map apps from a fixed package
 * list are installed, and image files in the pictures cache directory. qualityCompress writes into
 * a File such as one from createFile, and getRealFilePath turns a file or content Uri into a path.
 */
package com.taldetra.ar.fancytrip.view.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统相关工具
 */
public class SystemUtil {

    // 支持导航的地图应用：百度、高德、谷歌
    private static final String[] MAP_PACKAGES = {
            "com.baidu.BaiduMap", "com.autonavi.minimap", "com.google.android.apps.maps"};

    /**
     * 当前连接的网络，断网时返回null
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        // A missing service, no active network, or one that exists but is not connected all give
        // null.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return info;
        }
        return null;
    }

    /**
     * 应用版本号
     */
    public static int getVersionCode(Context context) {
        // Returns 0 if the app's own package can't be found.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 已安装的地图应用
     */
    public static List<AppInfo> getInstalledMapApps(Context context) {
        List<AppInfo> appInfos = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // Results keep the order of MAP_PACKAGES, and a package that is not installed is skipped,
        // so the list may be empty.
        for (String packageName : MAP_PACKAGES) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                appInfos.add(new AppInfo(packageName, pm.getApplicationIcon(info)));
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return appInfos;
    }

    /**
     * 在图片缓存目录下新建文件 name.jpg
     */
    public static File createFile(Context context, String name) {
        // The directory comes from CacheCatalog, and ".jpg" is added to the name.
        File file = new File(CacheCatalog.getPicturesExternalFilesDir(context), name + ".jpg");
        try {
            // If the file already exists, createNewFile leaves it alone and the same File is
            // returned; an IOException is printed, and the File is still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 质量压缩：JPEG质量逐步降低直到不超过200KB，写入file
     */
    public static void qualityCompress(Bitmap bitmap, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at 100 and steps down by 10, so at most ten passes: 100, 90, down to 10.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer KB division allows up to 205823 bytes; for example 205000 bytes is 200 KB and
        // stops the loop. At quality 10 the loop stops even if the result is still larger.
        while (baos.size() / 1024 > 200 && quality > 10) {
            // Each pass clears the buffer, so only the last compressed result is written.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uri转文件路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme or a file scheme already holds the path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content Uris the media DATA column is asked for; a null cursor, no row or no
            // such column gives null, and any other scheme also gives null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
