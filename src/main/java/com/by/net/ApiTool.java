/*
 * Every public call ends in send(). It signs a small device-and-token object into the X-TOKEN
 * header, optionally logs the URI, and issues a GET or a POST through xUtils. Replies are not
 * parsed here: success passes the raw text and failure the Throwable, each with the caller's tag,
 * so one ApiListener can tell its requests apart.
 */
package com.by.net;

import com.mail.comm.net.ApiListener;
import com.syvaro.common.config.AppConfig;
import com.syvaro.common.config.DataManager;
import com.syvaro.common.net.HttpManager;
import com.syvaro.common.utils.SystemUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request the way HttpManager does (X-TOKEN header; POST bodies as handshake plus signed
 * data) and hands the raw reply text to the listener under the caller's tag.
 */
public class ApiTool {

    public void getApi(RequestParams params, ApiListener listener, String tag) {
        // getApi and getApi2 send the same GET; neither signs the body.
        send(params, listener, tag, false);
    }

    public void getApi2(RequestParams params, ApiListener listener, String tag) {
        send(params, listener, tag, false);
    }

    public void postApi2(RequestParams params, ApiListener listener, String tag) {
        Map<String, String> map = new HashMap<>();
        // Body params are flattened into a map before signing; a repeated key keeps only its last
        // value.
        for (KeyValue kv : params.getBodyParams()) {
            map.put(kv.key, kv.getValueStrOrNull());
        }
        // initParams must run before send(), because send() posts whatever the params hold at that
        // moment.
        new HttpManager(null, null).initParams(params, DataManager.singPostBody(new JSONObject(map)));
        send(params, listener, tag, true);
    }

    /** Multipart upload: the file parts go as they are, signed by the URL's sign. */
    public void postApi(RequestParams params, ApiListener listener, String tag, boolean multipart) {
        // Unlike postApi2, this signs no body; with multipart false it still posts.
        params.setMultipart(multipart);
        send(params, listener, tag, true);
    }

    private void send(final RequestParams params, final ApiListener listener, final String tag, boolean post) {
        Map<String, String> head = new HashMap<>();
        head.put("device_type", "A");
        head.put("device_no", SystemUtils.getAndroidId(x.app()));
        head.put("version", SystemUtils.getAppVersionName(x.app()));
        head.put("token", DataManager.getAuthorization());
        params.setHeader("X-TOKEN", DataManager.singPostBody(new JSONObject(head)));
        if (AppConfig.debug) {
            org.xutils.common.util.LogUtil.e(tag + " " + params.getUri());
        }
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onComplete(params, result, tag);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onExceptionType(ex, params, tag);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                listener.onCancelled(cex);
            }

            // onFinished does nothing, so the listener learns only of success, error or cancel.
            @Override
            public void onFinished() {
            }
        };
        if (post) {
            x.http().post(params, callback);
        } else {
            x.http().get(params, callback);
        }
    }
}
