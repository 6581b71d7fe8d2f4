// Stand-in for OkServer (com.lzy.net:okserver), written for this project: one HTTP download into
// a file, run on the OkDownload thread pool, resumable after pause (HTTP Range), with its
// listeners called on the main thread.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask {
    private static final long PROGRESS_INTERVAL_MS = 200;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Progress progress;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    /** Bumped by start and pause; a run whose id is no longer current stops quietly. */
    private int runId;
    private volatile HttpURLConnection connection;

    public DownloadTask(String tag, GetRequest<File> request, String folder) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = folder;
        progress.request = request;
    }

    /** A task for a saved record; it can run only if the record still holds its request. */
    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /** Saves the record in DownloadManager. */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /** Adds a listener; one with the same tag is replaced. */
    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    /**
     * Queues the download. Nothing happens while it is waiting or loading; a finished task whose
     * file is still there reports onFinish again; otherwise it (re)starts, resuming a partial file.
     */
    public void start() {
        // In OkServer, start throws IllegalStateException unless the task was saved and is known
        // to OkDownload. A finished task whose file is missing, or has another size, gets onError
        // there. This stub checks neither: it only tests that the file exists and otherwise
        // downloads again.
        final int id;
        synchronized (this) {
            if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return;
            if (progress.status == Progress.FINISH && progress.filePath != null && new File(progress.filePath).isFile()) {
                notifyFinish(snapshot());
                return;
            }
            progress.status = Progress.WAITING;
            progress.exception = null;
            id = ++runId;
        }
        final Progress waiting = snapshot();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners()) l.onStart(waiting);
                for (DownloadListener l : listeners()) l.onProgress(waiting);
            }
        });
        OkDownload.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                download(id);
            }
        }, progress.priority);
    }

    /** Stops a waiting or running download; start resumes it. */
    public void pause() {
        synchronized (this) {
            if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) return;
            progress.status = Progress.PAUSE;
            runId++;
        }
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
        notifyProgress(snapshot());
    }

    private void download(int id) {
        synchronized (this) {
            if (id != runId) return;
            progress.status = Progress.LOADING;
        }
        notifyProgress(snapshot());
        HttpURLConnection c = null;
        try {
            if (progress.request == null) throw new IOException("no request for " + progress.tag);
            File file = targetFile();
            long from = file.isFile() ? file.length() : 0;
            c = connect(from);
            int code = c.getResponseCode();
            if (from > 0 && code == 416) {
                // the partial file does not fit the resource any more: fetch it again
                c.disconnect();
                from = 0;
                c = connect(0);
                code = c.getResponseCode();
            }
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + progress.url);
            boolean append = from > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long length = contentLength(c);
            progress.currentSize = append ? from : 0;
            progress.totalSize = length < 0 ? -1 : progress.currentSize + length;
            progress.fraction = fraction();
            long last = System.currentTimeMillis();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (!isCurrent(id)) return;
                    out.write(buf, 0, n);
                    progress.currentSize += n;
                    progress.fraction = fraction();
                    long now = System.currentTimeMillis();
                    if (now - last >= PROGRESS_INTERVAL_MS) {
                        last = now;
                        notifyProgress(snapshot());
                    }
                }
            }
            synchronized (this) {
                if (id != runId) return;
                progress.status = Progress.FINISH;
                progress.totalSize = progress.currentSize;
                progress.fraction = 1f;
            }
            notifyFinish(snapshot());
        } catch (IOException | RuntimeException e) {
            synchronized (this) {
                if (id != runId) return;
                progress.status = Progress.ERROR;
                progress.exception = e;
            }
            final Progress failed = snapshot();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener l : listeners()) l.onProgress(failed);
                    for (DownloadListener l : listeners()) l.onError(failed);
                }
            });
        } finally {
            if (c != null) c.disconnect();
            synchronized (this) {
                if (connection == c) connection = null;
            }
        }
    }

    private HttpURLConnection connect(long from) throws IOException {
        HttpURLConnection c = progress.request.openConnection();
        if (from > 0) c.setRequestProperty("Range", "bytes=" + from + "-");
        connection = c;
        return c;
    }

    /** The file of this task: chosen once (from the URL, made unique in the folder), then kept. */
    private File targetFile() throws IOException {
        File folder = new File(progress.folder);
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        if (progress.filePath != null) return new File(progress.filePath);
        // The name is taken only from the URL here, while OkServer first uses the response's
        // Content-Disposition header when one is sent.
        String name = nameFromUrl(progress.url);
        if (TextUtils.isEmpty(name)) name = progress.tag;
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int i = 1; file.exists(); i++) file = new File(folder, base + "(" + i + ")" + ext);
        progress.fileName = file.getName();
        progress.filePath = file.getAbsolutePath();
        return file;
    }

    private static String nameFromUrl(String url) {
        if (url == null) return null;
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            // keep the raw name
        }
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    private static long contentLength(HttpURLConnection c) {
        try {
            return Long.parseLong(c.getHeaderField("Content-Length"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private float fraction() {
        return progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0f;
    }

    private synchronized boolean isCurrent(int id) {
        return id == runId;
    }

    private List<DownloadListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners.values());
        }
    }

    private void notifyProgress(final Progress p) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners()) l.onProgress(p);
            }
        });
    }

    private void notifyFinish(final Progress p) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                File file = new File(p.filePath);
                for (DownloadListener l : listeners()) l.onProgress(p);
                for (DownloadListener l : listeners()) l.onFinish(file, p);
            }
        });
    }

    /** A copy for the listeners, so that each call sees the state it reports. */
    private synchronized Progress snapshot() {
        Progress p = new Progress();
        p.tag = progress.tag;
        p.url = progress.url;
        p.folder = progress.folder;
        p.fileName = progress.fileName;
        p.filePath = progress.filePath;
        p.fraction = progress.fraction;
        p.totalSize = progress.totalSize;
        p.currentSize = progress.currentSize;
        p.status = progress.status;
        p.priority = progress.priority;
        p.extra1 = progress.extra1;
        p.exception = progress.exception;
        p.request = progress.request;
        return p;
    }
}
