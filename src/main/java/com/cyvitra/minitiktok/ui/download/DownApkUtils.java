/*
 * startDownload streams the file on a new thread in 8 KB chunks and posts each percent update to
 * the UI thread through show(); after a full read it posts install(). The volatile stopped flag is
 * the only link from the UI side. onPause or onDestroy sets it, and the loop ends at its next
 * chunk, leaving a partial file and starting no installer. The flag is never cleared, so a later
 * startDownload empties the file and reads nothing.
 */
package com.cyvitra.minitiktok.ui.download;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK into the app's files (update.apk), showing the progress in the
 * update dialog's bar and label, then hands it to the package installer.
 */
public class DownApkUtils {
    private final String url;
    private final TextView label;
    private final ProgressBar bar;
    private final Activity activity;
    private volatile boolean stopped;
    private final File file;

    public DownApkUtils(String url, TextView label, ProgressBar bar, Activity activity) {
        this.url = url;
        this.label = label;
        this.bar = bar;
        this.activity = activity;
        this.file = new File(activity.getFilesDir(), "update.apk");
    }

    public void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    // This is -1 when the server sends no length; progress then shows 0 until the
                    // final 100.
                    int total = c.getContentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; !stopped && (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // done is a long, so done * 100 cannot overflow: 500,000 of 2,000,000
                            // bytes gives 25.
                            show(total > 0 ? (int) (done * 100 / total) : 0);
                        }
                    }
                    if (!stopped) {
                        show(100);
                        install();
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a broken stream, leaves the bar where it
                    // stopped and sets only the failure text.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (label != null) label.setText(com.cnapp221201.cn221201.R.string.down_failed);
                        }
                    });
                }
            }
        }).start();
    }

    private void show(final int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar.setProgress(percent);
                if (label != null) label.setText(percent + "%");
            }
        });
    }

    private void install() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".fileProvider", so a provider must be
                // declared with exactly that authority and with a path that covers the files dir.
                // The read grant lets the installer open the content URI.
                intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file),
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            }
        });
    }

    public void onPause() {
        stopped = true;
    }

    public void onDestroy() {
        stopped = true;
    }
}
