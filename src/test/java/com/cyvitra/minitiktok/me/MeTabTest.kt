/*
 * Robolectric tests cover screens reached from the Me tab: coin and VIP recharge paid through a
 * browser, withdrawal, wallet logs with paging, and phone binding. Each test runs against a fresh
 * test server whose store it reads and changes directly. fromMeTab is the entry point and must run
 * first, since it sets meTab and mainScreen for later checks and lifecycle steps. pay and
 * backFromBrowser follow one payment: pick a method, find the server order from the browser link,
 * then cycle the activity so its reload prompt replaces the pay dialog. The Activity extensions
 * read, click and type by view id.
 */
package com.cyvitra.minitiktok.me

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.by.MySmoothRefreshLayout
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.dg.PayDialog
import com.cyvitra.minitiktok.idleUntil
import com.cyvitra.minitiktok.latestToastText
import com.cyvitra.minitiktok.loadMoreRefusedThenAgain
import com.cyvitra.minitiktok.loadMoreOffline
import com.cyvitra.minitiktok.startServer
import com.cyvitra.minitiktok.ui.LaunchActivity
import com.cyvitra.minitiktok.ui.MainActivity
import com.cyvitra.minitiktok.ui.main.four.AreaListAty
import com.cyvitra.minitiktok.ui.main.four.BindPhoneAty
import com.cyvitra.minitiktok.ui.main.four.GoldRechargeAty
import com.cyvitra.minitiktok.ui.main.four.VipRechargeAty
import com.cyvitra.minitiktok.ui.main.four.cash.CashAty
import com.cyvitra.minitiktok.ui.main.four.cash.CashLogAty
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.syvaro.common.utils.PreferenceUtils
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    private var server = startServer()

    @After
    fun stop() = server.stop()

    /**
     * Set only by fromMeTab. Tests later read the Me tab's balances through it after leaving the
     * tab.
     */
    private lateinit var meTab: View
    /**
     * Kept as a controller so a test can take the main screen through its lifecycle when returning
     * to it.
     */
    private lateinit var mainScreen: ActivityController<MainActivity>

    /** Starts the app as a phone does, opens the Me tab and taps its starter [id]: the screen it opens. */
    private fun <T : Activity> fromMeTab(id: Int, cls: Class<T>): ActivityController<T> {
        // Version 1.0.0 and no ads keep the start-up dialogs from covering the tabs.
        server.store().site.addProperty("version", "1.0.0")
        server.store().ads.clear()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        mainScreen = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        val main = mainScreen.get()
        main.findViewById<View>(R.id.linlay_05).performClick()
        // A non-empty name shows the Me tab has loaded the profile. Only then do its starters
        // work.
        idleUntil { main.currentFragment?.view?.findViewById<TextView>(R.id.tv_name)?.text?.isNotEmpty() == true }
        meTab = main.currentFragment!!.requireView()
        meTab.findViewById<View>(id).performClick()
        val next = shadowOf(main).nextStartedActivity
        // The started screen's class is asserted before building it, so a wrong starter fails here
        // and not later inside setup().
        assertEquals(cls.name, next.component!!.className)
        return Robolectric.buildActivity(cls, next).setup()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    /** The row at [i] of a list, laid out as the screen shows it. */
    private fun RecyclerView.row(i: Int): View {
        // The 5000 px height lays out more rows than a phone screen would. A row beyond it makes
        // findViewByPosition return null, and the !! fails the test.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 5000)
        return layoutManager!!.findViewByPosition(i)!!
    }

    /** Picks the payment method [i] in the pay dialog and returns the order the browser was sent to. */
    private fun pay(a: Activity, i: Int): JsonObject {
        val dialog = ShadowDialog.getLatestDialog() as PayDialog
        // i indexes the children of linlay_pay, one per payment method in the order the dialog
        // lays them out.
        dialog.findViewById<LinearLayout>(R.id.linlay_pay).getChildAt(i).performClick()
        idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val browser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        val link = browser.data.toString()
        // The order is matched by the browser link ending in "/pay/" plus its id. first throws if
        // no stored order matches.
        return server.store().orders.first { link.endsWith("/pay/" + it.get("id").asString) }
    }

    /** The user comes back from the browser: the pay dialog gives way to the prompt, whose OK reloads. */
    private fun backFromBrowser(c: ActivityController<out Activity>): Dialog {
        val pay = ShadowDialog.getLatestDialog()
        // Pause, stop, restart, start and resume mirror leaving for the browser and coming back.
        // Returning is what replaces the pay dialog with the prompt.
        c.pause().stop().restart().start().resume()
        val prompt = ShadowDialog.getLatestDialog()
        assertFalse(pay.isShowing)
        assertEquals(c.get().getString(R.string.home_235), prompt.findViewById<TextView>(R.id.update_description).text)
        return prompt
    }

    @Test
    fun coinsPackagePaysInTheBrowserAndOnlyAPaidOrderRaisesTheBalance() {
        val c = fromMeTab(R.id.tv_gold, GoldRechargeAty::class.java)
        val a = c.get()
        assertEquals("Lin Xiao", meTab.findViewById<TextView>(R.id.tv_name).text)
        // The Me tab shows the store's own balance of 120 coins before any payment.
        assertEquals("120", meTab.findViewById<TextView>(R.id.tv_gold_num).text)
        idleUntil { a.text(R.id.tv_gold_num) == "120" }
        assertEquals("800", a.text(R.id.tv_zuan_num))
        // Row 1 is the 300-coin package, whose order carries coin_id 7002.
        val row = a.findViewById<RecyclerView>(R.id.recyclerView).row(1)
        assertEquals("300", row.findViewById<TextView>(R.id.tv_num).text)
        row.performClick()
        val order = pay(a, 0)
        assertEquals("7002", order.get("coin_id").asString)

        val prompt = backFromBrowser(c)
        // The list object is kept so that OK's reload can be detected by a new list replacing it
        // (an identity check).
        val shown = a.list
        prompt.findViewById<View>(R.id.tv_ok).performClick()
        idleUntil { a.list !== shown }
        assertEquals("120", a.text(R.id.tv_gold_num))
        // An unpaid order (status 0) leaves the balance at 120.
        assertEquals(0, order.get("status").asInt)

        server.markPaid(order.get("id").asString)
        a.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).startRefresh()
        // After markPaid, a refresh shows 120 + 300 = 420.
        idleUntil { a.text(R.id.tv_gold_num) == "420" }
        assertEquals("420", a.text(R.id.tv_gold_num))
    }

    @Test
    fun vipPlansShowPriceAndRightsOfTheSelectedPlanAndPay() {
        val c = fromMeTab(R.id.tv_vip, VipRechargeAty::class.java)
        val a = c.get()
        idleUntil { a.text(R.id.tv_price) == "30.00" }
        assertEquals("45.00", a.text(R.id.tv_orgin_price))
        val rights = a.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, rights.adapter!!.itemCount)
        // Switching the banner to plan 2 changes the price and the rights. The two-second idle
        // lets the banner settle before reading them.
        a.findViewById<Banner<*, *>>(R.id.banner1).setCurrentItem(2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("268.00", a.text(R.id.tv_price))
        assertEquals("No ads", rights.row(1).findViewById<TextView>(R.id.tv_name).text)
        assertEquals(6, rights.adapter!!.itemCount)

        a.click(R.id.tv_pay)
        // The third payment method is picked, so the order carries payment_id 6003 along with the
        // selected plan 7102.
        val order = pay(a, 2)
        assertEquals("7102", order.get("vip_id").asString)
        assertEquals("6003", order.get("payment_id").asString)
        backFromBrowser(c)
    }

    @Test
    fun noVipPlansShowTheEmptyState() {
        server.store().vipPackages.clear()
        val a = fromMeTab(R.id.tv_vip, VipRechargeAty::class.java).get()
        val tip = a.findViewById<XLoadTip>(R.id.loading)
        // Waiting until the tip leaves loading means the load has ended before its final state is
        // read.
        idleUntil { tip.status != XLoadTip.LoadStatus.loading }
        assertEquals(XLoadTip.LoadStatus.empty, tip.status)
    }

    @Test
    fun withdrawalChecksEachFieldThenSendsAndCloses() {
        val a = fromMeTab(R.id.tv_cash, CashAty::class.java).get()
        idleUntil { a.text(R.id.tvStonBalance) == "800" }
        assertEquals("300", a.text(R.id.tvItemOne2))
        // Each submit is refused with a different message until the fields it needs are filled. An
        // empty form gives home_212, and amount and name alone give home_214.
        a.click(R.id.btCash)
        assertEquals(a.getString(R.string.home_212), latestToastText())
        a.type(R.id.edit_money, "50")
        a.type(R.id.edit_name, "Lin Xiao")
        a.click(R.id.btCash)
        assertEquals(a.getString(R.string.home_214), latestToastText())
        // Tab 1 shows the USDT form, which needs more fields before it submits.
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.contentChashTwo).visibility)
        a.type(R.id.edit_usdt_name, "lin")
        a.click(R.id.btCash)
        assertEquals(a.getString(R.string.home_217), latestToastText())
        // At this point the store holds exactly one withdrawal log.
        assertEquals(1, server.store().withdrawLogs.size)

        // With itemSourseTwo picked and an address given, the submit goes through and the screen
        // closes with home_210.
        a.click(R.id.itemSourseTwo)
        a.type(R.id.edit_usdt_address, "TXyz123")
        a.click(R.id.btCash)
        idleUntil { a.isFinishing }
        assertEquals(a.getString(R.string.home_210), latestToastText())
        assertEquals(450, server.store().me().get("creator_diamonds").asInt)
        // back on the Me tab, the balance is read again
        mainScreen.pause().stop().restart().start().resume()
        idleUntil { meTab.findViewById<TextView>(R.id.tv_zuan_num).text == "750" }
        assertEquals("750", meTab.findViewById<TextView>(R.id.tv_zuan_num).text)
        assertEquals("TXyz123", server.store().withdrawLogs.last().get("usdt_address").asString)
    }

    @Test
    fun walletLogsPageAndSwitchTabs() {
        // Adds 25 recharge rows, with row k worth k.00 and timed at minute k.
        for (k in 1..25) server.store().rechargeLogs.add(JsonObject().apply {
            addProperty("id", 9000 + k); addProperty("user_id", 1001); addProperty("pay_gate_type", "Card")
            addProperty("real_amount", "$k.00"); addProperty("status", 0); addProperty("created_at", "2026-12-10 10:%02d:00".format(k))
        })
        val a = fromMeTab(R.id.tv_cash_log, CashLogAty::class.java).get()
        fun list() = a.currentFragment!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        fun rows() = a.currentFragment?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0
        idleUntil { rows() > 0 }
        // The first page holds 20 rows, and the row added last (k = 25) comes first.
        assertEquals(20, list().adapter!!.itemCount)
        val first = list().row(0)
        assertEquals("¥25.00", first.findViewById<TextView>(R.id.tv_num).text)
        assertEquals(a.getString(R.string.home_218), first.findViewById<TextView>(R.id.tv_status).text)
        a.currentFragment!!.requireView().findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).autoLoadMore()
        // A second page brings the total to 26, so that page adds 6 rows.
        idleUntil { rows() == 26 }
        assertEquals(26, list().adapter!!.itemCount)

        // linlay_03 and linlay_02 switch the page to the other two logs, each of a different size.
        a.click(R.id.linlay_03)
        idleUntil { rows() in 1..9 }
        assertEquals("-¥100", list().row(0).findViewById<TextView>(R.id.tv_num).text)
        a.click(R.id.linlay_02)
        idleUntil { rows() == 2 }
        assertEquals(2, list().adapter!!.itemCount)
    }

    /** 25 more rows in each wallet log, so that each has a second page. */
    private fun moreLogs() = server.store().run { listOf(rechargeLogs, profitLogs, withdrawLogs) }.forEach { logs ->
        for (k in 1..25) logs.add(logs[0].deepCopy().apply { addProperty("id", 9000 + k) })
    }

    @Test
    fun aFailedLoadOfMoreLogsIsAskedForAgainAndARefreshToNoneClearsTheRows() {
        moreLogs()
        val a = fromMeTab(R.id.tv_cash_log, CashLogAty::class.java).get()
        fun page() = a.currentFragment!!.requireView()
        fun rows() = a.currentFragment?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0
        // Each total is the log's own rows plus the 25 from moreLogs, of which the first page
        // shows 20.
        for ((tab, all) in listOf(R.id.linlay_01 to 26, R.id.linlay_02 to 27, R.id.linlay_03 to 26)) {
            a.click(tab)
            idleUntil { rows() == 20 }
            val more = page().findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).myRefreshAndLoadListen
            // The load-more runs while the server is offline and fails. moreLogs then runs again
            // on the server returned, so the retry finds the same extra rows.
            server = loadMoreOffline(server, more)
            moreLogs()
            loadMoreRefusedThenAgain(more)
            idleUntil { rows() == all }
            assertEquals(all, rows())
        }

        // A refresh that finds no rows left tells the list its rows are gone.
        var told = false
        // onChanged fires only on a whole-list notification, so told shows the adapter announced
        // that all its rows were replaced.
        page().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = true }
        })
        // After the loop the open page is the linlay_03 tab. Emptying withdrawLogs leaves its
        // refresh with no rows.
        server.store().withdrawLogs.clear()
        page().findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).startRefresh()
        idleUntil { page().findViewById<XLoadTip>(R.id.loading).status == XLoadTip.LoadStatus.empty }
        assertTrue(told)
    }

    @Test
    fun phoneBindingTakesTheAreaCodeSendsACodeAndRefusesAWrongOne() {
        val a = fromMeTab(R.id.tv_bind_phone, BindPhoneAty::class.java).get()
        // Submitting before any phone is entered is refused with home_227.
        a.click(R.id.bt_login)
        assertEquals(a.getString(R.string.home_227), latestToastText())
        a.click(R.id.tv_phone_code)
        val pick = shadowOf(a).nextStartedActivityForResult
        val area = Robolectric.buildActivity(AreaListAty::class.java, pick.intent).setup().get()
        val list = area.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.adapter!!.itemCount > 0 }
        list.row(1).performClick()
        // The area list's result is passed back by hand, since the picked row only sets that
        // activity's result. Row 1 yields "+91".
        shadowOf(a).receiveResult(pick.intent, shadowOf(area).resultCode, shadowOf(area).resultIntent)
        assertEquals("+91", a.text(R.id.tv_phone_code))

        val phone = "9876543210"
        a.type(R.id.et_phone, phone)
        a.click(R.id.tv_get_code)
        // The server records the code sent. Meanwhile the button is disabled and counts down,
        // showing a number followed by "s".
        idleUntil { server.lastSmsCode(phone) != null && !a.findViewById<View>(R.id.tv_get_code).isEnabled }
        assertTrue(a.text(R.id.tv_get_code).matches(Regex("\\d+s")))
        a.click(R.id.bt_login)
        assertEquals(a.getString(R.string.home_228), latestToastText())
        // A code with an extra leading character is refused with the server's message, and the
        // screen stays open.
        a.type(R.id.et_code, "x" + server.lastSmsCode(phone))
        a.click(R.id.bt_login)
        idleUntil { latestToastText() == "wrong verification code" }
        assertFalse(a.isFinishing)

        a.type(R.id.et_code, server.lastSmsCode(phone)!!)
        a.click(R.id.bt_login)
        idleUntil { a.isFinishing }
        // A correct code saves the phone both in local preferences and on the server, and the
        // button is enabled again.
        assertEquals(phone, PreferenceUtils.getString("info_mobile", ""))
        assertEquals(phone, server.store().me().get("phone").asString)
        assertTrue(a.findViewById<View>(R.id.tv_get_code).isEnabled)
    }
}
