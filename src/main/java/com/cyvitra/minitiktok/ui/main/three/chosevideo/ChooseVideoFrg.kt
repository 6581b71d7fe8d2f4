/*
 * Picks videos from the device. requestData starts a background scan through ChooseImageUtil, and
 * callback, on the main thread, appends the files to list and attaches a new adapter.
 * initRefreshData sets max_num from the caller's map. list_check holds the absolute paths of the
 * checked files in the order they were checked, and returnListCheck hands that list out.
 */
package com.cyvitra.minitiktok.ui.main.three.chosevideo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.ui.main.three.choseimg.ChooseImageBean
import com.cyvitra.minitiktok.ui.main.three.choseimg.ChooseImageUtil
import com.cyvitra.minitiktok.ui.main.three.choseimg.CommonCallback
import com.cyvitra.minitiktok.ui.main.three.choseimg.ItemDecoration
import com.zhy.autolayout.utils.AutoUtils

/**
 * 选择视频界面: the device's videos in a 3-column grid; a tap checks one, up to max_num.
 */
class ChooseVideoFrg : BaseFrg(), CommonCallback<List<ChooseImageBean>> {

    override fun getLayoutId(): Int = R.layout.frg_choose_img

    var recyclerview: RecyclerView? = null
    /**
     * Stays 1 unless initRefreshData sets it.
     */
    var max_num = 1
    var list = ArrayList<ChooseImageBean>()
    /**
     * Returned as the same object, so it keeps changing as the user taps.
     */
    var list_check = ArrayList<String>()

    fun returnListCheck(): ArrayList<String> = list_check

    override fun initView() {
        recyclerview = rootView?.findViewById(R.id.recyclerView)
        recyclerview?.layoutManager = GridLayoutManager(activity, 3)
        // Color 0 with offsets only, so there are gaps and nothing is drawn. Each side gets 5 ×
        // density / 2 px; at density 2 that is 5 px, or 10 px between neighbours.
        val decoration = ItemDecoration(activity, 0, 5f, 5f)
        decoration.setOnlySetItemOffsetsButNoDraw(true)
        recyclerview?.addItemDecoration(decoration)
    }

    override fun initRefreshData(data: Any?) {
        data as HashMap<String, String>
        // "max_num" must be present and numeric: a missing key throws at !!, and text throws
        // NumberFormatException.
        max_num = data["max_num"]!!.toInt()
    }

    override fun requestData() {
        ChooseImageUtil(activity).getLocalVideoList(this)
    }

    override fun callback(bean: List<ChooseImageBean>?) {
        if (bean != null) list.addAll(bean)
        // The adapter is attached only here, so the grid stays empty until the scan ends.
        recyclerview?.adapter = GoldRecyclerAdapter()
    }

    inner class GoldRecyclerAdapter : RecyclerView.Adapter<GoldRecyclerAdapter.fGoldViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            fGoldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_choose_img, parent, false))

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: fGoldViewHolder, position: Int) {
            val bean = list[position]
            ImageLoader.loadImage(activity, bean.imageFile!!.absolutePath, holder.imgv)
            holder.imgv_check.setImageResource(if (bean.isChecked) R.drawable.icon_select_1 else R.drawable.icon_select_0)
            holder.itemView.setOnClickListener {
                // The limit stops only new checks; unchecking always works. With max_num 1 and one
                // file checked, another tap shows the toast.
                if (!bean.isChecked && list_check.size == max_num) {
                    ToastUtils.showShort(getStrings(R.string.home_248) + max_num + getStrings(R.string.home_249))
                    return@setOnClickListener
                }
                bean.isChecked = !bean.isChecked
                // Paths are matched by equal strings, so unchecking removes that path.
                if (bean.isChecked) list_check.add(bean.imageFile!!.absolutePath)
                else list_check.remove(bean.imageFile!!.absolutePath)
                // Rebinds only this row, so the check icon updates.
                notifyItemChanged(position)
            }
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                AutoUtils.autoSize(itemView)
            }
            val imgv: ImageView = itemView.findViewById(R.id.imgv)
            val imgv_check: ImageView = itemView.findViewById(R.id.imgv_check)
        }
    }
}
