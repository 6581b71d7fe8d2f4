/*
 * Static string keys and one status code shared across the app; the nested classes only group them
 * by use.
 */
package com.syvaro.common.config;

public class AppConstants {

    public final static String APP_ANDROID_ID = "APPID_MOCK";

    public static class Share {
        public final static String LOGIN_DATA = "LOGIN_DATA";
        public final static String AUTHORIZATION = "AUTHORIZATION";
    }


    public static class AppStatus {
        public final static int STATUS_RECYCLE = -1;// 过期
    }


}
