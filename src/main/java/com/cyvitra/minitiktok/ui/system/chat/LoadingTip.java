/*
 * A FrameLayout overlay with a centered spinner and a centered white reload text. setLoadingTip
 * shows at most one of the two and hides the whole overlay on finish. A click on the text is
 * forwarded to the listener, so the owner decides what a reload does.
 */
package com.cyvitra.minitiktok.ui.system.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnapp221201.cn221201.R;

/**
 * The state of a chat image: a spinner while it loads (loading3), hidden when shown (finish), a
 * "tap to reload" note when it failed (refresh_white); a tap on the note calls the listener.
 */
public class LoadingTip extends FrameLayout {

    public enum LoadStatus {
        loading3, finish, refresh_white
    }

    public interface onReloadImgListener {
        void reloadImg();
    }

    private final ProgressBar progress;
    private final TextView reload;
    /**
     * Null until setOnReloadImgListener is called, and it may be set at any time after
     * construction.
     */
    private onReloadImgListener listener;

    public LoadingTip(Context context) {
        this(context, null);
    }

    public LoadingTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        reload = new TextView(context);
        reload.setText(R.string.cr_reload_img);
        reload.setTextColor(0xFFFFFFFF);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(reload, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a click before any listener is set do nothing.
                if (listener != null) listener.reloadImg();
            }
        });
        // Every new tip starts visible with only the spinner showing.
        setLoadingTip(LoadStatus.loading3);
    }

    public void setLoadingTip(LoadStatus status) {
        // For refresh_white, the overlay and the text show and the spinner hides; for finish, the
        // overlay itself is gone while its children are still set.
        setVisibility(status == LoadStatus.finish ? GONE : VISIBLE);
        progress.setVisibility(status == LoadStatus.loading3 ? VISIBLE : GONE);
        reload.setVisibility(status == LoadStatus.refresh_white ? VISIBLE : GONE);
    }

    public void setOnReloadImgListener(onReloadImgListener listener) {
        this.listener = listener;
    }
}
