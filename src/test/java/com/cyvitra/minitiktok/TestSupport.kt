package com.cyvitra.minitiktok

import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.by.MyRefreshAndLoadListen
import com.mail.comm.net.ApiListener
import com.syvaro.common.config.DataManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import standin.StandInServer

/** Starts the stand-in server on the port of the app's base_url setting. */
fun startServer(): StandInServer {
    val url = RuntimeEnvironment.getApplication().getString(com.cnapp221201.cn221201.R.string.base_url)
    return StandInServer.start(Uri.parse(url).port)
}

/** Runs the main looper until [done] holds (the network answers on other threads). */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** A load-more the server refuses (it knows no "stale" login), then the same gesture again. */
fun loadMoreRefusedThenAgain(more: MyRefreshAndLoadListen) {
    val token = DataManager.getAuthorization()
    DataManager.setAuthorization("stale")
    more.loadMoreStart()
    DataManager.setAuthorization(token)
    idleUntil(1000) { false }
    more.loadMoreStart()
}

/** A load-more while the server is down; gives the server started again, from its seed, on the same port. */
fun loadMoreOffline(server: StandInServer, more: MyRefreshAndLoadListen): StandInServer {
    server.stop()
    more.loadMoreStart()
    idleUntil(1000) { false }
    return startServer()
}

/** The text of the last toast (utilcode's ToastUtils shows it in a view of its own). */
fun latestToastText(): String? {
    idleUntil(200) { false }
    val toast = ShadowToast.getLatestToast() ?: return null
    return toast.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
}

/** Collects ApiTool replies by tag. */
class Replies : ApiListener {
    val results = HashMap<String, String>()
    val failures = HashMap<String, Throwable?>()

    fun await(tag: String): String {
        idleUntil { results.containsKey(tag) || failures.containsKey(tag) }
        failures[tag]?.let { throw AssertionError("$tag failed", it) }
        return results[tag] ?: throw AssertionError("no reply for $tag")
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        results[type!!] = result!!
    }

    override fun onError(apiError: MutableMap<String, String>?, params: RequestParams?) {}
    override fun onCancelled(cex: Callback.CancelledException?) {}
    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        failures[type!!] = ex
    }
}
