/*
 * Only is_like, like and page have setters, so these are the only fields that can change after
 * parsing. The other fields are filled once, matched by the server's field names. Any int the
 * reply lacks stays 0, and any missing string or ad stays null.
 */
package com.cyvitra.minitiktok.bean.hot;

import java.io.Serializable;

/**
 * A video row of the server (Gson bean), handed between screens as a Serializable list.
 */
public class VideoResponse implements Serializable {
    private String id;
    private String user_id;
    private String title;
    private String cover;
    private String smu;
    private String mu;
    private String nick;
    private String avatar;
    private String album_id;
    private String album_name;
    private int is_like;
    private int like;
    private int comment_num;
    private int page;
    private Ad ad;

    /**
     * This class must stay Serializable, or serializing a row that holds an Ad fails with
     * NotSerializableException.
     */
    public static class Ad implements Serializable {
        private String play;
        private String title;
        private String cover;
        private int type;

        public String getPlay() { return play; }
        public String getTitle() { return title; }
        public String getCover() { return cover; }
        public int getType() { return type; }
    }

    public String getId() { return id; }
    public String getUser_id() { return user_id; }
    public String getTitle() { return title; }
    public String getCover() { return cover; }
    public String getSmu() { return smu; }
    public String getMu() { return mu; }
    public String getNick() { return nick; }
    public String getAvatar() { return avatar; }
    public String getAlbum_id() { return album_id; }
    public String getAlbum_name() { return album_name; }
    public int getIs_like() { return is_like; }
    public void setIs_like(int is_like) { this.is_like = is_like; }
    public int getLike() { return like; }
    public void setLike(int like) { this.like = like; }
    public int getComment_num() { return comment_num; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public Ad getAd() { return ad; }
}
