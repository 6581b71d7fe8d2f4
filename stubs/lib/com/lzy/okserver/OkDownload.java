// Stand-in for OkServer (com.lzy.net:okserver), written for this project: the download manager
// (target folder, tasks by tag, the thread pool).
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    private final XExecutor threadPool = new XExecutor(3);
    private String folder;

    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task under tag if there is one, else a new task for request that downloads into the folder. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = INSTANCE.taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request, INSTANCE.getFolder());
            INSTANCE.taskMap.put(tag, task);
        }
        return task;
    }

    /** The task of a saved record (the live one if the task exists), or null for null. */
    public static DownloadTask restore(Progress progress) {
        if (progress == null) return null;
        DownloadTask task = INSTANCE.taskMap.get(progress.tag);
        if (task == null) {
            task = new DownloadTask(progress);
            INSTANCE.taskMap.put(progress.tag, task);
        }
        return task;
    }

    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress p : progressList) {
            DownloadTask task = restore(p);
            if (task != null) tasks.add(task);
        }
        return tasks;
    }

    /** Folder for tasks created from now on. */
    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public String getFolder() {
        if (folder == null) {
            folder = new File(Environment.getExternalStorageDirectory(), "download").getAbsolutePath();
        }
        return folder;
    }

    /** Tasks by tag. */
    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public XExecutor getThreadPool() {
        return threadPool;
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.addOnAllTaskEndListener(listener);
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.removeOnAllTaskEndListener(listener);
    }
}
