package com.cyvitra.minitiktok.main

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.idleUntil
import com.cyvitra.minitiktok.startServer
import com.cyvitra.minitiktok.ui.main.one.PlayListActivity
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.syvaro.common.config.AppStatusManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerAndUserPageTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun userPageShowsTheUserAndWorksAndATapPlaysThemWithTheAlbumSheet() {
        AppStatusManager.getInstance().appStatus = 1
        val user = Robolectric.buildActivity(UserCenterActivity::class.java,
            Intent().putExtra("userId", "1002")).setup().get()
        val grid = user.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { user.findViewById<TextView>(R.id.tv_name).text == "Mia Chen" && grid.adapter!!.itemCount == 2 }
        assertEquals("Mia Chen", user.findViewById<TextView>(R.id.tv_name).text)
        assertEquals(2, grid.adapter!!.itemCount)
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val play = Robolectric.buildActivity(PlayListActivity::class.java, shadowOf(user).nextStartedActivity).setup().get()
        val list = play.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        idleUntil(500) { false }
        val album = play.findViewById<TextView>(R.id.tv_album)
        assertEquals("Album: Harbour city nights ›", album.text.toString())
        album.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val rows = sheet.findViewById<RecyclerView>(R.id.mRecyclerView)
        idleUntil { rows.adapter!!.itemCount == 2 }
        assertEquals("Harbour city nights", sheet.findViewById<TextView>(R.id.tvTitle).text)
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { !sheet.isShowing && play.current == 0 }
        assertEquals(0, play.current)
    }
}
