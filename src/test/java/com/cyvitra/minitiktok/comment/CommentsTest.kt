/*
 * Follows comments, replies, mentions, likes and follows through the app's screens against the
 * local server. The server's store comes seeded with users, comments, likes and follows, and the
 * tests inspect it after each action. The server is created per test, with a site version set and
 * ads cleared before any launch, and the @After clears the token and stops it. The helpers open
 * screens as a user does: tab clicks a bottom tab on a fresh main screen, open clicks a view and
 * builds the activity it started, row lays a list out and returns one row's view, and pull returns
 * the listener that a pull on the list calls. panelFromFeed reaches the comment panel of video
 * 2006 from the home feed.
 */
package com.cyvitra.minitiktok.comment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.by.MyRefreshAndLoadListen
import com.by.MySmoothRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.idleUntil
import com.cyvitra.minitiktok.latestToastText
import com.cyvitra.minitiktok.loadMoreRefusedThenAgain
import com.cyvitra.minitiktok.main.launch
import com.cyvitra.minitiktok.startServer
import com.cyvitra.minitiktok.ui.main.comment.CommentAty
import com.cyvitra.minitiktok.ui.main.comment.CommentListAty
import com.cyvitra.minitiktok.ui.main.comment.FansListAty
import com.cyvitra.minitiktok.ui.main.comment.QListAty
import com.cyvitra.minitiktok.ui.main.comment.ZanListAty
import com.cyvitra.minitiktok.ui.main.four.MyAttenListAty
import com.cyvitra.minitiktok.ui.main.one.PlayListActivity
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sunhapper.spedittool.view.SpEditText
import com.syvaro.common.config.DataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    /**
     * apply runs before the first launch in every test, so the main screen always starts from this
     * state.
     */
    private val server = startServer().apply { store().site.addProperty("version", "1.0.0"); store().ads.clear() }

    @After
    fun stop() {
        // Tests act as other users by setting tokens in DataManager. Clearing the token here keeps
        // it from leaking into the next test.
        DataManager.setAuthorization("")
        server.stop()
    }

    /** The main screen with tab [tab] shown. */
    private fun tab(tab: Int) = launch().apply { findViewById<View>(tab).performClick(); idleUntil(300) { false } }

    /** Clicks [id] on [from] and builds the screen that starts. */
    private fun <T : Activity> open(from: Activity, id: Int, cls: Class<out T>): T {
        // nextStartedActivity takes the intent out of the shadow's queue, so each click is matched
        // with exactly one started screen.
        from.findViewById<View>(id).performClick()
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get()!!
    }

    /** Row [i] of a list, laid out. */
    private fun RecyclerView.row(i: Int): View {
        // Measuring and laying the list out at a fixed 1080x1920 binds the rows that fit, so
        // findViewHolderForAdapterPosition can find them. The !! fails the test if row i is not
        // bound.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.rows(): RecyclerView = findViewById(R.id.recyclerView)
    /** What a pull on the list's refresh layout calls. */
    private fun Activity.pull(): MyRefreshAndLoadListen = findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).myRefreshAndLoadListen

    /** 25 more comments of Mia mentioning Lin on Lin's video 2006, 25 more likes of Lin's reply, 25 more fans of Lin. */
    private fun seedMany() = server.store().run {
        // Adds 25 of each item: comments with ids 8001 to 8025 and users 5001 to 5025, so every
        // list grows past a first page of 20. The comment content is the mention JSON for user
        // 1001, and each follow is stored as the text follower:followed.
        for (i in 1..25) {
            comments.add(JsonObject().apply {
                addProperty("id", 8000 + i); addProperty("root_id", 8000 + i); addProperty("user_id", 1002)
                addProperty("module", "video"); addProperty("svalue", "2006"); addProperty("parent_id", 0)
                addProperty("content", "[{\"content\":\"Lin Xiao\",\"code\":\"1001\"}]"); add("mentions", JsonArray().apply { add("1001") })
            })
            commentLikes.add(JsonObject().apply { addProperty("user_id", 1002); addProperty("comment_id", 9002) })
            users.add(JsonObject().apply { addProperty("id", 5000 + i); addProperty("nick", "Fan $i") })
            follows.add("${5000 + i}:1001")
        }
    }

    /** The comment panel of video 2006, opened by the comment button of the home feed. */
    private fun panelFromFeed(): CommentAty {
        // A fresh launch whose feed loads from the server; the wait below ends once the adapter
        // has any items.
        val main = launch()
        val feed = main.findViewById<View>(R.id.fralay_content).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { (feed.adapter?.itemCount ?: 0) > 0 }
        // The feed's adapter data is searched for video 2006 by id. Scrolling there and laying the
        // list out lets row find that item's view holder.
        val index = (feed.adapter as BaseQuickAdapter<VideoResponse, *>).data.indexOfFirst { it.id == "2006" }
        feed.scrollToPosition(index)
        feed.row(index).findViewById<View>(R.id.tv_comment).performClick()
        // The comment button starts CommentAty, and its intent is built into the screen under
        // test.
        return Robolectric.buildActivity(CommentAty::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun commentPanelShowsRepliesAndWritesCommentsRepliesMentionsAndLikes() {
        val aty = panelFromFeed()
        val list = aty.rows()
        val edit = aty.findViewById<SpEditText>(R.id.edit_chat)
        // The list shows two top-level comments while the total reads three, because the count
        // includes the one reply shown inside row 1.
        idleUntil { aty.list.size == 2 }
        assertEquals("3 comments", aty.findViewById<TextView>(R.id.tv_total).text.toString())
        assertEquals(" Nice one   @Lin Xiao", list.row(0).text(R.id.tv_content))
        val replies = list.row(1).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Thanks! It was the old town market.", replies.row(0).text(R.id.tv_content))

        val before = server.store().comments.size
        // Sending with an empty box only shows a toast, and the server's comment count must not
        // change.
        aty.click(R.id.t_send)
        assertEquals("Write something first", latestToastText())
        assertEquals(before, server.store().comments.size)

        // Clicking tv_time on row 1 picks that comment as the reply target. Clicking the row
        // itself turns the box back into a plain comment (hint Add a comment…), and a second click
        // on tv_time brings back the hint ReplySam Wu.
        list.row(1).findViewById<View>(R.id.tv_time).performClick()
        list.row(1).performClick()
        assertEquals("Add a comment…", edit.hint.toString())
        list.row(1).findViewById<View>(R.id.tv_time).performClick()
        assertEquals("ReplySam Wu", edit.hint.toString())
        edit.setText("Me too")
        aty.click(R.id.t_send)
        // Waits until both the server store and the nested reply list show the new reply. After
        // the send, the hint returns to a plain comment.
        idleUntil { server.store().comments.size == before + 1 && list.row(1).findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 }
        assertEquals(" Me too ", list.row(1).findViewById<RecyclerView>(R.id.recyclerView).row(1).text(R.id.tv_content))
        assertEquals("Add a comment…", edit.hint.toString())

        // imgv_q opens the mention picker, which is filled with the two users in listAtten2. Mia
        // Chen is found by name because the order of the two is not assumed.
        aty.click(R.id.imgv_q)
        val picker = aty.findViewById<RecyclerView>(R.id.recyclerView2)
        idleUntil { aty.listAtten2.size == 2 }
        val mia = (0..1).first { picker.row(it).text(R.id.tv_name) == "Mia Chen" }
        picker.row(mia).performClick()
        // relay_top2 closes the picker and leaves the mention in the edit box; hello is appended
        // after it.
        aty.click(R.id.relay_top2)
        edit.append("hello")
        aty.click(R.id.t_send)
        idleUntil { aty.list.size == 3 }
        assertEquals(" @Mia Chen hello ", list.row(0).text(R.id.tv_content))
        // The stored content is mention JSON held inside a string, so the code of user 1002
        // appears with escaped quotes in the store's toString.
        assertTrue(server.store().comments.last().toString().contains("\\\"code\\\":\\\"1002\\\""))

        // The new comment is row 0. Liking it must raise its count to 1, and its avatar opens
        // UserCenterActivity with userId 1001.
        list.row(0).findViewById<View>(R.id.linlay_zan).performClick()
        idleUntil { list.row(0).text(R.id.tv_num) == "1" }
        list.row(0).findViewById<View>(R.id.imgv_head).performClick()
        val next = shadowOf(aty).nextStartedActivity
        assertEquals(UserCenterActivity::class.java.name, next.component!!.className)
        assertEquals("1001", next.getStringExtra("userId"))
    }

    @Test
    fun mentionsCommentsAndLikesShowInTheMessageListsAndOpenThePlayer() {
        // Posting with token tok-1002 makes Mia Chen the author of the new comment; the like later
        // on uses tok-1003, which makes Sam Wu the liker.
        DataManager.setAuthorization("tok-1002")
        val panel = panelFromFeed()
        idleUntil { panel.list.size == 2 }
        panel.click(R.id.imgv_q)
        panel.findViewById<EditText>(R.id.edit_search).setText("Lin")
        panel.click(R.id.tv_search)
        // A search for Lin must give exactly one result in listAttenSearch, and choosing it puts a
        // mention of Lin Xiao into the comment.
        idleUntil { panel.listAttenSearch.size == 1 }
        panel.findViewById<RecyclerView>(R.id.recyclerView3).row(0).performClick()
        panel.click(R.id.relay_top2)
        panel.findViewById<SpEditText>(R.id.edit_chat).append("see this")
        panel.click(R.id.t_send)
        idleUntil { panel.list.size == 3 }
        DataManager.setAuthorization("tok-1003")
        // After the new comment went to the top, the comment that has a reply is row 2. The like
        // goes to its first reply and raises the store's like count to two.
        panel.rows().row(2).findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<View>(R.id.linlay_zan).performClick()
        idleUntil { server.store().commentLikes.size == 2 }
        DataManager.setAuthorization("")

        val messages = tab(R.id.linlay_04)
        // Both the comments list and the mentions list must show the new comment first, by Mia
        // Chen, with the mention text directly before the typed words.
        for ((starter, cls) in listOf(R.id.tv_msg_comments to CommentListAty::class.java, R.id.tv_msg_mentions to QListAty::class.java)) {
            val aty = open(messages, starter, cls)
            idleUntil { aty.rows().adapter!!.itemCount >= 2 }
            assertEquals("Mia Chen", aty.rows().row(0).text(R.id.tv_name))
            assertEquals(" @Lin Xiaosee this", aty.rows().row(0).text(R.id.tv_content))
        }
        val likes = open(messages, R.id.tv_msg_likes, ZanListAty::class.java)
        idleUntil { likes.rows().adapter!!.itemCount == 2 }
        assertEquals("Sam Wu", likes.rows().row(0).text(R.id.tv_name))
        // Tapping the liked item's image must start PlayListActivity with a video list that holds
        // video 2006. The start is awaited with idleUntil before the intent is taken.
        likes.rows().row(0).findViewById<View>(R.id.imgv).performClick()
        idleUntil { shadowOf(likes).peekNextStartedActivity() != null }
        val play = shadowOf(likes).nextStartedActivity
        assertEquals(PlayListActivity::class.java.name, play.component!!.className)
        assertTrue(play.getStringExtra("videoList_str")!!.contains("\"id\":2006"))
        val player = Robolectric.buildActivity(PlayListActivity::class.java, play).setup().get()
        // The player's comment button must pass 2006 as svalue, the same key the seeded comments
        // use for their video.
        player.recyclerView.row(0).findViewById<View>(R.id.tv_comment).performClick()
        assertEquals("2006", shadowOf(player).nextStartedActivity.getStringExtra("svalue"))
    }

    @Test
    fun followAndUnfollowChangeTheRowAndBothUsersLists() {
        // The fans list shows two rows. Ava Zhou is shown with +Follow until her button is
        // clicked; after that the store must record 1001 following 1004.
        val fans = open(tab(R.id.linlay_04), R.id.tv_msg_fans, FansListAty::class.java)
        idleUntil { fans.rows().adapter!!.itemCount == 2 }
        val row = (0..1).first { fans.rows().row(it).text(R.id.tv_name) == "Ava Zhou" }
        assertEquals("+Follow", fans.rows().row(row).text(R.id.tv_atten))
        fans.rows().row(row).findViewById<View>(R.id.tv_atten).performClick()
        idleUntil { fans.rows().row(row).text(R.id.tv_atten) == "Following" }
        assertTrue(server.store().isFollowing("1001", "1004"))

        // The Me tab's follows list then holds three users. Unfollowing Sam Wu sets is_follow to 0
        // in the row data, shows a toast, and removes the follow of 1003 by 1001 from the store.
        val follows = open(tab(R.id.linlay_05), R.id.tv_me_follows, MyAttenListAty::class.java)
        idleUntil { follows.rows().adapter!!.itemCount == 3 }
        val sam = (0..2).first { follows.rows().row(it).text(R.id.tv_name) == "Sam Wu" }
        follows.rows().row(sam).findViewById<ImageView>(R.id.imgv_is_atten).performClick()
        idleUntil { follows.list[sam]["is_follow"] == "0" }
        assertEquals("取消关注", latestToastText())
        assertFalse(server.store().isFollowing("1001", "1003"))

        // Ava's user center opens her fans list, whose only fan is Lin Xiao. The follow button is
        // hidden on that row, and tapping the row passes userId 1001.
        follows.rows().row((0..2).first { follows.rows().row(it).text(R.id.tv_name) == "Ava Zhou" }).performClick()
        val ava = Robolectric.buildActivity(UserCenterActivity::class.java, shadowOf(follows).nextStartedActivity).setup().get()
        val avaFans = open(ava, R.id.tv_fen, FansListAty::class.java)
        idleUntil { avaFans.rows().adapter!!.itemCount == 1 }
        assertEquals("Lin Xiao", avaFans.rows().row(0).text(R.id.tv_name))
        assertEquals(View.GONE, avaFans.rows().row(0).findViewById<View>(R.id.tv_atten).visibility)
        avaFans.rows().row(0).performClick()
        assertEquals("1001", shadowOf(avaFans).nextStartedActivity.getStringExtra("userId"))
    }

    @Test
    fun aCommentThatCannotBeSentClosesTheWaitingDialog() {
        val panel = panelFromFeed()
        idleUntil { panel.list.size == 2 }
        // The server is stopped after the comments have loaded, so the send shows a waiting dialog
        // that must close once the request fails.
        server.stop()
        panel.findViewById<SpEditText>(R.id.edit_chat).setText("Hello")
        panel.click(R.id.t_send)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        idleUntil { !dialog.isShowing }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aLikeAfterPagingShowsEachCommentOnce() {
        // With 25 more comments on video 2006, the first page holds 20 and a load-more brings the
        // list to 27. A like then changes the list, after which no id may appear twice and the
        // liked row must show 1.
        seedMany()
        val panel = panelFromFeed()
        idleUntil { panel.list.size == 20 }
        panel.pull().loadMoreStart()
        idleUntil { panel.list.size == 27 }
        panel.rows().row(0).findViewById<View>(R.id.linlay_zan).performClick()
        idleUntil { panel.list.size != 27 }
        assertEquals(panel.list.map { it["id"] }.distinct().size, panel.list.size)
        assertEquals("1", panel.rows().row(0).text(R.id.tv_num))
    }

    @Test
    fun messageListsLoadAFailedPageAgainAndDropTheirRowsWhenARefreshComesBackEmpty() {
        // Every message list first shows a page of 20. loadMoreRefusedThenAgain makes one
        // load-more fail under an unknown token and then repeats it, after which the list must
        // hold its full total.
        seedMany()
        val messages = tab(R.id.linlay_04)
        val lists = listOf(R.id.tv_msg_comments to CommentListAty::class.java, R.id.tv_msg_mentions to QListAty::class.java,
            R.id.tv_msg_likes to ZanListAty::class.java, R.id.tv_msg_fans to FansListAty::class.java).map { (starter, cls) -> open(messages, starter, cls) }
        // The totals follow the order of lists: 27 comments, 26 mentions, 26 likes and 27 fans.
        for ((aty, total) in lists.zip(listOf(27, 26, 26, 27))) {
            idleUntil { aty.rows().adapter!!.itemCount == 20 }
            loadMoreRefusedThenAgain(aty.pull())
            idleUntil { aty.rows().adapter!!.itemCount == total }
            assertEquals(aty.javaClass.simpleName, total, aty.rows().adapter!!.itemCount)
            aty.rows().row(0) // the rows are on screen
        }
        // With the stored comments and follows cleared, a refresh of each list must come back with
        // no rows and leave no view holder at position 0.
        server.store().comments.clear()
        server.store().follows.clear()
        for (aty in lists) {
            aty.pull().refreshStart()
            idleUntil { aty.rows().adapter!!.itemCount == 0 }
            assertNull(aty.javaClass.simpleName, aty.rows().findViewHolderForAdapterPosition(0))
        }
    }
}
