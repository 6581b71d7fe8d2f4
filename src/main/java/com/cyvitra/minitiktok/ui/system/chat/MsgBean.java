package com.cyvitra.minitiktok.ui.system.chat;

/**
 * One chat message: its state, how it shows, its text or media path, id, time and the sender's
 * avatar. system "2" marks a system notice.
 */
public class MsgBean {
    private MsgState status;
    private MsgShowType type;
    private String message;
    private String messageId;
    private String time;
    private String avatar;
    private String system;

    public MsgBean(MsgState status, MsgShowType type, String message, String messageId, String time) {
        this.status = status;
        this.type = type;
        this.message = message;
        this.messageId = messageId;
        this.time = time;
    }

    public MsgState getStatus() {
        return status;
    }

    public void setStatus(MsgState status) {
        this.status = status;
    }

    public MsgShowType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSystem() {
        return system;
    }
}
