/*
 * Downloads one file from a URL through OkGo and OkDownload and reports progress to a
 * DownVideoUtilsListen: loading, failure and the finished file's absolute path. The calls must
 * come in order: onCreate sets up the shared OkDownload instance and folder, then setData stores
 * the URL and its tag and builds the one-entry list, then download starts a new task or getDown
 * resumes a saved one. Progress flows from ListDownloadListener into refresh, and completion goes
 * straight to downSucess. onDestroy detaches the end listener and the per-task listeners.
 */
package com.cyvitra.minitiktok.ui.download;

import android.content.Context;
import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class DownVideoUtils implements XExecutor.OnAllTaskEndListener {

    private List<ApkModel> apks;
    private Context context;
    /**
     * The task currently driven by this object; it is paused when the URL changes or on onPause.
     */
    private DownloadTask task;
    private OkDownload okDownload;
    private NumberFormat numberFormat;
    private List<DownloadTask> values;

    private File file;

    /**
     * Key under which the task is saved and found again; it stays empty until setData runs.
     */
    private String apkUrlTag;

    private String apkUrl;

    private DownVideoUtilsListen mDownVideoUtilsListen;

    private class ListDownloadListener extends DownloadListener {

        /**
         * The tag given here is the createTag value, the same key onDestroy uses to unregister.
         */
        ListDownloadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
         // Only LOADING and ERROR statuses reach the callback; see refresh.
         refresh(progress);
        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            // The callback has no null check, so setDownVideoUtilsListen must be called before any
            // task can finish.
            mDownVideoUtilsListen.downSucess(file.getAbsolutePath());
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    public DownVideoUtils(Context context){
        this.context = context;
        apkUrlTag = "";
    }

    public void setDownVideoUtilsListen(DownVideoUtilsListen downVideoUtilsListen){
        mDownVideoUtilsListen = downVideoUtilsListen;
    }


    /**
     * Must run before download, because download reads the first entry of the list that initData
     * builds here.
     */
    public void setData(String apkUrl){
        this.apkUrl = apkUrl;
        // The tag is the URL with a fixed suffix, and getDown matches this exact string.
        apkUrlTag = this.apkUrl+"dddddd";
        if (task!=null){
            task.pause();
        }
        initData();
    }

    public void onCreate() {
        okDownload = OkDownload.getInstance();
        // Sets the folder on the process-wide OkDownload singleton, so it applies to every task it
        // manages.
        okDownload.setFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/waimao/");
        okDownload.addOnAllTaskEndListener(this);
        numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(0);
    }

    private void initData() {
        apks = new ArrayList<>();
        ApkModel apkModel = new ApkModel();
        apkModel.name="";
        apkModel.iconUrl="";
        apkModel.url=apkUrl;
        apks.add(apkModel);
    }

    public void onDestroy() {
        // Needs onCreate to have run first, since okDownload is only assigned there.
        okDownload.removeOnAllTaskEndListener(this);
        // Goes over every task in the shared map, not only the one this object started.
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            task.unRegister(createTag(task));
        }
    }


    private String createTag(DownloadTask task) {
        // Prefixes the task's tag with "q_", so a task tagged "x" gets listener tag "q_x".
        return "q_" + task.progress.tag;
    }

    public void onPause() {
        if (task!=null){
            task.pause();
        }
    }

    public void download(){
        // Pauses any earlier task so two downloads from this object do not run together.
        onPause();
        // The task is made under apkUrlTag, the tag getDown looks for.
        String name = apkUrlTag;
        ApkModel apkModel = apks.get(0);
        GetRequest<File> request = OkGo.<File>get(apkModel.url).headers("aaa", "111").params("bbb", "222");    //请求参数
        OkDownload.request(name, request)
                .priority(apkModel.priority)
                .extra1(apkModel)
                .save()
                .register(new LogDownloadListener())
                .start();
        // save() has stored the task under name, so it can be restored from DownloadManager to
        // obtain a handle for attaching ListDownloadListener.
        task = OkDownload.restore(DownloadManager.getInstance().get(name));
        task.register(new ListDownloadListener(createTag(task)));

    }


    public void getDown(){
        // Restores every saved task and keeps the first whose tag equals apkUrlTag; if none
        // matches, task keeps whatever it held before.
        values = OkDownload.restore(DownloadManager.getInstance().getAll());
        for (int i = 0 ;i<values.size();i++){
            if (values.get(i).progress.tag.equals(apkUrlTag)){
                task = values.get(i);
                break;
            }
        }
        // Both listeners are attached before start so that the first progress events after
        // resuming are delivered.
        task.register(new ListDownloadListener(createTag(task))).register(new LogDownloadListener());
        task.start();
    }



    public void refresh(Progress progress)  {
        // Every other status is ignored here; completion arrives through onFinish instead.
        switch (progress.status) {
            case Progress.LOADING://下载中
                mDownVideoUtilsListen.downLoading();
                break;
            case Progress.ERROR://下载出错
                mDownVideoUtilsListen.downFailed();
                break;

        }

    }

    @Override
    public void onAllTaskEnd() {

    }

    public void onStop() {

    }

    /**
     * Callback set the owner implements to learn the download state and the saved file path.
     */
    public interface DownVideoUtilsListen{
        void downLoading();
        void downFailed();
        void downSucess(String path);
    }

}
