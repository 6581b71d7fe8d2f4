package com.cyvitra.minitiktok.bean.hot;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of album/video/lists: the album and its videos.
 */
public class AlbumVideoResponse {
    public AlbumInfo album_info = new AlbumInfo();
    public List<VideoResponse> video_list = new ArrayList<>();

    public static class AlbumInfo {
        public String id;
        public String album_name;
    }
}
