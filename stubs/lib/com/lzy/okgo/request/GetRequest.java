// Stand-in for OkGo (com.lzy.net:okgo), written for this project: a GET request (URL, headers,
// query parameters) that opens an HttpURLConnection.
package com.lzy.okgo.request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class GetRequest<T> {
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /** Adds a query-string parameter (a later value for the same key replaces the earlier one). */
    public GetRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    /** Opens (without connecting) a GET connection to the URL with the parameters and headers. */
    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(fullUrl()).openConnection();
        c.setRequestMethod("GET");
        c.setConnectTimeout(30_000);
        c.setReadTimeout(60_000);
        c.setInstanceFollowRedirects(true);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            c.setRequestProperty(e.getKey(), e.getValue());
        }
        return c;
    }

    private String fullUrl() throws UnsupportedEncodingException {
        if (params.isEmpty()) return url;
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }
}
