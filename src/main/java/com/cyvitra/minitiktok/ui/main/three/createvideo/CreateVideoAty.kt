/*
 * Collects a video post's title, coin count, cover image, video file, categories, collection, city
 * and fan-only flag, then publishes it in three chained network steps. On create it asks the
 * server whether the user may create videos, and it shows a VIP prompt when the reply says no.
 * Picker screens return their results through onActivityResult, which fills the fields and
 * previews. Pressing publish validates the inputs and uploads the cover. Each onComplete branch
 * then starts the next step (cover upload, video upload, create call), with one progress dialog
 * spanning the chain until success or the first failure.
 */
package com.cyvitra.minitiktok.ui.main.three.createvideo

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.PreferenceUtils
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.FileSizeUtil
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.four.VipRechargeAty
import com.cyvitra.minitiktok.ui.main.three.choseimg.ChooseImgVideoAty
import com.cyvitra.onlyleague.R

import java.io.File

import org.xutils.http.RequestParams

class CreateVideoAty : BaseAty() {
    var home: Home = Home()

    /**
     * These fields are the request values passed to createVideo. They come either from the
     * defaults here or from picker results and inputs read at publish time.
     */
    var title = ""// 标题
    var cover = ""// 封面地址 *
    /**
     * "0" means visible to everyone. The fan picker writes its personType result here.
     */
    var is_fans = "0"// 是否只对粉丝可见 *
    /**
     * Holds the local video path after picking. It is then replaced by the server path returned
     * from the video upload.
     */
    var file_path = ""// 视频地址 *
    var coins = ""// 金币数量 *
    /**
     * Comma-joined ids from the category picker, for example "3,7". Publishing is refused while
     * this is empty.
     */
    var type_ids = ""// 分类（可多选） 用逗号分隔 *
    /**
     * Sent as is unless the city picker returns another value.
     */
    var city = "广州"// 所在城市 *
    /**
     * Stays empty unless a collection is chosen.
     */
    var album_id = ""// 合辑id

    /**
     * One request code is shared by image and video picking, and the result's "type" extra tells
     * them apart.
     */
    val CHOOSE_IMG = 100
    /**
     * Only index 0 of each list is used, which matches max_num 1 in the picker request.
     */
    var listImg = ArrayList<String>()
    var listVideo = ArrayList<String>()

    /**
     * Read from preferences first, then overwritten by the server's is_vip value. The value "n"
     * triggers the VIP prompt.
     */
    var is_vip_by = "n"

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.aty_create_video
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTopview(findViewById<RelativeLayout>(R.id.relay_top_bg), "#00000000")
        findViewById<TextView>(R.id.tv_title)?.text = getStrings(com.cnapp221201.cn221201.R.string.home_267)
        findViewById<TextView>(R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))

        // Falls back to an empty string when nothing is stored.
        is_vip_by = PreferenceUtils.getString("is_vip_by", "")
        // The reply is handled in onComplete under the "creator/home" type.
        home.getCreatorHome(this)
    }

    /**
     * A single click handler dispatched by view id. Each picker is opened with its own request
     * code, which onActivityResult uses to route the result.
     */
    fun mainClick(v: View) {
        when (v.id) {
            com.cnapp221201.cn221201.R.id.relay_back -> {// 返回
                finish()
            }
            com.cnapp221201.cn221201.R.id.relay_ok -> {// 发布
                // Title and coins are read from the inputs only at publish time. Coins is not
                // validated and may be empty.
                title = findViewById<EditText>(R.id.edit_title2).text.toString()
                coins = findViewById<EditText>(R.id.edit_coins).text.toString()
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_262))
                    return
                }
                // A title needs at least 8 characters, so a 7-character title like "abcdefg" is
                // rejected with a toast.
                if (title.length < 8) {
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_268))
                    return
                }
                if (listImg.size == 0) {
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_261))
                    return
                }
                if (listVideo.size == 0) {
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_269))
                    return
                }
                if (TextUtils.isEmpty(type_ids)) {
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_270))
                    return
                }

                // 准备发布
                startProgressDialog()
                // Starts the upload chain. The dialog stays open until video/create completes or a
                // step fails.
                home.uploadFile(listImg[0], this)// 上传封面
            }

            com.cnapp221201.cn221201.R.id.linlay_add_img -> { // 选择图片
                val bundle = Bundle()
                bundle.putInt("max_num", 1)
                bundle.putString("type", "img")
                // Asks the picker for a 9:16 ratio for the cover.
                bundle.putString("ratio", "9,16")
                startActivityForResult(ChooseImgVideoAty::class.java, bundle, CHOOSE_IMG)
            }

            com.cnapp221201.cn221201.R.id.linlay_add_video -> { // 选择视频
                val bundle = Bundle()
                bundle.putInt("max_num", 1)
                bundle.putString("type", "video")
                startActivityForResult(ChooseImgVideoAty::class.java, bundle, CHOOSE_IMG)
            }

            com.cnapp221201.cn221201.R.id.tv_add_video_type -> { // 选择分类
                val bundle = Bundle()
                // Passes the current comma-joined selection to the category picker.
                bundle.putString("type_ids", type_ids)
                startActivityForResult(VideoTypeListAty::class.java, bundle, 999)
            }

            com.cnapp221201.cn221201.R.id.relay_07 -> { // 选择合辑
                startActivityForResult(MyCooperListAty::class.java, 888)
            }

            com.cnapp221201.cn221201.R.id.relay_city -> { // 城市
                startActivityForResult(VideoCityAty::class.java, 666)
            }

            com.cnapp221201.cn221201.R.id.relay_fan -> { // 是否粉丝可见
                startActivityForResult(VideoPersonAty::class.java, 777)
            }
        }
    }

    /**
     * Every network reply arrives here keyed by type. The branches are independent ifs, and each
     * upload branch fires the next request only on success.
     */
    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)
        if (type == "creator/home") {// 判断是否有权限创建视频
            stopProgressDialog()
            val map = JSONUtils.parseKeyAndValueToMap(response)
            // The creator check and the create call treat "200" as success, while both uploads
            // treat "0" as success.
            if (map.get("code").equals("200")) {
                // The data field is AES-decrypted before it is parsed into a map. A missing is_vip
                // key throws at the !!.
                val mapData = JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(map.get("data"))) as HashMap<String, String>
                is_vip_by = mapData.get("is_vip")!!
                if (is_vip_by == "n") {// 不是vip提示去申请
                    showBuilder()
                }
            } else ToastUtils.showShort(map.get("message"))
        }

        if (type == "file/upload") {// 上传封面
            val map = JSONUtils.parseKeyAndValueToMap(response)
            if (map.get("code").equals("0")) {
                // Stores the server path of the uploaded cover, then starts the video upload with
                // the first local video.
                cover = JSONUtils.parseDataToMap(response).get("file_path") as String
                // 上传视频
                home.uploadFileV2(listVideo[0], this)
            } else {
                stopProgressDialog()
                ToastUtils.showShort(map.get("message"))
            }
        }

        if (type == "file/upload2") {// 上传视频
            val map = JSONUtils.parseKeyAndValueToMap(response)
            if (map.get("code").equals("0")) {
                // Overwrites the local path with the uploaded one before it is sent to
                // createVideo.
                file_path = JSONUtils.parseDataToMap(response).get("file_path") as String
                // 开始发布视频
                home.createVideo(title, cover, is_fans, file_path, coins, type_ids, city, album_id, this)
            } else {
                stopProgressDialog()
                ToastUtils.showShort(map.get("message"))
            }
        }

        if (type == "video/create") {// 发布视频
            stopProgressDialog()
            val map = JSONUtils.parseKeyAndValueToMap(response)
            if (map.get("code").equals("200")) {
                ToastUtils.showShort(map.get("message"))
                // Closes the screen only after a successful publish. On failure, the entered
                // inputs remain for another attempt.
                finish()
            } else {
                stopProgressDialog()
                ToastUtils.showShort(map.get("message"))
            }
        }
    }

    // 显示提示
    fun showBuilder() {
        val context = this
        // Builds a two-button dialog that cannot be cancelled. Either button closes it, and the
        // confirm button also opens the VIP recharge screen.
        val view = View.inflate(context, com.cnapp221201.cn221201.R.layout.dlg_02, null)
        val mTvNo = view.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_no) as TextView
        val mTvOk = view.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_ok) as TextView
        val dialog = Dialog(context, com.cnapp221201.cn221201.R.style.dialog)
        mTvNo.setOnClickListener {
            dialog.cancel()
        }
        mTvOk.setOnClickListener {
            dialog.cancel()
            // 去申请
            startActivity(VipRechargeAty::class.java)
        }
        dialog.setContentView(view)
        dialog.setCancelable(false)//点击外部不可dismiss
        dialog.show()
    }

    /**
     * Any request failure closes the progress dialog so an interrupted chain does not leave it
     * showing. No toast is shown here.
     */
    override fun onExceptionType(e: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(e, params, type)
        stopProgressDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves all fields unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                CHOOSE_IMG -> {
                    // The picker reports "img_photo" for images and "video" for videos. Any other
                    // value is ignored.
                    when (data?.getStringExtra("type")) {
                        "img_photo" -> {
                            val listData = data?.getStringArrayListExtra("data")

                            if (listData != null) {
                                // A new pick replaces the old one rather than adding to it.
                                listImg.clear()
                                listImg.addAll(listData)
                            }
                            ImageLoader.loadImage(this, listImg[0], findViewById(R.id.imgv_add_img))
                        }

                        "video" -> {
                            val listData = data?.getStringArrayListExtra("data")

                            if (listData != null) {
                                listVideo.clear()
                                listVideo.addAll(listData)
                            }

                            // 判断视频大小（单位MB）
                            if (FileSizeUtil.getFileOrFilesSize(listVideo[0], 3) >= 200) {
                                listVideo.clear()
                                ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_271))
                                return
                            }
                            file_path = listVideo[0]
                            ImageLoader.loadVideoThumb(this, File(listVideo[0]), findViewById(R.id.imgv_add_video))
                        }
                    }
                }
                888 -> {// 合辑
                    // Both extras must be present, or the !! throws.
                    album_id = data?.getStringExtra("cooperId")!!
                    findViewById<TextView>(R.id.tv_cooper_name).text = data?.getStringExtra("cooperName")!!
                }
                777 -> { // 是否只有粉丝可见
                    is_fans = data?.getStringExtra("personType")!!
                    // "0" shows the everyone-visible label, and any other value shows the fan-only
                    // label.
                    if (is_fans == "0") findViewById<TextView>(R.id.tv_fan).text = getStrings(com.cnapp221201.cn221201.R.string.home_108)
                    else findViewById<TextView>(R.id.tv_fan).text = getStrings(com.cnapp221201.cn221201.R.string.home_139)
                }
                666 -> { // 城市
                    city = data?.getStringExtra("city")!!
                    findViewById<TextView>(R.id.tv_city).text = city
                }
                999 -> {// 分类
                    // Names and ids come as parallel lists. Names ["A","B"] become "#A    #B    "
                    // for display.
                    val listTypeId = data?.getStringArrayListExtra("listTypeId")!!
                    val listName = data?.getStringArrayListExtra("listName")!!
                    val sbName = StringBuffer()
                    listName.forEach {
                        sbName.append("#").append(it).append("    ")
                    }

                    val sb = StringBuffer()
                    // Joins ids with commas and no trailing comma: ["3","7"] gives "3,7", and an
                    // empty list gives "", which publish then rejects.
                    for (i in 0 until listTypeId!!.size) {
                        if (i != 0) sb.append(",")
                        sb.append(listTypeId.get(i))
                        if (i == listTypeId!!.size - 1) {
                        }
                    }
                    type_ids = sb.toString()
                    findViewById<TextView>(R.id.tv_video_type).text = sbName.toString()
                }
            }

        }
    }
}
