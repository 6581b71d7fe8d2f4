package com.by;

import android.content.Context;
import android.util.AttributeSet;

import com.mail.comm.view.refresh.XRefreshFootView;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * SmoothRefreshLayout with XRefreshFootView as its footer, reporting refresh and load-more to one
 * MyRefreshAndLoadListen.
 */
public class MySmoothRefreshLayout extends SmoothRefreshLayout {
    private MyRefreshAndLoadListen myRefreshAndLoadListen;

    public MySmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public MySmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFooterView(new XRefreshFootView<>(context));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefreshing() {
                if (myRefreshAndLoadListen != null) {
                    myRefreshAndLoadListen.refreshStart();
                }
            }

            @Override
            public void onLoadingMore() {
                if (myRefreshAndLoadListen != null) {
                    myRefreshAndLoadListen.loadMoreStart();
                }
            }
        });
    }

    public MyRefreshAndLoadListen getMyRefreshAndLoadListen() {
        return myRefreshAndLoadListen;
    }

    public void setMyRefreshAndLoadListen(MyRefreshAndLoadListen myRefreshAndLoadListen) {
        this.myRefreshAndLoadListen = myRefreshAndLoadListen;
    }

    public void setEnableRefresh(boolean enable) {
        setDisableRefresh(!enable);
    }

    public void setEnableLoadmore(boolean enable) {
        setDisableLoadMore(!enable);
    }

    public void setIsPinContentView(boolean pin) {
        setEnablePinContentView(pin);
    }

    /** Starts a refresh once the view is attached (a listener set just after is still called); the layout has no header. */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (myRefreshAndLoadListen != null) {
                    myRefreshAndLoadListen.refreshStart();
                }
            }
        });
    }

    public void finishRefreshing() {
        refreshComplete();
    }

    public void finishLoadmore() {
        refreshComplete();
    }
}
