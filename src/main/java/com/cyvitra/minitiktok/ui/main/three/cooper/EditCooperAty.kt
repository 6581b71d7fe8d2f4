/*
 * Edits an existing album whose id, title and cover come from intent extras. The title field and
 * cover preview are filled from those extras. Confirming either sends album/update at once with
 * the current cover, or, once a new image is picked, uploads it first and sends the update with
 * the returned file_path. Replies are routed by type in onComplete, which closes the progress
 * dialog when the chain ends or an upload is refused.
 */
package com.cyvitra.minitiktok.ui.main.three.cooper

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.three.choseimg.ChooseImgVideoAty

import org.xutils.http.RequestParams

class EditCooperAty : BaseAty() {


    /**
     * Request code for the picker, matched in onActivityResult.
     */
    val CHOOSE_IMG = 100

    /**
     * Stays empty until the user picks a new image; being empty is what selects the update without
     * an upload.
     */
    var listImg = ArrayList<String>()


    var home = Home()

    /**
     * Album key sent unchanged with every update request.
     */
    var id = ""
    var title = ""
    /**
     * Existing cover, reused as-is when no new image is picked.
     */
    var cover = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTopview(findViewById(com.cyvitra.onlyleague.R.id.relay_top_bg), "#00000000")
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.text =getStrings(R.string.home_264)

        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))
        // The string template turns a missing extra into the text "null", not an empty string.
        id ="${ intent.getStringExtra("id")}"
            cover ="${ intent.getStringExtra("cover")}"
            title ="${ intent.getStringExtra("title")}"

        findViewById<EditText>(com.cyvitra.onlyleague.R.id.edit_title).setText(title)
        // The existing cover goes through loadImageAes, while local picks below go through
        // loadImage.
        ImageLoader.loadImageAes(this, cover, findViewById(com.cyvitra.onlyleague.R.id.imgv_add))
    }

    override fun getLayoutId(): Int {
        return R.layout.aty_edit_cooper
    }

    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> finish()

            R.id.imgv_add -> {
                val bundle = Bundle()
                bundle.putInt("max_num", 1)
                bundle.putString("type", "img")
                bundle.putString("ratio", "16,9")
                startActivityForResult(ChooseImgVideoAty::class.java, bundle, CHOOSE_IMG)

            }

            R.id.relay_ok -> {
                val edit: EditText = findViewById(com.cyvitra.onlyleague.R.id.edit_title)
                if (TextUtils.isEmpty(edit.text)) {
                    ToastUtils.showShort(getStrings(R.string.home_262))
                    return
                }
                // Both branches end in an album/update response, which is where this dialog is
                // stopped, unless the upload is refused first.
                startProgressDialog()
                // No new image picked: keep the current cover
                if (listImg.size == 0) {
                    title = findViewById<EditText>(com.cyvitra.onlyleague.R.id.edit_title).text.toString()
                    home.updateAlbum(id,title, cover, this)
                    return
                }
                // The update waits for the upload because it needs the new file_path.
                home.uploadFile(listImg.get(0), this)
            }
        }
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)

        if (type == "file/upload") {
            val map = JSONUtils.parseKeyAndValueToMap(result)
            Log.e("onComplete=", map.toString())
            Log.e("onComplete2=", map.get("code")!!)
            // The upload endpoint reports success as "0", unlike album/update's "200".
            if (map.get("code") == "0") {
                val mapData = JSONUtils.parseDataToMap(result)
                title = findViewById<EditText>(com.cyvitra.onlyleague.R.id.edit_title).text.toString()
                // The new path is sent in the request only; the cover field keeps the old value.
                home.updateAlbum(id,title, mapData.get("file_path")!!, this)

            } else {
                // Closed here because no update request follows a refused upload.
                stopProgressDialog()
                ToastUtils.showShort(getStrings(R.string.home_263))
            }
        }
        if (type == "album/update") {
            // Both confirm paths end here, so this one stop covers the whole chain.
            stopProgressDialog()
            val map = JSONUtils.parseKeyAndValueToMap(result)
            if (map.get("code") == "200") {
                ToastUtils.showShort(getStrings(R.string.home_265))
                finish()
            } else {
                ToastUtils.showShort(getStrings(R.string.home_266))
            }
        }

    }

    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(ex, params, type)
        stopProgressDialog()
        ToastUtils.showShort(getStrings(R.string.home_263))
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick keeps any earlier selection, so the next confirm still uploads it.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            CHOOSE_IMG -> {

                when (data?.getStringExtra("type")) {
                    "img_photo" -> {
                        val list = data?.getStringArrayListExtra("data")
                        // A null list leaves listImg as it was.
                        if (list != null) {
                            listImg.clear()
                            listImg.addAll(list)
                        }
                        // Previews the first picked path in place of the old cover.
                        ImageLoader.loadImage(
                            this, listImg.get(0),
                            findViewById(com.cyvitra.onlyleague.R.id.imgv_add)
                        )
                    }
                    "camera" -> {
                    }
                }
            }
        }
    }

}
