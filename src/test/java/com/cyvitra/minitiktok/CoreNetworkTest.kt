/*
 * Exercises the app's network layer end to end against the local server that startServer opens on
 * the base_url port. Each test instance gets its own server, and the @After stops it. Requests go
 * through Home and RemoteApi with one shared Replies listener, which records each reply under its
 * tag; await then pumps the main looper until that tag arrives. Replies are read as JSON through
 * JSONUtils, and AESCBCCrypt decrypts the data field of signed posts. Two tests drive
 * ImageLoader.loadImageAes against encrypted images and check which decoded bitmap reaches the
 * view.
 */
package com.cyvitra.minitiktok

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.by.net.JSONUtils
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.interfaces.RemoteApi
import com.syvaro.common.config.DataManager
import com.syvaro.common.net.APIConstant
import com.syvaro.common.utils.AESCBCCrypt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class CoreNetworkTest {
    private val server = startServer()
    private val replies = Replies()

    @After
    fun stop() = server.stop()

    @Test
    fun signedPostIsReadByTheServerAndItsReplyDecrypts() {
        // The reply is awaited under the tag list/search. Its data field is ciphertext, which is
        // why it is passed through aesDecrypt before the user list is parsed.
        Home().searchUsers(1, "Chen", "1", replies)
        val reply = JSONUtils.parseKeyAndValueToMap(replies.await("list/search"))
        assertEquals("200", reply["code"])
        val users = JSONUtils.parseKeyAndValueToMapList(AESCBCCrypt.aesDecrypt(reply["data"]))
        assertEquals(listOf("Mia Chen"), users.map { it["nick"] })
    }

    @Test
    fun anUnknownTokenIsRefused() {
        // The authorization lives in DataManager for the whole process, so it is set back to empty
        // at the end and later tests do not send this token.
        DataManager.setAuthorization("nobody")
        Home().getUserInfo(replies)
        assertEquals("401", JSONUtils.parseKeyAndValueToMap(replies.await("user/info"))["code"])
        DataManager.setAuthorization("")
    }

    @Test
    fun remoteApiPingSiteAddressAndAreaJson() {
        val api = RemoteApi()
        api.ping(replies)
        assertTrue(replies.await("ping").contains("pong"))
        api.getSiteAddress(replies)
        // The site address comes back inside the data object and must start with
        // APIConstant.BASE_URL, the URL these requests were sent to.
        val address = JSONUtils.parseDataToMap(replies.await("data"))
        assertTrue(address["address"]!!.startsWith(APIConstant.BASE_URL))
        // The area file is fetched from a path under the base URL and awaited under area/json. The
        // parsed list must contain an entry whose code is 86.
        api.loadAreaJson("/static/area_code.json", APIConstant.BASE_URL, replies)
        val areas = JSONUtils.parseKeyAndValueToMapList(replies.await("area/json"))
        assertTrue(areas.any { it["code"] == "86" })
    }

    @Test
    fun anUploadedImageIsStoredAndServedEncryptedForImageLoader() {
        // A solid 40x30 PNG is written to the app cache so that a known width can be checked after
        // the round trip through upload and encrypted download.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "up.png")
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0xFF3366CC.toInt())
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        Home().uploadFile(file.path, replies)
        val reply = replies.await("file/upload")
        assertEquals("0", JSONUtils.parseKeyAndValueToMap(reply)["code"])
        val path = JSONUtils.parseDataToMap(reply)["file_path"]!!
        // The server keeps the stored bytes, so the upload is compared byte for byte with the file
        // on disk.
        assertTrue(server.uploaded(path).contentEquals(file.readBytes()))

        val view = ImageView(RuntimeEnvironment.getApplication())
        // loadImageAes fetches and decodes the encrypted file away from the main thread, so
        // idleUntil pumps the looper until the view has a drawable.
        ImageLoader.loadImageAes(APIConstant.BASE_URL + path, view)
        idleUntil { view.drawable != null }
        assertEquals(40, (view.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun aViewKeepsTheLastImageAskedForWhenAnEarlierOneArrivesLate() {
        // This server listens on a free port and delays only /first.png by one second. With a pool
        // of two threads, the reply for /second.png is sent first, and the first image arrives
        // late.
        val http = com.sun.net.httpserver.HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { ex ->
            val first = ex.requestURI.path == "/first.png"
            if (first) Thread.sleep(1000)
            // The widths 10 and 20 are what tell the two images apart once they reach the view.
            val out = standin.Crypto.encryptFile(standin.Crypto.png(if (first) 10 else 20, 10, 0x3366CC))
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        http.executor = Executors.newFixedThreadPool(2)
        http.start()
        val view = ImageView(RuntimeEnvironment.getApplication())
        ImageLoader.loadImageAes("http://127.0.0.1:${http.address.port}/first.png", view)
        ImageLoader.loadImageAes("http://127.0.0.1:${http.address.port}/second.png", view)
        // Waits the full three seconds so the delayed first reply has time to land. The view must
        // still hold the 20-pixel image, the one asked for last.
        idleUntil(3000) { false }
        http.stop(0)
        assertEquals(20, (view.drawable as BitmapDrawable).bitmap.width)
    }
}
