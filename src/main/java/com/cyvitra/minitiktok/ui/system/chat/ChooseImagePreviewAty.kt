/*
 * In onCreate, adds one full-width ImageView per path to linlay_images, in list order. Each path
 * is loaded by the decrypting loader or the plain one, depending on its prefix. mainClick closes
 * the screen for relay_back.
 */
package com.cyvitra.minitiktok.ui.system.chat

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader

/**
 * Shows the images of the "list" extra, one under another: URLs are encrypted files, other paths
 * local files.
 */
class ChooseImagePreviewAty : BaseAty() {
    override fun getLayoutId(): Int = R.layout.aty_choose_image_preview

    fun mainClick(v: View) {
        if (v.id == R.id.relay_back) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val box = findViewById<LinearLayout>(R.id.linlay_images)
        // A missing extra gives an empty list, so the screen opens with no images.
        for (path in intent.getStringArrayListExtra("list") ?: arrayListOf()) {
            val imgv = ImageView(this)
            // With full width and WRAP_CONTENT height, adjustViewBounds lets each image take the
            // height that keeps its aspect ratio.
            imgv.adjustViewBounds = true
            box.addView(imgv, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            if (path.startsWith("http")) ImageLoader.loadImageAes(path, imgv) else ImageLoader.loadImage(this, path, imgv)
        }
    }
}
