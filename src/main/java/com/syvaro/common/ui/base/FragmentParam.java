/*
 * Holds everything needed to show a fragment: target class, tag, id, payload, add or replace,
 * whether to push onto the back stack (on by default) and the source fragment.
 */
package com.syvaro.common.ui.base;

import androidx.fragment.app.Fragment;

/**
 * Fragment 跳转传参
 */
public class FragmentParam {
    public String tag = "";
    public Class<?> cls;
    public String Id = "";
    public Object data;
    public TYPE type = TYPE.ADD;
    public boolean addToBackStack = true;
    public Fragment from;

    public enum TYPE {
        ADD,
        REPLACE
    }
}
