/*
 * Provides one shared SpEditText key-react listener that ignores every message.
 */
package com.cyvitra.minitiktok.ui.main.comment

import com.sunhapper.spedittool.view.SpEditText

object CommentAtyKeyReactListener : SpEditText.KeyReactListener {
    override fun onKeyReact(msg: String) {
    }
}
