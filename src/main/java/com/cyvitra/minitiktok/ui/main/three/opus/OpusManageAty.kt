/*
 * Shows a creator's works in four tabs, each backed by Opus01Frg to Opus04Frg, with a count in
 * each tab label. The intent supplies the first tab in "index" and the starting counts in "data".
 * A "creator/home" request through Home then replaces those counts with decrypted server values.
 * Tab clicks switch the fragment and update the highlight through setSelector. The top-right
 * button calls clickEdit on the current tab's fragment. The fields index, mapT, list_tv and list_v
 * are shared across these methods.
 */
package com.cyvitra.minitiktok.ui.main.three.opus

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.PreferenceUtils
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.three.createvideo.CreateVideoAty
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.aty_opus_manger.*
import org.xutils.http.RequestParams

/**
 * 作品总界面
 */
class OpusManageAty : BaseAty() {

    override fun getLayoutId(): Int {
        return R.layout.aty_opus_manger
    }


    override fun getFragmentContainerId(): Int {
        return R.id.framlay_content
    }

    /**
     * Parallel to list_v: entry i in both arrays is the same tab. It stays null until onCreate
     * fills it, and mainClick dereferences it with !!.
     */
    var list_tv: Array<TextView>? = null

    var list_v: Array<View>? = null

    /**
     * Holds the decrypted creator/home fields. It is empty until the first successful response, so
     * getToFrgData would append "null" for each missing key before then.
     */
    var mapT = HashMap<String, String>()

    var home = Home()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTopview(relay_top_bg, "#00000000")
        tv_title?.setTextColor(Color.parseColor("#ffffff"))

        tv_right?.text = getStrings(R.string.home_284)

        tv_right?.setTextColor(Color.parseColor("#ffffff"))
        tv_right?.background = resources.getDrawable(R.drawable.shape_white9)

        tv_right?.visibility = View.VISIBLE
        // The padding is scaled from screen width and the text size is a pixel value scaled from
        // height, so the button keeps its proportions across screens.
        val pw = AutoUtils.getPercentWidthSizeBigger(30)
        val ph = AutoUtils.getPercentWidthSizeBigger(8)
        tv_right?.setPadding(pw, ph, pw, ph)
        tv_right?.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentHeightSize(40).toFloat())


        list_tv = arrayOf(tv_01, tv_02, tv_03, tv_04)
        list_v = arrayOf(v_01, v_02, v_03, v_04)

        tv_title?.text = getStrings(R.string.home_17)

        // Defaults to tab 1. A value outside 1..4 adds no fragment and highlights no tab.
        index = intent.getIntExtra("index", 1)

        // Expects at least four comma-separated counts, otherwise this throws. They are in
        // getToFrgData's order, so "12,3,5,1" gives tab 1 = 12, tab 2 = 3, tab 3 = 1 (list[3]) and
        // tab 4 = 5 (list[2]).
        val data = intent.getStringExtra("data")!!

        val list = data.split(",")

        tv_01.text = getStrings(R.string.home_18) + " " + list[0]

        tv_02.text = getStrings(R.string.home_129) + " " + list[1]

        tv_03.text = getStrings(R.string.home_130) + " " + list[3]

        tv_04.text = getStrings(R.string.home_21) + " " + list[2]

        when (index) {
            1 -> {
                addFragment(Opus01Frg::class.java, null)
                setSelector(tv_01, list_tv!!, list_v!!)
            }
            2 -> {
                addFragment(Opus02Frg::class.java, null)
                setSelector(tv_02, list_tv!!, list_v!!)
            }
            3 -> {
                addFragment(Opus03Frg::class.java, null)
                setSelector(tv_03, list_tv!!, list_v!!)
            }
            4 -> {
                addFragment(Opus04Frg::class.java, null)
                setSelector(tv_04, list_tv!!, list_v!!)
            }
        }

        // The same request runs again from the loading view's reload callback after an error.
        requestData()

        loading.setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }
        })

    }

    fun requestData() {
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getCreatorHome(this)
    }

    /**
     * Handles only responses of type "creator/home". Any code other than "200" puts the loading
     * view into its error state.
     */
    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)
        if (type.equals("creator/home")) {
            val mapH = JSONUtils.parseKeyAndValueToMap(response)
            if (mapH["code"].equals("200")) {
                loading.setLoadingTip(XLoadTip.LoadStatus.finish)
                // The "data" field is AES-decrypted before it is parsed into a key/value map, and
                // the result is cast to HashMap.
                mapT = JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(mapH["data"])) as HashMap<String, String>

                // Saves the server's is_vip value in preferences under "is_vip_by".
                PreferenceUtils.applyString("is_vip_by", mapT.get("is_vip"))
                // Rebuilding the counts through getToFrgData keeps the same index order as the
                // intent data, so the label code matches onCreate.
                val data = getToFrgData()
                val list = data.split(",")

                tv_01.text = getStrings(R.string.home_18) + " " + list[0]

                tv_02.text = getStrings(R.string.home_129) + " " + list[1]

                tv_03.text = getStrings(R.string.home_130) + " " + list[3]

                tv_04.text = getStrings(R.string.home_21) + " " + list[2]
            } else {
                loading.setLoadingTip(XLoadTip.LoadStatus.error)
            }
        }
    }

    /**
     * Joins four counts in this order: all videos, unchecked, albums, unfree. Callers read albums
     * at index 2 and unfree at index 3.
     */
    fun getToFrgData(): String {
        val data = StringBuffer()
        data.append(mapT["all_videos_num"])
                .append(",")
                .append(mapT["all_uncheck_videos_num"])
                .append(",")
                .append(mapT["all_albums_num"])
                .append(",")
                .append(mapT["all_unfree_videos_num"])
        return data.toString()
    }

    /**
     * A failed creator/home request also shows the error state, which makes reload available.
     */
    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        if (type.equals("creator/home")) {
            loading.setLoadingTip(XLoadTip.LoadStatus.error)
        }
    }

    /**
     * The set_* methods each rewrite one tab label with the same prefix onCreate uses. Tab 3 shows
     * unfree videos and tab 4 shows albums.
     */
    fun set_all_videos_num(str: String) {
        tv_01.text = getStrings(R.string.home_18) + " " + str
    }

    fun set_all_uncheck_videos_num(str: String) {
        tv_02.text = getStrings(R.string.home_129) + " " + str
    }

    fun set_all_unfree_videos_num(str: String) {
        tv_03.text = getStrings(R.string.home_130) + " " + str
    }

    fun set_all_albums_num(str: String) {
        tv_04.text = getStrings(R.string.home_21) + " " + str
    }




    /**
     * The currently selected tab, from 1 to 4. onCreate sets it and mainClick reads and updates
     * it.
     */
    var index = 1

    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> finish()
            R.id.imgv_create -> {
                startActivity(CreateVideoAty::class.java)
            }

            R.id.linlay_01 -> {
                // Returning here avoids adding the fragment again when its tab is already
                // selected.
                if (index == 1) return
                index = 1
                addFragment(Opus01Frg::class.java, null)
                setSelector(tv_01, list_tv!!, list_v!!)
            }

            R.id.linlay_02 -> {
                if (index == 2) return
                index = 2
                addFragment(Opus02Frg::class.java, null)
                setSelector(tv_02, list_tv!!, list_v!!)
            }

            R.id.linlay_03 -> {
                if (index == 3) return
                index = 3
                addFragment(Opus03Frg::class.java, null)
                setSelector(tv_03, list_tv!!, list_v!!)
            }

            R.id.linlay_04 -> {
                if (index == 4) return
                index = 4
                addFragment(Opus04Frg::class.java, null)
                setSelector(tv_04, list_tv!!, list_v!!)
            }

            // Finds the current tab's fragment using the class's toString as its tag. The
            // unchecked cast throws if no fragment is registered under that tag.
            R.id.tv_right -> {
                when (index) {
                    1 -> {
                        (supportFragmentManager.findFragmentByTag(Opus01Frg::class.java.toString()) as Opus01Frg).clickEdit()
                    }
                    2 -> {
                        (supportFragmentManager.findFragmentByTag(Opus02Frg::class.java.toString()) as Opus02Frg).clickEdit()
                    }
                    3 -> {
                        (supportFragmentManager.findFragmentByTag(Opus03Frg::class.java.toString()) as Opus03Frg).clickEdit()
                    }
                    4 -> {
                        (supportFragmentManager.findFragmentByTag(Opus04Frg::class.java.toString()) as Opus04Frg).clickEdit()
                    }
                }
            }
        }
    }

    /**
     * Matches tabs by reference. The match gets white text and a visible indicator. The others get
     * w_01 text and an INVISIBLE indicator, which keeps its layout space. If tv is not in the
     * array, every tab is shown unselected.
     */
    fun setSelector(tv: TextView, list_tv: Array<TextView>, list_v: Array<View>) {
        for (i in list_tv.indices) {
            if (tv == list_tv[i]) {
                list_tv[i].setTextColor(resources.getColor(R.color.white))
                list_v[i].visibility = View.VISIBLE
            } else {
                list_tv[i].setTextColor(resources.getColor(R.color.w_01))
                list_v[i].visibility = View.INVISIBLE
            }
        }
    }

}
