/*
 * Logs each okserver download callback under one tag, which is also passed to DownloadListener as
 * this listener's own tag. Progress lines print the task tag and fraction, and errors go out at
 * error level with the exception's stack trace.
 */
package com.cyvitra.minitiktok.ui.download;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

/**
 * Logs a download's progress.
 */
public class LogDownloadListener extends DownloadListener {
    private static final String TAG = "LogDownloadListener";

    public LogDownloadListener() {
        super(TAG);
    }

    @Override
    public void onStart(Progress progress) {
        Log.d(TAG, "start " + progress.tag);
    }

    @Override
    public void onProgress(Progress progress) {
        Log.d(TAG, "progress " + progress.tag + " " + progress.fraction);
    }

    @Override
    public void onError(Progress progress) {
        Log.e(TAG, "error " + progress.tag, progress.exception);
    }

    @Override
    public void onFinish(File file, Progress progress) {
        Log.d(TAG, "finish " + file);
    }

    @Override
    public void onRemove(Progress progress) {
        Log.d(TAG, "remove " + progress.tag);
    }
}
