/*
 * Plays the file or URL in the "video_path" extra full screen and starts it once the player is
 * ready.
 */
package com.cyvitra.minitiktok.ui.main.three.chosevideo

import android.os.Bundle
import android.view.View
import android.widget.VideoView
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseAty

/**
 * Plays the video at the "video_path" extra (a local file or a URL).
 */
class ChooseVideoPreviewAty : BaseAty() {
    override fun getLayoutId(): Int = R.layout.aty_choose_video_preview

    fun mainClick(v: View) {
        if (v.id == R.id.relay_back) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = findViewById<VideoView>(R.id.video_view)
        video.setVideoPath(intent.getStringExtra("video_path"))
        video.setOnPreparedListener { video.start() }
    }
}
