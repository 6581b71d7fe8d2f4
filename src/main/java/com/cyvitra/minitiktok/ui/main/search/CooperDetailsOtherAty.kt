/*
 * Shows one album's details screen: a header with the decrypted cover image, the album name and
 * play count, and a one-column list of the album's videos. onCreate reads the album fields from
 * the launching Intent, starts the video-list request through Home, and wires the list adapter and
 * the loading tip's reload callback. onComplete and onExceptionType handle replies tagged
 * "video/list": they decrypt the payload, refill the shared list of row maps that the adapter
 * reads, keep a parallel VideoResponse list, and set the loading tip's state. Tapping a row opens
 * PlayListActivity at that row's position with the whole VideoResponse list.
 */
package com.cyvitra.minitiktok.ui.main.search

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.AESFileCrypt
import com.syvaro.common.utils.GsonUtil
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.LogUtil2
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.one.PlayListActivity
import com.cyvitra.minitiktok.utils.MyUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.zhy.autolayout.utils.AutoUtils
import java.io.File
import java.io.Serializable
import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class CooperDetailsOtherAty : BaseAty() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // The string template turns a missing extra into the text "null" rather than an empty
        // string. id must be set before requestData, because the request sends it.
        id = "${intent.getStringExtra("id")}"
        requestData()
        cover = "${intent.getStringExtra("cover")}"
        album_name = "${intent.getStringExtra("album_name")}"
        play_total = "${intent.getStringExtra("play_total")}"
        initTopview(findViewById(com.cyvitra.onlyleague.R.id.relay_top_bg),"#00000000")
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.setText(getStrings(R.string.home_243))
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_right)?.setText(getStrings(R.string.home_232))
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_right)?.setTextColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_right)?.setVisibility(View.GONE)
        // The cover file is stored encrypted, so it is fetched as raw bytes, decrypted, and only
        // then decoded into a bitmap.
        val target: SimpleTarget<File> = object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                // 文件加密与解密
                var bs = AESFileCrypt.decryptData(resource)
                val bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
                findViewById<RoundedImageView>(com.cyvitra.onlyleague.R.id.imgv)?.setImageBitmap(bitmap)
            }
        }
        // Pull-to-refresh and load-more are both off, so the list is only filled by requestData,
        // from onCreate or the reload callback.
        findViewById<MySmoothRefreshLayout>(com.cyvitra.onlyleague.R.id.swipeRefreshLayout).setEnableLoadmore(false)
        findViewById<MySmoothRefreshLayout>(com.cyvitra.onlyleague.R.id.swipeRefreshLayout).setEnableRefresh(false)

        // asFile skips Glide's image decoding, so the encrypted bytes reach the target unchanged.
        Glide.with(this).asFile().load(cover).error(R.drawable.ic_logo).into(target)

        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_name).setText(album_name)
        // The play count is shown as the raw extra with a string resource appended.
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.tv_num).setText(play_total + getStrings(R.string.home_244))

        adapter = GoldRecyclerAdapter(this)
        // A span count of 1 gives a plain single-column list.
        var layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerView).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerView).setAdapter(adapter)
        // Reloading goes back through requestData, so the tip shows the loading state again before
        // the new request.
        findViewById<XLoadTip>(com.cyvitra.onlyleague.R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }
        })
    }

    var adapter:GoldRecyclerAdapter?=null
    /**
     * Parsed from the same "video_list" array as list, so index n in both is the same video. It
     * stays null until the first successful reply.
     */
    var jsonList:ArrayList<VideoResponse>?=null
    var  id:String = ""
    var  cover:String = ""
    var  album_name:String = ""
    var  play_total:String = ""
    var home: Home = Home()
    /**
     * Shows the loading state first; requestData2 sends the same request without touching the tip.
     */
    fun requestData(){
        findViewById<XLoadTip>(com.cyvitra.onlyleague.R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getAlbumVideoLists(id,this)
    }

    fun requestData2(){
        home.getAlbumVideoLists(id,this)
    }

    /**
     * One map per video, with the keys "id", "cover", "title", "like" and "time". The adapter,
     * mainClick and both reply handlers share it.
     */
    var list = ArrayList<Map<String,String>>()
    var list1 = ArrayList<String>()
    override fun onComplete(
        params: RequestParams?,
        result: String?,
        type: String?
    ) {
        super.onComplete(params, result, type)
        // Replies of any other type pass only through the base class.
        if (type == "video/list") {
            LogUtil.e("onComplete album/lists var2=" + result)
            // The spinner stops before the code check, so it ends on every outcome; the lines
            // below may switch it to empty or error.
            findViewById<XLoadTip>(com.cyvitra.onlyleague.R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(result)
            if (map["code"] == "200") {
                // The "data" field is AES-CBC encrypted text whose plain form is JSON holding
                // "video_list".
                val s = AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil2.e("onComplete album/lists str=",s);
                val map1 = JSONUtils.parseKeyAndValueToMap(s)
                val list = JSONUtils.parseKeyAndValueToMapList(map1["video_list"])
                // The local list shadows the field, hence this.list. Clearing before adding
                // replaces the old rows instead of appending to them.
                this.list.clear()
                this.list.addAll(list)
                // An empty reply shows the empty state in place of rows.
                if(list.size==0){
                    findViewById<XLoadTip>(com.cyvitra.onlyleague.R.id.loading).setLoadingTip(XLoadTip.LoadStatus.empty)
                }else {
                    adapter?.notifyDataSetChanged()
                }
                jsonList=GsonUtil.GsonToList(map1["video_list"],VideoResponse::class.java) as ArrayList<VideoResponse>
            } else {
                // A non-200 code shows the error state only when no rows are on screen, so earlier
                // results stay visible.
                if(this.list.size==0){
                    findViewById<XLoadTip>(com.cyvitra.onlyleague.R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
                }
            }

        }
    }
    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        // Same rule as a non-200 reply: error when there are no rows, otherwise finish so the
        // existing rows remain.
        if (type == "video/list") {
            if(list.size==0){
                findViewById<XLoadTip>(com.cyvitra.onlyleague.R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            }else{
                findViewById<XLoadTip>(com.cyvitra.onlyleague.R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            }
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.aty_cooper_details_other
    }

    /**
     * Handles taps by view id: back closes the screen, the right title text sends the video order,
     * and the collect view shows a toast.
     */
    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> finish()
            R.id.tv_right -> {
                var str =  StringBuilder()
                // Joins the row ids in list order, so ids 5, 9 and 12 give "5,9,12". An empty list
                // gives "", because the range 0..-1 runs no iterations.
                for(position in 0.. list.size-1){
                    if(position==0){
                        str.append(list[position]["id"])
                    }else{
                        str.append(",").append(list[position]["id"])
                    }
                }
                stopProgressDialog()
                // Sends the joined ids together with this album's id.
                home.updateAlbumVideos(id,str.toString(),this);
            }
            R.id.tv_collect -> {
                // The spread empty array passes no format arguments to the toast.
                ToastUtils.showShort(getStrings(R.string.home_245), *arrayOf<Any>())
            }
        }
    }

    /**
     * Inner class so it can read the activity's list and jsonList directly; getItemCount follows
     * list.size.
     */
    inner class GoldRecyclerAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_cooper_details_other, parent, false)
            return fGoldViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if(holder is fGoldViewHolder) {
                // Each bind creates its own target on the row's image view, which decrypts the row's
                // cover the same way as the header image. Binding the view again cancels its earlier
                // load, and a failed load shows the error image.
                val target: CustomViewTarget<ImageView, File> = object : CustomViewTarget<ImageView, File>(holder.imgv!!) {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        // 文件加密与解密
                        var bs = AESFileCrypt.decryptData(resource)
                        val bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
                        view.setImageBitmap(bitmap)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        view.setImageDrawable(errorDrawable)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {}
                }
                // Each row loads its own "cover" URL as a raw file, like the header image.
                Glide.with(this@CooperDetailsOtherAty).asFile().load(list.get(position)["cover"])
                    .error(R.drawable.ic_logo).into(target)
                holder.tv_name?.setText(list.get(position)["title"])
                holder.tv_xin?.setText(list.get(position)["like"])
                // "time" holds seconds and is scaled to milliseconds for formatting, so "75"
                // becomes 75000. A missing key fails at !!, and a non-numeric value throws from
                // toInt.
                var s = list.get(position)["time"]?.toInt();
                holder.tv_time?.setText(MyUtils.getDurationText(s!! * 1000))

                // The listener captures the position at bind time. It indexes jsonList, which
                // comes from the same array as list.
                holder.itemView.setOnClickListener {
                    val intent = Intent(this@CooperDetailsOtherAty, PlayListActivity::class.java)
                    intent.putExtra("currentPosition", position)
                    intent.putExtra("videoList",
                        jsonList as Serializable?
                    )
                    startActivity(intent)
                }
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        init {
            inflater = LayoutInflater.from(context)
        }

        /**
         * Looks up every child view once per holder; onBindViewHolder fills only imgv, tv_name,
         * tv_time and tv_xin.
         */
        inner class fGoldViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgv: ImageView?=null
            var tv_name: TextView?=null
            var tv_time: TextView?=null
            var tv_xin: TextView?=null
            var relay_01: RelativeLayout?=null
            var imgv_edit: ImageView?=null
            var imgv_cha:ImageView?=null
            var tv_up: TextView?=null
            var tv_down: TextView?=null
            var tv_Top: TextView?=null
            var tv_del: TextView?=null

            init {
                // The row is resized with AutoUtils before its children are looked up.
                AutoUtils.autoSize(itemView)
                imgv = itemView.findViewById(R.id.imgv)
                tv_name = itemView.findViewById(R.id.tv_name)
                tv_time = itemView.findViewById(R.id.tv_time)
                tv_xin = itemView.findViewById(R.id.tv_xin)
                relay_01 = itemView.findViewById(R.id.relay_01)
                imgv_edit = itemView.findViewById(R.id.imgv_edit)
                imgv_cha = itemView.findViewById(R.id.imgv_cha)
                tv_up = itemView.findViewById(R.id.tv_up)
                tv_down = itemView.findViewById(R.id.tv_down)
                tv_Top = itemView.findViewById(R.id.tv_Top)
                tv_del = itemView.findViewById(R.id.tv_del)
            }
        }
    }
}
