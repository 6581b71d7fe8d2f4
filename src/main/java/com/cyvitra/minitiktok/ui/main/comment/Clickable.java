package com.cyvitra.minitiktok.ui.main.comment;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The click span Util.setText puts on piece index of the text: a tap reports that index.
 */
public class Clickable extends ClickableSpan {
    private final ClickListener listener;
    private final int index;

    public Clickable(ClickListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void onClick(View widget) {
        listener.click(index);
    }
}
