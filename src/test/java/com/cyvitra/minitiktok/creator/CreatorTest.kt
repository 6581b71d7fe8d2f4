/*
 * Robolectric tests of the creator flows: the creator application, the VIP prompt, publishing a
 * video through its sub-screens, the works manager's tabs, album editing, and the failure paths of
 * uploads and paging. Each test drives real activities against the server from startServer and
 * then reads that server's store to check what was sent. The top-level helpers click views, follow
 * the next started activity and reach the Create tab, and the private helpers build on them:
 * worksManager goes through createTab, and newVideo goes through worksManager. Picker and
 * sub-screen answers go back through the shadow's receiveResult, so each click must start the very
 * request that is read next.
 */
package com.cyvitra.minitiktok.creator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.by.MySmoothRefreshLayout
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.idleUntil
import com.cyvitra.minitiktok.latestToastText
import com.cyvitra.minitiktok.loadMoreRefusedThenAgain
import com.cyvitra.minitiktok.loadMoreOffline
import com.cyvitra.minitiktok.main.launch
import com.cyvitra.minitiktok.startServer
import com.cyvitra.minitiktok.ui.main.four.VipRechargeAty
import com.cyvitra.minitiktok.ui.main.three.CooperHelper2Aty
import com.cyvitra.minitiktok.ui.main.three.CooperHelperAty
import com.cyvitra.minitiktok.ui.main.three.CreationFrg
import com.cyvitra.minitiktok.ui.main.three.cooper.CreateCooperAty
import com.cyvitra.minitiktok.ui.main.three.cooper.EditCooperAty
import com.cyvitra.minitiktok.ui.main.three.createvideo.CreateVideoAty
import com.cyvitra.minitiktok.ui.main.three.createvideo.EditVideoAty
import com.cyvitra.minitiktok.ui.main.three.createvideo.MyCooperListAty
import com.cyvitra.minitiktok.ui.main.three.createvideo.VideoCityAty
import com.cyvitra.minitiktok.ui.main.three.createvideo.VideoPersonAty
import com.cyvitra.minitiktok.ui.main.three.createvideo.VideoTypeListAty
import com.cyvitra.minitiktok.ui.main.three.opus.Opus01Frg
import com.cyvitra.minitiktok.ui.main.three.opus.Opus02Frg
import com.cyvitra.minitiktok.ui.main.three.opus.Opus03Frg
import com.cyvitra.minitiktok.ui.main.three.opus.Opus04Frg
import com.cyvitra.minitiktok.ui.main.three.opus.OpusManageAty
import com.google.gson.JsonObject
import com.syvaro.common.config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Store
import java.io.File
import java.io.RandomAccessFile

/**
 * Finds the view by id and clicks it; an id missing from the current layout gives a null view, and
 * the call then throws.
 */
fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Reads the current text as a String; it works for an EditText too, since EditText is a TextView.
 */
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The screen [from] started, run as the system runs it. */
fun <T : Activity> follow(from: Activity, cls: Class<T>, forResult: Boolean = false): T = Robolectric.buildActivity(cls,
    if (forResult) shadowOf(from).nextStartedActivityForResult.intent else shadowOf(from).nextStartedActivity).setup().get()

/** From the start to the Create tab, once it has read creator/home. */
fun createTab(server: standin.StandInServer): FragmentActivity {
    // Both store changes are made before launch(), so they are already in place when the app
    // starts.
    server.store().site.addProperty("version", "1.0.0")
    server.store().ads.clear()
    val main = launch()
    main.click(R.id.linlay_03)
    // The tab counts as ready only once a CreationFrg is attached and its mapT has entries; a
    // missing fragment or a null mapT keeps the condition false instead of throwing.
    idleUntil { main.supportFragmentManager.fragments.filterIsInstance<CreationFrg>().firstOrNull()?.mapT?.isNotEmpty() == true }
    return main
}

@RunWith(RobolectricTestRunner::class)
class CreatorTest {
    /**
     * A var because a test may swap in the server that loadMoreOffline returns, and stop() must
     * then stop that one.
     */
    private var server = startServer()

    @After
    fun stop() = server.stop()

    /**
     * By default this builds a fresh Create tab. anAlbumCoverTheServerRefusesStopsTheSpinner
     * passes in its existing main, so the works manager opens from that same activity.
     */
    private fun worksManager(main: FragmentActivity = createTab(server)): OpusManageAty {
        main.click(R.id.tv_opus_manage)
        return follow(main, OpusManageAty::class.java)
    }

    /** The publish screen, opened from the works manager. */
    private fun newVideo(): CreateVideoAty {
        val opus = worksManager()
        opus.click(R.id.imgv_create)
        return follow(opus, CreateVideoAty::class.java)
    }

    /** The album editor, opened from the works manager's albums tab. */
    private fun albumEditor(opus: OpusManageAty): EditCooperAty {
        // linlay_04 selects the albums tab. The wait is for exactly one row, which is then tapped
        // to open its editor.
        opus.click(R.id.linlay_04)
        val albums = tab(opus, Opus04Frg::class.java)
        idleUntil { albums.childCount == 1 }
        albums.getChildAt(0).performClick()
        return follow(opus, EditCooperAty::class.java)
    }

    /** Answers the screen's picker request with a file, as the picker does. */
    private fun pick(screen: Activity, button: Int, type: String, name: String, size: Long = 4096) {
        // Files go under DCIM/Camera in the external storage directory; mkdirs creates the folder
        // on first use, and the !! holds because this path always has a parent.
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$name").apply { parentFile!!.mkdirs() }
        // A video gets 4096 bytes of value 1, and setLength then fixes its size. The default of
        // 4096 leaves just those bytes, while 200L shl 20 extends the file to 209,715,200 bytes
        // without writing the rest. An image is a real 90 by 160 JPEG, compressed at quality 90.
        if (type == "video") RandomAccessFile(file, "rw").use { it.write(ByteArray(4096) { 1 }); it.setLength(size) }
        else file.outputStream().use { Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The click must start an activity for result. That request's intent is answered with
        // RESULT_OK, a "type" extra and a "data" list holding one path.
        screen.click(button)
        val request = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("type", type).putStringArrayListExtra("data", arrayListOf(file.absolutePath)))
    }

    /** Runs the sub-screen [screen] opened with [button] and hands its result back. */
    private fun <T : Activity> sub(screen: Activity, button: Int, cls: Class<T>, use: (T) -> Unit) {
        // Same order as pick: click, take the request, build the sub-screen from its intent, let
        // use() act on it, then pass the sub-screen's own result code and intent back to the
        // caller.
        screen.click(button)
        val request = shadowOf(screen).nextStartedActivityForResult
        val sub = Robolectric.buildActivity(cls, request.intent).setup().get()
        use(sub)
        shadowOf(screen).receiveResult(request.intent, shadowOf(sub).resultCode, shadowOf(sub).resultIntent)
    }

    /** The grid of one tab of the works manager. */
    private fun tab(opus: FragmentActivity, cls: Class<*>): RecyclerView {
        // Fragments are looked up by the tag cls.toString(), which for a Class is "class "
        // followed by the full name. The wait lasts until that fragment has a view, and the
        // recyclerView is then read from it.
        idleUntil { opus.supportFragmentManager.findFragmentByTag(cls.toString())?.view != null }
        return opus.supportFragmentManager.findFragmentByTag(cls.toString())!!.requireView().findViewById(R.id.recyclerView)
    }

    /**
     * Collects the text of view id from each attached child, in child order; rows that are not
     * laid out as children are left out.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** The pull-to-refresh and load-more gestures of the list. */
    private fun gestures(list: RecyclerView) =
        generateSequence(list.parent) { it.parent }.filterIsInstance<MySmoothRefreshLayout>().first().myRefreshAndLoadListen

    /** Adds [n] videos of mine, ids from [from] on: on the shelf when [checked], else under review. */
    private fun videos(from: Int, n: Int, checked: Boolean) = repeat(n) {
        // Each video belongs to user 1001, the same user_id the album tests treat as mine. A check
        // of 1 puts it on the shelf and 0 puts it under review, and the ids run from through from
        // + n - 1, so videos(5001, 16, …) adds 5001 to 5016.
        server.store().videos.add(JsonObject().apply {
            addProperty("id", from + it); addProperty("user_id", 1001); addProperty("title", "Clip ${from + it}")
            addProperty("check", if (checked) 1 else 0); addProperty("status", 1)
        })
    }

    /** Ticks the first row of the under-review tab and deletes it. */
    private fun deleteFirst(opus: FragmentActivity, grid: RecyclerView) {
        // The order matters: tv_right first, then the row's check box, then tv_up, which sits in
        // the Opus02Frg's own view rather than the activity's, then tv_ok in the latest dialog.
        opus.click(R.id.tv_right)
        grid.getChildAt(0).findViewById<View>(R.id.relay_check).performClick()
        opus.supportFragmentManager.findFragmentByTag(Opus02Frg::class.java.toString())!!.requireView().findViewById<View>(R.id.tv_up).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
    }

    /**
     * True only while a latest dialog exists and is showing; when no dialog has been shown, the ?.
     * call yields null and the result is false.
     */
    private fun spinning() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun applyForCreator() {
        // With apply_status 3 and a reason set, the helper screen must show tv_des with that
        // reason, and after the apply tap the stored status must be 1.
        server.store().me().addProperty("apply_status", 3)
        server.store().me().addProperty("apply_status_des", "The avatar must show your face")
        val main = createTab(server)
        main.click(R.id.tv_creator_apply)
        val helper = follow(main, CooperHelperAty::class.java)
        assertEquals(View.VISIBLE, helper.findViewById<View>(R.id.tv_des).visibility)
        assertEquals("The avatar must show your face", helper.text(R.id.tv_des))
        helper.click(R.id.imgv_c_01)
        // The imgv_c_01 tap is checked only by the class name in the started intent; that screen
        // is never built.
        assertEquals(CooperHelper2Aty::class.java.name, shadowOf(helper).nextStartedActivity.component?.className)
        helper.click(R.id.imgv_apply)
        idleUntil { latestToastText() == "Application received, no further application possible" }
        assertEquals("Application received, no further application possible", latestToastText())
        // Store.i reads the field back as an Int from the server's record of me.
        assertEquals(1, Store.i(server.store().me(), "apply_status"))
    }

    @Test
    fun aUserWhoIsNotVipIsAskedToBecomeOne() {
        // With vip_level 0 the album screen must open a dialog, and its tv_ok must start
        // VipRechargeAty.
        server.store().me().addProperty("vip_level", 0)
        val main = createTab(server)
        main.click(R.id.tv_create_album)
        val create = follow(main, CreateCooperAty::class.java)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        assertEquals(VipRechargeAty::class.java.name, shadowOf(create).nextStartedActivity.component?.className)
    }

    @Test
    fun publishAVideoIntoAnAlbum() {
        val create = newVideo()
        create.findViewById<EditText>(R.id.edit_title2).setText("A walk along the old harbour")
        // Title, poster and video are all set but no category is, so the first submit must give
        // the Choose a category toast.
        pick(create, R.id.linlay_add_img, "img_photo", "poster.jpg")
        pick(create, R.id.linlay_add_video, "video", "walk.mp4")
        create.click(R.id.relay_ok)
        assertEquals("Choose a category", latestToastText())
        sub(create, R.id.tv_add_video_type, VideoTypeListAty::class.java) { types ->
            val list = types.findViewById<RecyclerView>(R.id.recyclerView)
            // Waits for more than two rows, then taps the first two. Their ids show up later as
            // "1,2" in type_ids, and their labels as "#Travel    #Food    ", each name followed by
            // four spaces.
            idleUntil { list.childCount > 2 }
            list.getChildAt(0).performClick()
            list.getChildAt(1).performClick()
            types.click(R.id.tv_right)
        }
        assertEquals("#Travel    #Food    ", create.text(R.id.tv_video_type))
        sub(create, R.id.relay_07, MyCooperListAty::class.java) { albums ->
            albums.click(R.id.tv_right)
            assertEquals("Choose an album first", latestToastText())
            val list = albums.findViewById<RecyclerView>(R.id.recyclerView)
            idleUntil { list.childCount == 1 }
            list.getChildAt(0).performClick()
            albums.click(R.id.tv_right)
        }
        assertEquals("My weekends", create.text(R.id.tv_cooper_name))
        sub(create, R.id.relay_city, VideoCityAty::class.java) { city ->
            city.findViewById<EditText>(R.id.edit_city).setText("Shenzhen")
            city.click(R.id.tv_right)
        }
        // relay_01 is tapped on the audience screen; the check below expects the label Fans only.
        sub(create, R.id.relay_fan, VideoPersonAty::class.java) { it.click(R.id.relay_01) }
        assertEquals("Shenzhen" to "Fans only", create.text(R.id.tv_city) to create.text(R.id.tv_fan))
        create.click(R.id.relay_ok)
        // Success is taken to be the screen finishing; the stored video is then found by its
        // title.
        idleUntil(20_000) { create.isFinishing }
        val video = server.store().videos.first { Store.s(it, "title") == "A walk along the old harbour" }
        // Worked case: the two tapped categories give "1,2", the picked album gives 3002, and the
        // typed city is stored as typed.
        assertEquals(listOf("1,2", "3002", "Shenzhen"), listOf("type_ids", "album_id", "city").map { Store.s(video, it) })
    }

    @Test
    fun worksManagerTakesAVideoOffTheShelfAndEditsOne() {
        val opus = worksManager()
        val grid = tab(opus, Opus01Frg::class.java)
        idleUntil { grid.childCount == 2 }
        // Sorted because row order is not part of the check: one of the two videos is on the shelf
        // and one is off.
        assertEquals(listOf("Off shelf", "On shelf"), grid.texts(R.id.tv_status).sorted())
        opus.click(R.id.tv_right)
        // indexOf finds the on-shelf row wherever it sits; its check box is ticked before tv_down
        // takes it off.
        grid.getChildAt(grid.texts(R.id.tv_status).indexOf("On shelf")).findViewById<View>(R.id.relay_check).performClick()
        opus.click(R.id.tv_down)
        // Waits until there are two rows and both read Off shelf.
        idleUntil { grid.childCount == 2 && grid.texts(R.id.tv_status) == listOf("Off shelf", "Off shelf") }
        assertEquals(listOf("Off shelf", "Off shelf"), grid.texts(R.id.tv_status))

        // Tapping the first row's image opens the editor, and the title field is read only once it
        // is non-empty.
        grid.getChildAt(0).findViewById<View>(R.id.imgv).performClick()
        val edit = follow(opus, EditVideoAty::class.java)
        idleUntil { edit.text(R.id.edit_title2).isNotEmpty() }
        val old = edit.text(R.id.edit_title2)
        edit.findViewById<EditText>(R.id.edit_title2).setText("$old, cut again")
        edit.click(R.id.relay_ok)
        idleUntil { edit.isFinishing }
        assertEquals("Saved", latestToastText())
        // Exactly one stored video must have the new title, so the edit changed an existing record
        // rather than adding one.
        assertEquals(1, server.store().videos.count { Store.s(it, "title") == "$old, cut again" })
    }

    @Test
    fun worksManagerDeletesAVideoUnderReviewAndEditsAnAlbum() {
        val opus = worksManager()
        opus.click(R.id.linlay_02)
        val grid = tab(opus, Opus02Frg::class.java)
        // The tab holds one video under review. After it is deleted, the tab label must end in "
        // 0" and the store must no longer have video 2008.
        idleUntil { grid.childCount == 1 }
        opus.click(R.id.tv_right)
        grid.getChildAt(0).findViewById<View>(R.id.relay_check).performClick()
        opus.supportFragmentManager.findFragmentByTag(Opus02Frg::class.java.toString())!!.requireView().findViewById<View>(R.id.tv_up).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        idleUntil { opus.text(R.id.tv_02).endsWith(" 0") }
        assertEquals(null, server.store().video("2008"))

        opus.click(R.id.linlay_03)
        // The third tab must show exactly one row, Cooking dumplings at home; the album editor is
        // then opened from the albums tab.
        val paid = tab(opus, Opus03Frg::class.java)
        idleUntil { paid.childCount == 1 }
        assertEquals(listOf("Cooking dumplings at home"), paid.texts(R.id.tv_name))
        val edit = albumEditor(opus)
        assertEquals("My weekends", edit.text(R.id.edit_title))
        edit.findViewById<EditText>(R.id.edit_title).setText("Weekend trips")
        edit.click(R.id.relay_ok)
        idleUntil { edit.isFinishing }
        assertEquals("Saved", latestToastText())
        // The album is found by id 3002, and its album_name must now be the new title.
        assertEquals("Weekend trips", Store.s(server.store().albums.first { Store.s(it, "id") == "3002" }, "album_name"))
    }

    @Test
    fun anAlbumCoverTheServerRefusesStopsTheSpinner() {
        // Any text the app appends after the '#' becomes a URL fragment, and an HTTP client does
        // not send a fragment to the server.
        AppConfig.upload_url = server.baseUrl() + "/upload#"  // the upload arrives without its sign, and is refused
        val main = createTab(server)
        main.click(R.id.tv_create_album)
        val create = follow(main, CreateCooperAty::class.java)
        pick(create, R.id.imgv_add, "img_photo", "album.jpg")
        create.findViewById<EditText>(R.id.edit_title).setText("Night walks")
        create.click(R.id.relay_ok)
        // The refusal's message must appear as the toast, and spinning() must then be false, so
        // the progress dialog was closed on the error path.
        idleUntil { latestToastText() == "bad sign" }
        assertEquals(false, spinning())

        // worksManager(main) reuses this main activity. The new cover goes to the same upload_url
        // and must fail with the generic toast.
        val edit = albumEditor(worksManager(main))
        pick(edit, R.id.imgv_add, "img_photo", "album2.jpg")
        edit.click(R.id.relay_ok)
        idleUntil { latestToastText() == "Failed to submit, please try again" }
        assertEquals(false, spinning())
    }

    @Test
    fun aVideoOverTheSizeLimitIsNotPublished() {
        val create = newVideo()
        create.findViewById<EditText>(R.id.edit_title2).setText("A walk along the old harbour")
        pick(create, R.id.linlay_add_img, "img_photo", "poster.jpg")
        // 200L shl 20 is 200 × 1,048,576 = 209,715,200 bytes, exactly 200 MB. A file of that size
        // must be refused, and the submit that follows must then report that nothing is selected.
        pick(create, R.id.linlay_add_video, "video", "long.mp4", 200L shl 20)
        assertEquals("The video must be smaller than 200 MB", latestToastText())
        create.click(R.id.relay_ok)
        assertEquals("Nothing selected", latestToastText())
    }

    @Test
    fun theAlbumPickerKeepsTheTappedAlbumOverARefresh() {
        sub(newVideo(), R.id.relay_07, MyCooperListAty::class.java) { albums ->
            val list = albums.findViewById<RecyclerView>(R.id.recyclerView)
            idleUntil { list.childCount == 1 }
            list.getChildAt(0).performClick()
            // The album's name changes on the server after the tap. The refresh must show the new
            // name, and the returned cooperId must still be 3002, the tapped album.
            server.store().album("3002").addProperty("album_name", "Weekend trips")
            gestures(list).refreshStart()
            idleUntil { list.texts(R.id.tv_title) == listOf("Weekend trips") }
            albums.click(R.id.tv_right)
            assertEquals("3002", shadowOf(albums).resultIntent?.getStringExtra("cooperId"))
        }
    }

    @Test
    fun theAlbumPickerEmptiesWhenARefreshFindsNoAlbums() {
        sub(newVideo(), R.id.relay_07, MyCooperListAty::class.java) { albums ->
            val list = albums.findViewById<RecyclerView>(R.id.recyclerView)
            idleUntil { list.childCount == 1 }
            // removeIf compares user_id as a string, so every album of user 1001 is removed. The
            // refresh must then empty the list and set the tip to empty.
            server.store().albums.removeIf { Store.s(it, "user_id") == "1001" }
            gestures(list).refreshStart()
            idleUntil { albums.findViewById<XLoadTip>(R.id.loading).status == XLoadTip.LoadStatus.empty && list.childCount == 0 }
            assertEquals(0, list.childCount)
        }
    }

    @Test
    fun theOnShelfTabReloadsFromPageOneAndStopsTheSpinnerOnARefusal() {
        videos(5001, 16, checked = true)  // 18 on the shelf: pages of 15 and 3
        val opus = worksManager()
        val grid = tab(opus, Opus01Frg::class.java)
        // itemCount counts every loaded row, not only the laid-out children; loadMoreStart then
        // brings in page two, so 15 + 3 = 18.
        idleUntil { grid.adapter!!.itemCount == 15 }
        gestures(grid).loadMoreStart()
        idleUntil { grid.adapter!!.itemCount == 18 }
        opus.click(R.id.tv_right)
        grid.getChildAt(0).findViewById<View>(R.id.relay_check).performClick()
        opus.click(R.id.tv_down)
        // After the take-down the grid starts again from page one: 15 rows, and the first now
        // reads Off shelf.
        idleUntil { grid.adapter!!.itemCount == 15 && grid.texts(R.id.tv_status)[0] == "Off shelf" }
        assertEquals(15 to "Off shelf", grid.adapter!!.itemCount to grid.texts(R.id.tv_status)[0])

        opus.click(R.id.tv_right)
        grid.getChildAt(0).findViewById<View>(R.id.relay_check).performClick()
        server.store().videos.remove(server.store().video("5016"))  // gone from the server meanwhile
        opus.click(R.id.tv_down)
        // The refused take-down must give Operation failed, and the progress dialog must not be
        // left showing.
        idleUntil { latestToastText() == "Operation failed" }
        assertEquals(false, spinning())
    }

    @Test
    fun theUnderReviewTabLoadsAFailedPageAgain() {
        videos(5001, 31, checked = false)  // 32 under review: pages of 15, 15 and 2
        val opus = worksManager()
        opus.click(R.id.linlay_02)
        val grid = tab(opus, Opus02Frg::class.java)
        idleUntil { grid.adapter!!.itemCount == 15 }
        // The 32 are the 31 added here plus video 2008. The first load of page two is refused and
        // the second succeeds, so the 15 rows become 30.
        loadMoreRefusedThenAgain(gestures(grid))
        idleUntil { grid.adapter!!.itemCount == 30 }
        assertEquals(30, grid.adapter!!.itemCount)

        // The returned server is kept in the field so stop() stops it. The same 31 videos are
        // added to its store, so that a third page of 2 exists.
        server = loadMoreOffline(server, gestures(grid))
        videos(5001, 31, checked = false)
        gestures(grid).loadMoreStart()
        idleUntil { grid.adapter!!.itemCount == 32 }
        assertEquals(32, grid.adapter!!.itemCount)
    }

    @Test
    fun theUnderReviewTabReloadsFromPageOneAfterADeleteAndStopsTheSpinnerOnARefusal() {
        videos(5001, 16, checked = false)  // 17 under review: pages of 15 and 2
        val opus = worksManager()
        opus.click(R.id.linlay_02)
        val grid = tab(opus, Opus02Frg::class.java)
        idleUntil { grid.adapter!!.itemCount == 15 }
        gestures(grid).loadMoreStart()
        idleUntil { grid.adapter!!.itemCount == 17 }
        deleteFirst(opus, grid)
        // One delete leaves 17 - 1 = 16, which the tab label must show, and the grid reloads from
        // page one, so 15 rows.
        idleUntil { opus.text(R.id.tv_02).endsWith(" 16") && grid.adapter!!.itemCount == 15 }
        assertEquals(15, grid.adapter!!.itemCount)

        server.store().videos.remove(server.store().video("5015"))  // gone from the server meanwhile
        // The second delete runs after video 5015 has been removed from the store, and it must end
        // in the Operation failed toast with no spinner left.
        deleteFirst(opus, grid)
        idleUntil { latestToastText() == "Operation failed" }
        assertEquals(false, spinning())
    }
}
