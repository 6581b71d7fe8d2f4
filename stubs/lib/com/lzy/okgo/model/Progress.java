// Stand-in for OkGo (com.lzy.net:okgo), written for this project: the state of one download.
package com.lzy.okgo.model;

import com.lzy.okgo.request.GetRequest;

import java.io.Serializable;

public class Progress implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    /** Folder the file is written to. */
    public String folder;
    public String fileName;
    /** Absolute path of the file, known once the download has started. */
    public String filePath;
    /** currentSize / totalSize, 0..1 (0 while the size is unknown). */
    public float fraction;
    /** Bytes in all, -1 when the server does not say. */
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public int priority;
    public Serializable extra1;
    /** Why the last run ended in ERROR. */
    public Throwable exception;
    /** The request that fetches the file (kept in memory only). */
    public transient GetRequest<?> request;
}
