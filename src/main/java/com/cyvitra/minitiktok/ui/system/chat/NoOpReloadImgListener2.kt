package com.cyvitra.minitiktok.ui.system.chat

/**
 * Reload callback that does nothing when LoadingTip asks to reload.
 */
internal object NoOpReloadImgListener2 : LoadingTip.onReloadImgListener {
    override fun reloadImg() {}
}
