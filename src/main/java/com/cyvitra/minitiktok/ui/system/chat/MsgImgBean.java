package com.cyvitra.minitiktok.ui.system.chat;

/**
 * An image or video message; image is the picture shown (a video's cover or local file).
 */
public class MsgImgBean extends MsgBean {
    private String image;

    public MsgImgBean(MsgState status, MsgShowType type, String message, String messageId, String time) {
        super(status, type, message, messageId, time);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
