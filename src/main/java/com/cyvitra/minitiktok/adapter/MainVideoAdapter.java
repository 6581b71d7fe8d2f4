/*
 * Binds each VideoResponse to an item_video row by handing the item to the ControllerView overlay,
 * wiring the LikeView to the overlay's like action and setting up the JzvdStdTikTok player with a
 * looping source and a cover image. Only the item's smu URL is used for the video. A type-2 ad
 * with a non-empty play URL replaces both the source and the cover. Preloading starts as soon as
 * the row is bound.
 */
package com.cyvitra.minitiktok.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.jzvd.JZDataSource;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cnapp221201.cn221201.R;
import com.syvaro.common.ui.widget.view.LikeView;
import com.syvaro.common.ui.widget.view.jzplayer.JzvdStdTikTok;
import com.cyvitra.minitiktok.base.ImageLoader;
import com.cyvitra.minitiktok.bean.hot.VideoResponse;
import com.cyvitra.minitiktok.widget.view.ControllerView;

import java.util.List;

public class MainVideoAdapter extends BaseQuickAdapter<VideoResponse, BaseViewHolder> {
    public MainVideoAdapter(List<VideoResponse> data) {
        super(R.layout.item_video, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoResponse item) {
        //控件操控层叉层
        ControllerView mControllerView = helper.getView(R.id.mControllerView);
        //把点赞的数据设置
        mControllerView.setVideoData(item);
        //爱心点赞
        LikeView mLikeView = helper.getView(R.id.mLikeView);
        // The check reads is_like when the gesture fires, not when the row is bound, and any value
        // other than 0 skips the call to like().
        mLikeView.setOnLikeListener(() -> {
            if (item.getIs_like() == 0)
                mControllerView.like();
        });
        //视频播放控件
        JzvdStdTikTok jz_video = helper.getView(R.id.videoPlayer);
        String mMainCover = item.getCover();
        JZDataSource source = new JZDataSource(item.getSmu(), item.getTitle());
        // Example: with ad type 2 and a non-empty play URL, that URL plays with the ad's title and
        // cover. With type 1, an empty play URL or no ad, the item's smu, title and cover stay.
        if (item.getAd() != null && !TextUtils.isEmpty(item.getAd().getPlay()) && item.getAd().getType() == 2) {
            source = new JZDataSource(item.getAd().getPlay(), item.getAd().getTitle());
            mMainCover = item.getAd().getCover();
        }

        // Logs the item's smu URL even when the ad source was chosen above.
        Log.e("mVideoPlayer url ===", item.getSmu());
        //播放的封面效果 去掉拉伸 CENTER_CROP
        jz_video.posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.Companion.loadImageAes(mMainCover, jz_video.posterImageView);
        //循环播放
        source.looping = true;
        //把播放的配置设置进去
        jz_video.setUp(source, 0);
        // Runs after setUp, so the player already holds the looping source when preloading begins.
        jz_video.startPreloading();

    }
}
