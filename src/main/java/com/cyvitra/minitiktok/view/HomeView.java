/*
 * Callbacks that carry parsed results back to a screen. Recommended, searched, album, checked and
 * hot-class videos each have a typed success method; recommend and search also have failure
 * methods. The generic success, failure and purchase methods take untyped Object payloads.
 */
package com.cyvitra.minitiktok.view;

import com.cyvitra.minitiktok.bean.hot.AlbumVideoResponse;
import com.cyvitra.minitiktok.bean.hot.HotClassResponse;
import com.cyvitra.minitiktok.bean.hot.VideoResponse;

import java.util.List;

/**
 * What HomePresnterImp reports back to its screen.
 */
public interface HomeView {
    void setVideoRecommendSuccess(List<VideoResponse> data);
    void setVideoRecommendFaile();
    void setSearchVideoSuccess(List<VideoResponse> data);
    void setBoxVideoSuccess(AlbumVideoResponse data);
    void setCheckVideoSuccess(VideoResponse data);
    void setHotClassSuccess(List<HotClassResponse> data);
    void setSearchVideoFaile();
    void setBuyVideoSuccess(Object data);
    void setSuccess(Object data);
    void setFailure(Object error);
}
