/*
 * Shows album search results for a keyword as a paged, single-column list with pull-to-refresh and
 * load-more. A keyword arrives through initRefreshData or refreshData, which set keyText and page
 * before home.searchAlbums sends the request with this fragment as the callback. Replies come back
 * in onComplete, where the decrypted "data" is parsed into maps that replace or extend the shared
 * list. The inner adapter reads that same list to draw rows and opens CooperDetailsOtherAty for a
 * tapped item. page is shared by refresh, load-more and both callbacks, and is stepped back when a
 * later page fails.
 */
package com.cyvitra.minitiktok.ui.main.search

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.by.MyRefreshAndLoadListen
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.zhy.autolayout.config.AutoLayoutConifg
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.frg_search_cooper.*
import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class SearchCoopperFrg : BaseFrg() {
    /**
     * Shows the loading overlay, then fetches the current page for keyText; the overlay's reload
     * callback also lands here.
     */
    override fun requestData() {
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.searchAlbums(page,keyText,this);
    }

    var adapter: GoldRecyclerAdapter? = null
    var page = 1
    var keyText = ""
    var home = Home()


    override fun getLayoutId(): Int {
        return R.layout.frg_search_cooper
    }

    override fun initView() {


    }

    /**
     * Same request as requestData but leaves the overlay alone, because the swipe layout shows its
     * own indicator during refresh and load-more.
     */
    fun requestData2() {

        home.searchAlbums(page,keyText,this);
    }

    /**
     * Only stores the keyword and sends no request. The cast throws if data is not a String.
     */
    override fun initRefreshData(data: Any?) {
        keyText=data as String
    }

    override fun refreshData(data: Any?) {

        // Skips the request when the keyword is unchanged and at least one item is shown; the same
        // keyword with an empty list is fetched again.
        if (TextUtils.equals(keyText, data as String)&&list.size>=1){
            return
        }

        keyText=data
        page=1
        // Clearing and notifying before the request removes the previous keyword's rows at once,
        // instead of when the reply arrives.
        list.clear()
        adapter?.notifyDataSetChanged()
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.searchAlbums(page,keyText,this);
    }

    /**
     * Shared by the callbacks and the adapter; each map holds string fields such as cover,
     * album_name, set, play_total and id.
     */
    var list: ArrayList<Map<String, String>> = ArrayList()
    override fun onComplete(requestParams: RequestParams?, responseParams: String?, type: String?) {
        super.onComplete(requestParams, responseParams, type)
        // Every reply for this fragment comes through here, so only the "list/album" type is
        // handled.
        if (TextUtils.equals("list/album", type)) {
            stopProgressDialog()
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            var map = JSONUtils.parseKeyAndValueToMap(responseParams)
            if (TextUtils.equals("200", map["code"])) {
                // The "data" payload arrives AES-encrypted
                var data = map["data"]
                data = AESCBCCrypt.aesDecrypt(data)
                LogUtil.e("search=$data")
                // This local list shadows the field, which is why the field is reached through
                // this.list below.
                val list = JSONUtils.parseKeyAndValueToMapList(data)

                // Page 1 replaces the items and later pages append them; for example, page 3
                // returning 10 items grows 20 shown items to 30.
                if (page == 1) {
                    this.list.clear()
                    this.list.addAll(list)
                } else {
                    this.list.addAll(list)
                }
                adapter?.notifyDataSetChanged()
                // Only an empty first page shows the empty state. An empty later page leaves page
                // advanced, so the next load-more asks for the page after it.
                if (page == 1 && list.size == 0) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.empty)
                }
            } else {
                // A non-200 code on a later page leaves the current items shown and steps the page
                // back, so the next load-more asks for it again. Only an empty first page turns
                // into the error state.
                if (page == 1) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.error)
                }
                if (page > 1) page--
            }
        }
    }


    /**
     * Exceptions arrive here for any request type. stopProgressDialog runs for all of them, but
     * the list state is touched only for "list/album".
     */
    override fun onExceptionType(ex: Throwable?, requestParams: RequestParams?, type: String?) {
        super.onExceptionType(ex, requestParams, type)
        stopProgressDialog()

        if (TextUtils.equals("list/album", type)) {
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            // The error state appears only when the first page failed with nothing shown;
            // otherwise the overlay finishes so existing items stay visible.
            if (page == 1 && list.size == 0) {
                loading.setLoadingTip(XLoadTip.LoadStatus.error)
            } else {
                loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            if (page > 1) page--
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = GoldRecyclerAdapter(requireActivity())
        // A span count of 1 makes the grid a single column.
        recyclerView.layoutManager = GridLayoutManager(activity, 1)
        recyclerView.adapter = adapter
        swipeRefreshLayout.setEnableLoadmore(true)
        swipeRefreshLayout
            .setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {

                override fun refreshStart() {
                    page = 1
                    requestData2()
                }

                // page is raised before the request; both callbacks lower it again on failure, so
                // a retry asks for the same page.
                override fun loadMoreStart() {
                    page++
                    requestData2()
                }
            })
        loading.setLoadingTipXReloadCallback {
            requestData()
        }

    }


    inner class GoldRecyclerAdapter constructor(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val itemView = inflater.inflate(R.layout.item_search_cooper_frg, parent, false)
            return fGoldViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                holder.apply {
                    // Caps the decoded cover at half the screen width and a third of its height.
                    val maxWidth = AutoLayoutConifg.getInstance().screenWidth / 2
                    val maxHeight = AutoLayoutConifg.getInstance().screenHeight / 3
                    ImageLoader.loadImageAes(activity, list[position]["cover"], imgv_head,maxWidth,
                        maxHeight)
                    tv_name?.text = list[position]["album_name"]
                    // A missing "set" value prints as "null" before the home_247 string, since
                    // toString on a null String? yields "null".
                    tv_name2?.text =
                        list[position]["set"].toString() + "${getStrings(R.string.home_247)}"
                    // Positions 0 to 2 get rank drawables and no text; later rows get a colored
                    // background and a 1-based number, so position 3 shows "4". Both branches set
                    // the text because holders are recycled.
                    when (position) {
                        0 -> {
                            tv_level?.setBackgroundResource(R.drawable.crea_08)
                            tv_level?.text = ""
                        }
                        1 -> {
                            tv_level?.setBackgroundResource(R.drawable.crea_09)
                            tv_level?.text = ""
                        }
                        2 -> {
                            tv_level?.setBackgroundResource(R.drawable.crea_10)
                            tv_level?.text = ""
                        }
                        else -> {
                            tv_level?.setBackgroundColor(resources.getColor(com.syvaro.common.R.color.colorPrimary))
                            tv_level?.text = (position + 1).toString()
                        }
                    }
                    // The listener captures the position at bind time and passes four of the
                    // item's fields to the detail screen.
                    itemView.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("cover",list[position]["cover"])
                        bundle.putString("album_name",list[position]["album_name"])
                        bundle.putString("play_total",list[position]["play_total"])
                        bundle.putString("id",list[position]["id"])
                        startActivity(CooperDetailsOtherAty::class.java,bundle)
                    }
                }
            }

        }

        /**
         * Views are looked up once per holder, after AutoUtils scales the inflated layout.
         */
        inner class fGoldViewHolder constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgv_head: ImageView
            var tv_name: TextView?
            var tv_name2: TextView?
            var tv_level: TextView?

            init {
                AutoUtils.autoSize(itemView)
                imgv_head = itemView.findViewById(R.id.imgv_head)
                tv_name = itemView.findViewById(R.id.tv_name)
                tv_name2 = itemView.findViewById(R.id.tv_name2)
                tv_level = itemView.findViewById(R.id.tv_level)
            }
        }
    }

}
