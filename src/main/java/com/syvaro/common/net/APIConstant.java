package com.syvaro.common.net;

/**
 * The API server's address; set at start from the `base_url` setting.
 */
public class APIConstant {
    public static String BASE_URL = "";

    public static String getBASE_URL() {
        return BASE_URL;
    }
}
