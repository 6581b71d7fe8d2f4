/*
 * Binds pages for the Banner library: BannerAdapter keeps the list and hands each entry to
 * onBindView. Each page inflates item_banner_image and loads the entry's cover with the decrypting
 * loader.
 */
package com.cyvitra.minitiktok.ui.main.two

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.ImageLoader
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

/**
 * The Hot tab's ad banner: one cover a page.
 */
class Image2Adapter(list: List<Map<String, String>>) : BannerAdapter<Map<String, String>, Image2Adapter.Holder>(list) {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val imgv: ImageView = view.findViewById(R.id.imgv_01)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): Holder = Holder(BannerUtils.getView(parent, R.layout.item_banner_image))

    override fun onBindView(holder: Holder, data: Map<String, String>, position: Int, size: Int) {
        // Only the cover key is read; any other keys in the entry are ignored.
        ImageLoader.loadImageAes(data["cover"], holder.imgv)
    }
}
