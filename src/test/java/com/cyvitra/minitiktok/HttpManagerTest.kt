/*
 * Checks how HttpManager turns server replies into HttpManagerCallback calls. The callback stores
 * the last success or error in fields; the request helpers clear those fields, send the request,
 * then pump the main looper until one side is set. Most tests point APIConstant.BASE_URL at a
 * throwaway local server through replying, which answers every path with one fixed JSON text, so
 * any reply code can be forced. replying restores the URL and stops that server in a finally
 * block. Token handling is observed through DataManager's authorization.
 */
package com.cyvitra.minitiktok

import com.syvaro.common.config.DataManager
import com.syvaro.common.net.ApiException
import com.syvaro.common.net.HttpManager
import com.syvaro.common.net.HttpManagerCallback
import com.syvaro.common.net.HttpParams
import com.syvaro.common.net.ResultData
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    private val server = startServer()
    /**
     * The callback writes success, error and failed, and the test reads them. failed is a separate
     * flag because onError can be called with a null exception.
     */
    private var success: ResultData? = null
    private var error: ApiException? = null
    private var failed = false
    private val callback = object : HttpManagerCallback() {
        override fun onSuccess(baseData: ResultData) {
            success = baseData
        }

        override fun onError(ex: ApiException?) {
            error = ex
            failed = true
        }
    }

    @After
    fun stop() = server.stop()

    private fun post(path: String, params: HttpParams = HttpParams()) {
        // Cleared before every request so that a result left over from the previous call cannot
        // end the idleUntil wait.
        success = null; error = null; failed = false
        // The first constructor argument is passed as null; these tests depend only on the
        // callback.
        HttpManager(null, callback).post(path, params)
        idleUntil { success != null || failed }
    }

    /** A server that answers every request with the given reply text. */
    private fun replying(text: String, block: () -> Unit) {
        // Port 0 lets the system choose a free port, which is then read back from http.address to
        // build the swapped base URL.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { ex ->
            val out = text.toByteArray()
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        http.start()
        val base = com.syvaro.common.net.APIConstant.BASE_URL
        com.syvaro.common.net.APIConstant.BASE_URL = "http://127.0.0.1:${http.address.port}"
        try {
            block()
        } finally {
            com.syvaro.common.net.APIConstant.BASE_URL = base
            http.stop(0)
        }
    }

    @Test
    fun code200DecryptsTheData() {
        val params = HttpParams()
        params.put("page", "1")
        params.put("page_size", "10")
        params.put("id", "")
        // page, page_size and an empty id go to the feedback list. A 200 reply must leave a
        // non-empty JSON array in dataDecryption.
        post("/app/api/feedback/list", params)
        assertTrue(success!!.dataDecryption.isJsonArray)
        assertTrue(success!!.dataDecryption.asJsonArray.size() > 0)
    }

    @Test
    fun codes401And403And4999ClearTheToken() {
        // Each code gets its own server and a fresh token. Every one of them must reach onError
        // with that code and leave the authorization empty.
        for (code in listOf(401, 403, 4999)) {
            replying("""{"code":$code,"msg":"signed out"}""") {
                DataManager.setAuthorization("tok-1002")
                post("/app/api/user/info")
                assertEquals(code, error!!.code)
                assertEquals("", DataManager.getAuthorization())
            }
        }
    }

    @Test
    fun otherCodesToastTheMessageAndKeepTheToken() {
        // For a code outside the sign-out set, the msg text becomes both the exception message and
        // the toast text, and the token stays as it was.
        replying("""{"code":4002,"msg":"wrong verification code"}""") {
            DataManager.setAuthorization("tok-1002")
            post("/app/api/user/bindphone")
            assertEquals("wrong verification code", error!!.message)
            assertEquals("wrong verification code", latestToastText())
            assertEquals("tok-1002", DataManager.getAuthorization())
            DataManager.setAuthorization("")
        }
    }

    @Test
    fun getRepliesCarryPlainDataAndNullDataOrAnErrorCodeIsAnError() {
        // A get to the main server carries its data unencrypted, and the address field equals the
        // server's own base URL.
        HttpManager(null, callback).get("/app/api/site/address", HttpParams())
        idleUntil { success != null || failed }
        assertEquals(server.baseUrl(), success!!.dataDecryption.asJsonObject["address"].asString)

        replying("""{"code":200,"msg":"nothing","data":null}""") {
            // failed is reset by hand here because get is called directly rather than through
            // post, which normally clears it.
            failed = false
            HttpManager(null, callback).get("/app/api/site/address", HttpParams())
            idleUntil { failed }
            assertEquals("nothing", error!!.message)
        }

        // A 401 reply to a get clears the token too, just as it does for a post.
        replying("""{"code":401,"msg":"signed out","data":{}}""") {
            DataManager.setAuthorization("tok-1002")
            failed = false
            HttpManager(null, callback).get("/app/api/site/address", HttpParams())
            idleUntil { failed }
            assertEquals(401, error!!.code)
            assertEquals("", DataManager.getAuthorization())
        }
    }

    @Test
    fun aNetworkFailureReportsANullError() {
        // With the server stopped, the request cannot connect, and onError is called with a null
        // exception.
        server.stop()
        post("/app/api/user/info")
        assertTrue(failed)
        assertNull(error)
    }
}
