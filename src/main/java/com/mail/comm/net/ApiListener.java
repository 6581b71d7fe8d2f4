package com.mail.comm.net;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.util.Map;

/**
 * Receives the raw reply text of an ApiTool request under the tag the request was made with.
 */
public interface ApiListener {
    void onComplete(RequestParams params, String result, String type);

    void onError(Map<String, String> apiError, RequestParams params);

    void onCancelled(Callback.CancelledException cex);

    void onExceptionType(Throwable ex, RequestParams params, String type);
}
