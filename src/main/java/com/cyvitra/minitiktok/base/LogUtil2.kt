/*
 * Logs at error level; a null message is logged as the text "null".
 */
package com.cyvitra.minitiktok.base

import android.util.Log

object LogUtil2 {
    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }
}
