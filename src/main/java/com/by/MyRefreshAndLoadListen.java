/*
 * Callback pair a list screen implements to start a refresh or a load-more.
 */
package com.by;

public interface MyRefreshAndLoadListen {
    /**
     * 刷新开始
     *
     */
    void refreshStart();
    /**
     * 加载更多的数据
     *
     */
    void loadMoreStart();
}
