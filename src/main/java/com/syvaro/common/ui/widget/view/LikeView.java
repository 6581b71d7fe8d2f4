/*
 * A FrameLayout that feeds every touch to a GestureDetector. A confirmed single tap clicks
 * startButton on each Jzvd among its siblings; a double tap calls the listener.
 */
package com.syvaro.common.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jzvd.Jzvd;

/**
 * The layer over a playing video: a tap pauses or resumes the player beside it, a double tap likes
 * the video (through the listener).
 */
public class LikeView extends FrameLayout {
    public interface OnLikeListener {
        void onLikeListener();
    }

    private OnLikeListener onLikeListener;
    private final GestureDetector detector;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down claims the gesture, so later events of the same touch
                // reach this view; otherwise taps would never be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ViewGroup parent = (ViewGroup) getParent();
                // Every Jzvd child of the parent is clicked, not just the first; the cast requires
                // the parent to be a ViewGroup.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) instanceof Jzvd) ((Jzvd) parent.getChildAt(i)).startButton.performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onLikeListener != null) onLikeListener.onLikeListener();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned, so the down events it claims are not passed on to
        // views beneath.
        return detector.onTouchEvent(event);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }
}
