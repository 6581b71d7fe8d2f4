package com.cyvitra.minitiktok.ui.system.chat;

/**
 * Send state of a chat message.
 */
public enum MsgState {
    SUCCESS, LOADING, ERROR
}
