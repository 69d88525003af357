/*
 * Copies this process's logcat output into LOG-FANCY.log. getInstance keeps one helper for the
 * app. start launches a LogDumper thread that runs "logcat -v time" and appends every line
 * containing the process id. stop ends that thread by clearing its flag and killing the logcat
 * process. start and stop may be repeated, because each start builds a new dumper and a finished
 * Thread cannot be restarted.
 */
package com.taldetra.ar.fancytrip.app;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 日志抓取：把本进程的logcat输出追加写入 LOG-FANCY.log，
 * 个人中心(MineCenterFragment.checkLogFile)读取同一路径上传
 */
public class LogcatHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process; the context
     * passed to later calls is ignored.
     */
    private static LogcatHelper INSTANCE = null;
    private String pathLogcat;
    private LogDumper mLogDumper = null;
    private int mPId;

    public static LogcatHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    private LogcatHelper(Context context) {
        // 与上传处相同的目录
        pathLogcat = CacheCatalog.getSdPath(context, Environment.MEDIA_MOUNTED);
        mPId = android.os.Process.myPid();
    }

    public void start() {
        // A second start while a dumper exists does nothing.
        if (mLogDumper == null) {
            mLogDumper = new LogDumper(String.valueOf(mPId), pathLogcat);
            mLogDumper.start();
        }
    }

    public void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();
            // Cleared at once so the next start creates a fresh thread, even while the old one is
            // still closing its files.
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {

        private Process logcatProc;
        private BufferedReader mReader = null;
        private volatile boolean mRunning = true;
        private String mPID;
        private FileOutputStream out = null;

        public LogDumper(String pid, String dir) {
            mPID = pid;
            try {
                // Opened in append mode, so output from earlier runs is kept. If opening fails,
                // out stays null and lines are read but not written.
                out = new FileOutputStream(new File(dir, "LOG-FANCY.log"), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void stopLogs() {
            mRunning = false;
            if (logcatProc != null) {
                // Killing logcat closes its output, so a blocked readLine ends with null or an
                // IOException and the thread leaves its loop.
                logcatProc.destroy();
            }
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec("logcat -v time");
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line;
                // The loop ends when stopped or when logcat's stream ends; either way, finally
                // releases the process and both streams.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (line.length() == 0) {
                        continue;
                    }
                    // 只保留本进程的日志
                    if (out != null && line.contains(mPID)) {
                        // The pid is matched as text anywhere in the line, not only in its pid
                        // column.
                        out.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                Log.e("LogcatHelper", "run: " + e.getMessage());
            } finally {
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                try {
                    if (mReader != null) {
                        mReader.close();
                        mReader = null;
                    }
                    if (out != null) {
                        out.close();
                        out = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
