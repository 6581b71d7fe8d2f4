// Stand-in for OkGo (com.lzy.net:okgo), written for this project: the saved download records,
// kept in memory for the life of the process.
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Map<String, Progress> records = new LinkedHashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** The record saved under tag, or null. */
    public synchronized Progress get(String tag) {
        return records.get(tag);
    }

    /** All records, oldest first. */
    public synchronized List<Progress> getAll() {
        return new ArrayList<>(records.values());
    }

    /** Saves the record under its tag, replacing any earlier one. */
    public synchronized void replace(Progress progress) {
        records.put(progress.tag, progress);
    }
}
