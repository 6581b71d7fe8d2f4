package com.syvaro.common.config;

import com.syvaro.common.utils.AESCBCCrypt;
import com.syvaro.common.utils.PreferenceUtils;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The stored authorization, and the signing of request bodies and upload URLs with the app's
 * text key, which the server reverses.
 */
public class DataManager {

    public static String getAuthorization() {
        return PreferenceUtils.getString(AppConstants.Share.AUTHORIZATION, "");
    }

    public static void setAuthorization(String authorization) {
        PreferenceUtils.applyString(AppConstants.Share.AUTHORIZATION, authorization);
    }

    public static String singPostBody(JSONObject jsonObject) {
        try {
            return AESCBCCrypt.aesEncrypt(jsonObject.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The upload sign goes into a URL, so it is URL-encoded. */
    public static String singFileBody(String timestamp) {
        try {
            return URLEncoder.encode(AESCBCCrypt.aesEncrypt(timestamp), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
