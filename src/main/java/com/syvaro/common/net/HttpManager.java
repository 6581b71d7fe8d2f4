/*
 * Sends xUtils HTTP requests to APIConstant's base URL plus a path, and reports each reply to the
 * one HttpManagerCallback given at construction. Every request gets an X-TOKEN header built from
 * device type, Android id, app version and the stored authorization, passed through
 * DataManager.singPostBody. post sends the caller's parameters as a processed JSON body wrapped
 * with the handshake, and DefaultRequestCallBack AES-decrypts the reply's data on code 200. get
 * and getPing send the parameters as a plain query string, and NoAesRequestCallBack reads data as
 * plain JSON. Both reply paths clear the stored authorization on codes 401, 403 and 4999.
 */
package com.syvaro.common.net;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.syvaro.common.config.AppConfig;
import com.syvaro.common.config.DataManager;
import com.syvaro.common.utils.AESCBCCrypt;
import com.syvaro.common.utils.GsonUtil;
import com.syvaro.common.utils.SystemUtils;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpManager {


    /**
     * Single receiver shared by every request this instance sends, so replies to concurrent calls
     * reach the same object and can't be told apart there.
     */
    private final HttpManagerCallback httpManagerCallback;

    public HttpManager(Context context, HttpManagerCallback httpManagerCallback) {
        this.httpManagerCallback = httpManagerCallback;
    }

    /**
     * Builds a body with two keys: handshake from AppConfig, and data holding the payload already
     * passed through singPostBody. clearParams runs before setBodyContent, so parameters added to
     * params earlier don't go out beside this body.
     */
    public void initParams(RequestParams params, String singPostBody) {
        Map<String, String> map2 = new HashMap<>();
        map2.put("handshake", AppConfig.handshake);
        map2.put("data", singPostBody);
        JSONObject jsonObject2 = new JSONObject(map2);
        params.clearParams();
        params.setBodyContent(jsonObject2.toString());
    }

    /**
     * The header map and the caller's urlParamsMap each go through DataManager.singPostBody
     * separately; the second result becomes the data value that initParams wraps.
     */
    public void post(final String url, HttpParams httpParams) {
        RequestParams params = new RequestParams(APIConstant.getBASE_URL() + url);
        // Only the connect timeout is set, so reads keep the xUtils default.
        params.setConnectTimeout(10 * 1000);
        Map<String, String> map = new HashMap<>();
        map.put("device_type", "A");
        map.put("device_no", SystemUtils.getAndroidId(x.app()));
        map.put("version", SystemUtils.getAppVersionName(x.app()));
        // This is the token last stored through DataManager; the reply handlers below store an
        // empty string on 401, 403 and 4999, and later headers are built from whatever is stored
        // then.
        map.put("token", DataManager.getAuthorization());
        JSONObject jsonObject = new JSONObject(map);
        params.setHeader("X-TOKEN", DataManager.singPostBody(jsonObject));

        JSONObject jsonObject2 = new JSONObject(httpParams.urlParamsMap);
        initParams(params, DataManager.singPostBody(jsonObject2));

        // DefaultRequestCallBack expects the reply's data field to be AES-encrypted.
        x.http().post(params, new DefaultRequestCallBack());
    }

    /**
     * Sends the same header as post, but the parameters go into the query string without
     * singPostBody, and the reply is read without decryption.
     */
    public void get(final String url, HttpParams httpParams) {
        LogUtil.e("url======" + url);
        RequestParams params = new RequestParams(APIConstant.getBASE_URL() + url);
        params.setConnectTimeout(10 * 1000);
        Map<String, String> map = new HashMap<>();
        map.put("device_type", "A");
        map.put("device_no", SystemUtils.getAndroidId(x.app()));
        map.put("version", SystemUtils.getAppVersionName(x.app()));
        map.put("token", DataManager.getAuthorization());
        JSONObject jsonObject = new JSONObject(map);
        params.setHeader("X-TOKEN", DataManager.singPostBody(jsonObject));

        // Each map entry becomes one query parameter, so an empty map sends the bare base URL plus
        // path.
        Iterator<String> it = httpParams.urlParamsMap.keySet().iterator();
        while (it.hasNext()) {
            String s = it.next();
            params.addQueryStringParameter(s, httpParams.urlParamsMap.get(s));
        }
        x.http().get(params, new NoAesRequestCallBack());

    }


    /**
     * Works like get but gives up sooner: 5 s connect and read timeouts and no retries, so one
     * failed attempt goes straight to onError(null).
     */
    public void getPing(final String url, HttpParams httpParams) {
        Log.e("url======", url);
        RequestParams params = new RequestParams(APIConstant.getBASE_URL() + url);
        params.setConnectTimeout(5 * 1000);
        params.setReadTimeout(5 * 1000);
        params.setMaxRetryCount(0);
        Map<String, String> map = new HashMap<>();
        map.put("device_type", "A");
        map.put("device_no", SystemUtils.getAndroidId(x.app()));
        map.put("version", SystemUtils.getAppVersionName(x.app()));
        map.put("token", DataManager.getAuthorization());
        JSONObject jsonObject = new JSONObject(map);
        params.setHeader("X-TOKEN", DataManager.singPostBody(jsonObject));

        Iterator<String> it = httpParams.urlParamsMap.keySet().iterator();
        while (it.hasNext()) {
            String s = it.next();
            params.addQueryStringParameter(s, httpParams.urlParamsMap.get(s));
        }
        x.http().get(params, new NoAesRequestCallBack());
    }

    /**
     * Handles replies to post by parsing them with Gson into ResultData and passing the result to
     * resultCode. A parse failure, or an exception thrown inside resultCode or the caller's own
     * handlers, ends in onError(null), and an exception from that call is swallowed.
     */
    private class DefaultRequestCallBack implements Callback.ProgressCallback<String> {


        @Override
        public void onSuccess(String result) {
            try {
                ResultData baseData = GsonUtil.GsonToBean(result, ResultData.class);
                resultCode(baseData);
            } catch (Exception e) {
                try {
                    httpManagerCallback.onError(null);
                } catch (Exception e1) {
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Failures that xUtils reports carry no ApiException, so the caller receives null and
            // has no code to read.
            httpManagerCallback.onError(null);
        }

        /**
         * Nothing is reported here, so a cancelled request gets neither onSuccess nor onError.
         */
        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {

        }
    }

    /**
     * The ApiException is built from msg and code before the switch, though only the error
     * branches use it. An unknown code such as 500 falls to default, which shows msg as a toast
     * and then calls onError with code 500.
     */
    private void resultCode(ResultData baseData) {
        Throwable throwable = new Throwable(baseData.getMsg());
        ApiException apiException = new ApiException(throwable, baseData.getCode());
        switch (baseData.getCode()) {
            case 200:   //首先处理服务器里成功的情况
                // If decryption or JSON parsing throws, control returns to the catch in
                // DefaultRequestCallBack.onSuccess, and the caller gets onError(null) instead of
                // onSuccess.
                baseData.setDataDecryption(new JsonParser().parse(AESCBCCrypt.aesDecrypt(baseData.getData())));

                httpManagerCallback.onSuccess(baseData);
                break;
            case 70014: //不弹出提示，直接回调错误
                httpManagerCallback.onError(apiException);
                break;
            case 401:   //清除授权信息
                DataManager.setAuthorization("");
                httpManagerCallback.onError(apiException);
                break;
            case 403:   //清除授权信息
                DataManager.setAuthorization("");
                httpManagerCallback.onError(apiException);
                break;
            case 4999:   //清除授权信息
                DataManager.setAuthorization("");
                httpManagerCallback.onError(apiException);
                break;
            default:          //剩下全部服务器失败的情况
                try {
                    // The toast sits in its own try, so a failure to show it still lets onError
                    // run; code 70014 never shows a toast.
                    ToastUtils.showShort(baseData.getMsg());
                } catch (Exception ignore) {
                }
                httpManagerCallback.onError(apiException);
                break;
        }
    }


    /**
     * Handles replies to get and getPing, where data arrives as plain JSON inside ResultDataNoAes.
     */
    private class NoAesRequestCallBack implements Callback.ProgressCallback<String> {


        @Override
        public void onSuccess(String result) {
            // A parse or callback exception ends in onError(null), as for POST replies.
            try {
                ResultDataNoAes resultDataNoAes = GsonUtil.GsonToBean(result, ResultDataNoAes.class);
                // A missing data field, or one whose text is "null", is reported as an error
                // whatever the code, so even a 200 without data reaches onError.
                if (resultDataNoAes.getData() == null || "null".equals(resultDataNoAes.getData().toString())) {
                    Throwable throwable = new Throwable(resultDataNoAes.getMsg());
                    ApiException apiException = new ApiException(throwable, resultDataNoAes.getCode());
                    httpManagerCallback.onError(apiException);
                } else {
                    ResultData baseData = new ResultData();
                    // The data is stored as parsed, with no decryption; code and msg aren't copied
                    // into this ResultData.
                    baseData.setDataDecryption(resultDataNoAes.getData());
                    // Codes 0 and 200 reach onSuccess; other codes are reported as errors, and
                    // 401, 403 and 4999 clear stored authorization first.
                    switch (resultDataNoAes.getCode()) {
                        case 0:
                        case 200:   //首先处理服务器里成功的情况
                            httpManagerCallback.onSuccess(baseData);
                            break;
                        case 401:
                        case 403:
                        case 4999:   //清除授权信息
                            DataManager.setAuthorization("");
                        default:
                            httpManagerCallback.onError(new ApiException(new Throwable(resultDataNoAes.getMsg()), resultDataNoAes.getCode()));
                            break;
                    }
                }
            } catch (Exception e) {
                try {
                    httpManagerCallback.onError(null);
                } catch (Exception e1) {
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // As with post, transport failures reach the caller as onError(null).
            httpManagerCallback.onError(null);
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {

        }
    }
}
