/*
 * Robolectric tests of DownVideoUtils against the server from startServer. The listener counts
 * progress calls and failures and collects the paths of finished downloads. onCreate is called
 * before the listener is set, and @After calls onDestroy before stopping the server.
 */
package com.cyvitra.minitiktok.dialog

import com.cyvitra.minitiktok.idleUntil
import com.cyvitra.minitiktok.startServer
import com.cyvitra.minitiktok.ui.download.DownVideoUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DownVideoUtilsTest {
    private val server = startServer()
    private var loading = 0
    private var failed = 0
    private val done = ArrayList<String>()
    private val utils = DownVideoUtils(RuntimeEnvironment.getApplication()).apply {
        onCreate()
        setDownVideoUtilsListen(object : DownVideoUtils.DownVideoUtilsListen {
            override fun downLoading() {
                loading++
            }

            override fun downFailed() {
                failed++
            }

            override fun downSucess(path: String) {
                done.add(path)
            }
        })
    }

    @After
    fun stop() {
        utils.onDestroy()
        server.stop()
    }

    @Test
    fun aVideoDownloadsWithProgressAndGetDownFindsItsTask() {
        val url = server.baseUrl() + "/media/video/1.mp4"
        utils.setData(url)
        utils.download()
        idleUntil { done.size == 1 }
        assertTrue(loading > 0)
        // The saved file must match, byte for byte, what a direct read of the same URL returns.
        assertArrayEquals(URL(url).readBytes(), File(done[0]).readBytes())

        // getDown must report the finished task again, with the same path.
        utils.getDown()
        idleUntil { done.size == 2 }
        assertEquals(done[0], done[1])
    }

    @Test
    fun aFailedDownloadIsReported() {
        utils.setData(server.baseUrl() + "/media/nothing/here.mp4")
        utils.download()
        idleUntil { failed > 0 }
        // A path the server does not have must give exactly one failure and no finished path.
        assertEquals(1, failed)
        assertTrue(done.isEmpty())
    }
}
