/*
 * Collects URL parameters in insertion order; putting an existing key again replaces its value.
 */
package com.syvaro.common.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    public Map<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }
}
