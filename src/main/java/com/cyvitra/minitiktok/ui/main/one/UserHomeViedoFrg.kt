/*
 * Shows one user's videos, liked videos or bought videos as a three-column grid of covers, picking
 * the list by the "type" argument passed to newInstance. Refresh and load-more gestures set page
 * and call requestData2, which asks Home for that page with this fragment as the callback.
 * onComplete or onExceptionType then stops the indicators and, on success, decrypts the rows and
 * either replaces or appends them. Rows are held twice, as maps in list for binding and as
 * VideoResponse objects in jsonList for playback, so both must stay index-aligned. Tapping a cell
 * opens PlayListActivity with the videos that came in the same page as the tapped one.
 */
package com.cyvitra.minitiktok.ui.main.one

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.by.MyRefreshAndLoadListen
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.GsonUtil
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.interfaces.Home
import com.zhy.autolayout.config.AutoLayoutConifg
import com.zhy.autolayout.utils.AutoUtils

import java.io.Serializable

import kotlinx.android.synthetic.main.frg_user_home_video.*

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

/**
 * 个人首页
 *通过传入type判断作品类型
 */
class UserHomeViedoFrg : BaseFrg() {
    /**
     * Selects the Home request in requestData2 and the label sent to the player; only "user/list",
     * "like/list" and "buy/list" are acted on.
     */
    var typePage="user/list"
    var user_id="";
    var page=1;
    var home:Home= Home()
    /**
     * Backs getItemCount and the cover URLs; row i here and row i of jsonList come from the same
     * response entry.
     */
    var list= ArrayList<Map<String,String>>()
    /**
     * Same rows as list, but typed and tagged with the page they arrived in, so a tap can gather
     * its page mates.
     */
    var jsonList= ArrayList<VideoResponse>()
    var adapter: GoldRecyclerAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.frg_user_home_video
    }

    companion object {
        fun newInstance( type: String,user_id:String): UserHomeViedoFrg {
            val frg = UserHomeViedoFrg()
            val bundle = Bundle()
            bundle.putString("type",type)
            bundle.putString("user_id", user_id)
            frg.arguments=bundle
            return frg
        }
    }

    override fun initView() {
        typePage=arguments?.getString("type").toString()
        // The "" default applies only when the key is absent from the bundle.
        user_id=arguments?.getString("user_id","").toString()
    }

    override fun requestData() {
        // Skipped before the fragment is attached, since the refresh layout is not there yet.
        if (isAdded) {
            page = 1
            swipeRefreshLayout.startRefresh()
        }
    }
    fun requestData2() {
        when (typePage) {
            "user/list" -> home.getUserVideoList(page,user_id,this)
            "like/list" -> home.getUserLikeList(page,user_id,this)
            "buy/list" -> home.getUserBuyList(page,user_id,this)
        }
    }

    /**
     * Both list and jsonList are filled from the same decrypted string, which keeps their indices
     * in step.
     */
    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        when (type) {
            "user/list","like/list","buy/list" -> {
                LogUtil.e("onComplete fans/lists var2=$result")
                swipeRefreshLayout.finishRefreshing()
                swipeRefreshLayout.finishLoadmore()
                val map = JSONUtils.parseKeyAndValueToMap(result)
                // Only code "200" touches the lists. Any other code stops the indicators, keeps
                // the current rows and steps a failed later page back, so it is asked for again.
                if (map["code"] == "200") {
                    val str =AESCBCCrypt.aesDecrypt(map["data"])
                    LogUtil.e("onComplete album/lists str=$str")
                    val jsonlist = JSONUtils.parseKeyAndValueToMapList(str)
                    //记录每条数据所属的页数
                    val jsonlist2 = GsonUtil.GsonToList(str, VideoResponse::class.java)

                    // Stamping the page number lets the click handler later pick out exactly the
                    // rows of one response.
                    if (jsonlist2!=null&&jsonlist2!!.size > 0){
                        for (videoResponse in jsonlist2) {
                            videoResponse.page=page
                        }
                    }
                    // Taken before the lists change, so a later page notifies only its own rows;
                    // with 20 rows shown and 10 new ones, the range is 20 to 29.
                    val oldRecentPositionStart = list.size
                    if (page == 1) {
                        list.clear()
                        jsonList.clear()
                        list.addAll(jsonlist)
                        if (jsonlist2 != null) {
                            jsonList.addAll(jsonlist2)
                        }
                    } else {
                        list.addAll(jsonlist)
                        if (jsonlist2 != null) {
                            jsonList.addAll(jsonlist2)
                        }
                    }
                    // An empty first page still refreshes the grid so the old rows disappear; an
                    // empty later page changes nothing, and page stays advanced.
                    if (page == 1 && jsonlist?.size == 0) {
                        adapter?.notifyDataSetChanged()
                    } else if (jsonlist != null && jsonlist!!.size > 0) {
                        if (page == 1) {
                            adapter?.notifyDataSetChanged()
                            recyclerView.scrollToPosition(0)
                        } else {
                            adapter?.notifyItemRangeInserted(
                                oldRecentPositionStart,
                                list.size - oldRecentPositionStart
                            )
                        }
                    }
                } else if (page > 1) {
                    page--
                }
            }
        }
    }

    override fun onExceptionType(error: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(error, params, type)
        when (type) {
            "user/list","like/list","buy/list" -> {
                // On failure the indicators stop, the shown rows stay as they were and a failed
                // later page is stepped back.
                swipeRefreshLayout.finishRefreshing()
                swipeRefreshLayout.finishLoadmore()
                // loadMoreStart advanced page before the request, so stepping back lets the next
                // load-more ask for the same page again.
                if (page > 1) page--
                if (page == 1) {
                    list.size
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = GoldRecyclerAdapter(requireActivity())
        // Three columns; the covers bound below are sized to a third of the screen to match.
        recyclerView.layoutManager = GridLayoutManager(activity,3)
        recyclerView.adapter = adapter
        recyclerView.setItemViewCacheSize(200)
        recyclerView.setHasFixedSize(true)

        swipeRefreshLayout.setEnableLoadmore(true)
        swipeRefreshLayout.setEnableRefresh(true)
        swipeRefreshLayout.setIsPinContentView(true)
        swipeRefreshLayout.setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                page = 1
                requestData2()
            }

            // page is raised before the request; the response callbacks undo this on failure.
            override fun loadMoreStart() {
                page += 1
                requestData2()
            }
        })

    }
    /**
     * Inner so it reads the fragment's list, jsonList, typePage and user_id directly; item count
     * and covers come from list and taps come from jsonList.
     */
    inner class GoldRecyclerAdapter(context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_user_home, parent, false)
            return fGoldViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, p: Int) {
            if (holder is fGoldViewHolder) {
                // For example, on a 1080 x 1920 screen each cover is requested at 360 x 640.
                val defaultWidth: Int = AutoLayoutConifg.getInstance().screenWidth / 3
                val defaultHeight: Int = AutoLayoutConifg.getInstance().screenHeight / 3
                ImageLoader.loadImageAes(
                    list[p]["cover"],
                    holder.imgv,
                    defaultWidth,
                    defaultHeight
                )
                // Position p is captured when the row is bound and indexes jsonList, so it depends
                // on that list matching list.
                holder.itemView.setOnClickListener {
                    try {
                        val intent = Intent(context, PlayListActivity::class.java)
                        val currentitemlist = ArrayList<VideoResponse>()
                        var currentPosition=0
                        val team_id = jsonList[p].id
                        val teampage: Int = jsonList[p].page
                        // Collects every row that came in the same page as the tapped one. If
                        // pages held 10 rows, tapping position 13 would gather rows 10 to 19.
                        for (j in jsonList.indices) {
                            if (teampage == jsonList[j].page) {
                                currentitemlist.add(jsonList[j])
                            }
                        }
                       //判断点击位置
                        for (index in 0..currentitemlist.indices.last) {
                            // Finds the tapped video's place in that subset by id, giving 3 in the
                            // example above; if an id repeats, the last match wins.
                            if (currentitemlist[index].id==team_id){
                                currentPosition=index
                            }
                        }
                        intent.putExtra("currentPosition", currentPosition)
                        intent.putExtra("videoList", currentitemlist as Serializable)
                        intent.putExtra("pageNum", teampage) // 这里这个是这个数据集合的捆绑页数
                        intent.putExtra( "userId",user_id)
                        // Any other typePage leaves the "type" extra unset.
                        when {
                            typePage == "user/list" -> intent.putExtra("type", "个人作品")
                            typePage == "like/list" -> intent.putExtra("type", "个人喜欢")
                            typePage == "buy/list" -> intent.putExtra("type", "个人购买")
                        }
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgv: ImageView

            init {
                // Scales the inflated cell with AutoUtils before the image view is looked up.
                AutoUtils.autoSize(itemView)
                imgv = itemView.findViewById(R.id.imgv)
            }
        }

        /**
         * Counts list rather than jsonList, so the click handler assumes jsonList has at least as
         * many rows.
         */
        override fun getItemCount(): Int {
            return list.size
        }
    }


}
