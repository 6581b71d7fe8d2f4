/*
 * Supplies pages to a banner. Each page inflates item_frg_wallet2 and loads the item's "cover"
 * image into imgv_01 through ImageLoader.loadImageAes. The image size is based on the screen width
 * from the auto-layout config.
 */
package com.cyvitra.minitiktok.ui.main.four

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.ImageLoader
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils
import com.zhy.autolayout.config.AutoLayoutConifg
import com.zhy.autolayout.utils.AutoUtils

/**
 * 简单Banner适配器
 */
class ImageAdapter(imageUrls: ArrayList<Map<String,String>>) : BannerAdapter<Map<String,String>, ImageAdapter.ImageHolder>(imageUrls) {

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val view = BannerUtils.getView(parent!!, R.layout.item_frg_wallet2) as RelativeLayout
        return ImageHolder(view)
    }

    override fun onBindView(holder: ImageHolder, data: Map<String,String>, position: Int, size: Int) {
        // The screen width is passed as both width and height, so a 1080-pixel-wide screen
        // requests a 1080 by 1080 image.
        val screenWidth = AutoLayoutConifg.getInstance().screenWidth
        ImageLoader.loadImageAes(data["cover"],holder.imageView,screenWidth,screenWidth,null,1)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView? = null

        init {
            // The view is scaled by the auto-layout helper before the image view is looked up, so
            // the holder keeps a reference to the resized view.
            AutoUtils.autoSize(view)
            imageView = view.findViewById(R.id.imgv_01)
        }
    }
}
