/*
 * Creates a cooperation album from one picked image and a typed title. On open it loads the
 * creator's home data, and if the decrypted is_vip value is "n" it shows a dialog that leads to
 * VIP recharge. Confirming uploads the first path in listImg, then sends the create request with
 * the returned file_path. Every server reply arrives in onComplete and is routed by its type
 * string. The progress dialog opened on confirm is closed only in those callbacks or in
 * onExceptionType.
 */
package com.cyvitra.minitiktok.ui.main.three.cooper

import android.app.Dialog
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
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.PreferenceUtils
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.four.VipRechargeAty
import com.cyvitra.minitiktok.ui.main.three.choseimg.ChooseImgVideoAty

import org.xutils.http.RequestParams

class CreateCooperAty : BaseAty() {

    /**
     * Request code passed to the picker and matched again in onActivityResult.
     */
    val CHOOSE_IMG = 100

    /**
     * Paths from the latest picker result; only index 0 is ever previewed or uploaded.
     */
    var listImg = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.aty_create_cooper
    }

    /**
     * Starts from the saved preference in onCreate and is replaced by the server's is_vip once
     * creator/home succeeds.
     */
    var is_vip_by = "n"

    var home = Home()

    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> finish()

            R.id.imgv_add -> {
                val bundle = Bundle()
                // Asks the picker for a single image cropped to a 16:9 ratio.
                bundle.putInt("max_num", 1)
                bundle.putString("type", "img")
                bundle.putString("ratio", "16,9")
                startActivityForResult(ChooseImgVideoAty::class.java, bundle, CHOOSE_IMG)
            }

            R.id.relay_ok -> {

                // The image is checked before the title, so a form with both missing reports the
                // image first.
                if (listImg.size == 0) {
                    ToastUtils.showShort(getStrings(R.string.home_261))
                    return
                }
                val edit: EditText = findViewById(com.cyvitra.onlyleague.R.id.edit_title)
                if (TextUtils.isEmpty(edit.text)) {
                    ToastUtils.showShort(getStrings(R.string.home_262))
                    return
                }
                // The dialog spans both chained requests and is stopped in the create/cooper or
                // exception callbacks, or when the upload is refused.
                startProgressDialog()
                // Creation waits for the upload because create/cooper needs the file_path from its
                // reply.
                home.uploadFile(listImg.get(0), this)

            }
        }
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        // Reply to getCreatorHome, sent from onCreate; it also closes the progress dialog.
        if (type == "creator/home") {

            stopProgressDialog()
            val map = JSONUtils.parseKeyAndValueToMap(result)
            if (map.get("code") == "200") {
                // The data field is AES-decrypted and parsed again; the !! throws if is_vip is
                // absent.
                is_vip_by = (JSONUtils.parseKeyAndValueToMap(
                    AESCBCCrypt.aesDecrypt(
                        map.get(
                            "data"
                        )
                    )
                ) as HashMap<String, String>).get("is_vip")!!
                if (is_vip_by == "n") {
                    showBuilder()
                }

            } else {
                ToastUtils.showShort(map.get("message"))

            }
        }

        if (type == "file/upload") {
            val map = JSONUtils.parseKeyAndValueToMap(result)
            Log.e("onComplete=", map.toString())
            Log.e("onComplete2=", map.get("code")!!)
            // Upload success is code "0", while the other endpoints here use "200".
            if (map.get("code") == "0") {
                val mapData = JSONUtils.parseDataToMap(result)
                // The title is read from the field when the upload returns, so edits made during
                // the upload are sent.
                home.createCooperAlbum(
                    findViewById<EditText>(com.cyvitra.onlyleague.R.id.edit_title).text.toString(),
                    mapData.get("file_path")!!,
                    this
                )

            } else {
                // No second request follows a refused upload, so the dialog must be closed here.
                stopProgressDialog()
                ToastUtils.showShort(map.get("message"))
            }
        }
        if (type == "create/cooper") {
            stopProgressDialog()
            val map = JSONUtils.parseKeyAndValueToMap(result)
            if (map.get("code") == "200") {

                ToastUtils.showShort(map.get("message"))
                finish()
            } else {
                ToastUtils.showShort(map.get("message"))

            }
        }

    }

    fun showBuilder() {
        val view = View.inflate(this, R.layout.dlg_02, null)
        val btncancel: TextView = view.findViewById(R.id.tv_no)
        val btnOK: TextView = view.findViewById(R.id.tv_ok)
        val dialogUpdate = Dialog(this, R.style.dialog)

        btncancel.setOnClickListener { dialogUpdate.cancel() }
        btnOK.setOnClickListener {
            dialogUpdate.cancel()
            startActivity(VipRechargeAty::class.java)
        }
        dialogUpdate.setContentView(view)
        // Not cancelable, so only the two buttons close it.
        dialogUpdate.setCancelable(false)
        dialogUpdate.show()

    }

    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(ex, params, type)
        stopProgressDialog()
        // Every failed request, including creator/home, shows this same message.
        ToastUtils.showShort(getStrings(R.string.home_263))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTopview(findViewById(com.cyvitra.onlyleague.R.id.relay_top_bg), "#00000000")
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.text = getStrings(R.string.home_172)

        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))

        is_vip_by = PreferenceUtils.getString("is_vip_by", "")!!
        home.getCreatorHome(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the earlier selection in listImg.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            CHOOSE_IMG -> {

                when (data?.getStringExtra("type")) {
                    "img_photo" -> {
                        val list = data?.getStringArrayListExtra("data")
                        // A null list keeps the previous selection and replaces nothing.
                        if (list != null) {
                            listImg.clear()
                            listImg.addAll(list)
                        }
                        // Shows the first picked path in the add button as a preview.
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
