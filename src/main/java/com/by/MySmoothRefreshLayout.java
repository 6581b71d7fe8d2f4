/*
 * Wraps SmoothRefreshLayout behind one listener object and positive-named enable and finish calls.
 * The constructor installs a text header and an XRefreshFootView footer, then one
 * OnRefreshListener that forwards pulls to whatever MyRefreshAndLoadListen is set at that moment,
 * so the setter may be called any time after construction. Screens start their work from
 * refreshStart() or loadMoreStart() and end it with finishRefreshing() or finishLoadmore().
 */
package com.by;

import android.content.Context;
import android.util.AttributeSet;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cnapp221201.cn221201.R;
import com.mail.comm.view.refresh.XRefreshFootView;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.indicator.IIndicator;

/**
 * SmoothRefreshLayout with XRefreshFootView as its footer, reporting refresh and load-more to one
 * MyRefreshAndLoadListen.
 */
public class MySmoothRefreshLayout extends SmoothRefreshLayout {
    /**
     * Null until setMyRefreshAndLoadListen is called; while null, pulls and startRefresh() still
     * run but nobody is told.
     */
    private MyRefreshAndLoadListen myRefreshAndLoadListen;

    public MySmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public MySmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeaderView(new RefreshHead(context));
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
        // These wrappers invert the library's disable flags: setEnableRefresh(false) calls
        // setDisableRefresh(true).
        setDisableRefresh(!enable);
    }

    public void setEnableLoadmore(boolean enable) {
        setDisableLoadMore(!enable);
    }

    public void setIsPinContentView(boolean pin) {
        setEnablePinContentView(pin);
    }

    /** Starts a refresh once the view is attached (a listener set just after is still called). */
    public void startRefresh() {
        // Only the listener is told; the layout itself is not put into its refreshing state, so
        // the header does not show.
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
        // Both finish methods make the same refreshComplete() call, so the layout gets no hint
        // which of the two operations ended.
        refreshComplete();
    }

    public void finishLoadmore() {
        refreshComplete();
    }

    /** The header a pull shows: without one a pull never refreshes. */
    private static class RefreshHead extends TextView implements IRefreshView<IIndicator> {
        RefreshHead(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setText(R.string.loading);
            setTextColor(getResources().getColor(R.color.mainnocheck));
            // 16 dp converted to pixels and truncated: at density 2.75 this gives 44 px of padding
            // top and bottom.
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
        }

        @Override public int getType() { return TYPE_HEADER; }
        @Override public int getStyle() { return STYLE_DEFAULT; }
        @Override public int getCustomHeight() { return 0; }
        @Override public View getView() { return this; }
        /**
         * These callbacks are empty, so the header keeps the loading text through every stage of a
         * pull, release and reset.
         */
        @Override public void onFingerUp(SmoothRefreshLayout layout, IIndicator indicator) { }
        @Override public void onReset(SmoothRefreshLayout layout) { }
        @Override public void onRefreshPrepare(SmoothRefreshLayout layout) { }
        @Override public void onRefreshBegin(SmoothRefreshLayout layout, IIndicator indicator) { }
        @Override public void onRefreshComplete(SmoothRefreshLayout layout, boolean isSuccessful) { }
        @Override public void onRefreshPositionChanged(SmoothRefreshLayout layout, byte status, IIndicator indicator) { }
        @Override public void onPureScrollPositionChanged(SmoothRefreshLayout layout, byte status, IIndicator indicator) { }
    }
}
