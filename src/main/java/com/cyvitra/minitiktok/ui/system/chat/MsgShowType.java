package com.cyvitra.minitiktok.ui.system.chat;

/**
 * How a chat message shows: sent by me (text, image, video) or returned by the other side.
 */
public enum MsgShowType {
    SEND_TEXT, SEND_IMG, SEND_VIDEO, RETURN_TEXT, RETURN_IMG
}
