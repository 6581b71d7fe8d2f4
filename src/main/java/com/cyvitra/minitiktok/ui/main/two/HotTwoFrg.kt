/*
 * Shows a screen made of an auto-looping banner, a horizontal strip of ranked videos and a
 * vertical list of sections, where each section holds its own two-column grid of videos.
 * requestData shows the loading tip and calls requestData2, which asks Home for the ad list. In
 * onComplete, an "ad/list" response with code "200" starts the hot-list request and fills the
 * banner. A "hot/list" response with code "200" is decrypted, replaces list_top and list,
 * refreshes both adapters and refills jsonList_top. Tapping a strip item or a grid cell passes a
 * VideoResponse list and the tapped position to UIHelper.gotoHotDetail2.
 */
package com.cyvitra.minitiktok.ui.main.two

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.by.MyRefreshAndLoadListen
import com.by.net.JSONUtils
import com.bytedance.tiktok.utils.NumUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.GsonUtil
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.LogUtil2
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.base.XLoadTip.LoadStatus
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.utils.MyUtils
import com.cnapp221201.cn221201.R
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import com.zhy.autolayout.config.AutoLayoutConifg
import com.zhy.autolayout.utils.AutoUtils

import kotlinx.android.synthetic.main.frg_hot_two.*

import org.xutils.http.RequestParams

class HotTwoFrg: BaseFrg() {

    override fun initView() {

    }


    /**
     * Adapter for the horizontal strip. It is created in onActivityCreated, so it is null before
     * that, which is why onComplete notifies it through a safe call.
     */
    var adapter: GoldRecyclerAdapter? = null
    /**
     * Adapter for the vertical section list. It reads the outer list field at bind time.
     */
    var adapter2: GoldRecyclerAdapter2? = null
    /**
     * Sends the "ad/list" and "hot/list" requests with this fragment as the callback, so their
     * results arrive in onComplete or onExceptionType.
     */
    var home: Home = Home()
    /**
     * Decrypted banner rows from the ad/list data. The field is replaced on every successful ad
     * response and handed to a new Image2Adapter.
     */
    var list_banner: ArrayList<Map<String, String>> = arrayListOf()
    /**
     * Rows parsed from "hot_video". The field is reassigned rather than mutated, and
     * GoldRecyclerAdapter reads it on every count and bind, so notifyDataSetChanged is enough to
     * show the new rows.
     */
    var list_top: ArrayList<Map<String, String>> = arrayListOf()

    /**
     * Rows parsed from "perfect_list". Each row's "get_perfect_video" value is parsed again
     * whenever that row is bound.
     */
    var list: ArrayList<Map<String, String>> = arrayListOf()
    override fun getLayoutId(): Int {
        return R.layout.frg_hot_two
    }


    /**
     * Also used by the reload callback, so a reload first switches the tip back to loading.
     */
    override fun requestData() {
        loading.setLoadingTip(LoadStatus.loading)
        requestData2()
    }

    /**
     * Starts only the ad request. The hot list is requested from onComplete, so the two requests
     * always run in that order.
     */
    fun requestData2() {
        home.getAdList("hot_top",this)

    }


    /**
     * Wires the banner, the reload tip, pull-to-refresh and both lists. The adapters read the
     * outer lists directly, so they can be attached before any data arrives and show zero rows
     * until then.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        banner1.setIndicator(
            CircleIndicator(
                activity
            )
        )
        banner1.setBannerGalleryEffect(
            AutoUtils.getPercentWidthSizeBigger(0),
            AutoUtils.getPercentWidthSizeBigger(0)
        )
        // Lets the banner follow this fragment's lifecycle.
        banner1.addBannerLifecycleObserver(this)
        banner1.isAutoLoop(true)
        banner1.addOnPageChangeListener(BannerPageChangeListener())

        loading.setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }

        })

        // Only pull-to-refresh is enabled; load-more is off, so loadMoreStart has no body.
        swipeRefreshLayout?.setEnableRefresh(true)
        swipeRefreshLayout?.setEnableLoadmore(false)
        swipeRefreshLayout?.setIsPinContentView(true)
        // refreshStart calls requestData2 directly, so the loading tip is not reset. The refresh
        // indicator is stopped in onComplete or onExceptionType.
        swipeRefreshLayout.setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                requestData2()
            }

            override fun loadMoreStart() {

            }
        })


//top
        adapter = GoldRecyclerAdapter(requireActivity())
        //要水平布局还是垂直布局
        val manager2 = LinearLayoutManager(
            activity
        )
        manager2.setOrientation(RecyclerView.HORIZONTAL)
        //设置布局管理器
        recyclerView.setLayoutManager(manager2)
        recyclerView.adapter = adapter


        //list
        adapter2 = GoldRecyclerAdapter2(requireActivity())
        //要水平布局还是垂直布局

        val manager = GridLayoutManager(activity, 1)
        manager.orientation = RecyclerView.VERTICAL
        // A GridLayoutManager with one span behaves as a single-column vertical list.
        recyclerView_list!!.layoutManager = manager
        recyclerView_list!!.adapter = adapter2
        //防止滑动冲突
        recyclerView_list?.isNestedScrollingEnabled = false




    }


    inner class BannerPageChangeListener : OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
    }


    /**
     * Binds one row per entry of list: a title plus a nested grid of that section's videos.
     */
    inner class GoldRecyclerAdapter2(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater

        init {
            this.inflater = LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_hot_list, parent, false)
            return fGoldViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {

                holder.tv_name?.text = list[position]["title"]

                // The same "get_perfect_video" value is parsed twice: to maps for display and,
                // through Gson, to VideoResponse for clicks. Positions in the two lists must line
                // up; for example, tapping the third cell sends list2_json with position 2. The
                // Gson result is asserted non-null, so a null result throws here.
                val list2= JSONUtils.parseKeyAndValueToMapList(list[position]["get_perfect_video"])
                val list2_json= GsonUtil.GsonToList(list[position]["get_perfect_video"] ,VideoResponse::class.java) as ArrayList<VideoResponse>?

                val adapter = GoldRecyclerAdapter3(activity!!, list2,list2_json!!)

                //要水平布局还是垂直布局
                val manager2 = GridLayoutManager(activity, 2)
                // Two spans make the nested list a two-column grid. A new adapter and layout
                // manager are built on every bind.
                manager2.setOrientation(RecyclerView.VERTICAL)
                //设置布局管理器
                holder.recyclerView?.setLayoutManager(manager2)
                holder.recyclerView?.adapter = adapter

                //防止滑动冲突
                holder.recyclerView?.isNestedScrollingEnabled = false
            }
        }

        inner class fGoldViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            var tv_name: TextView? = null
            var recyclerView: RecyclerView? = null

            init {
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById<View?>(R.id.tv_name) as TextView?
                recyclerView = itemView.findViewById<View?>(R.id.recyclerView) as RecyclerView?
            }
        }
    }

    /**
     * Binds the ranked strip from list_top, one cover image and rank badge per item.
     */
    inner class GoldRecyclerAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater

        init {
            this.inflater = LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_hot_top, parent, false)
            return fGoldViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list_top?.size!!
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {

                // The cover is requested at a third of the screen width and half the screen
                // height, e.g. 360 by 960 on a 1080 by 1920 screen.
                val width = AutoLayoutConifg.getInstance().getScreenWidth() / 3
                val height = AutoLayoutConifg.getInstance().getScreenHeight() / 2

                ImageLoader.loadImageAes3(list_top?.get(position)!!["cover"],
                    holder.imgv,
                    width,
                    height)

                // The listener keeps only the position and indexes jsonList_top, which is parsed
                // from the same "hot_video" value as list_top.
                holder!!.itemView.setOnClickListener(GoldItemClickListener(this, position))

                // Rank badges exist only for positions 0 to 9, and position 9 uses icx_74_11.
                // Higher positions clear the badge a recycled view showed before.
                when (position) {
                    0 -> holder.imgv_index?.setImageResource(R.drawable.icx_74_1)
                    1 -> holder.imgv_index?.setImageResource(R.drawable.icx_74_2)
                    2 -> holder.imgv_index?.setImageResource(R.drawable.icx_74_3)
                    3 -> holder.imgv_index?.setImageResource(R.drawable.icx_74_4)
                    4 -> holder.imgv_index?.setImageResource(R.drawable.icx_74_5)
                    5 -> holder.imgv_index?.setImageResource(R.drawable.icx_74_6)
                    6 -> holder.imgv_index?.setImageResource(R.drawable.icx_74_7)
                    7 -> holder.imgv_index?.setImageResource(R.drawable.icx_74_8)
                    8 -> holder.imgv_index?.setImageResource(R.drawable.icx_74_9)
                    9 -> holder.imgv_index?.setImageResource(R.drawable.icx_74_11)
                    else -> holder.imgv_index?.setImageDrawable(null)
                }
            }
        }

        inner class fGoldViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgv: ImageView? = null
            var imgv_index: ImageView? = null

            init {
                AutoUtils.autoSize(itemView)
                imgv =
                    itemView.findViewById<View?>(R.id.imgv) as ImageView?
                imgv_index =
                    itemView.findViewById<View?>(R.id.imgv_index) as ImageView?
            }
        }
    }

    /**
     * Opens the detail screen with the whole jsonList_top and the tapped position. The stored
     * adapter is not read in onClick.
     */
    private inner class GoldItemClickListener constructor(
        adapter: RecyclerView.Adapter<*>?,
        position: Int
    ) :
        View.OnClickListener {
        val adapter: RecyclerView.Adapter<*>?
        val position: Int
        override fun onClick(v: View) {
            UIHelper.gotoHotDetail2(requireActivity(), jsonList_top, position)
        }

        init {
            this.adapter = adapter
            this.position = position
        }
    }

    /**
     * Filled in place with clear and addAll, so a null Gson result leaves the previous entries
     * untouched.
     */
    var jsonList_top: ArrayList<VideoResponse> = arrayListOf()

    /**
     * Every completed request stops both refresh indicators before the handler branches on the
     * request type.
     */
    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)
        swipeRefreshLayout.finishLoadmore()
        swipeRefreshLayout.finishRefreshing()
        if (type == "ad/list") {

            // The response is parsed to a string map, so the code is compared as the string "200".
            val map = com.by.net.JSONUtils.parseKeyAndValueToMap(response)

            if (map["code"] == "200") {
                // getHotList is called only after a successful ad/list response.
                home.getHotList(this)
                // The banner data is decrypted, then parsed to a list of maps. banner1 is cast to
                // its generic Banner type so that setAdapter accepts Image2Adapter.
                list_banner = com.by.net.JSONUtils.parseKeyAndValueToMapList(AESCBCCrypt.aesDecrypt(map["data"]))
                val adapter = Image2Adapter(list_banner)
                (banner1 as com.youth.banner.Banner<Map<String, String>, Image2Adapter>).setAdapter(adapter)
            } else {
                // A failed ad response sets the error tip, and the hot list is never requested.
                loading.setLoadingTip(LoadStatus.error)
            }
        }
        if (type == "hot/list") {

            val map = com.by.net.JSONUtils.parseKeyAndValueToMap(response)

            if (map["code"] == "200") {

                // The finish tip is set only here, so after a successful ad/list response the
                // loading tip stays visible until hot/list succeeds.
                loading.setLoadingTip(LoadStatus.finish)


                val str = AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil2.e("ssd",str)
                // The decrypted payload is an object whose "hot_video" and "perfect_list" values
                // feed the strip and the section list.
                val map2 =com.by.net.JSONUtils.parseKeyAndValueToMap(str)



                list_top= com.by.net.JSONUtils.parseKeyAndValueToMapList(map2["hot_video"])
                list= com.by.net.JSONUtils.parseKeyAndValueToMapList(map2["perfect_list"])

                adapter?.notifyDataSetChanged()
                adapter2?.notifyDataSetChanged()


                // "hot_video" is parsed again into VideoResponse objects for the click handler, in
                // the same order as list_top.
                val list_json =
                    GsonUtil.GsonToList(map2["hot_video"], VideoResponse::class.java) as ArrayList<VideoResponse>?
                if (list_json != null) {
                    jsonList_top.clear()
                    jsonList_top.addAll(list_json)
                }


            } else {
                loading.setLoadingTip(LoadStatus.error)
            }
        }
    }

    /**
     * Stops the refresh indicators for every failed request type.
     */
    override fun onExceptionType(
        ex: Throwable?,
        params: RequestParams?,
        type: String?
    ) {
        super.onExceptionType(ex, params, type)
        swipeRefreshLayout.finishLoadmore()
        swipeRefreshLayout.finishRefreshing()
        // ad/list and hot/list failures switch the page to the error tip; other failed types just
        // stop the refresh indicator.
        if (type == "ad/list" || type == "hot/list") {

            loading.setLoadingTip(LoadStatus.error)


        }
    }


    /**
     * Each instance serves one section and keeps that section's display maps and VideoResponse
     * list, which are passed in by GoldRecyclerAdapter2.
     */
    inner class GoldRecyclerAdapter3 constructor(
        context: Context,
        list2: ArrayList<Map<String, String>>,
        list2_json: ArrayList<VideoResponse>
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        var list2: ArrayList<Map<String, String>> = arrayListOf()
        var list2_json: ArrayList<VideoResponse> = arrayListOf()

        init {
            this.inflater = LayoutInflater.from(context)

            this.list2 = list2
            this.list2_json = list2_json
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_hot_list_2, parent, false)
            return fGoldViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list2.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {

                // Grid covers are requested at half the screen width and a third of the screen
                // height, e.g. 540 by 640 on a 1080 by 1920 screen.
                val width = AutoLayoutConifg.getInstance().getScreenWidth() / 2
                val height = AutoLayoutConifg.getInstance().getScreenHeight() / 3

                ImageLoader.loadImageAes3(list2[position]["perfect_cover"],
                    holder.imgv,
                    width,
                    height)

                holder.tv_title?.text = list2[position]["title"]
                holder.tv_time?.text = list2[position]["time"] +"s"
                // "play_total" must be present and must parse as an Int, otherwise this line
                // throws; numberFilter formats the count for display.
                holder.tv_play_total?.text = NumUtils.numberFilter(list2[position]["play_total"]!!.toInt())

                // This replaces the text set two lines above. "time" is read as seconds and
                // multiplied by 1000 for ms2HMS, so "90" becomes 90000 ms.
                holder.tv_time?.text = MyUtils.ms2HMS(list2[position]["time"]!!.toInt() * 1000)

                holder!!.itemView.setOnClickListener(PerfectItemClickListener(this, position))
            }
        }


        private inner class PerfectItemClickListener constructor(
            adapter: RecyclerView.Adapter<*>?,
            position: Int
        ) :
            View.OnClickListener {
            val adapter: RecyclerView.Adapter<*>?
            val position: Int
            override fun onClick(v: View) {
                // Passes only this section's videos, so the detail screen's position refers to the
                // section's own list.
                UIHelper.gotoHotDetail2(requireActivity(), list2_json, position)
            }

            init {
                this.adapter = adapter
                this.position = position
            }
        }

        /**
         * tv_title is looked up with an id from com.syvaro.common.R, while the other views use the
         * app's R.
         */
        inner class fGoldViewHolder constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgv: ImageView? = null
            var tv_title: TextView? = null
            var tv_time: TextView? = null
            var tv_play_total: TextView? = null




            init {
                AutoUtils.autoSize(itemView)
                imgv = itemView.findViewById<View?>(R.id.imgv) as ImageView?
                tv_title = itemView.findViewById<View?>(com.syvaro.common.R.id.tv_title) as TextView?
                tv_time = itemView.findViewById<View?>(R.id.tv_time) as TextView?
                tv_play_total = itemView.findViewById<View?>(R.id.tv_play_total) as TextView?

            }
        }
    }

}
