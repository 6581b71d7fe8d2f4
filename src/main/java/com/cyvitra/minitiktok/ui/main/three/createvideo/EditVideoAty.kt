/*
 * Loads an existing video's editable details from the server, lets the user change them, and
 * submits the changes. onCreate takes the video id from the intent and requestData asks Home for
 * the current details. The reply arrives in onComplete under type "update/info" and fills both the
 * fields and the views. mainClick opens picker screens; their results return through
 * onActivityResult and overwrite the matching field. Submitting checks the title and categories,
 * uploads a newly picked cover first when there is one, then calls updateVideo. Replies and
 * failures are routed by their type string, and those handlers share the progress dialog and the
 * loading tip.
 */
package com.cyvitra.minitiktok.ui.main.three.createvideo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.three.choseimg.ChooseImgVideoAty
import com.cyvitra.onlyleague.R

import java.io.File

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

/**
 * 编辑视频
 */
class EditVideoAty : BaseAty() {

    /**
     * Each request passes this activity as the callback, so every reply comes back into onComplete
     * or onExceptionType.
     */
    var home = Home()
    var title = ""
    var cover = ""
    /**
     * Holds "0" or "1" as text; it is sent to updateVideo unchanged and chooses which audience
     * label tv_fan shows.
     */
    var is_fans = "0"
    var file_path = ""
    /**
     * Text from edit_coins, read again at submit time, so typed changes replace the value loaded
     * from the server.
     */
    var coins = ""
    /**
     * Comma-joined category ids such as "3,7"; while it is empty, submit is refused.
     */
    var type_ids = ""
    /**
     * Used until the info reply or the city picker replaces it.
     */
    var city = "广州"
    /**
     * Stays empty unless the server reports an album other than "0" or the album picker returns
     * one.
     */
    var album_id = ""
    /**
     * The cover and video pickers share this request code; the returned "type" extra tells their
     * results apart.
     */
    val CHOOSE_IMG = 100
    var listImg = arrayListOf<String>() //图片。只上传第一张
    var listVideo = arrayListOf<String>()
    /**
     * Set from the intent with toString(), so a missing extra becomes the text "null" rather than
     * a Kotlin null.
     */
    var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTopview(findViewById(R.id.relay_top_bg),"#00000000")
        findViewById<TextView>(R.id.tv_title)?.text = getStrings(com.cnapp221201.cn221201.R.string.home_272)
        findViewById<TextView>(R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))
        id = intent.getStringExtra("id").toString()

        // Sent at once on creation; the reload callback below re-sends it after the tip shows an
        // error.
        requestData()

        findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback{
            override fun reload() {
                requestData()
            }
        })
    }

    /**
     * The tip stays in the loading state until onComplete sets finish or error, or onExceptionType
     * sets error.
     */
    fun requestData(){
        findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getVideoUpdateInfo(this.id,this)
    }

    /**
     * 事件相应
     */
    fun mainClick(v:View){
        when(v.id){
            com.cnapp221201.cn221201.R.id.relay_back ->{
                finish()
            }
            // Asks for at most one image; the result comes back under CHOOSE_IMG with type
            // "img_photo".
            com.cnapp221201.cn221201.R.id.linlay_add_img ->{   //  封面
                val bundle = Bundle()
                bundle.putInt("max_num",1)
                bundle.putString("type","img")
                bundle.putString("ratio","9,16")
                startActivityForResult(ChooseImgVideoAty::class.java,bundle,CHOOSE_IMG)
            }
            com.cnapp221201.cn221201.R.id.linlay_add_video ->{   //  视频
                val bundle = Bundle()
                bundle.putInt("max_num",1)
                bundle.putString("type","video")
                startActivityForResult(ChooseImgVideoAty::class.java,bundle,CHOOSE_IMG)
            }
            // The current type_ids are sent along so the list screen receives the present
            // selection.
            com.cnapp221201.cn221201.R.id.tv_add_video_type ->{ //  选择视频类型
                val bundle = Bundle()
                bundle.putString("type_ids",type_ids)
                startActivityForResult(VideoTypeListAty::class.java,bundle,999)
            }
            com.cnapp221201.cn221201.R.id.relay_city ->{  //所在城市
                startActivityForResult(VideoCityAty::class.java,666)
            }
            com.cnapp221201.cn221201.R.id.relay_ok ->{
                // Title and coins are taken from the edit boxes now, replacing any values loaded
                // earlier.
                title = findViewById<EditText>(R.id.edit_title2).text.toString()
                coins = findViewById<EditText>(R.id.edit_coins).text.toString()
                if (TextUtils.isEmpty(title)){
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_262))  ///  标题不能为空
                    return
                }
                // Length counts UTF-16 chars, so a 7-character title is refused and an 8-character
                // one passes.
                if (title.length < 8){
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_268)) //  标题不少于8个字
                    return
                }
                if (TextUtils.isEmpty(type_ids)){
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_270))  //视频分类不能为空
                    return
                }
                // The dialog stays up until the update reply arrives, the upload fails, or a
                // request throws.
                startProgressDialog()

                // With a picked image, updateVideo is not sent here; it is sent from the "file/upload"
                // branch of onComplete once cover is set from that reply. Otherwise cover holds
                // only what an earlier upload reply set.
                if (listImg.size > 0){
                    home.uploadFile(listImg[0],this)
                    return
                }
                // Without a picked image, the cover value is sent as it currently stands.
                home.updateVideo(id,title,this.cover,is_fans,coins,type_ids,city,album_id,this)
            }
            com.cnapp221201.cn221201.R.id.relay_fan ->{
                startActivityForResult(VideoPersonAty::class.java,777)
            }
            com.cnapp221201.cn221201.R.id.relay_07 ->{  //  合拍视频列表
                val bundle = Bundle()
                bundle.putString("album_id",album_id)
                startActivityForResult(MyCooperListAty::class.java,bundle,888)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, so a cancelled picker leaves every field as it was.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                CHOOSE_IMG ->{
                    // Only "video" and "img_photo" are acted on; any other type value is ignored.
                    when(data?.getStringExtra("type")){
                        "video" ->{
                            val list = data?.getStringArrayListExtra("data")  //所选择了的视频
                            if (list!=null){
                                // Clearing before addAll keeps just the latest selection, so index
                                // 0 is always the newest pick.
                                listVideo.clear()
                                listVideo.addAll(list)
                            }
                            file_path = listVideo[0]
                            ImageLoader.loadVideoThumb(this,File(listVideo[0]),findViewById(R.id.imgv_add_video))
                        }
                        "img_photo" ->{
                            val list = data?.getStringArrayListExtra("data")  //所选择了的图片
                            if (list!=null){
                                listImg.clear()
                                listImg.addAll(list)
                            }
                            // Only a preview is shown here; the image is uploaded later, at
                            // submit.
                            ImageLoader.loadImage(this,listImg[0],findViewById(R.id.imgv_add_img))
                        }
                    }
                }
                999 ->{   //选择视频类型
                    // The !! operators throw if the list screen returns without these extras.
                    val listId = data!!.getStringArrayListExtra("listTypeId")!!
                    val listTitle = data.getStringArrayListExtra("listName")!!

                    // Builds the label: ["A","B"] gives "#A    #B    ", each name followed by four
                    // spaces.
                    val tilte = StringBuffer()
                    for (t in listTitle){
                        tilte.append("#").append(t).append("    ")
                    }

                    // Commas go only before items after the first, so ["3","7"] gives "3,7" with
                    // no leading or trailing comma.
                    val typeId = StringBuffer()
                    for (i in listId.indices){
                        if (i != 0){
                            typeId.append(",")
                        }
                        typeId.append(listId[i])
                    }
                    type_ids = typeId.toString()

                    findViewById<TextView>(R.id.tv_video_type).text = tilte.toString()
                }
                666 ->{  //所在城市
                    city = data!!.getStringExtra("city")!!
                    findViewById<TextView>(R.id.tv_city).text = city
                }
                777 ->{
                    is_fans = data!!.getStringExtra("personType")!!
                    // "0" selects the home_108 label and anything else selects home_139, matching
                    // the reverse check in onComplete.
                    if (is_fans == "0"){
                        findViewById<TextView>(R.id.tv_fan).text = getStrings(com.cnapp221201.cn221201.R.string.home_108)
                    }else{
                        findViewById<TextView>(R.id.tv_fan).text = getStrings(com.cnapp221201.cn221201.R.string.home_139)
                    }
                }
                888 ->{  //合拍视频
                    // Replaces any album id that came from the server.
                    album_id = data!!.getStringExtra("cooperId")!!  //合拍视频的id
                    findViewById<TextView>(R.id.tv_cooper_name).text = data.getStringExtra("cooperName")!!  //合拍视频名称
                }
            }
        }
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        // Replies are told apart by type; one reply can match at most one of these three branches.
        if (type == "update/info"){
            findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(result)
            // The info reply counts as success only when code is "200"; any other code shows the
            // error tip, which offers reload.
            if (map["code"] == "200"){
                // The data field is decrypted with AESCBCCrypt before it is parsed into a second
                // map.
                val de = AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil.e("onComplete==$de")
                val map1 = JSONUtils.parseKeyAndValueToMap(de)
                // Each !! throws if the decrypted map lacks that key.
                title = map1["title"]!!
                is_fans = map1["is_fans_watch"]!!
                coins = map1["coins"]!!
                city = map1["city"]!!
                // "0" means no album, so album_id and the album label keep their current values.
                if (map1["album_id"]!! != "0"){
                    album_id = map1["album_id"]!!
                    findViewById<TextView>(R.id.tv_cooper_name).text = map1["album_name"]!!
                }
                // Parsed as a list of maps, each with "title" and "type_id", and rebuilt into the
                // same label and id formats the picker produces.
                val video_type = JSONUtils.parseKeyAndValueToMapList(map1["video_type"])

                val typeId = StringBuilder()
                // This local title shadows the field, which is why the field is read back as
                // this.title below.
                val title = StringBuffer()
                for (i in video_type.indices){
                    if (i != 0){
                        typeId.append(",")
                    }
                    title.append("#").append(video_type[i]["title"]).append("    ")
                    typeId.append(video_type[i]["type_id"])
                }
                findViewById<TextView>(R.id.tv_video_type).text = title.toString()   //分类集合
                type_ids = typeId.toString()

                findViewById<EditText>(R.id.edit_title2).setText(this.title)
                findViewById<EditText>(R.id.edit_coins).setText(coins)
                findViewById<TextView>(R.id.tv_city).text = city
                // "1" shows home_139 and any other value shows home_108.
                if (is_fans == "1"){
                    findViewById<TextView>(R.id.tv_fan).text = getStrings(com.cnapp221201.cn221201.R.string.home_139)
                }else{
                    findViewById<TextView>(R.id.tv_fan).text = getStrings(com.cnapp221201.cn221201.R.string.home_108)
                }
                // The preview uses the server's cover value through loadImageAes.
                ImageLoader.loadImageAes(this,map1["cover"]!!,findViewById(R.id.imgv_add_img))

            }else{
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            }
        }

        if (type == "file/upload"){  //只专门检测上传file_path
            val map = JSONUtils.parseKeyAndValueToMap(result)
            // The upload reply counts as success when code is "0", not "200" as in the other
            // branches.
            if (map["code"] == "0"){
                // The returned file_path becomes the cover, and the update is sent with it.
                val m = JSONUtils.parseDataToMap(result)
                cover = m["file_path"]!!
                home.updateVideo(id,title,cover,is_fans,coins,type_ids,city,album_id,this)
            }else{
                stopProgressDialog()
                ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_263)) //"提交失败"
            }
        }

        if (type == "video/update"){  //更新视频信息
            // The dialog is closed on both outcomes; on success a toast is shown and the screen
            // closes.
            stopProgressDialog()
            val map = JSONUtils.parseKeyAndValueToMap(result)
            if (map["code"] == "200"){
                ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_265))  //提交成功
                finish()
            }else{
                stopProgressDialog()
                // The server's own message is shown as the toast.
                ToastUtils.showShort(map["message"])
            }
        }
    }

    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(ex, params, type)
        // Any failure closes the dialog; a failed info request shows the error tip with reload,
        // and other failures show a toast.
        stopProgressDialog()
        if (type == "update/info"){
            findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
        }else{
            ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_273))
        }
    }

    /**
     * BaseAty inflates this layout.
     */
    override fun getLayoutId() = com.cnapp221201.cn221201.R.layout.aty_edit_video

}
