/*
 * Hosts three record tabs in one fragment container. The intent extra type picks the first tab:
 * wallet opens CashLog01Frg, shouyi opens CashLog02Frg, and any other value, or none at all, opens
 * CashLog03Frg. mainClick switches tabs by view id, index holds the active tab so clicking it
 * again does nothing, and setSelector highlights the matching title and indicator. list_tv and
 * list_v are filled in onCreate and must exist before mainClick runs, because it dereferences them
 * with !!.
 */
package com.cyvitra.minitiktok.ui.main.four.cash

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.onlyleague.R

class CashLogAty : BaseAty() {
    /**
     * Active tab from 1 to 3; onCreate always sets it to match the fragment it adds.
     */
    var index = 3
    /**
     * Tab titles and indicator views are kept in the same order, so position i in one matches
     * position i in the other.
     */
    var list_tv: Array<TextView>? = null
    var list_v: Array<View>? = null

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.aty_cash_log
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTopview(findViewById(R.id.relay_top_bg), "#00000000")
        findViewById<TextView>(R.id.tv_title)?.text = getStrings(com.cnapp221201.cn221201.R.string.home_225)
        findViewById<TextView>(R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))
        // Null when the extra is absent, which falls through to the else branch.
        val type = intent.getStringExtra("type")
        list_tv = arrayOf(
            findViewById<TextView>(R.id.tv_01),
            findViewById<TextView>(R.id.tv_02),
            findViewById<TextView>(R.id.tv_03)
        )
        list_v = arrayOf(
            findViewById(R.id.v_01),
            findViewById(R.id.v_02),
            findViewById(R.id.v_03)
        )
        when {
            type == "wallet" -> {
                addFragment(CashLog01Frg::class.java, null)
                setSelector(findViewById<TextView>(R.id.tv_01), list_tv!!, list_v!!)
                index = 1
            }
            type == "shouyi" -> {
                addFragment(CashLog02Frg::class.java, null)
                setSelector(findViewById<TextView>(R.id.tv_02), list_tv!!, list_v!!)
                index = 2
            }
            else -> {
                addFragment(CashLog03Frg::class.java, null)
                setSelector(findViewById<TextView>(R.id.tv_03), list_tv!!, list_v!!)
                index = 3
            }
        }
    }

    /**
     * 设置tab选中效果
     */
    fun setSelector(
        tv: TextView,
        list_tv: Array<TextView>,
        list_v: Array<View>
    ) {
        // Matches by identity, so tv must be the same view instance held in list_tv. The chosen
        // tab gets white text and a visible indicator; the others get w_01 and INVISIBLE, which
        // keeps their layout space.
        for (i in list_tv.indices) {
            if (tv === list_tv[i]) {
                list_tv[i].setTextColor(resources.getColor(com.just.agentweb.R.color.white))
                list_v[i].visibility = View.VISIBLE
            } else {
                list_tv[i].setTextColor(resources.getColor(com.cnapp221201.cn221201.R.color.w_01))
                list_v[i].visibility = View.INVISIBLE
            }
        }
    }

    override fun getFragmentContainerId(): Int {
        return com.cnapp221201.cn221201.R.id.framlay_content
    }

    /**
     * Dispatches by the clicked view's id: the back row closes the screen and each tab row
     * switches to its fragment.
     */
    fun mainClick(view: View) {
        when (view.id) {
            com.cnapp221201.cn221201.R.id.relay_back -> {
                finish()
                return
            }
            com.cnapp221201.cn221201.R.id.linlay_01 -> {
                // Returns early for the tab already shown, so its fragment is not added a second
                // time.
                if (this.index == 1) return
                this.index = 1
                addFragment(CashLog01Frg::class.java, null)
                setSelector(findViewById<TextView>(R.id.tv_01), list_tv!!, list_v!!)
            }
            com.cnapp221201.cn221201.R.id.linlay_02 -> {
                if (this.index == 2) return
                this.index = 2
                addFragment(CashLog02Frg::class.java, null)
                setSelector(findViewById<TextView>(R.id.tv_02), list_tv!!, list_v!!)
            }
            com.cnapp221201.cn221201.R.id.linlay_03 -> {
                if (this.index == 3) return
                this.index = 3
                addFragment(CashLog03Frg::class.java, null)
                setSelector(findViewById<TextView>(R.id.tv_03), list_tv!!, list_v!!)
            }
        }
    }
}
