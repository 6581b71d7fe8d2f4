/*
 * Receiver of HttpManager results: a parsed ResultData on success, or an ApiException, possibly
 * null, on failure.
 */
package com.syvaro.common.net;

public abstract class HttpManagerCallback {
    public abstract void onSuccess(ResultData baseData);

    public abstract void onError(ApiException ex);
}
