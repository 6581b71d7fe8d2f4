/*
 * Mutable app-wide settings kept as static fields; the handshake tag that HttpManager sends is
 * fixed once, at class load, from isFormal2.
 */
package com.syvaro.common.config;

public class AppConfig {

    //是否调试模式开关
    public static boolean debug;

    public static String Language = "china";
    public static String handshake = "";


    public static boolean isFormal2 = true;// 生成模式

    public static String upload_url = "";//更新地址


    static {
        // Static initializers run in textual order, so isFormal2 already holds true when this
        // block picks handshake.
        if (isFormal2) {
            handshake = "v20210601";
        } else {
            handshake = "v20210501";
        }
    }
}
