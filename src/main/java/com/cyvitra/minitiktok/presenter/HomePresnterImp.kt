/*
 * getBoxVideo hands the request to Home with this presenter as the listener, and replies come back
 * to onComplete. Only replies tagged "video/list" are handled. Code "200" means the data field is
 * decrypted and parsed into an AlbumVideoResponse for the view; any other code sends the reply's
 * message to setFailure.
 */
package com.cyvitra.minitiktok.presenter

import android.content.Context
import com.by.net.JSONUtils
import com.cyvitra.minitiktok.bean.hot.AlbumVideoResponse
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.view.HomeView
import com.mail.comm.net.ApiListener
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.GsonUtil
import org.xutils.common.Callback
import org.xutils.http.RequestParams

/**
 * Loads an album's videos (album/video/lists) for the album sheet.
 */
class HomePresnterImp(val context: Context, val view: HomeView) : ApiListener {
    var home = Home()

    fun getBoxVideo(id: String) {
        home.getAlbumVideoLists(id, this)
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        if (type != "video/list") return
        val map = JSONUtils.parseKeyAndValueToMap(result)
        if (map["code"] == "200") {
            view.setBoxVideoSuccess(GsonUtil.GsonToBean(AESCBCCrypt.aesDecrypt(map["data"]), AlbumVideoResponse::class.java))
        } else {
            view.setFailure(map["message"])
        }
    }

    override fun onError(apiError: MutableMap<String, String>?, params: RequestParams?) {}
    override fun onCancelled(cex: Callback.CancelledException?) {}
    /**
     * A network or parsing failure reaches the view as the Throwable; onError and onCancelled stay
     * silent.
     */
    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        view.setFailure(ex)
    }
}
