/*
 * Player view built on JzvdStd that supplies the my_jz layout and looks up a tv_speed label after
 * the base init. It redraws the start button and the replay text for each playback state. The
 * button is hidden while playing and in the default case. It is visible with the play icon when
 * paused or completed, and the replay text shows only on completion.
 */
package com.syvaro.common.ui.widget.view.jzplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.syvaro.common.R;

import java.util.Timer;

public class JzvdStdTikTok extends JzvdStd {
    public Timer timer;
    public TextView tvSpeed;
    public JzvdStdTikTok(Context context) {
        super(context);
    }

    public JzvdStdTikTok(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Done after super.init so that the layout's views already exist when tv_speed is looked
        // up.
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_jz;
    }

    @Override
    public void updateStartImage() {

        // State mapping: PLAYING and any unlisted state hide the button (GONE). ERROR keeps its
        // space but hides it. AUTO_COMPLETE and PAUSE show it with the play icon, and only
        // AUTO_COMPLETE shows the replay text.
        if (state == STATE_PLAYING) {
            startButton.setVisibility(GONE);
            startButton.setImageResource(R.mipmap.tiktok_play_tiktok);
            replayTextView.setVisibility(View.GONE);
        } else if (state == STATE_ERROR) {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout.
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(View.GONE);
        } else if (state == STATE_AUTO_COMPLETE) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.mipmap.tiktok_play_tiktok);
            replayTextView.setVisibility(View.VISIBLE);
        } else if (state == STATE_PAUSE) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.mipmap.tiktok_play_tiktok);
            replayTextView.setVisibility(View.GONE);
        } else {
            startButton.setImageResource(R.mipmap.tiktok_play_tiktok);
            startButton.setVisibility(GONE);
            replayTextView.setVisibility(View.GONE);
        }
    }
}
