/*
 * Callback with two outcomes: onCompare carries a data object, onCancel carries none.
 */
package com.syvaro.common.inter;

public interface CustomCallback {
    void onCompare(Object data);

    void onCancel();
}
