/*
 * Robolectric tests of three dialogs shown on a bare Activity: for each one, a row is clicked, and
 * the test checks that the dialog closed and what reached the CustomCallback. The callback adds
 * onCompare data, or "cancel" for onCancel, to a single list, so the asserted list follows the
 * order of the clicks.
 */
package com.cyvitra.minitiktok.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.widget.dialog.ChooseSexDialog
import com.cyvitra.minitiktok.widget.dialog.CustomConfirmDialog
import com.cyvitra.minitiktok.widget.dialog.UserMoreDialog
import com.syvaro.common.inter.CustomCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val choices = ArrayList<Any?>()
    private val callback = object : CustomCallback {
        override fun onCompare(data: Any?) {
            choices.add(data)
        }

        override fun onCancel() {
            choices.add("cancel")
        }
    }

    private fun android.app.Dialog.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun chooseSexReportsTheRowAndCancelOnlyCloses() {
        // A new dialog is built for each id. Boy reports 1 and girl reports 2, while cancel only
        // closes, so the list ends as [1, 2].
        for (id in listOf(R.id.rl_boy, R.id.rl_girl, R.id.rl_cancel)) {
            val dialog = ChooseSexDialog(activity, callback)
            dialog.show()
            dialog.click(id)
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf<Any?>(1, 2), choices)
    }

    @Test
    fun userMoreReportsAReportAndBlockOrCancelOnlyClose() {
        // Only the report row reports, with 1; block and cancel close without any callback.
        for (id in listOf(R.id.rl_jubao, R.id.rl_lahei, R.id.rl_cancel)) {
            val dialog = UserMoreDialog(activity, callback)
            dialog.show()
            dialog.click(id)
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf<Any?>(1), choices)
    }

    @Test
    fun confirmShowsItsTextsAndReportsConfirmOrCancel() {
        for (id in listOf(R.id.dialog_tv_confirm, R.id.dialog_tv_cancel)) {
            val dialog = CustomConfirmDialog(activity, callback)
            // setText's second string goes to tv_dialog_title and its fourth to the confirm
            // button. Confirm reports true, and cancel reaches onCancel.
            dialog.setText("Title", "Delete this video?", "No", "Yes")
            dialog.show()
            assertEquals("Delete this video?", dialog.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
            assertEquals("Yes", dialog.findViewById<TextView>(R.id.dialog_tv_confirm).text.toString())
            dialog.click(id)
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf<Any?>(true, "cancel"), choices)
    }
}
