/*
 * Lets the user pick up to three video types from a list sent by the server, then returns the
 * chosen ids and titles to the calling screen. onCreate sets up the title bar and the adapter and
 * asks Home for the type list. onComplete decrypts and parses the reply, fills list, and rebuilds
 * listCheck and listCheckData from the comma-separated type_ids that were passed in, so earlier
 * choices show as ticked. Tapping a row flips its flag and adds or removes its map, and the
 * right-hand title button packs listCheckData into the result Intent.
 */
package com.cyvitra.minitiktok.ui.main.three.createvideo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cnapp221201.cn221201.R
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.aty_video_type_list.*
import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class VideoTypeListAty : BaseAty() {
    var home = Home()

    var adapter: GoldRecyclerAdapter? = null
    /**
     * Comma-separated ids of types already chosen, read from the launching intent; it is only used
     * when the list reply arrives, to pre-tick matching rows.
     */
    var type_ids = ""

    var list = ArrayList<Map<String, String>>()// 列表数据
    /**
     * Index i says whether list[i] is ticked, so its size must equal the size of list before the
     * adapter reads it.
     */
    var listCheck = ArrayList<Boolean>()// 列表被勾选状态
    /**
     * Holds the same map objects as list for ticked rows, in the order they were ticked; the row
     * click handler caps it at three.
     */
    var listCheckData= ArrayList<Map<String, String>>()// 列表被勾选数据

    //联网
    fun requestData() {
        // Unlike requestData2, this shows the loading state first; the reply comes back through
        // onComplete with type "type/list".
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getVideoTypeList(this)
    }
    //联网
    fun requestData2() {
        home.getVideoTypeList(this)
    }


    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> {//返回
                finish()
            }
            R.id.tv_right -> {
                // When no row is ticked, nothing is returned; a toast is shown and the screen
                // stays open.
                if(listCheckData.size==0){
                    ToastUtils.showShort(getStrings(R.string.home_276))
                    return
                }
                var listTypeId = ArrayList<String>()
                var listName = ArrayList<String>()
                // The two lists are built in parallel, so listTypeId[i] and listName[i] describe
                // the same type; !! throws if a ticked map lacks "id" or "title".
                for (item in listCheckData) {
                    listTypeId.add(item["id"]!!)
                    listName.add(item["title"]!!)
                }

                val intent=Intent()
                intent.putExtra("listTypeId", listTypeId)
                intent.putExtra("listName", listName)
                setResult(RESULT_OK,intent)
                finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.aty_video_type_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestData()
        initTopview(relay_top_bg, "#00000000")
        tv_title?.text = getStrings(R.string.home_277)
        tv_right?.text = getStrings(R.string.home_104)
        tv_title?.setTextColor(Color.parseColor("#ffffff"))
        tv_right?.setTextColor(Color.parseColor("#ffffff"))
        tv_right.visibility=View.VISIBLE
        // If the extra is absent, toString() on null gives the text "null", which is not empty, so
        // onComplete takes the split branch.
        type_ids=intent.getStringExtra("type_ids").toString()

        adapter = GoldRecyclerAdapter(this)
        // A one-column grid, so rows stack as in a vertical list.
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        recyclerView.adapter = adapter
        //下拉刷新控件
        swipeRefreshLayout.setEnableLoadmore(false)//禁止加载
        swipeRefreshLayout.setEnableRefresh(false)//禁止刷新
    }
    //=========联网=====start
    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        if (type == "type/list") {
            LogUtil.e("onComplete album/lists var2=$result")
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            // The reply is a JSON object whose "code" must be "200"; any other code shows the
            // error state.
            var map = JSONUtils.parseKeyAndValueToMap(result)
            var ret = map["code"]
            if (ret == "200") {
                var str = map["data"]
                // The "data" field is decrypted before it is parsed into a list of string maps.
                str = AESCBCCrypt.aesDecrypt(str)
                LogUtil.e("onComplete album/lists str=$str")
                var list = JSONUtils.parseKeyAndValueToMapList(str)
                this.list.clear()
                this.list.addAll(list)

                // Both selection lists are rebuilt from scratch to match the new list. For
                // example, type_ids "3,7" with rows of ids 1, 3, 5 gives listCheck [false, true,
                // false], and listCheckData holds only the id-3 row.
                listCheck.clear()
                listCheckData.clear()
                LogUtil.e("type_ids=$type_ids")
                if(TextUtils.isEmpty(type_ids)){
                    for (item in this.list) {
                        listCheck.add(false)
                    }
                }else{
                    var listType=type_ids.split(",")
                    for (item in this.list) {
                        if(listType.contains(item["id"])){
                            listCheck.add(true)
                            listCheckData.add(item)
                        }else{
                            listCheck.add(false)
                        }
                    }
                }

                // This is the freshly parsed local list, which holds the same entries as
                // this.list.
                if (list.size == 0) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.empty)
                } else {
                    adapter?.notifyDataSetChanged()
                }

            } else {
                loading.setLoadingTip(XLoadTip.LoadStatus.error)
            }
        }
    }

    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(ex, params, type)
        if (type == "type/list") {
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            loading.setLoadingTip(XLoadTip.LoadStatus.error)
        }
    }

    //=========联网=====end


    inner class GoldRecyclerAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_video_type_list, parent, false)
            return fGoldViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                holder.tv_title?.text = list[position]["title"]

                if (listCheck[position]) {
                    holder.imgv_check?.setImageResource(R.drawable.icx_9)
                } else {
                    holder.imgv_check?.setImageResource(R.drawable.icx_10)
                }
                holder.itemView.setOnClickListener(View.OnClickListener {
                    // A fourth tick is refused, but unticking is allowed even when three are
                    // selected.
                    if ((listCheck[position] == false && listCheckData.size == 3)) {//超出3个
                        ToastUtils.showShort(getStrings(R.string.home_278))
                        return@OnClickListener
                    }
                    // 改变listCheck
                    listCheck[position] = !listCheck[position]
                    // 改变listCheckData
                    if (listCheck[position] == true) {//加入
                        listCheckData.add(list[position])
                    } else {//移除
                        // remove takes out the first map equal to this row's map; since
                        // listCheckData holds entries from list, that is this row's entry.
                        listCheckData.remove(list[position])
                    }
                    // Only this row is rebound, which redraws its tick icon from listCheck.
                    notifyItemChanged(position)
                })
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv_title: TextView? = null//标题
            var imgv_check: ImageView? = null //钩

            /**
             * 子布局中的初始化
             */
            init {
                // Scales the row's views with AutoUtils before they are looked up.
                AutoUtils.autoSize(itemView)
                // The title view id comes from the R class of com.syvaro.common, while the tick
                // icon's id comes from the app's own R.
                tv_title = itemView.findViewById<View>(com.syvaro.common.R.id.tv_title) as TextView?
                imgv_check = itemView.findViewById(R.id.imgv_check)
            }
        }

        // 初始化
        init {
            inflater = LayoutInflater.from(context)
        }
    }
}
