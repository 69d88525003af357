/*
 * Stateless helpers used across the app: MD5 hashing, reading and listing files, creating
 * directories, the cache path, relative-time text, sex labels, and Glide image loading with a
 * fallback picture. Only GetTempPath and SetImage depend on app-wide objects, AppController and
 * AppSetting.
 */
package com.taldetra.ar.fancytrip.framework;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通用工具
 */
public class UtilTools {

    /**
     * 字符串的MD5(32位小写十六进制)
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The string is hashed as UTF-8 bytes. Any exception, including a NullPointerException
            // from a null str, returns "".
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask maps the signed byte to 0..255, so -1 becomes "ff". A one-digit result
                // such as "a" is padded to "0a", giving two characters per byte and 32 for the
                // 16-byte digest.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 读取整个文本文件(UTF-8)
     */
    public static String ReadFromFile(String filePath) throws IOException {
        // If the file cannot be opened, the exception is thrown before try, so finally never
        // closes a stream that was never opened.
        FileInputStream in = new FileInputStream(filePath);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens only after all bytes are collected, so a multi-byte character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 创建目录(包括上级目录)
     */
    public static boolean CreateDir(String path) {
        File dir = new File(path);
        // An existing plain file at path returns false instead of trying to create the directory.
        if (dir.exists()) {
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * 递归列出目录下的所有文件
     */
    public static List<File> getAllFiles(String path) {
        List<File> files = new ArrayList<>();
        // listFiles returns null for a missing, unreadable or non-directory path, which yields an
        // empty list. Recursion depth follows the folder nesting.
        File[] list = new File(path).listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isDirectory()) {
                    files.addAll(getAllFiles(file.getAbsolutePath()));
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * 当前毫秒数
     */
    public static long GetTickCount() {
        return System.currentTimeMillis();
    }

    /**
     * 临时文件目录(以分隔符结尾)
     */
    public static String GetTempPath() {
        // Ends with the separator so callers can append a file name directly.
        return AppController.GetAppController().getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * 发布时间(yyyyMMddHHmmss)转成相对现在的描述
     *
     * @param now  当前时间(秒)
     * @param time yyyyMMddHHmmss
     */
    public static String TimeStr2Str(int now, String time) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // Strict parsing throws ParseException on impossible fields, such as month 13, instead of
        // rolling them into the next year.
        format.setLenient(false);
        Date date = format.parse(time);
        // now is in seconds and getTime is in milliseconds, so the date is divided by 1000. The
        // string is parsed in the device's default time zone. For example, a difference of 7,500 s
        // is under 86,400, giving 7500 / 3600 = 2 hours. A future time gives a negative diff and
        // takes the first branch.
        long diff = now - date.getTime() / 1000;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return (diff / 60) + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            return (diff / (60 * 60)) + "小时前";
        } else if (diff < 30L * 24 * 60 * 60) {
            return (diff / (24 * 60 * 60)) + "天前";
        }
        // Differences of 30 days or more show the absolute date as yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 性别文字
     */
    public static String GetSexString(int sex) {
        // Only 1 and 2 have labels. Every other value, including 0, gets the unknown label.
        if (sex == 1) {
            return "男";
        } else if (sex == 2) {
            return "女";
        }
        return "未知";
    }

    /**
     * 加载网络图片，非http开头的地址拼在七牛域名后；地址为空或失败时显示默认图
     */
    public static void SetImage(Context context, String url, ImageView imageView, int defaultResId) {
        if (imageView == null) {
            return;
        }
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(defaultResId);
            return;
        }
        // A relative path is appended to AppSetting.Qiniu_Domain. Any address beginning with
        // "http", including "https", is used as given. Glide shows defaultResId while loading and
        // again if the load fails.
        if (!url.startsWith("http")) {
            url = AppSetting.Qiniu_Domain + url;
        }
        Glide.with(context).load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
    }
}
