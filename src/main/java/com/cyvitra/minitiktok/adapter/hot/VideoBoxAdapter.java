package com.cyvitra.minitiktok.adapter.hot;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cnapp221201.cn221201.R;
import com.cyvitra.minitiktok.base.ImageLoader;
import com.cyvitra.minitiktok.bean.hot.VideoResponse;

import java.util.List;

/**
 * The rows of the album sheet: cover and title of each video of the album.
 */
public class VideoBoxAdapter extends BaseQuickAdapter<VideoResponse, BaseViewHolder> {
    public VideoBoxAdapter(List<VideoResponse> data) {
        super(R.layout.item_video_box, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoResponse item) {
        helper.setText(R.id.tv_title, item.getTitle());
        ImageLoader.Companion.loadImageAes(item.getCover(), helper.getView(R.id.imgv));
    }
}
