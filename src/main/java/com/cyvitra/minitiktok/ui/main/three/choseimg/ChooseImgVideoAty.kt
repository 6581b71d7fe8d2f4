/*
 * Lets the user pick or capture one image or one video and hands its path back to the caller
 * through setResult. The "type" extra chooses the mode: "img" hosts ChooseImgFrg, and any other
 * value hosts ChooseVideoFrg, each with max_num set to 1. In image mode, a gallery pick or a
 * camera shot (request 101) goes through UCrop with the ratio from the "ratio" extra. The crop
 * result (UCrop.REQUEST_CROP) is then compressed by Luban and returned as type "img_photo". In
 * video mode, a gallery pick or a recording (request 10009) is returned unchanged as type "video".
 * mCameraPath, mVideoPath and ucropImgpath are set before each external activity starts, and
 * onActivityResult reads them back.
 */
package com.cyvitra.minitiktok.ui.main.three.choseimg

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.ui.main.three.chosevideo.ChooseVideoFrg
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import org.xutils.x
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ChooseImgVideoAty : BaseAty() {
    /**
     * Crop aspect ratio, defaulting to 16:9; in image mode onCreate overwrites both from the
     * "ratio" extra. A ratioW of 0 switches the cropper to free-style cropping and changes the
     * title.
     */
    var ratioW:Float = 16f
    var ratioH:Float = 9f

    var type:String="img"
    /**
     * Absolute path of the cropped output file in cacheDir. cropImg sets it before UCrop starts,
     * and it is read when the crop result arrives and in the compression error fallback.
     */
    var ucropImgpath:String=""
    /**
     * Dispatches clicks by view id: tv_back confirms the current selection, tv_left closes with no
     * result, and tv_right opens the camera or the video recorder depending on type.
     */
    fun mainClick(v: View){
        when(v.id){
            R.id.tv_back -> {
                if (type=="img"){
                    var taga= ChooseImgFrg::class.java.toString()
                    Log.e("processFragement tag2=",taga)
                    // The fragment is looked up with the class's toString() text as its tag. If
                    // nothing under that tag is a ChooseImgFrg, the click does nothing.
                    val fragment: Fragment? = supportFragmentManager.findFragmentByTag(taga)
                    var data: ArrayList<String>
                    if (fragment is ChooseImgFrg) {
                        data=fragment.returnListCheck()
                        if (data.size==0){
                            ToastUtils.showShort(getStrings(R.string.home_250))
                            return
                        }

                        try {
                            // Only the first selected path is used. If cropImg throws, for example
                            // when FileProvider cannot map the file's location, the image is
                            // compressed uncropped instead.
                            cropImg(File(data[0]))
                        } catch (e: Exception) {
                            ToastUtils.showShort(getStrings(R.string.home_251))
                            compressImg(data[0])
                        }
                    }

                }else{
                    var taga= ChooseVideoFrg::class.java.toString()
                    val fragment: Fragment? = supportFragmentManager.findFragmentByTag(taga)
                    var data: ArrayList<String>
                    if (fragment is ChooseVideoFrg) {
                        data=fragment.returnListCheck()
                        if (data.size==0){
                            ToastUtils.showShort(getStrings(R.string.home_252))
                            return
                        }
                        // The video selection skips cropping and compression, and the whole list
                        // is returned as is.
                        val intent = Intent()
                        intent.putExtra("type","video")
                        intent.putStringArrayListExtra("data",data)
                        setResult(Activity.RESULT_OK,intent)
                        finish()
                    }
                }
            }
            R.id.tv_left->{
                finish()
            }
            R.id.tv_right->{
                if (type=="img"){
                    takePhoto()
                }else{
                    recordVideo()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.aty_choose_img_video
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTopview(findViewById<RelativeLayout>(com.cyvitra.onlyleague.R.id.relay_top_bg),"#00000000")
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_right)?.text = getStrings(R.string.home_253)
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_left)?.setText(getStrings(R.string.home_70))
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_right)?.setTextColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_left)?.setTextColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_left).visibility = View.VISIBLE
        findViewById<RelativeLayout>(com.cyvitra.onlyleague.R.id.relay_back).visibility = View.GONE

        // toString() on a missing extra yields the text "null", so an absent "type" falls into
        // video mode.
        type=intent.getStringExtra("type").toString()
        if (type=="img"){
            findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.text = getStrings(R.string.home_254)
            findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_back).text = getStrings(R.string.home_255)
            // In image mode "ratio" must be two numbers joined by a comma, e.g. "1,1" gives ratioW
            // 1f and ratioH 1f. A missing extra fails on !!, a single value fails on index 1, and
            // non-numeric text fails in toFloat.
            var ratio:String= intent.getStringExtra("ratio")!!
            var rlist:List<String>? =ratio?.split(",")
            ratioW=rlist!![0].toFloat()
            ratioH=rlist[1].toFloat()

            var maps:HashMap<String,String> = hashMapOf()
            maps.put("max_num","1")
            addFragment(ChooseImgFrg::class.java,maps)

            findViewById<View>(com.cyvitra.onlyleague.R.id.v_video).visibility = View.GONE
            findViewById<View>(com.cyvitra.onlyleague.R.id.v_img).visibility = View.VISIBLE
            if (intent.hasExtra("title")){
                findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.text = intent.getStringExtra("title")}
            // A ratio such as "0,5" replaces any title, including one passed in the "title" extra,
            // because this check runs last.
            if (ratioW==0f){
                findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.text=getStrings(R.string.home_256)
            }
        }else{

            findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.text = getStrings(R.string.home_257)
            findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_back).text = getStrings(R.string.home_104)
            var maps:HashMap<String,String> = hashMapOf()
            maps.put("max_num","1")
            addFragment(ChooseVideoFrg::class.java,maps)
            findViewById<View>(com.cyvitra.onlyleague.R.id.v_video).visibility = View.VISIBLE
            findViewById<View>(com.cyvitra.onlyleague.R.id.v_img).visibility = View.GONE
        }

    }

    override fun getFragmentContainerId(): Int {
        return R.id.framlay_content
    }

    var mCameraPath=""

    /**
     * Creates DCIM/<app_name>/camera/ when needed and names the photo file after the current
     * millisecond. It stores the path in mCameraPath so that result 101 can crop that file. On
     * Android N and later the camera gets a FileProvider content Uri with read and write grants
     * instead of a file Uri.
     */
    fun takePhoto() {
        val file: File
        val path: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/" + resources.getString(top.zibin.luban.R.string.app_name) + "/camera/"
        file = File(path)
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs()
        }
        val mCameraUri: Uri
        val fileUri: File = File(file, System.currentTimeMillis().toString() + ".png")
        mCameraPath=fileUri.absolutePath
        //需要兼容7.0
        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)   //调用系统相机
        mCameraUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            FileProvider.getUriForFile(this, x.app().packageName + ".fileProvider", fileUri)
        } else { //否则使用Uri.fromFile(file)方法获取Uri
            Uri.fromFile(fileUri)
        }
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri)
        startActivityForResult(intentCamera, 101)
    }

    /**
     * The source Uri is a file Uri when either the target SDK or the device is below N, and a
     * FileProvider content Uri otherwise. getUriForFile can throw, which is why both callers wrap
     * this in try/catch.
     */
    fun cropImg(file: File){
        val imageUri: Uri = if (x.app().applicationInfo.targetSdkVersion < Build.VERSION_CODES.N || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //Android 7.0以下
            Uri.fromFile(file)
        } else { //Android 7.0 以上
            FileProvider.getUriForFile(this, x.app().packageName + ".fileProvider", file)
        }

        //自定义裁剪后图片的存放路径
        val cropFile = File(cacheDir, System.currentTimeMillis().toString() + "_crop.jpg")
        ucropImgpath=cropFile.absolutePath

        // Both branches build a file Uri for the cacheDir destination, so the output location does
        // not depend on the SDK level.
        val destinationUri = if (x.app().applicationInfo.targetSdkVersion < Build.VERSION_CODES.N || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //Android 7.0以下
            Uri.fromFile(cropFile)
        } else {
            Uri.fromFile(cropFile)
        }


        val crop = UCrop.of(imageUri, destinationUri)
        val options = UCrop.Options()
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL)
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.w_02))
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.w_02))
        options.setToolbarTitle(getStrings(R.string.home_255))
        // A ratioW of 0 lets the user drag the crop box freely. Otherwise the box is locked, e.g.
        // 16 and 9 give a 16:9 frame.
        if (ratioW==0f){
            options.setFreeStyleCropEnabled(true)
        }else{
            options.withAspectRatio(ratioW, ratioH) //设置裁剪框比例
        }
        crop.withOptions(options)
        // UCrop reports back through onActivityResult with UCrop.REQUEST_CROP, which then
        // compresses ucropImgpath.
        crop.start(this)
    }

    /**
     * 录像
     */
    var mVideoPath="" //拍视频保存的路径
    /**
     * Mirrors takePhoto with a video/ folder and an .mp4 name, and stores the path in mVideoPath.
     * The recorder gets a 15 second limit and reports back under request 10009.
     */
    fun recordVideo() {

        val file: File
        val path: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/" + resources.getString(top.zibin.luban.R.string.app_name) + "/video/"
        file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        val mCameraUri: Uri
        val fileVideoUri: File = File(file, System.currentTimeMillis().toString() + ".mp4")

        mVideoPath=fileVideoUri.absolutePath

        val intentVideo = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        mCameraUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
            intentVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            FileProvider.getUriForFile(this, x.app().packageName + ".fileProvider", fileVideoUri)
        } else { //否则使用Uri.fromFile(file)方法获取Uri
            Uri.fromFile(fileVideoUri)
        }

        intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri); //拍摄的视频会存储到实现定义的uri中
        intentVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15); //拍摄15秒
        startActivityForResult(intentVideo, 10009)//视频拍摄后会返回指定的位置
    }

    /**
     * Luban writes the compressed copy into getPath(). The filter skips empty paths and .gif
     * files, and ignoreBy(1000) sets the size threshold below which Luban leaves a file
     * uncompressed. Either callback finishes the activity with RESULT_OK and type "img_photo".
     */
    fun compressImg(photos:String){
        Luban.with(this)
            .load(photos)
            .ignoreBy(1000) //忽略不压缩图片的大小
            .setTargetDir(getPath())
            .filter { path ->
                !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File) {
                    var data=ArrayList<String>()
                    data.add(file.absolutePath)
                    val intent = Intent()
                    intent.putExtra("type","img_photo")
                    intent.putStringArrayListExtra("data",data)
                    setResult(Activity.RESULT_OK,intent)
                    finish()

                }
                // On failure the result is ucropImgpath, whatever path was passed in. That field
                // holds the last crop destination that cropImg set.
                override fun onError(e: Throwable) {
                    var data=ArrayList<String>()
                    data.add(ucropImgpath)
                    val intent = Intent()
                    intent.putExtra("type","img_photo")
                    intent.putStringArrayListExtra("data",data)
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }
            }).launch()
    }
    /**
     * Creates the Luban/image/ folder under external storage root and ignores the mkdirs result.
     * It returns the path with a trailing slash.
     */
    fun getPath(): String {
        val path: String = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
        val file = File(path)
        file.mkdirs()
        return path
    }

    /**
     * Cancelled or failed results return early, so the activity stays open for another attempt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            UCrop.REQUEST_CROP ->{
                compressImg(ucropImgpath)
            }
            // A camera shot always goes to the cropper. If cropImg throws, only a toast is shown
            // and the captured file is not returned.
            101->{
                try {
                    cropImg(File(mCameraPath))
                } catch (e: Exception) {
                    ToastUtils.showShort(getStrings(R.string.home_251))
                }

            }
            // The recording is returned by the path chosen in recordVideo, since this code does
            // not read the returned Intent.
            10009->{
                var data=ArrayList<String>()
                data.add(mVideoPath)
                val intent = Intent()
                intent.putExtra("type","video")
                intent.putStringArrayListExtra("data",data)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }
}
