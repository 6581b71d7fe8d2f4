/*
 * Bottom, full-width dialog that lists the videos of one album and lets the user jump to one of
 * them in PlayListActivity. initView builds the vertical list and the HomePresnterImp. setId asks
 * the presenter for the album, and setBoxVideoSuccess fills the title and list from the reply.
 * Tapping a row passes its position to the activity given by setActivity and closes the dialog.
 * initView must run before setId, and the other HomeView callbacks do nothing here.
 */
package com.cyvitra.minitiktok.widget.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.syvaro.common.ui.base.BaseDialog
import com.cyvitra.minitiktok.adapter.hot.VideoBoxAdapter
import com.cyvitra.minitiktok.bean.hot.AlbumVideoResponse
import com.cyvitra.minitiktok.bean.hot.HotClassResponse
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.presenter.HomePresnterImp
import com.cyvitra.minitiktok.ui.main.one.PlayListActivity
import com.cyvitra.minitiktok.view.HomeView
import com.cyvitra.onlyleague.R

/*********************
 * 合集弹窗
 ********************/
class PlayListVideoBoxDialog(context: Context) : BaseDialog(context),HomeView,View.OnClickListener,BaseQuickAdapter.OnItemClickListener{
    /**
     * Created in initView; calling setId before that throws UninitializedPropertyAccessException.
     */
    private lateinit var homePresnterImp:HomePresnterImp
    private lateinit var adapter: VideoBoxAdapter
    /**
     * Stays null unless setActivity is called, in which case a row tap only closes the dialog.
     */
    private var activity:PlayListActivity? = null

    /**
     * Assigned only in setBoxVideoSuccess, so it holds the most recently loaded album's videos.
     */
    private lateinit var videoList: ArrayList<VideoResponse>
    fun setActivity(activity: PlayListActivity){
        this.activity = activity
    }
    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)

        fullWidth()
        bottom()
        // Starts empty; rows appear only after setBoxVideoSuccess supplies data.
        adapter = VideoBoxAdapter( mutableListOf())
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation =LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        adapter.setOnItemClickListener(this)
        homePresnterImp = HomePresnterImp(context,this)

    }

    fun setId(id:String){
        // The request's result comes back asynchronously through setBoxVideoSuccess.
        homePresnterImp.getBoxVideo(id)
    }

    override fun setVideoRecommendSuccess(data: MutableList<VideoResponse>?) {
    }

    override fun setVideoRecommendFaile() {
    }

    override fun setSearchVideoSuccess(data: MutableList<VideoResponse>?) {
    }


    override fun setBoxVideoSuccess(data: AlbumVideoResponse?) {
        // The response is asserted non-null and its list is cast to ArrayList, so a null reply
        // throws instead of keeping the previous list.
        videoList = data!!.video_list as ArrayList<VideoResponse>
        // An empty or null album name leaves the title at its layout text.
        if (!TextUtils.isEmpty(data.album_info.album_name)){
            findViewById<TextView>(R.id.tvTitle).text = data.album_info.album_name
        }
        // Replacing the adapter data keeps row positions equal to indexes in video_list, which
        // onItemClick relies on.
        adapter.setNewData(data.video_list)
    }

    override fun setCheckVideoSuccess(data: VideoResponse?) {
    }

    override fun setHotClassSuccess(data: MutableList<HotClassResponse>?) {
    }

    override fun setSearchVideoFaile() {
    }

    override fun setBuyVideoSuccess(data: Any?) {
    }

    override fun setSuccess(data: Any?) {
    }

    override fun setFailure(error: Any?) {
    }



    override fun provideViewId(): Int {
       return com.cnapp221201.cn221201.R.layout.dialog_video_box
    }

    /**
     * Only iv_close is registered with this listener, so any click here means close.
     */
    override fun onClick(v: View?) {
        dismiss()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The position is the row index, for example 2 for the third video, passed as the selected
        // index.
        activity?.setSelectIndex(position)
        dismiss()
    }
}
