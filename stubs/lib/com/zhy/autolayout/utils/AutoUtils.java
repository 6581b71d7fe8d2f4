// Stand-in for AndroidAutoLayout (com.zhy:autolayout), written for this project: converts sizes
// given in design px (see AutoLayoutConifg) to screen px.
package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {
    /** Views already scaled by autoSize, so that a second call leaves them alone. */
    private static final Set<View> SCALED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private AutoUtils() {
    }

    /** Design px along the width to screen px. */
    public static int getPercentWidthSize(int val) {
        AutoLayoutConifg c = AutoLayoutConifg.getInstance();
        return (int) ((long) val * c.getScreenWidth() / c.getDesignWidth());
    }

    /** Design px along the height to screen px. */
    public static int getPercentHeightSize(int val) {
        AutoLayoutConifg c = AutoLayoutConifg.getInstance();
        return (int) ((long) val * c.getScreenHeight() / c.getDesignHeight());
    }

    /** Design px to screen px by the larger of the width and height ratios. */
    public static int getPercentWidthSizeBigger(int val) {
        return Math.max(getPercentWidthSize(val), getPercentHeightSize(val));
    }

    /**
     * Scales the view and all its descendants from design px to screen px: fixed layout widths,
     * heights, margins and paddings (horizontal by width, vertical by height) and TextView text
     * sizes (by height). Each view is scaled at most once.
     */
    public static void autoSize(View view) {
        if (view == null) return;
        if (SCALED.add(view)) scale(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                autoSize(group.getChildAt(i));
            }
        }
    }

    private static void scale(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) lp.width = nonZero(lp.width, getPercentWidthSize(lp.width));
            if (lp.height > 0) lp.height = nonZero(lp.height, getPercentHeightSize(lp.height));
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                mp.leftMargin = getPercentWidthSize(mp.leftMargin);
                mp.rightMargin = getPercentWidthSize(mp.rightMargin);
                mp.topMargin = getPercentHeightSize(mp.topMargin);
                mp.bottomMargin = getPercentHeightSize(mp.bottomMargin);
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPercentHeightSize(Math.round(tv.getTextSize())));
        }
    }

    /** A positive size never scales down to nothing. */
    private static int nonZero(int original, int scaled) {
        return original > 0 && scaled < 1 ? 1 : scaled;
    }
}
