package com.syvaro.common.net;

import com.google.gson.JsonElement;

/**
 * A GET or upload reply, whose `data` is plain JSON.
 */
public class ResultDataNoAes {
    private int code;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }
}
