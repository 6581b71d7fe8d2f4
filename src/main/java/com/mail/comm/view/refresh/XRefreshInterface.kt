package com.mail.comm.view.refresh

/**
 * Describe: 刷新的监听接口
 */
interface XRefreshInterface {
    /**
     * 开始刷新
     */
    public fun refreshStart()

    /**
     * 加载更多
     */
    public fun loadMoreStart()
}
