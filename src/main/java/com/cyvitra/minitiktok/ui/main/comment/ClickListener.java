/*
 * Callback that receives the list index of the tapped text piece.
 */
package com.cyvitra.minitiktok.ui.main.comment;

public interface ClickListener {
    void click(int position);
}
