/*
 * Robolectric tests of the Hot tab and the search screens, started from MainActivity against the
 * server from startServer. @Before sets the site version, drops the index_ad ads and launches
 * main. Each test then clicks into a page, waits for fragment views, and checks either list rows
 * or the intent of the player, album or user screen it starts. played reads the next started
 * intent, so it must come right after the tap that started it. Some tests stop or replace the
 * server mid-test.
 */
package com.cyvitra.minitiktok.main

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.by.MySmoothRefreshLayout
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.idleUntil
import com.cyvitra.minitiktok.latestToastText
import com.cyvitra.minitiktok.loadMoreRefusedThenAgain
import com.cyvitra.minitiktok.loadMoreOffline
import com.cyvitra.minitiktok.startServer
import com.cyvitra.minitiktok.ui.MainActivity
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.cyvitra.minitiktok.ui.main.search.CooperDetailsOtherAty
import com.cyvitra.minitiktok.ui.main.search.SearchAty
import com.cyvitra.minitiktok.ui.main.two.HotOneFragment
import com.cyvitra.minitiktok.ui.main.two.HotTwoFrg
import org.robolectric.android.controller.ActivityController
import com.google.android.material.tabs.TabLayout
import com.syvaro.common.config.DataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HotAndSearchTest {
    /**
     * A var because loadMoreOffline returns the server to use next, and stop() must stop that one.
     */
    private var server = startServer()
    private lateinit var main: MainActivity

    @After
    fun stop() = server.stop()

    @Before
    fun start() {
        server.store().site.addProperty("version", "1.0.0")
        // Only ads whose position is index_ad are removed; get("position").asString throws for an
        // ad that has no position field.
        server.store().ads.removeIf { it.get("position").asString == "index_ad" }
        main = launch()
    }

    private fun page(): View {
        // Waits until the main activity's current fragment has a view.
        idleUntil { main.currentFragment?.view != null }
        return main.currentFragment!!.requireView()
    }

    /** The videos and the position the last started player was given. */
    private fun played(from: android.app.Activity): Pair<List<String>, Int> {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val list = intent.getSerializableExtra("videoList") as List<VideoResponse>
        // Gives the titles of the passed list and the index; the index is -1 when currentPosition
        // is absent.
        return list.map { it.title } to intent.getIntExtra("currentPosition", -1)
    }

    private fun openSearch(): ActivityController<SearchAty> {
        main.findViewById<View>(R.id.relay_right).performClick()
        // The controller returned is already set up, so a test can later pause, stop and destroy
        // that search screen.
        return Robolectric.buildActivity(SearchAty::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    private fun search(aty: SearchAty, word: String) {
        aty.findViewById<EditText>(R.id.edit_search).setText(word)
        aty.findViewById<View>(R.id.tv_right).performClick()
    }

    private fun results(aty: SearchAty): RecyclerView {
        idleUntil { aty.currentFragment?.view != null }
        return aty.currentFragment!!.requireView().findViewById(R.id.recyclerView)
    }

    /**
     * The current search fragment's refresh layout; its myRefreshAndLoadListen drives load-more.
     */
    private fun swipe(aty: SearchAty) = aty.currentFragment!!.requireView().findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout)

    /** How many rows a list shows when it is laid out again as [row] lays it out. */
    private fun shown(list: RecyclerView): Int {
        // Measuring at exactly 1080 by 1920 and laying out again makes childCount match the
        // adapter as it is now, not the views left from an earlier pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.childCount
    }

    @Test
    fun theHotPageShowsAdsTopVideosAndSectionsAndATapPlays() {
        main.findViewById<View>(R.id.linlay_02).performClick()
        val top = page().findViewById<RecyclerView>(R.id.recyclerView)
        val sections = page().findViewById<RecyclerView>(R.id.recyclerView_list)
        idleUntil { (sections.adapter?.itemCount ?: 0) > 0 }
        // Six top videos are expected. The first section is Travel picks, and its first card shows
        // 9.8K plays and 00:32.
        assertEquals(6, top.adapter!!.itemCount)
        assertEquals("Travel picks", row(sections, 0).findViewById<TextView>(R.id.tv_name).text)
        val grid = row(sections, 0).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("9.8K", row(grid, 0).findViewById<TextView>(R.id.tv_play_total).text)
        assertEquals("00:32", row(grid, 0).findViewById<TextView>(R.id.tv_time).text)
        row(top, 0).performClick()
        val (titles, at) = played(main)
        assertEquals("Cat meets the vacuum cleaner" to 0, titles[0] to at)

        val hot = main.currentFragment!!
        // Selecting tab 0 brings up a HotOneFragment child. Its first row's level must read 1, and
        // tapping row 1 must start the player at position 1.
        hot.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        idleUntil(300) { false }
        val ranking = hot.childFragmentManager.fragments.first { it is HotOneFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { (ranking.adapter?.itemCount ?: 0) == 6 }
        assertEquals("1", row(ranking, 0).findViewById<TextView>(R.id.tv_level).text)
        row(ranking, 1).performClick()
        assertEquals(1, played(main).second)
    }

    @Test
    fun aHotListThatFailsAfterTheAdsLoadedShowsTheErrorTip() {
        main.findViewById<View>(R.id.linlay_02).performClick()
        // page() is called only for its wait; the HotTwoFrg is then taken from the Hot fragment's
        // children.
        val hot = page().let { main.currentFragment!!.childFragmentManager.fragments.first { it is HotTwoFrg } as HotTwoFrg }
        val tip = hot.requireView().findViewById<XLoadTip>(R.id.loading)
        idleUntil { tip.status == XLoadTip.LoadStatus.finish }
        hot.requestData()
        Thread.sleep(1000) // the ads' reply waits for the main looper; the hot list is asked for after it
        // The server stops after requestData, so the hot list request fails, and the tip must turn
        // to error.
        server.stop()
        idleUntil { tip.status == XLoadTip.LoadStatus.error }
        assertEquals(XLoadTip.LoadStatus.error, tip.status)
    }

    @Test
    fun searchHomeShowsHotWordsAndSectionsAndKeepsTheHistory() {
        val search = openSearch()
        var aty = search.get()
        val words = aty.findViewById<RecyclerView>(R.id.recyclerView_01)
        idleUntil { aty.findViewById<XLoadTip>(R.id.loading).status == XLoadTip.LoadStatus.finish }
        assertEquals("cat", row(words, 0).findViewById<TextView>(R.id.tv_name).text)
        assertEquals(3, aty.findViewById<RecyclerView>(R.id.recyclerView_02).adapter!!.itemCount)
        search(aty, "piano")
        idleUntil { (results(aty).adapter?.itemCount ?: 0) > 0 }
        // The first search screen is fully destroyed before a second one opens, so the piano entry
        // in the history must outlive that instance.
        search.pause().stop().destroy()
        aty = openSearch().get()
        aty.findViewById<EditText>(R.id.edit_search).requestFocus()
        assertEquals("piano", row(aty.findViewById(R.id.recyclerView_03), 0).findViewById<TextView>(R.id.tv_name).text)
    }

    @Test
    fun anEmptySearchToastsAndANoMatchSearchShowsEmpty() {
        val aty = openSearch().get()
        search(aty, "")
        // An empty word must give the home_204 toast at once, with no wait. zzzz matches nothing
        // and must leave the tip at empty.
        assertEquals(aty.getString(R.string.home_204), latestToastText())
        search(aty, "zzzz")
        idleUntil(3000) { aty.currentFragment?.view?.findViewById<XLoadTip>(R.id.loading)?.status == XLoadTip.LoadStatus.empty }
        assertEquals(XLoadTip.LoadStatus.empty, aty.currentFragment!!.requireView().findViewById<XLoadTip>(R.id.loading).status)
    }

    @Test
    fun searchResultsInThreeTabsOpenThePlayerTheAlbumAndTheUser() {
        val aty = openSearch().get()
        search(aty, "harbour")
        idleUntil { (results(aty).adapter?.itemCount ?: 0) > 0 }
        assertEquals("Mia Chen", row(results(aty), 0).findViewById<TextView>(R.id.tv_name).text)
        row(results(aty), 0).performClick()
        // Video tab: the first result must play as a one-title list at position 0. The album tab
        // then opens CooperDetailsOtherAty, where tapping the second of its two videos plays
        // position 1. The user tab, with the new word, opens UserCenterActivity with userId 1002.
        assertEquals(listOf("Sunset over the harbour walk") to 0, played(aty))

        aty.findViewById<View>(R.id.linlay_02).performClick()
        idleUntil { (results(aty).adapter?.itemCount ?: 0) > 0 }
        assertEquals("Harbour city nights", row(results(aty), 0).findViewById<TextView>(R.id.tv_name).text)
        row(results(aty), 0).performClick()
        val album = Robolectric.buildActivity(CooperDetailsOtherAty::class.java, shadowOf(aty).nextStartedActivity).setup().get()
        val videos = album.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { (videos.adapter?.itemCount ?: 0) == 2 }
        assertEquals("Harbour city nights", album.findViewById<TextView>(R.id.tv_name).text)
        row(videos, 1).performClick()
        assertEquals(1, played(album).second)

        aty.findViewById<EditText>(R.id.edit_search).setText("Mia")
        aty.findViewById<View>(R.id.linlay_03).performClick()
        idleUntil { (results(aty).adapter?.itemCount ?: 0) > 0 }
        row(results(aty), 0).performClick()
        val user = shadowOf(aty).nextStartedActivity
        assertEquals(UserCenterActivity::class.java.name to "1002", user.component!!.className to user.getStringExtra("userId"))
    }

    @Test
    fun hotVideosRefusedAfterTheKeywordsShowTheErrorTip() {
        val token = DataManager.getAuthorization()
        // The keywords request waits in the server until the login has gone stale, so only the
        // hot videos asked for after its reply are refused.
        val aty = synchronized(server.store()) {
            openSearch().get().also { DataManager.setAuthorization("stale") }
        }
        val tip = aty.findViewById<XLoadTip>(R.id.loading)
        idleUntil { tip.status != XLoadTip.LoadStatus.loading }
        // The real token is put back once the tip has left loading, and the tip must then read
        // error.
        DataManager.setAuthorization(token)
        assertEquals(XLoadTip.LoadStatus.error, tip.status)
    }

    @Test
    fun aNewSearchAndARefreshThatFindsNothingClearTheShownVideos() {
        val aty = openSearch().get()
        search(aty, "harbour")
        idleUntil { (results(aty).adapter?.itemCount ?: 0) > 0 }
        val list = results(aty)
        row(list, 0)
        search(aty, "sunset")
        // Checked right after the new search, before its reply is waited for, so the harbour rows
        // must already be gone.
        assertEquals(0, shown(list))
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        row(list, 0)
        // With every video removed, a pull to refresh must end at the empty tip with no rows
        // shown.
        server.store().videos.clear()
        swipe(aty).startRefresh()
        val tip = aty.currentFragment!!.requireView().findViewById<XLoadTip>(R.id.loading)
        idleUntil { tip.status == XLoadTip.LoadStatus.empty }
        assertEquals(0, shown(list))
    }

    /** 25 more albums named like the seeded "Harbour city nights". */
    private fun moreAlbums() = server.store().albums.let { albums ->
        for (k in 1..25) albums.add(albums[0].deepCopy().apply { addProperty("id", 9100 + k) })
    }

    @Test
    fun aFailedLoadOfMoreAlbumsIsAskedForAgainAndANewKeywordClearsThem() {
        // The seeded album plus 25 copies, ids 9101 to 9125, gives 26 matches for harbour: a first
        // page of 20, then 6.
        moreAlbums()
        val aty = openSearch().get()
        search(aty, "harbour")
        aty.findViewById<View>(R.id.linlay_02).performClick()
        idleUntil { results(aty).adapter?.itemCount == 20 }
        val list = results(aty)
        val more = swipe(aty).myRefreshAndLoadListen
        // The field takes the returned server, and moreAlbums refills its store so that the second
        // page of 6 exists again.
        server = loadMoreOffline(server, more)
        moreAlbums()
        loadMoreRefusedThenAgain(more)
        idleUntil { list.adapter!!.itemCount == 26 }
        assertEquals(26, list.adapter!!.itemCount)

        row(list, 0)
        search(aty, "weekends")
        aty.findViewById<View>(R.id.linlay_02).performClick()
        // Checked without waiting, so switching to a new word must clear the 26 shown albums at
        // once.
        assertEquals(0, shown(list))
    }
}
