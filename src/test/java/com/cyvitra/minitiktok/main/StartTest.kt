/*
 * Robolectric tests drive the app from its launcher screen against a local test server. They check
 * the start-up dialogs (update offer or notice, then ads), the bottom tabs, playback and likes in
 * the home feed, and the author page with its play list and album sheet. The top-level helpers are
 * shared by the tests. launch chains the launcher into MainActivity, row forces a layout so view
 * holders exist, plays supplies a surface and polls the media player, and dialogText reads the
 * latest showing dialog. Each test gets its own server from startServer and stops it in @After.
 * Tests that need the home screen undisturbed call noStartDialogs before launching.
 */
package com.cyvitra.minitiktok.main

import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZMediaSystem
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.dg.AdDialog
import com.cyvitra.minitiktok.idleUntil
import com.cyvitra.minitiktok.startServer
import com.cyvitra.minitiktok.ui.LaunchActivity
import com.cyvitra.minitiktok.ui.MainActivity
import com.cyvitra.minitiktok.ui.main.HomeFourFragment
import com.cyvitra.minitiktok.ui.main.HomeThreeFragment
import com.cyvitra.minitiktok.ui.main.HomeTwoFragment
import com.cyvitra.minitiktok.ui.main.one.PlayListActivity
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.cyvitra.minitiktok.ui.main.search.SearchAty
import com.cyvitra.minitiktok.ui.main.three.CreationFrg
import com.cyvitra.minitiktok.widget.dialog.UserMoreDialog
import com.cyvitra.minitiktok.widget.view.ControllerView
import com.syvaro.common.ui.widget.view.LikeView
import com.syvaro.common.ui.widget.view.jzplayer.JzvdStdTikTok
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** Starts the app as a phone does (launcher, then the main screen it opens). */
fun launch(extras: Intent = Intent()): MainActivity {
    // setup() runs LaunchActivity through create, start and resume. The extras become its intent,
    // which is how the notice test hands it notice flags.
    val launch = Robolectric.buildActivity(LaunchActivity::class.java, extras).setup().get()
    // nextStartedActivity pops the intent the launcher sent, so MainActivity starts with whatever
    // the launcher put in it, not a bare intent. It is null if the launcher started nothing.
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
}

/** Lays out a list so that its rows exist, and returns row [position]. */
fun row(list: RecyclerView, position: Int): View {
    // A RecyclerView makes no view holders until it is measured and laid out. At an exact 1080 by
    // 1920 size, only rows fitting that height exist. For any other position
    // findViewHolderForAdapterPosition returns null and the !! fails the test.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Gives the player of [row] the surface a device would (Robolectric draws none) and tells whether it then plays. */
fun plays(row: View): Boolean {
    val player = row.findViewById<JzvdStdTikTok>(R.id.videoPlayer)
    // Every media the shadow player is given reports a 10,000 ms duration and a preparation delay
    // of 0, so prepare completes at once.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
    // The texture listener is called by hand because nothing is drawn. The !! fails the test if
    // the player has not registered a listener.
    player.textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 1, 1)
    val media = player.mediaInterface as JZMediaSystem
    // The state is read again after the wait because idleUntil can return at its limit without the
    // condition holding; the idleUntil(300) { false } waits elsewhere rely on this.
    idleUntil(2000) { media.mediaPlayer?.isPlaying == true }
    return media.mediaPlayer?.isPlaying == true
}

/**
 * Sends down, up, down, up at point (10, 10), timed t, t+60, t+120 and t+180 ms from the current
 * uptime. The second down therefore comes 120 ms after the first, inside Android's default 300 ms
 * double-tap timeout.
 */
fun doubleTap(v: View) {
    val t = SystemClock.uptimeMillis()
    for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).withIndex())
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, action, 10f, 10f, 0))
}

/**
 * Returns null if no dialog has been shown, if the latest one is hidden, or if it has no view with
 * this id. Tests poll it until a dialog carrying that field appears.
 */
fun dialogText(id: Int): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(id)?.text?.toString()

@RunWith(RobolectricTestRunner::class)
class StartTest {
    // JUnit builds a new instance for each test, so each test starts with a fresh server and
    // store.
    private val server = startServer()

    @After
    fun stop() = server.stop()

    // Reporting version 1.0.0 keeps the update dialog away, as
    // withNoUpdateTheNoticeShowsThenTheAds shows. Clearing the ads keeps the ad dialog away, so
    // the tabs are reachable without dialogs on top.
    private fun noStartDialogs() {
        server.store().site.addProperty("version", "1.0.0")
        server.store().ads.clear()
    }

    @Test
    fun theStartOffersTheUpdateThenShowsTheAdsOneAfterAnother() {
        val main = launch()
        // With the server's default settings the update offer is the first dialog.
        idleUntil { dialogText(R.id.update_description) != null }
        assertEquals("New in 2.0.0: faster uploads and a cleaner player.", dialogText(R.id.update_description))
        val update = ShadowDialog.getLatestDialog()
        // Declining the update is what lets the ad dialog follow.
        update.findViewById<View>(R.id.tv_no).performClick()
        idleUntil { ShadowDialog.getLatestDialog() is AdDialog }
        val ad = ShadowDialog.getLatestDialog() as AdDialog
        assertTrue(ad.isShowing && ad.link.endsWith("/page/ad/4001"))
        // Tapping the ad image opens its link in a browser but leaves the dialog up.
        ad.findViewById<View>(R.id.imgv_ad).performClick()
        val page = shadowOf(main).nextStartedActivity
        assertTrue(page.action == Intent.ACTION_VIEW && page.dataString!!.endsWith("/page/ad/4001"))
        // Closing an ad does not dismiss the dialog while ads remain; the same AdDialog instance
        // switches to the next ad. Closing the last ad dismisses it.
        ad.findViewById<View>(R.id.imgv_close).performClick()
        assertTrue(ad.isShowing && ad.link.endsWith("/page/ad/4002"))
        ad.findViewById<View>(R.id.imgv_close).performClick()
        assertTrue(!ad.isShowing)
    }

    @Test
    fun aForcedUpdateHasNoLaterAndDownloadsTheApkInTheDialog() {
        server.store().site.addProperty("force", 1)
        val main = launch()
        idleUntil { dialogText(R.id.update_description) != null }
        val update = ShadowDialog.getLatestDialog()
        // With force set there is no way to decline, so the test goes straight to the download.
        assertEquals(View.GONE, update.findViewById<View>(R.id.tv_no).visibility)
        update.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.relay_01).visibility)
        // The download runs in the dialog, so the wait is on its percentage text reaching "100%".
        idleUntil { update.findViewById<TextView>(R.id.tv_pro).text == "100%" }
        assertEquals(100, update.findViewById<ProgressBar>(R.id.down_pb).progress)
        assertTrue(File(main.filesDir, "update.apk").length() > 0)
        // peekNextStartedActivity polls without consuming; nextStartedActivity then takes the
        // installer intent.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val installer = shadowOf(main).nextStartedActivity
        // The installer receives the APK through a content URI under the app's file provider. It
        // needs the read-grant flag to open the file.
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", installer.action to installer.type)
        assertEquals("com.cnapp221201.cn221201.fileProvider", installer.data!!.authority)
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun anUpdateLinkThatIsNoApkOpensInTheBrowser() {
        // A package path that is not an APK makes tv_ok dismiss the dialog and open the link in a
        // browser instead of downloading.
        server.store().site.addProperty("package_path", "/page/download")
        val main = launch()
        idleUntil { dialogText(R.id.update_description) != null }
        val update = ShadowDialog.getLatestDialog()
        update.findViewById<View>(R.id.tv_ok).performClick()
        val browser = shadowOf(main).nextStartedActivity
        assertTrue(!update.isShowing && browser.action == Intent.ACTION_VIEW && browser.dataString!!.endsWith("/page/download"))
    }

    @Test
    fun withNoUpdateTheNoticeShowsThenTheAds() {
        server.store().site.addProperty("version", "1.0.0")
        // The notice arrives as launcher extras. It shows in a dialog with the same
        // update_description field, which is why dialogText finds it.
        launch(Intent().putExtra("notice", "1").putExtra("app_notice", "Maintenance tonight"))
        idleUntil { dialogText(R.id.update_description) != null }
        assertEquals("Maintenance tonight", dialogText(R.id.update_description))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        idleUntil { ShadowDialog.getLatestDialog() is AdDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theFiveTabsShowTheirScreensAndTheSelectedTabIsMarked() {
        noStartDialogs()
        val main = launch()
        // Tab one is the home feed already shown at start, so only tabs two to five are clicked.
        val tabs = mapOf(R.id.linlay_02 to HomeTwoFragment::class.java, R.id.linlay_03 to CreationFrg::class.java,
            R.id.linlay_04 to HomeThreeFragment::class.java, R.id.linlay_05 to HomeFourFragment::class.java)
        for ((tab, cls) in tabs) {
            main.findViewById<View>(tab).performClick()
            // A plain 300 ms wait, since the condition never holds, lets the fragment switch
            // settle.
            idleUntil(300) { false }
            assertTrue(cls.isInstance(main.currentFragment) && main.currentFragment!!.isVisible)
        }
        // The last tab clicked is linlay_05, so its label has the selected colour and the home
        // label tv_01 the unselected one.
        assertEquals(main.getColor(R.color.main_color), main.findViewById<TextView>(R.id.tv_05).currentTextColor)
        assertEquals(main.getColor(R.color.mainnocheck), main.findViewById<TextView>(R.id.tv_01).currentTextColor)
    }

    @Test
    fun theFeedsFirstVideoPlays() {
        noStartDialogs()
        // The feed list is looked up inside fralay_content, the container of the current tab's
        // fragment.
        val feed = launch().findViewById<View>(R.id.fralay_content).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { (feed.adapter?.itemCount ?: 0) > 0 }
        assertTrue(plays(row(feed, 0)))
    }

    @Test
    fun theHomeFeedShowsServerVideosALikeTogglesAndSearchOpens() {
        noStartDialogs()
        val main = launch()
        val feed = main.findViewById<View>(R.id.fralay_content).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { (feed.adapter?.itemCount ?: 0) > 0 }
        val controller = row(feed, 0).findViewById<ControllerView>(R.id.mControllerView)
        assertEquals("Sunset over the harbour walk", controller.tv_title.text)
        val likes = controller.tv_like.text.toString().toInt()
        controller.imgv_like.performClick()
        idleUntil { controller.imgv_like.isSelected }
        assertEquals(likes + 1, controller.tv_like.text.toString().toInt())
        controller.imgv_like.performClick()
        idleUntil { !controller.imgv_like.isSelected }
        assertEquals(likes, controller.tv_like.text.toString().toInt())
        // a double tap likes a video not yet liked, and leaves a liked one liked
        val layer = row(feed, 0).findViewById<LikeView>(R.id.mLikeView)
        doubleTap(layer)
        idleUntil { controller.imgv_like.isSelected }
        doubleTap(layer)
        // The condition is always false, so this only waits 500 ms.
        idleUntil(500) { false }
        assertTrue(controller.imgv_like.isSelected)
        assertEquals(likes + 1, controller.tv_like.text.toString().toInt())

        main.findViewById<View>(R.id.relay_right).performClick()
        assertEquals(SearchAty::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theAuthorsPageListsWorksAndATapPlaysThemWithTheAlbumSheet() {
        noStartDialogs()
        val main = launch()
        val feed = main.findViewById<View>(R.id.fralay_content).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { (feed.adapter?.itemCount ?: 0) > 0 }
        // Tapping the author's head in the first feed row opens their user centre.
        row(feed, 0).findViewById<ControllerView>(R.id.mControllerView).imgv_head.performClick()
        val user = Robolectric.buildActivity(UserCenterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val grid = user.findViewById<RecyclerView>(R.id.recyclerView)
        // Both the profile and the grid of works load asynchronously, so the test waits for both.
        idleUntil { user.findViewById<TextView>(R.id.tv_name).text == "Mia Chen" && grid.adapter!!.itemCount == 2 }
        assertEquals("ID: 1002", user.findViewById<TextView>(R.id.tv_id).text)
        user.findViewById<View>(R.id.tv_more).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is UserMoreDialog && ShadowDialog.getLatestDialog().isShowing)
        // Tapping the second work opens a PlayListActivity holding the author's two works.
        row(grid, 1).performClick()

        val play = Robolectric.buildActivity(PlayListActivity::class.java, shadowOf(user).nextStartedActivity).setup().get()
        assertEquals(2, play.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        idleUntil(300) { false }
        // play.current is used because the play list decides which row holds the tapped work.
        assertTrue(plays(row(play.findViewById(R.id.recyclerView), play.current)))
        val album = play.findViewById<TextView>(R.id.tv_album)
        assertEquals("Album: Harbour city nights ›", album.text.toString())
        album.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val rows = sheet.findViewById<RecyclerView>(R.id.mRecyclerView)
        idleUntil { rows.adapter!!.itemCount == 2 }
        assertEquals("Harbour city nights", sheet.findViewById<TextView>(R.id.tvTitle).text)
        // Picking the first album entry closes the sheet and moves playback to position 0.
        row(rows, 0).performClick()
        idleUntil { !sheet.isShowing && play.current == 0 }
        assertEquals(0, play.current)
    }
}
