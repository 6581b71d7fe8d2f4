package com.cyvitra.minitiktok.ui.main.three.choseimg

/**
 * Hands a result back to the caller.
 */
interface CommonCallback<T> {
    fun callback(bean: T?)
}
