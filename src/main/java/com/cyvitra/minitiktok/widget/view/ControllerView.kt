/*
 * Inflates view_controller into itself and binds one VideoResponse through setVideoData, which
 * stores it and fills the avatar, nickname, title, comment count and like state. A tap on the like
 * icon sends Home.likeVideo with this view as listener. onComplete writes the decrypted is_like
 * and like back into the bound object and redraws. The comment and avatar handlers read video when
 * clicked, so they always follow the latest bound item.
 */
package com.cyvitra.minitiktok.widget.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.comment.CommentAty
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.mail.comm.net.ApiListener
import com.syvaro.common.utils.AESCBCCrypt
import org.xutils.common.Callback
import org.xutils.http.RequestParams

/**
 * The controls over a video: author (opens the user page), title, like (Home.likeVideo) and
 * comment count.
 */
class ControllerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), ApiListener {
    /**
     * The item bound last; the click handlers and the like reply read and write this same object.
     */
    var video: VideoResponse? = null
    val imgv_head: ImageView
    val imgv_like: ImageView
    val tv_like: TextView
    val tv_nick: TextView
    val tv_title: TextView
    val tv_comment: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_controller, this, true)
        imgv_head = findViewById(R.id.imgv_head)
        imgv_like = findViewById(R.id.imgv_like)
        tv_like = findViewById(R.id.tv_like)
        tv_nick = findViewById(R.id.tv_nick)
        tv_title = findViewById(R.id.tv_title)
        tv_comment = findViewById(R.id.tv_comment)
        imgv_like.setOnClickListener { like() }
        // With no video bound, the extra carries a null id.
        tv_comment.setOnClickListener { context.startActivity(Intent(context, CommentAty::class.java).putExtra("svalue", video?.id)) }
        imgv_head.setOnClickListener {
            context.startActivity(Intent(context, UserCenterActivity::class.java).putExtra("userId", video?.user_id))
        }
    }

    fun setVideoData(item: VideoResponse) {
        video = item
        ImageLoader.loadImageAes(item.avatar, imgv_head)
        tv_nick.text = "@" + item.nick
        tv_title.text = item.title
        tv_comment.text = item.comment_num.toString()
        showLike()
    }

    private fun showLike() {
        // Only an is_like of exactly 1 counts as liked; the selected state mirrors it and picks
        // the drawable.
        imgv_like.isSelected = video?.is_like == 1
        imgv_like.setImageResource(if (imgv_like.isSelected) R.drawable.video_like_on else R.drawable.video_like_off)
        // With no video bound, toString on the null count shows the text "null".
        tv_like.text = video?.like.toString()
    }

    /** Toggles the like of the video on the server; the reply shows the new state. */
    fun like() {
        // With no video bound, no request is sent.
        Home().likeVideo(video?.id ?: return, this)
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        val map = JSONUtils.parseKeyAndValueToMap(result)
        // Replies under other tags, or with a code other than "200", leave the icon and counts
        // unchanged.
        if (type != "video/like" || map["code"] != "200") return
        val data = JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(map["data"]))
        // Both values come from the server reply rather than a local toggle; a reply missing
        // either key throws through !!.
        video?.is_like = data["is_like"]!!.toInt()
        video?.like = data["like"]!!.toInt()
        showLike()
    }

    /**
     * Errors change nothing, so the icon keeps the state it had before the tap.
     */
    override fun onError(apiError: MutableMap<String, String>?, params: RequestParams?) {}
    override fun onCancelled(cex: Callback.CancelledException?) {}
    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {}
}
