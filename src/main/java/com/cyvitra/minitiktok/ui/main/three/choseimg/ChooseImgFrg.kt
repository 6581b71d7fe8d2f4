/*
 * Lets the user choose up to max_num local images from a three-column grid. initView finds the
 * RecyclerView and creates a ChooseImageUtil. requestData then asks that util for the local images
 * and passes this fragment as the callback, and callback fills list and builds the grid. Each tap
 * flips a ChooseImageBean's isChecked flag and keeps list_check, the chosen absolute paths, in
 * step with it. The host reads those paths through returnListCheck.
 */
package com.cyvitra.minitiktok.ui.main.three.choseimg

import android.content.Context
import android.util.Log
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
import com.zhy.autolayout.utils.AutoUtils

/**
 * 选择图片界面
 */
class ChooseImgFrg : BaseFrg(), CommonCallback<List<ChooseImageBean>> {

    override fun getLayoutId(): Int {
        return R.layout.frg_choose_img
    }


    var recyclerview: RecyclerView? = null
    var max_num = 9     //最多可以选多少张图

    /**
     * Returns list_check itself, so later taps still change the list the caller holds.
     */
    fun returnListCheck():ArrayList<String> {
        return list_check
    }

    override fun initView() {

        recyclerview = rootView?.findViewById(R.id.recyclerView)

        chooseImageUtil = ChooseImageUtil(activity)
    }

    /**
     * Expects a HashMap whose max_num value is a decimal string; for example "3" limits selection
     * to three images. A missing key fails at !!, a non-numeric value fails in toInt, and another
     * data type fails the cast.
     */
    override fun initRefreshData(data: Any?) {
        data as HashMap<String,String>
        max_num = data["max_num"]!!.toInt()
    }

    /**
     * 检索图片路径
     */
    var chooseImageUtil: ChooseImageUtil? = null
    var mCameraPath: String = ""   //图片地址
    override fun requestData() {
        chooseImageUtil?.getLocalImageList(this)
    }

    var list = ArrayList<ChooseImageBean>()     //选照片存相册的列表
    var list_check = ArrayList<String>()     //选中的相册的列表

    /**
     * Each call appends the beans to list, adds one more ItemDecoration, and sets a new adapter
     * over the whole list. An empty or null result still builds an empty grid.
     */
    override fun callback(bean: List<ChooseImageBean>?) {
        Log.e("callback ==", bean.toString())
        if (bean != null && bean.size > 0)
            list.addAll(bean)

        recyclerview?.layoutManager = GridLayoutManager(activity, 3)   // 网格排列,每行3列
        val decoration = ItemDecoration(activity, 0, 5f, 5f) //初始化默认解析器(带分割线内容).perItemWidth：Item项之间的左右间距,perItemHeight：Item项之间的上下间距
        decoration.setOnlySetItemOffsetsButNoDraw(true)//设置是否只使用绘制间隔的功能,默认不设置为false,画分割线(Drawable dividerDrawable)的时候为fasle,仅设置Item之间偏移量的时候为true
        recyclerview?.addItemDecoration(decoration)//添加到RecyclerView中
        recyclerview?.adapter = GoldRecyclerAdapter(activity)     //选照片存相册
    }



    inner class GoldRecyclerAdapter(context: Context?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return fGoldViewHolder(
                inflater.inflate(
                    R.layout.item_choose_img,
                    parent, false
                )
            )
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                ImageLoader.loadImage(
                    activity,
                    list[position]!!.imageFile!!.absolutePath,
                    holder.imgv
                )

                if (list[position].isChecked) {     //加载选照片图标
                    holder.imgv_check?.setImageResource(R.drawable.icon_select_1)
                } else {
                    holder.imgv_check?.setImageResource(R.drawable.icon_select_0)
                }
                holder.itemView.setOnClickListener {

                    // Only new selections are blocked at the limit; unchecking is always allowed.
                    // With max_num 9 and nine paths chosen, a tap on a tenth image shows home_248
                    // + 9 + home_249 and changes nothing.
                    if (!list[position].isChecked && list_check.size == max_num){   //如果多了，不能添加
                        ToastUtils.showShort(getStrings(R.string.home_248) + max_num + getStrings(R.string.home_249))

                    }else{

                        // The flag is flipped first, and then the path is added or removed, so
                        // list_check matches the checked items. remove drops the first equal path.
                        list[position].isChecked = !list[position].isChecked
                        if (list[position].isChecked)
                            list_check.add(list[position]!!.imageFile!!.absolutePath)
                        else list_check.remove(list[position]!!.imageFile!!.absolutePath)

                        // Rebinds only this row, so its check icon is redrawn from the new flag.
                        notifyItemChanged(position)     //刷新图片
                    }
                }
            }
        }

        /**
         * Returning the position makes every row its own view type, so a holder is never rebound
         * to a different position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgv: ImageView?
            var imgv_check: ImageView?

            init {


                // The inflated row is scaled through AutoUtils before its two image views are
                // looked up.
                AutoUtils.autoSize(itemView)
                imgv = itemView.findViewById(R.id.imgv)
                imgv_check = itemView.findViewById(R.id.imgv_check)
            }
        }
    }
}
