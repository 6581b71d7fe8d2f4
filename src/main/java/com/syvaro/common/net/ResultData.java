/*
 * Gson fills code, msg and data from the reply; the decrypted form is set afterwards through its
 * setter.
 */
package com.syvaro.common.net;

import com.google.gson.JsonElement;

/**
 * A POST reply: `data` arrives encrypted, dataDecryption holds it decrypted and parsed.
 */
public class ResultData {
    private int code;
    private String msg;
    private String data;
    /**
     * transient keeps Gson from reading or writing this field, so it stays null until
     * setDataDecryption runs.
     */
    private transient JsonElement dataDecryption;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public JsonElement getDataDecryption() {
        return dataDecryption;
    }

    public void setDataDecryption(JsonElement dataDecryption) {
        this.dataDecryption = dataDecryption;
    }
}
