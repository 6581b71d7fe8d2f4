/*
 * Runs the Create tab. requestData fetches creator/home, and a 200 reply replaces mapT. The three
 * click handlers read mapT only when tapped, so a tap before the reply passes nulls, or "0" for
 * the counts. onResume refetches only once a reply has been stored.
 */
package com.cyvitra.minitiktok.ui.main.three

import android.os.Bundle
import android.view.View
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.three.cooper.CreateCooperAty
import com.cyvitra.minitiktok.ui.main.three.opus.OpusManageAty
import com.syvaro.common.utils.AESCBCCrypt
import org.xutils.http.RequestParams

/**
 * The Create tab: the creator application (with my apply status), album creation and the works
 * manager (with its four counts), all read from creator/home.
 */
class CreationFrg : BaseFrg() {
    override fun getLayoutId(): Int = R.layout.fragment_creation

    var home = Home()
    /**
     * Empty until the first 200 reply.
     */
    var mapT = HashMap<String, String>()

    override fun initView() {
        rootView?.findViewById<View>(R.id.tv_creator_apply)?.setOnClickListener {
            startActivity(CooperHelperAty::class.java, Bundle().apply {
                // Null until creator/home has answered.
                putString("apply_status", mapT["apply_status"])
                putString("apply_status_des", mapT["apply_status_des"])
            })
        }
        rootView?.findViewById<View>(R.id.tv_create_album)?.setOnClickListener { startActivity(CreateCooperAty::class.java) }
        rootView?.findViewById<View>(R.id.tv_opus_manage)?.setOnClickListener {
            // Position is the only key for each count; for example, 12, 3, 2 and a missing fourth
            // give "12,3,2,0".
            val data = listOf("all_videos_num", "all_uncheck_videos_num", "all_albums_num", "all_unfree_videos_num")
                .joinToString(",") { mapT[it] ?: "0" }
            startActivity(OpusManageAty::class.java, Bundle().apply { putString("data", data) })
        }
    }

    override fun requestData() {
        home.getCreatorHome(this)
    }

    /** Back from a creator screen: the status and counts may have changed. */
    override fun onResume() {
        super.onResume()
        // An empty mapT means no reply yet, so the first resume does not add a second fetch.
        if (mapT.isNotEmpty()) requestData()
    }

    override fun onComplete(params: RequestParams?, results: String?, type: String?) {
        val map = JSONUtils.parseKeyAndValueToMap(results)
        // Other types, or a code that is not 200, keep the old values.
        if (type == "creator/home" && map["code"] == "200") {
            mapT = JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(map["data"]))
        }
    }
}
