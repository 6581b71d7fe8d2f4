/*
 * Hosts the five-tab home screen and drives a startup chain of a site version check, an optional
 * notice dialog and then home ads shown one at a time. requsesData asks Home for "site/version".
 * onComplete and onExceptionType route each reply by its type string, either to the update dialog
 * (showBuilder) or to showSystem, which shows the notice or requests "ad/home". A Timer started in
 * onResume and cancelled in onPause samples received bytes once a second and writes a speed label
 * on the main thread. Tab clicks swap the fragment and restyle the labels through setSelector.
 */
package com.cyvitra.minitiktok.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.TrafficStats
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.dg.AdDialog
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.download.DownApkUtils
import com.cyvitra.minitiktok.ui.main.HomeFourFragment
import com.cyvitra.minitiktok.ui.main.HomeOneFragment
import com.cyvitra.minitiktok.ui.main.HomeThreeFragment
import com.cyvitra.minitiktok.ui.main.HomeTwoFragment
import com.cyvitra.minitiktok.ui.main.three.CreationFrg
import com.cyvitra.onlyleague.R
import com.zhy.autolayout.utils.AutoUtils

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams
import org.xutils.x

class MainActivity : BaseAty(){

    /**
     * Labels tv_01 to tv_05 in tab order, so an array position matches the tab index kept in
     * indexCurrent.
     */
    var list_tv:Array<TextView>? = null;
    /**
     * Index 0 to 4 of the selected tab; mainClick returns early when the tapped tab already has
     * this index.
     */
    var indexCurrent=0;
    var downApkUtils: DownApkUtils? = null
    var timerTask: TimerTask? = null
    var timer: Timer? = null
    /**
     * Previous sample used by showNetSpeed; both fields start at 0 and are overwritten on every
     * tick.
     */
    var lastTotalRxBytes: Long = 0
    var lastTimeStamp: Long = 0
    /**
     * Returns 0 when per-uid stats are unsupported, otherwise the device-wide received total
     * divided by 1024 (KB).
     */
    private fun getTotalRxBytes(): Long {
        return if (TrafficStats.getUidRxBytes(x.app().applicationInfo.uid) == TrafficStats.UNSUPPORTED.toLong()) 0 else TrafficStats.getTotalRxBytes() / 1024 //转为KB
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list_tv= arrayOf<TextView>(findViewById(R.id.tv_01),findViewById(R.id.tv_02),findViewById(R.id.tv_03),findViewById(R.id.tv_04),findViewById(R.id.tv_05));
        addFragment(HomeOneFragment::class.java,null);
        setSelector(findViewById(R.id.tv_01),list_tv!!);
        // A missing extra turns into the string "null" through toString, so showSystem then does
        // not treat it as "1".
        notice=intent.extras?.getString("notice").toString();
        app_notice=intent.extras?.getString("app_notice").toString();
        // Starts the version, notice and ad chain; the replies arrive in onComplete or
        // onExceptionType.
        requsesData();
    }

    fun getCurrentPage():Int{
        return indexCurrent;
    }


    override fun onResume() {
        super.onResume()
        startTime()
    }

    override fun onPause() {
        super.onPause()
        cancelTimer()
    }
    /**
     * Cancels the timer and the task and nulls both, so startTime can always build fresh ones.
     */
    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
    }

    private fun startTime() {
        // Cancelling first keeps a second onResume from leaving two timers ticking.
        cancelTimer()
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                showNetSpeed()
            }
        }
        // First run at once, then every 1000 ms on the Timer's own thread.
        timer?.schedule(timerTask, 0, 1000)
    }

    private fun showNetSpeed() {
        val _totalRxBytes = getTotalRxBytes()
        val _currentTimeStamp = System.currentTimeMillis()
        // Bytes are in KB and the interval is in ms, so multiplying by 1000 gives KB per second;
        // 512 KB over 1000 ms gives 512.
        val _speed = (_totalRxBytes - lastTotalRxBytes) * 1000 / (_currentTimeStamp - lastTimeStamp)
        lastTimeStamp = _currentTimeStamp
        lastTotalRxBytes = _totalRxBytes
        //更新速度UI
        lifecycleScope.launch {
            withContext(Dispatchers.Main){
               findViewById<TextView>(R.id.tv_speed).text="$_speed kb/s"
            }
        }

    }

    var isRequsesData=true;
    fun requsesData(){
        // One-shot flag: the version check runs at most once for each activity instance.
        if(!isRequsesData) return;
        isRequsesData=false;
        home.getSiteVersion(this);
    }

    fun requestAd(){
        home.getHomeAds(this);
    }

    var notice="0";
    var home = Home();
    var app_notice="";
    /**
     * Each tab id sets indexCurrent, swaps in its fragment and restyles the labels; the third tab
     * maps to CreationFrg, the fourth to HomeThreeFragment and the fifth to HomeFourFragment.
     */
    fun mainClick(v:View){
        when(v.id){
            com.cnapp221201.cn221201.R.id.linlay_01->{
                if(indexCurrent==0) return;
                indexCurrent=0;
                addFragment(HomeOneFragment::class.java,1);
                setSelector(findViewById(R.id.tv_01),list_tv!!);
            }
            com.cnapp221201.cn221201.R.id.linlay_02->{
                if(indexCurrent==1) return;
                indexCurrent=1;
                addFragment(HomeTwoFragment::class.java,1);
                setSelector(findViewById(R.id.tv_02),list_tv!!);
            }
            com.cnapp221201.cn221201.R.id.linlay_03->{
                if(indexCurrent==2) return;
                indexCurrent=2;
                addFragment(CreationFrg::class.java,1);
                setSelector(findViewById(R.id.tv_03),list_tv!!);
            }
            com.cnapp221201.cn221201.R.id.linlay_04->{
                if(indexCurrent==3) return;
                indexCurrent=3;
                addFragment(HomeThreeFragment::class.java,1);
                setSelector(findViewById(R.id.tv_04),list_tv!!);
            }
            com.cnapp221201.cn221201.R.id.linlay_05->{
                if(indexCurrent==4) return;
                indexCurrent=4;
                addFragment(HomeFourFragment::class.java,1);
                setSelector(findViewById(R.id.tv_05),list_tv!!);
            }
        }
    }

    /**
     * Compares each label by reference with tv; the match gets main_color at scaled size 60, the
     * rest get mainnocheck at 42.
     */
    private fun setSelector(tv: TextView, list_tv: Array<TextView>) {
        for(i in list_tv.indices){
            if(tv==list_tv.get(i)){
                list_tv.get(i).setTextColor(resources.getColor(com.cnapp221201.cn221201.R.color.main_color))
                list_tv.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSizeBigger(60).toFloat());
                // Position 2 also has the icon imgv_03, enlarged to 100 with icx_34 when selected
                // and shrunk to 70 with icx_35 otherwise.
                if(i==2){
                    val layoutParams=findViewById<ImageView>(R.id.imgv_03).layoutParams;
                    layoutParams.width=AutoUtils.getPercentWidthSizeBigger(100);
                    layoutParams.height=AutoUtils.getPercentWidthSizeBigger(100);
                    findViewById<ImageView>(R.id.imgv_03).setImageResource(com.cnapp221201.cn221201.R.drawable.icx_34);
                    findViewById<ImageView>(R.id.imgv_03).layoutParams=layoutParams;
                }
            }else{
                list_tv.get(i).setTextColor(resources.getColor(com.cnapp221201.cn221201.R.color.mainnocheck))
                list_tv.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSizeBigger(42).toFloat());
                if(i==2){
                    val layoutParams=findViewById<ImageView>(R.id.imgv_03).layoutParams;
                    layoutParams.width=AutoUtils.getPercentWidthSizeBigger(70);
                    layoutParams.height=AutoUtils.getPercentWidthSizeBigger(70);
                    findViewById<ImageView>(R.id.imgv_03).setImageResource(com.cnapp221201.cn221201.R.drawable.icx_35);
                    findViewById<ImageView>(R.id.imgv_03).layoutParams=layoutParams;
                }
            }
        }
    }

    var mAdDialog:AdDialog?=null;
    var ad_index=0;
    /**
     * Routes each reply by its request type: "ad/home" feeds the ad dialog and "site/version"
     * feeds the update flow.
     */
    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)
        if(type.equals("ad/home")){
            val jlist=JSONUtils.parseKeyAndValueToMap(response);
            if(jlist.get("code").equals("200")){
                // The "data" field is decrypted with AESCBCCrypt before it is parsed as a list of
                // maps.
                val des= AESCBCCrypt.aesDecrypt(jlist.get("data"));
                LogUtil.e("ad========$des");
                val list=JSONUtils.parseKeyAndValueToMapList(des);
                if(list==null || list.size==0) return;
                // The dialog and its listener are built once, and the listener keeps the list from
                // the reply that created it.
                if(mAdDialog==null){
                    mAdDialog=AdDialog(this);
                    mAdDialog?.setAdDialogListen(object : AdDialog.AdDialogListen{
                        override fun toPage(ling: String) {
                            downloadFileByBrowser(this@MainActivity, ling)
                        }

                        override fun cancel() {
                            // Cancel moves to the next ad until the last one; after that,
                            // cancelling just closes the dialog.
                            if(ad_index<list.size-1){
                                ad_index++;
                                mAdDialog?.show();
                                mAdDialog?.setData(list.get(ad_index).get("link")!!,list.get(ad_index).get("cover")!!);
                            }
                        }
                    });
                }
                mAdDialog?.show();
                // Shows the ad at ad_index; the !! calls require every entry to carry "link" and
                // "cover".
                mAdDialog?.setData(list.get(ad_index).get("link")!!,list.get(ad_index).get("cover")!!);
            }
        }
        if(type.equals("site/version")){
            val jlist=JSONUtils.parseKeyAndValueToMap(response);
            if(jlist.get("code").equals("200")){
                // The !! calls require the data to hold "remark", "package_path" and "force".
                val map=JSONUtils.parseDataToMap(response);
                val remark=map.get("remark")!!;
                val package_path=map.get("package_path")!!;
                val foce=map.get("force")!!;
                showBuilder(remark,package_path,foce);
            }else{
                // A code other than 200 skips the update dialog and continues with the notice or
                // ad step.
                showSystem();
            }
        }
    }

    /**
     * A failed version request also falls through to showSystem, so the chain still reaches the
     * notice or ads.
     */
    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        if(type.equals("site/version")){
            showSystem();
        }
    }

    /**
     * Shows the notice dialog when the "notice" extra was "1"; otherwise it goes straight to the
     * ad request.
     */
    fun showSystem(){
        if(notice.equals("1")){
            showSysBuilder(app_notice);
        }else{
            requestAd()
        }
    }

    fun downApk(url:String?,down_lb:TextView?,down_pb:ProgressBar){
        // Any earlier downloader is paused and destroyed before the new one starts, so only one
        // download runs.
        downApkUtils?.onPause()
        downApkUtils?.onDestroy()
        downApkUtils= DownApkUtils(url,down_lb,down_pb,this);
        downApkUtils?.startDownload()
    }

    override fun onDestroy() {
        super.onDestroy()
        downApkUtils?.onPause()
        downApkUtils?.onDestroy()
    }

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.activity_main;
    }

    override fun getFragmentContainerId(): Int {
        return com.cnapp221201.cn221201.R.id.fralay_content;
    }

    /**
     * Builds the non-cancelable update dialog from dlg_04; foce "1" hides the decline button,
     * which forces the update.
     */
    fun showBuilder(content:String,url:String,foce:String){
        val view = View.inflate(this, com.cnapp221201.cn221201.R.layout.dlg_04, null);
        val tvOk = view.findViewById<TextView>(com.cnapp221201.cn221201.R.id.tv_ok)
        val tvNo = view.findViewById<TextView>(com.cnapp221201.cn221201.R.id.tv_no)
        val update_description=view.findViewById<TextView>(com.cnapp221201.cn221201.R.id.update_description)
        val linlay_01=view.findViewById<LinearLayout>(com.cnapp221201.cn221201.R.id.linlay_01);
        val relay_01=view.findViewById<RelativeLayout>(com.cnapp221201.cn221201.R.id.relay_01);
        val down_pb=view.findViewById<ProgressBar>(com.cnapp221201.cn221201.R.id.down_pb);
        val tv_pro=view.findViewById<TextView>(com.cnapp221201.cn221201.R.id.tv_pro);
        update_description.text=content;

        val dialogUpdate = Dialog(this, com.cnapp221201.cn221201.R.style.dialog)
        if(foce.equals("1")){
            tvNo.visibility=View.GONE
        }else{
            tvNo.visibility=View.VISIBLE
        }

        tvOk.setOnClickListener {
            // APK links download inside the dialog, switching linlay_01 to the progress layout
            // relay_01; other links close the dialog and open in a browser.
            if(url.contains(".apk")){
                downApk(url,tv_pro,down_pb);
                linlay_01.visibility=View.GONE
                relay_01.visibility=View.VISIBLE
            }else{
                dialogUpdate.cancel()
                downloadFileByBrowser(this, url)
            }
        }

        tvNo.setOnClickListener {
            // Declining closes the dialog and moves on to the notice or ads.
            dialogUpdate.cancel()
            showSystem();
        }
        dialogUpdate.setContentView(view)
        // The back key can't close it; only the buttons can.
        dialogUpdate.setCancelable(false)
        dialogUpdate.show()

    }
    /**
     * Notice dialog from dlg_03 whose single button closes it and then requests ads.
     */
    fun showSysBuilder(content:String){
        val view = View.inflate(this, com.cnapp221201.cn221201.R.layout.dlg_03, null);
        val tvOk = view.findViewById<TextView>(com.cnapp221201.cn221201.R.id.tv_ok)
        val update_description=view.findViewById<TextView>(com.cnapp221201.cn221201.R.id.update_description)
        update_description.text=content;

        val dialogUpdate = Dialog(this, com.cnapp221201.cn221201.R.style.dialog)
        tvOk.setOnClickListener {
            dialogUpdate.cancel()
            requestAd();
        }
        dialogUpdate.setContentView(view)
        dialogUpdate.setCancelable(false)
        dialogUpdate.show()
    }

    /**
     * Hands the URL to any activity that can browse it; the file itself is not downloaded here.
     */
    fun downloadFileByBrowser(context: Context, url: String) {
        val intent = Intent();
        intent.setAction(Intent.ACTION_VIEW); //设置隐式意图的动作是查看
        intent.addCategory(Intent.CATEGORY_BROWSABLE);//隐式意图的类别
        intent.setData(Uri.parse(url));//设置链接
        context.startActivity(intent);
    }


}
