// Stand-in for AndroidAutoLayout (com.zhy:autolayout), written for this project: the design size
// (manifest meta-data design_width/design_height) and the screen size (display metrics).
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import org.xutils.x;

public class AutoLayoutConifg {
    private static final String KEY_DESIGN_WIDTH = "design_width";
    private static final String KEY_DESIGN_HEIGHT = "design_height";
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private boolean initialised;
    private int screenWidth;
    private int screenHeight;
    private int designWidth;
    private int designHeight;

    private AutoLayoutConifg() {
    }

    /** The shared config, set up from x.app() on first use unless an AutoLayoutActivity did it before. */
    public static AutoLayoutConifg getInstance() {
        if (!INSTANCE.initialised) {
            try {
                INSTANCE.init(x.app());
            } catch (RuntimeException e) {
                // xUtils not set up yet: fall back to the system metrics until a context is known.
            }
        }
        return INSTANCE;
    }

    /** Reads the design size and the screen size once; later calls do nothing. */
    public synchronized void init(Context context) {
        if (initialised || context == null) return;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        designWidth = screenWidth;
        designHeight = screenHeight;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                designWidth = intOf(meta.get(KEY_DESIGN_WIDTH), designWidth);
                designHeight = intOf(meta.get(KEY_DESIGN_HEIGHT), designHeight);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keep design == screen, i.e. no scaling
        }
        if (designWidth <= 0) designWidth = screenWidth;
        if (designHeight <= 0) designHeight = screenHeight;
        initialised = true;
    }

    private static int intOf(Object value, int fallback) {
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? fallback : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int getScreenWidth() {
        return initialised ? screenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return initialised ? screenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public int getDesignWidth() {
        return initialised ? designWidth : getScreenWidth();
    }

    public int getDesignHeight() {
        return initialised ? designHeight : getScreenHeight();
    }
}
