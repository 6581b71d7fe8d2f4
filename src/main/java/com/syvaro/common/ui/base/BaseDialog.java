/*
 * Base for dialogs that inflate their content from the layout id a subclass returns from
 * provideViewId(). That happens in the constructor, while initView() runs later in onCreate, so
 * subclasses can look up views inside dialogView there. fullWidth() and bottom() change one shared
 * copy of the window attributes and return this, so calls can be chained.
 */
package com.syvaro.common.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.syvaro.common.R;

/**
 * 基础对话框
 */
public abstract class BaseDialog extends Dialog {
    protected View dialogView;
    protected WindowManager.LayoutParams params;

    public BaseDialog(Context context) {
        // Uses the module's CustomDialog theme when no theme is given.
        this(context, R.style.CustomDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // provideViewId() is reached from this superclass constructor, so fields a subclass sets
        // in its own constructor or initialisers are still at their default values when it runs.
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void init() {
        // With a null parent, the layout_ attributes on the XML root have no parent to apply to.
        dialogView = LayoutInflater.from(getContext()).inflate(provideViewId (), null);
        setContentView(dialogView);
    }

    public BaseDialog fullWidth() {
        // The attributes are fetched on the first call only, so fullWidth().bottom() keeps both
        // the width and the gravity change.
        if (params == null)
            params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        return this;
    }

    public BaseDialog bottom() {
        if (params == null)
            params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected abstract void initView();

    protected abstract int provideViewId();
}
